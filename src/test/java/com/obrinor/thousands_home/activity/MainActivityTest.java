/*
 * Exercises MainActivity as the manifest launches it: the home page load and its JavaScript
 * bridge, the privacy dialog after the first page finishes, the bridge's toast, dial, exit and
 * notification calls, the back key, and the toast when the app goes to the background. launch and
 * bridge are shared with the other activity tests. assertExits turns System.exit into a catchable
 * error, so exit paths are checked without ending the test JVM.
 */
package com.obrinor.thousands_home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.obrinor.thousands_home.R;
import com.obrinor.thousands_home.Start;
import com.obrinor.thousands_home.pref.UserInfoPref;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Thrown in place of the JVM's exit. */
    private static class Exit extends Error {
    }

    /**
     * checkPermission allows everything, including restoring the manager later, while checkExit
     * throws Exit. If the action returns without exiting, fail is reached; finally restores the
     * previous manager so later tests exit normally.
     */
    private static void assertExits(Runnable action) {
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new Exit();
            }
        });
        try {
            action.run();
            fail("the app did not exit");
        } catch (Exit expected) {
        } finally {
            System.setSecurityManager(previous);
        }
    }

    /**
     * Assumes the manifest's launcher activity is MainActivity; otherwise the cast fails.
     */
    static MainActivity launch() throws Exception {
        return (MainActivity) Start.launch().get();
    }

    /**
     * Fetches the object registered on the WebView under "jsInterface", so tests call bridge
     * methods as the page would, but on the test thread.
     */
    static MainActivity.jsInterface bridge(MainActivity activity) {
        WebView web = activity.findViewById(R.id.web);
        return (MainActivity.jsInterface) shadowOf(web).getJavascriptInterface("jsInterface");
    }

    private static Dialog privacyDialogAfterPageLoad(MainActivity activity) {
        // After the reset, a null result means this page load showed no dialog.
        ShadowDialog.reset();
        Start.finishPage(activity.findViewById(R.id.web));
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void startLoadsHomePageWithBridge() throws Exception {
        MainActivity activity = launch();
        // The manifest's application must be HomeApplication, and the WebView settings must match
        // what WebViewUtilNoCach applies.
        assertTrue(activity.getApplication() instanceof HomeApplication);
        WebView web = activity.findViewById(R.id.web);
        assertEquals("http://rental-server.example:6060/app", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertEquals(WebSettings.LOAD_NO_CACHE, web.getSettings().getCacheMode());
        assertNotNull(bridge(activity));
    }

    @Test
    public void privacyAgreeIsRememberedAndStartsJPush() throws Exception {
        MainActivity activity = launch();
        // Before agreement, the bridge reports an empty registration ID.
        assertEquals("", bridge(activity).getJPushRegistrationID());
        Dialog dialog = privacyDialogAfterPageLoad(activity);
        assertTrue(Start.texts(dialog.getWindow().getDecorView()).contains("《用户隐私条款》、《用户协议》"));

        // Agreeing must close the dialog, store the flag as false, and produce a non-empty JPush
        // registration ID that the bridge then returns.
        dialog.findViewById(R.id.tv_agree).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(UserInfoPref.getInstance(activity).getIsFirstPrivacyPolicy());
        String id = JPushInterface.getRegistrationID(activity);
        assertFalse(id.isEmpty());
        assertEquals(id, bridge(activity).getJPushRegistrationID());

        // Preferences persist within the test, so a second launch reads the stored flag and shows
        // no dialog; the registration ID stays the same.
        assertNull(privacyDialogAfterPageLoad(launch()));
        assertEquals(id, JPushInterface.getRegistrationID(activity));
    }

    @Test
    public void privacyCancelOrCloseExits() throws Exception {
        // Each button gets a fresh launch; neither button stores agreement, so the flag stays true
        // and the dialog appears every time.
        for (int button : new int[]{R.id.tv_cancel, R.id.iv_dialog_close}) {
            Dialog dialog = privacyDialogAfterPageLoad(launch());
            assertExits(() -> dialog.findViewById(button).performClick());
            assertTrue(UserInfoPref.getInstance(dialog.getContext()).getIsFirstPrivacyPolicy());
        }
    }

    @Test
    public void policyLinksOpenCommonWebPage() throws Exception {
        MainActivity activity = launch();
        TextView content = privacyDialogAfterPageLoad(activity).findViewById(R.id.tv_privacy_content);
        Spanned text = (Spanned) content.getText();
        // Listed in span order: privacy terms first, user agreement second, each with the page it
        // must load.
        String[][] links = {{"用户隐私条款", "http://policy.example:6060/app/prototal.html"},
                {"用户协议", "http://policy.example:6060/app/private.html"}};
        ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, spans.length);
        for (int i = 0; i < spans.length; i++) {
            // Each span must cover exactly the bracketed name, for example 《用户协议》.
            String linked = text.subSequence(text.getSpanStart(spans[i]), text.getSpanEnd(spans[i])).toString();
            assertEquals("《" + links[i][0] + "》", linked);
            spans[i].onClick(content);
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(CommonWebActivity.class.getName(), intent.getComponent().getClassName());

            // The started intent is replayed into a real CommonWebActivity to check its title, URL
            // and JavaScript setting, and that its back button finishes it.
            CommonWebActivity page = Robolectric.buildActivity(CommonWebActivity.class, intent).setup().get();
            assertEquals(links[i][0], ((TextView) page.findViewById(R.id.activity_top_title_text)).getText().toString());
            WebView web = page.findViewById(R.id.web);
            assertEquals(links[i][1], shadowOf(web).getLastLoadedUrl());
            assertTrue(web.getSettings().getJavaScriptEnabled());
            page.findViewById(R.id.activity_top_title_back).performClick();
            assertTrue(page.isFinishing());
        }
    }

    @Test
    public void bridgeToastsDialsAndExits() throws Exception {
        MainActivity activity = launch();
        bridge(activity).showMessage("你好");
        assertEquals("你好", ShadowToast.getTextOfLatestToast());

        // ACTION_DIAL only opens the dialer with the number filled in, so no call permission is
        // involved.
        bridge(activity).callPhone("10086");
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());

        assertExits(() -> bridge(activity).exitApplication());
    }

    @Test
    public void notificationsOffAsksToOpenSettings() throws Exception {
        MainActivity activity = launch();
        NotificationManager manager = activity.getSystemService(NotificationManager.class);
        // The shadow reports notifications as enabled by default, so the first check shows no
        // dialog.
        bridge(activity).checkNotificationsPermission();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        shadowOf(manager).setNotificationsEnabled(false);
        bridge(activity).checkNotificationsPermission();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("当前暂未开启消息通知,可能会错过重要消息", shadowOf(dialog).getMessage().toString());
        assertEquals("去开启", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // AlertDialog button clicks reach their listener through a message on the main looper, so
        // the looper is idled before the settings intent is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals(activity.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }

    @Test
    public void backKeyGoesBackThenAsksToExit() throws Exception {
        MainActivity activity = launch();
        WebView web = activity.findViewById(R.id.web);
        shadowOf(web).setCanGoBack(true);
        // With history, back is consumed and calls goBack once; the KeyEvent passed is null, so
        // this path must not read the event.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, null));
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        // Keys other than back are not consumed and show no dialog.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        shadowOf(web).setCanGoBack(false);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确认退出程序?", shadowOf(dialog).getMessage().toString());
        // The negative button keeps the activity running; a later positive click finishes it.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backgroundNoticeUnlessExiting() throws Exception {
        ActivityController<? extends android.app.Activity> controller = Start.launch();
        ActivityManager manager = (ActivityManager) controller.get().getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        // With the shadow's default process list, a stop shows no toast and leaves isActive true.
        controller.pause().stop();
        assertNull(ShadowToast.getLatestToast());
        assertTrue(MainActivity.isActive);

        // With an empty process list, the next stop counts as going to the background: a toast
        // appears and isActive turns false; resuming sets it back to true.
        shadowOf(manager).setProcesses(Collections.emptyList());
        controller.restart().resume().pause().stop();
        assertEquals("瑾家社区已进入后台程序", ShadowToast.getTextOfLatestToast());
        assertFalse(MainActivity.isActive);
        controller.restart().resume();
        assertTrue(MainActivity.isActive);

        ShadowToast.reset();
        // Once exit is confirmed, a stop shows no toast even with the empty process list, though
        // isActive still turns false.
        controller.get().onKeyDown(KeyEvent.KEYCODE_BACK, null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        controller.pause().stop();
        assertNull(ShadowToast.getLatestToast());
        assertFalse(MainActivity.isActive);
    }
}
