/*
 * Turns a request value into a JSON request body. The TypeAdapter writes the value through a Gson
 * JsonWriter into an in-memory okio Buffer as UTF-8. The buffered bytes then become a RequestBody
 * with an application/json media type.
 */
package com.pelrivik.android.keepfile.data

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import java.io.OutputStreamWriter
import java.nio.charset.Charset
import okhttp3.MediaType
import okhttp3.RequestBody
import okio.Buffer
import retrofit2.Converter

class GsonRequestBodyConverter<T>(private val gson: Gson, private val adapter: TypeAdapter<T>) :
    Converter<T, RequestBody> {

    override fun convert(value: T): RequestBody {
        val buffer = Buffer()
        val writer = OutputStreamWriter(buffer.outputStream(), charset)
        val jsonWriter = gson.newJsonWriter(writer)
        adapter.write(jsonWriter, value)
        // Closing the writer flushes the OutputStreamWriter into the buffer; reading the buffer
        // earlier could miss characters still held by the writer.
        jsonWriter.close()
        return RequestBody.create(mediaType, buffer.readByteString())
    }

    companion object {
        private val mediaType = MediaType.parse("application/json; charset=UTF-8")
        private val charset = Charset.forName("UTF-8")
    }
}
