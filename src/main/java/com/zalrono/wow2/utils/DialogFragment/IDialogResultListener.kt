/*
 * Callback contract that hands a value of type T back to a listener.
 */
package com.zalrono.wow2.utils.DialogFragment

interface IDialogResultListener<T> {
    fun onDataResult(result: T)
}
