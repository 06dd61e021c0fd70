/*
 * Shows a paged, searchable list of collection notification records for one of three page types
 * and lets the user act on each record: mark or unmark pickup, attach a photo, view details or
 * photos, call, and resend notices one at a time or in bulk. A pull-to-refresh, a load-more
 * gesture, a search tap or an incoming EventBus event leads to changeData, which builds a
 * CollectionRequestModel from typePage, search_style, pageIndex and the global time style and asks
 * MessageViewModel for data. A single long-lived observer then replaces or appends dataSet,
 * depending on the refresh layout's state. Adapter callbacks come back through ItemClickListener
 * and are ignored while onClickFalg is false, which holds during bulk-resend selection. Each
 * ViewModel call registers its LiveData observer only when none exists, so later calls rely on
 * that first observer to handle their results.
 */
package com.brilalor.pigeon.ui.collectionPage

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.FileProvider
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.permissionx.guolindev.PermissionX
import com.permissionx.guolindev.callback.ExplainReasonCallback
import com.permissionx.guolindev.callback.ForwardToSettingsCallback
import com.permissionx.guolindev.callback.RequestCallback
import com.permissionx.guolindev.request.ExplainScope
import com.permissionx.guolindev.request.ForwardScope
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.tendcloud.tenddata.TCAgent
import com.brilalor.pigeon.R
import com.brilalor.pigeon.event.CollectionChildInitEvent
import com.brilalor.pigeon.event.CollectionNoficationChangeData
import com.brilalor.pigeon.event.CollectionNoficationDate
import com.brilalor.pigeon.event.CollectionNoficationEvent
import com.brilalor.pigeon.event.CollectionNoficationTimeEvent
import com.brilalor.pigeon.event.MessageEvent
import com.brilalor.pigeon.extension.GlobalUtil
import com.brilalor.pigeon.extension.SmsUtils
import com.brilalor.pigeon.extension.showToast
import com.brilalor.pigeon.model.CollectionItemDetail
import com.brilalor.pigeon.model.CollectionItemFindPic
import com.brilalor.pigeon.model.CollectionItemPick
import com.brilalor.pigeon.model.CollectionModule
import com.brilalor.pigeon.model.CollectionModule.CollectionItemData
import com.brilalor.pigeon.model.ResendForStyleModel
import com.brilalor.pigeon.model.ResendForStyleModelRequest
import com.brilalor.pigeon.network.model.CollectionRequestModel
import com.brilalor.pigeon.network.model.CollectionRequestPic
import com.brilalor.pigeon.network.model.RequestMsgModel
import com.brilalor.pigeon.network.vm.MessageViewModel
import com.brilalor.pigeon.ui.base.BaseFragment
import com.brilalor.pigeon.ui.common.CollectionDetailShowDialog
import com.brilalor.pigeon.ui.common.CollectionPicturesShowDialog
import com.brilalor.pigeon.ui.common.CollectionResendStyleDialog
import com.brilalor.pigeon.ui.common.CollectionWinnerDialog
import com.brilalor.pigeon.ui.minePage.user.login.UserLoginActivity
import com.brilalor.pigeon.ui.search.RecordSearchStyleActivity
import com.brilalor.pigeon.utils.BitmapChangeUtils
import com.brilalor.pigeon.utils.InjectorUtil

import java.io.File
import java.util.Collections

import org.greenrobot.eventbus.EventBus

/**
 * Views are looked up once in onViewCreated and kept in nullable fields. Nearly every handler
 * dereferences them with !!, so these handlers assume the view hierarchy exists when they run.
 */
class CollectionDataFragment : BaseFragment() {
    private var normal_data_layout: View? = null
    private var collection_refreshLayout: SmartRefreshLayout? = null
    private var btn_choice_day: Button? = null
    private var edit_collection_search: EditText? = null
    private var tv_collection_search_cancle: TextView? = null
    private var iv_select_search_style: ImageView? = null
    private var collectionDataAdapter: CollectionDataAdapter? = null
    /**
     * Read from the arguments in onViewCreated. observer builds a request model only for 1, 2 or
     * 3; any other value gives no model.
     */
    private var typePage = 0
    /**
     * Backing list for the adapter; each item's isCheck flag holds the bulk-resend selection. A
     * refresh replaces this reference with the server's list, so every reassignment is followed by
     * setting the adapter's dataSet to the same object.
     */
    private var dataSet = arrayListOf<CollectionItemData>()
    /**
     * Only a result carrying this code is handled in onActivityResult.
     */
    private val CAREMA_REQUEST_CODE = 1001
    /**
     * Set in opencarema to the app's external pictures directory plus a trailing slash; bitmapPath
     * + bitmapName is the file the camera writes and onActivityResult reads back.
     */
    private var bitmapPath: String? = null
    private var bitmapName = "yunge_camera.jpg"
    /**
     * Id of the record the next captured photo belongs to. It is set when the user picks the photo
     * option and read with !! in saveScrrenBitmap, so the upload needs it to be set first.
     */
    internal var pictureNotifyId: Long? = null
    private var iv_collection_search: ImageView? = null
    private var tv_search_title: TextView? = null
    /**
     * Incremented before each load-more request and reset to 1 by refresh, by initVariateData and
     * after a successful photo upload.
     */
    private var pageIndex = 1 //第一页的页码
    /**
     * Running total built in forValueIsCheckCount; it is set back to 0 only in
     * showCountResendDialog.
     */
    private var isCheckCount = 0//重发选择的数量
    private var btn_collection_resend: Button? = null
    private var tv_resend_cancle: TextView? = null
    private var iv_resend_all: ImageView? = null
    private var ll_resend_all: LinearLayout? = null
    private var inl_resend_all: View? = null
    private var btn_resend_all: Button? = null
    private var search_style = 1//查询类型  1.手机尾号 2.取件码 3.包裹编号
    /**
     * Read by the refresh, load-more and photo-upload paths to decide whether searchCont goes into
     * the request.
     */
    private var changedata_style = 1 //获取数据的方式   1.获取所有数据  2.搜索结果后获取数据
    /**
     * Last search text that was actually submitted; paging requests in search mode reuse it
     * instead of the field's current text.
     */
    private var searchCont = ""
    /**
     * True lets item actions (resend, detail, pickup, photo, call) run; it is false while the user
     * is selecting rows for bulk resend.
     */
    internal var onClickFalg = true
    /**
     * Scoped to this fragment through ViewModelProvider(this), so its LiveData objects are shared
     * by all requests this fragment makes.
     */
    private val viewModel: MessageViewModel by lazy {
        ViewModelProvider(
            this, InjectorUtil.msgViewModelFactory
        ).get(MessageViewModel::class.java)
    }

    companion object {
        private const val TYPE_KEY = "TYPE_KEY"
        /**
         * The !! makes a null type throw at creation; the int is stored under TYPE_KEY and read
         * back in onViewCreated.
         */
        fun newInstance(type: Int?): CollectionDataFragment {
            val bundle = Bundle()
            bundle.putInt(TYPE_KEY, type!!)
            val fragment = CollectionDataFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // The inflated layout is handed to BaseFragment's onCreateView(view), whose return value
        // is the view the fragment displays.
        val view = inflater.inflate(R.layout.fragment_collection_data, container, false)
        return super.onCreateView(view)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // With no arguments typePage stays 0, so observer builds no request model for this
        // fragment.
        val bundle = arguments
        if (bundle != null) {
            typePage = bundle.getInt(TYPE_KEY)
        }
        inl_resend_all = view.findViewById(R.id.inl_resend_all)
        btn_collection_resend = view.findViewById(R.id.btn_collection_resend)
        ll_resend_all = view.findViewById(R.id.ll_resend_all)
        iv_resend_all = view.findViewById(R.id.iv_resend_all)
        btn_resend_all = view.findViewById(R.id.btn_resend_all)
        normal_data_layout = view.findViewById(R.id.normal_data_layout)
        collection_refreshLayout = view.findViewById(R.id.collection_refreshLayout)
        btn_choice_day = view.findViewById(R.id.btn_choice_day)
        edit_collection_search = view.findViewById(R.id.edit_collection_search)
        iv_collection_search = view.findViewById(R.id.iv_collection_search)
        tv_collection_search_cancle = view.findViewById(R.id.tv_collection_search_cancle)
        tv_resend_cancle = view.findViewById(R.id.tv_resend_cancle)
        tv_search_title = view.findViewById(R.id.tv_search_title)
        iv_select_search_style = view.findViewById(R.id.iv_select_search_style)
        // Starts unselected; afterwards checkResendImageView keeps it in line with whether the
        // eligible rows are all checked.
        iv_resend_all!!.isSelected = false
        // initView dereferences the fields assigned above, so it must run after every findViewById
        // here.
        initView()
    }

    private fun initView() {
        //数据适配器
        requireView().findViewById<RecyclerView>(R.id.collection_recyclerView).layoutManager =
            LinearLayoutManager(context)

        // The adapter receives the current dataSet reference; later list swaps reach it only
        // through its dataSet property.
        collectionDataAdapter = CollectionDataAdapter(requireContext(), dataSet)
        requireView().findViewById<RecyclerView>(R.id.collection_recyclerView).adapter =
            collectionDataAdapter
        requireView().findViewById<RecyclerView>(R.id.collection_recyclerView).setHasFixedSize(true)
        //跳转记录搜索页面
        requireView().findViewById<Button>(R.id.btnToSearch).setOnClickListener {
            // Opens the separate record search screen; it does not use this fragment's inline
            // search.
            RecordSearchStyleActivity.start(requireActivity())
        }
        //刷新状态
        collection_refreshLayout!!.setOnLoadMoreListener { pageIndex++
            if (changedata_style == 1) {
                changeData(1, "")
            } else {
                changeData(2, searchCont)
            } }
        // Going back to page 1 and being in the Refreshing state makes the observer replace the
        // whole list.
        collection_refreshLayout!!.setOnRefreshListener {
            pageIndex = 1
            if (changedata_style == 1) {
                changeData(1, "")
            } else {
                changeData(2, searchCont)
            } }
        //事件点击
        collectionDataAdapter!!.setOnClickItemListenter(ItemClickListener())

        //取消重发按钮
        tv_resend_cancle!!.setOnClickListener {
            // Search and item actions are enabled again before leaving selection mode, and the
            // reload then clears any half-made selection from the server's view.
            setOnClickFlag(true)
            resendDataCancle()
            collection_refreshLayout?.autoRefresh()
        }
        //重发按钮点击
        btn_collection_resend!!.setOnClickListener {
            // Enters bulk-resend selection: item actions and search are disabled, the adapter is
            // switched to mode "1", the select-all bar replaces the resend button, and pull
            // gestures are turned off so that no refresh swaps the list while rows are being
            // checked.
            setOnClickFlag(false)
            collectionDataAdapter!!.setResendAll("1")
            collectionDataAdapter!!.notifyDataSetChanged()
            //显示自定义重发布局
            if (inl_resend_all!!.visibility != View.VISIBLE) {
                inl_resend_all!!.visibility = View.VISIBLE
            }
            // The select-all icon always starts unselected when selection mode opens.
            checkResendImageView(false)
            //隐藏重发按钮
            if (btn_collection_resend!!.visibility != View.GONE) {
                btn_collection_resend!!.visibility = View.GONE
            }
            refreshLayout(false)
        }
        //点击事件
        ll_resend_all!!.setOnClickListener { checkStatePull(0) }
        // Counts the checked rows and either asks the user to pick some or opens the confirm
        // dialog.
        btn_resend_all!!.setOnClickListener { forValueIsCheckCount() }
        //选择按天查询，日周月
        btn_choice_day!!.setOnClickListener(ChoiceDayClickListener)
        // Focus gain and click both open the search-type popup. A click on a field that already
        // has focus does not fire another focus change, so the click listener covers that case.
        edit_collection_search!!.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View, hasFocus: Boolean) {
                if (hasFocus) {
                    showSearchWindos()
                    //设置搜索title
                    setSearchTitle()
                }
            }
        }
        edit_collection_search!!.setOnClickListener {
            showSearchWindos()
            //设置搜索title
            setSearchTitle()
        }
        //ImageView点击事件
        iv_select_search_style!!.setOnClickListener { showSearchWindos() }
        // Only afterTextChanged does anything. Any non-empty text brings back the search icon in
        // place of the cancel text; clearing the field changes neither view.
        edit_collection_search!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // An empty field leaves the icons as they are, so the cancel text shown after a search
            // stays until the search is cancelled.
            override fun afterTextChanged(s: Editable?) {
                val editContent = s.toString()//获取搜索内容
                if (editContent.isNotEmpty()) {
                    if (iv_collection_search!!.visibility != View.VISIBLE) {
                        iv_collection_search!!.visibility = View.VISIBLE
                    }
                    if (tv_collection_search_cancle!!.visibility != View.GONE) {
                        tv_collection_search_cancle!!.visibility = View.GONE
                    }
                }
            }


        })
        // Focus is cleared first so the field stops being the active input before the request goes
        // out.
        iv_collection_search!!.setOnClickListener {
            edit_collection_search!!.clearFocus()
            //获取搜索内容
            val searchContent = edit_collection_search!!.text.toString()
            if (!TextUtils.isEmpty(searchContent)) {
                //改变搜索的内容
                searchCont = searchContent
                changedata_style = 2
                //改变数据
                changeData(2, searchContent)
                //隐藏键盘
                inputMethod(0)
            } else {
                "请输入搜索条件".showToast()
            }
        }
        // Resets page, search type, hint and text, then returns to full-list mode; autoRefresh
        // puts the layout into Refreshing, so the reply replaces the search results.
        tv_collection_search_cancle!!.setOnClickListener {
            edit_collection_search!!.clearFocus()
            //变量初始化
            initVariateData()
            changedata_style = 1
            collection_refreshLayout?.autoRefresh()
            if (iv_collection_search!!.visibility != View.VISIBLE) {
                iv_collection_search!!.visibility = View.VISIBLE
            }
            if (tv_collection_search_cancle!!.visibility != View.GONE) {
                tv_collection_search_cancle!!.visibility = View.GONE
            }
            //隐藏键盘
            inputMethod(0)
        }
    }

    //重发
    @SuppressLint("SetTextI18n")
    internal fun resendForStyle(model: ResendForStyleModelRequest) {
        // The request is sent on every call, but the observer is added only once. It is tied to
        // the fragment's lifecycle, not the view's, unlike the other observers here.
        viewModel.resendForStyle(model)
        if (!viewModel.resendForStyleData.hasObservers()) {
            viewModel.resendForStyleData
                .observe(this, Observer { result ->
                    val resendForStyleModel = result.getOrNull()
                    if (resendForStyleModel == null) {
                        "网络请求异常".showToast()
                        return@Observer
                    }
                    // A result only reaches this cast when it is non-null. On a "200" code the
                    // list reloads so the record's new state appears.
                    val code = (resendForStyleModel as ResendForStyleModel).code
                    if (code != "200") {
                        "重发失败".showToast()
                    } else {
                        "重发".showToast()
                        autoRefresh()
                    }
                })
        }
    }

    //重发短信
    @SuppressLint("SetTextI18n")
    private fun reSendSmsAndCall(sendWay: Int, itemData: CollectionItemData) {
        val sendModel = RequestMsgModel()
        sendModel.msgTpCont = itemData.msgTpCont
        sendModel.msgTpId = itemData.msgTpId!!.toLong()
        sendModel.signTpCont = itemData.signTpCont
        sendModel.signTpId = itemData.signTpId!!.toLong()
        sendModel.sendWay = sendWay.toLong()
        val sendInfoList = ArrayList<RequestMsgModel.SendInfoList>()
        val recordInfo = RequestMsgModel.SendInfoList()
        recordInfo.receievePhone = itemData.phone
        sendInfoList.add(recordInfo)
        sendModel.sendInfoList = sendInfoList
        viewModel.sendMsg(sendModel)
        if (!viewModel.sendMsgLiveData.hasObservers()) {
            viewModel.sendMsgLiveData
                .observe(this, Observer { result ->
                    val msgSendModel = result.getOrNull()
                    if (msgSendModel == null) {
                        "加载失败".showToast()
                        return@Observer
                    }
                    val code = msgSendModel.code
                    if (code != "200") {
                        msgSendModel.msg?.showToast()
                    } else {
                        autoRefresh()
                        "重发成功".showToast()
                    }
                })
        }
    }

    //打电话
    internal fun callPhone(phone: String?) {
        // A logged-out user is sent to login instead. Otherwise an analytics event is logged and
        // the call is placed only after the user confirms; phone!! throws if the adapter passed
        // null.
        if (GlobalUtil.LOGGED_IN_USER == null) {
            UserLoginActivity.start(requireActivity())
        } else {
            // The analytics call receives the hosting activity as its context.
            TCAgent.onEvent(requireActivity(), "云呼记录页-拨号button") //事件埋点 ，方法所在的类的上下文
            val builder = AlertDialog.Builder(requireActivity())
            builder.setMessage("确定使用系统号码呼叫吗？")
            builder.setTitle("提示")
            builder.setPositiveButton("确定",
                DialogInterface.OnClickListener { di, i ->
                    di.dismiss()
                    SmsUtils.directCall(requireActivity(), phone!!)
                })
            builder.setNegativeButton("取消", CancelListener)
            builder.show()
        }
    }

    //显示或隐藏键盘
    private fun inputMethod(isShow: Int) {
        // Every caller here passes 0, which hides the keyboard for the search field's window; any
        // other value asks to show it.
        val imm =
            requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if (isShow == 0) {
            imm.hideSoftInputFromWindow(
                edit_collection_search?.windowToken, 0
            )
        } else {
            imm.showSoftInput(edit_collection_search, 2)
        }
    }

    /**
     * One switch for the item-action gate and the three search widgets, so selection mode and
     * search stay mutually exclusive.
     */
    private fun setOnClickFlag(isShow: Boolean) {
        onClickFalg = isShow
        this.iv_collection_search?.isEnabled = isShow
        this.edit_collection_search?.isEnabled = isShow
        this.tv_collection_search_cancle?.isEnabled = isShow
    }

    /**
     * Shows the title and labels it to match search_style; a value outside 1 to 3 keeps whatever
     * text the title already had.
     */
    private fun setSearchTitle() {
        if (tv_search_title!!.visibility != View.VISIBLE) {
            tv_search_title!!.visibility = View.VISIBLE
        }
        when (search_style) {
            1 -> {
                //设置搜索title
                tv_search_title!!.text = "手机尾号："
            }
            2 -> {
                tv_search_title!!.text = "取件码："
            }
            3 -> {
                tv_search_title!!.text = "包裹编号："
            }
        }
    }

    /**
     * Leaves selection mode: the adapter goes back to mode "0", the select-all bar is hidden and
     * the resend button shown. With an empty dataSet none of this runs and the views keep their
     * current state.
     */
    private fun resendDataCancle() {
        if (dataSet.size > 0) {
            collectionDataAdapter!!.setResendAll("0")
            collectionDataAdapter!!.notifyDataSetChanged()
            if (inl_resend_all!!.visibility != View.GONE) {
                inl_resend_all!!.visibility = View.GONE
            }
            if (btn_collection_resend!!.visibility != View.VISIBLE) {
                btn_collection_resend!!.visibility = View.VISIBLE
            }
            // Pull-to-refresh and load-more are turned back on, having been disabled when
            // selection mode opened.
            refreshLayout(true)
        }
    }

    //查看照片
    internal fun findItemPic(evidence: String?) {
        // The evidence string is passed unchanged to the photo screen; null or empty shows a
        // failure toast instead.
        if (!TextUtils.isEmpty(evidence)) {
            CollectionFindPickActivity.start(requireActivity(), evidence!!)
        }else{
            "查看图片失败".showToast()
        }
    }

    //取消取件标记
    internal fun unPick(notifyId: Long) {
        // The observer is bound to the view lifecycle and added only once. A non-"200" reply is
        // ignored without any message.
        viewModel.notifyItemUnPick(notifyId)
        if (!viewModel.requestCollectionItemUnPickLiveData.hasObservers()) {
            viewModel.requestCollectionItemUnPickLiveData
                .observe(viewLifecycleOwner,
                    Observer { t ->
                        val notifyItemUnPic = t.getOrNull()
                        if (notifyItemUnPic == null) {
                            "网络请求失败".showToast()
                            return@Observer
                        } else {
                            val unPick = notifyItemUnPic as CollectionItemPick
                            val code = unPick.code
                            if (code == "200") {
                                "取消取件标记成功".showToast()
                                // Reloading shows the record's cleared pickup state.
                                this.autoRefresh()
                            }
                        }
                    })
        }

    }

    //取件标记
    internal fun getPick(notifyId: Long) {
        // Mirrors unPick with the pickup endpoint: one observer, and only a "200" code leads to a
        // toast and a reload.
        viewModel.notifyItemPick(notifyId)
        if (!viewModel.requestCollectionItemPickLiveData.hasObservers()) {
            viewModel.requestCollectionItemPickLiveData
                .observe(viewLifecycleOwner,
                    Observer { t ->
                        val notifyPickModel = t.getOrNull()
                        if (notifyPickModel == null) {
                            "网络请求失败".showToast()
                            return@Observer
                        } else {
                            val unPick = notifyPickModel as CollectionItemPick
                            val code = unPick.code
                            if (code == "200") {
                                "取件成功".showToast()
                                this.autoRefresh()
                            }
                        }
                    })
        }

    }

    //查询失败详情
    internal fun lookDetailObserver(notifyId: Long, content: String?) {
        // The content is kept in a global before the request, and the observer reads that global
        // when the reply arrives. The dialog therefore shows the content passed to the latest
        // call.
        GlobalUtil.COLLECTION_NOTIFY_CONTENT = content ?: ""
        viewModel.notifyItemDetail(notifyId)
        if (!viewModel.requestCollectionItemDetailLiveData.hasObservers()) {
            viewModel.requestCollectionItemDetailLiveData
                .observe(viewLifecycleOwner,
                    Observer { t ->
                        val notifyItemModel = t.getOrNull()
                        if (notifyItemModel == null) {
                            "网络请求失败".showToast()
                            return@Observer
                        } else {
                            val collectionItemDetail = notifyItemModel as CollectionItemDetail
                            val code = collectionItemDetail.code
                            if (code != "200") {
                                "服务器异常".showToast()
                            } else {
                                if (collectionItemDetail.itemData != null) {
                                    val options = collectionItemDetail.itemData
                                    // Sorting is skipped for zero or one entries; otherwise
                                    // entries are ordered by notifyTime ascending through
                                    // ItemDataComparator.
                                    if (options!!.size > 1) {
                                        Collections.sort(options,
                                            ItemDataComparator())
                                    }
                                    // A null itemData in a "200" reply opens no dialog.
                                    val colDetailDialog = CollectionDetailShowDialog(
                                        this.requireActivity(),
                                        R.style.dialog,
                                        GlobalUtil.COLLECTION_NOTIFY_CONTENT,
                                        options, LinearLayoutManager(context)
                                    )
                                    colDetailDialog.show()
                                }

                            }
                        }

                    })
        }
    }

    //显示搜索弹出窗口
    private fun showSearchWindos() {
        // A new popup is built on each call and anchored under the search field. A choice updates
        // search_style, the hint and the title together, so a later search sends the text in the
        // matching request slot; any other value changes nothing.
        val choosePopWindow =
            ChoiceSearchPopWindow(requireActivity(), object : ChoiceSearchPopWindow.onChoiceTimeListenter {
                override fun getSearchStyle(style: Int) {
                    when (style) {
                        1 -> {
                            search_style = 1
                            edit_collection_search!!.hint = "手机尾号"
                            tv_search_title!!.text = "手机尾号："
                        }
                        2 -> {
                            search_style = 2
                            edit_collection_search!!.hint = "取件码"
                            tv_search_title!!.text = "取件码："
                        }
                        3 -> {
                            search_style = 3
                            edit_collection_search!!.hint = "包裹编号"
                            tv_search_title!!.text = "包裹编号："
                        }
                    }
                }
            })
        choosePopWindow.showPopupWindow(edit_collection_search)
    }

    //通过changedata_style进行判断，数据的获取方式
    private fun notifyDataChange(changedata_style: Int) {
        // The parameter shadows the field of the same name; callers pass the field's value.
        if (changedata_style == 1) {
            changeData(1, "")
        } else {
            changeData(2, searchCont)
        }
    }

    //获取数据  1.获取所有数据  2.搜索结果后获取数据
    private fun changeData(point: Int, searchContent: String) {
        // point 1 loads the full list and point 2 loads search results. The search text matters
        // only for point 2.
        observer(point, searchContent)
    }

    //请求数据
    private fun observer(point: Int, searchContent: String) {
        //获取Date
        var startTime = BitmapChangeUtils.getDayStartTime()
        var endTime = BitmapChangeUtils.getDayEndTime()
        when (GlobalUtil.COLLECTION_TIME_STYLE) {
            "1" -> {
                //获取本日开始结束日期
                startTime = BitmapChangeUtils.getDayStartTime()
                endTime = BitmapChangeUtils.getDayEndTime()
            }
            "2" -> {
                //获取本周开始和结束时间
                startTime = BitmapChangeUtils.getWeekEndTime()
                // For "2" and "3" the two bounds come from the week and month helpers of
                // BitmapChangeUtils.
                endTime = BitmapChangeUtils.getWeekStartTime()
            }
            "3" -> {
                //获取本月开始和结束时间
                startTime = BitmapChangeUtils.getMonthEndTime()
                endTime = BitmapChangeUtils.getMonthStartTime()
            }
            "4" -> {
                //全部
                startTime = ""
                //全部
                endTime = BitmapChangeUtils.getDayEndTime()
            }
            else -> {
                //获取本日开始结束日期
                startTime = BitmapChangeUtils.getDayStartTime()
                endTime = BitmapChangeUtils.getDayEndTime()
            }
        }
        // Arguments by position: first holds text for search_style 2, second for style 3, then the
        // page number, a page size of 10, fifth the text for style 1, the two time bounds, and two
        // nullable ints. Page type 1 leaves both ints null, 2 sets the ninth to 0 and 3 sets the
        // eighth to 0.
        val model: CollectionRequestModel? = when (typePage) {
            1 -> {
                // Full-list requests leave all three text slots empty whatever search_style holds.
                if (point == 1) {
                    CollectionRequestModel("",
                        "",
                        pageIndex,
                        10,
                        "",
                        startTime,
                        endTime,
                        null,
                        null)
                } else {
                    when (search_style) {
                        1 -> {
                            // For example, search_style 1 with text "5678" on page 2 sends ("",
                            // "", 2, 10, "5678", start, end, null, null).
                            CollectionRequestModel(
                                "",
                                "",
                                pageIndex,
                                10,
                                searchContent,
                                startTime,
                                endTime,
                                null,
                                null)
                        }
                        2 -> {
                            CollectionRequestModel(
                                searchContent,
                                "",
                                pageIndex,
                                10,
                                "",
                                startTime,
                                endTime,
                                null,
                                null)
                        }
                        3 -> {
                            CollectionRequestModel(
                                "",
                                searchContent,
                                pageIndex,
                                10,
                                "",
                                startTime,
                                endTime,
                                null,
                                null)
                        }
                        else -> {
                            null
                        }
                    }
                }
            }
            // The same layout as page type 1, except that the last argument is 0.
            2 -> {
                if (point == 1) {
                    CollectionRequestModel("",
                        "",
                        pageIndex,
                        10,
                        "",
                        startTime,
                        endTime,
                        null, 0)
                } else {
                    when (search_style) {
                        1 -> {
                            CollectionRequestModel("",
                                "",
                                pageIndex,
                                10,
                                searchContent,
                                startTime,
                                endTime,
                                null, 0)
                        }
                        2 -> {
                            CollectionRequestModel(searchContent,
                                "",
                                pageIndex,
                                10,
                                "",
                                startTime,
                                endTime,
                                null, 0)
                        }
                        3 -> {
                            CollectionRequestModel("",
                                searchContent,
                                pageIndex,
                                10,
                                "",
                                startTime,
                                endTime,
                                null, 0)
                        }
                        else -> {
                            null
                        }
                    }
                }
            }
            // The same layout again, with 0 in the eighth argument and null in the ninth.
            3 -> {
                if (point == 1) {
                    CollectionRequestModel("",
                        "",
                        pageIndex,
                        10,
                        "",
                        startTime,
                        endTime,
                        0, null)
                } else {
                    when (search_style) {
                        1 -> {
                            CollectionRequestModel("",
                                "",
                                pageIndex,
                                10, searchContent,
                                startTime,
                                endTime,
                                0, null)
                        }
                        2 -> {
                            CollectionRequestModel(searchContent,
                                "",
                                pageIndex,
                                10,
                                "",
                                startTime,
                                endTime,
                                0, null)
                        }
                        3 -> {
                            CollectionRequestModel("",
                                searchContent,
                                pageIndex,
                                10,
                                "",
                                startTime,
                                endTime,
                                0, null)
                        }
                        else -> {
                            null
                        }
                    }
                }
            }

            else -> {
                null
            }
        }
        // The !! requires typePage and, for point 2, search_style to be in 1 to 3; otherwise model
        // is null and this line throws.
        viewModel.notifyItemSearch(model!!)

        // The shared observer may run well after this call, so the point is kept in a global that
        // it reads when the reply arrives, telling it whether the reply is a full list or a search
        // result.
        GlobalUtil.COLLECTION_CHANGE_DATA_STYLE = point

        // Only the first call adds the observer; every later request's reply reaches this same
        // closure.
        if (!viewModel.requestCollectionLiveData.hasObservers()) {
            viewModel.requestCollectionLiveData
                .observe(viewLifecycleOwner,
                    Observer { result ->
                        val collection = result.getOrNull()
                        if (collection == null) {
                            "网络请求失败".showToast()
                            return@Observer
                        } else {
                            val collectionData = collection as CollectionModule
                            val code = collectionData.code
                            if (code != "200") {
                                //网络请求异常，服务器异常
                                showFailDataView(GlobalUtil.COLLECTION_CHANGE_DATA_STYLE)
                            } else {
                                val itemData = collectionData.itemData
                                if (itemData != null) {
                                    // A full-list reply publishes the all, unpicked and failed
                                    // counts on EventBus for other screens. A search reply swaps
                                    // the search icon for the cancel text and posts a data-change
                                    // event instead.
                                    if (GlobalUtil.COLLECTION_CHANGE_DATA_STYLE == 1) {
                                        //更新数据
                                        EventBus.getDefault().post(
                                            CollectionNoficationEvent(
                                                itemData.allNum,
                                                itemData.unPickNum,
                                                itemData.notifyFailNum)
                                        )
                                    } else {
                                        if (iv_collection_search!!.visibility != View.GONE) {
                                            iv_collection_search!!.visibility = View.GONE
                                        }
                                        if (tv_collection_search_cancle!!.visibility != View.VISIBLE) {
                                            tv_collection_search_cancle!!.visibility = View.VISIBLE
                                        }
                                        EventBus.getDefault().post(CollectionNoficationChangeData())
                                    }
                                    val child =
                                        itemData.notifyItemSubVoList
                                    // isNullOrEmpty already excludes size 0, so the size check
                                    // adds nothing further.
                                    if (!child.isNullOrEmpty() && child.size > 0) {
                                        val state = collection_refreshLayout?.state
                                        // The refresh layout's state decides between replacing and
                                        // appending, so results from a non-gesture call (state
                                        // None) also replace the list.
                                        when (state) {
                                            RefreshState.None, RefreshState.Refreshing -> {
                                                dataSet.clear()
                                                // The old list is cleared, then dataSet points at
                                                // the reply's list and the adapter is given the same
                                                // object.
                                                dataSet = child
                                                (requireView().findViewById<RecyclerView>(R.id.collection_recyclerView).adapter as CollectionDataAdapter).dataSet = (
                                                    dataSet)
                                                (requireView().findViewById<RecyclerView>(R.id.collection_recyclerView).adapter as CollectionDataAdapter).notifyDataSetChanged()
                                            }
                                            // Appends the page to the existing list. For example,
                                            // 10 rows from page 1 plus 10 from page 2 make 20.
                                            RefreshState.Loading -> {
                                                for (child in child) {
                                                    dataSet.add(child)
                                                }
                                                (requireView().findViewById<RecyclerView>(R.id.collection_recyclerView).adapter as CollectionDataAdapter).dataSet = (
                                                    dataSet)
                                                (requireView().findViewById<RecyclerView>(R.id.collection_recyclerView).adapter as CollectionDataAdapter).notifyDataSetChanged()
                                            }
                                            else -> {
                                                dataSet.clear()
                                                dataSet = child
                                                (requireView().findViewById<RecyclerView>(R.id.collection_recyclerView).adapter as CollectionDataAdapter).dataSet = (
                                                    dataSet)
                                                (requireView().findViewById<RecyclerView>(R.id.collection_recyclerView).adapter as CollectionDataAdapter).notifyDataSetChanged()
                                            }
                                        }
                                        // Rows exist, so the resend button is shown and the empty
                                        // view hidden.
                                        if (btn_collection_resend!!.visibility != View.VISIBLE) {
                                            btn_collection_resend!!.visibility = View.VISIBLE
                                        }
                                        if (normal_data_layout!!.visibility != View.GONE) {
                                            normal_data_layout!!.visibility = View.GONE
                                        }
                                        refreshLayout(true)
                                        // When the current page is at or past the total page
                                        // count, load-more is closed for good. With current 3 and
                                        // pages 3 it closes; with current 2 it stays open. Both
                                        // page fields are dereferenced with !!.
                                        if (collectionData.page!!.current!! >= collectionData.page!!.pages!!) {
                                            collection_refreshLayout!!.finishLoadMoreWithNoMoreData()
                                        }
                                    } else {
                                        // An empty page, even on load-more, replaces the list with
                                        // the reply's list and shows the empty view.
                                        dataSet.clear()
                                        dataSet = itemData.notifyItemSubVoList
                                        (requireView().findViewById<RecyclerView>(R.id.collection_recyclerView).adapter as CollectionDataAdapter).dataSet = (
                                            dataSet)
                                        (requireView().findViewById<RecyclerView>(R.id.collection_recyclerView).adapter as CollectionDataAdapter).notifyDataSetChanged()
                                        showFailDataView(GlobalUtil.COLLECTION_CHANGE_DATA_STYLE)
                                    }
                                } else {
                                    //无数据
                                    showFailDataView(GlobalUtil.COLLECTION_CHANGE_DATA_STYLE)
                                }
                                // Runs only for "200" replies; it ends whichever header or footer
                                // animation is active.
                                collection_refreshLayout!!.closeHeaderOrFooter()
                            }
                        }
                    })
        }
    }

    //显示失败数据样式
    private fun showFailDataView(point: Int) {
        // Shows the empty/failure layout and hides the resend button; in search mode (point 2) the
        // day chooser is hidden as well, otherwise it is shown.
        if (btn_collection_resend!!.visibility != View.GONE) {
            btn_collection_resend!!.visibility = View.GONE
        }
        if (normal_data_layout!!.visibility != View.VISIBLE) {
            normal_data_layout!!.visibility = View.VISIBLE
        }
        if (point == 2) {
            if (btn_choice_day!!.visibility != View.GONE) {
                btn_choice_day!!.visibility = View.GONE
            }
        } else {
            if (btn_choice_day!!.visibility != View.VISIBLE) {
                btn_choice_day!!.visibility = View.VISIBLE
            }
        }
        // Gestures are re-enabled so the user can pull to retry.
        refreshLayout(true)
    }

    //设置是否可下拉刷新和加载更多
    private fun refreshLayout(enableLoadMore: Boolean) {
        // The single flag sets both pull-to-refresh and load-more, despite the parameter's name.
        collection_refreshLayout!!.setEnableRefresh(enableLoadMore)
        collection_refreshLayout!!.setEnableLoadMore(enableLoadMore)
    }

    override fun onResume() {
        super.onResume()
        // Every resume leaves selection and search mode: the gate is reopened and the search
        // fields are reset.
        setOnClickFlag(true)
        initVariateData()
        // Reloading needs a logged-in user and a non-empty time style; without them the list keeps
        // its previous rows.
        if (GlobalUtil.LOGGED_IN_USER != null && !TextUtils.isEmpty(GlobalUtil.COLLECTION_TIME_STYLE)) {
            collection_refreshLayout?.autoRefresh()
        }
        // Runs after autoRefresh is triggered, so the adapter leaves selection mode while the
        // reload is pending.
        resendDataCancle()
    }

    /**
     * searchCont is not cleared here; only changedata_style decides whether it is used.
     */
    private fun initVariateData() {
        pageIndex = 1 //第一页的页码
        search_style = 1//查询类型  1.手机尾号 2.取件码 3.包裹编号
        changedata_style = 1 //获取数据的方式   1.获取所有数据  2.搜索结果后获取数据
        edit_collection_search!!.hint = "输入手机尾号/取件码/包裹编号"
        // Clearing the text fires afterTextChanged with an empty string, which changes no icon.
        edit_collection_search!!.setText("")
        if (tv_search_title!!.visibility != View.GONE) {
            tv_search_title!!.visibility = View.GONE
        }
        if (inl_resend_all!!.visibility != View.GONE) {
            inl_resend_all!!.visibility = View.GONE
        }
    }

    /**
     * Time-range changes and child-init events both reset search and selection, switch to
     * full-list mode and reload from page 1.
     */
    override fun onMessageEvent(messageEvent: MessageEvent) {
        super.onMessageEvent(messageEvent)
        when (messageEvent) {
            is CollectionNoficationTimeEvent -> {
                setOnClickFlag(true)
                initVariateData()
                changedata_style = 1
                collection_refreshLayout?.autoRefresh()
            }
            is CollectionChildInitEvent -> {
                setOnClickFlag(true)
                initVariateData()
                changedata_style = 1
                collection_refreshLayout?.autoRefresh()
            }
            else -> {
            }
        }
    }

    fun requestCarmePermission() {
        // The camera opens only when the permission is granted. Denials are handled by
        // ExplainReasonListener and, for permanently denied cases, ForwardSettingsListener, and
        // nothing further happens here.
        PermissionX.init(requireActivity())
            .permissions(
                Manifest.permission.CAMERA,
            )
            .onExplainRequestReason(ExplainReasonListener)
            .onForwardToSettings(ForwardSettingsListener)
            .request(object : RequestCallback {
                override fun onResult(
                    allGranted: Boolean,
                    grantedList: MutableList<String>,
                    deniedList: MutableList<String>,
                ) {
                    if (allGranted) {
                        opencarema()
                    }
                }

            })
    }

    //打开相机
    @SuppressLint("QueryPermissionsNeeded", "InlinedApi")
    private fun opencarema() {
        // Uses the app-specific external pictures directory, so no storage permission is
        // requested.
        bitmapPath =
            requireActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES)
                .toString() + "/"
        BitmapChangeUtils.createFile(bitmapPath!!)
        //调用系统相机
        val intentCamera = Intent(MediaStore.ACTION_IMAGE_CAPTURE)

        try {
            val file = File(bitmapPath, bitmapName)
            val contentUri: Uri
            // From API 23 the file is shared through a content Uri from FileProvider, whose
            // authority must match a provider the app declares; older versions use a plain file
            // Uri.
            contentUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                FileProvider.getUriForFile(requireActivity(),
                    "com.brilalor.pigeon.fileProvider",
                    file)
            } else {
                Uri.fromFile(file)
            }
            intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, contentUri)
            // The camera writes the full-size image to the given Uri, so the data Intent in
            // onActivityResult is not read.
            startActivityForResult(intentCamera, CAREMA_REQUEST_CODE)
        } catch (e: Exception) {
            e.printStackTrace()
            Log.i("uri路径捕获", e.toString())
            (e.message ?: GlobalUtil.getString(R.string.unknown_error)).showToast()
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any other request code, or a cancelled capture, goes straight to super.
        if (requestCode == CAREMA_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            try {
                val bitmap = bitmapPath + bitmapName //保存图片路径

                // The saved file is loaded through getSmallBitmap before upload; a read or decode
                // failure lands in the catch and shows a toast.
                val bt = BitmapChangeUtils.getSmallBitmap(bitmap)
                saveScrrenBitmap(bt)
            } catch (e: java.lang.Exception) {
                Log.i("RequestCode", e.message.toString())
                "拍照取件失败".showToast()
            }
        }
        // super runs for every result, whether or not it was handled above.
        super.onActivityResult(requestCode, resultCode, data)
    }

    //发送到服务器保存
    private fun saveScrrenBitmap(bitmap: Bitmap) {
        // The bitmap is Base64-encoded and sent with the record id. toInt keeps only the low 32
        // bits of the Long id.
        val bitToString = BitmapChangeUtils.bitmapToBase64(bitmap)
        viewModel.notifyItemPic(CollectionRequestPic(pictureNotifyId!!.toInt(), bitToString))
        if (!viewModel.requestCollectionItemPicLiveData.hasObservers()) {
            viewModel.requestCollectionItemPicLiveData
                .observe(viewLifecycleOwner,
                    Observer { result ->
                        val notifyItemPicModel = result.getOrNull()
                        if (notifyItemPicModel == null) {
                            "网络请求异常".showToast()
                            return@Observer
                        }
                        val code = (notifyItemPicModel as CollectionItemPick).code
                        if (code != "200") {
                            "拍照取件失败".showToast()
                        } else {
                            "拍照取件成功".showToast()
                            // After a successful upload the list reloads from page 1 in the
                            // current full-list or search mode.
                            pageIndex = 1
                            notifyDataChange(changedata_style)
                        }
                    })

        }
        // The picture files are deleted right after the request is issued; the upload already
        // holds the encoded string, so it does not need the file.
        BitmapChangeUtils.removeFileList(requireActivity().getExternalFilesDir(
            Environment.DIRECTORY_PICTURES)
            .toString())
    }

    //根据选中个数切换全选状态
    internal fun checkStatePull(point: Int) {
        //含有的数量
        val checkCount = getIsCheckCount()
        //当前显示为有重发界面
        if (point == 0) {
            // At most 20 rows may be resent. With 25 rows and 5 checked, a tap clears all checks,
            // checks the first 20 and selects the icon; a tap with 20 checked clears all, which
            // also unselects the icon.
            if (dataSet.size >= 20) {
                //未选择或者选中个数大于0小于20时,全选
                if (checkCount == 0 || (checkCount > 0 && checkCount < 20)) {
                    changeDataset(false, 1)
                    changeDataset(true, 2)
                    checkResendImageView(true)
                    //选中20个，全不选
                } else if (checkCount >= 20) {
                    changeDataset(false, 1)
                }
            } else {
                //未选择或者选中个数大于0小于dataSet.size时,全选
                if (checkCount == 0 || (checkCount > 0 && checkCount < dataSet.size)) {
                    // With fewer than 20 rows, such as 8 rows with 3 checked, all 8 get checked;
                    // with all 8 checked, a tap clears them.
                    changeDataset(true, 1)
                    checkResendImageView(true)
                } else if (checkCount == dataSet.size) {
                    //选中dataSet.size个，全不选
                    changeDataset(false, 1)
                }
            }
        } else {
            //是否选中，是否全选
            if (dataSet.size >= 20) {
                //数据个数不少于20
                when {
                    // Row taps keep the count at 20 or less, so with 20 or more rows the icon is
                    // selected exactly when 20 are checked.
                    checkCount >= 20 -> {
                        checkResendImageView(true)
                    }
                    checkCount == 0 || (checkCount > 0 && checkCount < 20) -> {
                        checkResendImageView(false)
                    }
                }
            } else {
                //数据个数少于20
                when {
                    // With fewer rows the icon is selected only when every row is checked.
                    checkCount == dataSet.size -> {
                        checkResendImageView(true)
                    }
                    checkCount == 0 || (checkCount > 0 && checkCount < dataSet.size) -> {
                        checkResendImageView(false)
                    }
                }
            }
        }

    }

    /**
     * Counts isCheck flags from scratch on each call; an empty list gives 0.
     */
    internal fun getIsCheckCount(): Int {
        var checkCount = 0
        dataSet.forEachIndexed { index, _ ->
            checkCount += if (dataSet[index].isCheck) 1 else 0
        }
        return checkCount
    }

    //检查选中个数是否合法
    private fun forValueIsCheckCount() {
        // Adds to the field instead of a local variable; the field is set back to 0 only after the
        // dialog is shown, and when nothing is checked it stays 0.
        for (index in dataSet.indices) {
            isCheckCount += if (dataSet[index].isCheck) 1 else 0
        }
        if (isCheckCount < 1) {
            "请选择重发的数据".showToast()
        } else {
            showCountResendDialog(isCheckCount)
        }
    }

    //显示对话框
    private fun showCountResendDialog(count: Int) {
        //显示选择条目对话框
        val winnerDialog = CollectionWinnerDialog(requireActivity(),
            R.style.dialog,
            count,
            object : CollectionWinnerDialog.onClickListenter {
                override fun cancleColl() {
                    resendItemPhoneForId(null)
                }
            })
        winnerDialog.show()
        isCheckCount = 0
    }

    //重发条目号码
    fun resendItemPhoneForId(currentReendId: Long?) {
        //收集选择重发条目的id
        val models = ArrayList<Long>()
        // A given id resends that record only; null collects the ids of all checked rows, with !!
        // requiring each to have a notifyItemId.
        if (currentReendId != null) {
            models.add(currentReendId)
        } else {
            for (index in dataSet.indices) {
                if (dataSet[index].isCheck) {
                    models.add(dataSet[index].notifyItemId!!)
                }
            }

        }
        //走重发
        viewModel.resendMsgV2(models)
        if (!viewModel.requestCollectionResendMsgLiveData.hasObservers()) {
            viewModel.requestCollectionResendMsgLiveData.observe(viewLifecycleOwner,
                Observer { result ->
                    val resendMsg = result.getOrNull()
                    if (resendMsg == null) {
                        "网络请求异常".showToast()
                        return@Observer
                    } else {
                        val code = (resendMsg as CollectionItemFindPic).code
                        if (code != "200") {
                            "重发催件失败".showToast()
                        } else {
                            "重发催件成功".showToast()
                            //改变选中值
                            changeDataset(false, 3)
                            if (inl_resend_all!!.visibility != View.GONE) {
                                inl_resend_all!!.visibility = View.GONE
                            }
                            if (btn_collection_resend!!.visibility != View.VISIBLE) {
                                btn_collection_resend!!.visibility = View.VISIBLE
                            }
                            setOnClickFlag(true)
                            refreshLayout(true)
                            //刷新数据
                            autoRefresh()
                        }
                    }
                })

        }
    }

    private fun autoRefresh() {
        collection_refreshLayout!!.autoRefresh()
    }

    private fun changeDataset(isCheck: Boolean, point: Int) {
        // Point 1 applies isCheck to every row in adapter mode "2". Point 2 checks rows 0 to 19,
        // which needs at least 20 rows; checkStatePull only uses it then. Any other point applies
        // isCheck to every row in mode "0".
        if (point == 1) {
            collectionDataAdapter!!.setResendAll("2")
            for (index in dataSet.indices) {
                dataSet[index].isCheck = isCheck
            }
            //更新数据集后通知适配器视图
            collectionDataAdapter!!.notifyDataSetChanged()
        } else if (point == 2) {
            collectionDataAdapter!!.setResendAll("2")
            for (index in 1..20) {
                dataSet[index - 1].isCheck = isCheck
            }
            //更新数据集后通知适配器视图
            collectionDataAdapter!!.notifyDataSetChanged()
        } else {
            collectionDataAdapter!!.setResendAll("0")
            for (index in dataSet.indices) {
                dataSet[index].isCheck = isCheck
            }
            //更新数据集后通知适配器视图
            collectionDataAdapter!!.notifyDataSetChanged()
        }
        // Whenever rows are unchecked the select-all icon is cleared; checking leaves the icon to
        // the caller.
        if (!isCheck) {
            checkResendImageView(false)
        }
    }

    //位置相同进行处理
    internal fun changeItemDateCheck(isCheck: Boolean, position: Int) {
        // Sets the adapter to mode "3" and changes the row at position; an out-of-range position
        // changes nothing, but the adapter is still refreshed.
        collectionDataAdapter!!.setResendAll("3")
        for (index in dataSet.indices) {
            if (position == index) {
                dataSet[index].isCheck = isCheck
                break
            }
        }
        //更新数据集后通知适配器视图
        collectionDataAdapter!!.notifyDataSetChanged()
    }

    /**
     * Gives the row's isCheck, or false when position is outside the list.
     */
    internal fun getpositionCheckState(position: Int): Boolean {
        for (index in dataSet.indices) {
            if (position == index) {
                return dataSet[index].isCheck
            }
        }
        return false
    }

    /**
     * The selected state of the icon is the only state kept for select-all; the rows' flags are
     * the source of truth.
     */
    fun checkResendImageView(check: Boolean) {
        //检查imageview的状态并改变
        iv_resend_all!!.isSelected = check
    }

    /**
     * Shows the permission rationale dialog for the denied camera permission, with ok and cancel
     * labels.
     */
    object ExplainReasonListener : ExplainReasonCallback {
        override fun onExplainReason(scope: ExplainScope, deniedList: MutableList<String>) {
            scope.showRequestReasonDialog(
                deniedList,
                "云鸽需要相机授权以拍照留底",
                GlobalUtil.getString(R.string.ok),
                GlobalUtil.getString(R.string.cancel))
        }

    }

    /**
     * Used when the permission can no longer be requested in-app; the dialog offers to open the
     * app settings.
     */
    object ForwardSettingsListener : ForwardToSettingsCallback {
        override fun onForwardToSettings(scope: ForwardScope, deniedList: MutableList<String>) {
            scope.showForwardToSettingsDialog(
                deniedList, "云鸽需要相机授权以拍照留底",
                GlobalUtil.getString(R.string.settings),
                GlobalUtil.getString(R.string.cancel)
            )
        }

    }

    inner class ItemClickListener : CollectionDataAdapter.setOnClickListenter {
        /**
         * Unchecking always works. Checking is refused once 20 rows are checked, which keeps bulk
         * resend at 20 records or fewer; either change then updates the select-all icon.
         */
        override fun getItemSelect(position: Int) {
            //item确认是否是可选中状态
            val ischeck = getpositionCheckState(position)
            if (ischeck == true) {
                //如果当前Item是选中的状态 
                changeItemDateCheck(!ischeck, position)
                checkStatePull(1)
            } else {
                if (getIsCheckCount() >= 20) {
                    "最多可重发20条".showToast()
                } else {
                    changeItemDateCheck(!ischeck, position)
                    checkStatePull(1)
                }
            }
        }

        override fun getItemResend(
            telNum: String,
            notifyContent: String,
            itemData: CollectionModule.CollectionItemData
        ) {
            // Ignored during selection mode. The dialog needs non-null phone and content (!!).
            if (onClickFalg) {
                //点击重发
                CollectionResendStyleDialog(
                    requireActivity(),
                    R.style.dialog,
                    itemData.phone!!,
                    itemData.content!!, object : CollectionResendStyleDialog.resendStyleClick {
                        override fun setResendClick(telPhone: String, sendWay: Int, normalState: Boolean) {
                            // Only a 13-character number in a 3-4-4 pattern with separators is
                            // resent; the separators at indexes 3 and 8 are dropped, so "123 4567
                            // 8901" becomes "12345678901". Any other length does nothing.
                            if (telPhone.length == 13) {
                                var tempPhoneNumber = StringBuilder()
                                tempPhoneNumber.append(telPhone.substring(0, 3))
                                tempPhoneNumber.append(telPhone.substring(4, 8))
                                tempPhoneNumber.append(telPhone.substring(9))
                                resendForStyle(
                                    ResendForStyleModelRequest(
                                        "http://api.sample-host.example/api/notify/v1.2.2/resend",
                                        itemData.notifyItemId!!.toLong(),
                                        tempPhoneNumber.toString(),
                                        sendWay
                                    )
                                )
                            }
                        }
                    }).show()
            }

        }

        override fun getItemQueryDetail(notifyId: Long, content: String) {
            //点击查询详情
            if (onClickFalg)
                // Without braces, the onClickFalg check guards this single call.
                lookDetailObserver(notifyId, content)
        }

        override fun getItemClollection(position: Int, notifyId: Long) {

            if (onClickFalg) {
                // The photo option starts the permission request and records the target id; the
                // camera opens only after permission is granted, and by then the id is set. The
                // other option marks pickup directly.
                CollectionPicturesShowDialog(
                    requireActivity(),
                    R.style.dialog,
                    object : CollectionPicturesShowDialog.OnCloseListener {//进行拍照唤起相机
                        override fun onPictureClick() {
                            requestCarmePermission()
                            pictureNotifyId = notifyId
                        }

                        override fun onCollection() {
                            "直接取件".showToast()
                            getPick(notifyId)

                        }
                    }).show()
            }


        }

        override fun getItemUnPickListenter(notifyId: Long) {
            //撤销取件
            if (onClickFalg) {
                // The confirm dialog opens with a count of 0 here, and its confirm callback
                // cancels the pickup mark.
                CollectionWinnerDialog(
                    requireActivity() as Context,
                    R.style.dialog,
                    0,
                    object : CollectionWinnerDialog.onClickListenter {
                        override fun cancleColl() {
                            unPick(notifyId)
                        }
                    }).show()
            }
        }

        override fun getItemFindPicture(notifyId: Long, evidence: String) {
            // Ignored during selection mode; otherwise the evidence string is checked and opened
            // by findItemPic.
            if (onClickFalg) {
                //检查照片
                findItemPic(evidence)
            }
        }

        override fun getItemCall(notifyId: Long, phone: String) {
            // callPhone itself handles logged-out users and asks for confirmation before dialing.
            if (onClickFalg)
                callPhone(phone)
        }

    }


    /**
     * The generic type is cast to NotifiItemDetial on every compare, so it suits only lists of
     * that type. compareValues orders a null notifyTime before any value.
     */
    class ItemDataComparator<T> : Comparator<T> {
        override fun compare(o1: T, o2: T): Int {
            return compareValues(
                (o1 as CollectionItemDetail.NotifiItemDetial).notifyTime,
                (o2 as CollectionItemDetail.NotifiItemDetial).notifyTime
            )
        }

    }


    /**
     * Only posts an event; the date choice itself is handled by whoever subscribes to it.
     */
    object ChoiceDayClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            //点击了信息更新
            EventBus.getDefault().post(CollectionNoficationDate())
        }
    }

    /**
     * Shared negative-button handler that just closes the dialog.
     */
    object CancelListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            dialog?.dismiss()
        }

    }
}
