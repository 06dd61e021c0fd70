/*
 * Shows the message statistics screen as a host activity holding a single
 * MsgStatiscContentFragment, with the title bar hidden. On first creation setupViews adds the
 * fragment under a fixed tag. After a state restore, onCreate looks the fragment up by that tag,
 * so setupViews shows it instead of adding a duplicate. onResume and onPause report page start and
 * end to TCAgent under one page name.
 */
package com.brilalor.pigeon.ui.mainPage.statisc

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentManager
import com.tendcloud.tenddata.TCAgent
import com.brilalor.pigeon.R
import com.brilalor.pigeon.ui.base.BaseActivity

class MsgStatiscContentActivity : BaseActivity() {

    companion object {
        fun start(context: Context) {
            // With FLAG_ACTIVITY_SINGLE_TOP, starting this screen while it is already on top
            // reuses that instance rather than stacking another.
            context.startActivity(Intent(context, MsgStatiscContentActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A non-null bundle means the fragment manager already restored the fragment, so it is
        // found by tag here rather than created again.
        if(savedInstanceState != null){
            msgStatiscContentFragment = fragmentManager.findFragmentByTag(MSG_STATISC_CONTENT_TAG_TAG) as MsgStatiscContentFragment?
        }
        setContentView(R.layout.activity_view_page_container)
    }

    override fun onResume() {
        super.onResume()
        // The page name must match the one passed to onPageEnd so TCAgent can pair the two calls.
        TCAgent.onPageStart(this, "短信统计")
    }

    override fun onPause() {
        super.onPause()
        TCAgent.onPageEnd(this, "短信统计")
    }

    private var msgStatiscContentFragment: MsgStatiscContentFragment? = null
    private val MSG_STATISC_CONTENT_TAG_TAG = "MSG_STATISC_CONTENT_TAG"
    /**
     * The fragment manager is lazy because the activity's supportFragmentManager is only read once
     * the activity is running.
     */
    private val fragmentManager: FragmentManager by lazy { this@MsgStatiscContentActivity.supportFragmentManager }

    override fun setupViews() {
        findViewById<View>(R.id.title_bar_ml).visibility = View.GONE
        fragmentManager.beginTransaction().apply {
            if (msgStatiscContentFragment == null) {
                msgStatiscContentFragment = MsgStatiscContentFragment.newInstance()
                add(R.id.tpl_page_controller, msgStatiscContentFragment!!, MSG_STATISC_CONTENT_TAG_TAG)
            } else {
                show(msgStatiscContentFragment!!)
            }
            // The commit can still succeed after state has been saved, at the cost of possibly
            // losing this transaction on restore.
            commitAllowingStateLoss()
        }
    }


}
