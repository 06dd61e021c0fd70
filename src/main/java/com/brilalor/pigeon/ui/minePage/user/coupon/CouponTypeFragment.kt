/*
 * Shows one type of coupon in a pull-to-refresh list and lets a matching event claim a coupon. A
 * refresh asks the shared UserAuthViewModel for that type's list. The list observer swaps the
 * result into dataSet and the adapter, and caches it in GlobalUtil. When a result is empty or
 * failed, loadFailed shows an error view or a toast. A RefreshCouponTypeViewEvent with the same
 * type sends an acquire request, and a successful reply triggers a new refresh.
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
import com.brilalor.pigeon.event.MessageEvent
import com.brilalor.pigeon.event.RefreshCouponTypeViewEvent
import com.brilalor.pigeon.extension.GlobalUtil
import com.brilalor.pigeon.extension.showToast
import com.brilalor.pigeon.network.ResponseHandler
import com.brilalor.pigeon.network.model.RequestAcquireCouponModel
import com.brilalor.pigeon.network.model.RequestCouponListModel
import com.brilalor.pigeon.network.model.RequestCouponListModel.COUPON
import com.brilalor.pigeon.network.model.ResultAcquireCouponModel
import com.brilalor.pigeon.network.vm.UserAuthViewModel
import com.brilalor.pigeon.ui.base.BaseFragment
import com.brilalor.pigeon.utils.InjectorUtil
import kotlinx.android.synthetic.main.fragment_coupon_type.*

class CouponTypeFragment(var type: Int = 0, couponList: ArrayList<COUPON> = arrayListOf()) : BaseFragment() {
    // Lazily built from the injector's factory and scoped to this fragment, so both LiveData
    // streams observed below belong to this page.
    private val viewModel by lazy {
        ViewModelProvider(this, InjectorUtil.userAuthViewModelFactory).get(UserAuthViewModel::class.java)
    }

    // Starts as the constructor list and is replaced by the observer on each result. loadFailed
    // reads it to choose between the error view and a toast.
    var dataSet: ArrayList<COUPON> = couponList

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.fragment_coupon_type, container, false)

        return super.onCreateView(root)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // A fragment that the system recreates gets its type back from the arguments, and its list
        // from the first refresh.
        arguments?.let { type = it.getInt(TYPE_KEY) }
        // The adapter must exist before observe(), because both observers cast
        // coupon_recyclerView.adapter to CouponTypeAdapter.
        initRecyclerView()
        observe()
    }

    override fun loadDataOnce() {
        super.loadDataOnce()
        // autoRefresh fires the refresh listener set in initRecyclerView, which starts the fetch.
        coupon_refreshLayout.autoRefresh()
    }

    override fun loadFailed(msg: String?) {
        super.loadFailed(msg)

        // The observer resets dataSet to an empty list before any code check. So a "200" reply
        // with no items, or any other code, always reaches this branch. A null response leaves the
        // old list, so a page that already has coupons only shows a toast.
        if (dataSet.isEmpty()) {
            coupon_refreshLayout.visibility = View.GONE
            coupon_load_error_view.visibility = View.VISIBLE
            iv_load_error.setImageResource(R.drawable.ic_find_coupon_err)
            loadErrorText?.text = "您当前暂无优惠券~"
            tv_coupon_unavailable_show.visibility = View.GONE
            tv_coupon_unavailable.visibility = View.GONE

        } else {
            (msg ?: GlobalUtil.getString(R.string.unknown_error)).showToast()
        }
    }

    private fun initRecyclerView() {
        coupon_recyclerView.layoutManager = LinearLayoutManager(context)
        // The adapter first gets the same list object. Later results replace the adapter's dataSet
        // directly.
        coupon_recyclerView.adapter = CouponTypeAdapter(context, dataSet, type)
        coupon_recyclerView.setHasFixedSize(true)

        // There is no paging, so load-more only closes the footer.
        coupon_refreshLayout.setOnLoadMoreListener {
            coupon_refreshLayout.closeHeaderOrFooter()
        }

        coupon_refreshLayout.setOnRefreshListener {
            coupon_refreshLayout.visibility = View.VISIBLE
            coupon_load_error_view.visibility = View.GONE
            viewModel.fetchCouponListByType(type)
            // The header closes right after the request starts, without waiting for the result.
            coupon_refreshLayout.closeHeaderOrFooter()
        }
    }

    private fun observe() {
        // The observer is attached only when none is registered yet, so onActivityCreated never
        // adds a duplicate.
        if (!viewModel.couponListByTypeLiveData.hasObservers()) {
            viewModel.couponListByTypeLiveData.observe(viewLifecycleOwner, Observer { result ->
                val response = result.getOrNull()
                if (null == response) {
                    coupon_refreshLayout?.closeHeaderOrFooter()
                    loadFailed(getString(R.string.request_err) + ResponseHandler.getFailureTips(result.exceptionOrNull()))
                    return@Observer
                }
                val requestCouponListModel = response as RequestCouponListModel
                // This is cleared before the branch, so every non-success path leaves an empty
                // list for loadFailed.
                dataSet = arrayListOf()
                when (requestCouponListModel.code) {
                    //响应成功
                    "200" -> {
                        if (requestCouponListModel.data.itemList.isNullOrEmpty())
                            loadFailed("您当前暂无优惠券~")
                        else {
                            dataSet = requestCouponListModel.data.itemList
                            (coupon_recyclerView.adapter as CouponTypeAdapter).dataSet = requestCouponListModel.data.itemList
                            (coupon_recyclerView.adapter as CouponTypeAdapter).notifyDataSetChanged()
                            // 2: used, 1: unused, otherwise overdue
                            if (type == 2)
                                // The cache is chosen by type. For example, type 0 is neither 1
                                // nor 2, so it goes to the overdue cache.
                                GlobalUtil.CACHED_USED_COUPON_LIST = dataSet
                            else if (type == 1)
                                GlobalUtil.CACHED_UNUSED_COUPON_LIST = dataSet
                            else
                                GlobalUtil.CACHED_OVERDUE_COUPON_LIST = dataSet
                        }
                    }

                    else -> {
                        coupon_refreshLayout.closeHeaderOrFooter()
                        loadFailed(getString(R.string.sys_err) + requestCouponListModel.msg)
                    }
                }
            })
        }

        if (!viewModel.acquireCouponLiveData.hasObservers()) {
            viewModel.acquireCouponLiveData.observe(viewLifecycleOwner, Observer { result ->
                val response = result.getOrNull()
                if (null == response) {
                    ResponseHandler.getFailureTips(result.exceptionOrNull()).showToast()
                    return@Observer
                }
                val resultAcquireCouponModel = response as ResultAcquireCouponModel
                // On "200", the list is redrawn and then fetched again. A non-null message is
                // shown whatever the code.
                if (resultAcquireCouponModel.code.equals("200")) {
                    (coupon_recyclerView.adapter as CouponTypeAdapter).notifyDataSetChanged()
                    coupon_refreshLayout.autoRefresh()
                }
                resultAcquireCouponModel.msg?.showToast()
            })
        }
    }

    override fun onMessageEvent(messageEvent: MessageEvent) {
        super.onMessageEvent(messageEvent)
        // The event must name this fragment's class and its type, so only the page for that coupon
        // type sends the claim.
        if (messageEvent is RefreshCouponTypeViewEvent && javaClass == messageEvent.activityClass)
            if (messageEvent.type == type) {
                val model = RequestAcquireCouponModel()
                model.couponNo = messageEvent.couponNo
                viewModel.fetchAquireCoupon(model)
            }
    }

    companion object {
        private const val TYPE_KEY = "TYPE_KEY"
        /**
         * Only the type is saved in the arguments. A recreated fragment starts with the default
         * empty list and fills it on its first refresh.
         */
        fun newInstance(type: Int, couponList: ArrayList<COUPON>) =
                CouponTypeFragment(type, couponList).apply { arguments = Bundle().apply { putInt(TYPE_KEY, type) } }
    }
}
