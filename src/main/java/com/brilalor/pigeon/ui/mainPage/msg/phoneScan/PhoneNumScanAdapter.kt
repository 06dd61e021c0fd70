/*
 * Shows an editable list of scanned phone numbers as a single group: a header with the count, then
 * one row per NUM in dataSet with its pick code, formatted number and a duplicate badge. Row taps
 * delete the entry, hand it to an outside listener for re-entry, edit it in a dialog, or change
 * the pick-code rule. NUM objects and dataSet are changed in place, and the rule state is shared
 * through GlobalUtil's PICK_CODE_STYLE, PICK_CODE_DATA and SHELF_CODE_NUM. For an outside edit,
 * addNum saves the item and its position, the listener gets a new number, and setItemChangeNum
 * writes it back. After each change, syncRepeatNum renumbers duplicates and redraws the whole
 * list.
 */
package com.brilalor.pigeon.ui.mainPage.msg.phoneScan

import android.app.AlertDialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.core.widget.addTextChangedListener

import com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter
import com.donkingliang.groupedadapter.holder.BaseViewHolder
import com.brilalor.pigeon.R
import com.brilalor.pigeon.extension.GlobalUtil
import com.brilalor.pigeon.extension.setOnClickListener
import com.brilalor.pigeon.model.CallNumModel.NUM

import kotlin.jvm.internal.Ref

class PhoneNumScanAdapter(
    var context: Context?,
    var dataSet: ArrayList<NUM>
) : GroupedRecyclerViewAdapter(context) {
    /**
     * Stays null until setItemChangeNumClickListenter is called, and while it is null addNum does
     * nothing.
     */
    private var itemDataListenter: itemChangeNumListenter? = null

    /**
     * addNum fills these four fields and setItemChangeNum reads them later; currentItemPhone keeps
     * the number as it was before the outside edit.
     */
    var currentItemNum: NUM? = null
    var currentItemPhone: String = ""
    var currentChildPosition: Int = 0
    var currentGroupPosition: Int = 0



    /**
     * There is always exactly one group, so every groupPosition passed to the bind methods is 0.
     */
    override fun getGroupCount(): Int {
        return 1
    }

    /**
     * An empty dataSet shows only the header row.
     */
    override fun getChildrenCount(groupPosition: Int): Int {
        return dataSet.size
    }


    override fun hasHeader(groupPosition: Int): Boolean {
        return true
    }


    override fun getHeaderLayout(viewType: Int): Int {
        return R.layout.layout_phone_scan_tb_section

    }

    /**
     * Layout id 0 is never inflated because hasFooter returns false.
     */
    override fun getFooterLayout(viewType: Int): Int {
        return 0
    }

    override fun getChildLayout(viewType: Int): Int {
        return R.layout.layout_add_phone_style_c
    }

    override fun hasFooter(groupPosition: Int): Boolean {
        return false
    }

    /**
     * The count label is rebuilt on every header bind from dataSet.size, e.g. three entries show
     * 3.
     */
    override fun onBindHeaderViewHolder(holder: BaseViewHolder?, groupPosition: Int) {
        //已输入的号码有多少条
        holder?.setText(R.id.has_input_num_label, "已输入 " + dataSet.size + " 条")
        val btnSelectNote = holder?.itemView?.findViewById<Button>(R.id.msg_note_btn)
        val noteStyleList: MutableMap<Int, String> = HashMap()
        noteStyleList[1] = "短信"
        noteStyleList[3] = "云呼"
        noteStyleList[4] = "短信+云呼"
        noteStyleList[5] = "短信通知,失败后补发云呼通知"
        noteStyleList[6] = "云呼通知,失败后补发短信通知"
        //按钮事件
        setOnClickListener(btnSelectNote) {
        }
    }

    override fun onBindFooterViewHolder(holder: BaseViewHolder?, groupPosition: Int) {
    }


    /**
     * imgView, onlyText, tvRepeatCount and inputPhoneText are dereferenced with !!, so the child
     * layout must contain those ids; the index text and both groups may be missing.
     */
    override fun onBindChildViewHolder(holder: BaseViewHolder?, groupPosition: Int, childPosition: Int) {
        val tvIndex: TextView? = holder?.itemView?.findViewById(R.id.index_text) as TextView?
        val imgView: ImageView?= holder?.itemView?.findViewById(R.id.edit_img_btn) as ImageView?
        val inputPhoneText: TextView? = holder?.itemView?.findViewById(R.id.input_phone_text) as TextView?
        val phoneNumEditBtn: ImageButton? = holder?.itemView?.findViewById(R.id.phone_num_edit_btn) as ImageButton?
        val deleteBtn: ImageButton? = holder?.itemView?.findViewById(R.id.delete_btn) as ImageButton?
        val inputIconGroup: Group? = holder?.itemView?.findViewById<Group>(R.id.input_icon_group) as Group?
        val hasNumGroup: Group? = holder?.itemView?.findViewById<Group>(R.id.has_num_group) as Group?
        val tvRepeatCount: TextView? = holder?.itemView?.findViewById<TextView>(R.id.tv_repeat_num) as TextView?
        val onlyText: TextView? = holder?.itemView?.findViewById(R.id.tvScanOnlyText) as TextView?


        val mNum = dataSet[childPosition]

        // 如果是新号码，隐藏“仅扫描”标记
        if (mNum.isNewPhone) {
            // Both branches set visibility because row views are recycled and can still hold the
            // state of another number.
            if (onlyText!!.visibility == View.VISIBLE) {
                onlyText.visibility = View.GONE
            }
        } else {
            if (onlyText!!.visibility == View.GONE) {
                onlyText.visibility = View.VISIBLE
            }
        }
        // 确保编辑按钮隐藏
        imgView!!.visibility = View.GONE

        // Exactly one of the two groups is shown: the input icons for an empty number, the number
        // display otherwise.
        if (inputIconGroup != null) {
            inputIconGroup.isVisible = mNum.phoneNum == ""
        }
        if (hasNumGroup != null) {
            hasNumGroup.isVisible = mNum.phoneNum != ""
        }
        // A repeatNum of -1 means the number is unique; syncRepeatNum sets either -1 or a 1-based
        // position among copies.
        if (mNum.repeatNum != -1) {
            tvRepeatCount!!.visibility = View.VISIBLE
            tvRepeatCount.text = mNum.repeatNum.toString()
        } else {
            tvRepeatCount!!.visibility = View.GONE
        }
        tvIndex?.text = mNum.pickCode
        inputPhoneText!!.text = GlobalUtil.addPhoneBlank(mNum.phoneNum)
        // The colour is reset to primary on every bind, so a recycled row does not keep a validity
        // colour from another number.
        inputPhoneText.setTextColor(ContextCompat.getColor(context!!, R.color.colorTextPrimary))
        // Numbers of 8 or fewer characters stay primary; longer ones turn one colour if regexPhone
        // accepts them and the error colour if not. phoneNum must be non-null here.
        if (mNum.phoneNum!!.length > 8){
            if (GlobalUtil.regexPhone(mNum.phoneNum!!)){
                inputPhoneText.setTextColor(ContextCompat.getColor(context!!, R.color.default_bg_color))
            }else{
                inputPhoneText.setTextColor(ContextCompat.getColor(context!!, R.color.error_color))
            }
        }
        //按钮事件
        setOnClickListener(
            tvIndex,imgView,deleteBtn, phoneNumEditBtn, inputPhoneText
        ) {
            // Compares the clicked receiver with each view; taps on tvIndex or imgView fall to the
            // rule picker.
            when (this) {
                deleteBtn -> {
                    // childPosition was captured at bind time, but syncRepeatNum redraws every row
                    // afterwards, so all captured positions are fresh again.
                    dataSet.removeAt(childPosition)
                    // Resyncing the removed number updates its remaining copies, e.g. two copies
                    // badged 1 and 2 leave one copy badged -1.
                    syncRepeatNum(mNum.phoneNum)
                }
                phoneNumEditBtn -> addNum(mNum, groupPosition, childPosition, mNum.phoneNum ?: "")
                // On OK the edited number is resynced; on cancel the restored number just needs a
                // redraw.
                inputPhoneText -> showEditPhoneDialog(mNum, { syncRepeatNum(it.phoneNum) }, { notifyDataSetChanged() })
                else -> showSingleChoiceDialog(mNum) { notifyDataSetChanged() }
            }
        }

    }

    /**
     * 编辑手机号二合一窗口
     */
    internal fun showEditPhoneDialog(
        callNum: NUM,
        okMethod: (NUM) -> Unit,
        cancelMethod: () -> Unit,
    ) {
        val builder =  AlertDialog.Builder(context)
        val dialogView = LayoutInflater.from(context).inflate(R.layout.layout_dialog_phone_edit,null)
        builder.setTitle("请确认手机号码")
        builder.setView(dialogView)
        val editText = dialogView.findViewById<EditText>(R.id.edit_text)
        editText.setText(callNum.phoneNum)
        // Keeps the number from before editing, because the text watcher below writes every
        // keystroke straight into callNum.
        val phoneNum = callNum.phoneNum
        // With back and outside taps disabled, live edits are always either confirmed or reverted
        // through one of the two buttons.
        builder.setCancelable(false)
        editText.addTextChangedListener(afterTextChanged = { callNum.phoneNum = it.toString() })
        builder.setPositiveButton("确定") { dialog, _ ->
            // 更新list 数据
            syncRepeatNum(phoneNum.toString())
            // The pick code is rebuilt because rules 2, 3 and 5 use the last four digits of the
            // number.
            updatePickCode(callNum)
            dialog.dismiss()
            // 执行按钮确认方法
            okMethod(callNum)
        }
        builder.setNegativeButton("取消") { _, _ ->
            callNum.phoneNum = phoneNum
            cancelMethod()
        }
        builder.show()
        // 是否弹出输入法
        GlobalUtil.targetSoftInput(editText, true)
        // 获取焦点
        editText.requestFocus()
    }


    /**
     * Badges every copy of phoneNum in list order, e.g. numbers [X, Y, X, X] give X rows 1, 2, 3;
     * once only one X is left, it gets -1. Other numbers keep their badges.
     */
    internal fun syncRepeatNum(phoneNum: String?) {
        // 1. 过滤出相同号码的项
        val duplicateItems = dataSet.filter { it.phoneNum == phoneNum }

        if (duplicateItems.size > 1) {
            // 2. 重复时按顺序编号
            var repeatNum = 1
            dataSet.forEach { item ->
                if (item.phoneNum == phoneNum) {
                    item.repeatNum = repeatNum++
                }
            }
        } else {
            // 3. 不重复时统一设为 -1
            dataSet.forEach { item ->
                if (item.phoneNum == phoneNum) {
                    item.repeatNum = -1
                }
            }
        }
        // The whole list is redrawn, not just the changed rows, because copies can sit anywhere in
        // dataSet.
        notifyDataSetChanged()
    }

    internal fun addNum(num: NUM, groupPosition: Int, childPosition: Int, phoneNum: String) {
        if (itemDataListenter != null) {
            // The fields are stored only after this callback returns, so setItemChangeNum has to
            // be called later, not from inside itemNumData.
            itemDataListenter!!.itemNumData(num.phoneNum!!, groupPosition, childPosition)
            this.currentItemNum = num
            this.currentGroupPosition = groupPosition
            this.currentChildPosition = childPosition
            this.currentItemPhone = phoneNum
        }
    }

    /**
     * Must follow an addNum call that reached a listener; otherwise currentItemNum is null and the
     * !! throws. The saved old number, currentItemPhone, and the new one are resynced so that rows
     * which duplicate either get or lose their badge.
     */
    fun setItemChangeNum(phoneNum: String,isNewPhone:Boolean) {
        currentItemNum?.phoneNum = phoneNum
        currentItemNum?.isNewPhone = isNewPhone
        updatePickCode(currentItemNum!!)
        // Writes back at the saved position, so dataSet must not be reordered or shrunk between
        // addNum and this call.
        dataSet[currentChildPosition] = currentItemNum!!
        syncRepeatNum(currentItemPhone)
        syncRepeatNum(phoneNum)

    }
    /**
     * 根据选择的编号规则更新 pickCode
     * 规则:
     * 0 -> codeNum
     * 1 -> 日期-codeNum
     * 2 -> 日期-尾号
     * 3 -> 尾号-codeNum
     * 4 -> 货架号-codeNum
     * 5 -> 货架号-尾号
     */
    private fun updatePickCode(callNum: NUM) {
        // Any style outside "0".."5" leaves pickCode unchanged. Example for "3": number
        // 12345678901 with codeNum 15 gives 8901-15.
        when (GlobalUtil.PICK_CODE_STYLE) {
            "0" -> callNum.pickCode = callNum.codeNum
            "1" -> callNum.pickCode = "${GlobalUtil.PICK_CODE_DATA}-${callNum.codeNum}"
            "2" -> {
                // Only an exact length of 11 uses the digits at indices 7 to 10; any other length
                // gets the fixed placeholder label.
                callNum.pickCode = if (callNum.phoneNum?.length == 11) {
                    "${GlobalUtil.PICK_CODE_DATA}-${callNum.phoneNum?.substring(7, 11)}"
                } else {
                    "${GlobalUtil.PICK_CODE_DATA}-手机尾号"
                }
            }

            "3" -> {
                callNum.pickCode = if (callNum.phoneNum?.length == 11) {
                    "${callNum.phoneNum?.substring(7, 11)}-${callNum.codeNum}"
                } else {
                    "手机尾号-${callNum.codeNum}"
                }
            }

            "4" -> callNum.pickCode = "${GlobalUtil.SHELF_CODE_NUM}-${callNum.codeNum}"
            "5" -> {
                callNum.pickCode = if (callNum.phoneNum?.length == 11) {
                    "${GlobalUtil.SHELF_CODE_NUM}-${callNum.phoneNum?.substring(7, 11)}"
                } else {
                    "${GlobalUtil.SHELF_CODE_NUM}-手机尾号"
                }
            }
        }
    }
    private fun showSingleChoiceDialog(callNum: NUM, okMethod: () -> Unit) {
        // Index i of this array matches pick-code style i in updatePickCode.
        val items = arrayOf<CharSequence>(
            "编号累加",
            "日期+编号累加",
            "日期+手机尾号",
            "手机尾号+编号累加",
            "货架号+编号累加",
            "货架号+手机尾号"
        )

        // Holds the tapped index so the choice listener and the OK listener share it; -1 means no
        // tap yet.
        val choiceIndex = Ref.IntRef()
        choiceIndex.element = -1  // 记录选择结果

        // 创建对话框
        val builder = AlertDialog.Builder(context)

        builder.setTitle("请选择编号规则")
        // PICK_CODE_STYLE must hold a numeric string or toInt throws; it only preselects the radio
        // item.
        val checkedItem = GlobalUtil.PICK_CODE_STYLE.toInt() // 当前选中的项
        builder.setSingleChoiceItems(items, checkedItem) { _, which -> choiceIndex.element = which }

        // Pressing OK without tapping any item leaves choiceIndex at -1, so nothing changes, not
        // even when the preselected item was meant.
        builder.setPositiveButton("确定") { _, _ ->
            if (choiceIndex.element != -1) {
                // 根据选择的规则设置 pickCode
                val codeNum = callNum.codeNum
                // Uses the chosen index rather than updatePickCode because the new style is not
                // saved to GlobalUtil yet.
                when (choiceIndex.element) {
                    0 -> callNum.pickCode = codeNum

                    1 -> callNum.pickCode = "${GlobalUtil.PICK_CODE_DATA}-${codeNum}"

                    2 -> callNum.pickCode = if (callNum.phoneNum?.length == 11) {
                        "${GlobalUtil.PICK_CODE_DATA}-${callNum.phoneNum?.substring(7, 11)}"
                    } else {
                        "${GlobalUtil.PICK_CODE_DATA}-手机尾号"
                    }

                    3 -> callNum.pickCode = if (callNum.phoneNum?.length == 11) {
                        "${callNum.phoneNum?.substring(7, 11)}-${codeNum}"
                    } else {
                        "手机尾号-${codeNum}"
                    }

                    4 -> callNum.pickCode = "${GlobalUtil.SHELF_CODE_NUM}-${codeNum}"

                    5 -> callNum.pickCode = if (callNum.phoneNum?.length == 11) {
                        "${GlobalUtil.SHELF_CODE_NUM}-${callNum.phoneNum?.substring(7, 11)}"
                    } else {
                        "${GlobalUtil.SHELF_CODE_NUM}-手机尾号"
                    }
                }
                // 货架号规则需要先输入货架号
                if (choiceIndex.element == 4 || choiceIndex.element == 5) {
                    // For shelf rules the style is saved only when the shelf dialog is confirmed;
                    // if that dialog is dismissed, the style stays as before while callNum keeps
                    // the code computed above with the previous shelf number.
                    showCustomizeDialog(choiceIndex.element,callNum, okMethod)
                } else {
                    // 保存选择
                    GlobalUtil.PICK_CODE_STYLE = choiceIndex.element.toString()
                    // Only the tapped entry's pickCode is rebuilt; the saved style affects others
                    // only when updatePickCode runs for them.
                    okMethod()
                }
            }
        }

        builder.show()
    }

    private fun showCustomizeDialog(choice: Int, callNum: NUM, okMethod: () -> Unit) {
        //创建AlertBuilder对象
        val builder =  AlertDialog.Builder(context)
        // 使用 LayoutInflater 来加载布局文件
        val dialogView = LayoutInflater.from(context).inflate(R.layout.layout_dialog_input, null)
        // 获取对话框中的 TextView 和 EditText 控件
        builder.setTitle("请输入货架号")
        builder.setView(dialogView)
        val editText = dialogView.findViewById<EditText>(R.id.edit_text)
        // The last shelf number is prefilled, so confirming without typing keeps it.
        editText.setText(GlobalUtil.SHELF_CODE_NUM)
        // 获取焦点
        editText.requestFocus()
        // 是否弹出输入法
        GlobalUtil.targetSoftInput(editText, false)

        builder.setPositiveButton("确定") { _, _ ->
            GlobalUtil.SHELF_CODE_NUM = editText.text.toString()
            GlobalUtil.PICK_CODE_STYLE = choice.toString()
            // Rule 4 ignores the phone number; rule 5 uses its last four digits when it has
            // exactly 11 characters.
            callNum.pickCode = if (choice == 4) {
                "${GlobalUtil.SHELF_CODE_NUM}-${callNum.codeNum}"
            } else if (callNum.phoneNum?.length == 11) {
                "${GlobalUtil.SHELF_CODE_NUM}-${callNum.phoneNum?.substring(7, 11)}"
            } else {
                "${GlobalUtil.SHELF_CODE_NUM}-手机尾号"
            }
            okMethod()
        }

        builder.show()
    }


    /**
     * Enables the outside edit path in addNum; a later call replaces the earlier listener.
     */
    fun setItemChangeNumClickListenter(itemDataListenter: itemChangeNumListenter) {
        this.itemDataListenter = itemDataListenter
    }


    /**
     * Gets the number being edited and its positions; the new number is expected back through
     * setItemChangeNum.
     */
    interface itemChangeNumListenter {
        /**
         * @param num 设置项目number
         * @param groupPosition 组信息
         * @param childPosition 子项信息
         */
        fun itemNumData(num: String, groupPosition: Int, childPosition: Int)
    }
}
