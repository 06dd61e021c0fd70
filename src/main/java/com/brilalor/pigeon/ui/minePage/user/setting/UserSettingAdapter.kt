/*
 * Turns the settings data into a GroupedRecyclerViewAdapter: each outer map is a group, and its
 * "items" list gives the group's children. Every group gets an empty header, but only the last
 * group gets a footer, which holds the logout button. Each child shows its "title" and "desc". A
 * tap on a child acts on its "id": it opens the login, about or web page screens or shows a toast.
 * Some branches first check GlobalUtil.LOGGED_IN_USER. The adapter reads the same dataSet list
 * that the activity built.
 */
package com.brilalor.pigeon.ui.minePage.user.setting

import android.content.Context
import android.widget.Button
import android.widget.TextView
import androidx.core.view.isVisible
import com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter
import com.donkingliang.groupedadapter.holder.BaseViewHolder
import com.tendcloud.tenddata.TCAgent
import com.brilalor.pigeon.R
import com.brilalor.pigeon.extension.GlobalUtil
import com.brilalor.pigeon.extension.showToast
import com.brilalor.pigeon.ui.common.WebViewActivity
import com.brilalor.pigeon.ui.mainPage.vip.VipPageActivity
import com.brilalor.pigeon.ui.minePage.AboutActivity
import com.brilalor.pigeon.ui.minePage.user.login.UserLoginActivity

class UserSettingAdapter(
    var context: Context?,
    val dataSet: ArrayList<Map<String, *>>
) : GroupedRecyclerViewAdapter(context) {


    override fun getGroupCount(): Int {
        return dataSet.size
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        // A group without an "items" ArrayList fails this cast and throws, so every group must
        // carry one.
        return (dataSet[groupPosition]["items"] as ArrayList<*>).size
    }

    override fun hasHeader(groupPosition: Int): Boolean {
        return true
    }

    override fun hasFooter(groupPosition: Int): Boolean {
        // With the activity's two groups, only group 1 gets a footer, so the logout button appears
        // once, below the last section.
        return groupPosition == dataSet.size - 1
    }

    override fun getHeaderLayout(viewType: Int): Int {
        return R.layout.layout_section_empty_section_title
    }

    override fun getFooterLayout(viewType: Int): Int {
        return R.layout.layout_user_setting_footer
    }

    override fun getChildLayout(viewType: Int): Int {
        return R.layout.layout_tb_item_style_a
    }


    override fun onBindFooterViewHolder(holder: BaseViewHolder?, groupPosition: Int) {

        holder?.itemView?.findViewById<Button>(R.id.logout_btn)?.let {
            // Visibility is set at bind time, so the button is shown only if a user was logged in
            // when the footer was last bound.
            it.isVisible = GlobalUtil.LOGGED_IN_USER != null
            it.setOnClickListener {

                // The cast requires the adapter's context to be the UserSettingActivity. The
                // screen closes right after logout, and then the toast is shown.
                GlobalUtil.logOut()
                (context as UserSettingActivity).finish()
                "退出成功".showToast()

                TCAgent.onEvent(context, "设置页-退出登录button")
            }
        }
    }


    override fun onBindHeaderViewHolder(holder: BaseViewHolder?, groupPosition: Int) {
    }


    override fun onBindChildViewHolder(
        holder: BaseViewHolder?,
        groupPosition: Int,
        childPosition: Int
    ) {

        val titleLabel = holder?.itemView?.findViewById<TextView>(R.id.title_label)
        val descLabel = holder?.itemView?.findViewById<TextView>(R.id.desc_label)
        val groupItem = dataSet[groupPosition]["items"] as ArrayList<*>

        // Items without "desc", such as "about", give null here, so the description label shows
        // empty text.
        titleLabel?.text = ((dataSet[groupPosition]["items"] as ArrayList<*>)[childPosition] as Map<*, *>)["title"] as CharSequence?
        descLabel?.text = ((dataSet[groupPosition]["items"] as ArrayList<*>)[childPosition] as Map<*, *>)["desc"] as CharSequence?

        holder?.itemView?.setOnClickListener {

            (((dataSet[groupPosition]["items"] as ArrayList<*>)[childPosition]) as Map<*, *>)
                .let {
                    // The when has no else branch, so an id that matches no branch, or a missing
                    // id, makes the tap do nothing.
                    when (it["id"] as String?) {
                        "qr" -> {
                            // A logged-out user is sent to the login screen. A logged-in user only
                            // gets a toast.
                            if (GlobalUtil.LOGGED_IN_USER == null) {
                                UserLoginActivity.start(context!!)
                            } else {
                                "急速扫描权限已开放".showToast()
                            }
                        }
                        "about" -> {
                            // The analytics event is sent before the about screen opens.
                            TCAgent.onEvent(context, "设置页-关于我们button")
                            AboutActivity.start(context!!)
                        }
                        "safe" -> {
                            "暂未开通".showToast()
                        }
                        "vip" -> {
                            // The VIP page opens only for a logged-in user. Anyone else goes to
                            // the login screen first.
                            if (GlobalUtil.LOGGED_IN_USER == null) {
                                UserLoginActivity.start(context!!)
                            } else {
                                VipPageActivity.start(context!!)
                            }
                        }
                        "sec" -> {
                            // The tap is logged, then a web page opens with the agreement title
                            // and the privacy policy address.
                            TCAgent.onEvent(context, "设置页-协议button")
                            WebViewActivity.start(
                                context!!,
                                "隐私政策与服务协议",
                                "http://app.example/privacyPolicy/\n"
                            )
                        }
                    }
                }
        }
    }

}
