/*
 * Shows a searchable, paged list of notification records and lets the user act on each row. The
 * time-range and search-type toggles set queryTimeStyle and queryStyle. The search view or a pull
 * gesture starts the refresh layout, whose refresh and load-more listeners set pageIndex and call
 * loadSearchRecordData with the edit text. Each response either replaces or appends to
 * searchDataSet, which the adapter displays. Row callbacks from CollectionDataAdapter open dialogs
 * or call MessageViewModel for detail, pick, unpick, photo pick and resend. Each request method
 * attaches its LiveData observer only on first use, and most successful actions end in
 * autoRefresh, so the list reloads from page 1.
 */
package com.brilalor.pigeon.ui.search

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Environment
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.util.TypedValue
import android.view.View

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager

import com.scwang.smart.refresh.layout.constant.RefreshState
import com.tendcloud.tenddata.TCAgent
import com.brilalor.pigeon.R
import com.brilalor.pigeon.extension.GlobalUtil
import com.brilalor.pigeon.extension.SmsUtils
import com.brilalor.pigeon.extension.showToast
import com.brilalor.pigeon.model.CollectionItemDetail
import com.brilalor.pigeon.model.CollectionItemFindPic
import com.brilalor.pigeon.model.CollectionItemPick
import com.brilalor.pigeon.model.CollectionModule
import com.brilalor.pigeon.model.ResendForStyleModel
import com.brilalor.pigeon.model.ResendForStyleModelRequest
import com.brilalor.pigeon.network.model.CollectionRequestModel
import com.brilalor.pigeon.network.model.CollectionRequestPic
import com.brilalor.pigeon.network.model.RequestMsgModel
import com.brilalor.pigeon.network.vm.MessageViewModel
import com.brilalor.pigeon.ui.base.BaseActivity
import com.brilalor.pigeon.ui.collectionPage.CollectionDataAdapter
import com.brilalor.pigeon.ui.collectionPage.CollectionFindPickActivity
import com.brilalor.pigeon.ui.common.CollectionDetailShowDialog
import com.brilalor.pigeon.ui.common.CollectionPicturesShowDialog
import com.brilalor.pigeon.ui.common.CollectionResendStyleDialog
import com.brilalor.pigeon.ui.common.CollectionWinnerDialog
import com.brilalor.pigeon.ui.minePage.user.login.UserLoginActivity
import com.brilalor.pigeon.utils.BitmapChangeUtils
import com.brilalor.pigeon.utils.InjectorUtil
import kotlinx.android.synthetic.main.activity_search_record.*

import java.util.ArrayList

/**
 * Acts as the single click listener for the filter toggles and search views registered in
 * setupViews.
 */
class RecordSearchStyleActivity : BaseActivity(), View.OnClickListener {
    private var recordDataAdapter: CollectionDataAdapter? = null
    /**
     * This list is handed to the adapter. A refresh swaps in the list from the response and a
     * load-more appends to it, so it holds every page loaded since the last refresh.
     */
    private var searchDataSet: ArrayList<CollectionModule.CollectionItemData> = arrayListOf()
    /**
     * Created on first access with the factory from InjectorUtil, so every request method here
     * shares the same MessageViewModel and its LiveData.
     */
    private val viewModel by lazy {
        ViewModelProvider(
            this,
            InjectorUtil.msgViewModelFactory as ViewModelProvider.Factory
        ).get(MessageViewModel::class.java)
    }
    /**
     * Compared in onActivityResult to recognise the camera result of a photo pick.
     */
    private val CAREMA_REQUEST_CODE = 1001
    /**
     * 1-based page number sent with every search. It is reset to 1 on refresh and raised by one
     * before each load-more.
     */
    private var pageIndex = 1
    /**
     * Row id saved when the user chooses to pick by photo, and read by saveScrrenBitmap after the
     * camera returns. It stays null until then.
     */
    private var pictureNotifyId: Long? = null
    /**
     * Time range of the search: 1 week, 2 month, 3 all. The default matches the week toggle that
     * setupViews selects.
     */
    var queryTimeStyle = 1
    /**
     * Which field the search text targets: 1 phone, 2 package number, 3 collection code. The
     * default matches the phone toggle selected in setupViews.
     */
    var queryStyle = 1
    /**
     * Set to the trimmed text when the search view is clicked. Searches themselves read the edit
     * text directly.
     */
    var queryContent = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_record)
    }

    /**
     * Selects the week and phone toggles so the UI agrees with queryTimeStyle and queryStyle both
     * starting at 1. It hides the list and shows the style 1 placeholder until a search returns
     * data.
     */
    override fun setupViews() {
        super.setupViews()
        tvBarNavTitle.text = getString(R.string.strSearchRecrod)
        tvBarNavTitle.textSize = 17f
        tvBarNavTitle.setTextColor(ContextCompat.getColor(this, R.color.black_FF000000))
        tvSearchTimeWeek.isSelected = true
        tvTelNum.isSelected = true
        changeLoadView(1, false, true)
        initRecyclerView()
        tvSearchTimeWeek.setOnClickListener(this)
        tvSearchTimeMonth.setOnClickListener(this)
        tvSearchTimeAll.setOnClickListener(this)
        tvTelNum.setOnClickListener(this)
        tvPackNo.setOnClickListener(this)
        tvCollectionCode.setOnClickListener(this)
        ivSearchRecord.setOnClickListener(this)
        viewSearchRecord.setOnClickListener(this)
    }

    /**
     * Shows or hides the list and the placeholder in one call. Callers pass opposite flags: for
     * example, (2, true, false) shows results and hides the placeholder.
     */
    private fun changeLoadView(styleValue: Int, visibilityrecycler: Boolean, visibilityLoadDra: Boolean) {
        visibilityRecyclerView(visibilityrecycler)
        visibilityLoadView(styleValue, visibilityLoadDra)
    }

    /**
     * The visibility checks avoid reassigning a value that is already in place. Text and image are
     * set only while the placeholder stays visible. Style 1 shows the prompt with the empty-order
     * image; any other style shows the second text with the error image.
     */
    private fun visibilityLoadView(styleValue: Int, visibilityLoadDra: Boolean) {
        if (visibilityLoadDra) {
            if (inlSearchRecorsNormal.visibility != View.VISIBLE) {
                inlSearchRecorsNormal.visibility = View.VISIBLE
            }
        } else {
            if (inlSearchRecorsNormal.visibility != View.GONE) {
                inlSearchRecorsNormal.visibility = View.GONE
            }
        }
        if (inlSearchRecorsNormal.visibility != View.GONE) {
            if (styleValue == 1) {
                tvSearchRecordContent.text = getString(R.string.strQueryMore)
                ivSearchRecordView.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_no_order, null))
            } else {
                tvSearchRecordContent.text = getString(R.string.strQueryMoreStyle)
                ivSearchRecordView.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_find_page_err, null))
            }
        }
    }

    private fun visibilityRecyclerView(visibilityrecycler: Boolean) {
        if (visibilityrecycler) {
            if (refreshLayoutSearchRecord.visibility != View.VISIBLE) {
                refreshLayoutSearchRecord.visibility = View.VISIBLE
            }
        } else {
            if (refreshLayoutSearchRecord.visibility != View.GONE) {
                refreshLayoutSearchRecord.visibility = View.GONE
            }
        }
    }

    /**
     * Wires the list to the adapter and the refresh layout. Both refresh and load-more read the
     * current edit text and toggle values, so changing a toggle only affects the next load.
     */
    private fun initRecyclerView() {
        recyclerViewSearchRecord.layoutManager = LinearLayoutManager(this)
        recordDataAdapter = CollectionDataAdapter(this, searchDataSet)
        recyclerViewSearchRecord.adapter = recordDataAdapter
        recyclerViewSearchRecord.setHasFixedSize(true)
        refreshLayoutSearchRecord.setOnLoadMoreListener {
            // Incremented before loading so the request asks for the next page. The result is
            // appended because the layout is then in the Loading state.
            pageIndex += 1
            loadSearchRecordData(queryTimeStyle, queryStyle, searchRecordEditText.text.toString().trim())
        }
        refreshLayoutSearchRecord.setOnRefreshListener {
            // Starts again from the first page; the result replaces the whole list.
            pageIndex = 1
            loadSearchRecordData(queryTimeStyle, queryStyle, searchRecordEditText.text.toString().trim())
        }
        // Row actions reported by the adapter. Each one opens a dialog or starts a request for the
        // row's notifyId.
        recordDataAdapter!!.setOnClickItemListenter(object :
            CollectionDataAdapter.setOnClickListenter {
            override fun getItemSelect(position: Int) {
            }

            override fun getItemCall(notifyId: Long, phone: String) {
                callPhone(phone)
            }

            override fun getItemFindPicture(notifyId: Long, evidence: String) {
                // Empty evidence means there is no picture to open, so a toast is shown instead of
                // starting the viewer.
                if (!TextUtils.isEmpty(evidence)) {
                    CollectionFindPickActivity.start(this@RecordSearchStyleActivity, evidence!!)
                } else {
                    "查看图片失败".showToast()
                }
            }

            override fun getItemUnPickListenter(notifyId: Long) {
                // Confirmation dialog; the unpick request is sent only when the user confirms
                // through cancleColl.
                CollectionWinnerDialog(this@RecordSearchStyleActivity,
                    R.style.dialog, 0, object : CollectionWinnerDialog.onClickListenter {
                        override fun cancleColl() {
                            unPick(notifyId)
                        }
                    }).show()
            }

            override fun getItemClollection(position: Int, notifyId: Long) {
                // Offers a direct pick or a pick by photo. The photo option asks BitmapChangeUtils
                // for camera permission and stores the row id for saveScrrenBitmap. The photo
                // itself arrives in onActivityResult.
                CollectionPicturesShowDialog(this@RecordSearchStyleActivity,
                    R.style.dialog, object : CollectionPicturesShowDialog.OnCloseListener {
                        override fun onCollection() {
                            "直接取件".showToast()
                            getPick(notifyId)
                        }

                        override fun onPictureClick() {
                            BitmapChangeUtils.requestCarmePermission(this@RecordSearchStyleActivity)
                            pictureNotifyId = notifyId
                        }
                    }).show()
            }

            override fun getItemQueryDetail(notifyId: Long, content: String) {
                lookDetailObserver(notifyId, content)
            }

            override fun getItemResend(telNum: String, notifyContent: String, itemData: CollectionModule.CollectionItemData) {
                // The dialog is seeded with the row's phone and content, both asserted non-null.
                // The chosen number and send way come back through setResendClick.
                CollectionResendStyleDialog(this@RecordSearchStyleActivity,
                    R.style.dialog, itemData!!.phone!!, itemData!!.content!!,
                    object : CollectionResendStyleDialog.resendStyleClick {
                        override fun setResendClick(telPhone: String, sendWay: Int, normalState: Boolean) {
                            when {
                                // Only a 13-character number is resent; any other length does
                                // nothing. For example, "111 2222 3333" becomes "111" + "2222" +
                                // "3333", which is 11122223333.
                                telPhone.length == 13 -> {
                                    // drop the two separators of the formatted number
                                    val telNum =
                                        telPhone.substring(0, 3) + telPhone.substring(4, 8) + telPhone.substring(9)
                                    resendForStyle(
                                        ResendForStyleModelRequest(
                                            "http://api.notify-service.example/api/notify/v1.2.2/resend",
                                            itemData!!.notifyItemId!!, telNum, sendWay
                                        )
                                    )
                                }
                            }
                        }
                    }).show()
            }
        })

        searchRecordEditText.addTextChangedListener(object : TextWatcher {
            // Clearing the text hides the results and brings back the style 1 prompt. Typing text
            // does not start a search.
            override fun afterTextChanged(s: Editable?) {

                if (s.toString().isNotEmpty().not()) {
                    changeLoadView(styleValue = 1, visibilityrecycler = false, visibilityLoadDra = true)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
    }

    /**
     * Sends the resend request. The observer is attached on the first call only, so later calls
     * deliver their results to that same observer. A null result means the request failed, and
     * code "200" reloads the list from page 1.
     */
    private fun resendForStyle(resendForStyleModelRequest: ResendForStyleModelRequest) {
        viewModel.resendForStyle(resendForStyleModelRequest)
        if (!viewModel.resendForStyleData.hasObservers()) {
            viewModel.resendForStyleData.observe(this, Observer { result ->
                when (val resultForResend = result.getOrNull()) {
                    null -> {
                        "网络请求异常".showToast()
                    }
                    else -> {
                        when ((resultForResend as ResendForStyleModel).code) {
                            "200" -> {
                                "重发".showToast()
                                autoRefresh()
                            }
                            else -> {
                                "重发".showToast()
                            }
                        }
                    }
                }
            })
        }
    }

    /**
     * Resends a single item by wrapping its id in a one-element list. A "200" reply shows success
     * and reloads the list.
     */
    private fun resendV2(currentItemId: Long) {
        val ids = ArrayList<Long>()
        ids.add(currentItemId)
        viewModel.resendMsgV2(ids)
        if (!viewModel.requestCollectionResendMsgLiveData.hasObservers()) {
            viewModel.requestCollectionResendMsgLiveData.observe(this, Observer { result ->
                when (val collectionMsg = result.getOrNull()) {
                    null -> {
                        "网络请求异常".showToast()
                    }
                    else -> {
                        when ((collectionMsg as CollectionItemFindPic).code) {
                            "200" -> {
                                "重发催件成功".showToast()
                                autoRefresh()
                            }
                            else -> {
                                "重发催件失败".showToast()
                            }
                        }
                    }
                }
            })
        }
    }

    /**
     * Builds a send request from the row's template and signature, converting their ids to Long; a
     * null id throws at !!. The row phone is the only recipient. A "200" reply reloads the list,
     * and other codes show the server's msg if there is one.
     */
    private fun reSendSmsAndCall(sendWay: Int, itemData: CollectionModule.CollectionItemData) {
        val requestResendModl = RequestMsgModel().apply {
            msgTpCont = itemData.msgTpCont
            msgTpId = itemData.msgTpId!!.toLong()
            signTpCont = itemData.signTpCont
            signTpId = itemData.signTpId!!.toLong()
            this.sendWay = sendWay.toLong()
            sendInfoList = arrayListOf(
                RequestMsgModel.SendInfoList().apply { receievePhone = itemData.phone }
            )
        }
        viewModel.sendMsg(requestResendModl)
        if (!viewModel.sendMsgLiveData.hasObservers()) {
            viewModel.sendMsgLiveData.observe(this, Observer { result ->
                when (val response = result.getOrNull()) {
                    null -> "加载失败".showToast()
                    else -> {
                        when (response.code) {
                            "200" -> {
                                autoRefresh()
                                "重发成功".showToast()
                            }
                            else -> response.msg?.showToast()
                        }
                    }
                }
            })
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The photo is read back from the path and name built by BitmapChangeUtils. A failure is
        // logged and reported to the user.
        if (requestCode == CAREMA_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            try {
                val bitmap = BitmapChangeUtils.getSmallBitmap(
                    BitmapChangeUtils.bitmapPath(this)
                            + BitmapChangeUtils.bitmapName()
                )
                saveScrrenBitmap(bitmap)
            } catch (exception: Exception) {
                Log.i("RequestCode", exception.message.toString())
                "拍照取件失败".showToast()
            }
        }
        // Runs for every request code, so the base class still receives results that the branch
        // above ignores.
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Encodes the photo as Base64 and sends it with the stored row id, converted to Int.
     * pictureNotifyId must have been set by the photo option, or the !! throws. A "200" reply
     * reloads the list.
     */
    private fun saveScrrenBitmap(bitmap: Bitmap) {
        val imgByte = BitmapChangeUtils.bitmapToBase64(bitmap)
        viewModel.notifyItemPic(CollectionRequestPic(pictureNotifyId!!.toInt(), imgByte))
        if (!viewModel.requestCollectionItemPicLiveData.hasObservers()) {
            viewModel.requestCollectionItemPicLiveData.observe(this, Observer { result ->
                when (val collectionItemPick = result.getOrNull()) {
                    null -> {
                        "网络请求异常".showToast()
                    }
                    else -> {
                        when ((collectionItemPick as CollectionItemPick).code) {
                            "200" -> {
                                "拍照取件成功".showToast()
                                autoRefresh()
                            }
                            else -> "拍照取件失败".showToast()
                        }
                    }
                }
            })
        }
        // Runs right after the request is issued. The image is already encoded in imgByte, so the
        // files in the app's external pictures directory are no longer needed.
        BitmapChangeUtils.removeFileList(getExternalFilesDir(Environment.DIRECTORY_PICTURES).toString())
    }

    /**
     * Starts the layout's refresh, which fires the refresh listener and reloads page 1 with the
     * current filters.
     */
    private fun autoRefresh() {
        refreshLayoutSearchRecord.autoRefresh()
    }

    private fun callPhone(phone: String?) {
        // With no logged-in user, the login screen opens and no call is made.
        if (GlobalUtil.LOGGED_IN_USER == null) {
            UserLoginActivity.start(this)
        } else {
            // Records an event through TCAgent, then asks for confirmation. The call is placed
            // only from the positive button, with the phone asserted non-null.
            TCAgent.onEvent(this, "云呼记录页-拨号button")
            val dialog = AlertDialog.Builder(this)
            dialog.setMessage("确定使用系统号码呼叫吗？")
            dialog.setTitle("提示")
            dialog.setPositiveButton("确定") { dialogInterface, _ ->
                dialogInterface.dismiss()
                SmsUtils.directCall(this, phone!!)
            }
            dialog.setNegativeButton("取消") { dialogInterface, _ ->
                dialogInterface.dismiss()
            }
            dialog.show()
        }
    }

    /**
     * Converts a size in sp to pixels using the current display metrics.
     */
    private fun sp2px(value: Float): Float {
        val r: Resources = this.resources
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP,
            value, r.displayMetrics
        )
    }

    /**
     * Each group of three toggles works like radio buttons. The clicked toggle becomes selected
     * and sets its code, and the other two are cleared. Clicking an already selected toggle
     * changes nothing. No search starts here; the new values apply to the next load. The view must
     * not be null.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.tvSearchTimeWeek -> {
                if (tvSearchTimeWeek.isSelected.not()) {
                    tvSearchTimeWeek.isSelected = true
                    queryTimeStyle = 1
                }
                if (tvSearchTimeMonth.isSelected) {
                    tvSearchTimeMonth.isSelected = false
                }
                if (tvSearchTimeAll.isSelected) {
                    tvSearchTimeAll.isSelected = false
                }
            }
            R.id.tvSearchTimeMonth -> {
                if (tvSearchTimeMonth.isSelected.not()) {
                    tvSearchTimeMonth.isSelected = true
                    queryTimeStyle = 2
                }
                if (tvSearchTimeWeek.isSelected) {
                    tvSearchTimeWeek.isSelected = false
                }
                if (tvSearchTimeAll.isSelected) {
                    tvSearchTimeAll.isSelected = false
                }
            }
            R.id.tvSearchTimeAll -> {
                if (tvSearchTimeAll.isSelected.not()) {
                    tvSearchTimeAll.isSelected = true
                    queryTimeStyle = 3
                }
                if (tvSearchTimeWeek.isSelected) {
                    tvSearchTimeWeek.isSelected = false
                }
                if (tvSearchTimeMonth.isSelected) {
                    tvSearchTimeMonth.isSelected = false
                }
            }
            R.id.tvTelNum -> {
                if (tvTelNum.isSelected.not()) {
                    tvTelNum.isSelected = true
                    queryStyle = 1
                    // The hint tells the user which field the text will be matched against.
                    searchRecordEditText.hint = resources.getString(R.string.strInputTelNormal)
                }
                if (tvPackNo.isSelected) {
                    tvPackNo.isSelected = false
                }
                if (tvCollectionCode.isSelected) {
                    tvCollectionCode.isSelected = false
                }
            }
            R.id.tvPackNo -> {
                if (tvPackNo.isSelected.not()) {
                    tvPackNo.isSelected = true
                    queryStyle = 2
                    searchRecordEditText.hint = resources.getString(R.string.strInputPackNoNormal)
                }
                if (tvCollectionCode.isSelected) {
                    tvCollectionCode.isSelected = false
                }
                if (tvTelNum.isSelected) {
                    tvTelNum.isSelected = false
                }
            }
            R.id.tvCollectionCode -> {
                if (tvCollectionCode.isSelected.not()) {
                    tvCollectionCode.isSelected = true
                    queryStyle = 3
                    searchRecordEditText.hint = resources.getString(R.string.strInputAqCodeNormal)
                }
                if (tvPackNo.isSelected) {
                    tvPackNo.isSelected = false
                }
                if (tvTelNum.isSelected) {
                    tvTelNum.isSelected = false
                }
            }
            // Empty text shows a toast and stops. Otherwise the trimmed text is kept, and
            // autoRefresh runs the search from page 1.
            R.id.viewSearchRecord -> {
                if (searchRecordEditText.text.toString().isNotEmpty().not()) {
                    "请输入搜索内容".showToast()
                    return
                }
                queryContent = searchRecordEditText.text.toString().trim()
                autoRefresh()
            }

        }
    }

    // dateStyle: 1 week, 2 month, 3 all; searchStyle: 1 phone, 2 package number, 3 collection code
    private fun loadSearchRecordData(dateStyle: Int, searchStyle: Int, searchContent: String) {
        // Uses week bounds by default. The when below overwrites them for each dateStyle, and
        // values outside 1 to 3 keep the week range.
        var startTime: String = BitmapChangeUtils.getWeekStartTime()
        var endTime: String = BitmapChangeUtils.getWeekEndTime()
        when (dateStyle) {
            1 -> {
                startTime = BitmapChangeUtils.getWeekStartTime()
                endTime = BitmapChangeUtils.getWeekEndTime()
            }
            2 -> {
                startTime = BitmapChangeUtils.getMonthStartTime()
                endTime = BitmapChangeUtils.getMonthEndTime()
            }
            3 -> {
                // For "all", the end value is sent empty and the start value carries the end of
                // the current day.
                endTime = ""
                startTime = BitmapChangeUtils.getDayEndTime()
            }
            else -> {
                startTime = BitmapChangeUtils.getWeekStartTime()
                endTime = BitmapChangeUtils.getWeekEndTime()
            }
        }
        // The search text goes into a different argument for each type: the fifth for phone, the
        // second for package number and the first for collection code, with empty strings
        // elsewhere. Every request asks for 10 rows of pageIndex and passes endTime ahead of
        // startTime. A searchStyle outside 1 to 3 yields null, and the !! below throws.
        val searchStyleRequestModel = when (searchStyle) {
            1 -> CollectionRequestModel(
                "", "", pageIndex, 10,
                searchContent, endTime, startTime, null, null
            )
            2 -> CollectionRequestModel(
                "", searchContent, pageIndex, 10,
                "", endTime, startTime, null, null
            )
            3 -> CollectionRequestModel(
                searchContent, "", pageIndex, 10,
                "", endTime, startTime, null, null
            )
            else -> null
        }
        viewModel.notifyItemSearch(searchStyleRequestModel!!)
        // Attached once, so later searches reuse it. It reads the refresh layout's state when the
        // result arrives to decide between replacing and appending.
        if (!viewModel.requestCollectionLiveData.hasObservers()) {
            viewModel.requestCollectionLiveData.observe(this, Observer { result ->
                when (val collectionData = result.getOrNull()) {
                    // On network failure the list stays as it is, but the header or footer
                    // animation still ends.
                    null -> {
                        "网络请求失败".showToast()
                        refreshLayoutSearchRecord.closeHeaderOrFooter()
                    }
                    else -> {
                        when ((collectionData as CollectionModule).code) {
                            "200" -> {
                                if (collectionData.itemData != null) {
                                    // Results appear only for a non-empty list. A null itemData or
                                    // an empty list shows the style 2 placeholder instead.
                                    if (collectionData.itemData!!.notifyItemSubVoList.isNullOrEmpty().not()
                                        && collectionData.itemData!!.notifyItemSubVoList.size > 0
                                    ) {
                                        changeLoadView(2, true, false)
                                        // The layout state tells which gesture started this load.
                                        // Loading means load-more, so its page is appended; None,
                                        // Refreshing and any other state replace the list.
                                        when (refreshLayoutSearchRecord.state) {
                                            RefreshState.None, RefreshState.Refreshing -> {
                                                // Empties the current list before swapping in the
                                                // response's list, which then becomes both
                                                // searchDataSet and the adapter's data.
                                                searchDataSet.clear()
                                                searchDataSet = collectionData.itemData!!.notifyItemSubVoList
                                                (recyclerViewSearchRecord.adapter as CollectionDataAdapter).dataSet = (searchDataSet)
                                                (recyclerViewSearchRecord.adapter as CollectionDataAdapter).notifyDataSetChanged()
                                            }
                                            RefreshState.Loading -> {
                                                // Appends each row of the new page, handing the
                                                // adapter the whole list and notifying it after
                                                // every row.
                                                collectionData.itemData!!.notifyItemSubVoList.forEach {
                                                    searchDataSet.add(it)
                                                    (recyclerViewSearchRecord.adapter as CollectionDataAdapter).dataSet = (searchDataSet)
                                                    (recyclerViewSearchRecord.adapter as CollectionDataAdapter).notifyDataSetChanged()
                                                }
                                            }
                                            else -> {
                                                searchDataSet.clear()
                                                searchDataSet = collectionData.itemData!!.notifyItemSubVoList
                                                (recyclerViewSearchRecord.adapter as CollectionDataAdapter).dataSet = (searchDataSet)
                                                (recyclerViewSearchRecord.adapter as CollectionDataAdapter).notifyDataSetChanged()
                                            }
                                        }
                                        // Stops further load-more once the last page arrives, for
                                        // example current 3 of 3 pages. Here page, current and
                                        // pages must all be non-null.
                                        if (collectionData.page!!.current!! >= collectionData.page!!.pages!!) {
                                            refreshLayoutSearchRecord.finishLoadMoreWithNoMoreData()
                                        }
                                    } else {
                                        changeLoadView(2, false, true)
                                    }
                                } else {
                                    changeLoadView(2, false, true)
                                }
                                // Ends whichever header or footer animation started this load;
                                // the failure branches end it as well.
                                refreshLayoutSearchRecord.closeHeaderOrFooter()
                            }
                            else -> {
                                // Any non-200 code hides the list and shows the style 2
                                // placeholder.
                                changeLoadView(2, false, true)
                                refreshLayoutSearchRecord.closeHeaderOrFooter()
                            }
                        }
                    }
                }
            })
        }
    }

    /**
     * The content goes into GlobalUtil because the observer is created only on the first call, and
     * its closure would otherwise keep that first call's content. Reading the global value shows
     * the text of the latest request.
     */
    private fun lookDetailObserver(notifyId: Long, content: String) {
        GlobalUtil.COLLECTION_NOTIFY_CONTENT = content
        viewModel.notifyItemDetail(notifyId)
        if (!viewModel.requestCollectionItemDetailLiveData.hasObservers()) {
            viewModel.requestCollectionItemDetailLiveData.observe(this, Observer { result ->
                when (val collectionDetailData = result.getOrNull()) {
                    null -> {
                        "网络请求失败".showToast()
                    }
                    else -> {
                        when ((collectionDetailData as CollectionItemDetail).code) {
                            "200" -> {
                                if (collectionDetailData.itemData != null) {
                                    val itemData = collectionDetailData.itemData
                                    // Sorts the detail rows in place by ascending notifyTime
                                    // before the dialog shows them. A single row needs no sort.
                                    if (itemData!!.size > 1) {
                                        itemData!!.sortBy { it.notifyTime }
                                    }
                                    CollectionDetailShowDialog(
                                        this,
                                        R.style.dialog,
                                        GlobalUtil.COLLECTION_NOTIFY_CONTENT,
                                        collectionDetailData.itemData,
                                        LinearLayoutManager(this)
                                    ).show()
                                }
                            }
                            else -> {
                                "服务器异常".showToast()
                            }
                        }
                    }
                }
            })
        }
    }

    /**
     * Marks the row as picked. A "200" reply shows success and reloads, other codes show nothing,
     * and a null result shows a failure toast.
     */
    private fun getPick(notifyId: Long) {
        viewModel.notifyItemPick(notifyId)
        if (!viewModel.requestCollectionItemPickLiveData.hasObservers()) {
            viewModel.requestCollectionItemPickLiveData.observe(this, Observer { result ->
                when (val collectionItemPick = result.getOrNull()) {
                    null -> {
                        "网络请求失败".showToast()
                    }
                    else -> {
                        when ((collectionItemPick as CollectionItemPick).code) {
                            "200" -> {
                                "取件成功".showToast()
                                autoRefresh()
                            }
                        }
                    }
                }
            })
        }
    }

    /**
     * Follows the same flow as getPick, but removes the pick mark instead.
     */
    private fun unPick(notifyId: Long) {
        viewModel.notifyItemUnPick(notifyId)
        if (!viewModel.requestCollectionItemUnPickLiveData.hasObservers()) {
            viewModel.requestCollectionItemUnPickLiveData.observe(this, Observer { result ->
                when (val collectionItemUnPick = result.getOrNull()) {
                    null -> {
                        "网络请求失败".showToast()
                    }
                    else -> {
                        when ((collectionItemUnPick as CollectionItemPick).code) {
                            "200" -> {
                                "取消取件标记成功".showToast()
                                autoRefresh()
                            }
                        }
                    }
                }
            })
        }
    }

    companion object {
        /**
         * Starts this screen from any Context with an explicit intent that carries no extras.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, RecordSearchStyleActivity::class.java))
        }
    }
}
