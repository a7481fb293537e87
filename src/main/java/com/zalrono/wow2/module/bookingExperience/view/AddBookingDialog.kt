/*
 * Shows a dialog for building a booking's guest list, editing in place a caller-supplied list
 * whose element 0 holds adults and element 1 holds children. showDialog inflates the form and
 * wires a PersonnelAdapter whose row callbacks either load an entry into the form or delete it,
 * then wires the Add, Change and confirm views. Local variables captured by these closures
 * (position, clienteleType, isAdult, isMan, number) carry the form state from tap to tap. Tapping
 * a row switches to change mode, Change removes that entry and appends the edited one, and confirm
 * hands the same list back through DialogInterfaces before dismissing.
 */
package com.zalrono.wow2.module.bookingExperience.view

import android.app.AlertDialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.zalrono.wow2.R
import com.zalrono.wow2.module.bookingExperience.adapter.AdultAdapter
import com.zalrono.wow2.module.bookingExperience.adapter.ChildAdapter
import com.zalrono.wow2.module.bookingExperience.adapter.PersonnelAdapter
import com.zalrono.wow2.module.bookingExperience.bean.ClienteleBean
import com.zalrono.wow2.utils.ToastUtil

class AddBookingDialog {


    /**
     * Receives the edited list when the confirm view is tapped; it is the same ArrayList instance
     * that was passed to showDialog.
     */
    interface DialogInterfaces {
        fun onDialogConfirm(clienteleBean: ArrayList<ClienteleBean>)
    }

    /**
     * Replaced on every showDialog call; the delete callbacks reach the adapter through this field
     * to redraw the list.
     */
    lateinit var personnelAdapter: PersonnelAdapter
    //名字
    private lateinit var etName: EditText
    //年齡
    private lateinit var etAgeHint: EditText
    //加入
    private lateinit var tvAdd: AppCompatTextView
    //更換
    private lateinit var tvChange: AppCompatTextView

    /**
     * Expects clienteleBean to hold at least two beans, because indices 0 and 1 are read before
     * any input. The text fields and buttons are stored in fields, so the listeners read whichever
     * views the latest call inflated.
     */
    fun showDialog(
        context: Context,
        dialogInterface: DialogInterfaces,
        clienteleBean: ArrayList<ClienteleBean>
    ) {
        val builder = AlertDialog.Builder(context)
        val inflate =
            LayoutInflater.from(context).inflate(R.layout.dialog_add_booking, null)
        builder.setView(inflate)
        val alertDialog = builder.create()
        // isAdult and isMan mirror the two radio groups and decide where and how Add and Change
        // store an entry. The group listeners set them, so checking a button in code updates them
        // too.
        var isAdult = true
        var isMan = true
        //initView
        var position = 0
        // Together with position, this names the entry under change: 0 for the adult list, 1 for
        // the child list.
        var clienteleType = 0
        var number = 0
        val rgAge: RadioGroup = inflate.findViewById(R.id.rg_age)
        val rbAdult: RadioButton = inflate.findViewById(R.id.rb_adult)
        val rbChild: RadioButton = inflate.findViewById(R.id.rb_child)
        etName = inflate.findViewById(R.id.et_name)
        etAgeHint = inflate.findViewById(R.id.et_age_hint)
        val rgGender: RadioGroup = inflate.findViewById(R.id.rg_gender)
        val rbMan: RadioButton = inflate.findViewById(R.id.rb_man)
        val rbWoman: RadioButton = inflate.findViewById(R.id.rb_woman)
        tvAdd = inflate.findViewById(R.id.tv_add)
        tvChange = inflate.findViewById(R.id.tv_change)
        val tvNumber: AppCompatTextView = inflate.findViewById(R.id.tv_number)
        val rvPersonnel: RecyclerView = inflate.findViewById(R.id.rv_personnel)
        val tvAffirm: AppCompatTextView = inflate.findViewById(R.id.tv_affirm)

        //default
        isAdult = true
        // Only the selected state changes here, not the checked state, so rgAge's listener does
        // not fire for this default.
        rbAdult.isSelected = true
        rbChild.isSelected = false
        isMan = true
        rvPersonnel.layoutManager = LinearLayoutManager(context)
        personnelAdapter = PersonnelAdapter(
            false,
            object : ChildAdapter.ChildClickInterface {
            override fun bookingChildClick(mPosition: Int) {
                // Negative positions are ignored so that no list is indexed out of range.
                if (mPosition < 0) return
                position = mPosition
                clienteleType = 1
                etName.setText(clienteleBean[1].personnelList[position].name)
                etAgeHint.setText(clienteleBean[1].personnelList[position].age)
                // Checking the button triggers rgAge's listener, which sets isAdult to false. If
                // the button was already checked, isAdult is already false. Either way, a later
                // Change keeps the entry among the children unless the user picks adult.
                rbChild.isChecked = true
                // sex 0 means man and any other value means woman, matching how Add and Change
                // store it.
                if (clienteleBean[1].personnelList[position].sex == 0) rbMan.isChecked = true else rbWoman.isChecked = true
                tvAdd.visibility = View.GONE
                tvChange.visibility = View.VISIBLE
            }

            override fun deleteChildClick(mPosition: Int) {
                // -1 while the row is being removed: it is already gone.
                if (mPosition < 0) return
                clienteleBean[1].personnelList.removeAt(mPosition)
                // An entry being changed moves up behind an earlier deleted one; deleted itself,
                // the dialog goes back to add mode.
                if (clienteleType == 1 && mPosition < position) position--
                else if (clienteleType == 1 && mPosition == position) { tvAdd.visibility = View.VISIBLE; tvChange.visibility = View.GONE }
                // Redraws from the same list after the removal. The header count is the two list
                // sizes added, so 2 adults and 1 child shows 共 3 位.
                personnelAdapter.setNewData(clienteleBean)
                number = clienteleBean[0].personnelList.size + clienteleBean[1].personnelList.size
                tvNumber.text = "共 $number 位"
            }
        },
            object : AdultAdapter.AdultClickInterface {
            override fun bookingAdultClick(mPosition: Int) {
                if (mPosition < 0) return
                position = mPosition
                clienteleType = 0
                etName.setText(clienteleBean[0].personnelList[position].name)
                etAgeHint.setText(clienteleBean[0].personnelList[position].age)
                rbAdult.isChecked = true
                if (clienteleBean[0].personnelList[position].sex == 0) rbMan.isChecked = true else rbWoman.isChecked = true
                tvAdd.visibility = View.GONE
                tvChange.visibility = View.VISIBLE
            }

            override fun deleteAdultClick(mPosition: Int) {
                if (mPosition < 0) return
                clienteleBean[0].personnelList.removeAt(mPosition)
                // For example, while adult 3 is being edited, deleting adult 1 moves the edited
                // entry to index 2. position becomes 2, so Change still removes the right row.
                if (clienteleType == 0 && mPosition < position) position--
                else if (clienteleType == 0 && mPosition == position) { tvAdd.visibility = View.VISIBLE; tvChange.visibility = View.GONE }
                personnelAdapter.setNewData(clienteleBean)
                number = clienteleBean[0].personnelList.size + clienteleBean[1].personnelList.size
                tvNumber.text = "共 $number 位"
            }
        })

        rvPersonnel.adapter = personnelAdapter
        // Fills the list and the count before any listener is set; when both personnel lists are
        // empty the header shows 共 0 位.
        personnelAdapter.setNewData(clienteleBean)
        number = clienteleBean[0].personnelList.size + clienteleBean[1].personnelList.size
        tvNumber.text = "共 $number 位"

        //setListener
        rgAge.setOnCheckedChangeListener { _, checkedId: Int ->
            when (checkedId) {
                rbAdult.id -> {
                    isAdult = true
                    rbAdult.isSelected = true
                    rbChild.isSelected = false
                }
                rbChild.id -> {
                    isAdult = false
                    rbChild.isSelected = true
                    rbAdult.isSelected = false
                }
            }


        }
        rgGender.setOnCheckedChangeListener { _, checkedId: Int ->
            when (checkedId) {
                rbMan.id -> isMan = true
                rbWoman.id -> isMan = false
            }
        }

        //加入名單
        tvAdd.setOnClickListener {
            // isBlank rejects names made only of whitespace. The age is not checked and is stored
            // as raw text, possibly empty.
            if (!etName.text.toString().isBlank()) {
                val age = etAgeHint.text.toString()
                val personnel = ClienteleBean.Personnel()
                personnel.name = etName.text.toString()
                personnel.age = age
                if (isMan) personnel.sex = 0 else personnel.sex = 1
                if (isAdult) {
                    val bean = ClienteleBean()
                    // The existing list is appended to, then wrapped in a new ClienteleBean that
                    // replaces element 0; the new bean carries only that list.
                    val personnelList = clienteleBean[0].personnelList
                    personnelList.add(personnel)
                    bean.personnelList = personnelList
                    clienteleBean[0] = bean
                } else {
                    val bean = ClienteleBean()
                    val personnelList = clienteleBean[1].personnelList
                    personnelList.add(personnel)
                    bean.personnelList = personnelList
                    clienteleBean[1] = bean
                }
                number = clienteleBean[0].personnelList.size + clienteleBean[1].personnelList.size
                tvNumber.text = "共 $number 位"
                personnelAdapter.setNewData(clienteleBean)
            } else {
                ToastUtil.showToastShort("請輸入名字")
            }
        }
        //更換
        tvChange.setOnClickListener {
            if (!etName.text.toString().isBlank()) {
                val age = etAgeHint.text.toString()
                val personnel = ClienteleBean.Personnel()
                personnel.name = etName.text.toString()
                personnel.age = age
                if (isMan) personnel.sex = 0 else personnel.sex = 1
                // The old entry is removed from the list it came from before the new one is
                // appended to the list that isAdult selects. The edited entry therefore ends up
                // last and can move between adults and children.
                clienteleBean[clienteleType].personnelList.removeAt(position)
                if (isAdult) {
                    val bean = ClienteleBean()
                    val personnelList = clienteleBean[0].personnelList
                    personnelList.add(personnel)
                    bean.personnelList = personnelList
                    clienteleBean[0] = bean
                } else {
                    val bean = ClienteleBean()
                    val personnelList = clienteleBean[1].personnelList
                    personnelList.add(personnel)
                    bean.personnelList = personnelList
                    clienteleBean[1] = bean
                }
                // The count is not recomputed, because one entry was removed and one was added.
                personnelAdapter.setNewData(clienteleBean)
                tvAdd.visibility = View.VISIBLE
                tvChange.visibility = View.GONE
            } else {
                ToastUtil.showToastShort("請輸入名字")
            }
        }

        tvAffirm.setOnClickListener {
            // The list was edited in place all along, so closing the dialog any other way still
            // leaves the edits in the caller's list; confirm only delivers the callback.
            dialogInterface.onDialogConfirm(clienteleBean)
            alertDialog.dismiss()
        }
        alertDialog.show()
    }


}
