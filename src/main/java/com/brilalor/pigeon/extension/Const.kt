/*
 * Groups string constants in nested interfaces: one local config file name and the cache keys.
 * Every CacheKey value except CACHE_DIR equals its own constant name, so no two constants hold the
 * same string; ConfigUtil reads and writes lists under CONTACTS_MAN_LIST and MSG_DRAFTS_BOX.
 */
package com.brilalor.pigeon.extension

interface Const {

    interface LocalConfigFile {

        /**
         * const val needs an object, so the values live in a companion object and are reached as
         * Const.LocalConfigFile.COMMON_SIGNATURES.
         */
        companion object {

            /**
             * Holds a JSON file name, not a cache key.
             */
            const val COMMON_SIGNATURES = "common_signatures.json"

        }
    }

    interface CacheKey {

        companion object {

            /**
             * Values are lookup strings: changing one leaves data stored under the old string
             * unreachable through the new key, so existing cached entries would appear empty.
             */
            const val LOGGED_IN_USER_MODEL = "LOGGED_IN_USER_MODEL"

            const val COLLECTION_TIME_POINT = "COLLECTION_TIME_POINT"

            const val COLLECTION_TIME_POINT_STYLE = "COLLECTION_TIME_POINT_STYLE"

            const val COLLECTION_CHANGE_DATA_STYLE = "COLLECTION_CHANGE_DATA_STYLE"

            const val COLLECTION_FINDPIC_SENDTIME = "COLLECTION_FINDPIC_SENDTIME"

            const val COLLECTION_NOTIFY_CONTENT = "COLLECTION_NOTIFY_CONTENT"

            const val MSG_SAVED_TYPE = "MSG_SAVED_TYPE"

            /**
             * The only value here that does not match its constant name.
             */
            const val CACHE_DIR = "MICRO_LOGIC"

            const val VIP_COUPON_LIST = "VIP_COUPON_LIST"

            const val USED_COUPON_LIST = "USED_COUPON_LIST"

            const val NORMAL_COUPON_LIST = "NORMAL_COUPON_LIST"

            const val OVERDUE_COUPON_LIST = "OVERDUE_COUPON_LIST"

            const val UNUSED_COUPON_LIST = "UNUSED_COUPON_LIST"

            const val MSG_CONFIG = "MSG_CONFIG"

            const val SYS_SIGNATURE_LIST = "SYS_SIGNATURE_LIST"

            const val SYS_COMMON_SIGNATURE_LIST = "SYS_COMMON_SIGNATURE_LIST"

            /**
             * ConfigUtil stores the whole contact list here as one JSON array string.
             */
            const val CONTACTS_MAN_LIST = "CONTACTS_MAN_LIST"

            /**
             * cacheMsgToDrafts overwrites the whole drafts array under this key on each call.
             */
            const val MSG_DRAFTS_BOX = "MSG_DRAFTS_BOX"

            const val SMS_TPL_LIST = "SMS_TPL_LIST"

            const val SYS_LOG_LIST = "SYS_LOG_LIST"

            const val CACHED_CALL_RECORD_LIST = "CACHED_CALL_RECORD_LIST"

            const val CACHED_CALL_STATISC_LIST = "CACHED_CALL_STATISC_LIST"

            const val CACHED_CAPITAL_DETAIL_LIST = "CACHED_CAPITAL_DETAIL_LIST"

            const val CACHED_SMS_RECORD_LIST = "CACHED_SMS_RECORD_LIST"

            const val CACHED_SMS_STATISC_LIST = "CACHED_SMS_STATISC_LIST"

            const val ALLOW_RECEIVE_MSG_SWITCH = "ALLOW_RECEIVE_MSG_SWITCH"

            const val ALLOW_SEND_LOW_PRICE_MSG_SWITCH = "ALLOW_SEND_LOW_PRICE_MSG_SWITCH"

            const val SMS_SEND_TIMER_COUNT = "SMS_SEND_TIMER_COUNT"

            const val SCAN_ZOOM_NUMBER = "SCAN_ZOOM_NUMBER"

            const val REQUEST_AUTHORIZATION = "REQUEST_AUTHORIZATION"

            /**
             * 推送uuid
             */
            const val PUSH_UUID_NAME = "PUSH_UUID_NAME"

            const val PICK_UP_CODE_DATA = "PICK_UP_CODE_DATA"

            const val PICK_UP_CODE_NUM = "PICK_UP_CODE_NUM"

            const val USED_PICK_UP_CODE_NUM = "USED_PICK_UP_CODE_NUM"

            const val PICK_SHELF_CODE_NUM = "PICK_SHELF_CODE_NUM"

            const val PICK_UP_CODE_STYLE = "PICK_UP_CODE_STYLE"

            const val CHECK_SCAN_PHONE_CACHE_KEY = "CHECK_SCAN_PHONE_CACHE_KEY"

            /**
             * 扫描语音开关
             */
            const val ENABLE_SCAN_VOICE_FLAG = "ENABLE_SCAN_VOICE_FLAG"
        }
    }
}
