/*
 * Displays a page in an in-app WebView under a title bar whose back button closes the screen; both
 * the page and the title come from the launching intent.
 */
package com.xc.hdscreen.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ru.carcam.R;
import com.xc.hdscreen.base.BaseActivity;
import com.xc.hdscreen.ui.views.TitleView;

/**
 * Shows a web page (extra "url") under a title (extra "title"), e.g. the cloud-storage terms.
 */
public class WebActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        TitleView title = (TitleView) findViewById(R.id.web_title);
        title.setTitle(getIntent().getStringExtra("title"));
        title.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        WebView web = (WebView) findViewById(R.id.web_view);
        // Setting a plain WebViewClient keeps link taps inside this WebView instead of handing
        // them to an external browser.
        web.setWebViewClient(new WebViewClient());
        web.loadUrl(getIntent().getStringExtra("url"));
    }
}
