package com.braledex.douyu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.braledex.douyu.ui.widget.MyViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

public class StartTest extends AppTest {

    @Test
    @SuppressWarnings("unchecked")
    public void launcherShowsGuidePagesOnFirstRun() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity start = Robolectric.buildActivity(cls, launch).setup().get();
        MyViewPager pager = (MyViewPager) start.findViewById(R.id.start_content_pager);
        assertEquals(4, pager.getAdapter().getCount());
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertEquals(1, pager.getCurrentItem());
    }
}
