/*
 * Runs a booking form that either creates a new booking or edits an existing one, chosen by the
 * "type" argument. In edit mode (type 1) it rebuilds the applicant list from a JSON-encoded
 * BooklistOldJsonBean, fills in the contact fields and locks them. Applicants come back from
 * AddBookingDialog through onDialogConfirm and are kept in two ClienteleBean groups: index 0 holds
 * adults and index 1 holds children. The date and time come from picker dialogs. On confirm, the
 * input is checked in a fixed order and then handed as JSON to BookAffirmFragment.
 */
package com.zalrono.wow2.module.bookingExperience.view

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.graphics.Paint
import android.icu.util.Calendar
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.EditText
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.zalrono.wow2.R
import com.zalrono.wow2.module.alreadyBooking.bean.BooklistOldJsonBean
import com.zalrono.wow2.module.bookingAffirm.view.BookAffirmFragment
import com.zalrono.wow2.module.bookingExperience.adapter.PersonnelAdapter
import com.zalrono.wow2.module.bookingExperience.bean.BookNewJsonBean
import com.zalrono.wow2.module.bookingExperience.bean.ClienteleBean
import com.zalrono.wow2.utils.ToastUtil
import me.yokeyword.fragmentation.SupportFragment
import zalrono.r_one.utils.DateUtils

/**
 * The fragment is its own click listener for the four tappable views and receives the edited
 * applicant groups from AddBookingDialog.
 */
class BookingExperienceFragment : SupportFragment(), View.OnClickListener, AddBookingDialog.DialogInterfaces {

    private lateinit var tvTitle: AppCompatTextView
    private lateinit var etContactName: EditText
    private lateinit var etEmail: EditText
    private lateinit var llNotChoose: LinearLayoutCompat
    private lateinit var tvChoosePerson: AppCompatTextView
    private lateinit var tvChooseDate: AppCompatTextView
    private lateinit var tvChooseTime: AppCompatTextView
    private lateinit var tvDate: AppCompatTextView
    private lateinit var tvTime: AppCompatTextView
    private lateinit var etRemark: EditText
    private lateinit var etPhone: EditText
    private lateinit var tvAffirm: AppCompatTextView
    private lateinit var rvPersonnel: RecyclerView
    private lateinit var tvSum: AppCompatTextView
    private lateinit var spTitle: AppCompatSpinner

    /**
     * These hold the picker selection; initDataDialog seeds them with the current moment and the
     * picker callbacks overwrite them.
     */
    private var mYear: Int = 0
    private var mMonth: Int = 0
    private var mDay: Int = 0
    private var mHour: Int = 0
    private var mMinute: Int = 0
    private lateinit var datePickerDialog: DatePickerDialog
    private lateinit var timePickerDialog: TimePickerDialog
    /**
     * This is the total applicant count, compared against minApplicant on submit and shown in
     * tvSum.
     */
    private var number: Int = 0
    /**
     * Both flags must be true before the booking can proceed; a picker callback sets them, or
     * changeData does in edit mode.
     */
    private var isDate: Boolean = false
    private var isTime: Boolean = false
    private var time = ""
    private var date = ""
    private var eid: Int = 0
    /**
     * 0 means a new booking built from eid and minApplicant; 1 means editing the booking carried
     * in booklistOldJsonBean.
     */
    private var type: Int = 0
    /**
     * This is only read from the arguments when type is 0, so in edit mode it stays 0 and the
     * minimum-count check always passes.
     */
    private var minApplicant: Int = 0
    /**
     * initData fills this list with exactly two groups, and later code indexes [0] and [1]
     * directly.
     */
    private var clienteleBeanList: ArrayList<ClienteleBean> = ArrayList()
    private lateinit var booklistOldJsonBean: BooklistOldJsonBean

    /**
     * This is called on a throwaway instance and returns a fresh fragment whose arguments carry
     * the new-booking values.
     */
    fun newInstance(type: Int, eid: Int, minApplicant: Int): BookingExperienceFragment {
        val bundle = Bundle()
        bundle.putInt("type", type)
        bundle.putInt("eid", eid)
        bundle.putInt("minApplicant", minApplicant)
        return BookingExperienceFragment().apply { arguments = bundle }
    }

    /**
     * The edit-mode factory serialises the whole old booking with Gson so it fits in a Bundle
     * string; onCreateView parses it back.
     */
    fun newInstance(type: Int, booklistOldJsonBean: BooklistOldJsonBean): BookingExperienceFragment {
        val bundle = Bundle()
        bundle.putInt("type", type)
        bundle.putString("booklistOldJsonBean", Gson().toJson(booklistOldJsonBean))
        return BookingExperienceFragment().apply { arguments = bundle }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_booking_experience, container, false)
        type = arguments!!.getInt("type")
        if (type == 0) {
            eid = arguments!!.getInt("eid")
            minApplicant = arguments!!.getInt("minApplicant")
        } else {
            booklistOldJsonBean = Gson().fromJson(arguments!!.getString("booklistOldJsonBean"), BooklistOldJsonBean::class.java)
            // In edit mode the event id is taken from the first booking entry's book_id.
            eid = booklistOldJsonBean.book_list!![0].book!!.book_id
        }

        // The order matters: initView creates the views and personnelAdapter that the later steps
        // use, and initData must create both groups before changeData indexes them.
        initView(view)
        initSpinner()
        initData()
        initDataDialog()
        // Prefilling runs inside a catch-all, so an exception stops prefilling partway while the
        // fragment still returns its view.
        try {
            changeData()
        }catch (e: Exception){

        }

        return view
    }

    /**
     * Spinner position plus one becomes name_type on submit, so the order of these three entries
     * is part of that mapping.
     */
    val listSpinner: ArrayList<String> = ArrayList()

    private fun initSpinner() {
        listSpinner.add("先生")
        listSpinner.add("小姐")
        listSpinner.add("女士")
        spTitle.adapter = ArrayAdapter(context!!, R.layout.item_spinner,listSpinner )
        spTitle.setSelection(0,true)
    }

    private fun initData() {
        // The loop runs twice: the first bean collects adults and the second collects children.
        for (i in 0..1) {
            val bean = ClienteleBean()
            clienteleBeanList.add(bean)
        }
    }

    private fun changeData() {
        if (type==1){
            tvTitle.text = "修改預定資料"
            // Each applicant from the old booking is copied into a Personnel and sorted into the
            // adult or child group.
            val size = booklistOldJsonBean.book_list!![0].book!!.applicant!!.size
            for (i in 0 until  size) {
                val personnel = ClienteleBean.Personnel()
                personnel.age = booklistOldJsonBean.book_list!![0].book!!.applicant!![i].age.toString()
                personnel.name = booklistOldJsonBean.book_list!![0].book!!.applicant!![i].name.toString()
                // Only the exact gender string "男" maps to sex 0; every other value, including
                // null, maps to 1.
                if (booklistOldJsonBean.book_list!![0].book!!.applicant!![i].gender.equals("男")){
                    personnel.sex = 0
                }else {
                    personnel.sex = 1
                }
                // Only type "成人" goes into group 0; all other applicants are filed as children.
                if (booklistOldJsonBean.book_list!![0].book!!.applicant!![i].type.equals("成人")){
                    clienteleBeanList[0].personnelList.add(personnel)
                }else {
                    clienteleBeanList[1].personnelList.add(personnel)
                }
            }
            personnelAdapter.setNewData(clienteleBeanList)
            // The count is taken from the old booking here, not summed from the groups, so it
            // matches what onDialogConfirm would compute only if every applicant was added.
            number = booklistOldJsonBean.book_list!![0].book!!.applicant!!.size
            tvSum.text = "預約人數    共${number}位"
            etContactName.setText(booklistOldJsonBean.book_list!![0].book!!.username)
            // Contact name, phone and email are greyed out and disabled so an edited booking keeps
            // its original contact.
            etContactName.setTextColor(context!!.getColor(R.color.gray))
            etContactName.isEnabled = false
            etPhone.setText(booklistOldJsonBean.book_list!![0].book!!.phone)
            etPhone.setTextColor(context!!.getColor(R.color.gray))
            etPhone.isEnabled = false
            etEmail.setText(booklistOldJsonBean.book_list!![0].book!!.email)
            etEmail.setTextColor(context!!.getColor(R.color.gray))
            etEmail.isEnabled = false
            etRemark.visibility = View.GONE
            // name_type 1, 2, 3 map to spinner entries 0, 1, 2
            when(booklistOldJsonBean.book_list!![0].book!!.name_type){
                1 -> {spTitle.setSelection(0,true)}
                2 -> {spTitle.setSelection(1,true)}
                3 -> {spTitle.setSelection(2,true)}
            }
            spTitle.isEnabled = false
            // The stored start_date is split into "yyyy-MM-dd" and "HH:mm" strings in the same
            // shape the submit step joins back together.
            date = DateUtils.formatTimeStamp("yyyy-MM-dd", booklistOldJsonBean.book_list!![0].book!!.start_date)
            time = DateUtils.formatTimeStamp("HH:mm", booklistOldJsonBean.book_list!![0].book!!.start_date)
            tvDate.text = date
            tvTime.text = time
            isDate = true
            isTime = true
        }
    }

    private fun initView(view: View) {
        val toolbar = view.findViewById<Toolbar>(R.id.tab_layout)
        toolbar.setNavigationOnClickListener {
            // The toolbar's navigation button delegates to the activity's back handling.
            activity!!.onBackPressed()
        }
        tvTitle = view.findViewById(R.id.tv_title)
        etContactName = view.findViewById(R.id.et_contact_name)
        etEmail = view.findViewById(R.id.et_email)
        llNotChoose = view.findViewById(R.id.ll_not_choose)
        tvChoosePerson = view.findViewById(R.id.tv_choose_person)
        underline(tvChoosePerson)

        tvSum = view.findViewById(R.id.tv_sum)

        tvDate = view.findViewById(R.id.tv_date)
        tvChooseDate = view.findViewById(R.id.tv_choose_date)
        underline(tvChooseDate)

        tvTime = view.findViewById(R.id.tv_time)
        tvChooseTime = view.findViewById(R.id.tv_choose_time)
        underline(tvChooseTime)

        etRemark = view.findViewById(R.id.et_remark)
        etPhone = view.findViewById(R.id.et_phone)
        tvAffirm = view.findViewById(R.id.tv_affirm)
        rvPersonnel = view.findViewById(R.id.rv_personnel)
        spTitle = view.findViewById(R.id.sp_title)


        rvPersonnel.layoutManager = LinearLayoutManager(context)
        // The adapter starts with no data; it receives clienteleBeanList only through setNewData
        // in changeData or onDialogConfirm.
        personnelAdapter = PersonnelAdapter(true, null,null)
        rvPersonnel.adapter = personnelAdapter

        tvChoosePerson.setOnClickListener(this)
        tvChooseDate.setOnClickListener(this)
        tvChooseTime.setOnClickListener(this)
        tvAffirm.setOnClickListener(this)
    }

    private fun initDataDialog() {
        // Both pickers open on the current date and time, even in edit mode, where the fields
        // already show the booked values.
        val c: Calendar = Calendar.getInstance()
        mYear = c.get(Calendar.YEAR)
        mMonth = c.get(Calendar.MONTH)
        mDay = c.get(Calendar.DAY_OF_MONTH)

        datePickerDialog = DatePickerDialog(context!!, { _, year, month, dayOfMonth ->
            mYear = year
            mMonth = month
            mDay = dayOfMonth
            // the picker's month is zero-based
            date = "$year-${month + 1}-$dayOfMonth"
            tvDate.text = date
            isDate = true

        }, mYear, mMonth, mDay)


        mHour = c.get(Calendar.HOUR_OF_DAY)
        mMinute = c.get(Calendar.MINUTE)
        timePickerDialog = TimePickerDialog(context, { _, hourOfDay, minute ->
            mHour = hourOfDay
            mMinute = minute
            // The numbers are not zero-padded, so hour 14 and minute 5 give "14:5", while
            // changeData produces "14:05".
            time = "$hourOfDay:$minute"
            tvTime.text = time
            isTime = true
        }, mHour, mMinute, true)
    }

    private lateinit var personnelAdapter: PersonnelAdapter

    /**
     * This gives the tappable labels an underline to mark them as links.
     */
    private fun underline(textView: AppCompatTextView) {
        textView.paint.apply {
            // Assigning flags replaces every existing paint flag, so anti-aliasing has to be
            // switched back on afterwards.
            flags = Paint.UNDERLINE_TEXT_FLAG
            isAntiAlias = true
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_choose_date ->
                datePickerDialog.show()
            R.id.tv_choose_time ->
                timePickerDialog.show()
            // A new dialog gets the current groups and returns the result through onDialogConfirm.
            R.id.tv_choose_person -> {
                val dialog = AddBookingDialog()
                dialog.showDialog(context!!, this, clienteleBeanList)
            }
            R.id.tv_affirm -> {
                // Joins the chosen date and time and appends seconds; for example, time "14:30"
                // yields "<date> 14:30:00".
                val startDate = "$date $time:00"
                val email = etEmail.text.toString()
                val remark = etRemark.text.toString()
                val name = etContactName.text.toString()
                val phone = etPhone.text.toString()
                // This is the inverse of the edit-mode mapping, so spinner position 2 becomes
                // name_type 3.
                val nameType = spTitle.selectedItemPosition+1
                val list = ArrayList<BookNewJsonBean.List>()
                // Adults are flattened first with type "adult", and sex 0 maps to "male" while any
                // other value maps to "female".
                if (clienteleBeanList[0].personnelList.isNotEmpty()){
                    for (i in 0 until clienteleBeanList[0].personnelList.size) {
                        val personnel = BookNewJsonBean.List()
                        personnel.age = clienteleBeanList[0].personnelList[i].age
                        personnel.name = clienteleBeanList[0].personnelList[i].name
                        if (clienteleBeanList[0].personnelList?.get(i)?.sex == 0){
                            personnel.gender = "male"
                        }else {
                            personnel.gender = "female"
                        }
                        personnel.type = "adult"
                        list.add(personnel)
                    }
                }
                // Children follow the adults in the same list and are tagged "child".
                if (clienteleBeanList[1].personnelList.isNotEmpty()){
                    for (i in 0 until clienteleBeanList[1].personnelList.size) {
                        val personnel = BookNewJsonBean.List()
                        personnel.age = clienteleBeanList[1].personnelList[i].age
                        personnel.name = clienteleBeanList[1].personnelList[i].name
                        if (clienteleBeanList[1].personnelList?.get(i)?.sex == 0){
                            personnel.gender = "male"
                        }else {
                            personnel.gender = "female"
                        }
                        personnel.type = "child"
                        list.add(personnel)
                    }
                }

                val bookNewJsonBean  = BookNewJsonBean()
                bookNewJsonBean.event_id = eid
                bookNewJsonBean.email = email
                bookNewJsonBean.info_1 = remark
                bookNewJsonBean.list = list
                bookNewJsonBean.name = name
                bookNewJsonBean.name_type = nameType
                bookNewJsonBean.phone = phone
                bookNewJsonBean.start_date = startDate

                // The checks run in order and only the first failure is shown: email, name, phone,
                // minimum count, then date and time.
                when {
                    email.isBlank() -> ToastUtil.showToastShort("請輸入電郵地址")
                    name.isBlank() -> ToastUtil.showToastShort("請輸入名字")
                    phone.isBlank() -> ToastUtil.showToastShort("請輸入聯繫人電話")
                    // The count comes from number, which only changeData or onDialogConfirm
                    // updates.
                    number<minApplicant -> ToastUtil.showToastShort("該項目最少需要$minApplicant 人參與")
                    else -> {
                        if (isDate){
                            if (isTime){
                                // The payload and the raw groups are both passed as JSON, together
                                // with the separate date and time strings.
                                start(
                                    BookAffirmFragment().newInstance(
                                        type,
                                        Gson().toJson(bookNewJsonBean),
                                        Gson().toJson(clienteleBeanList),
                                        date,
                                        time
                                    )
                                )
                            }else {
                                ToastUtil.showToastShort("請選擇時間")
                            }
                        }else {
                            ToastUtil.showToastShort("請選擇日期")
                        }
                    }
                }
            }
        }
    }

    /**
     * Replaces the whole list with the dialog's result, which must still contain the adult and
     * child groups at indexes 0 and 1.
     */
    override fun onDialogConfirm(clienteleBean: ArrayList<ClienteleBean>) {
        clienteleBeanList = clienteleBean
        personnelAdapter.setNewData(clienteleBeanList)
        // This sums both groups; for example, 2 adults and 1 child give 3.
        number = clienteleBeanList[0].personnelList.size + clienteleBeanList[1].personnelList.size
        tvSum.text = "預約人數    共${number}位"
        // The applicant list is hidden when no one is chosen and shown again once anyone is added.
        if (number ==0){
            rvPersonnel.visibility = View.GONE
        }else {
            rvPersonnel.visibility = View.VISIBLE
        }
    }
}
