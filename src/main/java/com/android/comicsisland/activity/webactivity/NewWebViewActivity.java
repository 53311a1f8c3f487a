/*
 * Shows a web page, passed in through the "contenturl" intent extra, inside a WebView built in
 * code, and always appends the signed-in user's id as a userid query parameter. Navigation goes
 * through WebClient, which hands each URL to handleUrl. A link whose query has action=login is
 * reloaded with the user id, or, when there is no user id, LoginActivity is started and
 * onActivityResult reloads the starting page. WebClient also shows a loading dialog from page
 * start to page finish and asks the user before going past an SSL error. readContentUrl must run
 * before initViews, because initViews loads the built URL.
 */
package com.android.comicsisland.activity.webactivity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.comicsisland.activity.LoginActivity;
import com.android.comicsisland.activity.R;
import com.android.comicsisland.utils.AppConfig;
import com.android.comicsisland.view.MyCustomProgressDialog;
import com.yuanju.txtreaderlib.util.StringUtils;

import java.net.URLDecoder;
import java.util.HashMap;

public class NewWebViewActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Query key that handleUrl looks up in the map filled by parseParams.
     */
    public final String actionKey = "action";
    /**
     * Starting page URL, read once in onCreate; reloads after login are rebuilt from it, not from
     * the page shown last.
     */
    private String contentUrl;
    private LinearLayout contentLayout;
    private WebView webView;
    private Button backButton;
    /**
     * Created lazily by showLoading and set back to null by hideLoading after a dismiss, so each
     * page load gets a fresh dialog whose message is set when it is created.
     */
    private MyCustomProgressDialog progressDialog = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        readContentUrl();
        initViews();
    }

    private void readContentUrl() {
        Intent intent = getIntent();
        contentUrl = intent.getStringExtra("contenturl");
    }

    private String buildUrlWithUserId() {
        if (StringUtils.isEmpty(contentUrl) || StringUtils.isEmpty(AppConfig.userInfo.uid)) {
            if (!contentUrl.contains("?")) {
                return contentUrl + "?userid=";
            } else {
                return contentUrl + "&userid=";
            }
        } else {
            if (!contentUrl.contains("?")) {
                return contentUrl + "?userid=" + AppConfig.userInfo.uid;
            } else {
                return contentUrl + "&userid=" + AppConfig.userInfo.uid;
            }
        }
    }

    private void initViews() {
        backButton = (Button) findViewById(R.id.back);
        backButton.setOnClickListener(this);

        // The WebView is created in code and added to the layout container with MATCH_PARENT, so
        // it fills the container.
        webView = new WebView(this);
        contentLayout = (LinearLayout) findViewById(R.id.layout);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(params);
        contentLayout.addView(webView);
        TextView titleView = (TextView) findViewById(R.id.more_title_iv);
        titleView.setText("");
        WebSettings settings = webView.getSettings();
        // Wide viewport with overview mode fits wide pages to the screen width; JavaScript is on
        // so loaded pages can run their scripts.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });
        webView.loadUrl(buildUrlWithUserId());
    }

    // Handles links with action=login: reloads with the user id or asks the user to log in
    private boolean handleUrl(String url) {
        boolean handled = false;
        // Decoding first lets an encoded query (%3F, %26) be split into pairs, but the reload
        // below appends to the raw, undecoded url.
        String decodedUrl = URLDecoder.decode(url);
        HashMap<String, String> map = new HashMap<>();
        parseParams(decodedUrl, map);
        String action = map.get(actionKey);
        // Both branches set handled, so the WebView never navigates to a login link itself.
        if ("login".equals(action)) {
            if (!TextUtils.isEmpty(AppConfig.userInfo.uid)) {
                if (!url.contains("?")) {
                    url = url + "?userid=" + AppConfig.userInfo.uid;
                } else {
                    url = url + "&userid=" + AppConfig.userInfo.uid;
                }
                webView.loadUrl(url);
            } else {
                // Request code 1 is what onActivityResult checks; it reloads on any result code,
                // so a cancelled login reloads the page with an empty userid value.
                startActivityForResult(new Intent(NewWebViewActivity.this, LoginActivity.class), 1);
            }
            handled = true;
        }
        return handled;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            webView.loadUrl(buildUrlWithUserId());
        }
    }

    // Puts the query's key=value pairs into the map
    private void parseParams(String url, HashMap<String, String> map) {
        try {
            // Only the text between the first and second '?' is read. The limit of 2 keeps later
            // '=' inside the value, a key without '=' maps to "", and a repeated key keeps its
            // last value: "a?action=login&x&k=b=c" yields action→login, x→"", k→"b=c". An
            // exception is caught and leaves whatever pairs were already put.
            String[] urlParts = url.split("\\?");
            if (urlParts.length > 1) {
                String[] pairs = urlParts[1].split("&");
                for (int i = 0; i < pairs.length; i++) {
                    String[] pair = pairs[i].split("=", 2);
                    map.put(pair[0], pair.length > 1 ? pair[1] : "");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    /**
     * Routes every link through handleUrl and drives the loading dialog from the page start and
     * page finish callbacks.
     */
    private class WebClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (handleUrl(url)) {
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            try {
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(NewWebViewActivity.this);
                alertBuilder.setMessage(R.string.notification_error_ssl_cert_invalid);
                alertBuilder.setPositiveButton("continue",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                handler.proceed();
                            }
                        });

                alertBuilder.setNegativeButton("cancel",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                handler.cancel();
                            }
                        });

                final AlertDialog dialog = alertBuilder.create();
                dialog.show();
            } catch (final Exception e) {

            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Runs on every page start, redirects included, and hideLoading runs on each finish.
            showLoading(getString(R.string.loading));
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            hideLoading();
        }
    }

    /**
     * Creates a dialog only if none exists, so a second call before hideLoading reuses the first
     * dialog and keeps its first message; show is skipped once the activity is finishing.
     */
    protected void showLoading(String msg) {
        if (progressDialog == null) {
            progressDialog = MyCustomProgressDialog.createDialog(this);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage(msg);
        }
        if (!isFinishing()) {
            try {
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The field is cleared only after a successful dismiss, so the next showLoading builds a new
     * dialog; while finishing, nothing is dismissed or cleared.
     */
    protected void hideLoading() {
        if (progressDialog != null && !isFinishing()) {
            try {
                progressDialog.dismiss();
                progressDialog = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
