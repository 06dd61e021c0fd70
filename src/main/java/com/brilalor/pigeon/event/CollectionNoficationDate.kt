package com.brilalor.pigeon.event

/**
 * 选择取件标记日期
 */
class CollectionNoficationDate : MessageEvent()
