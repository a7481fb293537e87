/*
 * Callback through which clickable text spans report the link that was tapped.
 */
package com.zalrono.wow2.module.succeed.interfaces

interface TextClickInterface {
    fun textClick(item: Int)
}
