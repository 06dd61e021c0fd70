/*
 * Tests for the coupon centre and the user's own coupons: the general and member tabs, claiming a
 * coupon, using a claimed one on the pay page, and a coupon link that needs a login. The list
 * helper finds the RecyclerView of the current ViewPager2 tab by its page fragment's tag. The
 * dialog helper finds a shown DialogFragment by tag among child fragments. Both poll, since tabs
 * and dialogs appear after the click. payPage repeats the recharge walk for the 100 preset so a
 * claimed coupon can be picked there.
 */
package com.brilalor.pigeon.ui.minePage.user.coupon

import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.brilalor.pigeon.AppTest
import com.brilalor.pigeon.R
import com.brilalor.pigeon.ui.MainActivity
import com.brilalor.pigeon.ui.common.WebViewActivity
import com.brilalor.pigeon.ui.mainPage.vip.VipPageActivity
import com.brilalor.pigeon.ui.minePage.account.invest.InvestActivity
import com.brilalor.pigeon.ui.minePage.account.invest.PayActivity
import com.brilalor.pigeon.ui.minePage.user.login.UserLoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/**
 * Uses the same tall screen as the pay tests, so more rows are laid out.
 */
@Config(qualifiers = "w400dp-h1000dp")
class CouponActivityTest : AppTest() {

    /**
     * The general tab offers to claim, and the right-hand bar text opens the coupon agreement in a
     * web view. The member tab shows a minimum spend. A non-member who taps a member coupon gets
     * the open-membership dialog, which leads to VipPageActivity.
     */
    @Test
    fun couponCentreHasGeneralAndMemberCouponsAndSendsANonVipToVip() {
        val centre = couponCentre(home("13700040021"))
        val general = list(centre)
        assertEquals("立即领取", general.rowOf("充值赠送10元").findViewById<TextView>(R.id.use_btn).text.toString())
        centre.findViewById<View>(R.id.tvRightText).performClick()
        assertEquals("https://www.app.example/couponAgreement/", started(WebViewActivity::class.java).intent.getStringExtra("url"))

        (centre.viewWithText("会员专享券").parent.parent as View).performClick()
        // The click above goes to the tab label's grandparent, the clickable tab view. list then
        // waits for the member tab's fragment and its rows.
        val member = list(centre)
        assertEquals("满200元使用", member.rowOf("会员立减20元").findViewById<TextView>(R.id.coupon_limit_label).text.toString())
        member.rowOf("会员立减20元").performClick()
        // The offer is a DialogFragment tagged OPENING_VIP inside a page fragment, which is why
        // dialog searches child fragment managers.
        val offer = dialog(centre, "OPENING_VIP")
        offer.findViewById<View>(R.id.btn_confirm_opening_vip).performClick()
        assertEquals(VipPageActivity::class.java.name, nextStartedActivity().component!!.className)

        // Rebuilt after a rotation, each tab keeps its kind of coupon.
        val again = centre.recreated()
        list(again).rowOf("充值赠送10元")
        (again.viewWithText("会员专享券").parent.parent as View).performClick()
        list(again).rowOf("会员立减20元")
    }

    @Test
    fun claimingACouponRefreshesTheList() {
        val main = home("13700040022")
        val centre = couponCentre(main)
        list(centre).rowOf("充值立减5元").performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "领取成功" }
        // list is called afresh on each poll, so each check reads the rows currently bound.
        waitUntil { list(centre).rowOf("充值立减5元").findViewById<TextView>(R.id.use_btn).text.toString() == "立即使用" }
        // A claimed coupon's date label shows a from-to range joined by 至.
        assertTrue(list(centre).rowOf("充值立减5元").findViewById<TextView>(R.id.date_label).text.contains("至"))

        // The gift coupon is only located here, not tapped. Picking it in the pay sheet below is
        // what claims it.
        list(centre).rowOf("充值赠送10元")
        val pay = payPage(main)
        pay.findViewById<View>(R.id.coupon_select_text).performClick()
        var sheet: DialogFragment? = null
        waitUntil { (pay.supportFragmentManager.findFragmentByTag("dialog") as DialogFragment?).also { sheet = it }?.dialog?.isShowing == true }
        val offered = sheet!!.dialog!!.findViewById<ViewGroup>(R.id.coupon_select_recyclerView)
        waitShown { offered.hasText("充值赠送10元") }
        offered.rowOf("充值赠送10元").performClick()
        waitUntil { pay.findViewById<TextView>(R.id.coupon_select_text).text.toString() == "充值赠送10元" }

        list(centre).rowOf("充值赠送10元").performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "已领取过这张优惠券" }
    }

    @Test
    fun myCouponsByStateAndUsingOne() {
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("pigeon://coupon?VIEW_TYPE=1"))
        assertTrue(Robolectric.buildActivity(CouponActivity::class.java, link).setup().get().isFinishing)
        assertEquals(UserLoginActivity::class.java.name, nextStartedActivity().component!!.className)

        val main = home("13700040023")
        list(couponCentre(main)).rowOf("充值赠送10元").performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "领取成功" }
        main.findViewById<View>(R.id.mineBtnPage).performClick()
        waitUntil { main.findViewById<View>(R.id.mine_page_layout_coupon)?.isShown == true }
        main.findViewById<View>(R.id.mine_page_layout_coupon).performClick()
        val mine = started(CouponActivity::class.java)
        // This user's first tab has nothing, so the load-error view shows with the no-coupons
        // text.
        waitUntil { mine.findViewById<View>(R.id.coupon_load_error_view)?.isShown == true }
        mine.viewWithText("您当前暂无优惠券~")

        (mine.viewWithText("未使用").parent.parent as View).performClick()
        val unused = list(mine).rowOf("充值赠送10元")
        assertEquals("立即使用", unused.findViewById<TextView>(R.id.use_btn).text.toString())
        // After recreation the unused tab must still list the same coupon. The tap that follows
        // still goes to the row held from the first instance, mine.
        val again = mine.recreated()
        (again.viewWithText("未使用").parent.parent as View).performClick()
        list(again).rowOf("充值赠送10元")
        unused.performClick()
        // Using a coupon finishes the coupon page. 200 messages is the 10 gift divided by the 0.05
        // price seen in the pay tests.
        assertTrue(mine.isFinishing)
        val pay = started(PayActivity::class.java)
        waitUntil { pay.findViewById<TextView>(R.id.coupon_select_text).text.toString() == "充值赠送10元" }
        assertEquals("￥100", pay.findViewById<TextView>(R.id.amount_label).text.toString())
        assertEquals("200条", pay.findViewById<TextView>(R.id.amount_present_msg).text.toString())
    }

    private fun couponCentre(main: MainActivity): CouponActivity {
        main.findViewById<View>(R.id.tv_main_page_footer_coupon).performClick()
        return started(CouponActivity::class.java)
    }

    /** The coupon list of the tab on show, once it has rows. */
    private fun list(page: CouponActivity): ViewGroup {
        val pager = page.findViewById<androidx.viewpager2.widget.ViewPager2>(R.id.viewPager)
        var list: RecyclerView? = null
        waitShown {
            // ViewPager2's FragmentStateAdapter tags each page fragment f followed by its item id.
            // The resumed fragment carrying the current item's tag is therefore the tab on show.
            list = page.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }
                .firstOrNull { it.isResumed && it.tag == "f${pager.currentItem}" }?.view?.findViewById(R.id.coupon_recyclerView)
            // On tab 1 with a CouponShowAdapter list, one child is not enough and at least two are
            // needed. On other tabs any row counts as loaded.
            list?.let { it.childCount > (if (pager.currentItem == 1 && it.adapter is CouponShowAdapter) 1 else 0) } == true
        }
        return list!!
    }

    /**
     * Polls the child fragments of the activity's fragments for a DialogFragment with the given
     * tag. Once its dialog shows, it returns that dialog's window decor view.
     */
    private fun dialog(page: CouponActivity, tag: String): View {
        var shown: DialogFragment? = null
        waitUntil {
            shown = page.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }
                .filterIsInstance<DialogFragment>().firstOrNull { it.tag == tag }
            shown?.dialog?.isShowing == true
        }
        return shown!!.dialog!!.window!!.decorView
    }

    /**
     * The same walk as the pay tests' payPage, fixed to the 100 preset.
     */
    private fun payPage(main: MainActivity): PayActivity {
        main.tapTile("充值")
        val invest = started(InvestActivity::class.java)
        invest.findViewById<View>(R.id.amount_btn_100).performClick()
        invest.findViewById<View>(R.id.pay_next_step_btn).performClick()
        val pay = started(PayActivity::class.java)
        waitUntil { pay.findViewById<TextView>(R.id.amount_msg).text.isNotEmpty() }
        return pay
    }
}
