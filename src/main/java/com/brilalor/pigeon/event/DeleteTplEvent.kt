package com.brilalor.pigeon.event

import com.brilalor.pigeon.model.TplAndSignatureModel

/**
 * 删除模板
 */
open class DeleteTplEvent(
    var activityClass: Class<*>?,
    var tpl: TplAndSignatureModel.TPL
) : MessageEvent()
