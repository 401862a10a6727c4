/*
 * Shows the download manager's task list, lets the user start, pause or resume each entry, and
 * offers a multi-select mode for batch deletion. initView gets the shared manager and registers a
 * connectivity receiver, initListeners binds the title bar and bottom bar, and initExtra loads the
 * tasks and attaches the adapter, so initExtra needs the views from initListeners. The activity
 * and its inner adapter share the downloads list, the selection count and a mode flag (0 normal, 1
 * selecting). The connectivity receiver, onClick and the download listener all redraw through the
 * adapter, which is not created when the list is empty. The download listener is attached only
 * between onResume and onPause.
 */
package com.it.hophucquan.downloadvideo2017.activity;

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
import com.it.hophucquan.downloadvideo2017.base.BaseTitleActivity;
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

public class DownloadManageActivity extends BaseTitleActivity implements View.OnClickListener {
    /**
     * Shared manager taken in initView, used to look up tasks, start, pause and resume them, and
     * to add and remove the listener.
     */
    private DownloadManager downloadManager;
    private ListView listView;
    /**
     * Read directly by the adapter, so replacing it from getTasks() followed by
     * notifyDataSetChanged is how new contents reach the screen.
     */
    private ArrayList<DownloadTask> downloads = new ArrayList<>();
    private TextView deleteText,deleteCountText;
    private DownloadListAdapter adapter;
    private LinearLayout bottomLayout;
    private RelativeLayout deleteLayout;
    private Button selectAllButton;

    /**
     * Acts only when the network type is non-empty, not mobile, and is either the error type or
     * wifi; any other type is ignored. In both handled cases it tells the manager the network
     * changed and redraws, skipped while no adapter exists.
     */
    BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String networkType = NetworkUtils.getNetworkType(context);
            if (!TextUtils.isEmpty(networkType) && !networkType.equals(NetworkUtils.NETWORK_MOBILE)) {
                if (networkType.equals(NetworkUtils.NETWORK_ERROR)) {
                    if (adapter != null) {
                        DownloadManager.getInstance(context).onNetworkChanged();
                        adapter.notifyDataSetChanged();
                    }
                } else if (networkType.equals(NetworkUtils.NETWORK_WIFI)) {
                    if (adapter != null) {
                        DownloadManager.getInstance(context).onNetworkChanged();
                        adapter.notifyDataSetChanged();
                    }
                }
            }


        }
    };

    /**
     * Listens to the system connectivity broadcast; registered once in initView and unregistered
     * in onDestroy.
     */
    private void registerNetworkReceiver() {
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkReceiver, filter);
    }

    @Override
    protected void initView() {
        downloadManager = DownloadManager.getInstance(this);
        setContentView(R.layout.activity_download_manage);
        registerNetworkReceiver();
    }


    @Override
    protected void initListeners() {
        initTitleBarText();
        titleBack.setOnClickListener(this);
        titleText.setText(getResources().getString(R.string.download_quene));
        titleActionText.setText(getResources().getString(R.string.delete));
        titleActionText.setOnClickListener(this);
        listView = (ListView) findViewById(R.id.listview);
        selectAllButton=(Button)findViewById(R.id.btn_all_select);
        selectAllButton.setOnClickListener(this);
        bottomLayout = ((LinearLayout) findViewById(R.id.bottom));
        deleteLayout = ((RelativeLayout) findViewById(R.id.delete_rela));
        deleteLayout.setOnClickListener(this);
        deleteText = ((TextView) findViewById(R.id.delete));
        deleteCountText = ((TextView) findViewById(R.id.delete_count));
    }

    @Override
    protected void initExtra() {
        super.initExtra();
        downloads = DownloadManager.getInstance(context).getTasks();
        Logger.logInfo("记录：===" + downloads.size());

        // With no tasks the delete action is hidden and no adapter is made, which is why later
        // handlers check adapter for null.
        if (downloads == null || downloads.size() == 0) {
            titleActionText.setVisibility(View.GONE);
        } else {
            // Swap stored records for the live entries the manager is tracking
            for (int i = 0; i < downloads.size(); i++) {
                DownloadTask entry = downloadManager.getTask(downloads.get(i).id);
                if (entry != null) {
                    // Removing and re-adding at the same index keeps the list length and order, so
                    // the loop index stays valid; a stored record at index 2 with a live entry is
                    // replaced by that entry at index 2.
                    downloads.remove(i);
                    downloads.add(i, entry);
                }
            }
            adapter = new DownloadListAdapter();
            listView.setAdapter(adapter);
            titleActionText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Handles the back button, the delete/cancel title action, the batch delete bar and the
        // select-all button.
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.title_action:
                if (adapter != null) {
                    // Toggles between mode 1 (checkboxes, bottom bar, action reads cancel) and
                    // mode 0 (control buttons, no bar, action reads delete).
                    if (adapter.getMode() == 1) {
                        adapter.setMode(0);
                        bottomLayout.setVisibility(View.GONE);
                        titleActionText.setText(getResources().getString(R.string.delete));

                    } else {
                        adapter.setMode(1);
                        bottomLayout.setVisibility(View.VISIBLE);
                        titleActionText.setText(getResources().getString(R.string.cancel));
                    }
                    adapter.notifyDataSetChanged();
                }
                break;
            case R.id.delete_rela://完成批量删除
                // Does nothing when no row is selected, so the greyed delete bar has no effect.
                if (adapter.getSelectedCount() > 0) {

                    DownloadManager.getInstance(context).deleteSelected();
                    // The set is copy-on-write, so iteration runs over a snapshot and removing
                    // during the loop does not throw.
                    for (CheckBox checkBox : adapter.getCheckBoxes()) {
                        if (checkBox.isChecked()) {
                            adapter.getCheckBoxes().remove(checkBox);
                        }
                    }
                    adapter.setSelectedCount(0);
                    deleteCountText.setText("(0)");
                    if (adapter.getSelectedCount() == 0) {
                        deleteCountText.setTextColor(getResources().getColor(R.color.white04));
                        deleteText.setTextColor(getResources().getColor(R.color.white04));
                    } else {
                        deleteCountText.setTextColor(getResources().getColor(R.color.white));
                        deleteText.setTextColor(getResources().getColor(R.color.white));
                    }
                    // The list is reloaded after deletion, and setAllSelected(false) then clears
                    // the selected flag on every task of the new list.
                    downloads = DownloadManager.getInstance(context).getTasks();
                    adapter.setAllSelected(false);
                    selectAllButton.setText(getResources().getString(R.string.all_select));
                    adapter.notifyDataSetChanged();
                }
                break;
            case R.id.btn_all_select:
                // Select-all toggles; when turning on, the count becomes the number of rows, so 5
                // tasks show "(5)" and the delete text turns white; turning off shows "(0)" in the
                // greyed colour.
                if (adapter.isAllSelected()) {
                    adapter.setAllSelected(false);
                    adapter.setSelectedCount(0);
                    for (CheckBox checkBox : adapter.getCheckBoxes()) {
                        checkBox.setSelected(false);
                    }
                } else {
                    adapter.setAllSelected(true);
                    adapter.setSelectedCount(adapter.getCount());
                    for (CheckBox checkBox : adapter.getCheckBoxes()) {
                        checkBox.setSelected(true);
                    }
                }
                if (adapter.isAllSelected()) {//全选
                    selectAllButton.setText(getResources().getString(R.string.cancel_all_select));
                    deleteCountText.setText("("+adapter.getCount()+")");
                    deleteCountText.setTextColor(getResources().getColor(R.color.white));
                    deleteText.setTextColor(getResources().getColor(R.color.white));
                } else {
                    selectAllButton.setText(getResources().getString(R.string.all_select));
                    deleteCountText.setText("(0)");
                    deleteCountText.setTextColor(getResources().getColor(R.color.white04));
                    deleteText.setTextColor(getResources().getColor(R.color.white04));

                }
                adapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * Binds each task to a row; in mode 1 it shows a checkbox that updates the shared selection
     * count and delete label, in mode 0 a control button that drives the manager.
     */
    class DownloadListAdapter extends BaseAdapter {

        /**
         * Rows are recycled, so one CheckBox can serve different positions over time; the set
         * keeps each view once.
         */
        private CopyOnWriteArraySet<CheckBox> checkBoxes = new CopyOnWriteArraySet<CheckBox>();
        // By entry id: the size and time (ms) of its last speed sample, and the speed then.
        private HashMap<String, long[]> speeds = new HashMap<>();
        /**
         * 0 shows control buttons, 1 shows checkboxes; set only from the title action.
         */
        private int mode = 0;
        /**
         * Changed by one on each checkbox toggle, and set directly by select-all and by batch
         * delete.
         */
        private int selectedCount = 0;
        private boolean allSelected = false;

        public int getMode() {
            return mode;
        }

        public void setMode(int mode) {
            this.mode = mode;
        }

        /**
         * Also writes the flag into every task of the current list; getView reads that flag to set
         * each row's checkbox.
         */
        public void setAllSelected(boolean allSelected) {
            this.allSelected = allSelected;
            if (this.allSelected) {
                for (DownloadTask item : downloads) {
                    item.selected = true;
                }
            } else {
                for (DownloadTask item : downloads) {
                    item.selected = false;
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

        public Set<CheckBox> getCheckBoxes() {
            return checkBoxes;
        }

        @Override
        public int getCount() {
            return downloads.size();
        }

        @Override
        public Object getItem(int position) {
            return downloads.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position, so it does not follow a task when the list changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates only when no recycled row is given; otherwise every view in the row is
            // rebound below.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.adapter_download_manage_item, null);
            }
            CheckBox checkBox = ViewFinder.findCachedView(convertView, R.id.checkBox1);
            TextView textName = ViewFinder.findCachedView(convertView, R.id.text_name);
            ProgressBar progressBar = ViewFinder.findCachedView(convertView, R.id.progressBar);
            TextView textProgress = ViewFinder.findCachedView(convertView, R.id.text_progress);
            TextView textSpeed = ViewFinder.findCachedView(convertView, R.id.text_speed);
            ImageView imageButton = ViewFinder.findCachedView(convertView, R.id.btn_download_control);
            final DownloadTask item = downloads.get(position);
            if (item.selected) {
                checkBox.setSelected(true);
            } else {
                checkBox.setSelected(false);
            }
            if (mode == 0) {
                imageButton.setVisibility(View.VISIBLE);
                checkBox.setVisibility(View.GONE);
            } else {
                imageButton.setVisibility(View.GONE);
                // The listener is replaced on each bind and captures the task of this position, so
                // a recycled checkbox always toggles the task it now shows.
                if (!checkBoxes.contains(checkBox)) {
                    checkBoxes.add(checkBox);
                }

                checkBox.setVisibility(View.VISIBLE);
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        // Toggles from the task's own flag rather than the new checked value,
                        // moving the count by one; at 0 the count and delete text turn grey,
                        // otherwise white.
                        if (item.selected) {
                            checkBox.setSelected(false);
                            item.selected = false;

                            selectedCount = selectedCount - 1;
                        } else {
                            checkBox.setSelected(true);
                            item.selected = true;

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
            // The control button is marked selected for paused and error tasks, the states its
            // click resumes.
            if (item.status == DownloadTask.Status.paused || item.status == DownloadTask.Status.error) {
                imageButton.setSelected(true);
            } else {
                imageButton.setSelected(false);
            }
            // The speed is the bytes the entry gained since its last sample, taken at least a
            // second before, over the time between. For example, 250,000 bytes gained in 2
            // seconds show 125,000 bytes/s. An entry that is not downloading starts again from 0.
            long now = System.nanoTime() / 1000000;
            long[] speed = speeds.get(item.id);
            if (speed == null || item.status != DownloadTask.Status.downloading) {
                // First sight of a task, or any state other than downloading, stores the current
                // size and time with speed 0.
                speeds.put(item.id, speed = new long[]{item.downloadedSize, now, 0});
            } else if (now - speed[1] >= 1000) {
                // Multiplying by 1000 before dividing keeps sub-second precision in integer math:
                // 250000 bytes over 2000 ms gives 125000.
                speed[2] = (item.downloadedSize - speed[0]) * 1000 / (now - speed[1]);
                speed[0] = item.downloadedSize;
                speed[1] = now;
            }
            if (speed[2] == 0) {
                textSpeed.setText("0KB/s");
            } else {
                textSpeed.setText(Formatter.formatShortFileSize(context, speed[2]) + "/s");
            }
            textName.setText(item.fileName);
            progressBar.setMax(item.totalSize);
            progressBar.setProgress(item.downloadedSize);
            final StringBuffer progress = new StringBuffer();
            // Paused, waiting and error get their own labels; every other status, including idle,
            // shows the downloading label.
            progress.append(item.status == DownloadTask.Status.paused ? getResources().getString(R.string.status_paused) : item.status == DownloadTask.Status.waiting ? getResources().getString(R.string.status_waiting) : item.status == DownloadTask.Status.error ? getResources().getString(R.string.status_error) : getResources().getString(R.string.status_downloading));
            progress.append(" ");
            progress.append(Formatter.formatShortFileSize(getApplicationContext(), item.downloadedSize)).append("/").append(
                    Formatter.formatShortFileSize(getApplicationContext(), item.totalSize)
            );
            textProgress.setText(progress.toString());
            // Idle or cancelled tasks start, downloading or waiting ones pause, paused ones
            // resume, and error ones resume without changing the button's selected state.
            imageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (item.status == DownloadTask.Status.idle || item.status == DownloadTask.Status.cancelled) {
                        downloadManager.startTask(item);
                        v.setSelected(false);
                    } else if (item.status == DownloadTask.Status.downloading || item.status == DownloadTask.Status.waiting) {
                        downloadManager.pauseTask(item);

                        v.setSelected(true);
                    } else if (item.status == DownloadTask.Status.paused) {

                        downloadManager.resumeTask(item);
                        v.setSelected(false);
                    } else if (item.status == DownloadTask.Status.error) {
                        downloadManager.resumeTask(item);

                    }
                }
            });
            return convertView;
        }
    }

    /**
     * On completion reloads the list and hides the delete action if nothing remains; on no_memory
     * shows a toast; on error asks the manager to resume the task; every change then redraws if
     * the adapter exists.
     */
    private DownloadListener downloadListener = new DownloadListener() {
        @Override
        public void onChanged(DownloadTask item) {

            if (item.status == DownloadTask.Status.completed) {
                downloads = DownloadManager.getInstance(context).getTasks();
                if (downloads == null || downloads.size() == 0) {
                    titleActionText.setVisibility(View.GONE);
                }


            } else if (item.status == DownloadTask.Status.no_memory) {
                ToastUtils.showLongToast(context, getResources().getString(R.string.nomemery));
            } else if (item.status == DownloadTask.Status.error) {
                if (item.status != DownloadTask.Status.waiting) {
                    DownloadManager.getInstance(context).resumeTask(item);
                }
            }
            if (adapter!=null){

                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Matches the registration in initView, so the receiver is released when the activity goes
     * away.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(networkReceiver);
    }

    /**
     * Stops list updates while the screen is not visible.
     */
    @Override
    protected void onPause() {
        super.onPause();
        downloadManager.removeListener(downloadListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws on return so changes made while paused appear.
        downloadManager.addListener(downloadListener);
        if (adapter!=null){

            adapter.notifyDataSetChanged();
        }
    }
}
