/*
 * Backs a two-group RecyclerView for composing one send. Group 0 holds setting rows (notification
 * type, template text, signature); group 1 holds one row per entry in msgConfig.callNumList, and
 * the last entry is always the blank row where the next number is typed. All edits write into the
 * shared msgConfig and are mirrored to GlobalUtil.MSG_CONFIG, while template-length checks post
 * RefreshSendMessageViewEvent with a true or false flag. A number edit is a two-step round trip:
 * insertPhoneNum snapshots the row's views and calls the listener, then setItemPhoneNumIsNewState
 * replays that snapshot into insertPhoneNumData. Because of this, the snapshot must exist before
 * the second call.
 */
package com.brilalor.pigeon.ui.mainPage.msg

import android.app.AlertDialog
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter
import com.donkingliang.groupedadapter.holder.BaseViewHolder
import com.tendcloud.tenddata.TCAgent
import com.brilalor.pigeon.R
import com.brilalor.pigeon.event.RefreshSendMessageViewEvent
import com.brilalor.pigeon.extension.GlobalUtil
import com.brilalor.pigeon.extension.setOnClickListener
import com.brilalor.pigeon.extension.showToast
import com.brilalor.pigeon.model.CallNumModel
import com.brilalor.pigeon.model.MsgConfigModel
import com.brilalor.pigeon.ui.mainPage.msg.msgType.SelectMsgTypeActivity
import com.brilalor.pigeon.ui.mainPage.tpl.MLMsgTplActivity
import com.brilalor.pigeon.ui.mainPage.tpl.signature.SignatureContainerActivity
import com.brilalor.pigeon.utils.SoftKeyBoardListener
import com.brilalor.pigeon.utils.asr.BaiduASRTool
import java.util.regex.Matcher
import java.util.regex.Pattern
import kotlin.jvm.internal.Ref
import org.greenrobot.eventbus.EventBus

/**
 * The context must be a SendMsgActivity. The asrTool initializer casts it, so any other context
 * throws at construction.
 */
class SendMsgAdapter(context: Context?, msgConfig: MsgConfigModel) :
    GroupedRecyclerViewAdapter(context) {

    /**
     * This is the single model every row reads and mutates in place. Callers that replace it
     * should refresh the adapter so the row counts from getChildrenCount match.
     */
    var msgConfig: MsgConfigModel = msgConfig
    val asrTool: BaiduASRTool = BaiduASRTool(context as SendMsgActivity)
    /**
     * Rows are only appended while callNumList.size is below this value. The list therefore
     * reaches at most 30 entries, the last being the blank input row.
     */
    val numLimit = 30
    /**
     * This starts as the template content and throws if the content is null. The editable
     * template's watcher overwrites it, and the SMS-only preview shows this value rather than the
     * template.
     */
    var savedMsg = msgConfig.smsAndCallTpl?.content!!
    /**
     * When true, binding the last phone row marks its voice button selected and points asrTool's
     * callbacks at that row's input.
     */
    var isVoiceInput = false
    /**
     * This is a re-entry guard for the template watcher. afterTextChanged calls setText itself,
     * which fires the watcher again, and the flag turns that nested call into a no-op.
     */
    var editTextFlag = false
    /**
     * The current* fields form the snapshot written by insertPhoneNum and read by
     * setItemPhoneNumIsNewState. They stay at their defaults (0, null, false) until the first
     * insertPhoneNum call.
     */
    var currentChildPosition = 0
    var currentGroupPosition = 0
    var currentHasNumGroup: Group? = null
    var currentInputGroup: Group? = null
    var currentInputPhoneText: EditText? = null
    var currentIsRepeat = false
    companion object {
        private const val TAG = "SendMsgAdapter"
    }

    var context: Context? = context
    /**
     * This callback receives the number passed to insertPhoneNum. The save into msgConfig happens
     * only when setItemPhoneNumIsNewState is called afterwards.
     */
    interface getItemPhoneNumListenter {
        fun itemPhoneNum(phoneNum: String)
    }
    private var itemPhoneNumListenter: getItemPhoneNumListenter? = null

    /**
     * Only one listener is held, and each call replaces the previous one.
     */
    fun setItemPhoneNumListenter(itemPhoneNumListenter: getItemPhoneNumListenter) {
        this.itemPhoneNumListenter = itemPhoneNumListenter
    }

    /**
     * This replays the row state saved by insertPhoneNum, adding only the isNewPhone flag. Without
     * an earlier insertPhoneNum, the !! on the null group and EditText fields throws.
     */
    fun setItemPhoneNumIsNewState(phoneNum: String, isNewPhone: Boolean) {
        insertPhoneNumData(
            currentChildPosition,
            currentGroupPosition,
            phoneNum,
            currentInputGroup!!,
            currentHasNumGroup!!,
            currentInputPhoneText!!,
            currentIsRepeat,
            isNewPhone
        )
    }

    override fun getFooterLayout(viewType: Int): Int = R.layout.layout_send_msg_tb_section_footer

    /**
     * Group 0 uses type 0 for its rows except row 1, which takes msgType itself. Group 1 uses 2.
     * For example, msgType 4 makes group 0 row 1 type 4, which getChildLayout maps to the
     * read-only template layout.
     */
    override fun getChildViewType(groupPosition: Int, childPosition: Int): Int {
        if (groupPosition == 0) {
            if (childPosition == 1) {
                return msgConfig.msgType!!
            }
            return 0
        } else {
            return 2
        }
    }

    override fun hasFooter(groupPosition: Int): Boolean {
        return groupPosition == 0
    }

    override fun onBindFooterViewHolder(
        holder: BaseViewHolder?,
        groupPosition: Int) {

    }

    override fun getGroupCount(): Int = 2

    override fun getHeaderLayout(viewType: Int): Int = R.layout.layout_send_msg_tb_section

    /**
     * Type 0 is the plain label row and 1 is the editable template (SMS only). Types 3–6 are the
     * read-only template, and anything else, including 2 from group 1, gets the phone-entry
     * layout.
     */
    override fun getChildLayout(viewType: Int): Int = when {
        viewType == 0 -> R.layout.layout_send_msg_tb_item_a
        viewType == 1 -> R.layout.layout_sms_tpl_edit
        viewType == 3 || viewType == 4 || viewType == 5 || viewType == 6 -> R.layout.layout_sms_tpl_edit_unable
        else -> R.layout.layout_add_phone
    }

    /**
     * Group 0 normally has three rows: type, template and signature. msgType 3 drops the signature
     * row, leaving two. Group 1 counts every list entry, including the trailing blank row.
     */
    override fun getChildrenCount(groupPosition: Int): Int {
        if (groupPosition == 0) {
            msgConfig.msgType?.let {
                return if (it == 3) 2 else 3
            }
            return 3
        } else {
            return msgConfig.callNumList!!.size
        }
    }

    /**
     * Only group 1 has a header. Its count subtracts one for the blank input row, so a list of 4
     * entries shows 3 entered.
     */
    override fun hasHeader(groupPosition: Int): Boolean = groupPosition != 0

    override fun onBindHeaderViewHolder(holder: BaseViewHolder?, groupPosition: Int) {
        if (groupPosition == 1) {
            if (holder != null) {
                holder.setText(R.id.has_input_num_label, "已输入 ${msgConfig.callNumList!!.size - 1} 条")
            }
        }
    }

    override fun onBindChildViewHolder(
        holder: BaseViewHolder?, groupPosition: Int,
        childPosition: Int
    ) {
        when (groupPosition) {
            0 -> {
                when (childPosition) {
                    0 -> {
                        if (holder != null) {
                            holder.setText(R.id.title_label, "通知类型")
                        }
                        // These are the labels for the known msgType codes. A code missing from
                        // the map, such as 2, gives a null label.
                        val map = mapOf(
                            Pair(1, "短信"),
                            Pair(3, "云呼"),
                            Pair(4, "短信+云呼"),
                            Pair(5, "短信通知,失败后补发云呼通知"),
                            Pair(6, "云呼通知,失败后补发短信通知")
                        )
                        if (holder != null) {
                            holder.setText(R.id.name_label, map[msgConfig.msgType])
                        }

                        // The tap passes the current msgType to the type picker and throws if
                        // msgType is null.
                        holder?.itemView?.setOnClickListener {
                            context?.let {
                                TCAgent.onEvent(context, "发送短信-通知类型button")
                                SelectMsgTypeActivity.start(it, msgConfig.msgType!!)
                            }
                        }
                    }
                    // msgType 1 gets the editable template branch below. Every other type shows
                    // the template read-only.
                    1 -> {
                        //类型
                        if (msgConfig.msgType != 1) {
                            val smsContentText =
                                holder?.itemView?.findViewById<TextView>(R.id.smsContentText)
                            // The counter is the raw content length plus
                            // GlobalUtil.calculateKeyWordsCount of the content, shown against 128.
                            // For example, 60 characters with a keyword count of 10 shows
                            // "70/128".
                            smsContentText?.setText(GlobalUtil.formatSmsTpl(msgConfig.smsAndCallTpl?.content.toString()))
                            val keyWords = GlobalUtil.calculateKeyWordsCount((msgConfig.smsAndCallTpl?.content.toString()))
                            holder?.setText(R.id.smsWordsLimitText, ((msgConfig.smsAndCallTpl?.content?.length!! + keyWords).toString() + "/128"))


                            val useTplBtn = holder?.itemView?.findViewById<TextView>(R.id.useTplBtn)
                            val previewTplBtn = holder?.itemView?.findViewById<TextView>(R.id.previewTplBtn)
                            var noteLabel = holder?.itemView?.findViewById<TextView>(R.id.noteLabel)

                            // Types 3 and 6 measure the template alone. The note appears above 70,
                            // and at 134 or more its text becomes the hard-limit message. Each
                            // bind posts exactly one RefreshSendMessageViewEvent, true when at or
                            // over the limit.
                            if (msgConfig.msgType == 3 || msgConfig.msgType == 6) {
                                noteLabel?.isVisible = msgConfig.smsAndCallTpl?.content?.length!! + keyWords > 70
                                noteLabel?.setText("内容超过 70 字，计费 2 条")

                                if ((msgConfig.smsAndCallTpl?.content?.length!! + keyWords) >= 134) {
                                    noteLabel?.setText("内容不能超过134个字")
                                    val refreshSendMessageViewEvent = RefreshSendMessageViewEvent(SendMsgActivity::class.java,true)
                                    EventBus.getDefault().post(refreshSendMessageViewEvent)
                                }else{
                                    val refreshSendMessageViewEvent = RefreshSendMessageViewEvent(SendMsgActivity::class.java,false)
                                    EventBus.getDefault().post(refreshSendMessageViewEvent)
                                }
                            } else if (msgConfig.msgType == 4 || msgConfig.msgType == 5) {
                                noteLabel?.isVisible = (msgConfig.smsAndCallTpl?.content?.length!! + keyWords + msgConfig.signature?.content?.length!! + 2) > 70
                                noteLabel?.setText("内容超过 70 字，计费 2 条")

                                if ((msgConfig.smsAndCallTpl?.content?.length!! + keyWords + msgConfig.signature?.content?.length!! + 2) >= 134) {
                                    noteLabel?.setText("内容+签名不能超过134个字")
                                    val refreshSendMessageViewEvent = RefreshSendMessageViewEvent(SendMsgActivity::class.java,true)
                                    EventBus.getDefault().post(refreshSendMessageViewEvent)
                                }else{
                                    val refreshSendMessageViewEvent = RefreshSendMessageViewEvent(SendMsgActivity::class.java,false)
                                    EventBus.getDefault().post(refreshSendMessageViewEvent)
                                }
                            }

                            // The clicked view is the lambda receiver, so buttons are told apart
                            // by identity. this.context is the view's context and must be a
                            // SendMsgActivity.
                            setOnClickListener(useTplBtn, previewTplBtn) {
                                if (this == useTplBtn) {
                                    TCAgent.onEvent(this.context, "发送短信-换模板button")
                                    MLMsgTplActivity.start(context = this.context as SendMsgActivity, viewType = 0)
                                } else if (this == previewTplBtn) {
                                    TCAgent.onEvent(this.context, "发送短信-预览button")
                                    // The 3/6 preview shows the template alone, while the 4/5
                                    // preview prefixes the bracketed signature. No other type
                                    // opens a dialog here.
                                    if (msgConfig.msgType == 3 || msgConfig.msgType == 6) {
                                        GlobalUtil.showAlertDialog(
                                            this.context,
                                            "短信预览",
                                            msgConfig.smsAndCallTpl?.content + "\n-----------------------\n" + "短信内容70字以内，按一条短信计费。",
                                            "知道了", "", true, {}, {}
                                        )
                                    } else if (msgConfig.msgType == 4 || msgConfig.msgType == 5) {
                                        GlobalUtil.showAlertDialog(
                                            this.context,
                                            "短信预览",
                                            "「" + msgConfig.signature?.content + "」" + msgConfig.smsAndCallTpl?.content + "\n-----------------------\n" + "（短信签名+短信内容）70字以内，按一条短信计费。",
                                            "知道了", "", true, {}, {}
                                        )
                                    }
                                }
                            }
                        } else {
                            // The watcher from an earlier bind is kept in the view's tag. It is
                            // removed before setText, so the new text does not run the old watcher
                            // and watchers do not pile up on a recycled view.
                            val smsContentText =
                                holder?.itemView?.findViewById<TextView>(R.id.smsContentText)
                            (smsContentText?.tag as? TextWatcher)?.let { smsContentText.removeTextChangedListener(it) }
                            smsContentText?.setText(GlobalUtil.formatSmsTpl(msgConfig.smsAndCallTpl?.content.toString()))
                            val keyWords = GlobalUtil.calculateKeyWordsCount((msgConfig.smsAndCallTpl?.content.toString()))
                            holder?.setText(R.id.smsWordsLimitText, ((msgConfig.smsAndCallTpl?.content?.length!! + keyWords).toString() + "/128"))


                            val useTplBtn = holder?.itemView?.findViewById<TextView>(R.id.useTplBtn)
                            val previewTplBtn = holder?.itemView?.findViewById<TextView>(R.id.previewTplBtn)
                            var noteLabel = holder?.itemView?.findViewById<TextView>(R.id.noteLabel)

                            val clearSmsContentText = holder?.itemView?.findViewById<TextView>(R.id.clearSmsContentText)

                            // Clearing sets the text to empty, which runs the watcher below. Empty
                            // text differs from the template, so the send switches to sendBy 1.
                            setOnClickListener(useTplBtn, clearSmsContentText, previewTplBtn) {
                                if (this == clearSmsContentText) {
                                    TCAgent.onEvent(this.context, "发送短信-清空button")
                                    smsContentText?.text = ""
                                } else if (this == useTplBtn) {
                                    TCAgent.onEvent(this.context, "发送短信-换模板button")
                                    MLMsgTplActivity.start(context = this.context as SendMsgActivity, viewType = 0)
                                } else if (this == previewTplBtn) {
                                    TCAgent.onEvent(this.context, "发送短信-预览button")
                                    // The preview shows savedMsg, the latest edited text, instead
                                    // of the stored template.
                                    GlobalUtil.showAlertDialog(
                                        this.context,
                                        "短信预览",
                                        "「" + msgConfig.signature?.content + "」" + savedMsg + "\n-----------------------\n" + "（短信签名+短信内容）70字以内，按一条短信计费。",
                                        "知道了", "", true, {}, {}
                                    )
                                }
                            }



                            // For the editable template the 70 and 134 thresholds always include
                            // the signature length plus 2.
                            noteLabel?.isVisible = (msgConfig.smsAndCallTpl?.content?.length!! + keyWords + msgConfig.signature?.content?.length!! + 2) > 70
                            noteLabel?.setText("内容超过 70 字，计费 2 条")

                            // Each bind resets the send mode to template (sendBy 0, saved type
                            // "0") and publishes msgConfig. This happens before the watcher is
                            // attached, so the setText above does not undo it.
                            msgConfig.sendBy = 0;
                            GlobalUtil.MSG_SAVED_TYPE = "0";
                            GlobalUtil.MSG_CONFIG = msgConfig
                            if ((msgConfig.smsAndCallTpl?.content?.length!! + keyWords + msgConfig.signature?.content?.length!! + 2) >= 134) {
                                noteLabel?.setText("内容+签名不能超过134个字")
                                val refreshSendMessageViewEvent = RefreshSendMessageViewEvent(SendMsgActivity::class.java,true)
                                EventBus.getDefault().post(refreshSendMessageViewEvent)
                            }else{
                                val refreshSendMessageViewEvent = RefreshSendMessageViewEvent(SendMsgActivity::class.java,false)
                                EventBus.getDefault().post(refreshSendMessageViewEvent)
                            }

                            // The watcher is stored in the tag through also, so the next bind of
                            // this view can remove it.
                            smsContentText?.addTextChangedListener(object : TextWatcher {
                                override fun beforeTextChanged(
                                    s: CharSequence?,
                                    start: Int,
                                    count: Int,
                                    after: Int
                                ) {

                                }

                                override fun onTextChanged(
                                    s: CharSequence?,
                                    start: Int,
                                    before: Int,
                                    count: Int
                                ) {

                                }

                                override fun afterTextChanged(s: Editable?) {
                                    if (!editTextFlag) {
                                        editTextFlag = true

                                        // Counts are recomputed from the edited text s, not from
                                        // the stored template.
                                        val keyWords = GlobalUtil.calculateKeyWordsCount(s.toString())
                                        holder?.setText(R.id.smsWordsLimitText, ((s.toString().length + keyWords).toString() + "/128"))
                                        GlobalUtil.MSG_SAVED_TYPE = "0";
                                        // The note is visible whenever the text differs from the
                                        // template, or when the template plus signature exceeds
                                        // 70.
                                        noteLabel?.isVisible = msgConfig.smsAndCallTpl?.content != s.toString() || (msgConfig.smsAndCallTpl?.content?.length!! + keyWords + msgConfig.signature?.content?.length!! + 2) > 70

                                        // An edited text switches to sendBy 1 and saved type "1"
                                        // and copies the view's text into simContent. Text equal
                                        // to the template returns to sendBy 0, and the note text
                                        // becomes the 70-character warning only above 70.
                                        if (msgConfig.smsAndCallTpl?.content != s.toString()) {
                                            noteLabel?.text = "此条将以手机卡发出"
                                            msgConfig.sendBy = 1;
                                            msgConfig.simContent = smsContentText.text.toString()
                                            GlobalUtil.MSG_SAVED_TYPE = "1";
                                            GlobalUtil.MSG_CONFIG = msgConfig
                                        } else if (msgConfig.smsAndCallTpl?.content == s.toString()) {
                                            msgConfig.sendBy = 0;
                                            GlobalUtil.MSG_SAVED_TYPE = "0";
                                            if ((msgConfig.smsAndCallTpl?.content?.length!! + keyWords + msgConfig.signature?.content?.length!! + 2) > 70) {
                                                noteLabel?.text = "内容超过 70 字，计费 2 条"
                                            }
                                            GlobalUtil.MSG_CONFIG = msgConfig
                                        }


                                        // The 134 check uses the edited text's length. This bind
                                        // therefore posts one event per real edit.
                                        if ((s.toString().length + keyWords + msgConfig.signature?.content?.length!! + 2) >= 134) {
                                            noteLabel?.setText("内容+签名不能超过134个字")
                                            val refreshSendMessageViewEvent = RefreshSendMessageViewEvent(SendMsgActivity::class.java,true)
                                            EventBus.getDefault().post(refreshSendMessageViewEvent)
                                        }else{
                                            val refreshSendMessageViewEvent = RefreshSendMessageViewEvent(SendMsgActivity::class.java,false)
                                            EventBus.getDefault().post(refreshSendMessageViewEvent)
                                        }

                                        // savedMsg keeps the raw edit, then the view is reset to
                                        // its formatted form. That setText re-enters this watcher,
                                        // which the flag suppresses, and it moves the caret, so
                                        // the selection is pushed back to the end.
                                        savedMsg = s.toString()
                                        smsContentText.text = GlobalUtil.formatSmsTpl(s.toString())
                                        holder?.itemView?.findViewById<EditText>(R.id.smsContentText)?.let {
                                            it.setSelection(it.length())
                                        }
                                        editTextFlag = false
                                    }
                                }
                            }.also { smsContentText.tag = it })
                        }
                    }
                    // The signature row shows the signature name and opens
                    // SignatureContainerActivity when tapped.
                    2 -> {
                        if (holder != null) {
                            holder.setText(R.id.title_label, "短信签名")
                        }

                        if (holder != null) {
                            holder.setText(R.id.name_label,msgConfig.signature?.name)
                        }

                        holder?.itemView?.setOnClickListener {
                            context?.let {
                                TCAgent.onEvent(context, "发送短信-短信签名button")
                                SignatureContainerActivity.start(it)
                            }
                        }
                    }

                }
            }
            // Each group 1 row binds the callNumList entry at childPosition. The last row is the
            // blank input row.
            1 -> {
                //输入号码
                val indexText = holder?.itemView?.findViewById<TextView>(R.id.index_text)
                val inputPhoneText =
                    holder?.itemView?.findViewById<EditText>(R.id.input_phone_text)!!
                val deleteBtn = holder?.itemView?.findViewById<ImageButton>(R.id.delete_btn)
                val voiceInputBtn =
                    holder?.itemView?.findViewById<ImageButton>(R.id.voice_input_btn)
                val scanBtn = holder?.itemView?.findViewById<ImageButton>(R.id.scanBtn)
                val inputIconGroup =
                    holder?.itemView?.findViewById<Group>(R.id.input_icon_group)
                val hasNumGroup =
                    holder?.itemView?.findViewById<Group>(R.id.has_num_group)
                val tvRepeatNum = holder?.itemView?.findViewById<TextView>(R.id.tv_repeat_num)
                val tvScanOnlySendText = holder?.itemView?.findViewById<TextView>(R.id.tvScanOnlySendText)
                // The label is hidden for entries flagged isNewPhone and shown for all others.
                tvScanOnlySendText!!.visibility = if (msgConfig.callNumList!!.get(childPosition).isNewPhone ) View.GONE else View.VISIBLE

                // A repeatNum of -1 means the number is not duplicated. Any other value is the
                // 1-based order among equal numbers, set by insertPhoneNumData or syncRepeatNum.
                if (msgConfig.callNumList!!.get(childPosition).repeatNum != -1) {
                    tvRepeatNum!!.visibility = View.VISIBLE
                    tvRepeatNum.text = msgConfig.callNumList!!.get(childPosition).repeatNum.toString()
                } else {
                    tvRepeatNum!!.visibility = View.GONE
                }

                // This detaches the watcher and editor action left by a previous bind. Otherwise
                // the setText below would run a watcher holding another row's childPosition.
                if ((inputPhoneText.tag) is TextWatcher) {
                    val watcher = (inputPhoneText.tag) as TextWatcher
                    inputPhoneText.removeTextChangedListener(watcher)
                    inputPhoneText.setOnEditorActionListener(null)
                }

                // Only the last row shows the input icons, and every other row shows the
                // entered-number group. A null list makes the comparison false, so the number
                // group is shown.
                inputIconGroup?.isVisible = childPosition == (msgConfig.callNumList?.size
                    ?.minus(1))

                hasNumGroup?.isVisible = !(childPosition == (msgConfig.callNumList?.size?.minus(
                    1
                )))

                // The non-greedy pattern finds each #…# placeholder in order. When one matches the
                // compared key, the row shows its pickCode with a border and keeps the entry id in
                // the tag, and the scan stops. Non-matching keys clear the label.
                val p: Pattern = Pattern.compile("#(.+?)#")
                val m: Matcher = p.matcher(msgConfig.smsAndCallTpl?.content.toString())

                while (m.find()) {
                    val key = m.group(1)
                    if(key == "包裹编号"){
                        indexText!!.text = msgConfig.callNumList!!.get(childPosition).pickCode
                        indexText.tag = msgConfig.callNumList!!.get(childPosition).id
                        indexText.setBackgroundResource(R.drawable.bg_add_phone_border)
                        break
                    }else{
                        indexText!!.text = ""
                        indexText.setBackgroundResource(0)
                    }
                }

                // The colour is reset first because views are recycled. Only stored numbers longer
                // than 8 characters are coloured by GlobalUtil.regexPhone: default_bg_color on a
                // match, error_color otherwise.
                inputPhoneText.setTextColor(ContextCompat.getColor(context!!, R.color.colorTextPrimary))

                if (msgConfig.callNumList!!.get(childPosition).phoneNum?.length!! > 8) {
                    if (GlobalUtil.regexPhone(msgConfig.callNumList!!.get(childPosition).phoneNum!!)) {
                        inputPhoneText.setTextColor(ContextCompat.getColor(context!!, R.color.default_bg_color))
                    } else {
                        inputPhoneText.setTextColor(ContextCompat.getColor(context!!, R.color.error_color))
                    }
                }

                // The last row takes focus. In voice mode, asrTool's callbacks are rebound to this
                // row's views, so recognized text goes into the current blank row, spaced by
                // addPhoneBlank and echoed in a toast.
                if (childPosition == msgConfig.callNumList!!.size - 1) {
                    inputPhoneText.requestFocus()
                    voiceInputBtn?.isSelected = isVoiceInput

                    if (isVoiceInput) {
                        val voiceInputText =
                            (context as SendMsgActivity).findViewById<TextView>(R.id.voice_input_text)
                        val voiceInputMaskLayout =
                            (context as SendMsgActivity).findViewById<View>(R.id.voice_input_mask_layout)
                        asrTool.changeMethod(
                            VoiceInputTextUpdater(voiceInputText),
                            {
                                inputPhoneText.setText(GlobalUtil.addPhoneBlank(it))
                                showVoiceInputToast(inputPhoneText.text.toString())
                            },
                            VoiceSheetHideAction(
                                this,
                                voiceInputMaskLayout,
                                voiceInputBtn!!
                            ))
                    }
                }

                // All four buttons share one handler built with this row's views and position.
                setOnClickListener(
                    indexText,
                    deleteBtn,
                    voiceInputBtn,
                    scanBtn,
                    handler = SendMsgVoiceClickListener(
                        this,
                        indexText!!,
                        childPosition,
                        deleteBtn!!,
                        voiceInputBtn!!,
                        inputPhoneText,
                        scanBtn!!
                    )
                )

                // The stored number is set after the old watcher is removed and before the new one
                // is added, so binding does not count as an edit.
                inputPhoneText.setText(GlobalUtil.addPhoneBlank(msgConfig.callNumList!!.get(childPosition).phoneNum))

                val watcher = ChildPhoneTextWatcher(
                    this,
                    childPosition,
                    inputPhoneText,
                    groupPosition,
                    inputIconGroup!!,
                    hasNumGroup!!
                )

                inputPhoneText.addTextChangedListener(watcher)
                inputPhoneText.tag = watcher

                // Send, Done or an Enter key-down on the last row appends a blank row below the 30
                // limit, or shows a toast at the limit. Returning false leaves the event
                // unconsumed, so default IME handling still runs.
                inputPhoneText.setOnEditorActionListener { view, actionId, event ->
                    if (actionId == EditorInfo.IME_ACTION_SEND
                        || actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null && KeyEvent.KEYCODE_ENTER == event.keyCode && KeyEvent.ACTION_DOWN == event.action)
                    ) {
                        if (childPosition == msgConfig.callNumList!!.size - 1) {
                            msgConfig.callNumList?.size!!.apply {
                                if (this < numLimit) {
                                    addItem(childPosition)
                                } else {
                                    "号码数量超过限制".showToast()
                                }
                            }
                        }
                    }
                    false
                }

                // The keyboard listener is registered again on every phone-row bind, carrying that
                // row's input field.
                SoftKeyBoardListener.setListener(
                    context as SendMsgActivity,
                    SoftInputHideListener(inputPhoneText)
                )
            }

        }
    }

    /**
     * 记录当前编辑的号码项并通知监听
     */
    fun insertPhoneNum(
        childPosition: Int,
        groupPosition: Int,
        phoneNum: String, inputGroup: Group,
        hasNumGroup: Group,
        inputPhoneText: EditText,
        isRepeat: Boolean
    ) {
        // The snapshot is stored before the listener runs. A listener that answers at once through
        // setItemPhoneNumIsNewState then already finds the row state in place.
        currentGroupPosition = groupPosition
        currentChildPosition = childPosition
        currentInputGroup = inputGroup
        currentHasNumGroup = hasNumGroup
        currentInputPhoneText = inputPhoneText
        currentIsRepeat = isRepeat
        itemPhoneNumListenter?.itemPhoneNum(phoneNum)
    }

    /**
     * 保存修改的手机号
     */
    private fun insertPhoneNumData(
        childPosition: Int,
        groupPosition: Int,
        phoneNum: String, inputGroup: Group,
        hasNumGroup: Group,
        inputPhoneText: EditText,
        isRepeat: Boolean,
        isNewPhone:Boolean,
    ) {
        // Number and flag are saved for any input. Only an 11-character non-empty number goes on
        // to get a pickCode, a possible new row, colouring and duplicate numbering. All other
        // inputs are only saved and mirrored.
        msgConfig.callNumList!!.get(childPosition).phoneNum = phoneNum
        msgConfig.callNumList!!.get(childPosition).isNewPhone = isNewPhone

        if (phoneNum != "" && phoneNum.length == 11) {
            // The pickCode is built from GlobalUtil.PICK_CODE_STYLE. "0" uses codeNum, "1" uses
            // PICK_CODE_DATA-codeNum, and "2" uses PICK_CODE_DATA plus the last four digits
            // (12345678901 gives 8901). "3" uses the last four digits plus codeNum, "4" uses
            // SHELF_CODE_NUM-codeNum, and "5" uses SHELF_CODE_NUM plus the last four digits. Any
            // other style leaves pickCode unchanged.
            when (GlobalUtil.PICK_CODE_STYLE) {
                "0" -> {
                    msgConfig.callNumList!!.get(childPosition).pickCode = msgConfig.callNumList!!.get(childPosition).codeNum
                }
                "1" -> {
                    msgConfig.callNumList!!.get(childPosition).pickCode = GlobalUtil.PICK_CODE_DATA + "-" + msgConfig.callNumList!!.get(childPosition).codeNum
                }
                "2" -> {
                    msgConfig.callNumList!!.get(childPosition).pickCode = GlobalUtil.PICK_CODE_DATA + "-" + phoneNum.substring(7, 11).toString()
                }
                "3" -> {
                    msgConfig.callNumList!!.get(childPosition).pickCode = phoneNum.substring(7, 11)
                        .toString() + "-" + msgConfig.callNumList!!.get(childPosition).codeNum
                }
                "4" -> {
                    msgConfig.callNumList!!.get(childPosition).pickCode = GlobalUtil.SHELF_CODE_NUM + "-" + msgConfig.callNumList!!.get(childPosition).codeNum
                }
                "5" -> {
                    msgConfig.callNumList!!.get(childPosition).pickCode = GlobalUtil.SHELF_CODE_NUM + "-" + phoneNum.substring(7, 11)
                        .toString()
                }
            }

            // Completing the last row appends a new blank row. Since this row is no longer last,
            // its input icons are hidden and its number group is shown.
            if (childPosition == msgConfig.callNumList!!.size - 1) {
                if (msgConfig.callNumList!!.size < numLimit) {
                    addItem(childPosition)
                    inputGroup.isVisible = childPosition == msgConfig.callNumList!!.size - 1
                    hasNumGroup.isVisible = childPosition == msgConfig.callNumList!!.size - 1 == false
                } else {
                    "号码数量超过限制".showToast()
                }
            }

            inputPhoneText.setTextColor(ContextCompat.getColor(context!!, R.color.colorTextPrimary))
            if (GlobalUtil.regexPhone(phoneNum)) {
                inputPhoneText.setTextColor(ContextCompat.getColor(context!!, R.color.default_bg_color))
            } else {
                inputPhoneText.setTextColor(ContextCompat.getColor(context!!, R.color.error_color))
            }
            // The row's badge is cleared first. If isRepeat is set, every entry equal to the
            // number is renumbered 1..n in list order, so numbers A, B, A give the two A rows 1
            // and 2.
            msgConfig.callNumList!!.get(childPosition).repeatNum = -1
            if (isRepeat) {
                var repeatIndex = 1
                msgConfig.callNumList?.forEach { NUM ->
                    if (NUM.phoneNum == phoneNum) {
                        NUM.repeatNum = repeatIndex
                        repeatIndex++
                    }
                }
            }
            // Rebinding the whole group refreshes every changed badge and the header count.
            notifyGroupChanged(groupPosition)

            // The number this row held before is re-checked, so an entry that just lost its twin
            // drops its badge.
            if(msgConfig.callNumList!!.get(childPosition).previousNum != ""){
                syncRepeatNum(msgConfig.callNumList!!.get(childPosition).previousNum.toString(),groupPosition)
            }
            inputPhoneText.setSelection(phoneNum.length)
        }
        GlobalUtil.MSG_CONFIG = msgConfig
    }

    /**
     * 同步重复号码
     */
    fun syncRepeatNum(phoneNum:String,groupPosition:Int){
        // This counts entries equal to phoneNum. Two or more are renumbered 1..n in list order,
        // and zero or one has its badge cleared to -1. Example: if one of two "A" rows changes,
        // the remaining "A" row goes back to -1.
        val reduce = msgConfig.callNumList?.filter { phoneNum == it.phoneNum }
        if (reduce!!.size > 1) {
            var repeatIndex = 1
            msgConfig.callNumList?.forEach { NUM ->
                if (NUM.phoneNum == phoneNum) {
                    NUM.repeatNum = repeatIndex
                    repeatIndex++
                }
            }
        } else {
            msgConfig.callNumList?.forEach { NUM ->
                if (NUM.phoneNum == phoneNum) {
                    NUM.repeatNum = -1
                }
            }
        }
        notifyGroupChanged(groupPosition)
    }
    /**
     * 添加新号码
     */

    private fun addItem(childPosition: Int) {

        //初始化号码赋予 - 1 重复值
        val newPhone = CallNumModel.NUM()
        // The new blank entry gets codeNum from GlobalUtil.getPickCode(false), starts without a
        // duplicate badge and is passed to GlobalUtil.setEmptyPickCode before it is appended.
        newPhone.codeNum = GlobalUtil.getPickCode(false)
        newPhone.repeatNum = -1
        GlobalUtil.setEmptyPickCode(newPhone)
        msgConfig.callNumList!!.add(newPhone)
        GlobalUtil.MSG_CONFIG = msgConfig

        // The insert is announced after the append so positions match. The range refresh from
        // childPosition to the end rebinds the previous last row, which then loses its input
        // icons. Both header calls update the count.
        notifyChildInserted(1, childPosition + 1)
        notifyHeaderChanged(1)
        notifyChildRangeChanged(1, childPosition, msgConfig.callNumList!!.size - childPosition)
        notifyHeaderChanged(1)
        (context as SendMsgActivity).recyclerView.smoothScrollToPosition(msgConfig.callNumList!!.size + 10)
    }

    /**
     * 扫码添加新号码
     */
    fun scanAddItem() {
        // The last entry must already hold a number of at least 11 characters when the style is
        // "2", "3" or "5", because substring(7, 11) throws otherwise. The style cases build
        // pickCode as in insertPhoneNumData, then a new blank row is appended.
        when (GlobalUtil.PICK_CODE_STYLE) {
            "0" -> {
                msgConfig.callNumList!!.get(msgConfig.callNumList!!.size - 1).pickCode = msgConfig.callNumList!!.get(msgConfig.callNumList!!.size -1).codeNum
            }
            "1" -> {
                msgConfig.callNumList!!.get(msgConfig.callNumList!!.size - 1).pickCode = GlobalUtil.PICK_CODE_DATA + "-" + msgConfig.callNumList!!.get(msgConfig.callNumList!!.size -1).codeNum
            }
            "2" -> {
                msgConfig.callNumList!!.get(msgConfig.callNumList!!.size - 1).pickCode = GlobalUtil.PICK_CODE_DATA + "-" + msgConfig.callNumList!!.get(msgConfig.callNumList!!.size -1).phoneNum!!.substring(7, 11).toString()
            }
            "3" -> {
                msgConfig.callNumList!!.get(msgConfig.callNumList!!.size - 1).pickCode = msgConfig.callNumList!!.get(msgConfig.callNumList!!.size -1).phoneNum!!.substring(7, 11).toString() + "-" + msgConfig.callNumList!!.get(msgConfig.callNumList!!.size -1).codeNum
            }
            "4" -> {
                msgConfig.callNumList!!.get(msgConfig.callNumList!!.size - 1).pickCode = GlobalUtil.SHELF_CODE_NUM + "-" + msgConfig.callNumList!!.get(msgConfig.callNumList!!.size -1).codeNum
            }
            "5" -> {
                msgConfig.callNumList!!.get(msgConfig.callNumList!!.size - 1).pickCode = GlobalUtil.SHELF_CODE_NUM + "-" + msgConfig.callNumList!!.get(msgConfig.callNumList!!.size -1).phoneNum!!.substring(7, 11).toString()
            }
        }

        addItem(msgConfig.callNumList!!.size - 1)
    }

    /**
     * 单选按钮dialog选择
     */
    private fun showSingleChoiceDialog(element: Int) {
        // The six labels line up with PICK_CODE_STYLE values 0–5. The current style, parsed as an
        // integer, is the initially checked item.
        val items = arrayOf(
           "编号累加", "日期+编号累加", "日期+手机尾号", "手机尾号+编号累加", "货架号+编号累加","货架号+手机尾号"
        )
        // This mutable holder is handed to ChoiceIndexListener and read by the OK button. If it is
        // still -1, OK changes nothing.
        val choiceIndex = Ref.IntRef()
        choiceIndex.element = -1

        val alertDialogBuilder = AlertDialog.Builder(context)
        alertDialogBuilder.setTitle("请选择编号规则")
        alertDialogBuilder.setSingleChoiceItems(
            items,
            GlobalUtil.PICK_CODE_STYLE.toInt(),
            ChoiceIndexListener(choiceIndex)
        )

        alertDialogBuilder.setPositiveButton(
            "确定"
        ) { dialog, which ->
            if (choiceIndex.element != -1) {
                // The chosen style is applied to the single entry at element. For a tail-digit
                // style, a number that is not 11 characters gets a literal placeholder text in
                // place of the last four digits.
                val customizeCode = msgConfig.callNumList!!.get(element).codeNum
                when(choiceIndex.element){
                    0 -> {
                        msgConfig.callNumList!!.get(element).pickCode = customizeCode
                    }
                    1 -> {
                        msgConfig.callNumList!!.get(element).pickCode =GlobalUtil.PICK_CODE_DATA + "-" +customizeCode
                    }
                    2 -> {
                        if(msgConfig.callNumList!!.get(element).phoneNum != null && msgConfig.callNumList!!.get(element).phoneNum!!.length == 11){
                            msgConfig.callNumList!!.get(element).pickCode =GlobalUtil.PICK_CODE_DATA + "-" +
                                    msgConfig.callNumList!!.get(element).phoneNum?.substring(7,11)
                        }else{
                            msgConfig.callNumList!!.get(element).pickCode =GlobalUtil.PICK_CODE_DATA + "-" +"手机尾号"
                        }
                    }
                    3 -> {
                        if(msgConfig.callNumList!!.get(element).phoneNum != null && msgConfig.callNumList!!.get(element).phoneNum!!.length == 11){
                            msgConfig.callNumList!!.get(element).pickCode = msgConfig.callNumList!!.get(element).phoneNum?.substring(7,11) + "-" +  customizeCode
                        }else{
                            msgConfig.callNumList!!.get(element).pickCode = "手机尾号" + "-" +  customizeCode
                        }
                    }
                    4 -> {
                        msgConfig.callNumList!!.get(element).pickCode = GlobalUtil.SHELF_CODE_NUM + "-" + customizeCode
                    }
                    5 -> {
                        if(msgConfig.callNumList!!.get(element).phoneNum != null && msgConfig.callNumList!!.get(element).phoneNum!!.length == 11){
                            msgConfig.callNumList!!.get(element).pickCode =GlobalUtil.SHELF_CODE_NUM + "-" + msgConfig.callNumList!!.get(element).phoneNum?.substring(7,11)
                        }else{
                            msgConfig.callNumList!!.get(element).pickCode = GlobalUtil.SHELF_CODE_NUM + "-手机尾号"
                        }

                        msgConfig.callNumList!!.forEach {
                            if(it.phoneNum?.length != null && it.phoneNum!!.length == 11){

                            }
                        }
                    }
                }
                // Shelf styles 4 and 5 are not stored here. showCustomizeDialog stores them after
                // asking for the shelf number, while the other styles are stored and the row is
                // rebound at once.
                if(choiceIndex.element == 4 || choiceIndex.element == 5){
                    showCustomizeDialog(choiceIndex.element,element,customizeCode)
                }else{
                    GlobalUtil.PICK_CODE_STYLE = choiceIndex.element.toString();
                    notifyChildChanged(1, element)
                }
            }
        }

        alertDialogBuilder.show()
    }

    /**
     * 货架号dialog选择
     */

    private fun showCustomizeDialog(choice:Int,element: Int,codeNum:String?) {
        // The dialog is prefilled with the current GlobalUtil.SHELF_CODE_NUM.
        val alertDialogBuilder = AlertDialog.Builder(context)
        val view = LayoutInflater.from(context).inflate(R.layout.layout_dialog_input,null)
        alertDialogBuilder.setTitle("请输入货架号")
        alertDialogBuilder.setView(view)
        val editText = view.findViewById<EditText>(R.id.edit_text)
        editText.setText(GlobalUtil.SHELF_CODE_NUM)
        editText.requestFocus()
        GlobalUtil.targetSoftInput(editText,false)
        alertDialogBuilder.setPositiveButton(
            "确定"
        ) { dialog, which ->


            GlobalUtil.PICK_CODE_STYLE = choice.toString();
            // The style is stored on OK even with empty input. Empty input leaves SHELF_CODE_NUM
            // and the pickCode set by the previous dialog untouched and skips the rebind.
            if(editText.text.isNotEmpty()){
                GlobalUtil.SHELF_CODE_NUM = editText.text.toString();
                when(choice){
                    4 -> {
                        msgConfig.callNumList!!.get(element).pickCode = GlobalUtil.SHELF_CODE_NUM + "-" + codeNum
                    }
                    5 -> {
                        if(msgConfig.callNumList!!.get(element).phoneNum != null && msgConfig.callNumList!!.get(element).phoneNum!!.length == 11){
                            msgConfig.callNumList!!.get(element).pickCode =GlobalUtil.SHELF_CODE_NUM + "-" + msgConfig.callNumList!!.get(element).phoneNum?.substring(7,11)
                        }else{
                            msgConfig.callNumList!!.get(element).pickCode = GlobalUtil.SHELF_CODE_NUM + "-手机尾号"
                        }

                    }
                }
                notifyChildChanged(1, element)
            }
        }

        alertDialogBuilder.show()
    }

    /**
     * Toast显示
     */
    internal fun showVoiceInputToast(str: String) {
        // The toast uses a custom layout showing str, centred with a 20-pixel vertical offset.
        var layout: View = LayoutInflater.from(context).inflate(R.layout.layout_toast_voiceinput, null)
        val text: TextView = layout.findViewById(R.id.tvToast)
        text.text = str
        val toast = Toast(context)
        toast.setGravity(Gravity.CENTER, 0, 20)
        toast.setDuration(Toast.LENGTH_SHORT)
        toast.setView(layout)
        toast.show()
    }
}
