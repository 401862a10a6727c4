/*
 * Hosts an in-app browser that watches what a page loads for playable video addresses and lets the
 * user download the latest one found. loadPage configures the WebView and installs clients that
 * feed candidates into onVideoUrlFound. Candidates come from loaded resources, or from JavaScript
 * probes of the page's video element reported through VideoSourceBridge. onVideoUrlFound stores
 * videoUrl and enables the download button. That button opens DownloadDialog, and the downloading
 * flag freezes detection while the dialog is open. Confirming queues a DownloadTask and posts to
 * downloadHandler, which counts downloads toward a rating prompt. YouTube addresses are answered
 * with a bundled notice page.
 */
package com.it.hophucquan.downloadvideo2017.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.it.hophucquan.downloadvideo2017.AppConfig;
import com.it.hophucquan.downloadvideo2017.MyApplication;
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
import com.it.hophucquan.downloadvideo2017.util.ShareUtils;
import com.it.hophucquan.downloadvideo2017.util.ToastUtils;
import com.quan.libdownloader.DownloadManager;
import com.quan.libdownloader.model.DownloadTask;
import com.zhy.m.permission.MPermissions;
import com.zhy.m.permission.PermissionDenied;
import com.zhy.m.permission.PermissionGrant;

import java.io.IOException;
import java.io.InputStream;

public class SearchActivity extends BaseTitleActivity implements View.OnClickListener {

    private DrawerLayout drawerLayout;

    private EditText urlEditText;

    private ProgressBar progressBar;

    private ImageView downloadButton;
    private WebView webView;

    /**
     * videoUrl holds the last accepted video address. disableDownloadButton sets it to an empty
     * string, and the download click treats empty as nothing found and shows TipsDialog instead.
     */
    private String searchText,videoUrl;


    //控制物理返回按钮连续双击退出
    private long lastBackTime;
    /**
     * lastBackTime starts at 0, so the first back press at the root of history always just shows
     * the exit hint (see onKeyDown).
     */
    private long currentTime;

    /**
     * downloading is true only while DownloadDialog is open. Both resource sniffing and JavaScript
     * probing skip detection while it is set, so videoUrl cannot change under the open dialog.
     */
    private boolean downloading = false,pendingDialog = false;
    /**
     * Runs on the main thread after each confirmed download; the message's what value is never
     * read. Unless ISCOMMITER is set, it bumps COMMITINDEX, and once the count is at least 5 it
     * shows the rate dialog instead. For example, the first five downloads raise the count from 0
     * to 5, and the sixth sees 5 and shows the dialog.
     */
    private Handler downloadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ToastUtils.showLongToast(activity, activity.getString(R.string.has_been_downloaded));
            if (!PrefsHelper.getInstance(activity).getBoolean("ISCOMMITER", false)) {
                int commitIndex = PrefsHelper.getInstance(activity).getInt("COMMITINDEX", 0);
                if (commitIndex >= 5) {
                    RateDialog.RateDialogBuilder rateDialog = new RateDialog.RateDialogBuilder(context);
                    rateDialog.setImageRes(R.drawable.img_rate).setCancelable(false).setCanceledOnTouchOutside(false)
                            .setTitle("Amazing!")
                            .setMessage(getResources().getString(R.string.comment_message))
                            .setListener(new RateDialog.RateListener() {
                                @Override
                                public void onRate(Dialog dialog) {
                                    dialog.dismiss();
                                    AppUtils.openMarket(context, getPackageName());
                                    // Rating resets the counter and sets ISCOMMITER, so this
                                    // handler stops prompting from then on.
                                    PrefsHelper.getInstance(activity).putInt("COMMITINDEX", 0);
                                    PrefsHelper.getInstance(activity).putBoolean("ISCOMMITER",true);
                                }

                                @Override
                                public void onRateCancel(Dialog dialog) {
                                    // Cancelling only resets the counter, so the prompt comes back
                                    // after another six downloads.
                                    PrefsHelper.getInstance(activity).putInt("COMMITINDEX",0);
                                    dialog.dismiss();
                                }
                            }).build().show();
                } else {
                    PrefsHelper.getInstance(activity).putInt("COMMITINDEX", commitIndex + 1);
                }
            }
        }
    };

    /**
     * Default start page. initView overwrites it from the URL intent extra, falling back to this
     * same address. canSniffPage uses it when the WebView has no current URL yet.
     */
    private String homeUrl = "https://www.google.com/";


    /**
     * Closes the drawer first if it is open, then opens the chosen screen. The videos and queue
     * entries both open VideoManageActivity and differ only in the CURREUNT_ITEM extra, 0 or 1.
     */
    public View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (drawerLayout.isDrawerOpen(Gravity.START)) {
                drawerLayout.closeDrawer(Gravity.START);
            }
            switch (view.getId()) {
                case R.id.myvideos_linear:
                    Intent videosIntent = new Intent(activity, VideoManageActivity.class);
                    videosIntent.putExtra("CURREUNT_ITEM", 0);
                    startActivity(videosIntent);
                    break;


                case R.id.downloadqueue_linear:
                    Intent queueIntent = new Intent(activity, VideoManageActivity.class);
                    queueIntent.putExtra("CURREUNT_ITEM", 1);
                    startActivity(queueIntent);
                    break;
                case R.id.applock_linear:
                    Intent lockIntent = new Intent(activity, PasswordHomeActivity.class);
                    startActivity(lockIntent);
                    break;
                case R.id.share_app_linear:
                    ShareUtils.shareApp(activity, "This App is Amazing! It Can download many popular sites of high-definition videos!!  https://play.google.com/store/apps/details?id=" + getPackageName());

                    break;
                // The negative button has no callback attached, so choosing it only ends the
                // dialog.
                case R.id.rate_linear:

                    new MaterialDialog.Builder(activity)
                            .title(R.string.rate_us)
                            .content(R.string.rate_us_content)
                            .positiveText("4-5stars")
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                                    AppUtils.openMarket(context, getPackageName());
                                }
                            })
                            .negativeText("1-3stars")

                            .show();
                    break;
            }
        }
    };


    /**
     * Called for every navigation request, not once. Each call re-finds the WebView, reapplies
     * settings, and installs fresh clients and a fresh bridge before loading url. The user agent
     * is chosen from the url passed here and stays in place for later in-page navigation until
     * loadPage runs again.
     */
    private void loadPage(String url) {

        webView = (WebView) findViewById(R.id.webview);
        webView.requestFocus();
        WebSettings webSettings = webView.getSettings();
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // setMixedContentMode exists only from API 21. Compatibility mode lets secure pages load
        // some insecure subresources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {

                // The bar is shown for any partial progress and hidden at 100, so it reappears on
                // each new load.
                if (progress < 100) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                progressBar.setProgress(progress);
                if (progress == 100) {
                    progressBar.setVisibility(View.GONE);
                }
            }


        });

        // Exposes VideoSourceBridge to page JavaScript as window.local_obj; the javascript: URLs
        // in onLoadResource call its showSource.
        webView.addJavascriptInterface(new VideoSourceBridge(), "local_obj");
        // Pages whose URL contains either marker get a different user agent from all other pages.
        if (url.contains("dailymotion") || url.contains("metacafe.com")) {
            Logger.logInfo("DAILIMOTION_UA");
            String ua = "Mozilla/5.0 (Linux; <Android Version>; <Build Tag etc.>) AppleWebKit/<WebKit Rev> (KHTML, like Gecko) Chrome/<Chrome Rev> Mobile Safari/<WebKit Rev>";
            webSettings.setUserAgentString(ua);
        } else {
            webSettings.setUserAgentString("Mozilla/5.0 (Linux; U; Android 4.2; en-us; Nexus 4 Build/JOP24G) AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30");
        }
        webView.setWebViewClient(new WebViewClient() {

            // Runs for every subresource. A URL matching AppConfig.VIDEO_PATTERNS that is not an
            // .m3u8 playlist is taken directly as a candidate. Any other resource instead triggers
            // two JavaScript probes of the page's video element, unless canSniffPage says no.
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                Logger.logError("onLoadResource===" + url);
                if (FileCopier.matchesAnyPattern(url, AppConfig.VIDEO_PATTERNS) && !url.contains(".m3u8")) {
                    if (!isFinishing() && !downloading) {
                        onVideoUrlFound(url);
                    }

                } else {
                    if (!SearchActivity.this.isFinishing() && !downloading && canSniffPage()) {
                        // The first probe asks for the mp4 source child and the second for the
                        // video element's own src. Each result goes to showSource, which drops
                        // empty values.
                        view.loadUrl("javascript:window.local_obj.showSource(document.querySelector('video').querySelector('source[type=\"video/mp4\"]').src)");
                        view.loadUrl("javascript:window.local_obj.showSource(document.querySelector('video').src)");
                    }
                }

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                // Keeps the address bar in step with the page being loaded. The download click
                // reads this text to detect YouTube pages.
                urlEditText.setText(url);
            }

            // Used on API 21 and above. Any request whose URL mentions YouTube, whether a page or
            // a subresource, is answered with the bundled html/youtube_not_supported.html.
            // Returning null lets the WebView load everything else normally.
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                WebResourceResponse response = null;
                String url = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    url = request.getUrl().toString();
                }
                InputStream assetStream = null;
                if (url.contains("youtube.com") || url.contains("youtu.be")) {
                    try {
                        assetStream = getAssets().open("html/youtube_not_supported.html");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    response = new WebResourceResponse("text/html", "utf-8", assetStream);
                }
                else response = null;
                return response;
            }

            // Counterpart for older APIs that receives a plain URL string, with the same YouTube
            // replacement and null for everything else.
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                WebResourceResponse response = null;
                InputStream assetStream = null;
                if (url.contains("youtube.com") || url.contains("youtu.be")) {
                    Logger.logInfo("currentUrl===" + url);
                    try {
                        assetStream = getAssets().open("html/youtube_not_supported.html");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    response = new WebResourceResponse("text/html", "utf-8", assetStream);
                }
                return response;
            }
        });
        webView.loadUrl(url);
    }

    /**
     * Shared filter for candidates from both the resource hook and the bridge. It drops repeats of
     * the current videoUrl and addresses matching the ad, vine home or dailymotion cdn checks. The
     * rest are kept only when MimeUtils finds no type, video/3gpp, or video/mp4. An address
     * resolving to any other type, such as video/webm, is ignored.
     */
    private void onVideoUrlFound(String url) {


        if (!videoUrl.equals(url) && !url.contains("/ad?") && !url.equals("https://www.vine.co/") && !url.contains("dailymotion.com/cdn")) {
            String mimeType = MimeUtils.getMimeType(url);
            Logger.logInfo("mimeType===" + MimeUtils.getMimeType(url));
            if (TextUtils.isEmpty(mimeType) || mimeType.equals("video/3gpp") || mimeType.equals("video/mp4")) {
                videoUrl = url;

                // The view change is posted with runOnUiThread so it runs on the main thread
                // whichever caller reached here. Each accepted URL replaces videoUrl, so the
                // button always targets the latest one.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        downloadButton.setImageResource(R.drawable.download_enable);
                        ShakeAnimator.createShakeAnimator(downloadButton, DensityUtils.dpToPx(context, 10.0F))
                                .setDuration(1000).start();
                    }
                });
            }
        }
    }


    /**
     * Decides whether JavaScript probing runs. It returns false only while the current page, or
     * homeUrl before any page has a URL, contains instagram.com.
     */
    private boolean canSniffPage() {
        String pageUrl = webView.getUrl();
        return !(pageUrl == null ? homeUrl : pageUrl).contains("instagram.com");
    }

    /**
     * Sets videoUrl to empty rather than null, because onVideoUrlFound calls equals on it. It
     * therefore has to run before any candidate arrives, which is why initListeners calls it
     * before loadPage.
     */
    private void disableDownloadButton() {
        videoUrl = "";
        downloadButton.setImageResource(R.drawable.download_unenable);
    }

    private void showYoutubeWarning() {
        new AlertDialog.Builder(this).setTitle("Warning").setMessage("Youtube video can not be downloaded because of its terms")
                .setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create().show();
    }


    /**
     * 软键盘的搜索回掉
     */
    public void onSearch(TextView v) {
        // Text starting with http (which also covers https) is loaded as typed. Anything else is
        // URL-encoded into a Google search query. The search-icon click in onClick builds a video
        // search URL instead.
        searchText = urlEditText.getText().toString();
        if (!TextUtils.isEmpty(searchText)) {
            String searchUrl = "";
            if (searchText.startsWith("http") || searchText.startsWith("https")) {
                loadPage(searchText);
            } else {
                searchUrl = "https://www.google.com/search?q=" + Uri.encode(searchText);
                Logger.logInfo("searchUrl===" + searchUrl);
                loadPage(searchUrl);
            }
        }
    }


    @Override
    protected void initView() {
        setContentView(R.layout.activity_search);
        homeUrl = getIntent().getStringExtra("URL");
        if (!TextUtils.isEmpty(homeUrl) && homeUrl.contains("http"))
            homeUrl = homeUrl.substring(homeUrl.indexOf("http"), homeUrl.length());
        else homeUrl = "https://www.google.com/";
    }

    /**
     * Uses homeUrl as set by initView to fill the address bar and load the first page.
     * disableDownloadButton runs before loadPage so videoUrl is non-null before the first resource
     * callback.
     */
    @Override
    protected void initListeners() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        findViewById(R.id.ic_drawer_home).setOnClickListener(this);


        findViewById(R.id.img_search).setOnClickListener(this);
        findViewById(R.id.img_downloading).setOnClickListener(this);
        findViewById(R.id.img_previous).setOnClickListener(this);
        findViewById(R.id.img_refresh).setOnClickListener(this);
        findViewById(R.id.img_clear).setOnClickListener(this);
        findViewById(R.id.img_next).setOnClickListener(this);
        findViewById(R.id.myvideos_linear).setOnClickListener(menuClickListener);
        findViewById(R.id.applock_linear).setOnClickListener(menuClickListener);
        findViewById(R.id.downloadqueue_linear).setOnClickListener(menuClickListener);
        findViewById(R.id.rate_linear).setOnClickListener(menuClickListener);
        findViewById(R.id.share_app_linear).setOnClickListener(menuClickListener);

        urlEditText = (EditText) findViewById(R.id.edittext);
        urlEditText.setText(homeUrl);
        urlEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // Accepts the IME search or done action, or a hardware Enter key-down. keyEvent is null
        // for IME actions, which is why it is null-checked before use.
        urlEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        actionId == EditorInfo.IME_ACTION_DONE ||
                        keyEvent != null && keyEvent.getAction() == KeyEvent.ACTION_DOWN &&
                                keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) {

                    onSearch(textView);
                    handled = true;
                }
                return handled;
            }
        });
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setProgress(0);
        progressBar.setMax(100);
        downloadButton = (ImageView) findViewById(R.id.img_download);
        downloadButton.setOnClickListener(this);
        disableDownloadButton();


        loadPage(homeUrl);
        //shake
        ShakeAnimator.createShakeAnimator(downloadButton, DensityUtils.dpToPx(context, 20.0F))
                .setDuration(2000).start();

    }

    @Override
    protected void initExtra() {
        super.initExtra();
        // Request code 37 links the result to the @PermissionGrant(37) and @PermissionDenied(37)
        // handlers. The result reaches them through onRequestPermissionsResult and
        // SearchActivity$$PermissionProxy.
        MPermissions.requestPermissions(this, 37, Manifest.permission.WRITE_EXTERNAL_STORAGE);

    }

    @Override
    protected void initData() {
        super.initData();
        // When PASS_SWICH is set, PasswordActivity is started with request code 31.
        // onActivityResult shows the unlocked toast only for RESULT_OK on that code.
        boolean passwordEnabled = PrefsHelper.getInstance(context).getBoolean("PASS_SWICH", false);
        if (passwordEnabled)
            startActivityForResult(new Intent(this, PasswordActivity.class), 31);
    }

    @PermissionGrant(37)
    public void onStoragePermissionGranted() {
        // Download directories are prepared only after write permission has been granted.
        MyApplication.getInstance().initDirectories();
    }

    /**
     * Both the confirm and cancel buttons request the same permission again, so either choice asks
     * once more.
     */
    @PermissionDenied(37)
    public void onStoragePermissionDenied() {
        new MaterialDialog.Builder(activity)
                .title(R.string.Permission)
                .content(R.string.Permission_tips)
                .positiveText(R.string.confirm)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        MPermissions.requestPermissions(activity, 37, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }
                })
                .negativeText(R.string.cancel)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        MPermissions.requestPermissions(activity, 37, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }
                })
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 31) {
            ToastUtils.showShortToast(context, getResources().getString(R.string.unlocked));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ic_drawer_home:
                drawerLayout.openDrawer(Gravity.START);
                break;



            case R.id.img_search:
                searchText = urlEditText.getText().toString();
                if (!TextUtils.isEmpty(searchText)) {
                    if (searchText.startsWith("http") || searchText.startsWith("https")) {
                        loadPage(searchText);
                    } else {
                        String searchUrl = "https://www.google.com/#&tbm=vid&q=" + Uri.encode(searchText);
                        Logger.logInfo("searchUrl===" + searchUrl);
                        loadPage(searchUrl);
                    }
                }
                break;
            case R.id.img_clear:
                urlEditText.setText("");
                urlEditText.setSelection(0);
                break;
            case R.id.img_downloading:
                Intent intent = new Intent(activity, VideoManageActivity.class);
                intent.putExtra("CURREUNT_ITEM", 1);
                startActivity(intent);

                break;
            // Blocks the download while the address bar holds a YouTube address, and shows
            // TipsDialog when no video has been found. Otherwise it opens DownloadDialog for
            // videoUrl, with a file name made from the current time in milliseconds plus .mp4.
            case R.id.img_download:
                searchText = urlEditText.getText().toString();
                if (!TextUtils.isEmpty(searchText) && (searchText.contains("youtube.com") || searchText.contains("youtu.be"))) {
                    showYoutubeWarning();
                } else {
                    if (TextUtils.isEmpty(videoUrl)) {

                        new TipsDialog(context).show();
                    } else {
                        final String fileName = System.currentTimeMillis() + ".mp4";
                        DownloadDialog downloadDialog = new DownloadDialog(context, "", fileName, videoUrl);
                        downloadDialog.setListener(new DownloadDialog.DownloadListener() {
                            @Override
                            public void onDownload(Dialog dialog) {
                                // Clears downloading so sniffing resumes, then queues a task for
                                // videoUrl. The posted message then updates the rating counter.
                                downloading = false;
                                dialog.dismiss();
                                DownloadManager.getInstance(context)
                                        .addTask(new DownloadTask("", videoUrl, fileName, false, false));
                                downloadHandler.sendEmptyMessage(2);
                            }

                            @Override
                            public void onCancel(Dialog dialog) {
                                dialog.dismiss();
                                downloading = false;
                            }
                        });
                        // Set before the dialog is shown so no new candidate can replace videoUrl
                        // while it is open.
                        downloading = true;
                        downloadDialog.showDialog();
                    }


                }

                break;


            case R.id.img_previous:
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
     * Back first closes an open drawer (start side, then end side), then steps back through
     * WebView history. Only at the root of history does it need two presses within 2000 ms to
     * finish. For example, presses 1500 ms apart exit, while presses 2500 ms apart only show the
     * hint again. Returning true consumes every back press.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else if (drawerLayout.isDrawerOpen(Gravity.END)) {
            drawerLayout.closeDrawer(Gravity.END);
        } else if (webView.canGoBack()) {
            webView.goBack();
        } else {
            currentTime = System.currentTimeMillis();
            if (currentTime - lastBackTime > 2000) {
                Toast.makeText(this, getResources().getString(R.string.exit_tips), Toast.LENGTH_SHORT).show();
                lastBackTime = currentTime;
            } else {
                finish();
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // MPermissions routes code 37 results to the annotated grant and deny handlers before the
        // normal handling runs.
        MPermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Receives results from the javascript: probes on a non-UI thread, so accepted values are
     * posted to the UI thread. Empty values and any containing m3u8 are dropped before reaching
     * onVideoUrlFound.
     */
    final class VideoSourceBridge {
        @JavascriptInterface
        public void showSource(final String url) {
            if (!TextUtils.isEmpty(url)) {

                if (!url.contains("m3u8"))
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onVideoUrlFound(url);
                        }
                    });
            }
        }
    }

}
