/*
 * Runs a camera screen that reads phone numbers, checks each one with the server, gives it a pick
 * code and collects it in a list, then passes that list on for sending or pre-storing. onResume
 * schedules a CreateOCRParseTask on a Timer every 10 ms, and startOCRParse and stopOCRParse switch
 * parsing on and off through the volatile timerStop flag, taken under lock. Results posted through
 * the companion's scanFinish reach MyHandler on the main thread. MyHandler pauses the camera and
 * adds one number or asks the user to pick one. Each number goes through getCheckScanPhone, whose
 * single observer reads the pending number from GlobalUtil.CHECK_SCAN_PHONE_CACHE, and add() then
 * assigns codes, updates the adapter and calls restartScan. SCAN_TYPE decides the buttons: "1"
 * merges the list into the global MSG_CONFIG via the confirm text, while "0" sends or pre-stores
 * it.
 */
package com.brilalor.pigeon.ui.mainPage.msg.phoneScan

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PixelFormat
import android.graphics.Rect
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.speech.tts.TextToSpeech
import android.text.TextUtils
import android.util.Log
import android.view.SurfaceView
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cylalia.scanner.Scanner
import com.donkingliang.groupedadapter.widget.StickyHeaderLayout
import com.tendcloud.tenddata.TCAgent
import com.brilalor.pigeon.R
import com.brilalor.pigeon.event.ChangePickCodeStyleEvent
import com.brilalor.pigeon.event.MessageEvent
import com.brilalor.pigeon.event.RefreshEvent
import com.brilalor.pigeon.event.ReloadAccountEvent
import com.brilalor.pigeon.extension.GlobalUtil
import com.brilalor.pigeon.extension.setOnClickListener
import com.brilalor.pigeon.extension.showToast
import com.brilalor.pigeon.model.CallNumModel
import com.brilalor.pigeon.model.CheckScanPhoneModel
import com.brilalor.pigeon.model.MsgConfigModel
import com.brilalor.pigeon.model.ScanPhoneNumCacheModel
import com.brilalor.pigeon.network.ResponseHandler
import com.brilalor.pigeon.network.model.RequestMsgModel
import com.brilalor.pigeon.network.model.RequestSetCurrentNoModel
import com.brilalor.pigeon.network.vm.MessageViewModel
import com.brilalor.pigeon.ui.base.BaseActivity
import com.brilalor.pigeon.ui.common.CommonDialog
import com.brilalor.pigeon.ui.mainPage.msg.SendMsgActivity
import com.brilalor.pigeon.ui.mainPage.savedMsg.SavedMsgGroupByFragment
import com.brilalor.pigeon.utils.InjectorUtil

import java.lang.ref.WeakReference
import java.util.Locale
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.locks.ReentrantLock

import org.greenrobot.eventbus.EventBus

@Suppress("DEPRECATION")

class PhoneNumScanActivity : BaseActivity(), TextToSpeech.OnInitListener,
    MediaPlayer.OnCompletionListener {

    /**
     * Overlay surface drawn above the camera preview; drawScanBox and showDialog lock, clear and
     * redraw it, and restartScan unlocks it.
     */
    private var m_surfaceDraw: SVDraw? = null
    private var mScanner: Scanner? = null
    private var m_cameraView: SurfaceView? = null
    internal var mCamera: MyCamera? = null
    var last_force_focus_time: Long = 0
    private var isLight: Boolean = false
    /**
     * One player per digit, all created in initMedioPlay with this activity as their completion
     * listener, so nextSound can chain digits one after another.
     */
    private var ZERO: MediaPlayer? = null
    private var ONE: MediaPlayer? = null
    private var TWO: MediaPlayer? = null
    private var THREE: MediaPlayer? = null
    private var FOUR: MediaPlayer? = null
    private var FIVE: MediaPlayer? = null
    private var SIX: MediaPlayer? = null
    private var SEVEN: MediaPlayer? = null
    private var EIGHT: MediaPlayer? = null
    private var NINE: MediaPlayer? = null
    /**
     * Digits of the number currently being read out by playSound; i is the index of the next digit
     * to play, and it wraps to 0 after the last one.
     */
    private var chars: CharArray? = null
    private var i: Int = 0
    /**
     * Mirrors the voice button's selected state, so it follows enableVoice.
     */
    private var playMediaFlag: Boolean = false
    private var phoneScanNumAdapter: PhoneNumScanAdapter? = null
    lateinit var recyclerView: RecyclerView
    private var timerOCRParse: Timer? = null
    private var taskOCRParse: TimerTask? = null
    /** 锁 */
    internal var lock = ReentrantLock()

    /**
     * Volatile so that writes made on the main thread by startOCRParse, stopOCRParse and
     * createOCRParse are seen by other threads such as the Timer's.
     */
    @Volatile
    internal var timerStop: Boolean = false

    /**
     * Created on first use, which is observe() during init, and scoped to this activity through
     * the injected factory.
     */
    private val viewModel by lazy {
        ViewModelProvider(this, InjectorUtil.msgViewModelFactory).get(
            MessageViewModel::class.java
        )
    }
    /**
     * Snapshot of the global config taken when the activity is constructed, refreshed only by
     * onMessageEvent; saveMsg and reqParams read the sending type, signature and template from it.
     */
    private var msgConfig: MsgConfigModel? = GlobalUtil.MSG_CONFIG
    /**
     * Scanned entries; initRecyclerView hands this same list to the adapter, so adding through
     * adapter.dataSet also grows it until one of the two references is reassigned.
     */
    var dataSet = ArrayList<CallNumModel.NUM>()

    /** 设置参数*/
    private var isScan = true
    /**
     * Starts from the global setting, is written back to it when the voice button is toggled, and
     * is forced to false for this screen if TextToSpeech fails to start.
     */
    private var enableVoice = GlobalUtil.ENABLE_SCAN_VOICE
    private var scanSmall = true
    private var focalNum = 1
    /**
     * Zoom step per focal level: levels 1 to 4 give camera zoom values 20, 40, 60 and 80.
     */
    private var zoomRate = 20
    /**
     * Grows on every updateScanCache call and is never cleared, so the scanner receives every
     * valid number added during this activity's life.
     */
    private var cacheNumList = ArrayList<String>()
    /**
     * Shut down in onStop and rebuilt in onRestart, so speakText only speaks while the activity is
     * started.
     */
    private var textToSpeech: TextToSpeech? = null


    //扫描识别事件
    class MyHandler : Handler {

        /**
         * Held weakly so that a queued message does not keep a finished activity in memory.
         */
        private val activityRef: WeakReference<PhoneNumScanActivity>

        constructor(activity: PhoneNumScanActivity) {
            this.activityRef = WeakReference(activity)
        }

        /**
         * Binds to the given looper; a null looper throws here because of the non-null assertion.
         */
        constructor(activity: PhoneNumScanActivity, looper: Looper?) : super(looper!!) {
            this.activityRef = WeakReference(activity)
        }


        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // Drops the message once the activity is gone or destroyed, since the handler outlives
            // it through the companion's static reference.
            val activity = activityRef.get()?.takeIf { !it.isDestroyed } ?: return
            val bundle = msg.data
            when (msg.what) {
                MSG_UPDATE_TEXT_TIP -> activity.findViewById<TextView>(R.id.text_tip).text = bundle.getString("textTip")
                MSG_SCAN_FINISH -> {
                    val ret = bundle.getString("ret")
                    // The result is one comma-separated string, so "x,y" yields two candidates and
                    // leads to the choice dialog, while a missing "ret" leaves retArr null and the
                    // message is ignored.
                    val retArr = ret?.split(",")?.toTypedArray()
//                    判断是否获取到值
                    if (retArr.isNullOrEmpty()) {
                        return
                    }
                    // Scanning stays paused until the number is handled: addNumForCheckNum resumes
                    // the camera, and the dialog's cancel path calls restartScan.
                    activity.mCamera?.pause()
                    // With voice off, a success sound plays at once; with voice on, the spoken
                    // prompt or number from speakText serves as the feedback instead.
                    if (!activity.enableVoice) {
                        GlobalUtil.playFromRawFile(R.raw.success)
                    }
                    // SCAN_TYPE must be present in the intent; start() always puts it, and the
                    // non-null assertion throws otherwise.
                    val scanType = activity.intent.getStringExtra(SCAN_TYPE)!!

                    Log.d("ScnNumber", " 扫描数据个数： " + retArr.size)
                    // Scan type "1" accepts a single number: once the list holds an entry, a
                    // further one, picked or scanned, is refused and the camera resumed.
                    val addNum: (String) -> Unit = {
                        if (scanType == "1" && activity.dataSet.size > 0) {
                            // 提示扫描单个号码
                            "只能扫一个".showToast()
                            activity.mCamera?.resume()
                        } else {
                            activity.addNumToTb(it)
                        }
                    }
                    // 扫描 多个
                    if (retArr.size > 1) {
                        // Several candidates: the user picks one in a non-cancelable dialog, OK
                        // passes the chosen string to addNum, and cancel only restarts parsing
                        // with no delay when voice is on.
                        activity.speakText("请选择扫描号码")
                        activity.choicePhoneNumDialog(retArr, "请选择号码", addNum,
                            {
                                activity.restartScan(0)
                            })


                    } else {

                        // 扫描 1 个
                        addNum(retArr[0])
                    }

                }
            }
        }
    }

    /**
     * Order matters: the handler must exist before any scanFinish or updateTextTip call, and the
     * list views must be set before changeScanType and the observers touch them. observe() only
     * registers callbacks, so it can run before recyclerView is assigned.
     */
    private fun init() {

//        初始化语音

        initMedioPlay()

//        初始化事件

        initListener()
//        初始化相关数据接收方法
        observe()
        // Stored in the companion, so the static updateTextTip and scanFinish post into this
        // instance on the main thread where init runs.
        myHandler = MyHandler(this)
        m_surfaceDraw = findViewById<View>(R.id.drawOnSurface) as SVDraw
        m_surfaceDraw!!.setZOrderOnTop(true)
        m_surfaceDraw!!.setZOrderMediaOverlay(true)
        m_cameraView = findViewById<View>(R.id.surfaceView) as SurfaceView
        val display = windowManager.defaultDisplay
        mCamera = MyCamera.getInstance()
        // The camera is sized to the display width and height reported by the deprecated Display
        // API.
        mCamera?.init(m_cameraView, display.width, display.height)
        mScanner = Scanner.getInstance()
        // getExternalFilesDir may return null, in which case a null path is passed to the scanner.
        mScanner?.init(getExternalFilesDir(null)?.absolutePath, this)
//        初始化列表
        initRecyclerView()

        textToSpeech = TextToSpeech(this, this)

        val scanType = intent.getStringExtra(SCAN_TYPE)!!
        // Called last because it looks up the buttons and, for type "0", resets the global number
        // list.
        changeScanType(scanType)

    }

    /**
     * 初始化 语音
     */
    private fun initMedioPlay() {
        // Each digit clip is loaded once here and released in onDestroy through destoryMin.
        this.ZERO = MediaPlayer.create(this, R.raw.tts_zero)
        this.ONE = MediaPlayer.create(this, R.raw.tts_one)
        this.TWO = MediaPlayer.create(this, R.raw.tts_two)
        this.THREE = MediaPlayer.create(this, R.raw.tts_three)
        this.FOUR = MediaPlayer.create(this, R.raw.tts_four)
        this.FIVE = MediaPlayer.create(this, R.raw.tts_five)
        this.SIX = MediaPlayer.create(this, R.raw.tts_six)
        this.SEVEN = MediaPlayer.create(this, R.raw.tts_seven)
        this.EIGHT = MediaPlayer.create(this, R.raw.tts_eight)
        this.NINE = MediaPlayer.create(this, R.raw.tts_nine)

        this.ZERO!!.setOnCompletionListener(this)
        this.ONE!!.setOnCompletionListener(this)
        this.TWO!!.setOnCompletionListener(this)
        this.THREE!!.setOnCompletionListener(this)
        this.FOUR!!.setOnCompletionListener(this)
        this.FIVE!!.setOnCompletionListener(this)
        this.SIX!!.setOnCompletionListener(this)
        this.SEVEN!!.setOnCompletionListener(this)
        this.EIGHT!!.setOnCompletionListener(this)
        this.NINE!!.setOnCompletionListener(this)

    }

    /**
     * i has already been advanced by nextSound, so it names the next digit. When it is 0 the last
     * digit has finished and playback stops; 2 and 6 mean the digits at index 1 and 5 just ended.
     * For "12345678901", after '2' finishes i is 2, so sleepMil starts '3' and then blocks for 500
     * ms.
     */
    override fun onCompletion(mp: MediaPlayer?) {
        when (i) {

            0 -> {
            }

            2 -> {

                sleepMil()
            }
            6 -> {

                sleepMil()
            }
            else -> nextSound()
        }
    }

    /**
     * Starts the next digit first and only then blocks the calling thread for 500 ms; an
     * interruption is printed and ignored.
     */
    private fun sleepMil() {

        try {
            nextSound()
            Thread.sleep(500)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Resets the index so reading always begins at the first digit; an empty or null number is
     * announced through speech instead.
     */
    fun playSound(number: String?) {
        if (!TextUtils.isEmpty(number)) {
            chars = number!!.toCharArray()
            i = 0
            nextSound()
        } else {
            this.speakText("号码为空")
        }

    }

    /**
     * Starts only the clip for chars[i]; any character that is not 0 to 9 is skipped without
     * sound. The clip's completion calls onCompletion, which calls back here for the next digit.
     */
    private fun nextSound() {

        if (chars != null && chars!!.isNotEmpty()) {
            if (i < chars!!.size) {
                when (chars!![i]) {
                    '0' -> this.ZERO!!.start()
                    '1' -> this.ONE!!.start()
                    '2' -> this.TWO!!.start()
                    '3' -> this.THREE!!.start()
                    '4' -> this.FOUR!!.start()
                    '5' -> this.FIVE!!.start()
                    '6' -> this.SIX!!.start()
                    '7' -> this.SEVEN!!.start()
                    '8' -> this.EIGHT!!.start()
                    '9' -> this.NINE!!.start()
                }

                // Wrapping to 0 after the last digit is the signal onCompletion uses to stop the
                // chain.
                i += 1
                if (i >= chars!!.size) {
                    i = 0
                }
            }
        }
    }

    fun initRecyclerView() {

        val mLayoutManager = LinearLayoutManager(this)
        recyclerView = findViewById(R.id.recyclerView)
        recyclerView.layoutManager = mLayoutManager
        recyclerView.itemAnimator = DefaultItemAnimator()
        // The adapter receives the activity's own dataSet list, not a copy, so later changes to
        // either reference show in the view until one is reassigned.
        phoneScanNumAdapter = PhoneNumScanAdapter(this, dataSet)
        recyclerView.adapter = phoneScanNumAdapter
        recyclerView.setHasFixedSize(true)
        // When the user edits a number in a row, it is checked again with type 1, so the result
        // only updates that row's new-number flag instead of adding an entry.
        phoneScanNumAdapter!!.setItemChangeNumClickListenter(object :
            PhoneNumScanAdapter.itemChangeNumListenter {
            override fun itemNumData(num: String, groupPosition: Int, childPosition: Int) {

                // 校验 手机号码

                checkScanPhoneObserver(num, 1)
                // The cache entry must be written by checkScanPhoneObserver before this request,
                // because the observer reads the pending number from it.
                viewModel.getCheckScanPhone(num)
            }

        })

        val stickyLayout = findViewById<StickyHeaderLayout>(R.id.sticky_layout)
        stickyLayout.setSticky(true)
        val setZoomNum = findViewById<TextView>(R.id.set_focal_text)
        setZoomNum.text = "${focalNum}x"
        val setEnableVoiceBtn = findViewById<ImageButton>(R.id.voice_btn)
        setEnableVoiceBtn.isSelected = enableVoice
        // Looks up the voice button again, not a scan-type view, so playMediaFlag starts equal to
        // enableVoice.
        val setScanType = findViewById<ImageButton>(R.id.voice_btn)
        playMediaFlag = setScanType.isSelected
    }

    /**
     * Each text rect from the scanner is offset by the scan box's left edge and the maximum box's
     * top, then only its middle half is filled. A rect with top 40 and bottom 80 gives a band from
     * 50 to 70, before the offset is added.
     */
    internal fun drawScanBox(rects: List<Rect>?) {
        val scan_rect = SVDraw.m_scan_rect

        val left_ticks = scan_rect.left + 0
        var top_ticks = SVDraw.m_scan_rect_max.top
        try {
            // Any NullPointerException while drawing is swallowed, and the finally block unlocks
            // the surface whatever happens.
            m_surfaceDraw!!.lockScreen(null)
            m_surfaceDraw!!.clearScreen()
            m_surfaceDraw!!.drawScanRect(Constants.SCAN_BACKOUND_ALPHA, false)

            // draw out text table frame
            if (rects != null) {
                val r = Rect()
                val color = Color.parseColor("#007afe")
                for (rect in rects) {
                    r.left = left_ticks + rect.left
                    r.top = top_ticks + rect.top

                    r.right = left_ticks + rect.right
                    r.bottom = top_ticks + rect.bottom
                    m_surfaceDraw!!.fillRect2(
                        r.left, r.top + (r.bottom - r.top) / 4,
                        r.right, r.bottom - (r.bottom - r.top) / 4, color
                    )
                }
            }
        } catch (e: NullPointerException) {

        } finally {
            m_surfaceDraw!!.unlockScreen()
        }
    }

    /**
     * Static entry points for code running outside the activity, such as the scanner side; both
     * post a Message to myHandler.
     */
    companion object {
        const val MSG_UPDATE_TEXT_TIP = 1
        const val MSG_SCAN_FINISH = 2
        var mTextAreaRects: List<Rect>? = null
        /**
         * Set in init; until then updateTextTip and scanFinish throw on the non-null assertion.
         */
        private var myHandler: MyHandler? = null

        /**
         * Synchronized on the companion object, so the two posting methods never build and send
         * messages at the same time.
         */
        @Synchronized
        fun updateTextTip(text: String) {
            val msg = Message()
            msg.what = MSG_UPDATE_TEXT_TIP
            val data = Bundle()
            data.putString("textTip", text)
            msg.data = data
            myHandler!!.sendMessage(msg)
        }

        @Synchronized
        fun scanFinish(text: String) {
            val msg = Message()
            msg.what = MSG_SCAN_FINISH
            val data = Bundle()
            data.putString("ret", text)
            msg.data = data
            myHandler!!.sendMessage(msg)
        }

        private val SCAN_TYPE = "SCAN_TYPE"

        /**
         * The scan type travels as a string extra: "0" for send or pre-store, "1" for picking
         * numbers back into the global list.
         */
        fun start(context: Context, scanType: String) {
            val intent = Intent(context, PhoneNumScanActivity::class.java)
            intent.putExtra(SCAN_TYPE, scanType)
            // With CLEAR_TOP and SINGLE_TOP, an instance already in the task is brought to the top
            // and reused, and any activities above it are closed, instead of a second instance
            // being created.
            context.startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP))
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_phone_scan)
        // Translucent format and fullscreen are set before init so the camera and overlay surfaces
        // are created under these window settings.
        this.window.setFormat(PixelFormat.TRANSLUCENT)
        this.window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        init()
    }

    override fun onResume() {

        super.onResume()
        mCamera?.resume()

        isScan = true
        // A cancelled TimerTask cannot be scheduled again, so the old task and timer are discarded
        // before createOCRParse builds new ones. createOCRParse leaves timerStop true, and
        // startOCRParse below then clears it.
        destroyOCRParse()
        createOCRParse()


        // 保持屏幕常亮
        window.setFlags(
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        )


        this.startOCRParse()

        TCAgent.onPageStart(this, "扫码页")
    }

    /**
     * Parsing is stopped and the timer cancelled before the camera pauses, and the keep-screen-on
     * flag set in onResume is removed.
     */
    override fun onPause() {
        stopOCRParse()
        destroyOCRParse()
        super.onPause()
        // 去除屏幕常亮标识
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        isScan = false
        mCamera?.pause()
        TCAgent.onPageEnd(this, "扫码页")

    }


    /**
     * Stops parsing and closes the camera driver before deciding how to leave. Type "1" and a list
     * with no valid number go straight back; otherwise the user is asked whether to pre-store the
     * list.
     */
    override fun onBackPressed() {
        isScan = false
        this.stopOCRParse()
        destroyOCRParse()
        mCamera?.closeDriver()

        val scanType = intent.getStringExtra(SCAN_TYPE)!!
        if (scanType == "1") {
            super.onBackPressed()
        } else {

            if (checkInputNum()) {
                TCAgent.onEvent(this, "预存发送弹窗")
                CommonDialog(this, R.style.dialog, true, "是否需要保存到预存发送？",
                    object : CommonDialog.OnCloseListener {
                        override fun onClick(dialog: Dialog?, confirm: Boolean) {
                            if (confirm) {
                                // Confirm does not finish the activity here; saveMsg shows the
                                // pre-store fragment over this screen.
                                saveMsg()
                                TCAgent.onEvent(this@PhoneNumScanActivity, "预存发送-保存button")
                            } else {

                                TCAgent.onEvent(this@PhoneNumScanActivity, "预存发送-不保存button")
                                finish()
                            }
                            dialog?.dismiss()
                        }
                    }).setTitle("提醒").setNegativeButton("取消").setPositiveButton("确认").show()
            } else {
                super.onBackPressed()
            }
        }

    }

    /**
     * Maps the config's message type to the request's send way (1→0, 3→1, 4→2, 5→3, 6→4); any
     * other type, or a missing config, leaves sendWay at its default. reqParams then fills
     * receivers and templates before the fragment is shown.
     */
    private fun saveMsg() {

        val msgModel = RequestMsgModel()
        when (msgConfig?.msgType) {
            1 -> msgModel.sendWay = 0
            3 -> msgModel.sendWay = 1
            4 -> msgModel.sendWay = 2
            5 -> msgModel.sendWay = 3
            6 -> msgModel.sendWay = 4
        }
        reqParams(msgModel)
        // PICK_CODE_NUM must hold an integer string, or toInt throws; for "12" the used code
        // becomes "13".
        GlobalUtil.USED_PICK_CODE_NUM = (GlobalUtil.PICK_CODE_NUM.toInt() + 1).toString()
        SavedMsgGroupByFragment.newInstance(msgModel, 0, "", "").show(supportFragmentManager,
            "savedMsgGroup"
        )
        TCAgent.onEvent(activity, "预存发送-预存button")

    }

    /**
     *  监听网络请求
     */
    private fun observe() {
        // Guarded so that calling observe again does not register a second observer on the same
        // LiveData.
        if (!viewModel.sendMsgLiveData.hasObservers()) {

            viewModel.sendMsgLiveData.observe(this, Observer { result ->

                GlobalUtil.setViewStatus(findViewById<Button>(R.id.send_msg_btn), true)
                val resultData = result.getOrNull()

                if (resultData != null) {
                    val msg = resultData.msg
                    // On code "200" the list is emptied both in dataSet and in the adapter, the
                    // account is reloaded through the event bus, and the screen closes; any other
                    // code shows the server message.
                    if (resultData.code == "200") {
                        R.string.send_msg_success.showToast()
                        dataSet.clear()
                        (recyclerView.adapter as PhoneNumScanAdapter).dataSet = ArrayList()
                        (recyclerView.adapter as PhoneNumScanAdapter).notifyDataSetChanged()

                        EventBus.getDefault().post(ReloadAccountEvent())
                        finish()
                    } else
                        msg?.showToast()
                } else {
                    ResponseHandler.getFailureTips(result.exceptionOrNull()).showToast()
                }
            })
        }
        // The result of setCurrentNo, sent from reqParams, is handled by ResultObserver.
        if (!viewModel.setCurrentNoLiveData.hasObservers()) {
            viewModel.setCurrentNoLiveData.observe(this, ResultObserver)
        }

    }

    /**
     * One handler is registered for all listed views, and the clicked view is matched against each
     * one looked up by id.
     */
    fun initListener() {
        setOnClickListener(
            findViewById<ImageButton>(R.id.voice_btn),
            findViewById<ImageView>(R.id.set_scan_type_btn),
            findViewById<TextView>(R.id.set_focal_text),
            findViewById<ImageView>(R.id.set_focal_btn),
            findViewById<ImageView>(R.id.light_img_bnt),
            findViewById<ImageView>(R.id.close_img_btn),
            findViewById<TextView>(R.id.confirm_text),
            findViewById<Button>(R.id.send_msg_btn),
            findViewById<Button>(R.id.save_msg_btn)
        ) {
            when (this) {
                this@PhoneNumScanActivity.findViewById<ImageView>(R.id.titleBarNavigateBefore) -> {
                    onBackPressed()
                }
                this@PhoneNumScanActivity.findViewById<ImageView>(R.id.close_img_btn) -> {
                    onBackPressed()
                }

                // 声音开关
                this@PhoneNumScanActivity.findViewById<ImageButton>(R.id.voice_btn) -> {
                    // The toggle is written to the button state, the global setting and
                    // playMediaFlag together, so they stay in step.
                    enableVoice = !enableVoice
                    this@PhoneNumScanActivity.findViewById<ImageButton>(R.id.voice_btn).isSelected = enableVoice
                    GlobalUtil.ENABLE_SCAN_VOICE = enableVoice
                    playMediaFlag = this@PhoneNumScanActivity.findViewById<ImageButton>(R.id.voice_btn).isSelected
                }

                // 扫描大小
                this@PhoneNumScanActivity.findViewById<ImageView>(R.id.set_scan_type_btn) -> {

                    scanSmall = !scanSmall
                }

                // 焦距
                this@PhoneNumScanActivity.findViewById<TextView>(R.id.set_focal_text), this@PhoneNumScanActivity.findViewById<ImageView>(R.id.set_focal_btn) -> {

                    // The focal level cycles 1, 2, 3, 4 and back to 1, and the camera zoom is
                    // zoomRate times the level.
                    if (focalNum == 4) {
                        focalNum = 1
                    } else {
                        focalNum += 1
                    }
                    this@PhoneNumScanActivity.findViewById<TextView>(R.id.set_focal_text).text = "${focalNum}x"
                    mCamera?.zoom(zoomRate * focalNum)
                    GlobalUtil.SCAN_ZOOM_NUM = focalNum.toString()

                }

                // 手电开关
                this@PhoneNumScanActivity.findViewById<ImageView>(R.id.light_img_bnt) -> {
                    isLight = !isLight
                    this@PhoneNumScanActivity.findViewById<ImageView>(R.id.light_img_bnt).isSelected = isLight
                    mCamera?.setFlashLight(isLight)
                }

                // 完成
                this@PhoneNumScanActivity.findViewById<TextView>(R.id.confirm_text) -> {
                    TCAgent.onEvent(this@PhoneNumScanActivity, "扫码页-完成button")
                    val msgConfig = GlobalUtil.MSG_CONFIG
                    // The global number list must hold at least one entry: its last entry is
                    // dropped before the scanned ones are added, and an empty list makes
                    // removeAt(-1) throw.
                    msgConfig?.callNumList!!.removeAt(msgConfig!!.callNumList!!.size - 1)
                    (recyclerView.adapter as PhoneNumScanAdapter).dataSet.forEach { dataModel ->
                        val phone = dataModel.phoneNum
                        // 如果是 有手机号码 就添加
                        if (phone != null && phone.length == 11) {
                            // Only numbers exactly 11 characters long are merged into the global
                            // list.
                            msgConfig.callNumList!!.add(dataModel)
                        }
                    }

                    // 查询是否重复
                    (recyclerView.adapter as PhoneNumScanAdapter).dataSet.forEach { dataModel ->

                        val phoneNum = dataModel.phoneNum
                        // For each scanned number found more than once in the merged list, its
                        // copies are renumbered 1, 2, 3 in list order; a number present twice ends
                        // with repeatNum 1 and 2.
                        if (msgConfig.callNumList!!.filter { it.phoneNum == phoneNum }.size > 1) {
                            var i = 1
                            msgConfig.callNumList!!.forEach {

                                if (it.phoneNum == phoneNum) {
                                    it.repeatNum = i
                                    i += 1
                                }
                            }
                        }
                    }
                    GlobalUtil.MSG_CONFIG = msgConfig
                    //更新本地号码库缓存
                    updateScanCache()
                    EventBus.getDefault().post(RefreshEvent(SendMsgActivity::class.java))
                    // The merged config is posted for SendMsgActivity to refresh and is also
                    // passed directly with mode "msg".
                    SendMsgActivity.start(this.context, null, msgConfig, "msg")
                    finish()
                }

                // 立即发送
                this@PhoneNumScanActivity.findViewById<Button>(R.id.send_msg_btn) -> {

                    TCAgent.onEvent(this@PhoneNumScanActivity, "扫码页-立即发送button")
                    if (checkInputNum()) {
                        // The button stays disabled until the sendMsgLiveData observer enables it
                        // again.
                        GlobalUtil.setViewStatus(this@PhoneNumScanActivity.findViewById<Button>(R.id.send_msg_btn), false)

                        val msgConfig = GlobalUtil.MSG_CONFIG
                        // 添加 所有列表号码
                        (recyclerView.adapter as PhoneNumScanAdapter).dataSet.forEach { dataModel ->
                            val phone = dataModel.phoneNum
                            // 如果是 有手机号码 就添加
                            if (phone != null && phone.length == 11) {
                                msgConfig!!.callNumList!!.add(dataModel)
                            }
                        }

                        // After the scanned numbers, one extra entry is appended with the next
                        // pick code, repeatNum -1 and an empty pick code set by setEmptyPickCode.
                        val dataModel = CallNumModel.NUM()
                        dataModel.codeNum = GlobalUtil.getPickCode(false)
                        dataModel.repeatNum = -1
                        GlobalUtil.setEmptyPickCode(dataModel)
                        msgConfig!!.callNumList!!.add(dataModel)
                        GlobalUtil.MSG_CONFIG = msgConfig
                        //更新本地号码库缓存
                        updateScanCache()
                        EventBus.getDefault().post(RefreshEvent(SendMsgActivity::class.java))
                        // Opens SendMsgActivity in mode "scan" with the updated global config,
                        // then closes this screen.
                        SendMsgActivity.start(this.context, null, msgConfig, "scan")
                        finish()
                    } else {
                        R.string.send_msg_list_empty.showToast()
                    }
                }

                // 预存发送
                this@PhoneNumScanActivity.findViewById<Button>(R.id.save_msg_btn) -> {
                    if (checkInputNum()) {
                        saveMsg()
                    } else {
                        "号码列表为空".showToast()
                    }
                    TCAgent.onEvent(this@PhoneNumScanActivity, "扫码页-预存发送button")


                }

            }
        }
    }

    /**
     * Only numbers that pass regexPhone are passed to the scanner, and they are appended to
     * cacheNumList, which keeps earlier ones.
     */
    private fun updateScanCache() {
        dataSet.forEach {
            val phoneNum = it.phoneNum
            if (!phoneNum.isNullOrEmpty()) {
                if (GlobalUtil.regexPhone(phoneNum)) {

                    cacheNumList.add(it.phoneNum.toString())
                }
            }
        }
        if (cacheNumList.isNotEmpty())
            mScanner?.updateScanCache(cacheNumList)
    }

    /**
     * Builds one receiver per entry whose phoneNum is not exactly "", each with a random
     * four-digit pick password and the logged-in user's phone.
     */
    private fun reqParams(msgModel: RequestMsgModel) {

        val reqCurNo = RequestSetCurrentNoModel()
        dataSet.forEach {
            if (it.phoneNum != "") {
                val sendInfoList = RequestMsgModel.SendInfoList()
                val keyWords = RequestMsgModel.SendInfoList.KeyWords(null, null, null)
                sendInfoList.receievePhone = it.phoneNum
                keyWords.itemNum = it.pickCode.toString()
                keyWords.pickPwd = GlobalUtil.fourRandomGen(4).toString()
                keyWords.phoneNum = GlobalUtil.LOGGED_IN_USER?.basic?.phone.toString()
                sendInfoList.keyWords = keyWords
                msgModel.sendInfoList?.add(sendInfoList)
                // Overwritten on each entry, so curNo ends as the codeNum of the last included
                // entry.
                reqCurNo.curNo = it.codeNum
            }
        }
        // Sent as its own request, whose result goes to ResultObserver.
        viewModel.setCurrentNo(reqCurNo)
        msgModel.signTpId = msgConfig?.signature?.id
        msgModel.signTpCont = msgConfig?.signature?.content
        if (msgConfig?.smsAndCallTpl?.isPre == null) {
            msgModel.msgTpId = msgConfig?.smsAndCallTpl?.id
        } else {
            msgModel.msgTpId = msgConfig?.smsAndCallTpl?.id
        }
        msgModel.msgTpCont = msgConfig?.smsAndCallTpl?.content

    }

    /**
     * True when at least one entry holds a number passing regexPhone; empty strings are skipped,
     * and a null phoneNum throws on the non-null assertion.
     */
    private fun checkInputNum(): Boolean {

        val checkArr = ArrayList<CallNumModel.NUM>()
        dataSet.forEach {
            if (it.phoneNum != "") {
                if (GlobalUtil.regexPhone(it.phoneNum!!)) {
                    checkArr.add(it)
                }

            }
        }
        return checkArr.size != 0

    }

    /**
     * Confirming clears the overlay back to the bare scan box and turns parsing back on.
     */
    private fun showDialog(title: String, msg: String) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(title)
        builder.setMessage(msg)
        builder.setPositiveButton(
            "确定"
        ) { dialogInterface, i ->
            m_surfaceDraw!!.lockScreen(null)
            m_surfaceDraw!!.clearScreen()
            m_surfaceDraw!!.drawScanRect(Constants.SCAN_BACKOUND_ALPHA, false)
            m_surfaceDraw!!.unlockScreen()

            // 开启解析
            startOCRParse()
        }
        builder.show()
    }


    /**
     * Returns null until the camera and its preview size exist. The crop is sized from the preview
     * height, with x measured against the height and y against the width, so it is worked out in
     * the rotated frame. For a 1920x1080 preview, w is 1080 × SCAN_RECT_W_RATE and startx is (1080
     * − w) × SCAN_RECT_X_RATE.
     */
    internal fun getScanRectBmp(): Bitmap? {
        var retBmp: Bitmap? = null
        if (mCamera == null || mCamera!!.mPreviewSize == null) {
            return retBmp
        }
        val srcW = mCamera!!.mPreviewSize.width
        val srcH = mCamera!!.mPreviewSize.height
        val w = (srcH * SVDraw.SCAN_RECT_W_RATE).toInt()
        val h = (srcH * SVDraw.SCAN_RECT_H_RATE).toInt()
        val startx = ((srcH - w) * SVDraw.SCAN_RECT_X_RATE).toInt()
        val starty = ((srcW - h) * SVDraw.SCAN_RECT_Y_RATE).toInt()
        retBmp = mCamera!!.takePictureSync(startx, starty, w, h)
        return retBmp
    }

    /**
     * 创建解析任务
     */
    private fun createOCRParse() {
        // The new task starts in the stopped state; parsing begins only once startOCRParse clears
        // the flag.
        timerStop = true
        if (taskOCRParse == null) {
            taskOCRParse = CreateOCRParseTask(this)
        }
        // The first run comes after 10 ms and then every 10 ms, on the Timer's own thread.
        if (timerOCRParse == null) {
            timerOCRParse = Timer()
            timerOCRParse!!.schedule(taskOCRParse, 10, 10)
        }
    }

    /**
     * 销毁解析任务
     */
    private fun destroyOCRParse() {
        // Cancels both the task and the timer and clears the references, so createOCRParse can
        // build fresh ones afterwards.
        if (taskOCRParse != null) {
            taskOCRParse!!.cancel()
            taskOCRParse = null
        }
        if (timerOCRParse != null) {
            timerOCRParse!!.cancel()
            timerOCRParse!!.purge()
            timerOCRParse = null
        }
    }

    /**
     * Start
     */
    fun startOCRParse() {
        // Taking and releasing the lock waits for any current holder to finish before parsing is
        // switched back on.
        this.lock.lock()
        this.lock.unlock()
        timerStop = false
    }

    /**
     * Stop
     */
    fun stopOCRParse() {
        // The flag is set under the lock, so stopping cannot interleave with another section
        // holding it.
        this.lock.lock()
        try {
            if (!timerStop) {
                timerStop = true

            }
        } finally {
            this.lock.unlock()
        }
    }


    /**
     * The number is not added yet: it goes through the server check first, and the observer then
     * calls addNumForCheckNum.
     */
    fun addNumToTb(phone: String) {
        // 检测重复
        checkScanPhoneObserver(phone, 0)
        viewModel.getCheckScanPhone(phone)

    }


    /**
     * Only one pending check is tracked: each call overwrites the global cache, so a result that
     * arrives after a newer request is applied to the newer number. The observer is registered
     * only once and serves both types: 0 adds an entry, 1 updates a row.
     */
    private fun checkScanPhoneObserver(currentPhoneNum: String, type: Int) {

        GlobalUtil.CHECK_SCAN_PHONE_CACHE = (ScanPhoneNumCacheModel(currentPhoneNum, type))
        if (!viewModel.checkScanPhoneLiveData.hasObservers()) {
            viewModel.checkScanPhoneLiveData.observe(this, Observer { result ->

                val value = result.getOrNull() as CheckScanPhoneModel?
                if (value != null && value.code == "200") {

                    // With code "200", the server's checkScanPhone value decides whether the
                    // number is marked new.
                    val checkScanPhoneData = GlobalUtil.CHECK_SCAN_PHONE_CACHE!!
                    val phoneData = CallNumModel.NUM()
                    phoneData.phoneNum = checkScanPhoneData.currentPhoneNum
                    phoneData.isNewPhone = value.checkScanPhone!!
                    if (checkScanPhoneData.type == 0) {
                        addNumForCheckNum(phoneData)
                    } else {
                        // 改变 状态
                        phoneScanNumAdapter!!.setItemChangeNum(
                            checkScanPhoneData.currentPhoneNum,
                            value.checkScanPhone!!
                        )
                    }


                } else {

                    // If the request fails or the code is not "200", the number is treated as new,
                    // so scanning is never blocked by the check.
                    val checkScanPhoneData = GlobalUtil.CHECK_SCAN_PHONE_CACHE!!
                    val phoneData = CallNumModel.NUM()
                    phoneData.phoneNum = checkScanPhoneData.currentPhoneNum
                    phoneData.isNewPhone = true // 默认显示 新号码
                    if (checkScanPhoneData.type == 0) {
                        addNumForCheckNum(phoneData)
                    } else {
                        // 默认改变 状态
                        phoneScanNumAdapter!!.setItemChangeNum(
                            checkScanPhoneData.currentPhoneNum,
                            true
                        )
                    }
                }
            })
        }
    }

    /**
     * Both contains and the count below depend on CallNumModel.NUM's equality. A repeat asks the
     * user first: confirm adds it as a repeat, and cancel resumes the camera and restarts parsing
     * with no delay when voice is on.
     */
    private fun addNumForCheckNum(num: CallNumModel.NUM) {


        if (dataSet.contains(num)) {
            this.speakText("号码重复")
            // Counts the entries equal to this one, so the dialog can say how many times the
            // number is already in the list.
            val repNum = dataSet.filter { it == num }.size
            GlobalUtil.showAlertDialog(
                this,
                "提醒",
                "当前号码已输入" + repNum + "次,请确认是否有不同的包裹",
                "确认",
                "取消",
                false,
                {
                    // Ok
                    mCamera?.resume()
                    if (dataSet.size < 1) {
                        add(num, true, false)
                    } else {
                        add(num, false, true)
                    }
                },
                {
                    mCamera?.resume()
                    restartScan(0)
                }
            )
            return
        }



        // A new number resumes the camera, then add() restarts parsing after its delay.
        mCamera?.resume()

        if (dataSet.size < 1) {
            add(num, true, false)
        } else {
            add(num, false, false)
        }

    }

    /**
     * The first entry of a type "1" scan takes the global PICK_CODE_NUM, the first of type "0"
     * takes getPickCode(true), and later ones take getPickCode(false).
     */
    fun add(num: CallNumModel.NUM, isFirst: Boolean, isRepeat: Boolean) {

        this.speakText(num.phoneNum)
        val scanType = intent.getStringExtra(SCAN_TYPE)!!
        if (isFirst) {
            if (scanType == "1") {
                num.codeNum = GlobalUtil.PICK_CODE_NUM
            } else {
                num.codeNum = GlobalUtil.getPickCode(true)
            }

        } else {
            num.codeNum = GlobalUtil.getPickCode(false)
        }


        // Styles 2, 3 and 5 use the last four digits of an 11-digit number, so "12345678901" gives
        // "8901", and with style 3 the pick code becomes "8901-" plus the code number. A shorter
        // number throws on substring.
        when (GlobalUtil.PICK_CODE_STYLE) {
            "0" -> num.pickCode = num.codeNum
            "1" -> num.pickCode = GlobalUtil.PICK_CODE_DATA + "-" + num.codeNum
            "2" -> num.pickCode = GlobalUtil.PICK_CODE_DATA + "-" + num.phoneNum?.substring(7, 11)
            "3" -> num.pickCode = num.phoneNum?.substring(7, 11) + "-" + num.codeNum
            "4" -> num.pickCode = GlobalUtil.SHELF_CODE_NUM + "-" + num.codeNum
            "5" -> num.pickCode = GlobalUtil.SHELF_CODE_NUM + "-" + num.phoneNum?.substring(7, 11)
        }
        // Starts as "not a repeat"; only the renumbering below gives a value of 1 or more.
        num.repeatNum = -1
        (recyclerView.adapter as PhoneNumScanAdapter).dataSet.add(num)
        (recyclerView.adapter as PhoneNumScanAdapter).notifyChildInserted(0, (recyclerView.adapter as PhoneNumScanAdapter).dataSet.size - 1)

        // Renumbers every entry with this phone number 1, 2, 3 in list order, then refreshes the
        // whole list because earlier rows change too.
        if (isRepeat) {

            var i = 1
            (recyclerView.adapter as PhoneNumScanAdapter).dataSet.forEach {
                if (it.phoneNum == num.phoneNum) {
                    it.repeatNum = i
                    i += 1
                }
            }
            (recyclerView.adapter as PhoneNumScanAdapter).notifyDataSetChanged()
        }
        recyclerView.smoothScrollToPosition(dataSet.size + 1)


        // With voice on, the 4000 ms delay leaves time for the number to be spoken; with voice
        // off, restartScan uses 1000 ms instead.
        this.restartScan(4000)
    }

    /**
     * The given delay applies only when voice is on; without voice it is always 1000 ms.
     */
    fun restartScan(delayTime: Long) {

        val delays: Long = if (enableVoice) {
            delayTime
        } else {
            1000
        }

        // Posted to the main looper. The overlay is unlocked only if the activity is still
        // scanning, since onPause and onBackPressed clear isScan.
        Handler(Looper.getMainLooper()).postDelayed({
            this.startOCRParse()
            if (isScan)
                m_surfaceDraw?.unlockScreen()
        }, delays)
    }

    /**
     * 播放文字
     */
    fun speakText(text: String?) {
        // QUEUE_FLUSH drops anything still being spoken, so only the latest prompt or number is
        // heard.
        if (enableVoice) {
            textToSpeech?.speak(text, TextToSpeech.QUEUE_FLUSH, null)
        }

    }

    /**
     * 选择号码弹框
     */
    fun choicePhoneNumDialog(
        items: Array<String>, title: String,
        okMethod: (String) -> Unit,
        cancelMethod: () -> Unit
    ) {
        // Defaults to the first item, so confirming without touching the list picks items[0].
        var selectedPhoneNum = 0
        val builder = AlertDialog.Builder(this)
        builder.setTitle(title)
        // Not cancelable, so the user must choose OK or cancel and one of the two callbacks always
        // runs.
        builder.setCancelable(false)

        // 设置单选
        builder.setSingleChoiceItems(items, 0) { _, which ->
            selectedPhoneNum = which
        }

        // 添加确定按钮
        builder.setPositiveButton("确定") { _, _ ->
            okMethod(items[selectedPhoneNum])
        }

        // 添加取消按钮
        builder.setNegativeButton("取消") { _, _ ->
            cancelMethod()
        }
        builder.create().show()
    }

    /**
     * Called when the TextToSpeech engine is ready. If the engine fails, voice is turned off for
     * this screen only; if the Chinese locale lacks data or support, a toast is shown and voice
     * stays on.
     */
    override fun onInit(status: Int) {
        if (status == TextToSpeech.SUCCESS) {
            val result = textToSpeech?.setLanguage(Locale.CHINA)
            if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                "数据丢失或不支持".showToast()
            } else {
                textToSpeech?.setPitch(1.0f)
                textToSpeech?.setSpeechRate(1.0f)
            }
        } else {
            enableVoice = false
        }


    }

    /**
     * onStop shut the engine down, so a new instance is needed when the activity comes back.
     */
    override fun onRestart() {
        super.onRestart()
        textToSpeech = TextToSpeech(this, this)
    }

    override fun onStop() {
        super.onStop()
        textToSpeech?.stop()
        textToSpeech?.shutdown()
    }

    /**
     * "0" shows send and pre-store and replaces the global number list with an empty one, throwing
     * if MSG_CONFIG is null. "1" shows only the confirm text, and any other value changes nothing.
     */
    private fun changeScanType(scanType: String) {

        when (scanType) {
            "0" -> {
                findViewById<TextView>(R.id.confirm_text).visibility = View.INVISIBLE
                findViewById<Button>(R.id.send_msg_btn).visibility = View.VISIBLE
                findViewById<Button>(R.id.save_msg_btn).visibility = View.VISIBLE
                val msgConfig = GlobalUtil.MSG_CONFIG.apply {
                    this!!.callNumList = ArrayList()
                }
                GlobalUtil.MSG_CONFIG = msgConfig
            }
            "1" -> {
                findViewById<TextView>(R.id.confirm_text).visibility = View.VISIBLE
                findViewById<Button>(R.id.send_msg_btn).visibility = View.INVISIBLE
                findViewById<Button>(R.id.save_msg_btn).visibility = View.INVISIBLE
            }

        }

    }

    override fun onDestroy() {
        super.onDestroy()

        this.ZERO?.let { destoryMin(it) }
        this.ONE?.let { destoryMin(it) }
        this.TWO?.let { destoryMin(it) }
        this.THREE?.let { destoryMin(it) }
        this.FOUR?.let { destoryMin(it) }
        this.FIVE?.let { destoryMin(it) }
        this.SIX?.let { destoryMin(it) }
        this.SEVEN?.let { destoryMin(it) }
        this.EIGHT?.let { destoryMin(it) }
        this.NINE?.let { destoryMin(it) }
    }

    /**
     * Stops and then releases the player; a null argument throws on the non-null assertion.
     */
    fun destoryMin(mediaPlayer: MediaPlayer?) {
        mediaPlayer!!.stop()
        mediaPlayer.release()
    }

    /**
     * Saves the scanned entries so they survive the activity being recreated.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putParcelableArrayList("scanDataSet", dataSet)
        super.onSaveInstanceState(outState)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // Runs after onCreate and onStart, so initRecyclerView has already handed the earlier
        // list to the adapter; the restored list is handed to it here.
        dataSet = savedInstanceState.getParcelableArrayList("scanDataSet")!!
        phoneScanNumAdapter?.dataSet = dataSet
        phoneScanNumAdapter?.notifyDataSetChanged()
    }

    /**
     * On a pick-code style change aimed at this activity class, the adapter's list is replaced by
     * the global config's number list and the changed row is refreshed. After this, the adapter no
     * longer shares its list with dataSet.
     */
    override fun onMessageEvent(messageEvent: MessageEvent) {
        super.onMessageEvent(messageEvent)
        val scanType = intent.getStringExtra(SCAN_TYPE)!!

        when (messageEvent) {
            is ChangePickCodeStyleEvent -> {

                if (this::class.java == messageEvent.activityClass) {
                    msgConfig = GlobalUtil.MSG_CONFIG
                    (recyclerView.adapter as PhoneNumScanAdapter).dataSet =
                        msgConfig!!.callNumList!!
                    (recyclerView.adapter as PhoneNumScanAdapter).notifyChildChanged(
                        0,
                        messageEvent.position
                    )
                }
            }
        }
    }

}
