/*
 * A bottom sheet that shares a stored text string to one of four targets or closes on cancel.
 * showDialog shows the sheet and stores the text. onSaveInstanceState keeps the text across
 * recreation, and onActivityCreated restores it. onActivityCreated then sizes each target's icon
 * to 35 dp and wires click listeners that pass the text and a numeric target code to share before
 * dismissing.
 */
package com.brilalor.pigeon.ui.common

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.brilalor.pigeon.R
import com.brilalor.pigeon.extension.share
import com.brilalor.pigeon.extension.setDrawable

class ShareDialogFragment : BottomSheetDialogFragment() {
  /**
   * Captured from the host in onActivityCreated and passed to share, so it is only valid once that
   * callback has run.
   */
  private lateinit var attachedActivity: Activity
  /**
   * Set by showDialog or restored from saved state; reading it before either happens throws,
   * because it is lateinit.
   */
  private lateinit var shareContent: String
  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View {
    return inflater.inflate(R.layout.fragment_share_dialog, container, false)
  }

  override fun onSaveInstanceState(outState: Bundle) {
    super.onSaveInstanceState(outState)
    // The guard is needed because reading an unset lateinit throws, and the sheet may be saved
    // before showDialog has assigned the text.
    if (::shareContent.isInitialized) outState.putString("share_content", shareContent)
  }

  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)
    // After recreation showDialog is not called again, so the saved string is the only source of
    // the text; when nothing was saved, the field keeps any value showDialog set.
    savedInstanceState?.getString("share_content")?.let { shareContent = it }
    // If the fragment has no activity, no icons or listeners are set and the buttons do nothing.
    this.activity?.let { activity ->
      attachedActivity = activity
      requireView().findViewById<TextView>(R.id.tvToWechatFriends)
        .setDrawable(
          ContextCompat.getDrawable(activity, R.drawable.ic_wechat),
          ivWidthInDp = 35F, ivHeightInDp = 35F, posDrawable = 1
        )
      requireView().findViewById<TextView>(R.id.tvShareToWechatMemory)
        .setDrawable(
          ContextCompat.getDrawable(activity, R.drawable.ic_wechat_memory),
          ivWidthInDp = 35F, ivHeightInDp = 35F,
          posDrawable = 1
        )
      requireView().findViewById<TextView>(R.id.tvShareToQQ)
        .setDrawable(
          ContextCompat.getDrawable(activity, R.drawable.ic_qq),
          ivWidthInDp = 35F, ivHeightInDp = 35F,
          posDrawable = 1
        )
      requireView().findViewById<TextView>(R.id.tvShareToQQzone)
        .setDrawable(
          ContextCompat.getDrawable(activity, R.drawable.ic_qq_zone),
          ivWidthInDp = 35F, ivHeightInDp = 35F,
          posDrawable = 1
        )
      // Share targets: 1 QQ, 2 WeChat friends, 4 QQ zone, 5 WeChat moments
      requireView().findViewById<TextView>(R.id.tvShareToQQ)
        .setOnClickListener {
          share(attachedActivity, shareContent, 1)
          // Each target closes the sheet right after calling share, so one tap shares once.
          dismiss()
        }
      requireView().findViewById<TextView>(R.id.tvToWechatFriends)
        .setOnClickListener {
          share(attachedActivity, shareContent, 2)
          dismiss()
        }
      requireView().findViewById<TextView>(R.id.tvShareToWechatMemory)
        .setOnClickListener {
          share(attachedActivity, shareContent, 5)
          dismiss()
        }
      requireView().findViewById<TextView>(R.id.tvShareToQQzone)
        .setOnClickListener {
          share(attachedActivity, shareContent, 4)
          dismiss()
        }
      requireView().findViewById<TextView>(R.id.tvCancel)
        .setOnClickListener {
          dismiss()
        }
    }
  }

  /**
   * show only schedules the fragment transaction, so the text is assigned here before the
   * lifecycle callbacks read it.
   */
  fun showDialog(activity: AppCompatActivity, shareContent: String) {
    show(activity.supportFragmentManager, "share_dialog")
    this.shareContent = shareContent
  }
}
