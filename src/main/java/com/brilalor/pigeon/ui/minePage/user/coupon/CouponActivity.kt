/*
 * Shows one of two coupon fragments inside R.id.tpl_page_controller, chosen by a VIEW_TYPE value
 * of "1" or "0". That value comes either from an intent extra set by start() or from the query
 * parameter of a VIEW link. On recreation, onCreate looks up fragments that were already added, by
 * tag, so that setViewData shows them instead of adding second copies. A link launch requires a
 * logged-in user; without one, login opens and this activity finishes. Back, from the key or the
 * title icon, always goes to MainActivity.
 */
package com.brilalor.pigeon.ui.minePage.user.coupon

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.brilalor.pigeon.R
import com.brilalor.pigeon.extension.GlobalUtil
import com.brilalor.pigeon.extension.visible
import com.brilalor.pigeon.ui.MainActivity
import com.brilalor.pigeon.ui.base.BaseActivity
import com.brilalor.pigeon.ui.common.TypefaceTextView
import com.brilalor.pigeon.ui.common.WebViewActivity
import com.brilalor.pigeon.ui.minePage.user.login.UserLoginActivity

class CouponActivity : BaseActivity() {
    private val fragmentManager2: FragmentManager by lazy {
        supportFragmentManager
    }
    private var couponTypeContainerFragment: CouponTypeContainerFragment? = null
    private var couponShowContainerFragment: CouponShowContainerFragment? = null
    private val COUPON_TYPE_ACTIVITY_TAG = "COUPON_TYPE_ACTIVITY_TAG"
    private val COUPON_SHOW_ACTIVITY_TAG = "COUPON_SHOW_ACTIVITY_TAG"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            // The fragment manager restores added fragments on its own; keeping references here
            // makes setViewData call show() rather than add a duplicate under the same tag.
            couponTypeContainerFragment = fragmentManager2.findFragmentByTag(COUPON_TYPE_ACTIVITY_TAG) as CouponTypeContainerFragment?
            couponShowContainerFragment = fragmentManager2.findFragmentByTag(COUPON_SHOW_ACTIVITY_TAG) as CouponShowContainerFragment?
        }
        setContentView(R.layout.activity_coupon)
    }

    override fun setupViews() {
        super.setupViews()
        val intent = intent
        // Opened from a link: the page type comes from the query parameter
        val parameter = if (intent.action == Intent.ACTION_VIEW) intent.data else null
        if (parameter != null) {
            // A link with no VIEW_TYPE query parameter gives an empty type, which adds no fragment.
            val type = parameter.getQueryParameter(VIEW_TYPE) ?: ""
            // Only link launches are checked for login; launches through start() skip this check.
            if (GlobalUtil.LOGGED_IN_USER == null) {
                UserLoginActivity.start(this)
                finish()
            } else {
                setViewData(type)
            }
        } else {
            // The string template turns a missing extra into the text "null", which matches
            // neither case in setViewData, so no fragment is added.
            val viewType: String = "${intent.getStringExtra(VIEW_TYPE)}"
            setViewData(viewType)
        }
        // The title bar is set up even when finish() has just been called for the login redirect.
        initTitleBar()
        findViewById<TextView>(R.id.tvRightText).setOnClickListener {
            WebViewActivity.start(this, "开通协议", "https://www.app.example/couponAgreement/")
        }
        findViewById<ImageView>(R.id.titleBarNavigateBefore).setOnClickListener { onBackPressed() }
    }

    /**
     * Replaces normal back navigation: MainActivity is opened and this activity finishes, whatever
     * screen launched it.
     */
    override fun onBackPressed() {
        MainActivity.start(this)
        finish()
    }

    /**
     * Type "1" selects the type container and "0" the show container. Any other value, such as ""
     * or "null", commits an empty transaction.
     */
    private fun setViewData(type: String) {
        val ft: FragmentTransaction = fragmentManager2.beginTransaction()
        when (type) {
            "1" -> {
                if (couponTypeContainerFragment == null) {
                    couponTypeContainerFragment = CouponTypeContainerFragment.newInstance()
                    ft.add(R.id.tpl_page_controller, couponTypeContainerFragment!!, COUPON_TYPE_ACTIVITY_TAG)
                } else {
                    ft.show(couponTypeContainerFragment!!)
                }
            }
            "0" -> {
                if (couponShowContainerFragment == null) {
                    couponShowContainerFragment = CouponShowContainerFragment.newInstance()
                    ft.add(R.id.tpl_page_controller, couponShowContainerFragment!!, COUPON_SHOW_ACTIVITY_TAG)
                } else {
                    ft.show(couponShowContainerFragment!!)
                }
            }
        }
        // Allows the commit even after state has been saved, in which case the change can be lost
        // on restore.
        ft.commitAllowingStateLoss()
    }

    private fun initTitleBar() {
        val tvRightText = findViewById<TextView>(R.id.tvRightText)
        findViewById<TypefaceTextView>(R.id.tvBarNavTitle).text = GlobalUtil.getString(R.string.user_coupon)
        visible(tvRightText)
        GlobalUtil.setViewStatus(tvRightText, true)
        tvRightText.text = GlobalUtil.getString(R.string.coupon_help)
        tvRightText.setTextColor(ContextCompat.getColor(this, R.color.tab_unselected_color))
        tvRightText.textSize = 14F
    }

    companion object {
        private const val VIEW_TYPE = "VIEW_TYPE"
        fun start(context: Context, viewType: String) {
            val starter = Intent(context, CouponActivity::class.java)
            val bundle = Bundle()
            bundle.putString(VIEW_TYPE, viewType)
            // FLAG_ACTIVITY_NEW_TASK lets a non-Activity context, such as an application context,
            // start this screen.
            starter.putExtras(bundle).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(starter)
        }
    }
}
