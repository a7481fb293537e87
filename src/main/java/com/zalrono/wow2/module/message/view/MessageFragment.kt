/*
 * Shows the message list in a pull-to-refresh, single-column RecyclerView. Views and the
 * MessageAdapter are set up in onCreateView, but the MessageModel and the first load wait for
 * onLazyInitView. That first load and each later pull refresh end in the success or failure
 * callback, and both callbacks stop the spinner.
 */
package com.zalrono.wow2.module.message.view

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.zalrono.wow2.R
import com.zalrono.wow2.module.message.adapter.MessageAdapter
import com.zalrono.wow2.module.message.bean.MessageListJsonBean
import com.zalrono.wow2.module.message.interfaces.IGetMessageListInterface
import com.zalrono.wow2.module.message.model.MessageModel
import com.zalrono.wow2.utils.ScreenUtils
import com.zalrono.wow2.utils.ToastUtil
import com.zalrono.wow2.widget.GridLayoutItemDecoration

import me.yokeyword.fragmentation.SupportFragment

class MessageFragment : SupportFragment(),SwipeRefreshLayout.OnRefreshListener,IGetMessageListInterface {

    private lateinit var tabLayout: Toolbar
    private lateinit var srlRefresh: SwipeRefreshLayout
    private lateinit var rvMessage: RecyclerView
    private lateinit var adapter: MessageAdapter
    private lateinit var messageModel: MessageModel

    /**
     * Builds a fresh fragment with an empty argument bundle; the instance it is called on is not
     * used.
     */
    fun newInstance(): MessageFragment{
        val bundle = Bundle()
        val fragment = MessageFragment()
        fragment.arguments = bundle
        return fragment
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_message, container, false)
        initView(view)
        return view
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        messageModel = MessageModel(this)
        // Setting isRefreshing in code does not fire onRefresh, so the spinner is shown here and
        // the request is started by hand.
        srlRefresh.isRefreshing = true
        messageModel.getMessageList()
    }


    fun  initView(view: View){
        tabLayout = view.findViewById(R.id.tab_layout)
        tabLayout.setNavigationOnClickListener {
            pop()
        }

        srlRefresh = view.findViewById(R.id.srl_refresh)
        rvMessage = view.findViewById(R.id.rv_message)

        srlRefresh.apply {
            setOnRefreshListener(this@MessageFragment)
            // The spinner scales in and moves from an offset of 0 to 100 px.
            setProgressViewOffset(true, 0,100)
            setColorSchemeColors(Color.parseColor("#B60C26"))
        }

        rvMessage.apply {
            // A span count of 1 lays the rows out as a plain vertical list, with 10 dp gaps from
            // the decoration.
            layoutManager = GridLayoutManager(activity, 1)
            addItemDecoration(GridLayoutItemDecoration(ScreenUtils.dp2px(activity, 10f), false))
        }
        adapter = MessageAdapter(this)
        rvMessage.adapter = adapter
    }

    override fun onRefresh() {
        // Relies on onLazyInitView having assigned messageModel.
        messageModel.getMessageList()
    }

    override fun getMessageListSucceed(data: MessageListJsonBean) {
        srlRefresh.isRefreshing = false
        // setNewData replaces the whole list, so a refresh shows only the latest response.
        adapter.setNewData(data.message_list)
    }

    override fun getMessageListFailure(failure: String) {
        srlRefresh.isRefreshing = false
        ToastUtil.showToastShort("請求失敗")
    }
}
