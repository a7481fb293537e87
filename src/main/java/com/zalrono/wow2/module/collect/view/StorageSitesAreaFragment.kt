/*
 * Shows the items for one cat_id in a three-column grid with pull-to-refresh and load-more paging.
 * onCreateView reads cat_id and builds the views, and onLazyInitView creates the model and
 * requests page 1. The model answers through three callbacks: one replaces the list, one appends a
 * page, one reports failure. The page field holds the next page to request and is shared by
 * onRefresh, onLoadMoreRequested and the page callback.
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
import com.zalrono.wow2.module.collect.adapter.StorageSitesAreaAdapter
import com.zalrono.wow2.module.collect.bean.UsrTpSubcatJsonBean
import com.zalrono.wow2.module.collect.interfaces.IGetUsrTpSubcatInterface
import com.zalrono.wow2.module.collect.model.StorageSitesAreaModel
import com.zalrono.wow2.utils.ScreenUtils
import com.zalrono.wow2.utils.ToastUtil
import com.zalrono.wow2.widget.GridLayoutItemDecoration
import com.zalrono.wow2.widget.VpSwipeRefreshLayout

import me.yokeyword.fragmentation.SupportFragment

/**
 * description:存储地点区域
 **/

class StorageSitesAreaFragment : SupportFragment(), SwipeRefreshLayout.OnRefreshListener,
    BaseQuickAdapter.RequestLoadMoreListener,
    IGetUsrTpSubcatInterface {
    /**
     * Set only in onLazyInitView, so refresh and load-more need that call to have run first.
     */
    private lateinit var storageSitesModel: StorageSitesAreaModel
    private lateinit var srlRefresh: VpSwipeRefreshLayout
    private lateinit var rvStorageSites: RecyclerView
    // 页码
    private var page = 2
    // 返回数据
    private lateinit var adapter: StorageSitesAreaAdapter
    /**
     * Read from the arguments in onCreateView and sent with every request.
     */
    private var catId: Int = 0

    /**
     * Builds a separate fragment whose arguments carry cat_id under the key that onCreateView
     * reads back.
     */
    fun newInstance(cat_id: Int): StorageSitesAreaFragment {
        val args = Bundle()
        args.putInt("cat_id", cat_id)
        val fragment = StorageSitesAreaFragment()
        fragment.arguments = args
        return fragment
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_area, container, false)
        // The !! throws if the fragment has no arguments, and a Bundle without cat_id yields 0.
        catId = arguments!!.getInt("cat_id")
        initView(view)
        return view
    }

    private fun initView(view: View) {
        val tabLayout = view.findViewById<Toolbar>(R.id.tab_layout)
        tabLayout.setNavigationOnClickListener { pop() }
        val tvName = view.findViewById<AppCompatTextView>(R.id.tv_name)
        tvName.text = getString(R.string.existing_attractions)
        srlRefresh = view.findViewById(R.id.srl_refresh)
        srlRefresh.setOnRefreshListener(this)
        srlRefresh.setProgressViewOffset(true, 0, 100)
        // 设置颜色变化的小圆圈
        srlRefresh.setColorSchemeColors(Color.parseColor("#B60C26"))
        rvStorageSites = view.findViewById(R.id.rv_list)
        rvStorageSites.layoutManager = GridLayoutManager(activity, 3)
        // Converts 15 dp to pixels for this screen to space the grid cells.
        rvStorageSites.addItemDecoration(
            GridLayoutItemDecoration(ScreenUtils.dp2px(activity, 15f), true)
        )
        adapter = StorageSitesAreaAdapter(this)
        rvStorageSites.adapter = adapter
        adapter.setOnLoadMoreListener(this, rvStorageSites)
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        storageSitesModel = StorageSitesAreaModel(this)
        storageSitesModel.getUsrTpSubcat(1, catId)
        // Shows the spinner for the first load, and every callback hides it again.
        srlRefresh.isRefreshing = true
    }

    override fun onRefresh() {
        // Page 1 is fetched by this refresh, so the next load-more asks for page 2 again.
        page = 2
        storageSitesModel.getUsrTpSubcat(1, catId)
    }

    override fun onLoadMoreRequested() {
        storageSitesModel.getUsrTpSubcat(page, catId)
    }

    override fun getUsrTpSubcatSucceed(data: UsrTpSubcatJsonBean) {
        adapter.setNewData(data.list)
        srlRefresh.isRefreshing = false
    }

    override fun getUsrTpSubcatPageSucceed(data: UsrTpSubcatJsonBean) {
        // The list must be non-null. With page at 2, a non-empty reply is appended and page
        // becomes 3. An empty reply ends load-more with its footer hidden and leaves page at 2.
        if (!data.list!!.isEmpty()) {
            adapter.addData(data.list!!)
            page++
            adapter.loadMoreComplete()
        } else {
            adapter.loadMoreEnd(true)
        }
        srlRefresh.isRefreshing = false
    }

    override fun getUsrTpSubcatFailure(failure: String) {
        ToastUtil.showToastShort(failure)
        // Runs for any failed request, so the load-more footer shows its failed state even when a
        // refresh failed.
        adapter.loadMoreFail()
        srlRefresh.isRefreshing = false
    }
}
