/*
 * Feeds Firebase messages and token updates straight into the app's messaging service and checks
 * the results. A pushed message yields a notification whose tap intent starts the main screen with
 * the pushed type and value, and the main screen then opens the matching details screen from those
 * extras. Messages are built as RemoteMessage bundles, and notifications are read from
 * Robolectric's notification manager shadow. The shared backend shows whether a new token was
 * uploaded.
 */
package com.zalrono.wow2.main

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.google.firebase.messaging.RemoteMessage
import com.zalrono.wow2.AppTest
import com.zalrono.wow2.module.attractionsDetails.view.AttractionsDetailsFragment
import com.zalrono.wow2.module.bookingDetails.view.BookingDetailsFragment
import com.zalrono.wow2.module.discountsDetails.view.DiscountsDetailsFragment
import com.zalrono.wow2.module.home.view.ScenicSpotFragment
import com.zalrono.wow2.module.main.view.NewMainActivity
import com.zalrono.wow2.service.MyFirebaseMessagingService
import com.zalrono.wow2.utils.AccountManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class PushTest : AppTest() {
    /**
     * Each access builds and creates a new service instance.
     */
    private val service get() = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
    private val notifications
        get() = shadowOf(RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications

    /** A message as FCM hands it to the service: notification keys plus the data payload. */
    private fun message(vararg data: Pair<String, String>) = RemoteMessage(Bundle().apply {
        putString("gcm.n.e", "1")
        putString("gcm.n.title", "Wow")
        putString("gcm.n.body", "News")
        // Data pairs go in as plain keys beside the gcm.n ones; RemoteMessage separates them by
        // prefix when it builds its data map.
        data.forEach { putString(it.first, it.second) }
    })

    /** Starts the main screen with [intent] and waits until the screen shown passes [check]. */
    private fun opens(intent: Intent, check: (Fragment?) -> Boolean) {
        val main = startMain(intent)
        // The intent's extras go into the failure message, so a timeout names the push that did
        // not open.
        waitFor("the screen opened by ${intent.extras}") { check(shownFragment(main.supportFragmentManager)) }
    }

    @Test
    fun aPushedAttractionIsNotifiedAndItsTapOpensItOnce() {
        signIn()
        service.onMessageReceived(message("type" to "tp", "value" to "2"))
        // The notification's PendingIntent is unwrapped through its shadow to get the intent a tap
        // would send.
        val tap = shadowOf(notifications.single().contentIntent).savedIntent
        assertEquals(NewMainActivity::class.java.name, tap.component!!.className)
        opens(tap) { it is AttractionsDetailsFragment && it.requireView().showsText("舊街市") }
        // Starting again with an empty intent must show home, so the pushed attraction opens only
        // for the intent that carried it.
        opens(Intent()) { it is ScenicSpotFragment }
    }

    @Test
    fun newTokenIsStoredAndSentOnlyWhenSignedIn() {
        // Signed out, a new token is only stored locally; after sign-in the next token is also
        // uploaded to user 1.
        service.onNewToken("t-out")
        assertEquals("t-out", AccountManager.firebaseToken)
        signIn()
        service.onNewToken("t-in")
        waitFor("the token upload") { backend.users[1]!!.fbToken == "t-in" }
        assertEquals("t-in", AccountManager.firebaseToken)
    }

    @Test
    fun messagesAndPendingKeysFollowTheirRules() {
        service.onMessageReceived(message("type" to "tp", "value" to "2"))
        // Signed out, a message posts no notification at all.
        assertTrue("signed out: no notification", notifications.isEmpty())
        signIn()
        service.onMessageReceived(message("type" to "tp", "value" to "x"))
        val tap = shadowOf(notifications.single().contentIntent).savedIntent
        // A non-numeric value still posts a notification, but its tap intent carries no type.
        assertNull(tap.getStringExtra("type"))
        // Without the gcm.n keys this is a data-only message, yet it still posts a notification
        // whose intent carries type cp.
        service.onMessageReceived(RemoteMessage(Bundle().apply { putString("type", "cp"); putString("value", "3") })) // data only
        assertEquals("cp", shadowOf(notifications.last().contentIntent).savedIntent.getStringExtra("type"))

        // Builds the same type and value extras that a notification's tap intent carries.
        fun push(type: String, value: String) = Intent().putExtra("type", type).putExtra("value", value)
        opens(push("cp", "3")) { it is DiscountsDetailsFragment && it.requireView().showsText("紀念品八折") }
        opens(push("bk", "1")) { it is BookingDetailsFragment && it.requireView().showsText("海濱導賞團") }
        // An unknown type falls back to home.
        opens(push("zz", "1")) { it is ScenicSpotFragment }
    }
}
