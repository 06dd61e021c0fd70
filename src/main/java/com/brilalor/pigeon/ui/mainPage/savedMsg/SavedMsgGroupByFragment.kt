/*
 * Shows a centered dialog where the user picks or types a group name for a saved message and
 * submits it. The message, a type flag, an optional saved-message id and the current group name
 * arrive through the constructor, and newInstance also copies them into the arguments bundle so a
 * recreated dialog can read them back. Once the view exists, onActivityCreated wires the clicks,
 * prefills the group field, requests the group list and attaches observers to two LiveData streams
 * on MessageViewModel. The group list fills up to three shortcut labels, and a save answered with
 * code "200" reopens SavedMsgActivity and closes this dialog and its host activity.
 */
package com.brilalor.pigeon.ui.mainPage.savedMsg

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.brilalor.pigeon.R
import com.brilalor.pigeon.event.ReloadUsrInfoEvent
import com.brilalor.pigeon.extension.GlobalUtil
import com.brilalor.pigeon.extension.setOnClickListener
import com.brilalor.pigeon.extension.showToast
import com.brilalor.pigeon.model.SavedMsgGroupListModel
import com.brilalor.pigeon.model.SavedMsgModel
import com.brilalor.pigeon.network.ResponseHandler
import com.brilalor.pigeon.network.model.RequestMsgModel
import com.brilalor.pigeon.network.vm.MessageViewModel
import com.brilalor.pigeon.ui.mainPage.MainPageFragment
import com.brilalor.pigeon.utils.InjectorUtil
import org.greenrobot.eventbus.EventBus

/**
 * Every constructor parameter has a default, so the system can rebuild the fragment without
 * arguments; the values are vars because onActivityCreated reassigns them from the bundle in that
 * case.
 */
class SavedMsgGroupByFragment(var requestMsgModel: RequestMsgModel = RequestMsgModel(), var type: Int = 0, var savedMsgID:String? = null,var groupDesc: String? = null) : DialogFragment() {
    companion object {
        private const val MODEL_KEY = "MODEL_KEY"
        private const val TYPE_KEY = "TYPE_KEY"
        private const val ID_KEY = "ID_KEY"
        private const val GROUP_KEY = "GROUP_KEY"
        /**
         * The model is stored as a gson JSON string, and a null id or group name is stored as
         * null, which getString later returns as null.
         */
        fun newInstance(model: RequestMsgModel, type: Int, savedMsgID: String?,groupDesc: String?): SavedMsgGroupByFragment {
            return SavedMsgGroupByFragment(model, type, savedMsgID,groupDesc).apply {
                arguments = Bundle().apply {
                    putString(MODEL_KEY, GlobalUtil.gson.toJson(model))
                    putInt(TYPE_KEY, type)
                    putString(ID_KEY, savedMsgID)
                    putString(GROUP_KEY, groupDesc)
                }
            }
        }
    }

    /**
     * Lazy, so the provider is first queried on use in the click or data code, after the fragment
     * is attached; the ViewModel is scoped to this fragment.
     */
    private val viewModel by lazy {
        ViewModelProvider(this, InjectorUtil.msgViewModelFactory)[MessageViewModel::class.java]
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_saved_msg_set_group_by, container, false)
    }

    override fun onStart() {
        super.onStart()
        val window = this.dialog!!.window
        if (window != null) {
            // A color value of 0 is fully transparent, so only the inflated layout's own
            // background is visible.
            window.setBackgroundDrawable(ColorDrawable(0))
            val params = window.attributes
            params.gravity = Gravity.CENTER
            val display = activity?.windowManager?.defaultDisplay
            // Width is 90 percent of the display width, so a 1080 pixel wide display gives (1080 *
            // 0.9).toInt() = 972; height takes the full display height.
            params.width = (display!!.width * 0.9).toInt()
            params.height = display.height
            window.attributes = params
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // A dialog that the system recreates gets its message and group back from the arguments.
        if (savedInstanceState != null) arguments?.let {
            requestMsgModel = GlobalUtil.gson.fromJson(it.getString(MODEL_KEY), RequestMsgModel::class.java)
            type = it.getInt(TYPE_KEY)
            savedMsgID = it.getString(ID_KEY)
            groupDesc = it.getString(GROUP_KEY)
        }
        // These all call requireView(), which has the view from onCreateView by this point; the
        // list request in initData starts before the observers exist, and LiveData hands any value
        // it already holds to an observer once it becomes active.
        initListener()
        initData()
        observe()
    }

    fun initListener() {
        arrayOf<View?>(
            requireView().findViewById(R.id.btn_savedmsg_modify),
            requireView().findViewById(R.id.btn_savedmsg_close),
            requireView().findViewById(R.id.tv_savedmsg_history1),
            requireView().findViewById(R.id.tv_savedmsg_history2),
            requireView().findViewById(R.id.tv_savedmsg_history3)
        ).setOnClickListener {
            // The block's receiver is matched against fresh lookups of each view, so each branch
            // runs only for the view with that id.
            when (this) {
                requireView().findViewById<ImageView>(R.id.btn_savedmsg_close) -> {
                    dismiss()
                }
                requireView().findViewById<Button>(R.id.btn_savedmsg_modify) -> {
                    // An empty field stops the save with a toast; only the non-empty case builds a
                    // request.
                    if (requireView().findViewById<EditText>(R.id.etx_savedmsg_groupby).text.isEmpty()) {
                        "分组名称不能为空".showToast()
                    } else {
                        val savedMsg = SavedMsgModel.SavedMsg().apply {
                            this.sendNotifyReqVo = requestMsgModel
                            // Only type 1 puts savedMsgID on the request; any other type leaves
                            // the id as SavedMsg sets it.
                            if (type == 1) {
                                this.id = savedMsgID
                            }
                            this.groupDesc=requireView().findViewById<EditText>(R.id.etx_savedmsg_groupby).text.toString()
                        }
                        // The reply comes back through updateSavedMsgData, handled in observe.
                        viewModel.setSavedMsg(savedMsg)
                    }
                }
                requireView().findViewById<TextView>(R.id.tv_savedmsg_history1) -> {
                   // Tapping a shortcut label copies its text into the group field, replacing what
                   // was typed.
                   requireView().findViewById<EditText>(R.id.etx_savedmsg_groupby).setText(requireView().findViewById<TextView>(R.id.tv_savedmsg_history1).text)
                }
                requireView().findViewById<TextView>(R.id.tv_savedmsg_history2) -> {
                    requireView().findViewById<EditText>(R.id.etx_savedmsg_groupby).setText(requireView().findViewById<TextView>(R.id.tv_savedmsg_history2).text)
                }
                requireView().findViewById<TextView>(R.id.tv_savedmsg_history3) -> {
                    requireView().findViewById<EditText>(R.id.etx_savedmsg_groupby).setText(requireView().findViewById<TextView>(R.id.tv_savedmsg_history3).text)
                }

            }

        }
    }

    private fun initData() {
        // Prefills the field with the group passed in; the list request answers through
        // savedMsgGroupListData.
        requireView().findViewById<EditText>(R.id.etx_savedmsg_groupby).setText(groupDesc)
        viewModel.getSavedMsgGroupList()
    }

    private fun observe() {
        // The hasObservers checks keep a second call from registering another observer on the same
        // stream.
        if (!viewModel.savedMsgGroupListData.hasObservers()) {
            viewModel.savedMsgGroupListData.observe(viewLifecycleOwner, Observer { result ->
                val model = result.getOrNull()
                // A failed Result has no value, so the failure text is built from its exception
                // instead.
                if (model == null) {
                    loadFailed(getString(R.string.request_err) + ResponseHandler.getFailureTips(result.exceptionOrNull()))
                    return@Observer
                }
                (model as SavedMsgGroupListModel).let {
                    when (it.code) {
                        "200" -> {
                            // A "200" reply with a null or empty list is treated as a failure and
                            // no shortcut is shown.
                            if ((it.data).isNullOrEmpty()) {
                                loadFailed(getString(R.string.empty_data_tips))
                                return@Observer
                            }
                            // Up to three recent group names are shown as shortcuts
                            when (it.data?.count()) {
                                // With two names, for example, labels 1 and 2 become visible with
                                // data[0] and data[1] while label 3 keeps its layout state; a
                                // count outside one to three matches no branch, so no label
                                // changes.
                                1->{
                                    requireView().findViewById<TextView>(R.id.tv_savedmsg_history1).visibility=View.VISIBLE
                                    requireView().findViewById<TextView>(R.id.tv_savedmsg_history1).text=(it.data)!![0]
                                }
                                2->{
                                    requireView().findViewById<TextView>(R.id.tv_savedmsg_history1).visibility=View.VISIBLE
                                    requireView().findViewById<TextView>(R.id.tv_savedmsg_history2).visibility=View.VISIBLE
                                    requireView().findViewById<TextView>(R.id.tv_savedmsg_history1).text=(it.data)!![0]
                                    requireView().findViewById<TextView>(R.id.tv_savedmsg_history2).text=(it.data)!![1]
                                }
                                3->{
                                    requireView().findViewById<TextView>(R.id.tv_savedmsg_history1).visibility=View.VISIBLE
                                    requireView().findViewById<TextView>(R.id.tv_savedmsg_history2).visibility=View.VISIBLE
                                    requireView().findViewById<TextView>(R.id.tv_savedmsg_history3).visibility=View.VISIBLE
                                    requireView().findViewById<TextView>(R.id.tv_savedmsg_history1).text=(it.data)!![0]
                                    requireView().findViewById<TextView>(R.id.tv_savedmsg_history2).text=(it.data)!![1]
                                    requireView().findViewById<TextView>(R.id.tv_savedmsg_history3).text=(it.data)!![2]
                                }
                            }

                        }
                        else -> {
                            // Any code other than "200" appends the server's msg to the
                            // system-error text.
                            loadFailed(getString(R.string.sys_err) + it.msg)
                        }
                    }
                }
            })
        }
        if (!viewModel.updateSavedMsgData.hasObservers()) {
            viewModel.updateSavedMsgData.observe(viewLifecycleOwner, Observer { result ->
                val model = result.getOrNull()
                if (model == null) {
                    loadFailed(getString(R.string.request_err) + ResponseHandler.getFailureTips(result.exceptionOrNull()))
                    return@Observer
                }
                when (model.code) {
                    "200" -> {
                        // On success the main page is told to reload, SavedMsgActivity is started,
                        // then this dialog is dismissed and the current activity finished.
                        EventBus.getDefault().post(ReloadUsrInfoEvent(MainPageFragment::class.java))
                        SavedMsgActivity.start(requireActivity())
                        dismiss()
                        requireActivity().finish()
                    }
                    else -> {
                        loadFailed(getString(R.string.sys_err) + model.msg)
                    }
                }
            })
        }
    }

    /**
     * Every failure path in both observers ends here with its composed text; the body is empty, so
     * a failure leaves the dialog as it is.
     */
    private fun loadFailed(s: String?) {

    }

}
