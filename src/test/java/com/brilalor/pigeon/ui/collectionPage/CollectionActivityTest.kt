/*
 * Drives CollectionActivity, the list of sent notices, through its real UI and the app's
 * MessageViewModel. Tests log users in and send notices, then check rows, counters, tabs, the day
 * filter, paging, search, pick-up marks with and without a photo, undo, photo viewing, delivery
 * details, single and batch resends, and calling a recipient. Helpers find the ViewPager2 page's
 * fragment by its f-plus-position tag and force the RecyclerView to lay out so every row exists as
 * a child. They look rows up by the space-grouped phone text. Each test uses its own phone
 * numbers, and some steps go through the view model directly followed by a list refresh.
 */
package com.brilalor.pigeon.ui.collectionPage

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.brilalor.pigeon.AppTest
import com.brilalor.pigeon.R
import com.brilalor.pigeon.extension.GlobalUtil
import com.brilalor.pigeon.model.CollectionItemDetail
import com.brilalor.pigeon.model.ResendForStyleModel
import com.brilalor.pigeon.model.ResendForStyleModelRequest
import com.brilalor.pigeon.network.model.CollectionRequestPic
import com.brilalor.pigeon.network.model.RequestMsgModel
import com.brilalor.pigeon.network.model.RequestResultModel
import com.brilalor.pigeon.network.vm.MessageViewModel
import com.brilalor.pigeon.ui.MainActivity
import com.brilalor.pigeon.ui.common.CollectionDetailShowDialog
import com.brilalor.pigeon.ui.common.CollectionPicturesShowDialog
import com.brilalor.pigeon.ui.minePage.user.login.UserLoginActivity
import com.brilalor.pigeon.utils.BitmapChangeUtils
import com.brilalor.pigeon.utils.InjectorUtil
import com.igexin.sdk.PushManager
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date

class CollectionActivityTest : AppTest() {

    /**
     * Lazy, so the factory is called on first use inside a test rather than when the test object
     * is constructed, before any set-up.
     */
    private val vm by lazy { InjectorUtil.msgViewModelFactory.create(MessageViewModel::class.java) }

    private fun open(): CollectionActivity = Robolectric.buildActivity(CollectionActivity::class.java).setup().get()

    /** The page the collection screen shows. */
    private fun page(screen: CollectionActivity): View =
        screen.supportFragmentManager.findFragmentByTag("f" + screen.findViewById<ViewPager2>(R.id.viewPager).currentItem)!!.requireView()

    /** The rows of a page's list, all laid out. */
    private fun rows(page: View): List<View> {
        val list = page.findViewById<RecyclerView>(R.id.collection_recyclerView)
        // A fixed 60000 px exact height makes the RecyclerView bind every row, even for the 21-row
        // list; it only creates children for the space it is given, so without this childCount
        // would miss rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(60000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 60000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /**
     * Rows show phones through GlobalUtil.addPhoneBlank, so the raw number is formatted the same
     * way before comparing; first throws NoSuchElementException when no laid-out row matches.
     */
    private fun row(page: View, phone: String): View =
        rows(page).first { it.findViewById<TextView>(R.id.tv_collection_phone).text.toString() == GlobalUtil.addPhoneBlank(phone) }

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    /**
     * Reads the three counter texts in a fixed order (tv_all_number, tv_no_collection_number,
     * tv_on_collection_number); tests compare the whole list, for example 3, 0, 2 after one of
     * three notices is marked picked up.
     */
    private fun counts(screen: Activity) = listOf(R.id.tv_all_number, R.id.tv_no_collection_number, R.id.tv_on_collection_number).map { text(screen.window.decorView, it) }

    private fun notifyItemId(page: View, phone: String): Long {
        val list = page.findViewById<RecyclerView>(R.id.collection_recyclerView)
        // The id is not shown in the row, so it is read from the adapter's data by the unformatted
        // phone; !! fails the test if the item has no id.
        return (list.adapter as CollectionDataAdapter).dataSet.first { it.phone == phone }.notifyItemId!!
    }

    /** Marks a notice picked up, with a photo when one is given, through the app's view model. */
    private fun pick(id: Long, photo: String? = null) {
        // With a photo, notifyItemPic is used and its request carries the id converted to Int;
        // without one, notifyItemPick is used.
        var done = false
        if (photo == null) {
            // The observer is attached before the request is made, so the reply cannot be missed.
            vm.requestCollectionItemPickLiveData.observeForever { done = true }
            vm.notifyItemPick(id)
        } else {
            vm.requestCollectionItemPicLiveData.observeForever { done = true }
            vm.notifyItemPic(CollectionRequestPic(id.toInt(), photo))
        }
        waitShown { done }
    }

    /** The deliveries the stand-in keeps for a notice, as the app reads them. */
    private fun deliveries(id: Long): List<CollectionItemDetail.NotifiItemDetial> {
        var result: Result<CollectionItemDetail>? = null
        vm.requestCollectionItemDetailLiveData.observeForever { result = it }
        vm.notifyItemDetail(id)
        waitShown { result != null }
        // getOrNull gives null for a failed Result, so a failed request ends the test with a
        // NullPointerException here.
        return result!!.getOrNull()!!.itemData
    }

    @Test
    fun homeTileListsNoticesWithCountsTabsAndDayFilter() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // No one is logged in yet, so the tile leads to the login screen first.
        main.tapTile("发送记录")
        assertEquals(UserLoginActivity::class.java.name, nextStartedActivity().component!!.className)

        login("13700020001")
        send(0, "13909020011", "13909020012", "13909020013")
        main.tapTile("发送记录")
        // The intent started by the tile is passed in, so the screen gets whatever extras the home
        // page supplies.
        val screen = Robolectric.buildActivity(CollectionActivity::class.java, nextStartedActivity()).setup().get()
        waitShown { rows(page(screen)).size == 3 }
        val first = row(page(screen), "13909020013")
        assertEquals("短信发送成功", text(first, R.id.tv_notific_state))
        assertEquals("10013", text(first, R.id.tv_collection_code))
        // Choosing tv_collection_used in the dialog marks this notice, and the counters then read
        // 3, 0, 2.
        first.findViewById<View>(R.id.btn_collection).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_collection_used).performClick()
        waitShown { counts(screen) == listOf("3", "0", "2") }

        // iv_oncollection narrows the list to two rows. iv_uncollection leaves none, so the test
        // waits for normal_data_layout instead of counting rows.
        screen.findViewById<View>(R.id.iv_oncollection).performClick()
        waitShown { rows(page(screen)).size == 2 }
        screen.findViewById<View>(R.id.iv_uncollection).performClick()
        waitShown { page(screen).findViewById<View>(R.id.normal_data_layout).isShown }
        assertEquals(0, rows(page(screen)).size)

        // The first popup hides ll_today_time. After a week is picked, the second popup hides
        // ll_aweek_time, so in both cases the current choice is not offered again.
        page(screen).findViewById<View>(R.id.btn_choice_day).performClick()
        val days = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
        assertEquals(View.GONE, days.findViewById<View>(R.id.ll_today_time).visibility)
        days.findViewById<View>(R.id.ll_aweek_time).performClick()
        assertEquals("一周内", text(screen.window.decorView, R.id.tv_choice_day))
        // The second popup is opened from the activity's ll_collection_choice_day, not the page's
        // btn_choice_day, so both entry points are covered.
        screen.findViewById<View>(R.id.ll_collection_choice_day).performClick()
        val again = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
        assertEquals(View.GONE, again.findViewById<View>(R.id.ll_aweek_time).visibility)
        again.findViewById<View>(R.id.ll_all_time).performClick()
        assertEquals("历史所有", text(screen.window.decorView, R.id.tv_choice_day))
        // Back on the all tab with all time chosen, the list shows three rows and the counters are
        // unchanged.
        screen.findViewById<View>(R.id.iv_all_collection).performClick()
        waitShown { rows(page(screen)).size == 3 && counts(screen) == listOf("3", "0", "2") }
    }

    @Test
    fun pagesOfTenAndSelectAllCappedAtTwenty() {
        login("13700020020")
        // Three other numbers log in, each with 13700020020 as the second argument; then that
        // account logs in again before sending.
        for (friend in listOf("13700020021", "13700020022", "13700020023")) login(friend, "13700020020")
        login("13700020020")
        // Builds 21 recipients, 13909020210 to 13909020230: one more than two pages of ten and one
        // more than the select-all cap.
        send(0, *Array(21) { "139090202" + (10 + it) })
        val screen = open()
        val p = page(screen)
        val list = p.findViewById<SmartRefreshLayout>(R.id.collection_refreshLayout)
        // Waiting for 10 rows and then 20, each time with the layout back in RefreshState.None,
        // keeps a load-more from starting while the previous page is still loading.
        for (shown in listOf(10, 20)) {
            waitShown { rows(p).size == shown && list.state == RefreshState.None }
            list.autoLoadMore()
        }
        waitShown { rows(p).size == 21 }

        p.findViewById<View>(R.id.btn_collection_resend).performClick()
        // Select all stops at 20 of the 21 rows. Tapping the one row left unselected shows a toast
        // and leaves the count at 20.
        p.findViewById<View>(R.id.ll_resend_all).performClick()
        val checked = { rows(p).count { it.findViewById<View>(R.id.iv_choice_item).isSelected } }
        assertEquals(20, checked())
        assertTrue(p.findViewById<View>(R.id.iv_resend_all).isSelected)
        rows(p).first { !it.findViewById<View>(R.id.iv_choice_item).isSelected }.performClick()
        assertEquals("最多可重发20条", ShadowToast.getTextOfLatestToast())
        assertEquals(20, checked())
        p.findViewById<View>(R.id.btn_resend_all).performClick()
        // The confirmation text includes the number of selected rows, 20.
        assertEquals("将对选中的20个号码重新发送短信进行催件，短信内容与原内容保持一致~", text(ShadowDialog.getLatestDialog().window!!.decorView, R.id.tv_cancle_coll_content))
    }

    @Test
    fun searchInsideTheListByPackageNumberPickCodeOrPhoneTail() {
        login("13700020003")
        send(0, "13909020031", "13909020032", "13909020033")
        val screen = open()
        val p = page(screen)
        waitShown { rows(p).size == 3 }
        val box = p.findViewById<EditText>(R.id.edit_collection_search)
        // An empty search box only produces a toast.
        p.findViewById<View>(R.id.iv_collection_search).performClick()
        assertEquals("请输入搜索条件", ShadowToast.getTextOfLatestToast())

        // Each search taps the box to open the style popup, picks a style, enters text and
        // submits. It then requires exactly one row with the expected phone and a visible cancel
        // link.
        val search = { style: Int, text: String, phone: String ->
            box.performClick()
            shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<View>(style).performClick()
            box.setText(text)
            p.findViewById<View>(R.id.iv_collection_search).performClick()
            waitShown { rows(p).map { text(it, R.id.tv_collection_phone) } == listOf(GlobalUtil.addPhoneBlank(phone)) }
            assertTrue(p.findViewById<View>(R.id.tv_collection_search_cancle).isShown)
        }
        // Package number, pickup code and the last four phone digits each narrow the three rows to
        // one.
        search(R.id.tv_search_style_packNo, "SF0032", "13909020032")
        assertEquals("包裹编号：", text(p, R.id.tv_search_title))
        search(R.id.tv_search_style_accode, "10031", "13909020031")
        search(R.id.tv_search_style_phone, "0033", "13909020033")
        assertEquals("手机尾号：", text(p, R.id.tv_search_title))

        // Cancel brings back all three rows, empties the box and shows the search icon again.
        p.findViewById<View>(R.id.tv_collection_search_cancle).performClick()
        waitShown { rows(p).size == 3 }
        assertEquals("", box.text.toString())
        assertTrue(p.findViewById<View>(R.id.iv_collection_search).isShown)
    }

    @Test
    fun markPickedUpDirectly() {
        login("13700020004")
        send(0, "13909020041")
        val screen = open()
        val p = page(screen)
        waitShown { rows(p).size == 1 }
        // In resend-selection mode the row's pick-up button must not open the picture dialog;
        // tv_resend_cancle then leaves that mode.
        p.findViewById<View>(R.id.btn_collection_resend).performClick()
        row(p, "13909020041").findViewById<View>(R.id.btn_collection).performClick()
        assertFalse(ShadowDialog.getLatestDialog() is CollectionPicturesShowDialog)
        p.findViewById<View>(R.id.tv_resend_cancle).performClick()

        // tv_collection_used in the dialog marks the notice as picked up without a photo.
        row(p, "13909020041").findViewById<View>(R.id.btn_collection).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_collection_used).performClick()
        waitShown { row(p, "13909020041").findViewById<View>(R.id.tv_collection_cancle_unpick).isShown }
        assertEquals("取件成功", ShadowToast.getTextOfLatestToast())
        // A picked-up row hides both its pick-up button and its photo icon and shows the undo link
        // instead.
        assertFalse(row(p, "13909020041").findViewById<View>(R.id.btn_collection).isShown)
        assertFalse(row(p, "13909020041").findViewById<View>(R.id.iv_collection_take_picture).isShown)
        // With the single notice picked up, the counters read 1, 0, 0.
        waitShown { counts(screen) == listOf("1", "0", "0") }
    }

    @Test
    fun markPickedUpWithPhoto() {
        // Granted beforehand so the photo option goes straight to the camera intent, with no
        // permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        login("13700020005")
        send(0, "13909020051")
        val screen = open()
        val p = page(screen)
        waitShown { rows(p).size == 1 }
        // Opens the pick-up dialog, chooses the photo option and returns the intent started for a
        // result; each call removes that entry from the queue.
        val takePhoto = {
            row(p, "13909020051").findViewById<View>(R.id.btn_collection).performClick()
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_picture_sub).performClick()
            shadowOf(screen).nextStartedActivityForResult.intent
        }
        // A cancelled camera result leaves the row unmarked, with its pick-up button still shown.
        shadowOf(screen).receiveResult(takePhoto(), Activity.RESULT_CANCELED, null)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(row(p, "13909020051").findViewById<View>(R.id.btn_collection).isShown)

        val camera = takePhoto()
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.action)
        val uri = camera.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        assertEquals("com.brilalor.pigeon.fileProvider", uri.authority)
        // No camera app runs under Robolectric, so the test writes the photo itself: the file
        // named by the URI's last path segment in the app's external pictures directory.
        val file = File(screen.getExternalFilesDir(Environment.DIRECTORY_PICTURES), uri.lastPathSegment!!)
        // Saves a 1000 by 1700 red JPEG; the picture later read back from the server is 500 by
        // 850, half in each dimension.
        val picture = Bitmap.createBitmap(1000, 1700, Bitmap.Config.ARGB_8888)
        picture.setPixels(IntArray(1000 * 1700) { Color.RED }, 0, 1000, 0, 0, 1000, 1700)
        file.outputStream().use { picture.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, Intent())
        waitShown { row(p, "13909020051").findViewById<View>(R.id.iv_collection_take_picture).isShown }
        assertEquals("拍照取件成功", ShadowToast.getTextOfLatestToast())
        // The capture file no longer exists once the photo pick-up has succeeded.
        assertFalse(file.exists())

        // dataSet[0] is the only row; its evidence value is used to fetch the stored picture back
        // through the view model.
        val evidence = (p.findViewById<RecyclerView>(R.id.collection_recyclerView).adapter as CollectionDataAdapter).dataSet[0].evidence
        var stored: Bitmap? = null
        vm.requestCollectionItemFindPicLiveData.observeForever { stored = BitmapChangeUtils.base64ToBitmap(it.getOrNull()!!.itemData!!.pic) }
        vm.notifyItemFindPic(evidence)
        waitShown { stored != null }
        assertEquals(listOf(500, 850), listOf(stored!!.width, stored!!.height))
    }

    @Test
    fun undoPickMark() {
        login("13700020006")
        send(0, "13909020061")
        val screen = open()
        val p = page(screen)
        waitShown { rows(p).size == 1 }
        // Marked through the view model, so the list only shows the change after the refresh
        // below.
        pick(notifyItemId(p, "13909020061"))
        p.findViewById<SmartRefreshLayout>(R.id.collection_refreshLayout).autoRefresh()
        waitShown { row(p, "13909020061").findViewById<View>(R.id.tv_collection_cancle_unpick).isShown }

        row(p, "13909020061").findViewById<View>(R.id.tv_collection_cancle_unpick).performClick()
        val asked = ShadowDialog.getLatestDialog()
        assertEquals("是否取消 “已取件” 标记？取消后取件图片将不做保留！", text(asked.window!!.decorView, R.id.tv_cancle_coll_content))
        // tv_cancle_coll closes the dialog without undoing; the second attempt confirms with
        // tv_sure_coll.
        asked.findViewById<View>(R.id.tv_cancle_coll).performClick()
        assertFalse(asked.isShowing)
        row(p, "13909020061").findViewById<View>(R.id.tv_collection_cancle_unpick).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_sure_coll).performClick()
        waitShown { row(p, "13909020061").findViewById<View>(R.id.btn_collection).isShown }
        assertEquals("取消取件标记成功", ShadowToast.getTextOfLatestToast())
        // After the undo, the third counter goes back from 0 to 1.
        waitShown { counts(screen) == listOf("1", "0", "1") }
    }

    @Test
    fun viewPickupPhoto() {
        login("13700020007")
        send(0, "13909020071")
        val screen = open()
        val p = page(screen)
        waitShown { rows(p).size == 1 }
        // A 60 by 40 blue bitmap, sent as base64; the viewer must show it at that size with a
        // strongly blue pixel at 30, 20.
        val photo = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888)
        photo.setPixels(IntArray(60 * 40) { Color.BLUE }, 0, 60, 0, 0, 60, 40)
        pick(notifyItemId(p, "13909020071"), BitmapChangeUtils.bitmapToBase64(photo))
        p.findViewById<SmartRefreshLayout>(R.id.collection_refreshLayout).autoRefresh()
        waitShown { row(p, "13909020071").findViewById<View>(R.id.iv_collection_take_picture).isShown }

        row(p, "13909020071").findViewById<View>(R.id.iv_collection_take_picture).performClick()
        val shown = Robolectric.buildActivity(CollectionFindPickActivity::class.java, nextStartedActivity()).setup().get()
        val image = shown.findViewById<ImageView>(R.id.iv_collection_find_pic)
        waitShown { image.drawable is BitmapDrawable }
        val bitmap = (image.drawable as BitmapDrawable).bitmap
        assertEquals(listOf(60, 40), listOf(bitmap.width, bitmap.height))
        assertTrue(Color.blue(bitmap.getPixel(30, 20)) > 200)
        // The pick time must start with today's date in yyyy-MM-dd, formatted in the default time
        // zone.
        assertTrue(text(shown.window.decorView, R.id.tv_pick_time).startsWith(SimpleDateFormat("yyyy-MM-dd").format(Date())))

        // With the evidence value E0 the lookup fails, and the viewer shows the error toast
        // checked below.
        CollectionFindPickActivity.start(shown, "E0")
        Robolectric.buildActivity(CollectionFindPickActivity::class.java, nextStartedActivity()).setup()
        waitShown { ShadowToast.getTextOfLatestToast() == "服务器异常" }
    }

    @Test
    fun deliveryDetailsInTimeOrder() {
        login("13700020008")
        send(0, "13909020081")
        val screen = open()
        val p = page(screen)
        waitShown { rows(p).size == 1 }
        // Sleeps just over a second so the resend's time differs from the original send's, which
        // gives the detail list a definite order.
        Thread.sleep(1100)
        var resent: Result<ResendForStyleModel>? = null
        vm.resendForStyleData.observeForever { resent = it }
        // Resends with style 1 to a new number; the details then list the original SMS delivery
        // first and the call delivery to the new number second.
        vm.resendForStyle(ResendForStyleModelRequest("http://api.sample-host.example/api/notify/v1.2.2/resend", notifyItemId(p, "13909020081"), "13909020089", 1))
        waitShown { resent != null }
        p.findViewById<SmartRefreshLayout>(R.id.collection_refreshLayout).autoRefresh()
        // After the resend, the list holds a single row, for the new number.
        waitShown { rows(p).map { text(it, R.id.tv_collection_phone) } == listOf("139 0902 0089") }

        row(p, "13909020089").findViewById<View>(R.id.tv_tatil_look).performClick()
        waitShown { ShadowDialog.getLatestDialog() is CollectionDetailShowDialog }
        val details = ShadowDialog.getLatestDialog().window!!.decorView
        assertEquals("【云鸽】包裹SF0081已到，取件码10081，电话13700020008", text(details, R.id.tv_notifity_content))
        val list = details.findViewById<RecyclerView>(R.id.recycler_view_detail)
        // Given a fixed size so the detail RecyclerView creates its rows as children.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 2000)
        assertEquals(listOf("短信发送成功 139-0902-0081", "云呼发送成功 139-0902-0089"),
            (0 until list.childCount).map { text(list.getChildAt(it), R.id.tv_detial_content) + " " + text(list.getChildAt(it), R.id.tvDetailcPhone) })

        // With an unusable authorization value, the next detail request goes to the login screen
        // and clears the logged-in user.
        GlobalUtil.AUTHORIZATION = "expired"
        row(p, "13909020089").findViewById<View>(R.id.tv_tatil_look).performClick()
        assertEquals(UserLoginActivity::class.java.name, nextStartedActivity().component!!.className)
        waitShown { GlobalUtil.LOGGED_IN_USER == null }
    }

    @Test
    fun resendOneNoticeBySmsAndCallToAnEditedNumber() {
        login("13700020009")
        send(0, "13909020091")
        val screen = open()
        val p = page(screen)
        waitShown { rows(p).size == 1 }
        row(p, "13909020091").findViewById<View>(R.id.tvRedend).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        val number = dialog.findViewById<EditText>(R.id.editResendInputNum)
        assertEquals("139 0902 0091", number.text.toString())
        assertEquals("【云鸽】包裹SF0091已到，取件码10091，电话13700020009", text(dialog.window!!.decorView, R.id.tvResendNotificationContent))
        // A seven-digit number is refused with a toast, and the dialog stays open.
        number.setText("1390902")
        dialog.findViewById<View>(R.id.btnResendOK).performClick()
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast())
        assertTrue(dialog.isShowing)

        // The field regroups the digits as they are set, giving 139 0902 0099.
        number.setText("13909020099")
        assertEquals("139 0902 0099", number.text.toString())
        // tvResendStyleOfCall adds the call channel, so the new row shows both an SMS state and a
        // call state.
        dialog.findViewById<View>(R.id.tvResendStyleOfCall).performClick()
        dialog.findViewById<View>(R.id.btnResendOK).performClick()
        assertFalse(dialog.isShowing)
        waitShown { rows(p).any { text(it, R.id.tv_collection_phone) == "139 0902 0099" } }
        val resent = row(p, "13909020099")
        assertEquals(listOf("短信发送成功", "云呼发送成功"), listOf(text(resent, R.id.tv_notific_state), text(resent, R.id.tv_call_content)))
        assertEquals("重发", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun batchResendOfSelectedNotices() {
        login("13700020002")
        send(0, "13909020021", "13909020022")
        val screen = open()
        val p = page(screen)
        waitShown { rows(p).size == 2 }
        val ids = listOf("13909020021", "13909020022").map { notifyItemId(p, it) }
        p.findViewById<View>(R.id.btn_collection_resend).performClick()
        assertTrue(row(p, "13909020021").findViewById<View>(R.id.iv_choice_item).isShown)
        // With nothing selected, the batch resend only shows a toast.
        p.findViewById<View>(R.id.btn_resend_all).performClick()
        assertEquals("请选择重发的数据", ShadowToast.getTextOfLatestToast())

        p.findViewById<View>(R.id.ll_resend_all).performClick()
        p.findViewById<View>(R.id.btn_resend_all).performClick()
        val confirm = ShadowDialog.getLatestDialog()
        assertEquals("将对选中的2个号码重新发送短信进行催件，短信内容与原内容保持一致~", text(confirm.window!!.decorView, R.id.tv_cancle_coll_content))
        confirm.findViewById<View>(R.id.tv_sure_coll).performClick()
        waitShown { ShadowToast.getTextOfLatestToast() == "重发催件成功" }
        assertFalse(p.findViewById<View>(R.id.inl_resend_all).isShown)
        // Each of the two notices then has two deliveries: the original and the resend.
        assertEquals(listOf(2, 2), ids.map { deliveries(it).size })
    }

    @Test
    fun callRecipientAfterConfirming() {
        // CALL_PHONE is granted so the positive button can start ACTION_CALL directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE)
        login("13700020010")
        send(0, "13909020101")
        val screen = open()
        val p = page(screen)
        waitShown { rows(p).size == 1 }
        row(p, "13909020101").findViewById<View>(R.id.iv_collection_call).performClick()
        // The negative button starts nothing, so the queue of started activities stays empty.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)

        row(p, "13909020101").findViewById<View>(R.id.iv_collection_call).performClick()
        val ask = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("确定使用系统号码呼叫吗？", shadowOf(ask).message.toString())
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        val call = nextStartedActivity()
        assertEquals(Intent.ACTION_CALL, call.action)
        // The tel: URI carries the raw digits, not the spaced display form.
        assertEquals("tel:13909020101", call.dataString)
    }
}
