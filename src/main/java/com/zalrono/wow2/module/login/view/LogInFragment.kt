/*
 * Login screen: a radio group switches between a phone field and an email field, and the confirm
 * button checks the shown field and the password before handing them to LoginModel. The fragment
 * is its own IMbLoginInterface, so the model's callbacks close the progress dialog, show a toast
 * and, on success, store the password, may send the Firebase token and pop the screen. Views are
 * bound in onCreateView, while the model and dialog are created in onLazyInitView.
 */
package com.zalrono.wow2.module.login.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat

import com.zalrono.wow2.R
import com.zalrono.wow2.module.forget.view.ForgetFragment
import com.zalrono.wow2.module.login.bean.MbLoginJsonBean
import com.zalrono.wow2.module.login.interfaces.IMbLoginInterface
import com.zalrono.wow2.module.login.model.LoginModel
import com.zalrono.wow2.module.register.view.RegisterFragment
import com.zalrono.wow2.service.FirebaseSendModel
import com.zalrono.wow2.utils.AccountManager
import com.zalrono.wow2.utils.RequestDialog
import com.zalrono.wow2.utils.ToastUtil

import me.yokeyword.fragmentation.SupportFragment

class LogInFragment : SupportFragment(),RadioGroup.OnCheckedChangeListener, View.OnClickListener , IMbLoginInterface{
    private lateinit var rgLogin: RadioGroup
    private lateinit var rbHongKong: RadioButton
    private lateinit var rbOverseasCustomers: RadioButton
    private lateinit var llPhone: LinearLayoutCompat
    private var isHongkong=true
    private lateinit var etPhone: EditText
    private lateinit var etEmail: EditText
    private lateinit var etPassword: EditText
    private lateinit var tvRegisteredAccount: AppCompatTextView
    private lateinit var tvForgetPassword: AppCompatTextView
    private lateinit var tvAffirm: AppCompatTextView
    private lateinit var loginModel: LoginModel
    private lateinit var requestDialog: RequestDialog


    /**
     * Instance method, so callers build a throwaway LogInFragment to call it; the number stored
     * here is read back in onCreateView.
     */
    fun newInstance(number: Int): LogInFragment {
        val args = Bundle()
        args.putInt("number", number)
        val fragment = LogInFragment()
        fragment.arguments = args
        return fragment
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_login, container, false)
        // Requires arguments set by newInstance; a fragment created without them throws here.
        val arguments = arguments!!
        val number = arguments.getInt("number")

        // With number 0 this starts a new instance built with 1 and then calls pop(); that new
        // instance reads 1 and skips this branch, so the chain stops after one step.
        if (number == 0) {
            //	添加FRAGMENT
            start(
                LogInFragment().newInstance(1)
            )
            pop()
        }
        initView(view)
        return view
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // onClick uses loginModel and requestDialog, so a tap before this runs would hit
        // uninitialized lateinit fields.
        loginModel = LoginModel(this)
        requestDialog= RequestDialog(context!!)
    }



    fun initView(view: View) {
        rgLogin = view.findViewById(R.id.rg_login)
        rbHongKong = view.findViewById(R.id.rb_hong_kong_users)
        rbOverseasCustomers = view.findViewById(R.id.rb_overseas_customers)
        // Matches the default isHongkong = true; onCheckedChanged keeps the selected state of both
        // buttons in step with the checked one.
        rbHongKong.isSelected=true
        llPhone = view.findViewById(R.id.ll_phone)
        etPhone = view.findViewById(R.id.et_phone)
        etEmail = view.findViewById(R.id.et_email)
        etPassword = view.findViewById(R.id.et_password)
        tvRegisteredAccount = view.findViewById(R.id.tv_registered_account)
        tvForgetPassword = view.findViewById(R.id.tv_forget_password)
        tvAffirm = view.findViewById(R.id.tv_affirm)
        rgLogin.setOnCheckedChangeListener(this)
        tvRegisteredAccount.setOnClickListener(this)
        tvForgetPassword.setOnClickListener(this)
        tvAffirm.setOnClickListener(this)
    }

    /**
     * Any id other than the Hong Kong button counts as overseas, which shows the email field and
     * hides the phone row.
     */
    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        if(checkedId==rbHongKong.id){
            isHongkong=true
            rbHongKong.isSelected=true
            rbOverseasCustomers.isSelected=false
            llPhone.visibility=View.VISIBLE
            etEmail.visibility=View.GONE
        }else{
            isHongkong=false
            rbHongKong.isSelected=false
            rbOverseasCustomers.isSelected=true
            llPhone.visibility=View.GONE
            etEmail.visibility=View.VISIBLE
        }
    }

    override fun onClick(v: View) {
        when(v.id){
            R.id.tv_affirm -> {
                // Only the field visible for the current mode is checked and sent as the user.
                // isBlank rejects empty or whitespace-only input, but accepted text is sent
                // untrimmed, so " 123 " goes out with its spaces.
                if(isHongkong){
                    if(etPhone.text.toString().isBlank()){
                        ToastUtil.showToastShort("請輸入賬號")
                    }else{
                        if(etPassword.text.toString().isBlank()){
                            ToastUtil.showToastShort("請輸入密碼")
                        }else{
                            // Shown before the request; mbLoginSucceed and mbLoginFailure both
                            // dismiss it.
                            requestDialog.show()
                            loginModel.mbLogin(etPhone.text.toString(),etPassword.text.toString())
                        }
                    }

                }else{
                    if(etEmail.text.toString().isBlank()){
                        ToastUtil.showToastShort("請輸入賬號")
                    }else{
                        if(etPassword.text.toString().isBlank()){
                            ToastUtil.showToastShort("請輸入密碼")
                        }else{
                            requestDialog.show()
                            loginModel.mbLogin(etEmail.text.toString(),etPassword.text.toString())
                        }
                    }

                }
            }
            R.id.tv_forget_password -> {
                //  Forget the password
                start(
                    ForgetFragment().newInstance(0)
                )
            }
            R.id.tv_registered_account -> {
                //	Create user account
                start(
                    RegisterFragment().newInstance(0)
                )
            }
        }
    }

    override fun mbLoginSucceed(data: MbLoginJsonBean) {
        // LoginModel calls setSignState(true) just before this callback; the token is only sent
        // when firebaseToken is neither null nor blank.
        if (AccountManager.isSignIn()&&!AccountManager.firebaseToken.isNullOrBlank()) {
            FirebaseSendModel().sendToken(AccountManager.firebaseToken!!)
        }
        // Read from the field when the reply arrives, so an edit made during the request is what
        // gets stored.
        AccountManager.password=etPassword.text.toString()
        requestDialog.dismiss()
        ToastUtil.showToastShort("登陸成功")
        pop()

    }

    override fun mbLoginFailure(failure: String) {
        requestDialog.dismiss()
        // The text may be a request error or, from LoginModel, the toString of a JSON parse
        // exception.
        ToastUtil.showToastShort(failure)
    }

}
