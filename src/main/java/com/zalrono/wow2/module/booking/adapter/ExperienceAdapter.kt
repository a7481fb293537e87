/*
 * Binds each experience entry into a row that shows its image and name, and opens a booking
 * details screen on tap. The image height is set inside a one-shot global layout listener, because
 * the image width is not known until the row has been measured. Taps go through the host
 * fragment's parent, which starts the details screen for that entry's eid.
 */
package com.zalrono.wow2.module.booking.adapter

import android.view.View
import android.view.ViewTreeObserver
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalrono.wow2.R
import com.zalrono.wow2.module.booking.bean.ExpSubcatJsonBean
import com.zalrono.wow2.module.booking.view.ExperienceFragment
import com.zalrono.wow2.module.bookingDetails.view.BookingDetailsFragment
import com.zalrono.wow2.utils.ImageLoader
import me.yokeyword.fragmentation.SupportFragment
import kotlin.math.roundToInt

class ExperienceAdapter(val experienceFragment: ExperienceFragment) : BaseQuickAdapter<ExpSubcatJsonBean.ListBean,BaseViewHolder>(R.layout.item_scenic_spot) {
    override fun convert(helper: BaseViewHolder, item: ExpSubcatJsonBean.ListBean) {
        val iv=helper.getView<AppCompatImageView>(R.id.iv_scenic_spot)
        helper.itemView.viewTreeObserver.addOnGlobalLayoutListener(object:ViewTreeObserver.OnGlobalLayoutListener{
            override fun onGlobalLayout() {
                //根据图片的宽
                val layoutParams=iv!!.layoutParams
                // The height is the width divided by 1.875 and rounded, so a 750 px wide image
                // gets 400 px.
                layoutParams.height=(iv!!.width/1.875).roundToInt()
                iv!!.requestLayout()
                // Removing the listener after one pass keeps the requestLayout call above from
                // firing this callback again on later layouts.
                helper.itemView.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })
        ImageLoader.setImageFromUrl(item.sc_img,iv)
        val siteTv=helper.getView<AppCompatTextView>(R.id.tv_scenic_spot)
        siteTv.text=item.sc_cname

        // This needs the experience fragment's parent to be a SupportFragment; with any other
        // parent, the cast throws when the row is tapped.
        helper.itemView.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                (experienceFragment.parentFragment as SupportFragment).start(BookingDetailsFragment().newInstance(item.eid))
            }
        })
    }

}
