/*
 * Robolectric tests that drive single parts of the app on their own: the location and pay screens,
 * the picture-upload helper, the picture-choice popup, the hint dialog, the category button
 * adapter and the evaluation broadcast receiver. Before each test, standard output is redirected
 * into an in-memory buffer, so location-screen checks can read what the screen printed; after each
 * test it is restored. The location client's static position is reset to its defaults both before
 * and after every test, so a test that moves it cannot leak into the next. The nested content
 * provider answers gallery queries with one row holding a path the test sets.
 */
package com.braledex.douyu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.braledex.douyu.broadcast.EvaluateReceiver;
import com.braledex.douyu.entity.car.Cate;
import com.braledex.douyu.global.Constant;
import com.braledex.douyu.helper.UploadPicHelper;
import com.braledex.douyu.ui.activity.LocationActivity;
import com.braledex.douyu.ui.activity.PayActivity;
import com.braledex.douyu.ui.adapter.CommodityBtnAdapter;
import com.braledex.douyu.ui.widget.HintDialog;
import com.braledex.douyu.ui.widget.SelectPicWayPopup;
import com.jauker.widget.BadgeView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PartsTest extends AppTest {
    /**
     * Holds everything written to System.out during one test. JUnit 4 builds a new instance for
     * each test method, so every test starts with an empty buffer.
     */
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    /**
     * The System.out in place before the test, kept so restoreConsole can put it back.
     */
    private PrintStream console;

    @Before
    public void captureConsole() {
        LocationClient.setLocation(LocationClient.DEFAULT_LATITUDE, LocationClient.DEFAULT_LONGITUDE,
                LocationClient.DEFAULT_CITY);
        // The place list is set to null so a list set by an earlier test does not carry over.
        PoiSearch.setPois(null);
        console = System.out;
        // Autoflush is on, so each println reaches the buffer at once and printed() sees it
        // without an explicit flush.
        System.setOut(new PrintStream(printed, true));
    }

    @After
    public void restoreConsole() {
        // Runs even when the test failed, so later tests and the runner print to the real console
        // again.
        System.setOut(console);
        LocationClient.setLocation(LocationClient.DEFAULT_LATITUDE, LocationClient.DEFAULT_LONGITUDE,
                LocationClient.DEFAULT_CITY);
    }

    private String printed() {
        // Decodes the whole buffer with the platform default charset each time, so a later call
        // also contains everything an earlier call returned.
        return printed.toString();
    }

    // The start button locates, the nearby universities come back and are printed.
    @Test
    public void locationScreenPrintsNearbyUniversities() {
        LocationActivity activity = open(LocationActivity.class, null);
        assertEquals("定位", ((TextView) activity.findViewById(R.id.actionBar_title_txt)).getText().toString());
        activity.findViewById(R.id.location_start_btn).performClick();
        // The start toast appears as soon as the click returns. The completion toast and the
        // printed results appear only after idle() runs the queued work.
        assertEquals("开始定位", ShadowToast.getTextOfLatestToast());
        idle();
        assertEquals("定位完成", ShadowToast.getTextOfLatestToast());
        String out = printed();
        assertTrue(out, out.contains("城市：" + LocationClient.DEFAULT_CITY));
        assertTrue(out, out.contains("result.getTotalPoiNum() = 3"));
        int near = out.indexOf("示例师范大学"), mid = out.indexOf("示例理工大学"), far = out.indexOf("示例农业大学");
        // indexOf returns -1 for a missing name, so near > 0 also proves the first name is
        // present. The chain then requires the three names in the order near, mid, far.
        assertTrue(out, near > 0 && near < mid && mid < far);
        // Past 6000 m, and a place that is no university, are left out.
        assertFalse(out.contains("示例外国语大学"));
        assertFalse(out.contains("示例市图书馆"));
    }

    // The pay screen shows its title and a back button that closes it.
    @Test
    public void payScreenShowsTitleAndBackButton() {
        PayActivity activity = open(PayActivity.class, null);
        assertEquals("支付订单", ((TextView) activity.findViewById(R.id.actionBar_title_txt)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.actionBar_back_btn).getVisibility());
        activity.findViewById(R.id.actionBar_back_btn).performClick();
        assertTrue(activity.isFinishing());
    }

    // A picture picked from the album and one taken by the camera reach the listener.
    @Test
    public void uploadPicHelperHandsAlbumAndCameraPicturesToListener() throws Exception {
        // With storage mounted, both the album and camera paths of the helper start an activity
        // instead of stopping early.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity activity = open(PayActivity.class, null);
        ShadowActivity shadow = shadowOf(activity);
        UploadPicHelper helper = new UploadPicHelper(activity);
        List<Object[]> got = new ArrayList<>();
        helper.setSelectPicListener((bitmap, path) -> got.add(new Object[] {bitmap, path}));

        helper.getImageFromAlbum();
        ShadowActivity.IntentForResult album = shadow.getNextStartedActivityForResult();
        // The helper uses request code 101 for the album and 102 for the camera. result() below is
        // fed these same codes to pick the branch.
        assertEquals(101, album.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, album.intent.getAction());
        assertEquals("image/*", album.intent.getType());
        File picture = writePicture(new File(activity.getFilesDir(), "album.png"), 8, 6);
        // The provider reads this static path on each query, so it must be set before the helper's
        // result is delivered.
        GalleryProvider.path = picture.getAbsolutePath();
        Robolectric.setupContentProvider(GalleryProvider.class, "media.test");
        // The helper resolves the URI through the provider's single row. It decodes the 8 by 6
        // file and hands the bitmap and the file path to the listener.
        helper.result(101, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media.test/images/7")));
        assertEquals(1, got.size());
        assertEquals(picture.getAbsolutePath(), got.get(0)[1]);
        assertPicture(got.get(0)[0], 8, 6);
        // With a null path the provider still returns one row, but its value is null. The helper
        // then toasts a failure and does not call the listener, so got keeps one entry.
        GalleryProvider.path = null;
        helper.result(101, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media.test/images/8")));
        assertEquals("获取失败", ShadowToast.getTextOfLatestToast());
        assertEquals(1, got.size());

        helper.getImageFromCamera();
        ShadowActivity.IntentForResult camera = shadow.getNextStartedActivityForResult();
        assertEquals(102, camera.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera is told to write into a file under the external storage's tcq/Photo folder.
        // The test later writes the picture to that same path.
        assertTrue(output.getPath(), output.getPath().startsWith(
                Environment.getExternalStorageDirectory().getAbsolutePath() + "/tcq/Photo/"));
        writePicture(new File(output.getPath()), 5, 4); // what the camera app saves
        // The camera answer carries no intent, so the helper must use the output path it chose
        // when it started the camera.
        helper.result(102, Activity.RESULT_OK, null);
        assertEquals(2, got.size());
        assertEquals(output.getPath(), got.get(1)[1]);
        assertPicture(got.get(1)[0], 5, 4);
    }

    // Nothing found nearby is printed as such; leaving the screen drops a pending search; back closes.
    @Test
    public void locationScreenNotFoundLeavingAndBack() {
        LocationClient.setLocation(31.0, 121.0, "远方市");
        LocationActivity activity = open(LocationActivity.class, null);
        activity.findViewById(R.id.location_start_btn).performClick();
        idle();
        assertEquals("定位完成", ShadowToast.getTextOfLatestToast());
        assertTrue(printed(), printed().contains("SearchResult.ERRORNO.RESULT_NOT_FOUND"));
        assertFalse(printed().contains("getTotalPoiNum"));

        LocationClient.setLocation(LocationClient.DEFAULT_LATITUDE, LocationClient.DEFAULT_LONGITUDE, "示例市");
        ActivityController<LocationActivity> left = Robolectric.buildActivity(LocationActivity.class).setup();
        left.get().findViewById(R.id.location_start_btn).performClick();
        ShadowToast.reset();
        left.pause().stop().destroy();
        idle();
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(printed().contains("城市：示例市"));
        assertFalse(printed().contains("示例师范大学"));

        LocationActivity again = open(LocationActivity.class, null);
        assertEquals(View.VISIBLE, again.findViewById(R.id.actionBar_back_btn).getVisibility());
        again.findViewById(R.id.actionBar_back_btn).performClick();
        assertTrue(again.isFinishing());
    }

    // No storage: album pick toasts, camera does nothing; a cancelled or unreadable answer gives no picture.
    @Test
    public void uploadPicHelperWithoutStorageOrPicture() {
        // With storage removed the album request toasts instead of starting a picker.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        Activity activity = open(PayActivity.class, null);
        UploadPicHelper helper = new UploadPicHelper(activity);
        List<String> got = new ArrayList<>();
        helper.setSelectPicListener((bitmap, path) -> got.add(path));
        helper.getImageFromAlbum();
        assertEquals("请确认插入SD卡", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        helper.getImageFromCamera();
        // The camera request neither starts an activity nor shows a toast.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertNull(ShadowToast.getTextOfLatestToast());
        // No camera was started, so a camera answer has no path to read.
        helper.result(102, Activity.RESULT_OK, null);

        // No provider is registered for this authority, so the URI cannot be resolved.
        Intent unknown = new Intent().setData(Uri.parse("content://nobody.here/images/1"));
        // A cancelled album answer is ignored silently, even with a data URI present.
        helper.result(101, Activity.RESULT_CANCELED, unknown);
        assertNull(ShadowToast.getTextOfLatestToast());
        helper.result(101, Activity.RESULT_OK, unknown);
        assertEquals("获取失败", ShadowToast.getTextOfLatestToast());
        // None of the no-storage, cancelled or unresolvable cases reached the listener.
        assertTrue(got.isEmpty());
    }

    // The popup's two entries go to the caller's listener; cancel closes it.
    @Test
    public void selectPicWayPopupHandsChoicesToListener() {
        Activity activity = open(PayActivity.class, null);
        SelectPicWayPopup popup = new SelectPicWayPopup(activity);
        List<Integer> clicked = new ArrayList<>();
        // Records the id of each clicked view, so the check below proves both entries forward to
        // this listener in click order.
        popup.setOnClickListener(v -> clicked.add(v.getId()));
        popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        View content = popup.getContentView();
        assertEquals("拍照", ((TextView) content.findViewById(R.id.popup_takePhone_txt)).getText().toString());
        assertEquals("从相册选择", ((TextView) content.findViewById(R.id.popup_chooseFromAlbum_txt)).getText().toString());
        content.findViewById(R.id.popup_takePhone_txt).performClick();
        content.findViewById(R.id.popup_chooseFromAlbum_txt).performClick();
        assertEquals(Arrays.asList(R.id.popup_takePhone_txt, R.id.popup_chooseFromAlbum_txt), clicked);
        // Tapping an entry passes the click on but does not close the popup. Only cancel does, as
        // the next lines show.
        assertTrue(popup.isShowing());
        content.findViewById(R.id.popup_cancel_txt).performClick();
        assertFalse(popup.isShowing());

        // A null listener keeps the caller's; a touch on the popup's background closes it.
        popup.setOnClickListener(null);
        popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        content.findViewById(R.id.popup_takePhone_txt).performClick();
        // The third click is still recorded after setOnClickListener(null), so a null listener
        // does not replace the earlier one.
        assertEquals(3, clicked.size());
        assertTrue(popup.isShowing());
        // A down event at (1, 1) on the content view counts as a touch on the background and
        // dismisses the popup.
        content.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertFalse(popup.isShowing());
    }

    // The hint dialog's button carries the given name and the caller's listener.
    @Test
    public void hintDialogButtonCallsListener() {
        Activity activity = open(PayActivity.class, null);
        HintDialog dialog = new HintDialog(activity);
        List<View> clicked = new ArrayList<>();
        dialog.setSureBtnName("知道了");
        // The listener dismisses the dialog itself; the isShowing check below relies on this.
        dialog.setOnClickListener(v -> {
            clicked.add(v);
            dialog.dismiss();
        });
        dialog.show();
        // show() makes this dialog the latest one Robolectric tracks.
        assertSame(dialog, ShadowDialog.getLatestDialog());
        Button sure = (Button) dialog.findViewById(dialog.getSureBtnId());
        assertEquals("知道了", sure.getText().toString());
        dialog.setSureBtnName(null);
        dialog.setOnClickListener(null);
        // Passing null as the name leaves the button's text unchanged. The single recorded click
        // below shows a null listener also keeps the earlier one.
        assertEquals("知道了", sure.getText().toString());
        sure.performClick();
        assertEquals(1, clicked.size());
        assertFalse(dialog.isShowing());
    }

    // Category buttons with count badges, the chosen one highlighted.
    @Test
    public void commodityButtonsShowBadgesAndHighlightChosen() {
        Activity activity = open(PayActivity.class, null);
        // Three categories with counts 2, 0 and 5. The zero count checks the hidden badge, and the
        // 5 checks badge text after rebinding.
        CommodityBtnAdapter adapter = new CommodityBtnAdapter(activity,
                Arrays.asList(cate("饮料", 2), cate("零食", 0), cate("日用", 5)));
        LinearLayout list = new LinearLayout(activity);
        View first = adapter.getView(0, null, list);
        TextView btn = (TextView) first.findViewById(R.id.commodity_commodityItem_btn);
        assertEquals("饮料", btn.getText().toString());
        // Before setClickIndex is called, row 0 is drawn as the chosen one: its text is white,
        // while row 1 uses the normal text colour.
        assertEquals(Color.WHITE, btn.getCurrentTextColor());
        assertEquals(View.VISIBLE, badge(btn).getVisibility());
        assertEquals("2", badge(btn).getText().toString());

        TextView second = (TextView) adapter.getView(1, null, list).findViewById(R.id.commodity_commodityItem_btn);
        // A count of 0 hides the badge rather than showing "0".
        assertEquals(View.GONE, badge(second).getVisibility());
        assertEquals(activity.getResources().getColor(R.color.text_color), second.getCurrentTextColor());

        // Choosing the third: a recycled row takes the new row's name, count and plain state.
        adapter.setClickIndex(2);
        btn = (TextView) adapter.getView(0, first, list).findViewById(R.id.commodity_commodityItem_btn);
        // After index 2 is chosen, rebinding row 0 clears its button background, so the earlier
        // highlight is not kept.
        assertNull(btn.getBackground());
        // The old row 0 view is passed as convertView for position 2, so the adapter must rebind
        // an existing row.
        View third = adapter.getView(2, first, list);
        btn = (TextView) third.findViewById(R.id.commodity_commodityItem_btn);
        assertEquals("日用", btn.getText().toString());
        assertEquals("5", badge(btn).getText().toString());
        // The recycled wrapper holds exactly one badge, so rebinding updates the existing badge
        // instead of adding a second one.
        assertEquals(1, countBadges((ViewGroup) btn.getParent()));
        assertEquals(Color.WHITE, btn.getCurrentTextColor());
        assertNotNull(btn.getBackground());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    // An EVALUATE_COMPLETE broadcast reaches the handler as SUCCEED, until closed.
    @Test
    public void evaluateReceiverTurnsBroadcastIntoSucceed() {
        Activity activity = open(PayActivity.class, null);
        List<Integer> got = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                got.add(msg.what);
            }
        };
        // The handler runs on the main looper, so idle() delivers its messages before the checks.
        EvaluateReceiver receiver = new EvaluateReceiver(handler, activity);
        receiver.openReceiver();
        activity.sendBroadcast(new Intent(Constant.ReceiverAction.EVALUATE_COMPLETE));
        idle();
        assertEquals(Arrays.asList(EvaluateReceiver.SUCCEED), got);
        // This broadcast is sent while the receiver is open. The final size of 1 shows it produces
        // no message.
        activity.sendBroadcast(new Intent(Constant.ReceiverAction.LOGIN_SUCCEED));
        // After closing, EVALUATE_COMPLETE no longer reaches the handler.
        receiver.closeReceiver();
        activity.sendBroadcast(new Intent(Constant.ReceiverAction.EVALUATE_COMPLETE));
        idle();
        assertEquals(1, got.size());
    }

    private static Cate cate(String name, int count) {
        Cate cate = new Cate();
        cate.setCatename(name);
        cate.setCount(count);
        return cate;
    }

    /**
     * The adapter wraps each button in a FrameLayout with the badge as a sibling. Fails with an
     * AssertionError when the wrapper is not a FrameLayout or holds no badge.
     */
    private static BadgeView badge(View target) {
        ViewGroup wrapper = (ViewGroup) target.getParent();
        assertTrue(wrapper instanceof FrameLayout);
        for (int i = 0; i < wrapper.getChildCount(); i++) {
            if (wrapper.getChildAt(i) instanceof BadgeView) {
                return (BadgeView) wrapper.getChildAt(i);
            }
        }
        throw new AssertionError("no badge");
    }

    /**
     * Counts the BadgeView children directly inside the given group; deeper levels are not
     * searched.
     */
    private static int countBadges(ViewGroup group) {
        int n = 0;
        for (int i = 0; i < group.getChildCount(); i++) {
            n += group.getChildAt(i) instanceof BadgeView ? 1 : 0;
        }
        return n;
    }

    private static File writePicture(File file, int width, int height) throws Exception {
        // Creates missing parent folders, such as tcq/Photo for the camera path, before writing.
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A solid blue PNG at quality 100. Only the size and proportions matter to the
            // assertions.
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
        return file;
    }

    /**
     * Only the width-to-height ratio is compared, within 0.01. For example, an 8 by 6 file gives
     * 1.333, and any decoded size with that ratio passes.
     */
    private static void assertPicture(Object bitmap, int width, int height) {
        assertTrue(String.valueOf(bitmap), bitmap instanceof Bitmap);
        Bitmap b = (Bitmap) bitmap;
        // Loaded stretched to the screen, in the file's proportions.
        assertEquals((double) width / height, (double) b.getWidth() / b.getHeight(), 0.01);
    }

    /** The phone's media store: one picture row whose DATA column holds the file path. */
    public static class GalleryProvider extends ContentProvider {
        /**
         * Static, so the test and the provider instance that Robolectric creates see the same
         * value. When it is null, a query returns one row whose single value is null.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query gets this same row, whatever its URI or selection. MatrixCursor accepts
            // the single value only when the caller asks for exactly one column.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[] {path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        /**
         * Writes are unsupported: insert returns null, and delete and update report zero rows.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
