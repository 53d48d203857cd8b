package com.velmeza.itradebot.api

/**
 * A reply that says whether the server did the request, with its reason when it did not.
 */
interface ApiReply {
    val success: Boolean
    val error: String?
}
