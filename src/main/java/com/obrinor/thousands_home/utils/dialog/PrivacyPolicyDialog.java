/*
 * Shows a full-width dialog that cannot be cancelled, whose text holds two tappable orange titles;
 * each title opens CommonWebActivity with a title extra and a url extra. The whole view is built
 * once, from the constructor. The close icon and the cancel button both report onCancelClick, and
 * the agree button reports onAgreeClick. Each of these dismisses the dialog first and calls the
 * listener only when one was given.
 */
package com.obrinor.thousands_home.utils.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.obrinor.thousands_home.R;
import com.obrinor.thousands_home.activity.CommonWebActivity;

/**
 * 隐私政策弹窗
 */
public class PrivacyPolicyDialog extends Dialog {

    private Context context;
    /**
     * May be null; every click handler checks it before calling.
     */
    private onPrivacyPolicyDialog mOnPrivacyPolicyDialog;

    public PrivacyPolicyDialog(@NonNull Context context, onPrivacyPolicyDialog mOnPrivacyPolicyDialog) {
        super(context);
        this.context = context;
        this.mOnPrivacyPolicyDialog = mOnPrivacyPolicyDialog;
        initView();
    }

    public interface onPrivacyPolicyDialog {

        void onCancelClick();

        void onAgreeClick();
    }

    private void initView() {
        // Back presses and outside taps cannot close the dialog, so the only way out is one of the
        // three buttons, which all go through the listener.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        View rootView = LayoutInflater.from(context).inflate(R.layout.dialog_privacy_policy_hint, null);
        setContentView(rootView);

        // These lookups work only because setContentView ran just before; called earlier they
        // would return null.
        ImageView ivClose = findViewById(R.id.iv_dialog_close);
        TextView tvContent = findViewById(R.id.tv_privacy_content);
        TextView tvCancel = findViewById(R.id.tv_cancel);
        TextView tvAgree = findViewById(R.id.tv_agree);

        SpannableString textSpanned = new SpannableString("    为帮助您安全使用产品和服务，请您在使用前认真阅读《用户隐私条款》、《用户协议》。");

        ClickableSpan privateClick = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(context, CommonWebActivity.class);
                intent.putExtra("title", "用户隐私条款");
                intent.putExtra("url", "http://policy.example:6060/app/prototal.html");
                context.startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // Keeps the orange from the ForegroundColorSpan and drops the default link
                // underline.
                ds.setUnderlineText(false);
            }
        };

        ClickableSpan agreementClick = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(context, CommonWebActivity.class);
                intent.putExtra("title", "用户协议");
                intent.putExtra("url", "http://policy.example:6060/app/private.html");
                context.startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };

        // Two separate color span objects are needed because one span instance can be attached to
        // only one range at a time.
        ForegroundColorSpan colorSpanOne = new ForegroundColorSpan(context.getResources().getColor(R.color.text_orange));
        ForegroundColorSpan colorSpanTwo = new ForegroundColorSpan(context.getResources().getColor(R.color.text_orange));

        // The offsets are character indices into the text above. 28 to 36 covers 《用户隐私条款》 (indices
        // 28 to 35, end exclusive), and 37 to 43 covers 《用户协议》, skipping the 、 at index 36. Any
        // edit to the text shifts these indices, and the offsets here must be changed to match.
        textSpanned.setSpan(privateClick, 28, 36, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textSpanned.setSpan(agreementClick, 37, 43, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        textSpanned.setSpan(colorSpanOne, 28, 36, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textSpanned.setSpan(colorSpanTwo, 37, 43, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        tvContent.setText(textSpanned);
        // Without LinkMovementMethod the ClickableSpans receive no taps.
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight hides the background that a link otherwise shows while it is
        // pressed.
        tvContent.setHighlightColor(context.getResources().getColor(R.color.transparent));

        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        // The transparent window background lets the layout's own background show instead of the
        // default dialog frame.
        window.setBackgroundDrawableResource(android.R.color.transparent);

        // Dismisses before the callback, so the listener runs with the dialog already closing.
        ivClose.setOnClickListener(v -> {
            dismiss();
            if (mOnPrivacyPolicyDialog != null) {
                mOnPrivacyPolicyDialog.onCancelClick();
            }
        });

        tvCancel.setOnClickListener(v -> {
            dismiss();
            if (mOnPrivacyPolicyDialog != null) {
                mOnPrivacyPolicyDialog.onCancelClick();
            }
        });

        tvAgree.setOnClickListener(v -> {
            dismiss();
            if (mOnPrivacyPolicyDialog != null) {
                mOnPrivacyPolicyDialog.onAgreeClick();
            }
        });
    }
}
