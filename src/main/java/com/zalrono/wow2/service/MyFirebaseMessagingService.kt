/*
 * Receives Firebase push tokens and messages, and turns each message into a system notification
 * that opens NewMainActivity. A new token is always kept in AccountManager, but it is sent to the
 * server through FirebaseSendModel only while a user is signed in. An incoming message is shown
 * only for a signed-in user. Its data map supplies the notification id and the type and value
 * extras that NotificationIntentProcessUtils later reads back from the launching intent.
 */
package com.zalrono.wow2.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.media.RingtoneManager
import android.os.Build

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.zalrono.wow2.R
import com.zalrono.wow2.WowApplication
import com.zalrono.wow2.module.main.view.NewMainActivity
import com.zalrono.wow2.utils.AccountManager
import com.zalrono.wow2.utils.AppParamUtils

class MyFirebaseMessagingService : FirebaseMessagingService() {
    override fun onNewToken(token: String) {
        super.onNewToken(token)
        sendRegistrationToServer(token)
    }

    private fun sendRegistrationToServer(token: String) {
        // Stored even when signed out; only the upload waits for sign-in.
        AccountManager.firebaseToken = token
        if (AccountManager.isSignIn()) {
            val sendModel = FirebaseSendModel()
            sendModel.sendToken(token)
        }
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        if (AccountManager.isSignIn()) {
            // Messages that arrive while signed out are dropped. A data-only message has no
            // notification payload and is posted without title and text.
            createNotification(remoteMessage.notification?.title,
                    remoteMessage.notification?.body,
                    remoteMessage.data)
        }
    }

    private fun createNotification(messageTitle: String?, messageBody: String?, data: Map<String, String>?) {
        val mContext = WowApplication.application
        val intent: Intent = Intent(mContext, NewMainActivity::class.java)
        // If NewMainActivity is already in the task, the activities above it are closed rather
        // than another copy being stacked on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

        // The notification id comes from the pushed value, 0 when missing or not a number
        var id = 0
        if (data != null) {
            try {
                // A value of "42" gives id 42. A missing value makes !! throw, and a non-number
                // makes parseInt throw. Because the extras are added after parsing, either failure
                // also leaves the intent without the type and value extras.
                id = Integer.parseInt(data[AppParamUtils.KEY_VALUE]!!)
                intent.putExtra(AppParamUtils.KEY_Type, data[AppParamUtils.KEY_Type])
                intent.putExtra(AppParamUtils.KEY_VALUE, data[AppParamUtils.KEY_VALUE])
            } catch (e: Exception) {
            }
        }

        // Using id as the request code keeps PendingIntents for different values apart, while a
        // second push with the same value gets the first one back if it is still pending;
        // FLAG_ONE_SHOT lets it fire only once.
        val pendingIntent = PendingIntent.getActivity(WowApplication.application, id, intent, PendingIntent.FLAG_ONE_SHOT)
        val notificationManager = WowApplication.application!!.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The pre-O builder takes this string as its channel id, which those versions ignore.
        val chanId = id.toString()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id and name are both the app name, so every notification on O and later
            // shares one channel; creating a channel that already exists does not change its
            // importance.
            val channel = NotificationChannel(WowApplication.application!!.getString(R.string.app_name), WowApplication.application!!
                    .getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT)
            channel.setShowBadge(true)
            notificationManager.createNotificationChannel(channel)
            val builder: Notification.Builder = Notification.Builder(WowApplication.application!!,
                    WowApplication.application!!.getString(R.string.app_name))
                    .setContentTitle(messageTitle)
                    .setContentText(messageBody)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .setLargeIcon(BitmapFactory.decodeResource(WowApplication.application!!.resources, R.mipmap.ich))
                    .setSmallIcon(R.mipmap.ic_my_message)
                    .setColor(ContextCompat.getColor(WowApplication.application!!, R.color.colorAccent))

            val notification = builder.build()
            // Posting with an id that is already shown replaces that notification, so pushes
            // carrying the same value, or no usable value, collapse into one.
            notificationManager.notify(id, notification)
        } else {
            // Below O, sound and lights are set on each notification, because there is no channel
            // to carry them.
            val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            val builder = NotificationCompat.Builder(WowApplication.application!!, chanId)
                    .setContentTitle(messageTitle)
                    .setContentText(messageBody)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .setDefaults(Notification.DEFAULT_LIGHTS)
                    .setSound(defaultSoundUri)
                    .setLargeIcon(BitmapFactory.decodeResource(WowApplication.application!!.resources, R.mipmap.ich))
                    .setSmallIcon(R.mipmap.ic_my_message)
                    .setColor(ContextCompat.getColor(WowApplication.application!!, R.color.colorAccent))
            notificationManager.notify(id, builder.build())
        }
    }
}
