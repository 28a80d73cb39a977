package com.braledex.douyu.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;
import com.braledex.douyu.entity.commodity.Item;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Online payment through the Alipay SDK. pay() builds the order text, calls the SDK off the main
 * thread and sends its answer to the handler as a message with what == 1 and obj == the answer
 * string (read it with {@link PayResult}).
 */
public class AliUtils {

    public static final int SDK_PAY_FLAG = 1;

    private final Handler mHandler;
    private final Activity mActivity;

    public AliUtils(Handler handler, Activity activity) {
        mHandler = handler;
        mActivity = activity;
    }

    /**
     * @param subject the goods title (the seller's name)
     * @param body    the goods description
     * @param price   the amount in yuan
     */
    public void pay(String subject, String body, String price) {
        final String orderInfo = getOrderInfo(subject, body, price);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String answer = new PayTask(mActivity).pay(orderInfo);
                Message msg = Message.obtain(mHandler, SDK_PAY_FLAG, answer);
                mHandler.sendMessage(msg);
            }
        }).start();
    }

    /** The order text: key="value" pairs joined by '&'. */
    public String getOrderInfo(String subject, String body, String price) {
        return "out_trade_no=\"" + getOutTradeNo() + "\""
                + "&subject=\"" + clean(subject) + "\""
                + "&body=\"" + clean(body) + "\""
                + "&total_fee=\"" + clean(price) + "\""
                + "&service=\"mobile.securitypay.pay\""
                + "&payment_type=\"1\""
                + "&_input_charset=\"utf-8\"";
    }

    /** The goods in the cart as one line, e.g. "奶茶x2,面包x1" (items with no count are left out). */
    public String getItemsStr(List<Item> items) {
        StringBuilder sb = new StringBuilder();
        if (items == null) {
            return "";
        }
        for (Item item : items) {
            if (item == null || item.getCount() <= 0) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(item.getName()).append('x').append(item.getCount());
        }
        return sb.toString();
    }

    /** A trade number unique enough for one device: time stamp plus a random tail. */
    private String getOutTradeNo() {
        String time = new SimpleDateFormat("MMddHHmmss", Locale.getDefault()).format(new Date());
        return time + (new Random().nextInt(90000) + 10000);
    }

    /** Keeps a value from breaking the key="value"&... form. */
    private static String clean(String value) {
        return value == null ? "" : value.replace("\"", "").replace("&", " ");
    }
}
