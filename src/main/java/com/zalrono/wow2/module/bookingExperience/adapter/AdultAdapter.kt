/*
 * Binds each person to a row from item_add_booking showing name, sex label and age. Taps on the
 * row's booking and delete icons go to an optional listener with the row's adapter position. When
 * isFragment is true (the default), the button strip is hidden; otherwise it is shown.
 */
package com.zalrono.wow2.module.bookingExperience.adapter

import android.view.View
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalrono.wow2.R
import com.zalrono.wow2.module.bookingExperience.bean.ClienteleBean

class AdultAdapter(val adultClickInterface: AdultClickInterface?, val isFragment: Boolean = true) : BaseQuickAdapter<ClienteleBean.Personnel, BaseViewHolder>(R.layout.item_add_booking) {
    override fun convert(helper: BaseViewHolder, item: ClienteleBean.Personnel) {
        val tvName = helper.getView<AppCompatTextView>(R.id.tv_name)
        val tvSex = helper.getView<AppCompatTextView>(R.id.tv_sex)
        val tvAge = helper.getView<AppCompatTextView>(R.id.tv_age)
        val ivBooking = helper.getView<ImageView>(R.id.iv_booking)
        val ivDelete = helper.getView<ImageView>(R.id.iv_delete)

        tvName.text = item.name
        // A sex of 0 shows the man label; any other value, including unexpected ones, shows the
        // woman label.
        if (item.sex == 0) {
            tvSex.text = mContext.getString(R.string.man)
        } else {
            tvSex.text = mContext.getString(R.string.woman)
        }

        // A blank age empties the age view; otherwise a suffix is appended.
        if (!item.age!!.isBlank()) {
            tvAge.text = item.age+"歲"
        } else {
            tvAge.text = ""
        }

        // Both branches set visibility explicitly because rows are recycled, so a reused view must
        // not keep the previous row's state.
        if (isFragment) {
            helper.getView<LinearLayoutCompat>(R.id.ll_button).visibility = View.GONE
        } else {
            helper.getView<LinearLayoutCompat>(R.id.ll_button).visibility = View.VISIBLE
        }

        ivBooking.setOnClickListener {
            // The position is read at tap time, not bind time, so it follows rows that have moved;
            // it can be RecyclerView.NO_POSITION (-1) once the row is unbound.
            adultClickInterface?.bookingAdultClick(helper.adapterPosition)
        }
        ivDelete.setOnClickListener {
            adultClickInterface?.deleteAdultClick(helper.adapterPosition)
        }
    }

    /**
     * Implemented by the screen that owns the list; it receives only the tapped row's position and
     * decides what booking or deleting means.
     */
    interface AdultClickInterface {
        fun bookingAdultClick(position:Int)
        fun deleteAdultClick(position: Int)
    }
}
