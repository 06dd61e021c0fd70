/*
 * Edits a cached contact end to end. The list page shows one seeded contact, and tapping it opens
 * the edit page with the phone filled in. The test then sets the name, accepts the area picker's
 * default, fills the detail address from location values passed as system properties, and saves
 * twice. The save with a long remark is refused and the page stays open; the save with a short
 * remark finishes the page and leaves the edited contact in the cache.
 */
package com.brilalor.pigeon.ui.mainPage.msg.contacts

import android.Manifest
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import com.brilalor.pigeon.ui.mainPage.contacts.ContactsManListActivity
import android.widget.EditText
import android.widget.TextView
import com.brilalor.pigeon.AppTest
import com.brilalor.pigeon.R
import com.brilalor.pigeon.extension.ConfigUtil
import com.brilalor.pigeon.model.ContactManModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

class ContactsManActivityTest : AppTest() {

    @Test
    fun editAreaLocationAndRemarksThenSave() {
        val app = RuntimeEnvironment.getApplication()
        // The seed has a name and phone but an empty area, detail address and remarks, in the same
        // field order the final comparison uses.
        ConfigUtil.cacheContactManList(arrayListOf(ContactManModel("联系人1", "13915070041", "", "", "")))
        val list = Robolectric.buildActivity(ContactsManListActivity::class.java, Intent(app, ContactsManListActivity::class.java)).setup().get()
        waitUntil { list.findViewById<RecyclerView>(R.id.recyclerView).childCount == 1 }
        list.findViewById<RecyclerView>(R.id.recyclerView).getChildAt(0).performClick()
        // The edit page is built from the intent the row tap started.
        val page = Robolectric.buildActivity(ContactsManActivity::class.java, nextStartedActivity()).setup().get()
        assertEquals("13915070041", page.findViewById<EditText>(R.id.phone_label).text.toString())

        page.findViewById<EditText>(R.id.name_label).setText("赵六")
        page.findViewById<TextView>(R.id.address_label).performClick()
        val picker = ShadowAlertDialog.getLatestAlertDialog()
        // Confirming without changing the selection accepts the picker's first choices, which
        // become the area label.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { page.findViewById<TextView>(R.id.address_label).text.toString() == "北京市/北京市/东城区" }

        System.setProperty("stub.location.district", "西湖区")
        System.setProperty("stub.location.street", "文三路")
        System.setProperty("stub.location.streetNumber", "90号")
        try {
            // Location and contacts permissions are granted before the location button is tapped.
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS,
                Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CONTACTS)
            page.findViewById<android.view.View>(R.id.location_btn).performClick()
            // The detail address joins district, street and number with no separator: 西湖区 + 文三路 +
            // 90号.
            waitUntil { page.findViewById<EditText>(R.id.detail_address_label).text.toString() == "西湖区文三路90号" }
        } finally {
            // All three properties are cleared even if the wait fails, so later tests see no
            // location values.
            listOf("district", "street", "streetNumber").forEach { System.clearProperty("stub.location.$it") }
        }

        page.findViewById<EditText>(R.id.remarks_label).setText("放门卫室，周末请放在快递柜里，或者先打电话问一下")
        page.findViewById<TextView>(R.id.tvRightText).performClick()
        // The save is refused while the remark is this long: the toast comes from the app's string
        // resource and the page does not finish.
        assertEquals(page.getString(R.string.save_contacts_man_fail), ShadowToast.getTextOfLatestToast())
        assertFalse(page.isFinishing)

        page.findViewById<EditText>(R.id.remarks_label).setText("放门卫室")
        page.findViewById<TextView>(R.id.tvRightText).performClick()
        assertTrue(page.isFinishing)
        val saved = ConfigUtil.loadContactManList()
        // The cache still holds a single contact with the same phone, now carrying the new name,
        // area, address and remark.
        assertEquals(listOf(ContactManModel("赵六", "13915070041", "北京市/北京市/东城区", "西湖区文三路90号", "放门卫室")), saved)
    }
}
