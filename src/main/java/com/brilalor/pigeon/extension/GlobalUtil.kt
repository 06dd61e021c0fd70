/*
 * Holds one process-wide set of helpers: resource and package lookups, phone-number parsing, text
 * spans for SMS templates, a pickup-code counter, device identity, and typed properties stored in
 * CacheUtil or SharedPreferences. Each cache-backed property reads its key on every access and
 * converts it with the shared Gson instance. A getter therefore returns a fresh object, and a
 * change is kept only when the value is assigned back. Pickup codes come from linked properties:
 * reading PICK_CODE_DATA stores today's day, USED_PICK_CODE_NUM returns its saved number only for
 * that day, and getPickCode advances PICK_CODE_NUM from there. resetLogin opens the login screen
 * and then calls logOut, which clears the caches and posts LogoutEvent.
 */
package com.brilalor.pigeon.extension

import android.app.ActivityManager
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.provider.ContactsContract
import android.provider.Settings
import android.text.InputFilter
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.velnofen.cachemanage.CacheUtil
import com.igexin.sdk.PushManager
import com.brilalor.pigeon.MicroLogicApplication
import com.brilalor.pigeon.R
import com.brilalor.pigeon.event.LogoutEvent
import com.brilalor.pigeon.model.BillModel
import com.brilalor.pigeon.model.CallNumModel
import com.brilalor.pigeon.model.CollectionTimeCacheModel
import com.brilalor.pigeon.model.ContactManModel
import com.brilalor.pigeon.model.LogModel
import com.brilalor.pigeon.model.MsgConfigModel
import com.brilalor.pigeon.model.MsgStatiscModel
import com.brilalor.pigeon.model.ScanPhoneNumCacheModel
import com.brilalor.pigeon.model.SmsRecordModel
import com.brilalor.pigeon.model.TplAndSignatureModel
import com.brilalor.pigeon.model.UserModel
import com.brilalor.pigeon.network.model.RequestCouponListModel
import com.brilalor.pigeon.network.model.RequestResultCollectionModel
import com.brilalor.pigeon.network.model.RequestResultModel
import com.brilalor.pigeon.ui.common.LinearGradientForegroundSpan
import com.brilalor.pigeon.ui.common.RoundedBackgroundSpan
import com.brilalor.pigeon.ui.common.RoundedBackgroundSpanSpecific
import com.brilalor.pigeon.ui.minePage.user.login.UserLoginActivity

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.lang.reflect.Type
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale
import java.util.Random
import java.util.Timer
import java.util.UUID
import java.util.regex.Pattern

import org.greenrobot.eventbus.EventBus
import org.json.JSONException
import org.json.JSONObject

/**
 * As a Kotlin object this has one instance per process, so mediaPlayer, the date formats, gson and
 * cachedDeviceSerial are shared by every caller.
 */
object GlobalUtil {

    private var TAG = "GlobalUtil"

    //邮件客户端的包名及写邮件页面的类名
    val NARMAL_PHONE = arrayOf("com.android.email", "com.android.email.activity.MessageCompose")
    /**
     * Same layout as the array above: index 0 holds a package name and index 1 the fully qualified
     * class name of a compose activity in that package.
     */
    val MIUI_PHONE = arrayOf("com.android.email", "com.kingsoft.mail.compose.ComposeActivity")
    val SAMSUNG_PHONE = arrayOf("com.samsung.android.email.provider", "com.samsung.android.email.composer.activity.MessageCompose")

    //播放语音相关
    var mediaPlayer = MediaPlayer()
    var audioPlayTimer = Timer()
    /**
     * 60 * 1000 is computed as an Int and then widened, giving 60000.
     */
    var timerDuration = (60 * 1000).toLong()


    /**
     * The pattern holds only minutes and seconds, so any hour part of the formatted Date is
     * dropped from the output.
     */
    var format = SimpleDateFormat("mm:ss", Locale.getDefault())
    /**
     * Month and day with no separator, for example 0315 for the 15th of March.
     */
    val formatTypeB = SimpleDateFormat("MMdd", Locale.getDefault())
    /**
     * Day of month followed by a 24-hour hour, for example 0509 for the 5th at 09:00.
     */
    val formatTypeC = SimpleDateFormat("ddHH", Locale.getDefault())
    val formatTypeD = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
    /**
     * Produces text such as 03月15日 09:30, with the year omitted.
     */
    val formatTypeE = SimpleDateFormat("MM月dd日 HH:mm", Locale.getDefault())
    val formatTypeF = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
    /**
     * No time-zone designator is in the pattern, so both parsing and formatting use the default
     * zone.
     */
    var df = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault())

    /**
     * Shared by every cache property below, both for writing values as JSON and for reading them
     * back.
     */
    val gson = Gson()

    /**
     * Set on the first deviceSerial read and returned unchanged afterwards; it exists only in
     * memory, so each new process works out the serial again.
     */
    private var cachedDeviceSerial: String? = null

    /**
     * 获取常用字符串
     */
    fun getString(resId: Int): String {
        // Uses the application context's resources, so it works without an Activity; an unknown id
        // throws Resources.NotFoundException.
        return MicroLogicApplication.context.resources.getString(resId)

    }


    /**
     * 获取尺寸像素值
     */
    fun getDimension(resId: Int): Int {
        // getDimensionPixelOffset truncates the converted size to an int, so 10.7 px becomes 10.
        return MicroLogicApplication.context.resources.getDimensionPixelOffset(resId)
    }

    /**
     * 禁止点击外部关闭弹窗，并屏蔽返回键
     */
    fun shieldBackScreen(dialogFragment: DialogFragment) {
        // dialog is null until the DialogFragment has built its dialog, so a call made before that
        // point does nothing through the safe calls.
        dialogFragment.dialog?.setCanceledOnTouchOutside(false)
        // Returning true consumes only KEYCODE_BACK; every other key returns false and keeps its
        // normal handling.
        dialogFragment.dialog?.setOnKeyListener { dialog, keyCode, event -> keyCode == KeyEvent.KEYCODE_BACK }

    }

    fun getResourceId(name: String, type: String): Int {
        // Looks up a resource by its bare name and type inside this app's package; getIdentifier
        // returns 0 when nothing matches.
        return MicroLogicApplication.context.resources.getIdentifier(name, type, appPackage)
    }

    /**
     * Returns an empty string when the package lookup fails, and Bundle.getString's null when the
     * key is not in the meta-data.
     */
    fun getApplicationMetaData(key: String): String? {

        var ai: ApplicationInfo? = null
        try {
            ai = MicroLogicApplication.context.packageManager
                    .getApplicationInfo(appPackage, PackageManager.GET_META_DATA)
        } catch (e: PackageManager.NameNotFoundException) {
            logW(TAG, e.message, e)
        }

        ai ?: return ""

        return ai.metaData.getString(key)
    }

    /**
     * getPackageInfo throws NameNotFoundException for a missing package, so the catch leaves
     * packageInfo null and the result false.
     */
    fun isInstalled(packageName: String): Boolean {
        var packageInfo: PackageInfo? = null
        try {
            packageInfo = MicroLogicApplication.context.packageManager.getPackageInfo(packageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            // Do Nothing
        }

        return packageInfo != null
    }

    /**
     * This check and the three after it each pass one fixed package name to isInstalled.
     */
    fun isQQInstalled(): Boolean {
        return isInstalled("com.tencent.mobileqq")
    }

    fun isQZoneInstalled(): Boolean {
        return isInstalled("com.qzone")
    }

    fun isWechatInstalled(): Boolean {
        return isInstalled("com.tencent.mm")
    }

    fun isWeiboInstalled(): Boolean {
        return isInstalled("com.sina.weibo")
    }

    /**
     * The caller must pass a Type describing a list; if Gson produces anything else, the implicit
     * cast to ArrayList fails with ClassCastException.
     */
    @Throws(IOException::class)
    fun getModelListFormJsonFile(str: String, type: Type): ArrayList<*> {
        val jsonStr = file2JsonStr(str)
        return gson.fromJson(jsonStr, type)
    }


    /**
     * Same as the list variant, but the caller casts the parsed result to the model type it asked
     * for.
     */
    @Throws(IOException::class)
    fun getModelFormJsonFile(str: String, type: Type): Any {
        val jsonStr = file2JsonStr(str)
        return gson.fromJson(jsonStr, type)
    }


    /**
     * fileName is a path relative to the assets root; a missing asset makes open throw IOException
     * to the caller.
     */
    @Throws(IOException::class)
    private fun file2JsonStr(fileName: String): String {
        val assetStream = MicroLogicApplication.context.assets.open(fileName)
        return inputStreamToStr(assetStream)
    }

    /**
     * Reads the stream to its end and closes the readers when done; a failed read throws before
     * the close calls run.
     */
    @Throws(IOException::class)
    fun inputStreamToStr(ins: InputStream): String {
        val stringBuilder = StringBuilder()
        val inputStreamReader = BufferedReader(InputStreamReader(ins))
        val bufferedReader = BufferedReader(inputStreamReader)
        var line: String? = null
        // readLine strips line separators, so lines are joined directly: the lines {"a": and 1}
        // become {"a":1}. JSON survives this, but text that needs its line breaks does not.
        while (bufferedReader.readLine().let { line = it;line } != null) {
            stringBuilder.append(line)
        }
        bufferedReader.close()
        inputStreamReader.close()
        return stringBuilder.toString()
    }


    /**
     * Only whole strings of 11 digits with one of the listed three-digit prefixes match:
     * 13812345678 passes, while 12012345678 or 1381234567 fail.
     */
    fun regexPhone(phone: String): Boolean {
        val pattern = Pattern.compile("^((13[0-9])|(14[57])|(16[0-9])|(17[0-9])|(19[0-9])|(15([0-9]))|(18[0-9]))\\d{8}\$")
        val matcher = pattern.matcher(phone)
        return matcher.matches()
    }


    /**
     * Removes every character that is not an ASCII digit, so a1-2 3 becomes 123, and input with no
     * digits yields an empty string.
     */
    fun regexMatchNum(str: String): String {
        val regex = "[^0-9]"
        val p = Pattern.compile(regex)
        val m = p.matcher(str)
        return m.replaceAll("").trim()
    }


    /**
     * Returns the first 11 digits when the input starts with a number the pattern accepts,
     * otherwise an empty string.
     */
    fun getPhoneNum(phone: String): String {


        // Unlike regexPhone there is no end anchor, so trailing text is allowed: 13812345678abc
        // yields 13812345678. The start anchor keeps find from matching further into the string.
        val pattern = Pattern.compile("^((13[0-9])|(14[57])|(16[0-9])|(17[0-9])|(19[0-9])|(15([0-9]))|(18[0-9]))\\d{8}")
        val matcher = pattern.matcher(phone)
        var str = ""
        // The loop stops at the first match, so at most one number is ever returned.
        while (matcher.find()) {
            if (str == "") {
                str = matcher.group()
                break
            }
        }
        return str
    }

    /**
     * Plays a raw resource through the single shared mediaPlayer, so starting a new sound cuts off
     * any sound still playing.
     */
    fun playFromRawFile(rawId: Int) {
        try {
            // reset returns the player to the idle state, which setDataSource requires whether the
            // player is new, stopped or still playing.
            mediaPlayer.reset()
            val fileV = MicroLogicApplication.context.resources.openRawResourceFd(rawId)
            mediaPlayer.setDataSource(fileV.fileDescriptor, fileV.startOffset, fileV.length)
            fileV.close()
            mediaPlayer.setVolume(0.5f, 0.5f)
            // prepare is synchronous, so this call blocks the calling thread until the data is
            // ready.
            mediaPlayer.prepare()
            //同步调用prepare时会阻塞直到获取到数据
            mediaPlayer.start()

            // Stopping on completion puts the player in the stopped state; the next call's reset
            // brings it back to idle.
            mediaPlayer.setOnCompletionListener {
                mediaPlayer.stop()
            }
        } catch (e: IOException) {
            // 读取资源失败时忽略
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    //计算取件码

    fun getPickCode(isFirst: Boolean): String {

        // Assigning PICK_CODE_NUM writes straight into the cache, so the returned code is also the
        // new stored counter. With isFirst the count restarts from today's USED_PICK_CODE_NUM;
        // otherwise it adds one to the stored number. From 9999 the next code is 10000; on the
        // call after that the getter resets to 1, so 2 is returned.
        PICK_CODE_NUM = if (isFirst) {
            USED_PICK_CODE_NUM
        } else {
            (PICK_CODE_NUM.toInt() + 1).toString()
        }

        return PICK_CODE_NUM
    }


    /**
     * Writes a readable label for the current PICK_CODE_STYLE into num.pickCode; a style outside 0
     * to 5 leaves pickCode unchanged.
     */
    fun setEmptyPickCode(num: CallNumModel.NUM) {
        //取件码方式配置"0":编号自然累加 "1":日期+编号累加 "2":日期+手机尾号 "3":手机尾号+编号累加（username） "4":货架号+编号累加（shelf） "5":货架号+手机尾号"
        when (PICK_CODE_STYLE) {
            "0" -> {
                num.pickCode = "编号自然累加"
            }
            "1" -> {
                num.pickCode = "日期+编号累加"
            }
            "2" -> {
                num.pickCode = "日期+手机尾号"
            }
            "3" -> {
                num.pickCode = "手机尾号+编号累加"
            }
            "4" -> {
                num.pickCode = "货架号+编号累加"
            }
            "5" -> {
                num.pickCode = "货架号+手机尾号"
            }
            else -> {
            }
        }
    }

    /**
     * Returns only the two-digit day of the month, for example 05, so dates are compared by day
     * with no month or year.
     */
    private fun getToday(): String {
        val calendar = Calendar.getInstance()
        calendar.get(Calendar.DATE)
        val sdf = SimpleDateFormat("dd")
        return sdf.format(calendar.getTime())
    }

    /**
     * Sets all four state flags to the same value, so a drawable selector keyed on any of
     * selected, enabled or activated sees one consistent state.
     */
    fun setViewStatus(view: View, status: Boolean) {
        view.isSelected = status
        view.isEnabled = status
        view.isClickable = status
        view.isActivated = status
    }

    /**
     * On the JVM the extension and the two-argument function would both be setViewStatus(View,
     * boolean); the JvmName gives the extension the distinct name setStatus.
     */
    @JvmName("setStatus")
    fun View.setViewStatus(status: Boolean) = setViewStatus(this, status)

    /**
     * Ends the session on this device: it unbinds the push alias when a user is cached, then
     * clears the caches and tells subscribers.
     */
    fun logOut() {
        //解绑个推别名
        if (!TextUtils.isEmpty(LOGGED_IN_USER?.basic?.uuid)) {
            // Unbinding has to happen before the caches are cleared below, because the uuid is
            // read from the cached user. After clearAll, LOGGED_IN_USER is null. Without a cached
            // user the unbinding is skipped.
            PushManager.getInstance().unBindAlias(MicroLogicApplication.context, LOGGED_IN_USER!!.basic.uuid, false, PushManager.getInstance().getClientid(MicroLogicApplication.context))
            logV("GTIntentService", " logOut =  ${LOGGED_IN_USER!!.basic.uuid}")

        } else {

            logV("GTIntentService", " UUID =   null")
        }

        CacheUtil.clearAll()
        CacheUtil.clearAllMemory()
        // The event is posted last, after both clear calls have returned.
        EventBus.getDefault().post(LogoutEvent())

    }


    /**
     * Puts one rounded-background span over the whole text, from index 0 to text.length.
     */
    fun colorText(text: String): Spanned {

        val spannedString = SpannableString(text)

        spannedString.setSpan(RoundedBackgroundSpan(ContextCompat.getColor(MicroLogicApplication.context, R.color.default_bg_color),
                ContextCompat.getColor(MicroLogicApplication.context, R.color.white)), 0, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        return spannedString
    }


    /**
     * Makes every digit run in the text bold and colored; the rest of the text keeps its style.
     */
    fun colorStrForText(text: String): Spanned {
        val systemNumberFormatSpan: Spanned
        val spannedString = SpannableString(text)

        // A match needs at least two digits, with an optional hyphen between them. In 共12件 3-5号
        // 7层, both 12 and 3-5 are styled but the single 7 is not.
        val regex = "\\d+(-?)\\d+"
        val patternTimeNumber = Pattern.compile(regex)
        val matcherTimeNumber = patternTimeNumber.matcher(text)

        while (matcherTimeNumber.find()) {
            val number = matcherTimeNumber.group()
            val first = text.substring(0, matcherTimeNumber.start())

            // first.length equals the match start and (number + first).length equals its end, so
            // each span covers exactly one match.
            spannedString.setSpan(ForegroundColorSpan(ContextCompat.getColor(MicroLogicApplication.context, R.color.default_bg_color)), first.length, (number + first).length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

            spannedString.setSpan(StyleSpan(Typeface.BOLD), first.length, (number + first).length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        systemNumberFormatSpan = spannedString

        return systemNumberFormatSpan

    }

    /**
     * Marks #name# placeholders in an SMS template with rounded background spans and leaves all
     * other text plain.
     */
    fun formatSmsTpl(str: String): Spanned {

        val systemNumberFormatSpan: Spanned
        val spannedString = SpannableString(str)
        // The lazy quantifier ends each match at the next #, so #a##b# gives the two names a and
        // b, not one long match.
        val regex = "#(.+?)#"
        val pattern = Pattern.compile(regex)
        val matcher = pattern.matcher(str)
        while (matcher.find()) {
            val temp = matcher.group(1)
            // This placeholder's span is also given the logged-in user's phone; the !! throws
            // NullPointerException when no user is cached, so a template with it needs a logged-in
            // user.
            if (temp == "快递员手机号") {
                //设置background
                spannedString.setSpan(RoundedBackgroundSpanSpecific(
                        ContextCompat.getColor(MicroLogicApplication.context, R.color.default_bg_color),
                        ContextCompat.getColor(MicroLogicApplication.context, R.color.white),
                        LOGGED_IN_USER!!.basic.phone), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

            }
            // These two placeholders share the plain rounded span; any other placeholder name gets
            // no span.
            if (temp == "包裹编号" || temp == "取件码") {
                //设置background
                spannedString.setSpan(RoundedBackgroundSpan(
                        ContextCompat.getColor(MicroLogicApplication.context, R.color.default_bg_color),
                        ContextCompat.getColor(MicroLogicApplication.context, R.color.white)), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

            }
        }
        systemNumberFormatSpan = spannedString

        return systemNumberFormatSpan
    }


    /**
     * Adds up weights for the placeholders found: 3 for each courier-phone placeholder, 1 for each
     * package-number one and -1 for each pickup-code one. The template #快递员手机号# #取件码# scores 3 - 1
     * = 2, and text with no placeholders scores 0.
     */
    fun calculateKeyWordsCount(value: String): Int {

        val regex = "#(.+?)#"
        val pattern = Pattern.compile(regex)
        val matcher = pattern.matcher(value)
        var phoneNumWeight = 0
        var packageCodeWeight = 0
        var pickCodeWeight = 0
        while (matcher.find()) {
            val temp = matcher.group(1)
            if (temp == "快递员手机号") {
                phoneNumWeight++
            }
            if (temp == "包裹编号") {
                packageCodeWeight++
            }
            if (temp == "取件码") {
                pickCodeWeight++
            }
        }

        return phoneNumWeight * 3 + packageCodeWeight * 1 + pickCodeWeight * -1

    }

    /**
     * 生成指定位数、数字互不重复的随机数字串
     */
    fun fourRandomGen(ct: Int): String {
        // Draws digits at random and keeps only unseen ones, so the result has ct distinct digits;
        // ct must be between 1 and 10, or the loop never reaches its return.
        val digits = charArrayOf('0', '1', '2', '3', '4', '5', '6', '7', '8', '9')
        val random = Random()
        var builder = StringBuilder()
        var count = 0
        while (true) {
            val digit = digits[random.nextInt(10)]
            // indexOf on the builder finds a digit already used, and that draw is discarded
            // without counting.
            if (builder.indexOf("" + digit.toString()) == -1) {
                builder = builder.append(digit)
                if (++count == ct) {
                    return builder.toString()
                }
            }
        }
    }

    /**
     * 显示或隐藏软键盘
     */
    fun targetSoftInput(v: View, isShow: Boolean) {
        // Works from any attached view, because the input method service is taken from the view's
        // own context.
        val manager = v.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if (!isShow) {
            // Hiding uses the view's application window token, so it closes the keyboard for that
            // window whichever view has focus.
            manager.hideSoftInputFromWindow(v.applicationWindowToken, 0)
        } else {
            // SHOW_FORCED asks the keyboard to open even without an explicit user request.
            manager.showSoftInput(v, InputMethodManager.SHOW_FORCED)
        }
    }


    /**
     * Stored as text; a missing or empty entry reads as 0, and stored text that is not a number
     * makes toLong throw NumberFormatException.
     */
    var smsSendEndCountTime: Long
        get() {
            if (!CacheUtil.get("SMS_SEND_TIMER_COUNT").isNullOrEmpty()) {

                return CacheUtil.get("SMS_SEND_TIMER_COUNT")!!.toLong()

            }
            return 0L
        }
        set(value) {
            CacheUtil.put("SMS_SEND_TIMER_COUNT", "$value")
        }

    /**
     * Parsed from JSON on every read, so the returned UserModel is a new object; changes to it are
     * kept only when it is assigned back here.
     */
    var LOGGED_IN_USER: UserModel?
        get() {

            if (!CacheUtil.get("LOGGED_IN_USER_MODEL").isNullOrEmpty()) {

                return gson.fromJson(CacheUtil.get("LOGGED_IN_USER_MODEL").toString(), UserModel::class.java)

            }
            return null
        }
        set(value) {
            // Null removes the entry; any other value is stored as a JSONObject with the third
            // argument set to 3600 * 24 * 7 = 604800.
            if (value == null) CacheUtil.clear("LOGGED_IN_USER_MODEL")
            else CacheUtil.put("LOGGED_IN_USER_MODEL", JSONObject(gson.toJson(value)), (3600 * 24 * 7).toInt())
        }

    /**
     * Reads back as a newly parsed object, or null when the key is missing or empty.
     */
    var COLLECTION_TIME_CACHE: CollectionTimeCacheModel?
        get() {

            if (!CacheUtil.get("COLLECTION_TIME_POINT").isNullOrEmpty()) {

                return gson.fromJson(CacheUtil.get("COLLECTION_TIME_POINT").toString(), CollectionTimeCacheModel::class.java)

            }
            return null
        }
        /**
         * gson.toJson(null) gives the text null, which is not a JSON object, so assigning null
         * makes the JSONObject constructor throw JSONException. CHECK_SCAN_PHONE_CACHE has the
         * same setter.
         */
        @Throws(JSONException::class)
        set(value) = CacheUtil.put("COLLECTION_TIME_POINT", JSONObject(gson.toJson(value)))

    var CHECK_SCAN_PHONE_CACHE: ScanPhoneNumCacheModel?
        get() {

            if (!CacheUtil.get("CHECK_SCAN_PHONE_CACHE_KEY").isNullOrEmpty()) {

                return gson.fromJson(CacheUtil.get("CHECK_SCAN_PHONE_CACHE_KEY").toString(), ScanPhoneNumCacheModel::class.java)

            }

            return null
        }
        set(value) = CacheUtil.put("CHECK_SCAN_PHONE_CACHE_KEY", JSONObject(gson.toJson(value)))

    /**
     * CacheUtil.get can return null, and Kotlin's toString on null gives the text null. A missing
     * entry therefore reads as the word null, not as an empty string, here and in the other String
     * properties that use toString.
     */
    var COLLECTION_TIME_STYLE: String
        get() {
            return CacheUtil.get("COLLECTION_TIME_POINT_STYLE").toString()
        }
        set(value) = CacheUtil.put("COLLECTION_TIME_POINT_STYLE", value, 60 * 30)

    var COLLECTION_NOTIFY_CONTENT: String
        get() {
            return CacheUtil.get("COLLECTION_NOTIFY_CONTENT").toString()
        }
        set(value) = CacheUtil.put("COLLECTION_NOTIFY_CONTENT", value, 60 * 30)
    var COLLECTION_FINDPIC_SENDTIME: String
        get() {
            return CacheUtil.get("COLLECTION_FINDPIC_SENDTIME").toString()
        }
        set(value) = CacheUtil.put("COLLECTION_FINDPIC_SENDTIME", value, 60 * 30)

    /**
     * The !! throws when the key is missing, and toInt throws on non-numeric text, so this must be
     * written before it is read.
     */
    var COLLECTION_CHANGE_DATA_STYLE: Int
        get() {
            return CacheUtil.get("COLLECTION_CHANGE_DATA_STYLE")!!.toInt()
        }
        set(value) = CacheUtil.put("COLLECTION_CHANGE_DATA_STYLE", value, 60 * 30)

    var PUSH_UUID: String
        get() {
            return CacheUtil.get("PUSH_UUID_NAME").toString()
        }
        set(value) = CacheUtil.put("PUSH_UUID_NAME", value, 60 * 30)

    /**
     * The lifetime chosen depends on LOGGED_IN_USER when this is assigned: 60 * 20 = 1200 with no
     * cached user, 604800 otherwise. To get the longer value, assign LOGGED_IN_USER first.
     */
    var AUTHORIZATION: String
        get() {
            return CacheUtil.get("REQUEST_AUTHORIZATION").toString()
        }
        set(value) {
            if (LOGGED_IN_USER == null)
                CacheUtil.put("REQUEST_AUTHORIZATION", value, 60 * 20)
            else
                CacheUtil.put("REQUEST_AUTHORIZATION", value, (3600 * 24 * 7).toInt())
        }

    /**
     * Uses SharedPreferences instead of CacheUtil, and a missing key reads as false. The setter
     * writes with apply, so the disk write happens in the background after the in-memory value has
     * changed.
     */
    var ALLOW_RECEIVE_MSG: Boolean
        get() {
            val sharedPreferences = getSharedPreferences()
            return if (sharedPreferences.contains("ALLOW_RECEIVE_MSG_SWITCH")) {
                sharedPreferences.getBoolean("ALLOW_RECEIVE_MSG_SWITCH", false)
            } else false
        }
        set(value) {
            val sharedPreferences = getSharedPreferences()
            val edit = sharedPreferences.edit()

            edit.putBoolean("ALLOW_RECEIVE_MSG_SWITCH", value)
            edit.apply()
        }


    var ALLOW_SEND_LOW_PRICE_MSG: Boolean
        get() {
            val sharedPreferences = getSharedPreferences()
            return if (sharedPreferences.contains("ALLOW_SEND_LOW_PRICE_MSG_SWITCH")) {
                sharedPreferences.getBoolean("ALLOW_SEND_LOW_PRICE_MSG_SWITCH", false)
            } else false
        }
        set(value) {
            val sharedPreferences = getSharedPreferences()
            val edit = sharedPreferences.edit()

            edit.putBoolean("ALLOW_SEND_LOW_PRICE_MSG_SWITCH", value)
            edit.apply()
        }


    /**
     * Never returns null even though the type allows it: a missing entry gives a new default
     * MsgConfigModel, while assigning null removes the stored value.
     */
    var MSG_CONFIG: MsgConfigModel?
        get() {

            if (!CacheUtil.get("MSG_CONFIG").isNullOrEmpty()) {
                val type = object : TypeToken<MsgConfigModel>() {}.type
                return gson.fromJson(CacheUtil.get("MSG_CONFIG"), type)
            }

            return MsgConfigModel()
        }
        set(value) {
            if (value != null) {
                CacheUtil.put("MSG_CONFIG", gson.toJson(value))
            } else {
                CacheUtil.clear("MSG_CONFIG")
            }
        }

    /**
     * Like the list properties below, a missing entry gives a new empty list, and each read parses
     * a new list. Adding to the returned list does not change the cache until the list is assigned
     * back.
     */
    var TPL_AndSignature_LIST: ArrayList<TplAndSignatureModel.TPL>
        get() {

            if (!CacheUtil.get("SMS_TPL_LIST").isNullOrEmpty()) {
                val type = object : TypeToken<ArrayList<TplAndSignatureModel.TPL>>() {}.type
                return gson.fromJson(CacheUtil.get("SMS_TPL_LIST"), type)
            }

            return ArrayList()
        }
        set(value) {
            CacheUtil.put("SMS_TPL_LIST", gson.toJson(value))
        }

    /**
     * Each of the five coupon lists uses the same pattern under its own key, with no lifetime
     * argument.
     */
    var CACHED_VIP_COUPON_LIST: ArrayList<RequestCouponListModel.COUPON>
        get() {

            if (!CacheUtil.get("VIP_COUPON_LIST").isNullOrEmpty()) {
                val type = object : TypeToken<ArrayList<RequestCouponListModel.COUPON>>() {}.type
                return gson.fromJson(CacheUtil.get("VIP_COUPON_LIST"), type)
            }

            return ArrayList()
        }
        set(value) {
            CacheUtil.put("VIP_COUPON_LIST", gson.toJson(value))
        }

    var CACHED_NORMAL_COUPON_LIST: ArrayList<RequestCouponListModel.COUPON>
        get() {

            if (!CacheUtil.get("NORMAL_COUPON_LIST").isNullOrEmpty()) {
                val type = object : TypeToken<ArrayList<RequestCouponListModel.COUPON>>() {}.type
                return gson.fromJson(CacheUtil.get("NORMAL_COUPON_LIST"), type)
            }

            return ArrayList()
        }
        set(value) {
            CacheUtil.put("NORMAL_COUPON_LIST", gson.toJson(value))
        }

    var CACHED_UNUSED_COUPON_LIST: ArrayList<RequestCouponListModel.COUPON>
        get() {

            if (!CacheUtil.get("UNUSED_COUPON_LIST").isNullOrEmpty()) {
                val type = object : TypeToken<ArrayList<RequestCouponListModel.COUPON>>() {}.type
                return gson.fromJson(CacheUtil.get("UNUSED_COUPON_LIST"), type)
            }

            return ArrayList()
        }
        set(value) {
            CacheUtil.put("UNUSED_COUPON_LIST", gson.toJson(value))
        }

    var CACHED_USED_COUPON_LIST: ArrayList<RequestCouponListModel.COUPON>
        get() {

            if (!CacheUtil.get("USED_COUPON_LIST").isNullOrEmpty()) {
                val type = object : TypeToken<ArrayList<RequestCouponListModel.COUPON>>() {}.type
                return gson.fromJson(CacheUtil.get("USED_COUPON_LIST"), type)
            }

            return ArrayList()
        }
        set(value) {
            CacheUtil.put("USED_COUPON_LIST", gson.toJson(value))
        }

    var CACHED_OVERDUE_COUPON_LIST: ArrayList<RequestCouponListModel.COUPON>
        get() {

            if (!CacheUtil.get("OVERDUE_COUPON_LIST").isNullOrEmpty()) {
                val type = object : TypeToken<ArrayList<RequestCouponListModel.COUPON>>() {}.type
                return gson.fromJson(CacheUtil.get("OVERDUE_COUPON_LIST"), type)
            }

            return ArrayList()
        }
        set(value) {
            CacheUtil.put("OVERDUE_COUPON_LIST", gson.toJson(value))
        }

    var CACHED_CAPITAL_DETAIL_LIST: ArrayList<BillModel.BILL>
        get() {

            if (!CacheUtil.get("CACHED_CAPITAL_DETAIL_LIST").isNullOrEmpty()) {
                val type = object : TypeToken<ArrayList<BillModel.BILL>>() {}.type
                return gson.fromJson(CacheUtil.get("CACHED_CAPITAL_DETAIL_LIST"), type)
            }

            return ArrayList()
        }
        set(value) = CacheUtil.put("CACHED_CAPITAL_DETAIL_LIST", gson.toJson(value))

    var CACHED_CALL_RECORD_LIST: ArrayList<SmsRecordModel.RECORD>
        get() {

            if (!CacheUtil.get("CACHED_CALL_RECORD_LIST").isNullOrEmpty()) {
                val type = object : TypeToken<ArrayList<SmsRecordModel.RECORD>>() {}.type
                return gson.fromJson(CacheUtil.get("CACHED_CALL_RECORD_LIST"), type)
            }

            return ArrayList()
        }
        set(value) = CacheUtil.put("CACHED_CALL_RECORD_LIST", gson.toJson(value))

    var CACHED_SMS_STATISC_LIST: ArrayList<MsgStatiscModel.STATISC>
        get() {

            if (!CacheUtil.get("CACHED_SMS_STATISC_LIST").isNullOrEmpty()) {
                val type = object : TypeToken<ArrayList<MsgStatiscModel.STATISC>>() {}.type
                return gson.fromJson(CacheUtil.get("CACHED_SMS_STATISC_LIST"), type)
            }

            return ArrayList()
        }
        set(value) = CacheUtil.put("CACHED_SMS_STATISC_LIST", gson.toJson(value))

    var CACHED_CALL_STATISC_LIST: ArrayList<MsgStatiscModel.STATISC>
        get() {

            if (!CacheUtil.get("CACHED_CALL_STATISC_LIST").isNullOrEmpty()) {
                val type = object : TypeToken<ArrayList<MsgStatiscModel.STATISC>>() {}.type
                return gson.fromJson(CacheUtil.get("CACHED_CALL_STATISC_LIST"), type)
            }

            return ArrayList()
        }
        set(value) = CacheUtil.put("CACHED_CALL_STATISC_LIST", gson.toJson(value))

    var SYS_LOG_LIST: ArrayList<LogModel>
        get() {

            if (!CacheUtil.get("SYS_LOG_LIST").isNullOrEmpty()) {
                val type = object : TypeToken<ArrayList<LogModel>>() {}.type
                return gson.fromJson(CacheUtil.get("SYS_LOG_LIST"), type)
            }

            return ArrayList()
        }
        set(value) = CacheUtil.put("SYS_LOG_LIST", gson.toJson(value))

    /**
     * A missing value falls back to style 1; the meaning of each style value is given in the
     * comment beside the setter.
     */
    var PICK_CODE_STYLE: String
        get() {

            if (!CacheUtil.get("PICK_UP_CODE_STYLE").isNullOrEmpty()) {
                return CacheUtil.get("PICK_UP_CODE_STYLE").toString()
            }

            return "1"
        }
        //取件码方式配置"0":编号自然累加 "1":日期+编号累加 "2":日期+手机尾号 "3":手机尾号+编号累加（username） "4":货架号+编号累加（shelf） "5":货架号+手机尾号"

        set(value) = CacheUtil.put("PICK_UP_CODE_STYLE", value)


    /**
     * Reading this has a side effect: the stored day is replaced with today's whenever it differs
     * or is missing, so every read returns today's two-digit day.
     */
    var PICK_CODE_DATA: String
        get() {
            val today = getToday()
            if (!CacheUtil.get("PICK_UP_CODE_DATA").isNullOrEmpty()) {

                val todayIno = CacheUtil.get("PICK_UP_CODE_DATA")
                return if (todayIno == today) todayIno
                else {
                    // Writing through the property's own setter stores today's day before it is
                    // returned, which changes what USED_PICK_CODE_NUM sees on its next read.
                    PICK_CODE_DATA = today
                    return today

                }

            }
            PICK_CODE_DATA = today

            return today
        }
        set(value) = CacheUtil.put("PICK_UP_CODE_DATA", value)


    /**
     * A missing shelf number reads as 1.
     */
    var SHELF_CODE_NUM: String
        get() {

            if (!CacheUtil.get("PICK_SHELF_CODE_NUM").isNullOrEmpty()) {
                return CacheUtil.get("PICK_SHELF_CODE_NUM").toString()
            }

            return "1"
        }
        set(value) = CacheUtil.put("PICK_SHELF_CODE_NUM", value)

    /**
     * Returns 1 when nothing is stored. A stored value above 9999 is reset to 1 and written back,
     * so 10000 reads as 1.
     */
    var PICK_CODE_NUM: String
        get() {

            if (!CacheUtil.get("PICK_UP_CODE_NUM").isNullOrEmpty() && CacheUtil.get("PICK_UP_CODE_NUM") != "") {
                // toInt throws NumberFormatException when the stored text is not a number.
                return if (CacheUtil.get("PICK_UP_CODE_NUM")!!.toInt() > 9999) {
                    PICK_CODE_NUM = "1"
                    "1"
                } else CacheUtil.get("PICK_UP_CODE_NUM").toString()
            }

            return "1"
        }

        set(value) = CacheUtil.put("PICK_UP_CODE_NUM", value)

    /**
     * The saved start number is valid only on the day stored by PICK_CODE_DATA; on any other day,
     * or when nothing is saved, this returns 1 without changing the cache.
     */
    var USED_PICK_CODE_NUM: String
        get() {

            if (!CacheUtil.get("USED_PICK_UP_CODE_NUM").isNullOrEmpty() && CacheUtil.get("USED_PICK_UP_CODE_NUM") != "") {
                // Because only the day of the month is compared, a number saved on the 5th of one
                // month is returned again on the 5th of any later month unless PICK_CODE_DATA has
                // been read in the meantime.
                return if (CacheUtil.get("PICK_UP_CODE_DATA") == getToday())
                    CacheUtil.get("USED_PICK_UP_CODE_NUM").toString()
                else "1"
            }

            return "1"
        }

        set(value) = CacheUtil.put("USED_PICK_UP_CODE_NUM", value)
    //扫码语音播报开关 默认播报
    var ENABLE_SCAN_VOICE: Boolean
        get() {
            // Voice prompts are on by default. toBoolean is true only for the text true in any
            // letter case, so any other stored text turns the prompt off.
            if (!CacheUtil.get("ENABLE_SCAN_VOICE_FLAG").isNullOrEmpty()) {
                return CacheUtil.get("ENABLE_SCAN_VOICE_FLAG")!!.toBoolean()
            }
            return true
        }

        set(value) = CacheUtil.put("ENABLE_SCAN_VOICE_FLAG", value.toString())
    //扫码缩放倍数
    var SCAN_ZOOM_NUM: String
        get() {

            // Kept as a string; a missing value reads as 1.
            if (!CacheUtil.get("SCAN_ZOOM_NUMBER").isNullOrEmpty()) {
                return CacheUtil.get("SCAN_ZOOM_NUMBER").toString()
            }

            return "1"
        }

        set(value) = CacheUtil.put("SCAN_ZOOM_NUMBER", value)


    /**
     * The value is stored as a JSON string literal, so 1 is written with its quotes and Gson
     * removes them on reading. A missing entry reads as 0, while null removes it.
     */
    var MSG_SAVED_TYPE: String?
        get() {

            if (!CacheUtil.get("MSG_SAVED_TYPE").isNullOrEmpty()) {
                val type = object : TypeToken<String>() {}.type

                return gson.fromJson(CacheUtil.get("MSG_SAVED_TYPE"), type)
            }

            return "0"
        }
        set(value) {
            if (value != null) {
                CacheUtil.put("MSG_SAVED_TYPE", gson.toJson(value))
            } else {
                CacheUtil.clear("MSG_SAVED_TYPE")
            }
        }

    /**
     * application package name.
     */
    val appPackage: String
        get() {
            // Returns the package name of the application context; getResourceId and the version
            // and meta-data lookups all rely on it.
            val packageManager = MicroLogicApplication.context.packageName

            return packageManager

        }

    /**
     * The name of this application.
     */

    val appName: String
        get() {
            // Resolves the label through labelRes; an app whose label is set as a plain string has
            // labelRes 0, and getString(0) would throw.
            val applicationName = MicroLogicApplication.context.resources.getString(MicroLogicApplication.context.applicationInfo.labelRes)
            return applicationName
        }

    /**
     * Application version name.
     *
     * @return Such as "1.1.1"
     */

    val appVersionName: String
        @Throws(PackageManager.NameNotFoundException::class)
        get() {
            // Read from the installed package info, unlike microLogicVersionName, which is a fixed
            // constant.
            return MicroLogicApplication.context.packageManager.getPackageInfo(appPackage, 0).versionName
        }

    /**
     * Application version code
     *
     * @return Such as 100
     */

    val appVersionCode: Long
        @Throws(PackageManager.NameNotFoundException::class)
        get() {
            var versionCode = 0L
            // Level 28 added longVersionCode, which carries the full 64-bit code; older levels
            // only have the int versionCode, widened here to Long.
            if (Build.VERSION.SDK_INT >= 28) {
                versionCode = MicroLogicApplication.context.packageManager.getPackageInfo(appPackage, 0).longVersionCode
            } else {
                @Suppress("DEPRECATION")
                versionCode = MicroLogicApplication.context.packageManager.getPackageInfo(appPackage, 0).versionCode.toLong()
            }
            return versionCode
        }

    /**
     * Falls back to the text unknown when Build.MODEL is empty.
     */
    val deviceModel: String
        get() {
            var deviceModel = Build.MODEL

            if (TextUtils.isEmpty(deviceModel)) {
                deviceModel = "unknown"
                return deviceModel
            }

            return deviceModel
        }


    /**
     * Lower-cased with the default locale, unlike the deviceBrand() function further down, which
     * returns Build.BRAND unchanged.
     */
    val deviceBrand: String
        get() {
            var deviceBrand = Build.BRAND

            if (TextUtils.isEmpty(deviceBrand)) {
                deviceBrand = "unknown"
                return deviceBrand
            }
            return deviceBrand.toLowerCase(Locale.getDefault())
        }

    val deviceSerial: String
        get() {
            // Everything inside runs only until cachedDeviceSerial has been set; after that the
            // stored value is returned.
            if (null == cachedDeviceSerial) {
                var androidId: String? = null

                // Reads the APP_CHANNEL meta-data; this gives an empty string when the package
                // lookup fails.
                val channel = getApplicationMetaData("APP_CHANNEL")
                if ("google" != channel || "samsung" != channel) {
                    try {
                        // A failure reading android_id is logged and leaves androidId null, which
                        // sends the code to the fallback below.
                        androidId = Settings.Secure.getString(MicroLogicApplication.context.contentResolver,
                                Settings.Secure.ANDROID_ID)
                    } catch (e: Exception) {
                        logW(TAG, "get android_id with error", e)
                    }

                    // An empty android_id, or one of 255 characters or more, is not used. The id
                    // kept under uuid in shared preferences replaces it, and a new one is made and
                    // saved the first time.
                    if (TextUtils.isEmpty(androidId) || androidId!!.length >= 255) {
                        // 取不到可用的 android_id 时改用本地保存的 uuid
                        val defaultID = getSharedPreferences().getString("uuid", "")
                        if (!TextUtils.isEmpty(defaultID)) {
                            cachedDeviceSerial = defaultID
                            return cachedDeviceSerial!!
                        } else {
                            // A UUID string has 36 characters; after the four dashes are removed
                            // and the rest is upper-cased, 32 hex characters remain.
                            val uuid = UUID.randomUUID().toString()
                                    .replace("-", "").toUpperCase(Locale.getDefault())

                            val editor = getSharedPreferences().edit()
                            editor.putString("uuid", uuid)
                            editor.apply()

                            cachedDeviceSerial = uuid
                            return cachedDeviceSerial!!
                        }
                    }
                    // A usable android_id becomes the serial directly and is not written to
                    // preferences.
                    cachedDeviceSerial = androidId
                    return cachedDeviceSerial!!
                }else{
                    //使用固定uuid
                    val defaultID = getSharedPreferences().getString("uuid", "")
                    if (!TextUtils.isEmpty(defaultID)) {
                        cachedDeviceSerial = defaultID
                        return cachedDeviceSerial!!
                    } else {
                        val uuid = UUID.randomUUID().toString()
                                .replace("-", "").toUpperCase(Locale.getDefault())

                        val editor = getSharedPreferences().edit()
                        editor.putString("uuid", uuid)
                        editor.apply()

                        cachedDeviceSerial = uuid
                        return cachedDeviceSerial!!
                    }
                }
            }
            return cachedDeviceSerial!!

        }

    /**
     * Application icon.
     */
    val appIcon: Drawable
        /**
         * Loads the icon through the package manager, so it follows the installed package's
         * current icon.
         */
        @Throws(PackageManager.NameNotFoundException::class)
        get() {
            val packageManager = MicroLogicApplication.context.getPackageManager()
            val applicationInfo = packageManager.getApplicationInfo(appPackage, 0)
            val applicationIcon = packageManager.getApplicationIcon(applicationInfo)
            return applicationIcon
        }

    /**
     * Fixed values, independent of appVersionName and appVersionCode, which are read from the
     * package manager.
     */
    val microLogicVersionCode: Long
        get() {
            return 6030012
        }

    val microLogicVersionName: String
        get() {
            return "6.3.01"
        }


    /**
     * 将系统SDK版本号转换为版本名称
     * @param sdkInt SDK版本号，输出形如Android 5.0 5.1...
     */
    fun translateOSVersion(sdkInt: Int): String {
        // Only API levels 21 to 30 have names; any other level, including newer ones, gives an
        // empty string.
        var version = ""

        when (sdkInt) {
            Build.VERSION_CODES.LOLLIPOP -> version = "Android 5.0"

            Build.VERSION_CODES.LOLLIPOP_MR1 -> version = "Android 5.1"

            Build.VERSION_CODES.M -> version = "Android 6.0"

            Build.VERSION_CODES.N -> version = "Android 7.0"

            Build.VERSION_CODES.N_MR1 -> version = "Android 7.1"

            Build.VERSION_CODES.O -> version = "Android 8.0"

            Build.VERSION_CODES.O_MR1 -> version = "Android 8.1"

            Build.VERSION_CODES.P -> version = "Android 9"

            Build.VERSION_CODES.Q -> version = "Android 10"

            Build.VERSION_CODES.R -> version = "Android 11"
        }
        return version
    }

    /**
     * 过滤带下划线样式的输入内容
     */

    val iF = object : InputFilter {
        // Checks only the incoming text in source and ignores dest and the replaced range.
        override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned?, dstart: Int, dend: Int): String? {
            val sp = SpannableString(source)
            // Asking for Any collects every span type, and the loop then looks for UnderlineSpan
            // among them.
            val value = sp.getSpans(0, sp.length, Any::class.java)
            if (value != null) {
                for (`val` in value) {
                    // Returning an empty string drops the whole inserted text if any part of it
                    // has an underline span.
                    if (`val` is UnderlineSpan) {
                        return ""
                    }
                }
            }
            // Null tells the framework to accept source unchanged.
            return null //表示正常输出
        }
    }


    /**
     * 检查授权是否失效，失效时重新登录
     * @param result RequestResultModel
     */
    fun checkAuth(result: RequestResultModel) {
        // Either of these two result codes sends the user back to login; every other code is
        // ignored. checkAuthCollection does the same for the other result model.
        if (result.code == "01B001" || result.code == "01B006") {
            resetLogin()
        }
    }

    fun checkAuthCollection(result: RequestResultCollectionModel) {
        if (result.code == "01B001" || result.code == "01B006") {
            resetLogin()
        }
    }

    /**
     * Starts the login screen and then clears the session.
     */
    fun resetLogin() {
        val intent = Intent(MicroLogicApplication.context.applicationContext, UserLoginActivity::class.java)
        // The application context is not an Activity, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        MicroLogicApplication.context.applicationContext.startActivity(intent)

        // logOut skips the alias unbinding when no user is cached.
        // The login screen is started first and does not depend on that.
        logOut()

    }

    /**
     * Loads every installed package and checks whether any has this name; a null packageName
     * always gives false. isInstalled above checks a single package directly.
     */
    fun isAvilible(context: Context, packageName: String?): Boolean {
        //获取packagemanager
        val packageManager = context.packageManager
        //获取所有已安装程序的包信息
        val pinfo = packageManager.getInstalledPackages(0)
        //用于存储所有已安装程序的包名
        val packageNames: MutableList<String> = ArrayList()
        //从pinfo中将包名字逐一取出，压入pName list中
        val pinfoSize = pinfo.size
        for (i in 0 until pinfoSize) {
            val pn = pinfo[i].packageName
            packageNames.add(pn)
        }
        //判断packageNames中是否有目标程序的包名，有TRUE，没有FALSE
        return packageNames.contains(packageName)
    }

    /**
     * Opens the store listing for appPkg; an empty appPkg returns at once without doing anything.
     */
    fun launchAppDetail(mContext: Context, appPkg: String, marketPkg: String?) {
        try {
            if (TextUtils.isEmpty(appPkg)) return

            val uri = Uri.parse("market://details?id=$appPkg")
            val intent = Intent(Intent.ACTION_VIEW, uri)

            // A non-empty marketPkg limits the intent to that store app, while an empty or null
            // one lets the system pick any app that handles market URIs.
            if (!TextUtils.isEmpty(marketPkg)) {
                intent.setPackage(marketPkg)
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            mContext.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Finds this process by its pid in the running list and returns its name, or an empty string
     * when no entry matches.
     */
    fun getAppProcessName(context: Context): String {
        //当前应用pid
        val pid = android.os.Process.myPid()
        //任务管理类
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

        //获取当前运行的app

        val runningAppProcesses = manager.runningAppProcesses

        for (next in runningAppProcesses) {

            if (next.pid == pid) {
                return next.processName
            }
        }
        return ""


    }

    /**
     * Returns Build.BRAND as it is, with no lower-casing and no unknown fallback.
     */
    fun deviceBrand(): String {
        return Build.BRAND
    }

    /**
     * description ： 本地使用的常规alertDialog

     * params ：
     * 1.title 标题
     * 2.msg 具体内容
     * 3.okBtn 确认按钮内容
     * 4.cancelBtn 取消按钮内容
     * 5.cancelable 是否可以取消
     * 6.okMethod 点击确定按钮要处理的事情
     * 7.cancelMethod 点击取消按钮要处理的事情
     */
    fun showAlertDialog(context: Context, title: String, msg: String, okBtn: String, cancelBtn: String, cancelable: Boolean, okMethod: () -> Unit, cancelMethod: () -> Unit) {
        // Builds and shows the dialog at once, so the context must be one that can show a window,
        // normally an Activity.
        val builder = AlertDialog.Builder(context)
        builder.setMessage(msg)
        builder.setTitle(title)
        builder.setCancelable(cancelable)

        // The dialog is dismissed before the callback runs, so the callback cannot keep it open.
        builder.setPositiveButton(okBtn) { dialog, _ ->
            dialog.dismiss()
            okMethod()
        }
        // An empty cancelBtn leaves out the negative button; cancelMethod then never runs, even
        // when the dialog is cancelled by other means.
        if (cancelBtn.isNotEmpty()) {
            builder.setNegativeButton(cancelBtn) { dialog, _ ->
                dialog.dismiss()
                cancelMethod()
            }
        }

        builder.show()
    }

    /**
     * Paints the whole value with a linear gradient between two fixed ARGB colors, sized to the
     * TextView's line height. The result holds only that span, so the TextView itself is left
     * unchanged.
     */
    fun paintCouponAmount(value: String, textView: TextView): SpannableStringBuilder {

        val builder = SpannableStringBuilder()
        val spannableString = SpannableString(value)
        //文字使用渐变色
        spannableString.setSpan(LinearGradientForegroundSpan(0xFFF7A639.toInt(),
                0xFFE87C1C.toInt(), textView.lineHeight),
                0, spannableString.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        builder.append(spannableString)

        return builder
    }


    /**
     * Removes every whitespace character, so 138 1234<tab>5678 becomes 13812345678; null gives an
     * empty string.
     */
    fun replaceBlank(str: String?): String {
        var dest = ""
        if (str != null) {
            // The first alternative \s* already covers tabs, returns and newlines and can match
            // empty text, which removes nothing, so the later alternatives add nothing.
            val pattern = Pattern.compile("\\s*|\t|\r|\n")
            val m = pattern.matcher(str)
            dest = m.replaceAll("")
        }
        return dest
    }

    /**
     * 手机通讯录的第 pageIndex 页（从 1 开始），每页 pageSize 人
     */
    fun getPhoneContacts(pageIndex: Int, pageSize: Int): List<ContactManModel> {
        // One page of phone rows sorted by display name; a contact with several numbers appears
        // once for each number.
        val list = ArrayList<ContactManModel>()
        // A null cursor returns the empty list.
        val cursor = MicroLogicApplication.context.contentResolver.query(
            ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
            arrayOf(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER),
            null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME
        ) ?: return list
        cursor.use {
            // The offset is (pageIndex - 1) * pageSize, so page 3 of 20 starts at row 40. An
            // offset outside the rows, as on a page past the end or pageIndex 0, makes
            // moveToPosition false and gives an empty list.
            if (it.moveToPosition((pageIndex - 1) * pageSize)) {
                do {
                    // Numbers go through replaceBlank so stored numbers lose their spaces and
                    // other whitespace.
                    list.add(ContactManModel(name = it.getString(0), phone = replaceBlank(it.getString(1))))
                } while (list.size < pageSize && it.moveToNext())
            }
        }
        return list
    }

    /**
     * The !! throws NullPointerException for null input, so callers must pass a string.
     */
    fun addPhoneBlank(str: String?): String {
        var str = str!!
        // Only an 11-character string is split into groups of 3, 4 and 4, so 13812345678 becomes
        // 138 1234 5678; any other length is returned unchanged.
        if (str.length == 11) {
            val brfore = str.substring(0, 3)
            val after = str.substring(3, 7)
            val last = str.substring(7, 11)

            str = "$brfore $after $last"
        }
        return str

    }



}
