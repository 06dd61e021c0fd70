/*
 * Builds a three-tab coupon pager for the used, unused and expired lists. Each tab is a
 * CouponTypeFragment created with a category code and a cache key. The base class reads the
 * fragments and titles through the two getters and pairs them by index.
 */
package com.brilalor.pigeon.ui.minePage.user.coupon

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.flyco.tablayout.listener.CustomTabEntity
import com.brilalor.pigeon.R
import com.brilalor.pigeon.extension.GlobalUtil
import com.brilalor.pigeon.model.TabEntity
import com.brilalor.pigeon.ui.base.BaseViewPagerFragment

class CouponTypeContainerFragment : BaseViewPagerFragment() {
    /**
     * This order must match createTitles index by index. The codes 2, 1 and 3 are the values
     * CouponTypeAdapter checks, and 2 and 3 render rows as unavailable.
     */
    private val createFragments: Array<Fragment> = arrayOf(
        CouponTypeFragment.newInstance(2, GlobalUtil.CACHED_USED_COUPON_LIST),
        CouponTypeFragment.newInstance(1, GlobalUtil.CACHED_UNUSED_COUPON_LIST),
        CouponTypeFragment.newInstance(3, GlobalUtil.CACHED_OVERDUE_COUPON_LIST)
    )
    private val createTitles: ArrayList<CustomTabEntity> = arrayListOf(
        TabEntity(GlobalUtil.getString(R.string.has_used)),
        TabEntity(GlobalUtil.getString(R.string.un_used)),
        TabEntity(GlobalUtil.getString(R.string.already_expired))
    )

    override fun getCreateFragments(): Array<Fragment> = createFragments
    override fun getCreateTitles(): ArrayList<CustomTabEntity> = createTitles
    /**
     * Inflates without attaching to the container, then returns whatever the base class's
     * onCreateView(view) gives back.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_coupon, container, false)
        return super.onCreateView(view)
    }

    companion object {
        fun newInstance(): CouponTypeContainerFragment = CouponTypeContainerFragment()
    }
}
