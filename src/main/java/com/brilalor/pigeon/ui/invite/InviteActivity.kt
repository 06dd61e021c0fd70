/*
 * Runs the invite-reward screen: it sets up the title bar and two pulsing share buttons, and loads
 * three kinds of invite data through MessageViewModel when a user is logged in. Otherwise it opens
 * the login screen. Three LiveData observers are attached once each, and then the matching
 * requests are fired. Each observer unwraps its result with getOrNull, treats code "200" as
 * success, and fills either the marquee or the ranking and income text views. Clicks lead to the
 * share dialog, the rules dialog or the income screen, and the share link is built from the
 * logged-in user's id and the last four digits of their phone.
 */
package com.brilalor.pigeon.ui.invite

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.xj.marqueeview.base.CommonAdapter
import com.xj.marqueeview.base.ViewHolder
import com.brilalor.pigeon.R
import com.brilalor.pigeon.extension.GlobalUtil
import com.brilalor.pigeon.extension.URLConst
import com.brilalor.pigeon.extension.logV
import com.brilalor.pigeon.extension.showToast
import com.brilalor.pigeon.model.InviteMyIncom
import com.brilalor.pigeon.model.InviteRanking
import com.brilalor.pigeon.model.InviteRencentModel
import com.brilalor.pigeon.network.vm.MessageViewModel
import com.brilalor.pigeon.ui.base.BaseActivity
import com.brilalor.pigeon.ui.common.InviteDecrisptionDialog
import com.brilalor.pigeon.ui.common.ShareDialogFragment
import com.brilalor.pigeon.ui.income.MyIncomeActivity
import com.brilalor.pigeon.ui.minePage.user.login.UserLoginActivity
import com.brilalor.pigeon.utils.InjectorUtil
import kotlinx.android.synthetic.main.activity_invite.*

class InviteActivity : BaseActivity(), View.OnClickListener {

    // Obtained lazily through the injected factory with this activity as owner, so the same
    // MessageViewModel instance is returned for as long as the activity's ViewModelStore lives.
    private val viewModel: MessageViewModel by lazy {
        ViewModelProvider(this, InjectorUtil.msgViewModelFactory).get(MessageViewModel::class.java)
    }
    // Scales from 90% to full size around the view's centre over 500 ms, then reverses;
    // repeatCount -1 repeats without end, so the buttons keep pulsing.
    private val btnScaleAnimation: ScaleAnimation by lazy {
        ScaleAnimation(
                0.9f, 1f, 0.9f, 1f,
                Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f).apply {
            duration = 500
            fillAfter = true
            repeatCount = -1
            repeatMode = Animation.REVERSE
        }
    }

    // Only inflates the layout; all view wiring lives in the setupViews override below.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_invite)
    }

    // Styles the title and the right-hand "活动说明" label, wires the click targets, and then either
    // starts loading data or sends the user to log in.
    override fun setupViews() {
        super.setupViews()
        val mier = tvBarNavTitle
        mier.text = "邀请有奖"
        val mieegr = tvBarNavTitle
        mieegr.textSize = 17f
        tvBarNavTitle.setTextColor(ContextCompat.getColor(this, R.color.black_FF000000))
        //活动说明
        val mrerter = tvRightText
        mrerter.visibility = View.VISIBLE
        tvRightText.text = "活动说明"
        tvRightText.textSize = 16f
        tvRightText.setTextColor(ContextCompat.getColor(this, R.color.black_FF999999))
        tvRightText.setOnClickListener(this)
        //立即分享
        btnInviteShare.animation = btnScaleAnimation
        btnInviteShare.setOnClickListener(this)
        btnInviteShareNow.animation = btnScaleAnimation
        btnInviteShareNow.setOnClickListener(this)
        //邀请收益
        viewInviteProfit.setOnClickListener(this)
        //如果没有登录则不要请求数据
        if (GlobalUtil.LOGGED_IN_USER != null) {
            viewModelObserver()
        } else {
            UserLoginActivity.start(this)
        }

    }

    /**
     * 注册监听并请求邀请相关数据
     */
    private fun viewModelObserver() {
        // Observers are attached first, and then the three requests are issued, so each response
        // has a listener when it is posted.
        loadObserverData()
        viewModel.getRencentInvite()
        viewModel.getRankingInvite()
        viewModel.getMyIncomeInvite()
    }

    /**
     * 加载数据的监听
     */
    private fun loadObserverData() {
        //如果当前的 Observer 没有监听器 就添加监听器
        if (!viewModel.recentInviteLiveData.hasObservers()) {
            viewModel.recentInviteLiveData.observe(this, Observer {
                // A failed result gives null, which shows the server-error toast and skips the
                // rest of this update.
                val inviteRencentModel = it.getOrNull()
                if (inviteRencentModel == null) {
                    "服务器异常".showToast()
                    return@Observer
                }

                inviteRencentModel as InviteRencentModel
                val rencent = arrayListOf<String>()
                when (inviteRencentModel.code) {
                    "200" -> {
                        if (inviteRencentModel.rencentData!!.isNotEmpty()&&inviteRencentModel.rencentData!!.size>0){
                            for (rencentData in inviteRencentModel.rencentData!!) {
                                // Keeps the last four characters of the phone, e.g. "13812345678"
                                // becomes "5678".
                                val fiveStr = rencentData.phone!!.substring(rencentData.phone!!.length - 4)
                                rencent.add("尾号${fiveStr}邀请一位新用户赚了 ${rencentData.rewardNum} 条通知")
                                // The adapter is replaced on every pass with the growing list, so
                                // after the last pass the marquee shows one line per recent
                                // invite.
                                loadMarQueeData(rencent)
                            }
                        }else{
                            // An empty list still puts a single fixed line into the marquee, so
                            // the marquee is not left blank.
                            rencent.add("尾号6305邀请一位新用户赚了 200 条数据")
                            loadMarQueeData(rencent)
                        }

                    }
                    else -> {
                        // Any code other than "200" puts the same fixed line into the marquee and
                        // also shows the error toast.
                        rencent.add("尾号6305邀请一位新用户赚了 200 条数据")
                        loadMarQueeData(rencent)
                        "服务器异常".showToast()
                    }
                }
            })
        }
        if (!viewModel.rankingInvitLiveData.hasObservers()) {
            viewModel.rankingInvitLiveData.observe(this, Observer {
                val inviteRanking = it.getOrNull()
                if (inviteRanking == null) {
                    "服务器异常".showToast()
                    return@Observer
                }

                inviteRanking as InviteRanking
                when (inviteRanking.code) {
                    "200" -> {
                        // At most three entries are shown: one entry fills the first slot, two
                        // entries fill the first two, and three or more fill all three, with any
                        // further entries ignored.
                        if (inviteRanking.rankingListData!!.isNotEmpty()&&inviteRanking.rankingListData!!.size>0){
                            if (inviteRanking.rankingListData!!.size==1){
                                tvIncomeFirst.text=getRankingText(inviteRanking.rankingListData!!.get(0))
                            }else if (inviteRanking.rankingListData!!.size==2){
                                tvIncomeFirst.text=getRankingText(inviteRanking.rankingListData!!.get(0))
                                tvIncomeSecond.text=getRankingText(inviteRanking.rankingListData!!.get(1))
                            }else{
                                tvIncomeFirst.text=getRankingText(inviteRanking.rankingListData!!.get(0))
                                tvIncomeSecond.text=getRankingText(inviteRanking.rankingListData!!.get(1))
                                tvIncomeThird.text=getRankingText(inviteRanking.rankingListData!!.get(2))
                            }
                        }else{
                            "服务器异常".showToast()
                        }

                    }
                    else -> {
                        "服务器异常".showToast()
                    }
                }
            })
        }
        if (!viewModel.myIncomeInviteData.hasObservers()) {
            viewModel.myIncomeInviteData.observe(this, Observer {
                val myIncon = it.getOrNull()
                if (myIncon == null) {
                    "服务器异常".showToast()
                    return@Observer
                }
                myIncon as InviteMyIncom
                when (myIncon.code) {
                    "200" -> {
                        if (myIncon.myIncomeData!=null){
                            // The total reward goes into tvProfitText and the invite count into
                            // tvProfitManyPeople, both as plain numbers turned into text.
                            tvProfitText.text = myIncon.myIncomeData!!.totalReward.toString()
                            tvProfitManyPeople.text = myIncon.myIncomeData!!.totalInvite.toString()+""
                        }else{
                            "服务器异常".showToast()
                        }

                    }
                    else -> {
                        "服务器异常".showToast()
                    }
                }
            })
        }

    }

    // Builds "尾号<last four phone digits> <totalReward>条". For example, phone "13800001234" with a
    // total of 50 gives "尾号1234 50条". An empty or null phone gives an empty string, so that
    // ranking slot shows nothing.
    private fun getRankingText(rankingData: InviteRanking.RankingData): String {
        var month=rankingData.phone
        var rencent=rankingData.totalReward
        var monthText = ""
        if (!TextUtils.isEmpty(month)) {
            monthText ="尾号"+month!!.substring(month.length - 4)+" "+rencent+"条"
        }
        return monthText
    }

    /**
     * 传来要显示在 marqueeView 上的数据
     *
     * @param queeViewStr
     */
    private fun loadMarQueeData(queeViewStr: ArrayList<String>) {
        // A new adapter is set on each call, so the marquee shows exactly the list passed in most
        // recently.
        mMarqueeViewInvite.setAdapter(InviteMarqueeAdapter(this, queeViewStr))
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            //立即分享1
            R.id.btnInviteShare,

            //立即分享2
            R.id.btnInviteShareNow -> {
                if (GlobalUtil.LOGGED_IN_USER != null){
                    // The share URL is the base URL followed by the user id and the phone suffix,
                    // e.g. userId 42 with a phone ending 1234 gives "…userId=42&suffix=1234". The
                    // URL is also written to the verbose log.
                    val url =
                            URLConst.BASIC.SHARE_INVITE_URL + "userId=" + GlobalUtil.LOGGED_IN_USER!!.basic.userId + "&suffix="+GlobalUtil.LOGGED_IN_USER!!.basic.phone!!.substring((GlobalUtil.LOGGED_IN_USER!!.basic.phone!!.length) - 4)
                    ShareDialogFragment().showDialog(this, url)
                    logV(this.TAG, url)
                }else{
                    // The login check is repeated here because the buttons are clickable even when
                    // setupViews skipped loading data.
                    UserLoginActivity.start(this)
                }
            }

            //邀请说明
            R.id.tvRightText -> {
                // Opens the activity-rules dialog with the R.style.dialog theme.
                InviteDecrisptionDialog(this, R.style.dialog).show()
            }


            //我的收益
            R.id.viewInviteProfit -> {
                MyIncomeActivity.start(this)
            }
        }
    }

    // Marquee adapter that inflates marquee_textview for each item and puts the string into its
    // marqueeTextview.
    inner class InviteMarqueeAdapter(
            context: Context, arrayList: ArrayList<String>
    ) : CommonAdapter<String>(context, R.layout.marquee_textview, arrayList) {

        override fun convert(viewHolder: ViewHolder?, strItemValue: String?, position: Int) {
            val promationTextView = viewHolder!!.getView<TextView>(R.id.marqueeTextview)
            promationTextView.text = strItemValue
        }
    }

    companion object {
        /**
         * Starts this screen from any Context with an explicit Intent and no extras.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, InviteActivity::class.java))
        }
    }
}
