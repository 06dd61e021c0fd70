/*
 * Drives the signature picker in three flows: choosing a system signature after checking the
 * common grid, the letter keys and pinyin search; the custom tab locked for an account without
 * VIP; and a VIP's custom signature moving from pending to passed after a backend review. Each
 * flow logs in with home alive, builds SignatureContainerActivity and reaches its tabs through
 * tab. GlobalUtil and CacheUtil hold global state, so the cache and the VIP flag are set before
 * the page is built.
 */
package com.brilalor.pigeon.ui.mainPage.tpl.signature

import android.app.AlertDialog
import android.view.View
import android.widget.EditText
import android.widget.GridView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import backend.PigeonBackend
import com.brilalor.pigeon.AppTest
import com.brilalor.pigeon.R
import com.brilalor.pigeon.extension.GlobalUtil
import com.brilalor.pigeon.model.TplAndSignatureModel
import com.brilalor.pigeon.ui.MainActivity
import com.brilalor.pigeon.ui.mainPage.vip.VipPageActivity
import com.velnofen.cachemanage.CacheUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

/** A tall screen, so that every row of the lists is laid out. */
@Config(qualifiers = "w360dp-h1600dp")
class SignatureContainerActivityTest : AppTest() {

    @Test
    fun systemSignaturesByPinyinSearchAndCommonGridThenChoose() {
        // Pausing and resuming home acts out the user coming back. The following condition
        // requires the starting signature, so the final check proves that the click changed it.
        loginAtHome("13700010301").pause().resume()
        waitUntil { GlobalUtil.MSG_CONFIG!!.signature?.name == "云鸽" }
        val earlier = TplAndSignatureModel.TPL(1, "京东物流", "TP1", "京东物流", 1, 1, 1, null, false)
        // This is written before the page is built. With one cached entry, the grid must show
        // exactly that one title.
        CacheUtil.put("SYS_COMMON_SIGNATURE_LIST", GlobalUtil.gson.toJson(listOf(earlier)))
        val page = Robolectric.buildActivity(SignatureContainerActivity::class.java).setup().get()
        val sign = page.tab<SignatureFragment>().requireView()
        waitShown { sign.list().any { it.hasText("中通快递") } }
        assertEquals(listOf("京东物流"), sign.findViewById<GridView>(R.id.grid_view).let { g -> (0 until g.childCount).map { (g.getChildAt(it).findViewById<TextView>(R.id.btn_title)).text.toString() } })
        assertEquals(listOf("J", "S", "S", "Y", "Y", "Y", "Z", "Z"), sign.list().map { it.findViewById<TextView>(R.id.tv_key).text.toString() })

        val search = sign.findViewById<EditText>(R.id.input_edittext)
        // ztkd matches as pinyin initials. Equality with listOf(true) demands exactly one row, and
        // that it is the expected one.
        search.setText("ztkd")
        waitShown { sign.list().map { it.hasText("中通快递") } == listOf(true) }
        search.setText("没有这家")
        waitShown { sign.list().isEmpty() }
        search.setText("")
        waitShown { sign.list().size == 8 }

        // A row click stores that signature in the global config and finishes the page at once,
        // with no confirm step.
        sign.list().first { it.hasText("顺丰速运") }.performClick()
        assertEquals("顺丰速运", GlobalUtil.MSG_CONFIG!!.signature!!.name)
        assertTrue(page.isFinishing)
    }

    @Test
    fun ownSignaturesArePlusOnly() {
        loginAtHome("13700010302")
        val page = Robolectric.buildActivity(SignatureContainerActivity::class.java).setup().get()
        page.viewWithText("自定义签名").tap()
        val own = page.tab<SelfSignatureFragment>().requireView()
        assertTrue(own.hasText("自定义签名当前只支持 PLUS 用户"))
        assertFalse(own.findViewById<View>(R.id.self_sign_bottom_view).isShown)
        own.findViewById<View>(R.id.btn_upgrade_to_vip).performClick()
        assertEquals(VipPageActivity::class.java.name, nextStartedActivity().component!!.className)
    }

    @Test
    fun aVipSubmitsOwnSignatureIntoReviewAndSeesItPassed() {
        loginAtHome("13700010303")
        // Only the in-memory account gets isVip = 1. Nothing is sent to the server, yet the custom
        // tab unlocks.
        GlobalUtil.LOGGED_IN_USER = GlobalUtil.LOGGED_IN_USER!!.apply { account = account!!.copy(isVip = 1) }
        val page = Robolectric.buildActivity(SignatureContainerActivity::class.java).setup().get()
        page.viewWithText("自定义签名").tap()
        val own = page.tab<SelfSignatureFragment>().requireView()
        waitShown { own.hasText("当前无自定义签名，可点击下方按钮添加") }

        own.findViewById<View>(R.id.self_sign_bottom_view).performClick()
        val shown = page.tab<SignatureContentFragment>().childFragmentManager
        // A non-null editText shows that the dialog fragment's view is built before its buttons
        // are clicked.
        waitUntil { (shown.findFragmentByTag("CREATE_SELF_SIGN") as? CreateSelfSignatureFragment)?.editText != null }
        val dialog = shown.findFragmentByTag("CREATE_SELF_SIGN") as CreateSelfSignatureFragment
        dialog.requireView().findViewById<View>(R.id.btn_confirm_create_self_sign).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "内容不能为空" }
        dialog.editText!!.setText("我的驿站")
        dialog.requireView().findViewById<View>(R.id.btn_confirm_create_self_sign).performClick()
        waitUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitShown { own.findViewById<View>(R.id.vip_page_padding_RecyclerView).hasText("我的驿站") }

        // Review state 1 is set on the backend. Tapping away and back reloads the tab, after which
        // the signature sits in the passed list and the pending list shows its empty text.
        PigeonBackend.review("13700010303", "我的驿站", 1)
        page.viewWithText("短信签名").tap()
        page.viewWithText("自定义签名").tap()
        waitShown { own.findViewById<View>(R.id.vip_page_pass_RecyclerView).hasText("我的驿站") }
        assertTrue(own.findViewById<View>(R.id.vip_page_padding_error_view).hasText("当前无待审核签名"))
    }

    /** Logs in from home, which then holds the account; home is returned to resume it as the user does. */
    private fun loginAtHome(phone: String): ActivityController<MainActivity> {
        val home = Robolectric.buildActivity(MainActivity::class.java).setup()
        login(phone)
        waitUntil { GlobalUtil.LOGGED_IN_USER?.account != null }
        return home
    }

    /**
     * Asking for SignatureContentFragment returns it directly. Any other type waits for a child
     * fragment of that type with a view. reified lets is F and F::class work, and first() throws
     * if no such fragment exists.
     */
    private inline fun <reified F : Fragment> SignatureContainerActivity.tab(): F {
        val content = supportFragmentManager.fragments.filterIsInstance<SignatureContentFragment>().first()
        if (F::class == SignatureContentFragment::class) return content as F
        waitUntil { content.childFragmentManager.fragments.any { it is F && it.view != null } }
        return content.childFragmentManager.fragments.filterIsInstance<F>().first()
    }

    /**
     * Starts at child 1, skipping the first laid-out child, so nine children give eight rows. Only
     * attached views count, not the adapter's items.
     */
    private fun View.list(): List<View> = findViewById<RecyclerView>(R.id.recyclerView).let { l -> (1 until l.childCount).map { l.getChildAt(it) } }
}
