/*
 * Shows discount content as an image banner above a two-column grid, with pull-to-refresh. Views
 * are bound in onCreateView, but the first request waits for onLazyInitView. That first load and
 * every swipe call DiscountsModel.getCpSubcatNew, which answers through getCpSubcatNewSucceed or
 * getCpSubcatNewFailure. A success stores the response in data, rebuilds the banner and replaces
 * the grid items, and either outcome hides the refresh spinner. Tapping a banner page opens
 * DiscountsDetailsFragment for that entry's cid.
 */
package com.zalrono.wow2.module.home.view

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.zalrono.wow2.R
import com.zalrono.wow2.module.discountsDetails.view.DiscountsDetailsFragment
import com.zalrono.wow2.module.home.adapter.DiscountsAdapter
import com.zalrono.wow2.module.home.bean.CpSubcatJsonBean
import com.zalrono.wow2.module.home.interfaces.IGetCpSubcatNewInterface
import com.zalrono.wow2.module.home.model.DiscountsModel
import com.zalrono.wow2.utils.ImageLoader
import com.zalrono.wow2.utils.ScreenUtils
import com.zalrono.wow2.utils.ToastUtil
import com.zalrono.wow2.widget.GridLayoutItemDecoration
import com.zalrono.wow2.widget.VpSwipeRefreshLayout
import com.stx.xhb.androidx.XBanner

import me.yokeyword.fragmentation.SupportFragment

class DIscountsFragment : SupportFragment(), SwipeRefreshLayout.OnRefreshListener,
    XBanner.OnItemClickListener, IGetCpSubcatNewInterface {

    private lateinit var srlRefresh: VpSwipeRefreshLayout
    private lateinit var rvDiscounts: RecyclerView
    private lateinit var xbBanner: XBanner
    /**
     * Created in onLazyInitView with this fragment as its listener; onRefresh reuses that same
     * instance.
     */
    private lateinit var discountsModel: DiscountsModel
    private lateinit var adapter: DiscountsAdapter
    /**
     * Holds the latest successful response for banner clicks; it stays unset until the first
     * success.
     */
    private lateinit var data:CpSubcatJsonBean

    /**
     * Builds a separate new fragment with an empty arguments Bundle and leaves the instance it is
     * called on unchanged.
     */
    fun newInstance(): DIscountsFragment {
        val args = Bundle()
        val fragment = DIscountsFragment()
        fragment.arguments = args
        return fragment
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val layout = inflater.inflate(R.layout.fragment_discounts, container, false)
        initView(layout)
        return layout
    }

    private fun initView(view: View) {
        srlRefresh = view.findViewById(R.id.srl_refresh)
        srlRefresh.setOnRefreshListener(this)
        // The spinner scales in while moving from offset 0 to 100 pixels.
        srlRefresh.setProgressViewOffset(true, 0, 100)
        srlRefresh.setColorSchemeColors(Color.parseColor("#B60C26"))
        rvDiscounts = view.findViewById(R.id.rv_discounts)
        xbBanner = view.findViewById(R.id.xb_banner)
        rvDiscounts.layoutManager = GridLayoutManager(activity, 2)
        // The 10dp gap is converted to pixels for the current screen density before it reaches the
        // decoration.
        rvDiscounts.addItemDecoration(GridLayoutItemDecoration(ScreenUtils.dp2px(activity, 10f),true))
        // One adapter is kept for the fragment's lifetime, and each success swaps its items
        // through setNewData.
        adapter = DiscountsAdapter(this)
        rvDiscounts.adapter = adapter
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        discountsModel = DiscountsModel(this)
        discountsModel.getCpSubcatNew()
        // Setting isRefreshing from code only shows the spinner and does not call onRefresh, so no
        // second request starts. Both callbacks hide it again.
        srlRefresh.isRefreshing = true
    }

    /**
     * Runs on every successful load, so the click listener, the page data, the image loader and a
     * new one-shot layout listener are all set again each time.
     */
    private fun initBanner(data: CpSubcatJsonBean) {
        xbBanner.setOnItemClickListener(this)
        xbBanner.setBannerData(R.layout.item_banner, data.banner)
        xbBanner.loadImage(object : XBanner.XBannerAdapter {
            // position indexes the same captured data.banner list given to setBannerData, so the
            // image and title come from that page's entry.
            override fun loadBanner(banner: XBanner?, model: Any?, view: View, position: Int) {
                val imageView: ImageView = view.findViewById(R.id.iv_scenic_spot)
                ImageLoader.setImageFromUrl(
                    data.banner[position].sc_img,
                    imageView
                )
                val title: AppCompatTextView = view.findViewById(R.id.tv_scenic_spot)
                title.text = data.banner[position].sc_cname
            }
        })
        xbBanner.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Banner height follows the screen width at 1.875:1, plus room for the title
                val textHeight = ScreenUtils.dp2px(context!!, 40f)
                val layoutParams = xbBanner.layoutParams
                // For example, a 1080-pixel-wide screen at density 3 gives 1080 / 1.875 = 576,
                // plus 40dp = 120 px, for a height of 696 px.
                layoutParams.height =
                    (ScreenUtils.getScreenWidth(context!!) / 1.875).toInt() + textHeight
                xbBanner.requestLayout()
                // Removing itself makes the resize run once; otherwise every later layout pass
                // would request another layout.
                xbBanner.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })
    }


    override fun onItemClick(banner: XBanner?, model: Any?, view: View?, position: Int) {
        // The parent must be a SupportFragment, so the details page opens in the parent's stack.
        // data is set before the banner is filled, so a click always indexes the list the banner
        // is showing.
        (parentFragment as SupportFragment).start(DiscountsDetailsFragment().newInstance(data.banner[position].cid,0))
    }

    override fun onRefresh() {
        // The swipe gesture has already shown the spinner, and whichever callback answers hides
        // it.
        discountsModel.getCpSubcatNew()
    }

    override fun getCpSubcatNewSucceed(data: CpSubcatJsonBean) {
        this.data = data
        initBanner(data)
        adapter.setNewData(data.list)
        srlRefresh.isRefreshing = false
    }

    override fun getCpSubcatNewFailure(failure: String) {
        // Nothing is cleared on failure, so whatever loaded earlier stays on screen behind the
        // short toast.
        ToastUtil.showToastShort(failure)
        srlRefresh.isRefreshing = false
    }
}
