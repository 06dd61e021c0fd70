/*
 * Shows the phone's contacts in a pull-to-refresh list that is merged with a locally cached copy.
 * When the entry animation ends, a refresh starts: it resets the page number and asks for contact
 * permissions through PermissionX. Only when every permission is granted does loadData read one
 * page of phone contacts, merge the new ones into the cache and hand the whole list to the
 * adapter. Load-more calls loadData directly with the current page, and an empty page marks the
 * list as having no more data. The page counter and contactManList are shared by both paths.
 */
package com.brilalor.pigeon.ui.mainPage.contacts

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager

import com.permissionx.guolindev.PermissionX
import com.brilalor.pigeon.R
import com.brilalor.pigeon.extension.ConfigUtil
import com.brilalor.pigeon.extension.GlobalUtil
import com.brilalor.pigeon.extension.showToast
import com.brilalor.pigeon.model.ContactManModel
import com.brilalor.pigeon.ui.base.BaseActivity
import kotlinx.android.synthetic.main.activity_contacts_man_list_page.*

class ContactsManListActivity : BaseActivity() {

    // This is the 1-based page that the next loadData asks for. It advances only after a non-empty
    // page and is reset to 1 on each pull-down refresh.
    var pageIndex = 1
    var pageSize = 15

    // Starts from the cached list so that earlier contacts show before any load. loadData replaces
    // it with a fresh cache read before merging.
    var contactManList: ArrayList<ContactManModel> = ConfigUtil.loadContactManList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contacts_man_list_page)
    }

    override fun onResume() {
        super.onResume()
        tvBarNavTitle.text = GlobalUtil.getString(R.string.contacts_man_list)
        // This runs on every resume, so a new adapter over the current contactManList is built and
        // both refresh listeners are registered again.
        initRecyclerView()
    }

    override fun setupViews() {
        super.setupViews()
        tvBarNavTitle.text = GlobalUtil.getString(R.string.contacts_man_list)
        initRecyclerView()
    }

    override fun onEnterAnimationComplete() {
        super.onEnterAnimationComplete()
        // autoRefresh fires the refresh listener set in initRecyclerView, and that is what starts
        // the first load.
        refreshLayout.autoRefresh()
    }

    private fun initContacts() {
        PermissionX.init(this)
            .permissions(Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CONTACTS)
            .onExplainRequestReason { scope, deniedList ->
                scope.showRequestReasonDialog(
                    deniedList, GlobalUtil.getString(R.string.request_permission_location), GlobalUtil.getString(
                        R.string.ok
                    ), GlobalUtil.getString(R.string.cancel))
            }
            .onForwardToSettings { scope, deniedList ->
                scope.showForwardToSettingsDialog(
                    deniedList, GlobalUtil.getString(R.string.request_permission_location),
                    GlobalUtil.getString(
                        R.string.settings
                    ), GlobalUtil.getString(R.string.cancel)
                )
            }
            .request { allGranted, grantedList, deniedList ->
                if (allGranted) {
                    loadData()
                } else {
                    "授权失败,请允许云鸽读取联系人权限".showToast()
                }
            }
    }

    /**
     * 加载手机联系人并合并到本地缓存
     */
    private fun loadData() {
        val datas = GlobalUtil.getPhoneContacts(pageIndex, pageSize)
        refreshLayout.closeHeaderOrFooter()
        // With pageSize 15, a full first page moves pageIndex from 1 to 2, so the next load-more
        // asks for page 2. An empty result instead stops any further load-more.
        if (!datas.isNullOrEmpty()) {
            pageIndex++
            contactManList = ConfigUtil.loadContactManList()
            datas.forEach {
                // Relies on ContactManModel equality, so a refresh that rereads page 1 adds no
                // copies of contacts already cached.
                if (!contactManList.contains(it)) contactManList.add(it)
            }
            ConfigUtil.cacheContactManList(contactManList)
        } else {
            refreshLayout.finishLoadMoreWithNoMoreData()
        }
        (recyclerView.adapter as ContactsManListAdapter).dataSet = contactManList
        recyclerView.adapter?.notifyDataSetChanged()
    }

    private fun initRecyclerView() {
        // 创建布局管理
        val mLayoutManager = LinearLayoutManager(this)
        recyclerView.layoutManager = mLayoutManager
        //创建并设置Adapter
        recyclerView.itemAnimator = DefaultItemAnimator()
        val mAdapter = ContactsManListAdapter(this, contactManList)
        recyclerView.adapter = mAdapter
        recyclerView.setHasFixedSize(true) //让RecyclerView每个Item的大小固定,避免调用requestLayout()

        refreshLayout.setOnLoadMoreListener {
            loadData()
        }
        refreshLayout.setOnRefreshListener {
            pageIndex = 1
            //下拉刷新
            initContacts()
        }
    }

    companion object {
        fun start(context: Context) {
            val intent =
                Intent(context, ContactsManListActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            context.startActivity(intent)
        }
    }
}
