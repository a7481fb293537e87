/*
 * Shows a booking number with a pay button and hands a fragment result back to the fragment that
 * started it. The pay button maps the billing call's true or false to 1 or 3. The toolbar arrow
 * and the back key both go through onBackPressedSupport and give 2. Every path ends in finish,
 * which sets the result and then pops.
 */
package com.zalrono.wow2.module.pay.view

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.zalrono.wow2.R
import com.zalrono.wow2.module.pay.billing.BillingStandIn

import me.yokeyword.fragmentation.SupportFragment

/** Pays booking "bookId"; the starter gets "payStatusCode": 1 paid, 2 cancelled, 3 failed. */
class PaymentFragment : SupportFragment() {

    /**
     * newInstance is an instance method, so callers write PaymentFragment().newInstance(id) and
     * get a second fragment that holds the id.
     */
    fun newInstance(bookId: Int): PaymentFragment {
        val bundle = Bundle()
        bundle.putInt("bookId", bookId)
        val fragment = PaymentFragment()
        fragment.arguments = bundle
        return fragment
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_payment, container, false)
        val bookId = arguments!!.getInt("bookId")
        view.findViewById<Toolbar>(R.id.tab_layout).setNavigationOnClickListener { onBackPressedSupport() }
        view.findViewById<TextView>(R.id.tv_book_id).text = "預約編號：$bookId"
        view.findViewById<View>(R.id.bt_pay).setOnClickListener { finish(if (BillingStandIn.pay(bookId)) 1 else 3) }
        return view
    }

    override fun onBackPressedSupport(): Boolean {
        finish(2)
        return true
    }

    private fun finish(payStatusCode: Int) {
        // The result is set before pop so that it is in place when the starter comes back.
        setFragmentResult(Activity.RESULT_OK, Bundle().apply { putInt("payStatusCode", payStatusCode) })
        pop()
    }
}
