/*
 * Helpers that drive the booking tab in Robolectric: they tap views, read their texts and run the
 * main looper, and the booking tests build on them. openMyBookings must run first, because it sets
 * main, and screen() and every helper built on it read main. openBooking then follows rows through
 * three recycler views and ends at awaitDetail. await, awaitText, row, toastOf and awaitDetail
 * hand their checks to waitFor instead of reading the screen once, because fragment changes and
 * data loads land on later turns of the looper.
 */
package com.zalrono.wow2.booking

import android.app.AlertDialog
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.zalrono.wow2.AppTest
import com.zalrono.wow2.R
import com.zalrono.wow2.module.alreadyBooking.view.AlreadyBookingFragment
import com.zalrono.wow2.module.alreadyBooking.view.BookRegionFragment
import com.zalrono.wow2.module.booking.view.MyBookingAreaFragment
import com.zalrono.wow2.module.booking.view.MyBookingFragment
import com.zalrono.wow2.module.bookingAffirm.view.BookAffirmFragment
import com.zalrono.wow2.module.main.view.NewMainActivity
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Steps through the booking tab's screens as a user does. */
abstract class BookingScreens : AppTest() {
    lateinit var main: NewMainActivity

    /**
     * Runs the tasks queued on Robolectric's paused main looper, so posted layout and scroll work
     * is done before the next check.
     */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun screen(): Fragment? = shownFragment(main.supportFragmentManager)

    inline fun <reified T : Fragment> await(): T {
        // The check needs the view as well as the type, because callers dereference view!! on the
        // result.
        waitFor(T::class.java.simpleName) { screen() is T && screen()!!.view != null }
        return screen() as T
    }

    fun Fragment.tap(id: Int) = view!!.findViewById<View>(id).performClick()

    fun Fragment.text(id: Int): String = view!!.findViewById<TextView>(id).text.toString()

    fun Fragment.type(id: Int, s: String) = view!!.findViewById<TextView>(id).setText(s)

    /** Every text shown under [v] (banner captions included). */
    fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).map { v.getChildAt(it) }.filter { it.visibility == View.VISIBLE }.flatMap { texts(it) }
        else -> emptyList()
    }

    /**
     * contains matches a whole shown text, so a substring of a longer text does not count.
     */
    fun awaitText(f: Fragment, s: String) = waitFor("\"$s\" on ${f.javaClass.simpleName}") { texts(f.view!!).contains(s) }

    /** The laid-out row of [rv] showing [s]. */
    fun row(rv: RecyclerView, s: String): View {
        var found: View? = null
        // Only attached children are searched, so a row that is not laid out is never found. The
        // lambda stores the match so it can be returned once the condition holds.
        waitFor("row \"$s\"") { found = (0 until rv.childCount).map { rv.getChildAt(it) }.firstOrNull { texts(it).contains(s) }; found != null }
        return found!!
    }

    /**
     * Gives one list of texts for each attached child, in child order. For example, a single
     * category row gives [["2", "港島"]] in MyBookingsTest.
     */
    fun rows(rv: RecyclerView): List<List<String>> = (0 until rv.childCount).map { texts(rv.getChildAt(it)) }

    fun toastOf(action: () -> Unit): String {
        // The toast record is cleared first, so a toast from an earlier step cannot satisfy the
        // wait below.
        ShadowToast.reset()
        action()
        waitFor("a toast") { latestToast() != null }
        return latestToast()!!
    }

    /** On the confirmation screen: agrees to the terms and submits. */
    fun BookAffirmFragment.submit() {
        tap(R.id.sw_tcp)
        tap(R.id.tv_submit)
    }

    fun dialog(): AlertDialog = ShadowDialog.getLatestDialog() as AlertDialog

    fun clickSpan(tv: TextView, i: Int) =
        (tv.text as Spanned).getSpans(0, tv.text.length, ClickableSpan::class.java)[i].onClick(tv)

    /** Signed in (or not), the booking tab's second page: my bookings. */
    fun openMyBookings(signedIn: Boolean = true): MyBookingFragment {
        if (signedIn) signIn()
        main = startMain()
        main.findViewById<View>(R.id.tv_booking).performClick()
        // Some fragment must be shown before the parent lookup below can work.
        waitFor { screen() != null }
        // The shown fragment's parent holds the pager tabs, and tab 1 of it is the my-bookings
        // page.
        screen()!!.parentFragment!!.tap(R.id.tv_tab_1)
        return await()
    }

    /** Category -> area -> the booking's detail, from my bookings. */
    fun openBooking(cat: String, area: String, name: String, my: MyBookingFragment = openMyBookings()): AlreadyBookingFragment {
        row(my.view!!.findViewById(R.id.rv_my_booking), cat).performClick()
        val areas = await<MyBookingAreaFragment>()
        row(areas.view!!.findViewById(R.id.rv_list), area).performClick()
        val list = await<BookRegionFragment>()
        row(list.view!!.findViewById(R.id.rv_region), name).findViewById<View>(R.id.tv_examine).performClick()
        return awaitDetail(name)
    }

    /** The detail once loaded (the type 0 instance has handed over to its type 1 copy). */
    fun awaitDetail(name: String): AlreadyBookingFragment {
        // Only an AlreadyBookingFragment whose type argument is 1 and whose view shows name
        // counts. The == true turns the null from any other screen into false.
        waitFor("the booking's detail") {
            (screen() as? AlreadyBookingFragment)?.takeIf { it.arguments!!.getInt("type") == 1 }?.let { texts(it.view!!).contains(name) } == true
        }
        return screen() as AlreadyBookingFragment
    }
}
