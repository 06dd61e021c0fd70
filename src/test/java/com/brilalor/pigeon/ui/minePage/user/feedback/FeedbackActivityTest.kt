/*
 * Checks that the FAQ tile needs a login and then opens FeedbackActivity, whose web view posts the
 * user's nickname, avatar and uuid as form data to the feedback URL. The mine page's feedback row
 * opens the same page with its own title. PostRecordingWebView is set on the class through @Config
 * and records every postUrl call, so the url and body can be read back.
 */
package com.brilalor.pigeon.ui.minePage.user.feedback

import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.brilalor.pigeon.AppTest
import com.brilalor.pigeon.R
import com.brilalor.pigeon.extension.GlobalUtil
import com.brilalor.pigeon.extension.URLConst
import com.brilalor.pigeon.ui.MainActivity
import com.brilalor.pigeon.ui.minePage.user.login.UserLoginActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowWebView

@Config(shadows = [FeedbackActivityTest.PostRecordingWebView::class])
class FeedbackActivityTest : AppTest() {

    @Test
    fun faqTilePostsTheUserToTheFeedbackPage() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.tapTile("常见问题")
        // Without a login the tile starts the login page instead of the feedback page.
        assertEquals(UserLoginActivity::class.java.name, nextStartedActivity().component!!.className)

        login("13700060002")
        main.tapTile("常见问题")
        // posts is a shared static list, so it is cleared right before the page is built and holds
        // only this page's post.
        PostRecordingWebView.posts.clear()
        // The page is built from the intent the tile started after login, so it gets the same
        // extras.
        val page = Robolectric.buildActivity(FeedbackActivity::class.java, nextStartedActivity()).setup()
        val posts = PostRecordingWebView.posts
        waitUntil { posts.isNotEmpty() }
        val uuid = GlobalUtil.LOGGED_IN_USER!!.basic.uuid
        assertEquals(URLConst.USER.FEED_BACK, posts[0].first)
        // The body joins nickname, avatar and openid with ampersands, and openid is the logged-in
        // user's uuid.
        assertEquals("nickname=游客0002&avatar=https://www.feedback-host.example/avatar.png&openid=$uuid", posts[0].second)
        assertEquals("常见问题", page.get().findViewById<TextView>(R.id.tvBarNavTitle).text.toString())

        main.findViewById<View>(R.id.mineBtnPage).performClick()
        waitUntil { main.hasText("意见反馈") }
        main.viewWithText("意见反馈").tap()
        val feedback = nextStartedActivity()
        assertEquals(FeedbackActivity::class.java.name, feedback.component!!.className)
        assertEquals("意见反馈", feedback.getStringExtra("title"))
        assertEquals(URLConst.USER.FEED_BACK, feedback.getStringExtra("link_url"))
    }

    /** Robolectric's web view, which also keeps the (url, body) of each post. */
    @Implements(WebView::class)
    class PostRecordingWebView : ShadowWebView() {
        companion object {
            /**
             * Lives in the companion so every shadow instance adds to one list the test can read.
             */
            val posts = mutableListOf<Pair<String, String>>()
        }

        @Implementation
        protected fun postUrl(url: String, postData: ByteArray) {
            // String(ByteArray) in Kotlin decodes as UTF-8, and the shadow keeps the pair instead
            // of loading anything.
            posts += url to String(postData)
        }
    }
}
