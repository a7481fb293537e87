/*
 * Shows a paged, three-column booking list for one category, given as cat_id in the arguments.
 * Page 1 is requested when the fragment lazily starts and again on pull-to-refresh.
 * BaseQuickAdapter's load-more hook asks for the page held in the page counter. The model reports
 * back through the IGetBookListAreaInterface callbacks. One callback replaces the list, another
 * appends a page or ends loading, and the third shows a failure. The toolbar's navigation button
 * pops this fragment.
 */
package com.zalrono.wow2.module.booking.view

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.zalrono.wow2.R
import com.zalrono.wow2.module.booking.adapter.MyBookingAreaAdapter
import com.zalrono.wow2.module.booking.bean.BookListAreaJsonBean
import com.zalrono.wow2.module.booking.interfaces.IGetBookListAreaInterface
import com.zalrono.wow2.module.booking.model.MyBookingAreaModel
import com.zalrono.wow2.utils.ScreenUtils
import com.zalrono.wow2.utils.ToastUtil
import com.zalrono.wow2.widget.GridLayoutItemDecoration
import com.zalrono.wow2.widget.VpSwipeRefreshLayout
import me.yokeyword.fragmentation.SupportFragment

class MyBookingAreaFragment : SupportFragment(), SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener, IGetBookListAreaInterface {

    private lateinit var myBookingAreaModel: MyBookingAreaModel

    private lateinit var srlRefresh: VpSwipeRefreshLayout
    private lateinit var rvMyBooking: RecyclerView
    private lateinit var adapter: MyBookingAreaAdapter
    /**
     * Read from the arguments in onCreateView and sent with every request.
     */
    private var catId: Int = 0
    /**
     * Page 1 comes from the initial load and refresh, so the first load-more asks for page 2. The
     * counter only advances when a non-empty page arrives.
     */
    private var page = 2

    fun newInstance(cat_id: Int): MyBookingAreaFragment {
        val args = Bundle()
        args.putInt("cat_id", cat_id)
        val fragment = MyBookingAreaFragment()
        fragment.arguments = args
        return fragment
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_area, container, false)
        // Requires the arguments set by newInstance. If they are missing, this throws.
        catId = arguments!!.getInt("cat_id")
        initView(view)
        return view
    }

    private fun initView(view: View) {
        view.findViewById<Toolbar>(R.id.tab_layout).setNavigationOnClickListener { pop() }
        view.findViewById<AppCompatTextView>(R.id.tv_name).text = getString(R.string.my_bookings)
        srlRefresh = view.findViewById(R.id.srl_refresh)
        srlRefresh.setOnRefreshListener(this)
        srlRefresh.setProgressViewOffset(true, 0, 100)
        srlRefresh.setColorSchemeColors(Color.parseColor("#B60C26"))
        rvMyBooking = view.findViewById(R.id.rv_list)
        rvMyBooking.layoutManager = GridLayoutManager(activity, 3)
        rvMyBooking.addItemDecoration(GridLayoutItemDecoration(ScreenUtils.dp2px(activity, 15f), true))
        adapter = MyBookingAreaAdapter(this)
        rvMyBooking.adapter = adapter
        // Ties the adapter's load-more footer to this RecyclerView, which triggers
        // onLoadMoreRequested near the end of the list.
        adapter.setOnLoadMoreListener(this, rvMyBooking)
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        myBookingAreaModel = MyBookingAreaModel(this)
        myBookingAreaModel.getBookListArea(1,catId)
        srlRefresh.isRefreshing = true
    }

    override fun onRefresh() {
        // Reset before re-requesting page 1, so later load-more calls start from page 2 again.
        page = 2
        myBookingAreaModel.getBookListArea(1,catId)
    }

    /**
     * Replaces the whole list, which is what the page-1 loads need.
     */
    override fun getBookListIndexSucceed(data: BookListAreaJsonBean) {
        adapter.setNewData(data.list)
        srlRefresh.isRefreshing = false
    }

    /**
     * For example, with page at 2 a non-empty result is appended and page becomes 3. An empty
     * result calls loadMoreEnd(true), which hides the footer and stops further requests.
     */
    override fun getBookListIndexPageSucceed(data: BookListAreaJsonBean) {
        if (data.list!!.isNotEmpty()) {
            adapter.addData(data.list!!)
            page++
            adapter.loadMoreComplete()
        } else {
            adapter.loadMoreEnd(true)
        }
        srlRefresh.isRefreshing = false
    }

    override fun getBookListIndexFailure(failure: String) {
        ToastUtil.showToastShort(failure)
        // Called on every failure, whether the failed request came from refresh or from load-more.
        adapter.loadMoreFail()
        srlRefresh.isRefreshing = false
    }

    override fun onLoadMoreRequested() {
        myBookingAreaModel.getBookListArea(page,catId)
    }

}
