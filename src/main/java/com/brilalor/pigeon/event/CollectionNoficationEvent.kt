package com.brilalor.pigeon.event

/**
 * 取件标记数量
 */
class CollectionNoficationEvent(
    val allNum: Int?,
    val unPickNum: Int?,
    val notifyFailNum: Int?
) : MessageEvent()
