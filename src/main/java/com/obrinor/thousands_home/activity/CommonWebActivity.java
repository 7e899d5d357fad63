/*
 * Shows a web page in a WebView with a caption, both taken from the launching Intent's "title" and
 * "url" extras. onCreate inflates the layout, then initView reads the extras and starts the load,
 * and initListener wires the back icon to close the screen. The WebView and Chrome client
 * overrides only delegate to the default behaviour.
 */
package com.obrinor.thousands_home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrinor.thousands_home.R;
import com.obrinor.thousands_home.utils.WebViewUtilNoCach;

/**
 * 通用的网页加载界面
 * 直接传递需要展示的URL和标题就好
 */

public class CommonWebActivity extends AbstractBaseActivity {

    private ImageView ivBack;
    private WebView web;

    //动态传递标题
    private String title;
    //动态传递url
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_web);
        initView();
        initData();
        initListener();
    }

    public void initView() {

        ivBack = findViewById(R.id.activity_top_title_back);

        TextView text = findViewById(R.id.activity_top_title_text);

        web = findViewById(R.id.web);


        Intent intent = getIntent();
        //对标题进行操作
        if (intent.hasExtra("title")) {
            title = intent.getStringExtra("title");
            text.setText(title);
        }
        //对网址进行操作
        if (intent.hasExtra("url")) {
            url = intent.getStringExtra("url");

        }


        // If no "url" extra was passed, url is still null here when it is handed to loadWeb; the
        // clients below are attached only after the load has been started.
        WebViewUtilNoCach.loadWeb(web, url);

        web.setWebViewClient(new WebViewClient() {

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

            }

        });

        web.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                                     JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });
    }

    public void initListener() {
        // Tapping back calls finish(), which closes this screen and returns to the one that
        // started it.
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    public void initData() {


    }
}
