/*
 * Shows the details of one scenic spot fetched by id, with a banner, text fields, a map link,
 * sharing, web pages for the website and business hours, and a collect toggle. onCreateView reads
 * the "tid" and "type" arguments and binds the views, and onLazyInitView builds the dialogs and
 * the model, then starts the first fetch. Each successful fetch stores the bean in data and
 * refills the banner and the fields. A collect click calls add or delete, and its callback
 * refetches the data and shows a toast. Most click handlers do nothing while data is still null.
 */
package com.zalrono.wow2.module.attractionsDetails.view

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.core.widget.NestedScrollView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.zalrono.wow2.R
import com.zalrono.wow2.module.attractionsDetails.bean.TpDataJsonBean
import com.zalrono.wow2.module.attractionsDetails.interfaces.IChangeScenicCollectionInterface
import com.zalrono.wow2.module.attractionsDetails.interfaces.IGetTpDataInterface
import com.zalrono.wow2.module.attractionsDetails.model.AttractionsDetailsModel
import com.zalrono.wow2.module.login.view.LogInFragment
import com.zalrono.wow2.module.main.dialog.LoginRegisterDialog
import com.zalrono.wow2.module.register.view.RegisterFragment
import com.zalrono.wow2.module.web.view.WebFragment
import com.zalrono.wow2.utils.AccountManager
import com.zalrono.wow2.utils.AppParamUtils
import com.zalrono.wow2.utils.ImageLoader
import com.zalrono.wow2.utils.RequestDialog
import com.zalrono.wow2.utils.ScreenUtils
import com.zalrono.wow2.utils.ShareUtil
import com.zalrono.wow2.utils.ToastUtil
import com.stx.xhb.androidx.XBanner

import me.yokeyword.fragmentation.SupportFragment

class AttractionsDetailsFragment : SupportFragment(), View.OnClickListener,
    XBanner.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener, IGetTpDataInterface, IChangeScenicCollectionInterface, LoginRegisterDialog.LoginRegisterInterface, NestedScrollView.OnScrollChangeListener {

    /**
     * Comes from the "type" argument and picks the first collect icon: 0 shows the add icon and
     * anything else the subtract icon. The collect click later overwrites it so the toasts know
     * which action ran.
     */
    private var type: Int = 0
    /**
     * Stays null until the first successful fetch and is replaced on every later success. A failed
     * fetch keeps the old bean.
     */
    private var data: TpDataJsonBean? = null
    /**
     * Spot id passed to every fetch, add and delete call on the model.
     */
    private var tid: Int = 0

    private lateinit var srlRefresh: SwipeRefreshLayout
    private lateinit var xbBanner: XBanner
    private lateinit var ivGps: AppCompatImageView
    private lateinit var ivShare: AppCompatImageView
    private lateinit var ivCollect: AppCompatImageView
    private lateinit var tvName: AppCompatTextView
    private lateinit var tvDiscountsLogo: AppCompatTextView
    private lateinit var tvSite: AppCompatTextView
    private lateinit var tvPhone: AppCompatTextView
    private lateinit var tvWebsite: AppCompatTextView
    private lateinit var tvBusinessHours: AppCompatTextView
    private lateinit var tvContent: AppCompatTextView
    private lateinit var scrollView: NestedScrollView

    /**
     * Created in onLazyInitView with this fragment as both callback interfaces, so the views must
     * already be bound.
     */
    private lateinit var attractionsDetailsModel: AttractionsDetailsModel
    private lateinit var requestDialog: RequestDialog
    private lateinit var loginRegisterDialog: LoginRegisterDialog
    private lateinit var btTop: AppCompatButton


    /**
     * An instance method, so callers create a throwaway fragment to build the real one. The bundle
     * keys must match the ones read in onCreateView.
     */
    fun newInstance(tid: Int, type: Int): AttractionsDetailsFragment {
        val args = Bundle()
        args.putInt("tid", tid)
        args.putInt("type", type)
        val fragment = AttractionsDetailsFragment()
        fragment.arguments = args
        return fragment
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_attractions_details, container, false)
        // Throws if the fragment was created without arguments, for example without newInstance.
        tid = arguments!!.getInt("tid")
        type = arguments!!.getInt("type")
        initView(view)
        return view
    }

    /**
     * Runs after onCreateView, so the lateinit views are already set. The spinner is switched on
     * by hand because a fetch started in code does not trigger the swipe gesture.
     */
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        requestDialog = RequestDialog(context!!)
        loginRegisterDialog = LoginRegisterDialog(this)
        attractionsDetailsModel = AttractionsDetailsModel(this, this)
        attractionsDetailsModel.getTpData(tid)
        srlRefresh.isRefreshing = true
    }

    /**
     * The spinner is switched off in both getTpDataSucceed and getTpDataFailure.
     */
    override fun onRefresh() {
        attractionsDetailsModel.getTpData(tid)
    }


    fun initView(view: View) {
        view.findViewById<Toolbar>(R.id.tab_layout).setNavigationOnClickListener { this.pop() }
        srlRefresh = view.findViewById(R.id.srl_refresh)
        xbBanner = view.findViewById(R.id.xb_banner)
        ivGps = view.findViewById(R.id.iv_gps)
        ivShare = view.findViewById(R.id.iv_share)
        ivCollect = view.findViewById(R.id.iv_collect)
        tvName = view.findViewById(R.id.tv_name)
        tvDiscountsLogo = view.findViewById(R.id.tv_discounts_logo)
        tvSite = view.findViewById(R.id.tv_site)
        tvPhone = view.findViewById(R.id.tv_phone)
        tvWebsite = view.findViewById(R.id.tv_website)
        tvBusinessHours = view.findViewById(R.id.tv_business_hours)
        tvContent = view.findViewById(R.id.tv_content)
        scrollView = view.findViewById(R.id.scrollView)
        btTop = view.findViewById(R.id.bt_top)

        // Only the starting icon. initData replaces it with the server's isCollected flag once
        // data arrives.
        if (type == 0) {
            ivCollect.setImageDrawable(context!!.getDrawable(R.mipmap.ic_add_collect))
        } else {
            ivCollect.setImageDrawable(context!!.getDrawable(R.mipmap.ic_subtract_collect))
        }

        ivGps.setOnClickListener(this)
        ivShare.setOnClickListener(this)
        ivCollect.setOnClickListener(this)
        tvWebsite.setOnClickListener(this)
        srlRefresh.setOnRefreshListener(this)
        // The spinner scales in and travels from offset 0 to 100 px.
        srlRefresh.setProgressViewOffset(true, 0, 100)
        srlRefresh.setColorSchemeColors(Color.parseColor("#B60C26"))
        scrollView.setOnScrollChangeListener(this)
        btTop.setOnClickListener(this)
    }


    /**
     * Runs on every successful fetch, so each refresh adds a new one-shot layout listener and
     * resets the banner data.
     */
    private fun initBanner(resultBean: TpDataJsonBean.ResultBean) {
        // Size the banner from the screen width once it has been laid out
        xbBanner.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val tabHeight = ScreenUtils.dp2px(context!!, 40f)
                val layoutParams = xbBanner.layoutParams
                // The height is the screen width divided by 1.875, plus a 40 dp strip. For
                // example, at 1080 px width and density 3 this gives 576 + 120 = 696 px.
                layoutParams.height = (ScreenUtils.getScreenWidth(context!!) / 1.875).toInt() + tabHeight
                xbBanner.requestLayout()
                // Removing the listener stops the requestLayout above from firing it again in a
                // loop.
                xbBanner.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })

        xbBanner.setOnItemClickListener(this)
        xbBanner.setBannerData(R.layout.item_banner, resultBean.image)
        // Each position indexes the same image list given to setBannerData, so the pages and URLs
        // stay aligned.
        xbBanner.loadImage { banner, model, view, position ->
            val imgUrl = resultBean.image[position].img_url
            val ivScenicSpot = view!!.findViewById<ImageView>(R.id.iv_scenic_spot)
            ImageLoader.setImageFromUrl(imgUrl, ivScenicSpot)
            val tvScenicSpot = view.findViewById<AppCompatTextView>(R.id.tv_scenic_spot)
            tvScenicSpot.visibility = View.GONE
        }
    }


    /**
     * Needs data and its result to be non-null. It is only called from getTpDataSucceed, after the
     * field has been set.
     */
    fun initData() {
        if (data!!.result!!.isCollected) {
            ivCollect.setImageDrawable(context!!.getDrawable(R.mipmap.ic_subtract_collect))
        } else {
            ivCollect.setImageDrawable(context!!.getDrawable(R.mipmap.ic_add_collect))
        }
        tvName.text = data!!.result!!.cname
        tvSite.text = data!!.result!!.caddr
        tvPhone.text = data!!.result!!.phone
        tvWebsite.text = data!!.result!!.web
        // Fixed label. The real hours open in a web page when it is tapped.
        tvBusinessHours.text = "點擊查看"
        tvBusinessHours.setOnClickListener(this)
        // cdesc is rendered as HTML markup, not as plain text.
        tvContent.text = Html.fromHtml(data!!.result!!.cdesc)
    }


    override fun onClick(v: View) {
        when (v.id) {
            // There is no null check here because this listener is only registered in initData,
            // after data exists.
            R.id.tv_business_hours -> start(WebFragment().newInstance(0, 2, data!!.result!!.work_hour.toString()))
            R.id.tv_website -> {
                if (data != null) start(WebFragment().newInstance(0, 2, data!!.result!!.web.toString()))
            }
            R.id.iv_gps -> {
                if (data != null) {
                    val name = data!!.result!!.cname
                    val latitude = data!!.result!!.latitude
                    val longitude = data!!.result!!.longitude
                    // The geo URI centres the map on the coordinates. Its q part, percent-encoded
                    // by Uri.encode, adds a pin labelled with the spot name.
                    val gmmIntentUri = Uri.parse("geo:$latitude,$longitude?q=" + Uri.encode("$latitude,$longitude($name)"))
                    val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
                    // The intent is limited to the Google Maps package. When that package is
                    // missing, resolveActivity returns null and the tap does nothing.
                    mapIntent.setPackage("com.google.android.apps.maps")
                    if (mapIntent.resolveActivity(context!!.packageManager) != null) {
                        context!!.startActivity(mapIntent)
                    }

                }
            }
            R.id.iv_collect -> {
                if (data != null) {
                    if (AccountManager.isSignIn()) {
                        // The dialog is dismissed in both collect result callbacks.
                        requestDialog.show()
                        val result = data!!.result
                        // The action follows the current server flag, and type keeps it for the
                        // toasts. The later refetch updates the flag and the icon.
                        type = if (result!!.isCollected) 1 else 0
                        if (!result.isCollected) {
                            attractionsDetailsModel.addTpList(tid)
                        } else {
                            attractionsDetailsModel.delUserTp(tid)
                        }
                    } else {
                        // The dialog's buttons come back through loginInterface and
                        // registerInterface.
                        loginRegisterDialog.showDialog(context!!)
                    }
                }
            }

            R.id.iv_share -> {
                if (data != null) {
                    // The shared text is the name plus a link made of QR_URL followed by tp_id.
                    ShareUtil.shareTextUrl(supportDelegate.activity,
                        data!!.result!!.cname!!, AppParamUtils.QR_URL + data!!.result!!.tp_id)
                }
            }
            R.id.bt_top -> {
                scrollView.fullScroll(View.FOCUS_UP)
            }
        }
    }


    /**
     * Banner taps are accepted but ignored.
     */
    override fun onItemClick(banner: XBanner?, model: Any?, view: View?, position: Int) {
    }


    /**
     * The parameter shadows the field, so it is assigned through this.data.
     */
    override fun getTpDataSucceed(data: TpDataJsonBean) {
        this.data = data

        initBanner(data.result!!)
        initData()
        srlRefresh.isRefreshing = false
    }

    /**
     * The failure message is ignored, and any views filled earlier keep their old content.
     */
    override fun getTpDataFailure(failure: String) {
        srlRefresh.isRefreshing = false
    }

    /**
     * The refetch updates isCollected and the icon. type 0 here means an add was sent, and
     * anything else means a delete was sent.
     */
    override fun changeScenicCollectionSucceed() {
        attractionsDetailsModel.getTpData(tid)
        if (type == 0) {
            ToastUtil.showToastShort("收藏成功")
        } else {
            ToastUtil.showToastShort("刪除成功")
        }
        requestDialog.dismiss()
    }


    override fun changeScenicCollectionFailure(failure: String) {
        if (type == 0) {
            ToastUtil.showToastShort("收藏失敗")
        } else {
            ToastUtil.showToastShort("刪除失敗")
        }
        requestDialog.dismiss()
    }

    /**
     * Pushes the login screen onto the fragment stack. This is reached from the login dialog shown
     * by the collect click.
     */
    override fun loginInterface() {
        start(LogInFragment().newInstance(0))
    }

    override fun registerInterface() {
        start(RegisterFragment().newInstance(0))
    }

    /**
     * The back-to-top button is hidden only at scrollY 0, that is, at the very top, and shown at
     * every other position.
     */
    override fun onScrollChange(v: NestedScrollView?, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
        if (scrollY == 0) {
            btTop.visibility = View.GONE
        } else {
            btTop.visibility = View.VISIBLE
        }
    }


}
