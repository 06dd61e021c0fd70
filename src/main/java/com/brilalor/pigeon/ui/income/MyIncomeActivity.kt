/*
 * Shows the user's invite income: the total reward, the number of invited people and a list of
 * invited users, all loaded through MessageViewModel. setupViews attaches the adapter first, then
 * requests the data, then subscribes to the LiveData, so the adapter is already in place when
 * results arrive. The activity and adapter share the row list. On a successful response the
 * activity replaces its list, sorts it and hands the same reference to the adapter before
 * refreshing it.
 */
package com.brilalor.pigeon.ui.income

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brilalor.pigeon.R
import com.brilalor.pigeon.extension.showToast
import com.brilalor.pigeon.model.InviteMyIncom
import com.brilalor.pigeon.network.vm.MessageViewModel
import com.brilalor.pigeon.ui.base.BaseActivity
import com.brilalor.pigeon.ui.common.TypefaceTextView
import com.brilalor.pigeon.utils.InjectorUtil

class MyIncomeActivity : BaseActivity() {
    companion object{
        /**
         * Opens this screen from any Context with an explicit intent that carries no extras.
         */
        fun start(context: Context){
            var intent = Intent(context, MyIncomeActivity::class.java)
            context.startActivity(intent)
        }
    }
    /**
     * Starts empty and is later replaced by the response list rather than filled in place.
     */
    var  myIncomeItemData= ArrayList<InviteMyIncom.InviteUserList>()
    private val viewModel: MessageViewModel by lazy {
        ViewModelProvider(this, InjectorUtil.msgViewModelFactory).get(
            MessageViewModel::class.java
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_myincone)

    }

    override fun setupViews() {
        super.setupViews()
      findViewById<TypefaceTextView>(R.id.tvBarNavTitle).text=resources.getString(R.string.strMyIncome)
        findViewById<TypefaceTextView>(R.id.tvBarNavTitle).textSize=17f
        findViewById<TypefaceTextView>(R.id.tvBarNavTitle).setTextColor(
            ResourcesCompat.getColor(resources, R.color.black_FF000000, null)
        )
        initRecyclerView()
        viewModel.getMyIncomeInvite()
        loadObserver()
    }
    private fun initRecyclerView() {
        findViewById<RecyclerView>(R.id.myIncomeRecyclerview).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.myIncomeRecyclerview).adapter = MyIcomeDataAdapter(this,
            myIncomeItemData
        )

    }
    private fun loadObserver() {
        // Skips subscribing if an observer is already attached, so running setup again does not
        // stack duplicate handlers.
        if (!viewModel.myIncomeInviteData.hasObservers()) {
            viewModel.myIncomeInviteData.observe(this) { result ->
                val incom = result.getOrNull()
                // A failed result, a non-200 code and a missing income body all end in the same
                // error toast.
                if (incom != null) {
                    val data: InviteMyIncom = incom as InviteMyIncom
                    when (data.code) {
                        "200" -> {
                            if(data.myIncomeData!=null){
                                findViewById<TextView>(R.id.tvIncomeText).text="${data.myIncomeData!!.totalReward}"
                                findViewById<TextView>(R.id.tvIncomeManyPeople).text="${data.myIncomeData!!.totalInvite}"
                                // An empty or missing user list leaves the rows as they were,
                                // while the two totals above are still updated.
                                if (!data.myIncomeData!!.inviteUserList.isNullOrEmpty() && (data.myIncomeData!!.inviteUserList!!.size
                                        ?: 0) > 0
                                ) {
                                    myIncomeItemData = data.myIncomeData!!.inviteUserList!!
                                    if (myIncomeItemData.size > 1){
                                        // Orders rows by createTime in descending order, comparing
                                        // the values as strings.
                                        myIncomeItemData.sortByDescending { it.createTime }
                                    }
                                    (findViewById<RecyclerView>(R.id.myIncomeRecyclerview).adapter as MyIcomeDataAdapter).apply {
                                        // The adapter still holds the list it was built with, so
                                        // the new reference must be pushed into it before
                                        // notifyDataSetChanged, or the refresh would redraw the
                                        // old rows.
                                        myIncomeItemData = this@MyIncomeActivity.myIncomeItemData
                                    }
                                    (findViewById<RecyclerView>(R.id.myIncomeRecyclerview).adapter as MyIcomeDataAdapter).apply {
                                        notifyDataSetChanged()
                                    }
                                }
                            } else {
                                "服务器异常".showToast()
                            }
                        }
                        else -> {
                            "服务器异常".showToast()
                        }
                    }
                } else {
                    "服务器异常".showToast()
                }


            }
       }
    }



}
