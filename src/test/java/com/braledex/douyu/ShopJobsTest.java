/*
 * End-to-end Robolectric tests that walk the shop side of the app against the test server: school
 * choice, main tabs, the shop list with its banner, filters and paging, shop search, shop detail
 * and the comment list. Each test opens real activities, clicks views, and reads back adapters,
 * toasts and the next started intent. The helpers at the end wrap these steps, and shops() unwraps
 * header and footer adapters so counts cover only data rows. Loads that finish later are awaited
 * through waitUntil conditions. The first group follows the screens in the order the app links
 * them; the second checks paging, retry after failure, combined filters and back handling.
 */
package com.braledex.douyu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.braledex.douyu.global.Constant;
import com.braledex.douyu.ui.activity.BannerActivity;
import com.braledex.douyu.ui.activity.CarActivity;
import com.braledex.douyu.ui.activity.CheckEvaluateActivity;
import com.braledex.douyu.ui.activity.CommodityActivity;
import com.braledex.douyu.ui.activity.MainActivity;
import com.braledex.douyu.ui.activity.SchoolActivity;
import com.braledex.douyu.ui.activity.SearchActivity;
import com.braledex.douyu.ui.activity.ShopDetailActivity;
import com.braledex.douyu.ui.activity.StartActivity;
import com.braledex.douyu.ui.fragment.ShopFragment;
import com.braledex.douyu.ui.widget.PullListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** School, main tabs, shop list, search, shop detail and comments. */
public class ShopJobsTest extends AppTest {

    // ---- through the screens as the app joins them ----

    @Test
    public void schoolListSearchAndPickOpensMain() {
        Bundle from = new Bundle();
        // Marks the start screen as the caller. On this path, picking a school goes on to
        // MainActivity.
        from.putString(Constant.Key.PREVIOUS_NAME, StartActivity.class.getSimpleName());
        SchoolActivity school = open(SchoolActivity.class, from);
        ListView list = school.findViewById(R.id.school_data_list);
        waitUntil(() -> list.getAdapter() != null);
        // The server's school list holds three entries.
        assertEquals(3, list.getAdapter().getCount());
        type(school, R.id.school_searchKey_edt, "东山");
        click(school, R.id.school_search_txt);
        // The count changes right after the click, with no wait, so searching filters the list
        // already loaded.
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        // The picked name is saved under SCHOOL_KEY. The shop list reads it later.
        assertEquals("东山学院", prefs().getString(Constant.SharedPreferencesKey.SCHOOL_KEY, ""));
        opened(MainActivity.class);
        assertTrue(school.isFinishing());
    }

    @Test
    public void mainTabsSwitchFragmentsAndIcons() {
        saveSchool("南湖大学");
        MainActivity main = open(MainActivity.class, null);
        assertTrue(main.findViewById(R.id.shop_data_list).isShown());
        click(main, R.id.main_order_contain);
        idle();
        assertTrue(main.findViewById(R.id.order_gotoLogin_btn).isShown());
        assertFalse(main.findViewById(R.id.shop_data_list).isShown());
        // icon() reads the first child of the tab container. The pressed drawable shows which tab
        // is active.
        assertEquals(R.drawable.main_order_press, icon(main, R.id.main_order_contain));
        click(main, R.id.main_personal_contain);
        idle();
        assertTrue(main.findViewById(R.id.personal_about_btn).isShown());
        assertEquals(R.drawable.main_personal_perss, icon(main, R.id.main_personal_contain));
        click(main, R.id.main_shop_contain);
        idle();
        assertTrue(main.findViewById(R.id.shop_data_list).isShown());
        assertEquals(R.drawable.main_shop_press, icon(main, R.id.main_shop_contain));
        // Leaving a tab puts back its plain icon.
        assertEquals(R.drawable.main_personal, icon(main, R.id.main_personal_contain));
    }

    @Test
    public void shopListShowsSchoolShopsAndOpensThem() {
        MainActivity main = mainOf("南湖大学");
        ListView list = main.findViewById(R.id.shop_data_list);
        // The first load fills exactly one page of PAGE shops.
        assertEquals(PAGE, shops(list).getCount());
        assertEquals("南湖大学", text(main, R.id.shop_school_txt));
        // the banner: a dot per page, lit as the pages turn; a tap opens the notice; it closes
        ViewPager banner = (ViewPager) main.findViewById(R.id.banner_content_pager);
        LinearLayout dots = (LinearLayout) main.findViewById(R.id.banner_dots_contain);
        assertEquals(3, dots.getChildCount());
        banner.setCurrentItem(2);
        // One dot per banner page. Turning to page 2 lights that dot and dims dot 0.
        assertEquals(R.drawable.state_ok, image(dots.getChildAt(2)));
        assertEquals(R.drawable.state_null, image(dots.getChildAt(0)));
        banner.getChildAt(0).performClick();
        Intent notice = opened(BannerActivity.class);
        BannerActivity web = Robolectric.buildActivity(BannerActivity.class, notice).setup().get();
        // The notice screen loads notice.html relative to the test server's base URL.
        assertEquals(SERVER.getBaseUrl() + "notice.html",
                shadowOf((WebView) web.findViewById(R.id.notify_web)).getLastLoadedUrl());
        int headers = list.getHeaderViewsCount();
        click(main, R.id.banner_close_btn);
        // The banner sits in the list as a header, so closing it removes one header view.
        assertEquals(headers - 1, list.getHeaderViewsCount());
        // school and search buttons
        click(main, R.id.shop_location_btn);
        Intent school = opened(SchoolActivity.class);
        // The school screen is told it was opened from the shop list. The later test shows this
        // makes a pick finish without opening MainActivity.
        assertEquals(ShopFragment.class.getSimpleName(), school.getStringExtra(Constant.Key.PREVIOUS_NAME));
        click(main, R.id.shop_search_btn);
        opened(SearchActivity.class);
        // a goods shop, a ticket shop, a resting one (its screen gates the order)
        Intent goods = clickShop(list, "南湖便利店", CommodityActivity.class);
        assertEquals("1", goods.getStringExtra(Constant.Key.SHOP_ID_KEY));
        Intent tickets = clickShop(list, "南湖校车票务", CarActivity.class);
        // A ticket shop goes to CarActivity, not to the goods screen, and carries seller type "2".
        assertEquals("2", tickets.getStringExtra(Constant.Key.SELLER_TYPE_KEY));
        assertNull(ShadowToast.getTextOfLatestToast());
        Intent rest = clickShop(list, "夜宵烧烤铺", CommodityActivity.class);
        assertEquals("商家正在休息呢", ShadowToast.getTextOfLatestToast());
        // A resting shop still opens the goods screen. It shows a resting toast and passes state
        // "0".
        assertEquals("0", rest.getStringExtra(Constant.Key.SHOP_STATE_KEY));
    }

    @Test
    public void searchShowsShopsOfTheSchoolHoldingTheText() {
        saveSchool("南湖大学");
        SearchActivity search = open(SearchActivity.class, null);
        type(search, R.id.actionBar_searchContent_edt, "店");
        click(search, R.id.actionBar_function_btn);
        ListView list = search.findViewById(R.id.search_result_list);
        waitUntil(() -> list.getAdapter() != null);
        // Only shops of the saved school whose names contain the text are listed, in server order.
        assertEquals(List.of("南湖便利店", "文具打印店"), names(list));
        assertEquals(View.GONE, search.findViewById(R.id.search_tab_contain).getVisibility());
    }

    @Test
    public void shopDetailShowsInfoPayWaysAndComments() {
        MainActivity main = mainOf("南湖大学");
        // the goods screen opens the detail with the extras the shop list gave it
        ListView shops = main.findViewById(R.id.shop_data_list);
        // The intent that the shop list started for the goods screen is reused, so the detail
        // screen gets the same extras.
        ShopDetailActivity detail = detailOf(clickShop(shops, "夜宵烧烤铺", CommodityActivity.class));
        assertEquals("夜宵烧烤铺", text(detail, R.id.detail_shopName_txt));
        // Sale count and comment count on the first line; minimum order and delivery fee on the
        // second.
        assertEquals("共出售210单，1条评价\n¥20.00起送 | ¥3.00运费", text(detail, R.id.detail_shopInfo_txt));
        assertEquals("营业时间：18:00-02:00", text(detail, R.id.detail_operateTime_txt));
        assertEquals("联系电话：13600000003", text(detail, R.id.detail_touchPhone_txt));
        assertEquals("商家地址：南湖大学南门小吃街 12 号", text(detail, R.id.detail_address_txt));
        assertEquals("今日休息，明晚照常营业。", text(detail, R.id.detail_notifyContent_txt));
        assertEquals("商家评价(1条)", text(detail, R.id.detail_evaluateCount_txt));
        assertEquals(View.GONE, detail.findViewById(R.id.detail_onlinePay_contain).getVisibility());
        // This shop offers offline payment only. Shop 4 below shows the opposite case.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.detail_offlinePay_contain).getVisibility());
        LinearLayout comments = (LinearLayout) detail.findViewById(R.id.detail_evaluate_contain);
        assertEquals(1, comments.getChildCount());
        assertEquals("137****4321", text(comments.getChildAt(0), R.id.evaluate_phone_txt));
        // A resting shop toasts on the detail screen and hides the collect star.
        assertEquals("商家正在休息", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, detail.findViewById(R.id.actionBar_function_btn).getVisibility());
        click(detail, R.id.detail_dial_contain);
        Intent dial = nextActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // Dialling opens the dialer with the listed number and does not place a call.
        assertEquals("tel:13600000003", dial.getDataString());
        click(detail, R.id.detail_allEvaluate_txt);
        Intent all = opened(CheckEvaluateActivity.class);
        CheckEvaluateActivity evaluate = Robolectric.buildActivity(CheckEvaluateActivity.class, all).setup().get();
        ListView list = evaluate.findViewById(R.id.evaluate_data_list);
        waitUntil(() -> wrapped(list).getCount() == 1);
        // The full comment list's first row shows the same masked phone as the preview.
        assertEquals("137****4321", text(wrapped(list).getView(0, null, list), R.id.evaluate_phone_txt));
    }

    // ---- the rules those screens rest on ----

    @Test
    public void shopListPagesRefreshesAndFiltersFromPageOne() {
        MainActivity main = mainOf("南湖大学");
        ListView list = main.findViewById(R.id.shop_data_list);
        // Scores must not rise down the list. Five is the upper bound for the first row.
        float last = 5f;
        for (int i = 0; i < shops(list).getCount(); i++) {  // default sort: by score
            float score = ((RatingBar) row(list, i).findViewById(R.id.shop_score_bar)).getRating();
            assertTrue(score <= last);
            last = score;
        }
        ShadowToast.reset();
        whileServerFails(() -> {
            loadMore(list);
            assertEquals("网络异常", waitForToast());
        });
        // The failed page is asked for again. The list reaches 12 shops in total, so page two adds
        // 12 − PAGE.
        loadMore(list);  // the page that failed is asked for again
        waitUntil(() -> shops(list).getCount() == 12);
        ShadowToast.reset();
        loadMore(list);
        assertEquals("没有数据咯！", waitForToast());
        // A load past the end only toasts and leaves the count at 12.
        assertEquals(12, shops(list).getCount());
        choose(main, R.id.shop_class_contain, 2);  // 包车票务
        assertEquals(List.of("南湖校车票务", "假期包车"), names(list));
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.shop_carIco_img).getVisibility());
        LinearLayout header = main.findViewById(R.id.shop_class_contain);
        // The header's first child takes the name of the chosen entry.
        assertEquals("包车票务", ((TextView) header.getChildAt(0)).getText().toString());
        choose(main, R.id.shop_activity_contain, 2);  // 休息中
        assertEquals(List.of("假期包车"), names(list));
        choose(main, R.id.shop_class_contain, 0);  // 所有服务, still resting only
        // Resetting the class filter keeps the activity filter, so only resting shops remain.
        assertEquals(List.of("夜宵烧烤铺", "假期包车", "零食铺"), names(list));
        assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.shop_rest_txt).getVisibility());
        // a recycled row drops its picture for a shop that has none
        View recycled = row(list, 0);
        ImageView photo = recycled.findViewById(R.id.shop_photo_img);
        // Waits until row 0's picture is no longer the logo, so the recycled view has a loaded
        // image to reset.
        waitUntil(() -> shadowOf(photo.getDrawable()).getCreatedFromResId() != R.drawable.logo);
        shops(list).getView(2, recycled, list);
        // Rebinding the row for a shop without a picture puts the logo back instead of keeping the
        // old photo.
        assertEquals(R.drawable.logo, image(photo));
        choose(main, R.id.shop_activity_contain, 0);
        choose(main, R.id.shop_ranking_contain, 1);  // 销量排序
        // Sorting by sales reloads from page one, so exactly one page is shown again.
        assertEquals(List.of("奶茶屋", "水果小站"), names(list).subList(0, 2));
        assertEquals(PAGE, shops(list).getCount());
        loadMore(list);
        waitUntil(() -> shops(list).getCount() == 12);
        relayout(list);
        pullDown(list);
        scrollUp(list);
        // A pull followed by a scroll up refreshes the list back to a single page.
        waitUntil(() -> shops(list).getCount() == PAGE);
        PullListView pull = (PullListView) list;
        pull.setHideFooterView(true);
        pull.setHideFooterView(false);
        // Hiding and then showing the footer leaves one footer, not two.
        assertEquals(1, list.getFooterViewsCount());
    }

    @Test
    public void schoolSearchNeedsTheListAndAPickFromTheShopListReloadsIt() {
        // with no school saved the shop list says so and stays empty through a pull
        ListView none = open(MainActivity.class, null).findViewById(R.id.shop_data_list);
        // With no saved school the list toasts. A pull leaves it empty.
        assertEquals("没找到该学校", ShadowToast.getTextOfLatestToast());
        pullDown(none);
        idle();
        assertEquals(0, shops(none).getCount());
        MainActivity main = mainOf("南湖大学");
        click(main, R.id.shop_location_btn);
        SchoolActivity school;
        synchronized (SERVER) {  // the server answers nothing until this block ends
            school = Robolectric.buildActivity(SchoolActivity.class, nextActivity()).setup().get();
            click(school, R.id.school_search_txt);
        }
        // The search runs before the school list has arrived, so it reports that no list exists.
        assertEquals("找不到校园列表呢", ShadowToast.getTextOfLatestToast());
        ListView schools = school.findViewById(R.id.school_data_list);
        waitUntil(() -> schools.getAdapter() != null);
        type(school, R.id.school_searchKey_edt, "学院");
        click(school, R.id.school_search_txt);
        // Two schools contain "学院".
        assertEquals(2, schools.getAdapter().getCount());
        ListView list = main.findViewById(R.id.shop_data_list);
        relayout(list);
        synchronized (SERVER) {  // the old school's list is dropped at once, before the new one comes
            schools.performItemClick(null, 0, 0);
            idle();
            scrollUp(list);
        }
        assertTrue(school.isFinishing());
        // Opened from the shop list, the school screen finishes and starts nothing. The
        // start-screen path opens MainActivity instead.
        assertNull(nextActivity());
        waitUntil(() -> names(list).contains("东山超市"));
        // The shop list reloads for the new school.
        assertEquals(List.of("东山客运", "东山超市", "东山果园"), names(list));
    }

    @Test
    public void backClosesAFilterPopupAndTwoBacksFinish() {
        MainActivity main = mainOf("南湖大学");
        click(main, R.id.shop_ranking_contain);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        back(main);
        // The first back press closes the open filter popup and does not finish the activity.
        assertFalse(popup.isShowing());
        assertFalse(main.isFinishing());
        MainActivity again = mainOf("南湖大学");
        back(again);
        // A fresh MainActivity is used. Its first back press only toasts; the second finishes.
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(again.isFinishing());
        back(again);
        assertTrue(again.isFinishing());
    }

    @Test
    public void searchRefusesEmptyTextAndNoSchoolAndSaysWhenNothingFound() {
        SearchActivity noSchool = open(SearchActivity.class, null);
        type(noSchool, R.id.actionBar_searchContent_edt, "店");
        click(noSchool, R.id.actionBar_function_btn);
        // Without a saved school the search refuses to run.
        assertEquals("没有选择学校", ShadowToast.getTextOfLatestToast());
        saveSchool("南湖大学");
        SearchActivity search = open(SearchActivity.class, null);
        click(search, R.id.actionBar_function_btn);
        assertEquals("请输入商店名称", ShadowToast.getTextOfLatestToast());
        type(search, R.id.actionBar_searchContent_edt, "东山");  // another school's
        ShadowToast.reset();
        click(search, R.id.actionBar_function_btn);
        // Text that matches only another school's shop finds nothing for the saved school.
        assertEquals("抱歉，没有找到该商店呢", waitForToast());
        // a preset tab, tapped first on a new screen, searches and shows the results in place of the tabs
        SearchActivity byTab = open(SearchActivity.class, null);
        // The preset tabs sit in the tab container's second child. The third button is tapped.
        LinearLayout tabs = (LinearLayout) ((LinearLayout) byTab.findViewById(R.id.search_tab_contain)).getChildAt(1);
        Button tab = (Button) tabs.getChildAt(2);
        tab.performClick();
        ListView list = byTab.findViewById(R.id.search_result_list);
        waitUntil(() -> list.getAdapter() != null);
        assertEquals(List.of("奶茶屋"), names(list));
        assertTrue(list.isShown());
        assertFalse(byTab.findViewById(R.id.search_tab_contain).isShown());
    }

    @Test
    public void collectNeedsLoginAndFillsTheStarTicketShopInfoAndCommentPaging() throws Exception {
        newUser();
        ShopDetailActivity detail = detailOf(shop("4"));
        // Shop 4 has no comments, so only sales and comment counts show.
        assertEquals("共出售40单，0条评价", text(detail, R.id.detail_shopInfo_txt));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.detail_onlinePay_contain).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.detail_offlinePay_contain).getVisibility());
        ImageView star = (ImageView) detail.findViewById(R.id.actionBar_function_btn);
        assertEquals(View.VISIBLE, star.getVisibility());
        assertEquals(R.drawable.start_null, image(star));
        ShadowToast.reset();
        star.performClick();
        assertEquals("收藏成功", waitForToast());
        // The star turns filled once the server confirms the collect.
        assertEquals(R.drawable.start_fill, image(star));
        ImageView again = (ImageView) detailOf(shop("4")).findViewById(R.id.actionBar_function_btn);
        assertEquals(R.drawable.start_fill, image(again));
        ShadowToast.reset();
        again.performClick();
        // A new detail screen for the same shop shows the star filled and refuses a second
        // collect.
        assertEquals("已经收藏过该商家", waitForToast());
        CheckEvaluateActivity all = Robolectric.buildActivity(CheckEvaluateActivity.class, shop("3")).setup().get();
        ListView list = all.findViewById(R.id.evaluate_data_list);
        waitUntil(() -> wrapped(list).getCount() > 0);
        ShadowToast.reset();
        loadMore(list);
        assertEquals("没有数据咯！", waitForToast());
        assertEquals(1, wrapped(list).getCount());
        pullDown(list);
        // A pull empties the list at once and reloads from page 1.
        assertEquals(0, wrapped(list).getCount());  // a refresh starts again from page 1
        pullDown(list);  // a second pull while the refresh runs starts no other
        waitUntil(() -> wrapped(list).getCount() > 0);
        settle();
        // The ignored second pull does not add a duplicate row once the first refresh settles.
        assertEquals(1, wrapped(list).getCount());
        // comments that failed to load come with a pull once the server answers again
        CheckEvaluateActivity[] failed = new CheckEvaluateActivity[1];
        ShadowToast.reset();
        whileServerFails(() -> {
            failed[0] = Robolectric.buildActivity(CheckEvaluateActivity.class, shop("3")).setup().get();
            assertEquals("网络异常", waitForToast());
        });
        ListView retried = failed[0].findViewById(R.id.evaluate_data_list);
        pullDown(retried);
        // A failed first load leaves the list empty. A pull after the server recovers loads the
        // single comment.
        waitUntil(() -> wrapped(retried).getCount() == 1);
    }

    // ---- helpers ----

    private static final int PAGE = shopserver.ShopServer.PAGE_SIZE;

    /**
     * The tab's icon is its container's first child.
     */
    private static int icon(Activity a, int tab) {
        return image(((LinearLayout) a.findViewById(tab)).getChildAt(0));
    }

    private static int image(View v) {
        // Returns the resource id that the view's drawable was created from.
        return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
    }

    private static View row(ListView list, int i) {
        // Builds a fresh row with no convertView, so nothing is recycled.
        return shops(list).getView(i, null, list);
    }

    /** Taps the footer ("点击加载更多") at the end of the list. */
    private static void loadMore(ListView list) {
        // The footer is the last item of the full adapter, which includes headers and footers.
        ListAdapter all = list.getAdapter();
        all.getView(all.getCount() - 1, null, list).findViewById(R.id.footer_content).performClick();
    }

    /** Opens a filter header's popup and picks the entry at index; waits for the reloaded list. */
    private static void choose(MainActivity main, int header, int index) {
        main.findViewById(header).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView entries = (ListView) popup.getContentView();
        // Passes the entry's own view to the click. The wait ends only when the list holds at
        // least one shop.
        entries.performItemClick(entries.getAdapter().getView(index, null, entries), index, 0);
        assertFalse(popup.isShowing());
        ListView list = main.findViewById(R.id.shop_data_list);
        waitUntil(() -> shops(list).getCount() > 0);
    }

    private static void back(Activity a) {
        // Sends only a key-down event for back.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    private static MainActivity mainOf(String school) {
        saveSchool(school);
        MainActivity main = open(MainActivity.class, null);
        ListView list = main.findViewById(R.id.shop_data_list);
        // Returns once the first page has shown at least one shop.
        waitUntil(() -> shops(list).getCount() > 0);
        return main;
    }

    private static ListAdapter wrapped(ListView list) {
        // Throws ClassCastException when the list has no header or footer wrapper.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private static ListAdapter shops(ListView list) {
        // Uses the wrapped adapter when headers or footers exist, so counts and positions cover
        // shops only.
        return list.getAdapter() instanceof HeaderViewListAdapter ? wrapped(list) : list.getAdapter();
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        ListAdapter a = shops(list);
        for (int i = 0; i < a.getCount(); i++) {
            // Builds a fresh row for each position and reads its name, in adapter order.
            names.add(text(a.getView(i, null, list), R.id.shop_name_txt));
        }
        return names;
    }

    private static Intent clickShop(ListView list, String name, Class<?> screen) {
        int i = names(list).indexOf(name);
        // Fails with the name as the message when no row has that name.
        assertTrue(name, i >= 0);
        row(list, i).findViewById(R.id.shop_item_contain).performClick();
        return opened(screen);
    }

    private static Intent opened(Class<?> screen) {
        Intent next = nextActivity();
        // Fails with a NullPointerException when no activity was started.
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static Intent shop(String id) {
        // Carries only the shop id; the screens fetch everything else.
        return new Intent().putExtra(Constant.Key.SHOP_ID_KEY, id);
    }

    private static ShopDetailActivity detailOf(Intent shop) {
        ShopDetailActivity detail = Robolectric.buildActivity(ShopDetailActivity.class, shop).setup().get();
        // Waits until the shop name is filled in, which shows the detail load has finished.
        waitUntil(() -> !text(detail, R.id.detail_shopName_txt).isEmpty());
        return detail;
    }
}
