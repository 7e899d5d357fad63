/*
 * Exercises PermissionsChecker, PermissionUtils and LocationPermissionUtils against Robolectric's
 * shadow activity. Each helper checks a permission and, when it is missing, asks the activity for
 * it under its own request code. The tests grant permissions on the shadow application and read
 * the last request back from the shadow activity.
 */
package com.obrinor.thousands_home.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PermissionHelpersTest {
    /**
     * JUnit creates a new test instance for each test, so each test starts with a fresh activity,
     * nothing granted and no request recorded.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Compares the request code and the permission array in order, so a request for the same
     * permissions in a different order fails.
     */
    private void assertRequested(int requestCode, String... permissions) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(requestCode, request.requestCode);
        assertArrayEquals(permissions, request.requestedPermissions);
    }

    private void grant(String... permissions) {
        // Grants on the shadow application; the checks in this file then see these permissions as
        // granted.
        shadowOf(activity.getApplication()).grantPermissions(permissions);
    }

    @Test
    public void permissionsCheckerReportsAndRequests() {
        PermissionsChecker checker = new PermissionsChecker(activity);
        grant(Manifest.permission.CAMERA);
        assertFalse(checker.lacksPermissions(Manifest.permission.CAMERA));
        // One missing permission is enough for lacksPermissions to report true.
        assertTrue(checker.lacksPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE));
        checker.requestPermissions(Manifest.permission.READ_PHONE_STATE);
        assertRequested(PermissionsChecker.PERMISSION_REQUEST_CODE, Manifest.permission.READ_PHONE_STATE);

        int[] oneDenied = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED};
        assertFalse(PermissionsChecker.hasAllPermissionsGranted(oneDenied));
        assertFalse(PermissionUtils.hasAllPermissionsGranted(oneDenied));
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is set to M to check the same result at that API level, then restored so that
        // later assertions and tests see the real level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.M);
        assertFalse(PermissionsChecker.hasAllPermissionsGranted(oneDenied));
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        assertTrue(PermissionUtils.hasAllPermissionsGranted(new int[]{PackageManager.PERMISSION_GRANTED}));

        // Camera was granted above, so this check returns true. The phone-state check that follows
        // is denied and records a request under its own code.
        assertTrue(PermissionsChecker.checkCameraPermission(activity, activity));
        assertFalse(PermissionsChecker.checkReadPhonePermission(activity, activity));
        assertRequested(PermissionsChecker.CODE_READ_PHONE_STATE, Manifest.permission.READ_PHONE_STATE);
        // Write settings is granted on the settings screen, as an app op.
        for (int mode : new int[]{AppOpsManager.MODE_DEFAULT, AppOpsManager.MODE_ALLOWED}) {
            shadowOf(activity.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                    Process.myUid(), activity.getPackageName(), mode);
            // MODE_DEFAULT counts as not granted; only MODE_ALLOWED passes.
            assertEquals(mode == AppOpsManager.MODE_ALLOWED, PermissionsChecker.checkWriteSettingsPermission(activity, activity));
        }
        // checkWriteSettingsPermission started the system's write-settings screen during these
        // checks.
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void cameraIsRequestedUnderItsCode() {
        assertFalse(PermissionsChecker.checkCameraPermission(activity, activity));
        assertRequested(PermissionsChecker.CODE_CAMERA, Manifest.permission.CAMERA);
    }

    @Test
    public void locationPermissionUtilsRequestUnderTheirCodes() {
        grant(Manifest.permission.READ_EXTERNAL_STORAGE);
        // READ_EXTERNAL_STORAGE alone satisfies the storage check, and a satisfied check requests
        // nothing.
        assertTrue(LocationPermissionUtils.checkStoragePermission(activity, activity));
        assertNull(shadowOf(activity).getLastRequestedPermission());
        // Returns false because CAMERA, the second entry, is still missing.
        assertFalse(PermissionUtils.checkPermissionIsGranted(activity,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}));

        assertFalse(LocationPermissionUtils.checkLocationPermission(activity, activity));
        assertRequested(LocationPermissionUtils.CODE_ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        assertFalse(LocationPermissionUtils.checkPhonePermission(activity, activity));
        assertRequested(LocationPermissionUtils.CODE_READ_PHONE_STATE, Manifest.permission.READ_PHONE_STATE);
    }

    @Test
    public void storageIsRequestedWhenBothAreMissing() {
        // With nothing granted, storage is requested as both READ and WRITE, in that order, under
        // one code.
        assertFalse(LocationPermissionUtils.checkStoragePermission(activity, activity));
        assertRequested(LocationPermissionUtils.CODE_READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void aCallerThatIsNeitherActivityNorFragmentIsRefused() {
        // The caller argument is cast, so passing the Application instead of an Activity throws
        // ClassCastException.
        assertThrows(ClassCastException.class,
                () -> LocationPermissionUtils.checkLocationPermission(activity, activity.getApplication()));
    }
}
