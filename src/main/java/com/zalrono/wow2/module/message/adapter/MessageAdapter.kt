/*
 * Binds each message bean to a row showing a numbered title, HTML-rendered content, a date and an
 * examine button. The button opens a details screen on the fragment passed in.
 */
package com.zalrono.wow2.module.message.adapter

import android.text.Html

import androidx.appcompat.widget.AppCompatTextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalrono.wow2.R
import com.zalrono.wow2.module.alreadyBooking.view.AlreadyBookingFragment
import com.zalrono.wow2.module.attractionsDetails.view.AttractionsDetailsFragment
import com.zalrono.wow2.module.discountsDetails.view.DiscountsDetailsFragment
import com.zalrono.wow2.module.message.bean.MessageListJsonBean

import me.yokeyword.fragmentation.SupportFragment

import zalrono.r_one.utils.DateUtils

class MessageAdapter constructor(private val supportFragment: SupportFragment): BaseQuickAdapter<MessageListJsonBean.MessageListBean, BaseViewHolder>(R.layout.item_region) {
    override fun convert(helper: BaseViewHolder, item: MessageListJsonBean.MessageListBean) {
        // Numbering is 1-based from the row position, so the first row reads "1." followed by the
        // title.
        helper.setText(R.id.tv_title, (helper.layoutPosition + 1).toString() + "."  + item.title)
        helper.setText(R.id.tv_content, Html.fromHtml(item.content))

        // Only the day is shown, in yyyy-MM-dd form.
        helper.setText(R.id.tv_time, DateUtils().timeStamp2Date(item.create_time,"yyyy-MM-dd"))
        helper.getView<AppCompatTextView>(R.id.tv_examine).setOnClickListener {

            // The type picks the target: 1 opens attraction details, 2 discount details and 3 a
            // booking, each with link_id. Any other type makes the button do nothing.
            if (item.type == 1){
                supportFragment.start(AttractionsDetailsFragment().newInstance(item.link_id, 1))
            }

            if (item.type == 2){
                supportFragment.start(DiscountsDetailsFragment().newInstance(item.link_id, 1))
            }

            if (item.type == 3){
                supportFragment.start(AlreadyBookingFragment().newInstance(item.link_id,0))
            }
        }
    }
}
