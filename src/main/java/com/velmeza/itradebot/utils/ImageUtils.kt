package com.velmeza.itradebot.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Base64
import java.net.URL

object ImageUtils {

    /**
     * Blocking; call it off the main thread. Reads a data:image/...;base64, URI in place, an
     * http(s) URL over the network, and any other URI (content:, file:) through the content
     * resolver. Returns null for an empty path or bytes that are no image; I/O failures throw.
     */
    fun loadImageFromAnySource(context: Context, path: String?): Bitmap? {
        if (path.isNullOrEmpty()) return null
        return when {
            path.startsWith("data:image") -> {
                val bytes = Base64.decode(path.substringAfter("base64,"), Base64.DEFAULT)
                BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
            }
            path.startsWith("http://") || path.startsWith("https://") ->
                URL(path).openConnection().apply { connectTimeout = 15000; readTimeout = 15000 }
                    .getInputStream().use { BitmapFactory.decodeStream(it) }
            else -> context.contentResolver.openInputStream(Uri.parse(path))?.use { BitmapFactory.decodeStream(it) }
        }
    }
}
