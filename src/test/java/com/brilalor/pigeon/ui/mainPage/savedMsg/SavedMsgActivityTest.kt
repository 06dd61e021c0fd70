/*
 * Covers the saved-message list, SavedMsgActivity, as it is reached from the home grid tile. The
 * tests walk the login gate, the empty-state help, paging, creating a group through
 * SendMsgActivity and its group dialog, saving on back, editing across a rotation, a group whose
 * template is gone, sending, and deleting. `openHome` logs in and waits for the message config.
 * `saveGroup` chains the insert button, the send screen, `typeNumber`, the group dialog and
 * `backToList`. `backToList` routes the returned intent either to the list still open or to a new
 * one. The login and config globals are cleared before and after every test, so each test starts
 * signed out.
 */
package com.brilalor.pigeon.ui.mainPage.savedMsg

import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.GridView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.brilalor.pigeon.AppTest
import com.brilalor.pigeon.R
import com.brilalor.pigeon.extension.GlobalUtil
import com.brilalor.pigeon.model.SavedMsgModel
import com.brilalor.pigeon.network.model.RequestMsgModel
import com.brilalor.pigeon.network.vm.MessageViewModel
import com.brilalor.pigeon.ui.MainActivity
import com.brilalor.pigeon.ui.SplashActivity
import com.brilalor.pigeon.ui.mainPage.msg.SendMsgActivity
import com.brilalor.pigeon.ui.minePage.user.login.UserLoginActivity
import com.brilalor.pigeon.utils.InjectorUtil
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

// A tall screen, so that every row of the send screen and of the lists is laid out.
@Config(qualifiers = "h2000dp")
class SavedMsgActivityTest : AppTest() {

    /** No user or message config kept from one test to the next. */
    @Before
    @After
    fun signedOut() {
        GlobalUtil.LOGGED_IN_USER = null
        GlobalUtil.MSG_CONFIG = null
    }

    @Test
    fun homeTileNeedsLoginThenShowsHelpForAnEmptyList() {
        // Home is built before any login, so the tile's first click leads to the login screen.
        val home = Robolectric.buildActivity(MainActivity::class.java).setup()
        clickTile(home.get())
        assertEquals(UserLoginActivity::class.java.name, nextStartedActivity().component!!.className)

        login("13700030001")
        // Home is paused and resumed after the login, as `openHome` does, before the tile is used
        // again.
        home.pause().resume()
        val list = Robolectric.buildActivity(SavedMsgActivity::class.java, openFromTile(home.get())).setup().get()
        waitShown { list.findViewById<View>(R.id.saved_msg_error_view).isShown }
        // An empty list shows the help text in the error view and hides the refresh layout.
        assertTrue(list.findViewById<TextView>(R.id.loadErrorText).text.startsWith("您可以提前编辑需要发送的通知"))
        assertFalse(list.findViewById<View>(R.id.saved_msg_refreshLayout).isShown)
    }

    @Test
    fun listShowsEachGroupAndLoadsTheNextPage() {
        val home = openHome("13700030002")
        // This view model is scoped to the home activity and built with the app's factory.
        val vm = ViewModelProvider(home.get(), InjectorUtil.msgViewModelFactory)[MessageViewModel::class.java]
        var saved = 0
        // Each update bumps `saved`. Waiting for `saved == k` makes every save finish before the
        // next one starts, so the groups are stored in order 1 to 11.
        vm.updateSavedMsgData.observeForever { saved++ }
        for (k in 1..11) {
            // Group k gets the number "139110301" followed by k, and `(k % 5)` as the fifth
            // argument. For example, k=11 gives 13911030111 and 1, and k=10 gives 0.
            val req = RequestMsgModel(GlobalUtil.MSG_CONFIG!!.smsAndCallTpl!!.id, 0L, "", "取件码#取件码#", (k % 5).toLong(),
                arrayListOf(RequestMsgModel.SendInfoList("139110301$k", RequestMsgModel.SendInfoList.KeyWords(null, "12$k", null))))
            vm.setSavedMsg(SavedMsgModel.SavedMsg("组$k", "", req))
            waitUntil { saved == k }
        }

        val list = Robolectric.buildActivity(SavedMsgActivity::class.java, openFromTile(home.get())).setup().get()
        // The first page holds 10 of the 11 groups.
        waitShown { rows(list).adapter!!.itemCount == 10 }
        val labels = (0..4).map { row(list, it).findViewById<TextView>(R.id.tv_saved_msg_sendby).text.toString() }
        // Rows 0–4 are groups 11, 10, 9, 8 and 7, whose fifth argument is 1, 0, 4, 3 and 2. Each
        // value maps to the label at the same position.
        assertEquals(listOf("云呼", "短信", "云呼通知，失败后补发短信通知", "短信通知，失败后补发云呼通知", "短信+云呼"), labels)
        // The newest group comes first.
        assertEquals("组11", row(list, 0).findViewById<TextView>(R.id.tv_saved_msg_groupby).text.toString())
        // Each group holds one number, so the count reads "1".
        assertEquals("1", row(list, 0).findViewById<TextView>(R.id.tv_saved_msg_phone_num).text.toString())
        // The update time is shown as yyyy-MM-dd HH:mm:ss.
        assertTrue(row(list, 0).findViewById<TextView>(R.id.tv_saved_msg_updatetime).text.matches(Regex("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d")))

        // Loading more brings in the 11th group, group 1, at position 10.
        list.findViewById<SmartRefreshLayout>(R.id.saved_msg_refreshLayout).autoLoadMore()
        waitShown { rows(list).adapter!!.itemCount == 11 }
        assertEquals("组1", row(list, 10).findViewById<TextView>(R.id.tv_saved_msg_groupby).text.toString())
    }

    @Test
    fun createSavesTheNumbersUnderTheChosenGroup() {
        val list = Robolectric.buildActivity(SavedMsgActivity::class.java, openFromTile(openHome("13700030003").get())).setup()
        list.get().findViewById<View>(R.id.insert_saved_msg_btn).performClick()
        // The send screen is built from the intent the insert button started. Its title marks it
        // as the saving variant.
        val send = Robolectric.buildActivity(SendMsgActivity::class.java, nextStartedActivity()).setup().get()
        assertEquals("预存发送", send.findViewById<TextView>(R.id.tvBarNavTitle).text.toString())
        // With no number entered, the right-hand bar action only shows a toast.
        send.findViewById<View>(R.id.tvRightText).performClick()
        assertEquals("请先添加手机号码", ShadowToast.getTextOfLatestToast())

        typeNumber(send, "13911030301", 1)
        send.findViewById<View>(R.id.tvRightText).performClick()
        val group = groupDialog(send)
        // An empty group name is refused with a toast, and the dialog stays up.
        group.findViewById<View>(R.id.btn_savedmsg_modify).performClick()
        assertEquals("分组名称不能为空", ShadowToast.getTextOfLatestToast())
        group.findViewById<EditText>(R.id.etx_savedmsg_groupby).setText("东区")
        group.findViewById<View>(R.id.btn_savedmsg_modify).performClick()

        // `assertSame` holds only when the returned intent had FLAG_ACTIVITY_CLEAR_TOP and was
        // delivered to the open list.
        assertSame(list.get(), backToList(list).get())
        assertTrue(send.isFinishing)
        assertEquals("1", row(list.get(), 0).findViewById<TextView>(R.id.tv_saved_msg_phone_num).text.toString())
        // A new group with no type chosen is labelled "短信".
        assertEquals("短信", row(list.get(), 0).findViewById<TextView>(R.id.tv_saved_msg_sendby).text.toString())
    }

    @Test
    fun backFromTheSendScreenOffersToSaveUnderAnEarlierGroup() {
        val home = openHome("13700030004")
        // One group, "东区", is saved before the list is left.
        val list = saveGroup(Robolectric.buildActivity(SavedMsgActivity::class.java, openFromTile(home.get())).setup(), "东区", "13911030401")
        list.get().onBackPressed()
        // This consumes the intent the back press started, so the next `nextStartedActivity`
        // returns the send screen's intent.
        nextStartedActivity()
        // With the list destroyed, `backToList(null)` below has to build a new one.
        list.destroy()

        home.get().findViewById<View>(R.id.send_message_btn).performClick()
        val send = Robolectric.buildActivity(SendMsgActivity::class.java, nextStartedActivity()).setup().get()
        typeNumber(send, "13911030402", 1)
        send.onBackPressed()
        // Backing out of a send screen that has a number offers to save it. Submitting opens the
        // group dialog.
        dialog("是否需要保存到预存发送？").findViewById<View>(R.id.submit).performClick()
        val group = groupDialog(send)
        // The group saved earlier appears as the first history entry. Clicking it fills the name
        // field.
        waitShown { group.findViewById<TextView>(R.id.tv_savedmsg_history1).text == "东区" }
        group.findViewById<View>(R.id.tv_savedmsg_history1).performClick()
        assertEquals("东区", group.findViewById<EditText>(R.id.etx_savedmsg_groupby).text.toString())
        group.findViewById<View>(R.id.btn_savedmsg_modify).performClick()

        // Passing null always builds a new list from the intent.
        val again = backToList(null)
        // The list now holds the earlier group and this one.
        waitShown { rows(again.get()).adapter!!.itemCount == 2 }
        assertTrue(send.isFinishing)
    }

    @Test
    fun editRebuildsTheSendScreenAndSavesUnderTheSameGroup() {
        val list = saveGroup(Robolectric.buildActivity(SavedMsgActivity::class.java, openFromTile(openHome("13700030005").get())).setup(), "东区", "13911030501")
        // The update button opens the send screen filled from the group.
        row(list.get(), 0).findViewById<View>(R.id.btn_saved_msg_update).performClick()

        val screen = Robolectric.buildActivity(SendMsgActivity::class.java, nextStartedActivity()).setup()
        var send = screen.get()
        // The stored number is shown split into groups by spaces.
        waitShown { send.viewWithText("139 1103 0501").isShown }
        assertTrue(send.findViewById<TextView>(R.id.smsContentText).text.startsWith("您的包裹已到"))
        assertEquals("短信", label(send, "通知类型"))
        assertEquals("云鸽", label(send, "短信签名"))
        // A second number is added, so the count label must read 2.
        typeNumber(send, "13911030502", 2)
        send.findViewById<View>(R.id.tvRightText).performClick()
        // The dialog is opened before the rotation. After `recreate`, `groupDialog` finds the
        // fragment restored under the same tag.
        groupDialog(send)
        // The group dialog, rebuilt after a rotation (past the first-use guide), still saves both
        // numbers under the group.
        SplashActivity.setFirstEntryApp(false)
        send = screen.recreate().get()
        val group = groupDialog(send)
        // The restored dialog still holds the group's name.
        assertEquals("东区", group.findViewById<EditText>(R.id.etx_savedmsg_groupby).text.toString())
        group.findViewById<EditText>(R.id.etx_savedmsg_groupby).setText("西区")
        group.findViewById<View>(R.id.btn_savedmsg_modify).performClick()

        val saved = backToList(list, "西区").get()
        // Renaming while editing leaves one group holding both numbers, not a second group.
        assertEquals(1, rows(saved).adapter!!.itemCount)
        assertEquals("2", row(saved, 0).findViewById<TextView>(R.id.tv_saved_msg_phone_num).text.toString())
    }

    @Test
    fun aGroupWhoseTemplateIsGoneAsksForANewTemplateInsteadOfSending() {
        val home = openHome("13700030006")
        // the template chosen for the group is one the backend no longer has
        GlobalUtil.MSG_CONFIG = GlobalUtil.MSG_CONFIG!!.apply { smsAndCallTpl!!.id = 1 }
        val list = saveGroup(Robolectric.buildActivity(SavedMsgActivity::class.java, openFromTile(home.get())).setup(), "东区", "13911030601")

        row(list.get(), 0).findViewById<View>(R.id.btn_saved_msg_send).performClick()
        // Cancel on the missing-template dialog starts nothing.
        dialog("预存发送选中的模板已被删除，需要重新选择模板~").findViewById<View>(R.id.cancel).performClick()
        waitShown { true }
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)

        row(list.get(), 0).findViewById<View>(R.id.btn_saved_msg_send).performClick()
        // Submit opens the send screen with empty content but with the group's number.
        dialog("预存发送选中的模板已被删除，需要重新选择模板~").findViewById<View>(R.id.submit).performClick()
        val send = Robolectric.buildActivity(SendMsgActivity::class.java, nextStartedActivity()).setup().get()
        assertEquals("", send.findViewById<TextView>(R.id.smsContentText).text.toString())
        waitShown { send.viewWithText("139 1103 0601").isShown }
    }

    @Test
    fun sendAsIsNotifiesTheNumbersAndRefreshesListAndHome() {
        val home = openHome("13700030007")
        val list = saveGroup(Robolectric.buildActivity(SavedMsgActivity::class.java, openFromTile(home.get())).setup(), "东区", "13911030701", "13911030702")
        waitShown { tile(home.get()).findViewById<TextView>(R.id.tip_icon).isShown }
        // While a saved group exists, the home tile shows the "待发送" tip.
        assertEquals("待发送", tile(home.get()).findViewById<TextView>(R.id.tip_icon).text.toString())

        row(list.get(), 0).findViewById<View>(R.id.btn_saved_msg_send).performClick()
        // The first confirm is cancelled, so only the second click sends.
        dialog("是否确认发送此条预存通知？").findViewById<View>(R.id.cancel).performClick()
        row(list.get(), 0).findViewById<View>(R.id.btn_saved_msg_send).performClick()
        dialog("是否确认发送此条预存通知？").findViewById<View>(R.id.submit).performClick()

        // After the send, the list is empty and shows its error view.
        waitShown { list.get().findViewById<View>(R.id.saved_msg_error_view).isShown }
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast())
        // Home's counters change after the send, to "8条" and "2条" for the two numbers.
        waitShown { home.get().findViewById<TextView>(R.id.can_use_num_text_view).text.toString() == "8条" }
        assertEquals("2条", home.get().findViewById<TextView>(R.id.send_today_text_view).text.toString())
        assertFalse(tile(home.get()).findViewById<TextView>(R.id.tip_icon).isShown)
    }

    @Test
    fun deleteRemovesOnlyTheConfirmedGroup() {
        val first = Robolectric.buildActivity(SavedMsgActivity::class.java, openFromTile(openHome("13700030008").get())).setup()
        // Groups are added "东区" then "西区". Newest first puts "西区" at row 0 and "东区" at row 1.
        val list = saveGroup(saveGroup(first, "东区", "13911030801"), "西区", "13911030802")

        row(list.get(), 1).findViewById<View>(R.id.btn_saved_msg_delete).performClick()
        dialog("是否确认删除此条预存通知？").findViewById<View>(R.id.cancel).performClick()
        row(list.get(), 1).findViewById<View>(R.id.btn_saved_msg_delete).performClick()
        dialog("是否确认删除此条预存通知？").findViewById<View>(R.id.submit).performClick()

        // Row 1, "东区", is removed only after the confirm, leaving "西区".
        waitShown { rows(list.get()).adapter!!.itemCount == 1 }
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast())
        assertEquals("西区", row(list.get(), 0).findViewById<TextView>(R.id.tv_saved_msg_groupby).text.toString())
    }

    /** Home after logging phone in and coming back to it, with the default template and signature loaded. */
    private fun openHome(phone: String): ActivityController<MainActivity> {
        // Home exists before the login, so the pause and resume below let it pick up the new
        // session.
        val home = Robolectric.buildActivity(MainActivity::class.java).setup()
        login(phone)
        home.pause().resume()
        // Later code dereferences the template and signature with `!!`, so both must be loaded
        // first.
        waitUntil { GlobalUtil.MSG_CONFIG?.smsAndCallTpl != null && GlobalUtil.MSG_CONFIG?.signature != null }
        return home
    }

    /** The home tile 预存发送, once the grid has laid it out. */
    private fun tile(main: MainActivity): View {
        // The tile is searched among the grid's laid-out children by title until one appears.
        val grid = main.findViewById<GridView>(R.id.main_page_grid)
        var tile: View? = null
        waitShown {
            tile = (0 until grid.childCount).map { grid.getChildAt(it) }.firstOrNull { it.findViewById<TextView>(R.id.gridItemTitle).text == "预存发送" }
            tile != null
        }
        return tile!!
    }

    private fun clickTile(main: MainActivity) {
        val grid = main.findViewById<GridView>(R.id.main_page_grid)
        // `tile` is called twice, once for the view and once for its child index. Both calls
        // return the same laid-out child.
        grid.performItemClick(tile(main), grid.indexOfChild(tile(main)), 0)
    }

    private fun openFromTile(main: MainActivity): Intent {
        clickTile(main)
        // The started intent must target SavedMsgActivity, else the test fails here.
        return nextStartedActivity().also { assertEquals(SavedMsgActivity::class.java.name, it.component!!.className) }
    }

    /**
     * Returns the list's RecyclerView, which callers query for its adapter and layout manager.
     */
    private fun rows(list: SavedMsgActivity) = list.findViewById<RecyclerView>(R.id.saved_msg_recyclerView)

    private fun row(list: SavedMsgActivity, position: Int): View {
        // A row off screen has no view, so the list is scrolled to the position, then the laid-out
        // view is waited for.
        rows(list).scrollToPosition(position)
        var row: View? = null
        waitShown { rows(list).layoutManager!!.findViewByPosition(position).also { row = it } != null }
        return row!!
    }

    /** Types phone into the send screen's empty number row and waits until count numbers are listed. */
    private fun typeNumber(send: SendMsgActivity, phone: String, count: Int) {
        // Walks the whole view tree of the window, keeping every view with the phone input id.
        fun inputs(v: View): List<View> = if (v is ViewGroup) (0 until v.childCount).flatMap { inputs(v.getChildAt(it)) }
            else listOf(v).filter { it.id == R.id.input_phone_text }
        (inputs(send.window.decorView).last() as EditText).setText(phone)
        // The count label shows how many numbers are listed, for example "已输入 2 条" after the
        // second number.
        waitShown { send.findViewById<TextView>(R.id.has_input_num_label).text == "已输入 $count 条" }
    }

    /** The value shown beside title on the send screen. */
    private fun label(send: SendMsgActivity, title: String) =
        (send.viewWithText(title).parent as ViewGroup).findViewById<TextView>(R.id.name_label).text.toString()

    private fun groupDialog(send: SendMsgActivity): View {
        // The group dialog is a fragment tagged "savedMsgGroup". Its view is waited for, since the
        // fragment may attach after the click.
        waitShown { send.supportFragmentManager.findFragmentByTag("savedMsgGroup")?.view != null }
        return send.supportFragmentManager.findFragmentByTag("savedMsgGroup")!!.requireView()
    }

    private fun dialog(text: String): Dialog {
        var shown: Dialog? = null
        waitShown {
            // Among shown dialogs, the last one still showing whose content text matches is
            // picked. Dialogs without R.id.content give null and are skipped.
            shown = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<TextView>(R.id.content)?.text == text }
            shown != null
        }
        return shown!!
    }

    /**
     * Follows the app back to the saved-message list as Android routes its intent: to the list
     * still open when the intent clears the screens above it, else to a new one. The list shown
     * reloads until its first row is group.
     */
    private fun backToList(list: ActivityController<SavedMsgActivity>?, group: String = "东区"): ActivityController<SavedMsgActivity> {
        val intent = nextStartedActivity()
        assertEquals(SavedMsgActivity::class.java.name, intent.component!!.className)
        // The flag is tested with a bitwise `and`. Without CLEAR_TOP, or with no list passed, a
        // new list is built.
        val shown = if (list != null && intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0) list.apply { newIntent(intent).pause().resume() }
            else Robolectric.buildActivity(SavedMsgActivity::class.java, intent).setup()
        // The list counts as back once its first row shows the expected group name.
        waitShown { rows(shown.get()).layoutManager!!.findViewByPosition(0)?.findViewById<TextView>(R.id.tv_saved_msg_groupby)?.text == group }
        return shown
    }

    /** Creates a group from the list as a user does: 新增预存, the numbers, 预存, the name, 确定. */
    private fun saveGroup(list: ActivityController<SavedMsgActivity>, name: String, vararg phones: String): ActivityController<SavedMsgActivity> {
        list.get().findViewById<View>(R.id.insert_saved_msg_btn).performClick()
        val send = Robolectric.buildActivity(SendMsgActivity::class.java, nextStartedActivity()).setup()
        // Each number is typed into the next empty row, and its running count (1, 2, …) is
        // awaited.
        phones.forEachIndexed { k, phone -> typeNumber(send.get(), phone, k + 1) }
        send.get().findViewById<View>(R.id.tvRightText).performClick()
        val group = groupDialog(send.get())
        group.findViewById<EditText>(R.id.etx_savedmsg_groupby).setText(name)
        group.findViewById<View>(R.id.btn_savedmsg_modify).performClick()
        // The send screen is destroyed once the list is back.
        return backToList(list, name).also { send.destroy() }
    }
}
