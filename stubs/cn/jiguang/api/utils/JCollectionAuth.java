/*
 * Stand-in for the JPush Android SDK's JCollectionAuth (no registry serves it): the local
 * push stand-in never wakes the app up, so the switch changes nothing.
 */
package cn.jiguang.api.utils;

import android.content.Context;

public class JCollectionAuth {

    public static void enableAutoWakeup(Context context, boolean enable) {
    }
}
