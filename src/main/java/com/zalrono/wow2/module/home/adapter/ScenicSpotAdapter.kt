/*
 * Binds each scenic-spot entry into the same item_scenic_spot row used for discounts. The image is
 * sized from its width after layout and loaded from sc_img. The sc_cname caption is rendered as
 * HTML. A tap makes the parent fragment open an AttractionsDetailsFragment for the entry's tid.
 */
package com.zalrono.wow2.module.home.adapter

import android.text.Html
import android.view.ViewTreeObserver
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalrono.wow2.R
import com.zalrono.wow2.module.attractionsDetails.view.AttractionsDetailsFragment
import com.zalrono.wow2.module.home.bean.HpListNewJsonBean
import com.zalrono.wow2.module.home.view.ScenicSpotFragment
import com.zalrono.wow2.utils.ImageLoader
import me.yokeyword.fragmentation.SupportFragment
import kotlin.math.roundToInt

class ScenicSpotAdapter(val scenicSpotFragment: ScenicSpotFragment) : BaseQuickAdapter<HpListNewJsonBean.ListBean, BaseViewHolder>(R.layout.item_scenic_spot) {

    override fun convert(helper: BaseViewHolder, item: HpListNewJsonBean.ListBean) {
        val view = helper.getView<AppCompatImageView>(R.id.iv_scenic_spot)
        // Runs once after the row is laid out, when the image width is known, and then unregisters
        // itself.
        helper.itemView.viewTreeObserver.addOnGlobalLayoutListener(object: ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val layoutParams = view.layoutParams
                // The height is the width divided by 1.875; for example, a width of 600 px gives a
                // height of 320 px.
                layoutParams.height = (view.width.toDouble() / 1.875).roundToInt()
                view.requestLayout()
                helper.itemView.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }

        })
        ImageLoader.setImageFromUrl(item.sc_img, view)

        val textView = helper.getView<AppCompatTextView>(R.id.tv_scenic_spot)
        // sc_cname may contain HTML markup, which Html.fromHtml turns into styled text instead of
        // showing the tags.
        textView.text = Html.fromHtml(item.sc_cname)
        // Requires the hosting fragment's parent to be a SupportFragment; otherwise the cast fails
        // on tap.
        helper.itemView.setOnClickListener {
            (scenicSpotFragment.parentFragment as SupportFragment).start(AttractionsDetailsFragment().newInstance(item.tid,0))
        }

    }
}
