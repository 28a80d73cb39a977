package com.braledex.douyu.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 金额格式
 */
public class MoneyUtil {

    /**
     * 把金额格式化为两位小数（四舍五入），如 19.5f 得 "19.50"，0f 得 "0.00"
     * @param money 金额
     * @return 两位小数的金额字符串，可直接拼接显示或作为请求参数
     */
    public static String decodeMoney(float money) {
        return new BigDecimal(Float.toString(money)).setScale(2, RoundingMode.HALF_UP)
                .toPlainString();
    }
}
