package com.velmeza.itradebot.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import com.velmeza.itradebot.utils.ThemeHelper

/**
 * Pulsing glow ring in the theme's accent colour around the floating icon.
 */
class HolographicGlowView(context: Context, attrs: AttributeSet?) : PulseView(context, attrs, "accent") {
    init {
        paint.style = Paint.Style.STROKE
    }

    override fun onDraw(canvas: Canvas) {
        paint.strokeWidth = minOf(width, height) * (0.03f + 0.03f * pulse)
        val radius = minOf(width, height) / 2f - paint.strokeWidth
        if (radius <= 0f) return
        paint.color = ThemeHelper.adjustColorAlpha(color, 0.4f + 0.6f * pulse)
        canvas.drawCircle(width / 2f, height / 2f, radius, paint)
    }
}
