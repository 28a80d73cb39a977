package com.braledex.douyu.utils;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * JSON 与实体类之间的转换
 */
public class GsonUtil {

    private Gson mGson;

    public GsonUtil() {
        mGson = new Gson();
    }

    /**
     * 解析为指定类的对象
     * @param json JSON 字符串
     * @param cls 实体类
     */
    public <T> T getData(String json, Class<T> cls) {
        return mGson.fromJson(json, cls);
    }

    /**
     * 解析为泛型类型的对象，如 new TypeToken&lt;List&lt;Item&gt;&gt;(){}.getType()
     * @param json JSON 字符串
     * @param type 目标类型
     */
    public <T> T getDatas(String json, Type type) {
        return mGson.fromJson(json, type);
    }

    public String toJson(Object object) {
        return mGson.toJson(object);
    }
}
