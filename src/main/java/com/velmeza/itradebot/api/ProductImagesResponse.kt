package com.velmeza.itradebot.api

import com.google.gson.annotations.SerializedName

/**
 * Reply to get_product_images. mainImage and logo are full URLs, paths relative to the image host,
 * or data:image URIs.
 */
data class ProductImagesResponse(
    @SerializedName("success")
    override val success: Boolean = false,

    @SerializedName("error")
    override val error: String? = null,

    @SerializedName("product_id")
    val productId: Int? = null,

    @SerializedName("product_name")
    val productName: String? = null,

    @SerializedName("product_description")
    val productDescription: String? = null,

    @SerializedName("main_image")
    val mainImage: String? = null,

    @SerializedName("logo")
    val logo: String? = null,

    @SerializedName("platform")
    val platform: String? = null
) : ApiReply
