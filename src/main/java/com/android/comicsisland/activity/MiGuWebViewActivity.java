/*
 * Builds a web view in code rather than from a layout, turns on JavaScript and sets a plain
 * WebViewClient so pages open inside it rather than in another app, then loads the "loadurl"
 * extra.
 */
package com.android.comicsisland.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** Reads a source that is only readable on the web: a web view of "loadurl". */
public class MiGuWebViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("loadurl"));
    }
}
