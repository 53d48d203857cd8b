package com.velmeza.itradebot.api

import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * Blocking calls to the mentor messaging endpoints; run them off the main thread. Both return the
 * reply text and throw on a network error or a non-2xx status.
 */
object MessagingApiService {
    private val client = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build()

    fun get(url: String): String = execute(Request.Builder().url(url).get().build())

    /** The params go as one JSON object, as the app's other POSTs send theirs. */
    fun post(url: String, params: Map<String, String>): String {
        val body = JSONObject(params).toString().toRequestBody("application/json".toMediaType())
        return execute(Request.Builder().url(url).post(body).build())
    }

    private fun execute(request: Request): String = client.newCall(request).execute().use { response ->
        if (!response.isSuccessful) throw IOException("HTTP ${response.code} for ${request.url}")
        response.body?.string() ?: ""
    }
}
