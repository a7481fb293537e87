/*
 * Holds one detail record as mutable properties, nested as exp_detail in a wrapper that also
 * carries code and error. ExpDetailBean keeps its pictures in EvtImgListBean and its people as a
 * list of ApplicantBean. Every field has a default, so a value that is never filled in reads as 0,
 * 0.0 or null.
 */
package com.zalrono.wow2.module.alreadyBooking.bean

class BookDetailJsonBean {

    var code: Int = 0
    var exp_detail: ExpDetailBean? = null
    var error: Int = 0


    class ExpDetailBean {

        var tid: Int = 0
        var cat_id: Int = 0
        var cat_img: String? = null
        /**
         * Coordinates default to 0.0, so an unset position cannot be told apart from a real zero
         * value.
         */
        var cat_latitude: Double = 0.0
        var cat_longitude: Double = 0.0
        var cat_name: String? = null
        var cat_cname: String? = null
        var sc_id: Int = 0
        var sub_img: String? = null
        var sub_latitude: Double = 0.0
        var sub_longitude: Double = 0.0
        var sc_name: String? = null
        var sc_cname: String? = null
        var exp_id: Int = 0
        var name: String? = null
        var c_name: String? = null
        var desc: String? = null
        var cdesc: String? = null
        var bookwebsite: String? = null
        var latitude: Double = 0.0
        var longitude: Double = 0.0
        var shop_name: String? = null
        var cshop_name: String? = null
        var duration: String? = null
        var min_applicant: Int = 0
        var price: String? = null
        var location: String? = null
        var clocation: String? = null
        var remark: String? = null
        var cremark: String? = null
        var shop_details: String? = null
        var cshop_details: String? = null
        var terms: String? = null
        var cterms: String? = null
        var extra_1: String? = null
        var extra_2: String? = null
        var extra_3: String? = null
        var cextra_1: String? = null
        var cextra_2: String? = null
        var cextra_3: String? = null
        var handling_fee: String? = null
        /**
         * Stored apart from evt_img_list; nothing here keeps this count equal to the size of
         * img_url.
         */
        var evt_img_cnt: Int = 0
        var evt_img_list: EvtImgListBean? = null
        var update_time: Int = 0
        var apply_time: Int = 0
        var start_date: Int = 0

        var book_id: Int = 0
        var status: Int = 0
        var email: String? = null
        var event_id: Int = 0
        var appl_count: Int = 0

        /**
         * Null until assigned; appl_count is a separate field and is not checked against this
         * list's size.
         */
        var applicant: List<ApplicantBean>? = null

        class EvtImgListBean {

            var img_url: List<String>? = null
        }

        class ApplicantBean {

            var id: Int = 0
            var application_id: Int = 0
            var name: String? = null
            var gender: String? = null
            var age: Int = 0
            var type: String? = null
        }
    }
}
