/*
 * Logs each HTTP exchange that passes through an OkHttp chain as one info entry. intercept reads
 * the volatile level once and returns straight through at NONE. Otherwise it builds the request
 * line, headers and body text in a StringBuilder before proceeding, then appends the status,
 * timing, response headers and a copy of the buffered response body. The whole text goes to
 * LogUtil only after the response arrives. The level starts at BODY, and no member of this class
 * changes it.
 */
package com.pelrivik.android.keepfile.data.net

import com.cylerix.android.keepclean.util.LogUtil
import okhttp3.Interceptor
import okhttp3.Protocol
import okhttp3.Response
import okio.Buffer
import java.io.IOException
import java.nio.charset.Charset
import java.util.concurrent.TimeUnit

class HttpLogInterceptor : Interceptor {
    /**
     * The logging level.
     */
    @Volatile
    private var level = Level.BODY

    /**
     * Each level adds to the one above it: BASIC logs the request and status lines, HEADERS adds
     * both header blocks, and BODY adds the body text.
     */
    enum class Level {
        NONE,
        BASIC,
        HEADERS,
        BODY
    }

    private val tag = "HttpLogInterceptor"

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        try {
            val level = this.level
            val request = chain.request()
            if (level == Level.NONE) {
                return chain.proceed(request)
            }
            val logBody = level == Level.BODY
            // BODY implies headers, so at BODY both flags are true.
            val logHeaders = logBody || level == Level.HEADERS
            val requestBody = request.body()
            val logBuffer = StringBuilder()
            var requestStartMessage = "请求: " + request.method() + ' '.toString() + request.url()
            // The byte count goes on the request line only when headers are not logged; an unknown
            // length appears as -1.
            if (!logHeaders && requestBody != null) {
                requestStartMessage += " (" + requestBody.contentLength() + "-byte body)"
            }
            logBuffer.appendln(requestStartMessage)
            if (logHeaders) {
                val headersStr = String.format("请求头部开始\n%s", request.headers())
                logBuffer.append(headersStr)
                logBuffer.append("请求头部结束\n").appendln("请求body开始")
                var requestBodyStr = "请求body结束: " + request.method()
                if (logBody && requestBody != null) {
                    val buffer = Buffer()
                    // The body is copied into a separate buffer for logging, while the request
                    // passed to proceed keeps its own body.
                    requestBody.writeTo(buffer)
                    var charset = UTF8
                    val contentType = requestBody.contentType()
                    // Uses the charset from the content type if it names one, and UTF-8 otherwise.
                    charset = contentType?.charset(charset) ?: charset
                    logBuffer.appendln(buffer.readString(charset))
                    requestBodyStr += " (" + requestBody.contentLength() + "-byte body)"
                }
                logBuffer.appendln(requestBodyStr)
            }
            // The timing covers only chain.proceed, meaning later interceptors and the network,
            // not the logging work above.
            val startNs = System.nanoTime()
            val response = chain.proceed(request)
            val tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs)
            val responseBody = response.body()
            logBuffer.appendln("响应: " + formatProtocol(response.protocol()) + ' '.toString() + response.code() + ' '.toString() + response.message() + " (" + tookMs + "ms" + (if (logHeaders) ", " + responseBody!!.contentLength() + "-byte body" else "") + ')'.toString())
            if (logHeaders) {
                logBuffer.appendln(
                    String.format("响应头部开始\n%s", response.headers())
                        + "响应头部结束\n"
                        + "响应body开始"
                )
                var responseBodyStr = "响应body结束"
                if (logBody) {
                    val source = responseBody!!.source()
                    source.request(Long.MAX_VALUE) // Buffer the entire body.
                    val buffer = source.buffer()
                    // Only a declared length of exactly 0 skips the text, so an unknown length of
                    // -1 is still logged; the count below uses the bytes actually buffered.
                    if (responseBody.contentLength() != 0L) {
                        logBuffer.appendln(buffer.clone().readUtf8())
                    }
                    responseBodyStr += " (" + buffer.size() + "-byte body)"
                }
                logBuffer.appendln(responseBodyStr)
            }
            // If proceed throws, the catch rethrows and nothing from this exchange is logged.
            LogUtil.logInfo(tag, logBuffer.toString())
            return response
        } catch (e: Exception) {
            throw e
        }
    }

    companion object {
        private val UTF8 = Charset.forName("UTF-8")
        private fun formatProtocol(protocol: Protocol): String {
            return if (protocol === Protocol.HTTP_1_0) "HTTP/1.0" else "HTTP/1.1"
        }
    }
}
