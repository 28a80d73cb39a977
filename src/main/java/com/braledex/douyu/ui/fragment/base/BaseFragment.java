/*
 * A base fragment that inflates the layout id given to setContentView once and keeps that root
 * view for the fragment's whole life. The first onCreateView runs initData, initView, initListener
 * and initLoad in that order. Later calls return the same view and skip the chain. initData
 * creates the HTTP client and the Gson helper, so a subclass that overrides it must call super
 * before getHttpClient or getGson return anything. setContentView has to be called before the
 * first onCreateView, usually in the subclass constructor or onCreate. The click, item-click and
 * dismiss callbacks are empty hooks for subclasses to override.
 */
package com.braledex.douyu.ui.fragment.base;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.braledex.douyu.global.BaseFunction;
import com.braledex.douyu.utils.GsonUtil;
import com.loopj.android.http.AsyncHttpClient;

/**
 * Fragment基类：setContentView给出布局，视图建好后依次调用initData、initView、initListener、initLoad。
 */
public class BaseFragment extends Fragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, BaseFunction, DialogInterface.OnDismissListener {
    /**
     * Stays 0 until setContentView runs; onCreateView inflates whatever value is here at that
     * moment.
     */
    private int mLayoutId;
    /**
     * Outlives onDestroyView, so a fragment that comes back from the back stack gets the same view
     * and keeps its widget state.
     */
    private View mContentView;
    private AsyncHttpClient mClient;
    private GsonUtil mGson;

    public void setContentView(int layoutId) {
        mLayoutId = layoutId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first creation inflates and initialises, so the init hooks run once per
        // fragment instance, not once per view creation.
        if (mContentView == null) {
            mContentView = inflater.inflate(mLayoutId, container, false);
            // initData runs first because the later hooks may use the client and Gson helper it
            // creates.
            initData();
            initView();
            initListener();
            initLoad();
        } else if (mContentView.getParent() != null) {
            ((ViewGroup) mContentView.getParent()).removeView(mContentView);
        }
        return mContentView;
    }

    /**
     * Searches the cached root, so it only works after the first onCreateView.
     */
    public View findViewById(int id) {
        return mContentView.findViewById(id);
    }

    protected void openActivity(Class<?> toActivity) {
        openActivity(toActivity, null);
    }

    protected void openActivity(Class<?> toActivity, Bundle parameter) {
        Intent intent = new Intent(getActivity(), toActivity);
        if (parameter != null) {
            intent.putExtras(parameter);
        }
        startActivity(intent);
    }

    protected void showShortToast(String pMsg) {
        Toast.makeText(getActivity(), pMsg, Toast.LENGTH_SHORT).show();
    }

    protected void finish() {
        getActivity().finish();
    }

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
        // Each fragment gets its own client and Gson helper; nothing is shared between fragments.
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

    public AsyncHttpClient getHttpClient() {
        return mClient;
    }

    public GsonUtil getGson() {
        return mGson;
    }
}
