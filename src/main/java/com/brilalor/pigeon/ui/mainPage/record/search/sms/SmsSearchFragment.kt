/*
 * Runs a paged SMS record search, shows the results in a list, and lets the user act on a single
 * record: resend it, mark or unmark it as picked, or attach a photo. A SearchEvent from the
 * message bus replaces searchModel and calls autoRefresh. The refresh listener then resets the
 * page and calls viewModel.smsSearch, and the smsSearchLiveData observer replaces or appends to
 * dataset depending on the refresh layout's state. The other events open dialogs whose buttons
 * call the viewModel, and each matching observer shows a toast and reloads page one through
 * autoRefresh. For a photo, pictureNotifyId is stored, camera permission is requested, and the
 * camera writes to bitmapPath plus bitmapName; onActivityResult then shrinks the image,
 * Base64-encodes it and uploads it, and both values are kept in the saved state.
 */
package com.brilalor.pigeon.ui.mainPage.record.search.sms

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.permissionx.guolindev.PermissionX
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.brilalor.pigeon.R
import com.brilalor.pigeon.event.MessageEvent
import com.brilalor.pigeon.event.ReSendEvent
import com.brilalor.pigeon.event.SearchEvent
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
import com.brilalor.pigeon.ui.mainPage.record.sms.SmsRecordFragmentAdapter
import com.brilalor.pigeon.utils.BitmapChangeUtils
import com.brilalor.pigeon.utils.InjectorUtil
import kotlinx.android.synthetic.main.fragment_record_search.*
import java.io.File

class SmsSearchFragment : BaseFragment() {

    companion object {
        fun newInstance() = SmsSearchFragment()
    }

    /**数据源*/
    private var dataset: ArrayList<SmsRecordModel.RECORD> = arrayListOf()
    /**搜索实体*/
    var searchModel = SearchModel()

    /**
     * notifyItemId of the record being photographed. It is set in onPictureClick before the camera
     * opens and read in saveScrrenBitmap after the camera returns, so it is saved and restored in
     * case the fragment is recreated in between.
     */
    private var pictureNotifyId: Long? = null
    /**
     * Fragment-scoped view model, created on first use; it holds every LiveData the observers
     * below listen to.
     */
    private val viewModel by lazy {
        ViewModelProvider(
            this, InjectorUtil.msgViewModelFactory
        ).get(MessageViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_record_search, container, false)
        return super.onCreateView(view)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        savedInstanceState?.let {
            // Restored only when the key exists, because getLong returns 0 for a missing key,
            // which would turn a null id into 0.
            if (it.containsKey("pictureNotifyId")) pictureNotifyId = it.getLong("pictureNotifyId")
            bitmapPath = it.getString("bitmapPath")
        }
        // The adapter must be set before observe(), since every observer casts
        // recyclerView.adapter when a result arrives.
        initRecyclerView()
        observe()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // A null id writes no key, and the missing key is what restores it as null.
        pictureNotifyId?.let { outState.putLong("pictureNotifyId", it) }
        outState.putString("bitmapPath", bitmapPath)
    }

    override fun loadFailed(msg: String?) {
        super.loadFailed(msg)
        // With no rows shown, the empty view offers a retry that calls startLoading; with rows
        // already shown, only a toast appears so the list stays visible.
        if (dataset.isEmpty()) {
            showSearchNullView(msg ?: getString(R.string.unknown_error)) {
                startLoading()
            }
        } else {
            (msg ?: GlobalUtil.getString(R.string.unknown_error)).showToast()
        }
    }

    private fun initRecyclerView() {
        recyclerView.layoutManager = LinearLayoutManager(context)
        // The adapter starts on dataset; the observer later replaces dataset and assigns the new
        // list to adapter.dataSet so both stay on the same list.
        recyclerView.adapter = SmsRecordFragmentAdapter(requireContext(), dataset, true)
        recyclerView.setHasFixedSize(true)
        // Load-more reuses searchModel as it is; pageIndex was already advanced by the previous
        // successful response.
        refreshLayout.setOnLoadMoreListener {
            viewModel.smsSearch(searchModel)
        }

        // Refresh keeps the search text but restarts at page 1 with channelType 0, and clears any
        // error view first.
        refreshLayout.setOnRefreshListener {
            hideLoadErrorView()
            searchModel.pageIndex = 1
            searchModel.channelType = 0
            viewModel.smsSearch(searchModel)
        }
    }

    //监听viewModel的回调livedata
    private fun observe() {
        // Each LiveData gets at most one observer, so calling observe() again does not register
        // duplicates.
        if (!viewModel.smsSearchLiveData.hasObservers()) {
            viewModel.smsSearchLiveData.observe(viewLifecycleOwner, { result ->
                val responseData = result.getOrNull()
                // A null value means the request itself failed; the header or footer is closed
                // first so the spinner stops, then the failure tips are shown.
                if (responseData == null){
                    refreshLayout.closeHeaderOrFooter()
                    loadFailed(getString(R.string.request_err) +
                            ResponseHandler.getFailureTips(result.exceptionOrNull()))
                    return@observe
                }
                loadFinished()
                responseData as SmsRecordModel
                when(responseData.code) {
                    "200" -> {
                        val dataList = responseData.recordData?.searchNotify?.itemList
                        // A success code with an empty list is handled as a failure. A refresh
                        // clears the old list and shows the empty view; a load-more only a toast.
                        if (dataList.isNullOrEmpty()){
                            // Loading means a load-more is running. Only a refresh or first load
                            // clears the old rows, so an empty extra page leaves the loaded rows
                            // in place.
                            if (refreshLayout.state != RefreshState.Loading) {
                                dataset.clear()
                                (recyclerView.adapter as SmsRecordFragmentAdapter).notifyDataSetChanged()
                            }
                            loadFailed(getString(R.string.search_empty_tips))
                            refreshLayout.closeHeaderOrFooter()
                            return@observe
                        }
                        // None (a result arriving outside a gesture) and Refreshing both replace
                        // the list; Loading appends to it.
                        when(refreshLayout.state) {
                            RefreshState.None -> {
                                dataset.clear()
                                // Clearing first empties the list the adapter still holds; dataset
                                // then points to the server's list, which is handed to the adapter
                                // below.
                                dataset = responseData.recordData?.searchNotify?.itemList!!
                                (recyclerView.adapter as SmsRecordFragmentAdapter).dataSet = (dataset)
                                (recyclerView.adapter as SmsRecordFragmentAdapter).notifyDataSetChanged()
                            }
                            RefreshState.Refreshing -> {
                                dataset.clear()
                                dataset = responseData.recordData?.searchNotify?.itemList!!
                                (recyclerView.adapter as SmsRecordFragmentAdapter).dataSet = (dataset)
                                (recyclerView.adapter as SmsRecordFragmentAdapter).notifyDataSetChanged()
                            }
                            RefreshState.Loading -> {
                                // Load-more appends to the current list, so earlier pages stay in
                                // order above the new one.
                                dataset.addAll(responseData.recordData?.searchNotify?.itemList!!)
                                (recyclerView.adapter as SmsRecordFragmentAdapter).dataSet = (dataset)
                                (recyclerView.adapter as SmsRecordFragmentAdapter).notifyDataSetChanged()
                            }
                            else -> {
                                loadFailed("数据加载异常！")
                            }
                        }
                        // Advanced after any 200 response with rows; a null pageIndex stays null.
                        // Example: refresh requests page 1, success sets 2, and the next load-more
                        // asks for page 2.
                        searchModel.pageIndex = searchModel.pageIndex?.plus(1)
                        // For example, current 3 of pages 3 marks the footer as having no more
                        // data; both fields must be non-null or this throws.
                        if (responseData.page.current!!>= responseData.page.pages!!){
                            refreshLayout.finishLoadMoreWithNoMoreData()
                        }
                        refreshLayout.closeHeaderOrFooter()
                    }
                    else -> {
                        // A non-200 code reports the server message through loadFailed and also as
                        // its own toast.
                        loadFailed(getString(R.string.sys_err)+responseData.msg)
                        responseData.msg?.showToast()
                        refreshLayout.closeHeaderOrFooter()
                    }
                }
            })
        }
        if (!viewModel.reSendMsgLiveData.hasObservers()) {
            // On success, autoRefresh runs the refresh listener, which reloads page one so the
            // resent record shows its new state.
            viewModel.reSendMsgLiveData.observe(viewLifecycleOwner, { result ->
                val responseData = result.getOrNull()
                if (responseData == null){
                    ResponseHandler.getFailureTips(result.exceptionOrNull()).showToast()
                    return@observe
                }
                when(responseData.code) {
                    "200" -> {
                        "重发成功".showToast()
                        refreshLayout.autoRefresh()
                    }
                    else -> {
                        responseData.msg?.showToast()
                    }
                }
            })
        }
        if (!viewModel.requestCollectionItemPickLiveData.hasObservers()) {
            viewModel.requestCollectionItemPickLiveData.observe(viewLifecycleOwner, { result ->
                val responseData = result.getOrNull()
                if (responseData == null){
                    "网络请求失败".showToast()
                    return@observe
                }
                responseData as CollectionItemPick
                // Only code 200 is handled; any other code leaves the list unchanged without a
                // message.
                when(responseData.code) {
                    "200" ->{
                        "取件成功".showToast()
                        refreshLayout.autoRefresh()
                    }
                }
            })
        }

        if (!viewModel.requestCollectionItemUnPickLiveData.hasObservers()) {
            viewModel.requestCollectionItemUnPickLiveData.observe(viewLifecycleOwner, { result ->
                val responseData = result.getOrNull()
                if (responseData == null){
                    "网络请求失败".showToast()
                    return@observe
                }
                responseData as CollectionItemPick
                // Same handling as the pick observer: only a 200 response shows a toast and
                // reloads page one.
                when(responseData.code) {
                    "200" ->{
                        "取消取件标记成功".showToast()
                        refreshLayout.autoRefresh()
                    }
                }
            })
        }

        if (!viewModel.requestCollectionItemPicLiveData.hasObservers()) {
            viewModel.requestCollectionItemPicLiveData.observe(viewLifecycleOwner, { result ->
                val responseData = result.getOrNull()
                if (responseData == null){
                    "网络请求异常".showToast()
                    return@observe
                }
                responseData as CollectionItemPick
                // Unlike pick and unpick, a non-200 code here does show a failure toast.
                when(responseData.code) {
                    "200" ->{
                        "拍照取件成功".showToast()
                        refreshLayout.autoRefresh()
                    }
                    else -> {
                        "拍照取件失败".showToast()
                    }
                }
            })
        }
    }

    /**
     * 消息总线接收函数
     * */
    override fun onMessageEvent(messageEvent: MessageEvent) {
        super.onMessageEvent(messageEvent)
        // Events are matched by activityClass, so events meant for other screens on the same bus
        // are ignored here.
        if (messageEvent is SearchEvent && this::class.java == messageEvent.activityClass) {
            // A fresh SearchModel drops the earlier paging and filters, and channelType is set
            // again by the refresh listener.
            searchModel = SearchModel()
            searchModel.search = messageEvent.text
            searchModel.pageIndex = 1
            // autoRefresh enters the Refreshing state and fires the refresh listener, which sends
            // the actual request.
            refreshLayout.autoRefresh()
        }
        if (messageEvent is ReSendEvent && this::class.java == messageEvent.activityClass) {
            // Resending waits for confirmation; only the positive button calls reSendMsg, and
            // cancel just closes the dialog.
            val builderConfirmDialog = AlertDialog.Builder(activity)
            builderConfirmDialog.setMessage("确定重发短信吗？")
            builderConfirmDialog.setTitle("提示")
            //此处设置按钮对话框的监听事件
            builderConfirmDialog.setPositiveButton("确定") { dialog, _ ->
                val tpl = messageEvent.tpl as SmsRecordModel.RECORD
                viewModel.reSendMsg(tpl.id)
                dialog.dismiss()
            }
            builderConfirmDialog.setNegativeButton("取消") { dialog, _ -> dialog.dismiss() }
            builderConfirmDialog.show()
        }else if (messageEvent is SmsSendEvent && this::class.java == messageEvent.activityClass) {
            val tpl = messageEvent.tpl as SmsRecordModel.RECORD
            // Any style other than these three does nothing.
            when (messageEvent.style) {
                1001 -> {
                    CollectionPicturesShowDialog(requireActivity(),
                        R.style.dialog,
                        object : CollectionPicturesShowDialog.OnCloseListener {
                            override fun onPictureClick() {
                                // The id is stored before the permission request, so it is still
                                // available when the camera result comes back.
                                pictureNotifyId = tpl.notifyItemId
                                requestCarmePermission()
                            }

                            override fun onCollection() {
                                // notifyItemId must be non-null here, or the pick request throws
                                // before it is sent.
                                viewModel.notifyItemPick(tpl.notifyItemId!!)
                            }
                        }).show()
                }
                1002 -> {
                    CollectionWinnerDialog(
                            requireActivity(),
                            R.style.dialog,
                            0,
                            object : CollectionWinnerDialog.onClickListenter {
                                override fun cancleColl() {
                                    viewModel.notifyItemUnPick(tpl.notifyItemId!!)
                                }
                            }).show()
                }
                1003 -> {
                    // The page only opens when evidence is non-empty; otherwise a toast is shown
                    // and nothing opens.
                    if (!TextUtils.isEmpty(tpl.evidence)) {
                        CollectionFindPickActivity.start(requireActivity(), tpl.evidence!!)
                    } else {
                        "服务器繁忙".showToast()
                    }
                }
            }
        }
    }

    /**
     * 通过permissionx请求相机权限
     */
    fun requestCarmePermission() {
        // Asks for CAMERA through PermissionX, showing an explanation dialog after a denial and a
        // settings dialog when it can no longer be asked; the camera opens only if everything is
        // granted.
        PermissionX.init(activity)
                .permissions(Manifest.permission.CAMERA)
                .onExplainRequestReason { scope, deniedList ->
                    scope.showRequestReasonDialog(deniedList,
                            "云鸽需要相机授权以拍照留底",
                            GlobalUtil.getString(R.string.ok),
                            GlobalUtil.getString(R.string.cancel))
                }.onForwardToSettings { scope, deniedList ->
                    scope.showForwardToSettingsDialog(deniedList,
                            "云鸽需要相机授权以拍照留底",
                            GlobalUtil.getString(R.string.settings),
                            GlobalUtil.getString(R.string.cancel))
                }.request { allGranted, _, _ ->
                    if (allGranted) opencarema()
                }
    }

    /**
     * Directory only, ending in a slash; the full file path is bitmapPath + bitmapName, and it is
     * kept in the saved state so onActivityResult can find the file.
     */
    private var bitmapPath: String? = null
    /**
     * A fixed name, so each capture overwrites the previous one in the same directory.
     */
    private val bitmapName = "yunge_camera.jpg"
    private val CAREMA_REQUEST_CODE = 1001

    /** 启动相机拍照 */
    private fun opencarema() {
        // App-specific external pictures directory; the trailing slash lets onActivityResult build
        // the path by simple concatenation.
        bitmapPath = requireActivity().getExternalFilesDir(
            Environment.DIRECTORY_PICTURES).toString() + "/"
        BitmapChangeUtils.createFile(bitmapPath!!)
        val intent = Intent("android.media.action.IMAGE_CAPTURE")
        try {
            val file = File(bitmapPath, bitmapName)
            // On API 23 and above a FileProvider content URI is passed, whose authority must match
            // the app's declared provider; older versions get a plain file URI.
            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) FileProvider.getUriForFile(
                    requireActivity(),
                    "com.brilalor.pigeon.fileProvider",
                    file
            ) else Uri.fromFile(file))
            // The result comes back in onActivityResult under the same request code.
            startActivityForResult(intent, CAREMA_REQUEST_CODE)
        } catch (e: Exception) {
            e.printStackTrace()
            Log.i("uri路径捕获", Unit.toString())
            (e.message ?: GlobalUtil.getString(R.string.unknown_error)).showToast()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Cancelled captures and other request codes are skipped, but super is still called for
        // them.
        if (requestCode == CAREMA_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            try {
                // Reads the photo from bitmapPath + bitmapName; any failure while loading or
                // uploading shows the failure toast.
                val bm = BitmapChangeUtils
                        .getSmallBitmap(bitmapPath + bitmapName)
                saveScrrenBitmap(bm)
            } catch (e: Exception) {
                Log.i("RequestCode",e.message.toString())
                "拍照取件失败".showToast()
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /** 将拍摄的图片转化成二进制并进行上传 */
    private fun saveScrrenBitmap(bm: Bitmap) {
        //将拍摄到的图片进行二进制转化
        val base64Bit = BitmapChangeUtils.bitmapToBase64(bm)
        // pictureNotifyId must be set and is narrowed to Int for the request; the Base64 string is
        // already in memory, so deleting the files afterwards does not affect the upload.
        viewModel.notifyItemPic(CollectionRequestPic( pictureNotifyId!!.toInt(), base64Bit))
        //删除多余照片
        BitmapChangeUtils.removeFileList(requireActivity().getExternalFilesDir(
                Environment.DIRECTORY_PICTURES).toString())
    }
}
