/*
 * A placeholder fragment that inflates fragment_empty_page, hands the view to BaseFragment and
 * reports when the page is visible to TCAgent.
 */
package com.brilalor.pigeon.ui.common

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.tendcloud.tenddata.TCAgent
import com.brilalor.pigeon.R
import com.brilalor.pigeon.ui.base.BaseFragment

class EmptyPageFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return super.onCreateView(inflater.inflate(R.layout.fragment_empty_page, container, false))
    }

    override fun onResume() {
        super.onResume()

        // onPageStart here and onPageEnd in onPause use the same page label, so each visible
        // stretch is recorded as one paired page view.
        TCAgent.onPageStart(requireActivity().applicationContext, "自定签名页面")
    }

    override fun onPause() {
        super.onPause()

        TCAgent.onPageEnd(requireActivity().applicationContext, "自定签名页面")
    }

    /**
     * Adds nothing beyond BaseFragment's own loadDataOnce.
     */
    override fun loadDataOnce() {
        super.loadDataOnce()

    }

    companion object {

        fun newInstance(): EmptyPageFragment {
            return EmptyPageFragment()
        }
    }
}
