/*
 * Lists the stored videos, newest first, and lets the user play, rename, delete, share or import
 * them. initExtra shows a spinner and loads all videos from DownloadManager on a worker thread,
 * reversing their order. That thread posts message 1 to the handler, which refreshes each entry
 * from the manager and then shows either the empty layout or the list through VideoItemAdapter. A
 * successful delete, rename or import calls initExtra again, so the list is rebuilt rather than
 * patched. While the activity is resumed, a download listener redraws the rows on each task
 * change.
 */
package com.it.hophucquan.downloadvideo2017.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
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

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.it.hophucquan.downloadvideo2017.AppConfig;
import com.it.hophucquan.downloadvideo2017.MyApplication;
import com.it.hophucquan.downloadvideo2017.R;
import com.it.hophucquan.downloadvideo2017.base.BaseTitleActivity;
import com.it.hophucquan.downloadvideo2017.util.FileCopier;
import com.it.hophucquan.downloadvideo2017.util.Logger;
import com.it.hophucquan.downloadvideo2017.util.StringUtils;
import com.it.hophucquan.downloadvideo2017.util.ToastUtils;
import com.it.hophucquan.downloadvideo2017.util.ViewFinder;
import com.it.hophucquan.downloadvideo2017.view.ActionSheet;
import com.it.hophucquan.downloadvideo2017.view.EasyProgressView;
import com.it.hophucquan.downloadvideo2017.widget.recycler.DividerItemDecoration;
import com.quan.libdownloader.DownloadDirectory;
import com.quan.libdownloader.DownloadManager;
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

public class VideoFolderActivity extends BaseTitleActivity implements View.OnClickListener{

    private RelativeLayout emptyLayout;

    private RecyclerView recyclerView;

    /**
     * Shared across threads. initExtra's worker thread replaces this list, and the handler and
     * adapter read it on the main thread. The adapter keeps the list it was built with until
     * setNewData hands it the newer one.
     */
    private List<DownloadTask> videos = new ArrayList<>();

    private String currentFolder;

    private DownloadManager downloadManager;

    /**
     * Video that a request-code-32 result moves into a folder. onActivityResult skips the move
     * while this is null.
     */
    private DownloadTask selectedVideo;

    private EasyProgressView progressView;

    /**
     * Created in initView and used only to move selectedVideo into the folder named by a
     * request-code-32 result.
     */
    private FolderDao folderManager;

    private VideoItemAdapter adapter;

    /**
     * Blocking import dialog. Message 6 dismisses it and reloads the list.
     */
    private MaterialDialog progressDialog;


    /**
     * Created on the main thread, so it runs its messages there. Message 1 binds a freshly loaded
     * list, 5 reloads, and 6 ends an import and reloads.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case 1:
                    // 成功
                    progressView.hideLoading();
                    //用下载管理器中的最新记录替换列表项
                    for (int i = 0; i < videos.size(); i++) {
                        // Swaps each entry for the manager's current record with the same id,
                        // keeping its position; entries with no record stay as loaded. Removing
                        // and re-adding at i keeps the size constant, so the loop index stays
                        // valid.
                        DownloadTask video = downloadManager
                                .getTask(videos.get(i).id);
                        if (video != null) {
                            videos.remove(i);
                            videos.add(i, video);
                        }
                    }

                    if (videos.size() == 0) {

                        // The list stays GONE, as initExtra left it, so only the empty layout
                        // shows.
                        emptyLayout.setVisibility(View.VISIBLE);

                    } else {
                        // The first non-empty load creates the adapter and its more-button
                        // handler. Later loads only pass the replaced list to setNewData.
                        if (adapter == null) {
                            adapter = new VideoItemAdapter(R.layout.layout_video_item);

                            adapter.setOnMoreClickListener(new OnMoreClickListener() {
                                @Override
                                public void onMoreClick(View view, final int position) {
                                    // Builds a three-item sheet: rename, delete and share. Each
                                    // item reads videos at the tapped position when it is picked.
                                    new ActionSheet(activity)
                                            .build()
                                            .setTitle(getResources().getString(R.string.more_operation))
                                            .setCancelable(true)
                                            .setCanceledOnTouchOutside(true)
                                            .addItem(getResources().getString(R.string.rename), ActionSheet.SheetItemColor.GRAY, new ActionSheet.OnItemClickListener() {
                                                @Override
                                                public void onItemClick(int which) {
                                                    renameVideo(videos.get(position));
                                                }
                                            })
                                            .addItem(getString(R.string.delete), ActionSheet.SheetItemColor.Red, new ActionSheet.OnItemClickListener() {
                                                @Override
                                                public void onItemClick(int which) {
                                                    deleteVideo(videos.get(position));
                                                }
                                            })
                                            .addItem(getString(R.string.share), ActionSheet.SheetItemColor.GRAY, new ActionSheet.OnItemClickListener() {
                                                @Override
                                                public void onItemClick(int which) {
                                                    // Any exception from building the URI or starting
                                                    // the share is caught, and then nothing happens on
                                                    // screen.
                                                    try {
                                                        // Exposes the file as a content URI through the
                                                        // app's FileProvider, so the receiving app never
                                                        // gets a raw file path.
                                                        Uri path = FileProvider.getUriForFile(
                                                                context, AppConfig.FILE_PROVIDER,
                                                                DownloadDirectory
                                                                .getInstance()
                                                                .getFile(videos.get(
                                                                        position).fileName));
                                                        Intent intent = new Intent(
                                                                Intent.ACTION_SEND);
                                                        intent.putExtra(Intent.EXTRA_STREAM,
                                                                path);
                                                        // Without this read grant, the receiving app could
                                                        // not open the content URI.
                                                        intent.addFlags(
                                                                Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                        intent.putExtra(
                                                                Intent.EXTRA_REFERRER_NAME,
                                                                getResources().getString(
                                                                        R.string.app_name));
                                                        intent.setType("video/mp4");
                                                        intent.putExtra(Intent.EXTRA_TEXT,
                                                                getString(R.string.share));
                                                        startActivity(intent);
                                                    } catch (Exception e) {
                                                    }
                                                }
                                            }).showAction();
                                }
                            });
                            recyclerView.setAdapter(adapter);
                        } else {
                            adapter.setNewData(videos);
                        }
                        recyclerView.setVisibility(View.VISIBLE);
                    }

                    break;
                case 5:
                    initExtra();
                    break;
                // The reload happens only while the import dialog is still showing. A null or
                // dismissed dialog leaves the list unchanged.
                case 6:
                    //隐藏弹窗，刷新数据
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        initExtra();
                    }
                    break;
            }
        }
    };

    /**
     * Unregistered in onDestroy. The IllegalArgumentException catch there covers the case where it
     * was never registered.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getAction();
        }
    };

    /**
     * Lets the adapter report a tap on a row's more button together with the row's layout
     * position.
     */
    public interface OnMoreClickListener {
        public void onMoreClick(View view, int position);
    }

    private void initState() {
    }

    @Override
    protected void initView() {
        // Sets the layout and creates FolderDao and DownloadManager, then gives the status bar a
        // solid color.
        setContentView(R.layout.activity_video_folder);
        folderManager = new FolderDao(context);
        videos = new ArrayList<>();
        Window window = activity.getWindow();
        //取消状态栏透明
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        //允许绘制系统栏背景
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // setStatusBarColor exists only from API 21, so older devices keep their default status
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(getResources().getColor(R.color.drawer_background));
        }
        downloadManager = DownloadManager.getInstance(this);
        initState();
    }

    @Override
    protected void initListeners() {
        initTitleBarImage();
        titleBack.setOnClickListener(this);
        titleText.setText(getResources().getString(R.string.default_folder));

        // initExtra dereferences emptyLayout, recyclerView and progressView, so it can only run
        // once this method has found them.
        emptyLayout = (RelativeLayout) findViewById(R.id.empty_layout);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL,
                false));
        recyclerView.addItemDecoration(new DividerItemDecoration(getResources().getDrawable(
                R.drawable.shape_recycler_linear_devider)));
        progressView = (EasyProgressView) findViewById(R.id.progressView);
        findViewById(R.id.text_disclaimer_of_liability_rela).setOnClickListener(this);
        findViewById(R.id.add_video).setOnClickListener(this);
    }

    @Override
    public void initExtra() {
        // Each call hides both the list and the empty layout and shows the spinner until message 1
        // decides which to show.
        super.initExtra();
        emptyLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);
        progressView.showLoading();

        currentFolder = getString(R.string.default_folder);

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The load runs off the main thread. Only the handler touches views afterward.
                List<DownloadTask> list = DownloadManager.getInstance(context).getAllVideos();
                // Reverses, in place, the order getAllVideos returned.
                Collections.reverse(list);
                videos = list;
                Logger.logInfo("文件个数===" + videos.size());
                // Hands control back to the main thread, where case 1 refreshes the entries and
                // binds them.
                handler.sendEmptyMessage(1);
            }

        })
                .start();
    }

    //存储权限授予后打开搜索页
    @PermissionGrant(37)
    public void onSearchPermissionGranted() {
        // Reached through the permission proxy once the storage request with code 37 is granted.
        startActivity(new Intent(activity, SearchActivity.class));
    }

    //存储权限被拒绝
    @PermissionDenied(37)
    public void onSearchPermissionDenied() {
        // On denial the search page stays closed, and only a short toast explains why.
        ToastUtils.showShortToast(context, getString(R.string.requestSdcard_warning));
    }

    // 删除文件
    private void deleteVideo(final DownloadTask video) {
        // Nothing is deleted unless the user confirms. After deleteVideo the whole list is
        // reloaded.
        new MaterialDialog.Builder(activity)
                .title(R.string.prompt)
                .content(R.string.are_you_sure_you_want_to_delete_this_video)
                .positiveText(R.string.confirm)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction action) {
                        // Deletes through the manager by id and file name. The dialog's negative
                        // button does nothing but close the dialog.
                        DownloadManager.getInstance(context)
                                .deleteVideo(true, video.id, video.fileName);
                        initExtra();
                    }
                }).negativeText(R.string.cancel).show();
    }

    /**
     * Binds each DownloadTask to a row. A tap plays a completed video, a long press asks to
     * delete, and the more button reports to moreListener.
     */
    class VideoItemAdapter extends BaseQuickAdapter<DownloadTask, BaseViewHolder> {

        private OnMoreClickListener moreListener;

        public void setOnMoreClickListener(OnMoreClickListener moreListener) {
            this.moreListener = moreListener;
        }

        public VideoItemAdapter(int layoutResId) {
            // Starts out over the videos list that exists at construction. Later lists arrive
            // through setNewData.
            super(layoutResId, videos);
        }

        @Override
        protected void convert(final BaseViewHolder holder, final DownloadTask item) {
            RelativeLayout layout = ViewFinder.findCachedView(holder.getConvertView(), R.id.root);
            ImageView icon = ViewFinder.findCachedView(holder.getConvertView(), R.id.img);
            ImageView more = ViewFinder.findCachedView(holder.getConvertView(), R.id.img_video_more);
            TextView title = ViewFinder.findCachedView(holder.getConvertView(), R.id.video_name);
            TextView fileSize = ViewFinder.findCachedView(holder.getConvertView(), R.id.video_size);

            // Resolves the row's file in the download directory by its stored fileName. Playback
            // and the thumbnail both use it.
            final File file = DownloadDirectory.getInstance().getFile(item.fileName);
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only completed tasks play. A tap on any other status does nothing.
                    if (item.status == DownloadTask.Status.completed) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        // Passes a FileProvider content URI with a read grant, so an outside
                        // player can open the file.
                        Uri uri = FileProvider.getUriForFile(context, AppConfig.FILE_PROVIDER, file);
                        intent.setDataAndType(uri, "video/mp4");
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        // With no player installed, the tap does nothing.
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                        }
                    }
                }
            });
            layout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    deleteVideo(item);
                    // Returning true consumes the long press, so releasing it does not also fire
                    // the row's click listener.
                    return true;
                }
            });
            // Loads the file's path into the row icon, center-cropped.
            Glide
                    .with(context)
                    .load(file.getPath())
                    .centerCrop()
                    .into(icon);
            // Shows totalSize as a short, human-readable size for the device locale.
            fileSize
                    .setText(Formatter.formatShortFileSize(context,
                            item.totalSize));
            title.setText(item.fileName);
            more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time rather than bind time, so it matches the
                    // row's current place in the layout.
                    Logger.logInfo("posiion===" + holder.getLayoutPosition());
                    moreListener.onMoreClick(v, holder.getLayoutPosition());
                }
            });
        }

    }

    //选择更改文件名弹窗的事件
    private void renameVideo(final DownloadTask item) {
        // The typed name gets ".mp4" before it is compared with the file name. For example, with
        // "clip.mp4" and input "clip", nothing changes.
        final File file = DownloadDirectory.getInstance().getFile(item.fileName);
        // Opens a rename dialog with a text field. Confirm acts only when the typed name differs
        // from the current name.
        new MaterialDialog.Builder(activity)
                .backgroundColor(context.getResources().getColor(R.color.white))
                .title(R.string.rename)
                .titleColor(context.getResources().getColor(R.color.darkGray))
                .inputType(InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_PERSON_NAME
                        | InputType.TYPE_TEXT_FLAG_CAP_WORDS)
                .contentColor(context.getResources().getColor(R.color.darkGray))
                .positiveText(R.string.confirm)
                .onPositive(new MaterialDialog.SingleButtonCallback() {

                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        String newName = dialog.getInputEditText().getText()
                                .toString();
                        if (!StringUtils.isEmpty(newName)
                                && !(newName + ".mp4").equals(file.getName())) {
                            // The new file is placed in the application's video directory as the
                            // typed name plus ".mp4". For example, "holiday" becomes
                            // "holiday.mp4".
                            File renameFile = new File(MyApplication.getInstance().getVideoDir() + File.separator + newName + ".mp4");
                            // If a file with that name already exists, nothing is renamed and a
                            // toast says so.
                            if (renameFile.exists()) {
                                ToastUtils.showLongToast(context, context.getString(R.string.file_already_exist));
                            } else if (file.renameTo(renameFile)) {
                                // The stored record takes the new name only after the file on disk
                                // has been renamed, so the two stay in step.
                                item.fileName = newName + ".mp4";
                                DownloadManager.getInstance(context).saveVideo(item);
                                initExtra();
                            }
                        }
                    }
                })
                .negativeText(R.string.cancel)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                }).alwaysCallInputCallback().input(R.string.input,
                0, false,
                new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(final MaterialDialog dialog,
                                  CharSequence input) {
                        // Keeps Confirm disabled while the field is empty, so onPositive never
                        // sees an empty name from typing.
                        if (TextUtils.isEmpty(input)) {
                            dialog.getActionButton(
                                    DialogAction.POSITIVE)
                                    .setEnabled(
                                            false);
                        } else {
                            dialog.getActionButton(
                                    DialogAction.POSITIVE)
                                    .setEnabled(
                                            true);
                        }
                    }
                }).show();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that are not RESULT_OK are ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 32) {
                // A folder picked for code 32 moves the selected video, and the list reloads.
                String folderName = data.getStringExtra("FOLDER_NAME");
                if (selectedVideo != null) {
                    folderManager.moveToFolder(folderName, selectedVideo);
                    initExtra();
                }
            }
            //新增本地文件
            if (requestCode == 30) {
                // Import reads the source path and the target file name from the PATH and
                // FILE_NAME extras.
                final String path = data.getStringExtra("PATH");
                final String fileName = data.getStringExtra("FILE_NAME");
                // A non-cancellable, indeterminate dialog blocks the screen until message 6
                // dismisses it.
                progressDialog = new MaterialDialog.Builder(context)
                        .title(R.string.importing)
                        .content(R.string.please_wait).autoDismiss(false)
                        .canceledOnTouchOutside(false)
                        .progress(true, 0)
                        .cancelable(false)
                        .show();
                // Copying and saving run off the main thread. Only message 6 touches the UI.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // copy file to video folder
                        File dest = new File(MyApplication.getInstance().getVideoDir() + File.separator + fileName);
                        FileCopier.copyFile(path, dest.getAbsolutePath());
                        // The copied file is recorded as a finished download: completed status,
                        // not downloading, and both sizes equal to the file length.
                        DownloadTask item = new DownloadTask("", dest.getAbsolutePath(),
                                dest.getName(), false, false);
                        item.status = DownloadTask.Status.completed;
                        item.downloading = false;
                        item.totalSize = (int)dest.length();
                        item.downloadedSize = (int)dest.length();
                        // Imported files are put in the first folder that FolderDao returns.
                        item.folder = new FolderDao(context).getFolders().get(0);
                        DownloadManager.getInstance(context).saveVideo(item);
                        handler.sendEmptyMessage(6);
                    }
                }).start();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.add_video:
                // The result comes back through onRequestPermissionsResult and MPermissions, which
                // call the grant or denial handler for code 37.
                MPermissions.requestPermissions(activity, 37, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        progressView.hideLoading();
        try {
            // Unregistering a receiver that was never registered throws IllegalArgumentException,
            // which is caught here.
            activity.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            // 接收器未注册
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with onResume, so downloads redraw the list only while this screen is in the
        // foreground.
        downloadManager.removeListener(downloadListener);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @android.support.annotation.NonNull String[] permissions, @android.support.annotation.NonNull int[] grantResults) {
        // Hands the result to MPermissions, which calls the annotated grant or denial method for
        // the request code.
        MPermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        downloadManager.addListener(downloadListener);
    }

    /**
     * Redraws every row on any task change. It does not reload the list, so new or removed tasks
     * appear only after initExtra.
     */
    private DownloadListener downloadListener = new DownloadListener() {

        @Override
        public void onChanged(DownloadTask downloadItem) {
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    };

}
