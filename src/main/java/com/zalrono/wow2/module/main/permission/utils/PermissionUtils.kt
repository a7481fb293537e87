/*
 * Requests one runtime permission from any FragmentActivity and reports the outcome through
 * IPermissionCallback. If the permission is already granted, the callback runs at once. Otherwise
 * a view-less PermissionFragment is added, carrying the permission name in its arguments and the
 * callback in a plain field. That fragment launches the system request in onCreate and removes
 * itself once the result arrives.
 */
package com.zalrono.wow2.module.main.permission.utils

import android.content.pm.PackageManager
import android.os.Bundle

import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import com.zalrono.wow2.module.main.permission.interfaces.IPermissionCallback

object PermissionUtils {

    /** Answers at once when granted; otherwise a headless fragment asks and reports the result. */
    fun requestPermission(activity: FragmentActivity, permission: String, callback: IPermissionCallback) {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            callback.permissionGranted(permission)
            return
        }
        val fragment = PermissionFragment()
        fragment.arguments = Bundle().apply { putString("permission", permission) }
        fragment.callback = callback
        activity.supportFragmentManager.beginTransaction().add(fragment, "PermissionFragment").commitAllowingStateLoss()
    }

    class PermissionFragment : Fragment() {
        var callback: IPermissionCallback? = null
        private val permission get() = requireArguments().getString("permission")!!

        /**
         * Registering in a property initializer happens at construction, before the fragment is
         * created, which the Activity Result API requires.
         */
        private val launcher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            if (granted) {
                callback?.permissionGranted(permission)
            } else {
                // After a denial, no rationale to show means the system will not prompt again, so
                // isNoLongerPrompt is true.
                callback?.permissionDenied(permission, !shouldShowRequestPermissionRationale(permission))
            }
            remove()
        }

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            // A copy restored after recreation has lost its callback and only removes itself.
            if (callback == null) remove() else launcher.launch(permission)
        }

        private fun remove() {
            parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
        }
    }
}
