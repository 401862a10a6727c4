package com.it.hophucquan.downloadvideo2017.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.it.hophucquan.downloadvideo2017.R;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Splash screen. It shows the version and loads an interstitial ad, then opens SearchActivity
 * after 5 seconds or after the ad.
 */
public class IntroducingActivity extends Activity {

    Random random = new Random();
    public ProgressBar progressBar;
    public float loadProgress = 0;
    public boolean started = false;
    TextView versionText;
    public InterstitialAd interstitialAd;


    public void openSearchActivity() {
        Intent intent = new Intent(this, SearchActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        // Finishing keeps the splash out of the back stack.
        finish();
    }

    private boolean timerFinished;
    private Timer timer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题栏
        setContentView(R.layout.introduce);

        // Prepare the Interstitial Ad Before Loading the Main Activity
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));

        final AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {


                // If the ad loads within the 5 seconds, the timer is cancelled and the ad is
                // shown. Once time is up, the flag stops the ad from appearing. The flag is read
                // and set only on the main thread, so the ad and the timer's launch exclude each
                // other.
                if (!timerFinished) {//如果时间还没到则判断是否加载广告成功
                    Log.e("LoadingActivty", "onAdLoaded() duoc goi");
                    timerFinished = true;
                    timer.cancel();
                    interstitialAd.show();
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.e("LoadingActivty", "onAdFaildToLoad() duoc goi");

            }
        });




        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The TimerTask runs on the timer's own thread, so the activity switch goes
                // through runOnUiThread, where it is dropped if the ad or a pause came first.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (timerFinished) {
                            return;
                        }
                        timerFinished = true;
                        Log.e("LoadingActivty", "run waitTimer() duoc goi");
                        openSearchActivity();
                    }
                });
            }
        }, 5000);  //5 seconds Delay to Open the Main Activity


        progressBar = (ProgressBar) findViewById(R.id.mediaplay_seekbar);
        versionText = (TextView) findViewById(R.id.version);

        try {
            versionText.setText("Version: " + getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        started = true;
        new ProgressThread(this).start();



    }

    @Override
    public void onPause() {
        // Leaving the screen, including when the ad covers it, cancels the delayed launch.
        // onResume then either shows a loaded ad or, with timerFinished set, opens SearchActivity.
        timer.cancel();
        timerFinished = true;
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (interstitialAd.isLoaded())
            interstitialAd.show();
        else if (timerFinished) {
            openSearchActivity();
        }
    }
}
