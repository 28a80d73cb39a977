/*
 * onCreate calls the four BaseFunction hooks in a fixed order: initData, initView, initListener,
 * initLoad. initData comes first, so the input method manager, HTTP client and Gson helper exist
 * before the view and listener hooks run. toFragment adds each fragment once to the container
 * given by setFrameId, then only hides and shows it, tracking the visible one in mCurrFragment.
 * Analytics page events are sent on resume and pause. When setExit(true) is set, the back key
 * needs two presses within two seconds to finish.
 */
package com.braledex.douyu.ui.activity.base;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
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

/**
 * 带Fragment的页面基类：BaseActivity的功能，加上在一个容器里切换Fragment。
 */
public class BaseFragmentActivity extends FragmentActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, BaseFunction, DialogInterface.OnDismissListener {
    /**
     * Null until initData runs; onTouchEvent uses it unchecked, so an initData override must still
     * call super.
     */
    protected InputMethodManager imm = null;
    /**
     * While false the back key is passed to the default handling; setExit switches on the
     * double-press exit.
     */
    private boolean isExit = false;
    /**
     * Starts at 0, so the first back press is always more than two seconds after it and shows the
     * hint.
     */
    private long mExitTime;
    private AsyncHttpClient mClient;
    private GsonUtil mGson;
    /**
     * Stays 0 until setFrameId is called; toFragment needs it before adding a fragment that is not
     * yet added.
     */
    private int mFrameId;
    private Fragment mCurrFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fragment manager needs the activity created before the hooks switch fragments.
        super.onCreate(savedInstanceState);
        initData();
        initView();
        initListener();
        initLoad();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }

    /** 设置Fragment所在容器的id */
    public void setFrameId(int frameId) {
        mFrameId = frameId;
    }

    public void setCurrFragment(Fragment fragment) {
        mCurrFragment = fragment;
    }

    /** 隐藏当前Fragment，显示（必要时添加）目标Fragment */
    public void toFragment(Fragment to) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Skipped when the target is already current, so switching to the visible fragment does
        // not hide it.
        if (mCurrFragment != null && mCurrFragment != to && mCurrFragment.isAdded()) {
            transaction.hide(mCurrFragment);
        }
        // A fragment is added only once; later switches just show it again, keeping its view
        // instead of recreating it.
        if (to.isAdded()) {
            transaction.show(to);
        } else {
            transaction.add(mFrameId, to);
        }
        // Unlike commit, this does not throw after the state has been saved; the change may
        // instead be lost if the activity is restored.
        transaction.commitAllowingStateLoss();
        // Updated at once rather than when the transaction runs, so the next call hides this
        // fragment.
        mCurrFragment = to;
    }

    public void setExit(boolean isExit) {
        this.isExit = isExit;
    }

    protected void openActivity(Class<?> toActivity) {
        openActivity(toActivity, null);
    }

    protected void openActivity(Class<?> toActivity, Bundle parameter) {
        Intent intent = new Intent(this, toActivity);
        if (parameter != null) {
            intent.putExtras(parameter);
        }
        startActivity(intent);
    }

    protected void showShortToast(String pMsg) {
        Toast.makeText(this, pMsg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch-down that reaches the activity closes the keyboard of the focused view; views
        // without a window token are skipped.
        if (event.getAction() == MotionEvent.ACTION_DOWN && getCurrentFocus() != null
                && getCurrentFocus().getWindowToken() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && isExit) {
            // Example: a press at 10000 ms shows the hint and records the time. A second press at
            // 11500 ms finishes, while one at 12500 ms shows the hint again.
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                showShortToast("再按一次退出程序");
                mExitTime = System.currentTimeMillis();
            } else {
                this.finish();
            }
            // The key is consumed in both branches, so default back handling never runs while
            // isExit is true.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The empty callbacks let subclasses override only what they need and still call super.
     */
    @Override
    public void onClick(View v) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
    }

    @Override
    public void initData() {
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        mClient = new AsyncHttpClient();
        mGson = new GsonUtil();
    }

    @Override
    public void initView() {
    }

    @Override
    public void initListener() {
    }

    @Override
    public void initLoad() {
    }

    /**
     * Null until initData creates it.
     */
    public AsyncHttpClient getHttpClient() {
        return mClient;
    }

    public GsonUtil getGson() {
        return mGson;
    }
}
