package com.obrinor.thousands_home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebSettings;
import android.webkit.WebView;

import com.obrinor.thousands_home.R;
import com.obrinor.thousands_home.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startLoadsHomePageWithBridge() throws Exception {
        MainActivity activity = (MainActivity) Start.launch();
        assertTrue(activity.getApplication() instanceof HomeApplication);
        WebView web = activity.findViewById(R.id.web);
        assertEquals("http://rental-server.example:6060/app", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertEquals(WebSettings.LOAD_NO_CACHE, web.getSettings().getCacheMode());
        assertNotNull(shadowOf(web).getJavascriptInterface("jsInterface"));
    }
}
