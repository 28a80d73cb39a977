/*
 * Robolectric tests that drive the account screens end to end. Each test builds its own state by
 * posting to the server directly with post and SERVER, then works through the screens by clicking
 * buttons, typing text and reading toasts. The first group follows real navigation: follow takes
 * the intent the app has just started and builds that activity. The second group covers field
 * checks and error answers, mostly through expect, which chains type, press and expected-toast
 * steps. newAccount gives each test a fresh phone number, so registering or changing a password in
 * one test does not disturb another.
 */
package com.braledex.douyu;

import static com.braledex.douyu.R.id.*;
import static com.braledex.douyu.global.Constant.SharedPreferencesKey.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import com.braledex.douyu.global.Constant;
import com.braledex.douyu.service.CountDownService;
import com.braledex.douyu.ui.activity.*;
import com.braledex.douyu.ui.widget.DownloadDialog;
import com.braledex.douyu.ui.widget.OptionDialog;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** Log in by password and SMS code, register, reset and change password, the me tab. */
public class AccountTest extends AppTest {
    /**
     * The password every newAccount user starts with; the change and reset tests move away from it
     * and check the result with assertLogsIn.
     */
    private static final String PW = "oldpass1";
    /**
     * Added to the clock in newPhone, so two numbers made in the same microsecond still differ.
     */
    private static final AtomicInteger SEQ = new AtomicInteger();

    // ---- through the screens as the app joins them ----

    @Test
    public void passwordLoginFromMeTabSavesUserAndUpdatesTabs() {
        MainActivity main = openMain();
        View me = meTab(main);
        click(me, personal_gotoLogin_btn);
        LoginActivity login = follow(LoginActivity.class);
        // The login frame holds both login fragments; the password form is the one that holds the
        // forget-password link.
        View normal = frameChild(login, login_frame_contain, login_forgetPassword_txt);
        type(normal, login_phone_edt, PHONE, login_password_edt, PASSWORD);
        click(normal, login_enter_btn);
        // Login finishes only after the server answers, so the test waits for the screen to finish
        // instead of checking right after the click.
        waitUntil(login::isFinishing);

        assertEquals("1", Constant.User.getId());
        assertTrue(prefs().getBoolean(AUTO_LOGIN_KEY));
        // The test expects PHONE's account to carry short number 668000 in the saved login.
        assertEquals("668000", prefs().getString(USER_SHORT_KEY));
        idle();
        assertEquals("账号：" + PHONE, text(me, personal_id_text));
        assertEquals(View.GONE, v(me, personal_login_contain).getVisibility());
        // Opening the order tab shows that its login prompt is hidden after login too, not only on
        // the me tab.
        click(main, main_order_contain);
        assertEquals(View.GONE, v(main, order_login_contain).getVisibility());
    }

    @Test
    public void smsLoginSendsCodeStartsCountDownAndLogsIn() {
        LoginActivity login = open(LoginActivity.class, null);
        idle();
        // Switches the login screen to its SMS-code fragment.
        click(login, login_phone_txt);
        View sms = frameChild(login, login_frame_contain, verification_getCode_btn);
        askCode(sms, login_phone_edt, verification_getCode_btn, register_code_edt, PHONE);
        // The get-code answer started CountDownService; running it makes the button show the
        // countdown from 120.
        runCountDownService();
        assertEquals("120s重新发送", text(sms, verification_getCode_btn));
        assertFalse(v(sms, verification_getCode_btn).isEnabled());

        assertEquals("登录成功", toastAfter(sms, login_enter_btn));
        assertTrue(login.isFinishing());
        assertEquals(PHONE, Constant.User.getPhone());
        assertTrue(prefs().getBoolean(AUTO_LOGIN_KEY));
    }

    @Test
    public void registerFromLoginScreen() {
        // On the login screen the title-bar function button leads to registration.
        click(open(LoginActivity.class, null), actionBar_function_btn);
        RegisterActivity reg = follow(RegisterActivity.class);
        String phone = newPhone();
        askCode(reg, register_phone_edt, register_getCode_btn, register_code_edt, phone);
        type(reg, register_password_edt, "secret1", register_shortNum_edt, "661234");
        assertEquals("注册成功", toastAfter(reg, register_enter_btn));
        assertTrue(reg.isFinishing());
        // Proves the server stored the new account with the password typed on screen.
        assertLogsIn(phone, "secret1");
    }

    @Test
    public void resetPasswordFromForgetLinkWithCode() {
        String phone = newAccount();
        LoginActivity login = open(LoginActivity.class, null);
        idle();
        click(login, login_forgetPassword_txt);
        ResetPasswordActivity reset = follow(ResetPasswordActivity.class);
        askCode(reset, reset_phone_edt, reset_getCode_btn, reset_code_edt, phone);
        // type takes id/text pairs, so both the confirm field and the password field get
        // "newpass1".
        type(reset, reset_surePassword_edt, "newpass1", reset_password_edt, "newpass1");
        assertEquals("密码重置成功", toastAfter(reset, reset_commit_btn));
        assertTrue(reset.isFinishing());
        assertLogsIn(phone, "newpass1");
    }

    @Test
    public void changePasswordFromPersonalInfo() {
        String phone = newAccount();
        // loginAs puts the user in memory without the login screen, so the me tab opens already
        // logged in.
        loginAs(phone);
        click(meTab(openMain()), actionBar_function_btn);
        click(follow(PersonalInfoActivity.class), personal_edtPwd_contain);
        EditPasswordActivity edit = follow(EditPasswordActivity.class);
        // The old password is PW, which newAccount set.
        type(edit, reset_phone_edt, phone, reset_oldPassword_edt, PW, reset_surePassword_edt, "newpass2");
        type(edit, reset_password_edt, "newpass2");
        assertEquals("密码修改成功", toastAfter(edit, reset_commit_btn));
        assertTrue(edit.isFinishing());
        assertLogsIn(phone, "newpass2");
    }

    @Test
    public void meTabShowsUserRefreshesBalanceAndEditsShortNumber() {
        String phone = newAccount();
        loginAs(phone);
        // The balance is set locally to 5 so the tab first shows ¥5.00. A new account has balance
        // 0 on the server, so the later ¥0.00 proves the refresh reached the server.
        Constant.User.setBalance("5");
        View me = meTab(openMain());
        assertEquals("账号：" + phone, text(me, personal_id_text));
        assertEquals("短号：660000", text(me, personal_shortNum_txt));
        assertEquals("¥5.00", text(me, personal_balance_text));
        assertEquals("刷新余额", toastAfter(me, personal_balance_contain));
        waitUntil(() -> text(me, personal_balance_text).equals("¥0.00"));

        click(me, actionBar_function_btn);
        PersonalInfoActivity info = follow(PersonalInfoActivity.class);
        assertEquals("660000", text(info, personal_shortNum_edt));
        type(info, personal_shortNum_edt, "669999");
        assertEquals("修改成功", toastAfter(info, personal_commit_btn));
        assertEquals("669999", Constant.User.getShortnum());
        // The server's login answer confirms the new short number was stored there, not only in
        // memory.
        assertEquals("669999", post("User/login", "phone", phone, "password", PW)
                .getAsJsonObject("result").get("shortnum").getAsString());
        // the next start's auto-login reads the saved login
        assertEquals("669999", prefs().getString(Constant.SharedPreferencesKey.USER_SHORT_KEY));
        // a short number the server refuses is kept neither in the user nor in the saved login
        type(info, personal_shortNum_edt, " ");
        // A lone space draws the server's missing-parameter message, and the checks below show
        // 669999 still in memory and in the saved login.
        assertEquals("缺少参数: shortnum", toastAfter(info, personal_commit_btn));
        assertEquals("669999", Constant.User.getShortnum());
        assertEquals("669999", prefs().getString(Constant.SharedPreferencesKey.USER_SHORT_KEY));
    }

    @Test
    public void couponsAboutFeedbackAndServiceEntries() {
        loginSeedUser();
        View me = meTab(openMain());
        click(me, personal_coupons_btn);
        // CouponsActivity shows its own toast while follow builds it, so the toast from the click
        // is cleared first.
        ShadowToast.reset();
        CouponsActivity coupons = follow(CouponsActivity.class);
        assertEquals("暂无促销信息", ShadowToast.getTextOfLatestToast());
        assertEquals("优惠券", text(coupons, actionBar_title_txt));
        // The me view from before stays usable, because the screens opened from it are started
        // only as intents.
        click(me, personal_about_btn);
        assertEquals("关于", text(follow(AboutActivity.class), actionBar_title_txt));

        click(me, personal_feedBack_btn);
        FeedBackActivity feed = follow(FeedBackActivity.class);
        type(feed, feed_content_edt, "希望多些夜宵店");
        assertEquals("提交成功，感谢您的反馈", toastAfter(feed, feed_commit_btn));
        assertEquals("", text(feed, feed_content_edt));

        click(me, personal_service_contain);
        Intent dial = nextActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The service entry asks to dial this number rather than calling it directly.
        assertEquals("tel:12345678901", dial.getData().toString());
    }

    @Test
    public void collectionsListedOpenedAndRemoved() {
        String uid = loginAs(newAccount());
        // Puts shop 1 into the new user's collection directly on the server, before any screen is
        // opened.
        assertEquals(200, post("User/collection", "uid", uid, "sid", "1").get("code").getAsInt());
        click(meTab(openMain()), personal_collect_btn);
        ListView list = v(follow(CollectActivity.class), collect_data_list);
        // The adapter is set only once the collection list has loaded.
        waitUntil(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("南湖便利店", text(row, collect_name_txt));
        click(row, collect_item_contain);
        Intent shop = nextActivity();
        assertEquals(CommodityActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals("1", shop.getStringExtra(Constant.Key.SHOP_ID_KEY));
        // The shop's start and delivery prices arrive as strings with two decimals.
        assertEquals("10.00", shop.getStringExtra("start_price"));
        assertEquals("2.00", shop.getStringExtra("post_price"));
        // Clicking the row's inner container opens the shop's goods; a click on the list item
        // itself opens the shop detail.
        list.performItemClick(row, 0, 0);
        Intent detail = nextActivity();
        assertEquals(ShopDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1", detail.getStringExtra(Constant.Key.SHOP_ID_KEY));

        assertEquals("已取消收藏", toastAfter(row, collect_delete_txt));
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void addressesListedAddedAndDeleted() {
        String uid = loginAs(newAccount());
        post("User/setAddress", "uid", uid, "position", "东区 1 栋");
        click(meTab(openMain()), personal_address_btn);
        AddressActivity address = follow(AddressActivity.class);
        RadioGroup group = v(address, address_list_group);
        waitUntil(() -> group.getChildCount() == 1);
        assertEquals("东区 1 栋", ((RadioButton) group.getChildAt(0)).getText().toString());
        assertEquals(address.getResources().getDimension(R.dimen.mTextSize),
                ((RadioButton) group.getChildAt(0)).getTextSize(), 0.01f);
        // An empty field only draws a toast; the list still has one row.
        assertEquals("地址不能为空", toastAfter(address, address_newAddress_btn));
        assertEquals(1, group.getChildCount());

        type(address, address_newAddress_edt, "西区 2 栋");
        click(address, address_newAddress_btn);
        waitUntil(() -> group.getChildCount() == 2);
        assertEquals("", text(address, address_newAddress_edt));
        ((RadioButton) group.getChildAt(0)).setChecked(true);
        click(address, actionBar_function_btn);
        waitUntil(() -> group.getChildCount() == 1);
        assertEquals("西区 2 栋", ((RadioButton) group.getChildAt(0)).getText().toString());
    }

    @Test
    public void updateCheckDownloadsNewerApkAndFiresInstall() throws Exception {
        // Mounted storage lets the download go ahead; the test further down removes it to reach
        // the no-SD-card branch.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Dialog option = upgradeDialog(meTab(openMain()));
        assertTrue(text(option, dialog_content_txt).startsWith("新版本 v1.1"));
        v(option, dialog_sure_btn).performClick();
        DownloadDialog download = (DownloadDialog) ShadowDialog.getLatestDialog();
        // A one-element array lets the anonymous listener change the count.
        int[] completed = {0};
        download.setDownloadListener(new DownloadDialog.DownloadListener() {
            public void onDownloadComplete() {
                completed[0]++;
            }

            public void onDownloadFail() {
            }

            public void onDownloadCancel() {
            }

            public void onNotFindSDcard() {
            }
        });
        idle();
        assertFalse(option.isShowing());
        // The install screen starts only after the download finishes in the background.
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent install = nextActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(Environment.getExternalStorageDirectory(), "douyu/douyu.apk");
        assertEquals("file://" + apk, install.getData().toString());
        // The downloaded bytes must match the file at this path byte for byte.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/shopserver/files/douyu-v1.1.apk")),
                Files.readAllBytes(apk.toPath()));
        assertEquals("100%", text(download, dialog_content_txt));
        assertEquals(1, completed[0]);
    }

    // ---- rules, branches and error paths ----

    @Test
    public void loginChecksFieldsAnswersWrongPasswordAndCodeAndSwitchesTabs() {
        LoginActivity login = open(LoginActivity.class, null);
        idle();
        View normal = frameChild(login, login_frame_contain, login_forgetPassword_txt);
        // The triples run like this: the first press with nothing typed gives the empty-phone
        // message, typing PHONE gives the empty-password message, and a wrong password gives the
        // account-error message.
        expect(normal, login_enter_btn, 0, "", "手机号码不能为空", login_phone_edt, PHONE, "密码不能为空",
                login_password_edt, "wrong-pass", "账号或者密码出错");

        click(login, login_phone_txt);
        ViewGroup cursor = v(login, login_cursor_contain);
        assertEquals(View.GONE, normal.getVisibility());
        // The first cursor marks the password tab and is hidden while the SMS tab is active.
        assertEquals(View.INVISIBLE, cursor.getChildAt(0).getVisibility());
        View sms = frameChild(login, login_frame_contain, verification_getCode_btn);
        expect(sms, verification_getCode_btn, 0, "", "手机号码不能为空", login_phone_edt, newPhone(), "获取验证码失败");
        // A failed code request starts no countdown service.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        // The first triple types a 10-digit number, which draws the 11-digit rule before the code
        // is checked.
        expect(sms, login_enter_btn, login_phone_edt, "1380013800", "手机号码长度必须在11位",
                login_phone_edt, PHONE, "验证码不能为空", register_code_edt, "abc", "验证码错误");
        assertFalse(login.isFinishing());
        assertFalse(Constant.User.isLogin());

        click(login, login_normal_txt);
        assertEquals(View.VISIBLE, normal.getVisibility());
        assertEquals(View.GONE, sms.getVisibility());
        assertEquals(View.VISIBLE, cursor.getChildAt(0).getVisibility());
        assertEquals(View.INVISIBLE, cursor.getChildAt(1).getVisibility());
    }

    @Test
    public void countDownTicksEverySecondAndFreesButtonAfter120s() {
        RegisterActivity reg = open(RegisterActivity.class, null);
        askCode(reg, register_phone_edt, register_getCode_btn, register_code_edt, newPhone());
        runCountDownService();
        assertEquals("120s重新发送", text(reg, register_getCode_btn));
        // Advancing the main looper's clock by 1 second gives 119. Another 118 gives 1. One more
        // second frees the button and restores its label.
        seconds(1);
        assertEquals("119s重新发送", text(reg, register_getCode_btn));
        seconds(118);
        assertEquals("1s重新发送", text(reg, register_getCode_btn));
        assertFalse(v(reg, register_getCode_btn).isEnabled());
        seconds(1);
        assertEquals("获取验证码", text(reg, register_getCode_btn));
        assertTrue(v(reg, register_getCode_btn).isEnabled());
    }

    @Test
    public void registerChecksEveryFieldAndRefusesDuplicatePhone() {
        RegisterActivity reg = open(RegisterActivity.class, null);
        // The chain shows the order of the checks: short number, phone empty, phone length,
        // password empty, code empty, then password length. Both 5 and 16 characters are refused.
        // The last step shows PHONE is already registered.
        expect(reg, register_enter_btn, 0, "", "短号不能为空", register_shortNum_edt, "661111", "手机号码不能为空",
                register_phone_edt, "123", "手机号码长度必须在11位", register_phone_edt, PHONE, "密码不能为空",
                register_password_edt, "12345", "验证码不能为空", register_code_edt, "000000", "密码必须在6-15位",
                register_password_edt, "1234567890123456", "密码必须在6-15位",
                register_password_edt, "123456", "该手机号已注册");
        // Asking for a code with PHONE still in the field fails.
        assertEquals("获取验证码失败", toastAfter(reg, register_getCode_btn));
        // A fresh phone gets past the duplicate check, and the code 000000 typed earlier is
        // refused.
        expect(reg, register_enter_btn, register_phone_edt, newPhone(), "验证码错误");
        assertFalse(reg.isFinishing());
    }

    @Test
    public void resetAndChangePasswordCheckFieldsAndOldPassword() {
        String phone = newAccount();
        ResetPasswordActivity reset = open(ResetPasswordActivity.class, null);
        type(reset, reset_phone_edt, phone);
        // The password checks come in this order: confirm field empty, mismatch, code empty, then
        // a wrong code.
        expect(reset, reset_commit_btn, reset_surePassword_edt, "newpass1", "确认密码不能为空",
                reset_password_edt, "newpass2", "两次输入密码不一致", reset_password_edt, "newpass1", "验证码不能为空",
                reset_code_edt, "x", "验证码错误");

        EditPasswordActivity edit = open(EditPasswordActivity.class, null);
        type(edit, reset_surePassword_edt, "abc");
        // The 3-character value typed into reset_surePassword_edt above draws the length message
        // once the old password is filled in.
        expect(edit, reset_commit_btn, reset_phone_edt, phone, "旧密码不能为空",
                reset_oldPassword_edt, "wrongpass", "新密码必须在6-15位");
        type(edit, reset_password_edt, "newpass3");
        expect(edit, reset_commit_btn, reset_surePassword_edt, "newpass3", "旧密码错误");
        assertFalse(edit.isFinishing());
        // The failed attempts leave PW working on the server.
        assertLogsIn(phone, PW);
    }

    @Test
    public void logoutClearsSavedLoginAndGatesEntries() {
        loginSeedUser();
        // The seed user's short number is saved so the logout below can be seen clearing it.
        prefs().putString(USER_SHORT_KEY, "668000");
        MainActivity main = openMain();
        click(main, main_order_contain);
        View me = meTab(main);
        click(me, personal_logout_btn);
        assertFalse(Constant.User.isLogin());
        assertFalse(prefs().getBoolean(AUTO_LOGIN_KEY));
        // Each saved login key must be empty after logout.
        for (String key : new String[] {USER_ID_KEY, USER_SHORT_KEY, USER_PHONE_KEY}) {
            assertEquals("", prefs().getString(key, ""));
        }
        assertEquals(View.VISIBLE, v(me, personal_login_contain).getVisibility());
        assertEquals(View.GONE, v(me, personal_logout_btn).getVisibility());
        assertEquals("¥0", text(me, personal_balance_text));
        assertEquals(View.VISIBLE, v(main, order_login_contain).getVisibility());

        // Each of these entries only shows the login prompt and opens no screen.
        for (int id : new int[] {personal_address_btn, personal_coupons_btn, personal_balance_contain,
                personal_collect_btn, personal_feedBack_btn}) {
            assertEquals("哥还没登录呢，马上前往登录吧", toastAfter(me, id));
            assertNull(nextActivity());
        }
    }

    @Test
    public void updateCheckSameVersionCancelAndNoStorage() {
        View me = meTab(openMain());
        // The server reports the installed version; the finally block restores v1.1 so later tests
        // still see a newer version.
        SERVER.setLatestVersion("v1.0");
        try {
            assertEquals("已是最新版本", toastAfter(me, personal_upgrade_btn));
        } finally {
            SERVER.setLatestVersion("v1.1");
        }
        Dialog option = upgradeDialog(me);
        assertEquals("取消", text(option, dialog_cancel_btn));
        click(option, dialog_cancel_btn);
        assertFalse(option.isShowing());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // With storage removed, pressing sure shows the toast, closes the dialog and starts no
        // install.
        assertEquals("没有找到SD卡", toastAfter(upgradeDialog(me), dialog_sure_btn));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(nextActivity());
    }

    // ---- helpers ----

    /** A view in a screen, a dialog or a view. */
    @SuppressWarnings("unchecked")
    private static <T extends View> T v(Object in, int id) {
        // Screens and dialogs are searched from their window's decor view; anything else must
        // already be a View.
        View root = in instanceof Activity ? ((Activity) in).getWindow().getDecorView()
                : in instanceof Dialog ? ((Dialog) in).getWindow().getDecorView() : (View) in;
        return (T) root.findViewById(id);
    }

    private static void click(Object in, int id) {
        v(in, id).performClick();
        // Each click runs pending main-looper work, so its immediate effects are visible right
        // away.
        idle();
    }

    /** Clicks and returns the next toast shown (after the server's answer, when there is one). */
    private static String toastAfter(Object in, int id) {
        // Clearing the toasts first means an older toast cannot be taken as this click's answer.
        ShadowToast.reset();
        click(in, id);
        return waitForToast();
    }

    private static void type(Object in, Object... idText) {
        // Arguments come in id/text pairs: even positions are view ids, odd positions the text for
        // them.
        for (int i = 0; i < idText.length; i += 2) {
            ((EditText) v(in, (int) idText[i])).setText((String) idText[i + 1]);
        }
    }

    private static String text(Object in, int id) {
        return ((TextView) v(in, id)).getText().toString();
    }

    /** For each (field or 0, text, toast): types the text, presses the button and expects the toast. */
    private static void expect(Object in, int button, Object... steps) {
        for (int i = 0; i < steps.length; i += 3) {
            // A field id of 0 means press the button without typing anything first.
            if ((int) steps[i] != 0) {
                type(in, steps[i], steps[i + 1]);
            }
            assertEquals(steps[i + 2], toastAfter(in, button));
        }
    }

    /** Types the phone, asks for a code (the server sends it) and types the code that was sent. */
    private static void askCode(Object in, int phoneId, int buttonId, int codeId, String phone) {
        type(in, phoneId, phone);
        assertEquals("已发送验证码", toastAfter(in, buttonId));
        // The code typed is the one SERVER.lastCode gives for that phone, so the flow never has to
        // read it from the screen.
        type(in, codeId, SERVER.lastCode(phone));
    }

    private static void assertLogsIn(String phone, String password) {
        assertEquals(200, post("User/login", "phone", phone, "password", password).get("code").getAsInt());
    }

    /** Opens the screen the app has just asked for. */
    private static <T extends Activity> T follow(Class<T> cls) {
        Intent intent = nextActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // setup runs the activity up to resumed with the app's own intent, so its extras arrive as
        // the app passed them.
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return activity;
    }

    /** The view of the fragment, in a fragment container, that holds the given view. */
    private static View frameChild(Activity a, int frameId, int uniqueId) {
        ViewGroup frame = v(a, frameId);
        for (int i = 0; i < frame.getChildCount(); i++) {
            if (frame.getChildAt(i).findViewById(uniqueId) != null) {
                return frame.getChildAt(i);
            }
        }
        // Fails the test when no child fragment view contains the id.
        throw new AssertionError("no such fragment");
    }

    private static MainActivity openMain() {
        // A school is saved before MainActivity opens.
        saveSchool("南湖大学");
        MainActivity main = open(MainActivity.class, null);
        idle();
        return main;
    }

    private static View meTab(MainActivity main) {
        click(main, main_personal_contain);
        // The me tab's fragment is the one that holds the balance text.
        return frameChild(main, main_frame_contain, personal_balance_text);
    }

    /** Asks the me tab to check for an update and returns the newer-version dialog it shows. */
    private static Dialog upgradeDialog(View me) {
        click(me, personal_upgrade_btn);
        // The version check answers later, so the test waits until the option dialog is the latest
        // and is showing.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof OptionDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static void seconds(int n) {
        shadowOf(Looper.getMainLooper()).idleFor(n, TimeUnit.SECONDS);
    }

    /** Runs CountDownService as the get-code answer started it. */
    private static void runCountDownService() {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(CountDownService.class.getName(), started.getComponent().getClassName());
        // Flags 0 and start id 1 run one onStartCommand with the intent the app sent.
        Robolectric.buildService(CountDownService.class, started).create().startCommand(0, 1);
        idle();
    }

    private static String newPhone() {
        // "139" plus the last 8 digits of the value, zero-padded, e.g. 1234567 gives
        // "13901234567".
        return String.format("139%08d", (System.nanoTime() / 1000 + SEQ.incrementAndGet()) % 100000000L);
    }

    /** Registers a new user (password PW, short number 660000, balance 0) on the server. */
    private static String newAccount() {
        String phone = newPhone();
        post("Check/getCode", "phone", phone);
        JsonObject r = post("User/register", "phone", phone, "shortnum", "660000", "password", PW,
                "code", SERVER.lastCode(phone));
        // On failure the message carries the server's whole answer.
        assertEquals(r.toString(), 200, r.get("code").getAsInt());
        return phone;
    }

    /** Logs this user in as the login screen leaves it; returns the user id. */
    private static String loginAs(String phone) {
        JsonObject u = post("User/login", "phone", phone, "password", PW).getAsJsonObject("result");
        Constant.User.setId(u.get("id").getAsString());
        Constant.User.setPhone(phone);
        Constant.User.setShortnum(u.get("shortnum").getAsString());
        Constant.User.setBalance(u.get("balance").getAsString());
        // Sets the auto-login flag as a login on screen would.
        prefs().putBoolean(AUTO_LOGIN_KEY, true);
        return Constant.User.getId();
    }
}
