/*
 * Hosts the SMS template list screen inside a container layout and tells the message-sending
 * screen when the user leaves. start launches it with a page type extra, and onCreate reads that
 * extra. After a restore, onCreate also recovers the existing SmsTplFragment by tag, so setupViews
 * shows it instead of adding another under the same tag. The title-bar back arrow and the system
 * back key both stop the shared GlobalUtil media player and audio timer, post a ChangeTplEvent
 * aimed at SendMsgActivity and finish.
 */
package com.brilalor.pigeon.ui.mainPage.tpl

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.fragment.app.FragmentManager

import com.brilalor.pigeon.R
import com.brilalor.pigeon.event.ChangeTplEvent
import com.brilalor.pigeon.event.RefreshEvent
import com.brilalor.pigeon.extension.GlobalUtil
import com.brilalor.pigeon.ui.base.BaseActivity
import com.brilalor.pigeon.ui.common.TypefaceTextView
import com.brilalor.pigeon.ui.mainPage.msg.SendMsgActivity
import com.brilalor.pigeon.ui.mainPage.tpl.smsTpl.SmsTplFragment

import org.greenrobot.eventbus.EventBus

class MLMsgTplActivity : BaseActivity() {

    /**
     * Intent extra key; it must match the literal used in start, or initParams falls back to 0.
     */
    private val VIEW_TYPE = "VIEW_TYPE"
    private var viewType: Int = 0
    private var mlMsgTplFragment: MLMsgTplFragment? = null
    private var smsTplFragment: SmsTplFragment? = null

    companion object {

        /**
         * @param context 上下文
         * @param viewType 页面类型
         */
        fun start(context: Context, viewType: Int) {
            val intent = Intent(context, MLMsgTplActivity::class.java)
            intent.putExtra("VIEW_TYPE", viewType)
            // FLAG_ACTIVITY_SINGLE_TOP makes Android deliver the intent to an instance already on
            // top of the task instead of creating a second one.
            context.startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP))
        }
    }

    val MLMSGTPLFRAGMENT_TAG = "MLMSGTPLFRAGMENT_TAG"
    val SMSTPI_TAG = "SMSTPI_TAG"

    private val fm: FragmentManager by lazy { supportFragmentManager }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initParams()
        if (savedInstanceState != null) {
            // The fragment manager restores added fragments itself, so the reference is fetched
            // again here. The show-or-add check in setupViews then reuses it rather than adding a
            // duplicate.
            smsTplFragment = fm.findFragmentByTag(SMSTPI_TAG) as SmsTplFragment
        }
        setContentView(R.layout.activity_view_page_container)
    }

    private fun initParams() {
        viewType = intent.getIntExtra(VIEW_TYPE, 0)
    }

    override fun setupViews() {
        val titleBar = findViewById<View>(R.id.title_bar_ml)
        titleBar.visibility = View.VISIBLE
        val titleBarNavTitle = findViewById<TypefaceTextView>(R.id.tvBarNavTitle)
        titleBarNavTitle.text = GlobalUtil.getString(R.string.ml_msg_tpl)
        val titleBarNavigateBefore = findViewById<ImageView>(R.id.titleBarNavigateBefore)
        titleBarNavigateBefore.setOnClickListener {
            GlobalUtil.mediaPlayer.stop()
            GlobalUtil.audioPlayTimer.cancel()
            notifyConfigChange()
        }
        val transition = fm.beginTransaction()
        if (smsTplFragment == null) {
            smsTplFragment = SmsTplFragment()
            transition.add(R.id.tpl_page_controller, smsTplFragment!!, SMSTPI_TAG)
        } else {
            transition.show(smsTplFragment!!)
        }
        // Commits even if state was already saved, so the page is still attached if this runs
        // after onSaveInstanceState.
        transition.commitAllowingStateLoss()
        EventBus.getDefault().post(RefreshEvent(SmsTplFragment::class.java))
    }


    override fun onBackPressed() {
        super.onBackPressed()
        GlobalUtil.mediaPlayer.stop()
        GlobalUtil.audioPlayTimer.cancel()
        notifyConfigChange()
    }

    private fun notifyConfigChange() {
        /**
         * 通知 SendMsgActivity 配置已经更换
         **/
        EventBus.getDefault().post(ChangeTplEvent(SendMsgActivity::class.java))
        finish()
    }
}
