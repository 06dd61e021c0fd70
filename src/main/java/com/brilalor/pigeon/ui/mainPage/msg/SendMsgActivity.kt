/*
 * Runs the screen where the user composes an SMS batch and either sends it or saves it as a
 * pre-stored message. The working state is a MsgConfigModel (msgConfig) that is mirrored into
 * GlobalUtil.MSG_CONFIG so that SendMsgAdapter and event senders see the same object;
 * onMessageEvent reads it back from there. initParams builds the config from the intent or the
 * global copy. The title bar's right button validates the number list and then takes one of three
 * paths: save through SavedMsgGroupByFragment, send through the device SMS app, or send through
 * MessageViewModel. LiveData observers registered in observe() and checkScanPhoneObserver() handle
 * the server replies. On the first app launch, window focus also starts a four-step guide overlay.
 */
package com.brilalor.pigeon.ui.mainPage.msg

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.donkingliang.groupedadapter.widget.StickyHeaderLayout
import com.tendcloud.tenddata.TCAgent
import com.brilalor.pigeon.R
import com.brilalor.pigeon.event.ChangeMsgTypeEvent
import com.brilalor.pigeon.event.ChangePickCodeStyleEvent
import com.brilalor.pigeon.event.ChangeSignatureEvent
import com.brilalor.pigeon.event.ChangeTplEvent
import com.brilalor.pigeon.event.MessageEvent
import com.brilalor.pigeon.event.RefreshEvent
import com.brilalor.pigeon.event.RefreshSendMessageViewEvent
import com.brilalor.pigeon.event.ReloadAccountEvent
import com.brilalor.pigeon.extension.SmsUtils
import com.brilalor.pigeon.extension.GlobalUtil
import com.brilalor.pigeon.extension.setOnClickListener
import com.brilalor.pigeon.extension.showToast
import com.brilalor.pigeon.extension.visible
import com.brilalor.pigeon.model.CallNumModel
import com.brilalor.pigeon.model.CheckScanPhoneModel
import com.brilalor.pigeon.model.MsgConfigModel
import com.brilalor.pigeon.model.ScanPhoneNumCacheModel
import com.brilalor.pigeon.network.ResponseHandler
import com.brilalor.pigeon.network.model.RequestMsgModel
import com.brilalor.pigeon.network.model.RequestSetCurrentNoModel
import com.brilalor.pigeon.network.vm.MessageViewModel
import com.brilalor.pigeon.ui.MainActivity
import com.brilalor.pigeon.ui.SplashActivity
import com.brilalor.pigeon.ui.base.BaseActivity
import com.brilalor.pigeon.ui.common.CommonDialog
import com.brilalor.pigeon.ui.common.TypefaceTextView
import com.brilalor.pigeon.ui.mainPage.savedMsg.SavedMsgGroupByFragment
import com.brilalor.pigeon.ui.minePage.user.login.UserLoginActivity
import com.brilalor.pigeon.ui.widght.GuideLayout1
import com.brilalor.pigeon.ui.widght.GuideLayout2
import com.brilalor.pigeon.ui.widght.GuideLayout3
import com.brilalor.pigeon.ui.widght.GuideLayout4
import com.brilalor.pigeon.utils.InjectorUtil

import java.util.regex.Matcher
import java.util.regex.Pattern

import org.greenrobot.eventbus.EventBus

class SendMsgActivity : BaseActivity() {
    /**
     * Assigned in initRecyclerView; most other code reaches the same adapter by casting
     * recyclerView.adapter instead.
     */
    var sendMsgAdapter: SendMsgAdapter? = null
    /**
     * Built on first access, so no view model exists until setupViews, the click handler or
     * reqParams touches it.
     */
    private val viewModel by lazy {
        ViewModelProvider(
            this,
            InjectorUtil.msgViewModelFactory
        ).get(MessageViewModel::class.java)
    }

    /**
     * Starts as whatever global config exists when the activity is constructed. initParams
     * replaces it when the intent carries CONFIG, and onMessageEvent reassigns it from
     * GlobalUtil.MSG_CONFIG.
     */
    private var msgConfig: MsgConfigModel? = GlobalUtil.MSG_CONFIG
    lateinit var recyclerView: RecyclerView
    /**
     * In the code shown, this is only written, and only here in onStop, where it is reset to
     * false.
     */
    var othersIsStart: Boolean = false
    /**
     * Window focus toggles many times; this flag keeps the guide from being built again within the
     * same activity instance.
     */
    private var guideStarted: Boolean = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without a logged-in user, the activity finishes before inflating a layout. initParams
        // and every view lookup therefore run only on the logged-in path.
        if (GlobalUtil.LOGGED_IN_USER == null) {
            UserLoginActivity.start(this)
            finish()
        } else {
            initParams()
            setContentView(R.layout.activity_send_msg)
            // The field is declared below onCreate, but its null initializer runs at construction,
            // well before onCreate. This assignment therefore survives.
            phoneEditText = findViewById(R.id.input_phone_text) //初始化EditText

        }

    }


    private var phoneEditText: EditText? = null

    override fun onResume() {
        super.onResume()
        // Paired with TCAgent.onPageEnd in onPause under the same page label, so analytics time
        // each visit.
        TCAgent.onPageStart(this, "发送短信页面")

    }

    override fun onPause() {
        super.onPause()
        // release() reads the lateinit recyclerView, which is only assigned on the logged-in path.
        // The guard avoids touching it when onCreate finished early.
        if (GlobalUtil.LOGGED_IN_USER != null) {
            this.release()
        }
        TCAgent.onPageEnd(this, "发送短信页面")


    }

    override fun onStop() {
        super.onStop()
        this.othersIsStart = false
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Order matters here. initCallTpl publishes msgConfig globally before initRecyclerView hands
     * it to the adapter, and observe() registers the reply handlers after the click listeners
     * exist.
     */
    override fun setupViews() {
        super.setupViews()
        this.showTitleBar()
        this.initCallTpl()
        this.initRecyclerView()
        this.initListener()
        this.observe()
    }


    /**
     * The saved-message flows ("savedMsgCreate", "savedMsgUpdate") relabel both the title and the
     * right button. Any other FROM_WHERE, including null, gets the send labels.
     */
    private fun showTitleBar() {
        findViewById<TextView>(R.id.tvRightText).visible()
        GlobalUtil.setViewStatus(findViewById<TextView>(R.id.tvRightText), true)
        findViewById<TextView>(R.id.tvRightText).textSize = 15f
        val fromWhere = intent.getStringExtra(FROM_WHERE)
        if (fromWhere == "savedMsgCreate" || fromWhere == "savedMsgUpdate") {
            findViewById<TypefaceTextView>(R.id.tvBarNavTitle).text =
                GlobalUtil.getString(R.string.saved_msg_page)
            findViewById<TextView>(R.id.tvRightText).text =
                GlobalUtil.getString(R.string.saved_msg_btn)
        } else {
            findViewById<TypefaceTextView>(R.id.tvBarNavTitle).text =
                GlobalUtil.getString(R.string.send_msg)
            findViewById<TextView>(R.id.tvRightText).text =
                GlobalUtil.getString(R.string.send_msg_btn)
        }
    }


    /**
     * Exactly one of the two constraint layouts is visible at a time: showView=true shows layout
     * one and hides layout two, and false does the reverse.
     */
    private fun setLayoutVis(showView: Boolean) {
        findViewById<ConstraintLayout>(R.id.constr_layout_one).visibility =
            if (showView) View.VISIBLE else View.GONE
        findViewById<ConstraintLayout>(R.id.constr_layout_two).visibility =
            if (showView) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.repleace_tpl).setBackgroundColor(
            ContextCompat.getColor(
                this,
                R.color.gray
            )
        )
    }

    /**
     * The guide is built only when the window has focus, by which point the views have been laid
     * out and getHitRect returns real bounds. The guide offsets add parent-relative rects
     * together. For example, if sendNotifyStyleContentView ends at 300 and the arrow's top is 20,
     * guide 1 is placed at 320.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus && SplashActivity.isFirstEntryApp() && !guideStarted) {
            guideStarted = true
            this.inputMethod()
            val rectSendMsg = Rect()
            findViewById<ConstraintLayout>(R.id.sendNotifyStyleContentView).getHitRect(rectSendMsg)
            val rectDownArrow = Rect()
            findViewById<ImageView>(R.id.imageView15).getHitRect(rectDownArrow)
            // Using childCount as the insert index appends each guide as the last child, so it
            // draws above the existing content. Every later guide reuses that same slot after the
            // previous one is removed.
            val index = findViewById<ConstraintLayout>(R.id.sendMsgContentView).childCount
            val guide1 = this.getGuideView(1, rectSendMsg.bottom + rectDownArrow.top)
            findViewById<ConstraintLayout>(R.id.sendMsgContentView).addView(guide1, index)
            val rectEdit = Rect()
            findViewById<ConstraintLayout>(R.id.editContentTextView).getHitRect(rectEdit)
            // Guide 2 sits 50 px into the edit area, offset by the send-style block's bottom edge.
            val guide2 = this.getGuideView(2, rectEdit.top + 50 + rectSendMsg.bottom)
            guide1.setOnClickListener {
                findViewById<ConstraintLayout>(R.id.sendMsgContentView).removeView(guide1)
                findViewById<ConstraintLayout>(R.id.sendMsgContentView).addView(guide2, index)
            }
            val guide3 = this.getGuideView(3, rectSendMsg.bottom + rectDownArrow.top + 4 + rectEdit.bottom)
            guide2.setOnClickListener {
                findViewById<ConstraintLayout>(R.id.sendMsgContentView).removeView(guide2)
                findViewById<ConstraintLayout>(R.id.sendMsgContentView).addView(guide3, index)
            }
            val rectScanBtn = Rect()
            findViewById<ImageButton>(R.id.scan_input_btn).getHitRect(rectScanBtn)
            val rectAdd = Rect()
            findViewById<ConstraintLayout>(R.id.addPhoneContentView).getHitRect(rectAdd)
            val guide4 = this.getGuideView(4, rectScanBtn.top + 15 + rectAdd.bottom)
            guide3.setOnClickListener {
                findViewById<ConstraintLayout>(R.id.sendMsgContentView).removeView(guide3)
                findViewById<ConstraintLayout>(R.id.sendMsgContentView).addView(guide4, index)
            }
            // Dismissing the last guide clears the first-entry flag, so the overlay chain will not
            // start on later launches.
            guide4.setOnClickListener {
                findViewById<ConstraintLayout>(R.id.sendMsgContentView).removeView(guide4)
                SplashActivity.setFirstEntryApp(false)
            }
        }
    }


    /**
     * Dismisses the soft keyboard, so it does not cover the guide. It depends on currentFocus
     * holding a focused view.
     */
    private fun inputMethod() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(currentFocus!!.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
    }

    /**
     * Maps indices 1 to 4 onto GuideLayout1 to GuideLayout4, passing top through. Each view gets a
     * gray background and fills its parent. Any other index leaves view null, and the final !!
     * then throws a NullPointerException.
     */
    fun getGuideView(viewIndex: Int, top: Int): RelativeLayout {

        var layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
        val view = when (viewIndex) {
            1 -> {
                GuideLayout1(this, top)
            }
            2 -> {
                GuideLayout2(this, top)
            }
            3 -> {
                GuideLayout3(this, top)
            }
            4 -> {
                GuideLayout4(this, top)
            }
            else -> null
        }
        view?.background = ContextCompat.getDrawable(this, R.drawable.bg_gray)
        view?.layoutParams = layoutParams
        return view!!
    }

    /**
     * One lambda serves three views. Inside it, `this` is the clicked view, and the code
     * identifies which view was clicked by comparing references against fresh findViewById
     * results.
     */
    fun initListener() {
        setOnClickListener(
            findViewById<ImageView>(R.id.titleBarNavigateBefore),
            findViewById<TextView>(R.id.tvRightText),
            findViewById<Button>(R.id.asr_control_btn)
        ) {
            if (this === this@SendMsgActivity.findViewById<ImageView>(R.id.titleBarNavigateBefore)) {
                TCAgent.onEvent(this@SendMsgActivity.activity, "发送短信-返回button")
                onBackPressed()
            } else if (this === this@SendMsgActivity.findViewById<Button>(R.id.asr_control_btn)) {
                (recyclerView.adapter as SendMsgAdapter).asrTool.stop()
                this@SendMsgActivity.findViewById<View>(R.id.voice_input_sheet).visibility = View.GONE
            } else if (this === this@SendMsgActivity.findViewById<TextView>(R.id.tvRightText)) {
                // Nothing is sent or saved unless at least one entry has a non-empty number that
                // passes GlobalUtil.regexPhone.
                var ret = checkInputNum()
                if (ret) {
                    val fromWhere = intent.getStringExtra(FROM_WHERE)
                    if (fromWhere == "savedMsgCreate" || fromWhere == "savedMsgUpdate") {
                        saveMsg(fromWhere)
                    } else {
                        // Any sendBy other than 0 hands the whole callNumList to
                        // SmsUtils.sendSmsBySystem. Only sendBy == 0 goes through the server
                        // request.
                        if (msgConfig?.sendBy != 0) {
                            if (msgConfig?.simContent?.isEmpty()!!) {
                                "短信内容为空".showToast()
                                return@setOnClickListener
                            }
                            SmsUtils.sendSmsBySystem(context, msgConfig?.callNumList!!)
                        } else {
                            // Disables the button so a second tap cannot send twice. The
                            // sendMsgLiveData observer turns it back on when any reply arrives.
                            GlobalUtil.setViewStatus(
                                this@SendMsgActivity.findViewById<TextView>(R.id.tvRightText),
                                false
                            )
                            var req = RequestMsgModel()
                            // msgType maps to sendWay as 1→0, 3→1, 4→2, 5→3 and 6→4. Any other
                            // type leaves sendWay at RequestMsgModel's own default.
                            when (msgConfig?.msgType) {
                                1 -> {
                                    req.sendWay = 0
                                }
                                3 -> {
                                    req.sendWay = 1
                                }
                                4 -> {
                                    req.sendWay = 2
                                }
                                5 -> {
                                    req.sendWay = 3
                                }
                                6 -> {
                                    req.sendWay = 4
                                }
                            }
                            reqParams(req)
                            viewModel.sendMsg(req)
                            // Records the pick-code counter as used at the moment the request goes
                            // out.
                            GlobalUtil.USED_PICK_CODE_NUM = GlobalUtil.PICK_CODE_NUM
                        }
                        TCAgent.onEvent(this@SendMsgActivity.activity, "发送短信-发送button")
                    }
                } else R.string.send_msg_list_empty.showToast()
            }
        }
    }

    /**
     * Only server-sent configs (sendBy == 0) can be saved. The request is built exactly as for
     * sending but is handed to SavedMsgGroupByFragment instead of being sent. Mode 0 creates a new
     * entry with an empty id and group description. Mode 1 updates the existing savedMsgId and
     * groupDesc.
     */
    private fun saveMsg(fromWhere: String?) {
        if (msgConfig?.sendBy != 0) {
            "以手机卡发出的短信不支持保存到预存发送".showToast()
        } else {
            var req = RequestMsgModel()
            when (msgConfig?.msgType) {
                1 -> {
                    req.sendWay = 0
                }
                3 -> {
                    req.sendWay = 1
                }
                4 -> {
                    req.sendWay = 2
                }
                5 -> {
                    req.sendWay = 3
                }
                6 -> {
                    req.sendWay = 4
                }
            }
            reqParams(req)
            // This snapshot is taken even though nothing is sent, mirroring the send path.
            GlobalUtil.USED_PICK_CODE_NUM = GlobalUtil.PICK_CODE_NUM
            if (fromWhere == "savedMsgCreate") {
                SavedMsgGroupByFragment.newInstance(req, 0, "", "")
                    .show(supportFragmentManager, "savedMsgGroup")
            } else {
                SavedMsgGroupByFragment.newInstance(
                    req,
                    1,
                    msgConfig!!.savedMsgId,
                    msgConfig!!.groupDesc
                ).show(supportFragmentManager, "savedMsgGroup")
            }
            TCAgent.onEvent(this.activity, "预存发送-预存button")
        }
    }

    /**
     * Adds one SendInfoList entry per number that is not empty and sets the current pick-code
     * number on the server. Placeholders in the template are found with the lazy pattern #(.+?)#.
     * For example, "请凭#取件码#取件，电话#快递员手机号#" yields the groups 取件码 and 快递员手机号, which fill pickPwd and
     * phoneNum. A null template becomes the string "null", which contains no placeholders.
     */
    private fun reqParams(req: RequestMsgModel) {
        var reqCheckCode = RequestSetCurrentNoModel()
        var fromWhere = intent.getStringExtra(FROM_WHERE)
        msgConfig?.callNumList?.forEach { callNum ->
            if (callNum.phoneNum != "") {
                var sendInfoListModel = RequestMsgModel.SendInfoList()
                var keyWordsModel = RequestMsgModel.SendInfoList.KeyWords(null, null, null)
                sendInfoListModel.receievePhone = callNum.phoneNum
                val pattern: Pattern = Pattern.compile("#(.+?)#")

                val matcher: Matcher = pattern.matcher(
                    msgConfig?.smsAndCallTpl?.content.toString()
                )
                // Only three placeholder names are recognized. Any other name leaves its KeyWords
                // field null.
                while (matcher.find()) {
                    if (matcher.group(1) == "快递员手机号") keyWordsModel.phoneNum =
                        GlobalUtil.LOGGED_IN_USER?.basic?.phone.toString()
                    if (matcher.group(1) == "包裹编号") keyWordsModel.itemNum = callNum.pickCode.toString()
                    // When a saved message is being updated, the entry's stored pickPwd is kept.
                    // Otherwise a new value from GlobalUtil.fourRandomGen(4) is used.
                    if (matcher.group(1) == "取件码") {
                        keyWordsModel.pickPwd =
                            if (fromWhere == "savedMsgUpdate") callNum.pickPwd else
                                GlobalUtil.fourRandomGen(4).toString()
                    }
                }

                sendInfoListModel.keyWords = keyWordsModel
                req.sendInfoList?.add(sendInfoListModel)
                // curNo is overwritten on each iteration, so the codeNum of the last non-empty
                // entry is what gets sent. With entries A (codeNum 5) and B (codeNum 6), the value
                // sent is 6.
                reqCheckCode.curNo = callNum.codeNum
            }

        }
        // Runs once after the loop, even when every number was empty, in which case curNo keeps
        // RequestSetCurrentNoModel's default.
        viewModel.setCurrentNo(reqCheckCode)
        req.signTpId = msgConfig?.signature?.id
        req.signTpCont = msgConfig?.signature?.content
        if (msgConfig?.smsAndCallTpl?.isPre == null) {
            req.msgTpId = msgConfig?.smsAndCallTpl?.id
        } else
            req.msgTpId = msgConfig?.smsAndCallTpl?.id
        req.msgTpCont = msgConfig?.smsAndCallTpl?.content

    }

    /**
     * The hasObservers checks keep the handlers from being attached twice if setupViews runs again
     * for this view model.
     */
    private fun observe() {
        if (!viewModel.sendMsgLiveData.hasObservers())
            viewModel.sendMsgLiveData.observe(this, Observer { result ->
                GlobalUtil.setViewStatus(findViewById<TextView>(R.id.tvRightText), true)
                val dataModel = result.getOrNull()
                when {
                    dataModel == null -> {
                        //显示错误信息
                        ResponseHandler.getFailureTips(result.exceptionOrNull()).showToast()
                    }
                    // After a successful send, the list is replaced by one fresh entry carrying
                    // the next pick code. That entry is published globally and redrawn, the
                    // account is reloaded through EventBus, and playback and recognition are
                    // stopped before returning to MainActivity.
                    dataModel.code == "200" -> {
                        //调用成功后处理逻辑
                        R.string.send_msg_success.showToast()
                        val num = CallNumModel.NUM()
                        num.codeNum = GlobalUtil.getPickCode(false)
                        GlobalUtil.setEmptyPickCode(num)
                        msgConfig?.callNumList = arrayListOf(num)
                        GlobalUtil.MSG_CONFIG = msgConfig
                        (recyclerView.adapter as SendMsgAdapter).notifyDataSetChanged()
                        EventBus.getDefault().post(ReloadAccountEvent())
                        this.release()
                        MainActivity.start(this)
                    }
                    else -> dataModel.msg?.showToast()
                }
            })
        if (!viewModel.setCurrentNoLiveData.hasObservers())
            // Only transport failures are shown to the user. A non-200 reply to setCurrentNo is
            // ignored silently.
            viewModel.setCurrentNoLiveData.observe(this, Observer { result ->
                val dataModel = result.getOrNull()
                when {
                    dataModel == null -> {
                        //显示错误信息
                        ResponseHandler.getFailureTips(result.exceptionOrNull()).showToast()
                    }
                    dataModel.code == "200" -> {
                        Log.i("current", "成功累加")
                    }
                }
            })
    }


    /**
     * Builds a filtered copy only to count it. The result is true when at least one entry is
     * non-empty and matches GlobalUtil.regexPhone; invalid entries stay in callNumList.
     */
    private fun checkInputNum(): Boolean {
        val tempSendPhoneNumList = ArrayList<CallNumModel.NUM>()
        msgConfig?.callNumList!!.forEach {
            if (it.phoneNum != "" && GlobalUtil.regexPhone(it.phoneNum!!)) {
                tempSendPhoneNumList.add(it)
            }
        }
        return tempSendPhoneNumList.size != 0
    }

    /**
     * New composes get a freshly generated pick code. The flows "scan", "draft" and
     * "savedMsgUpdate" are excluded, because their entries already carry codes.
     */
    private fun initParams() {
        val fromWhere = intent.getStringExtra(FROM_WHERE)
        val config = intent.getSerializableExtra(CONFIG)
        val defaultCallNum = CallNumModel.NUM()
        if (fromWhere != "scan" && fromWhere != "draft" && fromWhere != "savedMsgUpdate") {
            defaultCallNum.codeNum = GlobalUtil.getPickCode(true)
        }
        GlobalUtil.setEmptyPickCode(defaultCallNum)
        // CONFIG holds the JSON string that start() wrote, so toString() returns the JSON and it
        // is parsed back into a new model. In that case defaultCallNum is discarded.
        if (config != null) {
            msgConfig =
                GlobalUtil.gson.fromJson(config.toString(), MsgConfigModel::class.java)
            GlobalUtil.MSG_CONFIG = msgConfig
        } else {
            // Without a CONFIG extra, the global config's number list is reset to the single
            // default entry.
            msgConfig?.callNumList = arrayListOf(defaultCallNum)
        }
        // sendTime is reset to 0 on every entry into the screen, whatever the source config
        // contained.
        msgConfig?.sendTime = 0
    }


    private fun initRecyclerView() {
        recyclerView = findViewById(R.id.recyclerView)
        val llm = LinearLayoutManager(this)
        recyclerView.layoutManager = llm
        recyclerView.itemAnimator = DefaultItemAnimator()
        GlobalUtil.MSG_CONFIG = msgConfig

        // The adapter receives the same msgConfig object that was just published globally.
        // onMessageEvent later swaps in the reloaded instance.
        sendMsgAdapter = SendMsgAdapter(this, msgConfig!!)


        recyclerView.adapter = sendMsgAdapter


        recyclerView.setHasFixedSize(true)

        sendMsgAdapter!!.setItemPhoneNumListenter(object : SendMsgAdapter.getItemPhoneNumListenter {

            // The cache and the observer are set up before the request goes out, so the reply
            // finds the number it belongs to.
            override fun itemPhoneNum(itemPhoneNumStr: String) {
                checkScanPhoneObserver(itemPhoneNumStr, 0)
                viewModel.getCheckScanPhone(itemPhoneNumStr)
            }
        })

        findViewById<StickyHeaderLayout>(R.id.sticky_layout).setSticky(true)
    }

    /**
     * The observer is registered only once, so it does not capture currentPhoneNum. It reads
     * GlobalUtil.CHECK_SCAN_PHONE_CACHE, and each reply therefore applies to the most recently
     * cached number.
     */
    private fun checkScanPhoneObserver(currentPhoneNum: String, editPhoneNum: Int) {
        GlobalUtil.CHECK_SCAN_PHONE_CACHE =
            ScanPhoneNumCacheModel(currentPhoneNum, editPhoneNum)
        if (!viewModel.checkScanPhoneLiveData.hasObservers()) {
            viewModel.checkScanPhoneLiveData.observe(this, Observer { result ->
                val dataModel = result.getOrNull()
                when {
                    // A failed call or a non-200 code marks the number as new (true). Only a 200
                    // reply uses the server's checkScanPhone value.
                    dataModel == null -> {
                        sendMsgAdapter!!.setItemPhoneNumIsNewState(
                            GlobalUtil.CHECK_SCAN_PHONE_CACHE!!.currentPhoneNum,
                            true
                        )
                    }
                    (dataModel as CheckScanPhoneModel).code == "200" -> {
                        sendMsgAdapter!!.setItemPhoneNumIsNewState(
                            GlobalUtil.CHECK_SCAN_PHONE_CACHE!!.currentPhoneNum,
                            dataModel.checkScanPhone!!
                        )
                    }
                    else -> {
                        sendMsgAdapter!!.setItemPhoneNumIsNewState(
                            GlobalUtil.CHECK_SCAN_PHONE_CACHE!!.currentPhoneNum,
                            true
                        )
                    }
                }
            })

        }
    }


    /**
     * Publishes the local config to GlobalUtil.MSG_CONFIG. It is called from setupViews, release
     * and onMessageEvent to keep both references pointing at the same object.
     */
    private fun initCallTpl() {
        GlobalUtil.MSG_CONFIG = msgConfig
    }


    companion object {
        private const val MSG_TYPE = "MSG_TYPE"
        private const val CONFIG = "CONFIG"
        private const val FROM_WHERE = "FROM_WHERE"
        /**
         * msgConfig is passed as a Gson JSON string instead of the object itself. CLEAR_TOP with
         * SINGLE_TOP removes any activities above an existing instance of this screen and reuses
         * that instance instead of creating a new one.
         */
        fun start(context: Context, msgType: Int?, msgConfig: MsgConfigModel?, fromWhere: String?) {
            val intent = Intent(context, SendMsgActivity::class.java)
            intent.putExtra(MSG_TYPE, msgType)
            intent.putExtra(FROM_WHERE, fromWhere)
            if (msgConfig != null) {
                intent.putExtra(CONFIG, GlobalUtil.gson.toJson(msgConfig))
            }
            context.startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
        }
    }

    /**
     * Recognition and playback stop before anything else. With no valid number, back behaves
     * normally. Otherwise a dialog appears: if MSG_SAVED_TYPE is "1", the user is told SIM
     * messages cannot be saved; otherwise the user is offered to save.
     */
    override fun onBackPressed() {
        TCAgent.onEvent(this.activity, "预存发送弹窗")
        this.release()
        var ret = this.checkInputNum()
        if (ret) {
            if (GlobalUtil.MSG_SAVED_TYPE == "1") {

                CommonDialog(this, R.style.dialog, true,
                    "以手机卡发出的短信不支持保存到预存发送。",
                    object : CommonDialog.OnCloseListener {
                        override fun onClick(dialog: Dialog?, confirm: Boolean) {
                            if (confirm) {
                                MainActivity.start(this@SendMsgActivity)
                            }
                            dialog?.dismiss()
                        }
                    }).setTitle("提醒").setNegativeButton("取消")
                    .setPositiveButton("知道了")
                    .show()
            } else {
                CommonDialog(this, R.style.dialog, true,
                    "是否需要保存到预存发送？",
                    object : CommonDialog.OnCloseListener {
                        override fun onClick(
                            dialog: Dialog?,
                            confirm: Boolean
                        ) {
                            if (confirm) {
                                TCAgent.onEvent(this@SendMsgActivity.activity, "预存发送-保存button")
                                // Validity is re-checked when the user confirms; if it passes, the
                                // save sheet opens, otherwise the empty-list toast is shown.
                                ret = checkInputNum()
                                if (ret) {
                                    saveMsg("savedMsgCreate")
                                } else R.string.send_msg_list_empty.showToast()
                            } else {
                                TCAgent.onEvent(this@SendMsgActivity.activity, "预存发送-不保存button")
                                // Declining the save returns to MainActivity and finishes this
                                // screen.
                                MainActivity.start(this@SendMsgActivity)
                                this@SendMsgActivity.finish()
                            }
                            dialog?.dismiss()
                        }
                    }).setTitle("提醒").setNegativeButton("取消")
                    .setPositiveButton("确认").show()
            }
        } else super.onBackPressed()
    }


    /**
     * Called from onPause, from back navigation and after a successful send. It stops speech
     * recognition, stops the shared media player and cancels the audio timer.
     */
    private fun release() {
        (recyclerView.adapter as SendMsgAdapter).asrTool.stop() //关闭语音识别
        GlobalUtil.mediaPlayer.stop() //停止播放
        GlobalUtil.audioPlayTimer.cancel()
        this.initCallTpl()
    }

    /**
     * Every event first reloads msgConfig from the global copy and hands it to the adapter. Each
     * specific refresh runs only when the event's activityClass is this class, so events aimed at
     * other screens cause only the reload.
     */
    override fun onMessageEvent(event: MessageEvent) {
        super.onMessageEvent(event)
        msgConfig = GlobalUtil.MSG_CONFIG
        this.initCallTpl()
        (recyclerView.adapter as SendMsgAdapter).msgConfig =
            msgConfig!!
        if (event is ChangeMsgTypeEvent && this::class.java == event.activityClass) {
            (recyclerView.adapter as SendMsgAdapter).notifyDataSetChanged()
        }
        // A signature change redraws adapter items 2 and 1, while a template change redraws only
        // item 1.
        if (event is ChangeSignatureEvent && this::class.java == event.activityClass) {

            (recyclerView.adapter as SendMsgAdapter).notifyItemChanged(2)
            (recyclerView.adapter as SendMsgAdapter).notifyItemChanged(1)
        }
        if (event is ChangeTplEvent && this::class.java == event.activityClass) {

            (recyclerView.adapter as SendMsgAdapter).notifyItemChanged(1)
        }
        // Redraws group 1 and then asks the adapter to append a scanned item.
        if (event is RefreshEvent && this::class.java == event.activityClass) {
            (recyclerView.adapter as SendMsgAdapter).notifyGroupChanged(1)
            (recyclerView.adapter as SendMsgAdapter).scanAddItem()
        }
        if (event is RefreshSendMessageViewEvent && this::class.java == event.activityClass) {
            // When hideType is true, the button is greyed out and made unclickable; when false,
            // its colour and clickability are restored.
            if (event.hideType) {
                findViewById<TextView>(R.id.tvRightText)?.setTextColor(
                    ContextCompat.getColor(
                        this,
                        R.color.tab_unselected_color
                    )
                )
                findViewById<TextView>(R.id.tvRightText)?.setClickable(false)
            } else {
                findViewById<TextView>(R.id.tvRightText)?.setTextColor(
                    ContextCompat.getColor(
                        this,
                        R.color.default_bg_color
                    )
                )
                findViewById<TextView>(R.id.tvRightText)?.setClickable(true)
            }
        }

        // Redraws the changed child and the last child of group 1. For a list of 4 entries with
        // event.position 1, children 1 and 3 are redrawn.
        if (event is ChangePickCodeStyleEvent && this::class.java == event.activityClass) {
            (recyclerView.adapter as SendMsgAdapter).notifyChildChanged(1, event.position)
            (recyclerView.adapter as SendMsgAdapter).notifyChildChanged(
                1,
                msgConfig?.callNumList!!.size - 1
            )
        }
    }
}
