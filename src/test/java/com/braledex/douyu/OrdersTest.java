/*
 * Robolectric tests that drive the orders tab of MainActivity, OrderDetailActivity and
 * EvaluateActivity against the test server, then check both the views and the server's stored
 * orders and comments. Each test creates its own orders through helpers, opens screens through
 * ordersTab, detail or open, and waits on the main looper with waitUntil. Order states are moved
 * on the server with SERVER.advanceOrder or direct posts. The private steps at the end read rows
 * through the list's wrapped adapter, read the detail's panels, synthesize pull-down gestures and
 * query the server by order id.
 */
package com.braledex.douyu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.braledex.douyu.global.Constant;
import com.braledex.douyu.ui.activity.CarActivity;
import com.braledex.douyu.ui.activity.CommodityActivity;
import com.braledex.douyu.ui.activity.EvaluateActivity;
import com.braledex.douyu.ui.activity.LoginActivity;
import com.braledex.douyu.ui.activity.MainActivity;
import com.braledex.douyu.ui.activity.OrderDetailActivity;
import com.braledex.douyu.ui.widget.PullListView;
import com.braledex.douyu.ui.widget.PullScrollView;
import com.braledex.douyu.ui.widget.ScrollViewHeader;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The orders tab, the order detail and rating an order. */
public class OrdersTest extends AppTest {

    @Test
    public void ordersTabListsTheUsersOrders() {
        loginSeedUser();
        String id = buyGoods(PHONE, "2");
        PullListView list = ordersList(ordersTab());
        // Rows are newest first, so the order just bought is at index 0.
        View row = row(list, 0);
        assertEquals("南湖便利店", text(row, R.id.order_name_txt));
        assertEquals("订单未配送", text(row, R.id.order_state_txt));
        // The click only starts an activity, which Robolectric records instead of launching, so
        // nextActivity reads the intent.
        row.findViewById(R.id.order_bg_contain).performClick();
        Intent detail = nextActivity();
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(id, detail.getStringExtra(Constant.Key.ORDER_ID_KEY));
    }

    @Test
    public void orderDetailShowsAGoodsOrder() {
        loginSeedUser();
        // The total is 9.00 + 6.50 for the goods plus 2.00 freight, giving the 17.50 asserted
        // below, and three child rows: two goods and one freight row.
        OrderDetailActivity detail = detail(buyGoods(PHONE, "1"), "1", "1");
        LinearLayout rows = (LinearLayout) detail.findViewById(R.id.order_top_contain);
        assertEquals(3, rows.getChildCount());
        assertEquals("可乐\tx3 ¥9.00", rowText(rows, 0));
        assertEquals("薯片\tx1 ¥6.50", rowText(rows, 1));
        assertEquals("运费 ¥2.00", rowText(rows, 2));
        assertEquals("合计：¥17.50", text(detail, R.id.order_totalPrice_txt));
        assertEquals("提交成功，等待商家接单", text(detail, R.id.order_info_txt));
        assertEquals("在线支付", text(detail, R.id.order_payWay_txt));
        assertEquals("南湖大学 3栋 101", text(detail, R.id.order_address_txt));
        assertEquals(PHONE, text(detail, R.id.order_phone_txt));
        // The number text is only required to end with the order id, so any prefix before the id
        // is allowed.
        assertTrue(text(detail, R.id.order_number_txt).endsWith(detail.getIntent().getStringExtra(Constant.Key.ORDER_ID_KEY)));
        assertEquals(View.GONE, detail.findViewById(R.id.order_start_contain).getVisibility());
        assertEquals("订单已提交", panelText(detail, 0));
    }

    @Test
    public void rateACompletedOrder() {
        loginSeedUser();
        // The first completed order is rated straight at the server, so only the second, newer one
        // at row 0 still offers the rating button.
        rateByPost(completedOrder(PHONE), PHONE);
        completedOrder(PHONE);
        PullListView list = ordersList(ordersTab());
        row(list, 0).findViewById(R.id.order_evaluate_btn).performClick();
        EvaluateActivity rate = Robolectric.buildActivity(EvaluateActivity.class, nextActivity()).setup().get();
        ((RatingBar) rate.findViewById(R.id.evaluate_score_bar)).setRating(4);
        // nanoTime makes the text unique, so newestComment can only match if this very submission
        // was stored.
        String words = "送得很快 " + System.nanoTime();
        ((EditText) rate.findViewById(R.id.evalutate_content_edt)).setText(words);
        rate.findViewById(R.id.evaluate_commit_btn).performClick();
        assertEquals("评价成功", waitForToast());
        assertTrue(rate.isFinishing());
        // The score is sent as the float 4 from the RatingBar, but the server is expected to store
        // it as the string "4".
        JsonObject newest = newestComment();
        assertEquals(words, newest.get("content").getAsString());
        assertEquals("4", newest.get("score").getAsString());
        // The row is read again inside the loop because the list reloads after rating, and the
        // button strip must disappear once the order counts as rated.
        waitUntil(() -> count(list) > 0
                && row(list, 0).findViewById(R.id.order_function_contain).getVisibility() == View.GONE);
    }

    @Test
    public void loginGateAndLoginLogoutBroadcasts() {
        // No user is logged in yet, so the tab shows the login prompt instead of the list.
        MainActivity main = ordersTab();
        PullListView list = (PullListView) main.findViewById(R.id.order_date_list);
        assertEquals(View.GONE, list.getVisibility());
        main.findViewById(R.id.order_gotoLogin_btn).performClick();
        assertEquals(LoginActivity.class.getName(), nextActivity().getComponent().getClassName());

        loginSeedUser();
        buyGoods(PHONE, "2");
        main.sendBroadcast(new Intent(Constant.ReceiverAction.LOGIN_SUCCEED));
        // The adapter is null until the first load, and count would fail on it, so the wait checks
        // for null first.
        waitUntil(() -> list.getAdapter() != null && count(list) > 0);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.order_login_contain).getVisibility());

        main.sendBroadcast(new Intent(Constant.ReceiverAction.LOGOUT_SUCCEED));
        // The logout broadcast is handled synchronously on the main looper, so one idle suffices
        // and no polling is needed.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, count(list));
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.order_login_contain).getVisibility());
        assertFalse(Constant.User.isLogin());

        // after a first load that failed, logout and a later login still work on the list
        loginSeedUser();
        // A one-element array lets the lambda hand the activity out, since a local captured by a
        // lambda must be effectively final.
        MainActivity[] failed = new MainActivity[1];
        ShadowToast.reset();
        whileServerFails(() -> {
            failed[0] = ordersTab();
            assertEquals("网络异常", waitForToast());
        });
        failed[0].sendBroadcast(new Intent(Constant.ReceiverAction.LOGOUT_SUCCEED));
        idle();
        loginSeedUser();
        failed[0].sendBroadcast(new Intent(Constant.ReceiverAction.LOGIN_SUCCEED));
        // ordersList only returns once rows appear, so this line is the assertion that the failed
        // activity still loads after logout and login.
        ordersList(failed[0]);
    }

    @Test
    public void buttonsFollowTheOrderState() {
        String phone = newUser();
        // Orders are created oldest first: a rated completed order, a cancelled one, an unrated
        // completed one, a ticket moved one state forward, and a new goods order; the list shows
        // them in reverse, as rows 4 down to 0.
        rateByPost(completedOrder(phone), phone);
        String cancelled = buyGoods(phone, "2");
        post("Order/cancelOrder", "id", cancelled, "phone", phone);
        String done = completedOrder(phone);
        String delivering = buyTicket(phone);
        SERVER.advanceOrder(delivering);
        buyGoods(phone, "2");
        PullListView list = ordersList(ordersTab());
        // Five orders fit within the first page of ten, so all are loaded at once.
        assertEquals(5, count(list));
        assertButtons(row(list, 0), "订单未配送", R.id.order_cancel_btn);
        assertButtons(row(list, 1), "订单配送中", R.id.order_sure_btn);
        assertButtons(row(list, 2), "订单已完成", R.id.order_evaluate_btn);
        // A shownButton of 0 means the whole button strip must be gone.
        assertButtons(row(list, 3), "订单已取消", 0);
        assertButtons(row(list, 4), "订单已完成", 0);

        // Confirming receipt moves the ticket from delivering to done, server state "3", which
        // then offers rating.
        row(list, 1).findViewById(R.id.order_sure_btn).performClick();
        waitUntil(() -> text(row(list, 1), R.id.order_state_txt).equals("订单已完成"));
        assertButtons(row(list, 1), "订单已完成", R.id.order_evaluate_btn);
        assertEquals("3", serverOrder(phone, delivering).get("state").getAsString());

        row(list, 2).findViewById(R.id.order_evaluate_btn).performClick();
        Intent rate = nextActivity();
        assertEquals(EvaluateActivity.class.getName(), rate.getComponent().getClassName());
        assertEquals(done, rate.getStringExtra(Constant.Key.ORDER_ID_KEY));
        assertEquals("1", rate.getStringExtra(Constant.Key.SHOP_ID_KEY));
    }

    @Test
    public void cancelAsksFirstAndRefundsOnlinePaymentsOnly() {
        // The three orders land in rows 2, 1 and 0 in reverse order of purchase: online at row 2,
        // accepted at row 1, cash at row 0.
        String phone = newUser();
        String online = buyGoods(phone, "1");
        String accepted = buyGoods(phone, "1");
        String cash = buyGoods(phone, "2");
        MainActivity main = ordersTab();
        // The personal tab is opened once so its balance view exists and can be watched later for
        // the refund.
        main.findViewById(R.id.main_personal_contain).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView balance = (TextView) main.findViewById(R.id.personal_balance_text);
        assertEquals("¥0.00", balance.getText().toString());
        main.findViewById(R.id.main_order_contain).performClick();
        PullListView list = ordersList(main);

        row(list, 2).findViewById(R.id.order_cancel_btn).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertEquals("亲真的要取消订单吗？", ((TextView) ask.findViewById(R.id.dialog_content_txt)).getText().toString());
        // Dismissing the dialog must not send anything, so the server state stays "1".
        ask.findViewById(R.id.dialog_cancel_btn).performClick();
        assertFalse(ask.isShowing());
        assertEquals("1", serverOrder(phone, online).get("state").getAsString());

        row(list, 2).findViewById(R.id.order_cancel_btn).performClick();
        ask.findViewById(R.id.dialog_sure_btn).performClick();
        waitUntil(() -> text(row(list, 2), R.id.order_state_txt).equals("订单已取消"));
        assertEquals(View.GONE, row(list, 2).findViewById(R.id.order_function_contain).getVisibility());
        // Cancelling the online order refunds its 17.50 total, which the personal tab's balance
        // picks up.
        waitUntil(() -> balance.getText().toString().equals("¥17.50"));

        row(list, 0).findViewById(R.id.order_cancel_btn).performClick();
        ask.findViewById(R.id.dialog_sure_btn).performClick();
        waitUntil(() -> text(row(list, 0), R.id.order_state_txt).equals("订单已取消"));
        // The cash order is cancelled to state "4", but the balance stays 17.50, so no refund was
        // made for it.
        assertEquals("17.50", post("User/getBalance", "phone", phone).get("result").getAsString());
        assertEquals("4", serverOrder(phone, cash).get("state").getAsString());

        // The server moves the order to state "2" while the list still shows the stale undelivered
        // row, so the cancel is refused by the server.
        SERVER.advanceOrder(accepted);
        row(list, 1).findViewById(R.id.order_cancel_btn).performClick();
        ask.findViewById(R.id.dialog_sure_btn).performClick();
        waitUntil(() -> "取消失败".equals(ShadowToast.getTextOfLatestToast())); // after the me tab's "刷新余额"
        assertEquals("订单未配送", text(row(list, 1), R.id.order_state_txt));
        assertEquals("2", serverOrder(phone, accepted).get("state").getAsString());
    }

    @Test
    public void listPagesRefreshesAndReloadsFromTheFirstPage() {
        String phone = newUser();
        // Eleven orders make one full page of ten plus one on the second page.
        for (int i = 0; i < 11; i++) {
            buyGoods(phone, "2");
        }
        MainActivity main = ordersTab();
        PullListView list = ordersList(main);
        assertEquals(10, count(list));
        View more = list.findViewById(R.id.footer_content);
        more.performClick();
        waitUntil(() -> count(list) == 11);
        ShadowToast.reset();
        // A further page request finds nothing, shows a toast and leaves the count at 11.
        more.performClick();
        assertEquals("没有数据咯！", waitForToast());
        assertEquals(11, count(list));

        // The twelfth order makes it visible that the refresh reloads page one: 10 rows, newest
        // first, then a page request brings 12.
        buyGoods(phone, "2");
        // The list is laid out again so the drag meets a measured header before the gesture.
        relayout(list);
        drag(list);
        scrollUp(list);
        // Ten rows after a refresh show that earlier pages were dropped, not appended to.
        waitUntil(() -> count(list) == 10 && text(row(list, 0), R.id.order_state_txt).equals("订单未配送"));

        more.performClick();
        waitUntil(() -> count(list) == 12);
        // the rating and order screens send the login broadcast, which reloads the list
        main.sendBroadcast(new Intent(Constant.ReceiverAction.LOGIN_SUCCEED));
        waitUntil(() -> count(list) == 10);
    }

    @Test
    public void refreshingAGoodsDetailReloadsTheOrdersTabOnce() {
        String phone = newUser();
        String id = buyGoods(phone, "2");
        PullListView list = ordersList(ordersTab());
        // One order means one row, the baseline before the detail refresh.
        waitUntil(() -> count(list) == 1);
        buyGoods(phone, "2");
        // the detail's refresh sends the login broadcast, which reloads the list
        refresh(detail(id, "0", "1"));
        waitUntil(() -> count(list) >= 2);
        // After pending work settles, the count must still be exactly 2; anything more would mean
        // the reload ran more than once.
        settle();
        assertEquals(2, count(list));
    }

    @Test
    public void ticketDetailFollowsTheStatesOnPullToRefresh() {
        loginSeedUser();
        String id = buyTicket(PHONE);
        OrderDetailActivity detail = detail(id, "1", "2");
        LinearLayout rows = (LinearLayout) detail.findViewById(R.id.order_top_contain);
        // A ticket order has a single goods row: the route, count and price, with no freight row.
        assertEquals(1, rows.getChildCount());
        assertEquals("北门-高铁南站东广场\tx2 ¥50.0", rowText(rows, 0));
        assertEquals("合计：¥50.00", text(detail, R.id.order_totalPrice_txt));
        assertEquals("2027-01-16 08:00", text(detail, R.id.order_start_txt));
        assertEquals(View.GONE, detail.findViewById(R.id.order_address_contain).getVisibility());
        assertEquals("商家接单", panelText(detail, 1));
        View again = detail.findViewById(R.id.order_again_btn);
        // The buy-again button stays hidden until the order is finished.
        assertEquals(View.GONE, again.getVisibility());

        // Each advanceOrder moves the ticket one state on the server; the detail only shows it
        // after a pull-to-refresh.
        SERVER.advanceOrder(id);
        refresh(detail);
        waitUntil(() -> text(detail, R.id.order_info_txt).equals("商家已接单，正在送货"));
        assertEquals("商家已接单", panelText(detail, 1));
        SERVER.advanceOrder(id);
        refresh(detail);
        waitUntil(() -> text(detail, R.id.order_info_txt).equals("订单已成功交易"));
        // The second advance reaches the final state, whose third panel step is shown and the
        // buy-again button appears.
        assertEquals("已乘车", panelText(detail, 2));
        assertEquals(1, rows.getChildCount());
        assertEquals(View.VISIBLE, again.getVisibility());

        again.performClick();
        Intent buy = nextActivity();
        assertEquals(CarActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals("2", buy.getStringExtra(Constant.Key.SELLER_TYPE_KEY));
        assertEquals("2", buy.getStringExtra(Constant.Key.SHOP_ID_KEY));
    }

    @Test
    public void goodsDetailEndStates() {
        loginSeedUser();
        // A completed goods order shows the end text, and its buy-again button leads to the
        // commodity screen of shop 1.
        String done = completedOrder(PHONE);
        OrderDetailActivity detail = detail(done, "0", "1");
        assertEquals("订单已成功交易", text(detail, R.id.order_info_txt));
        assertEquals("已收货", panelText(detail, 2));
        detail.findViewById(R.id.order_again_btn).performClick();
        Intent buy = nextActivity();
        assertEquals(CommodityActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals("1", buy.getStringExtra(Constant.Key.SHOP_ID_KEY));

        String online = buyGoods(PHONE, "1");
        post("Order/cancelOrder", "id", online, "phone", PHONE);
        detail = detail(online, "0", "1");
        assertEquals("订单已取消", text(detail, R.id.order_info_txt));
        assertEquals("订单已取消", panelText(detail, 1));
        // The online order's cancel text names the refunded 17.50, while the cash one below ends
        // without a refund sentence.
        assertEquals("抱歉，您的商品暂时缺货，商家已取消您的订单。¥17.50已退至账户余额，请到我的页面查看余额。",
                text(detail, R.id.order_infoContent_txt));

        String cash = buyGoods(PHONE, "2");
        post("Order/cancelOrder", "id", cash, "phone", PHONE);
        detail = detail(cash, "0", "1");
        assertEquals("货到付款", text(detail, R.id.order_payWay_txt));
        assertEquals("抱歉，您的商品暂时缺货，商家已取消您的订单。", text(detail, R.id.order_infoContent_txt));

        // a refresh started from code opens the header while it runs
        PullScrollView scroll = (PullScrollView) detail.findViewById(R.id.order_root_scroll);
        ScrollViewHeader header = (ScrollViewHeader) ((ViewGroup) scroll.getChildAt(0)).getChildAt(0);
        // The header starts hidden above the view, with a negative top margin.
        assertTrue(header.getTopMargin() < 0);
        scroll.startRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // computeScroll is called by hand to apply the scroll step before the margin is read.
        scroll.computeScroll();
        assertEquals(0, header.getTopMargin());
    }

    @Test
    public void ratingRefusesEmptyTextAndARatedOrder() {
        loginSeedUser();
        String id = completedOrder(PHONE);
        Bundle b = new Bundle();
        b.putString(Constant.Key.ORDER_ID_KEY, id);
        b.putString(Constant.Key.SHOP_ID_KEY, "1");
        EvaluateActivity rate = open(EvaluateActivity.class, b);
        // With no text entered, the commit is refused locally and the order stays unrated, with
        // iscomment "0".
        rate.findViewById(R.id.evaluate_commit_btn).performClick();
        assertEquals("评价不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(rate.isFinishing());
        assertEquals("0", serverOrder(PHONE, id).get("iscomment").getAsString());


        // Rating the order behind the open screen's back makes its next commit hit the
        // already-rated case.
        rateByPost(id, PHONE);
        ShadowToast.reset();
        ((EditText) rate.findViewById(R.id.evalutate_content_edt)).setText("再评一次");
        rate.findViewById(R.id.evaluate_commit_btn).performClick();
        assertEquals("该订单已经评价过了", waitForToast());
        assertFalse(rate.isFinishing());
    }

    // ---- steps ----

    private static MainActivity ordersTab() {
        // A school is saved before launch, as the main screen opens with one.
        saveSchool("南湖大学");
        MainActivity main = open(MainActivity.class, null);
        main.findViewById(R.id.main_order_contain).performClick();
        // Idling runs the tab switch and the load it starts before callers look at the list.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static PullListView ordersList(MainActivity main) {
        PullListView list = (PullListView) main.findViewById(R.id.order_date_list);
        // The list is only returned once at least one row loaded, so callers need an order to
        // exist.
        waitUntil(() -> count(list) > 0);
        return list;
    }

    private static String rowText(LinearLayout rows, int i) {
        LinearLayout row = (LinearLayout) rows.getChildAt(i);
        // The text of the first two TextViews is joined with a space; for example "可乐\tx3" and
        // "¥9.00" give "可乐\tx3 ¥9.00".
        return ((TextView) row.getChildAt(0)).getText() + " " + ((TextView) row.getChildAt(1)).getText();
    }

    /** A text of the state panel shown (its i-th step). */
    private static String panelText(OrderDetailActivity detail, int i) {
        LinearLayout states = (LinearLayout) detail.findViewById(R.id.order_state_contain);
        // Exactly one panel must be shown in the state container; the i-th child of that panel is
        // the step text returned.
        assertEquals(1, states.getChildCount());
        return ((TextView) ((LinearLayout) states.getChildAt(0)).getChildAt(i)).getText().toString();
    }

    private static void assertButtons(View row, String state, int shownButton) {
        assertEquals(state, text(row, R.id.order_state_txt));
        View buttons = row.findViewById(R.id.order_function_contain);
        // The strip is visible exactly when one button is expected.
        assertEquals(shownButton == 0 ? View.GONE : View.VISIBLE, buttons.getVisibility());
        for (int id : new int[] {R.id.order_cancel_btn, R.id.order_sure_btn, R.id.order_evaluate_btn, R.id.order_complaint_btn}) {
            // With shownButton 0, the single buttons are not checked, since the hidden strip hides
            // them all.
            if (shownButton != 0) {
                assertEquals(id == shownButton ? View.VISIBLE : View.GONE, row.findViewById(id).getVisibility());
            }
        }
    }

    /** A pull-down gesture on a pull-to-refresh view, past its threshold. */
    private static void drag(View v) {
        long t = SystemClock.uptimeMillis();
        // Four events at times t, t+20, t+40 and t+60: DOWN at y=10, MOVE at 20, MOVE at 400, and
        // UP at 400, taken from ys[min(3, 2)].
        float[] ys = {10, 20, 400};
        for (int i = 0; i < 4; i++) {
            // The first event is DOWN, the last is UP and the two in between are MOVE, all at
            // x=10.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 3 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            v.onTouchEvent(MotionEvent.obtain(t, t + 20 * i, action, 10, ys[Math.min(i, 2)], 0));
        }
    }

    /** Pulls the detail down and waits out the scroll view's one-second delay before it reloads. */
    private static void refresh(OrderDetailActivity detail) {
        drag(detail.findViewById(R.id.order_root_scroll));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Rates an order of shop 1 straight at the server, as from another phone. */
    private static void rateByPost(String orderId, String phone) {
        // The comment carries the logged-in user's id from Constant.User, so a user must be logged
        // in first.
        post("Comment/doComment", "orderid", orderId, "shopid", "1", "userid", Constant.User.getId(),
                "userphone", phone, "score", "5", "content", "先评的一单");
    }

    private static JsonObject newestComment() {
        // The first entry on page 1 of shop 1's comments is taken as the newest.
        return post("Comment/getCommentById", "sid", "1", "page", "1").getAsJsonArray("result").get(0).getAsJsonObject();
    }

    private static JsonObject serverOrder(String phone, String id) {
        // Only page 1 of the user's orders is searched, so the order must be among them.
        for (JsonElement o : post("Order/getUserOrder", "phone", phone, "page", "1").getAsJsonArray("result")) {
            if (o.getAsJsonObject().get("id").getAsString().equals(id)) {
                return o.getAsJsonObject();
            }
        }
        // An unknown id fails the test instead of returning null.
        throw new AssertionError("no order " + id);
    }

    private static ListAdapter orders(PullListView list) {
        // The list wraps its adapter with header and footer rows, so counts and row indexes are
        // read from the wrapped adapter; a null adapter here throws.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private static int count(PullListView list) {
        return orders(list).getCount();
    }

    private static View row(PullListView list, int i) {
        // No view is passed in for reuse, so each call builds a row from the adapter's current
        // data; tests call it again after every change instead of keeping an old row.
        return orders(list).getView(i, null, list);
    }
}
