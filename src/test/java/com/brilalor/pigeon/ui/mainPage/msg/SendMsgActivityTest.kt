/*
 * Drives the send screen from login to delivery. openSendPage logs a courier in, builds the home
 * screen, waits until it has put the default template and signature into GlobalUtil.MSG_CONFIG,
 * then taps the home send button and builds the send screen from the started intent. Helpers lay
 * out the recipient list, type numbers key by key and read titles, so tests work through the views
 * rather than the activity's fields. Server sends are checked against PigeonBackend's recorded
 * notices. Phone sends are checked against the SmsManager shadow, after simCards has set up the
 * SIM slots, the system SMS service and permissions. GlobalUtil's user, config and pick code style
 * are shared state that each test sets before it opens the screen.
 */
package com.brilalor.pigeon.ui.mainPage.msg

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Binder
import android.os.Looper
import android.os.Parcel
import android.telephony.SmsManager
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.PigeonBackend
import com.android.internal.telephony.ISms
import com.brilalor.pigeon.AppTest
import com.brilalor.pigeon.R
import com.brilalor.pigeon.event.ReloadAccountEvent
import com.brilalor.pigeon.extension.GlobalUtil
import com.brilalor.pigeon.ui.MainActivity
import com.brilalor.pigeon.ui.SplashActivity
import com.brilalor.pigeon.ui.mainPage.msg.msgType.SelectMsgTypeActivity
import com.brilalor.pigeon.ui.mainPage.msg.pickCodeStyle.PickCodeStyleActivity
import com.brilalor.pigeon.ui.minePage.user.login.UserLoginActivity
import com.brilalor.pigeon.ui.widght.GuideLayout1
import com.brilalor.pigeon.ui.widght.GuideLayout4
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowServiceManager
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder
import org.robolectric.shadows.ShadowToast
import java.time.Duration

class SendMsgActivityTest : AppTest() {

    /**
     * Counts ReloadAccountEvent posts; it only changes after a test registers this instance with
     * EventBus.
     */
    private var reloads = 0

    @Subscribe
    fun onReload(event: ReloadAccountEvent) {
        // Called by EventBus for each ReloadAccountEvent posted while this instance is registered.
        reloads++
    }

    /**
     * Set by openSendPage; tapSendOnHome needs it, so a test must open the send page once before
     * reopening it from home.
     */
    private lateinit var home: MainActivity

    /** Logs the courier in, lets the home page load the default template and signature, and taps 通知 there. */
    private fun openSendPage(courier: String, firstUse: Boolean = false, chosen: () -> Unit = {}): SendMsgActivity {
        // This flag decides whether the send screen shows the first-use guide.
        SplashActivity.setFirstEntryApp(firstUse)
        // Clearing the config makes the wait below pass only once the home screen has loaded a
        // fresh template and signature.
        GlobalUtil.MSG_CONFIG = null
        // The returned screen is the login activity, whose window is removed below.
        val signIn = login(courier)
        waitUntil { GlobalUtil.LOGGED_IN_USER?.basic?.phone == courier }
        // The login screen is done with; its window goes as the system removes a closed screen's, so the
        // resend countdown that keeps ticking on a timer thread for a minute no longer lays it out.
        signIn.windowManager.removeViewImmediate(signIn.window.decorView)
        home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitUntil { GlobalUtil.MSG_CONFIG?.smsAndCallTpl != null && GlobalUtil.MSG_CONFIG?.signature != null }
        // Runs after the config is loaded but before the send screen reads it, so a test can
        // change the template here.
        chosen()
        return tapSendOnHome()
    }

    private fun tapSendOnHome(): SendMsgActivity {
        // Clearing earlier started intents makes nextStartedActivity return the one the send
        // button starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities()
        home.findViewById<View>(R.id.send_message_btn).performClick()
        return Robolectric.buildActivity(SendMsgActivity::class.java, nextStartedActivity()).setup().get()
    }

    /** The recipient rows of the send page in list order, once the screen has settled and all rows are laid out. */
    private fun SendMsgActivity.phoneRows(): List<View> {
        // Idling 20 ms lets posted list updates run before the list is laid out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        val list = findViewById<RecyclerView>(R.id.recyclerView)
        // A height of 30000 pixels is enough for the 30-row maximum, so every row is bound as a
        // child.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(30000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 30000)
        // Ending animations drops rows being animated away, which would still be children
        // otherwise.
        list.itemAnimator!!.endAnimations()
        return (0 until list.childCount).map { list.getChildAt(it) }
            .filter { it.findViewById<View>(R.id.input_phone_text) != null }.sortedBy { it.top }
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Types digits key by key into the last (empty) row. */
    private fun SendMsgActivity.typeDigits(digits: String) {
        val input = phoneRows().last().findViewById<EditText>(R.id.input_phone_text)
        // Appending one character at a time makes the text watchers see each key, as with real
        // typing.
        digits.forEach { input.append(it.toString()) }
    }

    /** Types phone into the last row and waits for the row that the checked number appends. */
    private fun SendMsgActivity.typeNumber(phone: String) {
        // Requires a loaded config with a number list; the row count is taken before typing so the
        // wait can spot the one new row.
        val rows = GlobalUtil.MSG_CONFIG!!.callNumList!!.size
        typeDigits(phone)
        waitUntil { GlobalUtil.MSG_CONFIG!!.callNumList!!.size == rows + 1 }
    }

    /** The titles of the rows above the recipients. */
    private fun SendMsgActivity.titles(): List<String> {
        // Called for its layout, so every row is a child when the titles are read.
        phoneRows()
        val list = findViewById<RecyclerView>(R.id.recyclerView)
        // Rows without a title view are skipped by mapNotNull.
        return (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(R.id.title_label)?.text?.toString() }
    }

    private fun SendMsgActivity.send() = findViewById<View>(R.id.tvRightText).performClick()

    /**
     * The cast holds only when the latest dialog is a framework AlertDialog.
     */
    private fun latestAlert() = ShadowDialog.getLatestDialog() as AlertDialog

    @Test
    fun composeAndSendThroughTheServer() {
        // Style 0 keeps the pack codes from the server's running number, which is checked against
        // curNo below.
        GlobalUtil.PICK_CODE_STYLE = "0"
        val page = openSendPage("13700000001")
        page.send()
        // With no numbers entered, sending only shows a toast.
        assertEquals("请先添加手机号码", ShadowToast.getTextOfLatestToast())

        page.typeNumber("13907000011")
        page.typeNumber("13907000012")
        // The codes shown beside each number, read before sending to compare with what the server
        // stored.
        val codes = page.phoneRows().map { it.text(R.id.index_text) }
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities()
        // Registering here makes onReload count the reload the send posts; 1 means it posts
        // exactly one.
        EventBus.getDefault().register(this)
        page.send()
        waitUntil { ShadowToast.getTextOfLatestToast() == "发送成功" }
        assertEquals(1, reloads)

        val first = PigeonBackend.notices("13907000011").single()
        val second = PigeonBackend.notices("13907000012").single()
        assertEquals(0, first["sendWay"])
        assertEquals(codes[0], first["packNo"])
        assertEquals(codes[1], second["packNo"])
        // The pick code is four digits, generated for each notice.
        assertTrue((first["acqCode"] as String).matches(Regex("\\d{4}")))
        // The template's placeholders are filled with the pack code, the pick code and the
        // courier's phone, with the signature in front.
        assertEquals("【云鸽】您的包裹已到，包裹编号${codes[0]}，取件码${first["acqCode"]}，请及时领取，有疑问请联系13700000001", first["content"])
        // The server's current number for this courier ends at the second code, the last one used.
        assertEquals(codes[1], PigeonBackend.curNo("13700000001"))
        assertEquals(MainActivity::class.java.name, nextStartedActivity().component!!.className)
        // After sending, the screen is reset to one empty row while the home screen is started
        // again.
        assertEquals(1, page.phoneRows().size)
        assertEquals("", page.phoneRows()[0].text(R.id.input_phone_text))
    }

    @Test
    fun sendingNeedsALogin() {
        // With no user, the home send button goes to the login screen instead.
        GlobalUtil.LOGGED_IN_USER = null
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.send_message_btn).performClick()
        assertEquals(UserLoginActivity::class.java.name, nextStartedActivity().component!!.className)
    }

    @Test
    fun noticeTypeChangesTheSendPage() {
        val page = openSendPage("13700000002")
        // An SMS notice shows two titled rows: notice type and signature.
        assertEquals(listOf("通知类型", "短信签名"), page.titles())
        (page.viewWithText("通知类型").parent as View).performClick()
        val cancelled = Robolectric.buildActivity(SelectMsgTypeActivity::class.java, nextStartedActivity()).setup().get()
        (cancelled.viewWithText("(短信+云呼)通知").parent as View).performClick()
        cancelled.onBackPressed()
        assertTrue(cancelled.isFinishing)
        page.viewWithText("短信")

        (page.viewWithText("通知类型").parent as View).performClick()
        val types = Robolectric.buildActivity(SelectMsgTypeActivity::class.java, nextStartedActivity()).setup().get()
        (types.viewWithText("云呼通知").parent as View).performClick()
        // Confirming with the right title button is what applies the choice.
        types.findViewById<View>(R.id.tvRightText).performClick()
        assertTrue(types.isFinishing)
        page.phoneRows()
        page.viewWithText("云呼")
        // For a call notice, the clear content button and the signature row are gone.
        assertNull(page.findViewById<View>(R.id.clearSmsContentText))
        assertEquals(listOf("通知类型"), page.titles())

        page.typeNumber("13907000021")
        page.send()
        waitUntil { ShadowToast.getTextOfLatestToast() == "发送成功" }
        // sendWay is 1 for a call notice and 0 for SMS.
        assertEquals(1, PigeonBackend.notices("13907000021").single()["sendWay"])
    }

    @Test
    fun typedRecipientsAreFormattedCheckedAndDeduplicated() {
        val page = openSendPage("13700000003")
        page.typeDigits("1390700")
        // Seven digits are grouped as 3 and 4 while being typed.
        assertEquals("139 0700", page.phoneRows().last().text(R.id.input_phone_text))
        page.phoneRows().last().findViewById<EditText>(R.id.input_phone_text).setText("")
        page.typeNumber("13907000031")
        val row = page.phoneRows()[0]
        assertEquals("139 0700 0031", row.text(R.id.input_phone_text))
        // The marker is hidden for a number that has not been sent before.
        assertEquals(View.GONE, row.findViewById<View>(R.id.tvScanOnlySendText).visibility)

        page.typeDigits("13907000031")
        val prompt = latestAlert()
        assertTrue(prompt.isShowing)
        // Declining the duplicate keeps 2 rows (the number and the empty row) and clears the typed
        // digits.
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        assertEquals(2, page.phoneRows().size)
        assertEquals("", page.phoneRows().last().text(R.id.input_phone_text))

        page.send()
        waitUntil { ShadowToast.getTextOfLatestToast() == "发送成功" }
        val again = tapSendOnHome()
        again.typeNumber("13907000031")
        // After a successful send, the same number shows the marker on a freshly opened send page.
        assertEquals(View.VISIBLE, again.phoneRows()[0].findViewById<View>(R.id.tvScanOnlySendText).visibility)
    }

    @Test
    fun duplicatesAreNumberedAndRenumberedOnDelete() {
        val page = openSendPage("13700000004")
        page.typeNumber("13907000041")
        page.typeNumber("13907000042")
        page.typeDigits("13907000041")
        // Typing 041 a second time asks whether the number really has another parcel.
        assertEquals("当前号码已输入1次,请确认是否有不同的包裹", shadowOf(latestAlert()).message.toString())
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Accepting keeps the duplicate: 3 numbers plus the empty row make 4.
        waitUntil { page.phoneRows().size == 4 }
        // Duplicates get numbered badges, 1 and 2, and the unique row in between has none.
        assertEquals(listOf("1", "", "2"), page.phoneRows().take(3).map { r -> r.findViewById<TextView>(R.id.tv_repeat_num).let { if (it.visibility == View.VISIBLE) it.text.toString() else "" } })

        page.phoneRows()[0].findViewById<View>(R.id.delete_btn).performClick()
        val rows = page.phoneRows()
        // Deleting the first row leaves 042, then 041, then the empty row.
        assertEquals(listOf("139 0700 0042", "139 0700 0041", ""), rows.map { it.text(R.id.input_phone_text) })
        // The remaining 041 is unique now, so its badge is hidden.
        assertEquals(View.GONE, rows[1].findViewById<View>(R.id.tv_repeat_num).visibility)
    }

    @Test
    fun doneAppendsRowsUpToThirty() {
        val page = openSendPage("13700000005")
        // Each DONE on the last row appends a row: the starting row plus 29 makes 30.
        repeat(29) { page.phoneRows().last().findViewById<EditText>(R.id.input_phone_text).onEditorAction(EditorInfo.IME_ACTION_DONE) }
        page.phoneRows()
        // The label counts 29 entries while 30 rows are shown.
        assertEquals("已输入 29 条", page.findViewById<TextView>(R.id.has_input_num_label).text.toString())
        page.phoneRows().last().findViewById<EditText>(R.id.input_phone_text).onEditorAction(EditorInfo.IME_ACTION_DONE)
        // A DONE at 30 rows only shows the limit toast and adds no row.
        assertEquals("号码数量超过限制", ShadowToast.getTextOfLatestToast())
        assertEquals(30, page.phoneRows().size)
    }

    @Test
    fun pickCodeStyleFromTheRowIndex() {
        // Style 1 is the saved style that makes the pick_code_style2 option visible.
        GlobalUtil.PICK_CODE_STYLE = "1"
        val page = openSendPage("13700000006")
        page.typeNumber("13907000061")
        page.phoneRows()[0].findViewById<View>(R.id.index_text).performClick()
        // The style screen gets the intent after a round trip through a parcel, so its extras must
        // survive parceling.
        val style = Robolectric.buildActivity(PickCodeStyleActivity::class.java, parceled(nextStartedActivity())).setup().get()
        assertEquals(View.VISIBLE, style.findViewById<View>(R.id.pick_code_style2).visibility)

        (style.viewWithText("货架号+编号累加").parent as View).performClick()
        assertEquals("货架号+编号累加", style.findViewById<TextView>(R.id.tv_pick_code_style_details).text.toString())
        style.findViewById<View>(R.id.btn_change_pick_code_style).performClick()
        // Saving with no shelf number shows a toast and keeps the screen open.
        assertEquals("货架号不能为空", ShadowToast.getTextOfLatestToast())
        style.findViewById<EditText>(R.id.self_code_num_style5).setText("A3")
        style.findViewById<EditText>(R.id.add_up_num_style5).setText("7")
        style.findViewById<View>(R.id.btn_change_pick_code_style).performClick()
        assertTrue(style.isFinishing)

        // Shelf A3 and start 7 number the rows A3-7 and A3-8, the empty row included.
        assertEquals(listOf("A3-7", "A3-8"), page.phoneRows().map { it.text(R.id.index_text) })
        page.typeNumber("13907000062")
        page.send()
        waitUntil { ShadowToast.getTextOfLatestToast() == "发送成功" }
        assertEquals("A3-7", PigeonBackend.notices("13907000061").single()["packNo"])
        // Codes are sent as shown, one for each row in order.
        assertEquals("A3-8", PigeonBackend.notices("13907000062").single()["packNo"])
    }

    @Test
    fun pickCodeStyleOnceLeavesTheDefault() {
        GlobalUtil.PICK_CODE_STYLE = "0"
        val page = openSendPage("13700000007")
        page.typeNumber("13907000071")
        page.phoneRows()[0].findViewById<View>(R.id.index_text).performClick()
        val style = Robolectric.buildActivity(PickCodeStyleActivity::class.java, parceled(nextStartedActivity())).setup().get()
        (style.viewWithText("手机尾号+编号累加").parent as View).performClick()
        // The phone tail style shows the last four digits of the row's number, 0071 for
        // 13907000071.
        assertEquals("0071", style.findViewById<TextView>(R.id.phone_num_style4).text.toString())
        style.findViewById<Switch>(R.id.change_once_style).isChecked = true
        style.findViewById<EditText>(R.id.add_up_num_style4).setText("")
        style.findViewById<View>(R.id.btn_change_pick_code_style).performClick()
        // An empty increment is refused with the 1 to 9999 range toast.
        assertEquals("自定义累加编号需要大于1，小于9999", ShadowToast.getTextOfLatestToast())
        style.findViewById<EditText>(R.id.add_up_num_style4).setText("5")
        style.findViewById<View>(R.id.btn_change_pick_code_style).performClick()
        assertEquals("0071-5", page.phoneRows()[0].text(R.id.index_text))
        // Applying the style once changes the row's code to 0071-5 but leaves the saved style at
        // 0.
        assertEquals("0", GlobalUtil.PICK_CODE_STYLE)
    }

    /** The intent as another process receives it: written to a parcel and read back. */
    private fun parceled(intent: Intent): Intent {
        val parcel = Parcel.obtain()
        intent.writeToParcel(parcel, 0)
        // The data position is reset to 0 so the read starts where the write began.
        parcel.setDataPosition(0)
        // The extras class loader is set so app Parcelable classes in the extras can be read back.
        return Intent.CREATOR.createFromParcel(parcel).also { parcel.recycle(); it.setExtrasClassLoader(javaClass.classLoader) }
    }

    /** A phone with SIM cards in these slots, the SMS service of its system, and SMS permission granted. */
    private fun simCards(vararg slots: Int) {
        // A fake isms binder service, whose preferred SMS subscription is 1, so SmsManager has a
        // system service to call.
        ShadowServiceManager.addBinderService("isms", ISms::class.java, object : ISms.Default() {
            override fun getPreferredSmsSubscription() = 1
            override fun asBinder() = Binder()
        })
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS, Manifest.permission.READ_PHONE_STATE)
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setPhoneCount(2)
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setActiveModemCount(2)
        shadowOf(app.getSystemService(SubscriptionManager::class.java)).setActiveSubscriptionInfos(
            *slots.map { SubscriptionInfoBuilder.newBuilder().setId(it + 1).setSimSlotIndex(it).buildSubscriptionInfo() }.toTypedArray())
    }

    @Test
    fun editedTextGoesOutFromTheOwnSim() {
        simCards(0)
        val page = openSendPage("13700000008")
        page.typeNumber("13907000081")
        page.typeNumber("13907000082")
        val content = page.findViewById<EditText>(R.id.smsContentText)
        content.setText("")
        // Editing the template text switches the note to sending by the phone's own SIM.
        assertEquals("此条将以手机卡发出", page.findViewById<TextView>(R.id.noteLabel).text.toString())
        page.send()
        assertEquals("短信内容为空", ShadowToast.getTextOfLatestToast())

        content.setText("请到驿站取件，编号#包裹编号#，取件码#取件码#，电话#快递员手机号#")
        val codes = page.phoneRows().map { it.text(R.id.index_text) }
        page.send()
        // Both numbers are sent by SMS; the last one sent is to the second number.
        waitUntil { shadowOf(SmsManager.getDefault()).lastSentTextMessageParams?.destinationAddress == "13907000082" }
        val sms = shadowOf(SmsManager.getDefault()).lastSentTextMessageParams
        assertTrue(sms.text, sms.text.matches(Regex("请到驿站取件，编号${codes[1]}，取件码\\d{4}，电话13700000008")))
        assertEquals("如果短信发送箱无记录，请检查本机号码是否可用", ShadowToast.getTextOfLatestToast())
        // Messages sent by the phone are not recorded on the server.
        assertTrue(PigeonBackend.notices("13907000082").isEmpty())
        // Firing the sent intent with RESULT_OK reports delivery, and the page then shows success
        // and finishes.
        sms.sentIntent.send(page, Activity.RESULT_OK, null)
        waitUntil { ShadowToast.getTextOfLatestToast() == "短信发送成功" }
        assertTrue(page.isFinishing)
    }

    @Test
    fun simChoiceAndNoSim() {
        simCards()
        val page = openSendPage("13700000009")
        page.typeNumber("13907000091")
        page.findViewById<EditText>(R.id.smsContentText).setText("取件码#取件码#")
        page.send()
        // With no SIM, sending fails with a toast.
        waitUntil { ShadowToast.getTextOfLatestToast() == "发送失败,请检查本机号码是否可用" }

        simCards(0, 1)
        page.send()
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val choice = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.submit)
        // With two SIMs, a chooser opens; its submit button is labeled for SIM card 2.
        assertEquals("手机SIM卡2", choice.text.toString())
        choice.performClick()
        // The choice sends through subscription id 2, which simCards gave slot 1.
        val sms = shadowOf(SmsManager.getSmsManagerForSubscriptionId(2)).lastSentTextMessageParams
        assertEquals("13907000091", sms.destinationAddress)
    }

    @Test
    fun previewAndBillingCounter() {
        val page = openSendPage("13700000010")
        // The default template counts 50 of 128, and no note is shown.
        assertEquals("50/128", page.findViewById<TextView>(R.id.smsWordsLimitText).text.toString())
        assertEquals(View.GONE, page.findViewById<View>(R.id.noteLabel).visibility)
        page.findViewById<View>(R.id.previewTplBtn).performClick()
        // The preview shows the template with its placeholders unfilled.
        assertTrue(shadowOf(latestAlert()).message.toString().startsWith("「云鸽」您的包裹已到，包裹编号#包裹编号#"))

        val content = page.findViewById<EditText>(R.id.smsContentText)
        content.setText("取".repeat(130))
        assertEquals("130/128", page.findViewById<TextView>(R.id.smsWordsLimitText).text.toString())
        // At 130 characters the note shows the length limit and the send button cannot be clicked.
        assertEquals("内容+签名不能超过134个字", page.findViewById<TextView>(R.id.noteLabel).text.toString())
        assertFalse(page.findViewById<View>(R.id.tvRightText).isClickable)
        content.setText("取".repeat(129))
        // 129 characters make the send button clickable again.
        assertTrue(page.findViewById<View>(R.id.tvRightText).isClickable)
    }

    @Test
    fun longTemplateIsBilledAsTwo() {
        val long = "您的包裹已到驿站，编号#包裹编号#，" + "请尽快领取".repeat(10)
        val page = openSendPage("13700000012") { GlobalUtil.MSG_CONFIG = GlobalUtil.MSG_CONFIG!!.apply { smsAndCallTpl!!.content = long } }
        // The counter shows the template's length plus one: 68 + 1 = 69.
        assertEquals("${long.length + 1}/128", page.findViewById<TextView>(R.id.smsWordsLimitText).text.toString())
        assertEquals("内容超过 70 字，计费 2 条", page.findViewById<TextView>(R.id.noteLabel).text.toString())
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.noteLabel).visibility)
        // A two-part message is billed as 2 but can still be sent.
        assertTrue(page.findViewById<View>(R.id.tvRightText).isClickable)
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    fun firstUseGuideEndsForGood() {
        val page = openSendPage("13700000011", firstUse = true)
        // One second of idling lets the screen settle before the window focus is given to it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        shadowOf(page).setCurrentFocus(page.window.decorView.findFocus())
        // Gaining window focus is what shows the guide.
        page.onWindowFocusChanged(true)
        val parent = page.findViewById<android.view.ViewGroup>(R.id.sendMsgContentView)
        // The guide is the last child of the content view whose class name starts with
        // GuideLayout, or null if none is left.
        fun guide() = (0 until parent.childCount).map { parent.getChildAt(it) }.lastOrNull { it.javaClass.simpleName.startsWith("GuideLayout") }
        assertTrue(guide() is GuideLayout1)
        // Three clicks go from the first guide step to the fourth.
        repeat(3) { guide()!!.performClick() }
        assertTrue(guide() is GuideLayout4)
        guide()!!.performClick()
        assertNull(guide())
        // Closing the last step clears the first-use flag, so a later focus change shows no guide.
        assertFalse(SplashActivity.isFirstEntryApp())
        page.onWindowFocusChanged(true)
        assertNull(guide())
    }
}
