package com.brilalor.pigeon.network.model

/**
 * Des:基础请求类
 */
open class RequestModel
