/*
 * Lets the user pick one notification type for the shared message configuration in
 * GlobalUtil.MSG_CONFIG, then sends the result back through EventBus. In onCreate the type from
 * the launch intent is written into that configuration. setupViews then builds a one-group dataset
 * from it and hands the dataset to SelectMsgTypeAdapter, which updates the same configuration as
 * rows are tapped. The title bar's right-hand text posts a ChangeMsgTypeEvent aimed at
 * SendMsgActivity and closes the screen, while the back paths only close it. TCAgent page and
 * button events are recorded along the way.
 */
package com.brilalor.pigeon.ui.mainPage.msg.msgType

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.tendcloud.tenddata.TCAgent
import com.brilalor.pigeon.R
import com.brilalor.pigeon.event.ChangeMsgTypeEvent
import com.brilalor.pigeon.extension.GlobalUtil
import com.brilalor.pigeon.extension.setOnClickListener
import com.brilalor.pigeon.extension.visible
import com.brilalor.pigeon.model.MsgConfigModel
import com.brilalor.pigeon.ui.base.BaseActivity
import com.brilalor.pigeon.ui.common.TypefaceTextView
import com.brilalor.pigeon.ui.mainPage.msg.SendMsgActivity

import org.greenrobot.eventbus.EventBus

class SelectMsgTypeActivity : BaseActivity() {

    /**
     * Reads and writes go straight to the global GlobalUtil.MSG_CONFIG, so the adapter's
     * assignment through this property and the event posted later work on the same object; most
     * uses here apply !! and need it set before the activity starts.
     */
    var config:MsgConfigModel?
        get() {
            return GlobalUtil.MSG_CONFIG
        }
        set(value) {
            GlobalUtil.MSG_CONFIG = value
        }
    private lateinit var dataset: Array<Map<String, *>>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initParams()
        setContentView(R.layout.activity_select_msg_type)
    }

    override fun onResume() {
        super.onResume()
        TCAgent.onPageStart(this, "通知类型页面")
    }

    override fun onPause() {
        super.onPause()
        TCAgent.onPageEnd(this, "通知类型页面")
    }

    override fun setupViews() {
        super.setupViews()
        // initData must run before initRecyclerView because the adapter is built from the lateinit
        // dataset.
        initData()
        initTitleBar()
        initRecyclerView()
        initListener()
    }

    override fun onBackPressed() {
        TCAgent.onEvent(this, "通知类型-返回button")
        finish()
    }

    private fun initParams() {
        // Runs before the layout is set; a missing extra gives 0, which matches no row in
        // initData, so no row starts checked.
        config!!.msgType = intent.getIntExtra(MSG_TYPE, 0)
    }

    private fun initTitleBar() {
        val tvBarNavTitle = findViewById<TypefaceTextView>(R.id.tvBarNavTitle)
        tvBarNavTitle.text = GlobalUtil.getString(R.string.select_msg_type)
        findViewById<TextView>(R.id.tvRightText).visible()
        findViewById<TextView>(R.id.tvRightText).text = GlobalUtil.getString(R.string.ok)
        findViewById<TextView>(R.id.tvRightText).setTextColor(ContextCompat.getColor(this, R.color.default_bg_color))
        findViewById<TextView>(R.id.tvRightText).setPadding(0, 8, 32, 0)
        findViewById<TextView>(R.id.tvRightText).textSize = 14f
    }

    private fun initListener() {
        arrayOf<View?>(
            findViewById<TextView>(R.id.tvRightText),
            findViewById<ImageView>(R.id.titleBarNavigateBefore)
        ).setOnClickListener() {
            // Inside the shared click listener, this is the clicked view, compared against fresh
            // lookups of the two title-bar views.
            when (this) {
                this@SelectMsgTypeActivity.findViewById<TextView>(R.id.tvRightText) -> {
                    TCAgent.onEvent(this@SelectMsgTypeActivity, "通知类型-确定button")
                    notifyConfigChange()
                }
                this@SelectMsgTypeActivity.findViewById<ImageView>(R.id.titleBarNavigateBefore) -> {
                    // Calls the base back handling directly, so the analytics event in this
                    // class's onBackPressed is not sent when the arrow is tapped.
                    super@SelectMsgTypeActivity.onBackPressed()
                }
                else -> {
                }
            }
        }
    }

    private fun notifyConfigChange() {
        val bus = EventBus.getDefault()
        bus.post(ChangeMsgTypeEvent(SendMsgActivity::class.java, config!!))
        finish()
    }

    private fun initData() {
        // One row per supported type, where isChecked marks the row equal to the current msgType;
        // for example, msgType 4 checks only the third row.
        val typeList = arrayOf(
            mutableMapOf("title" to "短信通知", "isChecked" to (config!!.msgType == 1), "type" to 1),
            mutableMapOf("title" to "云呼通知", "isChecked" to (config!!.msgType == 3), "type" to 3),
            mutableMapOf("title" to "(短信+云呼)通知", "isChecked" to (config!!.msgType == 4), "type" to 4),
            mutableMapOf("title" to "短信通知,失败后补发云呼通知", "isChecked" to (config!!.msgType == 5), "type" to 5),
            mutableMapOf("title" to "云呼通知,失败后补发短信通知", "isChecked" to (config!!.msgType == 6), "type" to 6)
        )
        // A single group whose type 0x01 makes the adapter show radio buttons on its rows.
        dataset = arrayOf(
            mutableMapOf("title" to "选择通知类型", "type" to 0x01.toInt(), "items" to typeList)
        )
    }

    private fun initRecyclerView() {
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = SelectMsgTypeAdapter (this, config!!, dataset)
        findViewById<RecyclerView>(R.id.recyclerView).setHasFixedSize(true)
    }

    companion object  {

        private const val MSG_TYPE = "MSG_TYPE"

        fun start(context: Context, msgType: Int) {
            val intent = Intent(context, SelectMsgTypeActivity::class.java)
            intent.putExtra(MSG_TYPE, msgType)
            // SINGLE_TOP reuses this activity when it is already on top instead of stacking
            // another copy.
            context.startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP))
        }
    }
}
