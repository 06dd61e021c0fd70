/*
 * Fetches update info for versionName from the backend on an IO thread. Each callback is posted
 * through a main-looper Handler, so the result always arrives on the main thread.
 */
package com.brilalor.pigeon.utils.update

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.brilalor.pigeon.network.MIServiceCreator
import com.brilalor.pigeon.network.api.UpdateNetService
import com.brilalor.pigeon.network.model.UpdateAppModel
import io.reactivex.schedulers.Schedulers

/**
 * 向后台查询新版本：有新版本时 onSuccess，已是最新或请求失败时 onError。回调在主线程。
 */
object CheckUpdateUtils {

    interface CheckUpdateCallBack {
        fun onSuccess(updateAppInfo: UpdateAppModel)
        fun onError()
    }

    fun checkUpdate(versionName: String, versionCode: String, context: Context?, callback: CheckUpdateCallBack) {
        MIServiceCreator.create(UpdateNetService::class.java)
            .getUpdateInfo(versionName)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.from { Handler(Looper.getMainLooper()).post(it) })
            .subscribe({ model ->
                if (model.code == "200" && model.data != null) callback.onSuccess(model) else callback.onError()
            }, { callback.onError() })
    }
}
