/*
 * Shows a form where the user picks a platform type ("MT4" or "MT5"), a broker and server or a
 * typed server name, and enters a login and password, then either saves these or runs a live login
 * test in an embedded WebView. Spinner listeners and text watchers keep selectedPlatform,
 * selectedServerUrl and userHasEditedCredentials current. validateInputs checks them before
 * saveConnection or testConnection reads the form. A save wipes and rewrites both
 * CredentialsManager and the "MetaTraderConnection" preferences, which loadSavedCredentials reads
 * back on start. A test builds TradingCredentials, clears the WebView twice, hands it to a
 * WebViewTrader and waits for a callback or an 80 second timeout, with testingConnection gating
 * both ends.
 */
package com.velmeza.itradebot

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebSettings
import android.webkit.WebStorage
import android.webkit.WebView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.velmeza.itradebot.utils.CredentialsManager
import com.velmeza.itradebot.utils.ThemeHelper
import com.velmeza.itradebot.utils.TradingCredentials
import com.velmeza.itradebot.utils.WebViewTrader
import com.velmeza.itradebot.utils.WebViewTraderCallback

/**
 * Acts as the WebViewTraderCallback for the test it starts: the two login callbacks end a running
 * test, while the two trade callbacks only log, since this screen never asks for a trade.
 */
class MetaTraderActivity : AppCompatActivity(), WebViewTraderCallback {

    /**
     * Created in onCreate before any setup step and before loadSavedCredentials, both of which
     * read from it.
     */
    private lateinit var credentialsManager: CredentialsManager
    /**
     * Stays null if the layout has no view with that id; every use goes through ?. so a missing
     * view skips the work instead of throwing. It is set back to null in onDestroy.
     */
    private var testWebView: WebView? = null
    /**
     * A new instance is made for each test run and the reference is dropped in cleanupTestWebView,
     * so at most one test trader is held at a time.
     */
    private var webViewTrader: WebViewTrader? = null
    private var bottomNavigationView: BottomNavigationView? = null

    /**
     * Flipped on each tap of the eye icon; it starts false, matching the hidden-password input
     * type.
     */
    private var isPasswordVisible = false
    /**
     * URL handed to both save and test. For MT5 it comes from the broker listener (first server)
     * or the server listener (chosen server); for MT4 it is forced to MT4_MOBILE_URL. An empty
     * value means no MT5 server, which validateInputs rejects.
     */
    private var selectedServerUrl = ""
    /**
     * Mirrors the platform spinner. "MT5" matches setSelection(1) in setupPlatformSpinner, since
     * index 1 of platforms is "MT5".
     */
    private var selectedPlatform = "MT5"  // Default

    /**
     * True while loadSavedCredentials pushes stored values into the widgets. The listeners check
     * it so those programmatic changes neither count as user edits nor let the broker listener
     * overwrite the restored URL with a broker's first server.
     */
    private var isLoadingCredentials = false
    /**
     * Once true, loadSavedCredentials returns without touching the form. It is set by any real
     * edit and by every exit of the restore path.
     */
    private var userHasEditedCredentials = false

    /**
     * Bound to the main looper, so every delayed step of a test, its timeout and the later hide
     * and cleanup calls run on the UI thread. removeCallbacksAndMessages(null) therefore cancels
     * all of them in one call.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * True from the moment a test is scheduled until success, failure, timeout, init error or
     * destroy. It rejects a second test press and turns late login callbacks and a stale timeout
     * into no-ops.
     */
    private var testingConnection = false

    companion object {
        private const val TAG = "MetaTraderActivity"
    }

    // TIMEOUT: 80 seconds (80,000ms)
    private val TEST_TIMEOUT_MS = 80000L

    // Platform types
    private val platforms = listOf("MT4", "MT5")

    // MT4 Mobile URL
    private val MT4_MOBILE_URL = "https://trade.mql5.com/trade"

    // MT4 Brokers list
    private val mt4Brokers = listOf(
        "Exness", "XMGlobal", "IC Markets", "FXTM",
        "Pepperstone", "FBS", "Admiral Markets", "HFM", "Other", ""
    )

    /**
     * name is what the server spinner shows and what restore matches against; url becomes
     * selectedServerUrl when that server is chosen.
     */
    private data class ServerInfo(
        val name: String,
        val url: String,
        val platformType: String
    )

    /**
     * mapOf keeps insertion order, so keys.toList() gives the same broker order every time.
     * Spinner positions, the index reused in updateBrokerSpinnerForPlatform and the brokerIndex in
     * loadSavedCredentials all depend on this. Within a broker, the list order is the server
     * spinner order, so position 0 is the server picked by default.
     */
    private val brokerServers = mapOf(
        // METAQUOTES - DEMO
        "MetaQuotes" to listOf(
            ServerInfo("MetaQuotes-Demo", "https://trade.metatrader5.com", "MT5")
        ),

        // DERIV - DEMO & REAL
        "Deriv" to listOf(
            ServerInfo("Deriv-Demo", "https://mt5-demo-web.deriv.com", "MT5"),
            ServerInfo("DerivSVG-Server", "https://mt5-real01-web-svg.deriv.com", "MT5"),
            ServerInfo("DerivSVG-Server-02", "https://mt5-real02-web-svg.deriv.com", "MT5"),
            ServerInfo("DerivSVG-Server-03", "https://mt5-real03-web-svg.deriv.com", "MT5"),
            ServerInfo("DerivBVI-Server", "https://mt5-real01-web-bvi.deriv.com", "MT5"),
            ServerInfo("DerivBVI-Server-02", "https://mt5-real02-web-bvi.deriv.com", "MT5"),
            ServerInfo("DerivBVI-Server-03", "https://mt5-real03-web-bvi.deriv.com", "MT5"),
            ServerInfo("DerivVU-Server", "https://mt5-real01-web-vu.deriv.com", "MT5"),
            ServerInfo("DerivVU-Server-02", "https://mt5-real02-web-vu.deriv.com", "MT5"),
            ServerInfo("DerivVU-Server-03", "https://mt5-real03-web-vu.deriv.com", "MT5")
        ),

        // XM GLOBAL - MT5
        "XMGlobal" to listOf(
            ServerInfo("XMGlobal-MT5", "https://mt5-1.xm-bz.com", "MT5"),
            ServerInfo("XMGlobal-MT5 2", "https://mt5-2.xm-bz.com", "MT5"),
            ServerInfo("XMGlobal-MT5 4", "https://mt5-4.xm-bz.com", "MT5"),
            ServerInfo("XMGlobal-MT5 5", "https://mt5-5.xm-bz.com", "MT5"),
            ServerInfo("XMGlobal-MT5 6", "https://mt5-6.xm-bz.com", "MT5"),
            ServerInfo("XMGlobal-MT5 7", "https://mt5-7.xm-bz.com", "MT5"),
            ServerInfo("XMGlobal-MT5 8", "https://mt5-8.xm-bz.com", "MT5"),
            ServerInfo("XMGlobal-MT5 9", "https://mt5-9.xm-bz.com", "MT5"),
            ServerInfo("XMGlobal-MT5 10", "https://mt5-10.xm-bz.com", "MT5"),
            ServerInfo("XMGlobal-MT5 11", "https://mt5-11.xm-bz.com", "MT5"),
            ServerInfo("XMGlobal-MT5 12", "https://mt5-12.xm-bz.com", "MT5"),
            ServerInfo("XMGlobal-MT5 13", "https://mt5-13.xm-bz.com", "MT5")
        ),

        // EXNESS - REAL & TRIAL
        "Exness" to listOf(
            ServerInfo("Exness-MT5Real", "https://mt5real.exwebterm.com", "MT5"),
            ServerInfo("Exness-MT5Real2", "https://mt5real2.exwebterm.com", "MT5"),
            ServerInfo("Exness-MT5Real3", "https://mt5real3.exwebterm.com", "MT5"),
            ServerInfo("Exness-MT5Real4", "https://mt5real4.exwebterm.com", "MT5"),
            ServerInfo("Exness-MT5Real5", "https://mt5real5.exwebterm.com", "MT5"),
            ServerInfo("Exness-MT5Real6", "https://mt5real6.exwebterm.com", "MT5"),
            ServerInfo("Exness-MT5Real7", "https://mt5real7.exwebterm.com", "MT5"),
            ServerInfo("Exness-MT5Real8", "https://mt5real8.exwebterm.com", "MT5"),
            ServerInfo("Exness-MT5Real9", "https://mt5real9.exwebterm.com", "MT5"),
            ServerInfo("Exness-MT5Real10", "https://mt5real10.exwebterm.com", "MT5"),
            ServerInfo("Exness-MT5Real11", "https://mt5real11.exwebterm.com", "MT5"),
            ServerInfo("Exness-MT5Real12", "https://mt5real12.exwebterm.com", "MT5"),
            ServerInfo("Exness-MT5Real13", "https://mt5real13.exwebterm.com", "MT5"),
            ServerInfo("Exness-MT5Real14", "https://mt5real14.exwebterm.com", "MT5"),
            ServerInfo("Exness-MT5Real15", "https://mt5real15.exwebterm.com", "MT5"),
            ServerInfo("Exness-MT5Real17", "https://mt5real17.exwebterm.com", "MT5"),
            ServerInfo("Exness-MT5Real18", "https://mt5real18.exwebterm.com", "MT5"),
            ServerInfo("Exness-MT5Real19", "https://mt5real19.exwebterm.com", "MT5"),
            ServerInfo("Exness-MT5Real20", "https://mt5real20.exwebterm.com", "MT5"),
            ServerInfo("Exness-MT5Real21", "https://mt5real21.exwebterm.com", "MT5"),
            ServerInfo("Exness-MT5Real22", "https://mt5real22.exwebterm.com", "MT5"),
            ServerInfo("Exness-MT5Real23", "https://mt5real23.exwebterm.com", "MT5"),
            ServerInfo("Exness-MT5Real24", "https://mt5real24.exwebterm.com", "MT5"),
            ServerInfo("Exness-MT5Trial", "https://mt5trial.exwebterm.com", "MT5"),
            ServerInfo("Exness-MT5Trial2", "https://mt5trial2.exwebterm.com", "MT5"),
            ServerInfo("Exness-MT5Trial3", "https://mt5trial3.exwebterm.com", "MT5"),
            ServerInfo("Exness-MT5Trial4", "https://mt5trial4.exwebterm.com", "MT5"),
            ServerInfo("Exness-MT5Trial5", "https://mt5trial5.exwebterm.com", "MT5"),
            ServerInfo("Exness-MT5Trial6", "https://mt5trial6.exwebterm.com", "MT5"),
            ServerInfo("Exness-MT5Trial7", "https://mt5trial7.exwebterm.com", "MT5"),
            ServerInfo("Exness-MT5Trial8", "https://mt5trial8.exwebterm.com", "MT5"),
            ServerInfo("Exness-MT5Trial9", "https://mt5trial9.exwebterm.com", "MT5"),
            ServerInfo("Exness-MT5Trial10", "https://mt5trial10.exwebterm.com", "MT5"),
            ServerInfo("Exness-MT5Trial11", "https://mt5trial11.exwebterm.com", "MT5"),
            ServerInfo("Exness-MT5Trial12", "https://mt5trial12.exwebterm.com", "MT5")
        ),

        // JUST MARKETS - LIVE & DEMO
        "JustMarkets" to listOf(
            ServerInfo("JustMarkets-Demo", "https://demo.justmarkets.com", "MT5"),
            ServerInfo("JustMarkets-Live", "https://live.justmarkets.com", "MT5"),
            ServerInfo("JustMarkets-Live1", "https://live2.justmarkets.com", "MT5"),
            ServerInfo("JustMarkets-Live3", "https://live3.justmarkets.com", "MT5")
        ),

        // ACCUMARKETS - LIVE
        "AccuMarkets" to listOf(
            ServerInfo("AccuMarkets-Live", "https://webterminal.accumarkets.co.za", "MT5")
        ),

        // SCOPEMARKETS - LIVE
        "ScopeMarkets" to listOf(
            ServerInfo("ScopeMarkets-Live", "https://webterminal.scopemarkets.co.za", "MT5")
        ),

        // ROCKETX - LIVE
        "RocketX" to listOf(
            ServerInfo("RocketX-Live", "https://tinyurl.com/3afehm7a", "MT5")
        ),

        // JP MARKETS - LIVE
        "JP Markets" to listOf(
            ServerInfo("JPMarkets-Live", "https://web.jpmarkets.co.za", "MT5")
        ),

        // IC MARKETS - LIVE & DEMO
        "IC Markets" to listOf(
            ServerInfo("ICMarkets-Live01", "https://webtrader.icmarkets.com", "MT5"),
            ServerInfo("ICMarkets-Live02", "https://webtrader2.icmarkets.com", "MT5"),
            ServerInfo("ICMarkets-Demo", "https://demo-webtrader.icmarkets.com", "MT5")
        ),

        // FXTM - REAL & DEMO
        "FXTM" to listOf(
            ServerInfo("FXTM-ECN", "https://webtrader.forextime.com", "MT5"),
            ServerInfo("FXTM-Standard", "https://webtrader-standard.forextime.com", "MT5"),
            ServerInfo("FXTM-Demo", "https://demo-webtrader.forextime.com", "MT5")
        ),

        // PEPPERSTONE - LIVE & DEMO
        "Pepperstone" to listOf(
            ServerInfo("Pepperstone-Live", "https://webtrader.pepperstone.com", "MT5"),
            ServerInfo("Pepperstone-Live02", "https://webtrader2.pepperstone.com", "MT5"),
            ServerInfo("Pepperstone-Demo", "https://demo-webtrader.pepperstone.com", "MT5")
        ),

        // ADMIRAL MARKETS - LIVE & DEMO
        "Admiral Markets" to listOf(
            ServerInfo("AdmiralMarkets-Live", "https://webtrader.admiralmarkets.com", "MT5"),
            ServerInfo("AdmiralMarkets-Demo", "https://demo-webtrader.admiralmarkets.com", "MT5")
        ),

        // IG MARKETS - LIVE & DEMO
        "IG Markets" to listOf(
            ServerInfo("IG-Live", "https://webtrader.ig.com", "MT5"),
            ServerInfo("IG-Demo", "https://demo-webtrader.ig.com", "MT5")
        ),

        // FBS - REAL & DEMO
        "FBS" to listOf(
            ServerInfo("FBS-Real", "https://webtrader.fbs.com", "MT5"),
            ServerInfo("FBS-Demo", "https://demo-webtrader.fbs.com", "MT5")
        ),

        // THRIVE - LIVE
        "Thrive" to listOf(
            ServerInfo("TriveInternational-MT5Live-1", "https://sca-int.trive.com/webterminal5", "MT5")
        ),

        // FUNDING PIPS - SIM
        "Funding Pips" to listOf(
            ServerInfo("FundingPips2-SIM", "https://mt5.fundingpips.com/terminal", "MT5")
        )
    )

    /**
     * Order matters: views exist after setContentView, every listener is attached by the setup
     * calls, and only then does loadSavedCredentials run, so restored values flow through the same
     * listeners that handle user input.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_metatrader)

        // Must precede loadSavedCredentials, which looks up the stored password through this
        // manager.
        credentialsManager = CredentialsManager(this)

        applyTheme()
        setupBackButton()
        setupBottomNavigation()
        // The platform spinner only queues its selection here; Spinner reports the first
        // onItemSelected after layout, by which time the broker spinner below has its adapter and
        // loadSavedCredentials may already have raised isLoadingCredentials.
        setupPlatformSpinner()
        setupBrokerSpinner()
        setupPasswordToggle()
        setupSaveButton()
        setupTestButton()
        // Also clears the app's cookies at every screen start, before any test or restore runs.
        setupTestWebView()
        setupEditDetection()

        // Called last so that isLoadingCredentials is raised before the spinners deliver their
        // first layout-time callbacks.
        loadSavedCredentials()
    }

    /**
     * Colors every themed view through ThemeHelper. The ?.let wrappers skip any id missing from
     * the layout rather than throwing.
     */
    private fun applyTheme() {
        val rootLayout = findViewById<View>(R.id.metatraderRoot)
        ThemeHelper.applyThemeToActivity(this, rootLayout)

        // The top bar is colored with the same helper used for the bottom navigation bar, so both
        // bars match.
        val topBar = findViewById<View>(R.id.topBar)
        ThemeHelper.applyThemeToBottomNav(this, topBar)

        findViewById<TextView>(R.id.tvTopBarTitle)?.let {
            ThemeHelper.applyThemeToText(this, it, false)
        }

        findViewById<CardView>(R.id.iconCard)?.let {
            ThemeHelper.applyThemeToButton(this, it)
        }

        findViewById<TextView>(R.id.tvSubtitle)?.let {
            ThemeHelper.applyThemeToText(this, it, true)
        }

        findViewById<TextView>(R.id.tvPlatformLabel)?.let {
            ThemeHelper.applyThemeToText(this, it, false)
        }
        findViewById<TextView>(R.id.tvBrokerLabel)?.let {
            ThemeHelper.applyThemeToText(this, it, false)
        }
        findViewById<TextView>(R.id.tvServerLabel)?.let {
            ThemeHelper.applyThemeToText(this, it, false)
        }
        findViewById<TextView>(R.id.tvServerNameLabel)?.let {
            ThemeHelper.applyThemeToText(this, it, true)
        }
        findViewById<TextView>(R.id.tvLoginLabel)?.let {
            ThemeHelper.applyThemeToText(this, it, true)
        }
        findViewById<TextView>(R.id.tvPasswordLabel)?.let {
            ThemeHelper.applyThemeToText(this, it, true)
        }

        findViewById<CardView>(R.id.platformCard)?.let {
            ThemeHelper.applyThemeToCard(this, it, false)
        }
        findViewById<CardView>(R.id.brokerCard)?.let {
            ThemeHelper.applyThemeToCard(this, it, false)
        }
        findViewById<CardView>(R.id.serverCard)?.let {
            ThemeHelper.applyThemeToCard(this, it, false)
        }
        // The three input cards take the "card_background" color directly instead of going through
        // applyThemeToCard like the picker cards above.
        findViewById<CardView>(R.id.serverNameCard)?.let {
            it.setCardBackgroundColor(ThemeHelper.getThemeColor(this, "card_background"))
        }
        findViewById<CardView>(R.id.loginCard)?.let {
            it.setCardBackgroundColor(ThemeHelper.getThemeColor(this, "card_background"))
        }
        findViewById<CardView>(R.id.passwordCard)?.let {
            it.setCardBackgroundColor(ThemeHelper.getThemeColor(this, "card_background"))
        }

        // Assumes the button's first child is a LinearLayout holding the icon at index 0 and the
        // label at index 1; the as? casts leave the colors untouched if the layout differs.
        findViewById<CardView>(R.id.btnSaveConnection)?.let {
            ThemeHelper.applyThemeToButton(this, it)
            val linearLayout = it.getChildAt(0) as? LinearLayout
            if (linearLayout != null) {
                val textView = linearLayout.getChildAt(1) as? TextView
                val imageView = linearLayout.getChildAt(0) as? ImageView
                val theme = ThemeHelper.getSavedTheme(this)
                // Color.parseColor throws on a string it cannot parse, so the saved theme's
                // primaryColor must be a valid color string.
                val buttonTextColor = Color.parseColor(theme.primaryColor)
                // Perceived brightness decides between dark and light text
                val brightness = (Color.red(buttonTextColor) * 299 +
                        Color.green(buttonTextColor) * 587 +
                        Color.blue(buttonTextColor) * 114) / 1000
                // Weights follow the usual 299/587/114 luma formula. For a primary of #FFC107:
                // 255*299 + 193*587 + 7*114 = 190334, /1000 = 190 > 128, so black text. For
                // #1976D2: 7475 + 69266 + 23940 = 100681, /1000 = 100, so white. Exactly 128 also
                // gives white, because the test is strict.
                val appropriateTextColor = if (brightness > 128) Color.BLACK else Color.WHITE
                textView?.setTextColor(appropriateTextColor)
                imageView?.setColorFilter(appropriateTextColor)
            }
        }

        // Draws the test button as an outline: transparent fill, a 4 px stroke in the primary
        // color and an 88 px corner radius. The card's own background and shadow are cleared so
        // only the outline shows.
        findViewById<CardView>(R.id.btnTestConnection)?.let {
            val primaryColor = ThemeHelper.getThemeColor(this, "primary")
            val outlineDrawable = android.graphics.drawable.GradientDrawable().apply {
                setColor(Color.TRANSPARENT)
                setStroke(4, primaryColor)
                cornerRadius = 88f
            }
            it.background = outlineDrawable
            it.setCardBackgroundColor(Color.TRANSPARENT)
            it.cardElevation = 0f
            val linearLayout = it.getChildAt(0) as? LinearLayout
            val textView = linearLayout?.getChildAt(1) as? TextView
            val imageView = linearLayout?.getChildAt(0) as? ImageView
            textView?.setTextColor(primaryColor)
            imageView?.setColorFilter(primaryColor)
        }

        // Starting tint for the eye icon; the toggle in setupPasswordToggle later replaces it with
        // white or dark gray.
        findViewById<ImageView>(R.id.btnTogglePassword)?.let {
            it.setColorFilter(ThemeHelper.getThemeColor(this, "text_secondary"))
        }
    }

    /**
     * Closes this screen and returns to whatever activity is below it.
     */
    private fun setupBackButton() {
        val btnBack = findViewById<ImageView>(R.id.btnBack)
        btnBack.setOnClickListener {
            finish()
        }
    }

    private fun setupBottomNavigation() {
        bottomNavigationView = findViewById(R.id.bottom_navigation)
        // Set before the listener is attached, so marking this screen's item does not fire
        // navigation.
        bottomNavigationView?.selectedItemId = R.id.nav_metatrader
        bottomNavigationView?.let { ThemeHelper.applyThemeToBottomNav(this, it) }

        // Returning true shows the item as selected. Profile and help start their activity and
        // then finish this one, so it is not left on the back stack. If starting fails, a toast is
        // shown and true is still returned.
        bottomNavigationView?.setOnItemSelectedListener { item ->
            when (item.itemId) {
                R.id.nav_home -> {
                    finish()
                    true
                }
                R.id.nav_metatrader -> true
                R.id.nav_profile -> {
                    try {
                        val intent = Intent(this, ProfileActivity::class.java)
                        startActivity(intent)
                        finish()
                        true
                    } catch (e: Exception) {
                        Log.e(TAG, "Error opening profile", e)
                        Toast.makeText(this, "Profile not available", Toast.LENGTH_SHORT).show()
                        true
                    }
                }
                R.id.nav_help -> {
                    try {
                        val intent = Intent(this, HelpActivity::class.java)
                        startActivity(intent)
                        finish()
                        true
                    } catch (e: Exception) {
                        Log.e(TAG, "Error opening help", e)
                        Toast.makeText(this, "Help not available", Toast.LENGTH_SHORT).show()
                        true
                    }
                }
                else -> false
            }
        }
    }

    /**
     * Fills the platform spinner from platforms and starts on "MT5". Later selections update
     * selectedPlatform and switch the visible fields.
     */
    private fun setupPlatformSpinner() {
        val spinnerPlatform = findViewById<Spinner>(R.id.spinnerPlatform)

        val platformAdapter = ArrayAdapter(this, R.layout.spinner_item, platforms)
        platformAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item)
        spinnerPlatform.adapter = platformAdapter

        // Index 1 of platforms is "MT5"; selectedPlatform is set by hand because the listener does
        // not run synchronously.
        spinnerPlatform.setSelection(1)
        selectedPlatform = "MT5"

        spinnerPlatform.onItemSelectedListener = object : android.widget.AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: android.widget.AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Ignored while restoring, since loadSavedCredentials sets selectedPlatform and
                // calls togglePlatformUI itself.
                if (!isLoadingCredentials) {
                    selectedPlatform = platforms[position]
                    Log.d(TAG, "Platform selected: $selectedPlatform")
                    userHasEditedCredentials = true
                    togglePlatformUI(selectedPlatform)
                }
            }

            // Falls back to "MT5" without calling togglePlatformUI, so the visible fields stay as
            // they were.
            override fun onNothingSelected(parent: android.widget.AdapterView<*>?) {
                selectedPlatform = "MT5"
            }
        }
    }

    /**
     * "MT4" hides the broker and server pickers, shows the typed server-name field and fixes the
     * URL. Any other value shows the pickers again and rebuilds the broker list. The six views are
     * looked up with findViewById, not ?., so each must exist in the layout.
     */
    private fun togglePlatformUI(platform: String) {
        val tvBrokerLabel = findViewById<TextView>(R.id.tvBrokerLabel)
        val brokerCard = findViewById<CardView>(R.id.brokerCard)
        val tvServerLabel = findViewById<TextView>(R.id.tvServerLabel)
        val serverCard = findViewById<CardView>(R.id.serverCard)
        val tvServerNameLabel = findViewById<TextView>(R.id.tvServerNameLabel)
        val serverNameCard = findViewById<CardView>(R.id.serverNameCard)

        if (platform == "MT4") {
            tvBrokerLabel.visibility = View.GONE
            brokerCard.visibility = View.GONE
            tvServerLabel.visibility = View.GONE
            serverCard.visibility = View.GONE

            tvServerNameLabel.visibility = View.VISIBLE
            serverNameCard.visibility = View.VISIBLE

            selectedServerUrl = MT4_MOBILE_URL
            Log.d(TAG, "Switched to MT4 mode, URL: $MT4_MOBILE_URL")
        } else {
            tvBrokerLabel.visibility = View.VISIBLE
            brokerCard.visibility = View.VISIBLE
            tvServerLabel.visibility = View.VISIBLE
            serverCard.visibility = View.VISIBLE

            tvServerNameLabel.visibility = View.GONE
            serverNameCard.visibility = View.GONE

            // Replacing the broker adapter and re-selecting makes the broker listener run again,
            // which refills the server list and, outside a restore, resets the URL to that
            // broker's first server.
            updateBrokerSpinnerForPlatform()

            Log.d(TAG, "Switched to MT5 mode")
        }
    }

    /**
     * Rebuilds the broker adapter and keeps the previous broker selected if it is still a key;
     * otherwise it falls back to position 0.
     */
    private fun updateBrokerSpinnerForPlatform() {
        val spinnerBroker = findViewById<Spinner>(R.id.spinnerBroker)
        // Read before the adapter is replaced, because a new adapter changes what selectedItem
        // returns.
        val previousBroker = spinnerBroker.selectedItem?.toString()

        val brokers = brokerServers.keys.toList()
        val adapter = ArrayAdapter(this, R.layout.spinner_item, brokers)
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item)
        spinnerBroker.adapter = adapter

        // Example: if the previous broker was the third key, the new selection is index 2. A null
        // or unknown previous name gives 0, the first key.
        val newPosition = if (previousBroker != null && brokers.contains(previousBroker)) {
            brokers.indexOf(previousBroker)
        } else {
            0
        }
        spinnerBroker.setSelection(newPosition)

        Log.d(TAG, "Updated broker list for MT5: ${brokers.size} brokers")
    }

    /**
     * Sets up the broker spinner and the server spinner that depends on it. Choosing a broker
     * rebuilds the server list, and choosing a server sets selectedServerUrl from brokerServers.
     */
    private fun setupBrokerSpinner() {
        val spinnerBroker = findViewById<Spinner>(R.id.spinnerBroker)
        val spinnerServer = findViewById<Spinner>(R.id.spinnerServer)

        val brokers = brokerServers.keys.toList()
        val brokerAdapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, brokers)
        brokerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinnerBroker.adapter = brokerAdapter

        spinnerBroker.onItemSelectedListener = object : android.widget.AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: android.widget.AdapterView<*>?, view: View?, position: Int, id: Long) {
                // A null adapter item ends the handler early with no change.
                val brokerName = parent?.getItemAtPosition(position)?.toString() ?: return

                // In MT4 mode the broker choice is not used; the URL is simply held at
                // MT4_MOBILE_URL.
                if (selectedPlatform == "MT4") {
                    selectedServerUrl = MT4_MOBILE_URL
                    Log.d(TAG, "MT4 Broker change, URL: $selectedServerUrl")
                } else {
                    // A name missing from the map gives an empty server list, so the server
                    // spinner empties and selectedServerUrl keeps its old value.
                    val servers = brokerServers[brokerName] ?: emptyList()
                    val serverNames = servers.map { it.name }
                    val serverAdapter = ArrayAdapter(this@MetaTraderActivity, R.layout.spinner_item, serverNames)
                    serverAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item)
                    spinnerServer.adapter = serverAdapter

                    // A new adapter starts at position 0, so that server's URL becomes current.
                    // During a restore this is skipped, so the stored URL is not replaced.
                    if (servers.isNotEmpty() && !isLoadingCredentials) {
                        selectedServerUrl = servers[0].url
                        userHasEditedCredentials = true
                        Log.d(TAG, "MT5 Broker: $brokerName, URL: $selectedServerUrl")
                    }
                }
            }

            // Clearing the MT5 URL makes validateInputs reject save and test until a broker is
            // chosen again.
            override fun onNothingSelected(parent: android.widget.AdapterView<*>?) {
                if (selectedPlatform != "MT4") {
                    selectedServerUrl = ""
                }
            }
        }

        // Maps the chosen server name back to its URL under the currently selected broker.
        spinnerServer.onItemSelectedListener = object : android.widget.AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: android.widget.AdapterView<*>?, view: View?, position: Int, id: Long) {
                if (selectedPlatform == "MT5") {
                    val brokerName = spinnerBroker.selectedItem?.toString() ?: return
                    val servers = brokerServers[brokerName] ?: emptyList()
                    // A non-String item or a null parent ends the handler with no change.
                    val serverName = parent?.getItemAtPosition(position) as? String ?: return

                    // Matches by name, so if two entries shared a name the first would win. The
                    // URL is set even during a restore; only the edit flag is guarded.
                    val server = servers.find { it.name == serverName }
                    if (server != null) {
                        selectedServerUrl = server.url
                        if (!isLoadingCredentials) {
                            userHasEditedCredentials = true
                            Log.d(TAG, "Server selected: ${server.name}, URL: $selectedServerUrl")
                        }
                    }
                }
            }

            override fun onNothingSelected(parent: android.widget.AdapterView<*>?) {
            }
        }
    }

    /**
     * Switches the password field between hidden and visible input types and retints the eye icon
     * to show which mode is active.
     */
    private fun setupPasswordToggle() {
        val etPassword = findViewById<EditText>(R.id.etPassword)
        val btnTogglePassword = findViewById<ImageView>(R.id.btnTogglePassword)

        btnTogglePassword.setOnClickListener {
            isPasswordVisible = !isPasswordVisible

            if (isPasswordVisible) {
                etPassword.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                btnTogglePassword.setColorFilter(resources.getColor(android.R.color.white, null))
            } else {
                etPassword.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                btnTogglePassword.setColorFilter(resources.getColor(android.R.color.darker_gray, null))
            }

            // Changing inputType can move the cursor, so it is put back at the end of the current
            // text.
            etPassword.setSelection(etPassword.text.length)
        }
    }

    /**
     * One watcher is shared by the login, password and server-name fields. Any keystroke outside a
     * restore marks the form as edited.
     */
    private fun setupEditDetection() {
        val etLoginId = findViewById<EditText>(R.id.etLoginId)
        val etPassword = findViewById<EditText>(R.id.etPassword)
        val etServerName = findViewById<EditText>(R.id.etServerName)

        val textWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // setText calls made during a restore also reach this watcher;
                // isLoadingCredentials keeps them from counting as edits.
                if (!isLoadingCredentials) {
                    userHasEditedCredentials = true
                }
            }
            override fun afterTextChanged(s: Editable?) {}
        }

        etLoginId.addTextChangedListener(textWatcher)
        etPassword.addTextChangedListener(textWatcher)
        etServerName.addTextChangedListener(textWatcher)
    }

    /**
     * Saves only when validateInputs passes; the press animation plays after the save finishes.
     */
    private fun setupSaveButton() {
        findViewById<CardView>(R.id.btnSaveConnection).setOnClickListener {
            if (validateInputs()) {
                saveConnection()
                animateButtonClick(it)
            }
        }
    }

    /**
     * Runs a test only when validateInputs passes; testConnection itself rejects a press while
     * another test is running.
     */
    private fun setupTestButton() {
        findViewById<CardView>(R.id.btnTestConnection).setOnClickListener {
            if (validateInputs()) {
                testConnection()
                animateButtonClick(it)
            }
        }
    }

    /**
     * Prepares the hidden test WebView with JavaScript and DOM storage enabled, no form or
     * password saving and no HTTP cache. It then clears the app's cookies before any test runs.
     */
    private fun setupTestWebView() {
        testWebView = findViewById(R.id.testWebView)
        testWebView?.let { webView ->
            webView.settings.apply {
                javaScriptEnabled = true
                domStorageEnabled = true
                useWideViewPort = true
                loadWithOverviewMode = true
                databaseEnabled = true
                // Compatibility mode lets an HTTPS page load some HTTP subresources instead of
                // blocking all of them.
                mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE

                // setSaveFormData is only called on API 26 and higher.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    setSaveFormData(false)
                }
                savePassword = false
                // LOAD_NO_CACHE makes each load go to the network instead of reusing cached
                // responses.
                cacheMode = WebSettings.LOAD_NO_CACHE
            }
            Log.d(TAG, "TestWebView configured with NO_CACHE mode")
            // Remote debugging of web contents is enabled only when the app is built debuggable.
            WebView.setWebContentsDebuggingEnabled((applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0)
        }

        // CookieManager is shared by every WebView in the process, so this clears cookies for all
        // of them, not only the test view.
        CookieManager.getInstance().apply {
            removeAllCookies(null)
            removeSessionCookies(null)
            flush()
        }

        Log.d(TAG, "TestWebView setup complete with aggressive anti-caching")
    }

    /**
     * Sets the WebView user agent per platform just before a test loads its terminal: a macOS
     * Chrome string for "MT4" and a Windows Chrome string for anything else. Until the first test,
     * the WebView's default user agent stays in place.
     */
    private fun configureWebViewForPlatform(platform: String) {
        testWebView?.settings?.let { settings ->
            if (platform == "MT4") {
                settings.userAgentString = "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_15_7) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/141.0.0.0 Safari/537.36"
                Log.d(TAG, "WebView configured for MT4 (macOS Chrome)")
            } else {
                settings.userAgentString = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/91.0.4472.124 Safari/537.36"
                Log.d(TAG, "WebView configured for MT5 (Desktop)")
            }
        }
    }

    /**
     * Checks, in order, login ID, password, then the platform-specific server. It stops at the
     * first failure with a toast and focuses the failing field where one exists. Values are
     * trimmed, so whitespace-only input counts as empty.
     */
    private fun validateInputs(): Boolean {
        val etLoginId = findViewById<EditText>(R.id.etLoginId)
        val etPassword = findViewById<EditText>(R.id.etPassword)

        val loginId = etLoginId.text.toString().trim()
        val password = etPassword.text.toString().trim()

        if (loginId.isEmpty()) {
            Toast.makeText(this, "Please enter your Login ID", Toast.LENGTH_SHORT).show()
            etLoginId.requestFocus()
            return false
        }

        if (password.isEmpty()) {
            Toast.makeText(this, "Please enter your Password", Toast.LENGTH_SHORT).show()
            etPassword.requestFocus()
            return false
        }

        if (selectedPlatform == "MT4") {
            val etServerName = findViewById<EditText>(R.id.etServerName)
            val serverName = etServerName.text.toString().trim()

            if (serverName.isEmpty()) {
                Toast.makeText(this, "Please enter your Server Name", Toast.LENGTH_SHORT).show()
                etServerName.requestFocus()
                return false
            }

            // A side effect of a passing MT4 check: the URL is forced to the fixed MT4 address
            // even if an earlier MT5 choice had changed it.
            selectedServerUrl = MT4_MOBILE_URL
        } else {
            // MT5 validity depends only on selectedServerUrl, not on the server spinner text, so
            // an empty server list still fails here.
            if (selectedServerUrl.isEmpty()) {
                Toast.makeText(this, "Please select a valid broker and server", Toast.LENGTH_SHORT).show()
                return false
            }
        }

        return true
    }

    /**
     * Wipes every stored connection, then writes the form's values to CredentialsManager and to
     * the "MetaTraderConnection" preferences. It reads both back to log whether they match. Only
     * one connection remains saved afterwards.
     */
    private fun saveConnection() {
        val spinnerPlatform = findViewById<Spinner>(R.id.spinnerPlatform)
        val spinnerBroker = findViewById<Spinner>(R.id.spinnerBroker)
        val etLoginId = findViewById<EditText>(R.id.etLoginId)
        val etPassword = findViewById<EditText>(R.id.etPassword)

        // The platform comes from the spinner, not selectedPlatform; a null selection counts as
        // "MT5".
        val platform = spinnerPlatform.selectedItem?.toString() ?: "MT5"

        val broker: String
        val serverName: String
        val serverUrl: String

        val isMt4 = platform == "MT4"

        // For MT4 the broker is stored as the literal "MT4", and the server name is the typed
        // text.
        if (isMt4) {
            broker = "MT4"
            serverName = findViewById<EditText>(R.id.etServerName).text.toString().trim()
            serverUrl = selectedServerUrl
        } else {
            broker = spinnerBroker.selectedItem?.toString() ?: ""
            serverName = findViewById<Spinner>(R.id.spinnerServer).selectedItem?.toString() ?: ""
            serverUrl = selectedServerUrl
        }

        val loginId = etLoginId.text.toString().trim()
        val password = etPassword.text.toString().trim()

        Log.d(TAG, "========== SAVING NEW CREDENTIALS ==========")
        Log.d(TAG, "Platform: $platform | Broker: $broker | Server: $serverName")
        Log.d(TAG, "URL: $serverUrl | LoginID: '$loginId'")

        // Clear both stores, then save and verify
        val prefs = getSharedPreferences("MetaTraderConnection", MODE_PRIVATE)

        // Clear EVERYTHING first
        Log.d(TAG, "Step 1: Clearing ALL old credentials...")
        // Both platform entries and the whole preferences file are cleared first, so no older
        // connection survives next to the new one. commit() writes synchronously, and its boolean
        // result is not checked.
        credentialsManager.clearPlatformCredentials("MT4")
        credentialsManager.clearPlatformCredentials("MT5")
        prefs.edit().clear().commit()  // Use commit() for synchronous write
        Thread.sleep(100)

        // Save to CredentialsManager FIRST
        Log.d(TAG, "Step 2: Saving to CredentialsManager...")
        // The password is stored only here; the preferences keep the returned credentialId so
        // loadSavedCredentials can fetch it later. For MT5 the stored server name is combined,
        // e.g. broker "B" and server "B-Live" give "B - B-Live".
        val credentialId = credentialsManager.saveCredentials(
            platformType = platform,
            server = serverUrl,
            accountId = loginId,
            password = password,
            username = "",
            serverName = if (isMt4) serverName else "$broker - $serverName"
        )
        Log.d(TAG, "\u2705 Saved with ID: $credentialId")

        // Save to SharedPreferences with commit()
        Log.d(TAG, "Step 3: Saving to SharedPreferences...")
        // These keys are exactly what loadSavedCredentials reads. "server" holds the bare spinner
        // name, not the combined one, so a restore can find it in the broker's server list.
        prefs.edit().apply {
            putString("platform", platform)
            putString("broker", broker)
            putString("server", serverName)
            putString("serverUrl", serverUrl)
            putString("loginId", loginId)
            putString("credentialId", credentialId)
            putLong("savedAt", System.currentTimeMillis())
        }.commit()  // Synchronous write

        Thread.sleep(50)

        // Verification
        val verifyLoginId = prefs.getString("loginId", "NOT_FOUND")

        val allCreds = credentialsManager.getAllCredentials()

        Log.d(TAG, "========== VERIFICATION ==========")
        Log.d(TAG, "SharedPreferences - LoginID: $verifyLoginId")
        Log.d(TAG, "CredentialsManager - Total: ${allCreds.size}")
        allCreds.forEach { cred ->
            Log.d(TAG, "  - ${cred.platformType}: ${cred.accountId} (${cred.serverName})")
        }

        // The result of both checks is only logged; the status card and toast below are shown
        // whatever the outcome.
        val sharedPrefsMatch = verifyLoginId == loginId
        val credentialsManagerMatch = allCreds.any { it.accountId == loginId }

        if (sharedPrefsMatch && credentialsManagerMatch) {
            Log.d(TAG, "\u2705\u2705 BOTH STORES VERIFIED!")
        } else {
            Log.e(TAG, "\u26a0\ufe0f\u26a0\ufe0f VERIFICATION FAILED!")
        }

        // This message has no "Testing" in it, so the status card fades out after 5 seconds.
        showConnectionStatus(true, "Connection details saved successfully!")

        // Builds the toast text from the same trimmed values that were just stored.
        val message = if (isMt4) {
            "\u2713 MT4 saved!\nServer: $serverName\nLogin: $loginId"
        } else {
            "\u2713 MT5 saved!\nBroker: $broker\nServer: $serverName\nLogin: $loginId"
        }

        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
        Log.d(TAG, "========== SAVE COMPLETE ==========")
    }

    /**
     * Builds TradingCredentials from the current form, not from saved data, and runs a staged
     * login test. At t=0 the WebView is cleaned, at 200 ms it is cleaned again, at 400 ms it is
     * shown and the terminal loads, and at about 80.4 s a timeout ends the test if no callback
     * has.
     */
    private fun testConnection() {
        // Rejects overlapping tests; the flag stays set through the 400 ms staging delay as well
        // as the test itself.
        if (testingConnection) {
            Toast.makeText(this, "Test already in progress. Please wait...", Toast.LENGTH_SHORT).show()
            return
        }

        val spinnerPlatform = findViewById<Spinner>(R.id.spinnerPlatform)
        val spinnerBroker = findViewById<Spinner>(R.id.spinnerBroker)
        val etLoginId = findViewById<EditText>(R.id.etLoginId)
        val etPassword = findViewById<EditText>(R.id.etPassword)

        Log.d(TAG, "\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550")
        Log.d(TAG, "\ud83d\udd0d TEST CONNECTION BUTTON PRESSED")
        Log.d(TAG, "\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550")

        // A null spinner selection counts as "MT5", the same fallback saveConnection uses.
        val platform = spinnerPlatform.selectedItem?.toString() ?: "MT5"

        val broker: String
        val serverName: String
        val serverUrl: String

        val isMt4 = platform == "MT4"

        if (isMt4) {
            broker = "MT4"
        } else {
            broker = spinnerBroker.selectedItem?.toString() ?: ""
        }

        val rawLoginFromUI = etLoginId.text.toString()
        val rawPasswordFromUI = etPassword.text.toString()

        Log.d(TAG, "\ud83d\udccb FORM VALUES (RAW):")
        Log.d(TAG, "  Platform: '$platform'")
        Log.d(TAG, "  Broker: '$broker'")
        Log.d(TAG, "  LoginID raw: '$rawLoginFromUI' (length: ${rawLoginFromUI.length})")
        Log.d(TAG, "  Password raw: '***' (length: ${rawPasswordFromUI.length})")

        // Trimmed the same way as in validateInputs and saveConnection, so a test uses the values
        // a save would store.
        val loginId = rawLoginFromUI.trim()
        val password = rawPasswordFromUI.trim()

        Log.d(TAG, "\ud83d\udccb FORM VALUES (TRIMMED):")
        Log.d(TAG, "  LoginID: '$loginId' (length: ${loginId.length})")
        Log.d(TAG, "  Password: '***' (length: ${password.length})")

        if (isMt4) {
            serverName = findViewById<EditText>(R.id.etServerName).text.toString().trim()
            serverUrl = selectedServerUrl
            Log.d(TAG, "\ud83d\udda5\ufe0f  MT4 SERVER: '$serverName', URL: '$serverUrl'")
        } else {
            serverName = findViewById<Spinner>(R.id.spinnerServer).selectedItem?.toString() ?: ""
            serverUrl = selectedServerUrl
            Log.d(TAG, "\ud83d\udda5\ufe0f  MT5 SERVER: '$serverName', URL: '$serverUrl'")
        }

        // Shown in the status text and passed as serverName; for MT5 it has the same "broker -
        // server" form that saveConnection stores.
        val displayServerName = if (isMt4) serverName else "$broker - $serverName"

        // credentialId "test" marks an unsaved object; nothing here writes it to either store.
        val credentials = TradingCredentials(
            credentialId = "test",
            platformType = platform,
            server = serverUrl,
            accountId = loginId,
            password = password,
            serverName = displayServerName
        )

        Log.d(TAG, "\ud83c\udfab CREDENTIALS OBJECT:")
        Log.d(TAG, "  accountId: '${credentials.accountId}' \u2b05\ufe0f CRITICAL")
        Log.d(TAG, "  password: '***'")
        Log.d(TAG, "  server: '${credentials.server}'")

        Log.d(TAG, "\ud83d\udcca COMPARISON:")
        // The saved-credential comparison only logs; it does not affect the test.
        val allSaved = credentialsManager.getAllCredentials()
        Log.d(TAG, "  Saved credentials: ${allSaved.size}")
        allSaved.forEachIndexed { idx, cred ->
            Log.d(TAG, "  [$idx] ${cred.platformType}: ${cred.accountId}")
            if (cred.accountId == loginId) {
                Log.d(TAG, "    \u2705 MATCHES")
            }
        }
        val prefs = getSharedPreferences("MetaTraderConnection", MODE_PRIVATE)
        Log.d(TAG, "  SharedPreferences LoginID: '${prefs.getString("loginId", "NOT_FOUND")}'")

        // An earlier test's timeout, hide and cleanup timers must not reach this test
        handler.removeCallbacksAndMessages(null)
        // Set before any delayed step is queued, so a second press during the staging delay is
        // rejected.
        testingConnection = true

        Log.d(TAG, "\u2622\ufe0f  FIRST cleanup pass...")
        // cleanupTestWebView ends by hiding the WebView, which is why visibility is set to VISIBLE
        // only after the second pass.
        cleanupTestWebView()

        handler.postDelayed({
            Log.d(TAG, "\u2622\ufe0f  SECOND cleanup pass...")
            cleanupTestWebView()

            handler.postDelayed({
                testWebView?.visibility = View.VISIBLE
                Log.d(TAG, "\ud83d\udc41\ufe0f  WebView VISIBLE after double cleanup")

                // The text contains "Testing", so showConnectionStatus keeps it on screen until a
                // later status replaces it.
                showConnectionStatus(true, "Testing login to $displayServerName...")

                Log.d(TAG, "\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550")
                Log.d(TAG, "\ud83d\ude80 STARTING TEST")
                Log.d(TAG, "\ud83c\udfaf FINAL CREDENTIALS:")
                Log.d(TAG, "  AccountId: ${credentials.accountId} \u2b05\ufe0f\u2b05\ufe0f\u2b05\ufe0f")
                Log.d(TAG, "  Platform: ${credentials.platformType}")
                Log.d(TAG, "\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550")

                testWebView?.let { webView ->
                    try {
                        // The user agent is set before the trader loads anything, so the first
                        // request already carries it.
                        configureWebViewForPlatform(platform)

                        Log.d(TAG, "\ud83c\udf10 Creating WebViewTrader...")
                        // This activity is passed as the callback, so the trader's result arrives
                        // through onLoginSuccess or onLoginFailure.
                        webViewTrader = WebViewTrader(webView, credentials, this)
                        Log.d(TAG, "\u2705 WebViewTrader created")

                        Log.d(TAG, "\ud83d\udce1 Loading terminal...")
                        webViewTrader?.loadTradingTerminal()
                        Log.d(TAG, "\u2705 Terminal loading")

                        // If a login callback has already cleared testingConnection, this does
                        // nothing when it fires. It is only cancelled by the next test or
                        // onDestroy.
                        handler.postDelayed({
                            if (testingConnection) {
                                Log.e(TAG, "\u23f1\ufe0f  TIMEOUT")
                                testingConnection = false
                                testWebView?.visibility = View.GONE
                                cleanupTestWebView()
                                showConnectionStatus(false, "Test timed out")
                                AlertDialog.Builder(this)
                                    .setTitle("Test Timed Out")
                                    .setMessage("Login test took too long. Check your connection.")
                                    .setPositiveButton("OK", null)
                                    .show()
                            }
                        }, TEST_TIMEOUT_MS)

                    } catch (e: Exception) {
                        // Any exception from creating the trader or starting the load ends the
                        // test at once and resets the WebView.
                        testingConnection = false
                        testWebView?.visibility = View.GONE
                        Log.e(TAG, "\u274c Test init error: ${e.message}", e)
                        showConnectionStatus(false, "Test failed: ${e.message}")
                        cleanupTestWebView()
                    }
                } ?: run {
                    // Runs when testWebView is null, releasing the test flag so another test can
                    // start.
                    testingConnection = false
                    Log.e(TAG, "\u274c WebView unavailable")
                    showConnectionStatus(false, "WebView unavailable")
                }

            }, 200)
        }, 200)
    }

    /**
     * Ends a running test as passed. The flag is checked first so callbacks after a timeout or
     * destroy are dropped. The rest is posted to the main handler, so UI work runs on the main
     * thread whatever thread calls this.
     */
    override fun onLoginSuccess() {
        if (!testingConnection) {
            Log.d(TAG, "Login callback but test completed - IGNORING")
            return
        }

        handler.post {
            testingConnection = false

            // The WebView stays visible for 2 s after success before being hidden; a new test
            // cancels this through removeCallbacksAndMessages.
            handler.postDelayed({
                testWebView?.visibility = View.GONE
            }, 2000)

            // The server text is read from the widgets as they are now, so it reflects any change
            // made while the test was running.
            val spinnerPlatform = findViewById<Spinner>(R.id.spinnerPlatform)
            val platform = spinnerPlatform.selectedItem?.toString() ?: "MT5"
            val isMt4 = platform == "MT4"

            val serverInfo = if (isMt4) {
                findViewById<EditText>(R.id.etServerName).text.toString().trim()
            } else {
                val broker = findViewById<Spinner>(R.id.spinnerBroker).selectedItem?.toString() ?: ""
                val server = findViewById<Spinner>(R.id.spinnerServer).selectedItem?.toString() ?: ""
                "$broker - $server"
            }

            Log.d(TAG, "========== LOGIN SUCCESS ==========")
            Log.d(TAG, "Platform: $platform, Info: $serverInfo")
            showConnectionStatus(true, "\u2713 Login successful!")
            Toast.makeText(this, "\u2713 Login successful!\n$serverInfo", Toast.LENGTH_LONG).show()

            // Cleanup runs 1 s after the hide; cleanupTestWebView also hides the view on its own.
            handler.postDelayed({ cleanupTestWebView() }, 3000)
        }
    }

    /**
     * Ends a running test as failed. Unlike success, the WebView is hidden at once, the error is
     * shown in a dialog and cleanup follows after 1 s. Late calls after the test has ended are
     * ignored.
     */
    override fun onLoginFailure(errorMessage: String) {
        if (!testingConnection) {
            Log.d(TAG, "Login failure but test completed - IGNORING")
            return
        }

        handler.post {
            testingConnection = false
            testWebView?.visibility = View.GONE

            val spinnerPlatform = findViewById<Spinner>(R.id.spinnerPlatform)
            val platform = spinnerPlatform.selectedItem?.toString() ?: "MT5"
            val isMt4 = platform == "MT4"

            val serverInfo = if (isMt4) {
                findViewById<EditText>(R.id.etServerName).text.toString().trim()
            } else {
                val broker = findViewById<Spinner>(R.id.spinnerBroker).selectedItem?.toString() ?: ""
                val server = findViewById<Spinner>(R.id.spinnerServer).selectedItem?.toString() ?: ""
                "$broker - $server"
            }

            Log.e(TAG, "========== LOGIN FAILED ==========")
            Log.e(TAG, "Platform: $platform, Error: $errorMessage")
            showConnectionStatus(false, "\u2717 Login failed")
            AlertDialog.Builder(this)
                .setTitle("Login Failed")
                .setMessage(
                    "Could not log in to $serverInfo\n\n" +
                            "Error: $errorMessage\n\n" +
                            "Verify:\n" +
                            "\u2022 Account ID\n" +
                            "\u2022 Password\n" +
                            "\u2022 Server\n" +
                            "\u2022 Account is active"
                )
                .setPositiveButton("OK", null)
                .show()

            handler.postDelayed({ cleanupTestWebView() }, 1000)
        }
    }

    /**
     * Logged only; this screen never places trades through the trader.
     */
    override fun onTradeSuccess(message: String) {
        Log.d(TAG, "Trade success (ignored): $message")
    }

    /**
     * Logged only, for the same reason as onTradeSuccess.
     */
    override fun onTradeFailure(errorMessage: String) {
        Log.d(TAG, "Trade failure (ignored): $errorMessage")
    }

    /**
     * Resets the test WebView between tests: drops the trader, stops loading, clears cache, form
     * data, history, SSL choices, cookies, web storage and WebView databases, then loads a blank
     * page and hides the view. Any exception is logged and the remaining steps are skipped.
     */
    private fun cleanupTestWebView() {
        try {
            Log.d(TAG, "\u2622\ufe0f  STARTING NUCLEAR CLEANUP...")

            // Only the reference is dropped; the trader is given no other signal here.
            webViewTrader = null
            Log.d(TAG, "  \u2713 Trader destroyed")

            testWebView?.let { webView ->
                webView.stopLoading()
                Log.d(TAG, "  \u2713 Stopped loading")

                // The true argument also clears the disk cache files, not only the in-memory
                // cache.
                webView.clearCache(true)
                webView.clearFormData()
                webView.clearHistory()
                webView.clearSslPreferences()
                webView.clearMatches()
                Log.d(TAG, "  \u2713 Cache cleared")

                // Removal is asynchronous; the lambdas only log the boolean each removal reports,
                // and it affects every WebView in the process.
                CookieManager.getInstance().apply {
                    removeAllCookies { removed -> Log.d(TAG, "  \u2713 Cookies: $removed") }
                    removeSessionCookies { removed -> Log.d(TAG, "  \u2713 Sessions: $removed") }
                    flush()
                }
                Log.d(TAG, "  \u2713 Cookies cleared")

                // Deletes web storage for every origin, not only the one the test loaded.
                WebStorage.getInstance().deleteAllData()
                Log.d(TAG, "  \u2713 WebStorage cleared")

                try {
                    // Deletes each app database whose file name contains "webview" in any letter
                    // case. A failure here is logged and the rest of the cleanup continues.
                    databaseList()?.forEach { db ->
                        if (db.contains("webview", ignoreCase = true)) {
                            deleteDatabase(db)
                            Log.d(TAG, "  \u2713 DB deleted: $db")
                        }
                    }
                } catch (e: Exception) {
                    Log.w(TAG, "  DB cleanup: ${e.message}")
                }

                // Reapplies the no-save and no-cache settings set in setupTestWebView.
                webView.settings.apply {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        setSaveFormData(false)
                    }
                    savePassword = false
                    cacheMode = WebSettings.LOAD_NO_CACHE
                }
                Log.d(TAG, "  \u2713 Settings reset")

                // Replaces any loaded terminal page, so scripts from the previous test stop
                // running in the view.
                webView.loadUrl("about:blank")
                Log.d(TAG, "  \u2713 Blank loaded")

                // Blocks the calling thread for 100 ms; every caller in this class runs on the
                // main thread.
                Thread.sleep(100)

                System.gc()
                Log.d(TAG, "  \u2713 GC forced")

                // Always hidden at the end, so callers that want the view shown must set
                // visibility afterwards, as testConnection does.
                webView.visibility = View.GONE
                Log.d(TAG, "  \u2713 Hidden")

                Log.d(TAG, "\u2622\ufe0f  \u2705 CLEANUP COMPLETE")
            }

        } catch (e: Exception) {
            Log.e(TAG, "\u2622\ufe0f  Cleanup error: ${e.message}", e)
        }
    }

    /**
     * Shows the status card green on success or red on failure with white text and slides it in.
     * Messages without "Testing" fade out after 5 s unless a later message has replaced them.
     */
    private fun showConnectionStatus(success: Boolean, message: String) {
        val statusCard = findViewById<CardView>(R.id.statusCard)
        val statusText = findViewById<TextView>(R.id.tvConnectionStatus)

        statusCard.visibility = View.VISIBLE
        statusText.text = message

        if (success) {
            statusCard.setCardBackgroundColor(resources.getColor(android.R.color.holo_green_dark, null))
            statusText.setTextColor(resources.getColor(android.R.color.white, null))
        } else {
            statusCard.setCardBackgroundColor(resources.getColor(android.R.color.holo_red_dark, null))
            statusText.setTextColor(resources.getColor(android.R.color.white, null))
        }

        // Starts fully transparent and 50 px above its place, then animates both back over 300 ms.
        statusCard.alpha = 0f
        statusCard.translationY = -50f
        statusCard.animate()
            .alpha(1f)
            .translationY(0f)
            .setDuration(300)
            .start()

        // Any message containing "Testing" stays up; "Test timed out" and "Test failed: ..." do
        // not contain it, so they fade like other results.
        if (!message.contains("Testing")) {
            statusCard.postDelayed({
                // A later status, such as a test started meanwhile, stays shown
                if (statusText.text.toString() != message) return@postDelayed
                statusCard.animate()
                    .alpha(0f)
                    .translationY(-50f)
                    .setDuration(300)
                    .withEndAction { statusCard.visibility = View.GONE }
                    .start()
            }, 5000)
        }
    }

    /**
     * Restores the last saved connection into the form, called from onCreate. isLoadingCredentials
     * is raised so spinner and text callbacks caused by the restore are not treated as edits, and
     * every exit path finally sets userHasEditedCredentials so the restore runs once.
     */
    private fun loadSavedCredentials() {
        if (userHasEditedCredentials) {
            Log.d(TAG, "\u274c SKIP auto-load - user edited")
            return
        }

        val prefs = getSharedPreferences("MetaTraderConnection", MODE_PRIVATE)

        val platform = prefs.getString("platform", null)
        val broker = prefs.getString("broker", null)
        val serverName = prefs.getString("server", null)
        val serverUrl = prefs.getString("serverUrl", null)
        val loginId = prefs.getString("loginId", null)
        // The password is not in the preferences; it is looked up by the stored credentialId. If
        // nothing is found it stays null and the password field is left empty.
        val password = credentialsManager.getCredentials(prefs.getString("credentialId", null))?.password

        Log.d(TAG, "========== LOADING SAVED CREDENTIALS ==========")
        Log.d(TAG, "Platform: $platform")
        Log.d(TAG, "LoginID: $loginId")

        // Platform, server name and URL are required; a missing login ID or broker is tolerated
        // and handled further down.
        if (platform != null && serverName != null && serverUrl != null) {
            Log.d(TAG, "\u2705 Loading credentials")

            isLoadingCredentials = true

            try {
                val spinnerPlatform = findViewById<Spinner>(R.id.spinnerPlatform)
                val platformIndex = platforms.indexOf(platform)
                if (platformIndex >= 0) {
                    // An unknown platform string leaves the spinner on its current item but still
                    // goes through togglePlatformUI below.
                    spinnerPlatform.setSelection(platformIndex)
                    selectedPlatform = platform
                }

                // Posted so it runs after the current pass, once the spinner has its selection;
                // togglePlatformUI is called directly because the platform listener is suppressed.
                spinnerPlatform.post {
                    togglePlatformUI(platform)

                    // The MT4 path ends the restore right away. setText fires the text watchers
                    // synchronously while isLoadingCredentials is still true.
                    if (platform == "MT4") {
                        selectedServerUrl = MT4_MOBILE_URL
                        findViewById<EditText>(R.id.etServerName).setText(serverName)
                        loginId?.let { findViewById<EditText>(R.id.etLoginId).setText(it) }
                        password?.let { findViewById<EditText>(R.id.etPassword).setText(it) }

                        isLoadingCredentials = false
                        userHasEditedCredentials = true
                        Log.d(TAG, "MT4 loaded")
                    } else {
                        val spinnerBroker = findViewById<Spinner>(R.id.spinnerBroker)
                        val spinnerServer = findViewById<Spinner>(R.id.spinnerServer)

                        // A null or unknown broker gives -1, which takes the else branch and ends
                        // the restore without filling the form.
                        val brokerIndex = brokerServers.keys.toList().indexOf(broker)
                        if (brokerIndex >= 0) {
                            spinnerBroker.setSelection(brokerIndex)

                            // Wait for the broker listener to fill the server list before selecting
                            spinnerBroker.post {
                                // The second post adds one more queue pass after the broker
                                // spinner's post before the server list is read.
                                spinnerServer.post {
                                    try {
                                        val servers = brokerServers[broker] ?: emptyList()
                                        val serverNames = servers.map { it.name }
                                        val serverIndex = serverNames.indexOf(serverName)

                                        // If the stored server name is no longer in the broker's
                                        // list, the restore ends without filling login or
                                        // password.
                                        if (serverIndex >= 0) {
                                            spinnerServer.setSelection(serverIndex)
                                            // The stored URL is written here; the server listener
                                            // may later set the table URL for the same name, since
                                            // it updates the URL even during a restore.
                                            selectedServerUrl = serverUrl

                                            loginId?.let { findViewById<EditText>(R.id.etLoginId).setText(it) }
                                            password?.let { findViewById<EditText>(R.id.etPassword).setText(it) }

                                            Log.d(TAG, "MT5 loaded")
                                        } else {
                                            isLoadingCredentials = false
                                            userHasEditedCredentials = true
                                        }
                                    } finally {
                                        // Runs after both branches and keeps the flags raised 200
                                        // ms longer, so spinner callbacks from these selections
                                        // that arrive within that window are still treated as
                                        // restore. It uses its own Handler, so onDestroy's
                                        // removeCallbacksAndMessages does not cancel it.
                                        Handler(android.os.Looper.getMainLooper()).postDelayed({
                                            isLoadingCredentials = false
                                            userHasEditedCredentials = true
                                        }, 200)
                                    }
                                }
                            }
                        } else {
                            isLoadingCredentials = false
                            userHasEditedCredentials = true
                        }
                    }
                }

            } catch (e: Exception) {
                Log.e(TAG, "Load error: ${e.message}", e)
                // Any exception while reading or setting views ends the restore and keeps later
                // calls from retrying.
                isLoadingCredentials = false
                userHasEditedCredentials = true
            }

        } else {
            Log.d(TAG, "\u274c No complete credentials")
            // With nothing complete to restore, the form is treated as edited so later calls skip
            // loading.
            userHasEditedCredentials = true
        }
    }

    /**
     * Shrinks the view by 5% over 100 ms and then restores it over 100 ms, about 200 ms in all.
     */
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

    override fun onDestroy() {
        super.onDestroy()
        // Cleared first so login callbacks arriving after destroy are ignored.
        testingConnection = false
        cleanupTestWebView()
        testWebView = null
        // Cancels any pending staging step, timeout, hide or cleanup posted on handler, so none of
        // them runs after the activity is gone.
        handler.removeCallbacksAndMessages(null)
        Log.d(TAG, "Activity destroyed")
    }
}
