package com.it.hophucquan.downloadvideo2017.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.it.hophucquan.downloadvideo2017.R;
import com.it.hophucquan.downloadvideo2017.base.BaseSimpleActivity;
import com.it.hophucquan.downloadvideo2017.util.Logger;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

/**
 * Plays one video, taken from the "URL" intent extra, in a JCVideoPlayer and shows a banner ad
 * under it. initView reads the extra. initData sets up the player, starts playback, makes its back
 * button finish the activity and requests the ad. Back presses go to the player first, and pausing
 * the activity releases every player.
 */
public class VideoLocalPlayActivity extends BaseSimpleActivity {

    private String videoUrl;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_video_local_play);
        videoUrl = getIntent().getStringExtra("URL");
    }

    @Override
    protected void initData() {
        JCVideoPlayerStandard jcVideoPlayerStandard = (JCVideoPlayerStandard) findViewById(R.id.videoplayer);
        jcVideoPlayerStandard.setUp(videoUrl, 0, "");
        jcVideoPlayerStandard.startVideo();
        jcVideoPlayerStandard.backButton.setVisibility(View.VISIBLE);
        jcVideoPlayerStandard.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // adLinear gets the ad view only from the listener's onAdLoaded(). A failed load just logs its code
        // and leaves adLinear empty.
        final LinearLayout adLinear = (LinearLayout)findViewById(R.id.ad_linear);
        final AdView adView = new AdView(context);
        adView.setAdUnitId(getResources().getString(R.string.native_ads_rectangle_player));
        // A width of MATCH_PARENT is -1, the value AdSize treats as full width, and the height is
        // 320.
        adView.setAdSize(new AdSize(ViewGroup.LayoutParams.MATCH_PARENT, 320));
        AdRequest.Builder builder = new AdRequest.Builder();
        AdRequest adRequest = builder.build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // A refreshed ad loads into the same view, which is already shown.
                if (adView.getParent() == null) {
                    adLinear.addView(adView);
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                Logger.logInfo("errorcode===" + errorCode);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // When the player handles the back press itself, the activity stays open.
        if (JCVideoPlayer.backPress()) return;
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releasing on pause stops playback whenever the screen leaves the foreground.
        JCVideoPlayer.releaseAllVideos();
    }
}
