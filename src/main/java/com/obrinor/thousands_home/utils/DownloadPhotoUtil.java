/*
 * Saves a Bitmap as a PNG in the device's shared pictures and shows a toast with the outcome.
 * requestPermission stores the activity in a static field, checks storage permissions, and either
 * saves at once or only requests the permissions; in the second case it saves nothing. saveImage
 * picks the storage path by API level. Below Android 10 it writes a file under the external
 * storage root and broadcasts a media scan. From Android 10 on it inserts a pending MediaStore
 * row, writes the PNG, then publishes the row.
 */
package com.obrinor.thousands_home.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateUtils;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DownloadPhotoUtil {
    /**
     * The activity's permission result callback receives this code 0.
     */
    private static final int REQUEST_CODE_SAVE_IMG = 0;
    /**
     * requestPermission must set this before saveImage or saveImageToGallery runs, because both
     * use it for the toast and the broadcast instead of their context argument.
     */
    private static Activity mContext;

    public static void requestPermission(Activity context, Bitmap bitmap) {
        mContext = context;
        String[] permissions = new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };

        boolean hasPermissions = hasPermissions(mContext, permissions);
        if (hasPermissions) {
            //拥有权限，直接执行保存图片操作
            saveImage(context, bitmap);
        } else {
            //没有权限则申请权限
            ActivityCompat.requestPermissions(context, permissions, REQUEST_CODE_SAVE_IMG);
        }
    }

    /**
     * 判断用户是否已经授予相关权限
     *
     * @param context     context
     * @param permissions 要申请的权限
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        // Before API 23, permissions are granted at install time, so there is nothing to check at
        // runtime.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        // The loop returns false at the first permission not granted; an empty array returns true.
        for (String permission : permissions) {
            boolean result = ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
            if (!result) {
                return false;
            }
        }
        return true;
    }

    /**
     * 保存图片至相册
     *
     * @param context
     * @param imgBitmap
     */
    public static void saveImage(Context context, Bitmap imgBitmap) {
        // A null bitmap returns at once and shows no toast.
        if (null == imgBitmap) {
            return;
        } else {
            boolean isOk;
            // Android 10 (Q) and later use MediaStore; older versions write straight to a file
            // path.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                isOk = saveImageToGallery(context, imgBitmap);
            } else {
                isOk = saveImageToMediaStore(context, imgBitmap);
            }
            if (isOk) {
                Toast.makeText(mContext, "保存图片成功", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(mContext, "保存图片失败，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public static boolean saveImageToGallery(Context context, Bitmap bmp) {
        // 首先保存图片
        String storePath = Environment.getExternalStorageDirectory().getAbsolutePath() +
                File.separator + "downloadImg";
        File appDir = new File(storePath);
        if (!appDir.exists()) {
            // mkdir creates only the last directory level, and its result is not checked.
            appDir.mkdir();
        }
        // The file name is the current epoch milliseconds plus .png.
        String fileName = System.currentTimeMillis() + ".png";
        File file = new File(appDir, fileName);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            // PNG is lossless, so Bitmap.compress ignores the quality value 60.
            boolean baoSuccess = bmp.compress(Bitmap.CompressFormat.PNG, 60, fos);
            fos.flush();
            fos.close();
            Uri uri = Uri.fromFile(file);
            // The scan broadcast asks the media scanner to index the new file so it appears in
            // gallery apps.
            mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
            // The result reflects compress only; an IOException goes to the catch and returns
            // false.
            return baoSuccess;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean saveImageToMediaStore(Context context, Bitmap bmp) {
        // 首先保存图片
        Long sortid = System.currentTimeMillis();
        @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd-HHmmss");
        // The display name uses local time in the format yyyyMMdd-HHmmss.
        String fileString = String.format("downloadUrl_%s.png", sdf.format(new Date(sortid)));
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.RELATIVE_PATH,
                Environment.DIRECTORY_PICTURES + File.separator + "downloadUrl");
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileString);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
        values.put(MediaStore.MediaColumns.DATE_ADDED, sortid / 1000);
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, sortid / 1000);
        // The row stays pending (IS_PENDING 1), so other apps cannot see it until it is cleared.
        // DATE_EXPIRES, one day ahead, lets the system remove the row if it is never published.
        values.put(MediaStore.MediaColumns.DATE_EXPIRES, (sortid + DateUtils.DAY_IN_MILLIS) / 1000);
        values.put(MediaStore.MediaColumns.IS_PENDING, 1);
        ContentResolver resolver = context.getContentResolver();
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        try {
            // 写入图片数据
            OutputStream out = resolver.openOutputStream(uri);
            try {
                boolean baoSuccess = bmp.compress(Bitmap.CompressFormat.PNG, 60, out);
                // If compress fails, the method returns false and the row stays pending; the
                // finally block still closes the stream.
                if (!baoSuccess) {
                    return false;
                }
            } finally {
                if (out != null) out.close();
            }

            // values is cleared so the update below changes only IS_PENDING and DATE_EXPIRES.
            values.clear();
            values.put(MediaStore.MediaColumns.IS_PENDING, 0);
            values.putNull(MediaStore.MediaColumns.DATE_EXPIRES);
            // Clearing the pending flag and the expiry publishes the image as a permanent entry.
            resolver.update(uri, values, null, null);

            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
