package com.it.hophucquan.downloadvideo2017.activity;

import android.content.Intent;

public final class ProgressThread extends Thread {
   final IntroducingActivity activity;

   ProgressThread(IntroducingActivity activity) {
      this.activity = activity;
   }

   public final void run() {
      while(this.activity.started) {
         this.activity.loadProgress = this.activity.loadProgress + this.activity.random.nextFloat() * 2.0F + 5.0F;
         this.activity.progressBar.setProgress((int)this.activity.loadProgress);

         try {
            sleep(100L);
            if(this.activity.loadProgress >= 100.0F) {
               this.activity.started = false;
            }
         } catch (InterruptedException e) {
            if(this.activity.loadProgress >= 100.0F) {
               this.activity.started = false;
               new Intent(activity, SearchActivity.class);
            }
         } catch (Throwable t) {
            if(this.activity.loadProgress >= 100.0F) {
               this.activity.started = false;
               new Intent(activity, SearchActivity.class);
            }
         }
      }
   }
}
