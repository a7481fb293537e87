/*
 * Callback that receives an int item when text is clicked.
 */
package com.zalrono.wow2.module.register.interfaces

interface TextClickInterface {
    fun textClick(item: Int)
}
