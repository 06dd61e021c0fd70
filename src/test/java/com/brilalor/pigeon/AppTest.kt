package com.brilalor.pigeon

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.CheckBox
import android.widget.EditText
import android.widget.GridView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brilalor.pigeon.extension.GlobalUtil
import com.brilalor.pigeon.extension.getSharedPreferences
import com.brilalor.pigeon.network.model.RequestMsgModel
import com.brilalor.pigeon.network.vm.MessageViewModel
import com.brilalor.pigeon.utils.InjectorUtil
import com.brilalor.pigeon.ui.MainActivity
import com.brilalor.pigeon.ui.minePage.user.login.UserLoginActivity
import com.igexin.sdk.PushManager
import backend.PigeonBackend
import com.velnofen.cachemanage.CacheUtil
import java.time.Duration
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Base of the app's tests: the backend stand-in that the app is pointed at, an empty cache and
 * event bus for each test, and a wait for the app's background work.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    companion object {
        val server: PigeonBackend by lazy {
            PigeonBackend.start(0).also { System.setProperty("pigeon.server", it.url()) }
        }
    }

    /**
     * The cache and the app's preferences are opened once per process, so each test empties them.
     */
    @Before
    fun startApp() {
        server
        CacheUtil.clearAll()
        getSharedPreferences().edit().clear().commit()
    }

    /**
     * Closes the windows the test left open, so that the app's timers that still post to them (the
     * login countdown) lay out no view after the test, and empties the event bus.
     */
    @After
    fun stopApp() {
        val windows = WindowManagerGlobal.getInstance()
        windows.viewRootNames.forEach { windows.removeView(windows.getRootView(it), true) }
        val bus = EventBus.getDefault()
        val subscribers = EventBus::class.java.getDeclaredField("typesBySubscriber").apply { isAccessible = true }
        (subscribers.get(bus) as Map<*, *>).keys.toList().forEach { bus.unregister(it) }
    }

    /**
     * Logs phone in through the login screen as a user would, with the SMS code the stand-in sent.
     */
    fun login(phone: String, refer: String = ""): UserLoginActivity {
        val activity = Robolectric.buildActivity(UserLoginActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.phone_input_text).setText(phone)
        activity.findViewById<View>(R.id.re_send_text).performClick()
        waitUntil { PigeonBackend.smsCode(phone) != null }
        activity.findViewById<EditText>(R.id.captcha_input).setText(PigeonBackend.smsCode(phone))
        activity.findViewById<EditText>(R.id.recommendId_input).setText(refer)
        activity.findViewById<CheckBox>(R.id.check_agree).isChecked = true
        activity.findViewById<View>(R.id.login_btn).performClick()
        waitUntil { GlobalUtil.LOGGED_IN_USER?.basic?.phone == phone && PushManager.boundAlias() == GlobalUtil.LOGGED_IN_USER?.basic?.uuid }
        return activity
    }

    /**
     * Home, with phone logged in and its account known; what the app started till then is passed over.
     */
    fun home(phone: String): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        login(phone)
        waitUntil { GlobalUtil.LOGGED_IN_USER?.account != null }
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities()
        return main
    }

    /**
     * Sends as the logged-in courier, the way the send page builds it, one notice a phone: package
     * number SF and pick code 1, each with the phone's last four digits. way 0 is SMS, 1 a call.
     */
    fun send(way: Long, vararg phones: String) {
        val sent = InjectorUtil.msgViewModelFactory.create(MessageViewModel::class.java)
        val result = sent.sendMsgLiveData.also { it.observeForever { } }
        val request = RequestMsgModel(signTpCont = "云鸽", msgTpCont = "包裹#包裹编号#已到，取件码#取件码#，电话#快递员手机号#", sendWay = way)
        phones.mapTo(request.sendInfoList!!) {
            RequestMsgModel.SendInfoList(it, RequestMsgModel.SendInfoList.KeyWords("SF" + it.takeLast(4), "1" + it.takeLast(4), GlobalUtil.LOGGED_IN_USER!!.basic.phone))
        }
        sent.sendMsg(request)
        waitUntil { result.value != null }
        assertEquals("200", result.value!!.getOrNull()!!.code)
    }

    /**
     * The visible view of this window whose text is exactly text.
     */
    fun Activity.viewWithText(text: String): TextView = window.decorView.viewWithText(text)

    /**
     * The visible view at or under this one whose text is exactly text.
     */
    fun View.viewWithText(text: String): TextView = findText(this, text)
        ?: throw AssertionError("no view shows \"$text\"")

    /**
     * Whether a visible view at or under this one shows exactly text.
     */
    fun View.hasText(text: String): Boolean = findText(this, text) != null

    /**
     * Whether a visible view of this window shows exactly text.
     */
    fun Activity.hasText(text: String): Boolean = window.decorView.hasText(text)

    /**
     * The row of the list around the view that shows text: the list's child that holds it.
     */
    fun View.rowOf(text: String): View {
        var row: View = viewWithText(text)
        while (row.parent !is RecyclerView) row = row.parent as View
        return row
    }

    /**
     * Clicks this view, or the nearest view around it that takes clicks, as a finger on a label
     * clicks its row.
     */
    fun View.tap() {
        var view = this
        while (!view.hasOnClickListeners()) view = view.parent as View
        view.performClick()
    }

    /**
     * Taps the home grid's tile that shows title.
     */
    fun Activity.tapTile(title: String) {
        var tile: View = viewWithText(title)
        while (tile.parent !is GridView) tile = tile.parent as View
        val grid = tile.parent as GridView
        grid.performItemClick(tile, grid.getPositionForView(tile), 0)
    }

    private fun findText(view: View, text: String): TextView? {
        if (!view.isShown) return null
        if (view is TextView && view.text.toString() == text) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) findText(view.getChildAt(i), text)?.let { return it }
        return null
    }

    /**
     * The next activity the app started, once it has started one.
     */
    fun nextStartedActivity(): Intent {
        var intent: Intent? = null
        waitUntil { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.also { intent = it } != null }
        return intent!!
    }

    /**
     * The next activity of type that the app started, built and set up; the ones it started
     * before it are passed over.
     */
    fun <T : Activity> started(type: Class<T>): T {
        var intent = nextStartedActivity()
        while (intent.component?.className != type.name) intent = nextStartedActivity()
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /**
     * This screen as Android rebuilds it after a rotation: a new one from its intent, its state
     * saved and restored into another.
     */
    fun <T : Activity> T.recreated(): T = Robolectric.buildActivity(javaClass, intent).setup().recreate().get()

    /**
     * waitUntil with the main looper's clock let run, for what the app starts later or animates: a
     * pull-to-refresh list begins loading 400 ms after it is shown.
     */
    fun waitShown(condition: () -> Boolean) = waitUntil {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        condition()
    }

    /**
     * Runs the main looper until condition holds, while the app's requests finish in the background.
     */
    fun waitUntil(timeoutMillis: Long = 20000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMillis
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(20)
        }
        fail("timed out")
    }
}
