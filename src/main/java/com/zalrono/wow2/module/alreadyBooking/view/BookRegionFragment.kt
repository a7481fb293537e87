/*
 * Shows the book list for one region id in a single-column pull-to-refresh list, and receives the
 * results of its own loads. onCreateView reads the arguments set by newInstance and wires the
 * views. onLazyInitView then builds BookRegionModel and starts the first load with the spinner on,
 * and each swipe repeats the same request. The success and failure callbacks both end by hiding
 * the spinner; success also replaces the adapter's data with the response's book_list.
 */
package com.zalrono.wow2.module.alreadyBooking.view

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
import com.zalrono.wow2.R
import com.zalrono.wow2.module.alreadyBooking.adapter.BookRegionAdapter
import com.zalrono.wow2.module.alreadyBooking.bean.BookListNewJsonBean
import com.zalrono.wow2.module.alreadyBooking.interfaces.IGetBookListNewInterface
import com.zalrono.wow2.module.alreadyBooking.model.BookRegionModel
import com.zalrono.wow2.utils.ScreenUtils
import com.zalrono.wow2.utils.ToastUtil
import com.zalrono.wow2.widget.GridLayoutItemDecoration
import me.yokeyword.fragmentation.SupportFragment

class BookRegionFragment : SupportFragment(), SwipeRefreshLayout.OnRefreshListener,
        IGetBookListNewInterface {

    /**
     * Region id passed to getBookListNew. It stays 0 until onCreateView reads the sc_id argument.
     */
    private var scId = 0
    private var name = ""

    private lateinit var tabLayout: Toolbar
    private lateinit var tvName: AppCompatTextView
    private lateinit var srlRefresh: SwipeRefreshLayout
    private lateinit var rvRegion: RecyclerView

    private lateinit var adapter: BookRegionAdapter
    private lateinit var bookRegionModel: BookRegionModel

    /**
     * Puts both values into a Bundle under the keys sc_id and name, which onCreateView reads back.
     * It returns a new fragment rather than setting up the one it is called on.
     */
    fun newInstance(sc_id: Int, name: String): BookRegionFragment {
        val bundle = Bundle()
        bundle.putInt("sc_id", sc_id)
        bundle.putString("name", name)
        val fragment = BookRegionFragment()
        fragment.arguments = bundle
        return fragment
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_region_details, container, false).apply {
            // A missing sc_id reads as 0, but a missing arguments bundle or name string throws on
            // the !! operators.
            scId = arguments!!.getInt("sc_id")
            name = arguments!!.getString("name")!!
            // initView must run after the arguments are read, because it copies name into the
            // title view.
            initView(this)
        }

    }

    fun initView(view: View) {
        tabLayout = view.findViewById(R.id.tab_layout)
        tabLayout.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                pop()
            }

        })
        tvName = view.findViewById(R.id.tv_name)
        srlRefresh = view.findViewById(R.id.srl_refresh)
        rvRegion = view.findViewById(R.id.rv_region)

        tvName.text = name
        srlRefresh.setOnRefreshListener(this)
        // The spinner grows into place as it moves from 0 to 100 pixels below the top.
        srlRefresh.setProgressViewOffset(true, 0, 100)
        srlRefresh.setColorSchemeColors(Color.parseColor("#B60C26"))
        // A span count of 1 makes the grid a single column. The item spacing is 10dp converted to
        // pixels for the current screen.
        rvRegion.layoutManager = GridLayoutManager(activity, 1)
        rvRegion.addItemDecoration(GridLayoutItemDecoration(ScreenUtils.dp2px(activity, 10f), false))
        adapter = BookRegionAdapter(this)

        rvRegion.adapter = adapter
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // The model is created here, not in initView, so onRefresh relies on this having run
        // first. Setting isRefreshing directly shows the spinner without calling onRefresh, so the
        // request is not sent twice.
        bookRegionModel = BookRegionModel(this)
        bookRegionModel.getBookListNew(scId)
        srlRefresh.isRefreshing = true
    }

    override fun onRefresh() {
        bookRegionModel.getBookListNew(scId)
    }

    override fun GetBookListNewSucceed(data: BookListNewJsonBean) {
        // Replaces the whole list rather than appending to it, so after a refresh only the latest
        // response is shown.
        adapter.setNewData(data.book_list)
        srlRefresh.isRefreshing = false
    }

    override fun GetBookListNewFailure(failure: String) {
        ToastUtil.showToastShort(failure)
        srlRefresh.isRefreshing = false
    }
}
