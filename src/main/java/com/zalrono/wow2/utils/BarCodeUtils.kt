/*
 * Draws a CODE_128 barcode as a bitmap. ZXing encodes the contents into a BitMatrix, each module
 * becomes an opaque black or white pixel, and the pixel array is copied into a new ARGB_8888
 * bitmap.
 */
package com.zalrono.wow2.utils

import android.graphics.Bitmap

import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import com.google.zxing.WriterException
import com.google.zxing.common.BitMatrix

object BarCodeUtils {
    private val barcodeFormat = BarcodeFormat.CODE_128
    fun createBarcode(contents: String?, desiredWidth: Int, desiredHeight: Int): Bitmap {
        val writer = MultiFormatWriter()
        var bitMatrix: BitMatrix? = null
        try {
            bitMatrix = writer.encode(contents, barcodeFormat, desiredWidth, desiredHeight)
        } catch (e: WriterException) {
            e.printStackTrace()
        }

        // The sizes come from the matrix, not from the requested values, and are 0 when encoding
        // threw.
        val width = bitMatrix?.width ?: 0
        val height = bitMatrix?.height ?: 0
        val pixels = IntArray(width * height)
        for (y in 0 until height) {
            // Pixels are indexed row by row: with width 300, pixel (5, 2) lands at 2*300+5 = 605.
            val offset = y * width
            for (x in 0 until width) {
                pixels[offset + x] = if (bitMatrix!!.get(x, y))
                    black
                else
                    WHITE
            }
        }
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height)
        return bitmap
    }
    /**
     * As ARGB ints, -0x1 is 0xFFFFFFFF and -0x1000000 is 0xFF000000, both fully opaque.
     */
    private val WHITE = -0x1
    private val black = -0x1000000

}
