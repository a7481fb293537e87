/*
 * Fills each item_region row from a UsrTpListJsonBean.ListBean. It shows the name and the
 * HTML-rendered description and hides the ll block. Tapping tv_examine pushes an
 * AttractionsDetailsFragment for that entry's tp_id onto the host SupportFragment.
 */
package com.zalrono.wow2.module.region.adapter

import android.text.Html
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalrono.wow2.R
import com.zalrono.wow2.module.attractionsDetails.view.AttractionsDetailsFragment
import com.zalrono.wow2.module.region.bean.UsrTpListJsonBean
import me.yokeyword.fragmentation.SupportFragment

/**
 * The fragment is kept only so row clicks can call its start to navigate, and BaseQuickAdapter
 * calls convert whenever a row is bound.
 */
class MapRegionAdapter(private val supportFragment: SupportFragment) :
    BaseQuickAdapter<UsrTpListJsonBean.ListBean, BaseViewHolder>(R.layout.item_region) {

    override fun convert(helper: BaseViewHolder, item: UsrTpListJsonBean.ListBean) {

        helper.setText(R.id.tv_name, item.c_name)
        // This is set to GONE on every bind, so a recycled row never shows the block.
        // RegionAdapter uses the same layout and leaves it as the layout defines it.
        helper.getView<LinearLayoutCompat>(R.id.ll).visibility = View.GONE
        helper.getView<AppCompatTextView>(R.id.tv_content).text = Html.fromHtml(item.cdesc)
        // A new listener is set on every bind and replaces the one on a recycled view, so a click
        // always uses the tp_id of the item bound now.
        helper.getView<AppCompatTextView>(R.id.tv_examine).setOnClickListener {
            supportFragment.start(
                AttractionsDetailsFragment().newInstance(
                    item.tp_id,
                    1
                )
            )
        }
    }

}
