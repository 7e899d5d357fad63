/*
 * Shows a bottom-anchored, full-width sheet with an album choice, a camera choice and a cancel
 * item. Tapping either choice dismisses the sheet and calls the matching method of the callback
 * passed to setMethod, so setMethod must be called before the user taps. The activity-taking
 * constructor sets mActivity, which applyWritePermission and the camera and album intents need.
 * The camera path checks storage write permission, creates a timestamped JPEG file under external
 * storage, shares it through a FileProvider URI, and starts the capture for a result in the
 * activity.
 */
package com.obrinor.thousands_home.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.obrinor.thousands_home.R;
import com.obrinor.thousands_home.activity.MainActivity;

import java.io.File;

/**
 * Dialog工具类
 */
public class GetPhotoDialog extends Dialog {

    private Context context;
    /**
     * This is the callback for the two choices, set only through setMethod.
     */
    private dialogInterface mDialog;
    /**
     * This activity issues permission requests and startActivityForResult calls, and only the
     * two-argument constructor sets it.
     */
    private Activity mActivity;
    private boolean canGetPhotoFromAlbun;
    private boolean openFaceCheckLayout;

    private RelativeLayout rlGetPhotoFromAlbun, rlTakePhoto;
    private TextView tvDismiss;

    public GetPhotoDialog(Context context,boolean canGetPhotoFromAlbun,boolean openFaceCheckLayout) {
        // This constructor applies the common dialog style, while the other one uses the default
        // dialog theme.
        super(context, R.style.style_common_dialog);
        this.context = context;
        this.canGetPhotoFromAlbun = canGetPhotoFromAlbun;
        this.openFaceCheckLayout = openFaceCheckLayout;
        initView();
    }

    public GetPhotoDialog(Context context,Activity mActivity) {
        super(context);
        this.context = context;
        this.mActivity = mActivity;
        initView();
    }

    public void setMethod(dialogInterface mDialog) {
        this.mDialog = mDialog;
    }

    public interface dialogInterface {
        public void getPhoto();

        public void takePhoto();
    }

    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(context);
        final View v = inflater.inflate(R.layout.dialog_get_photo, null);
        setContentView(v);
        // Bottom gravity together with the display-wide width below makes the dialog sit as a
        // sheet along the screen's bottom edge.
        getWindow().setGravity(Gravity.BOTTOM);
        Display d = getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = d.getWidth();
        getWindow().setWindowAnimations(R.style.BottomDialog_Animation);

        rlGetPhotoFromAlbun = v.findViewById(R.id.rl_dialog_photo);
        rlTakePhoto = v.findViewById(R.id.rl_dialog_take_photo);
        tvDismiss = v.findViewById(R.id.tv_dismiss);

        tvDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        rlGetPhotoFromAlbun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog dismisses before the callback runs, so it is already closed when the
                // callback opens another screen.
                dismiss();
                mDialog.getPhoto();
            }
        });

        rlTakePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                mDialog.takePhoto();
            }
        });
    }


    /**
     * 申请权限
     */
    public void applyWritePermission() {
        // Runtime permission checks exist only from API 23; on older versions the camera opens
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 检查该权限是否已经获取
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                useCamera();
            } else {
                // This path only requests permission with code 1 and does not open the camera; the
                // activity's result handler receives code 1.
                mActivity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }

        } else {
            useCamera();
        }
    }

    private File file;

    @SuppressLint("WrongConstant")
    private void useCamera() {
        //用于保存调用相机拍照后所生成的文件
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); //跳转到 ACTION_IMAGE_CAPTURE
        // The file path is the external storage root plus /image/ and a name of epoch milliseconds
        // plus .jpg.
        file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/image/", System.currentTimeMillis() + ".jpg");
        // mkdirs creates the parent directories so the camera app has a folder to write the photo
        // into.
        file.getParentFile().mkdirs();
        // FileProvider.getUriForFile needs this authority to match a provider registered for the
        // app, and the file to sit under one of that provider's configured paths.
        Uri imageUri = FileProvider.getUriForFile(context, "com.obrinor.thousands_home.fileprovider", file);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);  //将拍取的照片保存到指定URI

        // The result arrives in the activity's onActivityResult with MainActivity.REQUEST_CAMERA.
        mActivity.startActivityForResult(intent, MainActivity.REQUEST_CAMERA);
    }


    private void getPhoto() {
        // ACTION_PICK over the external images collection lets the user choose one existing
        // picture; the result comes back with IMAGE_REQUEST_CODE.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        mActivity.startActivityForResult(intent, MainActivity.IMAGE_REQUEST_CODE);
    }
}
