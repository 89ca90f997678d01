/*
 * Delivers hand-built RemoteMessage bundles straight to FirebaseCloudMessagingService and reads
 * what the app's NotificationManager then holds. The helper receive fills a bundle, starts a fresh
 * service for each call and returns every notification posted so far. The list adds up within a
 * single test, so when one test calls receive twice, the second count only means something if the
 * first call posted nothing. The other tests check that the manifest routes messaging events to
 * the service and that a token is stored in the default preferences.
 */
package it.calroro.coloridea.fcm

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager
import com.google.firebase.messaging.RemoteMessage
import it.calroro.coloridea.main.SplashScreen
import it.calroro.coloridea.utils.fcm.FirebaseCloudMessagingService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FirebaseCloudMessagingServiceTest {

    /**
     * notification decides whether the message carries a notification part. type, when not null,
     * becomes the "type" data entry that decides whether a notification is posted.
     */
    private fun receive(notification: Boolean, type: String? = null): List<android.app.Notification> {
        val bundle = Bundle()
        if (notification) {
            // These two keys give the RemoteMessage a notification part with a body. Without them
            // the message carries only data.
            bundle.putString("gcm.n.e", "1")
            bundle.putString("gcm.notification.body", "New pictures to colour")
        }
        // When type is null, no data entry is added at all, which is different from an entry with
        // an empty value.
        type?.let { bundle.putString("type", it) }
        // setupService creates the service and runs its onCreate before onMessageReceived is
        // called, as the system would do.
        Robolectric.setupService(FirebaseCloudMessagingService::class.java)
            .onMessageReceived(RemoteMessage(bundle))
        val manager = RuntimeEnvironment.getApplication()
            .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // allNotifications holds every notification posted through this manager in the current
        // test, not only those from this call.
        return shadowOf(manager).allNotifications
    }

    @Test
    fun manifestHandsMessagingEventsToTheService() {
        val app = RuntimeEnvironment.getApplication()
        // Setting the package limits the query to this app's own services. single() then fails if
        // no service, or more than one, declares the action.
        val event = Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.packageName)
        val found = app.packageManager.queryIntentServices(event, 0)
        assertEquals(FirebaseCloudMessagingService::class.java.name, found.single().serviceInfo.name)
    }

    @Test
    fun aTokenBeforeAnyMessageIsSaved() {
        // Nothing is received before the token arrives, so storing the token must not depend on an
        // earlier message.
        Robolectric.setupService(FirebaseCloudMessagingService::class.java).onNewToken("token-1")
        val prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
        assertEquals("token-1", prefs.getString("userToken", null))
    }

    @Test
    fun plainNotificationMessagePostsOneThatOpensTheSplash() {
        val posted = receive(notification = true)
        assertEquals(1, posted.size)
        val shown = shadowOf(posted[0])
        assertEquals("New pictures to colour", shown.contentText)
        // savedIntent is the Intent wrapped inside the notification's PendingIntent, meaning the
        // screen a tap would open.
        val opens = shadowOf(posted[0].contentIntent).savedIntent
        assertEquals(SplashScreen::class.java.name, opens.component!!.className)
        // The flags are masked with CLEAR_TOP. Any other flags that are set do not affect the
        // check.
        assertTrue(opens.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0)
    }

    @Test
    fun dataTypeOtherThanOnePostsOne() {
        // "2" stands for any type value other than "1". Such a message still posts exactly one
        // notification.
        assertEquals(1, receive(notification = true, type = "2").size)
    }

    @Test
    fun typeOneOrNoNotificationPartPostsNone() {
        // This first call must post nothing. Otherwise the second assertion would also count its
        // notification.
        assertEquals(0, receive(notification = true, type = "1").size)
        assertEquals(0, receive(notification = false, type = "2").size)
    }
}
