/*
 * Rounds to two decimals, half up, from the double's decimal string, so 2.345 becomes 2.35.
 */
package com.zalrono.wow2.utils

import java.math.BigDecimal
import java.math.RoundingMode

object DoubleToBigDecimal {
    fun formatDouble(value: Double): Double {
        val valueBig = BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP)
        return valueBig.toDouble()
    }
}
