/*
 * Reports the outcome for one runtime permission and flags denials the system no longer prompts
 * for.
 */
package com.zalrono.wow2.module.main.permission.interfaces

interface IPermissionCallback {
    fun permissionGranted(permissionName: String)
    fun permissionDenied(permissionName: String, isNoLongerPrompt: Boolean)
}
