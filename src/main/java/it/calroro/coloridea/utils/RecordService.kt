/*
 * Records the device screen to an MPEG-4 file in the public Movies folder while running as a
 * foreground service. The caller passes the screen-capture consent result under the two EXTRA
 * keys. onStartCommand stores it and posts a message to a background handler thread, which calls
 * startRecording to connect a MediaRecorder surface to a virtual display from the MediaProjection.
 * A receiver stops recording when the screen goes off and starts a new file when it comes on.
 * onDestroy releases the recorder objects, unregisters the receiver and ends the thread.
 */
package it.calroro.coloridea.utils

import android.annotation.TargetApi
import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ServiceInfo
import android.hardware.display.DisplayManager
import android.hardware.display.VirtualDisplay
import android.media.MediaRecorder
import android.media.projection.MediaProjection
import android.media.projection.MediaProjectionManager
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.HandlerThread
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.Process
import android.util.DisplayMetrics
import android.util.Log
import android.view.WindowManager
import androidx.annotation.RequiresApi
import it.calroro.coloridea.R
import java.io.IOException

@RequiresApi(18)
class RecordService : Service() {
    private var mMediaProjection: MediaProjection? = null
    private var mMediaRecorder: MediaRecorder? = null
    private var mVirtualDisplay: VirtualDisplay? = null
    /**
     * resultCode and data are written by onStartCommand and read later by the handler and the
     * screen receiver, so they always hold the latest consent.
     */
    private var resultCode = 0
    private var data: Intent? = null
    private var mServiceHandler: ServiceHandler? = null
    private var mScreenStateReceiver: BroadcastReceiver? = null
    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    @TargetApi(Build.VERSION_CODES.Q)
    override fun onCreate() {
        Log.e("DATARECORDER", "SERVICE IN CREATE")

        // Notification channels exist only from Android O, and the notification below must name
        // this channel there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val nm = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            nm.createNotificationChannel(
                NewApiCalls.createNotificationChannel(
                    "notification_id",
                    "notification_name",
                    NotificationManager.IMPORTANCE_LOW
                )
            )
        }
        val ris = Intent(this, RecordService::class.java)
        val pendingIntent: PendingIntent? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PendingIntent.getActivity(
                this,
                0,
                ris,
                PendingIntent.FLAG_IMMUTABLE
            ) // API >= 23
        } else {
            PendingIntent.getActivity(
                this,
                0,
                ris,
                PendingIntent.FLAG_IMMUTABLE
            )
        }
        val builder: Notification.Builder = Notification.Builder(this)
            .setContentTitle(resources.getString(R.string.app_name))
            .setContentText(getString(R.string.rec_screen_push))
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentIntent(pendingIntent)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId("notification_id")
        }
        val notify = builder.build()
        // From Android Q the foreground service has to declare the media projection type, and it
        // must already be in the foreground before getMediaProjection is called in startRecording.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

            Log.d("DATARECORDER", "startForeground");
            NewApiCalls.startForeground(
                this,
                ONGOING_NOTIFICATION_ID,
            notify,
                    ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION
        )

    } else {

        Log.d("DATARECORDER", "startForeground OLD");
        startForeground(ONGOING_NOTIFICATION_ID, notify)
    }
        mScreenStateReceiver = MyBroadcastReceiver()
        val filter = IntentFilter()
        filter.addAction(Intent.ACTION_SCREEN_ON)
        filter.addAction(Intent.ACTION_SCREEN_OFF)
        filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED)
        registerReceiver(mScreenStateReceiver, filter)
        // Recording setup runs on this background thread rather than on the main thread that
        // delivers onStartCommand.
        val thread = HandlerThread("ServiceStartArguments", Process.THREAD_PRIORITY_BACKGROUND)
        thread.start()
        val serviceLooper = thread.looper
        mServiceHandler = ServiceHandler(serviceLooper)
    }

    private inner class ServiceHandler(looper: Looper) : Handler(looper) {
        override fun handleMessage(msg: Message) {
            // Activity.RESULT_OK is -1, so only a granted consent starts recording; the missing or
            // cancelled value 0 has already been rejected in onStartCommand.
            if (resultCode == Activity.RESULT_OK) {
                startRecording(resultCode, data)
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.Q)
    override fun onStartCommand(ris: Intent, flags: Int, startId: Int): Int {
        Log.d(TAG, "Starting recording service")
        resultCode = ris.getIntExtra(EXTRA_RESULT_CODE, 0)
        data = ris.getParcelableExtra(EXTRA_DATA)
        // Without a consent result no projection can be created, so the service fails at once
        // rather than running in the foreground with nothing to record.
        if (resultCode == 0 || data == null) {
            throw IllegalStateException("Result code or data missing.")
        }
        val ms = mServiceHandler!!.obtainMessage()
        ms.arg1 = startId
        mServiceHandler?.sendMessage(ms)
        // If the process is killed, the system restarts the service and delivers the same intent
        // again, so the stored consent is read once more.
        return START_REDELIVER_INTENT
    }


    companion object {
        /**
         * The caller must put the consent result code as an int under EXTRA_RESULT_CODE and the
         * consent Intent as a Parcelable under EXTRA_DATA.
         */
        const val EXTRA_RESULT_CODE = "resultcode" //$NON-NLS-1$
        const val EXTRA_DATA = "data" //$NON-NLS-1$
        /**
         * startForeground does not accept an id of 0.
         */
        private const val ONGOING_NOTIFICATION_ID = 23
        private const val TAG = "RECORDERSERVICE"
    }

    private fun startRecording(resultCode: Int, data: Intent?) {
        val mpm = this.applicationContext.getSystemService(MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
        mMediaRecorder = MediaRecorder()
        val metrics = DisplayMetrics()
        (this.applicationContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
            .getRealMetrics(metrics)
        val mScreenDensity = metrics.densityDpi
        val mDisplayWidth = metrics.widthPixels
        val mDisplayHeight = metrics.heightPixels
        // MediaRecorder needs this order: source, then output format, then encoder, rate and size
        // settings and the file, and prepare after all of them.
        mMediaRecorder!!.setVideoSource(MediaRecorder.VideoSource.SURFACE)
        mMediaRecorder!!.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
        mMediaRecorder!!.setVideoEncoder(MediaRecorder.VideoEncoder.H264)
        // 8,000,000 bits per second is 8 Mbit/s of H.264 at 15 frames per second.
        mMediaRecorder!!.setVideoEncodingBitRate(8000000)
        mMediaRecorder!!.setVideoFrameRate(15)
        mMediaRecorder!!.setVideoSize(mDisplayWidth, mDisplayHeight)
        // The millisecond timestamp gives each start, including each screen-on restart, its own
        // file, such as ColorIdea_1700000000000.mp4.
        mMediaRecorder!!.setOutputFile(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES)
                .absolutePath + "/ColorIdea_" + System.currentTimeMillis() + ".mp4"
        )
        try {
            mMediaRecorder?.prepare()
            mMediaProjection = mpm.getMediaProjection(resultCode, data!!)
            // From Android 14 (target 34) createVirtualDisplay throws unless a callback is registered.
            mMediaProjection?.registerCallback(object : MediaProjection.Callback() {}, null)
            // The recorder's input surface is only available after prepare; the virtual display
            // renders the screen into it.
            val surface = mMediaRecorder?.surface
            mVirtualDisplay = mMediaProjection?.createVirtualDisplay(
                "MainActivity",
                mDisplayWidth,
                mDisplayHeight,
                mScreenDensity,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_PRESENTATION,
                surface,
                null,
                null
            )
            mMediaRecorder?.start()
            Log.v(TAG, "Started recording")
        } catch (e: IllegalStateException) {
            e.printStackTrace()
            stopSelf()
        } catch (e: IOException) {
            e.printStackTrace()
            stopSelf()
        } catch (e: SecurityException) {
            // A consent can start one capture only; screen on after screen off ends the service.
            e.printStackTrace()
            stopSelf()
        }

    }

    /**
     * Each release step has its own try, so one that throws still lets the remaining objects be
     * stopped or released. For example, MediaRecorder.stop throws when no frames were recorded.
     */
    private fun stopRecording() {
        Log.v(TAG, "END recording")
        try {
            mMediaRecorder?.stop()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            mMediaProjection?.stop()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            mMediaRecorder?.release()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            mVirtualDisplay?.release()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDestroy() {
        stopRecording()
        unregisterReceiver(mScreenStateReceiver)
        // quitSafely lets messages already queued finish before the handler thread ends.
        mServiceHandler?.looper?.quitSafely()
        stopSelf()
        Log.v(TAG, "Recorder service stopped")
    }

    inner class MyBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                // Configuration changes are received but ignored, so recording continues at the
                // size it started with.
                Intent.ACTION_CONFIGURATION_CHANGED -> {
                }
                // Screen-off and screen-on are delivered on the main thread, so these stop and
                // start calls run there, not on the handler thread.
                Intent.ACTION_SCREEN_OFF -> stopRecording()
                // the service's result code, not this receiver's own broadcast result code
                Intent.ACTION_SCREEN_ON -> startRecording(this@RecordService.resultCode, data)
            }
        }
    }
}
