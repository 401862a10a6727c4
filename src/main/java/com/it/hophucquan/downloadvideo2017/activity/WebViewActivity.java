/*
 * Turns a WebView into a video-capturing browser: it opens the URL passed in the intent, watches
 * every resource the page loads and every video element the page exposes, and remembers the last
 * URL that looks like a playable video. Candidates arrive by two paths, direct pattern matching in
 * onLoadResource and injected JavaScript that calls back through JsVideoBridge, and both end in
 * loadVideoUrl, which updates currentVideoUrl and lights up the download button. Tapping that
 * button hands currentVideoUrl to DownloadDialog and then to DownloadManager, after which
 * messageHandler counts successful requests to decide when to ask for a rating. initView must run
 * before initListeners, because the latter reads pageUrl, and resetVideoState must run before any
 * detection, because loadVideoUrl dereferences currentVideoUrl.
 */
package com.it.hophucquan.downloadvideo2017.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.it.hophucquan.downloadvideo2017.AppConfig;
import com.it.hophucquan.downloadvideo2017.R;
import com.it.hophucquan.downloadvideo2017.base.BaseTitleActivity;
import com.it.hophucquan.downloadvideo2017.dialog.DownloadDialog;
import com.it.hophucquan.downloadvideo2017.dialog.RateDialog;
import com.it.hophucquan.downloadvideo2017.dialog.TipsDialog;
import com.it.hophucquan.downloadvideo2017.util.AppUtils;
import com.it.hophucquan.downloadvideo2017.util.DensityUtils;
import com.it.hophucquan.downloadvideo2017.util.FileCopier;
import com.it.hophucquan.downloadvideo2017.util.Logger;
import com.it.hophucquan.downloadvideo2017.util.MimeUtils;
import com.it.hophucquan.downloadvideo2017.util.PrefsHelper;
import com.it.hophucquan.downloadvideo2017.util.ShakeAnimator;
import com.it.hophucquan.downloadvideo2017.util.ToastUtils;
import com.quan.libdownloader.DownloadManager;
import com.quan.libdownloader.model.DownloadTask;

import java.io.IOException;
import java.io.InputStream;

public class WebViewActivity extends BaseTitleActivity implements View.OnClickListener {
    private WebView webView;
    private ProgressBar progressBar;
    /**
     * currentVideoUrl is the empty string when nothing has been detected; resetVideoState sets
     * that value and loadVideoUrl replaces it, so it is never null once initListeners has run.
     */
    private String pageUrl, websiteName, currentVideoUrl;
    private TextView addressText;
    private ImageView downloadButton;
    /**
     * While true, both detection paths in onLoadResource are skipped, so the URL shown in an open
     * download dialog cannot be replaced underneath it; both dialog callbacks set it back to
     * false.
     */
    private boolean downloadInProgress = false;

    private boolean detectEnabled = true;

    /**
     * Accepts a candidate only when it differs from the current one, is not one of the listed
     * non-video addresses, and MimeUtils reports an empty type, video/3gpp or video/mp4; anything
     * else is only logged as a suspected video address.
     */
    private void loadVideoUrl(String url) {
        //不是视频地址
        if (currentVideoUrl.equals(url) ||
                url.contains("/ad?") ||
                url.equals("https://www.vine.co/") ||
                url.contains("dailymotion.com/cdn")) {
            return;
        }
        final String mimeType = MimeUtils.getMimeType(url);
        Logger.logInfo("mimeType===" + MimeUtils.getMimeType(url));
        if (TextUtils.isEmpty(mimeType) || mimeType.equals("video/3gpp") || mimeType.equals("video/mp4")) {
            currentVideoUrl = url.trim();
            Logger.logInfo("视频地址===" + currentVideoUrl);
            // onLoadResource may run off the main thread, so the button image and animation are
            // changed through runOnUiThread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    downloadButton.setImageResource(R.drawable.download_enable);
                    ShakeAnimator.createShakeAnimator(downloadButton, DensityUtils.dpToPx(context, 10)).setDuration(1000).start();
                }
            });
        } else {
            Logger.logInfo("疑似视频地址===" + url);
        }
    }

    /**
     * 注入javascript接口
     */
    final class JsVideoBridge {
        /**
         * WebView calls JavaScript interface methods on a background thread, so the work is posted
         * to the UI thread; empty values and m3u8 playlists are dropped first, because a playlist
         * is not a single downloadable file.
         */
        @JavascriptInterface
        public void showSource(final String url) {
            if (!TextUtils.isEmpty(url) && !url.contains("m3u8")) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadVideoUrl(url);
                    }
                });
            }
        }
    }

    /**
     * Falls back to pageUrl while the WebView has no current URL yet, for example before the first
     * page has started loading.
     */
    private boolean isNotInstagram() {
        String shownUrl = webView.getUrl();
        return !(shownUrl == null ? pageUrl : shownUrl).contains("instagram.com");
    }

    /**
     * The empty string is what onClick tests to decide between the tips dialog and the download
     * dialog, so it must stay empty, not null, to mean no video.
     */
    private void resetVideoState() {
        currentVideoUrl = "";
        downloadButton.setImageResource(R.drawable.download_unenable);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_web_view);
        pageUrl = getIntent().getStringExtra("URL");
        if (!TextUtils.isEmpty(pageUrl) && pageUrl.contains("http")) {
            pageUrl = pageUrl.substring(pageUrl.indexOf("http"), pageUrl.length());
        }

        websiteName = getIntent().getStringExtra("WEBSITE");

    }

    private void showYoutubeWarning() {
        new AlertDialog.Builder(this).setTitle("Warning").setMessage("Youtube video can not be downloaded because of its terms")
                .setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    @Override
    protected void initListeners() {
        // The home button closes the activity outright instead of stepping back through the
        // WebView history as the back key does.
        findViewById(R.id.home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.img_previous).setOnClickListener(this);
        findViewById(R.id.img_refresh).setOnClickListener(this);
        findViewById(R.id.img_next).setOnClickListener(this);
        findViewById(R.id.img_downloading).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, VideoManageActivity.class);
                // Tells VideoManageActivity which page to open first; the key is spelled exactly
                // as that activity reads it.
                intent.putExtra("CURREUNT_ITEM", 1);
                startActivity(intent);
            }
        });
        downloadButton = (ImageView) findViewById(R.id.img_download);

        // Must run here, after downloadButton is assigned and before the page loads, since it
        // touches the button and gives currentVideoUrl its first value.
        resetVideoState();

        downloadButton.setOnClickListener(this);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setProgress(0);
        progressBar.setMax(100);
        addressText = (TextView) findViewById(R.id.edittext);
        addressText.setText(pageUrl);


        webView = (WebView) findViewById(R.id.webview);
        WebSettings webSettings = webView.getSettings();

        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // JavaScript is required both for the sites themselves and for the injected scripts that
        // report video sources back through local_obj.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        webView.setWebChromeClient(new WebChromeClient() {
                                       @Override
                                       public void onProgressChanged(WebView view, int newProgress) {
                                           // The bar is made visible for every value below 100 and
                                           // hidden at exactly 100, so a reload that starts from a
                                           // low value shows it again.
                                           if (newProgress < 100) {
                                               progressBar.setVisibility(View.VISIBLE);
                                           }
                                           progressBar.setProgress(newProgress);
                                           if (newProgress == 100) {
                                               progressBar.setVisibility(View.GONE);
                                           }
                                       }

                                   }
        );
        // The name given here must match window.local_obj in the scripts injected by
        // onLoadResource.
        webView.addJavascriptInterface(new JsVideoBridge(), "local_obj");

        if (pageUrl.contains("dailymotion")) {
            webSettings.setUserAgentString("Mozilla/5.0 (Linux; <Android Version>; <Build Tag etc.>) AppleWebKit/<WebKit Rev> (KHTML, like Gecko) Chrome/<Chrome Rev> Mobile Safari/<WebKit Rev>");
        } else {
            webSettings.setUserAgentString("Mozilla/5.0 (Linux; U; Android 4.2; en-us; Nexus 4 Build/JOP24G) AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30");
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Logger.logInfo("onPageStarted");
                super.onPageStarted(view, url, favicon);
            }

            // Any request whose URL contains a YouTube host is answered with a bundled HTML page
            // instead of the network response; returning null for everything else lets WebView
            // load it normally.
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                WebResourceResponse response = null;
                InputStream inputStream = null;
                String url = request.getUrl().toString();
                if (!TextUtils.isEmpty(url) && (url.contains("youtube.com") || url.contains("youtu.be"))) {
                    try {
                        inputStream = getAssets().open("html/youtube_not_supported.html");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    response = new WebResourceResponse("text/html", "utf-8", inputStream);
                }
                return response;
            }

            // Same substitution for the older callback that receives only a URL string, so older
            // WebView versions behave like newer ones.
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                WebResourceResponse response = null;
                InputStream inputStream = null;
                if (url.contains("youtube.com") || url.contains("youtu.be")) {
                    try {
                        inputStream = getAssets().open("html/youtube_not_supported.html");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    response = new WebResourceResponse("text/html", "utf-8", inputStream);
                }
                return response;
            }

            // Runs for every resource the page loads, so it is the main detection hook; checks for
            // isFinishing and downloadInProgress come before any work in both branches.
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                Logger.logInfo("onLoadResource===" + url);
                //规则匹配
                if (FileCopier.matchesAnyPattern(url, AppConfig.VIDEO_PATTERNS) && !url.contains(".m3u8")) {
                    if (isFinishing()) {
                        return;
                    }
                    if (downloadInProgress) {
                        return;
                    }
                    Logger.logInfo("规则匹配视频地址===" + url);
                    loadVideoUrl(url);
                } else {
                    if (isFinishing()) {
                        return;
                    }
                    if (downloadInProgress) {
                        return;
                    }
                    // For other resources, two scripts ask the page for its first video element's
                    // mp4 source and for the element's own src; if there is no such element the
                    // script throws and showSource is never called. Instagram pages are excluded
                    // from this injection.
                    if (isNotInstagram()) {
                        view.loadUrl("javascript:window.local_obj.showSource(document.querySelector('video')" +
                                ".querySelector('source[type=\"video/mp4\"]').src)");
                        view.loadUrl("javascript:window.local_obj.showSource(document.querySelector('video').src)");
                    }
                }

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Logger.logError("shouldOverrideUrlLoading");
                return super.shouldOverrideUrlLoading(view, request);
            }


        });
        webView.loadUrl(pageUrl);

        // A longer, stronger shake than the one in loadVideoUrl, drawing attention to the button
        // when the page first opens.
        ShakeAnimator.createShakeAnimator(downloadButton, DensityUtils.dpToPx(context, 20)).setDuration(2000).start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_download:
                Logger.logInfo("url===" + pageUrl);
                // Checks pageUrl, the address the activity was opened with, not the page currently
                // displayed.
                if (!TextUtils.isEmpty(pageUrl) && (pageUrl.contains("youtube.com") || pageUrl.contains("youtu.be"))) {
                    showYoutubeWarning();
                    break;
                }
                if (TextUtils.isEmpty(currentVideoUrl)) {
                    new TipsDialog(context).show();
                } else {
                    // The file name comes from the current time in milliseconds, e.g.
                    // 1500000000000.mp4, so each request gets a different name.
                    final String fileName = System.currentTimeMillis() + ".mp4";
                    DownloadDialog downloadDialog = new DownloadDialog(context, websiteName, fileName, currentVideoUrl);
                    downloadDialog.setListener(new DownloadDialog.DownloadListener() {
                        @Override
                        public void onDownload(Dialog dialog) {
                            // Detection is resumed before the task is queued; message 2 then makes
                            // messageHandler confirm the request and update the rating counter.
                            downloadInProgress = false;
                            dialog.dismiss();
                            DownloadTask task = new DownloadTask("", currentVideoUrl, fileName, false, false);
                            DownloadManager.getInstance(context).addTask(task);
                            messageHandler.sendEmptyMessage(2);
                        }

                        @Override
                        public void onCancel(Dialog dialog) {
                            dialog.dismiss();
                            downloadInProgress = false;
                        }
                    });
                    // Set before the dialog appears, so detection is paused for as long as the
                    // dialog is on screen.
                    downloadInProgress = true;
                    downloadDialog.showDialog();
                }
                break;
            case R.id.img_previous:
                // canGoBack and canGoForward guard the navigation buttons, so taps at either end
                // of the history do nothing.
                if (webView.canGoBack()) {
                    webView.goBack();
                }
                break;
            case R.id.img_refresh:

                webView.reload();
                break;

            case R.id.img_next:
                if (webView.canGoForward()) {
                    webView.goForward();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Handles every message the same way and never reads msg.what; the only sender is the download
     * callback above.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ToastUtils.showShortToast(activity, activity.getString(R.string.has_been_downloaded));
            // Once ISCOMMITER is true the prompt never appears again. Otherwise COMMITINDEX counts
            // download requests: the first four raise it from 0 to 4, and the fifth, finding 4,
            // shows the rating dialog instead of incrementing.
            if (!PrefsHelper.getInstance(activity).getBoolean("ISCOMMITER", false)) {
                int current_download_success_index = PrefsHelper.getInstance(activity).getInt("COMMITINDEX", 0);
                if (current_download_success_index >= 4) {
                    new RateDialog.RateDialogBuilder(context).setImageRes(R.drawable.img_rate)
                            .setCancelable(false)
                            .setCanceledOnTouchOutside(false)
                            .setTitle("Amazing!")
                            .setMessage(getResources().getString(R.string.comment_message))
                            .setListener(new RateDialog.RateListener() {
                                @Override
                                public void onRate(Dialog dialog) {
                                    dialog.dismiss();
                                    AppUtils.openMarket(context, getPackageName());
                                    // Rating resets the counter and sets ISCOMMITER, which
                                    // permanently stops further prompts.
                                    PrefsHelper.getInstance(activity).putInt("COMMITINDEX", 0);
                                    PrefsHelper.getInstance(activity).putBoolean("ISCOMMITER", true);
                                }

                                @Override
                                public void onRateCancel(Dialog dialog) {
                                    // Cancelling only resets the counter, so the prompt comes back
                                    // after another five download requests.
                                    PrefsHelper.getInstance(activity).putInt("COMMITINDEX", 0);
                                    dialog.dismiss();
                                }
                            }).build().show();
                } else {
                    current_download_success_index++;
                    PrefsHelper.getInstance(activity).putInt("COMMITINDEX", current_download_success_index);
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is released here so it stops running the page and frees its resources once
        // the activity is gone.
        if (null != webView) {
            webView.destroy();
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key first walks back through the page history and only leaves the activity when
        // there is nothing left to go back to.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (webView.canGoBack())) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (webView != null) {
            // Pausing the WebView together with the activity halts page activity such as playing
            // media while the screen is hidden; onResume undoes it.
            webView.onPause();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (webView != null) {
            // Stores the WebView's back and forward history in the bundle; nothing in this class
            // reads it back.
            webView.saveState(outState);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (webView != null) {
            // Stops any load still in progress once the activity is no longer visible.
            webView.stopLoading();
        }
    }

}
