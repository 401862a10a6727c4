/*
 * Tests the passcode lock screens through their UI. Before each test, the PrefsHelper singleton is
 * reset and DownloadRegistry's activity list is emptied by reflection, then lock stores the set
 * flag, the switch flag and the code. Screens are built with Robolectric, and codes are typed by
 * clicking keypad buttons looked up by resource name. Results are read from the message TextView,
 * the stored prefs, toasts and started intents. One test installs a SecurityManager that turns
 * System.exit into an exception, and the After hook removes it even when that test fails early.
 */
package com.it.hophucquan.downloadvideo2017;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.it.hophucquan.downloadvideo2017.activity.PasswordActivity;
import com.it.hophucquan.downloadvideo2017.activity.PasswordHomeActivity;
import com.it.hophucquan.downloadvideo2017.activity.SearchActivity;
import com.it.hophucquan.downloadvideo2017.util.DownloadRegistry;
import com.it.hophucquan.downloadvideo2017.util.PrefsHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.security.Permission;
import java.time.Duration;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 7, 8 and 9: the passcode lock, its settings and setting or changing the code. */
@RunWith(RobolectricTestRunner.class)
public class PasscodeTest {
    /**
     * Re-fetched in each Before once the instance field has been cleared.
     */
    private PrefsHelper prefs;

    @Before
    public void freshPrefs() throws Exception {
        staticField(PrefsHelper.class, "instance").set(null, null);
        ((List<?>) field(DownloadRegistry.getInstance(), "activities")).clear();
        prefs = PrefsHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void clearSecurityManager() {
        System.setSecurityManager(null);
    }

    /** Job 7: the browser asks first; a wrong code shakes and asks again, the right one unlocks. */
    @Test
    public void lockedBrowserUnlocksWithTheRightCode() {
        lock("1234");
        SearchActivity browser = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // The browser's request is found by its request code among everything it started on setup.
        ShadowActivity.IntentForResult ask = passcodeRequest(browser);
        assertEquals(PasswordActivity.class.getName(), ask.intent.getComponent().getClassName());

        PasswordActivity lock = Robolectric.buildActivity(PasswordActivity.class, ask.intent).setup().get();
        // "1243" has the right length but the wrong order, so it is wrong only in its content.
        type(lock, "1243");
        assertEquals(lock.getString(R.string.sorry_for_your_password_error_please_re_enter), message(lock));
        assertFalse(lock.isFinishing());
        type(lock, "1234");
        assertTrue(lock.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());

        // Feeding RESULT_OK back to the browser makes it show the unlocked toast.
        shadowOf(browser).receiveResult(ask.intent, Activity.RESULT_OK, null);
        assertEquals(browser.getString(R.string.unlocked), ShadowToast.getTextOfLatestToast());
    }

    /** Job 7: leaving the lock screen unverified finishes the registered screens, then exits. */
    @Test
    public void leavingUnverifiedEndsTheApp() {
        lock("1234");
        SearchActivity browser = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ActivityController<PasswordActivity> lock = Robolectric.buildActivity(PasswordActivity.class,
                passcodeRequest(browser).intent).setup();
        // checkPermission allows everything else so this manager can later be removed. checkExit
        // throws, so System.exit(0) surfaces as a SecurityException carrying its status.
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission perm) { }
            @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
        });
        try {
            // Pausing the lock screen while still unverified is what triggers the exit path.
            lock.pause();
            fail("no exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(null);
        }
        // Both the registered browser and the lock screen itself must be finishing by the time
        // exit is called.
        assertTrue(browser.isFinishing());
        assertTrue(lock.get().isFinishing());
    }

    /** Job 8: the switch sets a first passcode, then turns the lock off and on; the link changes it. */
    @Test
    public void settingsSwitchAndChangeLink() {
        ActivityController<PasswordHomeActivity> home = Robolectric.buildActivity(PasswordHomeActivity.class).setup();
        CheckBox lockSwitch = home.get().findViewById(R.id.checkbox_password);
        TextView change = home.get().findViewById(R.id.text_modify_password);
        // The change link stays hidden until a code exists.
        assertEquals(View.INVISIBLE, change.getVisibility());
        lockSwitch.performClick();
        Intent set = shadowOf(home.get()).getNextStartedActivity();
        assertTrue(set.getBooleanExtra("SET_PASSWORD", false));
        // With no code stored, the switch only starts the setter and leaves PASS_SWICH false.
        assertFalse(prefs.getBoolean("PASS_SWICH", false));

        PasswordActivity setter = Robolectric.buildActivity(PasswordActivity.class, set).setup().get();
        // Eight ones read as a four-key code and then its confirmation, the same order
        // changePasscodeAsksAgainOnErrors follows after the old code.
        type(setter, "11111111");
        // Pause then resume makes the home screen read prefs again, checking the switch and
        // showing the link.
        home.pause().resume();
        assertTrue(lockSwitch.isChecked());
        assertEquals(View.VISIBLE, change.getVisibility());

        // With a code set, the switch flips PASS_SWICH directly, and switching it on shows the
        // passwording toast.
        lockSwitch.performClick();
        assertFalse(prefs.getBoolean("PASS_SWICH", true));
        lockSwitch.performClick();
        assertTrue(prefs.getBoolean("PASS_SWICH", false));
        assertEquals(home.get().getString(R.string.passwording), ShadowToast.getTextOfLatestToast());
        change.performClick();
        Intent changeCode = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(PasswordActivity.class.getName(), changeCode.getComponent().getClassName());
        assertTrue(changeCode.getBooleanExtra("SET_PASSWORD", false));
    }

    /** Job 9: the old code first, then new and confirmation; errors, mismatches and the delete key. */
    @Test
    public void changePasscodeAsksAgainOnErrors() {
        lock("1234");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PasswordActivity.class).putExtra("SET_PASSWORD", true);
        PasswordActivity setter = Robolectric.buildActivity(PasswordActivity.class, intent).setup().get();
        // A code is already stored, so the setter asks for the original one first.
        assertEquals(setter.getString(R.string.please_enter_your_original_password), message(setter));
        type(setter, "1235");
        assertEquals(setter.getString(R.string.sorry_for_your_original_password_error_please_re_enter), message(setter));
        type(setter, "1234");
        assertEquals(setter.getString(R.string.please_enter_your_set_password), message(setter));
        type(setter, "5678");
        assertEquals(setter.getString(R.string.please_confirm_your_new_password), message(setter));
        type(setter, "5679");
        assertEquals(setter.getString(R.string.the_password_you_entered_for_the_two_time_is_different_please_re_enter_the_password), message(setter));
        // Trace: "569" then '<' deletes the 9, leaving "56"; "78" completes the new code "5678",
        // and the final "5678" confirms it, so after a mismatch the flow restarts from the new
        // code.
        type(setter, "569<785678");
        assertTrue(setter.isFinishing());
        assertEquals("5678", prefs.getString("PASS_WORD", ""));
        assertEquals(setter.getString(R.string.password_set_successfully), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Skips started activities until one has request code 31, ignoring other launches. If none is
     * queued, the null return throws NullPointerException.
     */
    private static ShadowActivity.IntentForResult passcodeRequest(Activity browser) {
        ShadowActivity.IntentForResult request;
        do {
            request = shadowOf(browser).getNextStartedActivityForResult();
        } while (request.requestCode != 31);
        return request;
    }

    private void lock(String code) {
        prefs.putBoolean("IS_SET_PASS", true);
        prefs.putBoolean("PASS_SWICH", true);
        prefs.putString("PASS_WORD", code);
    }

    /**
     * Maps each character to the button named "key_" plus that character, and '<' to key_del. The
     * one-second idle lets any delayed reaction to a key finish before the next one.
     */
    private static void type(Activity screen, String keys) {
        for (char key : keys.toCharArray()) {
            String name = key == '<' ? "key_del" : "key_" + key;
            screen.findViewById(screen.getResources().getIdentifier(name, "id", screen.getPackageName())).performClick();
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    private static String message(Activity screen) {
        return ((TextView) screen.findViewById(R.id.text_message)).getText().toString();
    }

    /**
     * Despite its name, it also serves instance fields. field looks the name up on the owner's
     * runtime class, so the field must be declared there and not on a superclass.
     */
    private static Field staticField(Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private static Object field(Object owner, String name) throws Exception {
        return staticField(owner.getClass(), name).get(owner);
    }
}
