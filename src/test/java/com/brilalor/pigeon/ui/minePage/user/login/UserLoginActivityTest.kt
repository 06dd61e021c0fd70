/*
 * Tests the login page and account flows against PigeonBackend: the agreement link, phone checks,
 * the SMS countdown, a wrong and then a right code, and what a login sets in GlobalUtil and
 * PushManager. They also cover the home summary after login, logout from settings, the forced
 * return to login when the token is refused, and the view model's picture captcha, password reset
 * and register calls. Codes are read back with PigeonBackend.smsCode, so no fixed value is
 * assumed.
 */
package com.brilalor.pigeon.ui.minePage.user.login

import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.PigeonBackend
import com.brilalor.pigeon.AppTest
import com.brilalor.pigeon.R
import com.brilalor.pigeon.event.ReloadUsrInfoEvent
import com.brilalor.pigeon.extension.GlobalUtil
import com.brilalor.pigeon.network.model.RequestSmsCaptchaModel
import com.brilalor.pigeon.network.model.RequestUserModel
import com.brilalor.pigeon.ui.MainActivity
import com.brilalor.pigeon.ui.mainPage.MainPageFragment
import com.brilalor.pigeon.ui.minePage.user.setting.UserSettingActivity
import com.igexin.sdk.PushManager
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class UserLoginActivityTest : AppTest() {

    @Test
    fun smsCodeThenLogin() {
        val page = Robolectric.buildActivity(UserLoginActivity::class.java).setup().get()
        val agreement = page.findViewById<TextView>(R.id.check_agree)
        (agreement.text as Spanned).getSpans(0, agreement.text.length, ClickableSpan::class.java)[0].onClick(agreement)
        assertEquals("用户协议", nextStartedActivity().getStringExtra("title"))
        val phone = page.findViewById<EditText>(R.id.phone_input_text)
        val resend = page.findViewById<TextView>(R.id.re_send_text)
        phone.setText("1381234")
        // A seven-digit number leaves the resend button disabled, while the eleven-digit one below
        // can send.
        assertFalse(resend.isEnabled)

        phone.setText("13811112222")
        resend.performClick()
        waitUntil { resend.text.endsWith("s后重新获取") }
        val code = PigeonBackend.smsCode("13811112222")!!
        val reopened = Robolectric.buildActivity(UserLoginActivity::class.java).setup()
        // A second login page opened during the countdown shows it too, so the countdown is not
        // held by the first page alone. That page is destroyed before the test goes on.
        waitUntil { reopened.get().findViewById<TextView>(R.id.re_send_text).text.endsWith("s后重新获取") }
        reopened.destroy()

        // The wrong code is whichever of 0000 and 1111 differs from the real one, so it is wrong
        // whatever the backend sent.
        page.findViewById<EditText>(R.id.captcha_input).setText(if (code == "0000") "1111" else "0000")
        page.findViewById<android.widget.CheckBox>(R.id.check_agree).isChecked = true
        page.findViewById<View>(R.id.login_btn).performClick()
        // A wrong code shows the note label and logs no one in.
        waitUntil { page.findViewById<TextView>(R.id.note_text_label).isShown }
        assertNull(GlobalUtil.LOGGED_IN_USER)

        page.findViewById<EditText>(R.id.captcha_input).setText(code)
        page.findViewById<View>(R.id.login_btn).performClick()
        // The bound push alias is the last sign of login polled for. It becomes the user's uuid,
        // and the user's token becomes GlobalUtil.AUTHORIZATION.
        waitUntil { PushManager.boundAlias() != null }
        val user = GlobalUtil.LOGGED_IN_USER!!.basic
        assertEquals("13811112222", user.phone)
        assertEquals(user.token, GlobalUtil.AUTHORIZATION)
        assertEquals(user.uuid, PushManager.boundAlias())
        // Login leaves a notice dialog, and its submit button closes the login page.
        val notice = ShadowDialog.getLatestDialog()
        notice.findViewById<View>(R.id.submit).performClick()
        assertTrue(page.isFinishing)
    }

    /**
     * Login fills the home summary. Logout clears the user and the push alias with a toast and
     * shows the login button again. A reload with an expired token sends the user to login and
     * clears them.
     */
    @Test
    fun homeSummaryLogoutAndForcedRelogin() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        login("13822223333")
        // A fresh account shows 10 messages available and 0 sent today.
        waitUntil { main.findViewById<TextView>(R.id.can_use_num_text_view).text.toString() == "10条" }
        assertEquals("0条", main.findViewById<TextView>(R.id.send_today_text_view).text.toString())

        val settings = Robolectric.buildActivity(UserSettingActivity::class.java).setup().get()
        val list = settings.findViewById<RecyclerView>(R.id.recyclerView)
        list.findViewById<View>(R.id.logout_btn).performClick()
        assertNull(PushManager.boundAlias())
        assertNull(GlobalUtil.LOGGED_IN_USER)
        assertEquals("退出成功", ShadowToast.getTextOfLatestToast())
        assertTrue(main.findViewById<View>(R.id.main_page_login_btn).isShown)

        login("13822223333")
        // Overwriting the token and posting ReloadUsrInfoEvent makes the main page fetch again
        // with a token the backend refuses.
        GlobalUtil.AUTHORIZATION = "expired"
        EventBus.getDefault().post(ReloadUsrInfoEvent(MainPageFragment::class.java))
        assertEquals(UserLoginActivity::class.java.name, nextStartedActivity().component!!.className)
        waitUntil { GlobalUtil.LOGGED_IN_USER == null }
        assertNotNull(main)
    }

    /**
     * Drives the view model directly. The picture captcha dialog gets a 100-pixel-wide bitmap, a
     * reset with a wrong code fails with 01A002, and registering with the real SMS code returns
     * the phone.
     */
    @Test
    fun pictureCaptchaRegisterAndPasswordReset() {
        val page = Robolectric.buildActivity(UserLoginActivity::class.java).setup().get()
        page.viewModel.getImgCaptcha()
        waitUntil { page.captchaDialog?.isShowing == true }
        assertEquals(100, page.captchaDialog!!.bmp!!.width)

        // Each LiveData is observed forever so it is active while the calls run, and its value is
        // then polled.
        val registered = page.viewModel.userRegisterLiveData.also { it.observeForever { } }
        val reset = page.viewModel.retrieveLiveData.also { it.observeForever { } }
        page.viewModel.getSmsCaptcha(RequestSmsCaptchaModel("13833334444"))
        waitUntil { PigeonBackend.smsCode("13833334444") != null }
        page.viewModel.retrievePwd(RequestUserModel("13833334444", "wrong"))
        waitUntil { reset.value != null }
        // The reset still arrives as a success Result, so getOrNull is not null, and the failure
        // is carried in its code.
        assertEquals("01A002", reset.value!!.getOrNull()!!.code)
        page.viewModel.userRegister(RequestUserModel("13833334444", PigeonBackend.smsCode("13833334444")))
        waitUntil { registered.value != null }
        assertEquals("13833334444", registered.value!!.getOrNull()!!.data!!.phone)
    }
}
