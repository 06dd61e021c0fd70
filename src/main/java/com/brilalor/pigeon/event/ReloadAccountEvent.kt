package com.brilalor.pigeon.event

/**
 * 重新加载账目信息
 */
class ReloadAccountEvent : MessageEvent()
