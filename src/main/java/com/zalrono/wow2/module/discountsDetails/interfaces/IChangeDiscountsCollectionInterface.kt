/*
 * Callback pair through which DiscountsDetailsModel reports an add or delete outcome.
 */
package com.zalrono.wow2.module.discountsDetails.interfaces

interface IChangeDiscountsCollectionInterface {
    fun changeDiscountsCollectionFailure(failure:String)
    fun changeDiscountsCollectionSucceed()
}
