/*
 * Lists the download manager's tasks, lets the user start, pause or resume each one, and in a
 * batch mode select tasks and delete them. initData gets the shared DownloadManager and registers
 * a connectivity receiver that onDestroy unregisters. initListeners loads the task list and builds
 * the adapter. onResume and onPause attach and detach a download listener that redraws the list.
 * The fragment's tasks field is shared with the inner adapter, which reads it on every getCount
 * and getView, so reassigning it and calling notifyDataSetChanged is how the list updates. Mode 0
 * is normal management and mode 1 is batch selection.
 */
package com.it.hophucquan.downloadvideo2017.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.it.hophucquan.downloadvideo2017.R;
import com.it.hophucquan.downloadvideo2017.base.BaseTitleFragment;
import com.it.hophucquan.downloadvideo2017.util.Logger;
import com.it.hophucquan.downloadvideo2017.util.NetworkUtils;
import com.it.hophucquan.downloadvideo2017.util.ToastUtils;
import com.it.hophucquan.downloadvideo2017.util.ViewFinder;
import com.quan.libdownloader.DownloadManager;
import com.quan.libdownloader.listener.DownloadListener;
import com.quan.libdownloader.model.DownloadTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Description:
 * 下载管理界面
 */
public class DownloadManageFragment extends BaseTitleFragment implements View.OnClickListener {
    private ImageView deleteImage;
    private ListView listView;
    private Button allSelectButton;
    private LinearLayout bottomLayout;
    private RelativeLayout deleteLayout;
    private TextView deleteText;
    private TextView deleteCountText;
    private DownloadManager downloader;
    /**
     * Read directly by the adapter, so every reassignment here (after a delete or a completed
     * task) changes what the list shows at its next redraw.
     */
    private ArrayList<DownloadTask> tasks = new ArrayList<>();
    /**
     * Stays null when initListeners finds no tasks, which is why the receiver, the delete icon
     * click and onResume check it before use.
     */
    private DownloadAdapter adapter;


    @Override
    protected void initView() {
        // Each clickable view routes to this fragment's onClick, which tells them apart by view
        // id.
        deleteImage = (ImageView) findView(R.id.img_dowbload_delete);
        deleteImage.setOnClickListener(this);
        listView = (ListView) findView(R.id.listview);
        allSelectButton = (Button) findView(R.id.btn_all_select);
        allSelectButton.setOnClickListener(this);
        bottomLayout = (LinearLayout) findView(R.id.bottom);
        deleteLayout = (RelativeLayout) findView(R.id.delete_rela);
        deleteLayout.setOnClickListener(this);
        deleteText = (TextView) findView(R.id.delete);
        deleteCountText = (TextView) findView(R.id.delete_count);
    }

    @Override
    protected void initData() {
        downloader = DownloadManager.getInstance(activity);
        setLayoutId(R.layout.activity_download_manage);
        // Paired with unregisterReceiver in onDestroy; the receiver stays registered on the
        // activity for the fragment's whole life.
        registerNetworkReceiver();
    }

    /**
     * On each connectivity broadcast, an error or Wi-Fi network type makes the manager react to
     * the change and redraws the rows. A mobile type does nothing, and nothing happens before the
     * adapter exists.
     */
    BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String type = NetworkUtils.getNetworkType(context);
            if (!TextUtils.isEmpty(type)) {
                if (type.equals(NetworkUtils.NETWORK_MOBILE)) {
                    // 三种网络情况
                } else if (type.equals(NetworkUtils.NETWORK_ERROR)) {
                    if (adapter != null) {
                        DownloadManager.getInstance(context).onNetworkChanged();
                        adapter.notifyDataSetChanged();
                    }
                } else if (type.equals(NetworkUtils.NETWORK_WIFI)) {
                    if (adapter != null) {
                        DownloadManager.getInstance(context).onNetworkChanged();
                        adapter.notifyDataSetChanged();
                    }
                }
            }

        }

    };

    private void registerNetworkReceiver() {
        activity.registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        // Replaces the initial empty list with the manager's current tasks.
        tasks = DownloadManager.getInstance(context).getTasks();
        Logger.logInfo("记录："+"===" + tasks.size());
        if (tasks == null || tasks.size() == 0) {
            deleteImage.setVisibility(View.GONE);
        } else {
            // Swaps each entry for the object the manager returns for the same id, when it returns
            // one. The remove followed by add at index i keeps both the order and the size, so the
            // loop index stays valid.
            for (int i = 0; i < tasks.size(); i++) {
                DownloadTask task = downloader.getTask(tasks.get(i).id);
                if (task != null) {
                    tasks.remove(i);
                    tasks.add(i, task);
                }

            }
            // Only built when there is at least one task; with none, the delete icon is hidden so
            // batch mode cannot be entered.
            adapter = new DownloadAdapter();
            listView.setAdapter(adapter);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Toggles between normal and batch mode; the bottom bar is shown only in batch mode
            // and the icon's selected state mirrors the mode.
            case R.id.img_dowbload_delete:
                if (adapter != null) {
                    if (adapter.getMode() == 1) {
                        adapter.setMode(0);
                        bottomLayout.setVisibility(View.INVISIBLE);
                        deleteImage.setSelected(false);
                    } else {
                        adapter.setMode(1);
                        bottomLayout.setVisibility(View.VISIBLE);
                        deleteImage.setSelected(true);
                    }
                    adapter.notifyDataSetChanged();
                }

                break;
            // Toggles select-all: setAllSelected flags every task, and the count becomes 0 or the
            // full task count. Only checkboxes registered by getView in batch mode get their
            // selected state changed here.
            case R.id.btn_all_select:
                if (adapter.isAllSelected()) {
                    adapter.setAllSelected(false);
                    adapter.setSelectedCount(0);
                    for (CheckBox view : adapter.getSelectedBoxes()) {
                        view.setSelected(false);
                    }
                } else {
                    adapter.setAllSelected(true);
                    adapter.setSelectedCount(adapter.getCount());
                    for (CheckBox view : adapter.getSelectedBoxes()) {
                        view.setSelected(true);
                    }
                }
                // For example, with 5 tasks and everything selected, the button offers to cancel
                // and the counter reads "(5)" in full white; otherwise it reads "(0)" in the
                // dimmed color.
                if (adapter.isAllSelected()) {
                    allSelectButton.setText(getResources().getString(R.string.cancel_all_select));
                    deleteCountText.setText("(" + adapter.getCount() + ")");
                    deleteCountText.setTextColor(getResources().getColor(R.color.white));
                    deleteText.setTextColor(getResources().getColor(R.color.white));
                } else {
                    allSelectButton.setText(getResources().getString(R.string.all_select));
                    deleteCountText.setText("(0)");
                    deleteCountText.setTextColor(getResources().getColor(R.color.white04));
                    deleteText.setTextColor(getResources().getColor(R.color.white04));
                }
                adapter.notifyDataSetChanged();
                break;
            case R.id.delete_rela:

                // Deletion runs only when at least one row is counted as selected; otherwise the
                // tap does nothing.
                if (adapter.getSelectedCount() > 0) {
                    DownloadManager.getInstance(context).deleteSelected();
                    // The copy-on-write set iterates over a snapshot, so removing boxes inside
                    // this loop does not disturb the iteration.
                    for (CheckBox view : adapter.getSelectedBoxes()) {
                        if (view.isChecked()) {
                            adapter.getSelectedBoxes().remove(view);
                        }
                    }
                    adapter.setSelectedCount(0);
                    deleteCountText.setText("(0)");
                    // The count was just set to 0, so the dimmed colors are the ones applied here.
                    if (adapter.getSelectedCount() == 0) {
                        deleteCountText.setTextColor(getResources().getColor(R.color.white04));
                        deleteText.setTextColor(getResources().getColor(R.color.white04));
                    } else {
                        deleteCountText.setTextColor(getResources().getColor(R.color.white));
                        deleteText.setTextColor(getResources().getColor(R.color.white));
                    }
                    // Reloads the list so the adapter shows the tasks left after deletion, then
                    // clears the select-all state and its label.
                    tasks = DownloadManager.getInstance(context).getTasks();
                    adapter.setAllSelected(false);
                    allSelectButton.setText(getResources().getString(R.string.all_select));
                    adapter.notifyDataSetChanged();
                }
                break;
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        activity.unregisterReceiver(networkReceiver);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops list updates from download events while the fragment is not visible.
        downloader.removeListener(downloadListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-attaches the listener and redraws once, so progress that changed while paused is
        // shown immediately.
        downloader.addListener(downloadListener);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
    /**
     * Binds each task to a row with its name, progress, speed and status, and in batch mode a
     * checkbox. It keeps the selection state shared with onClick.
     */
    class DownloadAdapter extends BaseAdapter {
        /**
         * Checkboxes seen in batch mode, which select-all and delete walk to change or drop; a set
         * avoids adding the same recycled view twice.
         */
        private CopyOnWriteArraySet<CheckBox> selectedBoxes = new CopyOnWriteArraySet<>();
        // By task id: the size and time (ms) of its last speed sample, and the speed then.
        private HashMap<String, long[]> speeds = new HashMap<>();
        /**
         * Incremented and decremented by checkbox toggles and overwritten by select-all and
         * delete; it drives the delete counter text.
         */
        private int selectedCount = 0;
        private boolean allSelected = false;
        private int mode = 0; //默认正常管理模式 1为批量管理模式

        public int getMode() {

            return mode;
        }

        public void setMode(int mode) {
            this.mode = mode;
        }

        /**
         * Writes the flag onto every task in the current list, so rows drawn later show the
         * matching state even if their checkbox was never registered.
         */
        public void setAllSelected(boolean allSelected) {
            this.allSelected = allSelected;
            if (this.allSelected) {
                for (DownloadTask task : tasks) {
                    task.selected = true;
                }
            } else {
                for (DownloadTask task : tasks) {
                    task.selected = false;
                }
            }

        }

        public int getSelectedCount() {
            return selectedCount;
        }

        public void setSelectedCount(int selectedCount) {
            this.selectedCount = selectedCount;
        }

        public boolean isAllSelected() {
            return allSelected;
        }


        public Set<CheckBox> getSelectedBoxes() {
            return selectedBoxes;
        }

        @Override
        public int getCount() {
            return tasks.size();
        }

        @Override
        public Object getItem(int position) {
            return tasks.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Recycled rows are reused, so every view below is reset for the current task
                // rather than assumed blank.
                convertView = LayoutInflater.from(context).inflate(R.layout.adapter_download_manage_item, null);
            }
            final CheckBox checkBox = ViewFinder.findCachedView(convertView, R.id.checkBox1);
            TextView nameTextView = ViewFinder.findCachedView(convertView, R.id.text_name);
            ProgressBar progressBar = ViewFinder.findCachedView(convertView, R.id.progressBar);
            TextView textProgressView = ViewFinder.findCachedView(convertView, R.id.text_progress);
            TextView textSpeedView = ViewFinder.findCachedView(convertView, R.id.text_speed);
            final ImageView controlButton = ViewFinder.findCachedView(convertView, R.id.btn_download_control);
            final DownloadTask task = tasks.get(position);
            // Needed because a recycled checkbox still carries the previous row's selected state.
            if (task.selected) {
                checkBox.setSelected(true);
            } else {
                checkBox.setSelected(false);
            }
            // Normal mode shows the control button and hides the checkbox; batch mode does the
            // opposite and registers the checkbox.
            if (mode == 0) {
                controlButton.setVisibility(View.VISIBLE);
                checkBox.setVisibility(View.GONE);
            } else {
                controlButton.setVisibility(View.GONE);
                if (!selectedBoxes.contains(checkBox)) {
                    selectedBoxes.add(checkBox);
                }
                checkBox.setVisibility(View.VISIBLE);
                // Toggles by the task's own flag, not by isChecked, and adjusts the count by one.
                // For example, unticking one of 2 selected tasks shows "(1)", and reaching 0 dims
                // the delete text. The listener is set again on each bind, so it always refers to
                // the row's current task.
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                        if (task.selected) {
                            checkBox.setSelected(false);
                            task.selected = false;
                            selectedCount = selectedCount - 1;
                        } else {
                            checkBox.setSelected(true);
                            task.selected = true;
                            selectedCount = selectedCount + 1;
                        }
                        deleteCountText.setText("(" + selectedCount + ")");
                        if (selectedCount == 0) {
                            deleteCountText.setTextColor(getResources().getColor(R.color.white04));
                            deleteText.setTextColor(getResources().getColor(R.color.white04));
                        } else {
                            deleteCountText.setTextColor(getResources().getColor(R.color.white));
                            deleteText.setTextColor(getResources().getColor(R.color.white));
                        }
                    }
                });
            }
            // The button shows its selected look whenever the task is paused or in error.
            if (task.status == DownloadTask.Status.paused || task.status == DownloadTask.Status.error) {
                controlButton.setSelected(true);
            } else {
                controlButton.setSelected(false);
            }
            // Speed is the bytes the task gained since its last sample, taken at least a second
            // before, over the time between. For example, 250,000 bytes in 2 seconds show about
            // 125 KB/s. A task that is not downloading starts again from 0KB/s.
            long now = System.nanoTime() / 1000000;
            long[] speed = speeds.get(task.id);
            // A task seen for the first time, or not currently downloading, gets a fresh sample
            // with speed 0.
            if (speed == null || task.status != DownloadTask.Status.downloading) {
                speeds.put(task.id, speed = new long[]{task.downloadedSize, now, 0});
            } else if (now - speed[1] >= 1000) {
                speed[2] = (task.downloadedSize - speed[0]) * 1000 / (now - speed[1]);
                speed[0] = task.downloadedSize;
                speed[1] = now;
            }
            // A zero speed gets a fixed label; any other value is formatted as a short file size
            // with "/s" appended.
            if (speed[2] == 0) {
                textSpeedView.setText("0KB/s");
            } else {
                textSpeedView.setText(Formatter.formatShortFileSize(context, speed[2]) + "/s");

            }
            nameTextView.setText(task.fileName);
            // The bar's maximum is the total size, so the fill shows the downloaded fraction.
            progressBar.setMax(task.totalSize);
            progressBar.setProgress(task.downloadedSize);
            // Paused, waiting and error each get their own label; any other status, downloading
            // included, shows the downloading label.
            String message = task.status == DownloadTask.Status.paused ? getResources().getString(R.string.status_paused) :
                    task.status == DownloadTask.Status.waiting ? getResources().getString(R.string.status_waiting) :
                            task.status == DownloadTask.Status.error ? getResources().getString(R.string.status_error) :
                                    getResources().getString(R.string.status_downloading);
            // Produces text such as the status label followed by "downloaded/total" in short
            // sizes.
            textProgressView.setText(message + " "
                    + Formatter.formatShortFileSize(activity.getApplicationContext(), task.downloadedSize)
                    + "/"
                    + Formatter.formatShortFileSize(activity.getApplicationContext(), task.totalSize));
            // Idle or cancelled tasks start, downloading or waiting tasks pause, and paused tasks
            // resume, each also setting the button state right away. An error task resumes without
            // changing the button, and any other status does nothing.
            controlButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (task.status == DownloadTask.Status.idle || task.status == DownloadTask.Status.cancelled) {
                        downloader.startTask(task);
                        controlButton.setSelected(false);
                    } else if (task.status == DownloadTask.Status.downloading || task.status == DownloadTask.Status.waiting) {
                        downloader.pauseTask(task);
                        controlButton.setSelected(true);
                    } else if (task.status == DownloadTask.Status.paused) {
                        downloader.resumeTask(task);
                        controlButton.setSelected(false);
                    } else if (task.status == DownloadTask.Status.error) {
                        downloader.resumeTask(task);
                    }
                }
            });
            return convertView;
        }
    }

    /**
     * A completed task reloads the list and hides the delete icon once it is empty. A no_memory
     * status shows a toast, and an error status asks the manager to resume the task. Every event
     * then redraws the rows if the adapter exists.
     */
    private DownloadListener downloadListener = new DownloadListener() {
        @Override
        public void onChanged(DownloadTask task) {
            if (task.status == DownloadTask.Status.completed) {
                tasks = DownloadManager.getInstance(context).getTasks();
                if (tasks == null || tasks.size() == 0) {
                    deleteImage.setVisibility(View.GONE);
                }
            } else if (task.status == DownloadTask.Status.no_memory) {
                ToastUtils.showLongToast(context, getResources().getString(R.string.nomemery));
            } else if (task.status == DownloadTask.Status.error && task.status != DownloadTask.Status.waiting) {
                DownloadManager.getInstance(context).resumeTask(task);
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    };
}
