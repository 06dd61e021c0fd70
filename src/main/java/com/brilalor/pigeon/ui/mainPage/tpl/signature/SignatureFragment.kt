/*
 * Shows a searchable, letter-indexed list of message signatures, plus a shorter list of common
 * ones, and keeps both in CacheUtil between visits. onActivityCreated builds both lists from the
 * cache through initData, wires the adapter, sidebar and search box, starts observing the view
 * model, and then triggers a refresh. A server reply with code "200" and a non-empty list replaces
 * the cached list and is rebuilt through initData. The typed keyword and SearchEvent both filter
 * the displayed list through matcherSearch. The signatures and commonSignatures fields are
 * replaced on every initData call, so the adapter must be handed the new list each time.
 */
package com.brilalor.pigeon.ui.mainPage.tpl.signature

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.reflect.TypeToken
import com.velnofen.cachemanage.CacheUtil
import com.lzj.sidebar.SideBarLayout
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.tendcloud.tenddata.TCAgent
import com.brilalor.pigeon.R
import com.brilalor.pigeon.event.MessageEvent
import com.brilalor.pigeon.event.SearchEvent
import com.brilalor.pigeon.extension.GlobalUtil
import com.brilalor.pigeon.extension.showToast
import com.brilalor.pigeon.model.TplAndSignatureModel
import com.brilalor.pigeon.network.ResponseHandler
import com.brilalor.pigeon.network.vm.MsgTplViewModel
import com.brilalor.pigeon.ui.base.BaseFragment
import com.brilalor.pigeon.ui.common.SearchEditText
import com.brilalor.pigeon.utils.InjectorUtil
import com.brilalor.pigeon.utils.PinYinStringHelper
import com.brilalor.pigeon.utils.SortComparator
import java.util.Collections
import java.util.regex.Pattern

class SignatureFragment : BaseFragment() {

    /**
     * Created on first access, using the factory from InjectorUtil.
     */
    private val viewModel: MsgTplViewModel by lazy {
        ViewModelProvider(this, InjectorUtil.msgTplViewModelFactory).get(MsgTplViewModel::class.java)
    }

    /**
     * Holds the signatures sorted by SortComparator, with pinyin, word and jianpin filled in from
     * each name; it is reassigned rather than cleared, so older references still point to the
     * previous list.
     */
    private lateinit var signatures: ArrayList<TplAndSignatureModel.TPL>
    /**
     * Holds either the cached common list or the signatures whose names contain one of the fixed
     * keywords in initData.
     */
    private lateinit var commonSignatures: ArrayList<TplAndSignatureModel.TPL>

    /**
     * A value of -1 means no scroll is being tracked; onScrolled updates the sidebar letter only
     * while this holds a real scroll state.
     */
    private var mScrollState = -1

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_signature_page, container, false)
        return super.onCreateView(view)
    }

    override fun onResume() {
        super.onResume()
        // Paired with onPageEnd in onPause under the same page name, so each visible period is
        // reported once.
        TCAgent.onPageStart(requireActivity().applicationContext, "短信签名页面")
    }

    override fun onPause() {
        super.onPause()
        TCAgent.onPageEnd(requireActivity().applicationContext, "短信签名页面")
    }

    override fun onDetach() {
        super.onDetach()

        // The selection is refreshed before saving, so the next initData reads the current
        // config's signature as selected.
        updateSignature()
        CacheUtil.put("SYS_SIGNATURE_LIST", GlobalUtil.gson.toJson(signatures))
        CacheUtil.put("SYS_COMMON_SIGNATURE_LIST", GlobalUtil.gson.toJson(commonSignatures))
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        requireView().findViewById<View>(R.id.search_input)
            .findViewById<SearchEditText>(R.id.input_edittext).hint = "请输入搜索内容"

        // initData must come first, because the adapter and the sidebar callbacks read signatures.
        // The refresh listeners and observer are set before autoRefresh, so the automatic request
        // and its result are handled.
        initData()
        initRecyclerView()
        initSidebarView()
        initListener()
        observe()
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
    }

    // Moves the selection mark to the signature of the current message config.
    private fun updateSignature() {
        // If the config has no signature, only items whose id is also null get selected.
        val id = GlobalUtil.MSG_CONFIG?.signature?.id
        var matched = false
        var cleared = false
        // return@forEach ends only the current item's block, so every item is still visited. For
        // example, if A is selected and B has the config id, A is cleared and B is marked.
        signatures.forEach {
            if (it.isSelected) {
                it.isSelected = false
                cleared = true
                if (matched) return@forEach
            }
            if (it.id == id) {
                it.isSelected = true
                matched = true
                if (cleared) return@forEach
            }
        }
    }


    private fun initRecyclerView() {
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context)

        // The activity cast throws ClassCastException if this fragment is hosted by any other
        // activity.
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter =
            SignatureFragmentAdapter(
                signatures,
                commonSignatures,
                activity as SignatureContainerActivity
            )
        requireView().findViewById<RecyclerView>(R.id.recyclerView).setHasFixedSize(true)

        // Pull-to-refresh and load-more send the same request with arguments (1, 1).
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            viewModel.requestSignatureTpl(1, 1)
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .setOnLoadMoreListener {
                viewModel.requestSignatureTpl(1, 1)
            }
    }

    private fun observe() {
        // The guard stops a second call from adding a second observer to the same LiveData.
        if (viewModel.requestSignatureTplLiveData.hasObservers().not()) {
            viewModel.requestSignatureTplLiveData.observe(viewLifecycleOwner, Observer { result ->
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.closeHeaderOrFooter()
                // A failed Result yields null here, and the failure tip is built from its
                // exception instead.
                val response = result.getOrNull()
                if (response != null) {
                    (response as TplAndSignatureModel).let {
                        // The code is compared as a string. For any other code, the server message
                        // is toasted only if it is non-null.
                        when (it.code) {
                            "200" -> {
                                refreshData(it.data.itemList)
                            }
                            else -> it.msg?.showToast()
                        }
                    }
                } else {
                    ResponseHandler.getFailureTips(result.exceptionOrNull()).showToast()
                }
            })
        }
    }

    private fun refreshData(data: ArrayList<TplAndSignatureModel.TPL>) {
        // An empty reply is ignored, so the cached and displayed lists stay as they were.
        if (data.size != 0) {
            // The raw server list is cached first, because initData reads it back from the cache,
            // annotates it, sorts it, marks the selection and writes it back.
            CacheUtil.put("SYS_SIGNATURE_LIST", GlobalUtil.gson.toJson(data))
            initData()
            (requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter as SignatureFragmentAdapter).signatures = (
                signatures
            )
            requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter!!.notifyDataSetChanged()
        }
    }

    private fun initSidebarView() {
        requireView().findViewById<SideBarLayout>(R.id.sidebarView).setSideBarLayout(object :
            SideBarLayout.OnSideBarLayoutListener {
            override fun onSideBarScrollUpdateItem(letter: String?) {
                // The first item whose word equals the touched letter wins, and the adapter
                // position used is its index plus one. If no item has that letter, nothing
                // scrolls.
                for (i in 0 until signatures.size) {
                    if (signatures[i].word == letter) {
                        requireView().findViewById<RecyclerView>(R.id.recyclerView).smoothScrollToPosition(i + 1)
                        break
                    }
                }
            }
        }
        )
        requireView().findViewById<RecyclerView>(R.id.recyclerView).addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, scrollState: Int) {
                super.onScrollStateChanged(recyclerView, scrollState)
                // The state is recorded so that onScrolled knows a user or fling scroll is in
                // progress.
                mScrollState = scrollState
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (mScrollState != -1) {
                    // The first visible adapter position is used directly as an index into
                    // signatures. Any layout manager other than LinearLayoutManager falls back to
                    // 0.
                    val firstItemPosition: Int =
                        if (recyclerView.layoutManager is LinearLayoutManager) {
                            val linearManager: LinearLayoutManager? =
                                recyclerView.layoutManager as LinearLayoutManager?
                            linearManager!!.findFirstVisibleItemPosition()
                        } else {
                            0
                        }
                    requireView().findViewById<SideBarLayout>(R.id.sidebarView).OnItemScrollUpdateText(
                        signatures[firstItemPosition].word
                    )
                    // Once scrolling settles, tracking stops, so later onScrolled calls without a
                    // new state change leave the sidebar letter alone.
                    if (mScrollState == RecyclerView.SCROLL_STATE_IDLE) {
                        mScrollState = -1
                    }
                }
            }
        })
    }

    fun initListener() {
        requireView().findViewById<View>(R.id.search_input)
            .findViewById<SearchEditText>(R.id.input_edittext).addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(sequence: CharSequence?, i: Int, i1: Int, i2: Int) {

                }

                override fun onTextChanged(sequence: CharSequence?, i: Int, i1: Int, i2: Int) {
                }

                override fun afterTextChanged(editable: Editable?) {
                    // Typed text and SearchEvent both go through the same afterTextChanged(String)
                    // path.
                    val keyWord = editable.toString()
                    afterTextChanged(keyWord)
                }
            })
    }

    private fun afterTextChanged(keyWord: String) {
        // With no signatures there is nothing to filter, and this also protects the signatures[0]
        // read below.
        if (signatures.size <= 0) {
            return
        }
        // A non-empty keyword shows the matches and puts the first match's letter on the sidebar.
        // An empty keyword restores the full list, with the selection recomputed.
        if (keyWord != "") {

            // matcherSearch runs again for each use here, up to three times per keystroke.
            if (matcherSearch(keyWord, signatures).size > 0) {
                requireView().findViewById<SideBarLayout>(R.id.sidebarView)
                    .OnItemScrollUpdateText(
                        matcherSearch(keyWord, signatures)[0].word
                    )
            }
            (requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter as SignatureFragmentAdapter).setNewData(
                matcherSearch(
                    keyWord,
                    signatures
                ) as ArrayList<TplAndSignatureModel.TPL>
            )
            requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter?.notifyDataSetChanged()
        } else {
            updateSignature()
            requireView().findViewById<SideBarLayout>(R.id.sidebarView)
                .OnItemScrollUpdateText(signatures[0].word);
            (requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter as SignatureFragmentAdapter).setNewData(
                signatures
            )
            requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter?.notifyDataSetChanged()
        }
    }

    override fun onMessageEvent(messageEvent: MessageEvent) {
        super.onMessageEvent(messageEvent)
        // Only SearchEvents aimed at this fragment's class are handled; events for other pages are
        // ignored.
        if (messageEvent is SearchEvent && this.javaClass == messageEvent.activityClass) {
            messageEvent.run {
                afterTextChanged(text)
            }
        }
    }

    private fun matcherSearch(searchText: String, cityList: List<TplAndSignatureModel.TPL>): List<TplAndSignatureModel.TPL> {
        val mSortList = java.util.ArrayList<TplAndSignatureModel.TPL>()
        // Pattern.quote makes the keyword literal, so "a.b" matches only the text "a.b".
        // CASE_INSENSITIVE lets "ab" match "AB".
        val compile = Pattern.compile(Pattern.quote(searchText), Pattern.CASE_INSENSITIVE);
        for (i in cityList.indices) {
            val matcher = compile.matcher(cityList[i].word)
            val matcher1 = compile.matcher(cityList[i].pinyin)
            val matcher2 = compile.matcher(cityList[i].jianpin)
            val matcher3 = compile.matcher(cityList[i].name)
            // An item is added once if any of its four fields contains the keyword, and results
            // keep the input order.
            if (matcher.find() || matcher1.find() || matcher3.find() || matcher2.find()) {
                mSortList.add(cityList[i])
            }
        }
        return mSortList
    }

    private fun initData() {
        // Fresh lists are created on each call, so anything holding the previous lists keeps stale
        // data.
        signatures = ArrayList<TplAndSignatureModel.TPL>()
        commonSignatures = ArrayList<TplAndSignatureModel.TPL>()
        val id = GlobalUtil.MSG_CONFIG?.signature?.id
        val tplType = object : TypeToken<ArrayList<TplAndSignatureModel.TPL>>() {}.type
        // The cache is used only when it holds a non-empty string; otherwise signatures stays
        // empty.
        if (CacheUtil.get("SYS_SIGNATURE_LIST")?.isNotEmpty() == true) {
            signatures = GlobalUtil.gson.fromJson(CacheUtil.get("SYS_SIGNATURE_LIST"), tplType)
        }
        signatures.forEach {
            it.pinyin = PinYinStringHelper.getPingYin(it.name)
            it.word = PinYinStringHelper.getAlpha(it.name)
            it.jianpin = PinYinStringHelper.getPinYinHeadChar(it.name)
            it.isSelected = id == it.id
        }
        // Sorting happens after word and pinyin are set, and the sorted, annotated list is written
        // back to the cache.
        Collections.sort(signatures, SortComparator())
        CacheUtil.put("SYS_SIGNATURE_LIST", GlobalUtil.gson.toJson(signatures))

        if (CacheUtil.get("SYS_COMMON_SIGNATURE_LIST")?.isNotEmpty() == true) {
            commonSignatures = GlobalUtil.gson.fromJson(CacheUtil.get("SYS_COMMON_SIGNATURE_LIST"), tplType)
        }
        // The keyword fallback is used only when no common list was cached.
        if (commonSignatures.size == 0) {
            // Fall back to the signatures whose names contain one of these well-known names
            val keywords = listOf(
                "圆通速递",
                "中通速递",
                "顺丰速递",
                "韵达速递",
                "申通快递",
                "京东快递",
                "天天快递",
                "百世快递",
                "中国邮政",
                "EMS快递",
                "安能快递",
                "云鸽"
            )
            // A null name throws here. The filter keeps the sorted order of signatures.
            commonSignatures = signatures.filter { tpl ->
                keywords.any { tpl.name!!.contains(it) }
            } as ArrayList<TplAndSignatureModel.TPL>
        }

        // The selection is applied again, because a cached common list may carry an older
        // selection.
        commonSignatures.forEach {
            it.isSelected = id == it.id
        }
        CacheUtil.put("SYS_COMMON_SIGNATURE_LIST", GlobalUtil.gson.toJson(commonSignatures))
    }

    companion object {

        fun newInstance(): SignatureFragment = SignatureFragment()

    }
}
