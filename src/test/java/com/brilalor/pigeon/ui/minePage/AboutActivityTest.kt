/*
 * Exercises update checks. About shows its version and reports no update. An optional newer
 * version offers a download: it opens system app details while the download provider is disabled,
 * and otherwise queues a DownloadManager request. A forced version prompts at MainActivity start
 * and goes to an installed store app, or downloads when none is installed. setLatestVersion sets
 * what the check returns, and the @After call clears it for other tests.
 */
package com.brilalor.pigeon.ui.minePage

import android.app.Dialog
import android.app.DownloadManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import backend.PigeonBackend
import com.brilalor.pigeon.AppTest
import com.brilalor.pigeon.R
import com.brilalor.pigeon.ui.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class AboutActivityTest : AppTest() {

    /**
     * Package of the system download provider, which each test installs itself.
     */
    private val downloads = "com.android.providers.downloads"

    @After
    fun withdrawVersion() = PigeonBackend.setLatestVersion(null, null, 0, null)

    @Test
    fun aboutShowsVersionAndSaysLatest() {
        val about = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        assertEquals("1.2.3", about.findViewById<TextView>(R.id.version_label).text.toString())
        assertEquals("版本类型：online", about.findViewById<TextView>(R.id.tv_version_type).text.toString())

        about.findViewById<View>(R.id.check_update_btn).performClick()
        assertEquals("当前已是最新版本无需更新", message(nextDialog()))
    }

    @Test
    fun newerVersionDownloadsOrOpensDisabledDownloader() {
        PigeonBackend.setLatestVersion("1.3.0", "http://downloads.example/pigeon-1.3.0.apk", 0, "修复发送失败的问题")
        install(downloads)
        val app = RuntimeEnvironment.getApplication()
        // The provider is disabled and an app-details screen is made resolvable, so the app can
        // send the user there instead of downloading.
        app.packageManager.setApplicationEnabledSetting(downloads, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0)
        val settings = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:$downloads"))
        shadowOf(app.packageManager).addResolveInfoForIntent(settings, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "com.android.settings"; name = "AppDetails" }
        })
        val about = Robolectric.buildActivity(AboutActivity::class.java).setup().get()

        about.findViewById<View>(R.id.check_update_btn).performClick()
        var offer = nextDialog() as AlertDialog
        assertEquals("修复发送失败的问题", message(offer))
        // Accepting opens that package's details screen and queues no download.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val opened = nextStartedActivity()
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, opened.action)
        assertEquals("package:$downloads", opened.dataString)
        assertEquals(0, shadowOf(downloadManager()).requestCount)

        // Once the provider is re-enabled, a second check must show a new dialog object, and
        // accepting it then queues the download.
        app.packageManager.setApplicationEnabledSetting(downloads, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 0)
        about.findViewById<View>(R.id.check_update_btn).performClick()
        offer = nextDialog(offer) as AlertDialog
        assertEquals("云鸽又更新咯！", offer.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val request = shadowOf(download())
        assertEquals("http://downloads.example/pigeon-1.3.0.apk", request.uri.toString())
        assertEquals("云鸽", request.title.toString())
    }

    @Test
    fun startAndMineVersionRowForceTheUpdate() {
        // With third argument 1, the prompt shows no negative button and cannot be cancelled, both
        // at start and from the mine page.
        PigeonBackend.setLatestVersion("2.0", "http://downloads.example/pigeon-2.0.apk", 1, "必须更新后才能发送")
        install(downloads)
        // An installed store app makes accepting go to the store.
        install("com.xiaomi.market")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val onStart = nextDialog() as AlertDialog
        assertEquals("必须更新后才能发送", message(onStart))
        assertFalse(onStart.getButton(DialogInterface.BUTTON_NEGATIVE).isShown)
        assertFalse(shadowOf(onStart).isCancelable)
        onStart.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val store = nextStartedActivity()
        assertEquals("com.xiaomi.market", store.`package`)
        assertEquals("market://details?id=com.brilalor.pigeon", store.dataString)

        // With the store removed, the same forced offer from the mine page's version row downloads
        // instead.
        shadowOf(RuntimeEnvironment.getApplication().packageManager).removePackage("com.xiaomi.market")
        main.findViewById<View>(R.id.mineBtnPage).performClick()
        waitUntil { main.hasText("系统版本") }
        main.viewWithText("系统版本").tap()
        val offer = nextDialog(onStart) as AlertDialog
        assertFalse(offer.getButton(DialogInterface.BUTTON_NEGATIVE).isShown)
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals("http://downloads.example/pigeon-2.0.apk", shadowOf(download()).uri.toString())
    }

    private fun downloadManager() =
        RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager

    /** The download the app handed to the system download manager, once it has. */
    private fun download(): DownloadManager.Request {
        // Only the first queued request is returned.
        waitUntil { shadowOf(downloadManager()).requestCount > 0 }
        return shadowOf(downloadManager()).getRequest(0)
    }

    private fun install(pkg: String) = shadowOf(RuntimeEnvironment.getApplication().packageManager).installPackage(
        PackageInfo().apply { packageName = pkg; applicationInfo = ApplicationInfo().apply { packageName = pkg } }
    )

    /** The next dialog shown after before. */
    private fun nextDialog(before: Dialog? = null): Dialog {
        // The latest dialog counts only if it is showing and is not the same object as before, so
        // a dialog reused and shown again would not count.
        waitUntil { ShadowDialog.getLatestDialog().let { it != null && it !== before && it.isShowing } }
        return ShadowDialog.getLatestDialog()
    }

    /**
     * Reads the standard message view by its platform id.
     */
    private fun message(dialog: Dialog) = dialog.findViewById<TextView>(android.R.id.message).text.toString()
}
