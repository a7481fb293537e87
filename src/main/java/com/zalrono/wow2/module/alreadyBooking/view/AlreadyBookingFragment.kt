/*
 * Shows the details of one booking, lets the user pay for it, change it or cancel it, and keeps
 * the screen in step with the server. Each time the page becomes visible, getData shows the
 * request dialog and asks AlreadtBookingModel for the booking. The model answers through the
 * interface callbacks this fragment implements, and a successful answer is cached in newData, then
 * drawn as the banner, text fields and button states. Button clicks read that cached booking:
 * payment opens PaymentFragment for a result, change opens BookingExperienceFragment, and cancel
 * first fetches the handling fee and only then opens CancelReservationDialog, whose confirmation
 * calls cancelBookNew. All model callbacks touch views from initView, so they can only arrive
 * after onCreateView has bound them.
 */
package com.zalrono.wow2.module.alreadyBooking.view

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.zalrono.wow2.R
import com.zalrono.wow2.module.alreadyBooking.bean.BannerBean
import com.zalrono.wow2.module.alreadyBooking.bean.BookHandlingFeeJsonBean
import com.zalrono.wow2.module.alreadyBooking.bean.BooklistOldJsonBean
import com.zalrono.wow2.module.alreadyBooking.dialog.CancelReservationDialog
import com.zalrono.wow2.module.alreadyBooking.interfaces.ICancelBookNewInterface
import com.zalrono.wow2.module.alreadyBooking.interfaces.IGetBookDetailInterface
import com.zalrono.wow2.module.alreadyBooking.interfaces.IGetBookHandlingFeeInterface
import com.zalrono.wow2.module.alreadyBooking.model.AlreadtBookingModel
import com.zalrono.wow2.module.bookingExperience.view.BookingExperienceFragment
import com.zalrono.wow2.module.forget.view.ForgetFragment
import com.zalrono.wow2.module.pay.view.PaymentFragment
import com.zalrono.wow2.utils.ImageLoader
import com.zalrono.wow2.utils.RequestDialog
import com.zalrono.wow2.utils.ScreenUtils
import com.zalrono.wow2.utils.ToastUtil
import com.stx.xhb.androidx.XBanner

import me.yokeyword.fragmentation.SupportFragment

import zalrono.r_one.utils.DateUtils

/**
 * 已預約 訂單詳情
 */
class AlreadyBookingFragment : SupportFragment(), View.OnClickListener, XBanner.OnItemClickListener,
    IGetBookDetailInterface,
    SwipeRefreshLayout.OnRefreshListener, CancelReservationDialog.CancelReservationInterface,
    IGetBookHandlingFeeInterface, ICancelBookNewInterface {

    //自定義dialog
    private lateinit var requestDialog: RequestDialog

    //M層
    private val alreadtBookingModel = AlreadtBookingModel(this, this, this)

    //退改费dialog
    private lateinit var cancelReservationDialog: CancelReservationDialog

    /**
     * Bound in initView; filled by initData and status once a booking has loaded.
     */
    private lateinit var tvAdult: AppCompatTextView
    private lateinit var tvChild: AppCompatTextView
    private lateinit var tvBookingDate: AppCompatTextView
    private lateinit var tvBookingTime: AppCompatTextView
    private lateinit var tvTotalPrice: AppCompatTextView
    private lateinit var tvPayment: AppCompatTextView
    private lateinit var tvChangeBooking: AppCompatTextView
    private lateinit var tvCancelBooking: AppCompatTextView
    private lateinit var tvName: AppCompatTextView
    private lateinit var tvOrderState: AppCompatTextView
    private lateinit var tvEmail: AppCompatTextView
    private lateinit var tvBookingPeople: AppCompatTextView
    private lateinit var ivGps: AppCompatImageView
    private lateinit var ivShare: AppCompatImageView
    /**
     * Read from the "book_id" argument in onCreateView and stays 0 until then; every detail reload
     * uses it.
     */
    private var bookId = 0
    /**
     * Null until the first successful detail load. The click handlers check it, but initData,
     * status and cancelInterface assume it is set and read only book_list[0].
     */
    private var newData: BooklistOldJsonBean? = null

    //刷新控件
    private lateinit var srlRefresh: SwipeRefreshLayout

    /**
     * Its height is set once per initBanner call from the screen width, and its pages come from
     * the booking's image list.
     */
    private lateinit var xbBanner: XBanner

    /**
     * Pull-to-refresh uses the same path as a normal load; the spinner is stopped in both detail
     * callbacks.
     */
    override fun onRefresh() {
        getData()
    }

    /**
     * Called on a throwaway instance as a factory. A type of 0 makes the new page replace itself
     * with a type-1 copy in onCreateView.
     */
    fun newInstance(book_id: Int, type: Int): AlreadyBookingFragment {
        val args = Bundle()
        args.putInt("book_id", book_id)
        args.putInt("type", type)
        val fragment = AlreadyBookingFragment()
        fragment.arguments = args
        return fragment
    }

    /**
     * 綁定佈局
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.fragment_already_booking_details, container, false)
        // Arguments must come from newInstance, otherwise the !! throws here.
        bookId = arguments!!.getInt("book_id")
        // For type 0 the page pushes a copy of itself with type 1 and pops itself, so the page
        // left on the stack always has type 1. This instance still inflates and binds its view
        // below.
        if (arguments!!.getInt("type") == 0) {
            start(AlreadyBookingFragment().newInstance(bookId, 1))
            pop()
        }
        initView(root)
        return root
    }

    /**
     * 綁定控件 綁定事件
     */
    private fun initView(view: View) {
        // The toolbar's navigation icon acts as back and pops this page.
        val tabLayout: Toolbar = view.findViewById(R.id.tab_layout)
        tabLayout.setNavigationOnClickListener { pop() }
        srlRefresh = view.findViewById(R.id.srl_refresh)
        xbBanner = view.findViewById(R.id.xb_banner)
        ivGps = view.findViewById(R.id.iv_gps)
        ivShare = view.findViewById(R.id.iv_share)
        tvName = view.findViewById(R.id.tv_name)
        tvOrderState = view.findViewById(R.id.tv_order_state)
        tvEmail = view.findViewById(R.id.tv_email)
        tvBookingPeople = view.findViewById(R.id.tv_booking_people)
        tvAdult = view.findViewById(R.id.tv_adult)
        tvChild = view.findViewById(R.id.tv_child)
        tvBookingDate = view.findViewById(R.id.tv_booking_date)
        tvBookingTime = view.findViewById(R.id.tv_booking_time)
        tvTotalPrice = view.findViewById(R.id.tv_total_price)
        tvPayment = view.findViewById(R.id.tv_payment)
        tvChangeBooking = view.findViewById(R.id.tv_change_booking)
        tvCancelBooking = view.findViewById(R.id.tv_cancel_booking)

        // One listener for all clicks; onClick tells the views apart by id. ivGps and ivShare have
        // no branch there, so their clicks do nothing.
        ivGps.setOnClickListener(this)
        ivShare.setOnClickListener(this)
        tvPayment.setOnClickListener(this)
        tvChangeBooking.setOnClickListener(this)
        tvCancelBooking.setOnClickListener(this)

        srlRefresh.setOnRefreshListener(this)
        // The spinner scales as it appears and travels from offset 0 to 100 px.
        srlRefresh.setProgressViewOffset(true, 0, 100)
        srlRefresh.setColorSchemeColors(Color.parseColor("#B60C26"))
        // Both dialogs need a Context, so they are built here, after the fragment is attached,
        // rather than at field initialisation.
        requestDialog = RequestDialog(context!!)
        cancelReservationDialog = CancelReservationDialog(context!!, this)
    }

    /**
     * 首次加載
     */
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        // Only the library default; loading happens in onSupportVisible.
        super.onLazyInitView(savedInstanceState)
    }

    /**
     * 再次來到該頁面時
     */
    override fun onSupportVisible() {
        // Loading here rather than once at creation means the data is fetched again on the first
        // show and on every return, for example from PaymentFragment or BookingExperienceFragment.
        super.onSupportVisible()
        getData()
    }

    /**
     * 獲取
     */
    fun getData() {
        // Shown before the request and dismissed in getBookDetailSucceed or getBookDetailFailure.
        requestDialog.show()
        alreadtBookingModel.getBookDetail(bookId)
    }

    /**
     * 初始化 Banner！！！
     */
    private fun initBanner(bannerList: List<BannerBean>) {
        // Sizing waits for the first global layout so the view has layout params and a context.
        // The listener removes itself after one run, so each initBanner call resizes the banner
        // once.
        xbBanner.viewTreeObserver
            .addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // The height is the screen width divided by 1.875 plus a 40 dp tab strip. For
                    // a screen 1080 px wide, that is 576 px plus the 40 dp in pixels.
                    val tabHeight = ScreenUtils.dp2px(context!!, 40f)
                    val layoutParams = xbBanner.layoutParams
                    layoutParams.height =
                        (ScreenUtils.getScreenWidth(context!!) / 1.875).toInt() + tabHeight
                    xbBanner.requestLayout()
                    xbBanner.viewTreeObserver.removeOnGlobalLayoutListener(this)
                }
            })
        xbBanner.setOnItemClickListener(this)
        // Each page uses item_banner; an empty list gives a banner with no pages.
        xbBanner.setBannerData(R.layout.item_banner, bannerList)
        xbBanner.loadImage(object : XBanner.XBannerAdapter {
            override fun loadBanner(banner: XBanner?, model: Any?, view: View, position: Int) {
                // Reads the URL from bannerList by position rather than from the model argument.
                val url = bannerList[position].img_url
                ImageLoader.setImageFromUrl(url, view.findViewById<ImageView>(R.id.iv_scenic_spot))
                // The item layout's caption is hidden, so pages show only the image.
                view.findViewById<AppCompatTextView>(R.id.tv_scenic_spot).visibility = View.GONE
            }
        })
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_payment -> {
                if (newData != null)
                    // Request code 0; the result comes back through onFragmentResult with a
                    // payStatusCode.
                    startForResult(
                        PaymentFragment().newInstance(newData!!.book_list!![0].book!!.book_id), 0
                    )
            }
            R.id.tv_change_booking -> {
                if (newData != null)
                    // Mode 1 and the whole cached booking are passed on, so the change page works
                    // from the data last shown here.
                    start(BookingExperienceFragment().newInstance(1, newData!!))
            }
            R.id.tv_cancel_booking -> {
                if (newData != null)
                    // The fee is looked up by the event_id, not the book_id; the dialog opens only
                    // after getBookHandlingFeeSucceed allows a refund.
                    alreadtBookingModel.getBookHandlingFee(newData!!.book_list!![0].book!!.event_id)
            }
        }
    }

    //fragmentation回傳的值 接收
    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        super.onFragmentResult(requestCode, resultCode, data)
        // Only RESULT_OK with a bundle is handled; any other result, or a code other than 1 to 3,
        // does nothing.
        if (resultCode == Activity.RESULT_OK && data != null) {
            when (data.getInt("payStatusCode")) {
                1 -> {
                    ToastUtil.showToastLong("付款成功")
                    // Reloads directly without showing the request dialog; getBookDetailSucceed
                    // dismisses it anyway.
                    alreadtBookingModel.getBookDetail(bookId)
                }
                2 -> {
                    ToastUtil.showToastLong("取消付款")
                }
                3 -> {
                    ToastUtil.showToastLong("付款失败")
                }
            }
        }
    }

    override fun getBookDetailSucceed(data: BooklistOldJsonBean) {
        requestDialog.dismiss()
        // Ends a pull-to-refresh if one started this load.
        srlRefresh.isRefreshing = false
        newData = data
        //獲取banner 的url鏈接
        val imageData = data.book_list?.get(0)?.book!!.evt_img_list?.img_url
        val bannerList = ArrayList<BannerBean>()
        if (imageData != null) {
            for (i in imageData.indices) {
                val bannerBean = BannerBean()
                bannerBean.img_url = imageData[i]
                bannerList.add(bannerBean)
            }
        }
        // The banner is rebuilt on every load, then the text fields and button states are filled
        // from newData.
        initBanner(bannerList)
        initData()
    }

    /**
     * Fills every detail field from book_list[0].book of newData, so it must only run after a load
     * has stored a booking.
     */
    @SuppressLint("SetTextI18n")
    fun initData() {
        //商品名稱
        tvName.text = newData!!.book_list!![0].book!!.e_cname
        //訂單狀態
        status()
        //聯係信箱
        tvEmail.text = newData!!.book_list!![0].book!!.email
        //預訂人數
        tvBookingPeople.text = "${newData!!.book_list!![0].book!!.applicant!!.size}"
        //成人小孩 男女人數
        var MaleAdult = 0
        // An applicant counts as adult only when type is exactly "成人", otherwise as a child;
        // gender "男" counts as male and any other value as female. For example, 成人/男, 成人/女 and a
        // child marked 女 give "男1人 女1人" for adults and "男0人 女1人" for children.
        var FemAdult = 0
        var MaleChild = 0
        var FemChild = 0
        for (i in newData!!.book_list!![0].book!!.applicant!!.indices) {
            if (newData!!.book_list!![0].book!!.applicant!![i].type == "成人") {
                if (newData!!.book_list!![0].book!!.applicant!![i].gender == "男") {
                    MaleAdult++
                } else {
                    FemAdult++
                }
            } else {
                if (newData!!.book_list!![0].book!!.applicant!![i].gender == "男") {
                    MaleChild++
                } else {
                    FemChild++
                }
            }
        }
        tvAdult.text = "男${MaleAdult}人 女${FemAdult}人"
        tvChild.text = "男${MaleChild}人 女${FemChild}人"
        //活動年月日
        val date = DateUtils().timeStamp2Date(
            newData!!.book_list!![0].book!!.start_date, "yyyy-MM-dd"
        )
        //活動時間
        val time = DateUtils().timeStamp2Date(
            newData!!.book_list!![0].book!!.start_date, "HH:mm:ss"
        )
        // Date and time come from the same start_date value, formatted twice with different
        // patterns.
        tvBookingDate.text = date
        tvBookingTime.text = time
        //總計價格
        tvTotalPrice.text = newData!!.book_list!![0].book!!.price.toString()
    }

    /**
     * 更改 “已預約頁面” 的狀態與 Layout
     */
    @SuppressLint("UseCompatLoadingForDrawables", "SetTextI18n")
    private fun status() {
        // Maps the booking status to the order label and to which buttons work. Statuses 0, 1 and
        // 2 show "審核中" with cancel and change enabled. Status 4 enables all three, including
        // payment. Status 5 allows cancel and change. Statuses 3, 6, 7 and 8 disable everything.
        // Status 9 allows only change, and any other value behaves like 0 with "未知". Setting
        // isClickable to false keeps touches on that button from reaching onClick, and the gray
        // background marks it. The label is red (#E20013) for pending or failed states and green
        // (#008F3C) for finished ones.
        when (newData!!.book_list!![0].book!!.status) {
            0 -> {
                tvCancelBooking.isClickable = true
                tvCancelBooking.background = context!!.getDrawable(R.drawable.bg_button_red)
                tvChangeBooking.isClickable = true
                tvChangeBooking.background = context!!.getDrawable(R.drawable.bg_button_red)
                tvPayment.isClickable = false
                tvPayment.background = context!!.getDrawable(R.drawable.bg_button_gray)
                tvOrderState.text = "審核中"
                tvOrderState.setTextColor(Color.parseColor("#E20013"))
            }
            1 -> {
                tvCancelBooking.isClickable = true
                tvCancelBooking.background = context!!.getDrawable(R.drawable.bg_button_red)
                tvChangeBooking.isClickable = true
                tvChangeBooking.background = context!!.getDrawable(R.drawable.bg_button_red)
                tvPayment.isClickable = false
                tvPayment.background = context!!.getDrawable(R.drawable.bg_button_gray)
                tvOrderState.text = "審核中"
                tvOrderState.setTextColor(Color.parseColor("#E20013"))
            }
            2 -> {
                tvCancelBooking.isClickable = true
                tvCancelBooking.background = context!!.getDrawable(R.drawable.bg_button_red)
                tvChangeBooking.isClickable = true
                tvChangeBooking.background = context!!.getDrawable(R.drawable.bg_button_red)
                tvPayment.isClickable = false
                tvPayment.background = context!!.getDrawable(R.drawable.bg_button_gray)
                tvOrderState.text = "審核中"
                tvOrderState.setTextColor(Color.parseColor("#E20013"))
            }
            3 -> {
                tvCancelBooking.isClickable = false
                tvCancelBooking.background = context!!.getDrawable(R.drawable.bg_button_gray)
                tvChangeBooking.isClickable = false
                tvChangeBooking.background = context!!.getDrawable(R.drawable.bg_button_gray)
                tvPayment.isClickable = false
                tvPayment.background = context!!.getDrawable(R.drawable.bg_button_gray)
                tvOrderState.text = "取消成功"
                tvOrderState.setTextColor(Color.parseColor("#008F3C"))
            }
            4 -> {
                tvCancelBooking.isClickable = true
                tvCancelBooking.background = context!!.getDrawable(R.drawable.bg_button_red)
                tvChangeBooking.isClickable = true
                tvChangeBooking.background = context!!.getDrawable(R.drawable.bg_button_red)
                tvPayment.isClickable = true
                tvPayment.background = context!!.getDrawable(R.drawable.bg_button_red)
                tvOrderState.text = "審核通過"
                tvOrderState.setTextColor(Color.parseColor("#008F3C"))
            }
            5 -> {
                tvCancelBooking.isClickable = true
                tvCancelBooking.background = context!!.getDrawable(R.drawable.bg_button_red)
                tvChangeBooking.isClickable = true
                tvChangeBooking.background = context!!.getDrawable(R.drawable.bg_button_red)
                tvPayment.isClickable = false
                tvPayment.background = context!!.getDrawable(R.drawable.bg_button_gray)
                tvOrderState.text = "付款成功"
                tvOrderState.setTextColor(Color.parseColor("#008F3C"))
            }
            6 -> {
                tvCancelBooking.isClickable = false
                tvCancelBooking.background = context!!.getDrawable(R.drawable.bg_button_gray)
                tvChangeBooking.isClickable = false
                tvChangeBooking.background = context!!.getDrawable(R.drawable.bg_button_gray)
                tvPayment.isClickable = false
                tvPayment.background = context!!.getDrawable(R.drawable.bg_button_gray)
                tvOrderState.text = "取消中"
                tvOrderState.setTextColor(Color.parseColor("#E20013"))
            }
            7 -> {
                tvCancelBooking.isClickable = false
                tvCancelBooking.background = context!!.getDrawable(R.drawable.bg_button_gray)
                tvChangeBooking.isClickable = false
                tvChangeBooking.background = context!!.getDrawable(R.drawable.bg_button_gray)
                tvPayment.isClickable = false
                tvPayment.background = context!!.getDrawable(R.drawable.bg_button_gray)
                tvOrderState.text = "取消成功"
                tvOrderState.setTextColor(Color.parseColor("#008F3C"))
            }
            8 -> {
                tvCancelBooking.isClickable = false
                tvCancelBooking.background = context!!.getDrawable(R.drawable.bg_button_gray)
                tvChangeBooking.isClickable = false
                tvChangeBooking.background = context!!.getDrawable(R.drawable.bg_button_gray)
                tvPayment.isClickable = false
                tvPayment.background = context!!.getDrawable(R.drawable.bg_button_gray)
                tvOrderState.text = "已經退款"
                tvOrderState.setTextColor(Color.parseColor("#008F3C"))
            }
            9 -> {
                tvCancelBooking.isClickable = false
                tvCancelBooking.background = context!!.getDrawable(R.drawable.bg_button_gray)
                tvChangeBooking.isClickable = true
                tvChangeBooking.background = context!!.getDrawable(R.drawable.bg_button_red)
                tvPayment.isClickable = false
                tvPayment.background = context!!.getDrawable(R.drawable.bg_button_gray)
                tvOrderState.text = "審核失敗"
                tvOrderState.setTextColor(Color.parseColor("#E20013"))
            }
            else -> {
                tvCancelBooking.isClickable = true
                tvCancelBooking.background = context!!.getDrawable(R.drawable.bg_button_red)
                tvChangeBooking.isClickable = true
                tvChangeBooking.background = context!!.getDrawable(R.drawable.bg_button_red)
                tvPayment.isClickable = false
                tvPayment.background = context!!.getDrawable(R.drawable.bg_button_gray)
                tvOrderState.text = "未知"
                tvOrderState.setTextColor(Color.parseColor("#E20013"))
            }
        }
    }

    /**
     * Ends both the request dialog and any pull-to-refresh, then shows the server's message.
     */
    override fun getBookDetailFailure(failure: String) {
        requestDialog.dismiss()
        srlRefresh.isRefreshing = false
        ToastUtil.showToastShort(failure)
    }

    //退改费彈窗確認後 取消預約
    override fun cancelInterface(password: String) {
        requestDialog.show()
        // Called by CancelReservationDialog after the user confirms; it cancels the booking by
        // book_id from the cached booking.
        alreadtBookingModel.cancelBookNew(newData!!.book_list!![0].book!!.book_id)
    }

    override fun forgetInterface() {
        // Opens the forget-password page when the dialog asks for it, with mode 0.
        start(ForgetFragment().newInstance(0))
    }

    override fun getBookHandlingFeeSucceed(data: BookHandlingFeeJsonBean) {
        // The cancel dialog opens, showing the handling fee, only when can_refund is exactly 1;
        // any other value shows a toast instead.
        if (data.exp_detail!!.can_refund == 1) {
            cancelReservationDialog.showDialog(data.exp_detail!!.handling_fee)
        } else {
            ToastUtil.showToastShort("該項目不能退款")
        }
    }

    override fun getBookHandlingFeeFailure(failure: String) {
        // Shows a fixed network message, whatever failure text arrives.
        ToastUtil.showToastShort("請檢查網絡")
    }

    override fun cancelBookNewSucceed() {
        requestDialog.dismiss()
        ToastUtil.showToastShort("取消成功")
        // A successful cancel closes the detail page instead of reloading it.
        pop()
    }

    override fun cancelBookNewFailure(failure: String) {
        requestDialog.dismiss()
        ToastUtil.showToastShort("取消失敗")
        // After a failed cancel the booking is reloaded so the label and buttons match the server
        // again; getData shows the request dialog again.
        getData()
    }

    /**--------輪播圖點擊事件（不做處理）------------**/
    override fun onItemClick(banner: XBanner?, 
                             model: Any?, view: View?, position: Int) {
    }
}
