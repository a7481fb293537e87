/*
 * Lists the items returned by getUsrTpCat in a three-column grid with pull-to-refresh and
 * load-more paging. onLazyInitView creates the model and asks for page 1. The model answers
 * through three callbacks that replace the list, append a page, or report failure. The page field
 * holds the next page to request and is shared by onRefresh, onLoadMoreRequested and the page
 * callback.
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
import com.zalrono.wow2.module.collect.adapter.StorageSitesAdapter
import com.zalrono.wow2.module.collect.bean.GetUsrTpCatJsonBean
import com.zalrono.wow2.module.collect.interfaces.IGetUsrTpCatInterface
import com.zalrono.wow2.module.collect.model.StorageSitesModel
import com.zalrono.wow2.utils.ScreenUtils
import com.zalrono.wow2.utils.ToastUtil
import com.zalrono.wow2.widget.GridLayoutItemDecoration
import com.zalrono.wow2.widget.VpSwipeRefreshLayout

import me.yokeyword.fragmentation.SupportFragment

/**
 * description:存储地点
 **/

class StorageSitesFragment : SupportFragment(), SwipeRefreshLayout.OnRefreshListener,
    BaseQuickAdapter.RequestLoadMoreListener,
    IGetUsrTpCatInterface {
    /**
     * Set only in onLazyInitView, which refresh and load-more rely on having run.
     */
    private lateinit var storageSitesModel: StorageSitesModel
    private lateinit var srlRefresh: VpSwipeRefreshLayout
    private lateinit var rvStorageSites: RecyclerView
    // 页码
    private var page = 2
    // 返回数据
    private lateinit var adapter: StorageSitesAdapter

    /**
     * Returns a new fragment with an empty arguments Bundle; nothing here reads it.
     */
    fun newInstance(): StorageSitesFragment {
        val args = Bundle()
        val fragment = StorageSitesFragment()
        fragment.arguments = args
        return fragment
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_storage_sites, container, false)
        initView(view)
        return view
    }

    private fun initView(view: View) {
        srlRefresh = view.findViewById(R.id.srl_refresh)
        srlRefresh.setOnRefreshListener(this)
        srlRefresh.setProgressViewOffset(true, 0, 100)
        // 设置颜色变化的小圆圈
        srlRefresh.setColorSchemeColors(Color.parseColor("#B60C26"))
        rvStorageSites = view.findViewById(R.id.rv_storage_sites)
        rvStorageSites.layoutManager = GridLayoutManager(activity, 3)
        rvStorageSites.addItemDecoration(
            GridLayoutItemDecoration(ScreenUtils.dp2px(activity, 15f), true)
        )
        adapter = StorageSitesAdapter(this)
        rvStorageSites.adapter = adapter
        adapter.setOnLoadMoreListener(this, rvStorageSites)
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        storageSitesModel = StorageSitesModel(this)
        storageSitesModel.getUsrTpCat(1)
        // Shows the spinner for the first load, and each callback hides it.
        srlRefresh.isRefreshing = true
    }

    override fun onRefresh() {
        // Reset to 2 because the refresh itself fetches page 1.
        page = 2
        storageSitesModel.getUsrTpCat(1)
    }

    override fun onLoadMoreRequested() {
        // Asks for the page after the last one appended.
        storageSitesModel.getUsrTpCat(page)
    }

    override fun getUsrTpCatSucceed(data: GetUsrTpCatJsonBean) {
        adapter.setNewData(data.list)
        srlRefresh.isRefreshing = false
    }

    override fun getUsrTpCatPageSucceed(data: GetUsrTpCatJsonBean) {
        // The list must be non-null. A non-empty page is appended and the counter moves on, for
        // example from 3 to 4. An empty page hides the footer and marks load-more as finished.
        if (!data.list!!.isEmpty()) {
            adapter.addData(data.list!!)
            page++
            adapter.loadMoreComplete()
        } else {
            adapter.loadMoreEnd(true)
        }
        srlRefresh.isRefreshing = false
    }

    override fun getUsrTpCatFailure(failure: String) {
        ToastUtil.showToastShort(failure)
        // Also runs when a refresh fails, which puts the load-more footer in its failed state.
        adapter.loadMoreFail()
        srlRefresh.isRefreshing = false
    }
}
