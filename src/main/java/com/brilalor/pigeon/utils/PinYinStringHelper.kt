/*
 * Turns Chinese characters into toneless lowercase pinyin through pinyin4j and leaves other
 * characters as they are. The index letter and the per-character initials are both derived from
 * this.
 */
package com.brilalor.pigeon.utils

import net.sourceforge.pinyin4j.PinyinHelper
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType

/**
 * 汉字转拼音，其他字符原样保留
 */
object PinYinStringHelper {

    private val format = HanyuPinyinOutputFormat().apply {
        caseType = HanyuPinyinCaseType.LOWERCASE
        toneType = HanyuPinyinToneType.WITHOUT_TONE
    }

    /**
     * Gives null for a character pinyin4j has no reading for. A character with several readings
     * takes the first one.
     */
    private fun pinyinOf(c: Char): String? = PinyinHelper.toHanyuPinyinStringArray(c, format)?.firstOrNull()

    /**
     * 全拼，如 云鸽 → yunge
     */
    fun getPingYin(text: String): String = text.map { pinyinOf(it) ?: it.toString() }.joinToString("")

    /**
     * 首字母 A-Z，其余为 #
     */
    fun getAlpha(text: String): String {
        // Empty text gives "#", and so does text whose first character is a digit, such as "1号".
        val first = getPingYin(text).firstOrNull()?.uppercaseChar() ?: return "#"
        return if (first in 'A'..'Z') first.toString() else "#"
    }

    /**
     * 各字首字母，如 云鸽 → yg
     */
    fun getPinYinHeadChar(text: String): String = text.map { (pinyinOf(it) ?: it.toString()).first() }.joinToString("")
}
