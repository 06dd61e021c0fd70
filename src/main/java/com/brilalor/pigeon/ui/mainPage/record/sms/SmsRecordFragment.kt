/*
 * Shows a paged list of SMS send records for one record type. It also handles per-record actions:
 * resend, mark picked up, clear a pickup mark, and take a photo as pickup evidence.
 * Pull-to-refresh and load-more both call MessageViewModel.smsRecord with the shared SearchModel.
 * The LiveData observers then replace or extend dataSet, move the page index forward and close the
 * refresh header or footer. Record actions arrive as EventBus events filtered by this class and by
 * type, and each successful action triggers a fresh refresh. A photo goes from the camera
 * permission request to the system camera, then a file on disk, then a scaled bitmap uploaded as
 * base64.
 */
package com.brilalor.pigeon.ui.mainPage.record.sms

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.permissionx.guolindev.PermissionX
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.tendcloud.tenddata.TCAgent
import com.loper7.date_time_picker.dialog.CardDatePickerDialog
import com.brilalor.pigeon.MicroLogicApplication
import com.brilalor.pigeon.R
import com.brilalor.pigeon.event.MessageEvent
import com.brilalor.pigeon.event.ReSendEvent
import com.brilalor.pigeon.event.RefreshRecordEvent
import com.brilalor.pigeon.event.SmsSendEvent
import com.brilalor.pigeon.extension.GlobalUtil
import com.brilalor.pigeon.extension.setOnClickListener
import com.brilalor.pigeon.extension.showToast
import com.brilalor.pigeon.model.CollectionItemPick
import com.brilalor.pigeon.model.SearchModel
import com.brilalor.pigeon.model.SmsRecordModel
import com.brilalor.pigeon.network.ResponseHandler
import com.brilalor.pigeon.network.model.CollectionRequestPic
import com.brilalor.pigeon.network.model.RequestResultModel
import com.brilalor.pigeon.network.vm.MessageViewModel
import com.brilalor.pigeon.ui.base.BaseFragment
import com.brilalor.pigeon.ui.collectionPage.CollectionFindPickActivity
import com.brilalor.pigeon.ui.common.CollectionPicturesShowDialog
import com.brilalor.pigeon.ui.common.CollectionWinnerDialog
import com.brilalor.pigeon.utils.BitmapChangeUtils
import com.brilalor.pigeon.utils.InjectorUtil

import java.io.File
import java.util.ArrayList
import java.util.Date

import kotlinx.android.synthetic.main.fragment_sms_record.*

import org.greenrobot.eventbus.EventBus

/**
 * type selects the server search filter in initRecyclerView and decides which EventBus events this
 * instance answers. A recreated fragment loses the constructor value, so newInstance also stores
 * it in the arguments.
 */
class SmsRecordFragment(
    var type: Int = 0
) :
    BaseFragment() {

    /**
     * Paging state shared by refresh and load-more. pageIndex is reset to 1 on refresh and goes up
     * by one after each non-empty page returned with code 200.
     */
    private var param = SearchModel()
    private val viewModel by lazy {
        ViewModelProvider(
            this,
            InjectorUtil.msgViewModelFactory
        ).get(MessageViewModel::class.java)
    }
    /**
     * The adapter holds this same list. A refresh reassigns the field to the server's list, so the
     * adapter's reference must be reassigned with it.
     */
    private var dataSet: ArrayList<SmsRecordModel.RECORD> = arrayListOf()
    /**
     * Set when the photo action is chosen and read in saveScrrenBitmap once the camera returns. It
     * must be non-null by then or the upload throws.
     */
    private var pictureNotifyId: Long? = null
    /**
     * Joined with bitmapPath to name the capture file. The camera writes it, and onActivityResult
     * reads it back.
     */
    private var bitmapName: String = "yunge_camera.jpg"
    private var bitmapPath: String? = null // 圖片保存地址
    /**
     * Matched in onActivityResult so only this fragment's camera launch is handled there.
     */
    private val CAREMA_REQUEST_CODE = 1001
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.fragment_sms_record, container, false)
        // The inflated root goes to BaseFragment.onCreateView, which decides the final view
        // returned.
        return super.onCreateView(root)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // A fragment that the system recreates gets its type back from the arguments.
        arguments?.let { type = it.getInt(TYPE_KEY) }

        // Must follow the arguments restore above, since initRecyclerView maps type to the search
        // filter.
        initRecyclerView()

        initListener()

        // Observers are tied to viewLifecycleOwner, so they stop when the view is destroyed.
        observe()

        statisc_label.visibility = View.GONE
    }

    override fun onResume() {
        super.onResume()
        // Paired with onPageEnd in onPause, so each visible period counts as one page view.
        TCAgent.onPageStart(requireActivity().applicationContext, "短信记录页")
        // Each resume reloads from the first page, because onRefresh resets pageIndex.
        sms_record_refreshLayout.autoRefresh()
    }

    override fun onPause() {
        super.onPause()
        TCAgent.onPageEnd(requireActivity().applicationContext, "短信记录页")
    }

    /**
     * With nothing listed, the list is swapped for the error view showing msg. With rows already
     * shown, they stay and msg is only toasted, falling back to the unknown_error string when msg
     * is null.
     */
    override fun loadFailed(msg: String?) {
        super.loadFailed(msg)
        if (dataSet.isEmpty()) {
            sms_record_refreshLayout.visibility = View.GONE
            record_load_error_view.visibility = View.VISIBLE
            loadErrorText?.text = msg
        } else {
            (msg ?: GlobalUtil.getString(R.string.unknown_error)).showToast()
        }
    }

    private fun initRecyclerView() {

        // Type 0 sends an empty searchType and type 1 sends "0". Any other type keeps whatever
        // searchType SearchModel starts with.
        when (type) {
            0 -> {// 全部短信记录
                param.searchType = ""
            }
            1 -> {//云闪付短信
                param.searchType = "0"
            }
            else -> {
            }
        }

        sms_record_recyclerView.layoutManager = LinearLayoutManager(context)
        // The adapter gets the current dataSet reference plus the type, so its row handling can
        // match the event filter used in onMessageEvent.
        sms_record_recyclerView.adapter =
            SmsRecordFragmentAdapter(
                requireContext(),
                dataSet,
                false,
                type
            )

        sms_record_recyclerView.setHasFixedSize(true)//让RecyclerView避免重新计算大小

        // Load-more asks for param.pageIndex as it stands, which was already advanced after the
        // previous successful page.
        sms_record_refreshLayout.setOnLoadMoreListener(object :
            OnLoadMoreListener {
            override fun onLoadMore(it: RefreshLayout) {
                viewModel.smsRecord(param)
            }
        })
        // Refresh restores the list from the error view and restarts at page 1 with channelType 0
        // before requesting.
        sms_record_refreshLayout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(it: RefreshLayout) {
                record_load_error_view.visibility = View.GONE
                sms_record_refreshLayout.visibility = View.VISIBLE
                param.pageIndex = 1
                param.channelType = 0 // 加载页面默认为推送通道
                viewModel.smsRecord(param)
            }
        })
    }

    private fun initListener() {

        // The picker shows only year and month fields, and its earliest selectable time is the
        // current moment.
        setOnClickListener(time_select_text) {
            val typeList = ArrayList<Int>()
            // 显示年、月
            typeList.add(0)
            typeList.add(1)
            CardDatePickerDialog.builder(this.context)
                .setTitle("请选择查询时间段")
                .setLabelText("年", "月")
                .setDisplayType(typeList)
                .setBackGroundModel(1)
                .showBackNow(false)
                .setDefaultTime(0)
                .setMinTime(Date().time)
                .setThemeColor(
                    ContextCompat.getColor(
                        MicroLogicApplication.getContext(),
                        R.color.default_bg_color
                    )
                )
                .showDateLabel(true)
                .showFocusDateInfo(false)
                .setOnChoose("选择") {
                }
                .setOnCancel("关闭") {
                }.build().show()
        }
    }

    /**
     * Each observer is attached only when its LiveData has none, so a repeated call does not
     * register duplicates.
     */
    private fun observe() {
        //获取短信记录
        if (!viewModel.smsRecordLiveData.hasObservers()) {
            // Each emission is a Result. A null success value means the request failed, so the
            // header or footer is closed and the failure tip is shown through loadFailed.
            viewModel.smsRecordLiveData.observe(viewLifecycleOwner, {
                val sucModel = it.getOrNull()
                if (sucModel == null) {
                    sms_record_refreshLayout.closeHeaderOrFooter()
                    loadFailed(getString(R.string.request_err) + ResponseHandler.getFailureTips(it.exceptionOrNull()))
                    return@observe
                }
                val resultData = sucModel as SmsRecordModel
                when (resultData.code) {
                    "200" -> {
                        // Builds the daily count text with the total in colour. The prefix before
                        // the count is five characters long, so the count starts at index 5.
                        if (resultData.recordData?.searchNotify?.itemList?.size == 0) {
                            val nihao = "今日发送:0(发送成功:0，发送失败:0)"
                            val spanStr = SpannableStringBuilder(nihao)
                            val temColor = Color.argb(255, 0x33, 0x63, 0xf0)
                            val fontColorspan = ForegroundColorSpan(temColor)
                            // With no items the total is the single digit 0, so the span covers
                            // index 5 to 6.
                            spanStr.setSpan(fontColorspan, 5, 6, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                        } else {
                            val nihao =
                                "今日发送:" + resultData.recordData?.searchNotify?.sendTotalToday + "(发送成功:" + resultData.recordData?.searchNotify?.sendSuccToday + "，发送失败:" + resultData.recordData?.searchNotify?.sendFailToday + ")"
                            val sendTotalToday =
                                resultData.recordData?.searchNotify?.sendTotalToday
                            val spanStr = SpannableStringBuilder(nihao)
                            val temColor = Color.argb(255, 0x33, 0x63, 0xf0)
                            val fontColorspan = ForegroundColorSpan(temColor)
                            // The span runs from index 5 for the length of the total. For example,
                            // a total of 12 covers indices 5 to 7.
                            spanStr.setSpan(
                                fontColorspan,
                                5,
                                5 + sendTotalToday.toString().length,
                                Spanned.SPAN_INCLUSIVE_INCLUSIVE
                            )
                        }

                        // Passes today's failure and success counts to subscribers, tagged with
                        // SmsRecordContentFragment as the target class.
                        EventBus.getDefault()
                            .post(
                                RefreshRecordEvent(
                                    SmsRecordContentFragment::class.java,
                                    resultData.recordData?.searchNotify?.sendFailToday, //推送失败
                                    resultData.recordData?.searchNotify?.sendSuccToday
                                )// 推送成功
                            )

                        // An empty list is routed through loadFailed. An empty first page first
                        // clears the rows shown, so this shows the error view; an empty load-more
                        // page keeps the rows and only shows a toast.
                        if (resultData.recordData?.searchNotify?.itemList.isNullOrEmpty()) {
                            // None and Refreshing both count as a first-page load here, matching
                            // the replace branch below.
                            if (sms_record_refreshLayout.state == RefreshState.None || sms_record_refreshLayout.state == RefreshState.Refreshing) {
                                dataSet.clear()
                                (sms_record_recyclerView.adapter as SmsRecordFragmentAdapter).notifyDataSetChanged()
                            }
                            loadFailed(getString(R.string.empty_data_tips))
                            sms_record_refreshLayout.closeHeaderOrFooter()
                            return@observe
                        }

                        // The refresh layout's state at response time decides between replacing
                        // the list and appending to it.
                        when (sms_record_refreshLayout.state) {
                            RefreshState.None, RefreshState.Refreshing -> {
                                // The old list is cleared while the adapter still references it,
                                // then the field is pointed at the server's list.
                                dataSet.clear()
                                dataSet = resultData.recordData?.searchNotify?.itemList!!
                                (sms_record_recyclerView.adapter as SmsRecordFragmentAdapter).dataSet = (
                                    dataSet
                                )
                                (sms_record_recyclerView.adapter as SmsRecordFragmentAdapter).notifyDataSetChanged()
                            }
                            // Appending skips any record that dataSet.contains already reports, so
                            // overlapping pages add no repeated rows.
                            RefreshState.Loading -> {

                                resultData.recordData?.searchNotify?.itemList?.let { dataList ->
                                    dataList.forEach { recordt ->
                                        if (!dataSet.contains(recordt)) {
                                            dataSet.add(recordt)
                                        }
                                    }
                                }
                                (sms_record_recyclerView.adapter as SmsRecordFragmentAdapter).dataSet = (
                                    dataSet
                                )
                                (sms_record_recyclerView.adapter as SmsRecordFragmentAdapter).notifyDataSetChanged()
                            }
                            else -> {
                                // Any other state means the response arrived outside a refresh or
                                // load-more, so it is reported as an error.
                                loadFailed("数据加载异常")
                            }
                        }

                        // For example, a refresh requests page 1, success sets pageIndex to 2, and
                        // the next load-more requests page 2.
                        param.pageIndex = param.pageIndex!! + 1//刷新成功之后进行页码加一
                        val curPage = resultData.page.current//返回的页码
                        val pageAll = resultData.page.pages//返回的总页码
                        // When the server's current page has reached its page count, load-more is
                        // turned off. For example, current 3 of pages 3 stops further loading.
                        if (curPage!! >= pageAll!!) {
                            sms_record_refreshLayout.finishLoadMoreWithNoMoreData()//设置没有更多数据
                        }
                        sms_record_refreshLayout.closeHeaderOrFooter()
                    }
                    else -> {
                        // A non-200 code is toasted and also routed to loadFailed, which shows the
                        // error view when the list is empty.
                        resultData.msg?.showToast()
                        loadFailed(getString(R.string.sys_err) + resultData.msg)
                        sms_record_refreshLayout.closeHeaderOrFooter()
                    }
                }
            })
        }

        //重发短信
        if (!viewModel.reSendMsgLiveData.hasObservers()) {
            // A successful resend triggers a refresh so the record's new state is loaded from page
            // 1.
            viewModel.reSendMsgLiveData.observe(viewLifecycleOwner, {
                val sucModel = it.getOrNull()
                if (sucModel == null) {
                    ResponseHandler.getFailureTips(it.exceptionOrNull()).showToast()
                    return@observe
                }
                val resultData = sucModel as RequestResultModel
                when (resultData.code) {
                    "200" -> {
                        "重发成功".showToast()
                        // 刷新表格
                        sms_record_refreshLayout.autoRefresh()
                    }
                    else -> {
                        resultData.msg?.showToast()
                    }
                }
            })
        }
        //取件成功
        if (!viewModel.requestCollectionItemPickLiveData.hasObservers()) {
            // Only code 200 gets feedback here, and a successful pickup mark reloads the list.
            viewModel.requestCollectionItemPickLiveData.observe(viewLifecycleOwner, {
                val resultData = it.getOrNull()
                if (resultData == null) {
                    "网络请求失败".showToast()
                    return@observe
                }
                val itemPiciDatas = resultData as CollectionItemPick
                when (itemPiciDatas.code) {
                    "200" -> {
                        "取件成功".showToast()
                        //刷新消息列表
                        sms_record_refreshLayout.autoRefresh()
                    }
                }
            })
        }
        //取消取件标记
        if (!viewModel.requestCollectionItemUnPickLiveData.hasObservers()) {
            // A successful unmark reloads the list. Other codes produce no message.
            viewModel.requestCollectionItemUnPickLiveData.observe(viewLifecycleOwner, {
                val resultData = it.getOrNull()
                if (resultData == null) {
                    "网络请求失败".showToast()
                    return@observe
                }
                val itemPiciDatas = resultData as CollectionItemPick
                when (itemPiciDatas.code) {
                    "200" -> {
                        "取消取件标记成功".showToast()
                        //刷新消息列表
                        sms_record_refreshLayout.autoRefresh()
                    }
                }
            })
        }
        //拍照取件
        if (!viewModel.requestCollectionItemPicLiveData.hasObservers()) {
            // Unlike pick and unpick, a non-200 result here shows a failure toast.
            viewModel.requestCollectionItemPicLiveData.observe(viewLifecycleOwner, {
                val resultData = it.getOrNull()
                if (resultData == null) {
                    "网络请求异常".showToast()
                    return@observe
                }
                val itemPiciDatas = resultData as CollectionItemPick
                when (itemPiciDatas.code) {
                    "200" -> {
                        "拍照取件成功".showToast()
                        //刷新消息列表
                        sms_record_refreshLayout.autoRefresh()
                    }
                    else -> {
                        "拍照取件失败".showToast()
                    }

                }
            })
        }
    }

    /**
     * Several instances may be listening at once. Each acts only on events aimed at this class
     * whose type equals its own.
     */
    override fun onMessageEvent(messageEvent: MessageEvent) {
        super.onMessageEvent(messageEvent)

        if (messageEvent is ReSendEvent && javaClass == messageEvent.activityClass) {
            if (messageEvent.type == type) {
                TCAgent.onEvent(activity, "短信记录页-重发弹窗")
                val dialog: AlertDialog.Builder = AlertDialog.Builder(activity)
                dialog.setMessage("确定重发短信吗？")
                dialog.setTitle("提示")
                dialog.setPositiveButton("确定", object : DialogInterface.OnClickListener {
                    override fun onClick(di: DialogInterface, i: Int) {
                        // The event payload is cast to a record, and its id is sent for resending
                        // only after the user confirms.
                        val item = messageEvent.tpl as SmsRecordModel.RECORD
                        viewModel.reSendMsg(item.id)
                        di.dismiss()
                        TCAgent.onEvent(activity, "重发弹窗-确认重发button")
                    }
                })
                dialog.setNegativeButton("取消", object : DialogInterface.OnClickListener {
                    override fun onClick(di: DialogInterface, i: Int) {
                        di.dismiss()
                        TCAgent.onEvent(activity, "重发弹窗-取消button")
                    }
                })
                dialog.show()
            }
        }
        if (messageEvent is SmsSendEvent && javaClass == messageEvent.activityClass) {
            if (messageEvent.type == type) {
                val record = messageEvent.tpl as SmsRecordModel.RECORD
                // The style code picks the action: 1001 opens the photo-or-pickup dialog, 1002 the
                // dialog that clears the pickup mark, and 1003 the evidence viewer.
                when (messageEvent.style) {
                    1001 -> //拍照留底弹窗
                        CollectionPicturesShowDialog(requireActivity(), R.style.dialog, object :
                            CollectionPicturesShowDialog.OnCloseListener {

                            override fun onPictureClick() {//拍照留底
                                // The id is stored before the permission prompt because the camera
                                // result arrives later in onActivityResult.
                                pictureNotifyId = record.notifyItemId
                                requestCarmePermission()
                            }

                            override fun onCollection() {
                                // notifyItemId must be non-null here, since it is passed as a
                                // non-null id.
                                viewModel.notifyItemPick(record.notifyItemId!!)
                            }
                        }).show()

                    1002 -> //中奖取件不可取消取件标记弹窗
                        CollectionWinnerDialog(requireActivity(), R.style.dialog,0 , object :
                            CollectionWinnerDialog.onClickListenter {
                            override fun cancleColl() {
                                viewModel.notifyItemUnPick(record.notifyItemId!!)
                            }
                        }).show()
                    1003 -> {
                        // The evidence viewer needs a non-empty evidence value. Otherwise only a
                        // toast is shown.
                        if (!TextUtils.isEmpty(record.evidence)) {
                            CollectionFindPickActivity.start(
                                requireActivity(),
                                record.evidence!!
                            )
                        } else {
                            "服务器繁忙".showToast()
                        }
                    }
                }
            }
        }
    }

    /**
     * 申请相机权限
     */
    fun requestCarmePermission() {
        // PermissionX first explains the request, then offers to open settings if the permission
        // was permanently denied. The camera opens only when every requested permission is
        // granted, and a denial does nothing further.
        PermissionX.init(activity)
            .permissions(Manifest.permission.CAMERA)
            .onExplainRequestReason { scope, deniedList ->
                scope.showRequestReasonDialog(
                    deniedList,
                    "云鸽需要相机授权以拍照留底",
                    GlobalUtil.getString(R.string.ok),
                    GlobalUtil.getString(R.string.cancel)
                )
            }// 消息告知
            .onForwardToSettings { scope, deniedList ->
                scope.showForwardToSettingsDialog(
                    deniedList,
                    "云鸽需要相机授权以拍照留底",
                    GlobalUtil.getString(R.string.settings),
                    GlobalUtil.getString(R.string.cancel)
                )
            }// 去设置
            .request { allGranted, grantedList, deniedList ->
                when {
                    allGranted ->
                        opencarema()
                }
            }
    }


    /**
     * 打开系统相机
     */
    private fun opencarema() {
        // Uses the app's own external Pictures directory. The trailing slash lets bitmapPath +
        // bitmapName form a valid path later.
        bitmapPath =
            requireActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES).toString() + "/"
        //创建文件
        BitmapChangeUtils.createFile(bitmapPath!!)
        //调用系统相机
        val imageCaptureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        try {
            //getUriForFile（第二个参数可以任意，但是和Manifest文件中对应）
            val imageFileUri: Uri
            val file = File(bitmapPath, bitmapName)
            // From API 23 the file is shared through a FileProvider content URI whose authority
            // must match the manifest. Older versions pass a plain file URI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                //Android 6.0 及以上使用 FileProvider
                imageFileUri =
                    FileProvider.getUriForFile(
                        requireActivity(),
                        "com.brilalor.pigeon.fileProvider",
                        file
                    )
            } else {
                //其他
                imageFileUri = Uri.fromFile(file)
            }
            // With EXTRA_OUTPUT the camera writes the full image to that file instead of returning
            // data in the intent, which is why the result is read from disk.
            imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageFileUri)
            //跳转到相机Activity
            startActivityForResult(imageCaptureIntent, CAREMA_REQUEST_CODE)
        } catch (e: Exception) {
            e.printStackTrace()
            Log.i("uri路径捕获", Unit.toString())
            (e.message ?: GlobalUtil.getString(R.string.unknown_error)).showToast()
        }
    }

    /**
     * 相机回调
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Requests that fail or are cancelled are ignored. The image is read from the same path
        // the camera was given, scaled down and uploaded.
        if (requestCode == CAREMA_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            try {
                //将保存在本地的图片取出并缩小
                val smallBitmap =
                    BitmapChangeUtils.getSmallBitmap((bitmapPath + bitmapName).toString())//为了压缩图片传递进去的是图片的路径
                //上传图片
                saveScrrenBitmap(smallBitmap)
            } catch (e: Exception) {
                Log.i("RequestCode", e.message.toString())
                "拍照取件失败".showToast()
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * 上传拍照图片并清理本地图片目录
     */
    private fun saveScrrenBitmap(bitmap: Bitmap) {
        // 把图片转化为base64
        val base64pic = BitmapChangeUtils.bitmapToBase64(bitmap)
        // The stored id is sent as an Int with the base64 image. The directory is cleared
        // afterwards because the bitmap is already in memory.
        viewModel.notifyItemPic(CollectionRequestPic(pictureNotifyId!!.toInt(), base64pic))
        BitmapChangeUtils.removeFileList(requireActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES).toString())
    }

    companion object {
        private const val TYPE_KEY = "TYPE_KEY"
        /**
         * Stores type in the arguments so onActivityCreated can restore it after the system
         * recreates the fragment.
         */
        fun newInstance(type: Int) =
            SmsRecordFragment(type).apply { arguments = Bundle().apply { putInt(TYPE_KEY, type) } }
    }

}
