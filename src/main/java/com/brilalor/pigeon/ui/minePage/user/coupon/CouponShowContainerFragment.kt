/*
 * Sets up a two-tab coupon screen by giving BaseViewPagerFragment a fixed fragment array and a
 * matching title list. The two lists pair up by index: tab 0 is CouponShowFragment with type 0,
 * and tab 1 is the one with type 1. onCreateView inflates this screen's own layout and hands it to
 * the base class.
 */
package com.brilalor.pigeon.ui.minePage.user.coupon

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.flyco.tablayout.listener.CustomTabEntity
import com.brilalor.pigeon.R
import com.brilalor.pigeon.model.TabEntity
import com.brilalor.pigeon.ui.base.BaseViewPagerFragment

class CouponShowContainerFragment : BaseViewPagerFragment() {

    /**
     * These are created once per container instance, and their order must match createTitles.
     */
    private val createFragments =
        arrayOf<Fragment>(
            CouponShowFragment.newInstance(0),//普通充值券
            CouponShowFragment.newInstance(1)
        )

    private val createTitles =
        arrayListOf<CustomTabEntity>(
            TabEntity("通用优惠券"),
            TabEntity("会员专享券"))

    override fun getCreateFragments(): Array<Fragment> {
        return createFragments
    }

    override fun getCreateTitles(): ArrayList<CustomTabEntity> {
        return createTitles
    }

    companion object {
        fun newInstance() = CouponShowContainerFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        //创建布局
        val view = inflater.inflate(R.layout.fragment_coupon, container, false)
        // The inflated view is passed to the base class's onCreateView(view), whose result is
        // returned.
        return super.onCreateView(view)
    }

}
