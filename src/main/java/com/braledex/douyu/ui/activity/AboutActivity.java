/*
 * A static about screen that sets its layout, titles the action bar and shows a back button. The
 * back button finishes the activity.
 */
package com.braledex.douyu.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.braledex.douyu.R;
import com.braledex.douyu.ui.activity.base.BaseActivity;

/**
 * 关于界面
 * 
 */
public class AboutActivity extends BaseActivity {

    private TextView    mTitleTxt;
    private ImageButton mBackBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView looks up its views in this layout, so the layout must be in place before
        // super.onCreate.
        setContentView(R.layout.activity_about);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
        mBackBtn = (ImageButton) findViewById(R.id.actionBar_back_btn);
        mTitleTxt = (TextView) findViewById(R.id.actionBar_title_txt);
        
        mTitleTxt.setText("关于");
        mBackBtn.setVisibility(View.VISIBLE);
        // Called last so the base setup runs after this screen's views are found.
        super.initView();
    }

    @Override
    public void initListener() {
        mBackBtn.setOnClickListener(this);
        super.initListener();
    }

    @Override
    public void onClick(View v) {
        // Only the back button is matched; any other click goes on to the base handler unchanged.
        switch (v.getId()) {

        case R.id.actionBar_back_btn:
            finish();
            break;
        }
        super.onClick(v);
    }
}
