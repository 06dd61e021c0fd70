package com.brilalor.pigeon.event

/**
 * 退出登录
 */
class LogoutEvent : MessageEvent()
