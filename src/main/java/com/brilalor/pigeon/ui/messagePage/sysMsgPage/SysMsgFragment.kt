/*
 * A fragment that adds nothing to BaseFragment, built by a no-argument factory.
 */
package com.brilalor.pigeon.ui.messagePage.sysMsgPage

import com.brilalor.pigeon.ui.base.BaseFragment

class SysMsgFragment : BaseFragment() {

    companion object {
        fun newInstance(): SysMsgFragment {
            return SysMsgFragment()
        }
    }

}
