package com.brilalor.pigeon.event

/**
 * EventBus 事件基类
 */
open class MessageEvent
