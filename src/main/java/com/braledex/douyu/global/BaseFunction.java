/*
 * Callback contract that splits a screen's setup into view, listener, data and load steps.
 */
package com.braledex.douyu.global;

public interface BaseFunction {
	void initView();

	void initListener();

	void initData();

	void initLoad();

}
