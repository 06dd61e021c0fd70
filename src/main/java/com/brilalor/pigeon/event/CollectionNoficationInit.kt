package com.brilalor.pigeon.event

/**
 * 切换取件标记页
 */
class CollectionNoficationInit(val type: Int) : MessageEvent()
