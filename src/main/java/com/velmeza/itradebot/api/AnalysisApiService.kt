/*
 * Declares Retrofit calls that all go to analysis_api.php and pick the server action through the
 * endpoint query parameter. Each method's default supplies its own endpoint value. Each method
 * returns a Call, so the caller chooses between execute and enqueue.
 */
package com.velmeza.itradebot.api

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Query

interface AnalysisApiService {
    
    /**
     * Retrofit leaves out a query parameter whose value is null, so omitting symbol and timeframe
     * sends the request without those filters.
     */
    @GET("analysis_api.php")
    @Headers(HEADER_API_KEY)
    fun getAnalysis(
        @Query("endpoint") endpoint: String = "get_analysis",
        @Query("user_id") userId: Int,
        @Query("symbol") symbol: String? = null,
        @Query("timeframe") timeframe: String? = null
    ): Call<AnalysisResponse>
    
    @GET("analysis_api.php")
    @Headers(HEADER_API_KEY)
    fun getAnalysisSymbols(
        @Query("endpoint") endpoint: String = "get_analysis_symbols"
    ): Call<AnalysisSymbolsResponse>
    
    @GET("analysis_api.php")
    @Headers(HEADER_API_KEY)
    fun getAnalysisTimeframes(
        @Query("endpoint") endpoint: String = "get_analysis_timeframes"
    ): Call<AnalysisTimeframesResponse>
    
    companion object {
        // This must be a compile-time constant to be usable inside the @Headers annotations, and
        // Retrofit reads it as a "Name: value" pair.
        private const val HEADER_API_KEY = "X-Api-Key: YOUR_API_KEY"
    }
}
