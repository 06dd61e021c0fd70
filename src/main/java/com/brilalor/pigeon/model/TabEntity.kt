/*
 * Hands CommonTabLayout a tab's title and icon resource ids, returning exactly the values given to
 * the constructor.
 */
package com.brilalor.pigeon.model

import com.flyco.tablayout.listener.CustomTabEntity

/**
 * 标签页标题及选中、未选中图标（0 为无图标）
 */
class TabEntity(
    val title: String,
    val selectedIcon: Int = 0,
    val unSelectedIcon: Int = 0
) : CustomTabEntity {

    override fun getTabTitle(): String = title

    override fun getTabSelectedIcon(): Int = selectedIcon

    override fun getTabUnselectedIcon(): Int = unSelectedIcon
}
