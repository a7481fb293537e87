/*
 * Single callback that reports a click on an item identified by an integer.
 */
package com.zalrono.wow2.module.forget.interfaces

interface TextClickInterface {
    fun textClick(item:Int)
}
