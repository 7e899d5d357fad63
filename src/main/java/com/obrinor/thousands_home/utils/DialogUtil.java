/*
 * Shows a two-button AlertDialog that sends the positive click to the listener's confirm() and the
 * "取消" click to its cancel().
 */
package com.obrinor.thousands_home.utils;

import android.app.AlertDialog;
import android.content.Context;

/**
 * 选择对话框
 */
public class DialogUtil {

    public interface DialogClickListener {
        void confirm();

        void cancel();
    }

    /**
     * Labels the positive button "确定".
     */
    public static void showSelectDialog(Context context, String message, DialogClickListener listener) {
        showSelectDialog(context, message, "确定", listener);
    }

    /**
     * No cancel listener is set, so closing the dialog by back or an outside touch calls neither
     * listener method.
     */
    public static void showSelectDialog(Context context, String message, String confirmText, final DialogClickListener listener) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(confirmText, (dialog, which) -> listener.confirm())
                .setNegativeButton("取消", (dialog, which) -> listener.cancel())
                .show();
    }
}
