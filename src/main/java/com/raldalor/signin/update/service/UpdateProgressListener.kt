package com.raldalor.signin.update.service

import java.io.File

/**
 * Download callbacks for the apk; progress reports bytes received so far against the total bytes.
 */
interface UpdateProgressListener {
    /**
     * 开始下载
     *
     */
    fun onCommence()

    /**
     * 下载成功
     * @param file
     */
    fun onSuccess(file: File)

    /**
     * 下载过程中
     * @param progress 当前下载的apk字节大小
     * @param total   总apk字节大小
     */
    fun progress(progress: Long, total: Long)

    /**
     * 下载错误
     * @param e
     */
    fun onError(e: Throwable)

    /**
     * 下载完成
     *
     */
    fun onCompleted()
}
