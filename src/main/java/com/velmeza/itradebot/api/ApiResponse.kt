/*
 * Success carries a typed payload of any type; Error carries a message and an optional numeric
 * code.
 */
package com.velmeza.itradebot.api

sealed class ApiResponse {
    data class Success<T>(val data: T) : ApiResponse()
    data class Error(val message: String, val code: Int? = null) : ApiResponse()
}
