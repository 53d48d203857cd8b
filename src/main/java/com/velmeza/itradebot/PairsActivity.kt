/*
 * Shows the trading symbols available to the current credentials as a two-column grid of tappable
 * cards, and stores which ones the user trades with a lot size and trade count for each. On
 * creation the activity reads credentials from the intent or the license store. A main-thread
 * coroutine then fetches the symbol list and, when an API code exists, the latest signals, merges
 * them with saved preferences into the pairs map and builds the cards. A tap toggles a card's
 * selection and a long press opens the settings card for editing; both rewrite the whole
 * preference set through symbolsManager. A switch, guarded by a confirmation dialog, stores
 * whether every incoming signal is traded regardless of selection.
 */
package com.velmeza.itradebot

import android.graphics.Typeface
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.google.android.material.switchmaterial.SwitchMaterial
import com.velmeza.itradebot.api.ApiHelper
import com.velmeza.itradebot.api.ApiResponse
import com.velmeza.itradebot.api.ApiService
import com.velmeza.itradebot.api.models.Signal
import com.velmeza.itradebot.models.SymbolPreferences
import com.velmeza.itradebot.models.SymbolsResponse
import com.velmeza.itradebot.utils.LicenseValidator
import com.velmeza.itradebot.utils.SymbolsManager
import com.velmeza.itradebot.utils.ThemeHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PairsActivity : AppCompatActivity() {

    private lateinit var pairsContainer: LinearLayout
    /**
     * Pair last long-pressed; savePairSettings writes the edit fields into it and does nothing
     * while it is null.
     */
    private var selectedPair: TradingPair? = null

    private lateinit var symbolsManager: SymbolsManager
    private lateinit var licenseValidator: LicenseValidator
    private lateinit var apiHelper: ApiHelper
    private lateinit var apiService: ApiService
    private lateinit var switchTradeAllSymbols: SwitchMaterial

    private val TAG = "PairsActivity"

    /**
     * Symbol name to pair state, cleared and refilled on every successful symbol load;
     * saveAllPairsToManager builds the stored preferences from this map alone.
     */
    private val pairs = mutableMapOf<String, TradingPair>()
    /**
     * One card per symbol, rebuilt with the grid, so updatePairCardAppearance can restyle a single
     * card without rebuilding the rest.
     */
    private val pairCardViews = mutableMapOf<String, CardView>()

    /**
     * 0 means no product ID was passed; the symbol fetch only uses it when it is greater than 0.
     */
    private var productId: Int = 0
    private var apiCode: String? = null
    private var licenseKey: String? = null

    /**
     * Main-dispatcher scope with its own Job, so onDestroy can cancel the symbol load with one
     * call.
     */
    private val coroutineScope = CoroutineScope(
        Dispatchers.Main + Job()
    )

    /**
     * Newest signal per symbol from the last successful load; empty when signals could not be
     * fetched.
     */
    private var signalsBySymbol: Map<String, Signal> = emptyMap()

    /**
     * The setup calls must come before loadSymbolsAndSignals, because the switch and
     * pairsContainer are lateinit and are read when cards are built or tapped.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pairs)

        setupWindowInsets()
        initializeComponents()
        applyTheme()
        setupBackButton()
        setupSaveButton()
        setupTradeAllSwitch()

        pairsContainer = findViewById<LinearLayout>(R.id.pairsContainer)

        loadSymbolsAndSignals()
    }

    private fun setupWindowInsets() {
        val root = findViewById<View>(R.id.pairsRoot)
        ViewCompat.setOnApplyWindowInsetsListener(root) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            // Pads only the top and bottom by the system bar insets so content clears the status
            // and navigation bars; returning the insets unconsumed lets child views still receive
            // them.
            v.setPadding(0, systemBars.top, 0, systemBars.bottom)
            insets
        }
    }

    private fun initializeComponents() {
        symbolsManager = SymbolsManager(this)
        licenseValidator = LicenseValidator(this)
        apiHelper = ApiHelper(this)
        apiService = ApiService.create(this)

        // Intent extras take priority over stored values; a missing string extra falls back to
        // licenseValidator, and a missing product ID becomes 0.
        productId = intent.getIntExtra("PRODUCT_ID", 0)
        apiCode = intent.getStringExtra("API_CODE") ?: licenseValidator.getApiCode()
        licenseKey = intent.getStringExtra("LICENSE_KEY") ?: licenseValidator.getLicenseKey()

        Log.d(TAG, "Initialized with - Product ID: $productId")
    }

    private fun applyTheme() {
        val pairsRoot = findViewById<View>(R.id.pairsRoot)
        ThemeHelper.applyThemeToActivity(this, pairsRoot)

        val topBar = findViewById<View>(R.id.topBar)
        ThemeHelper.applyThemeToBottomNav(this, topBar)
    }

    private fun setupBackButton() {
        findViewById<ImageView>(R.id.btnBack).setOnClickListener {
            finish()
        }
    }

    /**
     * Setup trade all symbols switch
     */
    private fun setupTradeAllSwitch() {
        switchTradeAllSymbols = findViewById(R.id.switchTradeAllSymbols)

        // Load current preference
        val prefs = symbolsManager.getSymbolPreferences()
        // isChecked is set before the listener is attached, so restoring the stored value neither
        // opens the confirmation dialog nor saves again.
        switchTradeAllSymbols.isChecked = prefs.useAllSymbols

        Log.d(TAG, "Loaded useAllSymbols setting: ${prefs.useAllSymbols}")

        // Listen for changes
        switchTradeAllSymbols.setOnCheckedChangeListener { _, isChecked ->
            handleTradeAllSymbolsToggle(isChecked)
        }
    }

    /**
     * Handle trade all symbols toggle with confirmation
     */
    private fun handleTradeAllSymbolsToggle(tradeAll: Boolean) {
        // Turning on asks first because it overrides the per-symbol selection;
        // setCancelable(false) means only the two buttons can close the dialog, so one of them
        // always decides the switch state. Turning off is saved at once.
        if (tradeAll) {
            // Show warning dialog when enabling
            AlertDialog.Builder(this)
                .setTitle("Trade All Symbols?")
                .setMessage(
                    "⚠️ WARNING:\n\n" +
                    "This will trade ALL incoming signals regardless of your symbol selection below.\n\n" +
                    "Are you sure you want to enable this?"
                )
                .setPositiveButton("Yes, Trade All") { _, _ ->
                    // User confirmed - save the setting
                    saveTradeAllSymbolsSetting(true)
                    Toast.makeText(
                        this,
                        "⚠️ Now trading ALL symbols - selections below ignored",
                        Toast.LENGTH_LONG
                    ).show()
                    Log.d(TAG, "Trade All Symbols ENABLED")
                }
                .setNegativeButton("Cancel") { _, _ ->
                    // User cancelled - revert switch without triggering listener
                    switchTradeAllSymbols.setOnCheckedChangeListener(null)
                    switchTradeAllSymbols.isChecked = false
                    // The same handler is reattached so later toggles still reach this method.
                    switchTradeAllSymbols.setOnCheckedChangeListener { _, isChecked ->
                        handleTradeAllSymbolsToggle(isChecked)
                    }
                }
                .setCancelable(false)
                .show()
        } else {
            // Disabling - save immediately
            saveTradeAllSymbolsSetting(false)
            Toast.makeText(this, "✓ Now trading only selected symbols", Toast.LENGTH_SHORT).show()
            Log.d(TAG, "Trade All Symbols DISABLED - filtering enabled")
        }
    }

    /**
     * Save the trade all symbols setting
     */
    private fun saveTradeAllSymbolsSetting(useAll: Boolean) {
        try {
            val currentPrefs = symbolsManager.getSymbolPreferences()
            // Copies every other field from the stored preferences, so only useAllSymbols changes.
            val updatedPrefs = SymbolPreferences(
                useAllSymbols = useAll,
                selectedSymbols = currentPrefs.selectedSymbols,
                defaultLotSize = currentPrefs.defaultLotSize,
                symbolLotSizes = currentPrefs.symbolLotSizes,
                symbolTrades = currentPrefs.symbolTrades
            )
            symbolsManager.saveSymbolPreferences(updatedPrefs)
            Log.d(TAG, "Saved useAllSymbols setting: $useAll")
        } catch (e: Exception) {
            Log.e(TAG, "Error saving useAllSymbols setting: ${e.message}", e)
            Toast.makeText(this, "Error saving setting: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }

    private fun loadSymbolsAndSignals() {
        // Any exception in this block, including a failed cast of the response data, ends in an
        // error toast and finish().
        coroutineScope.launch {
            try {
                // Show loading
                withContext(Dispatchers.Main) {
                    Toast.makeText(this@PairsActivity, "Loading symbols...", Toast.LENGTH_SHORT).show()
                }

                // Fetch preferences
                val prefs = symbolsManager.getSymbolPreferences()
                // These stored values supply the per-symbol defaults applied below.
                val symbolLotSizes = prefs.symbolLotSizes
                val symbolTrades = prefs.symbolTrades
                val selectedPairs = prefs.selectedSymbols
                val useAll = prefs.useAllSymbols

                Log.d(TAG, "useAllSymbols: $useAll")

                // Fetch symbols
                val symbolsResponse = when {
                    // Credentials are tried in order: API code, then license key, then product ID;
                    // with none the activity closes without loading.
                    !apiCode.isNullOrEmpty() -> {
                        Log.d(TAG, "Fetching symbols by API code")
                        apiHelper.getSymbolsByApiCode(apiCode!!)
                    }
                    !licenseKey.isNullOrEmpty() -> {
                        Log.d(TAG, "Fetching symbols by license key")
                        apiHelper.getSymbolsByLicense(licenseKey!!)
                    }
                    productId > 0 -> {
                        Log.d(TAG, "Fetching symbols by product ID: $productId")
                        apiHelper.getSymbolsByProductId(productId)
                    }
                    else -> {
                        Log.e(TAG, "No valid credentials to fetch symbols")
                        withContext(Dispatchers.Main) {
                            Toast.makeText(this@PairsActivity, "No valid license or API code found", Toast.LENGTH_LONG).show()
                            finish()
                        }
                        return@launch
                    }
                }

                // An Error response or any other non-Success result goes to the else branch, which
                // closes the activity.
                if (symbolsResponse is ApiResponse.Success<*>) {
                    val data = symbolsResponse.data as SymbolsResponse
                    val symbols = data.symbols
                    Log.d(TAG, "Fetched ${symbols.size} symbols from API")

                    pairs.clear()
                    symbols.forEach { symbolData ->
                        val symbolName = symbolData.name
                        // A symbol with no saved values gets 1 trade and the lot size the API
                        // reports; e.g. a symbol stored with lot 0.05 keeps 0.05 even if the API
                        // sends 0.01.
                        val storedTrades = symbolTrades[symbolName] ?: 1
                        val storedLotSize = symbolLotSizes[symbolName] ?: symbolData.lotSize
                        // Selection comes only from the stored set, so symbols the API no longer
                        // returns silently drop out of the grid.
                        val isSelected = selectedPairs.contains(symbolName)

                        val pair = TradingPair(
                            symbol = symbolName,
                            numberOfTrades = storedTrades,
                            lotSize = storedLotSize,
                            isSelected = isSelected
                        )
                        pairs[symbolName] = pair
                        Log.d(TAG, "Loaded symbol: $symbolName")
                    }

                    // Fetch signals
                    val signalsResponse = apiCode?.let { apiHelper.getSignalsByApiCode(it) }
                    val signals = if (signalsResponse is ApiResponse.Success<*>) {
                        val signalList = signalsResponse.data as? List<Signal>
                        if (signalList != null) {
                            // Example: two signals for one symbol, A created later than B, sort as
                            // A then B, and distinctBy keeps the first, A.
                            Log.d(TAG, "Fetched ${signalList.size} signals")
                            // Newest first; keep only the newest signal per symbol
                            signalList.sortedByDescending { it.created_at }
                                .distinctBy { it.symbol }
                                .associateBy { it.symbol }
                        } else {
                            emptyMap()
                        }
                    } else {
                        Log.e(TAG, "Failed to fetch signals")
                        emptyMap()
                    }
                    signalsBySymbol = signals

                    // If trading all symbols, apply latest signal settings
                    if (useAll) {
                        // With trade-all on, each symbol that has a signal takes that signal's
                        // lots as its lot size, replacing the stored or API size; symbols without
                        // a signal keep theirs.
                        signalsBySymbol.forEach { (symbol, signal) ->
                            pairs[symbol]?.apply {
                                lotSize = signal.lots
                                if (!symbolTrades.containsKey(symbol)) {
                                    numberOfTrades = 1
                                }
                            }
                        }
                    }

                    // Create UI
                    withContext(Dispatchers.Main) {
                        // Views are built back on the main thread; the toast counts symbols from
                        // the API, not cards.
                        createDynamicPairCards()
                        Toast.makeText(
                            this@PairsActivity,
                            "Loaded ${symbols.size} trading symbols",
                            Toast.LENGTH_SHORT
                        ).show()
                    }

                } else {
                    // Any non-Success response that is not an ApiResponse.Error is reported as
                    // "Unknown error".
                    val error = if (symbolsResponse is ApiResponse.Error) symbolsResponse.message else "Unknown error"
                    Log.e(TAG, "Failed to fetch symbols: $error")
                    withContext(Dispatchers.Main) {
                        Toast.makeText(this@PairsActivity, "Failed to load symbols: $error", Toast.LENGTH_LONG).show()
                        finish()
                    }
                }

            } catch (e: Exception) {
                Log.e(TAG, "Exception loading symbols or signals: ${e.message}", e)
                withContext(Dispatchers.Main) {
                    Toast.makeText(this@PairsActivity, "Error loading symbols: ${e.message}", Toast.LENGTH_LONG).show()
                    finish()
                }
            }
        }
    }

    fun createDynamicPairCards() {
        // Old rows and the card map are cleared first, so a rebuild does not duplicate cards or
        // leave stale map entries.
        pairsContainer.removeAllViews()
        pairCardViews.clear()

        // Sorted by symbol name, so the grid order is stable whatever order the map holds.
        val pairsList = pairs.toList().sortedBy { it.first }

        var currentRow: LinearLayout? = null

        pairsList.forEachIndexed { index, (symbol, pair) ->
            if (index % 2 == 0) {
                // A new horizontal row starts at every even index, giving two cards per row: five
                // pairs give rows of 2, 2 and 1, and the single last card spans its row because
                // its width is 0 with weight 1.
                currentRow = LinearLayout(this).apply {
                    orientation = LinearLayout.HORIZONTAL
                    layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    )
                }
                pairsContainer.addView(currentRow)
            }

            val pairCard = createPairCard(symbol, pair)
            // currentRow is always set at index 0 before the first card, so this call never skips
            // a card.
            currentRow?.addView(pairCard)
            pairCardViews[symbol] = pairCard
        }

        Log.d(TAG, "Created ${pairCardViews.size} pair cards dynamically")
    }

    private fun createPairCard(symbol: String, pair: TradingPair): CardView {
        val card = CardView(this).apply {
            // Width 0 with weight 1 splits each row evenly between its cards.
            layoutParams = LinearLayout.LayoutParams(
                0,
                resources.getDimensionPixelSize(R.dimen.pair_card_height)
            ).apply {
                weight = 1f
                setMargins(
                    resources.getDimensionPixelSize(R.dimen.pair_card_margin_horizontal),
                    resources.getDimensionPixelSize(R.dimen.pair_card_margin_vertical),
                    resources.getDimensionPixelSize(R.dimen.pair_card_margin_horizontal),
                    resources.getDimensionPixelSize(R.dimen.pair_card_margin_vertical)
                )
            }

            radius = resources.getDimension(R.dimen.pair_card_corner_radius)
            cardElevation = resources.getDimension(R.dimen.pair_card_elevation)

            // The same selected/unselected colors are set in updatePairCardAppearance; both must
            // stay in step.
            setCardBackgroundColor(
                if (pair.isSelected) {
                    ContextCompat.getColor(context, R.color.pair_selected)
                } else {
                    ContextCompat.getColor(context, R.color.pair_unselected)
                }
            )

            isClickable = true
            isFocusable = true
            // The selector drawable gives pressed feedback on top of the card content.
            foreground = ContextCompat.getDrawable(context, android.R.drawable.list_selector_background)

            setOnClickListener {
                togglePairSelection(symbol)
            }

            setOnLongClickListener {
                onPairSelected(symbol)
                // Returning true consumes the long press, so the tap handler does not also toggle
                // selection.
                true
            }
        }

        val cardContent = FrameLayout(this).apply {
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            )
            setPadding(
                resources.getDimensionPixelSize(R.dimen.pair_card_padding),
                resources.getDimensionPixelSize(R.dimen.pair_card_padding),
                resources.getDimensionPixelSize(R.dimen.pair_card_padding),
                resources.getDimensionPixelSize(R.dimen.pair_card_padding)
            )
        }

        val textLayout = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                gravity = Gravity.CENTER
            }
        }

        val symbolText = TextView(this).apply {
            text = symbol
            textSize = 14f
            setTextColor(ContextCompat.getColor(context, R.color.white))
            gravity = Gravity.CENTER
            setTypeface(null, Typeface.BOLD)
        }

        val infoText = TextView(this).apply {
            // The info line and the checkmark are shown only for selected pairs; each gets a
            // generated ID so it can be found again after creation.
            text = "Lot: ${pair.lotSize} | Trades: ${pair.numberOfTrades}"
            textSize = 10f
            setTextColor(ContextCompat.getColor(context, android.R.color.darker_gray))
            gravity = Gravity.CENTER
            visibility = if (pair.isSelected) View.VISIBLE else View.GONE
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                // This margin is in pixels, not dp.
                topMargin = 4
            }
            id = View.generateViewId()
        }
        // Stores the info view's ID on the card under R.id.symbol_info; updatePairCardAppearance
        // reads it back to locate the view.
        card.setTag(R.id.symbol_info, infoText.id)

        textLayout.addView(symbolText)
        textLayout.addView(infoText)

        val checkmarkText = TextView(this).apply {
            text = "✓"
            textSize = 18f
            setTextColor(ContextCompat.getColor(context, android.R.color.white))
            visibility = if (pair.isSelected) View.VISIBLE else View.GONE
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                gravity = Gravity.TOP or Gravity.END
                topMargin = 4
                rightMargin = 4
            }
            id = View.generateViewId()
        }
        // The checkmark's ID is stored under the key R.id.symbol_switch for the same lookup.
        card.setTag(R.id.symbol_switch, checkmarkText.id)

        cardContent.addView(textLayout)
        cardContent.addView(checkmarkText)

        card.addView(cardContent)

        return card
    }

    private fun togglePairSelection(pairSymbol: String) {
        // Taps on symbols missing from pairs are ignored.
        val pair = pairs[pairSymbol] ?: return

        pair.isSelected = !pair.isSelected
        updatePairCardAppearance(pairSymbol)
        // Every tap persists the full selection, not just this symbol.
        saveAllPairsToManager()

        val statusText = if (pair.isSelected) "selected" else "unselected"
        Toast.makeText(this, "$pairSymbol $statusText", Toast.LENGTH_SHORT).show()

        Log.d(TAG, "Toggled $pairSymbol: isSelected=${pair.isSelected}")
    }

    private fun onPairSelected(pairSymbol: String) {
        // Remembered for savePairSettings; a symbol missing from pairs sets this to null and
        // leaves the edit fields as they were.
        selectedPair = pairs[pairSymbol]

        findViewById<TextView>(R.id.tvSelectedPair).text = pairSymbol

        selectedPair?.let { pair ->
            findViewById<EditText>(R.id.etNumberOfTrades).apply {
                setText(pair.numberOfTrades.toString())
                isEnabled = true
                alpha = 1f
            }

            findViewById<EditText>(R.id.etLotSize).apply {
                setText(pair.lotSize.toString())
                isEnabled = true
                alpha = 1f
            }
        }

        showSettingsCard()

        pairCardViews[pairSymbol]?.let { card ->
            animatePairSelection(card)
        }

        Toast.makeText(this, "Long press to configure • Tap to select/unselect", Toast.LENGTH_LONG).show()
    }

    private fun showSettingsCard() {
        val settingsCard = findViewById<CardView>(R.id.settingsCard)

        // Animates only when the card is hidden, so repeated long presses just refill the fields.
        if (settingsCard.visibility != View.VISIBLE) {
            settingsCard.visibility = View.VISIBLE
            // post waits for a layout pass so height is measured after the card becomes visible;
            // the card then slides up from its own height while fading in over 300 ms.
            settingsCard.post {
                settingsCard.translationY = settingsCard.height.toFloat()
                settingsCard.alpha = 0f
                settingsCard.animate()
                    .translationY(0f)
                    .alpha(1f)
                    .setDuration(300)
                    .start()
            }
        }
    }

    private fun animatePairSelection(view: View) {
        // Shrinks to 95% in 100 ms, then the end action restores full size, 200 ms in total.
        view.animate()
            .scaleX(0.95f)
            .scaleY(0.95f)
            .setDuration(100)
            .withEndAction {
                view.animate()
                    .scaleX(1f)
                    .scaleY(1f)
                    .setDuration(100)
                    .start()
            }
            .start()
    }

    private fun setupSaveButton() {
        findViewById<CardView>(R.id.btnSavePairSettings).setOnClickListener { view ->
            animateButtonClick(view)
            savePairSettings()
        }
    }

    private fun savePairSettings() {
        // Nothing happens unless a pair was long-pressed first.
        selectedPair?.let { pair ->
            val tradesText = findViewById<EditText>(R.id.etNumberOfTrades).text.toString()
            val lotSizeText = findViewById<EditText>(R.id.etLotSize).text.toString()

            // Empty fields are rejected before parsing, so the catch below handles only malformed
            // text.
            if (tradesText.isEmpty()) {
                Toast.makeText(this, "Please enter number of trades", Toast.LENGTH_SHORT).show()
                return
            }

            if (lotSizeText.isEmpty()) {
                Toast.makeText(this, "Please enter lot size", Toast.LENGTH_SHORT).show()
                return
            }

            try {
                val trades = tradesText.toInt()
                val lotSize = lotSizeText.toDouble()

                if (trades <= 0) {
                    Toast.makeText(this, "Number of trades must be greater than 0", Toast.LENGTH_SHORT).show()
                    return
                }
                if (lotSize <= 0) {
                    Toast.makeText(this, "Lot size must be greater than 0", Toast.LENGTH_SHORT).show()
                    return
                }

                pair.numberOfTrades = trades
                pair.lotSize = lotSize
                // Saving settings also selects the pair, so a configured pair is always traded.
                pair.isSelected = true

                // Preferences are written before the card is refreshed; both read the updated pair
                // object.
                saveAllPairsToManager()
                updatePairCardAppearance(pair.symbol)

                Toast.makeText(this, "Saved: ${pair.symbol}\nTrades: $trades | Lot: $lotSize", Toast.LENGTH_LONG).show()
                hideSettingsCard()

            } catch (e: NumberFormatException) {
                Toast.makeText(this, "Please enter valid numbers", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun updatePairCardAppearance(pairSymbol: String) {
        // Symbols without a card are skipped.
        pairCardViews[pairSymbol]?.let { card ->
            val pair = pairs[pairSymbol] ?: return

            card.setCardBackgroundColor(
                if (pair.isSelected) {
                    ContextCompat.getColor(this, R.color.pair_selected)
                } else {
                    ContextCompat.getColor(this, R.color.pair_unselected)
                }
            )

            // Reads back the generated ID stored in createPairCard; a missing or non-Int tag
            // leaves the checkmark untouched.
            val checkmarkId = card.getTag(R.id.symbol_switch) as? Int
            checkmarkId?.let { id ->
                val checkmark = card.findViewById<TextView>(id)
                checkmark?.visibility = if (pair.isSelected) View.VISIBLE else View.GONE
            }

            val infoId = card.getTag(R.id.symbol_info) as? Int
            infoId?.let { id ->
                val info = card.findViewById<TextView>(id)
                info?.let {
                    it.text = "Lot: ${pair.lotSize} | Trades: ${pair.numberOfTrades}"
                    it.visibility = if (pair.isSelected) View.VISIBLE else View.GONE
                }
            }
        }
    }

    private fun saveAllPairsToManager() {
        try {
            // Only selected pairs are written, so an unselected pair's lot size and trade count
            // are not stored and on the next load it gets 1 trade and the API lot size.
            val selectedPairs = pairs.filter { it.value.isSelected }.keys.toSet()
            val symbolLotSizes = pairs.filter { it.value.isSelected }.mapValues { it.value.lotSize }
            val symbolTrades = pairs.filter { it.value.isSelected }.mapValues { it.value.numberOfTrades }

            val symbolPreferences = SymbolPreferences(
                useAllSymbols = switchTradeAllSymbols.isChecked,
                selectedSymbols = selectedPairs,
                defaultLotSize = 0.0,
                symbolLotSizes = symbolLotSizes,
                symbolTrades = symbolTrades
            )

            symbolsManager.saveSymbolPreferences(symbolPreferences)
            Log.d(TAG, "Saved preferences: ${selectedPairs.size} symbols selected, useAllSymbols=${switchTradeAllSymbols.isChecked}")

        } catch (e: Exception) {
            Log.e(TAG, "Error saving preferences: ${e.message}", e)
            Toast.makeText(this, "Error saving: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }

    private fun animateButtonClick(view: View) {
        view.animate()
            .scaleX(0.95f)
            .scaleY(0.95f)
            .setDuration(100)
            .withEndAction {
                view.animate()
                    .scaleX(1f)
                    .scaleY(1f)
                    .setDuration(100)
                    .start()
            }
            .start()
    }

    private fun hideSettingsCard() {
        val settingsCard = findViewById<CardView>(R.id.settingsCard)

        // Slides down 100 px past its own height while fading out, then the end action hides it
        // and resets translation and alpha so showSettingsCard can animate it in again.
        settingsCard.animate()
            .translationY(settingsCard.height + 100f)
            .alpha(0f)
            .setDuration(300)
            .withEndAction {
                settingsCard.visibility = View.GONE
                settingsCard.translationY = 0f
                settingsCard.alpha = 1f
            }
            .start()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling the scope stops an unfinished load at its next suspension point, so it cannot
        // build cards or call finish() after the activity is destroyed.
        coroutineScope.cancel()
    }
}
