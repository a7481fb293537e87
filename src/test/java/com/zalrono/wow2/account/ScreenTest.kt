package com.zalrono.wow2.account

import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.zalrono.wow2.AppTest
import com.zalrono.wow2.R
import com.zalrono.wow2.module.login.view.LogInFragment
import com.zalrono.wow2.module.main.view.MyFragment
import com.zalrono.wow2.module.main.view.NewMainActivity
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Helpers of the account tests: the screen shown, its views, typing, taps and links. */
abstract class ScreenTest : AppTest() {
    lateinit var main: NewMainActivity

    val screen: Fragment get() = shownFragment(main.supportFragmentManager)!!

    /** Starts the main screen on the My tab. */
    fun openMy(): MyFragment {
        main = startMain()
        waitFor("auto sign-in") { ShadowDialog.getLatestDialog()?.isShowing != true }
        main.findViewById<View>(R.id.tv_my).performClick()
        return see()
    }

    /** Signed out, the My page's sign-out entry leads to the sign-in screen. */
    fun openSignIn(): LogInFragment {
        openMy()
        tap(R.id.tv_log_out)
        tapInDialog(R.id.quit)
        return see()
    }

    fun signInAs(user: String, pwd: String, email: Boolean = false) {
        if (email) tap(R.id.rb_overseas_customers)
        type(if (email) R.id.et_email else R.id.et_phone, user)
        type(R.id.et_password, pwd)
        tap(R.id.tv_affirm)
    }

    inline fun <reified T : Fragment> see(): T {
        waitFor(T::class.java.simpleName) { shownFragment(main.supportFragmentManager) is T }
        return screen as T
    }

    fun <V : View> v(id: Int): V = screen.requireView().findViewById(id)

    fun text(id: Int) = v<TextView>(id).text.toString()

    /** Whether the screen shows a text view reading [s]. */
    fun shows(s: String, v: View = screen.requireView()): Boolean =
        v is TextView && v.text.toString() == s || v is ViewGroup && (0 until v.childCount).any { shows(s, v.getChildAt(it)) }

    fun type(id: Int, text: String) = v<TextView>(id).setText(text)

    fun tap(id: Int) = v<View>(id).performClick()

    fun spans(id: Int): Array<ClickableSpan> =
        v<TextView>(id).text.let { if (it is Spanned) it.getSpans(0, it.length, ClickableSpan::class.java) else arrayOf() }

    /** Taps link [i] of a text view. */
    fun link(id: Int, i: Int = 0) = spans(id)[i].onClick(v(id))

    fun tapInDialog(id: Int) {
        waitFor("a dialog") { ShadowDialog.getLatestDialog()?.run { isShowing && findViewById<View>(id) != null } == true }
        ShadowDialog.getLatestDialog().findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The toast [action] shows, at once or with a reply. */
    fun toast(action: () -> Unit): String {
        val count = ShadowToast.shownToastCount()
        action()
        waitFor("a toast") { ShadowToast.shownToastCount() > count }
        return latestToast()!!
    }
}
