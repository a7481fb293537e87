/*
 * Binds one site subcategory from UsrTpSubcatJsonBean into an item_site row, showing sc_img, total
 * and sc_cname. The image height is resized from its laid-out width like the other site rows. A
 * tap starts a MapRegionFragment with sc_id and the name directly from the given
 * StorageSitesAreaFragment, so the map view opens for that subcategory.
 */
package com.zalrono.wow2.module.collect.adapter

import android.view.ViewTreeObserver
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalrono.wow2.R
import com.zalrono.wow2.module.collect.bean.UsrTpSubcatJsonBean
import com.zalrono.wow2.module.collect.view.StorageSitesAreaFragment
import com.zalrono.wow2.module.region.view.MapRegionFragment
import com.zalrono.wow2.utils.ImageLoader
import kotlin.math.roundToInt

/**
 * 站点子分类
 */
class StorageSitesAreaAdapter(var storageSitesAreaFragment: StorageSitesAreaFragment) : BaseQuickAdapter<UsrTpSubcatJsonBean.ListBean, BaseViewHolder>(R.layout.item_site) {
    override fun convert(helper: BaseViewHolder, item: UsrTpSubcatJsonBean.ListBean) {

        var ivSite = helper.getView<AppCompatImageView>(R.id.iv_site)
        helper.itemView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val layoutParams = ivSite.layoutParams
                // The height is the width divided by 0.789 and rounded to whole pixels; for
                // example, a width of 200 px gives 253.5, which rounds to 253 px.
                layoutParams.height = (ivSite.width / 0.789).roundToInt()
                ivSite.requestLayout()
                //设置完要及时把监听移除掉，不然会造成多次调用
                helper.itemView.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })

        ImageLoader.setImageFromUrl(item.sc_img, ivSite)
        helper.getView<AppCompatTextView>(R.id.tv_number).text = item.total.toString()
        helper.getView<AppCompatTextView>(R.id.tv_site).text = item.sc_cname

        //点击事件
        helper.itemView.setOnClickListener {
            // sc_cname must not be null, because !! throws before MapRegionFragment is started.
            storageSitesAreaFragment.start(MapRegionFragment().newInstance(item.sc_id,item.sc_cname!!))
        }

    }

}
