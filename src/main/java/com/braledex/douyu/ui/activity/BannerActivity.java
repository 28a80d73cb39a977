/*
 * Loads the page from getUrl under the title 公告 after the base loading runs.
 */
package com.braledex.douyu.ui.activity;

import com.braledex.douyu.ui.activity.base.WebActivity;

public class BannerActivity extends WebActivity {

    @Override
    public void initLoad() {
        super.initLoad();
        setTitle("公告");
        load(getUrl());
    }

}
