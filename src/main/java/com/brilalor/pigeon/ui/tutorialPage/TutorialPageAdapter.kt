/*
 * Shows one flat list of tutorial entries through a grouped recycler adapter, in one of two modes
 * chosen by tutorialType: 0 shows notes with a background image and a title, and any other value
 * shows items whose first character is colored. The adapter reports a single group with no header
 * or footer, so every row is a child. Child count, layout and binding all branch on the same
 * tutorialType. Tapping a row's text opens a web view page at that entry's link.
 */
package com.brilalor.pigeon.ui.tutorialPage

import android.app.Activity
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter
import com.donkingliang.groupedadapter.holder.BaseViewHolder
import com.brilalor.pigeon.R
import com.brilalor.pigeon.network.model.RequestTutorialModel
import com.brilalor.pigeon.ui.common.WebViewActivity

/**
 * Only the list that matches the mode is read: noteDataSet when tutorialType is 0, itemDataSet
 * otherwise. The unused list may be null, but the used one must be non-null or the count and bind
 * calls throw.
 */
class TutorialPageAdapter(
    private val tutorialContext: Activity,
    var itemDataSet: ArrayList<RequestTutorialModel.TutorialItem>?,
    var noteDataSet: ArrayList<RequestTutorialModel.TutorialNote>?,
    private val tutorialType: Int
) :
    GroupedRecyclerViewAdapter(tutorialContext) {
    override fun getGroupCount(): Int {

        // Everything sits in one group, so childPosition indexes straight into the active list.
        return 1
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        // For example, mode 0 with three notes yields three rows, and itemDataSet is never
        // touched.
        return if (tutorialType == 0) {
            noteDataSet!!.size
        } else {
            itemDataSet!!.size
        }
    }

    override fun hasHeader(groupPosition: Int): Boolean {
        return false
    }

    override fun hasFooter(groupPosition: Int): Boolean {
        return false
    }

    override fun getHeaderLayout(viewType: Int): Int {
        return 0
    }

    override fun getFooterLayout(viewType: Int): Int {
        return 0
    }

    override fun getChildLayout(viewType: Int): Int {
        // This must follow the same branch as binding, because the view ids looked up below exist
        // only in the matching layout.
        return if (tutorialType == 0) {
            R.layout.layout_tutorial_notes_item
        } else {
            R.layout.layout_tutorial_list_item
        }
    }

    override fun onBindHeaderViewHolder(holder: BaseViewHolder?, groupPosition: Int) {
    }

    override fun onBindFooterViewHolder(holder: BaseViewHolder?, groupPosition: Int) {
    }

    override fun onBindChildViewHolder(
        holder: BaseViewHolder?,
        groupPosition: Int,
        childPosition: Int
    ) {

        if (tutorialType == 0) {
            //轮播图列表区域
            val bgNoteTutorial = holder?.itemView?.findViewById<ConstraintLayout>(R.id.bg_tutorial_note)
            val tvNoteTutorial = holder?.itemView?.findViewById<TextView>(R.id.tv_tutorial_note)
            val tutorialBanner = noteDataSet?.get(childPosition)
            // bg is a drawable resource id, applied as the row container's background.
            bgNoteTutorial?.setBackgroundResource(tutorialBanner!!.bg)
            tvNoteTutorial?.text = tutorialBanner?.name
            // The listener sits on the text view, not on the whole row, so only taps on the text
            // open the page.
            tvNoteTutorial?.setOnClickListener {
                WebViewActivity.start(
                    tutorialContext,
                    "使用教程",
                    tutorialBanner!!.link
                )
            }
        } else {
            //教程列表区域
            val bgTutorial = holder?.itemView?.findViewById<ConstraintLayout>(R.id.bg_tutorial_list)
            val tvTutorial = holder?.itemView?.findViewById<TextView>(R.id.tv_tutorial_list)
            val tutorialItem = itemDataSet?.get(childPosition)
            // 序号字符单独着色
            val textBuilder = SpannableStringBuilder(tutorialItem?.name)
            // The span covers index 0 up to 1, which is the first character only. For "① …" only
            // the numeral takes default_bg_color. The name must be at least one character long, or
            // setSpan throws.
            textBuilder.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(tutorialContext, R.color.default_bg_color)),
                0,
                1,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE
            )
            tvTutorial?.text = textBuilder
            tvTutorial?.setOnClickListener {
                WebViewActivity.start(
                    tutorialContext,
                    "使用教程",
                    tutorialItem!!.link
                )
            }
        }
    }
}
