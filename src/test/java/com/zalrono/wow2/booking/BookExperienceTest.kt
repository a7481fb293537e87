/*
 * Books experiences from the booking tab against the test backend. openExperience reaches an
 * experience's details from its grid row or a banner page, and openForm signs in and opens the
 * booking form. The form is filled through contact, pick and the person-dialog helpers before the
 * confirmation screen submits it. The dialog helpers find views in the latest dialog, locate a
 * person's row by its name and delete button, and idle after clicks so the dialog's list updates.
 * Results are read from toasts, text views and the backend's stored bookings.
 */
package com.zalrono.wow2.booking

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.zalrono.wow2.R
import com.zalrono.wow2.module.booking.view.ExperienceFragment
import com.zalrono.wow2.module.bookingAffirm.view.BookAffirmFragment
import com.zalrono.wow2.module.bookingDetails.view.BookingDetailsFragment
import com.zalrono.wow2.module.bookingExperience.view.BookingExperienceFragment
import com.zalrono.wow2.module.login.view.LogInFragment
import com.zalrono.wow2.module.register.view.RegisterFragment
import com.zalrono.wow2.module.succeed.view.SucceedFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import java.text.SimpleDateFormat
import java.util.Date

/** Jobs 10 and 11: experiences, and booking one. */
class BookExperienceTest : BookingScreens() {
    /** From the experiences' grid, or from their banner. */
    private fun openExperience(name: String, banner: Boolean = false): BookingDetailsFragment {
        main = startMain()
        main.findViewById<View>(R.id.tv_booking).performClick()
        val list = await<ExperienceFragment>().view!!
        if (banner) {
            val pages = list.findViewById<ViewGroup>(R.id.xb_banner).getChildAt(0) as ViewPager
            // The banner's page is chosen from the pager's children, so both pages must exist as
            // children before searching them for the name.
            waitFor("the banner") { pages.adapter?.count == 2 && pages.childCount == 2 }
            (0 until 2).map { pages.getChildAt(it) }.first { texts(it).contains(name) }.performClick()
        } else row(list.findViewById(R.id.rv_experience), name).performClick()
        return await<BookingDetailsFragment>().also { awaitText(it, name) }
    }

    private fun openForm(): BookingExperienceFragment {
        signIn()
        openExperience("海濱導賞團").tap(R.id.tv_booking)
        return await()
    }

    private fun BookingExperienceFragment.contact() {
        type(R.id.et_contact_name, "陳太")
        type(R.id.et_phone, "98765432")
        type(R.id.et_email, "chan@example.com")
    }

    private fun BookingExperienceFragment.pick(date: Boolean = true, time: Boolean = true) {
        // The pickers are set to 2030, month index 4, day 6 and 9:05. Because DatePicker months
        // count from 0, the form shows 2030-5-6 and the backend stores 2030-05-06 09:05.
        if (date) {
            tap(R.id.tv_choose_date)
            (ShadowDialog.getLatestDialog() as DatePickerDialog).apply { updateDate(2030, 4, 6) }.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        if (time) {
            tap(R.id.tv_choose_time)
            (ShadowDialog.getLatestDialog() as TimePickerDialog).apply { updateTime(9, 5) }.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        idle()
    }

    private fun dv(id: Int): View = dialog().findViewById(id)

    /** In AddBookingDialog: fills in a person and taps add (or change). */
    private fun person(name: String, age: String, child: Boolean = false, woman: Boolean = false, button: Int = R.id.tv_add) {
        dv(if (child) R.id.rb_child else R.id.rb_adult).performClick()
        dv(if (woman) R.id.rb_woman else R.id.rb_man).performClick()
        (dv(R.id.et_name) as TextView).text = name
        (dv(R.id.et_age_hint) as TextView).text = age
        dv(button).performClick()
        idle()
    }

    /** The dialog's row of [name] (deepest view holding its name and buttons). */
    private fun personRow(v: View, name: String): View? =
        (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { personRow(g.getChildAt(it), name) } }
            ?: v.takeIf { it.findViewById<TextView>(R.id.tv_name)?.text == name && it.findViewById<View>(R.id.iv_delete) != null }

    /** Taps a button of [name]'s row, its [group] (0 adults, 1 children) scrolled into the dialog's list. */
    private fun rowButton(name: String, id: Int, group: Int = 0) {
        (dv(R.id.rv_personnel) as RecyclerView).scrollToPosition(group)
        // A row exists only once the scrolled list has bound it. The search walks the whole dialog
        // window, children before the view itself, so the deepest match wins.
        waitFor("row $name") { personRow(dialog().window!!.decorView, name) != null }
        personRow(dialog().window!!.decorView, name)!!.findViewById<View>(id).performClick()
        idle()
    }

    @Test
    fun anExperienceIsBookedFromItsDetails() {
        signIn()
        val details = openExperience("海濱導賞團")
        assertTrue(texts(details.view!!).containsAll(listOf("180", "2人", "中環碼頭集合")))
        details.tap(R.id.tv_booking)
        val form = await<BookingExperienceFragment>()
        form.contact()
        // Selection 1 of the title spinner ends up as name_type 2 in the stored booking checked
        // below.
        form.view!!.findViewById<Spinner>(R.id.sp_title).setSelection(1)
        form.tap(R.id.tv_choose_person)
        person("陳大文", "40")
        person("陳細妹", "6", child = true, woman = true)
        dv(R.id.tv_affirm).performClick()
        assertEquals("預約人數    共2位", form.text(R.id.tv_sum))
        form.pick()
        form.tap(R.id.tv_affirm)
        val affirm = await<BookAffirmFragment>()
        // The confirmation screen shows date and time unpadded (2030-5-6, 9:5), while the stored
        // start date is padded.
        assertEquals(listOf("共2位", "2030-5-6", "9:5"), listOf(R.id.tv_booking_people, R.id.tv_booking_date, R.id.tv_booking_time).map { affirm.text(it) })
        // The first submit, with the terms not yet accepted, is refused by a toast.
        assertEquals("請閱讀並同意《使用條款》", toastOf { affirm.tap(R.id.tv_submit) })
        affirm.submit()
        await<SucceedFragment>()
        val b = backend.bookings.values.last()
        // The new booking is the backend's last one. start_date is in seconds, hence the times
        // 1000 before formatting.
        assertEquals(listOf(3, 1, "陳太", "98765432", 2), listOf(b.book_id, b.event_id, b.username, b.phone, b.name_type))
        assertEquals("2030-05-06 09:05", SimpleDateFormat("yyyy-MM-dd HH:mm").format(Date(b.start_date * 1000)))
        assertEquals(listOf("陳大文 40 male adult", "陳細妹 6 female child"), b.applicant.map { "${it.name} ${it.age} ${it.gender} ${it.type}" })
    }

    @Test
    fun signedOutBookNowOffersSignInAndRegister() {
        val details = openExperience("山頂日落攝影", banner = true)
        // Signed out, Book now opens a dialog whose sign-in and register links each open their
        // screen; back returns to the details for the next pass.
        for ((link, screen) in listOf(R.id.tv_login to LogInFragment::class.java, R.id.tv_register to RegisterFragment::class.java)) {
            details.tap(R.id.tv_booking)
            dv(link).performClick()
            waitFor(screen.simpleName) { screen.isInstance(screen()) }
            main.onBackPressed()
            await<BookingDetailsFragment>()
        }
    }

    @Test
    fun theFormToastsEachMissingStepAndCountsPeopleAddedChangedAndDeleted() {
        val form = openForm()
        val affirm = { toastOf { form.tap(R.id.tv_affirm) } }
        assertEquals("請輸入電郵地址", affirm())
        form.type(R.id.et_email, "chan@example.com")
        assertEquals("請輸入名字", affirm())
        form.type(R.id.et_contact_name, "陳太")
        assertEquals("請輸入聯繫人電話", affirm())
        form.type(R.id.et_phone, "98765432")
        // Confirm checks email, then name, then phone, then the two-person minimum, each toasting
        // until its value is given.
        assertEquals("該項目最少需要2 人參與", affirm())

        form.tap(R.id.tv_choose_person)
        // A name of a single space is still refused.
        assertEquals("請輸入名字", toastOf { person(" ", "1") })
        person("甲", "30")
        person("乙", "31")
        assertEquals("共 2 位", (dv(R.id.tv_number) as TextView).text)
        // The edit button loads the row's name into the fields and shows the change button;
        // changing it to a female child moves it into the children's group.
        rowButton("甲", R.id.iv_booking)
        assertEquals("甲", (dv(R.id.et_name) as TextView).text.toString())
        assertEquals(View.VISIBLE, dv(R.id.tv_change).visibility)
        person("丙", "5", child = true, woman = true, button = R.id.tv_change)
        rowButton("乙", R.id.iv_delete)
        assertEquals("共 1 位", (dv(R.id.tv_number) as TextView).text)
        dv(R.id.tv_affirm).performClick()
        assertEquals("預約人數    共1位", form.text(R.id.tv_sum))
        // One person is below the minimum, so confirm still refuses.
        assertEquals("該項目最少需要2 人參與", affirm())

        form.tap(R.id.tv_choose_person)
        // Changed as it stands while the radios show adult and man.
        rowButton("丙", R.id.iv_booking, group = 1)
        dv(R.id.tv_change).performClick()
        person("丁", "33", woman = true)
        person("戊", "40")
        // Changed after an earlier entry is deleted.
        rowButton("戊", R.id.iv_booking)
        rowButton("丁", R.id.iv_delete)
        (dv(R.id.et_name) as TextView).text = "己"
        dv(R.id.tv_change).performClick()
        dv(R.id.tv_affirm).performClick()
        // After the people, a date and then a time are required; each is picked alone so the next
        // refusal shows.
        assertEquals("請選擇日期", affirm())
        form.pick(time = false)
        assertEquals("請選擇時間", affirm())
        form.pick(date = false)
        form.tap(R.id.tv_affirm)
        await<BookAffirmFragment>().submit()
        await<SucceedFragment>()
        // The unchanged edit kept the child as a female child, and the renamed last adult stays a
        // male adult after the entry before it was deleted.
        assertEquals(listOf("己 male adult", "丙 female child"), backend.bookings.values.last().applicant.map { "${it.name} ${it.gender} ${it.type}" })
    }

    @Test
    fun failedRepliesToast() {
        withBackendDown {
            main = startMain()
            main.findViewById<View>(R.id.tv_booking).performClick()
            val list = await<ExperienceFragment>()
            val listSpinner = list.view!!.findViewById<SwipeRefreshLayout>(R.id.srl_refresh)
            // With the backend down the list fetch fails; the refresh spinner stops and the toast
            // carries an error.
            waitFor("the list's spinner to stop") { !listSpinner.isRefreshing }
            assertTrue(latestToast()!!.contains("Error"))
        }
        val details = openExperience("海濱導賞團")
        val spinner = details.view!!.findViewById<SwipeRefreshLayout>(R.id.srl_refresh)
        withBackendDown {
            // The spinner is switched on first, so seeing it stop shows the failed refresh reached
            // the details screen.
            spinner.isRefreshing = true
            details.onRefresh()
            waitFor("the details' spinner to stop") { !spinner.isRefreshing }
        }
        val form = openForm()
        form.contact()
        form.tap(R.id.tv_choose_person)
        person("甲", "30")
        person("乙", "31")
        dv(R.id.tv_affirm).performClick()
        form.pick()
        form.tap(R.id.tv_affirm)
        val affirm = await<BookAffirmFragment>()
        // A failed submit toasts an error, leaves no dialog showing and stays on the confirmation
        // screen, and the backend still holds 2 bookings.
        withBackendDown { assertTrue(toastOf { affirm.submit() }.contains("Error")) }
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertTrue(screen() === affirm)
        assertEquals(2, backend.bookings.size)
    }
}
