/*
 * Binds one site category from GetUsrTpCatJsonBean into an item_site row, using cat_img as the
 * image, ttl_tp as the number and cat_cname as the label. The image height is fixed once the first
 * global layout has measured the image's width. A tap pushes a StorageSitesAreaFragment for cat_id
 * onto the parent of the given StorageSitesFragment, and that parent must be a SupportFragment.
 */
package com.zalrono.wow2.module.collect.adapter

import android.view.ViewTreeObserver
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalrono.wow2.R
import com.zalrono.wow2.module.collect.bean.GetUsrTpCatJsonBean
import com.zalrono.wow2.module.collect.view.StorageSitesAreaFragment
import com.zalrono.wow2.module.collect.view.StorageSitesFragment
import com.zalrono.wow2.utils.ImageLoader
import kotlin.math.roundToInt
import me.yokeyword.fragmentation.SupportFragment

/**
 * 站点
 */
class StorageSitesAdapter(var storageSitesFragment: StorageSitesFragment) : BaseQuickAdapter<GetUsrTpCatJsonBean.ListBean, BaseViewHolder>(R.layout.item_site) {
    /**
     * Each call registers its own listener, and that listener removes itself after firing once, so
     * rebinding a row does not leave listeners behind.
     */
    override fun convert(helper: BaseViewHolder, item: GetUsrTpCatJsonBean.ListBean) {

        var ivSite = helper.getView<AppCompatImageView>(R.id.iv_site)
        helper.itemView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val layoutParams = ivSite.layoutParams
                // The width is 0 before layout, which is why this waits for onGlobalLayout. For
                // example, a width of 240 px gives 240 / 0.789 = 304.2, which rounds to 304 px.
                layoutParams.height = (ivSite.width / 0.789).roundToInt()
                ivSite.requestLayout()
                //设置完要及时把监听移除掉，不然会造成多次调用
                helper.itemView.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })

        ImageLoader.setImageFromUrl(item.cat_img, ivSite)
        helper.getView<AppCompatTextView>(R.id.tv_number).text = "${item.ttl_tp}"
        helper.getView<AppCompatTextView>(R.id.tv_site).text = item.cat_cname

        //点击事件
        helper.itemView.setOnClickListener {
            (storageSitesFragment.parentFragment as SupportFragment).start(StorageSitesAreaFragment().newInstance(item.cat_id))
        }

    }

}
