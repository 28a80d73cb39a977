/*
 * Walks the app from its launch screen to the school list inside Robolectric and prints what each
 * screen shows. run builds the manifest's launcher activity, lets the main looper run, pages the
 * guide to its end, taps the start button and builds the activity that tap recorded. The print
 * pair then walks each screen's decor view and prints the text of every visible TextView.
 */
package com.braledex.douyu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

/**
 * Starts the app as a user would, in its host here: the replacement server on a free 127.0.0.1
 * port, the launcher activity that the manifest names, then the guide's button; prints each
 * screen and its visible texts. Run: mvn -B test -Dtest=AppRunner
 */
public class AppRunner extends AppTest {

    @Test
    @SuppressWarnings("unchecked")
    public void run() throws Exception {
        System.out.println("shop server: " + SERVER.getBaseUrl());
        android.app.Application app = RuntimeEnvironment.getApplication();
        // The first screen's class comes from the launch intent, so it is loaded by name rather
        // than written here.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = Robolectric.buildActivity(
                (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName()), launch).setup().get();
        // Advances the paused main looper two seconds, so that delayed posts run before printing.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        print(screen);
        ViewPager pager = (ViewPager) screen.findViewById(R.id.start_content_pager);
        // Runs from one past the current page to count − 1: with 3 pages and page 0 showing, it
        // visits 1 and 2.
        for (int page = pager.getCurrentItem() + 1; page < pager.getAdapter().getCount(); page++) {
            System.out.println("> swipe to guide page " + page);
            pager.setCurrentItem(page);
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        }
        View start = screen.getWindow().getDecorView().findViewById(R.id.start_goto_btn);
        System.out.println("> tap \"" + ((TextView) start).getText() + "\"");
        start.performClick();
        // The tap only records the intent, so the next screen is built from it here.
        Intent next = nextActivity();
        screen = Robolectric.buildActivity(
                (Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next).setup().get();
        final ListView list = (ListView) screen.findViewById(R.id.school_data_list);
        // Printing waits until the list has an adapter, because before that it has no rows.
        waitUntil(() -> list.getAdapter() != null);
        print(screen);
    }

    private static void print(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView());
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        // This is checked before ViewGroup because a ListView is one. Rows come from the adapter,
        // so every item prints whether it is laid out or not.
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                print(list.getAdapter().getView(i, null, list));
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
