/*
 * Keeps, in the app's private "user_info" preferences, whether the privacy policy is still
 * unagreed. Each getInstance call builds a new wrapper over the same store, so instances need not
 * be shared.
 */
package com.obrinor.thousands_home.pref;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 用户信息存储
 */
public class UserInfoPref {
    private static final String PREF_NAME = "user_info";
    private static final String KEY_IS_FIRST_PRIVACY_POLICY = "is_first_privacy_policy";

    private final SharedPreferences preferences;

    private UserInfoPref(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static UserInfoPref getInstance(Context context) {
        return new UserInfoPref(context);
    }

    //是否首次(未同意隐私协议)
    public boolean getIsFirstPrivacyPolicy() {
        // Defaults to true, so a fresh install counts as not yet agreed.
        return preferences.getBoolean(KEY_IS_FIRST_PRIVACY_POLICY, true);
    }

    public void saveIsFirstPrivacyPolicy(boolean isFirst) {
        preferences.edit().putBoolean(KEY_IS_FIRST_PRIVACY_POLICY, isFirst).apply();
    }
}
