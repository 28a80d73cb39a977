// A plain stand-in for the Baidu location SDK's listener, for running the app here.
package com.baidu.location;

public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);
}
