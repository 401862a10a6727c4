/*
 * Shows the downloaded videos in a list and lets the user play, rename, delete, share or import
 * them. initListeners drives every reload: it shows the loading view, reads all tasks from
 * DownloadManager on a background thread, replaces the videos field and posts message 1. The
 * handler then swaps in the manager's current task for each id and shows either the empty layout
 * or the list. A successful rename, a confirmed delete, a folder move, a finished import and the
 * completion broadcast each end in another reload. A DownloadListener is added in onResume and
 * removed in onPause, so task changes redraw rows only while the fragment is resumed.
 */
package com.it.hophucquan.downloadvideo2017.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.it.hophucquan.downloadvideo2017.AppConfig;
import com.it.hophucquan.downloadvideo2017.MyApplication;
import com.it.hophucquan.downloadvideo2017.R;
import com.it.hophucquan.downloadvideo2017.activity.SearchActivity;
import com.it.hophucquan.downloadvideo2017.activity.VideoLocalPlayActivity;
import com.it.hophucquan.downloadvideo2017.base.BaseTitleFragment;
import com.it.hophucquan.downloadvideo2017.util.FileCopier;
import com.it.hophucquan.downloadvideo2017.util.Logger;
import com.it.hophucquan.downloadvideo2017.util.StringUtils;
import com.it.hophucquan.downloadvideo2017.util.ToastUtils;
import com.it.hophucquan.downloadvideo2017.util.ViewFinder;
import com.it.hophucquan.downloadvideo2017.view.ActionSheet;
import com.it.hophucquan.downloadvideo2017.view.EasyProgressView;
import com.it.hophucquan.downloadvideo2017.widget.recycler.DividerItemDecoration;
import com.quan.libdownloader.DownloadManager;
import com.quan.libdownloader.DownloadDirectory;
import com.quan.libdownloader.db.dao.FolderDao;
import com.quan.libdownloader.listener.DownloadListener;
import com.quan.libdownloader.model.DownloadTask;
import com.zhy.m.permission.MPermissions;
import com.zhy.m.permission.PermissionDenied;
import com.zhy.m.permission.PermissionGrant;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FragmentVideoDownloaded extends BaseTitleFragment implements View.OnClickListener {

    private RelativeLayout emptyLayout;
    private RecyclerView recyclerView;
    private VideoAdapter adapter;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Message 1 is posted by the loader thread in initListeners once the videos field
                // holds the freshly read list.
                case 1:
                    progressView.hideLoading();
                    for (int i = 0; i < videos.size(); i++) {
                        // Each entry is replaced in place by the task the manager currently holds
                        // under the same id. Removing and adding at the same index keeps the order
                        // and size, so the loop index stays valid.
                        DownloadTask task = downloadManager.getTask(videos.get(i).id);
                        if (task != null) {
                            videos.remove(i);
                            videos.add(i, task);
                        }
                    }
                    // An empty list leaves the RecyclerView hidden, as initListeners set it to
                    // GONE.
                    if (videos.size() == 0) {
                        emptyLayout.setVisibility(View.VISIBLE);
                    } else {
                        // The adapter is built only on the first non-empty load and takes the
                        // videos list current at that moment. Later loads hand over the replaced
                        // list through setNewData.
                        if (adapter == null) {
                            adapter = new VideoAdapter(R.layout.layout_video_item);
                            //点击Recyclerview子条目的INTERFACE
                            adapter.setItemClickListener(new ItemClickListener() {
                                @Override
                                public void onItemClick(final View v, final int position) {
                                    new ActionSheet(activity).build()
                                            .setTitle(getResources().getString(R.string.more_operation))
                                            .setCancelable(true)
                                            .setCanceledOnTouchOutside(true)
                                            .addItem(getResources().getString(R.string.rename), ActionSheet.SheetItemColor.GRAY, new ActionSheet.OnItemClickListener() {
                                                @Override
                                                public void onItemClick(int which) {
                                                    renameVideo(videos.get(position));
                                                }
                                            }).addItem(getString(R.string.delete), ActionSheet.SheetItemColor.Red, new ActionSheet.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(int which) {
                                            deleteVideo(videos.get(position));
                                        }
                                    }).addItem(getString(R.string.share), ActionSheet.SheetItemColor.GRAY, new ActionSheet.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(int which) {
                                            // The share intent carries a content URI from
                                            // FileProvider under the AppConfig.FILE_PROVIDER
                                            // authority, and the read-grant flag lets the
                                            // receiving app open it. Any exception from building
                                            // the URI or starting the activity is caught, so
                                            // nothing is shared and no message is shown.
                                            try {
                                                //实例化Uri
                                                Uri uri = FileProvider.getUriForFile(context, AppConfig.FILE_PROVIDER, DownloadDirectory.getInstance().getFile(videos.get(position).fileName));
                                                Intent intent = new Intent(Intent.ACTION_SEND);
                                                intent.putExtra(Intent.EXTRA_STREAM, uri);
                                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                intent.putExtra(Intent.EXTRA_REFERRER_NAME, getResources().getString(R.string.app_name));
                                                intent.setType("video/mp4");
                                                intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share));
                                                startActivity(intent);
                                            } catch (Exception e) {
                                            }
                                        }
                                    }).showAction();
                                }
                            });
                            recyclerView.setAdapter(adapter);
                        } else adapter.setNewData(videos);
                        recyclerView.setVisibility(View.VISIBLE);
                    }
                    break;
                case 5:
                    initListeners();
                    break;
                // Message 6 is posted when the import thread finishes. The list is reloaded only
                // while the import progress dialog is still showing, and that dialog is closed
                // first.
                case 6:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        initListeners();
                    }
                    break;
            }
        }
    };
    /**
     * Import progress dialog, built in onActivityResult with cancelling and auto-dismiss off, so
     * only message 6 closes it.
     */
    private MaterialDialog progressDialog;
    private FolderDao folderManager;
    private String folderName;
    private EasyProgressView progressView;
    private DownloadTask selectedVideo;
    /**
     * Written by the loader thread and read on the handler's thread and by the adapter and row
     * callbacks. A reload replaces the whole list instead of editing it.
     */
    private List<DownloadTask> videos = new ArrayList<>();
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the DOWNLOAD_COMPLETE action triggers a reload. The receiver stays registered
            // from initData until onDestroy.
            if ("com.example.downloadvideo2017.DOWNLOAD_COMPLETE".equals(intent.getAction())) {
                initListeners();
            }
        }
    };
    private DownloadManager downloadManager;
    private DownloadListener downloadListener = new DownloadListener() {
        @Override
        public void onChanged(DownloadTask video) {
            // Any change to any task redraws every row. The null check covers changes that arrive
            // before the first non-empty load has built the adapter.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * 重命名文件
     *
     * @param video 视频视频信息
     */
    private void renameVideo(final DownloadTask video) {
        // The current file is resolved through DownloadDirectory from the stored file name. The
        // new file is placed in the app's video directory.
        final File videoFile = DownloadDirectory.getInstance().getFile(video.fileName);
        new MaterialDialog.Builder(activity).backgroundColor(this.context.getResources().getColor(R.color.white)).title(R.string.rename).titleColor(this.context.getResources().getColor(R.color.darkGray))
                .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME | InputType.TYPE_TEXT_FLAG_CAP_WORDS)
                .contentColor(this.context.getResources().getColor(R.color.darkGray)).positiveText(R.string.confirm).onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction action) {
                String fileName = dialog.getInputEditText().getText().toString();
                // Empty input, or input equal to the current file name, closes the dialog with
                // nothing changed. The comparison adds the ".mp4" that the rename appends.
                if (StringUtils.isEmpty(fileName)) {
                    return;
                }
                if ((fileName + ".mp4").equals(videoFile.getName())) {
                    return;
                }
                // The typed name always gets ".mp4" appended, so the input "clip" becomes
                // "clip.mp4" in the video directory.
                File newFile = new File(MyApplication.getInstance().getVideoDir() + File.separator + fileName + ".mp4");
                // An existing target file is never overwritten. The user sees a toast, and the
                // file and its record stay unchanged.
                if (newFile.exists()) {
                    ToastUtils.showLongToast(context, context.getString(R.string.file_already_exist));
                } else if (videoFile.renameTo(newFile)) {
                    // The saved record takes the new name so it matches the file on disk. The list
                    // is then reloaded. A failed rename leaves both as they were.
                    video.fileName = fileName + ".mp4";
                    DownloadManager.getInstance(context).saveVideo(video);
                    initListeners();
                }
            }
        }).negativeText(R.string.cancel).onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction action) {
                dialog.dismiss();
            }
        }).alwaysCallInputCallback().input(R.string.input, 0, false, new MaterialDialog.InputCallback() {
            @Override
            public void onInput(MaterialDialog dialog, CharSequence input) {
                if (TextUtils.isEmpty(input))
                    dialog.getActionButton(DialogAction.POSITIVE).setEnabled(false);
                else dialog.getActionButton(DialogAction.POSITIVE).setEnabled(true);
            }
        }).show();
    }
    /**
     * 删除文件
     *
     * @param video 视频视频信息
     */
    private void deleteVideo(final DownloadTask video) {
        // Nothing is removed until the user confirms. Confirming passes true with the task's id
        // and file name to the manager's deleteVideo and then reloads the list, while cancel only
        // closes the dialog.
        new MaterialDialog.Builder(activity).title(R.string.prompt).content(R.string.are_you_sure_you_want_to_delete_this_video).positiveText(R.string.confirm).onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction action) {
                DownloadManager.getInstance(context).deleteVideo(true, video.id, video.fileName);
                initListeners();
            }
        }).negativeText(R.string.cancel).show();
    }

    /**
     * 注册广播
     */
    private void registerDownloadReceiver() {
        //创建一个IntentFilter用来过滤Intent
        IntentFilter intentFilter = new IntentFilter("com.example.downloadvideo2017.DOWNLOAD_COMPLETE");
        // The filter matches only the DOWNLOAD_COMPLETE action.
        intentFilter.addAction("com.example.downloadvideo2017.DOWNLOAD_COMPLETE");
        //注册Receiver
        activity.registerReceiver(downloadReceiver, intentFilter);
    }

    @Override
    protected void initView() {
        initTitle();
        emptyLayout = (RelativeLayout) findView(R.id.empty_layout);
        recyclerView = (RecyclerView) findView(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new DividerItemDecoration(getResources().getDrawable(R.drawable.shape_recycler_linear_devider)));
        progressView = (EasyProgressView) findView(R.id.progressView);
        findView(R.id.add_video).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Runs the setup that does not need views: layout id, folder DAO, status bar colours, the
        // download manager and the completion receiver. The window flags apply to the whole host
        // activity, and setStatusBarColor needs API 21 or later.
        this.setLayoutId(R.layout.activity_video_folder);
        folderManager = new FolderDao(context);
        videos = new ArrayList<>();
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(getResources().getColor(R.color.drawer_background));
        }
        downloadManager = DownloadManager.getInstance(activity);
        // The receiver is registered on the host activity, so onDestroy must unregister it from
        // that same activity.
        registerDownloadReceiver();
    }

    @Override
    public void initListeners() {
        super.initListeners();
        // The list and the empty layout are both hidden, so only the loading view shows until
        // message 1 arrives.
        emptyLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);
        progressView.showLoading();
        folderName = getString(R.string.default_folder);
        // 在后台线程读取视频列表，完成后通知handler刷新界面
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The field is replaced rather than mutated, and the list is reversed relative to
                // getAllVideos order before it is published.
                List<DownloadTask> all = DownloadManager.getInstance(context).getAllVideos();
                Collections.reverse(all);
                videos = all;
                handler.sendEmptyMessage(1);
            }
        }).start();
    }

    /**
     * Runs through the generated permission proxy when request 37 is granted.
     */
    @PermissionGrant(37)
    public void openSearch() {
        startActivity(new Intent(activity, SearchActivity.class));
    }

    @PermissionDenied(37)
    public void showStoragePermissionDenied() {
        ToastUtils.showShortToast(context, getString(R.string.requestSdcard_warning));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // Request 32 moves selectedVideo into the folder named in the result. It returns early
            // when no video is selected.
            if (requestCode == 32) {
                String newFolder = data.getStringExtra("FOLDER_NAME");
                if (selectedVideo == null) return;
                folderManager.moveToFolder(newFolder, selectedVideo);
                initListeners();
            }
            // Request 30 imports a file: the file at PATH is copied into the video directory under
            // FILE_NAME and saved as a completed task. The copy runs off the main thread behind
            // the progress dialog.
            if (requestCode == 30) {
                final String path = data.getStringExtra("PATH");
                final String fileName = data.getStringExtra("FILE_NAME");
                progressDialog = new MaterialDialog.Builder(context).title(R.string.importing).content(R.string.please_wait).autoDismiss(false).canceledOnTouchOutside(false).progress(true, 0).cancelable(false).show();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        File dest = new File(MyApplication.getInstance().getVideoDir() + File.separator + fileName);
                        FileCopier.copyFile(path, dest.getAbsolutePath());
                        DownloadTask video = new DownloadTask("", dest.getAbsolutePath(), dest.getName(), false, false);
                        video.status = DownloadTask.Status.completed;
                        video.downloading = false;
                        // The (int) cast keeps only the low 32 bits of the length, so a file of
                        // 2^31 bytes or more is stored with a wrapped size.
                        video.totalSize = (int) dest.length();
                        video.downloadedSize = (int) dest.length();
                        // The imported video goes into the first folder the DAO returns, so at
                        // least one folder must exist.
                        video.folder = new FolderDao(context).getFolders().get(0);
                        DownloadManager.getInstance(context).saveVideo(video);
                        // Message 6 closes the progress dialog and reloads the list, so the
                        // imported video appears.
                        handler.sendEmptyMessage(6);
                    }
                }).start();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_video:
                // The add button opens SearchActivity directly, without going through permission
                // request 37.
                startActivity(new Intent(this.activity, SearchActivity.class));
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver that initData registered on the host activity.
        progressView.hideLoading();
        //注销下载广播接收者
        activity.unregisterReceiver(downloadReceiver);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with onResume, so download changes stop redrawing the list while the fragment is
        // paused.
        downloadManager.removeListener(downloadListener);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // MPermissions passes the result to the generated proxy, which calls openSearch or
        // showStoragePermissionDenied for request code 37.
        MPermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is added again on every resume after onPause removed it, so rows show task
        // changes while the fragment is resumed.
        downloadManager.addListener(downloadListener);
    }

    /**
     * Callback from the adapter to the fragment, fired when a row's more icon is tapped.
     */
    public interface ItemClickListener {
        void onItemClick(View v, int position);
    }

    /**
     * Binds one task per row: a thumbnail, the file name and the formatted size. Taps play the
     * video, a long press asks to delete it, and the more icon opens the action sheet.
     */
    class VideoAdapter extends BaseQuickAdapter<DownloadTask, BaseViewHolder> {
        private ItemClickListener listener;

        public VideoAdapter(int layoutResId) {
            super(layoutResId, videos);
        }

        @Override
        protected void convert(final BaseViewHolder helper, final DownloadTask video) {
            // Row views are looked up through ViewFinder's cache on the convert view, not found
            // afresh with each bind.
            RelativeLayout root = ViewFinder.findCachedView(helper.getConvertView(), R.id.root);
            ImageView thumbImg = ViewFinder.findCachedView(helper.getConvertView(), R.id.img);
            ImageView moreImg = ViewFinder.findCachedView(helper.getConvertView(), R.id.img_video_more);
            TextView nameText = ViewFinder.findCachedView(helper.getConvertView(), R.id.video_name);
            TextView sizeText = ViewFinder.findCachedView(helper.getConvertView(), R.id.video_size);
            final File videoFile = DownloadDirectory.getInstance().getFile(video.fileName);

            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //如果Status是已经完成的
                    if (video.status == DownloadTask.Status.completed) {
                        Intent intent = new Intent(activity, VideoLocalPlayActivity.class);
                        //传送到播放视频的activity
                        intent.putExtra("URL", videoFile.getAbsolutePath());
                        startActivity(intent);
                    }
                }
            });
            root.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // A long press opens the same delete confirmation as the sheet's delete item.
                    deleteVideo(video);
                    // Returning true consumes the long press, so lifting the finger does not also
                    // play the video.
                    return true;
                }
            });
            // Glide decodes the thumbnail from the video file's path and center-crops it into the
            // image view.
            Glide.with(context).load(videoFile.getPath()).centerCrop().into(thumbImg);
            sizeText.setText(Formatter.formatShortFileSize(context, video.totalSize));
            nameText.setText(video.fileName);
            moreImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Logger.logInfo("posiion===" + helper.getLayoutPosition());
                    // setItemClickListener must be called before any more icon is tapped. The
                    // position is read at tap time, so it reflects where the row sits then.
                    listener.onItemClick(view, helper.getLayoutPosition());
                }

            });
        }

        public void setItemClickListener(ItemClickListener listener) {
            this.listener = listener;
        }
    }
}
