/*
 * Holds compile-time constants: the API base URL and two boolean flags.
 */
package com.velmeza.itradebot.utils

object AppConfig {

    const val API_BASE_URL = "https://api-host.example/api/"
    const val DEBUG = true
    const val ALLOW_LOCAL_VALIDATION = true
}
