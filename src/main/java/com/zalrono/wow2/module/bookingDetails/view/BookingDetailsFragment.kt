/*
 * Shows the details of one bookable experience chosen by an integer id. The id comes from the
 * fragment arguments; on first display a model is created and fetches the details, and its success
 * callback turns the image URLs into banner items and fills the text views. Pull-to-refresh
 * repeats the same fetch. The share, booking and map clicks do nothing until a first successful
 * result is stored. Booking while signed out opens a login/register dialog, whose choice comes
 * back through loginInterface or registerInterface.
 */
package com.zalrono.wow2.module.bookingDetails.view

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.core.widget.NestedScrollView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.zalrono.wow2.R
import com.zalrono.wow2.module.alreadyBooking.bean.BannerBean
import com.zalrono.wow2.module.alreadyBooking.bean.BookDetailJsonBean
import com.zalrono.wow2.module.bookingDetails.interfaces.IGetBookDetailInterface
import com.zalrono.wow2.module.bookingDetails.model.BookingDetailsModel
import com.zalrono.wow2.module.bookingExperience.view.BookingExperienceFragment
import com.zalrono.wow2.module.login.view.LogInFragment
import com.zalrono.wow2.module.main.dialog.LoginRegisterDialog
import com.zalrono.wow2.module.register.view.RegisterFragment
import com.zalrono.wow2.utils.AccountManager
import com.zalrono.wow2.utils.AppParamUtils
import com.zalrono.wow2.utils.ImageLoader
import com.zalrono.wow2.utils.ScreenUtils
import com.zalrono.wow2.utils.ShareUtil
import com.stx.xhb.androidx.XBanner

import me.yokeyword.fragmentation.SupportFragment

/**
 * Acts as its own listener for clicks, banner item clicks, refresh, model results, dialog choices
 * and scroll changes, so every callback shares the fields below.
 */
class BookingDetailsFragment : SupportFragment(), View.OnClickListener, XBanner.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener, IGetBookDetailInterface, LoginRegisterDialog.LoginRegisterInterface, NestedScrollView.OnScrollChangeListener {
    private lateinit var srlRefresh: SwipeRefreshLayout//刷新控件
    private lateinit var xbBanner: XBanner //轮播图
    private lateinit var ivGps: AppCompatImageView//定位
    private lateinit var ivShare: AppCompatImageView//分享
    private lateinit var tvName: AppCompatTextView//标题
    private lateinit var tvDiscountsLogo: AppCompatTextView//折扣
    private lateinit var tvContent: AppCompatTextView//详细信息
    private lateinit var tvExperienceContent: AppCompatTextView//体验内容

    private lateinit var tvTimeNeeded: AppCompatTextView//所需时间
    private lateinit var tvMinimumNumber: AppCompatTextView//最少人数
    private lateinit var tvPrice: AppCompatTextView//价格

    private lateinit var tvScenicSpot: AppCompatTextView//景点门票
    private lateinit var tvLocation: AppCompatTextView//集合地点
    private lateinit var scrollView: NestedScrollView//滚动控件
    private lateinit var btTop: AppCompatButton//返回顶部


    private lateinit var tvBooking: AppCompatTextView//立即订购

    private lateinit var llBooking: LinearLayout//预订详情

    private lateinit var tvBookingPeople: AppCompatTextView//人数
    private lateinit var tvBookingDate: AppCompatTextView//日期
    private lateinit var tvBookingTime: AppCompatTextView//时间

    /**
     * Read from the arguments in onCreateView, then used for every fetch and passed on to the
     * booking screen.
     */
    private var eid = 0
    /**
     * Assigned in onLazyInitView, so onRefresh depends on that having run first.
     */
    private lateinit var bookingDetailsModel: BookingDetailsModel
    /**
     * Stays null until the first successful fetch and is replaced on each later one; the share,
     * booking and map handlers check it first.
     */
    private var newData: BookDetailJsonBean? = null

    //登录注册弹窗
    private lateinit var loginRegisterDialog: LoginRegisterDialog

    /**
     * Called on a throwaway instance and returns a new fragment whose arguments hold the id under
     * "eid", the key that onCreateView reads.
     */
    fun newInstance(eid: Int): BookingDetailsFragment {
        val fragment = BookingDetailsFragment()
        val args = Bundle()
        args.putInt("eid", eid)
        fragment.arguments = args
        return fragment
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.fragment_booking_details, container, false)
        // Throws if the fragment was created without arguments, so it must be built through
        // newInstance.
        eid = arguments!!.getInt("eid")
        initView(v)
        return v
    }

    /**
     * Runs once, when the fragment is first shown. Starting the fetch here does not trigger
     * onRefresh, so the spinner is switched on by hand and later cleared by either model callback.
     */
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        loginRegisterDialog = LoginRegisterDialog(this)
        bookingDetailsModel = BookingDetailsModel(this)
        bookingDetailsModel.getExpList(eid)
        srlRefresh.isRefreshing = true
    }

    @SuppressLint("ResourceAsColor")
    fun initView(v: View) {
        // The toolbar's back arrow pops this fragment off the stack.
        v.findViewById<Toolbar>(R.id.tab_layout).setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                pop()
            }
        })
        srlRefresh = v.findViewById(R.id.srl_refresh)
        xbBanner = v.findViewById(R.id.xb_banner)


        ivGps = v.findViewById(R.id.iv_gps)
        ivShare = v.findViewById(R.id.iv_share)

        tvName = v.findViewById(R.id.tv_name)
        tvDiscountsLogo = v.findViewById(R.id.tv_discounts_logo)
        tvContent = v.findViewById(R.id.tv_content)
        tvExperienceContent = v.findViewById(R.id.tv_experience_content)

        tvTimeNeeded = v.findViewById(R.id.tv_time_needed)
        tvMinimumNumber = v.findViewById(R.id.tv_minimum_number)
        tvPrice = v.findViewById(R.id.tv_price)

        tvScenicSpot = v.findViewById(R.id.tv_scenic_spot)
        tvLocation = v.findViewById(R.id.tv_location)

        tvBooking = v.findViewById(R.id.tv_booking)
        llBooking = v.findViewById(R.id.ll_booking)

        tvBookingPeople = v.findViewById(R.id.tv_booking_people)
        tvBookingDate = v.findViewById(R.id.tv_booking_date)
        tvBookingTime = v.findViewById(R.id.tv_booking_time)

        scrollView = v.findViewById(R.id.scrollView)
        btTop = v.findViewById(R.id.bt_top)

        ivGps.setOnClickListener(this)
        ivShare.setOnClickListener(this)

        tvBooking.setOnClickListener(this)

        srlRefresh.setOnRefreshListener(this)
        // The spinner scales while it is pulled, moving from offset 0 to 100 px.
        srlRefresh.setProgressViewOffset(true, 0, 100)
        srlRefresh.setColorSchemeColors(Color.parseColor("#B60C26"))
        scrollView.setOnScrollChangeListener(this)
        btTop.setOnClickListener(this)

    }


    /**
     * SwipeRefreshLayout already shows its spinner for a user pull, so only the fetch is needed.
     */
    override fun onRefresh() {

        bookingDetailsModel.getExpList(eid)
    }

    override fun getBookDetailSucceed(data: BookDetailJsonBean) {
        // The spinner is stopped before rendering, so it stops even if filling the views fails.
        srlRefresh.isRefreshing = false
        newData = data
        // This is null when exp_detail or its image list is missing, which leaves the banner list
        // empty.
        var imgUrls = data.exp_detail?.evt_img_list?.img_url

        var evtImgList = arrayListOf<BannerBean>()

        if (imgUrls != null) {
            // For an empty list the range is 0..-1 and the loop body never runs.
            for (i in 0..(imgUrls.size - 1)) {
                var bannerBean = BannerBean()
                bannerBean.img_url = imgUrls[i]
                evtImgList.add(bannerBean)
            }
        }
        // Exceptions from both calls are swallowed. Views set before a failing step keep their new
        // values, and the rest keep their previous text.
        try {
            initBanner(evtImgList)
            initData()
        } catch (e: Exception) {}

    }

    /**
     * The failure message is not shown; only the spinner stops, and any content already loaded
     * stays.
     */
    override fun getBookDetailFailure(failure: String) {
        srlRefresh.isRefreshing = false
    }


    /**
     * 设置banner,动态设置banner的高度
     */
    private fun initBanner(bannerList: List<BannerBean>) {
        //在layout方法中获取控件的高度和宽度
        xbBanner.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            // The height is the screen width divided by 1.875, plus 40 dp. For example, a 1080 px
            // wide screen with the 40 dp equal to 120 px gives 576 + 120 = 696 px.
            override fun onGlobalLayout() {
                val heightAddDp = ScreenUtils.dp2px(context!!, 40f) //轮播图加上此dp高度
                val bannerLayoutParams = xbBanner.layoutParams //获取布局参数
                //屏幕宽度与banner高度之比为1.875
                bannerLayoutParams.height = (ScreenUtils.getScreenWidth(context!!) / 1.875).toInt() + heightAddDp //动态设置布局参数，即为设置banner的高度
                // Removing the listener after the first pass stops the height change from
                // recomputing on every layout. Each call to initBanner, one per successful fetch,
                // adds a fresh listener that removes itself.
                xbBanner.requestLayout() //设置完布局参数后，重绘布局
                //只需执行一次，移除监听
                xbBanner.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })

        xbBanner.setOnItemClickListener(this)
        // Each banner page inflates item_banner; its views are filled in the loadImage callback
        // below.
        xbBanner.setBannerData(R.layout.item_banner, bannerList)

        // The position is used to index the bannerList passed to this call, so images always come
        // from the latest result.
        xbBanner.loadImage { banner, model, view, position ->

            var url = bannerList[position].img_url
            ImageLoader.setImageFromUrl(url, view.findViewById(R.id.iv_scenic_spot))
            // The caption view inside each banner item is hidden, so only the image shows.
            view.findViewById<AppCompatTextView>(R.id.tv_scenic_spot).visibility = View.GONE
        }
    }

    /**
     * Reads newData, so it must run after newData is set. Any missing exp_detail throws at the
     * first !!, and the caller catches it.
     */
    fun initData() {

        tvName.text = newData!!.exp_detail!!.c_name
        tvExperienceContent.text = newData!!.exp_detail!!.cshop_details
        // The number gets a unit suffix: a duration of 3 becomes "3小時", and the minimum count
        // below becomes e.g. "2人".
        tvTimeNeeded.text = newData!!.exp_detail!!.duration.toString() + "小時"
        tvMinimumNumber.text = newData!!.exp_detail!!.min_applicant.toString() + "人"
        tvPrice.text = newData!!.exp_detail!!.price
        tvScenicSpot.text = newData!!.exp_detail!!.cterms
        tvLocation.text = newData!!.exp_detail!!.clocation
        // The terms are parsed as HTML, so markup shows as styled text and not as raw tags.
        tvContent.text = Html.fromHtml(newData!!.exp_detail!!.terms)

    }


    /**
     * Banner item clicks are registered but do nothing.
     */
    override fun onItemClick(banner: XBanner?, model: Any?, view: View?, position: Int) {
    }

    override fun onClick(v: View) {
        when (v.id) {
            //分享
            R.id.iv_share -> {
                if (newData != null) {
                    val detail = newData!!

                    // Shares the experience name with a link made by appending tid to
                    // AppParamUtils.QR_URL.
                    ShareUtil.shareTextUrl(context!!, detail.exp_detail!!.c_name!!, "${AppParamUtils.QR_URL}${detail.exp_detail!!.tid}")
                }
            }
            //立即预订
            R.id.tv_booking -> {
                if (newData != null) {
                    val detail = newData!!
                    // The booking screen receives 0, the id and the minimum number of applicants.
                    if (AccountManager.isSignIn()) {
                        start(BookingExperienceFragment().newInstance(0, eid,detail.exp_detail!!.min_applicant))
                    } else {
                        // The dialog reports the user's choice back through loginInterface or
                        // registerInterface.
                        loginRegisterDialog.showDialog(context!!)
                    }
                }
            }
            R.id.iv_gps -> { //跳转到地图
                if (newData != null) {
                    val detail = newData!!

                    var name = detail.exp_detail!!.c_name
                    //纬度
                    var latitude= detail.exp_detail!!.latitude
                    //经度
                    var longitude= detail.exp_detail!!.longitude

                    /**
                     *  [geo:0,0?q=34.99,-106.61(Treasure)]       [geo:纬度,经度?坐标信息(名字)]
                     */
                    val gmmIntentUri: Uri = Uri.parse("geo:$latitude,$longitude?q=" + Uri.encode("$latitude,$longitude($name)"))
                    // With latitude 22.3, longitude 114.2 and name X, the query part becomes
                    // 22.3%2C114.2(X), because Uri.encode escapes the comma but keeps the
                    // parentheses.
                    val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
                    // Only the Google Maps package may handle the intent. If it is not installed,
                    // resolveActivity returns null and the click does nothing.
                    mapIntent.setPackage("com.google.android.apps.maps")
                    if (mapIntent.resolveActivity(context!!.packageManager) != null) {
                        context!!.startActivity(mapIntent)
                    }
                }

            }

            R.id.bt_top -> {
                // Jumps to the top; onScrollChange then sees scrollY 0 and hides the button.
                scrollView.fullScroll(View.FOCUS_UP)
            }

        }
    }

    /**
     * Called by the login/register dialog when the user picks login.
     */
    override fun loginInterface() {
        start(LogInFragment().newInstance(0))
    }

    override fun registerInterface() {
        start(RegisterFragment().newInstance(0))
    }

    /**
     * The back-to-top button shows whenever the view is scrolled at all and hides only when
     * scrollY is exactly 0.
     */
    override fun onScrollChange(v: NestedScrollView?, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
        if (scrollY==0){
            btTop.visibility=View.GONE
        }else{
            btTop.visibility=View.VISIBLE
        }
    }


}
