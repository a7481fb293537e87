/*
 * Hosts a four-tab main screen: taps on the bottom icons and "goItem" local broadcasts both go
 * through the same rule, which shows the chosen root fragment and hides the current one, or resets
 * the current tab's child stack if it is chosen again. currentSelectItem is the shared state; it
 * indexes mFragments, picks which bottom icon is lit, and survives recreation through the saved
 * bundle. The centre button starts a chain: camera permission, then the QR scanner, then
 * onActivityResult, then getScanResultFromUrl, which broadcasts the scanned id and reports it when
 * signed in. On create, a signed-in user is auto-logged in behind a dialog that the token login
 * callbacks dismiss. onCreate must run initView before notifyBottomItem, and initData registers
 * the receiver that onDestroy unregisters.
 */
package com.zalrono.wow2.module.main.view

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageView

import androidx.core.app.ActivityCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.google.zxing.integration.android.IntentIntegrator
import com.google.zxing.integration.android.IntentResult
import com.zalrono.wow2.R
import com.zalrono.wow2.module.main.interfaces.ITokenLoginInterface
import com.zalrono.wow2.module.main.model.NewMainModel
import com.zalrono.wow2.module.main.permission.interfaces.IPermissionCallback
import com.zalrono.wow2.module.main.permission.utils.PermissionUtils
import com.zalrono.wow2.service.FirebaseSendModel
import com.zalrono.wow2.service.NotificationIntentProcessUtils
import com.zalrono.wow2.utils.AccountManager
import com.zalrono.wow2.utils.AppParamUtils
import com.zalrono.wow2.utils.RequestDialog
import com.zalrono.wow2.utils.ToastUtil
import com.zalrono.wow2.utils.UrlInterceptingUtils

import de.hdodenhof.circleimageview.CircleImageView

import java.util.ArrayList

import me.yokeyword.fragmentation.SupportActivity
import me.yokeyword.fragmentation.SupportFragment

/**
 * Implements the click, back-to-first, camera permission and token login callbacks, so this one
 * activity receives all of their results.
 */
class NewMainActivity : SupportActivity(), View.OnClickListener,
    BaseMainFragment.OnBackToFirstListener,IPermissionCallback,ITokenLoginInterface {
    /**
     * Set only in initData; onDestroy relies on initData having already run in onCreate.
     */
    private lateinit var localBroadcastManager: LocalBroadcastManager
    private lateinit var notifyDataBroadcastReceiver: BroadcastReceiver

    /**
     * Tab index 0 to 3, matching the order of mFragments and of the icon states in
     * notifyBottomItem.
     */
    private var currentSelectItem: Int = 0

    /**
     * The light status bar flag draws dark status icons so they stay visible on the white bar
     * colour set below.
     */
    fun setStatusBar() {
        val window = this.window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        window.statusBarColor = resources.getColor(R.color.white)
    }

    /**
     * Index order is One, Two, Three, Four, matching tab numbers 0 to 3 everywhere else in the
     * class.
     */
    private val mFragments = ArrayList<SupportFragment>(4)
    private lateinit var ivBooking: ImageView
    private lateinit var ivFavourite: ImageView
    private lateinit var ivMy: ImageView
    private lateinit var ivHome: ImageView
    /**
     * Not a tab: it never changes currentSelectItem and only starts the camera permission request.
     */
    private lateinit var ivSendGoods: CircleImageView

     /**
     * 權限變數
     */
    private val cameraPermission = Manifest.permission.CAMERA

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A fresh start has no bundle, so this falls back to the home tab (0).
        currentSelectItem = savedInstanceState?.getInt("currentSelectItem") ?: 0
        setStatusBar()
        setContentView(R.layout.activity_main_new)
        // Handles notification data in the launching intent; onNewIntent does the same for later
        // intents.
        NotificationIntentProcessUtils(this).getNotificationDetail(intent)//推播資訊;
        requestDialog = RequestDialog(this)
        // requestDialog is assigned above before it is shown; tokenLoginSuccess or
        // tokenLoginFailure dismisses it.
        if (AccountManager.isSignIn()) {
            requestDialog.show()
            newMainModel!!.autoLogin()
        }
        // If no OneFragment exists, this is a fresh start, so four new roots are created and
        // loaded with index 0 visible. Otherwise the fragment manager has already restored them,
        // and the existing instances are looked up so that no duplicates are added.
        if (findFragment(OneFragment::class.java) == null) {
            mFragments.add(OneFragment.newInstance())
            mFragments.add(TwoFragment.newInstance())
            mFragments.add(ThreeFragment.newInstance())
            mFragments.add(FourFragment.newInstance())

            loadMultipleRootFragment(
                R.id.fl_container, 0,
                mFragments[0],
                mFragments[1],
                mFragments[2],
                mFragments[3]
            )
        } else {
            mFragments.add(findFragment(OneFragment::class.java))
            mFragments.add(findFragment(TwoFragment::class.java))
            mFragments.add(findFragment(ThreeFragment::class.java))
            mFragments.add(findFragment(FourFragment::class.java))
        }
        // Must run before notifyBottomItem, which uses the lateinit image views assigned here.
        initView()
        notifyBottomItem()
        initData()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Read back in onCreate so the same tab stays selected after recreation.
        outState.putInt("currentSelectItem", currentSelectItem)
    }

    override fun onDestroy() {
        // Unregisters the receiver registered in initData before the activity goes away.
        localBroadcastManager.unregisterReceiver(notifyDataBroadcastReceiver)
        super.onDestroy()
    }

    fun initData() {
        localBroadcastManager = LocalBroadcastManager.getInstance(this)
        notifyDataBroadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                // Pauses for 500 ms before acting on the broadcast.
                Thread.sleep(500)
                // A missing extra defaults to 0, so it switches to home; values outside 0 to 3
                // match no branch and do nothing.
                when (intent!!.getIntExtra("goItem", 0)) {
                    0 -> {
                        if (currentSelectItem == 0) {
                            childDispose()
                        } else {
                            // Example: if the current tab is 2 and goItem is 0, mFragments[0] is
                            // shown and mFragments[2] is hidden, then the index becomes 0 and the
                            // icons are refreshed.
                            showHideFragment(mFragments[0], mFragments[currentSelectItem])
                            currentSelectItem = 0
                            notifyBottomItem()
                        }
                    }
                    1 -> {
                        if (currentSelectItem == 1) {
                            childDispose()
                        } else {
                            showHideFragment(mFragments[1], mFragments[currentSelectItem])
                            currentSelectItem = 1
                            notifyBottomItem()
                        }
                    }
                    2 -> {
                        if (currentSelectItem == 2) {
                            childDispose()
                        } else {
                            showHideFragment(mFragments[2], mFragments[currentSelectItem])
                            currentSelectItem = 2
                            notifyBottomItem()
                        }
                    }
                    3 -> {
                        if (currentSelectItem == 3) {
                            childDispose()
                        } else {
                            showHideFragment(mFragments[3], mFragments[currentSelectItem])
                            currentSelectItem = 3
                            notifyBottomItem()
                        }
                    }
                }
            }
        }
        // The action string is the same as the extra's key, "goItem"; only intents with this
        // action reach the receiver above.
        localBroadcastManager.registerReceiver(
            notifyDataBroadcastReceiver,
            IntentFilter("goItem")
        )
    }

    /**
     * The ids use a tv_ prefix, but they are looked up as ImageViews; each one routes its clicks
     * to onClick.
     */
    fun initView() {
        ivHome = findViewById(R.id.tv_home)
        ivHome.setOnClickListener(this)
        ivSendGoods = findViewById(R.id.iv_sendGoods)
        ivSendGoods.setOnClickListener(this)
        ivMy = findViewById(R.id.tv_my)
        ivMy.setOnClickListener(this)
        ivBooking = findViewById(R.id.tv_booking)
        ivBooking.setOnClickListener(this)
        ivFavourite = findViewById(R.id.tv_favourite)
        ivFavourite.setOnClickListener(this)
    }

    /**
     * Only indexes 0, 1 and 2 have their own branch; any other value lights the personal icon. The
     * centre scan button is never changed.
     */
    private fun notifyBottomItem() {
        when (currentSelectItem) {
            0 -> {
                ivHome.setImageResource(R.mipmap.ic_home_on)
                ivBooking.setImageResource(R.mipmap.ic_booking_not)
                ivFavourite.setImageResource(R.mipmap.ic_favourite_not)
                ivMy.setImageResource(R.mipmap.ic_personal_not)
            }
            1 -> {
                ivHome.setImageResource(R.mipmap.ic_home_not)
                ivBooking.setImageResource(R.mipmap.ic_booking_on)
                ivFavourite.setImageResource(R.mipmap.ic_favourite_not)
                ivMy.setImageResource(R.mipmap.ic_personal_not)
            }
            2 -> {
                ivHome.setImageResource(R.mipmap.ic_home_not)
                ivBooking.setImageResource(R.mipmap.ic_booking_not)
                ivFavourite.setImageResource(R.mipmap.ic_favourite_on)
                ivMy.setImageResource(R.mipmap.ic_personal_not)
            }
            else -> {
                ivHome.setImageResource(R.mipmap.ic_home_not)
                ivBooking.setImageResource(R.mipmap.ic_booking_not)
                ivFavourite.setImageResource(R.mipmap.ic_favourite_not)
                ivMy.setImageResource(R.mipmap.ic_personal_on)
            }
        }
    }

    /**
     * Choosing the tab that is already selected calls childDispose instead of switching, so a
     * second tap returns that tab to its root page.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.tv_home ->
                if (currentSelectItem == 0) {
                    childDispose()
                } else {
                    showHideFragment(mFragments[0], mFragments[currentSelectItem])
                    currentSelectItem = 0
                    notifyBottomItem()
                }
            R.id.tv_booking ->
                if (currentSelectItem == 1) {
                    childDispose()
                } else {
                    showHideFragment(mFragments[1], mFragments[currentSelectItem])
                    currentSelectItem = 1
                    notifyBottomItem()
                }
            R.id.iv_sendGoods ->
                PermissionUtils.requestPermission(this, cameraPermission, this)
            R.id.tv_favourite ->
                if (currentSelectItem == 2) {
                    childDispose()
                } else {
                    showHideFragment(mFragments[2], mFragments[currentSelectItem])
                    currentSelectItem = 2
                    notifyBottomItem()
                }
            R.id.tv_my ->
                if (currentSelectItem == 3) {
                    childDispose()
                } else {
                    showHideFragment(mFragments[3], mFragments[currentSelectItem])
                    currentSelectItem = 3
                    notifyBottomItem()
                }
        }
    }

    /**
     * Sets the scanner to QR codes only, with no beep, the custom ScanActivity, unlocked
     * orientation and an empty prompt. overridePendingTransition(0,0) turns off the transition
     * animation.
     */
    private fun gotoScanActivity(){
        val integrator = IntentIntegrator(this)
        integrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE)
        integrator.setBeepEnabled(false)
        integrator.setCaptureActivity(ScanActivity::class.java)
        integrator.setOrientationLocked(false)
        integrator.setPrompt("")
        val intent = integrator.createScanIntent()
        startActivityForResult(intent, IntentIntegrator.REQUEST_CODE)
        overridePendingTransition(0,0)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // parseActivityResult returns null for request codes other than the scanner's, so other
        // results are ignored; a cancelled scan has null contents and does nothing.
        val result: IntentResult? = IntentIntegrator.parseActivityResult(requestCode, resultCode, data)
        if (result != null) {
            if (result.contents != null) {
                val scanResultString = result.contents
                // Only text containing AppParamUtils.QR_URL is parsed. For anything else the user
                // sees a toast and permission is requested again, which reopens the scanner once
                // it is granted.
                if(scanResultString.contains(AppParamUtils.QR_URL)){
                    getScanResultFromUrl(scanResultString)
                }else{
                    ToastUtil.showToastShort("沒有掃描到結果，請重試")
                    PermissionUtils.requestPermission(this, cameraPermission, this)
                }
            }
        }
    }

    /**
     * 拿到權限，轉至相機頁面
     */
    override fun permissionGranted(permissionName: String) {
        gotoScanActivity()
    }

    /**
     * 無法存取相機
     */
    override fun permissionDenied(permissionName: String, isNoLongerPrompt: Boolean) {
        ToastUtil.showToastShort("使用掃碼功能需要權限")
    }

    /**
     * 解析QR COde url
     */
    private fun getScanResultFromUrl(scanResult:String){
        // The result is read as a map from parameter name to value, as the "id" lookup below
        // shows.
        val urlIntercepting = UrlInterceptingUtils().urlSplit(scanResult)
        // The URL must carry an integer "id" parameter; without one it is treated like any other code.
        val id = urlIntercepting["id"]?.toIntOrNull()
        if (id == null) {
            ToastUtil.showToastShort("沒有掃描到結果，請重試")
            return
        }
        // Broadcasts "scanResultId" with the id in "tid" whether or not the user is signed in;
        // only the stat call below needs sign-in.
        LocalBroadcastManager.getInstance(this)
            .sendBroadcast(Intent("scanResultId").putExtra("tid", id))
        if(AccountManager.isSignIn()) {
            newMainModel!!.scanStat(id)
        }else{
            ToastUtil.showToastShort("請登錄")
        }
    }

    /**
     * Uses the child back stack of the current tab's root fragment. With more than one entry, it
     * pops back to that tab's first page; false keeps the target fragment itself. Example: if
     * OneFragment holds three entries, it pops down to HomeFragment.
     */
    fun childDispose() {
        val currentFragment = mFragments[currentSelectItem]
        val childFragmentManager = currentFragment.childFragmentManager
        if (childFragmentManager.backStackEntryCount > 1) {
            when (currentFragment) {
                is OneFragment -> {
                    currentFragment.popToChild(HomeFragment::class.java, false)
                }
                is TwoFragment -> {
                    currentFragment.popToChild(BookingFragment::class.java, false)
                }
                is ThreeFragment -> {
                    currentFragment.popToChild(FavouriteFragment::class.java, false)
                }
                is FourFragment -> {
                    currentFragment.popToChild(MyFragment::class.java, false)
                }
            }
        }
    }

    /**
     * Pops while the activity back stack has more than one entry; otherwise the activity finishes,
     * with any shared-element transition.
     */
    override fun onBackPressedSupport() {
        val fragmentManager = supportFragmentManager
        if (fragmentManager.backStackEntryCount > 1) {
            pop()
        } else {
            ActivityCompat.finishAfterTransition(this)
        }
    }

    /**
     * Called through BaseMainFragment.OnBackToFirstListener to jump to the home tab and light its
     * icon.
     */
    override fun onBackToFirstFragment() {
        showHideFragment(mFragments[0], mFragments[currentSelectItem])
        currentSelectItem = 0
        notifyBottomItem()
    }


    /** 自動登錄介面 */
    private var newMainModel: NewMainModel? = NewMainModel(this)
    private lateinit var requestDialog : RequestDialog
    /**
     * When signed in and a non-blank Firebase token is stored, the token is sent again. The dialog
     * is dismissed and the returned message shown either way.
     */
    override fun tokenLoginSuccess(data: String) {
        if (AccountManager.isSignIn()) {
            //更新 firebase token
            if (!AccountManager.firebaseToken.isNullOrBlank()) {
                FirebaseSendModel().sendToken(AccountManager.firebaseToken!!)
            }
        }
        requestDialog.dismiss()
        ToastUtil.showToastShort(data)
    }

    override fun tokenLoginFailure(errMsg: String) {
        // Dismisses the dialog shown in onCreate and asks the user to sign in again.
        requestDialog.dismiss()
        ToastUtil.showToastShort("請重新登錄")
    }


    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Intents delivered to an existing instance get the same notification handling as in
        // onCreate.
        NotificationIntentProcessUtils(this).getNotificationDetail(intent)
    }

}
