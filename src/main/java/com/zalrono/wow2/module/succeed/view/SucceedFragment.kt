/*
 * Shows a success screen whose texts and link depend on the type argument. newInstance packs
 * number, type and data into the arguments. On its first entry, with number 0, onCreateView starts
 * a copy with number 1 and pops itself, so the copy is what stays shown. initView fills the
 * toolbar, title and a message in which one span is clickable. Each span calls back into
 * textClick, which pops this screen or, for type 1, swaps it for the login screen.
 */
package com.zalrono.wow2.module.succeed.view

import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar

import com.zalrono.wow2.R
import com.zalrono.wow2.module.login.view.LogInFragment
import com.zalrono.wow2.module.succeed.interfaces.TextClickInterface

import me.yokeyword.fragmentation.SupportFragment

class SucceedFragment : SupportFragment(), TextClickInterface {

    /**
     * Types 0, 1 and 2 have their own texts; any other value gets the last branch of initView.
     */
    private var type = 0
    /**
     * Read from the arguments and passed unchanged to the copy made in onCreateView.
     */
    private var data = ""
    private lateinit var tvName: AppCompatTextView
    private lateinit var tvTitle: AppCompatTextView
    private lateinit var tvContent: AppCompatTextView

    /**
     * The span offsets in initView index into these strings, so the texts and offsets must change
     * together; e.g. content0 has 16 characters and its span runs from 12 to 16, the last four.
     * content1's span covers all 5 characters.
     */
    private val content0="感謝您的支持!\n立即觀看使用教學"
    private val content1 = "請重新登入"
    private val content2 = "請耐心等候審核!\n查看我的預約"
    private val content3 = "請耐心等候審核!\n查看其他熱門體驗"


    /**
     * Called on a throwaway instance, as in SucceedFragment().newInstance(...); it builds a
     * separate fragment and leaves the receiver unchanged.
     */
    fun newInstance(number: Int ,type: Int,data: String): SucceedFragment {
        val bundle = Bundle()
        bundle.putInt("number", number)
        bundle.putInt("type", type)
        bundle.putString("data", data)
        val fragment = SucceedFragment()
        fragment.arguments = bundle
        return fragment
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_succeed, container, false)
        type = arguments!!.getInt("type")
        data = arguments!!.getString("data")!!
        // Number 0 marks the first entry; the copy gets number 1, so this hop happens only once.
        // This view is still set up and returned below.
        if (arguments!!.getInt("number") == 0){
            start(SucceedFragment().newInstance(1,type,data))
            pop()
        }
        initView(view)
        return view
    }

    private fun initView(view: View) {
        val toolbar =  view.findViewById<Toolbar>(R.id.tab_layout)
        toolbar.setNavigationOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                // Toolbar navigation behaves like the system Back.
                activity!!.onBackPressed()
            }
        })
        tvName = view.findViewById(R.id.tv_name)
        tvTitle = view.findViewById(R.id.tv_title)
        tvContent = view.findViewById(R.id.tv_content)

        when (type) {
            0 -> {
                tvName.text = getString(R.string.registered_account)
                tvTitle.text = getString(R.string.registered_successfully)
                val ssb = SpannableStringBuilder(content0)
                ssb.setSpan(RegisteredAccount(this), 12, 16, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                // Without LinkMovementMethod the span would show but not receive taps.
                tvContent.movementMethod = LinkMovementMethod.getInstance()
                tvContent.text = ssb
            }
            1 -> {
                tvName.text = getString(R.string.change_password)
                tvTitle.text = getString(R.string.forget_password_successfully)
                val ssb = SpannableStringBuilder(content1)
                ssb.setSpan(ChangePassword(this), 0, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                tvContent.movementMethod = LinkMovementMethod.getInstance()
                tvContent.text = ssb
            }
            2 -> {
                tvName.text = getString(R.string.affirm_booking)
                tvTitle.text = getString(R.string.succeed_affirm_booking)
                val ssb = SpannableStringBuilder(content2)
                ssb.setSpan(AffirmBooking(this), 11, 15, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                tvContent.movementMethod = LinkMovementMethod.getInstance()
                tvContent.text = ssb
            }
            else -> {
                tvName.text = getString(R.string.cancel_booking)
                tvTitle.text = getString(R.string.succeed_cancel_booking)
                val ssb = SpannableStringBuilder(content3)
                ssb.setSpan(CancelBooking(this), 13, 17, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                tvContent.movementMethod = LinkMovementMethod.getInstance()
                tvContent.text = ssb
            }
        }
    }

    /**
     * item is not read; the action follows type. A type above 3 shows the last texts from initView
     * but does nothing when tapped.
     */
    override fun textClick(item: Int) {
        when (type) {
            0 -> {
                pop()
            }
            1 -> {
                // The login screen takes this one's place.
                startWithPop(LogInFragment().newInstance(0))
            }
            2 -> {
                pop()
            }
            3 -> {
                pop()
            }
        }
    }

    /**
     * Each span class sends a fixed number that matches the type whose message uses it.
     */
    class RegisteredAccount(val textClickInterface: TextClickInterface) : ClickableSpan() {
        override fun onClick(widget: View) {
            textClickInterface.textClick(0)
        }
    }

    class ChangePassword(val textClickInterface: TextClickInterface) : ClickableSpan() {
        override fun onClick(widget: View) {
            textClickInterface.textClick(1)
        }
    }

    class AffirmBooking(val textClickInterface: TextClickInterface) : ClickableSpan() {
        override fun onClick(widget: View) {
            textClickInterface.textClick(2)
        }
    }

    class CancelBooking(val textClickInterface: TextClickInterface) : ClickableSpan() {
        override fun onClick(widget: View) {
            textClickInterface.textClick(3)
        }
    }
}
