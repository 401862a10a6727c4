/*
 * Unit-level checks of small app pieces, each run on a bare Activity built by Robolectric. They
 * cover StorageUtils.getStoragePath with external storage mounted and unmounted, ActionSheet's
 * item callbacks, EasyProgressView's prompt, text sizes and loading visibility, and MessageView's
 * timing. Timed behavior is driven by advancing the main looper's clock, so nothing waits in real
 * time.
 */
package com.it.hophucquan.downloadvideo2017;

import android.app.Activity;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.it.hophucquan.downloadvideo2017.util.StorageUtils;
import com.it.hophucquan.downloadvideo2017.view.ActionSheet;
import com.it.hophucquan.downloadvideo2017.view.EasyProgressView;
import com.it.hophucquan.downloadvideo2017.view.MessageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Rules: the storage root's fallback, ActionSheet's item positions, EasyProgressView and MessageView states. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /** Mounted external storage is the root; otherwise, with no usable vold.fstab mount, the cache dir. */
    @Test
    public void storagePathFallsBackToTheCacheDir() {
        // The same call is made before and after switching the storage state through
        // ShadowEnvironment.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(),
                StorageUtils.getStoragePath(RuntimeEnvironment.getApplication()));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertEquals(RuntimeEnvironment.getApplication().getCacheDir().getAbsolutePath(),
                StorageUtils.getStoragePath(RuntimeEnvironment.getApplication()));
    }

    /** Each tapped item closes the sheet and calls its own listener with its zero-based position. */
    @Test
    public void actionSheetItemsReportTheirPositions() {
        List<String> taps = new ArrayList<>();
        ActionSheet sheet = new ActionSheet(screen()).build();
        for (String name : new String[]{"Rename", "Delete", "Share"}) {
            // Each listener appends its own name plus the position it receives, so "Share2" shows
            // the third item reports index 2.
            sheet.addItem(name, ActionSheet.SheetItemColor.Blue, which -> taps.add(name + which));
        }
        sheet.showAction();
        ViewGroup items = ShadowDialog.getLatestDialog().findViewById(R.id.lLayout_content);
        assertEquals("Share", ((TextView) items.getChildAt(2)).getText().toString());
        items.getChildAt(2).performClick();
        // The first tap closed the sheet, yet a later tap on index 0 still reaches its own
        // listener.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        items.getChildAt(0).performClick();
        assertEquals("[Share2, Rename0]", taps.toString());
    }

    /** The empty prompt from XML or the default, texts at 14sp and 13sp; loading shows only while visible; hiding hides the view. */
    @Test
    @Config(qualifiers = "xhdpi")
    public void progressViewPromptAndLoadingStates() {
        Activity screen = screen();
        EasyProgressView fromXml = new EasyProgressView(screen,
                Robolectric.buildAttributeSet().addAttribute(R.attr.emptyPrompt, "Nothing yet").build());
        assertEquals("Nothing yet", ((TextView) fromXml.getChildAt(0)).getText().toString());
        EasyProgressView progress = new EasyProgressView(screen);
        assertEquals(screen.getString(R.string.sorry_no_data_for_the_time_being), ((TextView) progress.getChildAt(0)).getText().toString());
        // Under xhdpi the density is 2, so 14sp and 13sp become exactly 28 and 26 px at the
        // default font scale.
        assertEquals(28f, ((TextView) progress.getChildAt(0)).getTextSize(), 0f);
        // Child 1 is a group whose second child is the loading text.
        assertEquals(26f, ((TextView) ((ViewGroup) progress.getChildAt(1)).getChildAt(1)).getTextSize(), 0f);
        View spinner = progress.getChildAt(2);
        progress.showLoading();
        assertEquals(View.VISIBLE, spinner.getVisibility());
        // hideLoading hides the whole view. The later showLoading leaves the spinner GONE, which
        // shows loading appears only while the view is visible.
        progress.hideLoading();
        assertEquals(View.GONE, progress.getVisibility());
        progress.showLoading();
        assertEquals(View.GONE, spinner.getVisibility());
    }

    /** A message shows, drops a second one while showing, hides after its time or on a tap whose timer is dropped. */
    @Test
    public void messageViewShowsOneMessageAtATime() {
        MessageView message = new MessageView(screen());
        TextView text = (TextView) message.getChildAt(0);
        message.showMessage("Saved");
        // Even called with true, the second message is dropped while the first still shows.
        message.showMessage("Dropped", true);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals("Saved", text.getText().toString());
        // 2100 ms is past the display time, so the first message is hidden by now.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals(View.INVISIBLE, message.getVisibility());

        message.showMessage("Tapped");
        // The tap hides the message at once. "Later" appears 1000 ms after the tap and is still
        // visible 2500 ms after it. A leftover hide timer from "Tapped", which would fire before
        // 2100 ms, would have hidden it, so the tap must have dropped that timer.
        message.performClick();
        assertEquals(View.INVISIBLE, message.getVisibility());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
        message.showMessage("Later");
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals("Later", text.getText().toString());
    }

    private static Activity screen() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }
}
