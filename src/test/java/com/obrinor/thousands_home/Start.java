/*
 * Test harness that starts the app the way a launcher does and prints what shows. launch resolves
 * the manifest's launcher activity and drives it to resumed. finishPage fakes the end of a page
 * load and runs the main-thread work it queues. texts flattens the text of a view tree. The other
 * activity tests reuse launch and finishPage.
 */
package com.obrinor.thousands_home;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The start: the app as a phone launches it, printing what the screen shows. */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /** Launches the manifest's launcher activity in the application that the manifest names. */
    public static ActivityController<? extends Activity> launch() throws ClassNotFoundException {
        Context app = RuntimeEnvironment.getApplication();
        // The launch intent comes from the manifest's MAIN/LAUNCHER entry, so no activity class is
        // hard-coded; setup() runs create, start and resume.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(launcher, intent).setup();
    }

    /** Plays the page: the WebView reports that its page has finished loading. */
    public static void finishPage(WebView web) {
        // Calls the activity's WebViewClient directly, because the shadow WebView never finishes a
        // load by itself; idling the main looper then runs whatever onPageFinished posted, such as
        // showing a dialog.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String texts(View view) {
        // Depth-first: a TextView, including a Button or EditText, adds its text and a newline, a
        // ViewGroup adds its children in order, and any other view adds nothing.
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder text = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }

    @Test
    public void start() throws Exception {
        Activity activity = launch().get();
        WebView web = activity.findViewById(R.id.web);
        System.out.println(activity.getApplication().getClass().getSimpleName() + " started "
                + activity.getClass().getSimpleName());
        System.out.println("WebView loaded " + shadowOf(web).getLastLoadedUrl());
        finishPage(web);
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("Dialog shows:\n" + texts(dialog.getWindow().getDecorView()));
    }
}
