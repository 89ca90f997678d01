/*
 * Thin pass-throughs: each method makes one platform call and returns its result unchanged, with
 * no checks of its own.
 */
package it.calroro.coloridea.utils

import android.annotation.TargetApi
import android.app.Notification
import android.app.NotificationChannel
import android.content.ComponentName
import android.content.Intent
import androidx.annotation.RequiresApi
import it.calroro.coloridea.liquid_section.MainActivity

/**
 * Holds calls that need API 26 or later, so callers reach them only behind an SDK check.
 */
@RequiresApi(26)
/** @suppress  */
object NewApiCalls {
    fun createNotificationChannel(
        channelId: String?,
        name: CharSequence?,
        importance: Int
    ): NotificationChannel {
        // Building the channel registers nothing; it still has to be passed to
        // NotificationManager.createNotificationChannel.
        return NotificationChannel(channelId, name, importance)
    }

    fun startForegroundService(mainActivity: MainActivity, ris: Intent): ComponentName? {
        // A service started this way must call startForeground soon afterwards, or the system
        // stops it.
        return mainActivity.startForegroundService(ris)
    }

    fun noop() {}

    /**
     * Passes the foreground service type with the notification; RecordService calls this only when
     * running on Q or later.
     */
    @TargetApi(33)
    fun startForeground(recordService: RecordService, id: Int, notification: Notification, serviceType: Int) {
        // serviceType is a bitmask of the foreground service types declared for the service.
        recordService.startForeground(id, notification, serviceType)
    }
}
