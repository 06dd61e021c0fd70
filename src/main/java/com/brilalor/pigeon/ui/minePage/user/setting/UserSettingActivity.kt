/*
 * Shows a settings screen as a grouped list. setupViews builds the list data first and then the
 * RecyclerView, which uses UserSettingAdapter and that data. The data is a fixed list of maps, one
 * per section, and each section holds its own list of item maps. onResume and onPause report the
 * start and end of the page to TCAgent analytics.
 */
package com.brilalor.pigeon.ui.minePage.user.setting

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tendcloud.tenddata.TCAgent
import com.brilalor.pigeon.R
import com.brilalor.pigeon.extension.GlobalUtil
import com.brilalor.pigeon.ui.base.BaseActivity
import com.brilalor.pigeon.ui.common.TypefaceTextView

class UserSettingActivity : BaseActivity() {

    companion object {
        /**
         * FLAG_ACTIVITY_SINGLE_TOP keeps a second copy from being stacked when this activity is
         * already on top of the task.
         */
        fun start(context: Context) {
            context.startActivity(
                Intent(context, UserSettingActivity::class.java)
                    .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_setting)
    }

    override fun setupViews() {
        super.setupViews()
        // initDataSet must run before initView, because initView hands the lateinit dataSet to the
        // adapter, and reading it unassigned throws UninitializedPropertyAccessException.
        initDataSet()
        initView()
    }


    private fun initView() {

        findViewById<TypefaceTextView>(R.id.tvBarNavTitle).text =
            GlobalUtil.getString(R.string.user_setting)

        findViewById<RecyclerView>(R.id.recyclerView).run {
            layoutManager = LinearLayoutManager(activity)
            adapter = UserSettingAdapter(this@UserSettingActivity, dataSet)
            setHasFixedSize(true)
        }

    }


    /**
     * Each entry is one section: "section" (empty here) and "items", a list of maps that the
     * adapter reads by "title", "id" and the optional "desc". The adapter's click handling chooses
     * its action by "id".
     */
    private lateinit var dataSet: ArrayList<Map<String, *>>

    private fun initDataSet() {

        dataSet = arrayListOf(

            mapOf(
                "section" to "",
                "items" to arrayListOf(
                    mapOf(
                        "title" to "急速扫描",
                        "icon" to "ic_feiyong",
                        "id" to "qr",
                        "desc" to "限时免费"
                    )
                )
            ),

            mapOf(
                "section" to "",
                "items" to arrayListOf(
                    mapOf(
                        "title" to "关于我们",
                        "id" to "about"
                    ),
                    mapOf(
                        "title" to "隐私政策与服务协议",
                        "id" to "sec"
                    )
                )
            )
        )
    }


    override fun onResume() {
        super.onResume()
        // onResume and onPause pass the same page name so that each onPageStart has a matching
        // onPageEnd.
        TCAgent.onPageStart(this, "设置页")
    }

    override fun onPause() {
        super.onPause()
        TCAgent.onPageEnd(this, "设置页")
    }

}
