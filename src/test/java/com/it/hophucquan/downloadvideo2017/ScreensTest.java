/*
 * Builds each screen with Robolectric and checks it through its views and the intents it starts.
 * The screens are the video manager's tabs and pager, the local player's state in the
 * jcvideoplayer library, the folder picker's result and the settings rows' targets. tapRow sends a
 * real down-up touch pair to a RecyclerView, so click handling that only reacts to touches is
 * exercised too.
 */
package com.it.hophucquan.downloadvideo2017;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.it.hophucquan.downloadvideo2017.activity.OtherFolderActivity;
import com.it.hophucquan.downloadvideo2017.activity.PasswordHomeActivity;
import com.it.hophucquan.downloadvideo2017.activity.SettingActivity;
import com.it.hophucquan.downloadvideo2017.activity.VideoLocalPlayActivity;
import com.it.hophucquan.downloadvideo2017.activity.VideoManageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerManager;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 10, 13, 20 and 21: the video manager, the player, the folder picker and the settings. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /** Job 10: two upper-cased tabs, the one from CURREUNT_ITEM selected, and the banner slot. */
    @Test
    public void videoManagerOpensOnTheAskedTab() {
        // CURREUNT_ITEM 1 asks for the second tab.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoManageActivity.class).putExtra("CURREUNT_ITEM", 1);
        VideoManageActivity manager = Robolectric.buildActivity(VideoManageActivity.class, intent).setup().get();
        TabLayout tabs = manager.findViewById(R.id.tabLayout);
        assertEquals(2, tabs.getTabCount());
        // The tab titles are shown upper-cased.
        assertEquals("DOWNLOADED", tabs.getTabAt(0).getText().toString());
        assertEquals("DOWNLOADING", tabs.getTabAt(1).getText().toString());
        assertEquals(1, ((ViewPager) manager.findViewById(R.id.viewPager)).getCurrentItem());
        assertTrue(tabs.getTabAt(1).isSelected());
        assertNotNull(manager.findViewById(R.id.ad_linear));
    }

    /** Job 13: the player set up on URL and started; back button and Back key leave; pause releases. */
    @Test
    public void playerPlaysTheUrlAndLeaves() {
        // The file is never created; the test only checks that the URL reaches the player and
        // preparation starts.
        String url = new File(RuntimeEnvironment.getApplication().getFilesDir(), "clip.mp4").getAbsolutePath();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoLocalPlayActivity.class).putExtra("URL", url);
        ActivityController<VideoLocalPlayActivity> screen = Robolectric.buildActivity(VideoLocalPlayActivity.class, intent).setup();
        JCVideoPlayerStandard player = (JCVideoPlayerStandard) screen.get().findViewById(R.id.videoplayer);
        assertEquals(url, player.url);
        // PREPARING shows playback was started during setup.
        assertEquals(JCVideoPlayer.CURRENT_STATE_PREPARING, player.currentState);
        assertEquals(player, JCVideoPlayerManager.getCurrentJcvd());
        // The back button finishes the screen. The pause that follows releases the library's
        // current player and returns its state to NORMAL.
        player.backButton.performClick();
        assertTrue(screen.get().isFinishing());
        screen.pause();
        assertNull(JCVideoPlayerManager.getCurrentJcvd());
        assertEquals(JCVideoPlayer.CURRENT_STATE_NORMAL, player.currentState);

        // A second screen with the same intent checks the hardware Back key, sent as a down then
        // an up.
        ActivityController<VideoLocalPlayActivity> again = Robolectric.buildActivity(VideoLocalPlayActivity.class, intent).setup();
        again.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        again.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(again.get().isFinishing());
        again.pause();
    }

    /** Job 20: the stored folders under the given title; a tap returns its name. */
    @Test
    public void folderPickerReturnsTheTappedFolder() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OtherFolderActivity.class).putExtra("TITLE_TEXT", "Move to");
        OtherFolderActivity picker = Robolectric.buildActivity(OtherFolderActivity.class, intent).setup().get();
        // The looper run lets the folder list fill from work posted after setup.
        shadowOf(getMainLooper()).idle();
        assertEquals("Move to", ((TextView) picker.findViewById(R.id.title_text)).getText().toString());
        RecyclerView list = picker.findViewById(R.id.recyclerView);
        // With nothing else stored, "Default" is the first folder.
        assertEquals("Default", ((TextView) list.getChildAt(0).findViewById(R.id.text)).getText().toString());
        tapRow(list, 0);
        // The tap finishes with RESULT_OK and returns the tapped name as FOLDER_NAME.
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("Default", shadowOf(picker).getResultIntent().getStringExtra("FOLDER_NAME"));
    }

    /** Job 21: passcode settings, feedback mail or its toast, and the store page for rate and update. */
    @Test
    public void settingsRowsOpenTheirTargets() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.page_passcode).performClick();
        assertEquals(PasswordHomeActivity.class.getName(), next(settings).getComponent().getClassName());
        settings.findViewById(R.id.page_feedback).performClick();
        Intent mail = next(settings);
        // Feedback opens a mail app through ACTION_SENDTO with a mailto address.
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@example.com", mail.getDataString());
        // Rate us and check update both open the store details page for the app's own package id.
        for (int row : new int[]{R.id.rate_us, R.id.check_update}) {
            settings.findViewById(row).performClick();
            Intent store = next(settings);
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertTrue(store.getDataString().endsWith("details?id=" + settings.getPackageName()));
        }
        // checkActivities(true) makes Robolectric refuse intents that no installed activity
        // handles, so with no mail app registered the feedback row shows its toast instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        settings.findViewById(R.id.page_feedback).performClick();
        assertEquals(settings.getString(R.string.you_have_not_yet_installed_mailbox_client), ShadowToast.getTextOfLatestToast());
    }

    private static Intent next(Activity screen) {
        return shadowOf(screen).getNextStartedActivity();
    }

    /**
     * Touches the row's centre in list coordinates: a row with left 0, top 0, width 320 and height
     * 100 is touched at (160, 50). The down and up 20 ms apart form a tap, and the looper run
     * delivers the click. findViewByPosition returns null for a row that isn't laid out, and that
     * throws here.
     */
    static void tapRow(RecyclerView list, int position) {
        View row = list.getLayoutManager().findViewByPosition(position);
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(getMainLooper()).idle();
    }
}
