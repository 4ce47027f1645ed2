/*
 * Acts as a Retrofit converter factory that handles every type with one Gson instance. Request
 * bodies go through GsonRequestBodyConverter. Response bodies are read whole as a string and
 * parsed by the Gson adapter for the declared type.
 */
package com.pelrivik.android.keepfile.data

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit

class ShareResponseBodyConverter<T>(private val gson: Gson) : Converter.Factory() {

    /**
     * It never returns null, so Retrofit uses this converter for every body type, whatever the
     * annotations.
     */
    override fun requestBodyConverter(
        type: Type,
        parameterAnnotations: Array<Annotation>,
        methodAnnotations: Array<Annotation>,
        retrofit: Retrofit
    ): Converter<*, RequestBody> {
        val adapter = gson.getAdapter(TypeToken.get(type))
        return GsonRequestBodyConverter(gson, adapter)
    }

    override fun responseBodyConverter(
        type: Type,
        annotations: Array<Annotation>,
        retrofit: Retrofit
    ): Converter<ResponseBody, *> {
        val adapter = gson.getAdapter(TypeToken.get(type))
        // The whole response body is read into memory as one string before the adapter parses it.
        return Converter<ResponseBody, Any?> { value -> adapter.fromJson(value.string()) }
    }
}
