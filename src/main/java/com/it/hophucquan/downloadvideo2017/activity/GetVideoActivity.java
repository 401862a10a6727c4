/*
 * Loads the page URL given in the "URL" extra into a WebView and hunts for a video address,
 * returning the first one found as the "URL" result extra with RESULT_OK and finishing. Two paths
 * feed it: onLoadResource tests each loaded resource URL against AppConfig.VIDEO_PATTERNS, and
 * otherwise injects script that reads the page's video element and passes its source to
 * JsVideoBridge.showSource. The videoFound flag lets only the first hit win. initData must set
 * videoUrl before initListeners loads it, and back navigation returns RESULT_CANCELED.
 */
package com.it.hophucquan.downloadvideo2017.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.it.hophucquan.downloadvideo2017.AppConfig;
import com.it.hophucquan.downloadvideo2017.R;
import com.it.hophucquan.downloadvideo2017.base.BaseTitleActivity;
import com.it.hophucquan.downloadvideo2017.util.FileCopier;
import com.it.hophucquan.downloadvideo2017.util.Logger;
import com.it.hophucquan.downloadvideo2017.view.EasyProgressView;
import com.it.hophucquan.downloadvideo2017.view.MessageView;

public class GetVideoActivity extends BaseTitleActivity {

    private WebView webView;
    private EasyProgressView progressView;
    /**
     * Set in initData from the intent and loaded at the end of initListeners.
     */
    private String videoUrl;
    /**
     * Written by both search paths, each on the main thread: WebViewClient callbacks run there,
     * and the bridge moves its check there with runOnUiThread.
     */
    private boolean videoFound = false;
    private MessageView messageView;

    private boolean shouldLoad = true;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_get_video);
    }

    @Override
    protected void initListeners() {
        initTitleBarText();
        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });
        titleActionText.setVisibility(View.GONE);
        messageView = ((MessageView) findViewById(R.id.messageView));
        titleText.setText(getResources().getString(R.string.getvideo));

        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting RESULT_CANCELED before finishing gives the caller an explicit cancel.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        progressView = (EasyProgressView) findViewById(R.id.progressView);
        progressView.showLoading();

        webView = (WebView) findViewById(R.id.webview);
        webView.requestFocus();
        // Content debugging is turned on only for debuggable builds on API 19 and up, where the
        // call exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);

        }
        WebSettings settings = webView.getSettings();
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The mixed-content setting exists only from API 21.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // A fixed mobile user agent makes sites serve their mobile page.
        webView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; U; Android 4.2; en-us; Nexus 4 Build/JOP24G) AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30");
        // Exposed to page script as window.local_obj, the name the injected scripts call.
        webView.addJavascriptInterface(new JsVideoBridge(), "local_obj");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                Logger.logInfo("onLoadResource===" + url);
                if (!videoFound) {
                    // A resource URL matching a known video pattern is returned at once.
                    if (FileCopier.matchesAnyPattern(url, AppConfig.VIDEO_PATTERNS)) {
                        Logger.logError("找到视频地址:" + url);
                        videoFound = true;
                        Intent i = new Intent();
                        i.putExtra("URL", url);
                        setResult(Activity.RESULT_OK, i);
                        finish();
                    } else if (!videoFound) {
                        // For these hosts the address sits on a nested source element, so the
                        // script reads that instead of the video element's own src; if the page
                        // has no video element the script throws in the page and showSource is
                        // never called.
                        if (url.contains("youtu.be") || url.contains("cdninstagram.com") || url.contains("meitudata.com") || url.contains("twimg.com")) {
                            view.loadUrl("javascript:window.local_obj.showSource(document.querySelector('video').querySelector('source').src)");
                        } else {
                            view.loadUrl("javascript:window.local_obj.showSource(document.querySelector('video').src)");
                        }
                    }
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Logger.logInfo("onPageFinished===" + url);
                progressView.hideLoading();
            }


        });
        webView.setWebChromeClient(new WebChromeClient());
        webView.loadUrl(videoUrl);
        messageView.showMessage(getResources().getString(R.string.getVideo_tips));
    }

    @Override
    protected void initData() {
        super.initData();
        videoUrl = getIntent().getStringExtra("URL");
    }

    @Override
    protected boolean interceptBack() {
        setResult(Activity.RESULT_CANCELED);
        finish();
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // Destroying the WebView releases its resources once the activity ends.
            webView.destroy();
        }
    }

    public class JsVideoBridge {
        @JavascriptInterface
        public void showSource(final String html) {
            Logger.logInfo("html===" + html);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressView.hideLoading();

                    if (!TextUtils.isEmpty(html) && !html.endsWith(".m3u8") && !videoFound && !html.contains("rr.tv")) {
                        videoFound = true;
                        Logger.logError("getvideoActivity InIjavaScriptLocalObj找到视频地址:" + html);
                        Intent i = new Intent();
                        i.putExtra("URL", html);
                        setResult(Activity.RESULT_OK, i);
                        finish();
                    }
                }
            });
        }
    }
}
