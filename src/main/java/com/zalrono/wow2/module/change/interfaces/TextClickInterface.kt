/*
 * Callback through which a clickable text span reports a tap to the screen that owns it.
 */
package com.zalrono.wow2.module.change.interfaces

interface TextClickInterface {

    /**
     * 點擊事件
     */
    fun textClick(item: Int)
}
