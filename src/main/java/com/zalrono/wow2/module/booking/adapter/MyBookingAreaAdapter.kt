/*
 * Binds each area entry of a booking category into a row showing its image, total count and name,
 * and opens that area's region screen on tap. The image is sized with the same one-pass layout
 * listener and width ratio as the category list. Unlike the category adapter, navigation starts
 * from the area fragment itself rather than from its parent.
 */
package com.zalrono.wow2.module.booking.adapter

import android.view.View
import android.view.ViewTreeObserver
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalrono.wow2.R
import com.zalrono.wow2.module.alreadyBooking.view.BookRegionFragment
import com.zalrono.wow2.module.booking.bean.BookListAreaJsonBean
import com.zalrono.wow2.module.booking.view.MyBookingAreaFragment
import com.zalrono.wow2.utils.ImageLoader
import kotlin.math.roundToInt

class MyBookingAreaAdapter(var myBookingAreaFragment: MyBookingAreaFragment) : BaseQuickAdapter<BookListAreaJsonBean.ListBean, BaseViewHolder>(R.layout.item_site) {
    override fun convert(helper: BaseViewHolder, item: BookListAreaJsonBean.ListBean) {
        val iconIv=helper.getView<AppCompatImageView>(R.id.iv_site)
        helper.itemView.viewTreeObserver.addOnGlobalLayoutListener(object:ViewTreeObserver.OnGlobalLayoutListener{
            override fun onGlobalLayout() {
                //根据图片的宽
                val layoutParams=iconIv!!.layoutParams
                // With 0.789 as the divisor, a 400 px width yields 506.97, rounded to 507 px.
                layoutParams.height=(iconIv!!.width/0.789).roundToInt()
                iconIv!!.requestLayout()
                // Without this removal, requestLayout would bring this callback back on every
                // later layout pass.
                helper.itemView.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })
        ImageLoader.setImageFromUrl(item.sc_img,iconIv)

        val numberTv=helper.getView<AppCompatTextView>(R.id.tv_number)
        // total goes through toString so that setText gets text rather than a resource id.
        numberTv.text = item.total.toString()

        val siteTv=helper.getView<AppCompatTextView>(R.id.tv_site)
        siteTv.text = item.sc_cname

        helper.itemView.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // The region screen receives both sc_id and sc_cname; a null sc_cname throws here
                // when the row is tapped, not when it is bound.
                myBookingAreaFragment.start(BookRegionFragment().newInstance(item.sc_id,item.sc_cname!!))
            }
        })
    }
}
