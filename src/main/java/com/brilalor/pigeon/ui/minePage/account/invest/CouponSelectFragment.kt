/*
 * Shows a bottom-sheet list of the coupons that can be used for a given amount and lets the user
 * pick one or choose none. onStart sizes the sheet, sets up the list and refresh handlers, starts
 * observing the view model, and then starts a refresh that calls fetchCouponListToPay(amount). The
 * observer fills the adapter when the response has items, and otherwise hands off to loadFailed. A
 * picked coupon goes back through selectMethod, which is passed to the adapter; choosing no coupon
 * posts NoChoiceCouponEvent on EventBus and dismisses the sheet.
 */
package com.brilalor.pigeon.ui.minePage.account.invest

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.brilalor.pigeon.R
import com.brilalor.pigeon.event.NoChoiceCouponEvent
import com.brilalor.pigeon.extension.GlobalUtil
import com.brilalor.pigeon.extension.showToast
import com.brilalor.pigeon.network.ResponseHandler
import com.brilalor.pigeon.network.model.RequestCouponListModel
import com.brilalor.pigeon.network.model.RequestCouponListModel.COUPON
import com.brilalor.pigeon.network.vm.UserAuthViewModel
import com.brilalor.pigeon.ui.common.TypefaceTextView
import com.brilalor.pigeon.ui.minePage.user.coupon.CouponActivity
import com.brilalor.pigeon.utils.InjectorUtil
import org.greenrobot.eventbus.EventBus

open class CouponSelectFragment(
    var amount:Int,
    var selectMethod: (COUPON) -> Unit,
): BottomSheetDialogFragment(){
    private var recyclerView: RecyclerView? = null
    /**
     * Starts empty and is replaced by the fetched item list. loadFailed checks whether it is empty
     * to choose between the empty-state view and a toast.
     */
    var dataSet = arrayListOf<COUPON>()
    /**
     * Lazy, so the view model is created on its first use in observe or the refresh listener,
     * scoped to this fragment through InjectorUtil's factory.
     */
    private val viewModel by lazy {
        ViewModelProvider(this, InjectorUtil.userAuthViewModelFactory).get(
            UserAuthViewModel::class.java)
    }
    /**
     * Set in onCreateView and later force-unwrapped by the height helpers in onStart, so
     * onCreateView must run before them.
     */
    private var mContext: Context? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run in onCreate, before the dialog is built, for the style to take effect.
        setStyle(STYLE_NORMAL,R.style.BottomSheetDialog)
    }
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return BottomSheetDialog(requireContext())
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mContext = context
        return inflater.inflate(R.layout.fragment_coupon_select, container, false)
    }
    /**
     * Order matters: initRecyclerView sets the refresh listener and observe registers the observer
     * before autoRefresh fires the first fetch. tv_nochoice_coupon is already bound because
     * onViewCreated runs earlier.
     */
    override fun onStart() {
        super.onStart()
        val dialogHeight = getDialogHeight(mContext!!)
        dialog?.setCanceledOnTouchOutside(true)
        this.dialog?.window!!.setGravity(Gravity.BOTTOM)
        val dialog = (dialog as BottomSheetDialog?)!!
        val window = dialog.window
        val bottomSheet = window!!.findViewById<View>(R.id.design_bottom_sheet)
        val layoutParams = bottomSheet.layoutParams
        layoutParams.height = dialogHeight
        bottomSheet.layoutParams = layoutParams
        bottomSheet.background = ContextCompat.getDrawable(requireActivity(), R.drawable.bg_dialog_coupon)
        val behavior = BottomSheetBehavior.from(bottomSheet)
        // Both heights are half the screen, truncated. For example, a 1921 px tall display gives
        // 960 px for both the sheet and its peek.
        behavior.peekHeight = getPeekHeight()
        initRecyclerView(bottomSheet)
        observe()
        requireView().findViewById<SmartRefreshLayout>(R.id.coupon_select_refreshLayout).autoRefresh()
        //监听无优惠券事件
        tv_nochoice_coupon!!.setOnClickListener{
            EventBus.getDefault().post(NoChoiceCouponEvent())
            dismiss()
        }
    }

    var tv_nochoice_coupon:TextView?=null
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tv_nochoice_coupon = view.findViewById(R.id.tv_nochoice_coupon)
    }

    /**
     * Open so a subclass can change how far the sheet peeks. It uses the raw display height, while
     * getDialogHeight uses displayMetrics.heightPixels.
     */
    open fun getPeekHeight():Int{
        return (getScreenHeight(mContext!!)*0.5).toInt()
    }
    private fun getScreenHeight(context: Context): Int {
        val manager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        return manager.defaultDisplay.height
    }

    open fun getDialogHeight(context: Context):Int{
        val displayMetrics = context.resources.displayMetrics
        return (displayMetrics.heightPixels*0.5).toInt()
    }

    private fun initRecyclerView(parentView:View){
        recyclerView = parentView.findViewById<View>(R.id.coupon_select_recyclerView) as RecyclerView?
        recyclerView?.layoutManager =
            LinearLayoutManager(mContext)
        // The adapter shares the initial dataSet list and receives this fragment and the selection
        // callback.
        recyclerView?.adapter = CouponSelectAdapter(mContext,this,dataSet,selectMethod)
        recyclerView?.setHasFixedSize(true)
        recyclerView?.isNestedScrollingEnabled = false

        // No paging is done: load-more just closes the footer.
        requireView().findViewById<SmartRefreshLayout>(R.id.coupon_select_refreshLayout).setOnLoadMoreListener {
            requireView().findViewById<SmartRefreshLayout>(R.id.coupon_select_refreshLayout).closeHeaderOrFooter()
        }
        // Restores the list view and hides the error view before each fetch. It closes the header
        // straight away instead of waiting for the result.
        requireView().findViewById<SmartRefreshLayout>(R.id.coupon_select_refreshLayout).setOnRefreshListener {
            requireView().findViewById<SmartRefreshLayout>(R.id.coupon_select_refreshLayout).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.coupon_select_load_error_view).visibility = View.GONE
            viewModel.fetchCouponListToPay(amount)
            requireView().findViewById<SmartRefreshLayout>(R.id.coupon_select_refreshLayout)
                .closeHeaderOrFooter()
        }
    }

    private fun observe() {
        // onStart can run more than once for the same view, and this guard stops a second observer
        // from handling each result twice.
        if (!viewModel.couponListToPayLiveData.hasObservers()) {
            viewModel.couponListToPayLiveData.observe(
                viewLifecycleOwner,
                Observer { result ->
                    val resource: RequestCouponListModel = (result.getOrNull() as RequestCouponListModel?)
                        ?: return@Observer run {
                            requireView().findViewById<SmartRefreshLayout>(R.id.coupon_select_refreshLayout)
                                ?.closeHeaderOrFooter()
                            ResponseHandler.getFailureTips(result.exceptionOrNull())
                                .showToast()
                        }
                    when (resource.code) {
                        "200" -> {
                            // A successful but empty list goes through loadFailed. On the first
                            // load this shows the empty view, and after earlier data it only shows
                            // a toast.
                            if (resource.data.itemList.isNullOrEmpty()) {
                                loadFailed(getString(R.string.empty_data_tips))
                                requireView().findViewById<SmartRefreshLayout>(R.id.coupon_select_refreshLayout).closeHeaderOrFooter()
                                return@Observer
                            }
                            // Both the fragment's list and the adapter's list are replaced, then
                            // the whole list is redrawn.
                            dataSet = resource.data.itemList
                            (recyclerView?.adapter as CouponSelectAdapter).dataSet = (resource.data.itemList)
                            (recyclerView?.adapter as CouponSelectAdapter).notifyDataSetChanged()
                        }
                        else -> {
                            requireView().findViewById<SmartRefreshLayout>(R.id.coupon_select_refreshLayout)
                                .closeHeaderOrFooter()
                            // The shown message is the sys_err text with the server's msg
                            // appended.
                            loadFailed(getString(R.string.sys_err) + resource.msg)
                        }
                    }
                })
        }
    }

    /**
     * With no data it swaps the list for the error view and shows a fixed no-coupon text, ignoring
     * msg. It also shows the unavailable labels, and tapping them opens CouponActivity with "1".
     * With data already shown it only toasts msg, or unknown_error when msg is null.
     */
    fun loadFailed(msg: String?) {
        if (dataSet.isEmpty()) {
            requireView().findViewById<SmartRefreshLayout>(R.id.coupon_select_refreshLayout).visibility = View.GONE
            requireView().findViewById<View>(R.id.coupon_select_load_error_view).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.iv_load_error)
                .setImageResource(R.drawable.ic_find_coupon_err)
            requireView().findViewById<TypefaceTextView>(R.id.loadErrorText)?.text = "您当前暂无优惠券~"
            requireView().findViewById<TextView>(R.id.tv_coupon_unavailable_show).visibility=View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_coupon_unavailable).visibility=View.VISIBLE
            //空数据时候跳转到优惠券界面
            requireView().findViewById<TextView>(R.id.tv_coupon_unavailable).setOnClickListener{
                CouponActivity.start(requireActivity().applicationContext,"1");
            }
        } else {
            (msg ?: GlobalUtil.getString(R.string.unknown_error)).showToast()
        }
    }


    companion object {
        /**
         * Forwards both arguments straight to the constructor.
         */
        fun newInstance(
            amount:Int,
            selectMethod: (COUPON) -> Unit,
        ): CouponSelectFragment {
            return CouponSelectFragment(amount,selectMethod)
        }
    }
}
