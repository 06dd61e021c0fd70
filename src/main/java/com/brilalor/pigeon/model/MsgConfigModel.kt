/*
 * Holds the state of one group message while it is being composed: source, type, send time, chosen
 * template and signature, manually added numbers, draft text and group description. Every field is
 * mutable and nullable with a default, so the object can be built empty and filled in step by
 * step.
 */
package com.brilalor.pigeon.model

import java.util.ArrayList
import java.util.Date

/**
 * The default date is taken when the object is built, and copy() shares the same Date and list
 * instances rather than cloning them.
 */
data class MsgConfigModel(
        /**
         * 群发消息的id
         */
        var savedMsgId: String? = "",
        /**
         * 消息发送来源
         */
        var sendBy: Int? = 0,
        /**
         * 消息的类型
         */
        var msgType: Int? = 1,
        /**
         * 微信消息的发送类型
         */
        var weChatMsgType: Int? = 0,
        /**
         * 发送时间
         */
        var sendTime: Long? = 0,
        /**
         * 选中的短信和回呼模板
         */
        var smsAndCallTpl: TplAndSignatureModel.TPL? = null,
        /**
         * 短信签名
         */
        var signature: TplAndSignatureModel.TPL? = null,
        /**
         * 手动添加发送的收信号码
         */
        var callNumList: ArrayList<CallNumModel.NUM>? = null,
        /**
         * 短信记录加载的参考时间（默认为创建时的当前时间）
         */
        var date: Date? = Date(),
        /**
         * 短信、回呼页面临时保存的用户短信内容
         */
        var simContent: String? = "",
        /**
         * 群组描述
         */
        var groupDesc: String? = ""
) : Model()
