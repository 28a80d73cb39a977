/*
 * Base screen for the app. At creation it runs a fixed setup sequence, then logs each lifecycle
 * step and reports page start and end to the analytics agent. It also offers helpers for starting
 * activities and services with an optional Bundle, showing toasts and hiding the soft keyboard.
 * initData builds the input-method manager, HTTP client and JSON helper that hideKeyboard and the
 * getters rely on. Each screen can switch on double-press Back to exit through setExit.
 */
package com.braledex.douyu.ui.activity.base;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Toast;

import com.braledex.douyu.global.BaseFunction;
import com.braledex.douyu.utils.GsonUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends Activity implements View.OnClickListener,
        AdapterView.OnItemClickListener, BaseFunction, DialogInterface.OnDismissListener {
    /**
     * Stays null until initData runs, so hideKeyboard depends on initData having been called
     * first.
     */
    protected InputMethodManager imm = null;
    /**
     * When true, Back is intercepted and needs two presses within 2000 ms to finish the screen;
     * false by default.
     */
    private boolean isExit=false;
    /**
     * Time of the last intercepted Back press; it starts at 0, so the first press always counts as
     * the first of a pair.
     */
    private long mExitTime;
    private AsyncHttpClient mClient;
    private GsonUtil mGson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Subclass hooks run in this fixed order, and before super.onCreate; initData must come
        // first because it creates the fields the later hooks may use.
        initData();
        initView();
        initListener();
        initLoad();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        System.out.println(this.getClass().getSimpleName() + " is onStart()");
        super.onStart();
    }

    @Override
    protected void onStop() {
        System.out.println(this.getClass().getSimpleName() + " is onStop()");
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        System.out.println(this.getClass().getSimpleName() + " is onResume()");
        // Page name is the concrete subclass's simple name, and onPause ends the page under the
        // same name so each start has a matching end.
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        System.out.println(this.getClass().getSimpleName() + " is onPause()");
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        System.out
                .println(this.getClass().getSimpleName() + " is onDestroy()");
        super.onDestroy();
    }

    protected void openActivity(Class<?> toActivity) {
        openActivity(toActivity, null);
    }

    /**
     * A null Bundle just starts the activity without extras.
     */
    protected void openActivity(Class<?> toActivity, Bundle parameter) {
        Intent intent = new Intent(this, toActivity);
        if (parameter != null) {
            intent.putExtras(parameter);
        }
        startActivity(intent);
    }

    protected void showLongToast(String pMsg) {
        Toast.makeText(this, pMsg, Toast.LENGTH_LONG).show();
    }

    protected void showShortToast(String pMsg) {
        Toast.makeText(this, pMsg, Toast.LENGTH_SHORT).show();
    }

    protected void openTransition(Boolean animate) {
        if (animate) {
            overridePendingTransition(android.R.anim.slide_in_left,
                    android.R.anim.slide_out_right);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the initial touch-down hides the keyboard; move and up events pass straight to the
        // default handling.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            hideKeyboard();
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

        default:
            break;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Example: a Back press with mExitTime 0 shows the toast and stores now. A press 1500 ms
        // later finishes the screen. A press 2500 ms later shows the toast again and restarts the
        // window. Returning true swallows the key, so the default Back handling never runs.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && isExit ) {
            if ((System.currentTimeMillis() - mExitTime) > 2000){
                showShortToast("再按一次退出程序");
                mExitTime = System.currentTimeMillis();
            } else {
                this.finish();
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {

    }

    /**
     * Hides the keyboard only when some view has focus and is attached to a window, and uses the
     * imm set up in initData.
     */
    public void hideKeyboard() {
        if (this.getCurrentFocus() != null) {
            if (this.getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(this.getCurrentFocus()
                        .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }

    }

    @Override
    public void finish() {

        super.finish();
    }

    protected <T> void openService(Class<T> cls) {
        openService(cls, null);
    }

    protected <T> void openService(Class<T> cls, Bundle parameter) {

        Intent intent = new Intent(this, cls);
        if (parameter != null) {
            intent.putExtras(parameter);
        }
        startService(intent);
    }

    protected <T> void stopService(Class<T> cls) {
        Intent intent = new Intent(this, cls);
        stopService(intent);
    }

    /**
     * A subclass that overrides this without calling super leaves imm, the HTTP client and the
     * JSON helper null.
     */
    @Override
    public void initData() {
        imm = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        mClient = new AsyncHttpClient();
        mGson = new GsonUtil();

    }

    @Override
    public void initView() {

    }

    @Override
    public void initListener() {

    }
    /**
     * Enables or disables the two-press Back exit handled in onKeyDown.
     */
    public void setExit(boolean isExit){
        this.isExit = isExit;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

    }

    @Override
    public void initLoad() {

    }
    
    /**
     * Both getters return the single instances made in initData, shared by everything that uses
     * this screen.
     */
    public AsyncHttpClient getHttpClient(){
        return mClient;
    }
    public GsonUtil getGson() {
        return mGson;
    }
}
