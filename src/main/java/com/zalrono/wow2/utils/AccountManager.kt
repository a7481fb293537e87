/*
 * Keeps the signed-in session and user profile in persistent preferences, reading and writing each
 * value through PreferencesHelper under one constant key. Boolean flags (sign-in, first run) use
 * the app-flag calls, and string values use the custom-profile calls. setSignState marks a login,
 * and logoutWithClear undoes it while clearing part of the stored profile.
 */
package com.zalrono.wow2.utils

object AccountManager {
    private const val PASSWORD = "PASSWORD"
    private const val SIGN_TAG = "SIGN_TAG"


    /**
     * Reads the flag that setSignState writes and that logoutWithClear resets to false.
     */
    fun isSignIn(): Boolean = PreferencesHelper.getAppFlag(SIGN_TAG)

    /**
     * These strings are the stored identifiers, so editing one, such as USER_NAMA, leaves data
     * saved under the old string unreachable.
     */
    private const val USER_ID = "USER_ID"
    private const val USER_NAME = "USER_NAMA"
    private const val KEYTYPE = "KEYTYPE"
    private const val KEYVALUE = "KEYVALUE"
    private const val USER_DETAILS = "USER_DETAILS"
    private const val TOKEN = "TOKEN"
    private const val FIREBASE_TOKEN = "FIREBESE_TOKEN"
    private const val First= "First"



    var firebaseToken: String?
        get() = PreferencesHelper.getCustomAppProfile(FIREBASE_TOKEN)
        set(firebaseToken) = PreferencesHelper.addCustomAppProfile(FIREBASE_TOKEN, firebaseToken)
    fun getKeyType(): String? = PreferencesHelper.getCustomAppProfile(KEYTYPE)
    fun setKeyType(keyType: String?) = PreferencesHelper.addCustomAppProfile(KEYTYPE, keyType)
    fun getKeyValue(): String? = PreferencesHelper.getCustomAppProfile(KEYVALUE)
    fun setKeyValue(keyValue: String?) = PreferencesHelper.addCustomAppProfile(KEYVALUE, keyValue)
    var token: String?
        get() = PreferencesHelper.getCustomAppProfile(TOKEN)
        set(token) = PreferencesHelper.addCustomAppProfile(TOKEN, token)
    var userDetails: String?
        get() = PreferencesHelper.getCustomAppProfile(USER_DETAILS)
        set(userDetails) = PreferencesHelper.addCustomAppProfile(USER_DETAILS, userDetails)
    var userName: String?
        get() = PreferencesHelper.getCustomAppProfile(USER_NAME)
        set(userName) = PreferencesHelper.addCustomAppProfile(USER_NAME, userName)
    var userId: String?
        get() = PreferencesHelper.getCustomAppProfile(USER_ID)
        set(userId) = PreferencesHelper.addCustomAppProfile(USER_ID, userId)
    var password: String?
        get() = PreferencesHelper.getCustomAppProfile(PASSWORD)
        set(password) = PreferencesHelper.addCustomAppProfile(PASSWORD, password)
    fun isFirst(): Boolean {
        return PreferencesHelper.getAppFlag(First)
    }

    fun setFirstState(state: Boolean) {
        PreferencesHelper.setAppFlag(First, state)
    }

    fun setSignState(state: Boolean) {
        PreferencesHelper.setAppFlag(SIGN_TAG, state)
    }
    /**
     * Sets the sign-in flag to false and removes token, user details, user id and user name. Key
     * type, key value, password, firebaseToken and the First flag stay stored.
     */
    fun logoutWithClear() {
        PreferencesHelper.setAppFlag(SIGN_TAG, false)
        PreferencesHelper.removeAppFlag(TOKEN)
        PreferencesHelper.removeAppFlag(USER_DETAILS)
        PreferencesHelper.removeAppFlag(USER_ID)
        PreferencesHelper.removeAppFlag(USER_NAME)
    }
}
