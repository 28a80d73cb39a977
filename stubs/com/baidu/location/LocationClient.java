// A plain stand-in for the Baidu location client (the device's position), for running the app here.
// It reports the location held here; a test sets it with LocationClient.setLocation(lat, lng, city).
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    public static final double DEFAULT_LATITUDE = 30.5200;
    public static final double DEFAULT_LONGITUDE = 114.3600;
    public static final String DEFAULT_CITY = "示例市";

    private static double sLatitude = DEFAULT_LATITUDE;
    private static double sLongitude = DEFAULT_LONGITUDE;
    private static String sCity = DEFAULT_CITY;

    /** Sets the position every client reports from now on. */
    public static synchronized void setLocation(double latitude, double longitude, String city) {
        sLatitude = latitude;
        sLongitude = longitude;
        sCity = city;
    }

    private static synchronized BDLocation currentLocation(boolean withAddress) {
        return new BDLocation(sLatitude, sLongitude, withAddress ? sCity : null);
    }

    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option != null ? option : new LocationClientOption();
    }

    /** Starts locating; the fix is delivered on the main looper, like a real device's answer. */
    public void start() {
        started = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                BDLocation location = currentLocation(option.isNeedAddress);
                for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
                    l.onReceiveLocation(location);
                }
            }
        });
    }

    public void stop() {
        started = false;
    }
}
