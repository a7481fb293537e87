/*
 * Collects the account for password recovery. A radio group switches between a Hong Kong phone
 * field and an email field, and the confirm button opens CodeFragment with the chosen value.
 * onCheckedChanged keeps isHongkong in step with the visible field, and onClick reads that flag to
 * decide which field to check and which type to send. The number argument decides whether
 * onCreateView shows this instance directly or swaps it for a fresh one.
 */
package com.zalrono.wow2.module.forget.view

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
import com.zalrono.wow2.utils.ToastUtil

import me.yokeyword.fragmentation.SupportFragment

class ForgetFragment : SupportFragment(), RadioGroup.OnCheckedChangeListener ,View.OnClickListener{

    /**
     * Set to 0 for a phone number and 1 for an email, matching the typeInt check in CodeFragment.
     */
    private var  type  = 0
    /**
     * Starts as true to match the Hong Kong button being selected in initView, so the phone field
     * is used until the other option is checked.
     */
    private var isHongkong = true


    private lateinit var rgLogin: RadioGroup
    private lateinit var  rbHongKong : RadioButton
    private lateinit var  rbOverseasCustomers: RadioButton
    private lateinit var llPhone:LinearLayoutCompat
    private lateinit var etPhone : EditText
    private lateinit var etEmail : EditText
    private lateinit var tvAffirm : AppCompatTextView
    private var user : String =""
    fun newInstance(number:Int):ForgetFragment{
        val args = Bundle()
        args.putInt("number",number)
        val fragment = ForgetFragment()
        fragment.arguments = args
        return fragment
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view =  inflater.inflate(R.layout.fragment_forget_password, container, false)

        val num = arguments!!.getInt("number")
        if (num == 0){
            // With number 0, a new instance with number 1 is started and this one is popped. The
            // new instance then takes the else branch, so the swap happens only once.
            start(ForgetFragment().newInstance(1))
            pop()
            initView(view)
        }else{
            initView(view)
        }


        return view
    }
    fun initView(view : View){
        rgLogin = view.findViewById(R.id.rg_forget)
        rbHongKong = view.findViewById(R.id.rb_hong_kong_users)
        rbOverseasCustomers = view.findViewById(R.id.rb_overseas_customers)
        // isSelected sets only the view's selected state, which is separate from the RadioGroup's
        // checked state.
        rbHongKong.isSelected = true
        llPhone = view.findViewById(R.id.ll_phone)
        etPhone = view.findViewById(R.id.et_phone)
        etEmail = view.findViewById(R.id.et_email)

        tvAffirm = view.findViewById(R.id.tv_affirm)


        rgLogin.setOnCheckedChangeListener(this)
        tvAffirm.setOnClickListener(this)
    }

    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        // Any checked id other than the Hong Kong button counts as overseas and shows the email
        // field instead.
        if(checkedId == rbHongKong.id){
            isHongkong = true
            rbHongKong.isSelected = true
            rbOverseasCustomers.isSelected = false
            llPhone.visibility = View.VISIBLE
            etEmail.visibility = View.GONE
        }else{
            isHongkong = false
            rbHongKong.isSelected = false
            rbOverseasCustomers.isSelected = true
            llPhone.visibility = View.GONE
            etEmail.visibility = View.VISIBLE
        }
    }

    override fun onClick(view: View) {
        when(view.id){
            R.id.tv_affirm -> {
                if (isHongkong){
                    // A blank field shows a toast and returns before type or user is changed.
                    if (etPhone.text.toString().isBlank()){
                        ToastUtil.showToastShort("請輸入賬號")
                        return
                    }else{
                        type = 0
                        user = etPhone.text.toString()
                    }
                }else{
                    if (etEmail.text.toString().isBlank()){
                        ToastUtil.showToastShort("請輸入賬號")
                        return
                    }else{
                        type = 1
                        user = etEmail.text.toString()
                    }
                }

                // id here is the fragment's own id property, and it is passed on as CodeFragment's
                // userId argument.
                start(CodeFragment().newInstance(type,user,id))

            }
        }
    }
}
