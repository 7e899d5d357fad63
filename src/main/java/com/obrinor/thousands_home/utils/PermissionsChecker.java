package com.obrinor.thousands_home.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Instance methods request for the wrapped Activity under PERMISSION_REQUEST_CODE. The static
 * methods use their own codes through PermissionUtils; write settings, from API level M on, opens
 * the system's settings screen instead.
 */
public class PermissionsChecker {


    public static final int PERMISSION_REQUEST_CODE = 0x1001;//执行请求码

    public static final int CODE_CAMERA = 1004;//相机

    public static final int CODE_WRITE_SETTINGS = 1005;//写设置

    /**
     * This is the same permission as LocationPermissionUtils.CODE_READ_PHONE_STATE under a
     * different code. The callback must match the code of the method that was actually called.
     */
    public static final int CODE_READ_PHONE_STATE = 1006;//读取电话状态权限

    private final Activity mContext;


    public PermissionsChecker(Activity mContext) {
        this.mContext = mContext;
    }

    // 要检查是否需要上下文权限
    public boolean lacksPermissions(String... permissions) {
        // When isNeedCheck is false, nothing is checked and no permission is ever reported as
        // missing.
        if (isNeedCheck()) {
            for (String permission : permissions) {
                if (lacksPermission(permission)) {
                    return true;
                }
            }
        }

        return false;
    }

    // 确定上下文中是否缺少某些权限
    private boolean lacksPermission(String permission) {
        return ContextCompat.checkSelfPermission(mContext, permission) == PackageManager.PERMISSION_DENIED;
    }

    public void requestPermissions(String... permission) {
        if (isNeedCheck()) {
            // When isNeedCheck is false, no request is made, so no callback with
            // PERMISSION_REQUEST_CODE follows.
            ActivityCompat.requestPermissions(mContext, permission, PERMISSION_REQUEST_CODE);
        }
    }

    public static boolean hasAllPermissionsGranted(@NonNull int[] grantResults) {
        // When isNeedCheck is false, every result is treated as granted, including
        // PERMISSION_DENIED.
        if (isNeedCheck()) {
            for (int grantResult : grantResults) {
                if (grantResult == PackageManager.PERMISSION_DENIED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 检测是否有摄像权限
     *
     * @param context 上下文
     * @return true-有权限，false-没权限
     */
    public static boolean checkCameraPermission(Context context, Object object) {
        // Starts as true so that, where isNeedCheck is false, the camera is reported as available
        // without any check.
        boolean hasCameraPermission = true;
        if (isNeedCheck()) {
            hasCameraPermission = PermissionUtils.checkPermissionIsGranted(context, Manifest.permission.CAMERA);
            if (!hasCameraPermission) {
                //申请相机权限
                PermissionUtils.requestPermissions(object, new String[]{Manifest.permission.CAMERA}, CODE_CAMERA);
            }
        }
        return hasCameraPermission;
    }

    /**
     * 检测是否有写设置权限
     *
     * @param context 上下文
     * @return true-有权限，false-没权限
     */
    public static boolean checkWriteSettingsPermission(Context context, Object object) {
        // From API level M on, write settings is a special permission: Settings.System.canWrite
        // checks it and the user grants it on the system's settings screen, not by a runtime request.
        boolean hasWriteSettingsPermission = isNeedCheck() ? Settings.System.canWrite(context)
                : PermissionUtils.checkPermissionIsGranted(context, Manifest.permission.WRITE_SETTINGS);
        if (!hasWriteSettingsPermission) {
            //申请写设置权限
            if (isNeedCheck()) {
                context.startActivity(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + context.getPackageName())));
            } else {
                PermissionUtils.requestPermissions(object, new String[]{Manifest.permission.WRITE_SETTINGS}, CODE_WRITE_SETTINGS);
            }
        }
        return hasWriteSettingsPermission;
    }

    /**
     * 检测是否电话权限
     *
     * @param context 上下文
     * @return true-有权限，false-没权限
     */
    public static boolean checkReadPhonePermission(Context context, Object object) {
        boolean hasReadPhonePermission = PermissionUtils.checkPermissionIsGranted(context, Manifest.permission.READ_PHONE_STATE);
        if (!hasReadPhonePermission) {
            //申请电话权限
            PermissionUtils.requestPermissions(object, new String[]{Manifest.permission.READ_PHONE_STATE}, CODE_READ_PHONE_STATE);
        }
        return hasReadPhonePermission;
    }

    private static boolean isNeedCheck() {
        // Runtime permissions start at API level M.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
