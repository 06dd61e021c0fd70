/*
 * Hosts one RecordSearchContentFragment under a fixed tag and hides the inherited title bar.
 * start() packs the search type and page index into extras, and setupViews reads them back with
 * the same defaults. After recreation, onCreate finds the fragment again by its tag, so setupViews
 * shows that fragment instead of adding a new one.
 */
package com.brilalor.pigeon.ui.mainPage.record.search

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentManager
import com.brilalor.pigeon.R
import com.brilalor.pigeon.ui.base.BaseActivity

class RecordSearchContainerActivity : BaseActivity() {

    private var recordSearchContentFragment: RecordSearchContentFragment? = null
    /**
     * The fragment is added under this tag and later found by it, so both uses must share the
     * value.
     */
    private val RECORD_SEARCH_CONTENT_FRAGMENT_TAG = "RECORD_SEARCH_CONTENT_FRAGMENT_TAG"

    private val supportManager: FragmentManager by lazy {
        supportFragmentManager
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        // Without this lookup the field would stay null after recreation, and setupViews would add
        // a second fragment beside the one the system restored.
        if (savedInstanceState != null) {
            //已经存在的fragment
            recordSearchContentFragment =
                supportManager.findFragmentByTag(
                    RECORD_SEARCH_CONTENT_FRAGMENT_TAG
                ) as RecordSearchContentFragment?
        }

        setContentView(R.layout.activity_view_page_container)

    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun setupViews() {
        val view = findViewById<View>(R.id.title_bar_ml)
        view.visibility = View.GONE
        val beginTransaction = supportManager.beginTransaction()
        if (recordSearchContentFragment == null) {
            //新建fragment
            recordSearchContentFragment = RecordSearchContentFragment.newInstance(
                intent.getIntExtra(VIEW_TYPE, 0),
                intent.getIntExtra(SEARCH_TYPE, 3)
            )!!
            beginTransaction.add(
                R.id.tpl_page_controller,
                recordSearchContentFragment!!,
                RECORD_SEARCH_CONTENT_FRAGMENT_TAG
            )
        } else {
            //已经存在的Fragment
            beginTransaction.show(recordSearchContentFragment!!)
        }
        // Unlike commit, this does not throw if the state has already been saved, but the change
        // may then be lost.
        beginTransaction.commitAllowingStateLoss()
    }

    companion object {
        private const val VIEW_TYPE = "VIEW_TYPE"//打开记录搜索页 选中的page position
        private const val SEARCH_TYPE = "SEARCH_TYPE"//打开记录搜索页  搜索类型
        fun start(context: Activity, searchType: Int? = 3, viewType: Int? = 0) {
            val intent = Intent(context, RecordSearchContainerActivity::class.java)
            val bundle = Bundle()
            // The defaults apply only when an argument is left out, so an explicit null makes
            // these assertions throw.
            bundle.putInt(SEARCH_TYPE, searchType!!)

            bundle.putInt(VIEW_TYPE, viewType!!)
            intent.putExtras(bundle)
            intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            context.startActivity(intent)
            context.overridePendingTransition(R.anim.anl_push_bottom_in, R.anim.anl_push_up_out)
        }
    }


}
