/*
 * Hosts the signature tab fragment in a container activity and posts ChangeSignatureEvent for
 * SendMsgActivity when the user leaves. onCreate recovers a fragment restored under the tag, and
 * setupViews relies on that lookup: it adds a new fragment only when none was recovered and
 * otherwise shows the existing one, so a restore does not stack a second copy. The back key and
 * the fragment's back arrow both post the same event before finishing.
 */
package com.brilalor.pigeon.ui.mainPage.tpl.signature

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.brilalor.pigeon.R
import com.brilalor.pigeon.event.ChangeSignatureEvent
import com.brilalor.pigeon.ui.base.BaseActivity
import com.brilalor.pigeon.ui.mainPage.msg.SendMsgActivity
import org.greenrobot.eventbus.EventBus

class SignatureContainerActivity :BaseActivity() {
    private val supportManager by lazy { supportFragmentManager }
    private val SIGNATURE_CONTAINER_ACTIVITY = "SIGNATURE_CONTAINER_ACTIVITY"

    /// 签名 容器
    private var signatureContentFragment: SignatureContentFragment? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only restored state can hold a fragment under this tag; on a first launch the field
        // stays null, so setupViews creates one.
        if (savedInstanceState != null) {
            signatureContentFragment = supportManager.findFragmentByTag(SIGNATURE_CONTAINER_ACTIVITY) as SignatureContentFragment?
        }
        setContentView(R.layout.activity_view_page_container)
    }

    companion object {
        fun start(context: Context) {
            // SINGLE_TOP reuses this activity when it is already on top of the task instead of
            // starting another instance.
            val i = Intent(context, SignatureContainerActivity::class.java).setFlags(
                Intent.FLAG_ACTIVITY_SINGLE_TOP)
            context.startActivity(i)
        }
    }

    /**
     * super is not called; notification() posts the event and then finishes the activity itself.
     */
    override fun onBackPressed() {
        notification()
    }

    private fun notification() {
        EventBus.getDefault().post(ChangeSignatureEvent(SendMsgActivity::class.java))
        finish()
    }

    override fun setupViews() {
        super.setupViews()
        // Hides this container's title bar; the fragment's own view holds a title_bar with its
        // back arrow.
        findViewById<View>(R.id.title_bar_ml).visibility = View.GONE
        val fts = supportManager.beginTransaction()
        if (signatureContentFragment == null) {
            signatureContentFragment = (SignatureContentFragment.newInstance())
            fts.add(R.id.tpl_page_controller,
                signatureContentFragment!! as Fragment,
                SIGNATURE_CONTAINER_ACTIVITY)
        } else {
            fts.show(signatureContentFragment!! as Fragment)
        }
        // The transaction still commits if state has already been saved, but it may be lost when
        // the activity is restored.
        fts.commitAllowingStateLoss();
    }
}
