/*
 * Listens for a spoken phone number through the Baidu speech SDK. start or changeMethod stores
 * three callbacks and sends "asr.start", and the SDK reports back through onEvent. Partial results
 * are cut to 11 digits and handed to successMethod once 11 are heard, while final results go
 * through GlobalUtil.getPhoneNum. A Timer, rearmed on each start and final result, shows a prompt
 * at half the timeout and calls stop at the full timeout. isActivity is set only by start, so the
 * lateinit callbacks are assigned before onEvent or stop use them.
 */
package com.brilalor.pigeon.utils.asr

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.widget.Toast
import com.baidu.speech.EventListener
import com.baidu.speech.EventManager
import com.baidu.speech.EventManagerFactory
import com.brilalor.pigeon.R
import com.brilalor.pigeon.extension.GlobalUtil
import com.brilalor.pigeon.utils.asr.util.AutoCheck
import org.json.JSONObject
import java.util.Timer
import java.util.TimerTask

class BaiduASRTool(private val context: Context) : EventListener {
    private val asr: EventManager = EventManagerFactory.create(context, "asr")

    // 是否启用离线识别资源
    private var enableOffline = false

    /**
     * True from start until stop; onEvent, formatResult and stop all check it.
     */
    private var isActivity = false //若 可以识别

    var timer: Timer? = Timer()

    /**
     * The prompt fires at 30000 ms and the stop at 60000 ms after the timer is armed.
     */
    private val timeout = 60000 //ms

    init {
        asr.registerListener(this)
        if (enableOffline) {
            loadOfflineEngine()
        }
    }

    //开始识别
    fun start(processMethod: (String) -> Unit, successMethod: (String) -> Unit,
              stopMethod: () -> Unit) {
        this.processMethod = processMethod
        this.successMethod = successMethod
        this.stopMethod = stopMethod
        // Set before startAsr so that onEvent accepts results from this session.
        this.isActivity = true
        startAsr()
    }

    private fun startAsr() {
        // 发送开始事件开始录音和识别
        val params = LinkedHashMap<String, Any>()
        if (enableOffline) {
            params.put("decoder", 2)
        }

        params.put("accept-audio-volume", false)

        // 不需要静音检测时超长语音：如聊天语音输入
        params.put("vad.endpoint-timeout", 0)

        // ====================== 语音标点 =====================
        params.put("disable-punctuation", true)

        // Handles AutoCheck's report: on what == 100 it builds the error message while holding the
        // AutoCheck lock.
        var asrListener = object : Handler() {
            override fun handleMessage(msg: Message) {
                if (msg.what == 100) {
                    val autoCheck = msg.obj as AutoCheck
                    synchronized(autoCheck) {
                        autoCheck.obtainErrorMessage()
                    }
                }
            }
        }
        val autoCheck = AutoCheck(context, asrListener, enableOffline)
        autoCheck.checkAsr(params)

        val json = JSONObject(params).toString()
        asr.send("asr.start", json, null, 0, 0)

        // Restarts the countdown, so each start gets a full 60 s before the timeout stop.
        unSetTimer()
    }

    lateinit var processMethod: (String) -> Unit
    lateinit var successMethod: (String) -> Unit
    lateinit var stopMethod: () -> Unit


    fun changeMethod(processMethod: (String) -> Unit, successMethod: (String) -> Unit,
                     stopMethod: () -> Unit) {
        this.processMethod = processMethod
        this.successMethod = successMethod
        this.stopMethod = stopMethod
        // isActivity is left unchanged, so after stop has run, results from this restart are
        // ignored by onEvent.
        startAsr()
    }

    private fun unSetTimer() {
        // Cancelling drops both tasks from the previous call; a new Timer is needed because a
        // cancelled java.util.Timer rejects new tasks.
        if (timer != null) {
            timer!!.cancel()
            timer = Timer()
        }
        timer!!.schedule(object : TimerTask() {
            override fun run() {
                toast("请对着麦克风讲话")
            }
        }, (timeout / 2).toLong())
        timer!!.schedule(object : TimerTask() {
            override fun run() {
                toast("语音识别超时！停止语音输入")
                // Runs on the Timer thread, so stopMethod is invoked from that thread here.
                stop()
            }
        }, timeout.toLong())
    }

    fun stop() {
        // Makes stop run once: a later timeout or repeated call after isActivity is cleared does
        // nothing.
        if (isActivity) {
            isActivity = false
            stopMethod()
            asr.send("asr.stop", null, null, 0, 0)
            // The Timer is not replaced here; the next unSetTimer creates a new one.
            timer!!.cancel()
        }
    }


    /**
     * 加载离线资源
     */
    private fun loadOfflineEngine() {
        val params = LinkedHashMap<String, Any>()
        // 设置初始化参数
        params.put("decoder", 2)
        params.put("grammar", "assets://baidu_speech_grammar.bsg")
        val json = JSONObject(params).toString()
        asr.send("asr.kws.load", json, null, 0, 0)
    }

    /**
     * 释放离线资源
     */
    private fun unloadOfflineEngine() {
        asr.send("asr.kws.unload", null, null, 0, 0);
    }

    override fun onEvent(name: String?, params: String?, data: ByteArray?, offset: Int, length: Int) {
        if ("asr.partial" == name && isActivity) {
            if (params != null) {
                //绑定界面
                if (params.length > 0) {
                    // Example: a partial best_result of "13800138000123" yields digits cut to
                    // "13800138000". Its length is 11, so recognition is cancelled and that number
                    // goes to successMethod.
                    if (params!!.contains("\"partial_result\"")) {
                        var num = formatResult(params)
                        if (num.length > 11) {
                            num = num.substring(0, 11)
                        }
                        processMethod("识别中:" + num + "...")
                        if (num.length == 11) {
                            asr.send("asr.cancel", null, null, 0, 0)
                            successMethod(num)
                            processMethod("正在倾听...")
                            GlobalUtil.playFromRawFile(R.raw.zhengque)
                        }
                    }
                    // A final result rearms both timers, and the number is accepted only if
                    // getPhoneNum returns a non-empty value; otherwise the user is asked for the
                    // full number.
                    if (params!!.contains("\"final_result\"")) {
                        unSetTimer()
                        val phoneNum = GlobalUtil.getPhoneNum(formatResult(params))
                        if (!phoneNum.isNullOrEmpty()) {
                            processMethod("正在倾听...")
                            successMethod(phoneNum)
                            GlobalUtil.playFromRawFile(R.raw.zhengque)
                        } else {
                            processMethod("请说出完整手机号码...")
                        }
                    }
                }
            }

        }
    }

    /**
     * Returns "" and stops when inactive. Otherwise it parses the JSON into a map with Gson and
     * extracts digits from best_result; a missing key becomes the string "null".
     */
    private fun formatResult(str: String): String {
        if (!isActivity) {
            stop()
            return ""
        }
        val resultMap: Map<*, *> = GlobalUtil.gson.fromJson(str, Map::class.java)
        return GlobalUtil.regexMatchNum(resultMap["best_result"].toString())
    }


    /**
     * Timer threads have no Looper, and Toast needs one, so each message waits on its own thread and
     * is then posted to the main Looper. The message is shown after 2000 ms.
     */
    private fun toast(str: String) {
        Thread(Runnable {
            try {
                Thread.sleep(2000)
                Handler(Looper.getMainLooper()).post {
                    Toast.makeText(context, str, Toast.LENGTH_SHORT).show()
                }
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
        }).start()
    }
}
