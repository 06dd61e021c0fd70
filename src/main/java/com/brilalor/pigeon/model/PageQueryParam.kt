package com.brilalor.pigeon.model

import com.brilalor.pigeon.network.model.RequestModel

/**
 * 需要分页查询的参数
 */
class PageQueryParam(
        var page: Page? = Page()
) : RequestModel()
