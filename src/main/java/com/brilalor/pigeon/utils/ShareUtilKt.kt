/*
 * Integer share-type codes that ShareUtil.share accepts as shareType.
 */
@file:JvmName("ShareUtilKt")

package com.brilalor.pigeon.utils

const val SHARE_MORE = 0
const val SHARE_QQ = 1
const val SHARE_WECHAT = 2
const val SHARE_WEIBO = 3
const val SHARE_QQZONE = 4
const val SHARE_WECHAT_MEMORIES = 5
