/*
 * Holds the version reply that Gson fills from the server's JSON.
 */
package com.zalrono.wow2.module.splash.bean

class AppVersionJsonBean  {

    var code =0
    var android:String? = null
    var ios:String? = null
    var error:Int = 0
}
