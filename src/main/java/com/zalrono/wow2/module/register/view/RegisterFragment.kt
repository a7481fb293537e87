/*
 * Runs a registration screen with two account modes: a phone number for Hong Kong users and an
 * email for overseas users, picked with a radio group. Clicks on spans inside two text views
 * either open the agreement and privacy web pages or request a verification code. A code request
 * starts a 60-tick countdown driven by a self-reposting Runnable on a Handler. Input checks run
 * before each RegisterModel call, and the model reports back through the IRegisterInterface and
 * IVerifyCodeNewInterface callbacks, which close the progress dialog and show a toast.
 */
package com.zalrono.wow2.module.register.view

import android.os.Bundle
import android.os.Handler
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat

import com.zalrono.wow2.R
import com.zalrono.wow2.module.register.interfaces.IRegisterInterface
import com.zalrono.wow2.module.register.interfaces.IVerifyCodeNewInterface
import com.zalrono.wow2.module.register.interfaces.TextClickInterface
import com.zalrono.wow2.module.register.model.RegisterModel
import com.zalrono.wow2.module.succeed.view.SucceedFragment
import com.zalrono.wow2.module.web.view.WebFragment
import com.zalrono.wow2.utils.AppParamUtils
import com.zalrono.wow2.utils.RequestDialog
import com.zalrono.wow2.utils.ToastUtil

import me.yokeyword.fragmentation.SupportFragment

class RegisterFragment : SupportFragment(), RadioGroup.OnCheckedChangeListener, View.OnClickListener, TextClickInterface, IRegisterInterface, IVerifyCodeNewInterface {

    private lateinit var rgLogin: RadioGroup
    private lateinit var rbHongKong: RadioButton
    private lateinit var rbOverseasCustomers: RadioButton
    private lateinit var etUser: EditText
    private lateinit var etPhone: EditText
    private lateinit var etEmail: EditText
    private lateinit var etCode: EditText
    private lateinit var tvGetCode: AppCompatTextView
    private lateinit var etPassword: EditText
    private lateinit var etAffirmPassword: EditText
    private lateinit var tvAffirm: AppCompatTextView
    private lateinit var tvTcp: AppCompatTextView
    private lateinit var llPhone: LinearLayoutCompat

    /**
     * Handler() with no arguments binds to the Looper of the thread that creates the fragment, so
     * the countdown ticks run on that thread and may touch views.
     */
    private var handler = Handler()
    /**
     * Holds the active countdown tick so countDown and onDestroyView can cancel it; it stays null
     * until the first code request.
     */
    internal var runnable: Runnable? = null

    /**
     * Picks which field is the account: etPhone when true, etEmail when false; onCheckedChanged
     * keeps it in step with the radio group.
     */
    private var isHongkong = true


    private lateinit var registerModel: RegisterModel
    private lateinit var requestDialog: RequestDialog

    /**
     * The span offsets in initView are hard-coded against this text: 8 to 21 covers "《WOW!MAP
     * 服務協議" and 23 to 28 covers "《隱私條款", so changing the wording means recomputing both ranges.
     */
    private var tcpText = "註冊代表您已同意《WOW!MAP 服務協議》及《隱私條款》"
    /**
     * Copy of the countdown value, kept only for the "還差 N 秒" toast in textClick.
     */
    private var remainingSeconds = 0
    /**
     * Instance method, so callers write RegisterFragment().newInstance(n), and the first object is
     * discarded; the "number" argument is read in onCreateView.
     */
    fun newInstance(number: Int): RegisterFragment {
        val args = Bundle()
        args.putInt("number", number)
        val fragment = RegisterFragment()
        fragment.arguments = args
        return fragment
    }

    private var isCountingDown = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_register, container, false)


        // The !! needs arguments set through newInstance, otherwise this throws. A number of 0
        // makes this fragment push a fresh instance with 1 and pop itself.
        val number = arguments!!.getInt("number")
        if (number == 0) {
            start(RegisterFragment().newInstance(1))
            pop()
        }
        initView(view)
        return view
    }

    override fun onDestroyView() {
        // Stops pending ticks so the Runnable cannot write to tvGetCode after the view is gone.
        runnable?.let { handler.removeCallbacks(it) }
        super.onDestroyView()
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // The model and dialog are created on the library's lazy init, not in onCreateView, so
        // clicks that reach textClick or onClick before this runs would hit uninitialised lateinit
        // fields.
        registerModel = RegisterModel(this, this)
        requestDialog = RequestDialog(context!!)
    }

    fun initView(view: View) {
        rgLogin = view.findViewById(R.id.rg_register)
        rbHongKong = view.findViewById(R.id.rb_hong_kong_users)
        rbOverseasCustomers = view.findViewById(R.id.rb_overseas_customers)
        // isSelected is a view state apart from the RadioButton's checked state; onCheckedChanged
        // flips it by hand.
        rbHongKong.isSelected = true
        etUser = view.findViewById(R.id.et_user)
        llPhone = view.findViewById(R.id.ll_phone)
        etPhone = view.findViewById(R.id.et_phone)
        etEmail = view.findViewById(R.id.et_email)
        etCode = view.findViewById(R.id.et_code)
        tvGetCode = view.findViewById(R.id.tv_get_code)
        etPassword = view.findViewById(R.id.et_password)
        etAffirmPassword = view.findViewById(R.id.et_affirm_password)
        tvAffirm = view.findViewById(R.id.tv_affirm)
        tvTcp = view.findViewById(R.id.tv_tcp)

        initCodeSpannable()


        val builder = SpannableStringBuilder(tcpText)

        // SPAN_INCLUSIVE_EXCLUSIVE leaves the character at the end offset outside the span, so the
        // closing "》" is not clickable.
        builder.setSpan(serviceAgreementClick(this), 8, 21, SpannableStringBuilder.SPAN_INCLUSIVE_EXCLUSIVE)
        builder.setSpan(privacyPolicyClick(this), 23, 28, SpannableStringBuilder.SPAN_INCLUSIVE_EXCLUSIVE)
        // LinkMovementMethod is what lets ClickableSpan receive taps; without it the spans show
        // but onClick never fires.
        tvTcp.movementMethod = LinkMovementMethod.getInstance()
        tvTcp.text = builder

        rgLogin.setOnCheckedChangeListener(this)
        tvAffirm.setOnClickListener(this)
    }

    /**
     * Rebuilds the clickable "get code" text; countDown calls it again when the timer ends,
     * because writing plain strings into tvGetCode drops the span.
     */
    fun initCodeSpannable() {
        val builder = SpannableStringBuilder(getString(R.string.get_code))
        // The span covers offsets 0 to 5, so R.string.get_code must be at least five characters
        // long or setSpan throws.
        builder.setSpan(getCodeClick(this), 0, 5, SpannableStringBuilder.SPAN_INCLUSIVE_EXCLUSIVE)
        tvGetCode.movementMethod = LinkMovementMethod.getInstance()
        tvGetCode.text = builder
    }


    /**
     * Each of the three spans only forwards a fixed code to textClick: 0 here, 1 for the privacy
     * policy, 2 for the code request.
     */
    class serviceAgreementClick(private val textClickInterface: TextClickInterface) : ClickableSpan() {
        override fun onClick(widget: View) {
            textClickInterface.textClick(0)
        }
    }

    class privacyPolicyClick(private val textClickInterface: TextClickInterface) : ClickableSpan() {
        override fun onClick(widget: View) {
            textClickInterface.textClick(1)
        }
    }

    class getCodeClick(private val textClickInterface: TextClickInterface) : ClickableSpan() {
        override fun onClick(widget: View) {
            textClickInterface.textClick(2)
        }
    }

    override fun textClick(item: Int) {
        if (item == 0) {
            start(WebFragment().newInstance(0, 1, ""))
        } else if (item == 1) {
            start(WebFragment().newInstance(0, 0, ""))
        } else {
            // isCountingDown turns true only at the first tick, one COUNT_INTERVAL after countDown
            // starts.
            if (isCountingDown) {
                ToastUtil.showToastShort("還差 $remainingSeconds 秒可再次發送驗證碼")
                return
            }
            // Both branches check account, password and matching confirmation. Phone requests send
            // type 1 and email requests send type 2, each with the confirmed password.
            if (isHongkong) {
                if (etPhone.text.isBlank()) {
                    ToastUtil.showToastShort("請輸入賬號")
                    return
                }

                if (etPassword.text.isBlank()) {
                    ToastUtil.showToastShort("請輸入密碼")
                    return
                }

                if (etAffirmPassword.text.toString() != etPassword.text.toString()) {
                    ToastUtil.showToastShort("請確認密碼")
                    return
                }
                requestDialog.show()
                // The countdown starts when the request goes out and is not reset by
                // verifyCodeNewFailure.
                countDown()
                registerModel.verifyCode(etPhone.text.toString(), 1, etAffirmPassword.text.toString())
            } else {
                if (etEmail.text.isBlank()) {
                    ToastUtil.showToastShort("請輸入賬號")
                    return
                }

                if (etPassword.text.isBlank()) {
                    ToastUtil.showToastShort("請輸入密碼")
                    return
                }

                if (etAffirmPassword.text.toString() != etPassword.text.toString()) {
                    ToastUtil.showToastShort("請確認密碼")
                    return
                }
                requestDialog.show()
                countDown()
                registerModel.verifyCode(etEmail.text.toString(), 2, etAffirmPassword.text.toString())
            }
        }
    }


    fun countDown() {
        // Cancels an earlier tick so two Runnables never count down at once.
        if (runnable != null) {
            handler.removeCallbacks(runnable!!)
        }
        tvGetCode.text = "60s"
        // Local and captured by the closure, so each call starts a fresh count. Example: the first
        // tick shows "59s", and the sixtieth tick reaches 0 and restores the link.
        var remainingTime = 60
        runnable = object : Runnable {
            override fun run() {
                // Reposts itself before anything else. On the last tick, removeCallbacks below
                // cancels this same repost; if the two were swapped, the timer would never stop.
                handler.postDelayed(this, AppParamUtils.COUNT_INTERVAL)
                remainingTime--
                isCountingDown = true
                remainingSeconds = remainingTime
                if (remainingTime != 0) {
                    tvGetCode.text = "${remainingTime}s"
                } else {
                    isCountingDown = false
                    tvGetCode.text = getString(R.string.get_code)
                    initCodeSpannable()
                    handler.removeCallbacks(this)
                }
            }
        }

        handler.postDelayed(runnable!!, AppParamUtils.COUNT_INTERVAL)
    }


    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        // Only the field for the chosen mode is shown; the hidden one keeps whatever text was
        // typed.
        if (checkedId == rbHongKong.id) {
            isHongkong = true
            rbHongKong.isSelected = true
            rbOverseasCustomers.isSelected = false
            llPhone.visibility = View.VISIBLE
            etEmail.visibility = View.GONE
        } else {
            isHongkong = false
            rbHongKong.isSelected = false
            rbOverseasCustomers.isSelected = true
            llPhone.visibility = View.GONE
            etEmail.visibility = View.VISIBLE
        }
    }


    override fun onClick(v: View) {
        when (v.id) {
            // Same checks as the code request, plus username and code, in the order account,
            // password, username, confirmation, code; the first failure shows its toast and stops.
            R.id.tv_affirm -> {
                if (isHongkong) {
                    if (etPhone.text.isBlank()) {
                        ToastUtil.showToastShort("請輸入賬號")
                        return
                    }

                    if (etPassword.text.isBlank()) {
                        ToastUtil.showToastShort("請輸入密碼")
                        return
                    }

                    if (etUser.text.isBlank()) {
                        ToastUtil.showToastShort("請輸入用戶名")
                        return
                    }

                    if (etAffirmPassword.text.toString() != etPassword.text.toString()) {
                        ToastUtil.showToastShort("請確認密碼")
                        return
                    }

                    if (etCode.text.isBlank()) {
                        ToastUtil.showToastShort("請輸入驗證碼")
                        return
                    }
                    requestDialog.show()
                    // The confirmed password is sent, which equals etPassword after the check
                    // above.
                    registerModel.register(etUser.text.toString(), etPhone.text.toString(), etAffirmPassword.text.toString(), etCode.text.toString())
                } else {
                    if (etEmail.text.isBlank()) {
                        ToastUtil.showToastShort("請輸入賬號")
                        return
                    }

                    if (etPassword.text.isBlank()) {
                        ToastUtil.showToastShort("請輸入密碼")
                        return
                    }

                    if (etUser.text.isBlank()) {
                        ToastUtil.showToastShort("請輸入用戶名")
                        return
                    }

                    if (etAffirmPassword.text.toString() != etPassword.text.toString()) {
                        ToastUtil.showToastShort("請確認密碼")
                        return
                    }

                    if (etCode.text.isBlank()) {
                        ToastUtil.showToastShort("請輸入驗證碼")
                        return
                    }
                    requestDialog.show()
                    registerModel.register(etUser.text.toString(), etEmail.text.toString(), etAffirmPassword.text.toString(), etCode.text.toString())
                }

            }
        }
    }


    override fun registerSucceed() {
        requestDialog.dismiss()
        // Pushes the success screen and then pops this fragment, so the back stack no longer holds
        // the form.
        start(SucceedFragment().newInstance(0, 0, ""))

        ToastUtil.showToastShort("註冊成功")
        pop()
    }

    override fun registerFailure(failure: String) {
        requestDialog.dismiss()
        // The failure text from the model is not shown; only a fixed toast is.
        ToastUtil.showToastShort("註冊失敗")

    }

    /**
     * Closes the dialog opened in textClick; the countdown keeps running.
     */
    override fun verifyCodeNewSucceed() {
        requestDialog.dismiss()
        ToastUtil.showToastShort("發送成功")

    }

    override fun verifyCodeNewFailure(failure: String) {
        requestDialog.dismiss()
        ToastUtil.showToastShort("發送失敗")

    }

}
