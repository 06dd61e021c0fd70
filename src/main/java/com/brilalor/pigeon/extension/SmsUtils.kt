/*
 * Sends a message to a list of recipients, either directly through SmsManager or by handing the
 * numbers to the default messaging app, and starts or prefills phone calls. For direct sending,
 * sendSmsBySystem asks for permissions, then manageDualSimCard counts the active SIM slots and
 * picks an SmsManager. sendSms then fills the configured template for each recipient and sends
 * every part. The SIM count and subscription IDs are read by reflection first, with public
 * SubscriptionManager calls as fallback. The permission-gated methods need a FragmentActivity as
 * context, and the direct and app paths may finish that activity once they hand off or succeed.
 */
package com.brilalor.pigeon.extension

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.provider.Telephony
import android.telephony.SmsManager
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import com.permissionx.guolindev.PermissionX
import com.brilalor.pigeon.MicroLogicApplication
import com.brilalor.pigeon.R
import com.brilalor.pigeon.model.CallNumModel
import com.brilalor.pigeon.ui.common.CommonDialog
import java.lang.reflect.InvocationTargetException

object SmsUtils {

    /**
     * The permission request is asynchronous, so this returns at once. Sending happens only later,
     * in the callback, and only when both SEND_SMS and READ_PHONE_STATE are granted. A context
     * that is not a FragmentActivity fails at the cast before anything is requested.
     */
    fun sendSmsBySystem(context: Context, phoneNums: ArrayList<CallNumModel.NUM>) {

        PermissionX.init(context as FragmentActivity)
            .permissions(Manifest.permission.SEND_SMS, Manifest.permission.READ_PHONE_STATE)
            .onExplainRequestReason { scope, deniedList ->
                scope.showRequestReasonDialog(
                    deniedList,
                    GlobalUtil.getString(R.string.request_permission_send_sms),
                    GlobalUtil.getString(R.string.ok),
                    GlobalUtil.getString(R.string.cancel)
                )
            }
            .onForwardToSettings { scope, deniedList ->
                scope.showForwardToSettingsDialog(
                    deniedList,
                    GlobalUtil.getString(R.string.request_permission_send_sms),
                    GlobalUtil.getString(R.string.settings),
                    GlobalUtil.getString(R.string.cancel)
                )
            }
            .request { allGranted, grantedList, deniedList ->
                if (allGranted) {
                    manageDualSimCard(context, phoneNums)
                } else {
                    "授权失败，请授权云鸽使用短信发送权限".showToast()
                }
            }
    }

    /**
     * Both receivers are registered before the loop so that the first sent and delivery broadcasts
     * are caught. A recipient is skipped when its number is empty or fails GlobalUtil.regexPhone.
     * Each remaining recipient gets its own filled copy of the template.
     */
    private fun sendSms(context: Context, smsManager: SmsManager, phoneNums: ArrayList<CallNumModel.NUM>) {
        //处理返回的发送状态
        val SENT_SMS_ACTION = "SENT_SMS_ACTION"
        // Both PendingIntents use request code 0 but different actions, so they stay distinct. The
        // same sentIntent is reused for every part and every recipient; the receiver handles the
        // first result and then unregisters itself.
        val sentIntent =
            PendingIntent.getBroadcast(MicroLogicApplication.getContext(), 0, Intent(SENT_SMS_ACTION), 0)
        // The receiver is registered on the application context, so it is not tied to the
        // activity's lifecycle. The activity is reached only through the captured context cast
        // inside onReceive.
        MicroLogicApplication.getContext().registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(_context: Context?, _intent: Intent?) {
                // RESULT_OK finishes the activity. Any other result code shows a failure message,
                // and the activity stays open.
                when (resultCode) {
                    Activity.RESULT_OK -> {
                        Toast.makeText(MicroLogicApplication.getContext(), "短信发送成功", Toast.LENGTH_SHORT).show()
                        (context as Activity).finish()
                    }
                    else -> Toast.makeText(MicroLogicApplication.getContext(), "短信发送失败", Toast.LENGTH_SHORT).show()
                }
                MicroLogicApplication.getContext().unregisterReceiver(this)
            }
        }, IntentFilter(SENT_SMS_ACTION))

        //处理返回的接收状态
        val DELIVERED_SMS_ACTION = "DELIVERED_SMS_ACTION"
        val deliverIntent =
            PendingIntent.getBroadcast(MicroLogicApplication.getContext(), 0, Intent(DELIVERED_SMS_ACTION), 0)
        // The delivery report is not inspected. The first delivery broadcast only removes this
        // receiver.
        MicroLogicApplication.getContext().registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(_context: Context, _intent: Intent) {
                MicroLogicApplication.getContext().unregisterReceiver(this)
            }
        }, IntentFilter(DELIVERED_SMS_ACTION))
        // The template is read once. Recipients that pass the checks all use the same template and
        // differ only in the substituted values.
        val msgConfig = GlobalUtil.MSG_CONFIG
        for (phoneNum in phoneNums) {
            if (phoneNum.phoneNum != "") {
                if (GlobalUtil.regexPhone(phoneNum.phoneNum!!)) {
                    // An empty template returns from the middle of the loop. Recipients handled
                    // before it have already been sent, later ones are skipped, and both receivers
                    // stay registered.
                    val smsSelector = msgConfig?.simContent
                    if (smsSelector.isNullOrEmpty()) {
                        "短信内容为空".showToast()
                        return
                    }

                    // fourRandomGen(4) is called once per recipient, so each message gets its own
                    // value. A null pickCode becomes the text "null", because Kotlin's toString on
                    // a nullable gives that.
                    var bodyText = smsSelector.replace(
                        "#取件码#",
                        GlobalUtil.fourRandomGen(4).toString()
                    ).replace(
                        "#包裹编号#",
                        phoneNum.pickCode.toString()
                    )
                    // With no logged-in user, or no phone on it, the safe-call chain is null and
                    // an empty text is inserted.
                    bodyText = bodyText.replace(
                        "#快递员手机号#",
                        GlobalUtil.LOGGED_IN_USER?.basic?.phone?.toString() ?: ""
                    )
                    //拆分短信内容（手机短信长度限制）
                    val divideContents = smsManager.divideMessage(bodyText)
                    // Each part is sent as a separate message with the same sentIntent and
                    // deliverIntent. For example, a body split into 3 parts for 2 recipients gives
                    // 6 sends.
                    for (text in divideContents) {
                        smsManager.sendTextMessage(phoneNum.phoneNum, null, text, sentIntent, deliverIntent)
                    }
                }
            }
        }
    }

    /**
     * Only counts of 0, 1 and 2 are handled. The when has no else branch, so any other count does
     * nothing and shows no message.
     */
    fun manageDualSimCard(context: Context, phoneNums: ArrayList<CallNumModel.NUM>) {

        when(getAvailableSimCardCount(context=context)){
            0->{
                Toast.makeText(
                    MicroLogicApplication.getContext(),
                    "发送失败,请检查本机号码是否可用",
                    Toast.LENGTH_SHORT
                ).show()
            }
            1->{
                // SmsManager.getDefault uses the device's default subscription, which also covers
                // a dual-slot phone with just one active SIM.
                val smsManager = SmsManager.getDefault()
                sendSms(context,smsManager,phoneNums)
                // This toast appears as soon as sendSms returns, before any sent broadcast
                // arrives.
                Toast.makeText(
                    MicroLogicApplication.getContext(),
                    "如果短信发送箱无记录，请检查本机号码是否可用",
                    Toast.LENGTH_SHORT
                ).show()
            }
            2->{
                // The buttons map to slots by the confirm flag. The negative button "SIM卡1" gives
                // confirm=false and slot 0, and the positive button "SIM卡2" gives confirm=true and
                // slot 1.
                CommonDialog(
                    context, R.style.dialog, "请选择使用哪个手机SIM卡发送",
                    object : CommonDialog.OnCloseListener {
                        override fun onClick(dialog: Dialog?, confirm: Boolean) {
                            if (confirm) {
                                // The first element of the reflected subscription ID array is
                                // used. When reflection returns null, the subscriptionId of the
                                // slot's active subscription info is used instead.
                                val smsManager = SmsManager.getSmsManagerForSubscriptionId(getSubId(1)?.get(0) ?: SubscriptionManager.from(context).getActiveSubscriptionInfoForSimSlotIndex(1).subscriptionId)
                                sendSms(context,smsManager,phoneNums)
                            } else {
                                val smsManager = SmsManager.getSmsManagerForSubscriptionId(getSubId(0)?.get(0) ?: SubscriptionManager.from(context).getActiveSubscriptionInfoForSimSlotIndex(0).subscriptionId)
                                sendSms(context,smsManager,phoneNums)
                            }
                            dialog?.dismiss()
                            Toast.makeText(
                                MicroLogicApplication.getContext(),
                                "如果短信发送箱无记录，请检查本机号码是否可用",
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    })
                    .setTitle("")
                    .setNegativeButton("手机SIM卡1")
                    .setPositiveButton("手机SIM卡2")
                    .show()
            }
        }
    }

    /**
     * The instance method getSubId(int) of SubscriptionManager is called through reflection. Each
     * listed reflection or cast exception is printed and turned into null, so the callers fall
     * back to the public API. Exceptions not listed here propagate.
     */
    private fun getSubId(slotId: Int): IntArray? {
        return try {
            val clz = Class.forName("android.telephony.SubscriptionManager")
            val mtd = clz.getDeclaredMethod("getSubId", Int::class.javaPrimitiveType)
            mtd.setAccessible(true)
            val subId = mtd.invoke(SubscriptionManager.from(MicroLogicApplication.getContext()), slotId)
            subId as IntArray
        } catch (e: ClassNotFoundException) {
            e.printStackTrace()
            null
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
            null
        } catch (e: NoSuchMethodException) {
            e.printStackTrace()
            null
        } catch (e: ClassCastException) {
            e.printStackTrace()
            null
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
            null
        } catch (e: InvocationTargetException) {
            e.printStackTrace()
            null
        }
    }


    /**
     * Each slot from 0 up to the reported SIM count is checked, and only slots with an active
     * subscription count. For example, 2 slots with only slot 1 active gives 1, so
     * manageDualSimCard takes the single-SIM path with the default manager. A null context fails
     * at the non-null assertion, and the result is cast to Int.
     */
    fun getAvailableSimCardCount(context: Context?): Int {
        var count = 0
        val sm = SubscriptionManager.from(context)
        //获取sim卡数
        val simNum = getSimCardCount(context!!) as Int
        for (i in 0 until simNum) {
            //SubscriptionInfo 中含有各种SIM卡的信息
            val sInfo = sm.getActiveSubscriptionInfoForSimSlotIndex(i)
            if (sInfo != null) {
                count++
            }
        }

        return count
    }

    /**
     * 获取sim卡数
     */
    private fun getSimCardCount(context: Context): Any? {
        // The public getSimCount method of the runtime TelephonyManager class is invoked through
        // reflection. On a missing method, an access error or an invocation error, the slot count
        // falls back to activeSubscriptionInfoCountMax.
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        val telephonyClass: Class<*> = telephonyManager.javaClass

        try {
            val method1 = telephonyClass.getMethod("getSimCount")
            method1.isAccessible = true //if security settings allow this
            return method1.invoke(telephonyManager)
        } catch (e: NoSuchMethodException) {
            e.printStackTrace()
        } catch (e: InvocationTargetException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }

        return SubscriptionManager.from(context).activeSubscriptionInfoCountMax
    }

    /**
     * Instead of sending, this opens a messaging app with the recipients and body already filled
     * in, so no SEND_SMS permission is requested. Only the courier phone placeholder is
     * substituted here. Any other placeholders stay in the body as literal text.
     */
    fun jumpToSMS(context: Context, phoneNums: ArrayList<CallNumModel.NUM>) {
        val msgConfig = GlobalUtil.MSG_CONFIG
        //三星用逗号分隔收件人，其余机型用分号
        val sRecipient =
            if ("Samsung".equals(Build.MANUFACTURER, ignoreCase = true)) "," else ";"
        val stringBuilder = StringBuilder()
        // Valid numbers are joined with the separator, and a trailing one is left. For example,
        // numbers A and B give "smsto:A;B;" on most devices and "smsto:A,B," on Samsung.
        for (phoneNum in phoneNums) {
            if (phoneNum.phoneNum != "") {
                if (GlobalUtil.regexPhone(phoneNum.phoneNum!!)) {
                    stringBuilder.append(phoneNum.phoneNum).append(sRecipient)
                }
            }
        }

        val uri = Uri.parse("smsto:$stringBuilder")
        val intent = Intent()
        intent.data = uri
        // When no template is configured, the sms_body extra is null.
        var smsSelector = msgConfig?.simContent
        smsSelector = smsSelector?.replace(
            "#快递员手机号#",
            GlobalUtil.LOGGED_IN_USER?.basic?.phone?.toString() ?: ""
        )
        intent.putExtra("sms_body", smsSelector)
        intent.action = Intent.ACTION_SENDTO
        val smsPackageName: String? =
            Telephony.Sms.getDefaultSmsPackage(context)
        // When the default SMS app is known, the intent is restricted to that package. Otherwise
        // the system picks a handler for ACTION_SENDTO.
        if (smsPackageName != null) {
            intent.setPackage(smsPackageName)
        }
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        // Any exception is swallowed. If startActivity fails, the current activity stays open. For
        // a non-Activity context, the app opens and the following cast then throws inside this
        // try.
        try {
            context.startActivity(intent)
            (context as Activity).finish()
        } catch (e: Exception) {
        }
    }

    /**
     * ACTION_CALL places the call right away, so CALL_PHONE is requested first through the same
     * PermissionX flow used for sending. receivePhone goes into the tel: URI unchanged.
     */
    fun directCall(context: Context, receivePhone: String) {

        PermissionX.init(context as FragmentActivity)
            .permissions(Manifest.permission.CALL_PHONE)
            .onExplainRequestReason { scope, deniedList ->
                scope.showRequestReasonDialog(
                    deniedList,
                    GlobalUtil.getString(R.string.request_permission_call_phone),
                    GlobalUtil.getString(R.string.ok),
                    GlobalUtil.getString(R.string.cancel)
                )
            }
            .onForwardToSettings { scope, deniedList ->
                scope.showForwardToSettingsDialog(
                    deniedList,
                    GlobalUtil.getString(R.string.request_permission_call_phone),
                    GlobalUtil.getString(R.string.settings),
                    GlobalUtil.getString(R.string.cancel)
                )
            }
            .request { allGranted, grantedList, deniedList ->
                if (allGranted) {
                    val intent = Intent()
                    intent.action = Intent.ACTION_CALL
                    intent.data = Uri.parse("tel:$receivePhone")
                    context.startActivity(intent)
                } else {
                    "授权失败,云鸽未获取拨号权限".showToast()
                }
            }

    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in and leaves the user to place the
     * call, so no permission request is made.
     */
    fun jumpToDial(context: Context, receivePhone: String) {
        val intent = Intent()
        intent.action = Intent.ACTION_DIAL
        intent.data = Uri.parse("tel:$receivePhone")
        context.startActivity(intent)
    }

}
