/*
 * Shows the booking's people as an outer list whose rows each hold a nested vertical list. The row
 * at position 0 is titled adult and filled through AdultAdapter; any other row is titled child and
 * filled through ChildAdapter. Each ClienteleBean supplies its row's people. The isFragment flag
 * and both click listeners are passed down unchanged to the nested adapters, and a row with a null
 * or empty list is hidden.
 */
package com.zalrono.wow2.module.bookingExperience.adapter

import android.view.View

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalrono.wow2.R
import com.zalrono.wow2.module.bookingExperience.bean.ClienteleBean

class PersonnelAdapter(val isFragment: Boolean = true,
                       val childClickInterface: ChildAdapter.ChildClickInterface?,
                       val adultClickInterface:AdultAdapter.AdultClickInterface?) : BaseQuickAdapter<ClienteleBean, BaseViewHolder>(R.layout.item_personnel) {

    private lateinit var childAdapter: ChildAdapter
    private lateinit var adultAdapter: AdultAdapter

    override fun convert(helper: BaseViewHolder, item: ClienteleBean) {
        // New inner adapters are built on every bind, so these fields only ever hold the adapters
        // of the most recently bound row.
        childAdapter = ChildAdapter(childClickInterface, isFragment)
        adultAdapter = AdultAdapter(adultClickInterface, isFragment)
        val addPersonnelRv = helper.getView<RecyclerView>(R.id.add_personnel_rv)

        addPersonnelRv.apply {
            layoutManager = LinearLayoutManager(mContext)
        }

        // The first row lists adults, the second one children
        if (helper.adapterPosition == 0) {
            helper.getView<AppCompatTextView>(R.id.tv_name).text = mContext.getString(R.string.adult)
            addPersonnelRv.adapter = adultAdapter
            adultAdapter.setNewData(item.personnelList)
        } else {
            helper.getView<AppCompatTextView>(R.id.tv_name).text = mContext.getString(R.string.child)
            addPersonnelRv.adapter = childAdapter
            childAdapter.setNewData(item.personnelList)
        }

        // Hiding the view leaves the row in the data, so positions 0 and 1 still map to adult and
        // child.
        if (item.personnelList.isNullOrEmpty()) {
            helper.itemView.visibility = View.GONE
        } else {
            helper.itemView.visibility = View.VISIBLE
        }
    }
}
