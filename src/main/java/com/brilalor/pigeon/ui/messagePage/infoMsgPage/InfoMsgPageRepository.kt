/*
 * Fetches a message model from the network on the IO dispatcher, caches it through the DAO, then
 * returns it. Callers share one instance from getInstance, built lazily under a class lock; later
 * calls ignore the dao and network passed in.
 */
package com.brilalor.pigeon.ui.messagePage.infoMsgPage

import com.brilalor.pigeon.model.MessageModel
import com.brilalor.pigeon.network.MicroLogicNetwork
import com.brilalor.pigeon.network.dao.InfoMsgDao
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class InfoMsgPageRepository private constructor(
    private val infoMsgDao: InfoMsgDao,
    private val microLogicNetwork: MicroLogicNetwork
) {

    suspend fun refreshMessageInfo(url: String): MessageModel = requestMessageInfo(url)

    /** 刷新消息列表
     */
    private suspend fun requestMessageInfo(url: String): MessageModel =
        withContext(Dispatchers.IO) {
            val messageInfos =
                microLogicNetwork.fetchDaily(url)
            // Caching runs only after a successful fetch; if fetchDaily throws, nothing is cached
            // and the exception reaches the caller.
            infoMsgDao.cacheMessageInfo(messageInfos)
            messageInfos
        }

    companion object {
        private var repository: InfoMsgPageRepository? = null

        fun getInstance(
            dao: InfoMsgDao,
            network: MicroLogicNetwork
        ): InfoMsgPageRepository {
            if (repository == null) {
                synchronized(InfoMsgPageRepository::class.java) {
                    // A second check inside the lock makes two threads that both passed the first
                    // check build only one instance.
                    if (repository == null) {
                        repository =
                            InfoMsgPageRepository(
                                dao,
                                network
                            )
                    }
                }
            }
            return repository!!
        }
    }

}
