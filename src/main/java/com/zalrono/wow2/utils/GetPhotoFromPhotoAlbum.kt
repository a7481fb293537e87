/*
 * Turns an image Uri into a filesystem path by reading the MediaStore data column. File URIs
 * return their path directly. Media-document URIs become a lookup of the image id among external
 * images, and other content URIs are queried as they are. queryData returns the first row's value
 * or null.
 */
package com.zalrono.wow2.utils

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.DocumentsContract
import android.provider.MediaStore

object GetPhotoFromPhotoAlbum {
    /** file: gives its path; content: is looked up in the MediaStore _data column; else null. */
    fun getRealPathFromUri(context: Context?, uri: Uri?): String? {
        if (uri == null) return null
        if (uri.scheme == ContentResolver.SCHEME_FILE) return uri.path
        if (context == null || uri.scheme != ContentResolver.SCHEME_CONTENT) return null
        if (DocumentsContract.isDocumentUri(context, uri) && uri.authority == "com.android.providers.media.documents") {
            // Document ids have the form type:id, so image:42 gives 42. An id without a colon is
            // used whole.
            val id = DocumentsContract.getDocumentId(uri).substringAfter(':')
            return queryData(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_id=?", arrayOf(id))
        }
        return queryData(context, uri, null, null)
    }

    private fun queryData(context: Context, uri: Uri, selection: String?, args: Array<String>?): String? = try {
        context.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), selection, args, null)?.use {
            if (it.moveToFirst()) it.getString(it.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)) else null
        }
    } catch (e: Exception) {
        null
    }
}
