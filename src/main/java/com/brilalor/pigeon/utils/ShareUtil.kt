/*
 * Shares an invite web link to QQ, QQ Zone, WeChat, the WeChat circle or Weibo through Umeng's
 * ShareAction. The public share(activity, content, type) hands off to processShare, which maps a
 * share-type constant to a SHARE_MEDIA after checking that the needed app is installed, showing a
 * toast if it is not. QQ and QQ Zone first request a storage permission through PermissionX and
 * share only once it is granted; the other targets call umengShare directly. The content string
 * ends up as the shared link's URL.
 */
package com.brilalor.pigeon.utils

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import com.permissionx.guolindev.PermissionX
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import com.brilalor.pigeon.R
import com.brilalor.pigeon.extension.GlobalUtil.getString
import com.brilalor.pigeon.extension.GlobalUtil.isQQInstalled
import com.brilalor.pigeon.extension.GlobalUtil.isWechatInstalled
import com.brilalor.pigeon.extension.GlobalUtil.isWeiboInstalled
import com.brilalor.pigeon.extension.showToast

object ShareUtil {

    /**
     * shareType is one of the ShareUtilKt constants; a value with no branch, SHARE_MORE among
     * them, does nothing. For example, SHARE_QQZONE with QQ installed goes to
     * requestPermissionBeforeShare with QZONE.
     */
    private fun processShare(activity: Activity, shareContent: String, shareType: Int) {
        when(shareType) {
            SHARE_QQ -> {
                if (!isQQInstalled()) {
                    getString(R.string.your_phone_does_not_install_qq).showToast()
                    return
                }
                requestPermissionBeforeShare(activity, shareContent, SHARE_MEDIA.QQ)
            }
            SHARE_WECHAT -> {
                if (!isWechatInstalled()) {
                    getString(R.string.your_phone_does_not_install_wechat).showToast()
                    return
                }
                umengShare(activity, shareContent, SHARE_MEDIA.WEIXIN)
            }
            SHARE_WEIBO -> {
                if (!isWeiboInstalled()) {
                    getString(R.string.your_phone_does_not_install_weibo).showToast()
                    return
                }
                umengShare(activity, shareContent, SHARE_MEDIA.SINA)
            }
            // Uses the same QQ install check as the QQ branch, but shows a message specific to QQ
            // Zone.
            SHARE_QQZONE -> {
                if (!isQQInstalled()) {
                    getString(R.string.your_phone_does_not_install_qq_zone).showToast()
                    return
                }
                requestPermissionBeforeShare(activity, shareContent, SHARE_MEDIA.QZONE)
            }
            SHARE_WECHAT_MEMORIES -> {
                if (!isWechatInstalled()) {
                    getString(R.string.your_phone_does_not_install_wechat).showToast()
                    return
                }
                umengShare(activity, shareContent, SHARE_MEDIA.WEIXIN_CIRCLE)
            }
        } // end when
    } // end processShare

    /**
     * Sends plain text straight to one named activity of a given package. Any failure to start it,
     * such as the app not being present, is caught and reported in a toast.
     */
    private fun share(activity: Activity, shareContent: String, packageName: String, className: String){
        try {
            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "text/plain"
            intent.putExtra(Intent.EXTRA_TEXT, shareContent)
            intent.setClassName(packageName, className)
            activity.startActivity(intent)
        } catch (e: Exception) {
            getString(R.string.share_unknown_error).showToast()
        }
    }

    /**
     * Lets the user pick a target from the system chooser titled with share_to. Unlike the
     * overload above, a failure to start is not caught.
     */
    private fun share(activity: Activity, shareContent: String) {
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "text/plain"
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareContent)
        activity.startActivity(
            Intent.createChooser(shareIntent,
                getString(R.string.share_to))
        )
    }

    /**
     * Returns before any share completes, because results arrive later through the Umeng listener
     * or the permission callback.
     */
    fun share(activity: Activity, shareContent: String, shareType: Int) {
        processShare(activity, shareContent, shareType)
    }

    /**
     * Shares a fixed invite page with a fixed title, the logo thumbnail and a fixed description.
     * It reports success, failure or cancel in a long toast.
     */
    private fun umengShare(activity: Activity, shareMedia: SHARE_MEDIA) {
        val web =
            UMWeb("http://www.pigeon-invite.example/registered?channelCode=Invite")
        web.title = "邀请你注册云鸽"
        web.setThumb(UMImage(activity, R.drawable.logo_1024))
        web.description = "注册即送10条通知，充值低至2分/条"
        ShareAction(activity).setPlatform(shareMedia)
            .withMedia(web)
            .setCallback(object : UMShareListener {

                override fun onStart(platform: SHARE_MEDIA?) {
                }

                override fun onResult(platform: SHARE_MEDIA?) {
                    Toast.makeText(activity,"成功了", Toast.LENGTH_LONG).show()
                }

                override fun onError(platform: SHARE_MEDIA?, throwable: Throwable?) {
                    Toast.makeText(activity,"失败"+throwable!!.message, Toast.LENGTH_LONG).show()
                }

                override fun onCancel(platform: SHARE_MEDIA?) {
                    Toast.makeText(activity,"取消了", Toast.LENGTH_LONG).show()
                }
            }).share()
    }

    /**
     * inviteUrl receives shareContent from processShare, so the text passed to share is used as
     * the link. Only errors reach the user; start, result and cancel are ignored.
     */
    internal fun umengShare(activity: Activity, inviteUrl: String, shareMedia: SHARE_MEDIA) {
        val web = UMWeb(inviteUrl)
        web.title = "邀请你使用快递员通知神器"
        web.setThumb(UMImage(activity, R.drawable.logo_1024))
        web.description = "注册即送10条通知，1元购100条通知，充值低至2分钱!"

        ShareAction(activity).setPlatform(shareMedia)
            .withMedia(web)
            .setCallback(object : UMShareListener {

                override fun onStart(platform: SHARE_MEDIA?) {
                }

                override fun onResult(platform: SHARE_MEDIA?) {
                }

                override fun onError(platform: SHARE_MEDIA?, throwable: Throwable?) {
                    Toast.makeText(activity,"失败"+throwable!!.message, Toast.LENGTH_LONG).show()
                }

                override fun onCancel(platform: SHARE_MEDIA?) {
                }
            }).share()
    }

    /**
     * The cast requires a FragmentActivity and throws ClassCastException otherwise. PermissionX
     * shows a rationale dialog for denied permissions, and a dialog pointing to settings when they
     * can no longer be asked for; both use the storage-access message.
     */
    private fun requestPermissionBeforeShare(activity: Activity, shareContent: String, shareType: SHARE_MEDIA) {
        PermissionX.init(activity as FragmentActivity)
            .permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .onExplainRequestReason { scope, deniedList ->
                scope.showRequestReasonDialog(
                    deniedList, getString(R.string.request_permission_access_phone_storage),
                    getString(R.string.ok), getString(R.string.cancel)
                )
            }
            .onForwardToSettings { scope, deniedList ->
                scope.showForwardToSettingsDialog(
                    deniedList, getString(R.string.request_permission_access_phone_storage),
                    getString(R.string.settings), getString(R.string.cancel)
                )
            }
            .request { allGranted, grantedList, deniedList ->
                if (allGranted) {
                    // The share goes ahead only when every requested permission is granted; on
                    // denial nothing more happens and no toast appears.
                    umengShare(activity, shareContent, shareType)
                }
            }
    } // end requestPermissionBeforeShare

}
