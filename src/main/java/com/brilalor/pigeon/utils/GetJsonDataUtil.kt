package com.brilalor.pigeon.utils

import android.content.Context

/**
 * 读取 assets 下的 json 文件
 */
class GetJsonDataUtil {

    fun getJson(context: Context, fileName: String): String =
        JsonReadUtils.instance.read(context.assets.open(fileName))
}
