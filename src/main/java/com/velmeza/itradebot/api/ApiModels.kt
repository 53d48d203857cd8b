package com.velmeza.itradebot.api

import com.google.gson.annotations.SerializedName

/**
 * Bodies and replies of the ApiService endpoints. Those that no caller uses carry no field.
 */
class ProductDetails

class SubscriptionStatusResponse

class SubscriptionRequest

class SubscriptionResponse

data class LoginRequest(
    @SerializedName("email") val email: String,
    @SerializedName("password") val password: String
)

data class LoginResponse(
    @SerializedName("success") val success: Boolean = false,
    @SerializedName("user_id") val userId: Int? = null,
    @SerializedName("error") val error: String? = null,
    @SerializedName("message") val message: String? = null
)

class RegisterRequest

class RegisterResponse
