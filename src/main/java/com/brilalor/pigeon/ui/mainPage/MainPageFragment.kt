/*
 * Drives the home screen: a grid of eight shortcut tiles, a header with today's sent count and
 * remaining usable count, and buttons for sending, scanning, search, coupons, VIP and the banner.
 * onActivityCreated builds the tile data first, because both the grid setup and setViewData index
 * into dataset, then binds views, registers click handlers, requests message configuration and
 * attaches LiveData observers. State is shared through GlobalUtil: LOGGED_IN_USER decides whether
 * a tap opens its target or the login screen, and MSG_CONFIG decides whether template and
 * signature requests are sent. Replies arrive in the observers, which update that global state and
 * redraw the header through setViewData, while bus events for login, account reload, user reload
 * and logout trigger refetches or redraws.
 */
package com.brilalor.pigeon.ui.mainPage

import android.Manifest
import android.content.Context
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.RelativeSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.ViewModelProvider
import com.velnofen.cachemanage.CacheUtil
import com.permissionx.guolindev.PermissionX
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.tendcloud.tenddata.TCAgent
import com.brilalor.pigeon.R
import com.brilalor.pigeon.event.AuthSuccessEvent
import com.brilalor.pigeon.event.LogoutEvent
import com.brilalor.pigeon.event.MessageEvent
import com.brilalor.pigeon.event.ReloadAccountEvent
import com.brilalor.pigeon.event.ReloadUsrInfoEvent
import com.brilalor.pigeon.extension.GlobalUtil
import com.brilalor.pigeon.extension.setOnClickListener
import com.brilalor.pigeon.extension.showToast
import com.brilalor.pigeon.extension.URLConst
import com.brilalor.pigeon.model.MsgConfigModel
import com.brilalor.pigeon.model.TplAndSignatureModel
import com.brilalor.pigeon.model.UserAccountInfoResultModel
import com.brilalor.pigeon.model.UserLoginResultModel
import com.brilalor.pigeon.model.UserModel
import com.brilalor.pigeon.network.ResponseHandler
import com.brilalor.pigeon.network.vm.MsgTplViewModel
import com.brilalor.pigeon.network.vm.UserAuthViewModel
import com.brilalor.pigeon.ui.base.BaseFragment
import com.brilalor.pigeon.ui.collectionPage.CollectionActivity
import com.brilalor.pigeon.ui.common.GridViewForScrollView
import com.brilalor.pigeon.ui.invite.InviteActivity
import com.brilalor.pigeon.ui.mainPage.capital.CapitalDetailActivity
import com.brilalor.pigeon.ui.mainPage.msg.SendMsgActivity
import com.brilalor.pigeon.ui.mainPage.msg.phoneScan.PhoneNumScanActivity
import com.brilalor.pigeon.ui.mainPage.savedMsg.SavedMsgActivity
import com.brilalor.pigeon.ui.mainPage.statisc.MsgStatiscContentActivity
import com.brilalor.pigeon.ui.mainPage.tpl.MLMsgTplActivity
import com.brilalor.pigeon.ui.mainPage.vip.VipPageActivity
import com.brilalor.pigeon.ui.minePage.account.invest.InvestActivity
import com.brilalor.pigeon.ui.minePage.user.coupon.CouponActivity
import com.brilalor.pigeon.ui.minePage.user.feedback.FeedbackActivity
import com.brilalor.pigeon.ui.minePage.user.login.UserLoginActivity
import com.brilalor.pigeon.ui.search.RecordSearchStyleActivity
import com.brilalor.pigeon.utils.InjectorUtil
import org.greenrobot.eventbus.EventBus

/**
 * Every helper reaches its views through requireView, which throws before onCreateView has
 * returned or after the view is destroyed, so helpers may only run while the view exists.
 */
class MainPageFragment : BaseFragment() {

    companion object {
        fun newInstance() = MainPageFragment()
    }

    /**
     * Eight tile descriptors with icon, title and id keys, plus an optional tipIcon badge. It is
     * lateinit, so initDataSet must run before initGirdView or setViewData read it. setViewData
     * swaps entries 0 and 1 for edited copies, and the click handler dispatches on the id value
     * rather than the position.
     */
    private lateinit var dataset: Array<Map<String, String>>

    /**
     * Built lazily on first access and scoped to this fragment, so all account and reload-user
     * observers below share one instance.
     */
    private val viewModel: UserAuthViewModel by lazy {
        ViewModelProvider(this, InjectorUtil.userAuthViewModelFactory)[UserAuthViewModel::class.java]
    }

    private val tplViewModel: MsgTplViewModel by lazy {
        ViewModelProvider(this, InjectorUtil.msgTplViewModelFactory)[MsgTplViewModel::class.java]
    }


    /**
     * The signature and template observers write into this object and then publish the same
     * reference as GlobalUtil.MSG_CONFIG, so later edits here also change the global value.
     */
    var msgConfig: MsgConfigModel = MsgConfigModel()

    /**
     * The order is required: dataset must exist before the adapter and setViewData use it, and
     * views must be bound before initListener looks them up.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initDataSet()
        initGirdView()
        setViewData()
        initListener()
        initMsgConfig()
        observe()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false so the container adds the view itself; the base class receives the
        // inflated view, and its return value becomes the fragment's view.
        val view: View = inflater.inflate(R.layout.fragment_main_page, container, false)
        return super.onCreateView(view)
    }

    override fun onResume() {
        super.onResume()
        // This page name must match the one passed in onPause so that each page start pairs with
        // its end.
        TCAgent.onPageStart(requireActivity().applicationContext, "首页")
        // Logged-out users trigger no requests. For a logged-in user, the account is fetched again
        // on every resume, and both template and signature are requested again whenever the cached
        // config, its template or its signature is null.
        if (null != GlobalUtil.LOGGED_IN_USER) {
            viewModel.userAccountInfo()
            if (null == GlobalUtil.MSG_CONFIG || null == GlobalUtil.MSG_CONFIG?.smsAndCallTpl || null == GlobalUtil.MSG_CONFIG?.signature) {
                tplViewModel.requestTpl(0, 1)
                tplViewModel.requestSignatureTpl(1, 1)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        TCAgent.onPageEnd(requireActivity().applicationContext, "首页")
    }

    /**
     * Installs the adapter and item click handler on the grid and gives it focus; each statement
     * looks up the same grid view by id.
     */
    private fun initGirdView() {
        requireView().findViewById<GridViewForScrollView>(R.id.main_page_grid).adapter =
            MainPageAdapter(dataset)

        requireView().findViewById<GridViewForScrollView>(R.id.main_page_grid).isFocusable = true
        requireView().findViewById<GridViewForScrollView>(R.id.main_page_grid).isFocusableInTouchMode =
            true
        requireView().findViewById<GridViewForScrollView>(R.id.main_page_grid).requestFocus()
        // While logged out, any tile opens login. Otherwise the tile's id value chooses the
        // screen, so reordering dataset keeps each tile's target; an id outside 1 to 8 shows the
        // not-supported toast.
        requireView().findViewById<GridViewForScrollView>(R.id.main_page_grid)
            .setOnItemClickListener { parent, view, position, id ->
                //当前登录用户
                if (null == GlobalUtil.LOGGED_IN_USER) {
                    // The cast throws if the fragment is detached, because activity is then null.
                    UserLoginActivity.start(this.activity as Context)
                } else {
                    when (dataset[position]["id"]) {
                        "1" -> {
                            CollectionActivity.start(this.activity as Context)
                            TCAgent.onEvent(this.activity as Context, "首页-发送记录button")
                        }
                        "2" -> {
                            SavedMsgActivity.start(this.activity as Context)
                            TCAgent.onEvent(this.activity as Context, "首页-预存发送button")
                        }
                        "3" -> {
                            MLMsgTplActivity.start(this.activity as Context, 0)
                            TCAgent.onEvent(this.activity as Context, "首页-模板button")
                        }
                        "4" -> {
                            InvestActivity.start(this.activity as Context)
                            TCAgent.onEvent(this.activity as Context, "首页-充值button")
                        }
                        "5" -> {
                            InviteActivity.start(this.activity as Context)
                            TCAgent.onEvent(this.activity as Context, "首页-邀请好友button")
                        }
                        "6" -> {
                            CapitalDetailActivity.start(this.activity as Context)
                            TCAgent.onEvent(this.activity as Context, "首页-资金明细button")
                        }
                        "7" -> {
                            MsgStatiscContentActivity.start(this.activity as Context)
                            TCAgent.onEvent(this.activity as Context, "首页-统计button")
                        }
                        "8" -> {
                            TCAgent.onEvent(this.activity as Context, "首页-常见问题button")
                            // The page title and the feedback URL constant are passed so the
                            // common-questions tile opens that URL.
                            FeedbackActivity.start(
                                this.activity as Context,
                                "常见问题",
                                URLConst.USER.FEED_BACK
                            )
                        }

                        else -> {R.string.currently_not_supported.showToast()
                        }
                    }
                }

            }

    }

    /**
     * Redraws from GlobalUtil.LOGGED_IN_USER. Logged out, only the outside banner group shows.
     * Logged in, the inside group, the two counters, the styled button labels and the tip badges
     * on the first two tiles are set. Both paths end by installing a fresh adapter over dataset.
     */
    private fun setViewData() {
        if (null == GlobalUtil.LOGGED_IN_USER) {
            requireView().findViewById<Group>(R.id.main_page_header_banner_group_login_inside).visibility =
                View.GONE
            requireView().findViewById<Group>(R.id.main_page_header_banner_group_login_outside).visibility =
                View.VISIBLE
        } else {
            requireView().findViewById<Group>(R.id.main_page_header_banner_group_login_inside).visibility =
                View.VISIBLE
            requireView().findViewById<Group>(R.id.main_page_header_banner_group_login_outside).visibility =
                View.GONE

            // With no account or count, the value falls back to 0.0, so the text reads 0.0条. The
            // span covers only the last character, the unit suffix, and sets it to 35 pixels.
            var spannable =
                SpannableString("${(GlobalUtil.LOGGED_IN_USER?.account?.sendToday?:0.0)}条");
            var sizeSpan = AbsoluteSizeSpan(35);
            spannable.setSpan(sizeSpan, spannable.length -1, spannable.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            requireView().findViewById<TextView>(R.id.send_today_text_view).text = spannable

            spannable =
                SpannableString("${(GlobalUtil.LOGGED_IN_USER?.account?.canUseNum?:0)}条");
            sizeSpan = AbsoluteSizeSpan(35);
            spannable.setSpan(sizeSpan, spannable.length -1, spannable.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            requireView().findViewById<TextView>(R.id.can_use_num_text_view).text = spannable

            spannable =
                SpannableString("通知(短信/云呼)");
            val b1 = RelativeSizeSpan(1.1f);
            // Flag 33 is the value of Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so text typed at either
            // edge would not join the span.
            spannable.setSpan(b1, 0, 9, 33);
            val b2 = RelativeSizeSpan(0.9f);
            spannable.setSpan(b2, 9, spannable.length, 33);
            requireView().findViewById<Button>(R.id.send_message_btn).text = spannable

            spannable =
                SpannableString("扫码通知");
            val b3 = RelativeSizeSpan(1.1f);
            spannable.setSpan(b3, 0, 4, 33);
            val b4 = RelativeSizeSpan(0.9f);
            spannable.setSpan(b4, 4, spannable.length, 33);
            requireView().findViewById<Button>(R.id.click_call_btn).text = spannable

            // mapOf returns read-only maps, so the first two tiles are copied into mutable maps,
            // edited, and written back into the array slots.
            val data2 = dataset[0].toMutableMap()
            val data3 = dataset[1].toMutableMap()
            // Only an explicit true adds the badge. False, or null when there is no account,
            // removes any badge left by an earlier call.
            when (GlobalUtil.LOGGED_IN_USER?.account?.sendFailState) {
                true -> {
                    data2["tipIcon"] = "待处理"
                }
                else -> {
                    if (data2.containsKey("tipIcon")) data2.remove("tipIcon")
                }
            }

            when (GlobalUtil.LOGGED_IN_USER?.account?.preSendState) {
                true -> {
                    data3["tipIcon"] = "待发送"
                }
                else -> {
                    if (data3.containsKey("tipIcon")) data3.remove("tipIcon")
                }
            }

            // The copies are written back before the adapter below is built, so it sees the new
            // tipIcon values.
            dataset[0] = data2
            dataset[1] = data3
        }

        // Because a new adapter is created on every call rather than notifying the old one, the
        // grid rereads the whole dataset.
        requireView().findViewById<GridViewForScrollView>(R.id.main_page_grid).adapter =
            MainPageAdapter(dataset)
        requireView().findViewById<GridViewForScrollView>(R.id.main_page_grid).deferNotifyDataSetChanged()

    }

    /**
     * The base class handles the event first. Login success or an account reload redraws at once,
     * fetches account info only while the user has no account, and requests config if it is still
     * missing.
     */
    override fun onMessageEvent(messageEvent: MessageEvent) {
        super.onMessageEvent(messageEvent)
        if (messageEvent is AuthSuccessEvent || messageEvent is ReloadAccountEvent) {
            setViewData()
            if (null == GlobalUtil.LOGGED_IN_USER?.account) viewModel.userAccountInfo()
            initMsgConfig()
        }

        // A user-info reload always refetches the account; the userAccountLiveData observer
        // applies the reply.
        if (messageEvent is ReloadUsrInfoEvent) {
            viewModel.userAccountInfo()
        }

        // Tiles are rebuilt before the redraw, and the global user is cleared only after
        // setViewData has run.
        if (messageEvent is LogoutEvent) {
            initDataSet()
            setViewData()
            GlobalUtil.LOGGED_IN_USER = null
        }
    }

    /**
     * This runs only when no config is cached at all and a user is logged in, unlike onResume,
     * which also covers a partly filled config. msgType is set on the shared msgConfig before
     * either reply can publish it.
     */
    private fun initMsgConfig() {
        if (null == GlobalUtil.MSG_CONFIG && null != GlobalUtil.LOGGED_IN_USER) {
            msgConfig.msgType = 1
            tplViewModel.requestTpl(0, 1)
            tplViewModel.requestSignatureTpl(1, 1)
        }
    }

    /**
     * Each observer is attached only while its LiveData has none, so repeated calls add no
     * duplicates. The observers are bound to viewLifecycleOwner, and LiveData removes them when
     * the view lifecycle is destroyed.
     */
    private fun observe() {
        if (!tplViewModel.requestSignatureTplLiveData.hasObservers()) {
            // Any running refresh header or footer is closed first, whatever the outcome.
            tplViewModel.requestSignatureTplLiveData.observe(viewLifecycleOwner) { result ->
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                    ?.closeHeaderOrFooter()
                // If the Result carries no value, the Elvis branch shows the failure tip and
                // returns from the lambda. Otherwise the value is cast, and a value of another
                // type would throw ClassCastException.
                val newsResponse = (result.getOrNull() ?: return@observe ResponseHandler.getFailureTips(result.exceptionOrNull())
                    .showToast()) as TplAndSignatureModel
                when (newsResponse.code) {
                    "200" -> {
                        // A null or empty list leaves msgConfig, the global config and the cache
                        // untouched.
                        if (!newsResponse.data.itemList.isNullOrEmpty()) {
                            // 只保留名称包含“云鸽”的签名
                            val l = arrayListOf<TplAndSignatureModel.TPL>()
                            for (m in newsResponse.data.itemList) {
                                if (m.name.indexOf("云鸽") > -1) l.add(m)
                            }
                            // The first matching item wins. With no match, the signature keeps its
                            // previous value, yet the config is still published and the full
                            // unfiltered list is cached as JSON under SYS_SIGNATURE_LIST.
                            if (l.isNotEmpty()) msgConfig.signature = l[0]
                            GlobalUtil.MSG_CONFIG = msgConfig
                            CacheUtil.put("SYS_SIGNATURE_LIST", GlobalUtil.gson.toJson(newsResponse.data.itemList))
                        }
                    }
                    else -> {
                        newsResponse.msg?.showToast()
                    }
                }
            }
        }

        if (!tplViewModel.requestMsgTplLiveData.hasObservers()) {
            // This mirrors the signature observer, but it fills in the template instead.
            tplViewModel.requestMsgTplLiveData.observe(viewLifecycleOwner) { result ->
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                    ?.closeHeaderOrFooter()
                val newsResponse = (result.getOrNull() ?: return@observe ResponseHandler.getFailureTips(result.exceptionOrNull())
                    .showToast()) as TplAndSignatureModel
                when (newsResponse.code) {
                    "200" -> {
                        //初始化全局消息模板
                        if (!newsResponse.data.itemList.isNullOrEmpty()) {
                            // The first template becomes the config default, and the complete list
                            // is stored globally alongside it.
                            msgConfig.smsAndCallTpl = newsResponse.data.itemList[0]
                            GlobalUtil.MSG_CONFIG = msgConfig
                            GlobalUtil.TPL_AndSignature_LIST = newsResponse.data.itemList
                        }
                    }
                    else -> {
                        newsResponse.msg?.showToast()
                    }
                }
            }
        }

        if (!viewModel.userAccountLiveData.hasObservers()) {
            // The result@ label lets the early return leave only this lambda.
            viewModel.userAccountLiveData.observe(viewLifecycleOwner) result@{ result ->
                val resp = (result.getOrNull() ?: return@result ResponseHandler.getFailureTips(result.exceptionOrNull())
                    .showToast()) as UserAccountInfoResultModel
                // With ignoreCase false, this is an ordinary case-sensitive check against 200.
                if (resp.code.equals("200", false)) {
                    val user = GlobalUtil.LOGGED_IN_USER
                    // Without a logged-in user, every safe call does nothing and LOGGED_IN_USER
                    // stays null, so setViewData draws the logged-out state. If accountInfoVo is
                    // null, the two flags are skipped and both badges are removed on redraw.
                    user?.account = resp.data.accountInfoVo
                    // The flags are set only when there is a logged-in user and a non-null accountInfoVo.
                    user?.account?.preSendState = resp.data.preSendState
                    user?.account?.sendFailState = resp.data.sendFailState
                    GlobalUtil.LOGGED_IN_USER = user
                    setViewData()
                } else {
                    resp.msg?.showToast()
                }
            }
        }

        if (!viewModel.reloadUserLiveData.hasObservers()) {
            // On success, a new UserModel is built from the login data with no account, and
            // AuthSuccessEvent is posted. That is the event type onMessageEvent handles by
            // redrawing and, because the account is null, requesting account info.
            viewModel.reloadUserLiveData.observe(viewLifecycleOwner) { result ->
                val loginResultModel = (result.getOrNull() ?: return@observe ResponseHandler.getFailureTips(result.exceptionOrNull())
                    .showToast()) as UserLoginResultModel

                when (loginResultModel.code) {
                    "200" -> {
                        // The !! throws if the code is 200 but data is null.
                        GlobalUtil.LOGGED_IN_USER = UserModel(loginResultModel.data!!, null)
                        EventBus.getDefault().post(AuthSuccessEvent())
                    }
                    else -> {
                        // On failure, the note label is made visible with the server message, or
                        // with fallback text when msg is null.
                        requireView().findViewById<TextView>(R.id.note_text_label)
                            .visibility = View.VISIBLE
                        requireView().findViewById<TextView>(R.id.note_text_label).text =
                            loginResultModel.msg ?: "未知错误"
                    }
                }
                // This runs for both outcomes, so a server message is toasted even after a
                // successful reload.
                loginResultModel.msg?.showToast()

            }
        }

    }

    /**
     * One listener serves seven views, and inside it this is the tapped view. The unqualified
     * findViewById calls run on that view, which returns itself when its id matches, so each
     * branch tests the tapped view's id. The coupon and VIP branches search from requireView
     * instead and find the same views.
     */
    fun initListener() {
        setOnClickListener(
            requireView().findViewById<Button>(R.id.send_message_btn),
            requireView().findViewById<Button>(R.id.click_call_btn),
            requireView().findViewById<View>(R.id.search_btn),
            requireView().findViewById<TextView>(R.id.tv_main_page_footer_coupon),
            requireView().findViewById<TextView>(R.id.tv_main_page_footer_vip),
            requireView().findViewById<Button>(R.id.main_page_login_btn),
            requireView().findViewById<ImageView>(R.id.main_page_header_banner),
        ) {
            //当前登录用户
            if (null == GlobalUtil.LOGGED_IN_USER) {
                // While logged out, every one of the seven views opens login, including the
                // banner.
                UserLoginActivity.start(this@MainPageFragment.activity as Context)
            } else {
                when (this) {
                    findViewById<Button>(R.id.send_message_btn) -> {
                        SendMsgActivity.start(this@MainPageFragment.activity as Context,null, null, "main")
                        TCAgent.onEvent(this@MainPageFragment.activity as Context, "首页-通知button")
                    }

                    // Camera and storage permissions are requested together. Denied permissions
                    // first get an explanation dialog and, once they cannot be asked again, a
                    // dialog leading to settings. The scanner opens only when all are granted;
                    // otherwise a toast is shown.
                    findViewById<Button>(R.id.click_call_btn) -> {
                        TCAgent.onEvent(this@MainPageFragment.activity as Context, "首页-扫码通知button")
                        //申请相机权限，然后开启相机
                        PermissionX.init(requireActivity())
                            .permissions(
                                Manifest.permission.CAMERA,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                            )
                            .onExplainRequestReason { scope, deniedList ->
                                scope.showRequestReasonDialog(
                                    deniedList,
                                    GlobalUtil.getString(R.string.request_permission_camera),
                                    GlobalUtil.getString(R.string.ok),
                                    GlobalUtil.getString(R.string.cancel)
                                )
                            }
                            .onForwardToSettings { scope, deniedList ->
                                scope.showForwardToSettingsDialog(
                                    deniedList,
                                    GlobalUtil.getString(R.string.request_permission_camera),
                                    GlobalUtil.getString(R.string.settings),
                                    GlobalUtil.getString(R.string.cancel)
                                )
                            }
                            .request { allGranted, grantedList, deniedList ->
                                if (allGranted) {
                                    // The context passed here is the tapped view's context.
                                    PhoneNumScanActivity.start(this@setOnClickListener.context, "0")
                                } else {
                                    "授权失败，请允许云鸽使用相机以扫描手机号码".showToast()
                                }
                            }

                    }

                    findViewById<View>(R.id.search_btn) -> {
                        TCAgent.onEvent(this@MainPageFragment.activity as Context, "首页-搜索button")
                        RecordSearchStyleActivity.start(this@MainPageFragment.activity as Context)
                    }

                    requireView().findViewById<TextView>(R.id.tv_main_page_footer_coupon) -> {
                        CouponActivity.start(this@MainPageFragment.activity as Context, "0")
                        TCAgent.onEvent(this@MainPageFragment.activity as Context, "首页-优惠券button")
                    }

                    requireView().findViewById<TextView>(R.id.tv_main_page_footer_vip) -> {
                        VipPageActivity.start(this@MainPageFragment.activity as Context)
                        TCAgent.onEvent(this@MainPageFragment.activity as Context, "首页-短信VIPbutton")
                    }

                    findViewById<ImageView>(R.id.main_page_header_banner) -> {
                        if (null != GlobalUtil.LOGGED_IN_USER) InviteActivity.start(requireActivity()) else UserLoginActivity.start(
                            requireActivity()
                        )
                    }
                }
            }
        }
    }

    /**
     * Rebuilds all eight tiles from scratch with no tipIcon entries. The adapter reads these maps,
     * and the grid click handler dispatches on their id values.
     */
    private fun initDataSet() {

        dataset = arrayOf(
            mapOf(
                "icon" to "ic_gird_icon_caogaoxiang",
                "title" to "发送记录",
                "id" to "1"
            ),

            mapOf(
                "icon" to "ic_gird_icon_yucunfasong",
                "title" to "预存发送",
                "id" to "2"
            ),
            mapOf(
                "icon" to "ic_gird_icon_muban",
                "title" to "模板",
                "id" to "3"
            ),
            mapOf(
                "icon" to "ic_gird_icon_refund",
                "title" to "充值",
                "id" to "4"
            ),
            mapOf(
                "icon" to "ic_gird_icon_yaoqinhaoyou",
                "title" to "邀请好友",
                "id" to "5"
            ),
            mapOf(
                "icon" to "ic_gird_icon_mingxi",
                "title" to "资金明细",
                "id" to "6"
            ),
            mapOf(
                "icon" to "ic_gird_icon_tongji",
                "title" to "统计",
                "id" to "7"
            ),
            mapOf(
                "icon" to "ic_gird_icon_wenti",
                "title" to "常见问题",
                "id" to "8"
            ),
        )
    }
}
