/*
 * Sends three POST requests through UrlRequest, each carrying AccountManager.userId, and passes
 * their outcomes to the two callback interfaces supplied at construction. getCpData parses its
 * reply with Gson into a CpDataJsonBean before handing it on. addCpList and delUserCp ignore the
 * reply body, show a short toast, then call the same change interface. Because both use that
 * interface, the receiver cannot tell from the callback alone which request finished. Nothing here
 * orders, queues or cancels the requests.
 */
package com.zalrono.wow2.module.discountsDetails.model

import com.google.gson.Gson
import com.zalrono.wow2.module.discountsDetails.bean.CpDataJsonBean
import com.zalrono.wow2.module.discountsDetails.interfaces.IChangeDiscountsCollectionInterface
import com.zalrono.wow2.module.discountsDetails.interfaces.IGetCpDataInterface
import com.zalrono.wow2.utils.AccountManager
import com.zalrono.wow2.utils.ToastUtil
import com.zalrono.wow2.utils.UrlRequest

class DiscountsDetailsModel(private val iGetCpDataInterface: IGetCpDataInterface, private val iChangeDiscountsCollectionInterface: IChangeDiscountsCollectionInterface) {

    /**
     * get_cp_data.php receives the user id under the key user, while the two list requests below
     * send it as uid.
     */
    fun getCpData(id: Int) {
        UrlRequest().url("get_cp_data.php")
                .param("user", AccountManager.userId)
                .param("id", id)
                .getDataFromUrlPost(object : UrlRequest.DataRequestResponse {
                    override fun onRequestSuccess(jsonData: String) {
                        // Only keys that match CpDataJsonBean property names are read; any extra
                        // keys in the reply are ignored.
                        val bean = Gson().fromJson(jsonData, CpDataJsonBean::class.java)
                        iGetCpDataInterface.getCpDataSucceed(bean)
                    }

                    override fun onRequestFailure(errMsg: String) {
                        iGetCpDataInterface.getCpDataFailure(errMsg)
                    }
                })
    }

    fun addCpList(cpid: Int) {
        UrlRequest().url("add_cp_list.php")
                .param("uid", AccountManager.userId)
                .param("cpid", cpid)
                .getDataFromUrlPost(object : UrlRequest.DataRequestResponse {
                    override fun onRequestSuccess(jsonData: String) {
                        // The toast is shown before the callback, so the user sees it whatever the
                        // receiver then does.
                        ToastUtil.showToastShort("收藏成功")
                        iChangeDiscountsCollectionInterface.changeDiscountsCollectionSucceed()
                    }

                    override fun onRequestFailure(errMsg: String) {
                        ToastUtil.showToastShort("收藏失敗")
                        iChangeDiscountsCollectionInterface.changeDiscountsCollectionFailure(errMsg)
                    }
                })
    }
    /**
     * Mirrors addCpList with a different endpoint and toast texts, and it reports through the same
     * success and failure methods.
     */
    fun delUserCp(cpid:Int){
        UrlRequest().url("del_user_cp.php")
                .param("uid", AccountManager.userId)
                .param("cpid",cpid)
                .getDataFromUrlPost(object :UrlRequest.DataRequestResponse{
                    override fun onRequestSuccess(jsonData: String) {
                        ToastUtil.showToastShort("刪除成功")
                        iChangeDiscountsCollectionInterface.changeDiscountsCollectionSucceed()
                    }

                    override fun onRequestFailure(errMsg: String) {
                        ToastUtil.showToastShort("刪除失敗")
                        iChangeDiscountsCollectionInterface.changeDiscountsCollectionFailure(errMsg)
                    }
                })
    }
}
