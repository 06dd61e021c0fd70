/*
 * Lets the user pick one of six pick-code numbering styles for one entry of a number list, then
 * writes the resulting code back into the shared message config. The caller launches it through
 * start(), passing the list, the entry's position, the current style as a numeric string and a
 * message type. initParams copies the list into GlobalUtil.MSG_CONFIG before the layout is set.
 * setupViews builds the option data, the list adapter and the listeners, then shows the input
 * template for the current style. On confirm, notifyConfigChange validates the counter field and
 * confirmData writes the code, optionally keeping the style as the default; an event then names
 * the screen to refresh and the activity finishes.
 */
package com.brilalor.pigeon.ui.mainPage.msg.pickCodeStyle

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brilalor.pigeon.R
import com.brilalor.pigeon.event.ChangePickCodeStyleEvent
import com.brilalor.pigeon.extension.GlobalUtil
import com.brilalor.pigeon.extension.invisible
import com.brilalor.pigeon.extension.setOnClickListener
import com.brilalor.pigeon.extension.showToast
import com.brilalor.pigeon.model.CallNumModel
import com.brilalor.pigeon.model.MsgConfigModel
import com.brilalor.pigeon.ui.base.BaseActivity
import com.brilalor.pigeon.ui.common.TypefaceTextView
import com.brilalor.pigeon.ui.mainPage.msg.SendMsgActivity
import com.brilalor.pigeon.ui.mainPage.msg.phoneScan.PhoneNumScanActivity
import org.greenrobot.eventbus.EventBus

class PickCodeStyleActivity : BaseActivity() {

    /**
     * Has no backing field: reads and writes go straight to GlobalUtil.MSG_CONFIG, so the list
     * edited here is the same object that other code reaches through that global. It must be
     * non-null before initParams runs, or the !! there throws.
     */
    var config: MsgConfigModel?
        get() = GlobalUtil.MSG_CONFIG
        set(value) {
            GlobalUtil.MSG_CONFIG = value
        }

    /**
     * Selected style, 0 to 5 for the six templates; the -1 default is replaced in initParams.
     * initViewData, the confirm handler, notifyConfigChange and confirmData all branch on it.
     */
    var style: Int? = -1
    /**
     * One group whose six items are ordered so that item index equals the style number; it is set
     * in initData and must be set before initRecyclerView reads it.
     */
    private lateinit var dataset: Array<Map<String, *>>
    /**
     * Mirrors the change_once_style switch. While it is false, confirmData also stores the style
     * and counter in GlobalUtil as defaults; while it is true, only the chosen entry changes.
     */
    var changeOnlyOnce: Boolean? = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Extras are read before the layout is set, so style and the global list are ready when
        // setupViews uses them.
        initParams()
        setContentView(R.layout.activity_pick_code_style)
    }

    override fun setupViews() {
        super.setupViews()
        // initData must run before initRecyclerView, which hands the lateinit dataset to the
        // adapter.
        initData()
        initTitleBar()
        initRecyclerView()
        initListener()
        initViewData(style!!)
    }

    //取传值
    private fun initParams() {
        // The style arrives as a string, e.g. "3" becomes 3. A missing extra throws at !!, and a
        // non-numeric one throws NumberFormatException.
        style = intent.getStringExtra(PICK_CODE_STYLE)!!.toInt()
        // Replaces the global config's list with the caller's list, so position indexes into this
        // list in confirmData.
        config = config!!.apply {
            callNumList =
                intent.getParcelableArrayListExtra(MSG_NUM_LIST)
        }
    }

    /**
     * Hides all six template layouts first so that only the one for style is visible; the layout
     * id's number is the style plus one, e.g. style 4 shows pick_code_style5. Every case from 0 to
     * 5 shows the switch, but only styles 4 and 5 show the recent shelf-number row, filled from
     * GlobalUtil.SHELF_CODE_NUM. A value outside 0..5 leaves every template hidden and the other
     * views unchanged.
     */
    @SuppressLint("SetTextI18n", "CutPasteId")
    fun initViewData(style: Int) {
        /**
         * 重置所有编码模板项
         */
        findViewById<ConstraintLayout>(R.id.pick_code_style1).visibility =
            View.GONE
        findViewById<ConstraintLayout>(R.id.pick_code_style2).visibility =
            View.GONE
        findViewById<ConstraintLayout>(R.id.pick_code_style3).visibility =
            View.GONE
        findViewById<ConstraintLayout>(R.id.pick_code_style4).visibility =
            View.GONE
        findViewById<ConstraintLayout>(R.id.pick_code_style5).visibility =
            View.GONE
        findViewById<ConstraintLayout>(R.id.pick_code_style6).visibility =
            View.GONE
        when (style) {
            0 -> {
                findViewById<ConstraintLayout>(R.id.pick_code_style1).visibility =
                    View.VISIBLE
                findViewById<Switch>(R.id.change_once_style).visibility = View.VISIBLE
                findViewById<ConstraintLayout>(R.id.recent_pick_code_area).visibility = View.GONE
                findViewById<TextView>(R.id.tv_pick_code_style_details).text = "编号"
            }
            1 -> {
                findViewById<ConstraintLayout>(R.id.pick_code_style2).visibility =
                    View.VISIBLE
                findViewById<Switch>(R.id.change_once_style).visibility = View.VISIBLE
                findViewById<ConstraintLayout>(R.id.recent_pick_code_area).visibility = View.GONE
                findViewById<TextView>(R.id.tv_pick_code_style_details).text = "日期+编号累加"
            }
            2 -> {
                findViewById<ConstraintLayout>(R.id.pick_code_style3).visibility =
                    View.VISIBLE
                findViewById<Switch>(R.id.change_once_style).visibility = View.VISIBLE
                findViewById<ConstraintLayout>(R.id.recent_pick_code_area).visibility = View.GONE
                findViewById<TextView>(R.id.tv_pick_code_style_details).text = "日期+手机尾号"
            }
            3 -> {
                findViewById<ConstraintLayout>(R.id.pick_code_style4).visibility =
                    View.VISIBLE
                findViewById<Switch>(R.id.change_once_style).visibility = View.VISIBLE
                findViewById<ConstraintLayout>(R.id.recent_pick_code_area).visibility = View.GONE
                findViewById<TextView>(R.id.tv_pick_code_style_details).text = "手机尾号+编号累加"
            }

            4 -> {
                findViewById<ConstraintLayout>(R.id.pick_code_style5).visibility =
                    View.VISIBLE
                findViewById<Switch>(R.id.change_once_style).visibility = View.VISIBLE
                findViewById<ConstraintLayout>(R.id.recent_pick_code_area).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_recent_pick_code).text =
                    GlobalUtil.SHELF_CODE_NUM
                findViewById<TextView>(R.id.tv_pick_code_style_details).text = "货架号+编号累加"
            }
            5 -> {
                findViewById<ConstraintLayout>(R.id.pick_code_style6).visibility =
                    View.VISIBLE
                findViewById<Switch>(R.id.change_once_style).visibility = View.VISIBLE
                findViewById<ConstraintLayout>(R.id.recent_pick_code_area).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_recent_pick_code).text =
                    GlobalUtil.SHELF_CODE_NUM
                findViewById<TextView>(R.id.tv_pick_code_style_details).text = "货架号+手机尾号"
            }
        }
    }

    private fun initTitleBar() {
        findViewById<TypefaceTextView>(R.id.tvBarNavTitle).text = GlobalUtil.getString(R.string.select_pick_code_style)
        findViewById<TextView>(R.id.tvRightText).invisible()
    }

    private fun initListener() {
        //应用一次和长久应用开关
        findViewById<Switch>(R.id.change_once_style).setOnCheckedChangeListener { _, isChecked ->
            changeOnlyOnce = isChecked
        }
        // One handler serves three views; the when compares the lambda's receiver by equality
        // against each freshly looked-up view to tell which one was clicked.
        setOnClickListener(
            findViewById<Button>(R.id.btn_change_pick_code_style),
            findViewById<ImageView>(R.id.titleBarNavigateBefore),
            findViewById<TextView>(R.id.tv_recent_pick_code)
        ) {
            when (this) {
                this@PickCodeStyleActivity.findViewById<Button>(R.id.btn_change_pick_code_style) -> {
                    // Shelf styles 4 and 5 need a non-empty shelf number before anything changes;
                    // the other styles go straight to validation in notifyConfigChange.
                    when (style) {
                        4 -> {
                            if (this@PickCodeStyleActivity.findViewById<EditText>(R.id.self_code_num_style5).text.isEmpty())
                                "货架号不能为空".showToast()
                            else
                                notifyConfigChange()
                        }
                        5 -> {
                            if (this@PickCodeStyleActivity.findViewById<EditText>(R.id.self_code_num_style6).text.isEmpty())
                                "货架号不能为空".showToast()
                            else
                                notifyConfigChange()
                        }
                        else -> notifyConfigChange()
                    }
                }
                // Leaving through super.onBackPressed skips confirmData, so the list and globals
                // stay as they were.
                this@PickCodeStyleActivity.findViewById<ImageView>(R.id.titleBarNavigateBefore) -> super.onBackPressed()
                this@PickCodeStyleActivity.findViewById<TextView>(R.id.tv_recent_pick_code) -> {
                    // Tapping the recent shelf number copies GlobalUtil.SHELF_CODE_NUM into the
                    // visible style's shelf field; other styles ignore the tap, and that row is
                    // only shown for styles 4 and 5.
                    when (style) {
                        5 ->
                            this@PickCodeStyleActivity.findViewById<EditText>(R.id.self_code_num_style6).setText(
                                GlobalUtil.SHELF_CODE_NUM
                            )
                        4 ->
                            this@PickCodeStyleActivity.findViewById<EditText>(R.id.self_code_num_style5).setText(
                                GlobalUtil.SHELF_CODE_NUM
                            )
                    }
                }
            }
        }

    }

    //接口告知
    private fun notifyConfigChange() {
        //所选样式的累加编号为空或不大于 0 时提示并返回
        val addUpNumId = when (style) {
            // Styles 2 and 5 have no counter field, so they map to null and skip the check below.
            0 -> R.id.add_up_num_style1
            1 -> R.id.add_up_num_style2
            3 -> R.id.add_up_num_style4
            4 -> R.id.add_up_num_style5
            else -> null
        }
        // Text that is empty or not an integer counts as 0 and is rejected, e.g. "abc" or "";
        // "0012" parses to 12 and passes.
        if (addUpNumId != null &&
            (findViewById<EditText>(addUpNumId).text.toString().toIntOrNull() ?: 0) <= 0
        ) {
            "自定义累加编号需要大于1，小于9999".showToast()
            // Returning here leaves the activity open with nothing written.
            return
        }
        // confirmData runs before the event is posted, so receivers read the updated list entry.
        confirmData()
        // MSG_TYPE 0 names SendMsgActivity and 1 names PhoneNumScanActivity as the event target,
        // together with the edited position. Any other type, including the -1 default, posts
        // nothing but still finishes.
        when (intent.getIntExtra(MSG_TYPE, -1)) {
            0 -> EventBus.getDefault().post(
                ChangePickCodeStyleEvent(
                    SendMsgActivity::class.java,
                    intent.getIntExtra(
                        MSG_POSITION, 0
                    )
                )
            )
            1 -> EventBus.getDefault().post(
                ChangePickCodeStyleEvent(
                    PhoneNumScanActivity::class.java,
                    intent.getIntExtra(
                        MSG_POSITION, 0
                    )
                )
            )
        }
        finish()
    }

    //data初始化
    private fun initData() {
        // Each item's isChecked is true only for the entry whose index equals the incoming style,
        // so exactly one item is checked when style is 0..5 and none otherwise.
        dataset = arrayOf(
            mutableMapOf(
                "title" to "编号规则",
                "items" to arrayOf(
                    mutableMapOf(
                        "title" to "编号自然累加",
                        "isChecked" to (style == 0)
                    ),
                    mutableMapOf(
                        "title" to "日期+编号累加",
                        "isChecked" to (style == 1)
                    ),
                    mutableMapOf(
                        "title" to "日期+手机尾号",
                        "isChecked" to (style == 2)
                    ),
                    mutableMapOf(
                        "title" to "手机尾号+编号累加",
                        "isChecked" to (style == 3)
                    ),
                    mutableMapOf(
                        "title" to "货架号+编号累加",
                        "isChecked" to (style == 4)
                    ),
                    mutableMapOf(
                        "title" to "货架号+手机尾号",
                        "isChecked" to (style == 5)
                    )
                )
            )
        )
    }

    //设置列表
    private fun initRecyclerView() {
        // The adapter receives the shared config and the entry position, which is the same index
        // that confirmData writes to.
        val position = intent.getIntExtra(MSG_POSITION, 0)
        findViewById<RecyclerView>(R.id.recyclerView).apply {
            //布局类型
            layoutManager = LinearLayoutManager(this@PickCodeStyleActivity)
            //设置适配器
            adapter = PickCodeStyleAdapter(this@PickCodeStyleActivity, config!!, dataset, position)
        }
        findViewById<RecyclerView>(R.id.recyclerView).setHasFixedSize(true)
    }

    /**
     * Builds the pick code for callNumList[position] from the visible template's fields, joining
     * parts with "-". Style 0 uses the counter alone, 1 date-counter, 2 date-phone tail, 3 phone
     * tail-counter, 4 shelf-counter and 5 shelf-phone tail; e.g. shelf "A3" and counter "7" give
     * "A3-7". codeNum takes the counter for styles 0, 1, 3 and 4 and is left as is for 2 and 5.
     * Styles 4 and 5 also store the shelf number in GlobalUtil.SHELF_CODE_NUM for the
     * recent-number row.
     */
    private fun confirmData() {
        // position must be a valid index in callNumList, or the writes below throw.
        val position = intent.getIntExtra(MSG_POSITION, 0)
        config!!.apply {
            when (style) {
                0 -> {
                    callNumList!![position].pickCode =  findViewById<EditText>(R.id.add_up_num_style1).text.toString()
                    callNumList!![position].codeNum = findViewById<EditText>(R.id.add_up_num_style1).text.toString()
                }
                1 -> {
                    callNumList!![position].pickCode = findViewById<EditText>(R.id.date_style2).text.toString() +"-"+ findViewById<EditText>(R.id.add_up_num_style2).text.toString()
                    callNumList!![position].codeNum = findViewById<EditText>(R.id.add_up_num_style2).text.toString()
                }
                2 -> {
                    callNumList!![position].pickCode = findViewById<EditText>(R.id.date_style3).text.toString() +"-"+ findViewById<TextView>(R.id.phone_num_style3).text.toString()
                }
                3 -> {
                    callNumList!![position].pickCode = findViewById<TextView>(R.id.phone_num_style4).text.toString()+"-"+ findViewById<EditText>(R.id.add_up_num_style4).text
                    callNumList!![position].codeNum = findViewById<EditText>(R.id.add_up_num_style4).text.toString()
                }
                4 -> {
                    callNumList!![position].pickCode =
                        findViewById<EditText>(R.id.self_code_num_style5).text.toString()
                            .plus("-").plus(findViewById<EditText>(R.id.add_up_num_style5).text)
                    GlobalUtil.SHELF_CODE_NUM =
                        findViewById<EditText>(R.id.self_code_num_style5).text.toString()
                    callNumList!![position].codeNum =
                        findViewById<EditText>(R.id.add_up_num_style5).text.toString()
                }
                5 -> {
                    callNumList!![position].pickCode =
                        findViewById<EditText>(R.id.self_code_num_style6).text.toString()
                            .plus("-").plus(findViewById<TextView>(R.id.phone_num_style6).text)
                    GlobalUtil.SHELF_CODE_NUM =
                        findViewById<EditText>(R.id.self_code_num_style6).text.toString()
                }
            }
            // Unless the apply-once switch is on, the style becomes the stored default in string
            // form, e.g. 3 becomes "3".
            if (changeOnlyOnce == false) {
                GlobalUtil.PICK_CODE_STYLE = style.toString()
                // Only for message type 0, the styles with a counter reseed PICK_CODE_NUM and
                // USED_PICK_CODE_NUM from the counter field and regenerate the last entry's code
                // with GlobalUtil.getPickCode(false); styles 2 and 5 leave that entry alone. The
                // list must be non-empty here, and when position is the last index, the values
                // written above for that entry are replaced.
                if (intent.getIntExtra(MSG_TYPE, -1) == 0) {
                    when (style) {
                        0 -> {
                            GlobalUtil.PICK_CODE_NUM =
                                findViewById<EditText>(R.id.add_up_num_style1).text.toString()
                            GlobalUtil.USED_PICK_CODE_NUM =
                                findViewById<EditText>(R.id.add_up_num_style1).text.toString()
                            callNumList!![callNumList!!.size - 1].codeNum =
                                GlobalUtil.getPickCode(false)
                            callNumList!![callNumList!!.size - 1].pickCode =
                                callNumList!![callNumList!!.size - 1].codeNum
                        }
                        1 -> {
                            GlobalUtil.PICK_CODE_NUM =
                                findViewById<EditText>(R.id.add_up_num_style2).text.toString()
                            GlobalUtil.USED_PICK_CODE_NUM =
                                findViewById<EditText>(R.id.add_up_num_style2).text.toString()
                            callNumList!![callNumList!!.size - 1].codeNum =
                                GlobalUtil.getPickCode(false)
                            // The last entry keeps the same date prefix as the edited one,
                            // followed by the regenerated counter after the dash.
                            callNumList!![callNumList!!.size - 1].pickCode =
                                findViewById<EditText>(R.id.date_style2).text
                                    .toString().plus("-").plus(callNumList!![callNumList!!.size - 1].codeNum)
                        }
                        3 -> {
                            GlobalUtil.PICK_CODE_NUM =
                                findViewById<EditText>(R.id.add_up_num_style4).text.toString()
                            GlobalUtil.USED_PICK_CODE_NUM =
                                findViewById<EditText>(R.id.add_up_num_style4).text.toString()
                            callNumList!![callNumList!!.size - 1].codeNum =
                                GlobalUtil.getPickCode(false)
                            callNumList!![callNumList!!.size - 1].pickCode =
                                findViewById<TextView>(R.id.phone_num_style4).text.toString()
                                    .plus("-").plus(callNumList!![callNumList!!.size - 1].codeNum)
                        }
                        4 -> {
                            GlobalUtil.PICK_CODE_NUM =
                                findViewById<EditText>(R.id.add_up_num_style5).text.toString()
                            GlobalUtil.USED_PICK_CODE_NUM =
                                findViewById<EditText>(R.id.add_up_num_style5).text.toString()
                            callNumList!![callNumList!!.size - 1].codeNum =
                                GlobalUtil.getPickCode(false)
                            callNumList!![callNumList!!.size - 1].pickCode =
                                findViewById<EditText>(R.id.self_code_num_style5).text
                                    .toString().plus("-").plus(callNumList!![callNumList!!.size - 1].codeNum)
                        }
                    }

                }
            }
            // Writes the edited object back to GlobalUtil.MSG_CONFIG through the property setter.
            config = this
        }
    }

    companion object {
        private const val MSG_POSITION = "MSG_POSITION"
        private const val MSG_NUM_LIST = "MSG_NUM_LIST"
        /**
         * The key string differs from the constant's name; both start() and initParams read it
         * only through the constant.
         */
        private const val PICK_CODE_STYLE = "MSG_PICK_CODE_STYLE"
        private const val MSG_TYPE = "MSG_TYPE"

        /**
         * Packs the position, list, style string and message type under the private keys that
         * initParams, initRecyclerView, confirmData and notifyConfigChange read back. setFlags
         * replaces any flags already on the intent with FLAG_ACTIVITY_SINGLE_TOP instead of adding
         * to them.
         */
        fun start(
            context: Context,
            position: Int,
            numList: ArrayList<CallNumModel.NUM>,
            pickCodeStyle: String,
            msgType: Int
        ) {
            val intent = Intent(context, PickCodeStyleActivity::class.java)
            intent.putExtra(MSG_POSITION, position)
            intent.putParcelableArrayListExtra(MSG_NUM_LIST, numList)
            intent.putExtra(PICK_CODE_STYLE, pickCodeStyle)
            intent.putExtra(MSG_TYPE, msgType)
            context.startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP))
        }
    }
}
