/*
 * Drives the start screen under Robolectric and checks where it leads. The launcher's activity
 * shows a four-page guide that has moved one page after the main looper idles two seconds. The
 * guide's button stores the first-run flag and opens the school screen. Later runs reach the main
 * screen whether the saved user's balance fetch succeeds or fails. Each test builds the activity,
 * then idles the main looper so its timed steps run before the started intent is read.
 */
package com.braledex.douyu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.braledex.douyu.global.Constant;
import com.braledex.douyu.ui.activity.MainActivity;
import com.braledex.douyu.ui.activity.SchoolActivity;
import com.braledex.douyu.ui.activity.StartActivity;
import com.braledex.douyu.ui.widget.MyViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

public class StartTest extends AppTest {

    @Test
    @SuppressWarnings("unchecked")
    public void launcherShowsGuidePagesOnFirstRun() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class comes from the manifest's launcher entry rather than being named, so this
        // checks whichever activity is launched first; the cast to an Activity class is unchecked,
        // hence the suppression above.
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity start = Robolectric.buildActivity(cls, launch).setup().get();
        MyViewPager pager = (MyViewPager) start.findViewById(R.id.start_content_pager);
        assertEquals(4, pager.getAdapter().getCount());
        // Idling runs work posted with a delay; item 1 afterwards shows exactly one automatic step
        // from the first page.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void guideButtonSavesTheFirstRunFlagAndOpensTheSchoolScreen() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        MyViewPager pager = (MyViewPager) start.findViewById(R.id.start_content_pager);
        // Index 3 is the last of the four pages (0 to 3), the one the go button belongs to.
        pager.setCurrentItem(3);
        start.findViewById(R.id.start_goto_btn).performClick();
        assertTrue(prefs().getBoolean(Constant.SharedPreferencesKey.FIRST_OPERATE_KEY));
        Intent next = nextActivity();
        assertEquals(SchoolActivity.class.getName(), next.getComponent().getClassName());
        // The school screen is told it came from the start screen through its simple class name.
        assertEquals(StartActivity.class.getSimpleName(), next.getStringExtra(Constant.Key.PREVIOUS_NAME));
        assertTrue(start.isFinishing());
    }

    @Test
    public void laterRunsGoToMainWithASavedSchoolAndFetchTheSavedUsersBalance() throws Exception {
        // With the first-run flag set and a school saved, the guide is skipped and the main screen
        // opens directly.
        prefs().putBoolean(Constant.SharedPreferencesKey.FIRST_OPERATE_KEY, true);
        saveSchool("南湖大学");
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertEquals(MainActivity.class.getName(), nextActivity().getComponent().getClassName());
        // No user has logged in yet, so the first launch leaves the user id null.
        assertNull(Constant.User.getId());
        loginSeedUser();
        Constant.User.logout();
        start = Robolectric.buildActivity(StartActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        // With a user saved, leaving the screen waits on a balance request, so the test polls
        // until an activity has been started.
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), nextActivity().getComponent().getClassName());
        assertEquals(PHONE, Constant.User.getPhone());
        // The expected balance is asked of the same endpoint directly; the float comparison allows
        // 0.001 of rounding.
        assertEquals(Float.parseFloat(post("User/getBalance", "phone", PHONE).get("result").getAsString()), Constant.User.getBalance(), 0.001);
        assertTrue(start.isFinishing());
        // a balance that can't be fetched still leads on to the main screen
        ShadowToast.reset();
        // While the server fails, the start screen reports a network error as a toast but still
        // moves on, as checked below.
        whileServerFails(() -> {
            Robolectric.buildActivity(StartActivity.class).setup();
            shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
            assertEquals("网络异常", waitForToast());
        });
        assertEquals(MainActivity.class.getName(), nextActivity().getComponent().getClassName());
    }
}
