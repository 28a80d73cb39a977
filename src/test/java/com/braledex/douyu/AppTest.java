package com.braledex.douyu;

import static org.junit.Assert.assertTrue;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.braledex.douyu.global.Constant;
import com.braledex.douyu.helper.SharedPreferencesHelper;
import com.braledex.douyu.ui.activity.OrderDetailActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.util.function.BooleanSupplier;

import com.sun.net.httpserver.HttpServer;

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
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Runs the main looper for half a second more, so that an answer still on its way comes in. */
    protected static void settle() {
        long settled = System.currentTimeMillis() + 500;
        waitUntil(() -> System.currentTimeMillis() > settled);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static SharedPreferencesHelper prefs() {
        return new SharedPreferencesHelper(RuntimeEnvironment.getApplication());
    }

    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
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
        SharedPreferencesHelper prefs = prefs();
        prefs.putString(Constant.SharedPreferencesKey.USER_ID_KEY, "1");
        prefs.putString(Constant.SharedPreferencesKey.USER_PHONE_KEY, PHONE);
        prefs.putBoolean(Constant.SharedPreferencesKey.AUTO_LOGIN_KEY, true);
    }

    protected static void saveSchool(String school) {
        prefs().putString(Constant.SharedPreferencesKey.SCHOOL_KEY, school);
    }

    /** Runs the steps while the server's port answers every request with HTTP 500, then brings the server back. */
    protected static void whileServerFails(Runnable steps) {
        int port = SERVER.getPort();
        SERVER.stop();
        try {
            HttpServer failing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            failing.createContext("/", ex -> {
                ex.sendResponseHeaders(500, -1);
                ex.close();
            });
            failing.start();
            try {
                steps.run();
            } finally {
                failing.stop(0);
                SERVER.start(port);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Lays the view out at 480 × 400, as a frame does, so that a list has its rows on screen. */
    protected static void relayout(View view) {
        view.requestLayout();
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 400);
    }

    /** A finger dragging the list's rows up, as a scroll does. */
    protected static void scrollUp(View list) {
        swipe(list, 350, 0);
    }

    /** Drags the list down from its top and lets go. */
    protected static void pullDown(View list) {
        swipe(list, 10, 410);
    }

    /** A finger put down at fromY, moved to toY in steps of 50 px, and lifted there. */
    private static void swipe(View list, int fromY, int toY) {
        long t = SystemClock.uptimeMillis();
        int step = toY > fromY ? 50 : -50;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
        for (int y = fromY + step; step > 0 ? y <= toY : y >= toY; y += step) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, toY, 0));
    }

    /** A form POST straight to the replacement server's API, as the app sends one; answers its JSON. */
    protected static JsonObject post(String api, String... keyValues) {
        try {
            StringBuilder body = new StringBuilder();
            for (int i = 0; i < keyValues.length; i += 2) {
                body.append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], UTF_8)).append('&');
            }
            HttpURLConnection c = (HttpURLConnection) new URL(SERVER.getBaseUrl() + "Api/" + api).openConnection();
            c.setDoOutput(true);
            c.getOutputStream().write(body.toString().getBytes(UTF_8));
            return JsonParser.parseString(new String(c.getInputStream().readAllBytes(), UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A newly registered user (balance 0.00), logged in as the login screen leaves it; answers the phone. */
    protected static String newUser() {
        String phone = String.format("137%08d", System.nanoTime() % 100000000L);
        post("Check/getCode", "phone", phone);
        post("User/register", "phone", phone, "shortnum", "661234", "password", PASSWORD, "code", SERVER.lastCode(phone));
        JsonObject u = post("User/login", "phone", phone, "password", PASSWORD).getAsJsonObject("result");
        Constant.User.setId(u.get("id").getAsString());
        Constant.User.setPhone(phone);
        Constant.User.setShortnum(u.get("shortnum").getAsString());
        Constant.User.setBalance(u.get("balance").getAsString());
        return phone;
    }

    /** An order's detail screen, once its answer is shown. */
    protected static OrderDetailActivity detail(String id, String tid, String type) {
        Bundle b = new Bundle();
        b.putString(Constant.Key.ORDER_ID_KEY, id);
        b.putString(Constant.Key.ORDER_TID_KEY, tid);
        b.putString(Constant.Key.SELLER_TYPE_KEY, type);
        b.putString(Constant.Key.SELLER_NAME_KEY, type.equals("1") ? "南湖便利店" : "南湖校车票务");
        b.putString(Constant.Key.SHOP_ID_KEY, type);
        OrderDetailActivity detail = open(OrderDetailActivity.class, b);
        waitUntil(() -> detail.findViewById(R.id.order_flag_img).getVisibility() == View.VISIBLE);
        return detail;
    }

    /** A goods order at 南湖便利店: 可乐 ×3 and 薯片 ×1 (15.50, delivery 2.00); returns its id. */
    protected static String buyGoods(String phone, String paytype) {
        return post("Order/buyGoods", "phone", phone, "contact", phone, "shopid", "1", "paytype", paytype,
                "address", "南湖大学 3栋 101", "goods", "1,4", "counts", "3,1", "usebalance", "0")
                .getAsJsonObject("result").get("orderid").getAsString();
    }

    protected static String completedOrder(String phone) {
        String id = buyGoods(phone, "2");
        SERVER.advanceOrder(id);
        SERVER.advanceOrder(id);
        return id;
    }

    protected static String buyTicket(String phone) {
        return post("Order/buyTicket", "phone", phone, "contact", phone, "shopid", "2", "paytype", "1", "tid", "1",
                "count", "2", "upcar", "北门", "downcar", "高铁南站东广场", "usebalance", "0")
                .getAsJsonObject("result").get("orderid").getAsString();
    }
}
