/*
 * Shows the logged-in user's membership status, two horizontal coupon lists and a pulsing purchase
 * button, and opens a purchase dialog or the agreement page on tap. onCreate sends users without a
 * session to login; otherwise setupViews fills the header, attaches adapters, starts the coupon
 * and membership-type requests and registers LiveData observers for their results. The observers
 * swap new lists into the adapters and store the membership types that the click handler later
 * passes to VipInvestFragment. A ReloadAccountEvent refetches the account, and its observer writes
 * the result into GlobalUtil.LOGGED_IN_USER and redraws the header through setViewData.
 */
package com.brilalor.pigeon.ui.mainPage.vip

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.brilalor.pigeon.R
import com.brilalor.pigeon.event.MessageEvent
import com.brilalor.pigeon.event.ReloadAccountEvent
import com.brilalor.pigeon.extension.GlobalUtil
import com.brilalor.pigeon.extension.setOnClickListener
import com.brilalor.pigeon.extension.showToast
import com.brilalor.pigeon.extension.visible
import com.brilalor.pigeon.model.UserAccountInfoResultModel
import com.brilalor.pigeon.network.ResponseHandler
import com.brilalor.pigeon.network.model.RequestCouponListModel
import com.brilalor.pigeon.network.model.RequestResultModel
import com.brilalor.pigeon.network.model.RequestVipTypeModel
import com.brilalor.pigeon.network.vm.UserAuthViewModel
import com.brilalor.pigeon.ui.MainActivity
import com.brilalor.pigeon.ui.base.BaseActivity
import com.brilalor.pigeon.ui.common.TypefaceTextView
import com.brilalor.pigeon.ui.common.WebViewActivity
import com.brilalor.pigeon.ui.minePage.user.login.UserLoginActivity
import com.brilalor.pigeon.utils.InjectorUtil

class VipPageActivity : BaseActivity() {
    companion object {
        fun start(context: Context) {
            // With FLAG_ACTIVITY_SINGLE_TOP, starting the page while it is already on top of the
            // task reuses that instance instead of stacking a second copy.
            context.startActivity(Intent(context, VipPageActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP))
        }
    }

    /**
     * Lazy so the ViewModel is only requested on first use, after the activity is attached; the
     * provider scopes it to this activity so it outlives configuration changes.
     */
    private val viewModel: UserAuthViewModel by lazy {
        ViewModelProvider(
            this,
            InjectorUtil.userAuthViewModelFactory
        ).get(UserAuthViewModel::class.java)
    }

    /**
     * Scales from 90% to 100% around the view's center over 500 ms, then reverses, repeating
     * forever, so one grow-and-shrink pulse lasts one second; fillAfter keeps the last frame
     * applied.
     */
    private val btnScaleAnimation: ScaleAnimation by lazy {
        ScaleAnimation(
            0.9f, 1.0f,
            0.9f, 1.0f,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        ).apply {
            duration = 500
            fillAfter = true
            repeatCount = Animation.INFINITE
            repeatMode = Animation.REVERSE
        }
    }

    /**
     * Seeds the prime list so its adapter has one item to show before the coupon request returns.
     */
    private
    var dataSample1 = RequestCouponListModel.COUPON(
        0,
        "65b3ba7542b07b63ad1561751b239ae957073220",
        "2021-03-11 14:50:03",
        "充值赠送券",
        1,
        "2021-03-19 00:00:00",
        "2021-03-12",
        0,
        "充值赠送券",
        7,
        2,
        0,
        "2021-03-12 00:00:00",
        "2021-03-12",
        1,
        1,
        1,
        1
    )

    /**
     * The prime adapter is built from this list in initRecyclerView.
     */
    var dataSetPrime = arrayListOf(dataSample1)

    var dataSetGift: ArrayList<RequestCouponListModel.COUPON> = arrayListOf()

    /**
     * Read by the click handler when opening the purchase dialog; stays empty until the
     * membership-type request succeeds with data.
     */
    var vipTypeDataSet: ArrayList<RequestVipTypeModel.VipData> = arrayListOf()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without a session the layout is never inflated, which is why onResume and onPause repeat
        // this null check before calling findViewById.
        if (GlobalUtil.LOGGED_IN_USER == null) {
            UserLoginActivity.start(this)
            finish()
        } else {
            setContentView(R.layout.activity_vip_page)
        }
    }

    override fun onResume() {
        super.onResume()
        if (GlobalUtil.LOGGED_IN_USER != null) {
            // Started on each resume and cleared in onPause, so the pulse only runs while the page
            // is in the foreground.
            findViewById<ConstraintLayout>(R.id.invest_vip_btn).startAnimation(btnScaleAnimation)
        }
    }

    override fun onPause() {
        super.onPause()
        if (GlobalUtil.LOGGED_IN_USER != null) {
            findViewById<ConstraintLayout>(R.id.invest_vip_btn).clearAnimation()
        }
    }

    /**
     * initRecyclerView must attach the VipPageAdapter instances before observe runs, because the
     * coupon observer casts each list's adapter to VipPageAdapter; LiveData hands an observer its
     * latest value once the activity is active, so results that arrive before observe is called
     * are still delivered.
     */
    override fun setupViews() {
        super.setupViews()
        initTitleBar()
        setViewData()
        initRecyclerView()
        initListener()
        observe()
    }

    private fun initTitleBar() {
        findViewById<TypefaceTextView>(R.id.tvBarNavTitle).text = GlobalUtil.getString(R.string.vip)
        findViewById<TextView>(R.id.tvRightText).visible()
        GlobalUtil.setViewStatus(findViewById<TextView>(R.id.tvRightText), true)
        findViewById<TextView>(R.id.tvRightText).text = GlobalUtil.getString(R.string.vip_agreement)
        findViewById<TextView>(R.id.tvRightText).setTextColor(
            ContextCompat.getColor(
                this,
                R.color.tab_unselected_color
            )
        )
        findViewById<TextView>(R.id.tvRightText).textSize = 14f
    }


    private fun setViewData() {
        // Both !! rely on the onCreate guard; a user whose account field is null makes this throw.
        findViewById<TextView>(R.id.vip_phone).text = GlobalUtil.LOGGED_IN_USER!!.basic.phone
        val account =
            GlobalUtil.LOGGED_IN_USER!!.account!!
        // Any nonzero isVip counts as a member: the available background, expiry date, badge,
        // renewal label and dark text are shown; zero hides the date and badge and shows the
        // activation label on white text.
        if (account.isVip != 0) {
            findViewById<ConstraintLayout>(R.id.ConstraintLayout1).setBackgroundResource(R.drawable.bg_vip_available)
            findViewById<TextView>(R.id.vip_time_valid).apply {
                visibility = View.VISIBLE
            }
            findViewById<TextView>(R.id.ic_vip_sign).visibility = View.VISIBLE
            findViewById<Button>(R.id.btn_vip_renew).text = "立即续费"
            findViewById<TextView>(R.id.invest_vip_btn_sign).text = "立即续费"
            findViewById<TextView>(R.id.vip_time_valid).text = account.vipExpireDate
            findViewById<TextView>(R.id.vip_phone).setTextColor(Color.parseColor("#73521E"))

        } else {
            findViewById<ConstraintLayout>(R.id.ConstraintLayout1).setBackgroundResource(R.drawable.bg_vip_unavailable)
            findViewById<TextView>(R.id.vip_time_valid).visibility = View.GONE
            findViewById<TextView>(R.id.ic_vip_sign).visibility = View.GONE
            findViewById<Button>(R.id.btn_vip_renew).text = "立即开通"
            findViewById<TextView>(R.id.invest_vip_btn_sign).text = "立即开通"
            findViewById<TextView>(R.id.vip_phone).setTextColor(Color.parseColor("#FFFFFF"))

        }
    }

    /**
     * Each RecyclerView gets its own LinearLayoutManager because a layout manager can be attached
     * to only one RecyclerView at a time.
     */
    private fun initRecyclerView() {
        val ctx = this
        val layoutManagerPrime = LinearLayoutManager(ctx)
        layoutManagerPrime.orientation = LinearLayoutManager.HORIZONTAL
        val layoutManagerGift = LinearLayoutManager(ctx)
        layoutManagerGift.orientation = LinearLayoutManager.HORIZONTAL
        findViewById<RecyclerView>(R.id.recyclerViewPrime).layoutManager =
            layoutManagerPrime
        findViewById<RecyclerView>(R.id.recyclerViewGift).layoutManager = layoutManagerGift

        findViewById<RecyclerView>(R.id.recyclerViewPrime).adapter =
            VipPageAdapter(
                ctx,
                dataSetPrime
            )
        findViewById<RecyclerView>(R.id.recyclerViewGift).adapter = VipPageAdapter(
            ctx,
            dataSetGift
        )
        findViewById<RecyclerView>(R.id.recyclerViewPrime).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.recyclerViewGift).setHasFixedSize(true)
        // Results of both requests arrive through couponTempleListLiveData and vipTypeLiveData,
        // handled in observe.
        viewModel.fetchCouponTempleList(2)
        viewModel.fetchVipType("")
    }

    private fun initListener() {
        val url = "http://vip-terms.example/membershipAgreement/"
        // One handler serves all four views; inside it, this is the clicked view, so the activity
        // has to be named as this@VipPageActivity.
        setOnClickListener(
            findViewById<Button>(R.id.btn_vip_renew),
            findViewById<ConstraintLayout>(R.id.invest_vip_btn),
            findViewById<TextView>(R.id.tvRightText),
            findViewById<ImageView>(R.id.titleBarNavigateBefore)
        ) {
            when (this) {
                this@VipPageActivity.findViewById<ConstraintLayout>(R.id.invest_vip_btn),
                this@VipPageActivity.findViewById<Button>(R.id.btn_vip_renew) -> {
                    // Passes whatever vipTypeDataSet holds at tap time, with its last entry marked
                    // selected, or an empty list if no types have loaded yet.
                    val fragment = VipInvestFragment.newInstance(vipTypeDataSet)
                    fragment.show(supportFragmentManager, "PAY_VIP")
                }
                this@VipPageActivity.findViewById<TextView>(R.id.tvRightText) -> {
                    WebViewActivity.start(this@VipPageActivity, "开通协议", url)
                }
                this@VipPageActivity.findViewById<ImageView>(R.id.titleBarNavigateBefore) -> {
                    onBackPressed()
                }
            }
        }
    }

    /**
     * Back always returns to MainActivity and closes this page instead of popping to the previous
     * screen; the title-bar back icon uses the same path.
     */
    override fun onBackPressed() {
        MainActivity.start(this)
        finish()
    }

    override fun onMessageEvent(messageEvent: MessageEvent) {
        super.onMessageEvent(messageEvent)
        when (messageEvent) {
            is ReloadAccountEvent -> {
                // The answer lands in the userAccountLiveData observer, which updates the global
                // user and redraws the header.
                viewModel.userAccountInfo()
            }
        }
    }

    private fun observe() {
        // The hasObservers check keeps a second registration from adding a duplicate observer to
        // the same LiveData. The return inside kotlin.run exits onChanged, because run is inline.
        if (!viewModel.couponTempleListLiveData.hasObservers()) viewModel.couponTempleListLiveData.observe(
            this,
            object : Observer<Result<RequestResultModel>> {
                override fun onChanged(result: Result<RequestResultModel>) {
                    val model =
                        result.getOrNull() ?: kotlin.run {
                            ResponseHandler.getFailureTips(result.exceptionOrNull()).showToast()
                            // A failed Result shows its tip twice, as a toast and on the
                            // load-failed view with the request-error prefix.
                            loadFailed(getString(R.string.request_err) + ResponseHandler.getFailureTips(result.exceptionOrNull()))
                            return
                        }
                    val requestCouponListModel = model as RequestCouponListModel
                    dataSetPrime = arrayListOf<RequestCouponListModel.COUPON>()
                    dataSetGift = arrayListOf<RequestCouponListModel.COUPON>()
                    when (requestCouponListModel.code) {
                        "200" -> {
                            // Only the first list decides emptiness: a missing map or an empty
                            // first list shows the empty-data tip, and neither adapter is updated.
                            if (null == requestCouponListModel.data.couponTypeMap?.couponTempleList0 ||
                                requestCouponListModel.data.couponTypeMap?.couponTempleList0.isNullOrEmpty()) {
                                loadFailed(getString(R.string.empty_data_tips))
                            } else {
                                // Both adapters receive the server lists and notifyDataSetChanged
                                // redraws every row, since no per-item change is computed.
                                dataSetPrime = requestCouponListModel.data.couponTypeMap!!.couponTempleList0
                                dataSetGift = requestCouponListModel.data.couponTypeMap!!.couponTempleList1
                                (findViewById<RecyclerView>(R.id.recyclerViewPrime).adapter as VipPageAdapter).dataSet = (
                                    requestCouponListModel.data.couponTypeMap!!.couponTempleList0
                                )
                                (findViewById<RecyclerView>(R.id.recyclerViewPrime).adapter as VipPageAdapter).notifyDataSetChanged()
                                (findViewById<RecyclerView>(R.id.recyclerViewGift).adapter as VipPageAdapter).dataSet = (
                                    requestCouponListModel.data.couponTypeMap!!.couponTempleList1
                                )
                                (findViewById<RecyclerView>(R.id.recyclerViewGift).adapter as VipPageAdapter).notifyDataSetChanged()
                            }
                        }
                        else -> {
                            // Any code other than the string "200" shows the system-error text
                            // followed by the server's msg.
                            loadFailed(getString(R.string.sys_err) + requestCouponListModel.msg)
                        }
                    }

                }
            })

        if (!viewModel.vipTypeLiveData.hasObservers()) viewModel.vipTypeLiveData.observe(
            this,
            object : Observer<Result<RequestResultModel>> {
                override fun onChanged(result: Result<RequestResultModel>) {
                    val model =
                        result.getOrNull() ?: kotlin.run {
                            ResponseHandler.getFailureTips(result.exceptionOrNull()).showToast()
                            return
                        }
                    val requestVipTypeModel = model as RequestVipTypeModel
                    when (requestVipTypeModel.code) {
                        "200" -> {
                            // Null or empty data returns early, leaving the previously loaded
                            // types and their selection in place.
                            if (null == requestVipTypeModel.data || requestVipTypeModel.data.isNullOrEmpty()) {
                                return
                            }
                            // The server list object itself is kept and its items are mutated in
                            // place, so the selection flags travel with it into the dialog.
                            vipTypeDataSet = requestVipTypeModel.data
                            // the last VIP type is preselected
                            vipTypeDataSet.forEachIndexed { index, vipItem ->
                                vipItem.isSelected = false
                                // Every item is cleared first, then only the final index is set;
                                // with three types, items 0 and 1 end unselected and item 2
                                // selected.
                                if (index == vipTypeDataSet.size - 1) {
                                    vipItem.isSelected = true
                                }
                            }
                        }
                        else -> {
                            // The message is nullable, so a non-"200" reply without one shows
                            // nothing.
                            requestVipTypeModel.msg?.showToast()
                        }
                    }

                }
            })

        if (!viewModel.userAccountLiveData.hasObservers()) viewModel.userAccountLiveData.observe(
            this,
            object : Observer<Result<RequestResultModel>> {
                override fun onChanged(result: Result<RequestResultModel>) {
                    val model =
                        result.getOrNull() ?: kotlin.run {
                            ResponseHandler.getFailureTips(result.exceptionOrNull()).showToast()
                            return
                        }
                    val userAccountInfoResultModel = model as UserAccountInfoResultModel
                    when (userAccountInfoResultModel.code) {
                        "200" -> {
                            // Only the account part of the global user is replaced; the basic
                            // fields such as the phone number stay as they were.
                            val loggedInUser = GlobalUtil.LOGGED_IN_USER
                            loggedInUser?.account = userAccountInfoResultModel.data.accountInfoVo
                            GlobalUtil.LOGGED_IN_USER = loggedInUser
                            // Rerunning setViewData switches the header between member and
                            // non-member appearance, for example after a purchase sets isVip.
                            setViewData()
                        }
                        else -> {
                            userAccountInfoResultModel.msg?.showToast()
                        }
                    }

                }
            }
        )
    }

}
