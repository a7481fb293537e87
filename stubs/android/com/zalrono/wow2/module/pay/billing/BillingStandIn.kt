// Stand-in for a payment / billing service, which this host cannot have: it always answers unpaid.
package com.zalrono.wow2.module.pay.billing

object BillingStandIn {
    /** Only tests set this. */
    var paid = false

    fun pay(bookId: Int): Boolean = paid
}
