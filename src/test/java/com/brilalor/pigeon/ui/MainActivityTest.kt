/*
 * Checks the rating prompt scheduled through DialogAppraiseTipsWorker. Building MainActivity twice
 * must leave one unique work entry, and no AlertDialog may appear before the work runs. Once the
 * work is started by hand, exactly one prompt shows with the expected message, the work reaches
 * SUCCEEDED, and the positive button opens the store details link for the app's package. The test
 * installs its own WorkManagerImpl delegate, and the @After method clears it so later tests do not
 * reuse it.
 */
package com.brilalor.pigeon.ui

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Looper
import android.widget.TextView
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.brilalor.pigeon.AppTest
import com.brilalor.pigeon.utils.DialogAppraiseTipsWorker
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.UUID

class MainActivityTest : AppTest() {

    @After
    fun sharedWorkManager() = WorkManagerImpl.setDelegate(null)

    @Test
    fun ratingPromptShowsOnceAfterTheDelay() {
        freshWorkManager()
        val work = WorkManager.getInstance(RuntimeEnvironment.getApplication())
        val id = DialogAppraiseTipsWorker.showDialogWorkRequest.id
        // This first activity is built only to schedule the request a second time; the unique-work
        // count of 1 below shows that the repeat adds no entry.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // ENQUEUED means the request is waiting out its initial delay and has not run yet.
        waitUntil { work.getWorkInfoById(id).get()?.state == WorkInfo.State.ENQUEUED }
        assertEquals(1, work.getWorkInfosForUniqueWork(DialogAppraiseTipsWorker::class.java.name).get().size)

        // Even after the main looper drains, no AlertDialog may be shown while the work is still
        // pending.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, ShadowDialog.getShownDialogs().count { it is AlertDialog })

        initialDelayMet(work, id)
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val prompt = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("用得顺手的话，去应用市场给个好评吧", prompt.findViewById<TextView>(android.R.id.message).text.toString())
        assertEquals(1, ShadowDialog.getShownDialogs().count { it is AlertDialog })
        // Waiting for SUCCEEDED means the worker has finished before the button is tapped and the
        // test ends.
        waitUntil { work.getWorkInfoById(id).get()?.state == WorkInfo.State.SUCCEEDED }

        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The market: scheme with id set to the package name is the store link the positive button
        // must start.
        assertEquals("market://details?id=${main.packageName}", nextStartedActivity().dataString)
    }

    /**
     * What the system does once the initial delay has passed: it starts the work (WorkManager here
     * reads the real clock, which the test cannot move).
     */
    private fun initialDelayMet(work: WorkManager, id: UUID) = (work as WorkManagerImpl).startWork(id.toString())

    /** A WorkManager of its own for this test's app, as the app configures it. */
    private fun freshWorkManager() {
        val app = RuntimeEnvironment.getApplication()
        val config = (app as Configuration.Provider).workManagerConfiguration
        // Built from the application's own Configuration.Provider config, so this instance uses
        // the app's settings; as the delegate it is what WorkManager.getInstance returns until
        // cleared.
        WorkManagerImpl.setDelegate(WorkManagerImpl(app, config, WorkManagerTaskExecutor(config.taskExecutor), true))
    }
}
