/*
 * Shows one list of coupons, normal when type is 0 and VIP otherwise, starting from the matching
 * cached list in GlobalUtil and refreshing it through UserAuthViewModel. After the activity is
 * created the fragment asks whether the user is VIP, and only that answer builds the RecyclerView,
 * its adapter, the refresh listeners and the open-VIP button. Each refresh fetches the list of
 * this type, and each non-empty result replaces dataSet, the adapter's list and the shared cache.
 * A claim arrives as a RefreshCouponShowViewEvent, and a successful claim starts another refresh.
 */
package com.brilalor.pigeon.ui.minePage.user.coupon

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.brilalor.pigeon.R
import com.brilalor.pigeon.event.CouponShowCheckVipViewEvent
import com.brilalor.pigeon.event.MessageEvent
import com.brilalor.pigeon.event.RefreshCouponShowViewEvent
import com.brilalor.pigeon.extension.GlobalUtil
import com.brilalor.pigeon.extension.showToast
import com.brilalor.pigeon.network.ResponseHandler
import com.brilalor.pigeon.network.model.RequestAcquireCouponModel
import com.brilalor.pigeon.network.model.RequestCouponListModel
import com.brilalor.pigeon.network.model.RequestIsVIPModel
import com.brilalor.pigeon.network.model.ResultAcquireCouponModel
import com.brilalor.pigeon.network.vm.UserAuthViewModel
import com.brilalor.pigeon.ui.base.BaseFragment
import com.brilalor.pigeon.utils.InjectorUtil
import kotlinx.android.synthetic.main.fragment_coupon_type.*

class CouponShowFragment(var type: Int = 0):BaseFragment() {

    // Created on first use, scoped to this fragment, from the factory in InjectorUtil.
    private val viewModel: UserAuthViewModel by lazy{
        ViewModelProvider(this, InjectorUtil.userAuthViewModelFactory).get(
            UserAuthViewModel::class.java
        )
    }

    // Starts as the cached list for the constructor type. onActivityCreated and each list result
    // reassign it, while the adapter keeps the reference it got in initRecyclerView.
    var dataSet:ArrayList<RequestCouponListModel.COUPON> = if(type == 0){
        GlobalUtil.CACHED_NORMAL_COUPON_LIST
    }else{
        GlobalUtil.CACHED_VIP_COUPON_LIST
    }

    companion object {
        private const val TYPE_KEY = "TYPE_KEY"

        /**
         * The type goes into both the constructor and the arguments, because a fragment the system
         * recreates is built with the default type 0 and only the arguments hold the real one.
         */
        fun newInstance(type: Int) = CouponShowFragment(type).apply { arguments = Bundle().apply { putInt(TYPE_KEY, type) } }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.fragment_coupon_type, container, false)
        return super.onCreateView(root)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // A fragment that the system recreates gets its type, and the cached list of that type,
        // back from the arguments.
        arguments?.let {
            type = it.getInt(TYPE_KEY)
            dataSet = if (type == 0) GlobalUtil.CACHED_NORMAL_COUPON_LIST else GlobalUtil.CACHED_VIP_COUPON_LIST
        }

        initData()
        observe()
    }

    override fun loadDataOnce() {
        super.loadDataOnce()

        // Starts a refresh, which runs the refresh listener set in initRecyclerView and so fetches
        // the coupon list for this type.
        coupon_refreshLayout.autoRefresh()
    }

    override fun loadFailed(msg: String?) {
        super.loadFailed(msg)

        // With nothing to show, the list is swapped for an empty-state view whose link opens
        // CouponActivity with "1". With coupons already shown only a toast appears, so a failed
        // refresh over a cached list keeps that list on screen.
        if (dataSet.isEmpty()) {
            coupon_refreshLayout.visibility = View.GONE
            coupon_load_error_view.visibility = View.VISIBLE
            iv_load_error.setImageResource(R.drawable.ic_find_coupon_err)
            loadErrorText?.text = "您当前暂无优惠券~"
            tv_coupon_unavailable_show.visibility = View.VISIBLE
            tv_coupon_unavailable.visibility = View.VISIBLE
            tv_coupon_unavailable.setOnClickListener {
                CouponActivity.start(requireActivity().applicationContext, "1")
            }
        } else {
            (msg ?: GlobalUtil.getString(R.string.unknown_error)).showToast()
        }
    }

    private fun initData(){
        // The answer arrives in checkVIPLiveData, whose observer builds the list and the button.
        viewModel.fetchCheckVIP("")
    }

    // Called after the VIP check. It shows the open-VIP button only on the VIP list (type not 0)
    // and only for a user whose isVip is 0.
    fun initListener (){
        if(type == 0){
            btn_vip_opening.visibility = View.GONE
        }else{
            if(GlobalUtil.LOGGED_IN_USER!!.account!!.isVip != 0){
                btn_vip_opening.visibility = View.GONE
            }else {
                btn_vip_opening.visibility = View.VISIBLE
                btn_vip_opening.setOnClickListener {
                    val couponOpeningVipFragment = CouponOpeningVipFragment.newInstance()
                    couponOpeningVipFragment.show(
                        requireFragmentManager(), "OPENING_VIP"
                    )
                }
            }
        }
    }

    private fun initRecyclerView(bIsVip:Boolean){
        coupon_recyclerView.layoutManager = LinearLayoutManager(context)
        // bIsVip comes from the VIP check and is false when that check returned a non-200 code.
        coupon_recyclerView.adapter = CouponShowAdapter(requireContext(),dataSet,type,bIsVip)
        coupon_recyclerView.setHasFixedSize(true)

        // Loading more fetches nothing and only closes the footer, so the list holds just what one
        // fetch returns.
        coupon_refreshLayout.setOnLoadMoreListener { _ ->
            coupon_refreshLayout.closeHeaderOrFooter()
        }
        // Each refresh hides the error view and asks for the list of this type. The result comes
        // back in couponListPayLiveData.
        coupon_refreshLayout.setOnRefreshListener { _ ->
            coupon_refreshLayout.visibility = View.VISIBLE
            coupon_load_error_view.visibility = View.GONE
            viewModel.fetchCouponList(type)
            coupon_refreshLayout.closeHeaderOrFooter()
        }
    }

    private fun observe() {
        // Each observer is added only when none is registered, so repeated calls do not stack
        // duplicates. Each observer is bound to the view's lifecycle.
        if (viewModel.couponListPayLiveData.hasObservers().not()) {
            viewModel.couponListPayLiveData.observe(viewLifecycleOwner, Observer {
                val couponModel = it.getOrNull()
                if (couponModel == null) {
                    coupon_refreshLayout?.closeHeaderOrFooter()
                    loadFailed(getString(R.string.request_err) + ResponseHandler.getFailureTips(it.exceptionOrNull()))
                    return@Observer
                }

                couponModel as RequestCouponListModel
                // Clearing dataSet first means a non-200 code or an empty item list leaves it
                // empty. loadFailed then shows the empty-state view rather than a toast, even if
                // the adapter still holds older coupons. A network failure returns above and
                // leaves dataSet as it was.
                dataSet = arrayListOf()
                if (couponModel.code != "200") {
                    coupon_refreshLayout.closeHeaderOrFooter()
                    loadFailed(getString(R.string.sys_err) + couponModel.msg)
                } else {
                    if (couponModel.data.itemList.isNullOrEmpty()) {
                        loadFailed(getString(R.string.empty_data_tips))
                        coupon_refreshLayout.closeHeaderOrFooter()
                        return@Observer
                    }

                    // The new list becomes dataSet, the adapter's list and the cache of this type,
                    // so another fragment of the same type starts from it.
                    dataSet = couponModel.data.itemList

                    // Before the VIP check answers there is no adapter yet; it is then built from
                    // dataSet.
                    (coupon_recyclerView.adapter as CouponShowAdapter?)?.dataSet = (couponModel.data.itemList)
                    (coupon_recyclerView.adapter as CouponShowAdapter?)?.notifyDataSetChanged()
                    if(type == 0){
                        GlobalUtil.CACHED_NORMAL_COUPON_LIST = dataSet
                    }else{
                        GlobalUtil.CACHED_VIP_COUPON_LIST = dataSet
                    }
                }
            })
        }

        if (viewModel.acquireCouponLiveData.hasObservers().not()) {
            viewModel.acquireCouponLiveData.observe(viewLifecycleOwner, Observer {
                val cmodel = it.getOrNull()
                if (cmodel == null) {
                    (ResponseHandler.getFailureTips(it.exceptionOrNull())).showToast()
                    return@Observer
                }
                cmodel as ResultAcquireCouponModel
                // On success the adapter redraws and a refresh reloads the list from the server.
                // The reply's message is shown whatever its code.
                if (cmodel.code == "200") {
                    (coupon_recyclerView.adapter as CouponShowAdapter?)?.notifyDataSetChanged()
                    coupon_refreshLayout.autoRefresh()
                }
                cmodel.msg?.showToast()
            })
        }

        if (viewModel.checkVIPLiveData.hasObservers().not()) {
            viewModel.checkVIPLiveData.observe(viewLifecycleOwner, Observer {
                val likeModel = it.getOrNull()
                if (likeModel == null) {
                    (ResponseHandler.getFailureTips(it.exceptionOrNull())).showToast()
                    return@Observer
                }
                likeModel as RequestIsVIPModel
                // A 200 reply passes its isVip flag to the adapter. Any other code builds the list
                // as non-VIP and shows the message.
                if (likeModel.code == "200") {
                        initRecyclerView(likeModel.data.isVip)
                }else{
                    initRecyclerView(false)
                    likeModel.msg?.showToast()
                }
                initListener()
            })
        }
    }

    override fun onMessageEvent(messageEvent: MessageEvent) {
        super.onMessageEvent(messageEvent)
        when (messageEvent) {
            is RefreshCouponShowViewEvent -> {
                // Events name the class they are meant for and are ignored unless it is this one.
                // The type check then lets only the fragment of the matching type claim, for
                // example when a normal and a VIP list are both alive.
                if (javaClass != messageEvent.activityClass) {
                    return
                }
                if (messageEvent.type == this.type) {
                    val couponModel = RequestAcquireCouponModel()
                    couponModel.couponNo = messageEvent.couponNo
                    // The claim result arrives in acquireCouponLiveData.
                    viewModel.fetchAquireCoupon(couponModel)
                }
            }

            is CouponShowCheckVipViewEvent -> {
                if (javaClass != messageEvent.activityClass) {
                    return
                }
                if (messageEvent.type == this.type) {
                    // Opens the same dialog as the open-VIP button, but only in the fragment whose
                    // type matches the event.
                    val couponOpeningVipFragment = CouponOpeningVipFragment.newInstance()
                    couponOpeningVipFragment.show(
                        requireFragmentManager(), "OPENING_VIP"
                    )
                }
            }
        }
    }
}
