/*
 * Wraps each template call of the network object in a suspend function that runs it on the IO
 * dispatcher, so SMS, call and signature template requests never run on the caller's dispatcher.
 * Most public methods forward to a private request helper of the same shape, while the two call
 * template methods switch dispatcher themselves. The companion hands out one shared instance.
 */
package com.brilalor.pigeon.network.repository

import com.brilalor.pigeon.network.MicroLogicNetwork
import com.brilalor.pigeon.network.model.RequestCSTplModel
import com.brilalor.pigeon.network.model.RequestCVTplModel
import com.brilalor.pigeon.network.model.RequestUpdateTplModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MsgTplRepository(private val network: MicroLogicNetwork) {


    suspend fun smsTpl(url:String) = requestSmsTpl(url)

    /**
     * The caller resumes with whatever fetchSmsTpl returns once the IO work ends, and any
     * exception it throws is rethrown to the caller.
     */
    private suspend fun requestSmsTpl(url:String) = withContext(Dispatchers.IO){
        network.fetchSmsTpl(url)
    }


    suspend fun selfSmsTpl(url:String) = requestSelfSmsTpl(url)

    private suspend fun requestSelfSmsTpl(url:String) = withContext(Dispatchers.IO){
        network.fetchSelfSmsTpl(url)
    }


    suspend fun createSmsTpl(model: RequestCSTplModel) = requestCreateSmsTpl(model)

    private suspend fun requestCreateSmsTpl(model: RequestCSTplModel) = withContext(Dispatchers.IO){
        network.fetchCreateSmsTpl(model)
    }


    suspend fun updateTpl(model: RequestUpdateTplModel) = requestUpdateTpl(model)

    private suspend fun requestUpdateTpl(model: RequestUpdateTplModel) = withContext(Dispatchers.IO){
        network.fetchUpdateTpl(model)
    }


    suspend fun delSmsTpl(url:String) = requestDelSmsTpl(url)

    private suspend fun requestDelSmsTpl(url: String) = withContext(Dispatchers.IO){
        network.fetchDelSmsTpl(url)
    }


     /**
      * Public with no forwarding wrapper, unlike the SMS methods, so callers use the request name
      * directly.
      */
     suspend fun requestCreateCallTpl(model : RequestCVTplModel)= withContext(Dispatchers.IO) {
        network.fetchCreateCallTpl(model)
    }


    suspend fun requestDelCallTpl(url:String)= withContext(Dispatchers.IO) {
        network.fetchDelCallTpl(url)
    }


    suspend fun signatureTpl(url:String)= requestSignatureTpl(url)

    private suspend fun requestSignatureTpl(url: String) = withContext(Dispatchers.IO){
        network.fetchSignatureTpl(url)
    }


    suspend fun selfSignatureTpl(url: String) = requestSelfSignatureTpl(url)

    private suspend fun requestSelfSignatureTpl(url: String) = withContext(Dispatchers.IO) {
        network.fetchSelfSignatureTpl(url)
    }



    companion object {
        private var repository: MsgTplRepository? = null

        /**
         * The first check returns an existing instance without locking, and the second, inside the
         * lock, stops two threads from each creating one. Once an instance exists, the network
         * passed on later calls is ignored.
         */
        fun getInstance(network: MicroLogicNetwork) =
            repository ?: synchronized(MsgTplRepository::class.java) {
                repository ?: MsgTplRepository(network).also { repository = it }
            }
    }
}
