/*
 * Fills each item_site row with one discount category from BookListIndexJsonBean, showing cat_img,
 * total and cat_cname. The image height is set only after the first layout pass, once the image's
 * width is known. A tap pushes a StorageDiscountsAreaFragment built from cat_id onto the parent of
 * the given StorageDiscountsFragment, so that parent must be a SupportFragment or the cast throws.
 */
package com.zalrono.wow2.module.collect.adapter

import android.view.ViewTreeObserver
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalrono.wow2.R
import com.zalrono.wow2.module.booking.bean.BookListIndexJsonBean
import com.zalrono.wow2.module.collect.view.StorageDiscountsAreaFragment
import com.zalrono.wow2.module.collect.view.StorageDiscountsFragment
import com.zalrono.wow2.utils.ImageLoader
import kotlin.math.roundToInt
import me.yokeyword.fragmentation.SupportFragment

/**
 * 优惠点
 */
class StorageDiscountsAdapter(var storageDiscountsFragment: StorageDiscountsFragment) : BaseQuickAdapter<BookListIndexJsonBean.ListBean, BaseViewHolder>(R.layout.item_site) {
    /**
     * Runs on every bind, including rebinds of recycled rows, so each bind adds a new one-shot
     * layout listener.
     */
    override fun convert(helper: BaseViewHolder, item: BookListIndexJsonBean.ListBean) {

        var ivSite = helper.getView<AppCompatImageView>(R.id.iv_site)
        helper.itemView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val layoutParams = ivSite.layoutParams
                // The height is the width divided by 0.789 and then rounded, so the image is
                // taller than it is wide. For example, a width of 300 px gives 380.2, which rounds
                // to 380 px.
                layoutParams.height = (ivSite.width / 0.789).roundToInt()
                ivSite.requestLayout()
                //设置完要及时把监听移除掉，不然会造成多次调用
                helper.itemView.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })

        ImageLoader.setImageFromUrl(item.cat_img, ivSite)
        helper.getView<AppCompatTextView>(R.id.tv_number).text = "${item.total}"
        helper.getView<AppCompatTextView>(R.id.tv_site).text = item.cat_cname

        //点击事件
        helper.itemView.setOnClickListener {
            (storageDiscountsFragment.parentFragment as SupportFragment).start(StorageDiscountsAreaFragment().newInstance(item.cat_id))
        }


    }

}
