/*
 * Binds each booking category into a row with its image, total count and name, and opens that
 * category's area list on tap. The image height is fixed from its width inside a global layout
 * listener that removes itself after the first pass, because the width is zero until the view is
 * measured. Navigation goes through this fragment's parent and passes on the category id.
 */
package com.zalrono.wow2.module.booking.adapter

import android.view.View
import android.view.ViewTreeObserver
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalrono.wow2.R
import com.zalrono.wow2.module.booking.bean.BookListIndexJsonBean
import com.zalrono.wow2.module.booking.view.MyBookingAreaFragment
import com.zalrono.wow2.module.booking.view.MyBookingFragment
import com.zalrono.wow2.utils.ImageLoader
import me.yokeyword.fragmentation.SupportFragment
import kotlin.math.roundToInt

class MyBookingAdapter(var myBookingFragment: MyBookingFragment) : BaseQuickAdapter<BookListIndexJsonBean.ListBean, BaseViewHolder>(R.layout.item_site) {
    override fun convert(helper: BaseViewHolder, item: BookListIndexJsonBean.ListBean) {
        val iconIv=helper.getView<AppCompatImageView>(R.id.iv_site)
        helper.itemView.viewTreeObserver.addOnGlobalLayoutListener(object :ViewTreeObserver.OnGlobalLayoutListener{
            override fun onGlobalLayout() {
                //根据图片的宽
                val layoutParams=iconIv!!.layoutParams
                // Dividing by 0.789 makes the image taller than it is wide: a 300 px width gives
                // 380.2, rounded to 380 px.
                layoutParams.height=(iconIv!!.width/0.789).roundToInt()
                iconIv!!.requestLayout()
                helper.itemView.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })
        ImageLoader.setImageFromUrl(item.cat_img,iconIv)

        val numberTv=helper.getView<AppCompatTextView>(R.id.tv_number)
        // toString makes setText receive a string; an Int would be read as a resource id.
        numberTv.text = item.total.toString()

        val siteTv=helper.getView<AppCompatTextView>(R.id.tv_site)
        siteTv.text = item.cat_cname

        // The parent of the booking fragment must be a SupportFragment, or the cast throws on tap;
        // the area fragment is built with this row's cat_id.
        helper.itemView.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                (myBookingFragment.parentFragment as SupportFragment).start(MyBookingAreaFragment().newInstance(item.cat_id))
            }
        })
    }
}
