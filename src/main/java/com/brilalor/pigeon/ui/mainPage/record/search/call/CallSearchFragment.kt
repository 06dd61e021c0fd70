/*
 * Shows paged search results of call records and lets the user act on a single record. A
 * SearchEvent builds a fresh SearchModel and triggers autoRefresh. The refresh listener resets
 * paging and calls viewModel.callSearch, and the callSearchLiveData observer either replaces or
 * appends dataSet depending on the refresh state, then advances pageIndex. An SmsSendEvent opens a
 * dialog that calls notifyItemPick or notifyItemUnPick, or it starts the camera flow: permission,
 * capture to a file, downsample, base64 upload through notifyItemPic. A successful pick, unpick or
 * photo upload triggers autoRefresh. pictureNotifyId and bitmapPath carry state from the moment
 * the camera opens to the moment its result arrives.
 */
package com.brilalor.pigeon.ui.mainPage.record.search.call

import android.Manifest
import android.app.Activity
import android.content.Context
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
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.permissionx.guolindev.PermissionX
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.brilalor.pigeon.R
import com.brilalor.pigeon.event.MessageEvent
import com.brilalor.pigeon.event.SearchEvent
import com.brilalor.pigeon.event.SmsSendEvent
import com.brilalor.pigeon.extension.GlobalUtil
import com.brilalor.pigeon.extension.logD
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
import com.brilalor.pigeon.ui.mainPage.record.call.CallRecordFragmentAdapter
import com.brilalor.pigeon.utils.BitmapChangeUtils
import com.brilalor.pigeon.utils.InjectorUtil
import kotlinx.android.synthetic.main.fragment_record_search.*
import java.io.File

class CallSearchFragment : BaseFragment(){

    /**
     * Set when the picture option is chosen and read after the camera returns; saveScrrenBitmap
     * unwraps it with !!, so it must be set before any capture result is handled.
     */
    private var pictureNotifyId: Long? = null
    /**
     * The same list object is handed to the adapter, and a refresh reassigns it to the response
     * list, so the adapter's dataSet is reassigned alongside it.
     */
    private var dataSet = kotlin.collections.ArrayList<SmsRecordModel.RECORD>()
    /**
     * Holds the query and paging state; it is replaced on each SearchEvent and its pageIndex
     * advances after each non-empty successful page.
     */
    var searchModel = SearchModel()
    /**
     * Passed to the adapter and compared with SmsSendEvent.type, so only events carrying this
     * value are acted on.
     */
    var type = 2
    private val viewModel: MessageViewModel by lazy {
        ViewModelProvider(this, InjectorUtil.msgViewModelFactory)
            .get(MessageViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        var view = inflater.inflate(R.layout.fragment_record_search, container, false)
        return super.onCreateView(view)
    }

    /**
     * The RecyclerView and its adapter are set up before the observers because the observers cast
     * recyclerView.adapter to CallRecordFragmentAdapter.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initRecyclerView()
        observe()
    }

    /**
     * When no rows are shown, displays the empty view with a retry that calls startLoading;
     * otherwise it keeps the existing rows and only toasts. A null msg falls back to
     * unknown_error.
     */
    override fun loadFailed(msg:String?) {
        super.loadFailed(msg)
        if(dataSet.isNullOrEmpty()){
            val showMsg = msg ?: (getString(R.string.unknown_error))
            showSearchNullView(showMsg) {
                startLoading()
            }
        }
        else
            (msg ?: GlobalUtil.getString(R.string.unknown_error)).showToast()
    }

    private fun initRecyclerView(){
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter =
            CallRecordFragmentAdapter(context, dataSet, true,type)
        recyclerView.setHasFixedSize(true)
        // Load-more reuses the current searchModel, whose pageIndex the previous response already
        // advanced, so it requests the next page.
        refreshLayout.setOnLoadMoreListener {
            viewModel.callSearch(searchModel)
        }
        refreshLayout.setOnRefreshListener {
            hideLoadErrorView()
            // A pull-to-refresh always restarts at page 1 with channelType 1.
            searchModel.pageIndex  = 1
            searchModel.channelType = 1
            viewModel.callSearch(searchModel)
        }
    }

    private fun observe(){
        // Each observer is registered only if the LiveData has none yet, so a repeated call does
        // not stack duplicate handlers; all are bound to viewLifecycleOwner.
        if (!viewModel.callSearchLiveData.hasObservers()) {
            viewModel.callSearchLiveData.observe(viewLifecycleOwner, Observer { result ->
                val response = result.getOrNull()
                // A null value means the request itself failed; the header or footer is closed so
                // the spinner stops, and the failure tip from ResponseHandler is appended to the
                // message.
                if (response == null) {
                    refreshLayout.closeHeaderOrFooter()
                    loadFailed(getString(R.string.request_err) + ResponseHandler.getFailureTips(result.exceptionOrNull()))
                    return@Observer
                }
                response as SmsRecordModel
                // Any code other than "200" shows the server message as a toast and also passes it
                // to loadFailed.
                if (response.code != "200") {
                    response.msg?.showToast()
                    loadFailed(getString(R.string.sys_err) + response.msg)
                    refreshLayout.closeHeaderOrFooter()
                }
                else {
                    val items = response.recordData?.searchNotify?.itemList
                    if(items == null || items.isEmpty()){
                        // On an empty page, the list is cleared only for a first load or refresh,
                        // so stale rows from an earlier query disappear. During load-more the
                        // existing rows stay, and loadFailed just toasts because dataSet is not
                        // empty.
                        if (refreshLayout.state == RefreshState.None || refreshLayout.state == RefreshState.Refreshing) {
                            dataSet.clear()
                            (recyclerView.adapter as CallRecordFragmentAdapter).notifyDataSetChanged()
                        }
                        loadFailed(getString(R.string.search_empty_tips))
                        refreshLayout.closeHeaderOrFooter()
                        return@Observer
                    }
                    // The refresh state at the moment the response arrives decides whether to
                    // replace (None or Refreshing) or append (Loading).
                    when (refreshLayout.state) {
                        //RefreshState.Loading 加载更多
                        RefreshState.None, RefreshState.Refreshing -> {
                            dataSet.clear()
                            // dataSet now points to the response's own list, which is why the
                            // adapter's dataSet is reassigned on the next line.
                            dataSet = response.recordData?.searchNotify?.itemList!!
                            (recyclerView.adapter as CallRecordFragmentAdapter).dataSet = (dataSet)
                            (recyclerView.adapter as CallRecordFragmentAdapter).notifyDataSetChanged()
                        }
                        RefreshState.Loading -> {
                            // Appending skips records already present by equality, so overlapping
                            // pages do not add duplicate rows.
                            response.recordData?.searchNotify?.itemList?.forEach{
                                if(!dataSet.contains(it))
                                    dataSet.add(it)
                            }
                            (recyclerView.adapter as CallRecordFragmentAdapter).dataSet = (dataSet)
                            (recyclerView.adapter as CallRecordFragmentAdapter).notifyDataSetChanged()
                        }
                        else -> {
                            loadFailed("数据加载异常")
                            logD("", "数据加载异常")
                        }
                    }
                    // Runs after every non-empty successful response. For example, a refresh sends
                    // page 1, and this sets pageIndex to 2 for the next load-more. A null
                    // pageIndex stays null.
                    searchModel.pageIndex = searchModel.pageIndex?.plus(1)
                    // For example, current 3 with pages 3 disables further load-more. The !!
                    // throws if the server omits either value.
                    if(response.page.current!! >= response.page.pages!!) //判断是否加载到最后一页了，到了就显示已加载全部数据
                        refreshLayout.finishLoadMoreWithNoMoreData()
                    if(dataSet.isEmpty())
                        loadFailed(getString(R.string.empty_data_tips))
                    refreshLayout.closeHeaderOrFooter()
                }
            })
        }
        // A successful pick calls autoRefresh, which runs the refresh listener and reloads page 1,
        // so the record shows its new state.
        if(!viewModel.requestCollectionItemPickLiveData.hasObservers()) {
            viewModel.requestCollectionItemPickLiveData.observe(viewLifecycleOwner, Observer {
                val response = it.getOrNull()
                if(response == null) {
                    "网络请求失败".showToast()
                    return@Observer
                }
                response as CollectionItemPick
                if(response.code!="200"){
                    "取件失败".showToast()
                }
                else{
                    "取件成功".showToast()
                    refreshLayout.autoRefresh()
                }
            })
        }
        // Same pattern as the pick observer, for removing the pick mark.
        if(!viewModel.requestCollectionItemUnPickLiveData.hasObservers()) {
            viewModel.requestCollectionItemUnPickLiveData.observe(viewLifecycleOwner, Observer {
                val response = it.getOrNull()
                if(response == null) {
                    "网络请求失败".showToast()
                    return@Observer
                }
                response as CollectionItemPick
                if(response.code!="200"){
                    "取消取件标记失败".showToast()
                }
                else{
                    "取消取件标记成功".showToast()
                    refreshLayout.autoRefresh()
                }
            })
        }
        // Same pattern, for the photo upload sent from saveScrrenBitmap.
        if(!viewModel.requestCollectionItemPicLiveData.hasObservers()) {
            viewModel.requestCollectionItemPicLiveData.observe(viewLifecycleOwner, Observer { result ->
                val response = result.getOrNull()
                if(response == null) {
                    "网络请求异常".showToast()
                    return@Observer
                }
                response as CollectionItemPick
                if(response.code!="200"){
                    "拍照取件失败".showToast()
                }
                else{
                    "拍照取件成功".showToast()
                    refreshLayout.autoRefresh()
                }
            })
        }
    }

    override fun onMessageEvent(messageEvent: MessageEvent) {
        super.onMessageEvent(messageEvent)
        // Events are accepted only when their activityClass equals this fragment's class, so other
        // screens' events are ignored.
        if (messageEvent is SearchEvent && javaClass == messageEvent.activityClass) {
            // A new SearchModel drops every earlier field, keeping only the search text.
            // autoRefresh then runs the refresh listener, which sets pageIndex and channelType
            // again.
            searchModel = SearchModel().apply {
                search = messageEvent.text
            }
            searchModel.pageIndex = 1
            refreshLayout.autoRefresh()
            return
        }
        if(messageEvent is SmsSendEvent && javaClass == messageEvent.activityClass && messageEvent.type == type) {
            // tpl is cast without a check, so the sender must attach an SmsRecordModel.RECORD for
            // this type.
            val item = messageEvent.tpl as SmsRecordModel.RECORD
            // Style 1001 offers a photo or a direct pick, 1002 offers to cancel a pick, and 1003
            // opens the evidence screen; any other style does nothing.
            when(messageEvent.style){
                1001 -> {
                    CollectionPicturesShowDialog(
                        requireActivity(), R.style.dialog,
                        object : CollectionPicturesShowDialog.OnCloseListener {
                            override fun onPictureClick() {
                                // The id is stored now because the camera result arrives later in
                                // onActivityResult, where the record is no longer in scope.
                                pictureNotifyId = item.notifyItemId
                                requestCarmePermission()
                            }

                            override fun onCollection() {
                                viewModel.notifyItemPick(item.notifyItemId!!)
                            }
                        }).show()
                }
                1002 -> {
                    CollectionWinnerDialog(
                        requireActivity() as Context,
                        R.style.dialog,
                        0,
                        object : CollectionWinnerDialog.onClickListenter {
                            override fun cancleColl() {
                                viewModel.notifyItemUnPick(item.notifyItemId!!)
                            }
                        }).show()
                }
                1003 -> {
                    // Opening the evidence screen requires a non-empty evidence string; otherwise
                    // only a toast is shown.
                    if(!TextUtils.isEmpty(item.evidence))
                        CollectionFindPickActivity.start(requireActivity() as Context,item.evidence!!)
                    else{
                        "服务器繁忙".showToast()
                    }
                }
            }

        }
    }

    /*********************** 拍照选图功能 ************************/
    private var bitmapPath: String? = null
    /**
     * A fixed file name, so each capture overwrites the previous file at the same path.
     */
    private var bitmapName: String = "yunge_camera.jpg"
    /**
     * Matched in onActivityResult to recognise the camera's result.
     */
    private val CAREMA_REQUEST_CODE = 1001

    //请求相机权限
    fun requestCarmePermission(){
        // The camera opens only when every requested permission is granted; a denial ends the flow
        // silently after PermissionX's dialogs.
        PermissionX.init(activity)
            .permissions(Manifest.permission.CAMERA)
            .onExplainRequestReason { scope,list->
                scope.showRequestReasonDialog(list,"云鸽需要相机授权以拍照留底",GlobalUtil.getString(R.string.ok),GlobalUtil.getString(R.string.cancel))
            }
            .onForwardToSettings { scope, deniedList ->
                scope.showForwardToSettingsDialog(deniedList,"云鸽需要相机授权以拍照留底",GlobalUtil.getString(R.string.settings),GlobalUtil.getString(R.string.cancel))
            }.request { allGranted, grantedList, deniedList ->
                if(allGranted)
                    opencarema()
            }
    }

    private fun opencarema(){
        // The trailing slash lets onActivityResult build the full path by simple concatenation
        // with bitmapName.
        bitmapPath = "${requireActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES)}/"
        BitmapChangeUtils.createFile(bitmapPath!!)
        val openCameraIntent = Intent( MediaStore.ACTION_IMAGE_CAPTURE)
        try {
            val file = File(bitmapPath, bitmapName)
            // From API 23 the file is exposed through FileProvider with this authority, which must
            // match a provider declared in the manifest; older versions use a plain file URI.
            val imageUri = if(Build.VERSION.SDK_INT >= 23)
                FileProvider.getUriForFile(requireActivity(), "com.brilalor.pigeon.fileProvider", file)
            else
                Uri.fromFile(file)
            // EXTRA_OUTPUT makes the camera write the full image to this file, which
            // onActivityResult reads back by path.
            openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
            startActivityForResult(openCameraIntent, CAREMA_REQUEST_CODE)
        } catch (e: Exception) {
            e.printStackTrace()
            Log.i("uri路径捕获", Unit.toString())
            (e.message ?: GlobalUtil.getString(R.string.unknown_error)).showToast()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only the camera request code with RESULT_OK is handled; a cancelled capture does
        // nothing. Any exception while reading or uploading shows a failure toast.
        when(requestCode){
            CAREMA_REQUEST_CODE -> {
                if(resultCode == Activity.RESULT_OK) {
                    try {
                        // Relies on the bitmapPath set in opencarema plus the fixed file name.
                        var allBitmapPath = bitmapPath + bitmapName
                        val bitmap = BitmapChangeUtils.getSmallBitmap(allBitmapPath)
                        saveScrrenBitmap(bitmap)
                    }catch (e:Exception){
                        Log.i("RequestCode",e.message.toString())
                        "拍照取件失败".showToast()
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Encodes the bitmap to base64 before the files are removed. It then sends the encoded image
     * with pictureNotifyId narrowed to Int, and finally passes the app's pictures directory to
     * removeFileList.
     */
    private fun saveScrrenBitmap(bitmap: Bitmap) {
        val base64 = BitmapChangeUtils.bitmapToBase64(bitmap)
        viewModel.notifyItemPic(CollectionRequestPic(pictureNotifyId!!.toInt(),base64))
        BitmapChangeUtils.removeFileList("${requireActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES)}")
    }

    companion object {
        fun newInstance() = CallSearchFragment()
    }
}
