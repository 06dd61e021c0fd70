/*
 * Observes a request result. A missing model, whether from an exception or a null body, shows a
 * toast built from the exception. A model with code "200" is only logged.
 */
package com.brilalor.pigeon.ui.mainPage.msg.phoneScan

import android.util.Log
import androidx.lifecycle.Observer
import com.brilalor.pigeon.extension.showToast
import com.brilalor.pigeon.network.ResponseHandler
import com.brilalor.pigeon.network.model.RequestResultModel
import kotlin.Result

object ResultObserver : Observer<Result<RequestResultModel?>> {
    override fun onChanged(it: Result<RequestResultModel?>) {
        val result = it.getOrNull()
        if (result == null) {
            ResponseHandler.getFailureTips(it.exceptionOrNull()).showToast()
            return
        }
        if (result.code == "200") {
            Log.i("current", "成功累加");
        }
    }
}
