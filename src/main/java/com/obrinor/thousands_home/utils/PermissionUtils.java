/*
 * Wraps the AndroidX permission calls: it checks one permission or an array, sends a request to
 * whichever host object it is given, and reads a grant-results array. Requests are asynchronous,
 * so the request method returns nothing. The outcome is judged later by passing the callback's
 * grantResults to hasAllPermissionsGranted.
 */
package com.obrinor.thousands_home.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

/**
 * 所有权限申请的结果均为在Activity或者Fragment中的onRequestPermissionsResult回调中，通过requestCode（请求码）来做不同的功能实现
 *
 */
public class PermissionUtils {
    /**
     * Description: 检查某个权限有没有被用户允许
     */
    public static boolean checkPermissionIsGranted(Context context, String perm) {
        // Compares against PERMISSION_GRANTED, so any other result counts as not granted.
        return ContextCompat.checkSelfPermission(context, perm) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Description: 检查多个权限有没有被都允许
     */
    public static boolean checkPermissionIsGranted(Context context, String[] perm) {
        // Stops at the first missing permission; an empty array returns true.
        for (int i = 0; i < perm.length; i++) {
            if (!checkPermissionIsGranted(context, perm[i])) {
                return false;
            }
        }
        return true;
    }

    /**
     * Description: 申请权限，权限申请完成后，使用者需要重写onRequestPermissionsResult进行处理。
     *
     * @param context     Activity 或者是Fragment  ，此处指的是使用此工具类的对象
     * @param permissions ：需要申请的权限集合
     * @param requestCode ：使用者的回调标识码
     */
    public static void requestPermissions(Object context, String permissions[], int requestCode) {
        // The order of these checks picks the host. Only the androidx Fragment is matched, so a
        // framework Fragment or a plain Context falls through to the throw below.
        if (context instanceof Activity) {
            // 如果传进来的context[使用者] 是Activity类型，则向Activity申请权限
            ActivityCompat.requestPermissions((Activity) context, permissions, requestCode);
        } else if (context instanceof Fragment) {
            // 如果传进来的context[使用者] 判断为Fragment类型，则向Fragment申请权限
            ((Fragment) context).requestPermissions(permissions, requestCode);
        } else {
            // 如果不是上述两个，说明该使用者是非法的，因为需要申请权限，使用者必须是Activity或者是Fragment
            throw new ClassCastException("context类型错误，必须为Activity或者Fragment或其子类");
        }
    }

    /**
     * Description: 判断 是否对传入的所有权限都赋予权限
     */
    public static boolean hasAllPermissionsGranted(@NonNull int[] grantResults) {
        // Any PERMISSION_DENIED makes the result false; an empty grantResults array yields true.
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }
}
