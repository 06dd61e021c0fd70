/*
 * Shows the user's profile page: a header that swaps between a login button and the logged-in
 * user's name, phone and VIP badge, above a RecyclerView menu built from a fixed list of maps.
 * onActivityCreated builds the menu data, sets up the list and header, then attaches click
 * handlers. Login, logout and account-reload events rerun the header refresh, and onResume/onPause
 * bracket the page for TCAgent analytics. Header, wallet and coupon taps send a logged-out user to
 * the login screen instead.
 */
package com.brilalor.pigeon.ui.minePage

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.tendcloud.tenddata.TCAgent
import com.brilalor.pigeon.R
import com.brilalor.pigeon.event.AuthSuccessEvent
import com.brilalor.pigeon.event.LogoutEvent
import com.brilalor.pigeon.event.MessageEvent
import com.brilalor.pigeon.event.ReloadAccountEvent
import com.brilalor.pigeon.extension.GlobalUtil
import com.brilalor.pigeon.extension.setOnClickListener
import com.brilalor.pigeon.ui.base.BaseFragment
import com.brilalor.pigeon.ui.minePage.account.AccountActivity
import com.brilalor.pigeon.ui.minePage.user.coupon.CouponActivity
import com.brilalor.pigeon.ui.minePage.user.login.UserLoginActivity
import com.brilalor.pigeon.utils.update.ApkVersionCodeUtils
import kotlinx.android.synthetic.main.fragment_mine_page.*

class MinePageFragment : BaseFragment() {

    companion object {
        fun newInstance(): MinePageFragment = MinePageFragment()
    }

    // Set only by initDataSet; initView hands it to the adapter, so reading it earlier throws
    // UninitializedPropertyAccessException.
    private lateinit var dataSet: ArrayList<Map<String, Any?>>

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.fragment_mine_page, container, false)

        return super.onCreateView(root)
    }

    override fun onResume() {
        super.onResume()
        // onPause ends the page with the same label, so each start has a matching end.
        TCAgent.onPageStart(requireActivity().applicationContext, "我的页面")
    }

    override fun onPause() {
        super.onPause()
        TCAgent.onPageEnd(requireActivity().applicationContext, "我的页面")
    }


    // Order matters: initView needs dataSet already built, and initListener needs the views the
    // layout provides.
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initDataSet()
        initView()
        initListener()
    }

    private fun initDataSet() {
        // One section map whose "items" list holds the row maps, each with title, icon and id keys
        // and an optional desc. The version row's desc is read once, when the list is built.
        dataSet = arrayListOf(
                mapOf("items" to arrayListOf<Map<String, Any?>>(
                        mapOf("title" to "PLUS会员", "icon" to "icon_vip_plus", "id" to "vip"),
                        mapOf("title" to "邀请有奖", "icon" to "icon_mine_page_yaoqing", "id" to "yaoqing", "desc" to "每邀请1位赚500条通知"),
                        mapOf("title" to "意见反馈", "icon" to "icon_mine_page_fankui", "id" to "yijian"),
                        mapOf("title" to "系统版本", "icon" to "icon_mine_page_xitongbanbeng", "id" to "version", "desc" to ApkVersionCodeUtils.getVerName(context)),
                        mapOf("title" to "设置", "icon" to "icon_mine_page_shezhi", "id" to "shezhi")
                )
                )
        )
    }


    override fun onMessageEvent(messageEvent: MessageEvent) {
        super.onMessageEvent(messageEvent)
        // All three events run the same refresh. Any other MessageEvent gets only the base-class
        // handling.
        when (messageEvent) {
            is AuthSuccessEvent -> {
                refreshUserData()
            }
            is LogoutEvent -> {
                refreshUserData()
            }
            is ReloadAccountEvent -> {
                refreshUserData()
            }
        }
    }


    private fun initView() {
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.adapter = MinePageAdapter(context, dataSet)
        recyclerView.setHasFixedSize(true)
        refreshUserData()
    }


    private fun refreshUserData() {
        // Login state comes only from whether LOGGED_IN_USER is non-null. The next line sets the
        // login button to the opposite, so exactly one of the two is shown.
        user_info_group.visibility = if (GlobalUtil.LOGGED_IN_USER != null) View.VISIBLE else View.GONE
        login_btn.visibility = if (user_info_group.visibility == View.VISIBLE) View.GONE else View.VISIBLE

        // Reuses the header's visibility as the logged-in flag, which is what lets the `!!` reads
        // below assume a non-null user.
        if (user_info_group.visibility == View.VISIBLE) {
            userName.text = "快递员"
            // A null phone shows as empty text.
            userPhone.text = GlobalUtil.LOGGED_IN_USER!!.basic.phone ?: ""

            val is_vip: Int? = GlobalUtil.LOGGED_IN_USER!!.account?.isVip
            // The badge shows only when isVip is exactly 1. A null account, a null flag or any
            // other value hides it.
            if (is_vip != null && is_vip == 1) {
                vip_img.visibility = View.VISIBLE
            } else {
                vip_img.visibility = View.GONE
            }
        } else {
            // Hides a badge that may be left over from a previous logged-in user.
            vip_img.visibility = View.GONE
        }
    }

    fun initListener() {

        // One handler serves all six views and tells them apart by identity.
        setOnClickListener(
                login_btn, user_image_view, userName, userPhone,
                mine_page_layout_wallet, mine_page_layout_coupon
        ) {
            // "this" is the clicked view
            if (this == login_btn || this == user_image_view || this == userName || this == userPhone) {
                // When a user is logged in, header taps do nothing.
                if (GlobalUtil.LOGGED_IN_USER == null) {
                    TCAgent.onEvent(activity, "登录/注册button")
                    UserLoginActivity.start(this.context)
                }
            } else if (this == mine_page_layout_wallet) {
                // The wallet and coupon rows use the same gate: logged-out users go to login, and
                // logged-in users open the target screen.
                if (GlobalUtil.LOGGED_IN_USER == null) {
                    UserLoginActivity.start(this.context)
                } else {
                    AccountActivity.start(activity!!)
                    TCAgent.onEvent(activity, "我的钱包")
                }
            } else if (this == mine_page_layout_coupon) {
                if (GlobalUtil.LOGGED_IN_USER == null) {
                    UserLoginActivity.start(this.context)
                } else {
                    TCAgent.onEvent(activity, "我的-优惠券button")
                    CouponActivity.start(activity!!, "1")

                }
            }
        }

    }
}
