// Stand-in for the Baidu location SDK (outside library): the members the app calls, fixes from Android's location service.
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
