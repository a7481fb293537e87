/*
 * Sends three POST requests about a scenic spot, each carrying the current AccountManager.userId,
 * and passes the results to the two callback interfaces given at construction. getTpData parses
 * the reply into TpDataJsonBean and hands it to the data callback. addTpList and delUserTp ignore
 * the reply body, show a short toast and report to the shared collection callback. Because adding
 * and deleting call the same succeed and failure methods, a listener cannot tell from the callback
 * alone which action finished.
 */
package com.zalrono.wow2.module.attractionsDetails.model

import com.google.gson.Gson
import com.zalrono.wow2.module.attractionsDetails.bean.TpDataJsonBean
import com.zalrono.wow2.module.attractionsDetails.interfaces.IChangeScenicCollectionInterface
import com.zalrono.wow2.module.attractionsDetails.interfaces.IGetTpDataInterface
import com.zalrono.wow2.utils.AccountManager
import com.zalrono.wow2.utils.ToastUtil
import com.zalrono.wow2.utils.UrlRequest

class AttractionsDetailsModel(
    private val iGetTpDataInterface: IGetTpDataInterface,
    private val iChangeScenicCollectionInterface: IChangeScenicCollectionInterface
) {

    fun getTpData(id: Int) {
        UrlRequest().url("get_tp_data.php")
                .param("user", AccountManager.userId)
                .param("id", id)
                .getDataFromUrlPost(object : UrlRequest.DataRequestResponse {
                    override fun onRequestSuccess(jsonData: String) {
                        // Parsing runs inside the success handler, so malformed JSON throws a Gson
                        // exception from here instead of reaching getTpDataFailure.
                        val bean = Gson().fromJson(jsonData, TpDataJsonBean::class.java)
                        iGetTpDataInterface.getTpDataSucceed(bean)
                    }

                    override fun onRequestFailure(errMsg: String) {
                        iGetTpDataInterface.getTpDataFailure(errMsg)
                    }

                })
    }

    fun addTpList(tpid: Int) {
        UrlRequest().url("add_tp_list.php")
                .param("uid", AccountManager.userId)
                .param("tpid", tpid)
                .getDataFromUrlPost(object : UrlRequest.DataRequestResponse {
                    // jsonData is never read, so any reply the request layer treats as a success
                    // counts as a successful add.
                    override fun onRequestSuccess(jsonData: String) {
                        ToastUtil.showToastShort("收藏成功")
                        iChangeScenicCollectionInterface.changeScenicCollectionSucceed()
                    }

                    override fun onRequestFailure(errMsg: String) {
                        ToastUtil.showToastShort("收藏失敗")
                        iChangeScenicCollectionInterface.changeScenicCollectionFailure(errMsg)

                    }

                })
    }

    /**
     * Mirrors addTpList, using the same uid and tpid keys, but against del_user_tp.php.
     */
    fun delUserTp(tpid: Int) {
        UrlRequest().url("del_user_tp.php")
                .param("uid", AccountManager.userId)
                .param("tpid", tpid)
                .getDataFromUrlPost(object : UrlRequest.DataRequestResponse {
                    override fun onRequestSuccess(jsonData: String) {
                        ToastUtil.showToastShort("刪除成功")
                        iChangeScenicCollectionInterface.changeScenicCollectionSucceed()
                    }

                    override fun onRequestFailure(errMsg: String) {
                        // The raw errMsg is still passed on after the fixed toast, so the listener
                        // can show or log the detailed reason.
                        ToastUtil.showToastShort("刪除失敗")
                        iChangeScenicCollectionInterface.changeScenicCollectionFailure(errMsg)

                    }

                })
    }
}
