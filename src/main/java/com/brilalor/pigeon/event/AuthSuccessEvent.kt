package com.brilalor.pigeon.event

/**
 * 登录成功
 */
class AuthSuccessEvent : MessageEvent()
