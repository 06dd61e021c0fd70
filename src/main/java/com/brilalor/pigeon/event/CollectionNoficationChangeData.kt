package com.brilalor.pigeon.event

/**
 * 取件标记数据已变化
 */
class CollectionNoficationChangeData : MessageEvent()
