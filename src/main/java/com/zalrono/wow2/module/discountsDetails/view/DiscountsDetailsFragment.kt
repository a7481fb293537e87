/*
 * Shows the details of one discount, identified by the `cid` argument, and lets the user refresh,
 * share, open a map, open web pages and add or remove the discount from their collection.
 * `DiscountsDetailsModel` does the network work and reports back through this fragment's
 * `IGetCpDataInterface` and `IChangeDiscountsCollectionInterface` callbacks. `onCreateView` reads
 * the arguments and binds the views, and `onLazyInitView` builds the model and dialogs and starts
 * the first fetch. Each successful fetch is stored in `data`, which then fills the banner and the
 * text fields. Click handlers read `data`, so most of them check it for null, since it arrives
 * asynchronously.
 */
package com.zalrono.wow2.module.discountsDetails.view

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
import com.zalrono.wow2.module.discountsDetails.bean.CpDataJsonBean
import com.zalrono.wow2.module.discountsDetails.interfaces.IChangeDiscountsCollectionInterface
import com.zalrono.wow2.module.discountsDetails.interfaces.IGetCpDataInterface
import com.zalrono.wow2.module.discountsDetails.model.DiscountsDetailsModel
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

class DiscountsDetailsFragment : SupportFragment(), View.OnClickListener, XBanner.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener, IChangeDiscountsCollectionInterface, IGetCpDataInterface, LoginRegisterDialog.LoginRegisterInterface, NestedScrollView.OnScrollChangeListener {
    private var type = 0
    private var cid = 0
    //详情接口返回值
    private var data: CpDataJsonBean? = null
    //布局相关
    private lateinit var requestDialog: RequestDialog
    private lateinit var srlRefresh: SwipeRefreshLayout
    private lateinit var xbBanner: XBanner
    private lateinit var ivGps: AppCompatImageView
    private lateinit var ivShare: AppCompatImageView
    private lateinit var ivCollect: AppCompatImageView
    private lateinit var tvName: AppCompatTextView
    private lateinit var tvDiscountsLogo: AppCompatTextView
    private lateinit var tvOfferDetails: AppCompatTextView
    private lateinit var tvEffectiveDate: AppCompatTextView
    private lateinit var tvSite: AppCompatTextView
    private lateinit var tvPhone: AppCompatTextView
    private lateinit var tvWebsite: AppCompatTextView
    private lateinit var tvBusinessHours: AppCompatTextView
    private lateinit var tvContent: AppCompatTextView
    private lateinit var scrollView: NestedScrollView
    private lateinit var btTop: AppCompatButton

    private lateinit var loginRegisterDialog: LoginRegisterDialog

    //Model实例
    private lateinit var discountsDetailsModel: DiscountsDetailsModel

    /**
     * Called on a throwaway instance, as `DiscountsDetailsFragment().newInstance(cid, type)`; the
     * "cid" and "type" keys must match the ones read in `onCreateView`.
     */
    fun newInstance(cid: Int, type: Int): DiscountsDetailsFragment {
        val args = Bundle()
        args.putInt("cid",cid)
        args.putInt("type",type)
        val fragment = DiscountsDetailsFragment()
        fragment.arguments = args
        return fragment
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_discounts_details, container, false)
        // Throws if the fragment was created without `newInstance`, because `arguments` is then
        // null.
        cid = arguments!!.getInt("cid")
        type = arguments!!.getInt("type")
        initView(view)
        return view
    }

    /**
     * The model, request dialog and login dialog are created here, so `onRefresh` and the
     * collection callbacks must not run before this method.
     */
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        requestDialog = RequestDialog(context!!)
        loginRegisterDialog = LoginRegisterDialog(this)
        // `this` is passed twice because the fragment implements both callback interfaces the
        // model reports to.
        discountsDetailsModel = DiscountsDetailsModel(this,this)
        discountsDetailsModel.getCpData(cid)
        // The spinner is turned on by hand because a fetch started in code does not show it;
        // `getCpDataSucceed` or `getCpDataFailure` turns it off.
        srlRefresh.isRefreshing = true
    }

    /**
     * Pull-to-refresh repeats the same fetch, and the result arrives through the same callbacks as
     * the first load.
     */
    override fun onRefresh() {
        //刷新
        discountsDetailsModel.getCpData(cid)
    }

    fun initView(view: View){
        //设置返回按钮
        view.findViewById<Toolbar>(R.id.tab_layout).setNavigationOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                pop()
            }

        })
        srlRefresh = view.findViewById<SwipeRefreshLayout>(R.id.srl_refresh)
        xbBanner = view.findViewById<XBanner>(R.id.xb_banner)
        ivGps = view.findViewById<AppCompatImageView>(R.id.iv_gps)
        ivShare = view.findViewById<AppCompatImageView>(R.id.iv_share)
        ivCollect = view.findViewById<AppCompatImageView>(R.id.iv_collect)
        tvName = view.findViewById<AppCompatTextView>(R.id.tv_name)
        tvDiscountsLogo = view.findViewById<AppCompatTextView>(R.id.tv_discounts_logo)
        tvOfferDetails = view.findViewById<AppCompatTextView>(R.id.tv_offer_details)
        tvEffectiveDate = view.findViewById<AppCompatTextView>(R.id.tv_effective_date)
        tvSite = view.findViewById<AppCompatTextView>(R.id.tv_site)
        tvPhone = view.findViewById<AppCompatTextView>(R.id.tv_phone)
        tvWebsite = view.findViewById<AppCompatTextView>(R.id.tv_website)
        tvBusinessHours = view.findViewById<AppCompatTextView>(R.id.tv_business_hours)
        tvContent = view.findViewById<AppCompatTextView>(R.id.tv_content)
        scrollView = view.findViewById<NestedScrollView>(R.id.scrollView)
        btTop = view.findViewById<AppCompatButton>(R.id.bt_top)
        ivGps.setOnClickListener(this)
        ivShare.setOnClickListener(this)
        ivCollect.setOnClickListener(this)
        tvWebsite.setOnClickListener(this)

        //设置下拉刷新
        srlRefresh.setOnRefreshListener(this)
        // Scales the spinner in, moving it from 0 to 100 pixels below the top.
        srlRefresh.setProgressViewOffset(true, 0, 100)
        srlRefresh.setColorSchemeColors(Color.parseColor("#B60C26"))

        //设置监听
        scrollView.setOnScrollChangeListener(this)
        btTop.setOnClickListener(this)
    }

    //点击收藏/取消收藏成功
    override fun changeDiscountsCollectionSucceed() {
        // The detail is fetched again so that `isCollected` and the collect icon follow the
        // server's new state; the dialog closes without waiting for that fetch.
        discountsDetailsModel.getCpData(cid)
        requestDialog.dismiss()
    }

    //点击收藏/取消收藏失败
    override fun changeDiscountsCollectionFailure(failure: String) {
        requestDialog.dismiss()
    }

    //获取优惠卷详情成功
    override fun getCpDataSucceed(data: CpDataJsonBean) {
        this.data = data
        // Throws if the response has no `result`; `initData` then uses the newly stored `data`.
        initBanner(data.result!!)
        initData()
        srlRefresh.isRefreshing = false
    }
    //获取优惠卷详情失败
    override fun getCpDataFailure(failure: String) {
        srlRefresh.isRefreshing = false
        ToastUtil.showToastShort(failure)
    }

    private fun initBanner(resultBean: CpDataJsonBean.ResultBean){
        // 设置宽高比例
        xbBanner.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener{
            override fun onGlobalLayout() {
                val topH = ScreenUtils.dp2px(context!!, 40F)
                val layoutParams = xbBanner.layoutParams
                val height = (ScreenUtils.getScreenWidth(context!!)/ 1.875 ).toInt()
                layoutParams.height = height + topH
                xbBanner.requestLayout()
                // The listener removes itself so that the `requestLayout` above does not make it
                // run again on every later layout pass.
                xbBanner.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }

        })
        xbBanner.setOnItemClickListener(this)
        xbBanner.setBannerData(R.layout.item_banner,resultBean.image)
        xbBanner.loadImage(object : XBanner.XBannerAdapter{
            override fun loadBanner(banner: XBanner?, model: Any?, view: View?, position: Int) {
                // `position` indexes the `image` list captured from this call, so the images
                // always match the data that was passed to `setBannerData`; each item's caption is
                // hidden.
                ImageLoader.setImageFromUrl(resultBean.image[position].img_url,view!!.findViewById<ImageView>(R.id.iv_scenic_spot))
                view.findViewById<AppCompatTextView>(R.id.tv_scenic_spot).visibility = View.GONE
            }

        })
    }
    //轮播事件
    override fun onItemClick(banner: XBanner?, model: Any?, view: View?, position: Int) {

    }

    /**
     * Must only run after `data` is set; `getCpDataSucceed` calls it right after storing the
     * response.
     */
    fun initData(){
        //初始化收藏按钮状态
        if(data!!.result!!.isCollected){
            ivCollect.setImageDrawable(context!!.getDrawable(R.mipmap.ic_subtract_collect))
        }else{
            ivCollect.setImageDrawable(context!!.getDrawable(R.mipmap.ic_add_collect))
        }
        tvName.text = data!!.result!!.cname //名字
        // Both the description and the terms are rendered from HTML markup instead of shown as raw
        // text.
        tvOfferDetails.text = Html.fromHtml(data!!.result!!.cdesc) //Offer Details
        tvEffectiveDate.text = data!!.result!!.expiry // Effective Date
        tvSite.text = data!!.result!!.tp_caddr //Site
        tvPhone.text = data!!.result!!.tp_phone //Phone
        tvWebsite.text = data!!.result!!.tp_web  //Website
        tvBusinessHours.text = "點擊查看"
        // This listener is set only here, after `data` exists, which is why the business-hours
        // branch of `onClick` does not check for null.
        tvBusinessHours.setOnClickListener(this)  //Business Hours
        tvContent.text = Html.fromHtml(data!!.result!!.terms) //Content
    }

    override fun onClick(v: View) {
        when(v.id){
            R.id.iv_gps->{
                if(data != null){
                    //弹出地图
                    val label: String? = data!!.result!!.cname
                    val latitude = data!!.result!!.latitude
                    val longitude = data!!.result!!.longitude
                    // Builds a geo URI whose `q` part carries the encoded "lat,long(label)" text,
                    // so the map marks the point with the discount name as its label.
                    val uri = "geo:$latitude,$longitude?q=" +
                            Uri.encode("$latitude,$longitude($label)")
                    val mapIntent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
                    // 尝试使用 Google 地图导航到上述 URI
                    mapIntent.setPackage("com.google.android.apps.maps")
                    if (mapIntent.resolveActivity(context!!.packageManager) != null) {
                        context!!.startActivity(mapIntent)
                    }
                }
            }
            R.id.iv_share->{
                if(data!=null){
                    //分享
                    ShareUtil.shareTextUrl(supportDelegate.activity,data!!.result!!.cname!!,AppParamUtils.QR_URL+data!!.result!!.tp_id)
                }
            }
            R.id.iv_collect->{
                if(data != null){
                    if(AccountManager.isSignIn()){
                        //收藏
                        requestDialog.show()
                        // The last fetched `isCollected` value decides whether this tap adds the
                        // discount or deletes it.
                        if(!data!!.result!!.isCollected){
                            //添加收藏
                            discountsDetailsModel.addCpList(cid)
                        }else{
                            //取消收藏
                            discountsDetailsModel.delUserCp(cid)
                        }
                    }else{
                        // The dialog's choices come back through `loginInterface` or
                        // `registerInterface`.
                        loginRegisterDialog.showDialog(context!!)
                    }
                }
            }
            R.id.tv_website->{
                //打开网址
                if(data != null) start(WebFragment().newInstance(0,2,"${data!!.result!!.tp_web}"))
            }
            R.id.tv_business_hours->{
                //打开营业时间网片
                start(WebFragment().newInstance(0,2,"${data!!.result!!.work_hour}"))
            }
            R.id.bt_top->{
                //上置顶
                scrollView.fullScroll(View.FOCUS_UP)
            }
        }
    }

    override fun loginInterface() {
        //登陆界面
        start(LogInFragment().newInstance(0))
    }

    override fun registerInterface() {
        //注册界面
        start(RegisterFragment().newInstance(0))
    }

    /**
     * The back-to-top button is visible whenever the content is scrolled away from the top, and
     * hidden only when it is exactly at the top.
     */
    override fun onScrollChange(v: NestedScrollView, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
        if(scrollY == 0){
            btTop.visibility = View.GONE
        }else{
            btTop.visibility = View.VISIBLE
        }
    }

}
