/*
 * Persists the local contact list and the drafts list as Gson JSON strings in CacheUtil; each load
 * decodes the whole list, and each cache call replaces it.
 */
package com.brilalor.pigeon.extension

import com.brilalor.pigeon.model.ContactManModel
import com.brilalor.pigeon.model.MsgConfigModel
import com.google.gson.reflect.TypeToken
import com.velnofen.cachemanage.CacheUtil

object ConfigUtil {

    /**
     * 本地联系人
     */
    fun loadContactManList(): ArrayList<ContactManModel> {
        // A missing or empty cache entry yields a fresh empty list; otherwise the entry is fetched
        // again and decoded.
        if (!CacheUtil.get(Const.CacheKey.CONTACTS_MAN_LIST).isNullOrEmpty()) {
            // The anonymous TypeToken subclass keeps ArrayList<ContactManModel> as the target type
            // despite erasure.
            val type = object : TypeToken<ArrayList<ContactManModel>>() {}.type
            return GlobalUtil.gson.fromJson(CacheUtil.get(Const.CacheKey.CONTACTS_MAN_LIST), type)
        }
        return ArrayList()
    }

    fun cacheContactManList(list: ArrayList<ContactManModel>) =
        CacheUtil.put(Const.CacheKey.CONTACTS_MAN_LIST, GlobalUtil.gson.toJson(list))

    /**
     * 草稿箱
     */
    fun loadMsgDrafts(): ArrayList<MsgConfigModel> {
        if (!CacheUtil.get(Const.CacheKey.MSG_DRAFTS_BOX).isNullOrEmpty()) {
            val type = object : TypeToken<ArrayList<MsgConfigModel>>() {}.type
            return GlobalUtil.gson.fromJson(CacheUtil.get(Const.CacheKey.MSG_DRAFTS_BOX), type)
        }
        return ArrayList()
    }

    fun cacheMsgToDrafts(list: ArrayList<MsgConfigModel>) =
        CacheUtil.put(Const.CacheKey.MSG_DRAFTS_BOX, GlobalUtil.gson.toJson(list))
}
