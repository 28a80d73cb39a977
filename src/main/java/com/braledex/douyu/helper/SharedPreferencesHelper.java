package com.braledex.douyu.helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地记录：应用的所有记录存在同一个 SharedPreferences 文件 "douyu" 中
 */
public class SharedPreferencesHelper {

    private static final String NAME = "douyu";

    private SharedPreferences mPreferences;

    public SharedPreferencesHelper(Context context) {
        mPreferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * 读取布尔值，没有记录时为 false
     * @param key 键
     */
    public boolean getBoolean(String key) {
        return mPreferences.getBoolean(key, false);
    }

    /**
     * 读取字符串，没有记录时为空字符串
     * @param key 键
     */
    public String getString(String key) {
        return getString(key, "");
    }

    /**
     * 读取字符串
     * @param key 键
     * @param defValue 没有记录时的返回值
     */
    public String getString(String key, String defValue) {
        return mPreferences.getString(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).commit();
    }

    public void putString(String key, String value) {
        mPreferences.edit().putString(key, value).commit();
    }

    /**
     * 删除一条记录
     * @param key 键
     */
    public void remove(String key) {
        mPreferences.edit().remove(key).commit();
    }
}
