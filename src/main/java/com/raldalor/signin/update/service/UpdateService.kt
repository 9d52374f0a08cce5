/*
 * Started service that downloads an update apk on a background thread and reports the result
 * through LiveEventBus. The file always goes to the same cache path, overwriting the last one.
 * After posting, the service stops only its own start id.
 */
package com.raldalor.signin.update.service

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.jeremyliao.liveeventbus.LiveEventBus
import com.raldalor.baselib.ext.tryIgnore
import com.raldalor.signin.update.UpdateInfo
import com.raldalor.signin.utils.SimpleUtils
import java.io.File
import java.io.IOException
import kotlin.concurrent.thread
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Downloads the new version's apk (DownPath of the "updateInfo" in the "bundle" extra) into the
 * cache folder the FileProvider shares, posts new_version_downloaded with (true, file), or
 * (false, null) when the download fails, and stops.
 */
class UpdateService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val updateInfo = intent?.getBundleExtra("bundle")?.getParcelable<UpdateInfo>("updateInfo")
        thread {
            // tryIgnore logs any failure and turns apk into null. This covers a missing updateInfo
            // hitting the !! as well as a non-2xx answer.
            val apk = tryIgnore { download(SimpleUtils.getMyUrl(updateInfo!!.DownPath)) }
            LiveEventBus.get("new_version_downloaded", Pair::class.java).post(Pair(apk != null, apk))
            stopSelf(startId)
        }
        // START_NOT_STICKY: if the process dies mid-download, the service is not restarted.
        return START_NOT_STICKY
    }

    private fun download(url: String): File {
        val apk = File(cacheDir, "update.apk")
        OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP ${response.code()} for $url")
            apk.outputStream().use { response.body()!!.byteStream().copyTo(it) }
        }
        return apk
    }
}
