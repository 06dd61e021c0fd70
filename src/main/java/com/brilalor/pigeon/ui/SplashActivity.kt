/*
 * Shows a splash screen that opens MainActivity after a fixed delay, or first shows a policy page
 * when the user has not yet agreed. The policy fragment reports the user's choice back through
 * sendPolicyPageType. One shared job owns every delayed launch, so the skip button and onDestroy
 * can cancel the pending start.
 */
package com.brilalor.pigeon.ui

import android.os.Bundle
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.widget.Button
import androidx.core.content.edit
import com.brilalor.pigeon.R
import com.brilalor.pigeon.extension.getSharedPreferences
import com.brilalor.pigeon.extension.setOnClickListener
import com.brilalor.pigeon.ui.base.BaseActivity
import com.brilalor.pigeon.ui.common.WebViewActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SplashActivity : BaseActivity(), PolicyPageFragment.PolicyPageListener {

    /**
     * Parent of each delayed-launch coroutine; cancelling it stops any pending start of
     * MainActivity.
     */
    private val job by lazy { Job() }
    /**
     * Milliseconds; used both as the wait before leaving and as each animation's length, so they
     * end together.
     */
    private val splashDuration = 3000L
    private val fragmentManager by lazy { supportFragmentManager }
    /**
     * Fades from half to full opacity; fillAfter keeps the final state after the animation ends.
     */
    private val alphaAnimation by lazy {
        AlphaAnimation(0.5f, 1.0f).apply {
            duration = splashDuration
            fillAfter = true
        }
    }
    private val scaleAnimation by lazy {
        // Grows by 5% on both axes around the view's own centre.
        ScaleAnimation(1.0f, 1.05f, 1.0f, 1.05f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f).apply {
            duration = splashDuration
            fillAfter = true
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        checkAgreePolicy()
    }

    override fun onDestroy() {
        // Cancelling here keeps a pending delay from starting MainActivity after this activity is
        // gone.
        job.cancel()
        super.onDestroy()
    }

    override fun setupViews() {
        super.setupViews()
    }

    private fun checkAgreePolicy() {
        // The stored flag is false on a fresh install (see isAgreePolicy), so the policy fragment
        // is shown then.
        if(isAgreePolicy() && isAgreePolicy().equals(null) == false){
            initListener()
            CoroutineScope(job).launch {
                delay(splashDuration)
                MainActivity.start(this@SplashActivity)
                finish()
            }

        }else {
            val transaction = fragmentManager.beginTransaction()
            val fragment = PolicyPageFragment.newInstance( "policy")
            transaction.replace(R.id.splashActivityFragContainer, fragment)
            transaction.commit()
        }
    }

    fun initListener() {
        // Lets the user skip the wait; cancelling job keeps the timer from opening MainActivity a
        // second time.
        setOnClickListener(this.findViewById<Button>(R.id.btn_jump_page)) {
            if (this == this@SplashActivity.findViewById<Button>(R.id.btn_jump_page)) {
                MainActivity.start(this@SplashActivity)
                job.cancel()
                finish()
            }
        }
    }

    /**
     * value comes from the policy fragment: 0 closes this screen, 1 means the user agreed, 2 opens
     * the policy text in a web view.
     */
    override fun sendPolicyPageType(value: Int) {
        when (value) {
            0 -> finish()
            1 -> {
                initListener()
                CoroutineScope(job).launch {
                    delay(splashDuration)
                    MainActivity.start(this@SplashActivity)
                    finish()
                }
                // Persisting the flag makes the next launch take the direct path in
                // checkAgreePolicy.
                setAgreePolicy(true)
            }
            2 -> WebViewActivity.start(this, "法律声明及隐私权政策", "http://policy.example/privacyPolicy/\n")
        }
    }

    companion object {
        fun isFirstEntryApp() = getSharedPreferences().getBoolean("is_first_entry_app", true)
        fun setFirstEntryApp(value: Boolean) {
            getSharedPreferences().edit {
                putBoolean("is_first_entry_app", value )
            }
        }
        /**
         * Returns false when the key was never written.
         */
        fun isAgreePolicy() = getSharedPreferences().getBoolean("is_agree_policy", false)
        fun setAgreePolicy(value: Boolean) {
            getSharedPreferences().edit {
                putBoolean("is_agree_policy", value)
            }
        }
    }
}
