/*
 * Shows the signed-in user's bookings in a three-column grid with pull-to-refresh and paged
 * loading. When no one is signed in, it shows a prompt whose login and register words open those
 * screens instead. Each time the fragment becomes visible, it resets paging and asks
 * MyBookingModel for page 1. The model answers through the IGetBookListIndexInterface callbacks,
 * which either replace the adapter's data or append a page. The refresh path and the load-more
 * path share the page counter, and initView must have run before onSupportVisible touches the
 * views.
 */
package com.zalrono.wow2.module.booking.view

import android.graphics.Color
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.chad.library.adapter.base.BaseQuickAdapter
import com.zalrono.wow2.R
import com.zalrono.wow2.module.booking.adapter.MyBookingAdapter
import com.zalrono.wow2.module.booking.bean.BookListIndexJsonBean
import com.zalrono.wow2.module.booking.interfaces.IGetBookListIndexInterface
import com.zalrono.wow2.module.booking.model.MyBookingModel
import com.zalrono.wow2.module.login.view.LogInFragment
import com.zalrono.wow2.module.register.interfaces.TextClickInterface
import com.zalrono.wow2.module.register.view.RegisterFragment
import com.zalrono.wow2.utils.AccountManager
import com.zalrono.wow2.utils.ScreenUtils
import com.zalrono.wow2.utils.ToastUtil
import com.zalrono.wow2.widget.GridLayoutItemDecoration
import com.zalrono.wow2.widget.VpSwipeRefreshLayout

import me.yokeyword.fragmentation.SupportFragment

class MyBookingFragment : SupportFragment(), SwipeRefreshLayout.OnRefreshListener,
        IGetBookListIndexInterface, BaseQuickAdapter.RequestLoadMoreListener, TextClickInterface {

    private val loginText = "登錄"

    private val contentText = "若要在WOW!MAP上使用這個功能，\n請登入或註冊帳戶。"

    private lateinit var srlRefresh: VpSwipeRefreshLayout

    private lateinit var rvMyBooking: RecyclerView

    private lateinit var adapter: MyBookingAdapter

    private lateinit var tvGoLogin: AppCompatTextView

    private val myBookingModel: MyBookingModel = MyBookingModel(this)

    /**
     * Next page for load-more to request. Refresh always fetches page 1 itself, so this starts at
     * 2.
     */
    private var page: Int = 2

    /**
     * Declared on an instance, so a caller needs an existing fragment to create a new one. The
     * arguments bundle is empty.
     */
    fun newInstance(): MyBookingFragment {
        val args = Bundle()
        val fragment = MyBookingFragment()
        fragment.arguments = args
        return fragment
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_my_booking, container, false)
        initView(view)
        return view
    }

    private fun initView(view: View) {
        srlRefresh = view.findViewById(R.id.srl_refresh)
        srlRefresh.setOnRefreshListener(this)
        srlRefresh.setProgressViewOffset(true, 0, 100)
        srlRefresh.setColorSchemeColors(Color.parseColor("#B60C26"))
        rvMyBooking = view.findViewById(R.id.rv_my_booking)
        tvGoLogin = view.findViewById(R.id.tv_go_login)
        // A transparent highlight keeps a tapped span from flashing a background colour.
        tvGoLogin.highlightColor = context!!.getColor(android.R.color.transparent)
        val spannableStringBuilder = SpannableStringBuilder(contentText)
        // Make the "login" and "register" words in the prompt clickable
        spannableStringBuilder.setSpan(loginClick(this), 20, 20 + loginText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Offsets are fixed character positions in contentText: 20 to 22 covers the login word and
        // 23 to 25 the register word. Only loginText's length is used, so editing contentText
        // means recounting these numbers.
        spannableStringBuilder.setSpan(registerClick(this), 23, 25, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Without LinkMovementMethod, the TextView never delivers taps to the ClickableSpans.
        tvGoLogin.movementMethod = LinkMovementMethod.getInstance()
        tvGoLogin.text = spannableStringBuilder
        rvMyBooking.layoutManager = GridLayoutManager(activity, 3)
        rvMyBooking.addItemDecoration(GridLayoutItemDecoration(ScreenUtils.dp2px(activity, 15F), true))
        adapter = MyBookingAdapter(this)
        rvMyBooking.adapter = adapter
        // Binding to the RecyclerView lets the adapter call onLoadMoreRequested when the list is
        // scrolled to its end.
        adapter.setOnLoadMoreListener(this, rvMyBooking)
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // This check runs on every return to the fragment, so signing in elsewhere and coming back
        // swaps the prompt for the list and reloads it.
        if (AccountManager.isSignIn()) {
            srlRefresh.visibility = View.VISIBLE
            tvGoLogin.visibility = View.GONE
            // Resetting before fetching page 1 makes the next load-more continue from page 2, not
            // from where an earlier session stopped.
            page = 2
            myBookingModel.getBookListIndex(1)
        } else {
            srlRefresh.visibility = View.GONE
            tvGoLogin.visibility = View.VISIBLE
        }
    }


    override fun onRefresh() {
        page = 2
        myBookingModel.getBookListIndex(1)
    }

    override fun getBookListIndexSucceed(data: BookListIndexJsonBean) {
        // Replaces everything in the adapter and stops the refresh spinner.
        adapter.setNewData(data.list)
        srlRefresh.isRefreshing = false
    }

    override fun getBookListIndexPageSucceed(data: BookListIndexJsonBean) {
        // A null list throws here. An empty list means there are no further pages.
        val list = data.list!!
        if (list.isNotEmpty()) {
            adapter.addData(list)
            // The counter moves only when items arrived. For example, after page 2 returns rows,
            // the next load-more asks for page 3.
            page++
            adapter.loadMoreComplete()
        } else {
            adapter.loadMoreEnd(true)
        }
        srlRefresh.isRefreshing = false
    }

    override fun getBookListIndexFailure(failure: String) {
        ToastUtil.showToastShort(failure)
        // Page is left unchanged, so a retried load-more asks for the same page again.
        adapter.loadMoreFail()
        srlRefresh.isRefreshing = false
    }

    override fun onLoadMoreRequested() {
        myBookingModel.getBookListIndex(page)
    }

    /**
     * The spans forward taps to textClick with 0 for login and 1 for register.
     */
    class loginClick(private val textClickInterface: TextClickInterface) : ClickableSpan() {
        override fun onClick(widget: View) {
            textClickInterface.textClick(0)
        }
    }

    class registerClick(private val textClickInterface: TextClickInterface) : ClickableSpan() {
        override fun onClick(widget: View) {
            textClickInterface.textClick(1)
        }
    }

    /**
     * Starts the target screen on the parent fragment's stack. The cast fails if the parent is
     * absent or not a SupportFragment.
     */
    override fun textClick(item: Int) {
        if (item == 0) {
            (parentFragment as SupportFragment).start(LogInFragment().newInstance(0))
        } else {
            (parentFragment as SupportFragment).start(RegisterFragment().newInstance(0))
        }
    }


}
