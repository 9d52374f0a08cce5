/*
 * Launches the system installer for a downloaded APK: it builds a view intent, picks the URI form
 * by SDK level and starts the intent from the given context.
 */
package com.raldalor.signin.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.core.content.FileProvider
import com.raldalor.signin.common.Constant
import java.io.File

object AppUtils {
    fun installApk(context: Context,apk: File) {

        val intent = Intent(Intent.ACTION_VIEW)
        // This flag is needed when the context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)//读取权限
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        // From N onward, exposing a file URI to another app throws, so a content URI is used
        // instead.
        val result: Uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority must equal the provider declared for packageName plus FILE_PROVIDER.
            FileProvider.getUriForFile(context,context.packageName+Constant.FILE_PROVIDER, apk)
        } else {
            Uri.fromFile(apk)
        }
        intent.setDataAndType(result, "application/vnd.android.package-archive")
        context.startActivity(intent)
    }
}
