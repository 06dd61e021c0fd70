/*
 * Builds an AMap location client with a one-shot option that returns address information and has a
 * 20-second HTTP timeout, and starts locating as soon as it is built. Calling start applies the
 * same option again, sets the given listener and restarts the client so that listener gets the
 * next location.
 */
package com.brilalor.pigeon.utils

import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.brilalor.pigeon.MicroLogicApplication

class GDLocationUtil {
    var mLocationClient: AMapLocationClient? =
        AMapLocationClient(MicroLogicApplication.context.applicationContext)

    /**
     * Kept as a field so start can apply the same option again.
     */
    private val option = AMapLocationClientOption()

    init {
        option.locationPurpose = AMapLocationClientOption.AMapLocationPurpose.SignIn
        option.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
        option.locationMode = AMapLocationClientOption.AMapLocationMode.Battery_Saving
        // Each start gives a single location result.
        option.isOnceLocation = true
        option.isNeedAddress = true
        // The timeout is in milliseconds, so 20000 is 20 seconds.
        option.setHttpTimeOut(20000)
        if (mLocationClient != null) {
            mLocationClient!!.setLocationOption(option)
            mLocationClient!!.stopLocation()
            mLocationClient!!.startLocation()
        }
    }

    fun start(listener: AMapLocationListener) {
        mLocationClient!!.setLocationOption(option)
        //使用setLocationOption()重新设置过定位参数之后，需要重新调用stopLocation()和startLocation()即可生效。
        mLocationClient!!.stopLocation()
        // The listener is set while the client is stopped, so the restart reports to it.
        mLocationClient!!.setLocationListener(listener)
        //启动定位
        mLocationClient!!.startLocation()
    }
}
