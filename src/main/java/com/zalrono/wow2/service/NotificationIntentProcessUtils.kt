/*
 * Reads the type and value extras that MyFirebaseMessagingService puts on the notification's
 * launch intent, and saves them in AccountManager. The constructor's context serves only the local
 * broadcast helper.
 */
package com.zalrono.wow2.service

import android.content.Context
import android.content.Intent

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.zalrono.wow2.utils.AccountManager
import com.zalrono.wow2.utils.AppParamUtils

class NotificationIntentProcessUtils(private val context: Context) {
    private val KEY_Type = AppParamUtils.KEY_Type
    private val KEY_VALUE = AppParamUtils.KEY_VALUE
    fun getNotificationDetail(intent: Intent?) {
        // Nothing is stored for a null intent or when either extra is missing. A type other than
        // TYPE_TP, TYPE_CP or TYPE_BK is ignored too, leaving any earlier stored type and value in
        // place.
        if (intent != null && intent.getStringExtra(KEY_Type) != null
                && intent.getStringExtra(KEY_VALUE) != null) {
            if (intent.getStringExtra(KEY_Type) == AppParamUtils.TYPE_TP) {
                AccountManager.setKeyType(AppParamUtils.TYPE_TP)
                AccountManager.setKeyValue(intent.getStringExtra(KEY_VALUE))
            } else if (intent.getStringExtra(KEY_Type) == AppParamUtils.TYPE_CP) {
                AccountManager.setKeyType(AppParamUtils.TYPE_CP)
                AccountManager.setKeyValue(intent.getStringExtra(KEY_VALUE))
            } else if (intent.getStringExtra(KEY_Type) == AppParamUtils.TYPE_BK) {
                AccountManager.setKeyType(AppParamUtils.TYPE_BK)
                AccountManager.setKeyValue(intent.getStringExtra(KEY_VALUE))
            }
        }
    }

    /**
     * Sends a local broadcast with action sendFirebase, carrying detailJson under the key given by
     * type; only receivers registered for that action with LocalBroadcastManager in this process
     * get it.
     */
    private fun sendBroadcast(type: String, detailJson: String) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("sendFirebase").putExtra(type, detailJson))
    }
}
