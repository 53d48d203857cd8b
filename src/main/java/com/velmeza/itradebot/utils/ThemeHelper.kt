/*
 * Reads the palette key saved in the "AppTheme" shared preferences, resolves it against a fixed
 * table of palettes, and uses that palette to color views and build drawables. Every apply and
 * create method calls getSavedTheme itself, so a key written by saveTheme shows on a view only
 * when one of those methods runs again for it. Palette colors are hex strings parsed with
 * Color.parseColor at each use. adjustColorAlpha, adjustColorBrightness and darkenColor derive
 * translucent, brighter or darker variants from the parsed ints. applyGlowBorderToCard keeps its
 * running animator in the card's tag, so a later call or a detach can stop it.
 */
package com.velmeza.itradebot.utils

import android.animation.ValueAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.doOnAttach
import androidx.core.view.doOnDetach
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.velmeza.itradebot.R

object ThemeHelper {

    /**
     * Keys are the strings stored under "theme_key". Each AppTheme takes a display name and then
     * nine hex strings in constructor order, and each must stay in a form Color.parseColor accepts
     * or every method using that field throws IllegalArgumentException. The "red" entry must
     * remain, because getSavedTheme falls back to it with !!.
     */
    val themes = mapOf(
        "red" to AppTheme(
            "Crimson Fire", "#FF0A54", "#FF1744", "#0A0A0A", "#330011",
            "#0A0A0A", "#2D1B1F", "#FFFFFF", "#FFB3C1", "#FF4D7D"
        ),
        "blue" to AppTheme(
            "Ocean Deep", "#00B4FF", "#0091FF", "#0A0A0A", "#002B4D",
            "#0A0A0A", "#1A2A3D", "#FFFFFF", "#7DD3FC", "#38BDF8"
        ),
        "cyan" to AppTheme(
            "Neon Cyan", "#00FFFF", "#00E5FF", "#0A0A0A", "#003D4D",
            "#0A0A0A", "#1A3A42", "#FFFFFF", "#67E8F9", "#22D3EE"
        ),
        "green" to AppTheme(
            "Matrix Code", "#00FF41", "#00E676", "#0A0A0A", "#003311",
            "#0A0A0A", "#1A3D27", "#FFFFFF", "#4ADE80", "#22C55E"
        ),
        "purple" to AppTheme(
            "Royal Purple", "#D946EF", "#A855F7", "#0A0A0A", "#2D0A4D",
            "#0A0A0A", "#2D1B42", "#FFFFFF", "#E9D5FF", "#F0ABFC"
        ),
        "orange" to AppTheme(
            "Sunset Blaze", "#FF6A00", "#FF5722", "#0A0A0A", "#4D1F00",
            "#0A0A0A", "#3D2617", "#FFFFFF", "#FDBA74", "#FB923C"
        ),
        "pink" to AppTheme(
            "Hot Pink", "#FF0080", "#FF1493", "#0A0A0A", "#4D0026",
            "#0A0A0A", "#3D1A2D", "#FFFFFF", "#F9A8D4", "#F472B6"
        ),
        "yellow" to AppTheme(
            "Golden Hour", "#FFD600", "#FFC400", "#0A0A0A", "#4D3D00",
            "#0A0A0A", "#3D3317", "#FFFFFF", "#FEF08A", "#FACC15"
        ),
        "lime" to AppTheme(
            "Electric Lime", "#CCFF00", "#AEEA00", "#0A0A0A", "#334D00",
            "#0A0A0A", "#2D3D17", "#FFFFFF", "#D9F99D", "#BEF264"
        ),
        "deepred" to AppTheme(
            "Deep Crimson", "#EF4444", "#DC2626", "#0A0A0A", "#4D0000",
            "#0A0A0A", "#3D1717", "#FFFFFF", "#FCA5A5", "#F87171"
        ),
        "teal" to AppTheme(
            "Teal Splash", "#14B8A6", "#0D9488", "#0A0A0A", "#003D3A",
            "#0A0A0A", "#1A3A38", "#FFFFFF", "#5EEAD4", "#2DD4BF"
        ),
        "gold" to AppTheme(
            "Golden Palace", "#FFD700", "#FFA500", "#0A0A0A", "#4D3300",
            "#0A0A0A", "#3D2F17", "#FFFFFF", "#FDE047", "#FBBF24"
        ),
        "neongreen" to AppTheme(
            "Neon Green", "#00FF11", "#00E676", "#0A0A0A", "#002200",
            "#0A0A0A", "#1A2D17", "#FFFFFF", "#B2FF59", "#76FF03"
        ),
        "purered" to AppTheme(
            "Pure Red", "#FF0000", "#D50000", "#0A0A0A", "#330000",
            "#0A0A0A", "#2D1B1B", "#FFFFFF", "#FF8A80", "#FF1744"
        ),
        "pureblue" to AppTheme(
            "Pure Blue", "#0000FF", "#0000CC", "#0A0A0A", "#000033",
            "#0A0A0A", "#1B1B2D", "#FFFFFF", "#82B1FF", "#2979FF"
        ),
        "indigo" to AppTheme(
            "Deep Indigo", "#6366F1", "#4F46E5", "#0A0A0A", "#1E1B4B",
            "#0A0A0A", "#2D2A4D", "#FFFFFF", "#A5B4FC", "#818CF8"
        ),
        "magenta" to AppTheme(
            "Vivid Magenta", "#FF00FF", "#C800C8", "#0A0A0A", "#330033",
            "#0A0A0A", "#2D1B2D", "#FFFFFF", "#FF80FF", "#FF33FF"
        ),
        "coral" to AppTheme(
            "Coral Reef", "#FF7F50", "#FF6B40", "#0A0A0A", "#4D2600",
            "#0A0A0A", "#3D2617", "#FFFFFF", "#FF9E80", "#FF8A65"
        ),
        "turquoise" to AppTheme(
            "Turquoise Wave", "#40E0D0", "#20B2AA", "#0A0A0A", "#003D3D",
            "#0A0A0A", "#1A3A3A", "#FFFFFF", "#80FFF5", "#4DD0E1"
        ),
        "amber" to AppTheme(
            "Amber Glow", "#F59E0B", "#D97706", "#0A0A0A", "#4D2D00",
            "#0A0A0A", "#3D2617", "#FFFFFF", "#FCD34D", "#FBBF24"
        )
    )

    fun getSavedTheme(context: Context): AppTheme {
        val prefs = context.getSharedPreferences("AppTheme", Context.MODE_PRIVATE)
        // A missing key reads as "red"; the elvis only satisfies the nullable return type of
        // getString.
        val themeKey = prefs.getString("theme_key", "red") ?: "red"
        // A stored key that is absent from themes, such as one saved by saveTheme without
        // checking, also resolves to the "red" palette, so callers always get a palette while that
        // entry exists.
        return themes[themeKey] ?: themes["red"]!!
    }

    fun saveTheme(context: Context, themeKey: String) {
        val prefs = context.getSharedPreferences("AppTheme", Context.MODE_PRIVATE)
        // The key is not checked against themes; apply() updates the in-memory preferences at
        // once, so a getSavedTheme call right after already sees the new key.
        prefs.edit().putString("theme_key", themeKey).apply()
    }

    fun applyThemeToActivity(context: Context, rootView: View) {
        val theme = getSavedTheme(context)

        // Appliquer le fond de l'activité
        if (rootView is ConstraintLayout) {
            // Two stops: backgroundGradientStart at the top blending into backgroundGradientEnd at
            // the bottom.
            val backgroundDrawable = GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                intArrayOf(
                    Color.parseColor(theme.backgroundGradientStart),
                    Color.parseColor(theme.backgroundGradientEnd)
                )
            )
            rootView.background = backgroundDrawable
        }
    }

    /**
     * With isPrimary left at true the card takes primaryColor; passing false gives the neutral
     * cardBackgroundColor.
     */
    fun applyThemeToCard(context: Context, card: CardView, isPrimary: Boolean = true) {
        val theme = getSavedTheme(context)

        card.setCardBackgroundColor(
            Color.parseColor(
                if (isPrimary) theme.primaryColor else theme.cardBackgroundColor
            )
        )
    }

    fun applyThemeToButton(context: Context, button: CardView) {
        val theme = getSavedTheme(context)
        button.setCardBackgroundColor(Color.parseColor(theme.primaryColor))
    }

    /**
     * Sets only a flat background; applyThemeToBottomNavigation also recolors the items.
     */
    fun applyThemeToBottomNav(context: Context, navBar: View) {
        val theme = getSavedTheme(context)
        navBar.setBackgroundColor(Color.parseColor(theme.cardBackgroundColor))
    }

    fun applyThemeToBottomNavigation(context: Context, bottomNav: BottomNavigationView) {
        val theme = getSavedTheme(context)

        // Configure les couleurs du fond pour qu'elles correspondent au thème
        bottomNav.setBackgroundColor(Color.parseColor(theme.cardBackgroundColor))

        // Teinte des icônes : sélectionnée / non sélectionnée
        val colorStateList = ColorStateList(
            arrayOf(
                intArrayOf(android.R.attr.state_checked),
                intArrayOf(-android.R.attr.state_checked)
            ),
            intArrayOf(
                Color.parseColor(theme.primaryColor),
                Color.parseColor(theme.textSecondaryColor)
            )
        )

        // Couleur du texte : sélectionné / non sélectionné
        val textColorStateList = ColorStateList(
            arrayOf(
                intArrayOf(android.R.attr.state_checked),
                intArrayOf(-android.R.attr.state_checked)
            ),
            intArrayOf(
                Color.parseColor(theme.primaryColor),
                Color.parseColor(theme.textSecondaryColor)
            )
        )

        // ColorStateList uses the first state set that matches, so checked items get primaryColor
        // and every unchecked item matches the -state_checked entry and gets textSecondaryColor.
        bottomNav.itemIconTintList = colorStateList
        bottomNav.itemTextColor = textColorStateList

        // Ripple is primaryColor at alpha (0.2 * 255).toInt() = 51.
        bottomNav.itemRippleColor = ColorStateList.valueOf(
            adjustColorAlpha(Color.parseColor(theme.primaryColor), 0.2f)
        )
    }

    fun applyGradientToBottomNav(context: Context, navBar: View) {
        val theme = getSavedTheme(context)

        // BOTTOM_TOP puts cardBackgroundColor at the bottom edge, fading to primaryColor at alpha
        // (0.1 * 255).toInt() = 25 at the top.
        val gradientDrawable = GradientDrawable(
            GradientDrawable.Orientation.BOTTOM_TOP,
            intArrayOf(
                Color.parseColor(theme.cardBackgroundColor),
                adjustColorAlpha(Color.parseColor(theme.primaryColor), 0.1f)
            )
        )
        navBar.background = gradientDrawable
    }

    fun getThemeColor(context: Context, colorType: String): Int {
        val theme = getSavedTheme(context)
        // Any unrecognised colorType returns primaryColor rather than failing, so a misspelled key
        // quietly yields the primary color.
        return when (colorType) {
            "primary" -> Color.parseColor(theme.primaryColor)
            "accent" -> Color.parseColor(theme.accentColor)
            "secondary" -> Color.parseColor(theme.secondaryColor)
            "background" -> Color.parseColor(theme.backgroundColor)
            "card_background" -> Color.parseColor(theme.cardBackgroundColor)
            "text_primary" -> Color.parseColor(theme.textPrimaryColor)
            "text_secondary" -> Color.parseColor(theme.textSecondaryColor)
            else -> Color.parseColor(theme.primaryColor)
        }
    }

    /**
     * Defaults to textPrimaryColor; isSecondary true picks textSecondaryColor.
     */
    fun applyThemeToText(context: Context, textView: TextView, isSecondary: Boolean = false) {
        val theme = getSavedTheme(context)
        val textColor = Color.parseColor(
            if (isSecondary) theme.textSecondaryColor else theme.textPrimaryColor
        )
        textView.setTextColor(textColor)
    }

    fun applyGlowBorderToCard(context: Context, outerCard: CardView, useGradient: Boolean = false) {
        val theme = getSavedTheme(context)
        // A later call replaces the animation an earlier call started on the same card.
        (outerCard.getTag(R.id.glow_border_animator) as? ValueAnimator)?.cancel()

        // The plain branch also depends on the cancel above, so switching a card from gradient to
        // plain stops its earlier animation.
        if (useGradient) {
            // Animation avec gradient entre les 3 couleurs du thème
            val primaryColor = Color.parseColor(theme.primaryColor)
            val accentColor = Color.parseColor(theme.accentColor)
            val secondaryColor = Color.parseColor(theme.secondaryColor)

            outerCard.setCardBackgroundColor(primaryColor)

            // Créer une animation de transition de couleurs
            val animator = ValueAnimator.ofArgb(
                primaryColor,
                adjustColorBrightness(primaryColor, 1.3f),
                accentColor,
                adjustColorBrightness(accentColor, 1.2f),
                secondaryColor,
                adjustColorBrightness(secondaryColor, 1.3f),
                primaryColor
            ).apply {
                // Seven values give six segments of equal fraction, but the interpolator eases the
                // whole cycle, so the first and last segments take longer than the middle ones.
                duration = 4000 // 4 secondes pour un cycle complet
                interpolator = AccelerateDecelerateInterpolator()
                repeatCount = ValueAnimator.INFINITE
                // RESTART jumps back to the first value, which equals the last (primaryColor), so
                // each new cycle starts without a visible color jump.
                repeatMode = ValueAnimator.RESTART

                addUpdateListener { animation ->
                    val color = animation.animatedValue as Int
                    // Each frame repaints the card with the interpolated ARGB value.
                    outerCard.setCardBackgroundColor(color)
                }
            }

            animator.start()
            // Ends when the card leaves its window, as when its screen is destroyed, so the
            // endless animation no longer holds the card and its screen.
            outerCard.setTag(R.id.glow_border_animator, animator)
            // doOnAttach runs at once if the card is already attached, otherwise on its first
            // attach. doOnDetach is nested inside it because on a detached view it would run
            // immediately and cancel the animation before it showed. Both listeners run once, so a
            // card detached and reattached keeps its last animated color until this method is
            // called again.
            outerCard.doOnAttach { it.doOnDetach { animator.cancel() } }
        } else {
            // Couleur unique avec la couleur primaire
            outerCard.setCardBackgroundColor(Color.parseColor(theme.primaryColor))
        }
    }

    // Fonction pour ajuster la luminosité d'une couleur (plafonnée à 255)
    fun adjustColorBrightness(color: Int, factor: Float): Int {
        // Scales each channel and caps it at 255; the input alpha is dropped and Color.rgb returns
        // an opaque color. Example with factor 1.3: 200 gives 260, capped to 255, and 100 gives
        // 130. Factors below 1, such as the 0.8 used for header gradients, darken instead.
        val red = (Color.red(color) * factor).coerceAtMost(255f).toInt()
        val green = (Color.green(color) * factor).coerceAtMost(255f).toInt()
        val blue = (Color.blue(color) * factor).coerceAtMost(255f).toInt()
        return Color.rgb(red, green, blue)
    }

    // Fonction utilitaire pour fixer l'alpha d'une couleur (0.0 à 1.0)
    fun adjustColorAlpha(color: Int, alpha: Float): Int {
        // Replaces the alpha rather than scaling the existing one, truncating: 0.92 gives 234.6,
        // then 234. An input of 1.5 gives 382, clamped to 255.
        val alphaValue = (alpha * 255).toInt()
        val red = Color.red(color)
        val green = Color.green(color)
        val blue = Color.blue(color)
        return Color.argb(alphaValue.coerceIn(0, 255), red, green, blue)
    }

    fun createGradientDrawable(context: Context): GradientDrawable {
        val theme = getSavedTheme(context)

        val gradient = GradientDrawable(
            GradientDrawable.Orientation.TL_BR,
            intArrayOf(
                Color.parseColor(theme.primaryColor),
                Color.parseColor(theme.accentColor),
                Color.parseColor(theme.secondaryColor)
            )
        )
        // GradientDrawable corner radii are in pixels, so the rounding looks smaller on denser
        // screens.
        gradient.cornerRadius = 16f
        return gradient
    }

    /**
     * Three diagonal stops from bottom-left to top-right: primary, secondary, then accent with
     * every channel scaled to 80%.
     */
    fun createHeaderCardGradient(context: Context): GradientDrawable {
        val theme = getSavedTheme(context)

        val colors = intArrayOf(
            Color.parseColor(theme.primaryColor),  // Couleur principale
            Color.parseColor(theme.secondaryColor), // Couleur secondaire
            adjustColorBrightness(Color.parseColor(theme.accentColor), 0.8f) // Couleur d'accent plus sombre
        )

        val gradient = GradientDrawable(
            GradientDrawable.Orientation.BL_TR, // Diagonal
            colors
        )
        gradient.cornerRadius = 20f
        return gradient
    }

    /**
     * With no positions given, GradientDrawable spaces the fourteen colors evenly, one step being
     * 1/13 of the height from the bottom. The last tinted stop (alpha 0.12) sits at 4/13, about
     * 31%, and the fade reaches full transparency at 5/13, about 38%. Adding or removing
     * TRANSPARENT entries therefore moves how high the shading reaches.
     */
    fun createTextOverlayGradient(context: Context): GradientDrawable {
        val theme = getSavedTheme(context)

        // Couleur de fond des cartes
        val backgroundColor = Color.parseColor(theme.cardBackgroundColor)

        // Gradient opaque en bas, transparent vers le haut
        val gradient = GradientDrawable(
            GradientDrawable.Orientation.BOTTOM_TOP,
            intArrayOf(
                // EN BAS : zone sombre et opaque pour les textes
                adjustColorAlpha(darkenColor(backgroundColor, 0.15f), 1.0f),
                adjustColorAlpha(darkenColor(backgroundColor, 0.25f), 0.92f),
                // AU CENTRE : transition de l'opacité
                adjustColorAlpha(backgroundColor, 0.7f),
                adjustColorAlpha(backgroundColor, 0.35f),
                adjustColorAlpha(backgroundColor, 0.12f),
                // EN HAUT : complètement transparent
                Color.TRANSPARENT,
                Color.TRANSPARENT,
                Color.TRANSPARENT,
                Color.TRANSPARENT,
                Color.TRANSPARENT,
                Color.TRANSPARENT,
                Color.TRANSPARENT,
                Color.TRANSPARENT,
                Color.TRANSPARENT
            )
        )

        // Applies to every corner; the overlay should share this 20 px radius with the card it
        // covers or its corners show.
        gradient.cornerRadius = 20f
        return gradient
    }

    /**
     * Four stops land at 0, 1/3, 2/3 and 1 along the top-left to bottom-right diagonal: the first
     * third stays clear, then the card color at alpha 38, ending at that color with channels
     * scaled to 60% and alpha 102 in the bottom-right corner.
     */
    fun createVignetteOverlay(context: Context): GradientDrawable {
        val theme = getSavedTheme(context)
        val backgroundColor = Color.parseColor(theme.cardBackgroundColor)

        // Créer un effet de vignette subtil avec les couleurs du thème
        val gradient = GradientDrawable(
            GradientDrawable.Orientation.TL_BR, // Diagonal
            intArrayOf(
                Color.TRANSPARENT,
                Color.TRANSPARENT,
                adjustColorAlpha(backgroundColor, 0.15f), // Effet de vignette très subtil
                adjustColorAlpha(darkenColor(backgroundColor, 0.6f), 0.4f)
            )
        )

        gradient.cornerRadius = 20f
        return gradient
    }

    // Fonction helper pour assombrir une couleur
    fun darkenColor(color: Int, factor: Float): Int {
        // factor is the share of each channel kept, not the share removed: 0.15 turns a channel of
        // 200 into 30. The input alpha is dropped, so callers reapply it with adjustColorAlpha.
        val red = (Color.red(color) * factor).toInt().coerceIn(0, 255)
        val green = (Color.green(color) * factor).toInt().coerceIn(0, 255)
        val blue = (Color.blue(color) * factor).toInt().coerceIn(0, 255)
        return Color.rgb(red, green, blue)
    }

    // Fonction helper pour éclaircir une couleur
    fun lightenColor(color: Int, factor: Float): Int {
        // Moves each channel toward 255 by the fraction factor: a channel of 100 with factor 0.5
        // becomes 100 + 155 * 0.5 = 177.5, then 177; factor 0 leaves it unchanged and 1 gives
        // white.
        val red = (Color.red(color) + (255 - Color.red(color)) * factor).toInt().coerceIn(0, 255)
        val green = (Color.green(color) + (255 - Color.green(color)) * factor).toInt().coerceIn(0, 255)
        val blue = (Color.blue(color) + (255 - Color.blue(color)) * factor).toInt().coerceIn(0, 255)
        return Color.rgb(red, green, blue)
    }

    // Gradient vertical à partir de la couleur primaire et du fond des cartes
    fun createCardVisibilityGradient(context: Context): GradientDrawable {
        val theme = getSavedTheme(context)

        val primary = Color.parseColor(theme.primaryColor)
        val cardBg = Color.parseColor(theme.cardBackgroundColor)

        // Top to bottom: primary at alpha 38, card background at alpha 204, then card background
        // at 40% brightness with alpha (0.9 * 255).toInt() = 229, so the lower part stays the
        // darkest.
        val gradient = GradientDrawable(
            GradientDrawable.Orientation.TOP_BOTTOM,
            intArrayOf(
                adjustColorAlpha(primary, 0.15f), // Très subtle en haut
                adjustColorAlpha(cardBg, 0.8f),   // Plus opaque au centre
                adjustColorAlpha(darkenColor(cardBg, 0.4f), 0.9f) // Très opaque en bas
            )
        )

        gradient.cornerRadius = 20f
        return gradient
    }

    // Applique le gradient de visibilité aux header cards
    fun applyThemeToHeaderCard(context: Context, card: CardView) {
        // Replaces the card's whole background with a new drawable built from the current palette,
        // so the card must pass through this method again after the theme changes.
        card.background = createCardVisibilityGradient(context)
    }
}
