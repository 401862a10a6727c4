/*
 * Shows a web page for a given address and lets the user download the videos that its players
 * expose. After each page finishes loading, a script is injected that adds a Download button to
 * every player container. Pressing the button calls back through the JsInterface bridge with a
 * config URL, which parseUrl fetches as JSON into a VideoResponse and offers in SnaptubeDialog.
 * Choosing a download queues a DownloadTask and signals downloadHandler, which counts downloads
 * toward a rating prompt. Requests to YouTube addresses are answered with a bundled page. The
 * needsScriptInjection flag is shared: page starts, refresh and resume set it, and injection
 * clears it.
 */
package com.it.hophucquan.downloadvideo2017.activity;

import okhttp3.Call;
import okhttp3.Response;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.it.hophucquan.downloadvideo2017.R;
import com.it.hophucquan.downloadvideo2017.base.BaseTitleActivity;
import com.it.hophucquan.downloadvideo2017.dialog.RateDialog;
import com.it.hophucquan.downloadvideo2017.dialog.SnaptubeDialog;
import com.it.hophucquan.downloadvideo2017.dialog.TipsDialog;
import com.it.hophucquan.downloadvideo2017.model.VideoResponse;
import com.it.hophucquan.downloadvideo2017.util.AppUtils;
import com.it.hophucquan.downloadvideo2017.util.Logger;
import com.it.hophucquan.downloadvideo2017.util.PrefsHelper;
import com.it.hophucquan.downloadvideo2017.util.ToastUtils;
import com.quan.libdownloader.DownloadManager;
import com.quan.libdownloader.model.DownloadTask;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;
import java.io.InputStream;

public class WebViewSnaptubeActivity extends BaseTitleActivity implements View.OnClickListener {

    private WebView webView;
    private ProgressBar progressBar;
    private TextView urlTextView;
    /**
     * Address from the "URL" extra, cut to begin at its first "http". It is shown in the address
     * bar and loaded by initWebView.
     */
    private String url;
    private String website;
    private boolean hasLoaded = false;
    /**
     * Allows one injection per page load. onPageStarted, the refresh button and onResume set it
     * back to true.
     */
    private boolean needsScriptInjection = true;
    /**
     * A Handler built without a Looper binds to the thread that constructs it, here the activity's
     * main thread, so this code runs on the UI thread. The message's what value is never read, so
     * any message acts as a "download queued" signal.
     */
    private Handler downloadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ToastUtils.showLongToast(activity, activity.getString(R.string.has_been_downloaded));

            // Once ISCOMMITER is stored as true, the user has chosen to rate and no further
            // prompts are shown.
            if(!PrefsHelper.getInstance(activity).getBoolean("ISCOMMITER", false)){
                int commitIndex = PrefsHelper.getInstance(activity).getInt("COMMITINDEX", 0);
                // COMMITINDEX counts downloads since the last prompt. Starting from 0, the first
                // four downloads store 1, 2, 3 and 4 at the else branch. The fifth sees 4 and
                // shows the dialog instead. Both rating and cancelling reset the count to 0, so
                // after a cancel the prompt returns five downloads later.
                if(commitIndex >= 4) {
                    RateDialog.RateDialogBuilder rateDialogBuilder = new RateDialog.RateDialogBuilder(context)
                            .setImageRes(R.drawable.img_rate)
                            .setCancelable(false).setCanceledOnTouchOutside(false)
                            .setTitle("Amazing!")
                            .setMessage(getResources().getString(R.string.comment_message))
                            .setListener(new RateDialog.RateListener() {
                                @Override
                                public void onRate(Dialog dialog) {
                                    dialog.dismiss();
                                    // Rating opens the store page for this app's package and sets
                                    // ISCOMMITER, which stops all later prompts.
                                    AppUtils.openMarket(context, getPackageName());
                                    PrefsHelper.getInstance(activity).putInt("COMMITINDEX", 0);
                                    PrefsHelper.getInstance(activity).putBoolean("ISCOMMITER", true);
                                }

                                @Override
                                public void onRateCancel(Dialog dialog) {
                                    PrefsHelper.getInstance(activity).putInt("COMMITINDEX", 0);
                                    dialog.dismiss();
                                }
                            });
                    RateDialog rateDialog = rateDialogBuilder.build();
                    rateDialog.show();
                } else {
                    // Pre-increment, so the stored value is the new count and not the old one.
                    PrefsHelper.getInstance(activity).putInt("COMMITINDEX", ++commitIndex);
                }
            }
        }
    };

    /**
     * A javascript: URL runs the script inside the current page. The script loads jQuery, then
     * calls addBtn once and every 1000 ms after that. Each call adds a Download button to every
     * .player_container element that lacks one, so players that appear later also get a button. A
     * click reads data-config-url from the .js-player inside the enclosing .clip_wrapper and
     * passes it to window.local_obj.showSource. Errors inside addBtn are caught and ignored.
     */
    private void injectDownloadScript(WebView webView) {
        if (needsScriptInjection) {
            // Cleared before loading, so further onPageFinished calls for the same page do not add
            // a second script and interval. Only onPageStarted, refresh or onResume re-arm it.
            needsScriptInjection = false;
            Logger.logInfo("onPageFinished");
            String script = "javascript:" +
                    "var appJs = document.createElement(\"script\");" +
                    "appJs.type = \"text/javascript\";" +
                    "appJs.src=\"https://ajax.googleapis.com/ajax/libs/jquery/1.10.2/jquery.min.js\";" +
                    "appJs.onload=function(){" +
                    "function schedule(){\n" +
                    "                                                  \tsetInterval(function(){\n" +
                    "                                                  \t\taddBtn()\n" +
                    "                                                  \t}, 1000)\n" +
                    "                                                  }\n" +
                    "                                                  \n" +
                    "                                                  function addBtn(){\n" +
                    "                                                  \ttry{\n" +
                    "                                                  \t\tvar clip_wrapper = $('.player_container');\n" +
                    "                                                  \t\tclip_wrapper.map(function(index, item){\n" +
                    "                                                  \t\t\tvar button = $('<button class=\"download-btn\" style=\"position: absolute;font-weight:bold; top: 50px;left: 10px;width: 6em;height: 4em;color: #fff;background: #000;border-radius: 10px;opacity: 0.5;\">Download</button>');\n" +
                    "                                                  \t\t\tbutton.on('click', function(e){\n" +
                    "                                                  \t\t\t\tvar url = $(this).parents('.clip_wrapper').find('.js-player').attr('data-config-url');\n" +
                    "                                                  \t\t\t\tjavascript:window.local_obj.showSource(url);\n" +
                    "                                                  \t\t\t});\n" +
                    "                                                  \t\t\tif($(item).find('.download-btn') && $(item).find('.download-btn').length){}else{\n" +
                    "                                                  \t\t\t\t$(item).append(button);\n" +
                    "                                                  \t\t\t}\n" +
                    "                                                  \t\t});\n" +
                    "                                                  \t}catch(ex){\n" +
                    "                                                  \n" +
                    "                                                  \t}\n" +
                    "                                                  }addBtn();\n" +
                    "                                                  \t\tschedule()};document.body.appendChild(appJs);";
            webView.loadUrl(script);
        }
    }

    /**
     * Runs on the UI thread. It shows a non-cancelable spinner, then issues a GET for newUrl. The
     * body is parsed off the UI thread in parseNetworkResponse, and the dialog is dismissed by
     * onError or onResponse. Because the user cannot cancel it, both paths must dismiss it.
     */
    private void parseUrl(String newUrl) {
        Logger.logInfo("url===" + newUrl);
        final MaterialDialog loadingDialog= new MaterialDialog.Builder(this)
                .title(R.string.loading)
                .content(R.string.parsing_url)
                .progress(true, 0)
                .cancelable(false)
                .show();


        OkHttpUtils
                .get()
                .url(newUrl)
                .build()
                .execute(new Callback<VideoResponse>() {


                    @Override
                    public VideoResponse parseNetworkResponse(Response response, int id) throws
                            IOException {

                        // Reads the whole response body into memory as one string before Gson
                        // parses it.
                        String json = response.body().string();
                        VideoResponse videoInfo = new Gson().fromJson(json, VideoResponse.class);
                        return videoInfo;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Logger.logError("error===" + e.getMessage());
                        ToastUtils.showShortToast(context, "The video address not found. " +
                                "It will be fixed later");
                        // On failure nothing else happens, and the user stays on the page.
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onResponse(final VideoResponse response, int id) {
                        loadingDialog.dismiss();
                        // The whole parsed response goes to the dialog. The user's choice comes
                        // back as the url argument of the listener.
                        SnaptubeDialog snaptubeDialog = new SnaptubeDialog(context, response);
                        snaptubeDialog.showDialog();
                        snaptubeDialog.setListener(new SnaptubeDialog.DownloadActionListener() {
                            @Override
                            public void onDownload(Dialog dialog, String url) {
                                dialog.dismiss();
                                // Queues the chosen url with the owner's name taken from the
                                // parsed response. Here the response is used only after the user
                                // chooses, which is why it is captured as final.
                                DownloadManager.getInstance(context).addTask(new DownloadTask("",
                                        url, response.getOwner().getName(), false, false));
                                // Triggers the toast and the rating counter in downloadHandler.
                                downloadHandler.sendEmptyMessage(2);
                            }

                            @Override
                            public void onCancel(Dialog dialog, String url) {
                                dialog.dismiss();
                            }
                        });


                    }
                });


    }

    /**
     * A fixed mobile Android browser identity, sent with every page request once initWebView
     * applies it.
     */
    private String userAgent = "Mozilla/5.0 (Linux; U; Android 4.2; en-us; Nexus 4 Build"
            + "/JOP24G) AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Mobile"
            + " Safari/534.30";

    /**
     * Uses progressBar, so it must run after initListeners assigns that field, as it does. It ends
     * by loading url.
     */
    @SuppressLint("JavascriptInterface")
    private void initWebView() {
        webView = (WebView) findViewById(R.id.webview);
        WebSettings webSettings = webView.getSettings();
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.setWebContentsDebuggingEnabled(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Android 5.0 and later, lets https pages load http subresources, which WebView
            // otherwise blocks by default.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar is shown while a load is under way and hidden when progress reaches 100.
                if (newProgress < 100) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                progressBar.setProgress(newProgress);
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
        // The name "local_obj" must match window.local_obj in the injected script, or button
        // clicks reach nothing.
        webView.addJavascriptInterface(new JsInterface(), "local_obj");
        // The cache is cleared and then disabled, so every load, including back and forward, is
        // fetched again from the network.
        webView.clearCache(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setUserAgentString(userAgent);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                injectDownloadScript(view);

                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // A new navigation is a new document without the injected script, so the next
                // onPageFinished must inject again.
                needsScriptInjection = true;

            }

            // YouTube requests are answered with a local "not supported" page
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // Returning null lets WebView load the request normally. The check is a substring
                // test on the whole URL, so subresources and URLs that only mention these hosts in
                // a query are also replaced. If the asset fails to open, the response carries a
                // null stream.
                WebResourceResponse response = null;
                InputStream inputStream = null;
                String futureUrl = request.getUrl().toString();
                if (!TextUtils.isEmpty(futureUrl) && (futureUrl.contains("youtube.com")
                        || futureUrl.contains("youtu.be"))) {
                    try {
                        inputStream = getAssets().open("html/youtube_not_supported.html");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    response = new WebResourceResponse("text/html", "utf-8", inputStream);
                }
                return response;
            }

            // Android versions before 5.0 call this String overload. On 5.0 and later the request
            // overload above replaces it. Unlike that overload, it has no empty-string check.
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String newUrl) {
                WebResourceResponse response = null;
                InputStream inputStream = null;
                if (newUrl.contains("youtube.com") || newUrl.contains("youtu.be")) {
                    try {
                        inputStream = getAssets().open("html/youtube_not_supported.html");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    response = new WebResourceResponse("text/html", "utf-8", inputStream);
                }
                return response;
            }
        });
        webView.loadUrl(url);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_snaptube_web_view);
        url = getIntent().getStringExtra("URL");
        if (!TextUtils.isEmpty(url) && url.contains("http")) {
            url = url.substring(url.indexOf("http"), url.length());
        }
        website = getIntent().getStringExtra("WEBSITE");

    }

    @Override
    protected void initListeners() {
        findViewById(R.id.home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // These three buttons share the activity's onClick, which dispatches on the view id.
        findViewById(R.id.img_previous).setOnClickListener(this);
        findViewById(R.id.img_refresh).setOnClickListener(this);
        findViewById(R.id.img_next).setOnClickListener(this);
        findViewById(R.id.img_downloading).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, VideoManageActivity.class));
            }
        });
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setProgress(0);
        progressBar.setMax(100);
        urlTextView = (TextView) findViewById(R.id.edittext);
        urlTextView.setText(url);
        urlTextView.setOnClickListener(this);

        initWebView();
        // A tips dialog is shown only when the starting address is on vimeo.com.
        if (!TextUtils.isEmpty(url) && url.contains("vimeo.com")) {
            TipsDialog tipsDialog = new TipsDialog(context).setTips(getResources().getString(R.string.tips_snaptube));
            tipsDialog.show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edittext:
                // Tapping the address bar opens the search screen instead of editing the address
                // in place.
                startActivity(new Intent(activity, SearchActivity.class));
                break;

            case R.id.img_previous:
                if (webView.canGoBack()) {
                    webView.goBack();
                }
                break;

            case R.id.img_refresh:
                // Re-arming the flag means the reloaded page gets a fresh injection in
                // onPageFinished.
                needsScriptInjection = true;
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

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the page history. Only when no earlier page exists does the default
        // handling run, which normally closes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);

    }

    final class JsInterface {

        @JavascriptInterface
        public void showSource(final String url) {
            // WebView calls bridge methods on its own background thread, so parseUrl, which builds
            // dialogs, is posted to the UI thread. A null or empty url is ignored.
            if (!TextUtils.isEmpty(url)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        parseUrl(url);
                    }
                });
            }
        }
    }

    @Override
    protected void onPause() {
        // Pauses the WebView's own processing while the activity is not in the foreground.
        webView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
        // Re-arms injection so that the next onPageFinished after returning adds the script again.
        needsScriptInjection = true;
    }
}
