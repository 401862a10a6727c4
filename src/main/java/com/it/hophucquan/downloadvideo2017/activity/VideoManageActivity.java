package com.it.hophucquan.downloadvideo2017.activity;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.it.hophucquan.downloadvideo2017.R;
import com.it.hophucquan.downloadvideo2017.base.BaseTitleActivity;
import com.it.hophucquan.downloadvideo2017.fragment.DownloadManageFragment;
import com.it.hophucquan.downloadvideo2017.fragment.FragmentVideoDownloaded;

/**
 * Shows downloaded and downloading videos on two tabs over a ViewPager, with a banner ad below.
 * initView reads the starting tab from the "CURREUNT_ITEM" extra, which defaults to 0.
 * initListeners builds the two fragments and their titles and attaches them through
 * TabPagerAdapter. It then links the TabLayout to the pager, selects the starting tab and requests
 * an ad that is attached only after it loads. The title bar's back button finishes the activity.
 */
public class VideoManageActivity extends BaseTitleActivity implements View.OnClickListener{

    private TabLayout tabLayout;

    private ViewPager viewPager;

    private int initialItem = 0;

    /**
     * Index 0 holds the downloaded list and index 1 the downloading list, matching the titles by
     * index.
     */
    private Fragment[] fragments = new Fragment[2];

    private String[] titles = new String[2];

    @Override
    protected void initView() {
        setContentView(R.layout.activity_video_manage);
        // The key is read exactly as spelled here, so a caller must use the same spelling.
        initialItem = getIntent().getIntExtra("CURREUNT_ITEM", 0);
    }

    @Override
    protected void initListeners() {
        initTitleBarText();
        titleBack.setOnClickListener(this);
        titleText.setText("Video Manager");
        titleActionText.setVisibility(View.GONE);

        titles = new String[]{getResources().getString(R.string.downloaded),
                getResources().getString(R.string.downloading)};
        fragments[0] = new FragmentVideoDownloaded();
        fragments[1] = new DownloadManageFragment();

        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager(), titles, fragments));
        // setupWithViewPager creates one tab per page and takes each tab's label from
        // getPageTitle.
        tabLayout.setupWithViewPager(viewPager);//将TabLayout和ViewPager关联起来。
        // Fixed mode: both tabs share the width equally.
        tabLayout.setTabMode(TabLayout.MODE_FIXED);//设置tab模式，当前为系统默认模式

        // ViewPager clamps the index to the page range, so an extra of 5 selects the downloading
        // tab.
        viewPager.setCurrentItem(initialItem);

        final LinearLayout adLinear = (LinearLayout)findViewById(R.id.ad_linear);
        final AdView adView = new AdView(context);
        adView.setAdUnitId(getResources().getString(R.string.native_ads_90_video_manager));
        // A full-width banner 90 high. The ad view is added to adLinear only once an ad loads.
        adView.setAdSize(new AdSize(ViewGroup.LayoutParams.MATCH_PARENT, 90));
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
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Serves the fragments it was given, by position, with the matching titles as tab labels.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {

        private Fragment[] fragments;

        private String[] titles;

        public TabPagerAdapter(FragmentManager fm, String[] titles , Fragment[] fragments) {
            super(fm);
            this.titles = titles;
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instances built in initListeners. FragmentPagerAdapter calls getItem
            // only for pages not already in the fragment manager.
            return fragments[position];
        }

        /**
         * The count comes from titles while getItem() indexes fragments, so both arrays must stay the
         * same length.
         */
        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            //返回对应的tab标题
            return titles[position % titles.length].toUpperCase();
        }

    }
}
