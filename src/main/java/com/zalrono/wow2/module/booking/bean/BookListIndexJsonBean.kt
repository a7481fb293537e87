/*
 * Plain holder for a category index reply: each entry gives a category's id, image, name and item
 * total.
 */
package com.zalrono.wow2.module.booking.bean

/** Reply of get_book_list_index.php and get_usr_cp_subcat_index.php. */
class BookListIndexJsonBean {
    var code: Int = 0
    var error: Int = 0
    var list: List<ListBean>? = null

    class ListBean {
        var cat_id: Int = 0
        var cat_img: String? = null
        var cat_cname: String? = null
        var total: Int = 0
    }
}
