/*
 * Shows a pull-to-refresh, three-column grid of discount items with paging. It has no category
 * argument and talks to StorageDiscountsModel through IGetBookListIndexInterface. The views are
 * built in onCreateView, and the model is created with the first request for page 1 in
 * onLazyInitView. After that, refresh and load-more both go through the same model, and its
 * callbacks replace the list, append to it or report a failure.
 */
package com.zalrono.wow2.module.collect.view

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.chad.library.adapter.base.BaseQuickAdapter
import com.zalrono.wow2.R
import com.zalrono.wow2.module.booking.bean.BookListIndexJsonBean
import com.zalrono.wow2.module.booking.interfaces.IGetBookListIndexInterface
import com.zalrono.wow2.module.collect.adapter.StorageDiscountsAdapter
import com.zalrono.wow2.module.collect.model.StorageDiscountsModel
import com.zalrono.wow2.utils.ScreenUtils
import com.zalrono.wow2.utils.ToastUtil
import com.zalrono.wow2.widget.GridLayoutItemDecoration
import com.zalrono.wow2.widget.VpSwipeRefreshLayout

import me.yokeyword.fragmentation.SupportFragment

/**
 * A simple [Fragment] subclass.
 * Use the [StorageDiscountsFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class StorageDiscountsFragment : SupportFragment(), SwipeRefreshLayout.OnRefreshListener,
    BaseQuickAdapter.RequestLoadMoreListener, IGetBookListIndexInterface {
    /**
     * Next page for load-more. Page 1 is loaded by the first load and by each refresh, so paging
     * starts at 2, and the counter only rises after a non-empty page is appended.
     */
    private var page = 2

    lateinit private var srlRefresh: VpSwipeRefreshLayout
    lateinit private var rvStorageDiscounts: RecyclerView

    lateinit private var adapter: StorageDiscountsAdapter

    lateinit private var storageDiscountsModel: StorageDiscountsModel

    /**
     * Returns a new fragment with an empty arguments bundle and leaves the receiver untouched.
     */
    fun newInstance(): StorageDiscountsFragment {
        val args = Bundle()
        val fragment = StorageDiscountsFragment()
        fragment.arguments = args
        return fragment
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_storage_discounts, container, false)
        initView(view)
        return view
    }


    private fun initView(view: View) {
        srlRefresh = view.findViewById(R.id.srl_refresh)
        srlRefresh.setOnRefreshListener(this)
        srlRefresh.setProgressViewOffset(true, 0, 100)
        srlRefresh.setColorSchemeColors(Color.parseColor("#B60C26"))

        rvStorageDiscounts = view.findViewById(R.id.rv_storage_discounts)
        rvStorageDiscounts.layoutManager = GridLayoutManager(activity, 3)

        rvStorageDiscounts.addItemDecoration(
            GridLayoutItemDecoration(
                ScreenUtils.dp2px(
                    activity,
                    15f
                ), true
            )
        )
        adapter = StorageDiscountsAdapter(this)
        rvStorageDiscounts.adapter = adapter
        // Hooks load-more to this recycler after the adapter has been set on it.
        adapter.setOnLoadMoreListener(this, rvStorageDiscounts)
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        storageDiscountsModel = StorageDiscountsModel(this)
        // The model exists only from here on, so refresh and load-more depend on this method
        // having run first.
        storageDiscountsModel.getBookListIndex(1)
        // The spinner is shown by hand because this load is not started by a swipe.
        srlRefresh.isRefreshing = true
    }

    override fun onRefresh() {
        // Resets the counter so the next load-more asks for page 2 again.
        page = 2
        storageDiscountsModel.getBookListIndex(1)
    }

    override fun onLoadMoreRequested() {
        storageDiscountsModel.getBookListIndex(page)
    }

    override fun getBookListIndexSucceed(data: BookListIndexJsonBean) {
        // Replaces the whole list, which drops pages appended earlier.
        adapter.setNewData(data.list)
        srlRefresh.isRefreshing = false
    }

    override fun getBookListIndexPageSucceed(data: BookListIndexJsonBean) {
        // list!! throws on a null list. An empty page ends paging, and loadMoreEnd(true) also
        // hides the footer.
        if (data.list!!.isNotEmpty()) {
            adapter.addData(data.list!!)
            // For example, after page 3 is appended the counter becomes 4.
            page++
            adapter.loadMoreComplete()
        } else {
            adapter.loadMoreEnd(true)
        }
        srlRefresh.isRefreshing = false
    }

    override fun getBookListIndexFailure(failure: String) {
        ToastUtil.showToastShort(failure)
        // Shows the load-more failure state, and the spinner also stops here after a failed
        // refresh.
        adapter.loadMoreFail()
        srlRefresh.isRefreshing = false
    }

}
