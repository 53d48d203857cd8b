/*
 * Loads an image into an ImageView with Glide. Relative paths are first turned into absolute URLs
 * on a fixed image host. A null or empty URL shows the error drawable directly, without starting a
 * Glide request.
 */
package com.velmeza.itradebot.utils

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide

fun loadImageWithGlide(context: Context, imageUrl: String?, imageView: ImageView,
                       placeholderRes: Int,
                       errorRes: Int) {

    if (imageUrl.isNullOrEmpty()) {
        imageView.setImageResource(errorRes)
        return
    }

    // Host used for relative image paths
    val baseUrl = "https://images-host.example"
    var fullUrl = imageUrl

    // Anything starting with "http" is used unchanged. "/img/a.png" becomes host + path, and
    // "a.png" becomes host/assets/uploads/products/a.png.
    if (!fullUrl.startsWith("http")) {
        if (fullUrl.startsWith("/")) {
            fullUrl = baseUrl + fullUrl
        } else {
            // Upload folder format
            fullUrl = "$baseUrl/assets/uploads/products/$fullUrl"
        }
    }

    Glide.with(context)
        .load(fullUrl)
        .placeholder(placeholderRes)
        .error(errorRes)
        .into(imageView)
}
