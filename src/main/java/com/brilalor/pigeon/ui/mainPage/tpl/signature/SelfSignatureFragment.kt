/*
 * Shows a VIP user's custom signature templates in three wrapping chip lists: approved (type 0),
 * pending review (the "padding" views, type 1) and refused (type 2). Non-VIP users get an upgrade
 * panel instead. For VIP users, initData builds the lists and triggers the approved list's
 * refresh, which asks MsgTplViewModel for the templates. The LiveData observer then copies each
 * returned list into a field and its adapter, or swaps that section for its own error view. The
 * three list fields are shared state: loadFailed and onMessageEvent decide between a toast and a
 * full-page error by whether all three are empty.
 */
package com.brilalor.pigeon.ui.mainPage.tpl.signature

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.brilalor.pigeon.R
import com.brilalor.pigeon.event.MessageEvent
import com.brilalor.pigeon.event.RefreshSelfSignatureViewEvent
import com.brilalor.pigeon.extension.GlobalUtil
import com.brilalor.pigeon.extension.showToast
import com.brilalor.pigeon.network.ResponseHandler
import com.brilalor.pigeon.network.model.RequestSelfSignatureModel
import com.brilalor.pigeon.network.vm.MsgTplViewModel
import com.brilalor.pigeon.ui.base.BaseFragment
import com.brilalor.pigeon.ui.common.TypefaceTextView
import com.brilalor.pigeon.ui.mainPage.vip.VipPageActivity
import com.brilalor.pigeon.utils.InjectorUtil

class SelfSignatureFragment : BaseFragment() {

    /**
     * Created on first use, scoped to this fragment and built through the injected factory, so
     * repeated refreshes reuse one view model and one LiveData.
     */
    private val viewModel: MsgTplViewModel by lazy {
        ViewModelProvider(
            this,
            InjectorUtil.msgTplViewModelFactory
        )[MsgTplViewModel::class.java]
    }

    /**
     * Each field holds the list last taken from a successful response, or an empty list. The same
     * object is handed to that section's adapter.
     */
    private lateinit var passSign: ArrayList<RequestSelfSignatureModel.TPL>
    private lateinit var refuseSign: ArrayList<RequestSelfSignatureModel.TPL>
    private lateinit var interviewSign: ArrayList<RequestSelfSignatureModel.TPL>

    companion object {
        fun newInstance(): SelfSignatureFragment {
            return SelfSignatureFragment()
        }
    }

    /**
     * Starting with empty lists means loadFailed treats a failure before any successful response
     * as "nothing to show" and uses the full-page error.
     */
    init {
        passSign = ArrayList()
        refuseSign = ArrayList()
        interviewSign = ArrayList()
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(
            R.layout.fragment_self_signature_page,
            container, false
        )
        // The inflated layout is passed to the base class, which returns the view this fragment
        // displays.
        return super.onCreateView(root)
    }

    /**
     * initData runs before observe, so the automatic refresh it starts can fire the request before
     * the observer is attached. LiveData still delivers the latest value once it is observed.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initData()
        observe()
        // Pull-to-refresh and load-more gestures are switched off for all three sections, after
        // initData has already requested the automatic refresh. Reloads come only from code and
        // events.
        requireView().findViewById<SmartRefreshLayout>(R.id.vip_page_pass_refreshLayout)
            .run {
                setEnableRefresh(false)
                setEnableLoadMore(false)
            }
        requireView().findViewById<SmartRefreshLayout>(R.id.vip_page_padding_refreshLayout)
            .run {
                setEnableRefresh(false)
                setEnableLoadMore(false)
            }
        requireView().findViewById<SmartRefreshLayout>(R.id.vip_page_refuse_refreshLayout)
            .run {
                setEnableRefresh(false)
                setEnableLoadMore(false)
            }
    }

    /**
     * Only defers to the base class and adds no loading of its own.
     */
    override fun loadDataOnce() {
        super.loadDataOnce()
    }

    /**
     * Handles whole-request failures: a null result, a non-"200" code, or a "200" reply with no
     * templates at all.
     */
    override fun loadFailed(msg: String?) {
        super.loadFailed(msg)
        // With nothing loaded, the content is replaced by the shared error panel. Otherwise the
        // current lists stay on screen and only a toast is shown. If msg is null, the toast falls
        // back to the unknown_error string.
        if (passSign.isNullOrEmpty() && refuseSign.isNullOrEmpty() && interviewSign.isNullOrEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.root_self_sign)
                .visibility = View.GONE
            requireView().findViewById<View>(R.id.self_vip_load_error_view)
                .visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.iv_load_error)
                .setImageResource(R.drawable.img_plus)
            // The safe call only skips the assignment when the view is missing. The other lookups
            // in this block assume their views exist.
            requireView().findViewById<TypefaceTextView>(R.id.loadErrorText)
                ?.text = msg
            requireView().findViewById<TextView>(R.id.tv_coupon_unavailable_show)
                .visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tv_coupon_unavailable)
                .visibility = View.GONE
            // The upgrade button is hidden here because this error is not about VIP status, unlike
            // the panel that initData builds.
            requireView().findViewById<Button>(R.id.btn_upgrade_to_vip)
                .visibility = View.GONE
        } else {
            (msg ?: GlobalUtil.getString(R.string.unknown_error)).showToast()
        }

    }

    /**
     * Replaces one section's list with that section's error view and message. Type uses the same
     * codes as the adapters: 0 approved, 1 pending, 2 refused. Any other value changes nothing.
     */
    private fun selfSignLoadFailed(type: Int, msg: String?) {
        if (type == 0) {
            requireView().findViewById<SmartRefreshLayout>(R.id.vip_page_pass_refreshLayout)
                .visibility = View.GONE
            requireView().findViewById<View>(R.id.vip_page_pass_error_view)
                .visibility = View.VISIBLE
            requireView().findViewById<TypefaceTextView>(R.id.self_sign_loadErrorText_pass)
                ?.text = msg
        } else if (type == 1) {
            requireView().findViewById<SmartRefreshLayout>(R.id.vip_page_padding_refreshLayout)
                .visibility = View.GONE
            requireView().findViewById<View>(R.id.vip_page_padding_error_view)
                .visibility = View.VISIBLE
            requireView().findViewById<TypefaceTextView>(R.id.self_sign_loadErrorText_interview)
                ?.text = msg
        } else if (type == 2) {
            requireView().findViewById<SmartRefreshLayout>(R.id.vip_page_refuse_refreshLayout)
                .visibility = View.GONE
            requireView().findViewById<View>(R.id.vip_page_refuse_error_view)
                .visibility = View.VISIBLE
            requireView().findViewById<TypefaceTextView>(R.id.self_sign_loadErrorText_refuse)
                ?.text = msg
        }
    }

    /**
     * Requires a logged-in user with an account. The !! operators throw if either is null.
     */
    private fun initData() {
        // Any isVip value other than 1, including 0 or an unexpected code, gets the non-VIP panel.
        if (GlobalUtil.LOGGED_IN_USER!!.account!!.isVip != 1) {
            requireView().findViewById<LinearLayout>(R.id.root_self_sign)
                .visibility = View.GONE
            requireView().findViewById<View>(R.id.self_vip_load_error_view)
                .visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.iv_load_error)
                .setImageResource(R.drawable.img_plus)
            requireView().findViewById<TypefaceTextView>(R.id.loadErrorText)
                ?.text = "自定义签名当前只支持 PLUS 用户"
            requireView().findViewById<TextView>(R.id.tv_coupon_unavailable_show)
                .visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tv_coupon_unavailable)
                .visibility = View.GONE
            // The bottom "add signature" bar is hidden so non-VIP users cannot open the create
            // dialog.
            requireView().findViewById<ConstraintLayout>(R.id.self_sign_bottom_view)
                .visibility = View.GONE
            requireView().findViewById<Button>(R.id.btn_upgrade_to_vip)
                .visibility = View.VISIBLE
            requireView().findViewById<Button>(R.id.btn_upgrade_to_vip)
                .setOnClickListener {
                    // The button opens the VIP purchase screen. Nothing here re-runs initData
                    // afterwards; onMessageEvent builds the lists later if needed.
                    VipPageActivity.start(requireActivity())
                }
        } else {
            requireView().findViewById<LinearLayout>(R.id.root_self_sign)
                .visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.self_vip_load_error_view)
                .visibility = View.GONE

            // The adapters must exist before the refresh below triggers a request, because the
            // observer casts each RecyclerView's adapter to SelfSignatureFragmentAdapter.
            initRecyclerView()
            // autoRefresh fires the approved section's refresh listener, which issues the single
            // request for all three lists.
            requireView().findViewById<SmartRefreshLayout>(R.id.vip_page_pass_refreshLayout)
                .autoRefresh()
            requireView().findViewById<ConstraintLayout>(R.id.self_sign_bottom_view)
                .run {
                    visibility = View.VISIBLE
                }
            requireView().findViewById<ConstraintLayout>(R.id.self_sign_bottom_view)
                .setOnClickListener {
                    // Opens the create dialog under the fixed tag CREATE_SELF_SIGN.
                    CreateSelfSignatureFragment.newInstance()
                        .show(requireFragmentManager(), "CREATE_SELF_SIGN")
                }
        }
    }

    /**
     * Builds one FlexboxLayoutManager per RecyclerView, because a layout manager can be attached
     * to only one RecyclerView at a time. Items wrap into left-aligned rows aligned to their top
     * edge.
     */
    private fun initRecyclerView() {
        val flexManger = FlexboxLayoutManager(activity)
            .apply {
                flexWrap = FlexWrap.WRAP
                flexDirection = FlexDirection.ROW
                justifyContent = JustifyContent.FLEX_START
                alignItems = AlignItems.FLEX_START
            }
        requireView().findViewById<RecyclerView>(R.id.vip_page_pass_RecyclerView).layoutManager =
            flexManger
        // The adapters start on the current field lists, which are empty on first use. The
        // observer later replaces their dataSet after each response.
        requireView().findViewById<RecyclerView>(R.id.vip_page_pass_RecyclerView)?.adapter =
            SelfSignatureFragmentAdapter(
                requireActivity(), passSign, 0
            )
        val flexManger2 = FlexboxLayoutManager(activity)
            .apply {
                flexWrap = FlexWrap.WRAP
                flexDirection = FlexDirection.ROW
                justifyContent = JustifyContent.FLEX_START
                alignItems = AlignItems.FLEX_START
            }
        requireView().findViewById<RecyclerView>(R.id.vip_page_padding_RecyclerView).layoutManager =
            flexManger2
        requireView().findViewById<RecyclerView>(R.id.vip_page_padding_RecyclerView).adapter =
            SelfSignatureFragmentAdapter(
                requireActivity(), interviewSign, 1
            )
        val flexManger3 = FlexboxLayoutManager(activity)
            .apply {
                flexWrap = FlexWrap.WRAP
                flexDirection = FlexDirection.ROW
                justifyContent = JustifyContent.FLEX_START
                alignItems = AlignItems.FLEX_START
            }
        requireView().findViewById<RecyclerView>(R.id.vip_page_refuse_RecyclerView).layoutManager =
            flexManger3
        requireView().findViewById<RecyclerView>(R.id.vip_page_refuse_RecyclerView).adapter =
            SelfSignatureFragmentAdapter(
                requireActivity(), refuseSign, 2
            )
        // Refreshing the "pass" list reloads all signatures and triggers the other two lists
        requireView().findViewById<SmartRefreshLayout>(R.id.vip_page_pass_refreshLayout)
            .setOnRefreshListener {
                // One request returns all three lists. The pending and refused listeners below
                // only close their headers, so they never issue their own requests.
                viewModel.requestSelfSignatureTpl()
                // The header is closed straight away rather than when the response arrives, so the
                // spinner does not track the request.
                requireView().findViewById<SmartRefreshLayout>(R.id.vip_page_pass_refreshLayout)
                    .closeHeaderOrFooter()
                requireView().findViewById<SmartRefreshLayout>(R.id.vip_page_padding_refreshLayout)
                    .autoRefresh()
                requireView().findViewById<SmartRefreshLayout>(R.id.vip_page_refuse_refreshLayout)
                    .autoRefresh()
            }
        // The pending and refused listeners exist only so that their autoRefresh calls finish
        // cleanly.
        requireView().findViewById<SmartRefreshLayout>(R.id.vip_page_padding_refreshLayout)
            .setOnRefreshListener {
                requireView().findViewById<SmartRefreshLayout>(R.id.vip_page_padding_refreshLayout)
                    .closeHeaderOrFooter()
            }
        requireView().findViewById<SmartRefreshLayout>(R.id.vip_page_refuse_refreshLayout)
            .setOnRefreshListener {
                requireView().findViewById<SmartRefreshLayout>(R.id.vip_page_refuse_refreshLayout)
                    .closeHeaderOrFooter()
            }
    }

    /**
     * Parses every template response and decides, section by section, whether to show data or an
     * error.
     */
    private fun observe() {
        // The guard stops a second observer from being attached while one is already registered,
        // so one response is not handled twice.
        if (!viewModel.requestSelfSignatureTplLiveData.hasObservers())
            viewModel.requestSelfSignatureTplLiveData.observe(
                viewLifecycleOwner,
                Observer { result ->
                    val messageModel = result.getOrNull()
                    // A failed result yields null from getOrNull. The failure message is built
                    // from the exception, and the old lists are kept, so loadFailed shows a toast
                    // if data was already on screen.
                    if (messageModel == null) {
                        loadFailed(getString(R.string.request_err) + ResponseHandler.getFailureTips(result.exceptionOrNull()))
                    } else {
                        // The lists are reset before the code is checked. Any non-"200" reply, or
                        // a reply with all lists empty, therefore reaches loadFailed with empty
                        // fields and shows the full-page error.
                        passSign = ArrayList()
                        refuseSign = ArrayList()
                        interviewSign = ArrayList()
                        // Casts the result to RequestSelfSignatureModel, which is then used for
                        // the rest of the block. Any other type throws ClassCastException.
                        messageModel as RequestSelfSignatureModel
                        when (messageModel.code) {
                            "200" -> {
                                // The nested ifs act as one AND: only when all three lists are
                                // null or empty does the page switch to the full-page "no
                                // signatures yet" message and stop.
                                if (messageModel.data.interviewSignList.isNullOrEmpty())
                                    if (messageModel.data.passSignList.isNullOrEmpty())
                                        if (messageModel.data.refuseSignList.isNullOrEmpty()) {
                                            loadFailed("当前无自定义签名，可点击下方按钮添加")
                                            return@Observer
                                        }
                                // Example: pending empty, approved with 2 items, refused empty.
                                // The page is shown, the pending and refused sections show their
                                // own error texts, and the approved section shows 2 chips.
                                requireView().findViewById<LinearLayout>(R.id.root_self_sign).visibility = View.VISIBLE
                                requireView().findViewById<View>(R.id.self_vip_load_error_view).visibility = View.GONE
                                if (!messageModel.data.interviewSignList.isNullOrEmpty()) {
                                    // Storing the response's list in the field keeps the field and
                                    // the adapter on the same object, so later emptiness checks
                                    // reflect this response.
                                    interviewSign = messageModel.data.interviewSignList
                                    (requireView().findViewById<RecyclerView>(R.id.vip_page_padding_RecyclerView).adapter as SelfSignatureFragmentAdapter).dataSet = (
                                        interviewSign
                                    )
                                    (requireView().findViewById<RecyclerView>(R.id.vip_page_padding_RecyclerView).adapter as SelfSignatureFragmentAdapter).notifyDataSetChanged()
                                    requireView().findViewById<SmartRefreshLayout>(R.id.vip_page_padding_refreshLayout)
                                        .run {
                                            visibility = View.VISIBLE
                                        }
                                    requireView().findViewById<View>(R.id.vip_page_padding_error_view)
                                        .run {
                                            visibility = View.GONE
                                        }
                                } else {
                                    // An empty pending list only hides this section. The header is
                                    // closed in case the automatic refresh left it open.
                                    selfSignLoadFailed(1, "当前无待审核签名")
                                    requireView().findViewById<SmartRefreshLayout>(R.id.vip_page_padding_refreshLayout)
                                        .closeHeaderOrFooter()
                                }
                                if (!messageModel.data.passSignList.isNullOrEmpty()) {
                                    passSign = messageModel.data.passSignList
                                    (requireView().findViewById<RecyclerView>(R.id.vip_page_pass_RecyclerView).adapter as SelfSignatureFragmentAdapter).dataSet = (
                                        passSign
                                    )
                                    (requireView().findViewById<RecyclerView>(R.id.vip_page_pass_RecyclerView).adapter as SelfSignatureFragmentAdapter).notifyDataSetChanged()
                                    requireView().findViewById<SmartRefreshLayout>(R.id.vip_page_pass_refreshLayout)
                                        .run {
                                            visibility = View.VISIBLE
                                        }
                                    requireView().findViewById<View>(R.id.vip_page_pass_error_view)
                                        .run {
                                            visibility = View.GONE
                                        }
                                } else {
                                    // The approved section gets the same per-section empty
                                    // handling, with type 0.
                                    selfSignLoadFailed(0, "当前无审核通过签名")
                                    requireView().findViewById<SmartRefreshLayout>(R.id.vip_page_pass_refreshLayout)
                                        .closeHeaderOrFooter()

                                }
                                if (!messageModel.data.refuseSignList.isNullOrEmpty()) {
                                    refuseSign = messageModel.data.refuseSignList
                                    (requireView().findViewById<RecyclerView>(R.id.vip_page_refuse_RecyclerView).adapter as SelfSignatureFragmentAdapter).dataSet = (
                                        refuseSign
                                    )
                                    (requireView().findViewById<RecyclerView>(R.id.vip_page_refuse_RecyclerView).adapter as SelfSignatureFragmentAdapter).notifyDataSetChanged()
                                    requireView().findViewById<SmartRefreshLayout>(R.id.vip_page_refuse_refreshLayout)
                                        .run {
                                            visibility = View.VISIBLE
                                        }
                                    requireView().findViewById<View>(R.id.vip_page_refuse_error_view)
                                        .run {
                                            visibility = View.GONE
                                        }
                                } else {
                                    // The refused section gets the same per-section empty
                                    // handling, with type 2.
                                    selfSignLoadFailed(2, "当前无审核拒绝签名")
                                    requireView().findViewById<SmartRefreshLayout>(R.id.vip_page_refuse_refreshLayout)
                                        .closeHeaderOrFooter()
                                }
                            }
                            else -> {
                                // The server's msg is appended to the sys_err text.
                                loadFailed(
                                    getString(R.string.sys_err) + messageModel.msg
                                )
                            }
                        }
                    }
                })
    }

    /**
     * Reloads the page when a RefreshSelfSignatureViewEvent targets this fragment class.
     */
    override fun onMessageEvent(messageEvent: MessageEvent) {
        super.onMessageEvent(messageEvent)
        if (messageEvent is RefreshSelfSignatureViewEvent) {
            // Events aimed at other screens are ignored. Non-VIP users are also ignored, so their
            // upgrade panel stays until initData runs again.
            if (javaClass == messageEvent.activityClass) {
                if (GlobalUtil.LOGGED_IN_USER!!.account!!.isVip == 1) {
                    // A screen first shown to a non-VIP user has no adapters yet.
                    if (requireView().findViewById<RecyclerView>(R.id.vip_page_pass_RecyclerView).adapter == null)
                        initRecyclerView()
                    // The request is only started here. The visibility choice below uses the lists
                    // as they stand before the response, and the observer corrects it when data
                    // arrives.
                    viewModel.requestSelfSignatureTpl()
                    // If nothing has been loaded yet, the shared error panel stays visible until
                    // the response arrives. Otherwise the existing lists stay visible while
                    // reloading.
                    if (passSign.isNullOrEmpty() && refuseSign.isNullOrEmpty() && interviewSign.isNullOrEmpty()) {
                        requireView().findViewById<LinearLayout>(R.id.root_self_sign)
                            .visibility = View.GONE
                        requireView().findViewById<View>(R.id.self_vip_load_error_view)
                            .visibility = View.VISIBLE
                    } else {
                        requireView().findViewById<LinearLayout>(R.id.root_self_sign)
                            .visibility = View.VISIBLE
                        requireView().findViewById<View>(R.id.self_vip_load_error_view)
                            .visibility = View.GONE
                    }
                }

            }
        }
    }
}
