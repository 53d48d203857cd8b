package com.velmeza.itradebot.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.RadialGradient
import android.graphics.Shader
import android.util.AttributeSet
import com.velmeza.itradebot.utils.ThemeHelper

/**
 * Pulsing radial glow in the theme's primary colour, drawn behind the floating icon.
 */
class EnergyCoreBgView(context: Context, attrs: AttributeSet?) : PulseView(context, attrs, "primary") {
    override fun onDraw(canvas: Canvas) {
        val cx = width / 2f
        val cy = height / 2f
        val radius = minOf(cx, cy) * (0.8f + 0.2f * pulse)
        if (radius <= 0f) return
        paint.shader = RadialGradient(
            cx, cy, radius,
            ThemeHelper.adjustColorAlpha(color, 0.5f + 0.4f * pulse), Color.TRANSPARENT, Shader.TileMode.CLAMP
        )
        canvas.drawCircle(cx, cy, radius, paint)
    }
}
