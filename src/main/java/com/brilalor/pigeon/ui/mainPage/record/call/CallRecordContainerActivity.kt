/*
 * Hosts the call record screen: a title bar with back and search buttons above one
 * CallRecordContentFragment in the page container. The fragment is kept under a fixed tag. After
 * recreation, onCreate retrieves the instance the FragmentManager restored, and setupViews shows
 * it instead of adding another. Search opens RecordSearchContainerActivity with the value 3.
 */
package com.brilalor.pigeon.ui.mainPage.record.call

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentManager
import com.tendcloud.tenddata.TCAgent
import com.brilalor.pigeon.R
import com.brilalor.pigeon.extension.GlobalUtil
import com.brilalor.pigeon.extension.dp2px
import com.brilalor.pigeon.extension.setOnClickListener
import com.brilalor.pigeon.ui.base.BaseActivity
import com.brilalor.pigeon.ui.mainPage.record.search.RecordSearchContainerActivity
import kotlinx.android.synthetic.main.activity_view_page_container.*

class CallRecordContainerActivity : BaseActivity() {

    companion object {
        fun start(context: Context) {
            val starter = Intent(context, CallRecordContainerActivity::class.java)
                .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            context.startActivity(starter)
        }
    }

    private var callRecordContentFragment: CallRecordContentFragment? = null
    private val CALL_RECORD_CONTENT_FRAGMENT_TAG = "CALL_RECORD_CONTENT_FRAGMENT_TAG"

    private val fragmentManager: FragmentManager by lazy {
        supportFragmentManager
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A restored fragment exists only on recreation. A null lookup result leaves the field
        // null, and setupViews then adds a new fragment.
        if (savedInstanceState != null) {
            callRecordContentFragment =
                fragmentManager.findFragmentByTag(CALL_RECORD_CONTENT_FRAGMENT_TAG) as CallRecordContentFragment?
        }
        setContentView(R.layout.activity_view_page_container)
    }

    override fun onResume() {
        super.onResume()
        TCAgent.onPageStart(this, "云呼记录页")
    }

    override fun onPause() {
        super.onPause()
        TCAgent.onPageEnd(this, "云呼记录页")
    }

    override fun setupViews() {
        super.setupViews()
        title_bar_ml.visibility = View.VISIBLE
        val ft = fragmentManager.beginTransaction()
        // On first creation a new fragment is added under the tag. Otherwise the restored one is
        // shown, so it is not added to the container a second time.
        if (callRecordContentFragment == null) {
            callRecordContentFragment = CallRecordContentFragment.newInstance()
            ft.add(
                R.id.tpl_page_controller,
                callRecordContentFragment!!,
                CALL_RECORD_CONTENT_FRAGMENT_TAG
            )
        } else {
            ft.show(callRecordContentFragment!!)
        }
        // Allowing state loss lets the commit go through even if it runs after the state has been
        // saved, at the cost that the transaction may not survive a restore.
        ft.commitAllowingStateLoss()
        initTitleBar()
        initListener()
    }

    private fun initTitleBar() {
        tvBarNavTitle.text = GlobalUtil.getString(R.string.call_record)
        ivNavigateEnd.setImageDrawable(getDrawable(R.drawable.ic_search))
        // Adds 12 dp of padding on each side, converted to pixels, which shrinks the search icon
        // within its view.
        ivNavigateEnd.setPadding(12f.dp2px(), 12f.dp2px(), 12f.dp2px(), 12f.dp2px())
        ivNavigateEnd.visibility = View.VISIBLE
    }

    private fun initListener() {
        setOnClickListener(
            titleBarNavigateBefore,
            ivNavigateEnd
        ) {
            when (this) {
                titleBarNavigateBefore -> finish()
                ivNavigateEnd -> RecordSearchContainerActivity.start(this@CallRecordContainerActivity, 3)
            }
        }
    }
}
