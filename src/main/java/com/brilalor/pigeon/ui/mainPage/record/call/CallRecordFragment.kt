/*
 * Shows a paged list of call records from MessageViewModel inside a SmartRefreshLayout and handles
 * the actions on each row. onActivityCreated wires the list, the refresh and load-more listeners,
 * and the LiveData observers. Every onResume starts a refresh, which resets to page 1 and calls
 * callRecord(param); the observer then replaces or extends dataSet depending on the refresh state
 * and posts today's counts. Row taps arrive as SmsSendEvent and open pick, unpick or evidence
 * screens, or the camera, permission, capture, base64 and upload chain, which shares
 * pictureNotifyId and bitmapPath across calls. A successful pick, unpick or photo result triggers
 * another refresh.
 */
package com.brilalor.pigeon.ui.mainPage.record.call

import android.Manifest
import android.app.Activity.RESULT_OK
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.FileProvider
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.permissionx.guolindev.PermissionX
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.brilalor.pigeon.R
import com.brilalor.pigeon.event.MessageEvent
import com.brilalor.pigeon.event.RefreshRecordEvent
import com.brilalor.pigeon.event.SmsSendEvent
import com.brilalor.pigeon.extension.GlobalUtil
import com.brilalor.pigeon.extension.showToast
import com.brilalor.pigeon.model.CollectionItemPick
import com.brilalor.pigeon.model.SearchModel
import com.brilalor.pigeon.model.SmsRecordModel
import com.brilalor.pigeon.network.ResponseHandler
import com.brilalor.pigeon.network.model.CollectionRequestPic
import com.brilalor.pigeon.network.vm.MessageViewModel
import com.brilalor.pigeon.ui.base.BaseFragment
import com.brilalor.pigeon.ui.collectionPage.CollectionFindPickActivity
import com.brilalor.pigeon.ui.common.CollectionPicturesShowDialog
import com.brilalor.pigeon.ui.common.CollectionWinnerDialog
import com.brilalor.pigeon.ui.common.TypefaceTextView
import com.brilalor.pigeon.utils.BitmapChangeUtils
import com.brilalor.pigeon.utils.InjectorUtil

import java.io.File

import org.greenrobot.eventbus.EventBus

/**
 * type picks the list variant: 0 sends an empty searchType and 1 sends "0". It also filters which
 * SmsSendEvent this instance handles.
 */
class CallRecordFragment(var type: Int = 0) : BaseFragment() {

    companion object {
        private const val TYPE_KEY = "TYPE_KEY"
        /**
         * The type is passed to the constructor and also stored in arguments. A fragment that the
         * system rebuilds through the no-argument path starts with type 0, and onActivityCreated
         * then restores the real type from the arguments.
         */
        fun newInstance(type: Int): CallRecordFragment {
            return CallRecordFragment(type).apply { arguments = Bundle().apply { putInt(TYPE_KEY, type) } }
        }
    }

    /**
     * Holds the row id chosen in the photo dialog until the camera result comes back.
     * saveScrrenBitmap reads it with !!, so a capture that was not started from the dialog fails
     * there.
     */
    private var pictureNotifyId: Long? = null

    /**
     * The adapter holds this same list. The refresh branches assign a new list to this field, so
     * they must also give that list to the adapter, or the adapter keeps showing the old rows.
     */
    private var dataSet = ArrayList<SmsRecordModel.RECORD>()

    /**
     * One request object is reused for every call and changed in place. pageIndex is moved forward
     * after each successful page, and a refresh sets it back to 1.
     */
    private var param: SearchModel = SearchModel()

    private val viewModel: MessageViewModel by lazy {
        ViewModelProvider(this, InjectorUtil.msgViewModelFactory).get(MessageViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val root = inflater.inflate(
            R.layout.fragment_call_record, container, false
        )
        return super.onCreateView(root)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // A fragment that the system recreates gets its type back from the arguments.
        arguments?.let { type = it.getInt(TYPE_KEY) }
        initRecyclerView()
        observe()
        requireView().findViewById<TextView>(R.id.statisc_label).visibility = View.GONE
    }

    override fun onResume() {
        super.onResume()
        requireView().findViewById<SmartRefreshLayout>(R.id.call_record_refreshLayout).autoRefresh()
    }

    private fun initRecyclerView() {
        // Any other type leaves searchType at the SearchModel default.
        when (type) {
            0 -> param.searchType = ""
            1 -> param.searchType = "0"
        }
        val layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.call_record_recyclerView).layoutManager =
            layoutManager
        requireView().findViewById<RecyclerView>(R.id.call_record_recyclerView).itemAnimator =
            DefaultItemAnimator()
        requireView().findViewById<RecyclerView>(R.id.call_record_recyclerView).adapter =
            CallRecordFragmentAdapter(context, dataSet, false, type)
        requireView().findViewById<RecyclerView>(R.id.call_record_recyclerView).setHasFixedSize(true)
        // Load-more sends param unchanged, because pageIndex already points at the next page after
        // the last success. For example, after page 1 loads, pageIndex is 2.
        requireView().findViewById<SmartRefreshLayout>(R.id.call_record_refreshLayout).setOnLoadMoreListener {
            viewModel.callRecord(param)
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.call_record_refreshLayout).setOnRefreshListener {
            // Undoes what loadFailed does on an empty list, so the list is visible again while it
            // reloads.
            requireView().findViewById<SmartRefreshLayout>(R.id.call_record_refreshLayout).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.record_load_error_view).visibility = View.GONE
            // Every refresh starts from page 1 with channelType 1, whatever page was loaded
            // before.
            param.pageIndex = 1
            param.channelType = 1
            viewModel.callRecord(param)
        }

    }

    /**
     * If rows are already on screen, the error is only shown as a toast and the list stays.
     * Otherwise the list is hidden and the error view shows msg, which may be null.
     */
    override fun loadFailed(msg: String?) {
        super.loadFailed(msg)
        if (this.dataSet != null && this.dataSet.isNotEmpty()) {
            (msg ?: GlobalUtil.getString(R.string.unknown_error)).showToast()
        } else {
            requireView().findViewById<SmartRefreshLayout>(R.id.call_record_refreshLayout).visibility = View.GONE
            requireView().findViewById<View>(R.id.record_load_error_view).visibility = View.VISIBLE
            requireView().findViewById<TypefaceTextView>(R.id.loadErrorText)?.text = msg
        }
    }

    private fun observe() {
        // The observer is added only when the LiveData has none yet, so calling observe() again
        // does not deliver each result twice.
        if (!viewModel.callRecordLiveData.hasObservers()) {
            viewModel.callRecordLiveData.observe(
                viewLifecycleOwner,
                Observer { result ->
                    //数据返回判断
                    val gson = result.getOrNull()
                    // A null value means the request failed. The spinner is closed first, then
                    // loadFailed shows the request error together with the failure tip.
                    if (gson == null) {
                        requireView().findViewById<SmartRefreshLayout>(R.id.call_record_refreshLayout).closeHeaderOrFooter()
                        loadFailed(getString(R.string.request_err) + ResponseHandler.getFailureTips(result.exceptionOrNull()))
                        return@Observer
                    }
                    val recordModel = gson as SmsRecordModel
                    when (recordModel.code) {
                        "200" -> {
                            // The summary text starts with five characters, the four-character
                            // label plus the colon, so index 5 is where the total begins. Here the
                            // span covers 5..6, which is the single "0".
                            if (recordModel.recordData?.searchNotify?.itemList?.size == 0) {
                                //今日统计
                                var SmsRecordSendWords =
                                    "今日发送:0(发送成功:0，发送失败:0)"
                                val spanText =
                                    SpannableStringBuilder(SmsRecordSendWords)//可以修改某个范围的字体颜色
                                val blueSpan: ForegroundColorSpan =
                                    ForegroundColorSpan(Color.argb(255, 51, 99, 240))//可以设置颜色
                                spanText.setSpan(blueSpan, 5, 6, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                            } else {
                                //今日统计
                                var SmsRecordSendWords =
                                    "今日发送:${recordModel.recordData?.searchNotify?.sendTotalToday}(发送成功:${recordModel.recordData?.searchNotify?.sendSuccToday}，发送失败:${recordModel.recordData?.searchNotify?.sendFailToday})"
                                val spanText =
                                    SpannableStringBuilder(SmsRecordSendWords)//可以修改某个范围的字体颜色
                                val blueSpan: ForegroundColorSpan =
                                    ForegroundColorSpan(Color.argb(255, 51, 99, 240))//可以设置颜色
                                // The span runs from 5 to 5 plus the length of the total's text.
                                // For example, a total of 12 gives the range 5..7, which covers
                                // "12". A null total turns into "null", so the range is 4
                                // characters long.
                                spanText.setSpan(
                                    blueSpan,
                                    5,
                                    5 + recordModel.recordData?.searchNotify?.sendTotalToday.toString().length,
                                    Spannable.SPAN_INCLUSIVE_INCLUSIVE
                                )
                            }
                            // The counts are posted before the empty check below, so the other
                            // screen gets today's totals even when this page has no rows.
                            EventBus.getDefault()
                                .post(
                                    RefreshRecordEvent(
                                        CallRecordContentFragment::class.java,
                                        recordModel.recordData?.searchNotify?.sendFailToday,
                                        recordModel.recordData?.searchNotify?.sendSuccToday
                                    )
                                )
                            val dataSource = recordModel.recordData?.searchNotify?.itemList
                            // A "200" response must carry recordData.searchNotify.itemList. If any
                            // link is null, the !! throws here. An empty list shows the empty tip
                            // and leaves pageIndex unchanged; an empty first page also clears the
                            // rows shown.
                            if (dataSource!!.isEmpty()) {
                                val state = requireView().findViewById<SmartRefreshLayout>(R.id.call_record_refreshLayout).state
                                // None or Refreshing means a first-page load, so the old rows are
                                // cleared. During Loading (load-more), the rows already shown
                                // stay.
                                if (state == RefreshState.None || state == RefreshState.Refreshing) {
                                    dataSet.clear()
                                    requireView().findViewById<RecyclerView>(R.id.call_record_recyclerView).adapter!!.notifyDataSetChanged()
                                }
                                requireView().findViewById<SmartRefreshLayout>(R.id.call_record_refreshLayout).closeHeaderOrFooter()
                                // Goes through loadFailed with the empty tip: a toast if rows
                                // remain, otherwise the error view.
                                loadFailed(getString(R.string.empty_data_tips))
                                return@Observer
                            }
                            // 下拉刷新，数据集变更
                            when (requireView().findViewById<SmartRefreshLayout>(R.id.call_record_refreshLayout).state) {
                                // None is the state when the result arrives after the refresh has
                                // already settled. It is handled like Refreshing: the server list
                                // replaces dataSet and is handed to the adapter.
                                RefreshState.None -> {
                                    dataSet.clear()
                                    dataSet =
                                        recordModel.recordData.searchNotify.itemList
                                    (requireView().findViewById<RecyclerView>(R.id.call_record_recyclerView).adapter as CallRecordFragmentAdapter).dataSet =
                                        dataSet
                                    (requireView().findViewById<RecyclerView>(R.id.call_record_recyclerView).adapter as CallRecordFragmentAdapter).notifyDataSetChanged()
                                }
                                // Load-more appends only the items not already present. contains
                                // relies on RECORD's equals, so overlapping pages do not show
                                // duplicates, provided equals compares the contents.
                                RefreshState.Loading -> {
                                    recordModel.recordData.searchNotify.itemList.forEach { item ->
                                        if (!dataSet.contains(item)) {
                                            // 筛选不在的数据
                                            dataSet.add(item)
                                        }
                                    }
                                    (requireView().findViewById<RecyclerView>(R.id.call_record_recyclerView).adapter as CallRecordFragmentAdapter).dataSet =
                                        dataSet
                                    (requireView().findViewById<RecyclerView>(R.id.call_record_recyclerView).adapter as CallRecordFragmentAdapter).notifyDataSetChanged()
                                }
                                RefreshState.Refreshing -> {
                                    dataSet.clear()
                                    dataSet =
                                        recordModel.recordData.searchNotify.itemList
                                    (requireView().findViewById<RecyclerView>(R.id.call_record_recyclerView).adapter as CallRecordFragmentAdapter).dataSet =
                                        dataSet
                                    (requireView().findViewById<RecyclerView>(R.id.call_record_recyclerView).adapter as CallRecordFragmentAdapter).notifyDataSetChanged()
                                }
                                else -> {
                                    // For any other state, the error path runs, but pageIndex is
                                    // still moved forward below.
                                    loadFailed("数据加载异常")
                                }
                            }
                            // A null pageIndex stays null. Otherwise 1 becomes 2, and so on.
                            param.pageIndex = param.pageIndex?.plus(1)
                            // When the current page reaches the total page count, for example
                            // current 3 of 3 pages, load-more is turned off until the next
                            // refresh. A null in page.current or page.pages throws here.
                            if (recordModel.page.current!! >= recordModel.page.pages!!) {
                                requireView().findViewById<SmartRefreshLayout>(R.id.call_record_refreshLayout).finishLoadMoreWithNoMoreData()
                            }
                            requireView().findViewById<SmartRefreshLayout>(R.id.call_record_refreshLayout).closeHeaderOrFooter()
                        }
                        else -> {
                            // A non-200 code shows the server message twice: once as a toast and
                            // once through loadFailed with the system-error prefix.
                            recordModel.msg?.showToast()
                            loadFailed(getString(R.string.sys_err) + recordModel.msg)
                            requireView().findViewById<SmartRefreshLayout>(R.id.call_record_refreshLayout).closeHeaderOrFooter()
                        }
                    }
                }
            )
        }
        // A successful pick reloads the list so the row shows its new state. A failure only shows
        // a toast and leaves the list as it is.
        if (!viewModel.requestCollectionItemPickLiveData.hasObservers()) {
            viewModel.requestCollectionItemPickLiveData.observe(
                viewLifecycleOwner,
                Observer {
                    val result = it.getOrNull()
                    if (result != null) {
                        val pOrUnP = result as CollectionItemPick
                        if (pOrUnP.code == "200") {
                            "取件成功".showToast()
                            requireView().findViewById<SmartRefreshLayout>(R.id.call_record_refreshLayout)
                                .autoRefresh()
                        } else {
                            "取件失败".showToast()
                        }
                    } else {
                        "网络请求失败".showToast()
                    }
                }
            )
        }
        // Same flow as the pick result, for removing the pick mark.
        if (!viewModel.requestCollectionItemUnPickLiveData.hasObservers()) {
            viewModel.requestCollectionItemUnPickLiveData.observe(
                viewLifecycleOwner,
                Observer {
                    val result = it.getOrNull()
                    if (result != null) {
                        val pOrUnP = result as CollectionItemPick
                        if (pOrUnP.code == "200") {
                            "取消取件标记成功".showToast()
                            requireView().findViewById<SmartRefreshLayout>(R.id.call_record_refreshLayout)
                                .autoRefresh()
                        } else {
                            "取消取件标记失败".showToast()
                        }
                    } else {
                        "网络请求失败".showToast()
                    }
                }
            )
        }
        // Same flow for the photo upload sent by saveScrrenBitmap.
        if (!viewModel.requestCollectionItemPicLiveData.hasObservers()) {
            viewModel.requestCollectionItemPicLiveData.observe(
                viewLifecycleOwner,
                Observer {
                    val result = it.getOrNull()
                    if (result != null) {
                        val pOrUnP = result as CollectionItemPick
                        if (pOrUnP.code == "200") {
                            "拍照取件成功".showToast()
                            requireView().findViewById<SmartRefreshLayout>(R.id.call_record_refreshLayout)
                                .autoRefresh()
                        } else {
                            "拍照取件失败".showToast()
                        }
                    } else {
                        "网络请求异常".showToast()
                    }
                }
            )
        }

    }

    override fun onMessageEvent(messageEvent: MessageEvent) {
        super.onMessageEvent(messageEvent)
        if (messageEvent is SmsSendEvent) {
            // Both type 0 and type 1 instances may receive the same event. Only the one whose
            // class and type match acts on it.
            if (javaClass == messageEvent.activityClass && messageEvent.type == type) {
                // tpl is cast without a check, so the sender must attach a SmsSendEvent RECORD.
                val data = messageEvent.tpl as SmsRecordModel.RECORD
                when (messageEvent.style) {
                    // 1001 offers a choice between taking a photo of the item and marking it as
                    // picked.
                    1001 -> { // 处理子项item的弹出框
                        val dialog =
                            CollectionPicturesShowDialog(
                                requireActivity(),
                                R.style.dialog,
                                object : CollectionPicturesShowDialog.OnCloseListener {
                                    override fun onPictureClick() {
                                        // The id is saved before the permission request, because
                                        // the camera result arrives later in onActivityResult,
                                        // after this dialog is gone.
                                        pictureNotifyId = data.notifyItemId
                                        requestCarmePermission()
                                    }

                                    override fun onCollection() {
                                        viewModel.notifyItemPick(data.notifyItemId!!)
                                    }
                                })
                        dialog.show()
                    }
                    // 1002 opens the dialog that removes the pick mark from this row.
                    1002 -> {
                        val dialog =
                            CollectionWinnerDialog(requireActivity(), R.style.dialog, 0, object : CollectionWinnerDialog.onClickListenter{
                                override fun cancleColl() {
                                    viewModel.notifyItemUnPick(data.notifyItemId!!)
                                }
                            })
                        dialog.show()
                    }
                    // 1003 opens the evidence screen only when the row has evidence. Otherwise it
                    // shows a busy toast.
                    1003 -> {
                        if (!TextUtils.isEmpty(data.evidence)) {
                            CollectionFindPickActivity.start(
                                requireActivity(),
                                data.evidence!!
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
     * The camera opens only when CAMERA is granted. A denial shows the PermissionX reason or
     * settings dialog and nothing else.
     */
    fun requestCarmePermission() {
        PermissionX.init(activity)
            .permissions(
                Manifest.permission.CAMERA
            )
            .onExplainRequestReason { scope, deniedList ->
                scope.showRequestReasonDialog(
                    deniedList,
                    "云鸽需要相机授权以拍照留底",
                    GlobalUtil.getString(R.string.ok),
                    GlobalUtil.getString(R.string.cancel)
                )
            }
            .onForwardToSettings { scope, deniedList ->
                scope.showForwardToSettingsDialog(
                    deniedList,
                    "云鸽需要相机授权以拍照留底",
                    GlobalUtil.getString(R.string.settings),
                    GlobalUtil.getString(R.string.cancel)
                )
            }
            .request { allGranted, grantedList, deniedList ->
                if (allGranted) {
                    opencarema()
                }
            }
    }

    /**
     * This request code is matched in onActivityResult. It has nothing to do with the event style
     * 1001.
     */
    private val CAREMA_REQUEST_CODE = 1001
    private var bitmapPath: String? = null
    /**
     * Every capture is written to this one fixed file name in the app pictures directory, so each
     * new photo replaces the last one.
     */
    private var bitmapName = "yunge_camera.jpg"
    private fun opencarema() {
        bitmapPath =
            requireActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES).toString() + "/"
        // Creates the directory so the camera app has somewhere to write the file.
        bitmapPath?.let { BitmapChangeUtils.createFile(it) }
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        try {
            // 系统适配 适配 6.0以上的方法
            val file = File(bitmapPath, bitmapName)
            intent.putExtra(
                MediaStore.EXTRA_OUTPUT,
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // From API 23 on, the file is shared through a FileProvider content URI with
                    // this authority, which must match a provider declared for the app. If it does
                    // not, getUriForFile throws, and the catch below shows a toast.
                    FileProvider.getUriForFile(requireActivity(), "com.brilalor.pigeon.fileProvider", file)
                } else Uri.fromFile(file)
            )
            // The request is started on the fragment, not the activity, so the result comes to
            // this fragment's onActivityResult.
            this.startActivityForResult(intent, CAREMA_REQUEST_CODE)
        } catch (e: Exception) {
            e.printStackTrace()
            Log.i("uri路径捕获", Unit.toString())
            (e.message ?: GlobalUtil.getString(R.string.unknown_error)).showToast()
        }

    }

    /**
     * 重写onActivityResult
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only this fragment's camera request is handled, and only when it returns RESULT_OK. A
        // cancel does nothing.
        if (requestCode == CAREMA_REQUEST_CODE && resultCode == RESULT_OK) {
            try {
                // 从存储空间获取压缩后的图片
                val smallBMP = BitmapChangeUtils.getSmallBitmap(
                    bitmapPath + bitmapName
                )
                // 转为 base64 上传
                saveScrrenBitmap(smallBMP)
            } catch (e: java.lang.Exception) {
                // Any failure while decoding or uploading ends up here, including a null
                // pictureNotifyId. The user then sees the photo-pick failure toast.
                Log.i("RequestCode", e.message.toString())
                "拍照取件失败".showToast()
            }
        }
        // The super call runs for every result, including results this fragment ignores.
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     *将 bitmap 转化为 base64 编码并进行网络上传
     * into base64 photo by Bitmap and update to server
     */
    private fun saveScrrenBitmap(bitmap: Bitmap) {
        // The compressed bitmap is encoded as base64 and sent with the saved row id. The result
        // comes back through requestCollectionItemPicLiveData.
        val bitmapBase64String = BitmapChangeUtils.bitmapToBase64(bitmap)
        viewModel.notifyItemPic(CollectionRequestPic(pictureNotifyId!!.toInt(), bitmapBase64String))
        // Clears the pictures directory after the upload call, so the next capture starts from an
        // empty folder.
        BitmapChangeUtils.removeFileList(requireActivity().getExternalFilesDir(
            Environment.DIRECTORY_PICTURES).toString())
    }
}
