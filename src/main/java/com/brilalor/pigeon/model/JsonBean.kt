/*
 * Picker data: provinces listed by name, each holding cities with their area names.
 */
package com.brilalor.pigeon.model

import com.contrarywind.interfaces.IPickerViewData

/**
 * assets/province.json 中的一个省份：省名及其城市，每个城市带其地区
 */
class JsonBean(
    val name: String,
    val cityList: List<CityBean>
) : IPickerViewData {

    /**
     * The picker label is the province name.
     */
    override fun getPickerViewText(): String = name

    class CityBean(
        val name: String,
        val area: List<String>
    )
}
