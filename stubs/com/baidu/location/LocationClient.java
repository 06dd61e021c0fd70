// Stand-in for the Baidu location SDK's client, which no registry serves: its reading is the place set in the stub.location.* system properties.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();

    public LocationClient(Context context) {
    }

    public LocationClientOption getLocOption() {
        return option;
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    /** Takes one reading and hands it to every listener on the main thread. */
    public void start() {
        BDLocation location = new BDLocation(option.isNeedAddress);
        Handler main = new Handler(Looper.getMainLooper());
        for (BDAbstractLocationListener listener : listeners) {
            main.post(() -> listener.onReceiveLocation(location));
        }
    }
}
