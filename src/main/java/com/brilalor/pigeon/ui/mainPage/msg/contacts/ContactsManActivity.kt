/*
 * Edits one contact (name, phone, region, detail address, remarks) and saves it to the cached
 * contact list stored through ConfigUtil. The contact arrives as a JSON intent extra; if its phone
 * matches a cached contact, the cached instance is edited instead. The region picker's three
 * option levels are built from the province.json asset before the layout is set. The location
 * button asks for permissions and then starts a location listener, which stores district, street
 * and number and posts a message so the handler writes them into the detail address field.
 */
package com.brilalor.pigeon.ui.mainPage.msg.contacts

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.permissionx.guolindev.PermissionX
import com.brilalor.pigeon.R
import com.brilalor.pigeon.extension.ConfigUtil
import com.brilalor.pigeon.extension.GlobalUtil
import com.brilalor.pigeon.extension.setOnClickListener
import com.brilalor.pigeon.extension.showToast
import com.brilalor.pigeon.extension.visible
import com.brilalor.pigeon.model.ContactManModel
import com.brilalor.pigeon.model.JsonBean
import com.brilalor.pigeon.ui.base.BaseActivity
import com.brilalor.pigeon.ui.common.TypefaceTextView
import com.brilalor.pigeon.utils.BDLocationUtil
import com.brilalor.pigeon.utils.GetJsonDataUtil

import org.json.JSONArray

class ContactsManActivity : BaseActivity() {

    companion object {
        private const val CONTACT_MAN = "CONTACT_MAN"
        /**
         * Sends the contact as a Gson JSON string under CONTACT_MAN; FLAG_ACTIVITY_SINGLE_TOP is
         * set on the intent before it starts.
         */
        fun start(context: Context, contactMan: ContactManModel) {
            val intent = Intent(context, ContactsManActivity::class.java)
            intent.putExtra(CONTACT_MAN, GlobalUtil.gson.toJson(contactMan))
            context.startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP))
        }
    }

    /**
     * District, street and streetNum are written by MIBDLocationListener and read by notifyHandler
     * when it builds the detail address.
     */
    private var district: String? = null
    private var street: String? = null
    private var streetNum: String? = null
    /**
     * Loaded when the activity is constructed. Saving replaces or appends an entry and writes the
     * whole list back.
     */
    val contactsManList: ArrayList<ContactManModel> = ConfigUtil.loadContactManList() //通讯录缓存

    /**
     * The three option lists share indices: options2Items[i] holds the city names of province
     * options1Items[i], and options3Items[i][j] holds the areas of city j in that province.
     */
    var options1Items: List<JsonBean> = ArrayList()
    val options2Items = ArrayList<ArrayList<String>>()
    val options3Items = ArrayList<ArrayList<ArrayList<String>>>()

    var contactMan: ContactManModel = ContactManModel()


    /**
     * initParams and initJsonData run before setContentView. setupViews reads contactMan, and the
     * picker reads the option lists these calls fill.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initParams()
        initJsonData()
        setContentView(R.layout.activity_contacts_man)

    }

    /**
     * With no extra, contactMan stays an empty new model. Otherwise every cached entry is compared
     * by phone and the last match replaces the decoded copy, so edits change that list element in
     * place.
     */
    private fun initParams() {
        if (intent.getStringExtra(CONTACT_MAN) != null) {
            val type = object : TypeToken<ContactManModel>() {}.type
            contactMan = GlobalUtil.gson.fromJson(intent.getStringExtra(CONTACT_MAN), type)
            contactsManList.forEach {
                if (it.phone == contactMan.phone)
                    contactMan = it
            }
        }

    }

    override fun setupViews() {
        super.setupViews()
        findViewById<TypefaceTextView>(R.id.tvBarNavTitle).text = GlobalUtil.getString(R.string.contact_man)
        findViewById<TextView>(R.id.tvRightText).visible()
        findViewById<TextView>(R.id.tvRightText).text = GlobalUtil.getString(R.string.save_contacts_man)
        findViewById<TextView>(R.id.tvRightText).setTextColor(ContextCompat.getColor(this@ContactsManActivity, R.color.default_bg_color))
        findViewById<TextView>(R.id.tvRightText).setPadding(0, 0, 55, 0)
        findViewById<TextView>(R.id.tvRightText).textSize = 14f

        // Copies the current contact into the form; the save click reads the form back into
        // contactMan.
        findViewById<EditText>(R.id.name_label).setText(contactMan.name)
        findViewById<EditText>(R.id.phone_label).setText(contactMan.phone)
        findViewById<TextView>(R.id.address_label).text = contactMan.address
        findViewById<EditText>(R.id.detail_address_label).setText(contactMan.detailAddress)
        findViewById<EditText>(R.id.remarks_label).setText(contactMan.remarks)
        initListener()
    }

    @SuppressLint("HandlerLeak")
    private val notifyHandler = @SuppressLint("HandlerLeak")
    /**
     * Handler() with no Looper argument binds to the looper of the thread that builds the
     * activity, so handleMessage writes to the view on that thread rather than on the thread that
     * delivered the location.
     */
    object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // A null part is left out. For example, district "A", street null and number "5"
            // give "A5".
            val address = "${district ?: ""}${street ?: ""}${streetNum ?: ""}"
            findViewById<EditText>(R.id.detail_address_label).setText(address)
        }
    }

    fun initListener() {
        setOnClickListener(findViewById<TextView>(R.id.tvRightText),
            findViewById<ImageButton>(R.id.location_btn),
            findViewById<TextView>(R.id.address_label),
            findViewById<ImageView>(R.id.area_select_img)) {
            // The receiver is the clicked view; it is saved as clicked so the when branches can
            // compare it against each view looked up from the activity.
            val clicked = this
            with(this@ContactsManActivity) { when (clicked) {
                findViewById<TextView>(R.id.tvRightText) -> {
                    contactMan.name = findViewById<EditText>(R.id.name_label).text.toString()
                    contactMan.phone = findViewById<EditText>(R.id.phone_label).text.toString()
                    contactMan.address = findViewById<TextView>(R.id.address_label).text.toString()
                    contactMan.detailAddress = findViewById<EditText>(R.id.detail_address_label).text.toString()
                    contactMan.remarks = findViewById<EditText>(R.id.remarks_label).text.toString()
                    // Remarks longer than 20 characters show a failure toast and return without
                    // saving or finishing, so the user can edit and try again.
                    if (contactMan.remarks!!.length > 20) {
                        R.string.save_contacts_man_fail.showToast()
                        return@setOnClickListener
                    }

                    // Keeps the index of the last cached entry with the same phone. For example,
                    // with phones [a, b] and contactMan.phone b, index is 1 and entry 1 is
                    // replaced; with phone c, the contact is appended as entry 2.
                    var index: Int? = null
                    contactsManList.forEachIndexed { i, contactManModel ->
                        if (contactManModel.phone == contactMan.phone)
                            index = i
                    }
                    if (index != null)
                        contactsManList[index!!] = contactMan
                    else
                        contactsManList.add(contactMan)
                    ConfigUtil.cacheContactManList(contactsManList)
                    R.string.save_contacts_man_success.showToast()
                    finish()
                }
                findViewById<ImageButton>(R.id.location_btn) -> {
                    PermissionX.init(this@ContactsManActivity)
                        .permissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CONTACTS)
                        .onExplainRequestReason { scope, deniedList ->
                            scope.showRequestReasonDialog(deniedList, GlobalUtil.getString(R.string.request_permission_location), GlobalUtil.getString(R.string.ok), GlobalUtil.getString(R.string.cancel))
                        }
                        .onForwardToSettings { scope, deniedList ->
                            scope.showForwardToSettingsDialog(deniedList, GlobalUtil.getString(R.string.request_permission_location), GlobalUtil.getString(R.string.settings), GlobalUtil.getString(R.string.cancel))
                        }
                        .request { allGranted, grantedList, deniedList ->
                            if (allGranted || grantedList.contains(Manifest.permission.ACCESS_FINE_LOCATION)) {
                                // Starts location only when every permission was granted or at
                                // least fine location was. Otherwise it shows a toast asking the
                                // user to allow location.
                                val listener = MIBDLocationListener()
                                val baiDuLocation = BDLocationUtil()
                                baiDuLocation.start(listener as BDAbstractLocationListener)
                            } else {
                                "定位失败,请允许云鸽获取当前位置权限".showToast()
                            }
                        }
                }
                findViewById<TextView>(R.id.address_label), findViewById<ImageView>(R.id.area_select_img) -> {
                    //条件选择器
                    val pvOptions = OptionsPickerBuilder(this@ContactsManActivity, OnOptionsSelectListener { options1, options2, options3, v ->
                        //返回的分别是三个级别的选中位置
                        val tx = (if (options1Items.size > 0)
                            options1Items[options1].pickerViewText
                        else
                            ""
                                ) + "/" + (if (options2Items.size > 0 && options2Items[options1].size > 0)
                            options2Items[options1][options2]
                        else
                            "") +
                                "/" + if (options2Items.size > 0
                            && options3Items[options1].size > 0
                            && options3Items[options1][options2].size > 0)
                            options3Items[options1][options2][options3]
                        else
                            ""
                        findViewById<TextView>(R.id.address_label).text = tx
                    })
                        .setTitleText("城市选择")
                        .setDividerColor(Color.BLACK)
                        .setTextColorCenter(Color.BLACK) //设置选中项文字颜色
                        .setContentTextSize(20)
                        .build<Any>()
                    // Passes the three shared-index lists that initJsonData built; the picker's
                    // selected positions index into them in the listener above.
                    pvOptions.setPicker(options1Items, options2Items, options3Items)
                    pvOptions.show()
                }
            } }
        }
    }

    /**
     * options2Items and options3Items get one entry per province, added in the same order as
     * options1Items, so all three lists line up by province index.
     */
    private fun initJsonData() {
        val jsonData = GetJsonDataUtil().getJson(this, "province.json") //获取assets目录下的json文件数据
        val jsonBean = parseData(jsonData) //用Gson 转成实体
        options1Items = jsonBean
        for (options1 in jsonBean.indices) { //遍历省份
            val cityList = ArrayList<String>() //该省的城市列表（第二级）
            val province_AreaList = ArrayList<ArrayList<String>>() //该省的所有地区列表（第三极）
            for (city in jsonBean[options1].cityList.indices) { //遍历该省份的所有城市
                val cityName = jsonBean[options1].cityList[city].name
                cityList.add(cityName) //添加城市
                val city_AreaList = ArrayList<String>() //该城市的所有地区列表
                city_AreaList.addAll(jsonBean[options1].cityList[city].area)
                province_AreaList.add(city_AreaList) //添加该省所有地区数据
            }
            options2Items.add(cityList)
            options3Items.add(province_AreaList)
        }
    }

    /**
     * Each JSON array element is converted back to a string and decoded with Gson as a JsonBean.
     * Any exception is caught and printed, and the entries parsed up to that point are returned,
     * so the result may be empty.
     */
    fun parseData(result: String?): ArrayList<JsonBean> { //Gson 解析
        val detail = ArrayList<JsonBean>()
        try {
            val data = JSONArray(result)
            val gson = Gson()
            for (i in 0 until data.length()) {
                val entity = gson.fromJson(data.optJSONObject(i).toString(), JsonBean::class.java)
                detail.add(entity)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return detail
    }

    inner class MIBDLocationListener : BDAbstractLocationListener() {
        /**
         * Of the values read here, only district, street and streetNumber are stored for the
         * handler. The empty message hands the update to notifyHandler instead of changing the
         * view from this callback.
         */
        override fun onReceiveLocation(location: BDLocation) {
            val addr = location.addrStr
            val country = location.country
            val province = location.province
            val city = location.city
            val cityCode = location.adCode
            val town = location.town
            district = location.district
            street = location.street
            streetNum = location.streetNumber
            notifyHandler.sendEmptyMessage(0)
        }
    }
}
