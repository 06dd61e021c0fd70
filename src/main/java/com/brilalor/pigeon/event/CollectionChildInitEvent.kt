package com.brilalor.pigeon.event

/**
 * 初始化取件标记子页
 */
class CollectionChildInitEvent : MessageEvent()
