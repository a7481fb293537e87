/*
 * Shows the signed-in user's avatar and nickname and handles the account actions: changing the
 * password, opening messages, logging out and replacing the avatar. A click on the avatar opens
 * SelectImageDialog, whose listeners store a Uri and a File in this fragment. A picture result
 * then arrives in onActivityResult, where a file path is resolved, the file is compressed with
 * Compressor and sent to MyModel.apiAvatar. The model reports back through upImageSuccess or
 * upImageFailure, and success redraws the profile from AccountManager.userDetails.
 */
package com.zalrono.wow2.module.main.view

import android.app.Activity.RESULT_OK
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView

import com.google.gson.Gson
import com.zalrono.wow2.R
import com.zalrono.wow2.module.change.view.ChangeFragment
import com.zalrono.wow2.module.login.bean.MbLoginJsonBean
import com.zalrono.wow2.module.login.view.LogInFragment
import com.zalrono.wow2.module.main.dialog.QuitDialog
import com.zalrono.wow2.module.main.dialog.SelectImageDialog
import com.zalrono.wow2.module.main.interfaces.IUpImageInterface
import com.zalrono.wow2.module.main.model.MyModel
import com.zalrono.wow2.module.message.view.MessageFragment
import com.zalrono.wow2.utils.AccountManager
import com.zalrono.wow2.utils.DialogFragment.IDialogResultListener
import com.zalrono.wow2.utils.GetPhotoFromPhotoAlbum
import com.zalrono.wow2.utils.ImageLoader
import com.zalrono.wow2.utils.ToastUtil

import de.hdodenhof.circleimageview.CircleImageView

import id.zelory.compressor.Compressor

import java.io.File
import java.io.IOException

class MyFragment : BaseMainFragment(), View.OnClickListener, QuitDialog.QuitDilogInterface, IUpImageInterface {

    /**
     * Created in onLazyInitView, so it stays null until that lazy setup has run.
     */
    private var selectImageDialog: SelectImageDialog? = null
    /**
     * Computed once when the fragment is built; for request code 1 it makes onActivityResult query
     * the Uri instead of using the saved File.
     */
    private val isAndroidQ = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
    private var cameraSavePath: File? = null //仅当sdk版本在7.0以上有效
    /**
     * Set by the dialog's Uri listener; read for request code 1 on API 29 and up through getPath,
     * and below API 24 through its encoded path.
     */
    private var uri: Uri? = null
    /**
     * Receives this fragment, which implements IUpImageInterface, so upload results come back to
     * the two callbacks at the end.
     */
    private lateinit var myModel: MyModel
    private lateinit var circleImageView: CircleImageView
    private lateinit var tvChangePassword: AppCompatTextView
    private lateinit var tvName: AppCompatTextView

    companion object {
        fun newInstance() = MyFragment().apply {
            arguments = Bundle()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_my, container, false)
        initView(view)
        return view
    }

    /**
     * The model and the dialog are created here rather than in onCreateView.
     */
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        myModel = MyModel(this)
        selectImageDialog = SelectImageDialog(this)
    }

    /**
     * Four views are routed to onClick; tvName only shows text.
     */
    private fun initView(view: View) {
        tvChangePassword = view.findViewById(R.id.tv_change_password)
        view.findViewById<AppCompatTextView>(R.id.tv_log_out).setOnClickListener(this)
        tvName=view.findViewById(R.id.tv_name)
        circleImageView=view.findViewById(R.id.user_picture)
        tvChangePassword.setOnClickListener(this)
        circleImageView.setOnClickListener(this)
        view.findViewById<AppCompatTextView>(R.id.tv_my_message).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Changing the password and opening messages both need a signed-in account; otherwise
            // a short toast is shown and nothing starts.
            R.id.tv_change_password -> if (AccountManager.isSignIn()) {
                start(ChangeFragment.newInstance(1, 0, null, null))
            } else {
                ToastUtil.showToastShort("請登錄")
            }
            R.id.tv_log_out -> {
                // This fragment is passed as the listener, so a confirmed logout arrives in
                // quitDilogConfirm.
                val dialog = QuitDialog()
                dialog.showDialog(childFragmentManager, this, true)
            }
            // A signed-out click on the avatar does nothing, because this branch has no else. The
            // removal callback sends a null file to apiAvatar, and the other two listeners only
            // store targets that onActivityResult reads later.
            R.id.user_picture -> if (AccountManager.isSignIn()) {
                selectImageDialog!!.showIntervalInsertDialog(childFragmentManager, object : SelectImageDialog.SelectImageDilogRemoves {
                    override fun selectImageRemoves() {
                        myModel.apiAvatar(null, context!!)
                    }
                }, object : IDialogResultListener<Uri> {
                    override fun onDataResult(result: Uri) {
                        uri = result
                    }
                }, object : IDialogResultListener<File> {
                    override fun onDataResult(result: File) {
                        cameraSavePath = result
                    }
                }, true)
            }
            R.id.tv_my_message -> if(AccountManager.isSignIn()){
                start(MessageFragment().newInstance())
            }else {
                ToastUtil.showToastShort("請登錄")
            }
        }
    }

    /**
     * Redraws the profile each time the fragment becomes visible, so changes made in other
     * fragments appear on return.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()
        setImage()
    }

    fun setImage() {
        // Parses the stored JSON on every call. A blank value is skipped, and a parse error is
        // swallowed, leaving the old avatar and name. The avatar changes only for a non-blank URL,
        // while the nickname is always assigned.
        if (!AccountManager.userDetails.isNullOrBlank()) {
            try {
                val mbLogin = Gson().fromJson(AccountManager.userDetails, MbLoginJsonBean::class.java)
                if (!mbLogin.avatar.isNullOrBlank()) {
                    ImageLoader.setPortraitFromUrl(mbLogin.avatar, circleImageView)
                }
                tvName.text=mbLogin.nick
            } catch (e: Exception) {
            }
        }
    }

    override fun quitDilogConfirm() { //登出 執行動作
        // The account is cleared before the login screen is started.
        AccountManager.logoutWithClear()
        start(LogInFragment().newInstance(0))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        var outPath: String? = null
        // The path source for code 1 depends on the API level: 29 and up queries uri, 24 to 28
        // uses cameraSavePath, and below 24 uses uri.encodedPath. For example, API 26 takes the
        // saved File's path.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (isAndroidQ) {
                    outPath = getPath(context!!, uri!!)
                } else {
                    outPath = cameraSavePath.toString()
                }
            } else {
                // 7.0以下使用uri
                outPath = uri!!.encodedPath
            }
            val oldFile = File(outPath!!)
            // Only the compressed copy is uploaded; an IOException is just logged, so no upload
            // happens.
            try {
                val newFile = Compressor(context).compressToFile(oldFile)
                myModel.apiAvatar(newFile, context!!)
            } catch (e: IOException) {
                e.printStackTrace()
            }
        } else if (requestCode == 2 && resultCode == RESULT_OK) {
            // 将URI转换为绝对路径
            val path = GetPhotoFromPhotoAlbum.getRealPathFromUri(context, data!!.data)
            // The path comes from the returned Intent's data, resolved by GetPhotoFromPhotoAlbum.
            val oldFile = File(path!!)
            try {
                val newFile = Compressor(context).compressToFile(oldFile)
                myModel.apiAvatar(newFile, context!!)
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        // The superclass still receives every result, including request codes this method does not
        // handle.
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Reads the MediaStore DATA column of the first row. It returns null when the cursor is null
     * or empty, or when reading the column throws. A non-null cursor is always closed.
     */
    private fun getPath(context: Context, uri: Uri): String? {
        var path: String? = null
        val cursor = context.contentResolver.query(uri, null, null, null, null)
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                try {
                    path = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            cursor.close()
            return path
        }
        return null
    }

    /**
     * The returned url is not used here; the avatar is redrawn from AccountManager.userDetails.
     */
    override fun upImageSuccess(url: String) {
        ToastUtil.showToastShort("上傳成功")
        setImage()
    }

    override fun upImageFailure(errMsg: String) {
        ToastUtil.showToastShort(errMsg)
    }
}
