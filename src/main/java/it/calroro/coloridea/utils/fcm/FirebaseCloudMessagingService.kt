package it.calroro.coloridea.utils.fcm

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.RingtoneManager
import android.preference.PreferenceManager
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import it.calroro.coloridea.R
import it.calroro.coloridea.main.SplashScreen

import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.Random

/**
 * FirebaseCloudMessagingService handles incoming FCM messages and refreshed tokens.
 */
class FirebaseCloudMessagingService : FirebaseMessagingService() {

    private var title: String? = null
    private var sharedPreferences: SharedPreferences? = null

    /**
     * Called when a new token is generated. Saves the token to SharedPreferences.
     *
     * @param token The new token.
     */
    override fun onNewToken(token: String) {
        Log.d("FCMService", "Refreshed token: $token")
        // A token can arrive before any message, so the preferences are fetched here too.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)
        val editor = sharedPreferences?.edit()
        editor?.putString("userToken", token)?.apply()
    }

    /**
     * Called when a message is received. Extracts the notification and displays it,
     * unless the data payload marks the message with type 1.
     *
     * @param remoteMessage The remote message containing the notification data.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        val builder: NotificationCompat.Builder? = if (remoteMessage.data.isNotEmpty()) {
                try {
                        // A missing "type" key or a non-numeric value throws and is caught, so no
                        // notification is shown; type 1 is deliberately silent.
                        if (remoteMessage.data["type"]!!.toInt() != 1) {
                                // A message without a notification part throws here and is
                                // likewise dropped.
                                buildNotification(remoteMessage.notification!!.body)
                        } else {
                                null
                        }
                } catch (e: Exception) {
                        null
                }
        }else try {
                buildNotification(remoteMessage.notification!!.body)
        }catch(e: Exception){
                e.printStackTrace()
                null
        }

        // nextInt(8999) gives 0..8998, so ids fall in 1000..9998; distinct ids usually keep
        // earlier notifications from being replaced, though repeats can happen.
        val notificationId = Random().nextInt(8999) + 1000

        builder?.let {
            try {
                // Failures while building or posting are logged and the message is dropped.
                notificationManager.notify(notificationId, it.build())
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Creates a notification builder for the provided message body.
     *
     * @param messageBody The content of the notification.
     *
     * @return The configured notification builder.
     */
    private fun buildNotification(messageBody: String?): NotificationCompat.Builder {
        val intent = Intent(this, SplashScreen::class.java).apply {
            // If SplashScreen is already in the task, the activities above it are closed.
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }

        val pendingIntent = PendingIntent.getActivity(
            this,
            0,
            intent,
            PendingIntent.FLAG_ONE_SHOT
        )

        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

        return NotificationCompat.Builder(this).apply {
            setLargeIcon(BitmapFactory.decodeResource(applicationContext.resources, R.mipmap.ic_launcher))
            setSmallIcon(R.mipmap.ic_launcher)
            setColor(ContextCompat.getColor(this@FirebaseCloudMessagingService, R.color.primary))
            setContentTitle(getString(R.string.app_name))
            setContentText(messageBody)
            setAutoCancel(true)
            setSound(defaultSoundUri)
            setContentIntent(pendingIntent)
        }
    }

    /**
     * Loads a bitmap image from a given URL.
     *
     * @param imageUrl The URL of the image.
     *
     * @return The decoded Bitmap or null on failure.
     */
    private fun loadBitmapFromUrl(imageUrl: String): Bitmap? {
        return try {
            // Any failure, including network or decode errors, returns null.
            val inputStream = URL(imageUrl).openConnection().getInputStream()
            inputStream.use { BitmapFactory.decodeStream(it) }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    companion object {

        private const val TAG = "FirebaseMsgService"

        /**
         * Gets a Bitmap from the URL.
         *
         * @param src The image URL.
         * @return The Bitmap or null on failure.
         */
        fun getBitmapFromURL(src: String?): Bitmap? {
            // A null or malformed src makes URL throw MalformedURLException, an IOException, so
            // the result is null; other exceptions propagate.
            return try {
                val url = URL(src)
                val connection = url.openConnection() as HttpURLConnection
                with(connection) {
                    doInput = true
                    connect()
                }
                val input: InputStream = connection.inputStream
                input.use { BitmapFactory.decodeStream(it) }
            } catch (e: IOException) {
                null
            }
        }
    }
}
