/*
 * Runs the verification-code step of password recovery. It tells the user where a code was sent,
 * lets them ask for a new code behind a 60-tick countdown, and passes the typed code on to the
 * next screen. Arguments written by newInstance are read in initView, which fills in the hint and
 * wires up the resend link and the confirm button. A tap on the resend span comes back into
 * textClick, which asks CodeModel for a new code, shows a request dialog, and starts a Handler
 * runnable that rewrites the resend label on each tick. codeModel and requestDialog are created
 * only in onLazyInitView, so textClick depends on that having run first.
 */
package com.zalrono.wow2.module.forget.view

import android.os.Bundle
import android.os.Handler
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText

import androidx.appcompat.widget.AppCompatTextView

import com.zalrono.wow2.R
import com.zalrono.wow2.module.change.view.ChangeFragment
import com.zalrono.wow2.module.forget.interfaces.IForgetPwdInterface
import com.zalrono.wow2.module.forget.interfaces.TextClickInterface
import com.zalrono.wow2.module.forget.model.CodeModel
import com.zalrono.wow2.utils.AppParamUtils
import com.zalrono.wow2.utils.RequestDialog
import com.zalrono.wow2.utils.ToastUtil

import me.yokeyword.fragmentation.SupportFragment

class CodeFragment : SupportFragment() ,View.OnClickListener, TextClickInterface,IForgetPwdInterface{
    private lateinit var tvHint: AppCompatTextView
    private lateinit var etCode: EditText
    private lateinit var tvResendCode: AppCompatTextView
    private lateinit var tvAffirm: AppCompatTextView
    private lateinit var codeModel : CodeModel
    private lateinit var requestDialog: RequestDialog
    //标记是否在数字计数的时间
    private var isCountingDown : Boolean = false
   //标记时间
    private var remainingSeconds : Int = 0

    /**
     * Its six characters are exactly the 0 to 6 range that initSpannable makes clickable, so
     * changing this text means changing that end index too.
     */
    private var codeText = "重新發送代碼"


    /**
     * Holds the current countdown task, so a restart in textClick or onDestroyView can remove its
     * pending posts.
     */
    internal var runnable : Runnable? = null

    /**
     * The no-argument constructor binds to the looper of the thread that builds the fragment, and
     * the runnable updates views, so that must be the UI thread.
     */
    private var handler = Handler()




    /**
     * Called on a throwaway instance, as ForgetFragment does, and returns a new fragment. The keys
     * type, content and userId must match the ones initView reads.
     */
    fun newInstance(type : Int,content : String,id : Int):CodeFragment{
        val args = Bundle()
        args.putInt("type",type)
        args.putString("content",content)
        args.putInt("userId",id)
        val fragment = CodeFragment()
        fragment.arguments = args
        return fragment
    }


    private var userId = 0
    private var typeInt =0
    private lateinit var contentText : String
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view = inflater.inflate(R.layout.fragment_auth_code, container, false)



        initView(view)



        return view
    }

    override fun onDestroyView() {
        // Stops a running countdown so its runnable no longer updates tvResendCode after the view
        // is gone.
        runnable?.let { handler.removeCallbacks(it) }
        super.onDestroyView()
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
       codeModel = CodeModel(this)
        // The request dialog that textClick opens is closed only in forgetPwdSucceed and
        // forgetPwdFailure.
        requestDialog = RequestDialog(context!!)
    }

    fun initView(view: View){
        tvHint = view.findViewById(R.id.tv_hint)
        etCode = view.findViewById(R.id.et_code)
        tvResendCode = view.findViewById(R.id.tv_resend_code)
        tvAffirm = view.findViewById(R.id.tv_affirm)
        userId = arguments!!.getInt("userId")
        typeInt = arguments!!.getInt("type")
        // Kotlin's toString on a nullable value turns a missing content argument into the text
        // null instead of throwing.
        contentText = arguments!!.getString("content").toString()
        // Type 0 is a Hong Kong phone number and is shown with the +852 prefix. Any other value is
        // treated as an email address.
        if (typeInt == 0){
            tvHint.text = "我們已將代碼發送到這個手提電話號碼 ： +852 "+contentText
        }else{
            tvHint.text = "我們已將代碼發送到這個電郵地址 ："+contentText
        }

        initSpannable()

        tvResendCode.setOnClickListener(this)
        tvAffirm.setOnClickListener(this)
    }

    fun initSpannable() {
        val spannableString = SpannableStringBuilder(codeText)

        val clickSpan = textCodeClick(this)

        // Covers characters 0 to 6 of codeText, which is the whole label. The LinkMovementMethod
        // set below is what lets the span receive taps.
        spannableString.setSpan(clickSpan, 0,6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        tvResendCode.movementMethod = LinkMovementMethod.getInstance()
        tvResendCode.text = spannableString
        }


    /**
     * Forwards a tap on the resend span to the given TextClickInterface with item 0, which
     * textClick does not read.
     */
    class textCodeClick(private val textClickInterface: TextClickInterface) : ClickableSpan() {
        override fun onClick(view: View) {
            textClickInterface.textClick(0)
        }

    }

    override fun textClick(item: Int) {

            // While the countdown runs, a tap only reports how many seconds are left.
            if (isCountingDown){
                ToastUtil.showToastShort("還差 $remainingSeconds 秒可再次發送驗證碼")
            }else{
                if (!etCode.text.isNullOrBlank()){

                }else{
                    requestDialog.show()
                    codeModel.forgetPwd(contentText)
                    // Removes any earlier runnable before replacing it, so two countdowns do not
                    // tick at once.
                    runnable?.let { handler.removeCallbacks(it) }
                    tvResendCode.text = "60s"
                    var i = 60
                    runnable = object : Runnable {
                        override fun run() {
                            // Reposts itself first on every tick. The last tick removes that
                            // pending post again through removeCallbacks.
                            handler.postDelayed(this, AppParamUtils.COUNT_INTERVAL)
                            i--
                            isCountingDown = true
                            remainingSeconds = i
                            // For example, i starts at 60 and the first tick shows 59s. The
                            // sixtieth tick reaches 0, restores the clickable label and stops.
                            if (i != 0) {
                                tvResendCode.text = i.toString()+"s"
                            } else {
                                isCountingDown = false
                                tvResendCode.text = codeText
                                // Needed because the plain text set just above carries no click
                                // span.
                                initSpannable()
                                handler.removeCallbacks(this)
                            }
                        }
                    }
                    handler.postDelayed(runnable!!, AppParamUtils.COUNT_INTERVAL)
                }
            }

        }

    override fun onClick(view : View) {
        when(view.id) {

            R.id.tv_affirm -> {

                if (etCode.text.isNullOrBlank()){
                    ToastUtil.showToastShort("代码不能空")
                }else{
                    val code = etCode.text.toString()
                    // Passes the typed code and the phone number or email on to ChangeFragment.
                    start(ChangeFragment.newInstance(0,0,code,contentText))
                }



            }
        }
    }

    override fun forgetPwdSucceed(id : Int) {
        // Both outcomes only close the dialog. The countdown keeps running either way.
        requestDialog.dismiss()
    }

    override fun forgetPwdFailure(failure: String) {
        requestDialog.dismiss()
    }

}
