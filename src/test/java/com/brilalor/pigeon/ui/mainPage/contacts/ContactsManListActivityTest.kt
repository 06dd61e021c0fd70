/*
 * Checks that the saved contact list merges the device phone book a page at a time. The test
 * caches one saved contact, serves 17 phone book rows through a RoboCursor on the Phone content
 * URI, and grants contact permissions. The first load, a load-more swipe and a refresh are then
 * checked through both the cached list in ConfigUtil and the RecyclerView count, so the stored
 * list and the screen must agree.
 */
package com.brilalor.pigeon.ui.mainPage.contacts

import android.Manifest
import android.content.Intent
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.os.Looper
import java.time.Duration
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brilalor.pigeon.AppTest
import com.brilalor.pigeon.R
import com.brilalor.pigeon.extension.ConfigUtil
import com.brilalor.pigeon.model.ContactManModel
import com.brilalor.pigeon.ui.mainPage.msg.contacts.ContactsManActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboCursor

class ContactsManListActivityTest : AppTest() {

    @Test
    fun phoneContactsJoinTheSavedListPageByPage() {
        val app = RuntimeEnvironment.getApplication()
        ConfigUtil.cacheContactManList(arrayListOf(ContactManModel("王五", "13915070020", "浙江省/杭州市/西湖区", "文三路90号", "放门卫")))
        val phoneBook = RoboCursor().apply {
            setColumnNames(listOf(Phone.DISPLAY_NAME, Phone.NUMBER))
            // Numbers carry spaces, "139 1507 0030" up to "139 1507 0046", so the saved phones
            // must come out without them.
            setResults(Array(17) { arrayOf<Any>("联系人$it", "139 1507 00${30 + it}") })
        }
        shadowOf(app.contentResolver).setCursor(Phone.CONTENT_URI, phoneBook)
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS)

        val page = Robolectric.buildActivity(ContactsManListActivity::class.java, Intent(app, ContactsManListActivity::class.java)).setup().get()
        // The end-of-entry-animation callback is invoked directly before the list is expected to
        // fill.
        page.onEnterAnimationComplete()
        // 1 saved contact plus 15 from the first phone book page gives 16.
        waitUntil { ConfigUtil.loadContactManList().size == 16 }
        val list = page.findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil { list.adapter!!.itemCount == 16 }
        // Index 1 is the first phone book contact, with its spaces removed, after the saved one at
        // index 0.
        assertEquals("13915070030", ConfigUtil.loadContactManList()[1].phone)

        pull(page) { autoLoadMore() }
        // Load more adds the last 2 of the 17 contacts: 1 + 17 = 18.
        waitUntil { ConfigUtil.loadContactManList().size == 18 }

        // pulling again reads the phone book from its first page without doubling anyone
        pull(page) { autoRefresh() }
        // The cursor moving back below 15 shows the refresh re-read the phone book from its first
        // page.
        waitUntil { phoneBook.position < 15 }
        waitUntil { list.adapter!!.itemCount == 18 }
        assertEquals(18, ConfigUtil.loadContactManList().size)

        // Row 0 is still the saved contact, and tapping it opens the contact edit screen.
        list.getChildAt(0).performClick()
        val edit = nextStartedActivity()
        assertEquals(ContactsManActivity::class.java.name, edit.component!!.className)
        assertEquals("王五", list.getChildAt(0).findViewById<TextView>(R.id.tv_name).text.toString())
    }

    /** The user waits for the list to settle, then swipes it. */
    private fun pull(page: ContactsManListActivity, swipe: SmartRefreshLayout.() -> Unit) {
        // Idling two seconds on both sides of the swipe lets the refresh layout's animation and
        // the load it starts complete.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        page.findViewById<SmartRefreshLayout>(R.id.refreshLayout).swipe()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
    }
}
