/*
 * Parses a URL's query string into a name-to-value map. The private helper lowercases the whole
 * URL and returns the text after the last '?', or null when there is none. The public method
 * splits that text on '&' and then on '=' for each pair.
 */
package com.zalrono.wow2.utils

class UrlInterceptingUtils {
    //取得URL中"?"後面的參數字串，沒有參數時回傳null
    private fun TruncateUrlPage(strURL: String): String? {
        var strAllPage: String? = null
        // The whole URL is lowercased, so "?Name=Bob" comes back as the key "name" with the value
        // "bob".
        var strPageLowerCase = strURL.trim { it <= ' ' }.toLowerCase()

        var arrSplit: Array<String> =
            strPageLowerCase.split("[?]".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        if (strPageLowerCase.length > 1 && arrSplit.size > 1) {
            // Each pass overwrites the result, so only the segment after the last '?' is kept. For
            // example, "x?a=1?b=2" yields "b=2".
            for (i in 1 until arrSplit.size) {
                strAllPage = arrSplit[i]
            }
        }
        return strAllPage
    }

    fun urlSplit(URL: String): MutableMap<String, String> {
        var arrSplit: Array<String>

        //參數序列對應值
        val map = HashMap<String, String>()

        //每個參數的Name-Value對應值
        var arrSplitEqual: Array<String>

        //取得所有參數字串
        val strUrlParam = TruncateUrlPage(URL) ?: return map
        arrSplit = strUrlParam.split("[&]".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

        //解析每個參數的Name與Value，並保存於Map中
        for (i in 0 until arrSplit.size) {
            // Trailing empty pieces are dropped, so "a=" becomes ["a"] and is stored as "", while
            // "a=b=c" stores "b".
            arrSplitEqual = arrSplit[i].split("[=]".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

            //解析出Name-Value對，儲存到Map中
            //只有Name的參數以空字串保存，略過空項目
            if (arrSplitEqual.size > 1) {
                // A repeated name keeps whichever value comes last.
                map[arrSplitEqual[0]] = arrSplitEqual[1]
            } else {
                if (arrSplitEqual.isNotEmpty() && arrSplitEqual[0] != "") map[arrSplitEqual[0]] = ""
            }
        }

        return map
    }
}
