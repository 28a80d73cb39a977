package com.braledex.douyu;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.braledex.douyu.global.Constant;
import com.braledex.douyu.helper.SharedPreferencesHelper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import shopserver.ShopServer;

/**
 * Base of the app's tests: one replacement shop server for the whole run, the app pointed at it,
 * and the steps a user takes (open a screen, wait for the server's answer, read toasts).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static final String PHONE = "13800138000";
    protected static final String PASSWORD = "123456";
    protected static final ShopServer SERVER = startServer();

    private static ShopServer startServer() {
        try {
            ShopServer server = new ShopServer();
            server.start(0);
            System.setProperty("douyu.server", server.getBaseUrl());
            return server;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Before
    public void loggedOut() {
        Constant.User.logout();
    }

    protected static <T extends Activity> T open(Class<T> cls, Bundle extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
        if (extras != null) {
            intent.putExtras(extras);
        }
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Runs the main looper until the condition holds (an answer from the server has arrived). */
    protected static void waitUntil(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    protected static String waitForToast() {
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    protected static Intent nextActivity() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The seed user, logged in and remembered as the login screen leaves it. */
    protected static void loginSeedUser() {
        Constant.User.setId("1");
        Constant.User.setPhone(PHONE);
        Constant.User.setShortnum("668000");
        Constant.User.setBalance("100.00");
        SharedPreferencesHelper prefs = new SharedPreferencesHelper(RuntimeEnvironment.getApplication());
        prefs.putString(Constant.SharedPreferencesKey.USER_ID_KEY, "1");
        prefs.putString(Constant.SharedPreferencesKey.USER_PHONE_KEY, PHONE);
        prefs.putBoolean(Constant.SharedPreferencesKey.AUTO_LOGIN_KEY, true);
    }

    protected static void saveSchool(String school) {
        new SharedPreferencesHelper(RuntimeEnvironment.getApplication())
                .putString(Constant.SharedPreferencesKey.SCHOOL_KEY, school);
    }
}
