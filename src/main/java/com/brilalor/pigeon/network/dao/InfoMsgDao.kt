/*
 * Declares a DAO class whose one method takes a MessageModel and returns nothing.
 */
package com.brilalor.pigeon.network.dao

import com.brilalor.pigeon.model.MessageModel

// 存放任何消息到消息缓存中
class InfoMsgDao {
    fun cacheMessageInfo(bean: MessageModel) {

    }
}
