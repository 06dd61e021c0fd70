/*
 * Holds the endpoint addresses the app calls, as string constants grouped by feature in nested
 * interfaces whose companion objects hold the values. Most entries are string templates over the
 * BASIC base addresses, which are imported at the top so the templates can name them without
 * qualification. Because these entries are const, each template is resolved at compile time into
 * one full address.
 */
package com.brilalor.pigeon.extension

import com.brilalor.pigeon.extension.URLConst.BASIC.Companion.BASE_TUTORIAL_URL
import com.brilalor.pigeon.extension.URLConst.BASIC.Companion.BASE_URL
import com.brilalor.pigeon.extension.URLConst.BASIC.Companion.BASE_URL_DROP

/**
 * Acts only as a namespace. Values are read through the nested names, for example
 * URLConst.USER.USER_LOGIN.
 */
interface URLConst {
    /**
     * Base addresses that the other groups build on. Changing one changes every constant that
     * interpolates it.
     */
    interface BASIC{
        companion object {
            const val BASE_URL
                    = "https://api.site.example/api"

            /**
             * Second host. Paths under auth-expm and expm, such as password change, captcha, fast
             * register and pay cancel, are built on this address rather than BASE_URL.
             */
            const val BASE_URL_DROP = "https://drop.service.example"

            const val BASE_TUTORIAL_URL
                    = "https://www.site.example"
            /**
             * Currently the same address as BASE_TUTORIAL_URL, but kept as a separate constant so
             * either can change alone.
             */
            const val HOME_WEBSITE_URL
                    = "https://www.site.example"

            /**
             * Registration page with the invite channel query already appended.
             */
            const val SHARE_WEBSITE_URL
                    = "https://www.site.example/registered?channelCode=Invite"

            /**
             * This is a plain val, not const, because its value comes from a String.contains call
             * the compiler cannot fold. It is computed when the companion object initialises.
             */
            val SHARE_INVITE_URL
                    = if (BASE_URL.contains("http://uat-api.test.example/")) "https://www.site.example/invitation/?"
                     else "https://www.site.example/invitation/?"

        }
    }
    /**
     * user 相关
     */
    interface USER{
        /**
         * Account, payment, coupon, VIP and auth endpoints. USER_CHANGE_PWD, IMG_CAPTCHA_URL,
         * CANCEL_PAY and USER_FAST_REGISTER are built on BASE_URL_DROP. FEED_BACK is a full
         * address, and the rest are built on BASE_URL.
         */
        companion object {
            const val USER_LOGIN = "$BASE_URL/user/v1.0/enter"
            const val USER_PAY = "$BASE_URL/user/charge/v1.0/fill"
            const val USER_BILLS = "$BASE_URL/userdetail/v1.0/list"
            const val USER_CHANGE_PWD = "$BASE_URL_DROP/auth-expm/auth/rpwd"
            const val IMG_CAPTCHA_URL ="$BASE_URL_DROP/auth-expm/captcha/picCaptcha"
            const val SMS_EVAL_NUM = "$BASE_URL/user/charge/v1.0/evalNum"
            const val COUPON_LIST = "$BASE_URL/coupon/v1.0/listbyvip"
            const val COUPON_LIST_BY_TYPE = "$BASE_URL/coupon/v1.0/listbystate"
            const val COUPON_LIST_TO_PAY   = "$BASE_URL/coupon/v1.0/listUsable"
            const val SMS_CAPTCHA_URL = "$BASE_URL/sms//v1.0/send"
            const val VIP_PAY = "$BASE_URL/user/vip/v1.0/purchase"
            const val VIP_TYPE = "$BASE_URL/user/vip/v1.0/list"

            const val CANCEL_PAY = "$BASE_URL_DROP/expm/pay/cancelPay"

            /*
             * 是否为vip
             */
            const val IS_VIP = "$BASE_URL/user/v1.0/info"
            /**
             * Full address that uses neither base constant, so changing the bases leaves it as is.
             */
            const val FEED_BACK = "https://support.qq.com/product/311643"
            const val CHARGE_PREVIEW = "$BASE_URL/user/charge/v1.0/preview"
            const val COUPON_TEMPLE =  "$BASE_URL/coupon/type/v1.0/listbyapplyuser"
            /**
             * Its path version segment is v1.2.2, unlike the v1.0 paths around it.
             */
            const val USER_ACCOUNT_INFO = "$BASE_URL/index/v1.2.2/info"
            const val ACQUIRE_COUPON = "$BASE_URL/coupon/v1.0/acquire"
            const val USER_FAST_REGISTER = "$BASE_URL_DROP/auth-expm/auth/fastRegister"

        }
    }
    /**
     * 模板相关
     */
    interface TPL{
        /**
         * Template list, create, update and delete share the notify/template prefix on BASE_URL.
         * CREATE_CALL_TPL alone is built on BASE_URL_DROP.
         */
        companion object {
            const val SMS_OR_SIGN_TPL =  "$BASE_URL/notify/template/v1.0/list"
            const val SELF_SIGN_TPL =  "$BASE_URL/notify/template/v1.0/sign/list"
            const val CREATE_SMS_TPL =  "$BASE_URL/notify/template/v1.0/add"
            const val UPDATE_SMS_TPL =  "$BASE_URL/notify/template/v1.0/update"
            const val DEL_SMS_TPL =  "$BASE_URL/notify/template/v1.0/del"
            const val CREATE_CALL_TPL =  "$BASE_URL_DROP/expm/voice/newSelfVoice"

        }
    }

    /**
     *  消息
     */

    interface MSG{
        /**
         * RE_SEND_MSG, RE_SEND_MSG_V2 and RESEND_STYLE_URL are three separate resend paths that
         * differ only in version segment. Callers choose one explicitly by name.
         */
        companion object {
            const val SEND_MSG = "$BASE_URL/notify/v1.0/send"
            const val RE_SEND_MSG = "$BASE_URL/notify/v1.0/resend"
            const val RE_SEND_MSG_V2 = "$BASE_URL/notify/v1.2/resend"    // 消息重发 接口升级
            const val SMS_STATISC = "$BASE_URL/statistics/v1.0/detail"
            const val SMS_SEARCH  = "$BASE_URL/notify/v1.0/list"
            const val RESEND_STYLE_URL  = "$BASE_URL/notify/v1.2.2/resend"
            const val SET_CURRENT_NO  = "$BASE_URL/notify/template/v1.0/setCurrentNo"
        }
    }

    interface TUTORIAL {
        companion object {
            /**
             * Tutorial pages differ only in the type query value. For example, TUTORIAL_PRICE
             * resolves to BASE_TUTORIAL_URL followed by /tutorials/?type=price.
             */
            const val TUTORIAL_PRICE = "$BASE_TUTORIAL_URL/tutorials/?type=price"
            const val TUTORIAL_RULES = "$BASE_TUTORIAL_URL/tutorials/?type=rules"
            const val TUTORIAL_TEMPLE = "$BASE_TUTORIAL_URL/tutorials/?type=template"
            const val TUTORIAL_SEND = "$BASE_TUTORIAL_URL/tutorials/?type=send"
            const val TUTORIAL_NOTICE = "$BASE_TUTORIAL_URL/tutorials/?type=notice"
            const val TUTORIAL_SCANCODE = "$BASE_TUTORIAL_URL/tutorials/?type=scanCode"
            const val TUTORIAL_IDENTIFY = "$BASE_TUTORIAL_URL/tutorials/?type=identify"
        }
    }

    interface COLLECTION {
        companion object {
            /**
             * Item pick, unpick, detail and picture endpoints share the notify/item prefix. Only
             * NOTIFY_ITEM_SEARCH has a version segment.
             */
            const val NOTIFY_ITEM_PICK = "$BASE_URL/notify/item/pick"
            const val NOTIFY_ITEM_UNPICK = "$BASE_URL/notify/item/unpick"
            const val NOTIFY_ITEM_SEARCH = "$BASE_URL/notify/item/v1.2.2/search"

            const val NOTIFY_ITEM_DETAIL = "$BASE_URL/notify/item/detail"
            const val NOTIFY_ITEM_PIC = "$BASE_URL/notify/item/pick/pic"
            const val NOTIFY_ITEM_FIND_PIC = "$BASE_URL/notify/item/pic"

        }
    }

    /**
     * Invite income, ranking and recent-invite endpoints, plus the scan phone check.
     * CHECK_SCAN_PHONE alone ends with a slash, so any text appended to it becomes a new path
     * segment.
     */
    interface INVITE {
        companion object{

            // 查看我的收益
            const val INVITE_MYINCONE = "$BASE_URL/InviteUser/myIncome"
            // 排行榜
            const val INVITE_RANKING = "$BASE_URL/InviteUser/ranking"
            //扫码验证手机
            const val CHECK_SCAN_PHONE = "$BASE_URL/notify/item/check/"
            const val INVITE_RENCENT = "$BASE_URL/InviteUser/rencentInvite"
        }
    }



    interface SAVEDMSG {
        /**
         * Saved-message endpoints, all built on BASE_URL under the msg prefix. The byId paths act
         * on a single saved message.
         */
        companion object {

            /** 短信列表 */
            const val SAVEDMSG_ITEM_LIST = "$BASE_URL/msg/preSend/list"
            /** 删除*/
            const val SAVEDMSG_ITEM_DELETE = "$BASE_URL/msg/preSend/delete/byId"
            /** 保存修改*/
            const val SAVED_MSG_ITEM_UPDATE =  "$BASE_URL/msg/preSend/upsert"
            /** 短信详情 */
            const val SAVED_MSG_ITEM_DETAIL = "$BASE_URL/msg/preSend/get/byId"
            /** 短信发送 */
            const val SAVED_MSG_ITEM_SEND = "$BASE_URL/msg/send/byId"
            /** 短信 群组头部 */
            const val SAEVD_MSG_GROUP_LSIT = "$BASE_URL/msg/group/list"
        }
    }
}
