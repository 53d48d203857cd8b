/*
 * Drives the profile screen: it themes its own views and wires bottom navigation, a licenses
 * button, a trading-UI switch and a picker of twenty color themes. Three parallel lists tie each
 * theme key to its color card and check mark by index, and selectedThemeKey holds the current
 * pick. Tapping a card changes only selectedThemeKey, the preview and the check marks. Nothing is
 * stored until the save button passes the key to ThemeHelper.saveTheme, re-themes the screen and
 * closes it. One infinite ValueAnimator, kept in currentAnimator, cycles the preview button's
 * color; it is cancelled before each restart and in onDestroy.
 */
package com.velmeza.itradebot

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.velmeza.itradebot.utils.AppTheme
import com.velmeza.itradebot.utils.ThemeHelper
import com.velmeza.itradebot.utils.TradingPreferences

class ProfileActivity : AppCompatActivity() {

    private lateinit var tradingPreferences: TradingPreferences
    private var bottomNavigationView: BottomNavigationView? = null

    // Theme selection variables
    private var selectedThemeKey = "red"
    /**
     * Index i of themeKeys, colorCardIds and checkMarkIds describes the same theme, so the three
     * lists must keep the same length and order; each has 20 entries. A new theme needs a key, a
     * card id and a check id at the same position.
     */
    private val themeKeys = listOf(
        "red", "blue", "cyan", "green", "purple",
        "orange", "pink", "yellow", "lime", "deepred",
        "teal", "gold", "neongreen", "purered", "pureblue",
        "indigo", "magenta", "coral", "turquoise", "amber"
    )

    private val colorCardIds = listOf(
        R.id.colorRed, R.id.colorBlue, R.id.colorCyan, R.id.colorGreen, R.id.colorPurple,
        R.id.colorOrange, R.id.colorPink, R.id.colorYellow, R.id.colorLime, R.id.colorDeepRed,
        R.id.colorTeal, R.id.colorGold, R.id.colorNeonGreen, R.id.colorPureRed, R.id.colorPureBlue,
        R.id.colorIndigo, R.id.colorMagenta, R.id.colorCoral, R.id.colorTurquoise, R.id.colorAmber
    )

    private val checkMarkIds = listOf(
        R.id.checkRed, R.id.checkBlue, R.id.checkCyan, R.id.checkGreen, R.id.checkPurple,
        R.id.checkOrange, R.id.checkPink, R.id.checkYellow, R.id.checkLime, R.id.checkDeepRed,
        R.id.checkTeal, R.id.checkGold, R.id.checkNeonGreen, R.id.checkPureRed, R.id.checkPureBlue,
        R.id.checkIndigo, R.id.checkMagenta, R.id.checkCoral, R.id.checkTurquoise, R.id.checkAmber
    )

    /**
     * Holds the running preview glow so it can be cancelled before a new one starts or when the
     * activity is destroyed; null until the first preview.
     */
    private var currentAnimator: android.animation.ValueAnimator? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile)
        supportActionBar?.hide()


        // Created before any setup call because setupTradingUIToggle reads it. loadSavedTheme
        // below needs setContentView to have run first, since it updates preview views.
        tradingPreferences = TradingPreferences(this)

        // Initialize theme settings
        loadSavedTheme()

        // Initialize UI
        applyThemeToActivity()
        setupBackButton()
        setupBottomNavigation()
        setupManageLicensesButton()
        setupColorPickers()
        setupSaveButton()

        setupTradingUIToggle()
    }


    /**
     * Reads the saved theme through ThemeHelper, not selectedThemeKey, so it shows what was last
     * saved rather than the unsaved pick. saveTheme calls it again after saving.
     */
    private fun applyThemeToActivity() {
        // Apply theme to main activity
        ThemeHelper.applyThemeToActivity(this, findViewById(R.id.profileRoot))

        // Apply bottom navigation styling to the top bar
        ThemeHelper.applyThemeToBottomNav(this, findViewById(R.id.topBar))

        // Apply theme to text views
        findViewById<TextView>(R.id.tvTopBarTitle)?.let {
            ThemeHelper.applyThemeToText(this, it, false)
        }

        findViewById<CardView>(R.id.avatarCard)?.let {
            ThemeHelper.applyThemeToButton(this, it)
        }

        findViewById<TextView>(R.id.tvSubtitle)?.let {
            ThemeHelper.applyThemeToText(this, it, false)
        }

        findViewById<CardView>(R.id.btnManageLicenses)?.let {
            it.setCardBackgroundColor(ThemeHelper.getThemeColor(this, "card_background"))
        }

        findViewById<CardView>(R.id.tradingUICard)?.let {
            it.setCardBackgroundColor(ThemeHelper.getThemeColor(this, "card_background"))
        }

        findViewById<TextView>(R.id.tvTradingLabel)?.let {
            ThemeHelper.applyThemeToText(this, it, true)
        }

        findViewById<TextView>(R.id.tvThemeLabel)?.let {
            ThemeHelper.applyThemeToText(this, it, true)
        }

        findViewById<TextView>(R.id.tvPreviewLabel)?.let {
            ThemeHelper.applyThemeToText(this, it, true)
        }

        findViewById<CardView>(R.id.btnSaveTheme)?.let { saveButton ->
            ThemeHelper.applyThemeToButton(this, saveButton)

            // Button content: icon at index 0, label at index 1
            val containerLayout = saveButton.getChildAt(0) as? LinearLayout ?: return@let

            val textView = containerLayout.getChildAt(1) as? TextView
            val iconView = containerLayout.getChildAt(0) as? ImageView

            // Get the button color and apply contrasting text color
            val theme = ThemeHelper.getSavedTheme(this)
            val backgroundColor = Color.parseColor(theme.primaryColor)

            // Determine text color based on background brightness
            val red = Color.red(backgroundColor)
            val green = Color.green(backgroundColor)
            val blue = Color.blue(backgroundColor)
            // Weighted brightness on a 0 to 255 scale, with green weighted most. For example,
            // #FFFF00 gives (255*299 + 255*587 + 0)/1000 = 225, above 128, so the text is black.
            // #0000FF gives 255*114/1000 = 29, so the text is white.
            val brightness = (red * 299 + green * 587 + blue * 114) / 1000

            val textColor = if (brightness > 128) Color.BLACK else Color.WHITE

            textView?.setTextColor(textColor)
            iconView?.setColorFilter(textColor)
        }
    }

    private fun setupBackButton() {
        val btn = findViewById<ImageView>(R.id.btnBack)
        btn.setOnClickListener { finish() }
    }

    private fun setupBottomNavigation() {
        bottomNavigationView = findViewById(R.id.bottom_navigation)
        // Set before the listener is attached, so marking the profile item does not trigger
        // navigation.
        bottomNavigationView?.selectedItemId = R.id.nav_profile

        // Apply theme to bottom navigation
        bottomNavigationView?.let { ThemeHelper.applyThemeToBottomNav(this, it) }
        bottomNavigationView?.setOnItemSelectedListener { item ->
            when (item.itemId) {
                // Home closes this screen and returns to the activity beneath it; returning true
                // marks the item selected.
                R.id.nav_home -> { finish(); true }
                R.id.nav_metatrader -> {
                    // Open MetaTrader, showing a message if it fails
                    try {
                        val intent = Intent(this, MetaTraderActivity::class.java)
                        startActivity(intent)
                        finish()
                    } catch (e: Exception) {
                        // An exception from startActivity is caught, so this screen stays open and
                        // the tap still counts as handled.
                        Log.e("ProfileActivity", "Error opening MetaTrader", e)
                        Toast.makeText(this, "MetaTrader not available", Toast.LENGTH_SHORT).show()
                    }
                    true
                }
                // Already on this screen, so nothing happens.
                R.id.nav_profile -> true
                R.id.nav_help -> {
                    // Open help, showing a message if it fails
                    try {
                        val intent = Intent(this, HelpActivity::class.java)
                        startActivity(intent)
                        finish()
                    } catch (e: Exception) {
                        Log.e("ProfileActivity", "Error opening help", e)
                        Toast.makeText(this, "Help not available", Toast.LENGTH_SHORT).show()
                    }
                    true
                }
                else -> false
            }
        }
    }

    private fun setupManageLicensesButton() {
        val btn = findViewById<CardView>(R.id.btnManageLicenses)
        btn.setOnClickListener { view ->
            animateButtonClick(view)
            // The launch waits 150 ms so the 100 ms shrink of the press animation is visible
            // first. This screen stays open underneath the new one.
            view.postDelayed({
                startActivity(Intent(this, ManageLicensesActivity::class.java))
            }, 150)
        }
    }

    private fun setupTradingUIToggle() {
        // The saved value is applied before the listener is attached, so loading it neither writes
        // the preference back nor shows a toast.
        val switch = findViewById<Switch>(R.id.switchTradingUI)

        // Load saved preference
        switch.isChecked = tradingPreferences.shouldShowTradingUI()

        // Handle toggle changes
        switch.setOnCheckedChangeListener { _, isChecked ->
            tradingPreferences.setShowTradingUI(isChecked)

            val message = if (isChecked) {
                "Trading UI will be shown during execution"
            } else {
                "Trades will run in background with logs"
            }
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
        }
    }
    
    private fun loadSavedTheme() {
        val currentTheme = ThemeHelper.getSavedTheme(this)
        // Matches by display name, not by key. Each key's entry in ThemeHelper.themes is compared
        // in themeKeys order and the first match wins. Keys missing from ThemeHelper.themes never
        // match, and with no match the pick falls back to "red".
        selectedThemeKey = themeKeys.find { ThemeHelper.themes[it]?.name == currentTheme.name } ?: "red"
        updatePreview()
        updateCheckmarks()
    }

    private fun setupColorPickers() {
        colorCardIds.forEachIndexed { index, cardId ->
            val colorCard = findViewById<CardView>(cardId)
            colorCard.setOnClickListener { view ->
                selectedThemeKey = themeKeys[index]
                updatePreview()
                updateCheckmarks()
                animateColorSelection(view)
            }
        }
    }

    private fun updateCheckmarks() {
        // Hides all twenty marks first so that at most one is visible. It then shows the mark at
        // selectedThemeKey's index; a key not in themeKeys leaves every mark hidden.
        checkMarkIds.forEach { checkId ->
            val checkMark = findViewById<ImageView>(checkId)
            checkMark.visibility = View.GONE
        }

        val selectedIndex = themeKeys.indexOf(selectedThemeKey)
        if (selectedIndex != -1) {
            val checkMark = findViewById<ImageView>(checkMarkIds[selectedIndex])
            checkMark.visibility = View.VISIBLE
        }
    }

    private fun updatePreview() {
        // Returns early and leaves the preview unchanged when the key has no entry in
        // ThemeHelper.themes. Theme colors are strings, and Color.parseColor throws on a malformed
        // one.
        val theme = ThemeHelper.themes[selectedThemeKey] ?: return

        val previewCard = findViewById<CardView>(R.id.previewCard)
        // Vertical gradient from the theme's start color at the top to its end color at the
        // bottom.
        val previewDrawable = android.graphics.drawable.GradientDrawable(
            android.graphics.drawable.GradientDrawable.Orientation.TOP_BOTTOM,
            intArrayOf(
                Color.parseColor(theme.backgroundGradientStart),
                Color.parseColor(theme.backgroundGradientEnd)
            )
        )
        previewCard.background = previewDrawable

        val themeName = findViewById<TextView>(R.id.tvThemeName)
        themeName.text = theme.name
        themeName.setTextColor(Color.parseColor(theme.primaryColor))

        val previewButton = findViewById<CardView>(R.id.previewButton)
        animatePreviewButtonGlow(previewButton, theme)

        val infoCard = findViewById<CardView>(R.id.previewInfoCard)
        infoCard.setCardBackgroundColor(Color.parseColor(theme.cardBackgroundColor))
    }

    private fun animatePreviewButtonGlow(button: CardView, theme: AppTheme) {
        // Cancelled first so that repeated taps never leave two infinite animators writing to the
        // same button.
        currentAnimator?.cancel()

        val primaryColor = Color.parseColor(theme.primaryColor)
        val accentColor = Color.parseColor(theme.accentColor)
        val secondaryColor = Color.parseColor(theme.secondaryColor)

        val lightPrimary = ThemeHelper.adjustColorBrightness(primaryColor, 1.3f)
        val lightAccent = ThemeHelper.adjustColorBrightness(accentColor, 1.2f)

        // The list starts and ends on primaryColor, so each RESTART begins from the color the last
        // cycle ended on, with no jump. The six values make five transitions inside each 3000 ms
        // cycle.
        val colors = intArrayOf(
            primaryColor,
            lightPrimary,
            accentColor,
            lightAccent,
            secondaryColor,
            primaryColor
        )

        currentAnimator = android.animation.ValueAnimator.ofArgb(*colors).apply {
            addUpdateListener { animator ->
                val animatedValue = animator.animatedValue as Int
                button.setCardBackgroundColor(animatedValue)
            }

            duration = 3000
            interpolator = android.view.animation.AccelerateDecelerateInterpolator()
            repeatCount = android.animation.ValueAnimator.INFINITE
            repeatMode = android.animation.ValueAnimator.RESTART
            start()
        }
    }

    private fun animateColorSelection(view: View) {
        // Shrinks to 90% over 100 ms. withEndAction starts the 100 ms return to full size only
        // after the shrink finishes.
        view.animate()
            .scaleX(0.9f)
            .scaleY(0.9f)
            .setDuration(100)
            .withEndAction {
                view.animate()
                    .scaleX(1.0f)
                    .scaleY(1.0f)
                    .setDuration(100)
                    .start()
            }
            .start()
    }

    private fun setupSaveButton() {
        val saveButton = findViewById<CardView>(R.id.btnSaveTheme)
        saveButton.setOnClickListener {
            animateButtonClick(it)
            // The press animation and the save start together.
            saveTheme(it)
        }
    }

    private fun saveTheme(view: View) {
        // Only here does the previewed pick become the saved theme.
        ThemeHelper.saveTheme(this, selectedThemeKey)

        Toast.makeText(this, "Theme saved! Changes applied.", Toast.LENGTH_SHORT).show()

        // Applied again so this screen shows the new colors during the 800 ms before it closes.
        applyThemeToActivity()

        view.postDelayed({
            finish()
        }, 800)
    }

    private fun animateButtonClick(view: View) {
        // The same two-step press effect as animateColorSelection but with a smaller shrink to
        // 95%. The licenses and save buttons use it.
        view.animate()
            .scaleX(0.95f)
            .scaleY(0.95f)
            .setDuration(100)
            .withEndAction {
                view.animate()
                    .scaleX(1.0f)
                    .scaleY(1.0f)
                    .setDuration(100)
                    .start()
            }
            .start()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The glow repeats forever, so it is cancelled here to stop it updating the button after
        // the activity is gone.
        currentAnimator?.cancel()
    }
}
