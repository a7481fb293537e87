/*
 * Shows a read-only summary of a booking and submits it once the user accepts the terms of use.
 * newInstance packs the type, the bean JSON, the clientele JSON and the display date and time into
 * arguments. onCreateView parses these, and initView fills the views from them. onLazyInitView
 * creates the model and the progress dialog that onClick uses. Submitting calls bookExperienceNew
 * when type is 0 and updateBookExperience for any other type. The model then calls back into this
 * fragment, which dismisses the dialog and either opens the success page or shows the error text
 * as a toast.
 */
package com.zalrono.wow2.module.bookingAffirm.view

import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zalrono.wow2.R
import com.zalrono.wow2.module.bookingAffirm.interfaces.IBookExperienceNewInterface
import com.zalrono.wow2.module.bookingAffirm.interfaces.TextClickInterface
import com.zalrono.wow2.module.bookingAffirm.model.BookAffirmModel
import com.zalrono.wow2.module.bookingDetails.view.BookingDetailsFragment
import com.zalrono.wow2.module.bookingExperience.adapter.PersonnelAdapter
import com.zalrono.wow2.module.bookingExperience.bean.BookNewJsonBean
import com.zalrono.wow2.module.bookingExperience.bean.ClienteleBean
import com.zalrono.wow2.module.bookingExperience.view.BookingExperienceFragment
import com.zalrono.wow2.module.succeed.view.SucceedFragment
import com.zalrono.wow2.module.web.view.WebFragment
import com.zalrono.wow2.utils.RequestDialog
import com.zalrono.wow2.utils.ToastUtil
import me.yokeyword.fragmentation.SupportFragment

class BookAffirmFragment : SupportFragment(), CompoundButton.OnCheckedChangeListener,
    TextClickInterface, View.OnClickListener, IBookExperienceNewInterface {

    /**
     * This is the object that gets submitted; its start_date is the text the model converts, and
     * its list gives the head count.
     */
    private lateinit var bookNewJsonBean: BookNewJsonBean
    private lateinit var tvContactPerson: AppCompatTextView
    private lateinit var tvEmail: AppCompatTextView
    private lateinit var tvWhatsappNumber: AppCompatTextView
    private lateinit var tvBookingPeople: AppCompatTextView
    private lateinit var tvBookingDate: AppCompatTextView
    private lateinit var tvBookingTime: AppCompatTextView
    private lateinit var tvRemark: AppCompatTextView
    private lateinit var rvPersonnel: RecyclerView
    private lateinit var personnelAdapter: PersonnelAdapter
    /**
     * Only shown in the personnel list; the request uses bookNewJsonBean.list instead.
     */
    private var clienteleBean: ArrayList<ClienteleBean> = ArrayList()
    private lateinit var swTcp: SwitchCompat
    private lateinit var tvTcp: AppCompatTextView

    /**
     * Starts false, so submitting is refused until the switch has been turned on. The value is
     * kept in the field, so a recreated view gets it back.
     */
    private var isChecked = false
    private lateinit var tvSubmit: AppCompatTextView
    private lateinit var bookAffirmModel: BookAffirmModel
    private lateinit var requestDialog: RequestDialog
    /**
     * 0 means a new booking; any other value sends an update, and only 1 also changes the title.
     */
    private var type = 0

    /**
     * This is a member function, so a caller needs an instance to reach it. It ignores that
     * instance and returns a new fragment. The date and time strings are only displayed, never
     * parsed.
     */
    fun newInstance(
        type: Int, bookNewJsonBean: String, clienteleBean: String, date: String, time: String
    ): BookAffirmFragment {
        val args = Bundle()
        args.putInt("type", type)
        args.putString("bookNewJsonBean", bookNewJsonBean)
        args.putString("clienteleBean", clienteleBean)
        args.putString("date", date)
        args.putString("time", time)
        val fragment = BookAffirmFragment()
        fragment.arguments = args
        return fragment
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_affirm_booking, container, false)

        bookNewJsonBean = Gson().fromJson(
            arguments!!.getString("bookNewJsonBean"),
            BookNewJsonBean::class.java
        )

        // The TypeToken keeps the element type, so Gson builds ClienteleBean objects instead of
        // untyped maps.
        clienteleBean = Gson().fromJson(
            arguments!!.getString("clienteleBean"),
            object : TypeToken<ArrayList<ClienteleBean>>() {}.type
        )

        type = arguments!!.getInt("type")

        initView(view)
        return view
    }

    /**
     * onClick uses both the model and the dialog. The model gets this fragment as its callback.
     */
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        bookAffirmModel = BookAffirmModel(this)
        requestDialog = RequestDialog(context!!)
    }

    private fun initView(view: View) {
        view.findViewById<Toolbar>(R.id.tab_layout).setNavigationOnClickListener {
            activity!!.onBackPressed()
        }
        if (type == 1) {
            val tvTitle = view.findViewById<AppCompatTextView>(R.id.tv_title)
            tvTitle.text = "確認更改預約"
        }

        tvContactPerson = view.findViewById(R.id.tv_contact_person)
        tvWhatsappNumber = view.findViewById(R.id.tv_HK_TEL)
        tvEmail = view.findViewById(R.id.tv_email)
        tvBookingPeople = view.findViewById(R.id.tv_booking_people)
        rvPersonnel = view.findViewById(R.id.rv_personnel)
        tvBookingDate = view.findViewById(R.id.tv_booking_date)
        tvBookingTime = view.findViewById(R.id.tv_booking_time)
        tvRemark = view.findViewById(R.id.tv_remark)
        swTcp = view.findViewById(R.id.sw_tcp)
        tvTcp = view.findViewById(R.id.tv_tcp)
        tvSubmit = view.findViewById(R.id.tv_submit)


        tvContactPerson.text = bookNewJsonBean.name
        tvWhatsappNumber.text = bookNewJsonBean.phone
        tvEmail.text = bookNewJsonBean.email

        // The count comes from bean.list; for example, three entries show 共3位.
        tvBookingPeople.text = "共" + bookNewJsonBean.list.size.toString() + "位"

        tvBookingDate.text = arguments!!.getString("date")
        tvBookingTime.text = arguments!!.getString("time")

        tvRemark.text = bookNewJsonBean.info_1

        rvPersonnel.layoutManager = LinearLayoutManager(context)
        personnelAdapter = PersonnelAdapter(true, null, null)
        rvPersonnel.adapter = personnelAdapter
        personnelAdapter.setNewData(clienteleBean)


        swTcp.setOnCheckedChangeListener(this)
        // The listener is attached first, so restoring the state goes through onCheckedChanged,
        // which writes the same value back.
        swTcp.isChecked = isChecked

        // Make the terms-of-use part of the text clickable
        val builder = SpannableStringBuilder(getString(R.string.I_have_read_and_agree_to_the_terms_of_use))
        // The span covers characters 8 to 13 (the end index is exclusive) of the string resource.
        // A translation shorter than 14 characters makes setSpan throw, and new wording needs new
        // indexes.
        builder.setSpan(registerClick(this), 8, 14, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        // Without LinkMovementMethod, the ClickableSpan never receives taps.
        tvTcp.movementMethod = LinkMovementMethod.getInstance()
        tvTcp.text = builder

        tvSubmit.setOnClickListener(this)
    }

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        this.isChecked = isChecked
    }

    /**
     * Holds the fragment itself and always reports index 0.
     */
    class registerClick(private val textClickInterface: BookAffirmFragment) : ClickableSpan() {
        override fun onClick(widget: View) {
            textClickInterface.textClick(0)
        }
    }

    /**
     * The index is ignored; each tap opens the same WebFragment with the arguments 0, 0 and "".
     */
    override fun textClick(item: Int) {
        start(
            WebFragment().newInstance(
                0, 0, ""
            )
        )
    }

    override fun onClick(v: View) {
        if (v.id == R.id.tv_submit) {
            // An unchecked switch only shows the toast; no dialog is shown and no request is sent.
            if (!isChecked) {
                ToastUtil.showToastShort("請閱讀並同意《使用條款》")
                return
            }
            // The dialog stays up until one of the two model callbacks dismisses it.
            requestDialog.show()
            if (type == 0) {
                bookAffirmModel.bookExperienceNew(bookNewJsonBean)
            } else {
                bookAffirmModel.updateBookExperience(bookNewJsonBean)
            }
        }
    }

    override fun bookExperienceNewSucceed() {
        requestDialog.dismiss()
        // This fragment is popped, then the success page is started on what is left. Each popTo
        // with false keeps the named fragment itself on the stack.
        pop()
        popTo(BookingExperienceFragment::class.java, false)
        popTo(BookingDetailsFragment::class.java, false)
        start(SucceedFragment().newInstance(0, 2, ""))
    }

    /**
     * The fragment stays open with the same bean, so the user can submit again.
     */
    override fun bookExperienceNewFailure(failure: String) {
        requestDialog.dismiss()
        ToastUtil.showToastShort(failure)
    }
}
