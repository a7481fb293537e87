/*
 * Shows a pull-to-refresh, three-column grid of items for one category id and pages through them
 * using a model that reports back through IGetUsrCpSubcatNewInterface. The id goes into the
 * arguments bundle in newInstance and is read back in onCreateView, which also builds the views.
 * The model is only created, and page 1 requested, in onLazyInitView. Refresh asks for page 1
 * again and resets the page counter, while load-more asks for the counter's page. The three
 * callbacks replace the list, append to it or report a failure, and each one stops the refresh
 * spinner.
 */
package com.zalrono.wow2.module.collect.view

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
import com.zalrono.wow2.module.collect.adapter.StorageDiscountsAreaAdapter
import com.zalrono.wow2.module.collect.bean.UsrCpSubcatJsonBean
import com.zalrono.wow2.module.collect.interfaces.IGetUsrCpSubcatNewInterface
import com.zalrono.wow2.module.collect.model.StorageDiscountsAreaModel
import com.zalrono.wow2.utils.ScreenUtils
import com.zalrono.wow2.utils.ToastUtil
import com.zalrono.wow2.widget.GridLayoutItemDecoration
import com.zalrono.wow2.widget.VpSwipeRefreshLayout

import me.yokeyword.fragmentation.SupportFragment

/**
 * A simple [Fragment] subclass.
 * Use the [StorageDiscountsAreaFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class StorageDiscountsAreaFragment : SupportFragment(), SwipeRefreshLayout.OnRefreshListener,
    BaseQuickAdapter.RequestLoadMoreListener, IGetUsrCpSubcatNewInterface {

    /**
     * Category id from the "cat_id" argument; it stays 0 until onCreateView runs and is sent
     * unchanged with every request.
     */
    private var catId = 0//哪个地区
    /**
     * Next page for load-more. It starts at 2 because page 1 comes from the first load and from
     * each refresh. It only advances after a non-empty page is appended, so a failed load-more
     * asks for the same page again.
     */
    private var page = 2//分页页数

    private lateinit var srlRefresh: VpSwipeRefreshLayout
    private lateinit var rvStorageDiscounts: RecyclerView

    private lateinit var adapter: StorageDiscountsAreaAdapter

    private lateinit var storageDiscountsAreaModel: StorageDiscountsAreaModel

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     */
    fun newInstance(cat_id: Int): StorageDiscountsAreaFragment {
        val args = Bundle()
        // The key must match the one read back in onCreateView.
        args.putInt("cat_id", cat_id)
        val fragment = StorageDiscountsAreaFragment()
        fragment.arguments = args
        return fragment
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_area, container, false)
        // arguments!! throws if the fragment was made without an arguments bundle, so instances
        // must come from newInstance; a bundle without the key gives 0.
        catId = arguments!!.getInt("cat_id")
        initView(view)
        return view
    }

    private fun initView(view: View) {
        val tabLayout = view.findViewById<Toolbar>(R.id.tab_layout)
        tabLayout.setNavigationOnClickListener { pop() }

        val tvName = view.findViewById<AppCompatTextView>(R.id.tv_name)
        tvName.text = getString(R.string.existing_preferential)



        srlRefresh = view.findViewById(R.id.srl_refresh)
        srlRefresh.setOnRefreshListener(this)
        // The spinner scales in and moves from 0 to 100 px below the top.
        srlRefresh.setProgressViewOffset(true, 0, 100)
        srlRefresh.setColorSchemeColors(Color.parseColor("#B60C26"))

        rvStorageDiscounts = view.findViewById(R.id.rv_list)
        rvStorageDiscounts.layoutManager = GridLayoutManager(activity, 3)
        rvStorageDiscounts.addItemDecoration(
            GridLayoutItemDecoration(
                ScreenUtils.dp2px(
                    activity,
                    15f
                ), true
            )
        )
        adapter = StorageDiscountsAreaAdapter(this)
        rvStorageDiscounts.adapter = adapter
        // Binds load-more to this recycler, which already holds the adapter from the line above.
        adapter.setOnLoadMoreListener(this, rvStorageDiscounts)
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        storageDiscountsAreaModel = StorageDiscountsAreaModel(this)
        // The first request can only run here, because the model is created on the line before and
        // onRefresh and onLoadMoreRequested use it.
        storageDiscountsAreaModel.getUsrCpSubcatNew(1, catId)
        // This request starts without a swipe gesture, so the spinner is switched on by hand;
        // every callback switches it off.
        srlRefresh.isRefreshing = true
    }

    override fun onRefresh() {
        // Resets the counter so the first load-more after a refresh asks for page 2 again.
        page = 2
        storageDiscountsAreaModel.getUsrCpSubcatNew(1, catId)
    }

    override fun onLoadMoreRequested() {
        storageDiscountsAreaModel.getUsrCpSubcatNew(page, catId)
    }

    override fun getUsrCpSubcatNewSucceed(data: UsrCpSubcatJsonBean) {
        // setNewData replaces the whole list, dropping any pages that were appended before.
        adapter.setNewData(data.list)
        srlRefresh.isRefreshing = false
    }

    override fun getUsrCpSubcatNewPageSucceed(data: UsrCpSubcatJsonBean) {
        // list!! throws on a null list. An empty list means there are no more pages, so
        // loadMoreEnd(true) stops further load-more requests and hides the end footer.
        if (data.list!!.isNotEmpty()) {
            adapter.addData(data.list!!)
            // For example, once page 2 is appended, page becomes 3 for the next request.
            page++
            adapter.loadMoreComplete()
        } else {
            adapter.loadMoreEnd(true)
        }
        srlRefresh.isRefreshing = false
    }

    override fun getUsrCpSubcatNewFailure(failure: String) {
        ToastUtil.showToastShort(failure)
        // Puts the load-more footer into its failure state; this also runs when page 1 or a
        // refresh fails.
        adapter.loadMoreFail()
        srlRefresh.isRefreshing = false
    }

}
