/*
 * Holds the app's shared constants: request parameter names, type codes, paging size, countdown
 * timings, media URLs, HTTP status values and terms text. Most are vars with private setters, so
 * other code can only read them, and nothing here reassigns them. Values are fixed once, when the
 * object initializes from top to bottom.
 */
package com.zalrono.wow2.utils

object AppParamUtils {

    var PREF_NAME = "Chunwo"
        private set
    var KEY_User_Id = "uid"
        private set
    var KEY_User = "user"
        private set
    var KEY_Name = "name"
        private set
    var KEY_EMAIL = "email_phone"
        private set
    var KEY_OLD_PASSWORD = "old_pwd"
        private set
    var KEY_PASSWORD = "pwd"
        private set
    var KEY_FACEBOOK_ID = "facebook_id"
        private set
    var KEY_WECHAT_ID = "wechat_id"
        private set
    var KEY_User_Detail = "user_detail"
        private set
    var KEY_Token = "token"
        private set
    var KEY_Master = "master_version"
        private set
    var KEY_Page = "page"
        private set
    var KEY_Size = "size"
        private set
    var KEY_SC_ID = "sc_id"
        private set
    var KEY_Size_Int = 20
        private set
    /**
     * Computed once at init from KEY_Size_Int, so it holds "20".
     */
    var KEY_Size_Value = KEY_Size_Int.toString()
        private set
    var KEY_Code = "code"
        private set
    var KEY_Type = "type"
        private set
    var KEY_Parm = "parm"
        private set
    var KEY_CAT_ID = "cat_id"
        private set
    var KEY_Tp_Id = "tpid"
        private set
    var KEY_Cp_Id = "cpid"
        private set
    var KEY_Id = "id"
        private set
    var KEY_Tp__Id = "tp_id"
        private set
    var KEY_VALUE = "value"
        private set
    var TYPE_CP = "cp"
        private set
    var TYPE_TP = "tp"
        private set
    var TYPE_BK = "bk"
        private set
    /**
     * Unlike the keys above, KEY_SUBCAT_ID, KEY_JSON and KEY_BOOKID have public setters and can be
     * changed from outside.
     */
    var KEY_SUBCAT_ID = "subcat_id"
    var KEY_JSON = "application"
    private var is_Login = false
    var  KEY_BOOKID = "bookid"
    /**
     * Both values are in milliseconds, so 60 000 / 1 000 gives 60 intervals.
     */
    var COUNT_TOTAL: Long = 60 * 1000  // 60 Second
        private set
    var COUNT_INTERVAL: Long = 1000 // 1 Second
        private set
    /**
     * A wow.base_url JVM system property overrides the built-in default when it is set.
     * ImageLoader prefixes every image path with this value.
     */
    var base_url =      System.getProperty("wow.base_url") ?: "http://media.example/wow_media/"
        private set
    /**
     * Built once from base_url at init, so it is whichever base was chosen, followed by img/.
     */
    var img_Folder =  base_url+"img/"
        private set
    var HTTP_SUCCESS = 200
        private set
    var HTTP_TOKEN_FAILED = 410
        private set
    var HTTP_ERROR = 400
        private set
    var HTTP_404 = 404
        private set
    /**
     * Hard-coded rather than built from base_url, so the system property does not change it. The
     * string ends with an id= parameter that still needs a value.
     */
    var QR_URL =  "http://media.example/wow_media/qr/app.php?id="
        private set

    /**
     * One HTML paragraph whose items are joined by spaces and full-width dot marks, with no
     * line-break tags.
     */
    var TERM_CONDITION = "<p>Terms and Conditions:\u0003" +
            " ．Cannot be used in conjunction with other offers" +
            " ．Wow is not responsible for any of the products/services" +
            " ．All disputes are subject to the final decision of merchants companies" +
            " ．One coupon for 1 person only" +
            " ．This coupon could not be photocopied</p>"
        private set
}
