/*
 * Orders TPL items by their word letter, with "#" after every other letter, and orders items with
 * the same word by pinyin. Null fields compare as empty strings.
 */
package com.brilalor.pigeon.utils

import com.brilalor.pigeon.model.TplAndSignatureModel

/**
 * 按首字母、再按拼音排序，# 排在最后
 */
class SortComparator : Comparator<TplAndSignatureModel.TPL> {

    override fun compare(o1: TplAndSignatureModel.TPL, o2: TplAndSignatureModel.TPL): Int {
        if (o1.word == o2.word) return (o1.pinyin ?: "").compareTo(o2.pinyin ?: "")
        if (o1.word == "#") return 1
        if (o2.word == "#") return -1
        return (o1.word ?: "").compareTo(o2.word ?: "")
    }
}
