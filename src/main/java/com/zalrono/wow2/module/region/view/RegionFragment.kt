/*
 * Shows a pull-to-refresh, load-more list for one sc_id, with the given name in the toolbar.
 * Arguments are read in onCreateView, and the views and adapter are bound there. The model is
 * created on lazy init and asks for page 1. Refresh asks for page 1 again, and load more asks for
 * the page counter's value. RegionModel answers through the IGetUsrCpList2Interface callbacks
 * below, which fill or extend the adapter and stop the spinner.
 */
package com.zalrono.wow2.module.region.view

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
import com.zalrono.wow2.module.region.adapter.RegionAdapter
import com.zalrono.wow2.module.region.bean.UsrCpList2JsonBean
import com.zalrono.wow2.module.region.interfaces.IGetUsrCpList2Interface
import com.zalrono.wow2.module.region.model.RegionModel
import com.zalrono.wow2.utils.ScreenUtils
import com.zalrono.wow2.utils.ToastUtil
import com.zalrono.wow2.widget.GridLayoutItemDecoration
import me.yokeyword.fragmentation.SupportFragment

class RegionFragment : SupportFragment(), SwipeRefreshLayout.OnRefreshListener,
    IGetUsrCpList2Interface, BaseQuickAdapter.RequestLoadMoreListener {

    /**
     * Read from the "sc_id" argument and sent with every page request.
     */
    private var scId: Int = 0
    private var name: String = ""
    // next page to request on load more; page 1 is loaded by the initial request and by refresh
    private var page: Int = 2

    /**
     * Packs sc_id and name into the arguments of a new fragment, which onCreateView reads back. It
     * is called on an instance and returns a different one.
     */
    fun newInstance(sc_id: Int, name: String): RegionFragment {
        val bundle = Bundle()
        bundle.run {
            putInt("sc_id", sc_id)
            putString("name", name)
        }
        val fragment = RegionFragment()
        fragment.arguments = bundle
        return fragment
    }

    private lateinit var regionModel: RegionModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_region_details, container, false)
        // Throws on the !! operators if the arguments bundle or the "name" string is absent.
        scId = arguments!!.getInt("sc_id")
        name = arguments!!.getString("name")!!
        //初始化界面以及绑定数据到recyclerView上
        initView(view)
        return view
    }

    /**
     * The model exists only from here on, so refresh or load more before lazy init would hit an
     * uninitialized lateinit property.
     */
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        regionModel = RegionModel(this)
        regionModel.getUsrCpList(1, scId)
    }

    private lateinit var tabLayout: Toolbar
    private lateinit var tvName: AppCompatTextView
    private lateinit var srlRefresh: SwipeRefreshLayout
    private lateinit var rvRegion: RecyclerView

    fun initView(v: View) {
        tabLayout = v.findViewById(R.id.tab_layout)
        tabLayout.setNavigationOnClickListener { pop() }

        tvName = v.findViewById(R.id.tv_name)
        tvName.text = name

        srlRefresh = v.findViewById(R.id.srl_refresh)
        rvRegion = v.findViewById(R.id.rv_region)
        srlRefresh.setOnRefreshListener(this)
        // The spinner scales in from 0 px and rests 100 px below the top.
        srlRefresh.setProgressViewOffset(true, 0, 100)
        srlRefresh.setColorSchemeColors(Color.parseColor("#B60C26"))
        rvRegion.layoutManager = GridLayoutManager(activity, 1)
        rvRegion.addItemDecoration(
            GridLayoutItemDecoration(
                ScreenUtils.dp2px(activity, 10f),
                false
            )
        )
        adapter = RegionAdapter(this)
        rvRegion.adapter = adapter
        // The adapter calls onLoadMoreRequested when rvRegion scrolls near the end of the list.
        adapter.setOnLoadMoreListener(this, rvRegion)
    }

    /**
     * Resets the counter so that the first load more after a fresh page 1 asks for page 2.
     */
    override fun onRefresh() {
        page = 2
        regionModel.getUsrCpList(1, scId)
    }

    private lateinit var adapter: RegionAdapter
    /**
     * Replaces the whole list with the reply and stops the refresh spinner.
     */
    override fun getUsrCpList2Succeed(data: UsrCpList2JsonBean) {
        adapter.setNewData(data.list)
        srlRefresh.isRefreshing = false
    }

    /**
     * A non-empty page is appended and the counter advances: after pages 2 and 3 arrive, page is
     * 4. An empty page ends load more with the footer hidden. A null list throws on the !!
     * operator.
     */
    override fun getUsrCpList2PageSucceed(data: UsrCpList2JsonBean) {
        val list = data.list!!
        if (list.isNotEmpty()) {
            adapter.addData(list)
            page++
            adapter.loadMoreComplete()
        } else {
            adapter.loadMoreEnd(true)
        }
        srlRefresh.isRefreshing = false
    }

    /**
     * Marks load more as failed and stops the spinner, whichever request failed.
     */
    override fun getUsrCpList2Failure(failure: String) {
        ToastUtil.showToastShort(failure)
        adapter.loadMoreFail()
        srlRefresh.isRefreshing = false
    }

    /**
     * The counter advances only on a non-empty page, so after a failure the same page is requested
     * again.
     */
    override fun onLoadMoreRequested() {
        regionModel.getUsrCpList(page, scId)
    }


}
