// Stand-in for com.github.chrisbanes:PhotoView, which no registry here serves. The same view is
// served as io.getstream:photoview; its class is final, so this view holds one and hands on to it.
package com.github.chrisbanes.photoview

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView

class PhotoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    private val view = io.getstream.photoview.PhotoView(context, null, 0)

    init {
        addView(view, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    var maximumScale: Float
        get() = view.maximumScale
        set(value) { view.maximumScale = value }

    var mediumScale: Float
        get() = view.mediumScale
        set(value) { view.mediumScale = value }

    var minimumScale: Float
        get() = view.minimumScale
        set(value) { view.minimumScale = value }

    var scaleType: ImageView.ScaleType
        get() = view.scaleType
        set(value) { view.scaleType = value }

    fun setImageDrawable(drawable: Drawable?) = view.setImageDrawable(drawable)
}
