/*
 * Runs CallRecordContainerActivity under Robolectric after a login and a `send` of calls, then
 * checks its record pages through the row views their RecyclerViews have laid out. `open` builds
 * and sets up the activity. `list` finds the CallRecordFragment of a given `type` among the child
 * fragments of the activity's fragments. `rows`, `phones` and `row` read that list's attached
 * children, so they see only rows already laid out. Each click is followed by a `waitShown` or
 * `waitUntil` on the resulting view or LiveData state, never by a direct read.
 */
package com.brilalor.pigeon.ui.mainPage.record.call

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.brilalor.pigeon.AppTest
import com.brilalor.pigeon.R
import com.brilalor.pigeon.model.ResendForStyleModelRequest
import com.brilalor.pigeon.network.vm.MessageViewModel
import com.brilalor.pigeon.ui.collectionPage.CollectionFindPickActivity
import com.brilalor.pigeon.utils.InjectorUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

class CallRecordContainerActivityTest : AppTest() {

    @Test
    fun todayAndFailedCallsWithPickAndUndo() {
        login("13700050003")
        send(1, "13910050031", "1391005003")
        val page = open()
        // `phones` sorts the labels, so row order does not matter. Later steps use type 0 for the
        // page behind the success tab and type 1 for the failed tab's page.
        waitShown { phones(page, 0) == listOf("1391005003", "13910050031") }
        // The two sent numbers split one per counter. The failed page later lists only the
        // ten-digit one.
        assertEquals("1", page.findViewById<TextView>(R.id.tv_record_succes_num).text.toString())
        assertEquals("1", page.findViewById<TextView>(R.id.tv_record_failed_num).text.toString())

        // `row` searches only the type 0 list, so picking and undoing here act on rows of the
        // success page.
        row(page, "13910050031").findViewById<View>(R.id.btn_call_collection).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_collection_used).performClick()
        waitShown { ShadowToast.getTextOfLatestToast() == "取件成功" }
        // After a pick the row shows its undo control in place of the pick button. The test waits
        // for it before clicking.
        waitShown { row(page, "13910050031").findViewById<View>(R.id.tv_call_cancle_unpick).isShown }
        row(page, "13910050031").findViewById<View>(R.id.tv_call_cancle_unpick).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_sure_coll).performClick()
        waitShown { ShadowToast.getTextOfLatestToast() == "取消取件标记成功" }
        // Undoing the pick brings the pick button back on the same row.
        waitShown { row(page, "13910050031").findViewById<View>(R.id.btn_call_collection).isShown }

        page.findViewById<View>(R.id.layout_record_failed_tab).performClick()
        waitShown { phones(page, 1) == listOf("1391005003") }

        // Rebuilt after a rotation, the failed page still lists failed calls. Once its one call
        // has gone out again to a mobile number, coming back to the page empties it.
        val again = page.recreated()
        // The failed tab is selected again on the rebuilt instance before its list is read.
        again.findViewById<View>(R.id.layout_record_failed_tab).performClick()
        waitShown { phones(again, 1) == listOf("1391005003") }
        // A MessageViewModel made straight from the app's factory, not the page's own, so the
        // resend happens outside the UI.
        val vm = InjectorUtil.msgViewModelFactory.create(MessageViewModel::class.java)
        // The empty observer keeps the LiveData active, so its value can be read while no screen
        // observes it.
        val resent = vm.resendForStyleData.also { it.observeForever { } }
        // The notify id of the only failed row. The `!!` fails the test if that row carries no id.
        val id = (list(again, 1).adapter as CallRecordFragmentAdapter).dataSet[0].notifyItemId!!
        vm.resendForStyle(ResendForStyleModelRequest("http://api.sample-host.example/api/notify/v1.2.2/resend", id, "13910050032", 1))
        waitUntil { resent.value != null }
        // The result is unwrapped with `getOrNull`, so a failed Result turns into a null-pointer
        // failure here rather than a code mismatch.
        assertEquals("200", resent.value!!.getOrNull()!!.code)
        again.findViewById<View>(R.id.layout_record_success_tab).performClick()
        // The success page now holds both the earlier successful number and the number the failed
        // call was resent to.
        waitShown { phones(again, 0) == listOf("13910050031", "13910050032") }
        again.findViewById<View>(R.id.layout_record_failed_tab).performClick()
        // This checks the adapter's `itemCount` rather than `rows`, because an empty list has no
        // children to count.
        waitShown { list(again, 1).adapter!!.itemCount == 0 }
    }

    @Test
    fun photoPickThenPhotoAndDial() {
        login("13700050006")
        send(1, "13910050061")
        // Both permissions are granted up front, so the photo and dial steps below reach their
        // intents without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.CALL_PHONE)
        val page = open()
        waitShown { phones(page, 0) == listOf("13910050061") }

        row(page, "13910050061").findViewById<View>(R.id.btn_call_collection).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_picture_sub).performClick()
        // `nextStartedActivity` hands back the intent the click started, here the camera capture.
        val camera = nextStartedActivity()
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.action)
        // The 40×30 RGB JPEG is written before the result arrives. It therefore exists as
        // yunge_camera.jpg in the page's external pictures dir when the page handles RESULT_OK.
        ImageIO.write(BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg",
            File(page.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "yunge_camera.jpg"))
        // The result comes with a null data intent, so the page has only the file on disk to go
        // on.
        shadowOf(page).receiveResult(camera, Activity.RESULT_OK, null)
        waitShown { ShadowToast.getTextOfLatestToast() == "拍照取件成功" }
        waitShown { row(page, "13910050061").findViewById<View>(R.id.iv_call_take_picture).isShown }
        row(page, "13910050061").findViewById<View>(R.id.iv_call_take_picture).performClick()
        val photo = nextStartedActivity()
        assertEquals(CollectionFindPickActivity::class.java.name, photo.component!!.className)
        // The photo viewer is opened with a non-empty FIND_PIC_KEY extra.
        assertTrue(photo.getStringExtra("FIND_PIC_KEY")!!.isNotEmpty())

        row(page, "13910050061").findViewById<View>(R.id.call_img).performClick()
        // Dialing needs the positive button of the alert that the phone icon opens.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        val call = nextStartedActivity()
        assertEquals(Intent.ACTION_CALL, call.action)
        // The dial intent's URI is `tel:` followed by the row's number.
        assertEquals("tel:13910050061", call.dataString)
    }

    /**
     * `setup` takes the activity through create, start and resume and makes it visible before it
     * is returned.
     */
    private fun open(): FragmentActivity = Robolectric.buildActivity(CallRecordContainerActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), CallRecordContainerActivity::class.java)).setup().get()

    /**
     * Only one level of child fragments is searched. `first` throws when no CallRecordFragment of
     * that type is attached.
     */
    private fun list(page: FragmentActivity, type: Int): RecyclerView {
        val fragment = page.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }
            .first { it is CallRecordFragment && it.type == type }
        return fragment.requireView().findViewById(R.id.call_record_recyclerView)
    }

    /**
     * Only the attached child views are returned, not every adapter item, so unlaid rows are
     * missed.
     */
    private fun rows(page: FragmentActivity, type: Int) = list(page, type).let { l -> (0 until l.childCount).map { l.getChildAt(it) } }

    private fun phones(page: FragmentActivity, type: Int) =
        rows(page, type).map { it.findViewById<TextView>(R.id.phone_num_label).text.toString() }.sorted()

    /**
     * The lookup is in the type 0 list only. `first` throws when no row shows that number.
     */
    private fun row(page: FragmentActivity, phone: String) =
        rows(page, 0).first { it.findViewById<TextView>(R.id.phone_num_label).text.toString() == phone }
}
