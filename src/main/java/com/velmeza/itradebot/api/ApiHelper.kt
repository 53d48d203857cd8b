package com.velmeza.itradebot.api

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.Call

/**
 * Suspend wrappers over ApiService for screens that run on the main dispatcher. Each call runs on
 * IO and gives Success with the reply body, or Error with the HTTP status, the server's own error or
 * the failure text.
 */
class ApiHelper(context: Context) {
    private val apiService = ApiService.create(context)

    suspend fun getProductImagesByLicense(licenseKey: String) = call { apiService.getProductImages(licenseKey) }

    suspend fun getProductImagesByApiCode(apiCode: String) = call { apiService.getProductImagesByApiCode(apiCode) }

    suspend fun getSymbolsByApiCode(apiCode: String) = call { apiService.getSymbolsByApiCode(apiCode) }

    suspend fun getSymbolsByLicense(licenseKey: String) = call { apiService.getSymbolsByLicense(licenseKey) }

    suspend fun getSymbolsByProductId(productId: Int) = call { apiService.getSymbolsByProductId(productId) }

    /** Success carries the List<Signal> of the reply. */
    suspend fun getSignalsByApiCode(apiCode: String): ApiResponse {
        val result = call { apiService.getSignals(apiCode) }
        val body = (result as? ApiResponse.Success<*>)?.data as? SignalsResponse ?: return result
        return ApiResponse.Success(body.signals.orEmpty())
    }

    private suspend fun <T : Any> call(request: () -> Call<T>): ApiResponse = withContext(Dispatchers.IO) {
        try {
            val response = request().execute()
            val body = response.body()
            when {
                !response.isSuccessful || body == null ->
                    ApiResponse.Error("HTTP ${response.code()} ${response.message()}".trim(), response.code())
                body is ApiReply && !body.success -> ApiResponse.Error(body.error ?: "Request failed")
                else -> ApiResponse.Success(body)
            }
        } catch (e: Exception) {
            ApiResponse.Error(e.message ?: "Network error")
        }
    }
}
