/*
 * Shows a home screen with a banner and a two-column grid of spots, filled from ScenicSpotModel
 * through the IGetHpListNewInterface callbacks. onCreateView binds the views and registers a local
 * broadcast receiver, which onDestroyView unregisters. onLazyInitView first opens any detail page
 * for a key pending in AccountManager, then creates the model and starts the first load.
 * Pull-to-refresh reloads through the same model, so it depends on onLazyInitView having run
 * first. Each success fills the adapter and rebuilds the banner. Every detail page is pushed onto
 * the parent fragment's stack with start.
 */
package com.zalrono.wow2.module.home.view

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatTextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.zalrono.wow2.R
import com.zalrono.wow2.module.attractionsDetails.view.AttractionsDetailsFragment
import com.zalrono.wow2.module.bookingDetails.view.BookingDetailsFragment
import com.zalrono.wow2.module.discountsDetails.view.DiscountsDetailsFragment
import com.zalrono.wow2.module.home.adapter.ScenicSpotAdapter
import com.zalrono.wow2.module.home.bean.HpListNewJsonBean
import com.zalrono.wow2.module.home.interfaces.IGetHpListNewInterface
import com.zalrono.wow2.module.home.model.ScenicSpotModel
import com.zalrono.wow2.utils.AccountManager
import com.zalrono.wow2.utils.AppParamUtils
import com.zalrono.wow2.utils.ImageLoader
import com.zalrono.wow2.utils.ScreenUtils
import com.zalrono.wow2.utils.ToastUtil
import com.zalrono.wow2.widget.GridLayoutItemDecoration
import com.zalrono.wow2.widget.VpSwipeRefreshLayout
import com.stx.xhb.androidx.XBanner

import me.yokeyword.fragmentation.SupportFragment

class ScenicSpotFragment : SupportFragment(), XBanner.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener,
    IGetHpListNewInterface {

    private lateinit var xbBanner: XBanner
    private lateinit var adapter: ScenicSpotAdapter
    private lateinit var scenicSpotModel: ScenicSpotModel
    /**
     * Last successful response; onItemClick indexes its banner list, so a click relies on
     * initBanner having stored it.
     */
    private lateinit var data: HpListNewJsonBean
    private lateinit var srlRefresh: VpSwipeRefreshLayout
    private lateinit var rvScenicSpot:RecyclerView
    private lateinit var localBroadcastManager: LocalBroadcastManager
    private lateinit var notifyDataBroadcastReceiver: BroadcastReceiver

    /**
     * Builds and returns a separate fragment with an empty arguments Bundle; the instance it is
     * called on is not changed.
     */
    fun newInstance(): ScenicSpotFragment {
        val args = Bundle()
        val fragment = ScenicSpotFragment()
        fragment.arguments = args
        return fragment
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view:View = inflater.inflate(R.layout.fragment_scenic_spot, container, false)
        // Views are bound before initData so the receiver is registered on a fully set-up
        // fragment.
        initView(view)
        initData()

        return view
    }

    fun initData() {
        localBroadcastManager = LocalBroadcastManager.getInstance(context!!)
        notifyDataBroadcastReceiver = object : BroadcastReceiver() {
            // Reads the "tid" extra, or 0 when it is absent, and opens the attractions detail for
            // it with a second argument of 0.
            override fun onReceive(context: Context?, intent: Intent?) {
                (parentFragment as SupportFragment).start(
                    AttractionsDetailsFragment().newInstance(
                        intent!!.getIntExtra(
                            "tid",
                            0
                        ), 0
                    )
                )
            }
        }
        localBroadcastManager.registerReceiver(notifyDataBroadcastReceiver, IntentFilter("scanResultId"))


    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Registered with each view in initData, so released with it.
        localBroadcastManager.unregisterReceiver(notifyDataBroadcastReceiver)
    }

    private fun initView(view: View) {
        srlRefresh = view.findViewById(R.id.srl_refresh)
        srlRefresh.setOnRefreshListener(this)
        // The refresh spinner scales in, starting at offset 0 and resting 100 pixels from the top.
        srlRefresh.setProgressViewOffset(true, 0, 100)
        srlRefresh.setColorSchemeColors(Color.parseColor("#B60C26"))
        rvScenicSpot=view.findViewById(R.id.rv_scenic_spot)
        xbBanner = view.findViewById(R.id.xb_banner)

        // Two columns, with a 10dp decoration converted to pixels for the current screen.
        rvScenicSpot.layoutManager = GridLayoutManager(activity, 2)
        rvScenicSpot.addItemDecoration(GridLayoutItemDecoration(ScreenUtils.dp2px(activity, 10f), true))
        adapter = ScenicSpotAdapter(this)
        rvScenicSpot.adapter = adapter
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // Open the detail page matching a pending key, then clear the key
        if (!AccountManager.getKeyType().isNullOrBlank()) {
            // The stored value is parsed with toInt, so a non-numeric value throws here.
            if (AccountManager.getKeyType() == AppParamUtils.TYPE_TP) {
                (parentFragment as SupportFragment).start(
                    AttractionsDetailsFragment().newInstance(
                        AccountManager.getKeyValue()!!.toInt(), 0
                    )
                )
            } else if (AccountManager.getKeyType() == AppParamUtils.TYPE_CP) {
                (parentFragment as SupportFragment).start(
                    DiscountsDetailsFragment().newInstance(
                        AccountManager.getKeyValue()!!.toInt(), 0
                    )
                )
            } else if (AccountManager.getKeyType() == AppParamUtils.TYPE_BK) {
                (parentFragment as SupportFragment).start(
                    BookingDetailsFragment()
                        .newInstance(AccountManager.getKeyValue()!!.toInt())
                )
            }
            // Both keys are cleared after any type, including one that matches no branch, so the
            // same key is not acted on again.
            AccountManager.setKeyType("")
            AccountManager.setKeyValue("")
        }
        scenicSpotModel = ScenicSpotModel(this)
        scenicSpotModel.getHpListNew()
        // Shows the spinner by hand, because a load started in code does not trigger it; both
        // callbacks hide it.
        srlRefresh.isRefreshing = true
    }

    override fun onRefresh() {
        // Calls the same model, so the result arrives in getHpListNewSucceed or
        // getHpListNewFailure.
        scenicSpotModel.getHpListNew()
    }

    /**
     * Runs on every successful load, replacing the banner data and the stored response.
     */
    private fun initBanner(data: HpListNewJsonBean) {
        this.data = data
        xbBanner.setOnItemClickListener(this)
        xbBanner.setBannerData(R.layout.item_banner, data.banner)
        xbBanner.loadImage(object : XBanner.XBannerAdapter {
            override fun loadBanner(banner: XBanner?, model: Any?, view: View, position: Int) {
                // position indexes data.banner directly, so each page's image and name come from
                // the entry at that index.
                val scImg = data.banner[position].sc_img
                val ivScenicSpot = view.findViewById<ImageView>(R.id.iv_scenic_spot)
                ImageLoader.setImageFromUrl(scImg, ivScenicSpot)
                view.findViewById<AppCompatTextView>(R.id.tv_name).text = data.banner[position].sc_cname
            }
        })

        xbBanner.viewTreeObserver
            .addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    val dpHeight = ScreenUtils.dp2px(context!!, 40f)
                    val screenWidth: Int = ScreenUtils.getScreenWidth(context!!)
                    // Height is the screen width divided by 1.875 plus 40dp in pixels; for a
                    // 1080-pixel width that is 576 plus the 40dp value.
                    val newViewHeight = (screenWidth / 1.875).toInt() + dpHeight
                    xbBanner.layoutParams.height = newViewHeight
                    xbBanner.requestLayout()
                    // Removed after the first call, so the height is set once per listener even
                    // though requestLayout triggers another layout pass.
                    xbBanner.viewTreeObserver.removeOnGlobalLayoutListener(this)
                }
            })
    }

    override fun onItemClick(banner: XBanner?, model: Any?, view: View?, position: Int) {
        (parentFragment as SupportFragment).start(AttractionsDetailsFragment().newInstance(data.banner[position].tid, 0))
    }

    override fun getHpListNewSucceed(data: HpListNewJsonBean) {
        // The list is set before the banner is rebuilt, and the spinner stops only after both.
        adapter.setNewData(data.list)
        initBanner(data)
        srlRefresh.isRefreshing = false
    }

    override fun getHpListNewFailure(failure: String) {
        // The failure text is shown as given; the list and banner from any earlier load stay on
        // screen.
        ToastUtil.showToastShort(failure)
        srlRefresh.isRefreshing = false
    }
}
