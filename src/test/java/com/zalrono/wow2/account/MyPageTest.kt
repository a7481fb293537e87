/*
 * Checks the My page against the test backend: changing the password, what signed-out entries do,
 * signing out, the avatar and the message list. Each test signs in where it needs to and opens the
 * My tab through ScreenTest. It then drives views by id and reads the outcome from toasts, the
 * shown fragment, AccountManager and backend.users[1], the account the tests sign in as. The
 * avatar test writes each photo with one helper and waits for each upload with another, which also
 * returns the stored path.
 */
package com.zalrono.wow2.account

import android.Manifest
import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.zalrono.wow2.R
import com.zalrono.wow2.module.alreadyBooking.view.AlreadyBookingFragment
import com.zalrono.wow2.module.attractionsDetails.view.AttractionsDetailsFragment
import com.zalrono.wow2.module.change.view.ChangeFragment
import com.zalrono.wow2.module.discountsDetails.view.DiscountsDetailsFragment
import com.zalrono.wow2.module.forget.view.ForgetFragment
import com.zalrono.wow2.module.login.view.LogInFragment
import com.zalrono.wow2.module.main.view.MyFragment
import com.zalrono.wow2.module.message.view.MessageFragment
import com.zalrono.wow2.module.succeed.view.SucceedFragment
import com.zalrono.wow2.utils.AccountManager
import de.hdodenhof.circleimageview.CircleImageView
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import java.io.File

class MyPageTest : ScreenTest() {
    @Test
    fun changePasswordSignsOutAndLeadsToSignIn() {
        signIn()
        openMy()
        tap(R.id.tv_change_password)
        see<ChangeFragment>()
        type(R.id.et_password, "123456")
        type(R.id.et_new_password, "654321")
        type(R.id.et_affirm_password, "654321")
        tap(R.id.tv_affirm)
        see<SucceedFragment>()
        assertEquals("修改成功", latestToast())
        // The backend's user 1 now holds the new password and the local session is cleared, so the
        // success screen's link leads to sign-in.
        assertEquals("654321", backend.users[1]!!.pwd)
        assertFalse(AccountManager.isSignIn())
        assertNull(AccountManager.token)
        link(R.id.tv_content)
        see<LogInFragment>()
    }

    @Test
    fun changePasswordChecksItsFieldsAndTheOldPassword() {
        signIn()
        openMy()
        tap(R.id.tv_change_password)
        see<ChangeFragment>()
        // Each pass taps confirm while the field is blank, expects its refusal, then fills the
        // field. The old password is wrong and the confirmation is one digit off, so the later
        // taps reach the mismatch and then the refused old password in turn.
        for ((field, value, refusal) in listOf(
            Triple(R.id.et_password, "wrong", "請輸入密碼"), Triple(R.id.et_new_password, "654321", "請輸入新密碼"),
            Triple(R.id.et_affirm_password, "654320", "請確認密碼"))) {
            assertEquals(refusal, toast { tap(R.id.tv_affirm) })
            type(field, value)
        }
        assertEquals("新密碼不相同", toast { tap(R.id.tv_affirm) })
        type(R.id.et_affirm_password, "654321")
        // With matching new passwords only the wrong old password is left, so the backend refuses,
        // and the stored password and the session both stay.
        assertEquals("修改失敗", toast { tap(R.id.tv_affirm) })
        assertEquals("123456", backend.users[1]!!.pwd)
        assertTrue(AccountManager.isSignIn())
        link(R.id.tv_forget)
        see<ForgetFragment>()
    }

    @Test
    fun signedOutEntriesToastAndSignOutClearsTheSession() {
        openMy()
        assertEquals("請登錄", toast { tap(R.id.tv_change_password) })
        assertEquals("請登錄", toast { tap(R.id.tv_my_message) })
        tap(R.id.user_picture)
        // The looper is idled before the check, so a dialog posted by the tap would already be
        // counted.
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(ShadowDialog.getLatestDialog())
        signIn()
        tap(R.id.tv_log_out)
        // Cancel in the sign-out dialog keeps the session; only quit clears it and the stored user
        // details.
        tapInDialog(R.id.cancel)
        assertTrue(AccountManager.isSignIn())
        tap(R.id.tv_log_out)
        tapInDialog(R.id.quit)
        see<LogInFragment>()
        assertFalse(AccountManager.isSignIn())
        assertNull(AccountManager.userDetails)
    }

    /** What a camera or album leaves at the media entry [uri]: a w x h JPEG. */
    private fun photo(uri: Uri, w: Int, h: Int): Uri {
        // The DATA column gives the file behind the media entry. The test writes the JPEG there,
        // creating missing directories first.
        val path = main.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)!!
            .use { it.moveToFirst(); it.getString(0) }
        File(path).apply { parentFile!!.mkdirs() }.outputStream().use {
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it)
        }
        return uri
    }

    /**
     * Reports the bitmap the avatar view shows as width x height text, for example "80x60".
     */
    private fun shownAvatar() = (v<CircleImageView>(R.id.user_picture).drawable as BitmapDrawable).bitmap.run { "${width}x$height" }

    private fun upload(done: () -> Unit): String {
        val before = backend.users[1]!!.avatar
        done()
        // The wait ends only when the backend's avatar has changed and also equals the avatar in
        // the locally stored user details, so both the upload and the session update are done.
        waitFor("the upload") { backend.users[1]!!.avatar.let { it != before && it == JSONObject(AccountManager.userDetails!!)["avatar"] } }
        assertEquals("上傳成功", latestToast())
        return backend.users[1]!!.avatar
    }

    @Test
    fun avatarIsRemovedTakenWithTheCameraAndPickedFromTheAlbum() {
        backend.users[1]!!.avatar = "img/tp1a.png"
        signIn()
        openMy()
        assertEquals("Demo", text(R.id.tv_name))
        waitFor("the stored avatar") { shownAvatar() == "80x80" }

        // Removing uploads an empty avatar path; the non-empty avatar set above is what makes this
        // change visible.
        assertEquals("", upload { tap(R.id.user_picture); tapInDialog(R.id.tv_removes) })

        tap(R.id.user_picture)
        tapInDialog(R.id.tv_photograph)
        // Without runtime permissions, the camera entry first asks for them. The grant and the
        // mounted external storage below let the second tap reach the camera.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(main).nextStartedActivityForResult.intent.action)
        shadowOf(main.application).grantPermissions(Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        ShadowEnvironment.setExternalStorageState(main.getExternalFilesDir(null)!!, Environment.MEDIA_MOUNTED)
        tap(R.id.user_picture)
        tapInDialog(R.id.tv_photograph)
        val camera = shadowOf(main).nextStartedActivityForResult.intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.action)
        // A 40 x 30 JPEG is written to the output entry the camera intent names; returning
        // RESULT_OK then uploads a path ending in .jpg.
        photo(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)!!, 40, 30)
        assertTrue(upload { shadowOf(main).receiveResult(camera, Activity.RESULT_OK, Intent()) }.endsWith(".jpg"))
        waitFor("the new avatar") { shownAvatar() == "80x60" }
        // The authority SelectImageDialog builds below Android 10 is the manifest's provider.
        assertEquals("com.zalrono.wow2.fileprovider", FileProvider.getUriForFile(main, main.packageName + ".fileprovider",
            File(main.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "x")).authority)

        tap(R.id.user_picture)
        tapInDialog(R.id.tv_photo_album)
        val album = shadowOf(main).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_PICK, album.action)
        // Inserting empty ContentValues creates a new media entry; its file gets a 30 x 40 JPEG
        // and is returned as the picked data.
        val picked = photo(main.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues())!!, 30, 40)
        upload { shadowOf(main).receiveResult(album, Activity.RESULT_OK, Intent().setData(picked)) }
        waitFor("the picked avatar") { shownAvatar() == "60x80" }

        // With storage unmounted, tapping the camera entry starts no activity at all.
        ShadowEnvironment.setExternalStorageState(main.getExternalFilesDir(null)!!, Environment.MEDIA_UNMOUNTED)
        tap(R.id.user_picture)
        tapInDialog(R.id.tv_photograph)
        assertNull("no storage, no camera", shadowOf(main).nextStartedActivityForResult)
    }

    @Test
    fun avatarUploadOnAReplacedSessionSignsOut() {
        signIn()
        openMy()
        // A different token for user 1 on the backend makes the next authenticated request, the
        // avatar removal, fail as a sign-in elsewhere; the app toasts and signs out.
        backend.users[1]!!.token = "elsewhere"
        tap(R.id.user_picture)
        assertEquals("異地登錄，請重新登陸", toast { tapInDialog(R.id.tv_removes) })
        assertFalse(AccountManager.isSignIn())
    }

    @Test
    fun messagesListTheUsersOwnAndPublicRowsAndOpenWhatTheirTypeNames() {
        signIn()
        openMy()
        tap(R.id.tv_my_message)
        see<MessageFragment>()
        val rows = v<RecyclerView>(R.id.rv_message)
        // Four rows are expected. Rows 0, 2 and 3 are each scrolled into view, opened through
        // their examine button to a screen chosen by row, checked for the expected name, then left
        // with back.
        waitFor("the rows") { rows.adapter!!.itemCount == 4 }
        for ((row, name) in listOf(0 to "山頂日落攝影", 2 to "門票減\$20", 3 to "星光大道")) {
            rows.scrollToPosition(row)
            waitFor("row $row") { rows.findViewHolderForAdapterPosition(row) != null }
            val item = rows.findViewHolderForAdapterPosition(row)!!.itemView
            if (row == 0) assertEquals("1.預約已通過", item.findViewById<TextView>(R.id.tv_title).text.toString())
            item.findViewById<View>(R.id.tv_examine).performClick()
            when (row) {
                0 -> see<AlreadyBookingFragment>()
                2 -> see<DiscountsDetailsFragment>()
                else -> see<AttractionsDetailsFragment>()
            }
            waitFor(name) { shows(name) }
            main.onBackPressed()
        }
        see<MessageFragment>()
        withBackendDown {
            // The refresh is called straight on the fragment as its listener; with the backend
            // down it toasts the failure.
            assertEquals("請求失敗", toast { (screen as SwipeRefreshLayout.OnRefreshListener).onRefresh() })
        }
    }
}
