/*
 * Drives the photo and image-saving calls of the page's JavaScript bridge, with native graphics so
 * bitmaps really encode and decode. uploadImage shows a GetPhotoDialog whose camera and album rows
 * start system pickers. The test writes a real JPEG where each picker leaves its image, feeds the
 * result back, and checks that the page receives a smaller base64 image. Other tests cover the
 * permission request that comes before the dialog, and saveImageToMedia, which stores only
 * decodable images.
 */
package com.obrinor.thousands_home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.webkit.WebView;

import com.obrinor.thousands_home.R;
import com.obrinor.thousands_home.Start;
import com.obrinor.thousands_home.utils.GetPhotoDialog;
import com.obrinor.thousands_home.utils.PermissionsChecker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityPhotoTest {
    /**
     * The three permissions the photo calls check; granting all of them up front lets those calls
     * act without a request.
     */
    private static final String[] PHOTO_PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

    /**
     * Writes a blank 1200x900 JPEG, large enough that any scaled-down copy is strictly smaller on
     * both sides.
     */
    private static void writeJpeg(File file) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /**
     * Resets the recorded dialogs so the latest one is the dialog this uploadImage call showed; if
     * no dialog was shown, this returns null.
     */
    private static GetPhotoDialog photoDialog(MainActivity activity) {
        ShadowDialog.reset();
        MainActivityTest.bridge(activity).uploadImage();
        return (GetPhotoDialog) ShadowDialog.getLatestDialog();
    }

    /** The page gets javascript:imageCallBack('base64') whose data is a scaled-down image. */
    private static void assertImageCallBack(MainActivity activity) {
        // Runs pending main-thread tasks so that a callback posted there has been loaded before
        // the URL is read.
        shadowOf(Looper.getMainLooper()).idle();
        String url = shadowOf((WebView) activity.findViewById(R.id.web)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("javascript:imageCallBack('") && url.endsWith("')"));
        // 26 is the length of "javascript:imageCallBack('" (11 + 13 + 2 characters), and dropping
        // the last 2 removes "')", which leaves only the base64 text.
        byte[] image = Base64.decode(url.substring(26, url.length() - 2), Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
        assertTrue(bitmap.getWidth() < 1200 && bitmap.getHeight() < 900);
    }

    @Test
    public void uploadImageByCameraOrAlbum() throws Exception {
        ActivityController<? extends Activity> controller = Start.launch();
        MainActivity activity = (MainActivity) controller.get();
        // With all three permissions granted, uploadImage shows the dialog at once instead of
        // asking for them.
        shadowOf(activity.getApplication()).grantPermissions(PHOTO_PERMISSIONS);
        Dialog dialog = photoDialog(activity);
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.tv_dismiss).performClick();
        assertFalse(dialog.isShowing());

        photoDialog(activity).findViewById(R.id.rl_dialog_take_photo).performClick();
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output must be a content URI of the app's FileProvider authority, with a numeric
        // .jpg name under /image/.
        assertEquals("com.obrinor.thousands_home.fileprovider", output.getAuthority());
        assertTrue(output.getPath().matches("/image/\\d+\\.jpg"));
        // The JPEG goes to external storage plus the URI path; the activity has to read it from
        // there for the callback check to pass.
        writeJpeg(new File(Environment.getExternalStorageDirectory(), output.getPath()));
        // The screen may be recreated while the camera is in front.
        activity = (MainActivity) controller.recreate().get();
        // The result reaches the recreated instance, so whatever locates the photo must survive
        // recreation; the data intent is null because the image went to EXTRA_OUTPUT.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        assertImageCallBack(activity);

        photoDialog(activity).findViewById(R.id.rl_dialog_photo).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        File picked = new File(activity.getCacheDir(), "picked.jpg");
        writeJpeg(picked);
        Uri chosen = Uri.parse("content://gallery/7");
        // Fake cursor for the chosen URI: the DATA column is index 0, every other column is -1,
        // and its string is picked.jpg's path, so a DATA lookup finds that file; close does
        // nothing.
        shadowOf(activity.getContentResolver()).setCursor(chosen, new BaseCursor() {
            @Override
            public boolean moveToFirst() {
                return true;
            }

            @Override
            public int getColumnIndex(String columnName) {
                return MediaStore.Images.Media.DATA.equals(columnName) ? 0 : -1;
            }

            @Override
            public String getString(int columnIndex) {
                return picked.getAbsolutePath();
            }

            @Override
            public void close() {
            }
        });
        ((WebView) activity.findViewById(R.id.web)).loadUrl("about:blank");
        // The page was just reset to about:blank, so the callback checked next can come only from
        // this album result, not from the earlier camera one.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(chosen));
        assertImageCallBack(activity);
    }

    @Test
    public void uploadImageAsksForPermissionsFirst() throws Exception {
        // Without granted permissions, uploadImage must request all three with
        // PermissionsChecker's code and show nothing yet.
        MainActivity activity = MainActivityTest.launch();
        MainActivityTest.bridge(activity).uploadImage();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(PermissionsChecker.PERMISSION_REQUEST_CODE, request.requestCode);
        assertEquals(3, request.requestedPermissions.length);

        ShadowDialog.reset();
        // Reporting all three as granted is enough to show the dialog, even though the shadow
        // never recorded the grants.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(ShadowDialog.getLatestDialog() instanceof GetPhotoDialog);
    }

    @Test
    public void saveImageToMediaSavesImagesOnly() throws Exception {
        MainActivity activity = MainActivityTest.launch();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        String base64 = Base64.encodeToString(png.toByteArray(), Base64.DEFAULT);
        ShadowContentResolver resolver = shadowOf(activity.getContentResolver());

        MainActivityTest.bridge(activity).saveImageToMedia(base64);
        // Without permissions, a request with code 0 is made and nothing is inserted.
        assertEquals(0, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertTrue(resolver.getInsertStatements().isEmpty());

        shadowOf(activity.getApplication()).grantPermissions(PHOTO_PERMISSIONS);
        MainActivityTest.bridge(activity).saveImageToMedia("not an image");
        MainActivityTest.bridge(activity).saveImageToMedia("hello");
        assertTrue(resolver.getInsertStatements().isEmpty());

        String[] images = {base64, "data:image/png;base64," + base64};
        for (int i = 0; i < images.length; i++) {
            ByteArrayOutputStream saved = new ByteArrayOutputStream();
            // The shadow resolver numbers inserts from 1, so save i lands at id i+1; a stream
            // registered there captures the bytes the activity writes.
            resolver.registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, i + 1), saved);
            ShadowToast.reset();
            MainActivityTest.bridge(activity).saveImageToMedia(images[i]);
            assertEquals("保存图片成功", ShadowToast.getTextOfLatestToast());
            ContentValues values = resolver.getInsertStatements().get(i).getContentValues();
            // Both the plain and the data-URI forms are stored as image/png, and the written bytes
            // must decode back into a bitmap.
            assertEquals("image/png", values.getAsString(MediaStore.MediaColumns.MIME_TYPE));
            assertNotNull(BitmapFactory.decodeByteArray(saved.toByteArray(), 0, saved.size()));
        }
    }
}
