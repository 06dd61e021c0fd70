/*
 * Shows the global system log list in a RecyclerView through LogAdapter, with a right bar button
 * that empties it. The list is read from GlobalUtil.SYS_LOG_LIST once, when the activity is built.
 * Clearing swaps the global for a new list and closes the screen rather than refreshing the
 * adapter. An empty list shows the load-error view with the empty-data message.
 */
package com.brilalor.pigeon.ui.minePage.user.setting.log

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brilalor.pigeon.R
import com.brilalor.pigeon.extension.GlobalUtil
import com.brilalor.pigeon.extension.setOnClickListener
import com.brilalor.pigeon.extension.visible
import com.brilalor.pigeon.model.LogModel
import com.brilalor.pigeon.ui.base.BaseActivity
import com.brilalor.pigeon.ui.common.TypefaceTextView

class LogActivity : BaseActivity() {

    /**
     * Holds the list that was global at construction; reassigning the global later leaves this
     * reference and the adapter unchanged.
     */
    private var dataSet: ArrayList<LogModel> = GlobalUtil.SYS_LOG_LIST

    companion object {
        fun start(context: Context) {
            // With FLAG_ACTIVITY_SINGLE_TOP, starting while this activity is already on top does
            // not stack a second copy.
            context.startActivity(
                Intent(
                    context,
                    LogActivity::class.java
                ).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_log_page)
        initView()
    }

    override fun loadFailed(msg: String?) {
        super.loadFailed(msg)

        // The retry block is empty, so the error view offers no reload action.
        showLoadErrorView(msg ?: GlobalUtil.getString(R.string.unknown_error)) {
        }

    }

    private fun initView() {
        findViewById<TypefaceTextView>(R.id.tvBarNavTitle).text = GlobalUtil.getString(R.string.sys_log)
        findViewById<TextView>(R.id.tvRightText).text = "清空日志"
        findViewById<TextView>(R.id.tvRightText).visible()
        // The clear button's status follows whether any entries exist.
        GlobalUtil.setViewStatus(findViewById(R.id.tvRightText), dataSet.isNotEmpty())

        findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
                LinearLayoutManager(activity)

        findViewById<RecyclerView>(R.id.recyclerView).adapter =
                LogAdapter(this, dataSet)
        findViewById<RecyclerView>(R.id.recyclerView).setHasFixedSize(true)

        setOnClickListener(findViewById<TextView>(R.id.tvRightText)) {
            GlobalUtil.SYS_LOG_LIST = arrayListOf()
            // Closing here is needed because dataSet still points at the old list after the global
            // is replaced.
            finish()
        }

        if (dataSet.isEmpty()) {
            loadFailed(getString(R.string.empty_data_tips))
        }
    }


}
