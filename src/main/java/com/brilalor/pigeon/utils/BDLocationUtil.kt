/*
 * Sets up a Baidu location client on the application context that asks for address information,
 * then starts locating once a listener is registered.
 */
package com.brilalor.pigeon.utils

import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption
import com.brilalor.pigeon.MicroLogicApplication

class BDLocationUtil {
    var mLocationClient: LocationClient? =
        LocationClient(MicroLogicApplication.context.applicationContext)

    init {
        //配置定位参数
        val option = LocationClientOption()
        option.isNeedAddress = true //可选，设置是否需要地址信息，默认不需要
        option.isNeedNewVersionRgc = true
        mLocationClient!!.locOption = option
    }

    /**
     * Results come only through the listener passed here, so it is registered before start is
     * called.
     */
    fun start(listener: BDAbstractLocationListener) {
        //注册监听后开始定位
        mLocationClient!!.registerLocationListener(listener)
        mLocationClient!!.start() //开始定位,结果会在注册的监听中返回
    }
}
