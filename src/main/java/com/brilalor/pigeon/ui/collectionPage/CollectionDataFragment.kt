package com.brilalor.pigeon.ui.collectionPage

import android.Manifest
import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import com.permissionx.guolindev.PermissionX
import com.permissionx.guolindev.callback.ExplainReasonCallback
import com.permissionx.guolindev.callback.ForwardToSettingsCallback
import com.permissionx.guolindev.request.ExplainScope
import com.permissionx.guolindev.request.ForwardScope
import com.brilalor.pigeon.R
import com.brilalor.pigeon.event.CollectionNoficationDate
import com.brilalor.pigeon.extension.GlobalUtil
import com.brilalor.pigeon.extension.showToast
import com.brilalor.pigeon.model.CollectionItemDetail
import com.brilalor.pigeon.model.CollectionModule
import com.brilalor.pigeon.model.ResendForStyleModelRequest
import com.brilalor.pigeon.ui.common.CollectionPicturesShowDialog
import com.brilalor.pigeon.ui.common.CollectionResendStyleDialog
import com.brilalor.pigeon.ui.common.CollectionWinnerDialog
import com.brilalor.pigeon.utils.BitmapChangeUtils
import com.brilalor.pigeon.utils.InjectorUtil
import org.greenrobot.eventbus.EventBus

open class CollectionDataFragment : NavHostFragment() {
    private lateinit var collectionItemPhoneNumber: String
    private var notifyItemId: Long = -1
    private lateinit var type: String
    private var pictureNotifyId: Long = -1
    private lateinit var evidence: String
    private val type1: String = "drwing"
    private val type3: String = "cancel"
    private val type2: String = "collection"

    var isCheckCount: Int = 0
    private var onClickFalg = true
    private val viewModel by lazy {
        ViewModelProvider(this, InjectorUtil.mAccountViewModelFactory).get(
            AccountViewModel::class.java
        )
    }

    fun getpositionCheckState(position: Int): Boolean {
        return if (viewModel.requestListModelLiveData.value?.data?.get(position)?.Checked!!) {
            isCheckCount -= 1
            true
        } else {
            false
        }
    }


    private fun changeItemDateCheck(ischeck: Boolean, position: Int) {
        viewModel.requestListModelLiveData.value?.data?.get(position)?.Checked = ischeck
    }


    fun checkStatePull(diffType: Int) {
        when (diffType) {//直接取件还是撤销取件
            1 -> isCheckCount += (diffType)
            2 -> isCheckCount -= (tempCheckCount)
        }
        MyApplication.colletionWaitCheck =
            viewModel.requestListModelLiveData.value?.data!!.size.minus(isCheckCount)
    }


    protected fun getPick(value: Long) {
        requestCall(value, type2, "")


    }

    fun unPick(value: Long) {
        requestCall(value, type3, "")

    }

    open fun requestCall(value: Long, actionType: String, string: String) {
        val tempCheckData = ArrayList<CollectionPickBoxModelRequest.Data>()
        if (actionType == type1 && string.length == 13) {
            var tempPhoneNumber = StringBuilder()
            tempPhoneNumber.append(string.substring(0, 3))
            tempPhoneNumber.append(string.substring(4, 8))
            tempPhoneNumber.append(string.substring(9, string.length))
            collectionItemPhoneNumber = tempPhoneNumber.toString()
        }
        //单独图纸回传的逻辑
        if (actionType == type1) {
            tempCheckData.add(
                CollectionPickBoxModelRequest.Data(
                    value,
                    collectionItemPhoneNumber
                )
            )
        } else {
            val tempData = viewModel.requestListModelLiveData.value?.data!!.filter { s ->
                s?.Checked == true && s?.notifyId == value
            }
            if (tempData!!.isNotEmpty()) {
                tempData.forEach {
                    with(it) {
                        tempCheckData.add(
                            CollectionPickBoxModelRequest.Data(
                                notifyId!!,
                                phone!!
                            )
                        )
                    }
                }
            } else {
                viewModel.requestListModelLiveData.value?.data!!.filter { s ->
                    s?.notifyId == value
                }.forEach {
                    with(it) {
                        tempCheckData.add(
                            CollectionPickBoxModelRequest.Data(
                                notifyId!!,
                                phone!!
                            )
                        )
                    }
                }

            }

        }
        if (tempCheckData.size != 0)
            viewModel?.requestCollection(
                CollectionPickBoxModelRequest(
                    actionType,
                    tempCheckData
                )
            )
        else
            "您没有可操作的取件箱哦~".showToast()
    }


    fun requestCarmePermission() {
        when (ContextCompat.checkSelfPermission(
            requireActivity(),
            android.Manifest.permission.CAMERA
        )) {//调取相机
            PackageManager.PERMISSION_GRANTED -> {
                BitmapChangeUtils.toggleGallery(this)
            }
            PackageManager.PERMISSION_DENIED -> {
                //权限未申请 申请权限
                PermissionX.init(this)
                    .permissions(Manifest.permission.CAMERA)
                    .onExplainRequestReason(ExplainReasonListener)
                    .onForwardToSettings(ForwardToSettingsListener)
                    .request { allGranted, _, _ ->
                        if (allGranted) {
                            BitmapChangeUtils.toggleGallery(this)
                        } else {
                            "您已拒绝相机权限,无法扫码".showToast()
                        }
                    }
            }
        }
    }

    private var tempCheckCount = 0

    private fun callPhone(phone: String) {
        if (onClickFalg) {
            CallPhoneDialog.showDialog(requireContext(), phone)
        }
    }


    object ExplainReasonListener : ExplainReasonCallback {
        override fun onExplainReason(scope: ExplainScope, deniedList: MutableList<String>) {
            scope.showRequestReasonDialog(
                deniedList,
                "云鸽需要相机授权以拍照留底",
                GlobalUtil.getString(R.string.ok),
                GlobalUtil.getString(R.string.cancel))
        }

    }

    object ForwardToSettingsListener : ForwardToSettingsCallback {
        override fun onForwardToSettings(scope: ForwardScope, deniedList: MutableList<String>) {
            scope.showForwardToSettingsDialog(
                deniedList, "云鸽需要相机授权以拍照留底",
                GlobalUtil.getString(R.string.settings),
                GlobalUtil.getString(R.string.cancel)
            )
        }

    }

    inner class ItemClickHandler : CollectionDataAdapter.setOnClickListenter {
        override fun getItemSelect(position: Int) {
            //item确认是否是可选中状态
            val ischeck = getpositionCheckState(position)
            if (ischeck == true) {
                //如果当前Item是选中的状态 
                changeItemDateCheck(!ischeck, position)
                checkStatePull(1)
            } else {
                if (isCheckCount >= 20) {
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
            if (onClickFalg) {
                //点击重发
                CollectionResendStyleDialog(
                    requireActivity(),
                    R.style.dialog,
                    itemData.phone!!,
                    itemData.content!!, object : CollectionResendStyleDialog.resendStyleClick {
                        override fun setResendClick(telPhone: String, sendWay: Int, normalState: Boolean) {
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
                lookDetailObserver(notifyId, content)
        }

        override fun getItemClollection(position: Int, notifyId: Long) {

            if (onClickFalg) {
                CollectionPicturesShowDialog(
                    activity,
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
                CollectionWinnerDialog(
                    requireActivity() as Context,
                    R.style.dialog,
                    type = 0,
                    listenter = object : CollectionWinnerDialog.onClickListenter {
                        override fun cancleColl() {
                            unPick(notifyId)
                        }
                    }).show()
            }
        }

        override fun getItemFindPicture(notifyId: Long, evidence: String) {
            if (onClickFalg) {
                //检查照片
                findItemPic(evidence)
            }
        }

        override fun getItemCall(notifyId: Long, phone: String) {
            if (onClickFalg)
                callPhone(phone)
        }

    }


    class NotifyTimeComparator<T> : Comparator<T> {
        override fun compare(o1: T, o2: T): Int {
            return compareValues(
                (o1 as CollectionItemDetail.NotifiItemDetial).notifyTime,
                (o2 as CollectionItemDetail.NotifiItemDetial).notifyTime
            )
        }

    }


    object NoticeEventClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            //点击了信息更新
            EventBus.getDefault().post(CollectionNoficationDate())
        }
    }

    object CallPhoneDismissListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            dialog?.dismiss()
        }

    }
}
