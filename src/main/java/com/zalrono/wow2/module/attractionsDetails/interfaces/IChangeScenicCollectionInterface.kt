/*
 * Callbacks reporting whether a scenic collection change succeeded, or failed with a message.
 */
package com.zalrono.wow2.module.attractionsDetails.interfaces

interface IChangeScenicCollectionInterface {
    fun changeScenicCollectionSucceed()
    fun changeScenicCollectionFailure(failure: String)
}
