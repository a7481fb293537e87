/*
 * Robolectric tests of the booking tab's list, detail, change, cancel and payment flows, run
 * against the backend object whose bookings map they read and edit directly. Each test starts from
 * openMyBookings or openBooking in BookingScreens and then taps views. It checks results both on
 * screen and in backend state, such as a booking's status, start date or applicants. Several tests
 * set a booking's status on the backend before a tap, so that the next load shows it.
 * AccountManager.password and BillingStandIn.paid are set per test, and unpaid clears the latter
 * after each test so one test's payment outcome cannot carry into the next.
 */
package com.zalrono.wow2.booking

import android.app.AlertDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.graphics.Color
import android.view.View
import android.widget.ImageButton
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import backend.BackendServer
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.zalrono.wow2.R
import com.zalrono.wow2.module.alreadyBooking.view.AlreadyBookingFragment
import com.zalrono.wow2.module.alreadyBooking.view.BookRegionFragment
import com.zalrono.wow2.module.booking.adapter.MyBookingAdapter
import com.zalrono.wow2.module.booking.view.MyBookingAreaFragment
import com.zalrono.wow2.module.booking.view.MyBookingFragment
import com.zalrono.wow2.module.bookingAffirm.view.BookAffirmFragment
import com.zalrono.wow2.module.bookingExperience.view.BookingExperienceFragment
import com.zalrono.wow2.module.forget.view.ForgetFragment
import com.zalrono.wow2.module.login.view.LogInFragment
import com.zalrono.wow2.module.pay.billing.BillingStandIn
import com.zalrono.wow2.module.pay.view.PaymentFragment
import com.zalrono.wow2.module.register.view.RegisterFragment
import com.zalrono.wow2.module.succeed.view.SucceedFragment
import com.zalrono.wow2.utils.AccountManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import java.text.SimpleDateFormat
import java.util.Date

/** Jobs 12-15: my bookings, and changing, cancelling and paying one. */
class MyBookingsTest : BookingScreens() {
    @After
    fun unpaid() {
        BillingStandIn.paid = false
    }

    /**
     * The back button is found by its type, as the first ImageButton child of tab_layout; first
     * throws if there is none.
     */
    private fun Fragment.back() = view!!.findViewById<android.view.ViewGroup>(R.id.tab_layout).let { bar ->
        (0 until bar.childCount).map { bar.getChildAt(it) }.first { it is ImageButton }.performClick()
    }

    /**
     * Gives the clickability of cancel, change and pay, in that order, to compare against lists
     * such as [true, true, false].
     */
    private fun AlreadyBookingFragment.buttons() = listOf(R.id.tv_cancel_booking, R.id.tv_change_booking, R.id.tv_payment).map { view!!.findViewById<View>(it).isClickable }

    private fun feeDialog(): AlertDialog {
        // The wait requires isShowing and not just a dialog, because getLatestDialog can still
        // return a dialog from an earlier step.
        waitFor("the fee dialog") { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        return dialog()
    }

    private fun peak() = openBooking("港島", "山頂", "山頂日落攝影")

    private fun harbour() = openBooking("港島", "中環", "海濱導賞團")

    /**
     * Takes epoch seconds, times 1000 for Date, and formats them in the JVM's default zone; for
     * example, s = 0 gives 1970-01-01 under UTC.
     */
    private fun day(s: Long, p: String = "yyyy-MM-dd") = SimpleDateFormat(p).format(Date(s * 1000))

    @Test
    fun signedOutMyBookingsOffersSignInAndRegister() {
        val my = openMyBookings(signedIn = false)
        // Signed out, the refresh layout that holds the list is gone, and the prompt text carries
        // two clickable spans: span 0 leads to sign-in and span 1 to register.
        assertEquals(View.GONE, my.view!!.findViewById<View>(R.id.srl_refresh).visibility)
        val prompt = my.view!!.findViewById<TextView>(R.id.tv_go_login)
        clickSpan(prompt, 0)
        await<LogInFragment>()
        // Going back returns to the same MyBookingFragment, so the same prompt view can be tapped
        // a second time.
        main.onBackPressed()
        await<MyBookingFragment>()
        clickSpan(prompt, 1)
        await<RegisterFragment>()
    }

    @Test
    fun myBookingsLeadThroughCategoriesAndAreasToABookingsDetail() {
        val my = openMyBookings()
        val rv = my.view!!.findViewById<RecyclerView>(R.id.rv_my_booking)
        row(rv, "港島")
        // The list holds one category row, whose texts are its count and then its name.
        assertEquals(listOf(listOf("2", "港島")), rows(rv))
        val detail = openBooking("港島", "山頂", "山頂日落攝影", my)
        // The expected date and time are formatted from the backend's own start_date, so they
        // match whatever the default zone is.
        val t = backend.bookings[2]!!.start_date
        assertTrue(texts(detail.view!!).containsAll(listOf("審核通過", "demo@example.com", "1", "男0人 女1人", "男0人 女0人", day(t), day(t, "HH:mm:ss"), "320")))
        assertEquals(listOf(true, true, true), detail.buttons())
    }

    @Test
    fun statusesGiveTheirWordsColoursAndButtons() {
        val seed = backend.bookings[1]!!
        // The map keeps insertion order because booking 1 is expected at adapter position 0 and
        // bookings 100 + s at positions 1, 2 and so on, in key order.
        val words = linkedMapOf(0 to "審核中", 2 to "審核中", 3 to "取消成功", 4 to "審核通過", 5 to "付款成功", 6 to "取消中", 7 to "取消成功", 8 to "已經退款", 9 to "審核失敗", 12 to "未知")
        // Start date and applicant are copied from booking 1, so the rows differ only in their
        // status.
        for (s in words.keys) backend.bookings[100 + s] = BackendServer.Booking().apply {
            book_id = 100 + s; user = 1; event_id = 1; status = s; start_date = seed.start_date; applicant = seed.applicant
        }
        // Goes back from the detail to the area list, where the added bookings are then waited
        // for.
        harbour().back()
        val rv = await<BookRegionFragment>().view!!.findViewById<RecyclerView>(R.id.rv_region)
        row(rv, "海濱導賞團")
        for ((i, s) in words.keys.withIndex()) {
            // Scrolling and then idling binds the holder for position i + 1 before
            // findViewHolderForAdapterPosition reads it; an unbound position gives null.
            rv.scrollToPosition(i + 1)
            idle()
            val state = rv.findViewHolderForAdapterPosition(i + 1)!!.itemView.findViewById<TextView>(R.id.tv_state)
            assertEquals(words[s], state.text)
            // Statuses 3, 4, 5, 7 and 8 must show in #008F3C and all others in #E20013; for
            // example, 6 (取消中) is expected in #E20013.
            assertEquals(Color.parseColor(if (s in listOf(3, 4, 5, 7, 8)) "#008F3C" else "#E20013"), state.currentTextColor)
        }
        // Expected clickability of [cancel, change, pay] for some of the statuses, applied to
        // booking 1, which sits at position 0.
        val buttons = mapOf(0 to listOf(true, true, false), 3 to listOf(false, false, false), 9 to listOf(false, true, false), 12 to listOf(true, true, false))
        for ((s, b) in buttons) {
            backend.bookings[1]!!.status = s
            rv.scrollToPosition(0)
            idle()
            rv.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.tv_examine).performClick()
            val detail = awaitDetail("海濱導賞團")
            assertEquals(words[s], detail.text(R.id.tv_order_state))
            assertEquals(b, detail.buttons())
            detail.back()
            await<BookRegionFragment>()
        }
    }

    @Test
    fun pagesFollowPastAFailureAndAReloadStartsPagingAgainFromPageTwo() {
        // Reads BackendServer's declared cats, areas and exps fields by reflection, and casts each
        // one to MutableMap<Int, JsonObject>.
        @Suppress("UNCHECKED_CAST")
        fun store(name: String) = BackendServer::class.java.getDeclaredField(name).apply { isAccessible = true }.get(backend) as MutableMap<Int, JsonObject>
        fun json(s: String) = JsonParser.parseString(s).asJsonObject
        // Adds one booking for area sc and creates category cat if it is missing; the area,
        // experience, book_id and event_id all share the number sc.
        fun book(cat: Int, sc: Int) {
            store("cats").putIfAbsent(cat, json("""{"cat_id":$cat,"cat_cname":"區$cat","cat_img":"img/cat1.png"}"""))
            store("areas")[sc] = json("""{"sc_id":$sc,"cat_id":$cat,"sc_cname":"地$sc","sc_img":"img/sc1.png"}""")
            store("exps")[sc] = json("""{"exp_id":$sc,"sc_id":$sc}""")
            backend.bookings[sc] = BackendServer.Booking().apply { book_id = sc; user = 1; event_id = sc }
        }
        // 17 categories, and 18 areas in 港島: three pages each.
        synchronized(backend) { for (i in 4..19) { book(i, i + 10); book(1, i + 30) } }
        val my = openMyBookings()
        val rv = my.view!!.findViewById<RecyclerView>(R.id.rv_my_booking)
        val data = { (rv.adapter as MyBookingAdapter).data }
        // Pages hold 8 rows: scrolling to position 7 asks for page 2, which gives 16 rows, and the
        // 17th category makes up page 3.
        waitFor("page 1") { data().size >= 8 }
        rv.scrollToPosition(7)
        waitFor("page 2") { data().size == 16 }
        // Page 3 is requested while the backend is down, and the test only waits for the resulting
        // toast.
        withBackendDown { toastOf { rv.scrollToPosition(15) } }
        // Up and down to the end again: the retry.
        rv.scrollBy(0, -3000)
        idle()
        rv.scrollBy(0, 3000)
        // 17 rows means page 3 loaded after the failure, carrying the one remaining category.
        waitFor("page 3 after the failure") { data().size == 17 }
        // Renaming category 1 on the backend marks the reload, because the wait below passes only
        // after the data was fetched again.
        synchronized(backend) { store("cats")[1]!!.addProperty("cat_cname", "港島區") }
        // Switching to tab 0 and back to tab 1 makes the my-bookings page load again.
        my.parentFragment!!.tap(R.id.tv_tab_0)
        idle()
        my.parentFragment!!.tap(R.id.tv_tab_1)
        waitFor("the reload") { data()[0].cat_cname == "港島區" }
        rv.scrollToPosition(7)
        // Reaching 16 rows after scrolling to 7 shows the reload started paging over, asking next
        // for page 2.
        waitFor("page 2 again") { data().size == 16 }

        row(rv, "港島區").performClick()
        val areas = await<MyBookingAreaFragment>().view!!.findViewById<RecyclerView>(R.id.rv_list)
        // The 18 areas of 港島 load as 8, then 16, then 18.
        waitFor("the areas' page 1") { areas.adapter!!.itemCount == 8 }
        // Each pair is the position to scroll to and the item count expected once the next page
        // has loaded.
        for ((end, n) in listOf(7 to 16, 15 to 18)) {
            areas.scrollToPosition(end)
            waitFor("$n areas") { areas.adapter!!.itemCount == n }
        }
    }

    @Test
    fun aBookingIsChangedFromItsDetail() {
        val detail = peak()
        detail.tap(R.id.tv_change_booking)
        val form = await<BookingExperienceFragment>()
        assertEquals("修改預定資料", form.text(R.id.tv_title))
        // The change form comes prefilled from the booking: its title, the salutation and a
        // disabled contact name.
        assertEquals("小姐", form.view!!.findViewById<Spinner>(R.id.sp_title).selectedItem)
        assertFalse(form.view!!.findViewById<View>(R.id.et_contact_name).isEnabled)
        assertEquals("Demo", form.text(R.id.et_contact_name))
        form.tap(R.id.tv_choose_person)
        // Adds a child named 小明, aged 7, as a second person through the person dialog, then
        // confirms.
        dialog().run {
            findViewById<View>(R.id.rb_child).performClick()
            findViewById<TextView>(R.id.et_name).text = "小明"
            findViewById<TextView>(R.id.et_age_hint).text = "7"
            findViewById<View>(R.id.tv_add).performClick()
            findViewById<View>(R.id.tv_affirm).performClick()
        }
        // Confirmed as prefilled, the date and time make one start date.
        form.tap(R.id.tv_affirm)
        // The expected start_date is the booking's date and time to the minute plus :00 seconds,
        // written as JSON text inside the bookNewJsonBean argument.
        val start = "\"start_date\":\"${day(backend.bookings[2]!!.start_date, "yyyy-MM-dd HH:mm")}:00\""
        assertTrue(await<BookAffirmFragment>().arguments!!.getString("bookNewJsonBean")!!.contains(start))
        main.onBackPressed()
        await<BookingExperienceFragment>()
        // Picks 15:30 in the time dialog; idle lets the dialog's callback reach the form before it
        // is confirmed again.
        form.tap(R.id.tv_choose_time)
        (ShadowDialog.getLatestDialog() as TimePickerDialog).apply { updateTime(15, 30) }.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        form.tap(R.id.tv_affirm)
        val affirm = await<BookAffirmFragment>()
        // The confirmation screen shows the changed title, two people and the new time.
        assertEquals(listOf("確認更改預約", "共2位", "15:30"), listOf(R.id.tv_title, R.id.tv_booking_people, R.id.tv_booking_time).map { affirm.text(it) })
        affirm.submit()
        await<SucceedFragment>().back()
        await<BookingExperienceFragment>().back()
        // Back on the same detail instance, the screen shows 2 people and 640, where the
        // single-person booking showed 320.
        waitFor("the changed detail") { screen() === detail && texts(detail.view!!).containsAll(listOf("2", "男1人 女0人", "15:30:00", "640")) }
        val b = backend.bookings[2]!!
        assertEquals("15:30", day(b.start_date, "HH:mm"))
        // The backend stored both applicants, with the adult first.
        assertEquals(listOf("Demo adult", "小明 child"), b.applicant.map { "${it.name} ${it.type}" })
    }

    @Test
    fun aBookingIsCancelledWithThePassword() {
        // Set so that 123456 is accepted by the cancel dialog and 654321 is refused.
        AccountManager.password = "123456"
        val detail = harbour()
        detail.tap(R.id.tv_cancel_booking)
        // The fee dialog's hint mentions 50 for this booking.
        assertTrue(feeDialog().findViewById<TextView>(R.id.tv_hint).text.contains("50"))
        dialog().findViewById<TextView>(R.id.et_password).text = "123456"
        assertEquals("取消成功", toastOf { dialog().findViewById<View>(R.id.tv_confirm).performClick() })
        // Status 3 is the one shown as 取消成功 in the status test.
        assertEquals(3, backend.bookings[1]!!.status)
        // The area list is refreshed through its OnRefreshListener so that the new state appears.
        val list = await<BookRegionFragment>()
        (list as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        waitFor("the cancelled state") { texts(list.view!!).contains("取消成功") }
    }

    @Test
    fun cancellingChecksThePasswordAndTheServersAnswer() {
        AccountManager.password = "123456"
        val detail = harbour()
        // Types pwd into the dialog's password field, confirms and returns the toast that follows.
        val confirm = { pwd: String -> toastOf { dialog().findViewById<TextView>(R.id.et_password).text = pwd; dialog().findViewById<View>(R.id.tv_confirm).performClick() } }
        detail.tap(R.id.tv_cancel_booking)
        feeDialog()
        assertEquals("請輸入密碼", confirm(""))
        assertEquals("密碼錯誤", confirm("654321"))
        // The forgot-password link opens ForgetFragment, and going back returns to the same detail
        // instance.
        dialog().findViewById<View>(R.id.tv_forget_password).performClick()
        await<ForgetFragment>()
        main.onBackPressed()
        waitFor("the detail") { screen() === detail }

        // With status 6, confirming gives the 取消失敗 toast, the detail reloads as 取消中, and all three
        // buttons stop being clickable.
        backend.bookings[1]!!.status = 6
        detail.tap(R.id.tv_cancel_booking)
        feeDialog()
        assertEquals("取消失敗", confirm("123456"))
        waitFor("the reloaded state") { texts(detail.view!!).contains("取消中") }
        assertEquals(listOf(false, false, false), detail.buttons())
        // With the backend down, tapping cancel gives the 請檢查網絡 toast.
        withBackendDown { assertEquals("請檢查網絡", toastOf { detail.tap(R.id.tv_cancel_booking) }) }
    }

    @Test
    fun aBookingIsPaidFromItsDetail() {
        // Makes the payment succeed; unpaid resets this after the test.
        BillingStandIn.paid = true
        val detail = peak()
        detail.tap(R.id.tv_payment)
        val pay = await<PaymentFragment>()
        assertEquals("預約編號：2", pay.text(R.id.tv_book_id))
        // Set before paying so the detail loaded afterwards shows 付款成功.
        backend.bookings[2]!!.status = 5
        assertEquals("付款成功", toastOf { pay.tap(R.id.bt_pay) })
        waitFor("the reloaded detail") { screen() === detail && texts(detail.view!!).contains("付款成功") }
        // After payment, cancel and change stay clickable and pay does not.
        assertEquals(listOf(true, true, false), detail.buttons())
    }

    @Test
    fun anUnpaidOrAbandonedPaymentAndANonRefundableBookingToast() {
        val detail = peak()
        detail.tap(R.id.tv_payment)
        // With BillingStandIn.paid left false, paying gives the 付款失败 toast and returns to the
        // detail.
        assertEquals("付款失败", toastOf { await<PaymentFragment>().tap(R.id.bt_pay) })
        waitFor("the detail") { screen() === detail }
        detail.tap(R.id.tv_payment)
        // Leaving the payment screen through its back button gives the 取消付款 toast.
        assertEquals("取消付款", toastOf { await<PaymentFragment>().back() })
        waitFor("the detail") { screen() === detail }
        // The status 4 booking refuses cancelling with a toast, and its backend status is
        // unchanged.
        assertEquals("該項目不能退款", toastOf { detail.tap(R.id.tv_cancel_booking) })
        assertEquals(4, backend.bookings[2]!!.status)
    }
}
