/*
 * Declares the Retrofit endpoints for license checks, product details and images, signals,
 * symbols, subscriptions, login, registration and version checks, and builds the shared HTTP stack
 * behind them. create() must run first: it stores the application context and debug flag and
 * builds the one OkHttpClient used by both the Retrofit proxy and the raw post() helper. Every
 * request then passes through logging, header and error interceptors. The companion also holds
 * process-wide credentials (API key, license key, bearer token), which the header interceptor and
 * hasAuthentication read. A device ID is cached in memory and in SharedPreferences, generated on
 * first read, and sent as a header and as a query parameter.
 */
package com.velmeza.itradebot.api

import android.content.Context
import android.util.Log

import com.google.gson.GsonBuilder
import com.velmeza.itradebot.models.SymbolsResponse

import java.util.UUID
import java.util.concurrent.TimeUnit

import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Most operations share trading_api.php, and the endpoint query value picks the server action, so
 * callers usually pass only the key or ID.
 */
interface ApiService {

    /**
     * The device_id default is evaluated on each call, so the first validation may generate and
     * persist a device ID through the deviceId getter.
     */
    @GET("trading_api.php")
    fun validateLicense(
        @Query("licenseKey") licenseKey: String,
        @Query("endpoint") endpoint: String = "validate_license",
        @Query("device_id") deviceId: String = ApiService.deviceId
    ): Call<LicenseResponse>

    @GET("trading_api.php")
    fun getProductDetails(
        @Query("licenseKey") licenseKey: String,
        @Query("endpoint") endpoint: String = "get_product_details"
    ): Call<ProductDetails>

    /**
     * The four signals.php calls differ only in the credential (apiKey or licenseKey) and an
     * optional symbol filter.
     */
    @GET("signals.php")
    fun getSignals(
        @Query("apiKey") apiKey: String
    ): Call<SignalsResponse>

    @GET("signals.php")
    fun getSignalsByLicense(
        @Query("licenseKey") licenseKey: String
    ): Call<SignalsResponse>

    @GET("signals.php")
    fun getSignalsBySymbol(
        @Query("apiKey") apiKey: String,
        @Query("symbol") symbol: String
    ): Call<SignalsResponse>

    @GET("signals.php")
    fun getSignalsBySymbolAndLicense(
        @Query("licenseKey") licenseKey: String,
        @Query("symbol") symbol: String
    ): Call<SignalsResponse>


    /**
     * The three symbol lookups hit the same endpoint and identify the product by license key,
     * numeric product ID or API code respectively.
     */
    @GET("trading_api.php")
    fun getSymbolsByLicense(
        @Query("licenseKey") licenseKey: String,
        @Query("endpoint") endpoint: String = "get_symbols"
    ): Call<SymbolsResponse>

    @GET("trading_api.php")
    fun getSymbolsByProductId(
        @Query("product_id") productId: Int,
        @Query("endpoint") endpoint: String = "get_symbols"
    ): Call<SymbolsResponse>

    @GET("trading_api.php")
    fun getSymbolsByApiCode(
        @Query("api_code") apiCode: String,
        @Query("endpoint") endpoint: String = "get_symbols"
    ): Call<SymbolsResponse>


    // Additional endpoints for product information
    @GET("trading_api.php")
    fun getProductById(
        @Query("product_id") productId: Int,
        @Query("endpoint") endpoint: String = "get_product_by_id"
    ): Call<ProductDetails>

    @GET("trading_api.php")
    fun getProductDetailsByApiCode(
        @Query("api_code") apiCode: String,
        @Query("endpoint") endpoint: String = "get_product_by_apicode"
    ): Call<ProductDetails>

    /**
     * Unlike the other license-key calls, this one sends the key as license_key; imageType
     * defaults to requesting all images.
     */
    @GET("trading_api.php")
    fun getProductImages(
        @Query("license_key") licenseKey: String,
        @Query("endpoint") endpoint: String = "get_product_images",
        @Query("image_type") imageType: String = "all"
    ): Call<ProductImagesResponse>

    @GET("trading_api.php")
    fun getProductImagesById(
        @Query("product_id") productId: Int,
        @Query("endpoint") endpoint: String = "get_product_images",
        @Query("image_type") imageType: String = "all"
    ): Call<ProductImagesResponse>

    @GET("trading_api.php")
    fun getProductImagesByApiCode(
        @Query("api_code") apiCode: String,
        @Query("endpoint") endpoint: String = "get_product_images",
        @Query("image_type") imageType: String = "all"
    ): Call<ProductImagesResponse>

    // Subscription-related API endpoints
    @GET("check_subscription.php")
    fun checkSubscriptionStatus(
        @Query("user_id") userId: Int,
        @Query("api_key") apiKey: String = "YOUR_API_KEY"
    ): Call<SubscriptionStatusResponse>

    /**
     * The request object is serialized to JSON by the Gson converter registered in create().
     */
    @POST("update_subscription.php")
    fun updateSubscription(
        @Body request: SubscriptionRequest
    ): Call<SubscriptionResponse>

    // Authentication endpoints
    @POST("login_user.php")
    fun loginUser(@Body request: LoginRequest): Call<LoginResponse>

    /**
     * Because endpoint has a default but later parameters do not, Kotlin callers must pass
     * currentVersion and currentVersionCode by name.
     */
    @POST("register_user.php")
    fun registerUser(@Body request: RegisterRequest): Call<RegisterResponse>

    // App version endpoint
    @GET("trading_api.php")
    fun checkAppVersion(
        @Query("endpoint") endpoint: String = "check_app_version",
        @Query("current_version") currentVersion: String,
        @Query("current_version_code") currentVersionCode: Int,
        @Query("platform") platform: String = "android"
    ): Call<VersionResponse>

    companion object {
        private const val TAG = "ApiService"

        // Each call rebuilds the client and overwrites the shared okHttpClient, isDebug and
        // appContext, so the latest call's settings apply to post() and to deviceId persistence.
        fun create(context: Context, debugMode: Boolean = false): ApiService {
            isDebug = debugMode
            // The application context is kept rather than the passed one so the companion does not
            // hold an Activity.
            appContext = context.applicationContext

            Log.d(TAG, "Using base URL: $BASE_URL")

            // Date fields in responses are parsed, and in requests written, as, for example,
            // "2024-01-31 14:05:00".
            val gson = GsonBuilder()
                .setDateFormat("yyyy-MM-dd HH:mm:ss")
                .create()

            val logging = HttpLoggingInterceptor { message ->
                Log.d(TAG, "HTTP Log: $message")
            }.apply {
                // Full bodies go to the OkHttp logger only in debug mode; the auth interceptor
                // below still logs URL, headers and status codes in all modes.
                level = if (isDebug) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE
            }

            // Application interceptors run in the order added, so the logger sees the request
            // before the auth interceptor adds headers, and the error interceptor sees the
            // response first on the way back.
            okHttpClient = OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(logging)
                .addInterceptor(createAuthInterceptor(context))
                .addInterceptor(createErrorInterceptor())
                .build()

            // Retrofit needs the base URL to end with a slash so relative paths such as
            // trading_api.php resolve under it.
            return Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build()
                .create(ApiService::class.java)
        }

        private fun createAuthInterceptor(context: Context): Interceptor {
            // Every request, including those from post(), gets JSON, agent and device headers,
            // plus a bearer token when one has been set through setAuthToken.
            return Interceptor { chain ->
                val originalRequest = chain.request()

                // header() replaces any existing value of the same name
                val newRequestBuilder = originalRequest.newBuilder()
                    .header("Content-Type", "application/json")
                    .header("User-Agent", "VelmeZa-AndroidApp/$APP_VERSION")
                    .header("X-Device-ID", deviceId)

                // Add authorization header if available
                authToken?.let { token ->
                    newRequestBuilder.header("Authorization", "$AUTH_TOKEN_PREFIX$token")
                }

                val newRequest = newRequestBuilder.build()

                // Log the request for debugging, leaving out query keys and the auth token
                Log.d(TAG, "Request URL: ${newRequest.url.newBuilder().query(null).build()}")
                Log.d(TAG, "Request Headers: ${newRequest.headers.newBuilder().removeAll("Authorization").build()}")
                Log.d(TAG, "Request Method: ${newRequest.method}")

                // Everything after this line runs on the response returned from the error
                // interceptor and the network.
                val response = chain.proceed(newRequest)

                // Log response info (avoid consuming the response body)
                Log.d(TAG, "Response Code: ${response.code}")
                Log.d(TAG, "Response Message: ${response.message}")

                // Only log response body in debug mode and safely
                if (isDebug) {
                    // peekBody copies the body without consuming it, so the Gson converter can
                    // still read the original stream.
                    val responseBody = response.peekBody(Long.MAX_VALUE)
                    Log.d(TAG, "Response Body: ${responseBody.string()}")
                }

                response
            }
        }

        private fun createErrorInterceptor(): Interceptor {
            return Interceptor { chain ->
                val request = chain.request()

                try {
                    // Non-2xx responses are passed through unchanged; only the log records the
                    // failure, and Retrofit decides how the caller sees it.
                    val response = chain.proceed(request)

                    if (!response.isSuccessful) {
                        Log.e(TAG, "API request failed: ${response.code} - ${response.message}")
                        val errorBody = response.peekBody(Long.MAX_VALUE)
                        Log.e(TAG, "Error Response Body: ${errorBody.string()}")
                    }

                    response
                } catch (e: Exception) {
                    Log.e(TAG, "Network error: ${e.message}", e)
                    // Rethrowing keeps the IOException visible to Retrofit's onFailure or to
                    // post()'s caller after it has been logged.
                    throw e
                }
            }
        }

        // Sends a raw JSON POST to an absolute URL through the shared client and returns the body
        // text whatever the HTTP status; it throws if create() has not run, because okHttpClient
        // is lateinit.
        fun post(url: String, jsonBody: String): String {
            try {
                // A null media type from toMediaTypeOrNull would leave the body untyped, but the
                // header set below and again by the interceptor still marks it as JSON.
                val requestBody = jsonBody.toRequestBody("application/json".toMediaTypeOrNull())

                val request = Request.Builder()
                    .url(url)
                    .post(requestBody)
                    .header("Content-Type", "application/json")
                    .header("User-Agent", "VelmeZa-AndroidApp/$APP_VERSION")
                    .header("X-Device-ID", deviceId)
                    .apply {
                        authToken?.let { token ->
                            header("Authorization", "$AUTH_TOKEN_PREFIX$token")
                        }
                    }
                    .build()

                val response = okHttpClient.newCall(request).execute()

                // A missing body becomes an exception, which the catch block logs and rethrows
                // like a network failure.
                return response.body?.string() ?: throw Exception("Empty response body")

            } catch (e: Exception) {
                Log.e(TAG, "POST request failed: ${e.message}", e)
                throw e
            }
        }

        fun setAuthToken(token: String?) {
            authToken = token
            Log.d(TAG, "Auth token ${if (token != null) "set" else "cleared"}")
        }

        fun hasAuthentication(): Boolean {
            // True when at least one of the three credentials is present; the device ID is not
            // counted.
            return apiKey.isNotEmpty() || licenseKey.isNotEmpty() || authToken != null
        }

        fun clearCredentials() {
            // Backing fields are written directly, so the setters' log lines do not fire; the
            // device ID is left untouched.
            currentApiKey = ""
            currentLicenseKey = ""
            authToken = null
            Log.d(TAG, "Cleared all API credentials")
        }

        // Device ID management with persistence
        private var storedDeviceId: String = ""

        var deviceId: String
            // The lock keeps two threads from generating and saving different IDs at once. Lookup
            // order is the in-memory cache, then preferences, then a fresh random UUID.
            @Synchronized get() {
                // If deviceId is empty, try to load from SharedPreferences or generate new one
                if (storedDeviceId.isEmpty()) {
                    // appContext is null until create() runs, so an earlier read skips preferences
                    // and generates an ID that stays only in memory.
                    val savedDeviceId = appContext
                        ?.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                        ?.getString(DEVICE_ID_KEY, null)

                    if (!savedDeviceId.isNullOrEmpty()) {
                        storedDeviceId = savedDeviceId
                        // Only the first eight characters are logged.
                        Log.d(TAG, "Loaded existing device ID: ${storedDeviceId.take(8)}***")
                        return storedDeviceId
                    }

                    // Generate new device ID and save it
                    storedDeviceId = UUID.randomUUID().toString()
                    Log.d(TAG, "Generated new device ID: ${storedDeviceId.take(8)}***")

                    // Save to SharedPreferences for persistence
                    appContext?.let { context ->
                        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                        // apply() writes asynchronously, so the ID is readable in memory at once
                        // while the disk write finishes later.
                        prefs.edit()
                            .putString(DEVICE_ID_KEY, storedDeviceId)
                            .apply()
                        Log.d(TAG, "Saved new device ID to preferences")
                    }
                }
                return storedDeviceId
            }
            // An explicit value replaces the cached ID and is persisted when a context is
            // available.
            @Synchronized set(value) {
                Log.d(TAG, "Setting device ID: ${value.take(8)}***")
                storedDeviceId = value

                // Also save to SharedPreferences when explicitly set
                appContext?.let { context ->
                    val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                    prefs.edit()
                        .putString(DEVICE_ID_KEY, value)
                        .apply()
                    Log.d(TAG, "Device ID saved to preferences")
                }
            }

        private var currentApiKey: String = ""

        // The setter logs only the first five characters of the key.
        var apiKey: String
            get() = currentApiKey
            set(value) {
                Log.d(TAG, "Setting API key: ${value.take(5)}***")
                currentApiKey = value
            }

        private var currentLicenseKey: String = ""

        var licenseKey: String
            get() = currentLicenseKey
            set(value) {
                Log.d(TAG, "Setting license key: ${value.take(5)}***")
                currentLicenseKey = value
            }

        // The token is stored without the prefix; AUTH_TOKEN_PREFIX is prepended when the header
        // is built.
        private var authToken: String? = null
        private var isDebug: Boolean = false
        private var appContext: Context? = null
        private lateinit var okHttpClient: OkHttpClient

        // Constants for SharedPreferences
        private const val PREFS_NAME = "velmeza_device_prefs"
        private const val DEVICE_ID_KEY = "device_id"
        private const val AUTH_TOKEN_PREFIX = "Bearer "
        // Every Retrofit path in the interface is resolved relative to this base.
        private const val BASE_URL = "https://backend.example/api/"
        private const val APP_VERSION = "1.0.0"

        // Utility function to reset device ID
        fun resetDeviceId() {
            // Without a context nothing happens, including the in-memory ID, which stays cached.
            appContext?.let { context ->
                val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                prefs.edit().remove(DEVICE_ID_KEY).apply()
                // Clearing the cache makes the next deviceId read regenerate and re-save a new
                // UUID.
                storedDeviceId = ""
                Log.d(TAG, "Device ID reset - will generate new one on next request")
            }
        }

        // Utility function to get current device ID without generating one
        fun getCurrentDeviceId(): String? {
            // Unlike the deviceId getter, this never generates an ID; it returns null when neither
            // memory nor preferences holds one.
            return if (storedDeviceId.isNotEmpty()) {
                storedDeviceId
            } else appContext?.let { context ->
                val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                prefs.getString(DEVICE_ID_KEY, null)
            }
        }

        // Utility function to check if device is registered
        fun isDeviceRegistered(): Boolean {
            // Reads without side effects, so checking registration does not itself create an ID.
            return getCurrentDeviceId() != null
        }
    }
}
