/*
 * Shows a pull-to-refresh screen of experience listings: a banner carousel on top and a two-column
 * grid below, both filled from a single ExpSubcatJsonBean response. The views are wired in
 * onCreateView, and the model is only created in onLazyInitView, which also fires the first
 * request. The model is handed this fragment as the IGetExpSubcatNewInterface listener, so the
 * succeed or failure callback delivers each result. Swipe refresh repeats the same request, and
 * each success rebuilds the banner, replaces the grid data and keeps the response so banner taps
 * can find the tapped item's eid.
 */
package com.zalrono.wow2.module.booking.view

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.zalrono.wow2.R
import com.zalrono.wow2.module.booking.adapter.ExperienceAdapter
import com.zalrono.wow2.module.booking.bean.ExpSubcatJsonBean
import com.zalrono.wow2.module.booking.interfaces.IGetExpSubcatNewInterface
import com.zalrono.wow2.module.booking.model.ExperienceModel
import com.zalrono.wow2.module.bookingDetails.view.BookingDetailsFragment
import com.zalrono.wow2.utils.ImageLoader
import com.zalrono.wow2.utils.ScreenUtils
import com.zalrono.wow2.utils.ToastUtil
import com.zalrono.wow2.widget.GridLayoutItemDecoration
import com.zalrono.wow2.widget.VpSwipeRefreshLayout
import com.stx.xhb.androidx.XBanner
import me.yokeyword.fragmentation.SupportFragment

class ExperienceFragment : SupportFragment(), SwipeRefreshLayout.OnRefreshListener, XBanner.OnItemClickListener, IGetExpSubcatNewInterface {

    private lateinit var experienceModel: ExperienceModel

    private lateinit var xbBanner: XBanner
    private lateinit var srlRefresh: VpSwipeRefreshLayout
    private lateinit var rvExperience: RecyclerView
    private lateinit var adapter: ExperienceAdapter
    /**
     * Holds the latest successful response and stays null until the first success arrives.
     * onItemClick reads the tapped banner entry from it.
     */
    private var data: ExpSubcatJsonBean? = null

    /**
     * Is an instance method, so a caller needs an existing fragment to get a fresh one. The
     * arguments bundle it attaches is empty.
     */
    fun newInstance(): ExperienceFragment {
        val args = Bundle()
        val fragment = ExperienceFragment()
        fragment.arguments = args
        return fragment
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_experience, container, false)
        initView(view)
        return view
    }

    private fun initView(view: View) {
        srlRefresh = view.findViewById(R.id.srl_refresh)
        srlRefresh.setOnRefreshListener(this)
        srlRefresh.setProgressViewOffset(true, 0, 100)
        srlRefresh.setColorSchemeColors(Color.parseColor("#B60C26"))
        rvExperience = view.findViewById(R.id.rv_experience)
        xbBanner = view.findViewById(R.id.xb_banner)
        // Two items per row, with the decoration adding 10 dp of spacing.
        rvExperience.layoutManager = GridLayoutManager(activity, 2)
        rvExperience.addItemDecoration(GridLayoutItemDecoration(ScreenUtils.dp2px(activity, 10f), true))
        adapter = ExperienceAdapter(this)
        rvExperience.adapter = adapter
    }

    /**
     * The views already exist when this runs, so srlRefresh can be used. onRefresh needs
     * experienceModel, which is only assigned here.
     */
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        experienceModel = ExperienceModel(this)
        experienceModel.getExpSubcatNew()
        srlRefresh.isRefreshing = true
    }

    /**
     * Runs on every successful load, so it sets the listener, the data and the image loader again
     * each time.
     */
    private fun initBanner(data: ExpSubcatJsonBean) {
        xbBanner.setOnItemClickListener(this)
        xbBanner.setBannerData(R.layout.item_banner, data.banner)
        // The position indexes the same data.banner list that was passed to setBannerData.
        xbBanner.loadImage { _, _, view, position ->
            ImageLoader.setImageFromUrl(data.banner[position].sc_img, view.findViewById(R.id.iv_scenic_spot))
            view.findViewById<AppCompatTextView>(R.id.tv_scenic_spot_name).text = data.banner[position].sc_cname
        }
        // Size the banner from the screen width once it has been laid out
        xbBanner.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Height is the screen width divided by 1.875 plus dp2px of 40. For example, a
                // 1080 px wide screen gives 576 plus that offset.
                val newHeight = ScreenUtils.dp2px(context!!, 40f) + (ScreenUtils.getScreenWidth(context!!) / 1.875).toInt()
                xbBanner.layoutParams.height = newHeight
                xbBanner.requestLayout()
                // The listener removes itself, so the height is set once per initBanner call
                // rather than on every layout pass.
                xbBanner.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })
    }

    /**
     * Maps the position back to data.banner to get the eid. It then pushes the details screen onto
     * the parent fragment's stack.
     */
    override fun onItemClick(banner: XBanner?, model: Any?, view: View?, position: Int) {
        (parentFragment as SupportFragment).start(BookingDetailsFragment().newInstance(data!!.banner[position].eid))
    }

    override fun onRefresh() {
        experienceModel.getExpSubcatNew()
    }

    /**
     * The response is stored before initBanner so that banner clicks see the new list.
     */
    override fun getExpSubcatNewSucceed(data: ExpSubcatJsonBean) {
        this.data = data
        initBanner(data)
        adapter.setNewData(data.list)
        srlRefresh.isRefreshing = false
    }

    /**
     * Existing banner and grid contents stay as they were. Only the toast is shown and the spinner
     * stopped.
     */
    override fun getExpSubcatNewFailure(failure: String) {
        ToastUtil.showToastShort(failure)
        srlRefresh.isRefreshing = false
    }

}
