/*
 * Receives the index of a tapped text span, which here is always 0.
 */
package com.zalrono.wow2.module.bookingAffirm.interfaces

interface TextClickInterface {
    fun textClick(item: Int)
}
