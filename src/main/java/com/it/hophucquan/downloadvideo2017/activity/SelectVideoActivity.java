/*
 * Lets the user pick a local video from a four-column thumbnail grid and hands its path and
 * display name back to the caller as an activity result. A background LoadVideosThread gets the
 * list from VideoLoader and groups it into albums by album name, with blank names under "Camera"
 * plus one entry holding every video. It then posts the list to the main-thread handler. The
 * handler builds the grid adapter, the tap listener and the album bottom dialog. Tapping the
 * select_video title opens that dialog, and picking an album swaps the grid's data;
 * pull-to-refresh reruns the whole load.
 */
package com.it.hophucquan.downloadvideo2017.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.it.hophucquan.downloadvideo2017.MyApplication;
import com.it.hophucquan.downloadvideo2017.R;
import com.it.hophucquan.downloadvideo2017.adapter.AlbumAdapter;
import com.it.hophucquan.downloadvideo2017.base.BaseTitleActivity;
import com.it.hophucquan.downloadvideo2017.dialog.BottomListDialog;
import com.it.hophucquan.downloadvideo2017.loader.VideoLoader;
import com.it.hophucquan.downloadvideo2017.model.VideoItem;
import com.it.hophucquan.downloadvideo2017.util.DisplayUtils;
import com.it.hophucquan.downloadvideo2017.util.Logger;
import com.it.hophucquan.downloadvideo2017.util.ViewFinder;
import com.it.hophucquan.downloadvideo2017.view.MessageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class SelectVideoActivity extends BaseTitleActivity implements SwipeRefreshLayout.OnRefreshListener ,View.OnClickListener{

    private SwipeRefreshLayout swipeLayout;
    private RecyclerView recyclerView;
    private RelativeLayout actionBar;
    private VideoItemAdapter adapter;
    private RecyclerView.OnItemTouchListener itemClickListener;
    private TextView selectVideoText;
    private ImageView albumArrow;
    private MessageView messageView;
    private BottomListDialog albumDialog;
    /**
     * Album name to its videos, rebuilt by each LoadVideosThread run and handed to AlbumAdapter
     * when the handler builds the dialog.
     */
    private Map<String, List<VideoItem>> albums;
    // what == 2: videos loaded, what == 3: no videos found
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2:
                    hideRefreshing(swipeLayout);
                    // A fresh adapter per load, filled with the full video list carried in
                    // msg.obj.
                    adapter = new VideoItemAdapter(R.layout.adapter_select_video_item, (List<VideoItem>) msg.obj);
                    recyclerView.setAdapter(adapter);
                    // Each load replaces the previous load's listener, so a tap answers once.
                    recyclerView.removeOnItemTouchListener(itemClickListener);
                    recyclerView.addOnItemTouchListener(itemClickListener = new OnItemClickListener() {
                        @Override
                        public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                            Intent intent = new Intent();
                            // Path and name are read from the adapter's current data, so after an
                            // album switch they describe the item in the shown album.
                            intent.putExtra("PATH",((VideoItem)adapter.getData().get(position)).getPath());
                            intent.putExtra("FILE_NAME",((VideoItem)adapter.getData().get(position)).getDisplayName());
                            setResult(Activity.RESULT_OK,intent);
                            finish();
                        }
                    });
                    final AlbumAdapter albumAdapter = new AlbumAdapter(activity, albums);
                    // Dialog height is the screen height minus the action bar and status bar, e.g.
                    // 1920 - 168 - 72 = 1680 px, so the list fills the space below the bar.
                    albumDialog = new BottomListDialog.BottomListBuilder(activity, albumAdapter,
                            MyApplication.getInstance().getScreenHeight()-actionBar.getHeight()- DisplayUtils.getStatusBarHeight(context))
                            .setOnItemClickListener(new BottomListDialog.ItemClickListener() {
                                @Override
                                public void onItemClick(Dialog dialog, int position) {
                                    dialog.dismiss();
                                    // Maps the tapped row to the album key at that position in the
                                    // key set's iteration order.
                                    String key = (String) albumAdapter.getFolders().keySet().toArray()[position];
                                    // Uses the adapter field, which always holds the latest load's
                                    // adapter, so the grid's items are replaced in place.
                                    adapter.setNewData(albumAdapter.getFolders().get(key));
                                    selectVideoText.setText(key);
                                    // Undoes the arrow state set in onClick when the dialog
                                    // opened.
                                    albumArrow.setSelected(false);
                                }
                            }).build();
                    break;
                case 3:
                    hideRefreshing(swipeLayout);
                    messageView.showMessage(getResources().getString(R.string.no_videos));
                    // An empty adapter clears whatever grid a previous load left on screen.
                    recyclerView.setAdapter(new VideoItemAdapter(R.layout.adapter_select_video_item, new ArrayList<VideoItem>()));
                    break;
            }
        }
    };

    @Override
    public void onRefresh() {
        // Each pull starts a new LoadVideosThread through initExtra.
        initExtra();
    }

    protected void showRefreshing(final SwipeRefreshLayout swipeLayout) {
        // Posted to the view's queue so the spinner state is set on the UI thread after pending
        // layout.
        swipeLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(true);
            }
        });
    }

    protected void hideRefreshing(final SwipeRefreshLayout swipeLayout) {
        swipeLayout.post(new Runnable() {
            @Override
            public void run() {
                // Only clears the spinner when it is showing, so calling this with no refresh in
                // progress does nothing.
                if (swipeLayout.isRefreshing()) {
                    swipeLayout.setRefreshing(false);
                }
            }
        });
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_select_video);
    }

    @Override
    protected void initListeners() {
        actionBar = (RelativeLayout) findViewById(R.id.actionbar);
        messageView = (MessageView) findViewById(R.id.messageview);
        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeResources(R.color.black, R.color.black, R.color.black, R.color.black);
        // The spinner shows from startup until the handler gets the first load result.
        showRefreshing(swipeLayout);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // Four columns, matching the width / 4 used for thumbnails in convert.
        recyclerView.setLayoutManager(new GridLayoutManager(context, 4));
        findViewById(R.id.title_back).setOnClickListener(this);
        findViewById(R.id.select_video).setOnClickListener(this);
        albumArrow = (ImageView)findViewById(R.id.img_album_arrow);
        selectVideoText = (TextView)findViewById(R.id.select_video);
    }

    @Override
    protected void initExtra() {
        super.initExtra();
        new LoadVideosThread().start();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.select_video:
                // The dialog exists only after a load with videos, so a tap before then, or when
                // none were found, does nothing.
                if (albumDialog != null){
                    albumDialog.show();
                    albumArrow.setSelected(true);
                }
                break;
        }
    }

    class VideoItemAdapter extends BaseQuickAdapter<VideoItem, BaseViewHolder> {
        public VideoItemAdapter(int layoutResId, List<VideoItem> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, VideoItem item) {
            // Splits the millisecond duration into hours, leftover minutes and leftover seconds,
            // e.g. 3,725,000 ms gives 1 h, 62 - 60 = 2 min and 3725 - 3720 = 5 s, shown as
            // "01:02:05".
            helper.setText(R.id.text_duration, String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(item.getDuration()),
                    TimeUnit.MILLISECONDS.toMinutes(item.getDuration()) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(item.getDuration())),
                    TimeUnit.MILLISECONDS.toSeconds(item.getDuration()) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(item.getDuration()))));
            ImageView thumbnail = ViewFinder.findCachedView(helper.getConvertView(), R.id.simpleDraweeView);
            int screenWidth = MyApplication.getInstance().getScreenWidth();
            int spacing = 4;
            // Square cell side: a 1080 px wide screen gives (1080 - 4) / 4 = 269 px.
            int width = (screenWidth - spacing) / 4;
            thumbnail.setLayoutParams(new RelativeLayout.LayoutParams(width, width));
            // Loads the thumbnail straight from the video file and center-crops it to fill the
            // square.
            Glide.with(context).load(Uri.fromFile(new File(item.getPath()))).centerCrop().into(thumbnail);
        }

    }

    class LoadVideosThread extends Thread {
        @Override
        public void run() {
            super.run();
            Logger.logInfo("time0===" + System.currentTimeMillis());
            final List<VideoItem> videos = new VideoLoader(activity).loadVideos();
            Logger.logInfo("time1===" + System.currentTimeMillis());
            List<String> videoFolderList = new ArrayList<>();
            // A new map for every load, so albums from an earlier scan do not linger.
            albums = new HashMap<>();
            // The leading space sets this key apart from any real album name.
            String albumName =" " + getResources().getString(R.string.all_video);
            // This entry shares the same list object that is later sent to the grid.
            albums.put(albumName , videos);
            for (VideoItem video : videos) {
                albumName = video.getAlbum();
                // A null or empty album name groups the video under "Camera".
                if (TextUtils.isEmpty(albumName)) {
                    albumName = "Camera";
                }
                if (albums.containsKey(albumName)){
                    albums.get(albumName).add(video);
                }else{
                    List<VideoItem> list = new ArrayList<>();
                    list.add(video);
                    albums.put(albumName , list);
                }
            }
            Logger.logInfo("time2===" + System.currentTimeMillis());
            // An empty result sends what 3 so the handler shows the no-videos message instead of
            // building a grid.
            if(videos == null || videos.size() == 0){
                Message message = new Message();
                message.what = 3;
                handler.sendMessage(message);
            }
            else {
                Message message = new Message();
                message.what = 2;
                message.obj = videos;
                handler.sendMessage(message);
            }
        }
    }


}
