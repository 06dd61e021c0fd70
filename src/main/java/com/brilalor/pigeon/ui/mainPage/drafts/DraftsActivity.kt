/*
 * Shows the saved message drafts in a pull-to-refresh list. Drafts are read from ConfigUtil's
 * cache, sorted newest first by MsgConfigComparator and passed to DraftsAdapter. The adapter holds
 * the same list object, so sorts and removals made through either reference are seen by both. Each
 * refresh reloads the cache, shows the error view when it is empty, and redraws the list.
 */
package com.brilalor.pigeon.ui.mainPage.drafts

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import com.tendcloud.tenddata.TCAgent
import com.brilalor.pigeon.R
import com.brilalor.pigeon.extension.ConfigUtil
import com.brilalor.pigeon.extension.GlobalUtil
import com.brilalor.pigeon.model.MsgConfigModel
import com.brilalor.pigeon.ui.base.BaseActivity
import kotlinx.android.synthetic.main.activity_drafts_page.*

class DraftsActivity : BaseActivity() {
    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, DraftsActivity::class.java)
                    .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP))
        }
    }
    // Loaded when the activity is constructed; loadData replaces it with a fresh list on every
    // refresh.
    private var dataSet: ArrayList<MsgConfigModel> = ConfigUtil.loadMsgDrafts()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_drafts_page)
    }

    override fun setupViews() {
        super.setupViews()
        tvBarNavTitle.text = GlobalUtil.getString(R.string.drafts_box)
        initRecyclerView()
    }

    override fun onResume() {
        super.onResume()
        // Reports the drafts page to TCAgent while it is visible; onPause ends it under the same
        // page label.
        TCAgent.onPageStart(this,"草稿箱页")
    }

    override fun onPause() {
        super.onPause()
        TCAgent.onPageEnd(this,"草稿箱页")
    }
    override fun loadFailed(msg: String?) {
        super.loadFailed(msg)
        // Falls back to the unknown-error text when msg is null. The callback passed here does
        // nothing, so a pull to refresh is what hides the view again.
        showLoadErrorView(msg?:GlobalUtil.getString(R.string.unknown_error)) {

        }
    }
    private fun loadData() {
        dataSet = ConfigUtil.loadMsgDrafts()
        // An empty cache only shows the error view. The steps below still run, so the adapter ends
        // up holding the empty list.
        if (dataSet.isEmpty()) {
            loadFailed(getString(R.string.empty_data_tips))
        }
        (recyclerView.adapter as DraftsAdapter).dataSet = dataSet
        // Sorting after the assignment still orders the adapter's rows, because both references
        // point at the same list.
        dataSet.sortWith(MsgConfigComparator())
        recyclerView.adapter?.notifyDataSetChanged()
    }
    private fun initRecyclerView() {
        val layoutManager = LinearLayoutManager(this@DraftsActivity)
        recyclerView.layoutManager = layoutManager
        recyclerView.itemAnimator = DefaultItemAnimator()
        dataSet.sortWith(MsgConfigComparator())
        recyclerView.adapter = DraftsAdapter(this@DraftsActivity, dataSet)
        recyclerView.setHasFixedSize(true)
        refreshLayout.setOnRefreshListener {
            hideLoadErrorView()
            loadData()
            refreshLayout.closeHeaderOrFooter()
        }
        refreshLayout.autoRefresh()
        refreshLayout.setEnableLoadMore(false)

    }
}
