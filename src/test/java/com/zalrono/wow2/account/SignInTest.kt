/*
 * Covers sign-in, registration and the forgotten-password reset, each test reaching the sign-in
 * screen through ScreenTest's sign-out path. Forms are filled by view id and confirm is tapped.
 * The result is read from toasts, the shown fragment, AccountManager and the test backend's users.
 * Codes are taken from the backend with lastCode, and the main looper's clock is advanced to run
 * the 60-second resend countdown.
 */
package com.zalrono.wow2.account

import android.os.Looper
import android.view.View
import com.android.volley.Request
import com.zalrono.wow2.R
import com.zalrono.wow2.WowApplication
import com.zalrono.wow2.module.change.view.ChangeFragment
import com.zalrono.wow2.module.forget.view.CodeFragment
import com.zalrono.wow2.module.forget.view.ForgetFragment
import com.zalrono.wow2.module.login.view.LogInFragment
import com.zalrono.wow2.module.main.view.MyFragment
import com.zalrono.wow2.module.register.view.RegisterFragment
import com.zalrono.wow2.module.succeed.view.SucceedFragment
import com.zalrono.wow2.module.web.view.WebFragment
import com.zalrono.wow2.utils.AccountManager
import com.zalrono.wow2.utils.AppParamUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

class SignInTest : ScreenTest() {
    @Test
    fun signInWithAPhoneStoresTheSessionAndSendsThePushToken() {
        AccountManager.firebaseToken = "fb1"
        openSignIn()
        val sent = mutableListOf<Request<*>>()
        // Every finished Volley request is recorded, so the login request's headers and body can
        // be inspected afterwards.
        WowApplication.httpQueues!!.addRequestFinishedListener<Any> { sent.add(it) }
        signInAs("91234567", "123456")
        see<MyFragment>()
        // The token goes in a header, the fields in the body only.
        val login = sent.first { it.url.endsWith("mb_login.php") }
        // The push token must travel only as the token header and never as a body field.
        assertEquals(setOf("token"), login.headers.keys)
        assertFalse(String(login.body).contains("token="))
        assertEquals("登陸成功", latestToast())
        assertEquals(backend.users[1]!!.token, AccountManager.token)
        assertEquals("Demo", text(R.id.tv_name))
        // The push token reaches user 1 on the backend after sign-in has already shown the My
        // page, so the test waits for it.
        waitFor("the push token") { backend.users[1]!!.fbToken == "fb1" }
    }

    @Test
    fun signInRefusesBlankFieldsAndAWrongPasswordAndTakesAnEmail() {
        openSignIn()
        assertEquals("請輸入賬號", toast { tap(R.id.tv_affirm) })
        type(R.id.et_phone, "91234567")
        assertEquals("請輸入密碼", toast { tap(R.id.tv_affirm) })
        type(R.id.et_password, "wrong")
        // A wrong password is refused with the status code itself as the toast, and the screen
        // stays on sign-in.
        assertEquals("400", toast { tap(R.id.tv_affirm) })
        assertFalse(AccountManager.isSignIn())
        assertTrue(screen is LogInFragment)
        // A reply that is no JSON (here a web page) is a failure too.
        val url = AppParamUtils::class.java.getDeclaredField("base_url").apply { isAccessible = true }
        url.set(null, backend.baseUrl + "privacy.html?")
        try {
            assertTrue(toast { tap(R.id.tv_affirm) }.contains("JSONException"))
        } finally {
            url.set(null, backend.baseUrl)
        }
        // No dialog is left showing after the failed reply.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)

        // The email field starts blank, so the blank-account refusal comes back after switching to
        // email.
        tap(R.id.rb_overseas_customers)
        assertEquals("請輸入賬號", toast { tap(R.id.tv_affirm) })
        signInAs("Demo@Example.com", "123456", email = true)
        see<MyFragment>()
        assertEquals("1", AccountManager.userId)
    }

    @Test
    fun registerWithTheCodeSentThenSignIn() {
        openSignIn()
        tap(R.id.tv_registered_account)
        see<RegisterFragment>()
        type(R.id.et_user, "Amy")
        type(R.id.et_phone, "61234567")
        type(R.id.et_password, "abc123")
        type(R.id.et_affirm_password, "abc123")
        // Getting a code is a clickable span on a text view, so link triggers it rather than tap.
        assertEquals("發送成功", toast { link(R.id.tv_get_code) })
        type(R.id.et_code, backend.lastCode("61234567")!!)
        tap(R.id.tv_affirm)
        see<SucceedFragment>()
        assertEquals("註冊成功", latestToast())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60)) // the left screen's countdown ends quietly
        link(R.id.tv_content)
        see<LogInFragment>()
        signInAs("61234567", "abc123")
        see<MyFragment>()
        assertEquals("Amy", text(R.id.tv_name))
    }

    @Test
    fun registerChecksItsFieldsTheCodeTheCountdownAndOpensTheTerms() {
        openSignIn()
        tap(R.id.tv_registered_account)
        see<RegisterFragment>()
        // Fields are filled in the order the form checks them, so each confirm tap is refused on
        // the next blank field.
        for ((field, value, refusal) in listOf(
            Triple(R.id.et_phone, "91234567", "請輸入賬號"), Triple(R.id.et_password, "abc123", "請輸入密碼"),
            Triple(R.id.et_user, "Amy", "請輸入用戶名"), Triple(R.id.et_affirm_password, "abc123", "請確認密碼"),
            Triple(R.id.et_code, "000000", "請輸入驗證碼"))) {
            assertEquals(refusal, toast { tap(R.id.tv_affirm) })
            type(field, value)
        }
        // With every field filled but a code the backend did not send, registration fails and no
        // second user is stored.
        assertEquals("註冊失敗", toast { tap(R.id.tv_affirm) })
        assertEquals(1, backend.users.size)

        // Even a failed send starts the countdown. The link reads "60s" with no clickable span,
        // "59s" a second later, and gets its span back after the remaining 59 seconds.
        assertEquals("發送失敗", toast { link(R.id.tv_get_code) })
        assertEquals("60s", text(R.id.tv_get_code))
        assertEquals(0, spans(R.id.tv_get_code).size)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals("59s", text(R.id.tv_get_code))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59))
        assertEquals(1, spans(R.id.tv_get_code).size)

        // The terms text has two links; each opens a web screen whose title is checked, with back
        // in between.
        link(R.id.tv_tcp, 0)
        see<WebFragment>()
        assertEquals("服務協議", text(R.id.tv_title))
        main.onBackPressed()
        see<RegisterFragment>()
        link(R.id.tv_tcp, 1)
        see<WebFragment>()
        assertEquals("隱私條款", text(R.id.tv_title))
    }

    @Test
    fun forgottenPasswordIsResetWithTheCodeTheResendLinkSends() {
        openSignIn()
        tap(R.id.tv_forget_password)
        see<ForgetFragment>()
        type(R.id.et_phone, "91234567")
        tap(R.id.tv_affirm)
        see<CodeFragment>()
        // For a phone, the hint ends with the +852 prefix and the typed number.
        assertTrue(text(R.id.tv_hint).endsWith("+852 91234567"))
        // The resend link asks the backend for a code, which the test reads once it arrives; the
        // link turns into the countdown.
        link(R.id.tv_resend_code)
        waitFor("the code") { backend.lastCode("91234567") != null }
        assertEquals("60s", text(R.id.tv_resend_code))
        type(R.id.et_code, backend.lastCode("91234567")!!)
        tap(R.id.tv_affirm)
        see<ChangeFragment>()
        // Reached through a code, the change screen hides the old-password field, so only the new
        // pair is filled.
        assertEquals(View.GONE, v<View>(R.id.et_password).visibility)
        type(R.id.et_new_password, "n3w")
        type(R.id.et_affirm_password, "n3w")
        tap(R.id.tv_affirm)
        see<SucceedFragment>()
        assertEquals("n3w", backend.users[1]!!.pwd)
        link(R.id.tv_content)
        see<LogInFragment>()
        signInAs("91234567", "n3w")
        waitFor("signed in") { AccountManager.isSignIn() }
    }

    @Test
    fun forgottenPasswordRefusesBlanksAMismatchAndAWrongCode() {
        openSignIn()
        tap(R.id.tv_forget_password)
        see<ForgetFragment>()
        assertEquals("請輸入賬號", toast { tap(R.id.tv_affirm) })
        tap(R.id.rb_overseas_customers)
        type(R.id.et_email, "demo@example.com")
        tap(R.id.tv_affirm)
        see<CodeFragment>()
        assertTrue(text(R.id.tv_hint).endsWith("demo@example.com"))
        // A blank code is refused on the spot. Any code then opens the change screen, and the
        // wrong code only shows when the backend refuses the new password.
        assertEquals("代码不能空", toast { tap(R.id.tv_affirm) })
        type(R.id.et_code, "000000")
        tap(R.id.tv_affirm)
        see<ChangeFragment>()
        assertEquals("請確認密碼", toast { tap(R.id.tv_affirm) })
        type(R.id.et_new_password, "a")
        type(R.id.et_affirm_password, "b")
        assertEquals("新密碼不相同", toast { tap(R.id.tv_affirm) })
        type(R.id.et_new_password, "b")
        assertEquals("修改失敗", toast { tap(R.id.tv_affirm) })
        assertEquals("123456", backend.users[1]!!.pwd)
    }
}
