/*
 * Shows a subscriber's market analyses in a list that can be narrowed by a symbol spinner and a
 * timeframe spinner. onCreate binds the views, builds a Retrofit service on the HTTP client taken
 * from ApiService, wires the list, spinners and buttons, and then checks the subscription. If it
 * is active, every analysis is fetched into allAnalyses, and the spinner options are fetched into
 * availableSymbols and availableTimeframes. applyFilters then derives the visible list and the
 * stats from allAnalyses and the two selected filters. Subscription state is read again before
 * each user-triggered load and on every onResume, which also shows or removes the expired overlay.
 */
package com.velmeza.itradebot

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.velmeza.itradebot.adapters.AnalysisAdapter
import com.velmeza.itradebot.adapters.getShareText
import com.velmeza.itradebot.api.Analysis
import com.velmeza.itradebot.api.AnalysisApiService
import com.velmeza.itradebot.api.AnalysisResponse
import com.velmeza.itradebot.api.ApiService
import com.velmeza.itradebot.utils.AnalysisSubscriptionManager

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import okhttp3.OkHttpClient

import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Fullscreen Analysis View Activity
 *
 * Displays market analysis from the backend with filtering
 * - Loads all analyses and filters them locally
 * - Fetches from backend API
 * - Subscription check for access control
 */
class AnalysisViewActivity : AppCompatActivity() {

    /**
     * Tag shared by every log line in this activity.
     */
    companion object {
        private const val TAG = "AnalysisViewActivity"
    }

    // Views
    private lateinit var recyclerViewAnalysis: RecyclerView
    /**
     * Both spinners hold an "all" entry at position 0, so spinner position p maps to index p - 1
     * in the matching available list.
     */
    private lateinit var spinnerSymbol: Spinner
    private lateinit var spinnerTimeframe: Spinner
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    /**
     * The loading, empty and error containers and the list are switched by showLoading,
     * showContent, showEmpty and showError so that one of them is visible at a time. The expired
     * overlay is switched separately and sits on top of them.
     */
    private lateinit var loadingContainer: View
    private lateinit var emptyStateContainer: View
    private lateinit var errorStateContainer: View
    private lateinit var subscriptionExpiredOverlay: View
    private lateinit var fabQuickActions: ExtendedFloatingActionButton
    /**
     * Status text and dot are both set by updateSubscriptionUI, green for an active subscription
     * and red for an expired one.
     */
    private lateinit var tvSubscriptionStatus: TextView
    private lateinit var statusDot: View

    // Stats
    private lateinit var tvTotalCount: TextView
    /**
     * The four counts always describe the filtered list, not allAnalyses.
     */
    private lateinit var tvBullishCount: TextView
    private lateinit var tvBearishCount: TextView
    private lateinit var tvRangeCount: TextView

    // Subscription Status Badge
    private lateinit var subscriptionStatusBadge: View

    // Adapter
    private lateinit var adapter: AnalysisAdapter

    // API and Subscription
    private lateinit var analysisApiService: AnalysisApiService
    /**
     * Consulted before every load started by a user action and again on each onResume.
     */
    private lateinit var subscriptionManager: AnalysisSubscriptionManager
    /**
     * Read from preferences in initializeApiService, with 0 when no id was stored, and sent
     * unchanged with each analysis request.
     */
    private var userId: Int = 0

    // Data
    private val allAnalyses = mutableListOf<Analysis>()
    /**
     * Replaced wholesale by loadFilterOptions. Index i appears at spinner position i + 1.
     */
    private val availableSymbols = mutableListOf<String>()
    private val availableTimeframes = mutableListOf<String>()

    // Filter states
    private var selectedSymbol: String? = null
    /**
     * Null means "no filter" for that field, which is also what spinner position 0 selects.
     */
    private var selectedTimeframe: String? = null

    /**
     * initializeViews must run first, because every later step touches the lateinit views. The API
     * service must exist before setupFilters, which already starts loading the filter options.
     * checkSubscriptionAndLoadData runs last and starts the data load only when the subscription
     * is active.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_analysis_view)

        Log.d(TAG, "========================================")
        Log.d(TAG, "=== AnalysisViewActivity onCreate ===")
        Log.d(TAG, "========================================")

        // Initialize views and services
        initializeViews()
        // Also reads userId, so the id is fixed for the life of the activity.
        initializeApiService()
        initializeSubscriptionManager()

        // Setup UI components
        setupToolbar()
        setupRecyclerView()
        setupSwipeRefresh()
        // Starts the symbol and timeframe requests whatever the subscription state is. If the
        // subscription is active, checkSubscriptionAndLoadData requests them a second time.
        setupFilters()
        setupClickListeners()

        // Check subscription and load data
        checkSubscriptionAndLoadData()
    }

    /**
     * Initialize all view references
     */
    private fun initializeViews() {
        Log.d(TAG, "Initializing views...")

        // Each id must exist in activity_analysis_view, because the later setup steps use these
        // properties without any null checks.
        recyclerViewAnalysis = findViewById(R.id.recyclerViewAnalysis)
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout)
        loadingContainer = findViewById(R.id.loadingContainer)
        emptyStateContainer = findViewById(R.id.emptyStateContainer)
        errorStateContainer = findViewById(R.id.errorStateContainer)
        subscriptionExpiredOverlay = findViewById(R.id.subscriptionExpiredOverlay)

        spinnerSymbol = findViewById(R.id.spinnerSymbol)
        spinnerTimeframe = findViewById(R.id.spinnerTimeframe)
        fabQuickActions = findViewById(R.id.fabQuickActions)
        tvSubscriptionStatus = findViewById(R.id.tvSubscriptionStatus)
        statusDot = findViewById(R.id.statusDot)

        subscriptionStatusBadge = findViewById(R.id.subscriptionStatusBadge)

        tvTotalCount = findViewById(R.id.tvTotalCount)
        tvBullishCount = findViewById(R.id.tvBullishCount)
        tvBearishCount = findViewById(R.id.tvBearishCount)
        tvRangeCount = findViewById(R.id.tvRangeCount)

        Log.d(TAG, "✓ Views initialized")
    }

    /**
     * Initialize API service
     */
    private fun initializeApiService() {
        Log.d(TAG, "Initializing API service...")

        // Get user ID
        userId = getLoggedInUserId()
        Log.d(TAG, "User ID: $userId")

        // Get OkHttpClient from ApiService
        val apiService = ApiService.create(this, true)
        // Reuses ApiService's HTTP client so that analysis requests go through the same client
        // configuration as the rest of the app.
        val okHttpClient = getOkHttpClient(apiService)

        // Initialize AnalysisApiService with the OkHttpClient
        analysisApiService = Retrofit.Builder()
            .baseUrl("https://service.example/api/")
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(AnalysisApiService::class.java)

        Log.d(TAG, "✓ API Service initialized")
        Log.d(TAG, "Base URL: https://service.example/api/")
    }

    /**
     * Helper to get OkHttpClient from ApiService
     */
    private fun getOkHttpClient(apiService: ApiService): OkHttpClient {
        // Use reflection to get the okHttpClient field
        return try {
            // Reads the private field named okHttpClient by reflection. If the field is missing,
            // cannot be read or is not an OkHttpClient, the catch returns a fresh default client
            // without ApiService's configuration.
            val field = apiService::class.java.getDeclaredField("okHttpClient")
            field.isAccessible = true
            field.get(apiService) as OkHttpClient
        } catch (e: Exception) {
            // Fallback: create a new client
            OkHttpClient()
        }
    }

    /**
     * Initialize subscription manager
     */
    private fun initializeSubscriptionManager() {
        Log.d(TAG, "Initializing subscription manager...")

        subscriptionManager = AnalysisSubscriptionManager(this)

        // Log current subscription status
        val subInfo = subscriptionManager.getSubscriptionInfo()
        Log.d(TAG, "=== SUBSCRIPTION INFO ===")
        Log.d(TAG, "Has Active: ${subInfo["hasActive"]}")
        Log.d(TAG, "Days Remaining: ${subInfo["daysRemaining"]}")
        Log.d(TAG, "Expiry Date: ${subInfo["expiryDate"]}")
        Log.d(TAG, "Package: ${subInfo["packageName"]}")
        Log.d(TAG, "========================")
    }

    /**
     * Setup toolbar with back navigation
     */
    private fun setupToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        toolbar.setNavigationOnClickListener {
            finish()
        }
    }

    /**
     * Setup RecyclerView with adapter
     */
    private fun setupRecyclerView() {
        // Each row callback forwards to a method of this activity. The chart callback passes on
        // only the URL and ignores the analysis.
        adapter = AnalysisAdapter(
            onItemClick = { analysis ->
                showAnalysisDetails(analysis)
            },
            onChartClick = { analysis, chartUrl ->
                openChartFullscreen(chartUrl)
            },
            onShareClick = { analysis ->
                shareAnalysis(analysis)
            },
            onAlertClick = { analysis ->
                setAlert(analysis)
            }
        )

        recyclerViewAnalysis.adapter = adapter

        Log.d(TAG, "✓ RecyclerView setup complete")
    }

    /**
     * Setup swipe to refresh
     */
    private fun setupSwipeRefresh() {
        swipeRefreshLayout.setColorSchemeResources(
            R.color.accent_primary
        )
        swipeRefreshLayout.setProgressBackgroundColorSchemeResource(
            R.color.surface_dark
        )

        // A swipe reloads with showLoading = false, so the current list stays visible under the
        // indicator, and loadAnalysisData's finally block stops the indicator. On expiry no load
        // runs, so the indicator is stopped here.
        swipeRefreshLayout.setOnRefreshListener {
            if (subscriptionManager.hasActiveSubscription()) {
                Log.d(TAG, "Swipe refresh triggered")
                loadAnalysisData(showLoading = false)
            } else {
                swipeRefreshLayout.isRefreshing = false
                Toast.makeText(
                    this@AnalysisViewActivity,
                    "Subscription expired",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    /**
     * Setup spinner filters
     */
    private fun setupFilters() {
        // Load filter options
        loadFilterOptions()

        // Symbol selection listener
        spinnerSymbol.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            // Called when the user picks an item, and also when a new adapter is installed and
            // selects position 0.
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Set text color for visibility
                (view as? TextView)?.setTextColor(getColor(R.color.text_primary))

                // Example: with availableSymbols = ["AAA", "BBB"], position 2 gives
                // availableSymbols[1] = "BBB", and position 0 gives null, meaning all symbols.
                val symbol = if (position == 0) null else availableSymbols[position - 1]
                // A new adapter from a filter load selects position 0 again; an unchanged filter
                // must not replace the state shown (error, loading) with the filtered list.
                if (symbol == selectedSymbol) return
                selectedSymbol = symbol
                Log.d(TAG, "Symbol filter: $selectedSymbol")
                applyFilters()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        // Timeframe selection listener
        spinnerTimeframe.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Set text color for visibility
                (view as? TextView)?.setTextColor(getColor(R.color.text_primary))

                // Same mapping as the symbol spinner. Position p > 0 reads availableTimeframes[p -
                // 1].
                val timeframe = if (position == 0) null else availableTimeframes[position - 1]
                // Same guard as the symbol listener, so reinstalling the adapter with no filter
                // set leaves the current state on screen.
                if (timeframe == selectedTimeframe) return
                selectedTimeframe = timeframe
                Log.d(TAG, "Timeframe filter: $selectedTimeframe")
                applyFilters()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    /**
     * Setup click listeners
     */
    private fun setupClickListeners() {
        // Refresh button
        findViewById<View>(R.id.btnRefresh).setOnClickListener {
            if (subscriptionManager.hasActiveSubscription()) {
                loadAnalysisData()
            } else {
                Toast.makeText(this, "Subscription expired", Toast.LENGTH_SHORT).show()
            }
        }

        // Retry button
        findViewById<View>(R.id.btnRetry).setOnClickListener {
            if (subscriptionManager.hasActiveSubscription()) {
                loadAnalysisData()
            } else {
                showSubscriptionExpired()
            }
        }

        // Retry error button
        findViewById<View>(R.id.btnRetryError).setOnClickListener {
            if (subscriptionManager.hasActiveSubscription()) {
                loadAnalysisData()
            } else {
                showSubscriptionExpired()
            }
        }

        // FAB
        fabQuickActions.setOnClickListener {
            openSubscriptionManagement()
        }

        // Renew subscription
        findViewById<View>(R.id.btnRenewSubscription).setOnClickListener {
            openSubscriptionManagement()
        }

        // Close expired overlay
        findViewById<View>(R.id.btnCloseExpiredOverlay).setOnClickListener {
            // Closing the overlay leaves the activity, so the list is never shown behind an
            // expired subscription.
            subscriptionExpiredOverlay.visibility = View.GONE
            finish()
        }
    }

    /**
     * Check subscription and load data
     */
    private fun checkSubscriptionAndLoadData() {
        // Show loading
        showLoading(true)

        // Check subscription
        Log.d(TAG, "========================================")
        Log.d(TAG, "=== CHECKING SUBSCRIPTION ===")
        // Both values are read once here and passed to updateSubscriptionUI, which shows the
        // expiry warning from them.
        val hasActive = subscriptionManager.hasActiveSubscription()
        val daysRemaining = subscriptionManager.getDaysRemaining()

        Log.d(TAG, "Has Active: $hasActive")
        Log.d(TAG, "Days Remaining: $daysRemaining")
        Log.d(TAG, "Expiry: ${subscriptionManager.getExpiryDateFormatted()}")
        Log.d(TAG, "========================================")

        // Update subscription UI
        updateSubscriptionUI(hasActive, daysRemaining)

        if (hasActive) {
            Log.d(TAG, "✓ Subscription is ACTIVE - Loading analysis...")
            // Both calls launch their own coroutines, so the data and the spinner options can
            // arrive in either order. applyFilters uses whatever selection exists when the data
            // lands.
            loadAnalysisData()
            loadFilterOptions()
        } else {
            Log.e(TAG, "✗ Subscription is EXPIRED - Showing overlay")
            // Takes down the loading state shown above, because no request will run to replace it.
            showLoading(false)
            showSubscriptionExpired()
        }
    }

    /**
     * Load analysis data from backend
     */
    private fun loadAnalysisData(showLoading: Boolean = true) {
        Log.d(TAG, "========================================")
        Log.d(TAG, "=== LOADING ANALYSIS DATA ===")
        Log.d(TAG, "User ID: $userId")
        Log.d(TAG, "Symbol Filter: $selectedSymbol")
        Log.d(TAG, "Timeframe Filter: $selectedTimeframe")

        if (showLoading) {
            showLoading(true)
        }

        // lifecycleScope cancels this work when the activity is destroyed. Code after withContext
        // runs back on the main thread, so it can touch views directly.
        lifecycleScope.launch {
            try {
                Log.d(TAG, "Making API call...")

                // Filters are applied locally, so everything is requested
                val response = withContext(Dispatchers.IO) {
                    // execute() blocks until the response arrives, which is why the call runs on
                    // the IO dispatcher.
                    analysisApiService.getAnalysis(
                        userId = userId,
                        symbol = null,
                        timeframe = null
                    ).execute()
                }

                Log.d(TAG, "=== API RESPONSE ===")
                Log.d(TAG, "Response Code: ${response.code()}")
                Log.d(TAG, "Is Successful: ${response.isSuccessful}")

                if (response.isSuccessful) {
                    val body = response.body()
                    Log.d(TAG, "Body Success: ${body?.success}")
                    Log.d(TAG, "Body Count: ${body?.count}")
                    Log.d(TAG, "Body Error: ${body?.error}")
                    Log.d(TAG, "Analyses Size: ${body?.analyses?.size}")
                    body?.analyses?.firstOrNull()?.let { first ->
                        Log.d(TAG, "First Analysis: ${first.symbol} ${first.timeframe} ${first.bias}")
                    }
                } else {
                    // Reading errorBody() consumes it, which is harmless here because
                    // handleAnalysisResponse only uses the status code for failed responses.
                    Log.e(TAG, "Response Error Body: ${response.errorBody()?.string()}")
                }
                Log.d(TAG, "========================================")

                // Every outcome of the request, good or bad, is routed through here to pick the
                // screen state.
                handleAnalysisResponse(response)

            } catch (e: Exception) {
                Log.e(TAG, "========================================")
                Log.e(TAG, "=== EXCEPTION ===")
                Log.e(TAG, "Exception Type: ${e.javaClass.simpleName}")
                Log.e(TAG, "Exception Message: ${e.message}")
                Log.e(TAG, "Exception Cause: ${e.cause}")
                e.printStackTrace()
                Log.e(TAG, "========================================")
                // Network and parsing exceptions land here and end in the error state with the
                // exception message.
                showError("Error loading analysis: ${e.message}")
            } finally {
                // Runs on success, failure and exception alike, so the swipe indicator always
                // stops.
                swipeRefreshLayout.isRefreshing = false
            }
        }
    }

    /**
     * Load filter options
     */
    private fun loadFilterOptions() {
        // Each list loads in its own coroutine, so one failing does not stop the other. On
        // failure, or when success is not true, the previous options and spinner stay as they
        // were.
        Log.d(TAG, "Loading filter options...")

        // Load symbols
        lifecycleScope.launch {
            try {
                val response = withContext(Dispatchers.IO) {
                    analysisApiService.getAnalysisSymbols().execute()
                }

                if (response.isSuccessful && response.body()?.success == true) {
                    availableSymbols.clear()
                    // The body is non-null here, because the condition above required
                    // body()?.success to be true.
                    availableSymbols.addAll(response.body()!!.symbols)

                    Log.d(TAG, "✓ Loaded ${availableSymbols.size} symbols")

                    // Installing a new adapter selects position 0. If a symbol filter was set, the
                    // listener then clears it and refilters, so reloading the options resets that
                    // filter.
                    updateSymbolSpinner()
                }
            } catch (e: Exception) {
                Log.e(TAG, "Error loading symbols", e)
            }
        }

        // Load timeframes
        lifecycleScope.launch {
            try {
                val response = withContext(Dispatchers.IO) {
                    analysisApiService.getAnalysisTimeframes().execute()
                }

                if (response.isSuccessful && response.body()?.success == true) {
                    availableTimeframes.clear()
                    availableTimeframes.addAll(response.body()!!.timeframes)

                    Log.d(TAG, "✓ Loaded ${availableTimeframes.size} timeframes")

                    updateTimeframeSpinner()
                }
            } catch (e: Exception) {
                Log.e(TAG, "Error loading timeframes", e)
            }
        }
    }

    /**
     * Update symbol spinner
     */
    private fun updateSymbolSpinner() {
        // The "all symbols" label comes first, which gives the position-minus-one mapping used by
        // the listener.
        val items = mutableListOf(getString(R.string.all_symbols))
        items.addAll(availableSymbols)

        // An anonymous ArrayAdapter restyles both the closed spinner view and its dropdown rows so
        // the text stays readable.
        val adapter = object : ArrayAdapter<String>(
            this@AnalysisViewActivity,
            android.R.layout.simple_spinner_item,
            items
        ) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val view = super.getView(position, convertView, parent)
                (view as? TextView)?.apply {
                    setTextColor(getColor(R.color.text_primary))
                    // TextView.textSize is in scaled pixels (sp).
                    textSize = 12f
                }
                return view
            }

            override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
                val view = super.getDropDownView(position, convertView, parent)
                (view as? TextView)?.apply {
                    setTextColor(getColor(R.color.text_primary))
                    textSize = 13f
                    // setPadding takes raw pixels, so this padding does not scale with screen
                    // density.
                    setPadding(32, 24, 32, 24)
                }
                return view
            }
        }
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinnerSymbol.adapter = adapter
    }

    /**
     * Update timeframe spinner
     */
    private fun updateTimeframeSpinner() {
        // Built the same way as the symbol list, with the "all timeframes" label at position 0.
        val items = mutableListOf(getString(R.string.all_timeframes))
        items.addAll(availableTimeframes)

        val adapter = object : ArrayAdapter<String>(
            this@AnalysisViewActivity,
            android.R.layout.simple_spinner_item,
            items
        ) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val view = super.getView(position, convertView, parent)
                (view as? TextView)?.apply {
                    setTextColor(getColor(R.color.text_primary))
                    textSize = 12f
                }
                return view
            }

            override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
                val view = super.getDropDownView(position, convertView, parent)
                (view as? TextView)?.apply {
                    setTextColor(getColor(R.color.text_primary))
                    textSize = 13f
                    setPadding(32, 24, 32, 24)
                }
                return view
            }
        }
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinnerTimeframe.adapter = adapter
    }

    /**
     * Handle analysis response
     */
    private fun handleAnalysisResponse(response: Response<AnalysisResponse>) {
        Log.d(TAG, "=== HANDLING RESPONSE ===")
        if (response.isSuccessful) {
            val analysisResponse = response.body()
            Log.d(TAG, "Body: $analysisResponse")

            if (analysisResponse?.success == true) {
                Log.d(TAG, "✓ Response success=true")

                allAnalyses.clear()
                // Smart cast: analysisResponse is non-null here, because success == true was
                // checked above.
                allAnalyses.addAll(analysisResponse.analyses)

                Log.d(TAG, "Added ${allAnalyses.size} analyses to list")

                applyFilters()
            } else {
                Log.e(TAG, "✗ Response success=false")
                Log.e(TAG, "Error: ${analysisResponse?.error}")
                // Covers both a missing body and a body with no error text.
                val error = analysisResponse?.error ?: "Failed to load analysis"
                showError(error)
            }
        } else {
            Log.e(TAG, "✗ Response not successful")
            Log.e(TAG, "Code: ${response.code()}")
            showError("Request failed: ${response.code()}")
        }
    }

    /**
     * Apply filters to analysis list
     */
    private fun applyFilters() {
        Log.d(TAG, "Applying filters...")
        Log.d(TAG, "Total analyses before filter: ${allAnalyses.size}")

        val filtered = allAnalyses.filter { analysis ->
            (selectedSymbol == null || analysis.symbol == selectedSymbol) &&
            (selectedTimeframe == null || analysis.timeframe == selectedTimeframe)
        }

        Log.d(TAG, "Filtered analyses: ${filtered.size}")

        // The adapter always receives a new list built by filter, never allAnalyses itself.
        adapter.submitList(filtered)

        // Update stats
        updateStats(filtered)

        // The empty state covers both an empty backend result and filters that exclude every
        // analysis.
        if (filtered.isEmpty()) {
            Log.d(TAG, "No analyses after filter - showing empty state")
            showEmpty()
        } else {
            Log.d(TAG, "Showing ${filtered.size} analyses")
            showContent()
        }
    }

    /**
     * Update stats card
     */
    private fun updateStats(analyses: List<Analysis>) {
        tvTotalCount.text = analyses.size.toString()

        val bullishCount = analyses.count { it.isBullish() }
        tvBullishCount.text = bullishCount.toString()

        val bearishCount = analyses.count { it.isBearish() }
        tvBearishCount.text = bearishCount.toString()

        val rangeCount = analyses.count { it.isRange() }
        tvRangeCount.text = rangeCount.toString()

        Log.d(TAG, "Stats - Total: ${analyses.size}, Bullish: $bullishCount, Bearish: $bearishCount, Range: $rangeCount")
    }

    /**
     * Update subscription UI
     */
    private fun updateSubscriptionUI(hasActive: Boolean, daysRemaining: Int) {
        if (hasActive) {
            // Active subscription - show green
            tvSubscriptionStatus.text = getString(R.string.active)
            tvSubscriptionStatus.setTextColor(getColor(R.color.accent_green))
            statusDot.setBackgroundResource(R.drawable.bg_status_dot_active)

            // Show warning if expiring soon
            if (subscriptionManager.isExpiringSoon()) {
                showExpiryWarning(daysRemaining)
            }
        } else {
            // Expired subscription - show red
            tvSubscriptionStatus.text = getString(R.string.expired)
            tvSubscriptionStatus.setTextColor(getColor(R.color.accent_red))
            statusDot.setBackgroundResource(R.drawable.bg_status_dot_expired)
        }
    }

    /**
     * Show loading state
     */
    private fun showLoading(show: Boolean) {
        // Passing false shows the list even when it is empty. None of these four methods touches
        // the overlay except showContent.
        Log.d(TAG, "Show loading: $show")
        loadingContainer.visibility = if (show) View.VISIBLE else View.GONE
        recyclerViewAnalysis.visibility = if (show) View.GONE else View.VISIBLE
        emptyStateContainer.visibility = View.GONE
        errorStateContainer.visibility = View.GONE
    }

    /**
     * Show content
     */
    private fun showContent() {
        // The only state switch that also hides the expired overlay.
        Log.d(TAG, "Showing content")
        loadingContainer.visibility = View.GONE
        recyclerViewAnalysis.visibility = View.VISIBLE
        emptyStateContainer.visibility = View.GONE
        errorStateContainer.visibility = View.GONE
        subscriptionExpiredOverlay.visibility = View.GONE
    }

    /**
     * Show empty state
     */
    private fun showEmpty() {
        Log.d(TAG, "Showing empty state")
        loadingContainer.visibility = View.GONE
        recyclerViewAnalysis.visibility = View.GONE
        emptyStateContainer.visibility = View.VISIBLE
        errorStateContainer.visibility = View.GONE
    }

    /**
     * Show error state
     */
    private fun showError(message: String) {
        // The message view is looked up on every call rather than cached like the other views.
        Log.e(TAG, "Showing error: $message")
        loadingContainer.visibility = View.GONE
        recyclerViewAnalysis.visibility = View.GONE
        emptyStateContainer.visibility = View.GONE
        errorStateContainer.visibility = View.VISIBLE

        findViewById<TextView>(R.id.tvErrorMessage).text = message
    }

    /**
     * Show subscription expired overlay
     */
    private fun showSubscriptionExpired() {
        // Only raises the overlay. Whatever state is under it stays as it is.
        Log.d(TAG, "Showing subscription expired overlay")
        subscriptionExpiredOverlay.visibility = View.VISIBLE
    }

    /**
     * Show expiry warning
     */
    private fun showExpiryWarning(daysRemaining: Int) {
        // Anchored to the activity's content root. Its action opens the same subscription screen
        // as the FAB.
        Snackbar.make(
            findViewById(android.R.id.content),
            "Subscription expires in $daysRemaining days",
            Snackbar.LENGTH_LONG
        ).setAction("Renew") {
            openSubscriptionManagement()
        }.show()
    }

    /**
     * Show analysis details dialog
     */
    private fun showAnalysisDetails(analysis: Analysis) {
        // Titled with symbol and timeframe, and shows the analysis summary as the message.
        AlertDialog.Builder(this)
            .setTitle("${analysis.symbol} ${analysis.timeframe}")
            .setMessage(analysis.summary)
            .setPositiveButton("OK", null)
            .show()
    }

    /**
     * Open chart in fullscreen
     */
    private fun openChartFullscreen(chartUrl: String) {
        val intent = Intent(this, ChartFullscreenActivity::class.java).apply {
            // The URL is passed under the "chart_url" extra key.
            putExtra("chart_url", chartUrl)
        }
        startActivity(intent)
    }

    /**
     * Share analysis
     */
    private fun shareAnalysis(analysis: Analysis) {
        // The share text comes from getShareText in the adapters package, and Android's chooser
        // lets the user pick the target app.
        val shareText = getShareText(analysis, this)
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, shareText)
        }
        startActivity(Intent.createChooser(intent, "Share Analysis"))
    }

    /**
     * Set alert for analysis
     */
    private fun setAlert(analysis: Analysis) {
        // The only action taken here is a confirmation toast formatted with the symbol.
        Toast.makeText(
            this,
            getString(R.string.price_alert_set, analysis.symbol),
            Toast.LENGTH_SHORT
        ).show()
    }

    /**
     * Open subscription management
     */
    private fun openSubscriptionManagement() {
        val intent = Intent(this, AnalysisSubscriptionActivity::class.java)
        startActivity(intent)
    }

    /**
     * Get user ID from SharedPreferences
     */
    private fun getLoggedInUserId(): Int {
        // The "user_id" key in the private "user_prefs" file, with 0 when it is absent.
        return getSharedPreferences("user_prefs", MODE_PRIVATE)
            .getInt("user_id", 0)
    }

    override fun onResume() {
        super.onResume()

        // Refresh subscription status
        Log.d(TAG, "onResume - Refreshing subscription status")
        // Status is read again on every resume, so a renewal or expiry that happened elsewhere
        // shows up right away.
        val hasActive = subscriptionManager.hasActiveSubscription()
        updateSubscriptionUI(hasActive, subscriptionManager.getDaysRemaining())

        // onResume also runs right after onCreate and after returning from the subscription
        // screen, where a renewal takes the overlay down and loads the data.
        if (!hasActive && subscriptionExpiredOverlay.visibility != View.VISIBLE) {
            showSubscriptionExpired()
        } else if (hasActive && subscriptionExpiredOverlay.visibility == View.VISIBLE) {
            // Taking down the overlay here also reloads the data, with the loading state shown.
            subscriptionExpiredOverlay.visibility = View.GONE
            loadAnalysisData()
        }
    }

    /**
     * Comparison ignores case, so "BULLISH" and "bullish" both count. These extensions are members
     * of the activity and are usable only inside it.
     */
    fun Analysis.isBullish(): Boolean {
        return bias.equals("Bullish", ignoreCase = true)
    }

    fun Analysis.isBearish(): Boolean {
        return bias.equals("Bearish", ignoreCase = true)
    }

    fun Analysis.isRange(): Boolean {
        return bias.equals("Range", ignoreCase = true)
    }
}
