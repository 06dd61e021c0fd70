/*
 * Checks the drafts box: the order of drafts, how each row describes its numbers, that tapping a
 * draft opens the send screen and removes that draft, and what happens with a draft whose template
 * is gone or with no drafts. Drafts are built from the message config the home screen loads after
 * login and are written straight into ConfigUtil's draft cache before the box opens. The shared
 * user, config and draft cache are cleared before and after each test, so one test's login or
 * drafts never reach the next.
 */
package com.brilalor.pigeon.ui.mainPage.drafts

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brilalor.pigeon.AppTest
import com.brilalor.pigeon.R
import com.brilalor.pigeon.extension.ConfigUtil
import com.brilalor.pigeon.extension.GlobalUtil
import com.brilalor.pigeon.model.CallNumModel
import com.brilalor.pigeon.model.MsgConfigModel
import com.brilalor.pigeon.ui.MainActivity
import com.brilalor.pigeon.ui.mainPage.msg.SendMsgActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.time.Duration

// A tall screen, so that every row of the send screen is laid out.
@Config(qualifiers = "h2000dp")
class DraftsActivityTest : AppTest() {

    /** No user, message config or drafts kept from one test to the next. */
    @Before
    @After
    fun signedOut() {
        GlobalUtil.LOGGED_IN_USER = null
        GlobalUtil.MSG_CONFIG = null
        // Writing an empty list leaves the draft cache empty rather than holding the last test's
        // drafts.
        ConfigUtil.cacheMsgToDrafts(arrayListOf())
    }

    @Test
    fun draftsShowNewestFirstAndATappedDraftOpensTheSendScreen() {
        openHome("13700030901")
        // msgType 3 shows as 云呼 and msgType 1 as 短信 in the rows checked below.
        val older = draft(3, "2021-05-01 08:00:00", "13911030901")
        val newer = draft(1, "2021-05-02 09:30:00", "13911030902", "13911030903", "13911030904")
        // The older draft goes in first, so the newest-first order must come from the box and not
        // from the stored order.
        ConfigUtil.cacheMsgToDrafts(arrayListOf(older, newer))

        val box = openBox()
        waitShown { rows(box).adapter!!.itemCount == 2 }
        // Three numbers are named by the first two and a total; the trailing empty row is not
        // counted.
        assertEquals(listOf("短信", "2021-05-02 09:30:00", "13911030902,13911030903等3个号码"), texts(row(box, 0)))
        // A single number is shown with a total of 1.
        assertEquals(listOf("云呼", "2021-05-01 08:00:00", "13911030901,共1个号码"), texts(row(box, 1)))

        row(box, 0).performClick()
        val intent = nextStartedActivity()
        assertEquals("draft", intent.getStringExtra("FROM_WHERE"))
        val send = Robolectric.buildActivity(SendMsgActivity::class.java, intent).setup().get()
        // The send screen counts the 3 numbers of the newer draft, not its trailing empty row.
        waitShown { send.findViewById<TextView>(R.id.has_input_num_label).text == "已输入 3 条" }
        send.viewWithText("139 1103 0904")
        // Only the older draft is left in storage after the tap, and the open box drops to one row
        // as well.
        assertEquals(listOf("2021-05-01 08:00:00"), ConfigUtil.loadMsgDrafts().map { GlobalUtil.formatTypeD.format(it.date) })
        waitShown { rows(box).adapter!!.itemCount == 1 }
    }

    @Test
    fun aDraftWhoseTemplateIsGoneIsKeptAndAnEmptyBoxSaysSo() {
        openHome("13700030902")
        // Changing the template id to 1 makes the draft name a template that is not among those
        // loaded.
        val stale = draft(1, "2021-05-01 08:00:00", "13911030905").apply { smsAndCallTpl = smsAndCallTpl!!.copy(id = 1) }
        ConfigUtil.cacheMsgToDrafts(arrayListOf(stale))

        val box = openBox()
        row(box, 0).performClick()
        assertEquals("模板不存在,请检查短信模板", ShadowToast.getTextOfLatestToast())
        waitShown { true }
        // No screen is started for a draft whose template is missing, and the draft stays in both
        // storage and the list.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
        assertEquals(1, ConfigUtil.loadMsgDrafts().size)
        assertEquals(1, rows(box).adapter!!.itemCount)

        ConfigUtil.cacheMsgToDrafts(arrayListOf())
        val empty = openBox()
        // With no drafts, the error view shows the 暂无数据 text.
        waitShown { empty.findViewById<View>(R.id.tvErr)?.isShown == true }
        assertEquals("暂无数据", empty.findViewById<TextView>(R.id.tvErr).text.toString())
    }

    /** Home after logging phone in and coming back to it, with the templates loaded. */
    private fun openHome(phone: String) {
        // The home screen is built before login, so the pause and resume that follow are what make
        // it load the templates for this user.
        val home = Robolectric.buildActivity(MainActivity::class.java).setup()
        login(phone)
        home.pause().resume()
        waitUntil { GlobalUtil.MSG_CONFIG?.smsAndCallTpl != null && GlobalUtil.MSG_CONFIG?.signature != null }
    }

    /** A draft as the send screen keeps it: the chosen template and signature, the numbers and a trailing empty row. */
    private fun draft(msgType: Int, date: String, vararg phones: String) = MsgConfigModel(
        msgType = msgType,
        smsAndCallTpl = GlobalUtil.MSG_CONFIG!!.smsAndCallTpl,
        signature = GlobalUtil.MSG_CONFIG!!.signature,
        callNumList = ArrayList(phones.map { CallNumModel.NUM(phoneNum = it) } + CallNumModel.NUM(phoneNum = "")),
        date = GlobalUtil.formatTypeD.parse(date)
    )

    /** The drafts box as Android starts it from an intent naming it. */
    private fun openBox(): DraftsActivity {
        // Building from an explicit intent gives the activity the intent it would have if started
        // by that component.
        val app = RuntimeEnvironment.getApplication()
        return Robolectric.buildActivity(DraftsActivity::class.java, Intent(app, DraftsActivity::class.java)).setup().get()
    }

    private fun rows(box: DraftsActivity) = box.findViewById<RecyclerView>(R.id.recyclerView)

    /**
     * Returns the view at the adapter position once the layout manager has one; the also block
     * keeps the found view.
     */
    private fun row(box: DraftsActivity, position: Int): View {
        var row: View? = null
        waitShown { rows(box).layoutManager!!.findViewByPosition(position).also { row = it } != null }
        return row!!
    }

    /**
     * The type, time and numbers texts of a row, in that order.
     */
    private fun texts(row: View) = listOf(R.id.msg_type_label, R.id.time_label, R.id.phone_num_label)
        .map { row.findViewById<TextView>(it).text.toString() }
}
