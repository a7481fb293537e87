/*
 * Binds UsrCpList2JsonBean.ListBean entries into item_region rows, showing the name, the HTML
 * description and a formatted expiry date. Tapping the date label opens a DiscountsDetailsFragment
 * for the row's cp_id.
 */
package com.zalrono.wow2.module.region.adapter

import android.text.Html
import androidx.appcompat.widget.AppCompatTextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalrono.wow2.R
import com.zalrono.wow2.module.discountsDetails.view.DiscountsDetailsFragment
import com.zalrono.wow2.module.region.bean.UsrCpList2JsonBean
import me.yokeyword.fragmentation.SupportFragment
import zalrono.r_one.utils.DateUtils

class RegionAdapter(private val supportFragment: SupportFragment) :
    BaseQuickAdapter<UsrCpList2JsonBean.ListBean, BaseViewHolder>(R.layout.item_region) {

    override fun convert(helper: BaseViewHolder, item: UsrCpList2JsonBean.ListBean) {
        helper.setText(R.id.tv_name, item.cname)
        helper.setText(R.id.tv_content, Html.fromHtml(item.cdesc))
        // tv_examine serves as both the expiry-date display and the tap target. expiry_date is
        // formatted by DateUtils with the yyyy-MM-dd pattern, and a new DateUtils is created for
        // every bound row.
        helper.setText(R.id.tv_examine, DateUtils().timeStamp2Date(item.expiry_date, "yyyy-MM-dd"))
        // The listener captures this bind's item, so after recycling it opens the details of
        // whatever coupon the row now shows.
        helper.getView<AppCompatTextView>(R.id.tv_examine).setOnClickListener {
            supportFragment.start(
                DiscountsDetailsFragment().newInstance(
                    item.cp_id,
                    1
                )
            )
        }
    }

}
