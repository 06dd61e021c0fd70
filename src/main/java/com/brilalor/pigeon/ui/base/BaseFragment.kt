/*
 * Wraps a subclass's inflated layout in a FrameLayout so an error view can be laid over it, and
 * drives a spinner with id loading through RequestLifecycle. Subclasses pass their view to
 * onCreateView(View), put their request in loadDataOnce, and call startLoading to retry, which
 * hides the error view and shows the spinner before loading again.
 */
package com.brilalor.pigeon.ui.base

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.belvira.micrologic.ui.callback.RequestLifecycle
import com.brilalor.pigeon.R
import com.brilalor.pigeon.event.MessageEvent
import com.brilalor.pigeon.event.RefreshEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Loads its data once, the first time it is shown, and again on a RefreshEvent aimed at its class.
 * Subscribes to EventBus while its view exists.
 */
open class BaseFragment : Fragment(), RequestLifecycle {

    /**
     * The fragment's own layout inside a frame that can also show the error view over it.
     */
    var rootView: View? = null
    /**
     * Taken from the subclass layout; stays null when it has no view with id loading, and every
     * use is null-safe.
     */
    private var loading: ProgressBar? = null
    private var errView: View? = null
    /**
     * Set before the first loadDataOnce, so a RefreshEvent that arrives earlier is ignored.
     */
    private var isLoaded = false

    open fun onCreateView(view: View): View {
        loading = view.findViewById(R.id.loading)
        rootView = FrameLayout(view.context).apply { addView(view) }
        // Registration pairs with unregister in onDestroyView; the check avoids EventBus throwing
        // on a second register of the same subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        return rootView!!
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    override fun onResume() {
        super.onResume()
        // onResume runs on every return to the fragment; the flag limits the automatic load to the
        // first one.
        if (!isLoaded) {
            isLoaded = true
            loadDataOnce()
        }
    }

    open fun loadDataOnce() {
    }

    override fun startLoading() {
        hideLoadErrorView()
        loading?.visibility = View.VISIBLE
        loadDataOnce()
    }

    override fun loadFinished() {
        loading?.visibility = View.GONE
    }

    override fun loadFailed(msg: String?) {
        loading?.visibility = View.GONE
    }

    fun showLoadErrorView(tip: String, block: (View) -> Unit) = showErrorView(tip, R.drawable.ic_load_page_err, block)

    fun showSearchNullView(tip: String, block: (View) -> Unit) = showErrorView(tip, R.drawable.ic_find_page_err, block)

    /**
     * The error layout is inflated once and reused; later calls only update its text, image and
     * click handler.
     */
    private fun showErrorView(tip: String, image: Int, block: (View) -> Unit) {
        val root = rootView as ViewGroup
        val view = errView ?: LayoutInflater.from(root.context).inflate(R.layout.layout_load_error, root, false)
            .also { root.addView(it); errView = it }
        view.findViewById<TextView>(R.id.tvErr).text = tip
        view.findViewById<ImageView>(R.id.iv).setImageResource(image)
        // The click handler is replaced on every call, so only the latest block runs.
        view.setOnClickListener { block(it) }
        view.visibility = View.VISIBLE
    }

    fun hideLoadErrorView() {
        errView?.visibility = View.GONE
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onMessageEvent(messageEvent: MessageEvent) {
        // Only an exact class match refreshes; an event aimed at a superclass of this fragment is
        // ignored.
        if (messageEvent is RefreshEvent && javaClass == messageEvent.activityClass && isLoaded) {
            loadDataOnce()
        }
    }
}
