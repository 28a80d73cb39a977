/*
 * Exercises the goods and bus-ticket ordering screens against the replacement shop server, from
 * tapping a shop in the main list through the order form to an order the server holds. Each screen
 * is built with a Robolectric controller from the intent its predecessor recorded. Every click
 * drains the main looper, and waitUntil polls wherever an answer from the server must arrive
 * first. Results are checked twice: on screen texts and toasts, and by posting straight to the
 * server's API for orders, stock and balance. Each test starts logged out, and the tests that need
 * an account log in the seed user or register a fresh one.
 */
package com.braledex.douyu;

import static com.braledex.douyu.R.id.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.braledex.douyu.global.Constant;
import com.braledex.douyu.ui.activity.AddressActivity;
import com.braledex.douyu.ui.activity.CarActivity;
import com.braledex.douyu.ui.activity.CarCommitActivity;
import com.braledex.douyu.ui.activity.CommodityActivity;
import com.braledex.douyu.ui.activity.CommodityCommitActivity;
import com.braledex.douyu.ui.activity.LoginActivity;
import com.braledex.douyu.ui.activity.MainActivity;
import com.braledex.douyu.ui.activity.OrderDetailActivity;
import com.braledex.douyu.ui.widget.AddressDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jauker.widget.BadgeView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/** Goods screen, goods order form, bus tickets and the ticket order form. */
public class OrderingTest extends AppTest {

    // ---- through the screens as the app joins them ----

    @Test
    public void goodsScreenFillsTheCartAndHandsItOn() {
        saveSchool("南湖大学");
        loginSeedUser();
        CommodityActivity goods = build(tapShop("南湖便利店"), CommodityActivity.class).get();
        // This waits for the first category's list to hold its three goods. Row 0 costs ¥3.00, so
        // four taps give the ¥12.00 that the info text checks.
        ListView drinks = shownList(goods, 3);
        // This shop's category strip holds three buttons, and the first is labelled 饮料.
        assertEquals(3, ((ViewGroup) goods.findViewById(commodity_item_list)).getChildCount());
        assertEquals("饮料", cateButton(goods, 0).getText().toString());
        // Each tap builds a fresh row view, while the count lives in the cart behind the adapter,
        // so the category badge reaches 4.
        for (int i = 0; i < 4; i++) click(row(drinks, 0), commodity_add_btn);
        assertEquals(4, badge(goods, 0).getBadgeCount());
        // The flag text shows the last change, which is +1 for the final add.
        assertEquals("+1", text(goods, commodity_flag_txt));
        assertEquals("已添加4件，¥12.00", text(goods, commodity_info_txt));
        assertTrue(goods.findViewById(commodity_pay_btn).isEnabled());
        // The cart reaches the form as JSON in an intent extra carrying the count of 4, and the
        // shop id goes along as "1".
        Intent form = form(goods, CommodityCommitActivity.class).getIntent();
        assertTrue(form.getStringExtra("order_data_key").contains("\"count\":4"));
        assertEquals("1", form.getStringExtra(Constant.Key.SHOP_ID_KEY));
    }

    @Test
    public void goodsOrderFormPlacesACashOrder() {
        // A fresh account has no address and a balance of 0.00, so the address is saved through
        // the API for the form to load.
        String phone = newUser();
        post("User/setAddress", "uid", Constant.User.getId(), "position", "西区 2 栋 101");
        // This opens shop 1 (state "1") with a ¥10.00 start price and ¥2.00 delivery, which the
        // totals below rely on.
        CommodityActivity goods = goods("1", "1", "10.00", "2.00").get();
        ListView drinks = shownList(goods, 3);
        // Four of row 2 (绿茶 at ¥3.50) make ¥14.00, which is over the start price. With ¥2.00
        // delivery, the form's total is ¥16.00.
        for (int i = 0; i < 4; i++) click(row(drinks, 2), commodity_add_btn);
        CommodityCommitActivity form = form(goods, CommodityCommitActivity.class).get();
        // The address arrives from the server after the form opens, so it is polled for rather
        // than read at once.
        waitUntil(() -> text(form, commit_address_txt).equals("西区 2 栋 101"));
        // The phone row shows the user's shortnum, not the full phone number.
        assertEquals(Constant.User.getShortnum(), text(form, commit_phone_txt));
        ViewGroup items = form.findViewById(commit_orderList_content);
        // The goods row is child 2 and delivery is child 3. The sum counts two children before
        // them, the one goods row, the delivery row and two children after.
        assertEquals(2 + 1 + 1 + 2, items.getChildCount());
        assertEquals("绿茶", text(items.getChildAt(2), commit_name_txt));
        assertEquals("¥14.00", text(items.getChildAt(2), commit_price_txt));
        assertEquals("配送费", text(items.getChildAt(3), commit_name_txt));
        assertEquals("总价: ¥16.00", text(form, commit_totalPrice_txt));
        // The pay way tagged "2" is the one the server records as paytype 2, which is checked on
        // the order below.
        click(payWay(form, "2"));
        click(form, commit_sure_btn);
        // Placing the order starts the detail screen, and waitForActivity polls until that intent
        // is recorded, then checks its class.
        Intent detail = waitForActivity(OrderDetailActivity.class);
        assertEquals("下单成功", ShadowToast.getTextOfLatestToast());
        // The server's copy of the order confirms that the address and pay type were sent, not
        // just shown.
        JsonObject order = post("Order/getOrderDetail", "id", detail.getStringExtra(Constant.Key.ORDER_ID_KEY))
                .getAsJsonObject("result").getAsJsonObject("orderdetail");
        assertEquals("西区 2 栋 101", order.get("address").getAsString());
        assertEquals("2", order.get("paytype").getAsString());
        assertEquals(1, orders(phone).size());
        assertTrue(form.isFinishing());
        assertTrue(goods.isFinishing());
    }

    @Test
    public void ticketLineToTicketOrder() {
        saveSchool("南湖大学");
        loginSeedUser();
        // tapShop goes through the main list, so the ticket screen gets the extras the list puts
        // rather than those built by intent().
        CarActivity car = build(tapShop("南湖校车票务"), CarActivity.class).get();
        ListView lines = lines(car);
        View line = row(lines, 0);
        assertEquals("南湖大学 → 高铁南站", text(line, car_title_txt));
        assertEquals("发车时间: 2027-01-16 08:00", text(line, car_startTime_txt));
        assertEquals("票价：¥25.00", text(line, car_price_txt));
        click(line, car_add_btn);
        assertEquals("已添加1件, ¥25.00", text(car, car_info_txt));
        // Stock is read from the server before ordering, so that the check afterwards can show
        // exactly two tickets were taken.
        int stock = stock("1");
        CarCommitActivity form = form(car, CarCommitActivity.class).get();
        // The form opens with 北门 as the boarding point.
        assertEquals("北门", text(form, commit_upcar_txt));
        // input opens the row's edit dialog, types the value and confirms, and the row's label
        // then shows it.
        input(form, commit_name_contain, "张三");
        assertEquals("张三", text(form, commit_name_txt));
        input(form, commit_phone_contain, "13912345678");
        choose(form, commit_upcar_contain, "南门");
        choose(form, commit_offCar_contain, "高铁南站西广场");
        assertEquals("高铁南站西广场", text(form, commit_offCar_txt));
        // The form starts at the one ticket chosen on the list, and add makes it 2, so the total
        // is 2 × ¥25.00 = ¥50.00.
        click(form, commit_add_btn);
        assertEquals("2", text(form, commit_count_txt));
        assertEquals("总价：¥50.00", text(form, commit_totalPrice_txt));
        click(payWay(form, "2"));
        click(form, commit_sure_btn);
        Intent detail = waitForActivity(OrderDetailActivity.class);
        JsonObject order = post("Order/getOrderDetail", "id", detail.getStringExtra(Constant.Key.ORDER_ID_KEY))
                .getAsJsonObject("result");
        assertEquals("南门", order.get("upcar").getAsString());
        assertEquals("13912345678", order.get("contact").getAsString());
        // The order takes its two tickets off the line's stock on the server.
        assertEquals(stock - 2, stock("1"));
        assertTrue(car.isFinishing());
    }

    // ---- rules, branches and error paths ----

    @Test
    public void goodsScreenGates() {
        CommodityActivity goods = goods("1", "1", "10.00", "2.00").get();
        click(row(shownList(goods, 3), 0), commodity_add_btn);
        // One ¥3.00 drink against the ¥10.00 start price leaves pay disabled, and the button shows
        // the ¥7.00 still missing.
        assertFalse(goods.findViewById(commodity_pay_btn).isEnabled());
        assertEquals("差¥7.00送", text(goods, commodity_pay_btn));
        // another category's goods are fetched by its id
        click(cateButton(goods, 1));
        ListView snacks = shownList(goods, 2);
        assertEquals("薯片", text(row(snacks, 0), commodity_name_txt));
        click(row(snacks, 0), commodity_add_btn);
        // 薯片 adds ¥6.50, so 3.00 + 6.50 = 9.50, which is ¥0.50 short.
        assertEquals("差¥0.50送", text(goods, commodity_pay_btn));
        assertEquals(1, badge(goods, 1).getBadgeCount());
        click(row(snacks, 1), commodity_add_btn);
        // Snack row 1 adds ¥5.00, giving three items at ¥14.50, which is enough to enable pay.
        assertEquals("已添加3件，¥14.50", text(goods, commodity_info_txt));
        assertTrue(goods.findViewById(commodity_pay_btn).isEnabled());
        click(cateButton(goods, 0));
        // Removing the drink leaves ¥11.50, still over ¥10.00. The first category's badge hides at
        // zero, and the label turns to 选好了.
        click(row(shownList(goods, 3), 0), commodity_reduce_btn);
        assertEquals("-1", text(goods, commodity_flag_txt));
        assertEquals(View.GONE, badge(goods, 0).getVisibility());
        assertEquals("选好了", text(goods, commodity_pay_btn));
        // not logged in: the login screen instead of the form
        click(goods, commodity_pay_btn);
        assertEquals("用户没有登陆，马上前往登陆", ShadowToast.getTextOfLatestToast());
        // nextActivity takes the recorded intent off the queue, so the null check for the resting
        // shop below sees only what its own tap started.
        assertEquals(LoginActivity.class.getName(), nextActivity().getComponent().getClassName());
        // a resting shop takes no order
        loginSeedUser();
        // Shop 3 with state "0" is resting. Four of row 1 go in before the tap, yet only the
        // resting message appears and no screen starts.
        CommodityActivity night = goods("3", "0", "20.00", "3.00").get();
        ListView bbq = shownList(night, 2);
        for (int i = 0; i < 4; i++) click(row(bbq, 1), commodity_add_btn);
        click(night, commodity_pay_btn);
        assertEquals("商家正在休息呢", ShadowToast.getTextOfLatestToast());
        assertNull(nextActivity());
    }

    @Test
    public void cartComesBackFromTheOrderForm() {
        loginSeedUser();
        CommodityActivity goods = goods("1", "1", "10.00", "2.00").get();
        ListView drinks = shownList(goods, 3);
        // The cart holds two drinks at ¥3.00 and one 薯片 at ¥6.50.
        click(row(drinks, 0), commodity_add_btn);
        click(row(drinks, 0), commodity_add_btn);
        click(cateButton(goods, 1));
        click(row(shownList(goods, 2), 0), commodity_add_btn);
        ActivityController<CommodityCommitActivity> form = form(goods, CommodityCommitActivity.class);
        ViewGroup items = form.get().findViewById(commit_orderList_content);
        // On the form, one more drink and the snack taken down to zero give 3 × 3.00 = ¥9.00, plus
        // ¥2.00 delivery, for ¥11.00. The zeroed row stays on the form, priced ¥0.00.
        click(items.getChildAt(2), commit_add_btn);
        click(items.getChildAt(3), commit_reduce_btn);
        assertEquals("3", text(items.getChildAt(2), commit_count_txt));
        assertEquals("¥0.00", text(items.getChildAt(3), commit_price_txt));
        assertEquals("总价: ¥11.00", text(form.get(), commit_totalPrice_txt));
        // Destroying the form sends the edited cart back to the goods screen. That arrives through
        // the looper, so the badge is polled.
        form.pause().stop().destroy();
        waitUntil(() -> badge(goods, 0).getBadgeCount() == 3);
        assertEquals(View.GONE, badge(goods, 1).getVisibility());
        assertEquals("已添加3件，¥9.00", text(goods, commodity_info_txt));
        // ¥10.00 − ¥9.00 leaves ¥1.00 short, so pay is gated again.
        assertEquals("差¥1.00送", text(goods, commodity_pay_btn));
        click(cateButton(goods, 0));
        // The first category's row, rebuilt from the cart, shows the count of 3.
        assertEquals("3", text(row(shownList(goods, 3), 0), commodity_count_txt));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void goodsFormChecksAndPayBranches() {
        String phone = newUser();
        ActivityController<CommodityActivity> first = goods("1", "1", "10.00", "2.00");
        CommodityActivity goods = first.get();
        ListView drinks = shownList(goods, 3);
        // A new user with balance 0.00 and no saved address buys four drinks at ¥3.00, which is
        // ¥12.00.
        for (int i = 0; i < 4; i++) click(row(drinks, 0), commodity_add_btn);
        // no address saved: the address row sends the user to the address screen
        CommodityCommitActivity form = form(goods, CommodityCommitActivity.class).get();
        click(form, commit_address_contain);
        waitForActivity(AddressActivity.class);
        assertEquals("没找到地址，前往设置", ShadowToast.getTextOfLatestToast());
        click(payWay(form, "2"));
        // With the phone filled in, the empty address is reported. Once the phone is cleared too,
        // the phone message comes instead, so the phone is checked before the address.
        click(form, commit_sure_btn);
        assertEquals("收货地址不能为空", ShadowToast.getTextOfLatestToast());
        input(form, commit_phone_contain, "");
        click(form, commit_sure_btn);
        assertEquals("手机号码不能为空", ShadowToast.getTextOfLatestToast());

        // Two addresses are saved. The next form shows the first, and choose switches to the
        // second.
        post("User/setAddress", "uid", Constant.User.getId(), "position", "东区 1 栋");
        post("User/setAddress", "uid", Constant.User.getId(), "position", "西区 9 栋");
        CommodityCommitActivity online = form(goods, CommodityCommitActivity.class).get();
        waitUntil(() -> text(online, commit_address_txt).equals("东区 1 栋"));
        choose(online, commit_address_contain, "西区 9 栋");
        assertEquals("西区 9 栋", text(online, commit_address_txt));
        // online with balance 0.00: the rest goes to the pay stand-in, which answers unpaid
        click(online, commit_calculate_btn);
        // The pay info shows what is left after the balance: ¥12.00 of goods plus ¥2.00 delivery
        // is ¥14.00, all still due because the balance is 0.00.
        assertEquals(View.VISIBLE, online.findViewById(commit_payInfo_contain).getVisibility());
        assertEquals("¥14.00", text(online, commit_reallyCost_txt));
        // Clearing the toasts makes waitForToast wait for the payment's answer instead of
        // returning an earlier toast.
        ShadowToast.reset();
        click(online, commit_sure_btn);
        assertEquals("支付失败", waitForToast());
        assertEquals(0, orders(phone).size());
        // paid online: the order is placed
        PayTask.setAnswer("9000", "ok");
        try {
            click(online, commit_sure_btn);
            waitForActivity(OrderDetailActivity.class);
        } finally {
            PayTask.setAnswer(null, null);
        }
        assertTrue(goods.isFinishing());
        // The first goods screen is torn down before another one opens.
        first.pause().stop().destroy();
        JsonObject paid = orders(phone).get(0).getAsJsonObject();
        assertEquals("14.00", paid.get("price").getAsString());
        // a cancelled online order is refunded to the balance, which then covers the next order
        post("Order/cancelOrder", "phone", phone, "id", paid.get("id").getAsString());
        // Cancelling refunds ¥14.00, and the balance is read back from the server into the app's
        // user before the next screen opens.
        Constant.User.setBalance(post("User/getBalance", "phone", phone).get("result").getAsString());
        goods = goods("1", "1", "10.00", "2.00").get();
        drinks = shownList(goods, 3);
        // Four of row 1 at ¥2.00 plus one drink at ¥3.00 make ¥11.00, and ¥2.00 delivery brings it
        // to ¥13.00. The ¥14.00 balance covers it, so ¥0.00 is left to pay and ¥1.00 remains on
        // both the server and the app.
        for (int i = 0; i < 4; i++) click(row(drinks, 1), commodity_add_btn);
        click(row(drinks, 0), commodity_add_btn);
        CommodityCommitActivity covered = form(goods, CommodityCommitActivity.class).get();
        click(covered, commit_calculate_btn);
        assertEquals("¥0.00", text(covered, commit_reallyCost_txt));
        click(covered, commit_sure_btn);
        waitForActivity(OrderDetailActivity.class);
        assertEquals(2, orders(phone).size());
        assertEquals("1.00", post("User/getBalance", "phone", phone).get("result").getAsString());
        assertEquals(1f, Constant.User.getBalance(), 0.001f);
    }

    @Test
    public void ticketRules() {
        String phone = newUser();
        // This opens ticket shop 2 directly, with no start or delivery price extras.
        CarActivity car = build(intent(CarActivity.class, "2", "2", null, null), CarActivity.class).get();
        ListView lines = lines(car);
        click(car, car_pay_btn);
        assertEquals("不能没选择或多选车队", ShadowToast.getTextOfLatestToast());
        // Row 2 is sold out, so its add is refused with a toast naming 0 tickets and its count
        // stays 0.
        View soldOut = row(lines, 2);
        click(soldOut, car_add_btn);
        assertEquals("车票只剩下0张，不能再多了哦", ShadowToast.getTextOfLatestToast());
        assertEquals("0", text(soldOut, car_count_txt));
        click(row(lines, 0), car_add_btn);
        View second = row(lines, 1);
        click(second, car_add_btn);
        // Toasts are cleared so that the check below proves the two-line refusal raised a fresh
        // toast, since a missing toast would read as null.
        ShadowToast.reset();
        click(car, car_pay_btn);
        assertEquals("不能没选择或多选车队", ShadowToast.getTextOfLatestToast());
        // Going back to one line lets the pay tap open the form.
        click(second, car_reduce_btn);
        int stock = stock("1");
        ActivityController<CarCommitActivity> controller = form(car, CarCommitActivity.class);
        CarCommitActivity form = controller.get();
        // The form starts at 1, so stock − 1 taps reach the stock and the last tap is refused.
        // With 5 left, taps 1–4 reach 5 and the fifth shows the toast.
        for (int i = 0; i < stock; i++) click(form, commit_add_btn);
        assertEquals("车票只剩下" + stock + "张，不能再多了哦", ShadowToast.getTextOfLatestToast());
        assertEquals(String.valueOf(stock), text(form, commit_count_txt));
        // Reducing the same number of times brings the count to 0, which sure refuses.
        for (int i = 0; i < stock; i++) click(form, commit_reduce_btn);
        click(payWay(form, "2"));
        click(form, commit_sure_btn);
        assertEquals("商品数量不能为0", ShadowToast.getTextOfLatestToast());
        click(form, commit_add_btn);
        input(form, commit_phone_contain, "");
        click(form, commit_sure_btn);
        assertEquals("手机号码不能为空", ShadowToast.getTextOfLatestToast());
        input(form, commit_phone_contain, phone);
        // A second add brings the count to 2 for the payment below.
        click(form, commit_add_btn);
        // online with no balance: the pay stand-in answers unpaid and no order is placed
        click(payWay(form, "1"));
        // Paying online with a balance of 0.00 leaves the whole 2 × ¥25.00 = ¥50.00 to pay.
        click(form, commit_calculate_btn);
        assertEquals("¥50.00", text(form, commit_reallyCost_txt));
        ShadowToast.reset();
        click(form, commit_sure_btn);
        // The payment's answer arrives after the click returns, so the toast is polled for.
        waitUntil(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, orders(phone).size());
        // back on the ticket list, the line keeps the count chosen on the form
        controller.pause().stop().destroy();
        // Destroying the form hands its count of 2 back to the list, shown as two tickets for
        // ¥50.00.
        waitUntil(() -> text(car, car_info_txt).equals("已添加2件, ¥50.00"));
        // a resting ticket shop takes no order
        CarActivity resting = build(intent(CarActivity.class, "4", "0", null, null), CarActivity.class).get();
        click(row(lines(resting), 0), car_add_btn);
        click(resting, car_pay_btn);
        assertEquals("商家正在休息呢", ShadowToast.getTextOfLatestToast());
        assertNull(nextActivity());
    }

    // Buy again opens these screens with no start price or pay ways: the goods screen
    // takes no start price and the forms show every pay way.
    @Test
    public void buyAgainOrdersGoodsAndTicketsWithoutTheShopsSettings() {
        String phone = newUser();
        post("User/setAddress", "uid", Constant.User.getId(), "position", "西区 2 栋 101");
        // completedOrder advances the order twice on the server before its detail screen opens,
        // and buy again there starts the goods screen.
        CommodityActivity goods = build(buyAgain(completedOrder(phone), "0", "1"), CommodityActivity.class).get();
        // the screen's gate is off; the server still holds the shop's ¥10.00 start price
        for (int i = 0; i < 4; i++) click(row(shownList(goods, 3), 0), commodity_add_btn);
        assertEquals("选好了", text(goods, commodity_pay_btn));
        CommodityCommitActivity form = form(goods, CommodityCommitActivity.class).get();
        waitUntil(() -> text(form, commit_address_txt).equals("西区 2 栋 101"));
        View item = ((ViewGroup) form.findViewById(commit_orderList_content)).getChildAt(2);
        // Taking the only goods row down to zero is refused, and adding the four back lets the
        // order through.
        for (int i = 0; i < 4; i++) click(item, commit_reduce_btn);
        click(payWay(form, "2"));
        click(form, commit_sure_btn);
        assertEquals("没有买商品呢亲", ShadowToast.getTextOfLatestToast());
        for (int i = 0; i < 4; i++) click(item, commit_add_btn);
        click(form, commit_sure_btn);
        waitForActivity(OrderDetailActivity.class);

        String ticket = buyTicket(phone);
        // The ticket order is advanced in the same way, then bought again through its detail with
        // tid "1" and seller type "2".
        SERVER.advanceOrder(ticket);
        SERVER.advanceOrder(ticket);
        CarActivity car = build(buyAgain(ticket, "1", "2"), CarActivity.class).get();
        click(row(lines(car), 0), car_add_btn);
        CarCommitActivity tickets = form(car, CarCommitActivity.class).get();
        click(payWay(tickets, "2"));
        click(tickets, commit_sure_btn);
        waitForActivity(OrderDetailActivity.class);
        // The four orders are the completed goods order, its repeat, the ticket order and its
        // repeat.
        assertEquals(4, orders(phone).size());
    }

    // ---- helpers ----

    /** Taps buy again on a completed order's detail; returns the shop screen it starts. */
    private static Intent buyAgain(String id, String tid, String type) {
        // detail waits until the order is shown before buy again is tapped, and the returned
        // intent is the one that tap recorded.
        click(detail(id, tid, type), order_again_btn);
        return nextActivity();
    }

    /** Opens the main screen's shop list and taps the named shop; returns the screen it starts. */
    private static Intent tapShop(String name) {
        ListView shops = open(MainActivity.class, null).findViewById(shop_data_list);
        // The list is polled until it holds more than two entries, so that the server's shops have
        // arrived.
        waitUntil(() -> shops.getAdapter() != null && shops.getAdapter().getCount() > 2);
        Adapter adapter = shops.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Entries of negative view type are skipped. Every other row is built fresh and
            // matched on its shop name.
            View row = adapter.getItemViewType(i) < 0 ? null : adapter.getView(i, null, shops);
            if (row != null && name.equals(text(row, shop_name_txt))) {
                click(row, shop_item_contain);
                return nextActivity();
            }
        }
        throw new AssertionError("no shop " + name);
    }

    /** A shop screen opened with the extras the shop list puts (shop id, type, open state, prices). */
    private static Intent intent(Class<?> cls, String id, String state, String start, String post) {
        Bundle b = new Bundle();
        // The seller type follows the screen: "2" for the ticket screen and "1" for goods. Pay
        // types "1,2" allow both pay ways on the form.
        b.putString(Constant.Key.SELLER_TYPE_KEY, cls == CarActivity.class ? "2" : "1");
        b.putString(Constant.Key.SHOP_ID_KEY, id);
        b.putString("shop_state_key", state);
        b.putString(Constant.Key.SELLER_NAME_KEY, "shop " + id);
        b.putString(Constant.Key.PAY_TYPE_KEY, "1,2");
        b.putString("start_price", start);
        b.putString("post_price", post);
        return new Intent(org.robolectric.RuntimeEnvironment.getApplication(), cls).putExtras(b);
    }

    private static ActivityController<CommodityActivity> goods(String id, String state, String start, String post) {
        return build(intent(CommodityActivity.class, id, state, start, post), CommodityActivity.class);
    }

    private static <T extends Activity> ActivityController<T> build(Intent intent, Class<T> cls) {
        // This fails early when the recorded intent targets another screen, instead of building
        // the wrong activity.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup();
    }

    /** Taps the pay button of a goods or ticket screen and opens the order form it starts. */
    private static <T extends Activity> ActivityController<T> form(Activity from, Class<T> cls) {
        // The pay button id depends on the screen type. The tap's intent is then taken off the
        // queue, so each call consumes one started activity.
        click(from, from instanceof CarActivity ? car_pay_btn : commodity_pay_btn);
        return build(nextActivity(), cls);
    }

    /** The list of the category now shown, once it has n goods. */
    private static ListView shownList(Activity a, int n) {
        ViewGroup frame = a.findViewById(commodity_contain_contain);
        // A one-element array lets the polling lambda hand back the list, because captured locals
        // must be effectively final.
        ListView[] found = new ListView[1];
        waitUntil(() -> {
            for (int i = 0; i < frame.getChildCount(); i++) {
                View v = frame.getChildAt(i);
                ListView l = v.findViewById(commodity_data_list);
                // A list counts only when its category page is visible and holds exactly n goods,
                // so a hidden or still-loading page is passed over. If several match, the last one
                // wins.
                if (v.getVisibility() == View.VISIBLE && l != null && l.getAdapter() != null
                        && l.getAdapter().getCount() == n) {
                    found[0] = l;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static ListView lines(CarActivity car) {
        ListView lines = car.findViewById(car_data_list);
        waitUntil(() -> lines.getAdapter() != null);
        return lines;
    }

    private static TextView cateButton(Activity a, int i) {
        return ((ViewGroup) a.findViewById(commodity_item_list)).getChildAt(i).findViewById(commodity_commodityItem_btn);
    }

    private static BadgeView badge(Activity a, int i) {
        // The category's badge is kept as the button's tag.
        return (BadgeView) cateButton(a, i).getTag();
    }

    private static RadioButton payWay(Activity form, String tag) {
        // Pay ways are found by their tag, "1" or "2".
        return form.findViewById(commit_payWay_group).findViewWithTag(tag);
    }

    private static void input(Activity form, int rowId, String value) {
        click(form, rowId);
        // The dialog opened by the row is the latest one shown.
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(dialog_content_edt)).setText(value);
        click(d.findViewById(dialog_sure_btn));
    }

    private static void choose(Activity form, int rowId, String option) {
        click(form, rowId);
        // Unlike input, choose waits until the latest dialog is an AddressDialog rather than
        // taking whatever dialog is latest.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AddressDialog);
        Dialog d = ShadowDialog.getLatestDialog();
        RadioGroup g = d.findViewById(dialog_address_group);
        // This compares the first option's text size with the mTextSize dimension in pixels.
        assertEquals(form.getResources().getDimension(R.dimen.mTextSize), ((TextView) g.getChildAt(0)).getTextSize(), 0.01f);
        for (int i = 0; i < g.getChildCount(); i++) {
            // Every option whose text matches is clicked. A name with no match clicks none, and
            // the dialog is still confirmed.
            if (option.equals(((TextView) g.getChildAt(i)).getText().toString())) click(g.getChildAt(i));
        }
        click(d.findViewById(dialog_sure_btn));
    }

    private static Intent waitForActivity(Class<?> cls) {
        Intent[] next = new Intent[1];
        // This polls the started-activity queue, and the assignment inside the lambda keeps the
        // intent it found.
        waitUntil(() -> (next[0] = nextActivity()) != null);
        assertEquals(cls.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    private static View row(ListView list, int i) {
        // Each call builds a new row view with no old view to reuse, and taps on it reach the
        // handlers the adapter set.
        return list.getAdapter().getView(i, null, list);
    }

    private static void click(View v) {
        v.performClick();
        // Draining the main looper after each click runs the work that the click posted before the
        // next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(Activity a, int id) {
        click(a.findViewById(id));
    }

    private static void click(View parent, int id) {
        click(parent.findViewById(id));
    }

    /** Tickets left on a line of shop 2, as the server has them. */
    private static int stock(String line) {
        // This asks the server for shop 2's lines and returns the count of the line with the given
        // id.
        for (JsonElement e : post("Order/getGoodsList", "sellerid", "2").getAsJsonArray("result")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(line)) {
                return e.getAsJsonObject().get("count").getAsInt();
            }
        }
        throw new AssertionError("no line " + line);
    }

    private static JsonArray orders(String phone) {
        // Only the first page of the user's orders is read.
        return post("Order/getUserOrder", "phone", phone, "page", "1").getAsJsonArray("result");
    }
}
