/*
 * Checks coarse location, phone state or the storage pair and, when permission is missing, starts
 * a request through PermissionUtils using one of this class's request codes. A false return means
 * a request was just launched, not that the user refused. The user's answer arrives later in the
 * caller's onRequestPermissionsResult, matched by that code. The object argument must be an
 * Activity or an androidx Fragment, otherwise the request step throws ClassCastException.
 */
package com.obrinor.thousands_home.utils;

import android.Manifest;
import android.content.Context;

/**
 * 危险权限相关工具类，使用前必须先在AndroidMainifest.xml中声明相关的权限
 */
public class LocationPermissionUtils {


    /**
     * Request codes that the caller compares in onRequestPermissionsResult; they must stay
     * distinct from any other codes that callback handles.
     */
    public static final int CODE_READ_PHONE_STATE = 1001;
    public static final int CODE_ACCESS_COARSE_LOCATION = 1002;
    public static final int CODE_READ_EXTERNAL_STORAGE = 1003;

    public LocationPermissionUtils() {

    }

    /**
     * 检测是否有位置权限
     *
     * @param context 上下文
     * @return true-有权限，false-没权限
     */
    public static boolean checkLocationPermission(Context context, Object object) {
        boolean hasLocationPermission = PermissionUtils.checkPermissionIsGranted(context, Manifest.permission.ACCESS_COARSE_LOCATION);
        if (!hasLocationPermission) {

            //申请定位权限
            PermissionUtils.requestPermissions(object, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, CODE_ACCESS_COARSE_LOCATION);
        }
        return hasLocationPermission;
    }

    public static boolean checkStoragePermission(Context context, Object object) {

        boolean hasReadStoragePermission = PermissionUtils.checkPermissionIsGranted(context, Manifest.permission.READ_EXTERNAL_STORAGE);

        boolean hasWriteStoragePermission = PermissionUtils.checkPermissionIsGranted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // Either grant is enough: with only the read permission granted, this returns true without
        // requesting write.
        if (hasReadStoragePermission || hasWriteStoragePermission) {

            return true;
        }

        //申请存储权限
        PermissionUtils.requestPermissions(object, new String[]
                {
                        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
                }, CODE_READ_EXTERNAL_STORAGE);
        // The request above asks for read and write together under the single code
        // CODE_READ_EXTERNAL_STORAGE.
        return false;
    }

    /**
     * 是否有电话权限，没有的话向用户申请权限
     *
     * @param context 上下文
     * @return TRUE-有权限，FALSUE-没有权限
     */
    public static boolean checkPhonePermission(Context context, Object object) {
        boolean hasPhonePermission = PermissionUtils.checkPermissionIsGranted(context, Manifest.permission.READ_PHONE_STATE);

        if (!hasPhonePermission) {

            //申请电话权限
            PermissionUtils.requestPermissions(object, new String[]{Manifest.permission.READ_PHONE_STATE}, CODE_READ_PHONE_STATE);
        }
        return hasPhonePermission;
    }

}
