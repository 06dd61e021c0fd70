package com.brilalor.pigeon.event

/**
 * 取件标记日期已选择
 */
class CollectionNoficationTimeEvent : MessageEvent()
