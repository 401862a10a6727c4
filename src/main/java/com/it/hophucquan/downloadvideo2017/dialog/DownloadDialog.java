/*
 * Shows a bottom sheet for one video download, with its name, website, current network type, a
 * banner ad and a file size fetched in the background. onCreate starts a FileLengthTask on a new
 * thread with this dialog as its callback. onTotalLength runs on that worker thread and posts the
 * length to the handler, which writes the size text on the thread that created the dialog. The
 * download button and any cancel both go to the DownloadListener, which should be set through
 * setListener before the dialog is shown. Closing the dialog is left to that listener.
 */
package com.it.hophucquan.downloadvideo2017.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.it.hophucquan.downloadvideo2017.MyApplication;
import com.it.hophucquan.downloadvideo2017.R;
import com.it.hophucquan.downloadvideo2017.util.Logger;
import com.it.hophucquan.downloadvideo2017.util.NetworkUtils;
import com.quan.libdownloader.core.FileLengthTask;

public class DownloadDialog extends Dialog implements FileLengthTask.Callback {

    private Context context;
    private LinearLayout adContainer;
    private String website;
    private String name;
    private String url;
    private DownloadListener listener;
    private ImageView thumbnail;
    private View contentView;

    /**
     * Created along with the dialog and bound to that thread's Looper, so handleMessage may touch
     * views. what 2 carries the total length as an Integer; what 7 carries a Bitmap for thumbnail.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2:
                    ((TextView)contentView.findViewById(R.id.text_size))
                            .setText("Size: " + Formatter.formatShortFileSize(context, Long.parseLong(String.valueOf(msg.obj))));
                    break;
                case 7:
                    Logger.logInfo("bitmap===" + msg.obj.toString());
                    thumbnail.setImageBitmap((Bitmap) msg.obj);
            }
        }
    };
    public DownloadDialog(Context context, String website, String name, String url) {
        super(context, R.style.BottomDialogStyle);
        this.website = website;
        this.name = name;
        this.url = url;
        this.context = context;
    }

    /**
     * Runs the length lookup on a plain thread so that the request stays off the UI thread. Its
     * results come back through onMessage and onTotalLength.
     */
    private void fetchTotalLength() {
        new Thread(new FileLengthTask(url, this)).start();
    }

    public void showDialog() {
        show();
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    @Override
    public void onMessage(String message) {
        Logger.logInfo("message===" + message);
    }

    @Override
    public void onTotalLength(boolean isFinish, int totalLength) {
        Logger.logInfo("totalLength===" + totalLength);

        Message msg = new Message();
        msg.obj = totalLength;
        msg.what = 2;
        handler.sendMessage(msg);
    }

    public interface DownloadListener {
        void onDownload(Dialog dialog);
        void onCancel(Dialog dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        // Inflated with a null parent. The minimum width that follows is what makes the sheet span
        // the screen.
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_download, null);
        contentView.setMinimumWidth(MyApplication.getInstance().getScreenWidth());
        ((TextView) contentView.findViewById(R.id.name)).setText("Name: " + name);
        ((TextView)contentView.findViewById(R.id.text_website)).setText(website);
        ((TextView)contentView.findViewById(R.id.text_network)).setText("Network: " + NetworkUtils.getNetworkType(context));
        adContainer = (LinearLayout) contentView.findViewById(R.id.root);
        final AdView adView = new AdView(context);
        adView.setAdUnitId(context.getResources().getString(R.string.native_ads_90_download_dialog));
        adView.setAdSize(new AdSize(-1, 90));
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);
        // adView is added to adContainer only inside the onAdLoaded() callback below, not when it is
        // created.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // A refreshed ad loads into the same view, which is already shown.
                if (adView.getParent() == null) {
                    adContainer.addView(adView);
                }
            }
        });
        contentView.findViewById(R.id.btn_download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onDownload(DownloadDialog.this);
            }
        });
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        // Back and outside touches both report onCancel, and the download button reports
        // onDownload. Neither closes the dialog here.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                listener.onCancel(DownloadDialog.this);
            }
        });
        // The lookup starts before setContentView, but its result arrives through the handler, and
        // contentView is already assigned by then.
        fetchTotalLength();
        setContentView(contentView);
    }
}
