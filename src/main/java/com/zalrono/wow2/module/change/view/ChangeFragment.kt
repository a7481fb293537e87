/*
 * Sets a new password in one of two modes picked by the "type" argument. Type 0 is the reset path
 * after code verification: the old-password field and the forget link are hidden, and resetPwd is
 * called with the code and user arguments. Type 1 asks for the old password and calls changePwd.
 * An instance opened with form 0 at once starts a copy of itself with form 1 and pops itself, so
 * the input is handled by the form-1 copy. The confirm button checks the fields and calls
 * ChangeModel, which reports back through mbLoginSucceed or mbLoginFailure. The forget link
 * reaches ForgetFragment through textClick.
 */
package com.zalrono.wow2.module.change.view

import android.os.Bundle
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
import com.zalrono.wow2.module.change.interfaces.TextClickInterface
import com.zalrono.wow2.module.change.model.ChangeModel
import com.zalrono.wow2.module.forget.view.CodeFragment
import com.zalrono.wow2.module.forget.view.ForgetFragment
import com.zalrono.wow2.module.login.bean.MbLoginJsonBean
import com.zalrono.wow2.module.login.interfaces.IMbLoginInterface
import com.zalrono.wow2.module.succeed.view.SucceedFragment
import com.zalrono.wow2.service.FirebaseSendModel
import com.zalrono.wow2.utils.AccountManager
import com.zalrono.wow2.utils.ToastUtil

import me.yokeyword.fragmentation.ISupportFragment
import me.yokeyword.fragmentation.SupportFragment

class ChangeFragment : SupportFragment(), View.OnClickListener, TextClickInterface,
    IMbLoginInterface {
    /**
     * 0 marks the first entry, which relaunches itself. 1 marks the instance that stays on screen.
     */
    private var form: Int = 0
    private var typeInt: Int = 0

    private lateinit var etPassword: EditText
    private lateinit var etNewPassword: EditText
    private lateinit var etAffirmPassword: EditText
    private lateinit var tvForget: AppCompatTextView
    private lateinit var tvAffirm: AppCompatTextView
    /**
     * Assigned in onLazyInitView rather than onCreateView; onClick depends on that having already
     * run.
     */
    private lateinit var changeModel: ChangeModel

    companion object {
        /**
         * code and user are stored only when type is 0. For example, newInstance(1, 0, "x", "y")
         * stores only type and form, so reading "code" later returns null.
         */
        fun newInstance(type: Int, form: Int, code: String?, user: String?): ChangeFragment {
            val args = Bundle()
            args.putInt("type", type) // check 0的話是忘記密碼進來，1是原始修改密碼進來
            args.putInt("form", form) // 因為進入忘記密碼需要先驗證，所以這用form來做處理
            if (type == 0) {
                args.putString("code", code) // 驗證碼
                args.putString("user", user) // 需要驗證的帳號
            }
            val fragment = ChangeFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_change_password, container, false)
        // arguments!! throws if the fragment was not built with newInstance.
        arguments!!.run {
            typeInt = getInt("type") // check 0的話是忘記密碼進來，1是原始修改密碼進來
            form = getInt("form") // 因為進入忘記密碼需要先驗證，所以這用form來做處理
            // Example: type 0, form 0 calls start(newInstance(0, 1, code, user)) and then pop().
            // The new instance reads form 1 and skips this block, which stops the relaunch from
            // looping.
            if (form == 0) {
                if (typeInt == 1) {
                    start(newInstance(typeInt, 1, null, null))
                } else {
                    start(newInstance(typeInt, 1, getString("code"), getString("user")))
                }
                pop()
            }
        }
        // Runs even for a form-0 instance that has just popped itself.
        initView(view)
        return view
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        changeModel = ChangeModel(this)
    }

    /**
     * 初始化控制元件
     */
    fun initView(view: View) {
        etPassword = view.findViewById(R.id.et_password)
        tvForget = view.findViewById(R.id.tv_forget)

// check 0的話是忘記密碼進來，1是原始修改密碼進來
        if (typeInt == 0) {
            // The reset path needs no old password, so its field and the forget link are hidden.
            etPassword.visibility = View.GONE
            tvForget.visibility = View.GONE
        } // 把不必要隱藏
        etNewPassword = view.findViewById(R.id.et_new_password)
        etAffirmPassword = view.findViewById(R.id.et_affirm_password)
        // Only characters 0 up to 4 (end exclusive) of the string are clickable. A string shorter
        // than 4 characters would make setSpan throw.
        val spannableString = SpannableStringBuilder(getString(R.string.forget_password))
        spannableString.setSpan(
            tvForgetClick(this),
            0,
            4,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // Without LinkMovementMethod, the ClickableSpan would not receive taps.
        tvForget.movementMethod = LinkMovementMethod.getInstance()
        tvForget.text = spannableString

        tvAffirm = view.findViewById(R.id.tv_affirm)
        tvAffirm.setOnClickListener(this)
    }

    /**
     * item is ignored. Every tap opens ForgetFragment with 0.
     */
    override fun textClick(item: Int) {

// 標題下方Textview點擊事件(原始和忘記頁面連接)
        start(ForgetFragment().newInstance(0))
    }

    /**
     *標題下方Textview
     */
    class tvForgetClick(private val textClickInterface: TextClickInterface) : ClickableSpan() {
        /**
         * @tag 標題下方Textview
         */
        override fun onClick(v: View) {
            textClickInterface.textClick(0)
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_affirm -> {
// 送出
                if (typeInt == 0) {
// check 0的話是忘記密碼進來，1是原始修改密碼進來
                    when {
                        // The reset path checks only the confirm field and whether it matches. A
                        // blank new password with a non-blank confirm still fails the match, for
                        // example "" against "a" shows the mismatch toast. The user and code
                        // arguments are force-unwrapped, so they must have been stored by
                        // newInstance with type 0.
                        etAffirmPassword.text.isBlank() -> {
                            ToastUtil.showToastShort("請確認密碼")
                        }
                        etAffirmPassword.text.toString() != etNewPassword.text.toString() -> {
                            ToastUtil.showToastShort("新密碼不相同")
                        }
                        else -> changeModel.resetPwd(
                            arguments!!.getString("user")!!,
                            arguments!!.getString("code")!!,
                            etAffirmPassword.text.toString()
                        )
                    }
                } else
                    when {
                        // Checks run in order and only the first failing one shows a toast. The
                        // confirm text is sent as the new password, and it equals the new-password
                        // text once all checks pass.
                        etPassword.text.isBlank() -> {
                            ToastUtil.showToastShort("請輸入密碼")
                        }
                        etNewPassword.text.isBlank() -> {
                            ToastUtil.showToastShort("請輸入新密碼")
                        }
                        etAffirmPassword.text.isBlank() -> {
                            ToastUtil.showToastShort("請確認密碼")
                        }
                        etAffirmPassword.text.toString() != etNewPassword.text.toString() -> {
                            ToastUtil.showToastShort("新密碼不相同")
                        }
                        else -> changeModel.changePwd(
                            etPassword.text.toString(),
                            etAffirmPassword.text.toString()
                        )
                    }
            }
        }
    }

    /**
     * Shared success handler for both changePwd and resetPwd.
     */
    override fun mbLoginSucceed(data: MbLoginJsonBean) {
        // 推送用
        if (AccountManager.isSignIn()) {
            // The Firebase token is resent only while signed in. changePwd sets the sign state to
            // true before this runs; the reset path relies on whatever state was stored before.
            if (!AccountManager.firebaseToken.isNullOrBlank())
                FirebaseSendModel().sendToken(AccountManager.firebaseToken!!)
        }
        ToastUtil.showToastShort("修改成功")
        // The stored account is cleared after the token has been sent.
        AccountManager.logoutWithClear()
        if (typeInt == 0) {
            // In the reset flow, the Fragmentation popTo with true also removes CodeFragment and
            // ForgetFragment themselves from the stack.
            popTo(CodeFragment::class.java, true)
            popTo(ForgetFragment::class.java, true)
        }
        // startWithPop swaps this screen for the success screen.
        startWithPop(SucceedFragment().newInstance(0,1,""))
    }

    override fun mbLoginFailure(failure: String) {
        // The server message is dropped and a fixed toast is shown.
        ToastUtil.showToastShort("修改失敗")
    }
}
