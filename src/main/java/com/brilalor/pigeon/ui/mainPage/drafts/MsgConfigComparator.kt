/*
 * Orders drafts newest date first; drafts with equal dates are ordered by ascending msgType.
 */
package com.brilalor.pigeon.ui.mainPage.drafts

import com.brilalor.pigeon.model.MsgConfigModel

class MsgConfigComparator : java.util.Comparator<MsgConfigModel> {
    override fun compare(p1: MsgConfigModel, p2: MsgConfigModel): Int {
        return if(p1.date == p2.date) p1.msgType!!.compareTo(p2.msgType!!)
        else p2.date!!.compareTo(p1.date)
    }
}
