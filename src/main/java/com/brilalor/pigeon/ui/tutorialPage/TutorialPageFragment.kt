/*
 * Builds a static tutorial screen from fixed in-code data. The data fills two lists, each given
 * its own TutorialPageAdapter in a different mode. onCreateView inflates the layout and hands it
 * to the base class. onActivityCreated then sets the title bar and calls initData, which builds
 * notes and items and passes them to initRecyclerView to wire both lists and turn off
 * pull-to-refresh and load-more. Every view lookup goes through requireView, so this setup must
 * run only after onCreateView has returned its view.
 */
package com.brilalor.pigeon.ui.tutorialPage

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.brilalor.pigeon.R
import com.brilalor.pigeon.network.model.RequestTutorialModel
import com.brilalor.pigeon.ui.base.BaseFragment
import com.brilalor.pigeon.ui.common.TypefaceTextView

class TutorialPageFragment : BaseFragment(){

    companion object {
        fun newInstance() = TutorialPageFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        //XML->View
        val root = inflater.inflate(R.layout.fragment_tutorial_page, container, false)
        // The base class receives the inflated root, and whatever it returns is the view the
        // fragment shows.
        return super.onCreateView(root)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        requireView().findViewById<TypefaceTextView>(R.id.tvBarNavTitle).text = "使用教程"
        // GONE removes the back arrow from layout entirely rather than just hiding it, since this
        // page has nothing to navigate back to.
        requireView().findViewById<ImageView>(R.id.titleBarNavigateBefore).visibility = View.GONE
        // Runs after the view exists, because initData's helpers call requireView, which throws
        // when no view is attached.
        initData()
    }

    override fun loadFailed(msg: String?) {
        super.loadFailed(msg)
    }
    private fun initData(){
        // Each note carries a drawable id used as the row background, a title, and the page link
        // opened on tap.
        val tutorialNotes = arrayListOf(
            RequestTutorialModel.TutorialNote(
                R.drawable.img_jiaocheng_1,
                "发送通知使用教程",
                "https://www.app-site.example/tutorials/?type=send"
            ),RequestTutorialModel.TutorialNote(
                R.drawable.img_jiaocheng_2,
                "云呼通知，用户收到的是什么？",
                "https://www.app-site.example/tutorials/?type=notice"
            ),RequestTutorialModel.TutorialNote(
                R.drawable.img_jiaocheng_3,
                "教你创建通知模板",
                "https://www.app-site.example/tutorials/?type=template"
            )
        )
        // Each name starts with a circled numeral, which is the single leading character the
        // adapter colors.
        val tutorialItems = arrayListOf(
            RequestTutorialModel.TutorialItem(
                "① 扫码录入手机号码的示范",
                "https://www.app-site.example/tutorials/?type=scanCode"
            ),
            RequestTutorialModel.TutorialItem(
                "② 语音识别手机号码的示范",
                "https://www.app-site.example/tutorials/?type=identify"
            ), RequestTutorialModel.TutorialItem(
                "③ 取件码、包裹编码的使用教程",
                "https://www.app-site.example/tutorials/?type=rules"
            ), RequestTutorialModel.TutorialItem(
                "④ 云鸽费用说明",
                "https://www.app-site.example/tutorials/?type=price"
            )
        )
        initRecyclerView(tutorialNotes, tutorialItems)
    }
    private fun initRecyclerView(
        tutorialBanners: ArrayList<RequestTutorialModel.TutorialNote>,
        tutorialItems: ArrayList<RequestTutorialModel.TutorialItem>
    ) {
        //教程轮播图模块
        requireView().findViewById<RecyclerView>(R.id.recyclerViewTutorialNotes).layoutManager =
            LinearLayoutManager(activity)
        // The adapter takes items before notes, so notes go in the third argument with null items
        // and mode 0.
        requireView().findViewById<RecyclerView>(R.id.recyclerViewTutorialNotes).adapter =
            TutorialPageAdapter(requireActivity(), null, tutorialBanners, 0)
        // The lists hold fixed data, so RecyclerView can skip re-measuring itself when adapter
        // contents change.
        requireView().findViewById<RecyclerView>(R.id.recyclerViewTutorialNotes)
            .setHasFixedSize(true)
        //教程列表模块
        requireView().findViewById<RecyclerView>(R.id.recyclerViewTutorialList).layoutManager =
            LinearLayoutManager(activity)
        // Mode 1 with items and null notes, so this list reads only itemDataSet.
        requireView().findViewById<RecyclerView>(R.id.recyclerViewTutorialList).adapter =
            TutorialPageAdapter(requireActivity(), tutorialItems, null, 1)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewTutorialList)
            .setHasFixedSize(true)
        //关闭下拉刷新和上拉加载
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayoutTutorialNotes)
            .setEnableRefresh(false)
        // Both refresh layouts get refresh and load-more disabled, since the static data has
        // nothing to reload or page.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayoutTutorialNotes)
            .setEnableLoadMore(false)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayoutTutorialList)
            .setEnableRefresh(false)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayoutTutorialList)
            .setEnableLoadMore(false)
    }
}
