/*
 * Lists each format offered for one parsed video, with its quality, a file size fetched on demand
 * and a download button. onCreate fills the owner name, title and network type from the
 * VideoResponse and hands the format list to FormatAdapter. For each bound row, the adapter starts
 * a FileLengthTask thread and a per-row Handler. That Handler writes the size back only if the
 * row's TextView still carries that format's URL as its tag. A download button calls
 * DownloadActionListener.onDownload with its format's URL, and back or an outside touch reports
 * onCancel with an empty URL.
 */
package com.it.hophucquan.downloadvideo2017.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.it.hophucquan.downloadvideo2017.MyApplication;
import com.it.hophucquan.downloadvideo2017.R;
import com.it.hophucquan.downloadvideo2017.model.VideoResponse;
import com.it.hophucquan.downloadvideo2017.util.Logger;
import com.it.hophucquan.downloadvideo2017.util.NetworkUtils;
import com.it.hophucquan.downloadvideo2017.util.ViewFinder;
import com.quan.libdownloader.core.FileLengthTask;

import java.util.List;

public class SnaptubeDialog extends Dialog {

    private Context context;
    private LinearLayout adContainer;
    private VideoResponse response;
    private DownloadActionListener listener;
    private View contentView;
    /**
     * The response needs owner, data, formats and items filled in, since onCreate reads through
     * them without checks.
     */
    public SnaptubeDialog(Context context, VideoResponse res) {
        super(context, R.style.BottomDialogStyle);
        this.response = res;
        this.context = context;
    }

    public void showDialog() {
        show();
    }

    public void setListener(DownloadActionListener listener) {
        this.listener = listener;
    }

    public interface DownloadActionListener {
        void onDownload(Dialog dialog, String url);
        void onCancel(Dialog dialog, String url);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_download_snaptube, null);
        contentView.setMinimumWidth(MyApplication.getInstance().getScreenWidth());
        ((TextView) contentView.findViewById(R.id.name)).setText("Name: " + response.getOwner().getName());
        ((TextView)contentView.findViewById(R.id.text_website)).setText(response.getTitle());
        ((TextView)contentView.findViewById(R.id.text_network)).setText("Network: " + NetworkUtils.getNetworkType(context));
        // Vertical layout: one format per row, in the order of the response's items list.
        RecyclerView recyclerView = (RecyclerView) contentView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(new FormatAdapter(R.layout.dialog_download_snaptube_item, response.getData().getFormats().getItems()));
        adContainer = (LinearLayout) contentView.findViewById(R.id.ad_linear);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // An empty URL marks a cancel with no format chosen.
                listener.onCancel(SnaptubeDialog.this, "");
            }
        });
        setContentView(contentView);
    }

    /**
     * An inner class, so it reads the dialog's context and listener directly.
     */
    class FormatAdapter extends BaseQuickAdapter<VideoResponse.VideoMedia.VideoFormats.VideoFormat, BaseViewHolder> {
        public FormatAdapter(int layoutResId, List<VideoResponse.VideoMedia.VideoFormats.VideoFormat> data) {
            super(layoutResId, data);
        }

        /**
         * Each call starts its own thread and Handler. The result is written to the TextView
         * passed in, on the thread that bound the row, unless the view has since been bound to
         * another format.
         */
        private void loadFileSize(final String url, final TextView sizeView) {
            // The tag records which URL this TextView is waiting for. If a recycled row is
            // retagged with a new URL, the older result fails the check in handleMessage and is
            // dropped.
            sizeView.setTag(url);
            // Created on the binding thread, which is the UI thread for RecyclerView binding, so
            // handleMessage may update the view.
            final Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        case 2:
                            if (url.equals(sizeView.getTag())) {
                                sizeView.setText("Size: " + Formatter.formatShortFileSize(context, Long.parseLong(String.valueOf(msg.obj))));
                            }
                            break;
                    }
                }
            };

            // One thread per bind. If a row is bound again, for example after scrolling out and
            // back, the size is fetched again.
            new Thread(new FileLengthTask(url, new FileLengthTask.Callback() {
                @Override
                public void onMessage(String message) {

                }

                @Override
                public void onTotalLength(boolean isFinish, int totalLength) {
                    // Posts the length as a boxed Integer under what 2, the only case
                    // handleMessage handles.
                    Message msg = new Message();
                    msg.obj = totalLength;
                    msg.what = 2;
                    handler.sendMessage(msg);
                    }
            })).start();
        }

        @Override
        protected void convert(BaseViewHolder helper, final VideoResponse.VideoMedia.VideoFormats.VideoFormat item) {
            helper.setText(R.id.text_quality, item.getQuality());
            // The size view comes from ViewFinder's cache on the row's convert view, and
            // loadFileSize tags it before starting the fetch.
            loadFileSize(item.getUrl(), ViewFinder.findCachedView(helper.getConvertView(), R.id.text_size));
            Button downBtn = ViewFinder.findCachedView(helper.getConvertView(), R.id.btn_download);
            // A row gets a click handler only if setListener ran before that row was bound. item
            // is final, so the click reports this row's own URL.
            if (listener != null) {
                downBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Logger.logInfo("item.getUrl()===" + item.getUrl());
                        listener.onDownload(SnaptubeDialog.this, item.getUrl());
                    }
                });
            }
        }
    }
}
