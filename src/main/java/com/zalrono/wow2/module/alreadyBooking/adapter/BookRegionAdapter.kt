/*
 * Binds each booking row from its book. It shows the region name, the description rendered from
 * HTML, and start_date formatted twice, as a date and as a time. It then maps the numeric status
 * to a label in red or green. Tapping the examine view makes the owning fragment start
 * AlreadyBookingFragment for that book_id, with 0 as the second argument.
 */
package com.zalrono.wow2.module.alreadyBooking.adapter

import android.text.Html

import androidx.appcompat.widget.AppCompatTextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalrono.wow2.R
import com.zalrono.wow2.module.alreadyBooking.bean.BookListNewJsonBean
import com.zalrono.wow2.module.alreadyBooking.view.AlreadyBookingFragment
import com.zalrono.wow2.module.alreadyBooking.view.BookRegionFragment

import zalrono.r_one.utils.DateUtils

class BookRegionAdapter(private val bookRegionFragment: BookRegionFragment) : BaseQuickAdapter<BookListNewJsonBean.BookListBean, BaseViewHolder>(R.layout.item_book_list) {
    override fun convert(helper: BaseViewHolder, item: BookListNewJsonBean.BookListBean) {
        // Each item.book!! throws NullPointerException when book is null, so every item given to
        // this adapter needs a non-null book.
        helper.setText(R.id.tv_region_name, item.book!!.e_cname)
        helper.setText(R.id.tv_region_remarks, Html.fromHtml(item.book!!.cdesc))
        // A new DateUtils is created for every bound row. The same start_date fills two views, one
        // using the "yyyy-MM-dd" pattern and one using "HH:mm:ss".
        val dateUtils = DateUtils()
        val ymd = dateUtils.timeStamp2Date(item.book!!.start_date, "yyyy-MM-dd")
        val hms = dateUtils.timeStamp2Date(item.book!!.start_date, "HH:mm:ss")
        helper.setText(R.id.tv_book_date, ymd)
        helper.setText(R.id.tv_book_time, hms)
        val tvState = helper.getView<AppCompatTextView>(R.id.tv_state)
        // Statuses 0, 1 and 2 get the same red label, and 3 and 7 share one green label. Any value
        // outside 0–9, such as -1 or 10, falls through to the red final branch.
        if (item.book!!.status == 0) {
            tvState.text = "審核中"
            tvState.setTextColor(mContext.getColor(R.color.red))
        } else if (item.book!!.status == 1) {
            tvState.text = "審核中"
            tvState.setTextColor(mContext.getColor(R.color.red))
        } else if (item.book!!.status == 2) {
            tvState.text = "審核中"
            tvState.setTextColor(mContext.getColor(R.color.red))
        } else if (item.book!!.status == 3) {
            //取消成功
            tvState.text = "取消成功"
            tvState.setTextColor(mContext.getColor(R.color.green))
        } else if (item.book!!.status == 4) {
            tvState.text = "審核通過"
            tvState.setTextColor(mContext.getColor(R.color.green))
        } else if (item.book!!.status == 5) {
            tvState.text = "付款成功"
            tvState.setTextColor(mContext.getColor(R.color.green))
        } else if (item.book!!.status == 6) {
            tvState.text = "取消中"
            tvState.setTextColor(mContext.getColor(R.color.red))
        } else if (item.book!!.status == 7) {
            tvState.text = "取消成功"
            tvState.setTextColor(mContext.getColor(R.color.green))
        } else if (item.book!!.status == 8) {
            tvState.text = "已經退款"
            tvState.setTextColor(mContext.getColor(R.color.green))
        } else if (item.book!!.status == 9) {
            tvState.text = "審核失敗"
            tvState.setTextColor(mContext.getColor(R.color.red))
        } else {
            tvState.text = "未知"
            tvState.setTextColor(mContext.getColor(R.color.red))
        }
        val tvExamine = helper.getView<AppCompatTextView>(R.id.tv_examine)
        // The lambda captures this row's item, so a tap opens the book last bound here.
        // item.book!! is evaluated only when the tap happens.
        tvExamine.setOnClickListener {
            bookRegionFragment.start(AlreadyBookingFragment().newInstance(item.book!!.book_id, 0))
        }
    }

}
