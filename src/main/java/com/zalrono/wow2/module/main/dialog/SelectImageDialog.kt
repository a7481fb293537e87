/*
 * Shows a chooser dialog whose buttons remove the image, take a photo, pick one from the album or
 * cancel, and it starts the camera or gallery through the host fragment with request codes 1 and
 * 2. A camera launch first builds a timestamped path in the app's external pictures directory. It
 * then turns that path into an output URI: a new MediaStore row on Android 10 and later, a
 * FileProvider URI on 7.0 to 9, and a plain file URI below that. goCamera stores the results in
 * the shared fields uri and cameraSavePath, and the photo button's click handler reads them right
 * after goCamera returns. If any of the three permissions is missing, the buttons request them
 * instead and close the dialog.
 */
package com.zalrono.wow2.module.main.dialog

import android.Manifest
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.FileProvider
import androidx.core.os.EnvironmentCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.zalrono.wow2.R
import com.zalrono.wow2.module.main.view.MyFragment
import com.zalrono.wow2.utils.DialogFragment.CommonDialogFragment
import com.zalrono.wow2.utils.DialogFragment.IDialogResultListener
import pub.devrel.easypermissions.EasyPermissions
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class SelectImageDialog(private val fragment: MyFragment) {

    companion object {
        /**
         * Fragment tag passed to show; kept in the companion, so every instance uses the same tag.
         */
        private var DIALOG_TAG = "SelectImageDilog"
    }
    /**
     * Both the photo and album buttons need all three permissions, so the album button also takes
     * the request path when only the camera permission is missing.
     */
    private val permissions: Array<String> = arrayOf<String>(Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.CAMERA)


    /**
     * Set on every goCamera call, to null as well when no URI could be made, so a URI from an
     * earlier launch is never reported again.
     */
    var uri:Uri?=null


    /**
     * The AlertDialog is built in CommonDialogFragment's OnCallDialog callback, not here.
     * resultListener receives the camera output URI, and iDialogResultListener receives the File
     * only below Android 10. The method always returns null.
     */
    fun showIntervalInsertDialog(
        manager: FragmentManager,
        selectImageDilogRemoves: SelectImageDilogRemoves,
        resultListener: IDialogResultListener<Uri>,
        iDialogResultListener: IDialogResultListener<File>,
        isOutsideTouchCancel: Boolean
    ): DialogFragment? {

        val mNewInsertDialog: CommonDialogFragment =
            CommonDialogFragment.newInstance(object : CommonDialogFragment.OnCallDialog {
                override fun getDialog(context: Context): AlertDialog? {
                    val view =
                        LayoutInflater.from(context).inflate(R.layout.dialog_select_image, null)
                    val tvRemoves = view.findViewById<AppCompatTextView>(R.id.tv_removes)
                    val tvPhotograph = view.findViewById<AppCompatTextView>(R.id.tv_photograph)
                    val tvPhotoAlbum = view.findViewById<AppCompatTextView>(R.id.tv_photo_album)
                    val tvCancel = view.findViewById<AppCompatTextView>(R.id.tv_cancel)
                    // Every button handler dismisses this dialog after acting, so each path closes
                    // the chooser.
                    val dialog = AlertDialog.Builder(context).setView(view).create()
                    tvRemoves.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            selectImageDilogRemoves.selectImageRemoves()
                            dialog.dismiss()
                        }

                    })
                    tvPhotograph.setOnClickListener {
                        if (EasyPermissions.hasPermissions(context, *permissions)) {
                            goCamera()
                            // The URI is handed over as soon as the camera is launched, so it is
                            // where the photo will be written, not proof that a photo was taken.
                            // Without a URI the camera was not opened and nothing is handed over.
                            uri?.let { resultListener.onDataResult(it) }
                            // Below Android 10 a non-null uri comes only from a non-null
                            // cameraSavePath, so the !! holds. On 10 and later the URI is a
                            // MediaStore row, so only the URI is reported.
                            if (!isAndroidQ && uri != null) {
                                iDialogResultListener.onDataResult(cameraSavePath!!)
                            }
                            dialog.dismiss()
                        } else {
                            // Request code 1 here and 2 on the album button identify which button
                            // asked. The dialog closes without launching anything.
                            EasyPermissions.requestPermissions(fragment.activity!!, "需要获取您的相册、照相使用权限", 1,
                                *permissions)
                            dialog.dismiss()
                        }
                    }
                    tvPhotoAlbum.setOnClickListener {
                        if (EasyPermissions.hasPermissions(context, *permissions)) {
                            goPhotoAlbum()
                            dialog.dismiss()
                        } else {
                            EasyPermissions.requestPermissions(fragment.activity!!, "需要获取您的相册、照相使用权限", 2,
                                *permissions)
                            dialog.dismiss()
                        }
                    }
                    tvCancel.setOnClickListener {
                        dialog.dismiss()
                    }
                    return dialog
                }

            }, isOutsideTouchCancel, null)
        mNewInsertDialog.show(manager, DIALOG_TAG)
        return null
    }

    interface SelectImageDilogRemoves {
        fun selectImageRemoves()
    }

    /**
     * Path of the latest camera capture; null when storage was not mounted.
     */
    var cameraSavePath //拍照照片路径
            : File? = null
    /**
     * Written only on the pre-Android-10 branch.
     */
    private var mCameraImagePath: String? = null
    /**
     * Evaluated once, when the dialog object is created.
     */
    private val isAndroidQ = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q


    /**
     * 打开相机
     */
    fun goCamera() {
        // The URI chosen below is passed as EXTRA_OUTPUT, so the camera writes the full image
        // there instead of returning a thumbnail.
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        var imageUri: Uri? = null

        try {
            cameraSavePath = createImageFile()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        // If createImageFile returned null, every branch leaves imageUri null and no camera is
        // started.
        if (isAndroidQ) {
            // 适配android 10
            imageUri = cameraSavePath?.let { insertFileIntoMediaStore(fragment.context!!, it) }
        } else {
            if (cameraSavePath != null) {
                mCameraImagePath = cameraSavePath!!.absolutePath
                // getUriForFile throws IllegalArgumentException when no FileProvider with this
                // package-name-plus-".fileprovider" authority covers the directory.
                imageUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // 适配android 7.0
                    FileProvider.getUriForFile(fragment.context!!, fragment.context!!.packageName + ".fileprovider", cameraSavePath!!)
                } else {
                    Uri.fromFile(cameraSavePath)
                }
            }
        }
        uri = imageUri
        if (imageUri != null) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
            // Lets the camera app write to the content URI it receives.
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            // The captured image is not read here; it arrives in the fragment's result handling
            // under request code 1.
            fragment.startActivityForResult(intent, 1)
        }
    }

    /**
     * 创建图片文件
     *
     * @return 返回创建的文件
     * @throws IOException 异常
     */
    @Throws(IOException::class)
    private fun createImageFile(): File? {
        // Names resolve to the second and carry no extension, so two launches within one second
        // get the same name.
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
        // getExternalFilesDir returns null when shared storage is unavailable, and the !! then
        // throws.
        val storageDir = fragment.context!!.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!
        if (!storageDir.exists()) {
            // mkdir creates only the last directory level, and its result is ignored.
            storageDir.mkdir()
        }
        // Only a path is built here; nothing is created on disk.
        val tmpFile = File(storageDir, timeStamp)
        // The path is returned only when the storage that holds it reports MEDIA_MOUNTED;
        // otherwise null is returned.
        val state = EnvironmentCompat.getStorageState(tmpFile)
        return if (Environment.MEDIA_MOUNTED == state) {
            tmpFile
        } else null
    }

    //插入数据
    fun insertFileIntoMediaStore(context: Context, file: File) : Uri?{
        var uri:Uri?=null

        val values = ContentValues()
        // The display name is the bare timestamp from createImageFile, and the MIME type is fixed
        // to JPEG whatever the camera writes.
        values.put(MediaStore.Images.Media.DISPLAY_NAME, file.name)
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
        // DATE_TAKEN is in milliseconds since the epoch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis())
        }

        //先通过ContentResolver创建一个URI
        try {
            // Inserts an empty row that the camera then fills through this URI. Any exception is
            // only logged, and null is returned, which stops goCamera from launching.
            uri = context.contentResolver.insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
        } catch (e: Exception) {
            e.printStackTrace()
        }
return uri
    }

    /**
     * Inserts an empty image row into external storage, or into internal storage when external
     * storage is not mounted.
     */
    private fun createImageUri(): Uri? {
        val state = Environment.getExternalStorageState()
        return if (state == Environment.MEDIA_MOUNTED) {
            fragment.context!!.contentResolver.insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                ContentValues())
        } else {
            fragment.context!!.contentResolver.insert(MediaStore.Images.Media.INTERNAL_CONTENT_URI,
                ContentValues())
        }
    }

    /**
     * 打开图库
     */
    fun goPhotoAlbum() {
        // No URI is prepared here; the chosen image's URI comes back in the result data under
        // request code 2.
        val intent = Intent()
        intent.action = Intent.ACTION_PICK
        intent.type = "image/*"
        fragment.startActivityForResult(intent, 2)
    }

}
