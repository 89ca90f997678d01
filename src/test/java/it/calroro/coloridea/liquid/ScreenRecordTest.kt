/*
 * Covers the screen recording flow of the liquid MainActivity. The record button on the tools
 * sheet asks for screen-capture consent, and the test answers with a result. If consent is given,
 * RecordService is started and built from the intent the activity sent. The test then inspects the
 * service's foreground notification, its MediaRecorder, and its receiver for screen-off
 * broadcasts. consentData fakes the projection that a device would return, using a dynamic proxy
 * behind a Binder. Stopping the recording is checked through the toggle button.
 */
package it.calroro.coloridea.liquid

import android.app.Activity
import android.app.ActivityManager
import android.app.Notification
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ServiceInfo
import android.media.MediaRecorder
import android.media.projection.IMediaProjection
import android.media.projection.MediaProjectionManager
import android.os.Binder
import android.os.Bundle
import android.os.IInterface
import android.os.Looper
import android.util.DisplayMetrics
import android.view.View
import android.widget.RelativeLayout
import it.calroro.coloridea.R
import it.calroro.coloridea.giveMediaInfo
import it.calroro.coloridea.liquid_section.MainActivity
import it.calroro.coloridea.utils.RecordService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaRecorder
import org.robolectric.shadows.ShadowToast
import java.lang.reflect.Proxy

/** The liquid screen's record button: consent, RecordService in the foreground, and the stop. */
@RunWith(RobolectricTestRunner::class)
class ScreenRecordTest {

    private lateinit var act: MainActivity
    private val app = RuntimeEnvironment.getApplication()
    /**
     * These three controls have to be hidden while recording and shown again once recording stops.
     */
    private val controls = intArrayOf(R.id.exit, R.id.toolsButton, R.id.palette)

    @Before
    fun open() {
        giveMediaInfo()
        act = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    private fun visible(id: Int) = act.findViewById<View>(id).visibility == View.VISIBLE

    /** The sheet's record button (android:onClick="REC"), then the consent screen answers. */
    private fun recordAndAnswer(result: Int, data: Intent?) {
        act.findViewById<View>(R.id.toolsButton).performClick()
        val found = ArrayList<View>()
        ShadowDialog.getLatestDialog().window!!.decorView
            .findViewsWithText(found, act.getString(R.string.lbl_record), View.FIND_VIEWS_WITH_TEXT)
        found.single().performClick()
        // The activity should ask for consent with startActivityForResult. The intent is compared
        // with the one MediaProjectionManager builds, by component.
        val asked = shadowOf(act).nextStartedActivityForResult
        val consent = act.getSystemService(MediaProjectionManager::class.java).createScreenCaptureIntent()
        assertEquals(consent.component, asked.intent.component)
        // receiveResult hands the answer to the activity's onActivityResult, using the request
        // code of the intent it started.
        shadowOf(act).receiveResult(asked.intent, result, data)
    }

    /**
     * What the consent screen hands back on a device: the projection's binder in the extras. As on
     * Android 14, a projection once stopped refuses to start again.
     */
    private fun consentData(): Intent {
        val binder = Binder()
        // The proxy's calls share this flag, so a stop changes how a later start answers.
        var stopped = false
        val projection = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IMediaProjection::class.java)) { _, m, _ ->
            if (m.name == "stop") stopped = true
            if (m.name == "start" && stopped) throw SecurityException("Don't re-use the resultData")
            // Methods that return a primitive get false or 0, because returning null from a proxy
            // for a primitive type throws on unboxing.
            when (m.returnType) {
                Boolean::class.javaPrimitiveType -> false
                Int::class.javaPrimitiveType -> 0
                // Calls that return an IBinder, such as asBinder, get back the same binder that
                // carries the proxy.
                android.os.IBinder::class.java -> binder
                else -> null
            }
        }
        // attachInterface under the IMediaProjection descriptor lets a same-process asInterface
        // lookup on the binder return the proxy itself.
        binder.attachInterface(projection as IInterface, "android.media.projection.IMediaProjection")
        // The binder goes into the extras under the projection key, as in the data a real consent
        // screen would return.
        return Intent().putExtras(Bundle().apply { putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", binder) })
    }

    /** Creates and starts the service as the system does, and lets its background looper run. */
    private fun startService(start: Intent) =
        Robolectric.buildService(RecordService::class.java, start).create().startCommand(0, 1).also {
            // The service may post work to its own looper thread, so every looper except the main
            // one is drained.
            ShadowLooper.getAllLoopers().filter { it != Looper.getMainLooper() }.forEach { shadowOf(it).idle() }
        }

    private fun recorderOf(service: RecordService) =
        RecordService::class.java.getDeclaredField("mMediaRecorder").apply { isAccessible = true }.get(service) as MediaRecorder

    /**
     * Counts registered receivers whose filter includes SCREEN_OFF. The count should be 1 while
     * recording and 0 after destroy.
     */
    private fun screenReceivers() = shadowOf(app).registeredReceivers.count { it.intentFilter.hasAction(Intent.ACTION_SCREEN_OFF) }

    @Test
    fun consentGivenRecordsInTheForegroundUntilTheSecondTap() {
        recordAndAnswer(Activity.RESULT_OK, consentData())
        val start = shadowOf(act).nextStartedService
        assertEquals(RecordService::class.java.name, start.component!!.className)
        // The consent result code is passed on to the service as the "resultcode" extra.
        assertEquals(Activity.RESULT_OK, start.getIntExtra("resultcode", 0))
        controls.forEach { assertTrue(!visible(it)) }
        assertTrue(visible(R.id.toggle))
        val rules = (act.findViewById<View>(R.id.toggle).layoutParams as RelativeLayout.LayoutParams).rules
        // Rule values are 0 when a rule is absent, so nonzero here means the toggle is pinned to
        // the bottom-right corner and not placed beside another view.
        assertTrue(rules[RelativeLayout.ALIGN_PARENT_BOTTOM] != 0 && rules[RelativeLayout.ALIGN_PARENT_RIGHT] != 0)
        assertEquals(0, rules[RelativeLayout.RIGHT_OF])

        val sc = startService(start)
        val service = sc.get()
        val note = shadowOf(service).lastForegroundNotification
        assertEquals(app.getString(R.string.app_name), note.extras.getString(Notification.EXTRA_TITLE))
        assertEquals(app.getString(R.string.rec_screen_push), note.extras.getString(Notification.EXTRA_TEXT))
        assertEquals(R.mipmap.ic_launcher, note.smallIcon.resId)
        assertEquals(ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION, service.foregroundServiceType)
        assertEquals(1, screenReceivers())
        val rec = shadowOf(recorderOf(service))
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, rec.state)
        // outputPath is also the failure message, so a mismatch shows the actual path.
        assertTrue(rec.outputPath, rec.outputPath.matches(Regex(".*/Movies/ColorIdea_\\d+\\.mp4")))
        val size = DisplayMetrics().also { act.windowManager.defaultDisplay.getRealMetrics(it) }
        // All five settings are compared as one list, so a single failure shows every value. The
        // video size must match the display's real metrics.
        assertEquals(listOf(MediaRecorder.VideoSource.SURFACE, MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264, size.widthPixels, size.heightPixels),
            listOf(rec.videoSource, rec.outputFormat, rec.videoEncoder, rec.videoWidth, rec.videoHeight))

        // The device lists the running service; the second tap stops it.
        shadowOf(act.getSystemService(ActivityManager::class.java)).setServices(listOf(
            ActivityManager.RunningServiceInfo().apply { this.service = ComponentName(act, RecordService::class.java) }))
        // With the service shown as running, this second tap stops it instead of asking for
        // consent again.
        act.findViewById<View>(R.id.toggle).performClick()
        assertEquals(RecordService::class.java.name, shadowOf(act).nextStoppedService.component!!.className)
        assertEquals(act.getString(R.string.VideoSavedToast), ShadowToast.getTextOfLatestToast())
        controls.forEach { assertTrue(visible(it)) }
        // Destroying the service has to release the recorder and unregister the screen receiver.
        sc.destroy()
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, rec.state)
        assertEquals(0, screenReceivers())
    }

    @Test
    fun screenOnAfterScreenOffWithTheUsedConsentEndsTheService() {
        recordAndAnswer(Activity.RESULT_OK, consentData())
        val sc = startService(shadowOf(act).nextStartedService)
        // After SCREEN_OFF and then SCREEN_ON, the fake projection refuses to start again after a
        // stop. The test expects that refusal to end the service through stopSelf.
        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_OFF))
        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_ON))
        // Broadcasts are delivered on the main looper, so they only arrive once it runs.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(shadowOf(sc.get()).isStoppedBySelf)
    }

    @Test
    fun consentRefusedSaysSoAndKeepsTheControls() {
        // A refused consent comes back as RESULT_CANCELED with null data.
        recordAndAnswer(Activity.RESULT_CANCELED, null)
        assertEquals(act.getString(R.string.screenCastPermissionDenied), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(act).nextStartedService)
        controls.forEach { assertTrue(visible(it)) }
        assertTrue(!visible(R.id.toggle))
    }

    @Test
    fun startWithoutTheExtrasThrows() {
        // The intent has no resultcode or projection extras. startCommand is expected to fail with
        // IllegalStateException rather than carry on.
        val sc = Robolectric.buildService(RecordService::class.java, Intent(app, RecordService::class.java)).create()
        assertThrows(IllegalStateException::class.java) { sc.startCommand(0, 1) }
    }
}
