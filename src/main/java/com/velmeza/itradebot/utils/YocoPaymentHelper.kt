package com.velmeza.itradebot.utils

import android.content.Context
import android.util.Log
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONObject

/**
 * Creates a Yoco hosted checkout for an amount in ZAR cents. The checkout page returns to the
 * yoco-success, yoco-cancel or yoco-failure URL, which the paying screens watch for.
 */
class YocoPaymentHelper(context: Context) {

    data class CheckoutResult(
        val success: Boolean,
        val checkoutUrl: String? = null,
        val checkoutId: String? = null,
        val errorMessage: String? = null
    )

    companion object {
        private const val TAG = "YocoPaymentHelper"
        private const val CHECKOUT_URL = "https://payments.yoco.com/api/checkouts"
        private const val SECRET_KEY = "YOUR_YOCO_SECRET_KEY"
        private const val RETURN_BASE = "https://payments.example/payment/"
    }

    private val client = OkHttpClient()

    /**
     * The callback runs on an OkHttp thread. licenseKey, when given, is the licence the purchase
     * is for and goes into the checkout metadata.
     */
    fun createCheckout(
        amountInCents: Int,
        description: String,
        licenseKey: String?,
        durationDays: Int,
        callback: (CheckoutResult) -> Unit
    ) {
        val metadata = JSONObject()
            .put("description", description)
            .put("durationDays", durationDays)
        licenseKey?.let { metadata.put("licenseKey", it) }
        val body = JSONObject()
            .put("amount", amountInCents)
            .put("currency", "ZAR")
            .put("successUrl", RETURN_BASE + "yoco-success")
            .put("cancelUrl", RETURN_BASE + "yoco-cancel")
            .put("failureUrl", RETURN_BASE + "yoco-failure")
            .put("metadata", metadata)
        val request = Request.Builder()
            .url(CHECKOUT_URL)
            .header("Authorization", "Bearer $SECRET_KEY")
            .post(body.toString().toRequestBody("application/json".toMediaType()))
            .build()

        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Log.e(TAG, "Checkout request failed", e)
                callback(CheckoutResult(false, errorMessage = e.message ?: "Network error"))
            }

            override fun onResponse(call: Call, response: Response) {
                val result = response.use {
                    try {
                        val json = JSONObject(it.body?.string().orEmpty())
                        if (it.isSuccessful && json.has("redirectUrl")) {
                            CheckoutResult(true, json.getString("redirectUrl"), json.optString("id"))
                        } else {
                            CheckoutResult(false, errorMessage = json.optString("errorMessage").ifEmpty { "HTTP ${it.code}" })
                        }
                    } catch (e: Exception) {
                        CheckoutResult(false, errorMessage = "HTTP ${it.code}: unreadable reply")
                    }
                }
                callback(result)
            }
        })
    }
}
