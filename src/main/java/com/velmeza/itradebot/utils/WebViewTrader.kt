/*
 * Drives a web trading terminal inside an Android WebView. It loads the terminal page, logs in by
 * injecting JavaScript that fills the login form, confirms the login by scoring features of the
 * page, and then places market orders through injected scripts that click through the terminal's
 * UI. Control runs from executeTrade or loadTradingTerminal to onPageFinished, whose stability
 * timer calls login. login picks the MT4 or MT5 path and ends in executeTradeAfterLogin. Trade
 * scripts answer through the AndroidTrader bridge, whose callbacks advance the trade count and
 * start the next trade. All state sits in fields used on the main thread through one Handler,
 * which also schedules the retries.
 */
package com.velmeza.itradebot.utils

import android.content.pm.ApplicationInfo
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.webkit.JavascriptInterface
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.velmeza.itradebot.api.models.Signal
import java.util.Locale
import org.json.JSONObject

/**
 * Takes the WebView it controls, the credentials and an optional listener for login and trade
 * outcomes. The credentials' platformType, server, serverName, accountId and password decide the
 * URL and feed the injected scripts. Constructing it configures the WebView and registers the
 * bridge but loads nothing. A caller starts work with loadTradingTerminal or executeTrade. Because
 * the WebView is used directly, those calls belong on the main thread.
 */
class WebViewTrader(
    private val webView: WebView,
    private val credentials: TradingCredentials,
    private var callback: WebViewTraderCallback? = null
) {
    private val TAG = "WebViewTrader"
    /**
     * Bound to the main looper, so delayed retries and bridge callbacks run on the thread that
     * owns the WebView. onPageFinished clears every pending message on it. Whenever a page
     * finishes loading, any queued retry, status recheck or bridge callback that has not yet run
     * is dropped.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Set when a page finishes loading. Cleared when a page starts loading or the main frame
     * reports an error. The login and status checks read it together with isPageStable.
     */
    private var isPageLoaded = false
    /**
     * Counts calls to login that got past the readiness checks. It is compared with
     * MAX_LOGIN_ATTEMPTS by login and by the retry branches, and it is reset only in
     * executeTradeAfterLogin.
     */
    private var loginAttemptCount = 0
    /**
     * Set only by the stability timer in onPageFinished, and cleared together with isPageLoaded.
     * login and checkLoginStatus both wait until it is true.
     */
    private var isPageStable = false
    /**
     * Guards login against overlapping runs. It is set when an attempt passes the readiness check,
     * and the paths that retry or finish clear it. A call that arrives while it is set returns at
     * once without counting an attempt.
     */
    private var isProcessingLogin = false
    /**
     * The signal being traded. executeTrade sets it, and executeNextTrade reads it before building
     * each script. It becomes null once tradesExecuted reaches the total, after which
     * executeNextTrade returns immediately.
     */
    private var pendingSignal: Signal? = null
    /**
     * Time of the latest onPageFinished, in milliseconds. The stability timer compares against it,
     * so that only the last of several quick page finishes can mark the page stable.
     */
    private var lastPageLoadTime: Long = 0
    /**
     * A single counter shared by checkMT4LoginStatus and checkLoginStatus. Each resets it to 0
     * when it reaches an answer, so a new check starts with the full budget. Because the two
     * checks share it, running them at the same time would let each spend the other's rechecks.
     */
    private var loginRecheckAttempts = 0
    /**
     * Both the index of the trade in progress and the number already finished. It is raised by
     * onTradeSuccess and by the skip in executeNextTrade, and never by a failure.
     */
    private var tradesExecuted: Int = 0
    /**
     * Clamped to 1..100 by executeTrade. The value is also spliced into the MT5 script as
     * TOTAL_TRADES, where it caps the trade clicks of one script run.
     */
    private var totalTradesToExecute: Int = 0

    /**
     * Number of trade scripts injected for the current trade index. executeNextTrade raises it
     * before each injection. onTradeSuccess clears it, and so does the skip branch when it gives
     * up on a trade.
     */
    private var tradeRetryCount: Int = 0

    /**
     * login raises the count before comparing it, so attempts 1 to 3 run normally. The fourth
     * call, with the count at 4, reports the failure instead of logging in.
     */
    private val MAX_LOGIN_ATTEMPTS = 3
    /**
     * Each trade script already makes up to five attempts inside the page. The limit of 10
     * Kotlin-side injections therefore allows up to 50 in-page attempts on one trade before
     * executeNextTrade skips it.
     */
    private val MAX_TRADE_RETRIES = 10
    /**
     * Delay for the login retries and for the status rechecks. checkLoginStatus also uses it while
     * waiting for a stable page, whereas login and checkMT4LoginStatus wait a literal 2000 ms.
     */
    private val RETRY_DELAY_MS = 3000L
    /**
     * The shared counter starts at 0 and reports failure once it has reached 5. A status check
     * therefore evaluates the page six times, with five 3000 ms gaps (about 15 s), before it
     * answers false.
     */
    private val MAX_RECHECK_ATTEMPTS = 5
    /**
     * The time a page must go without another onPageFinished before it counts as stable and login
     * may start.
     */
    private val PAGE_STABILITY_DELAY = 2000L
    /**
     * The MT4 path always loads this fixed address and ignores credentials.server. login also uses
     * its host to recognise the MT4 terminal.
     */
    private val MT4_DEFAULT_URL = "https://trade.mql5.com/trade"

    /**
     * The bridge must be registered before any page loads, because an object added with
     * addJavascriptInterface only becomes visible to scripts after the next page load. Nothing is
     * loaded here, so the first loadTradingTerminal call picks up all three setups.
     */
    init {
        setupWebView()
        setupWebViewClient()
        setupJavaScriptInterface()
    }

    /**
     * Applies the settings, the user agent and the dialog handling before any page loads. The
     * credential fields logged here are the same values that later choose the URL and fill the
     * scripts.
     */
    private fun setupWebView() {
        Log.d(TAG, "========== SETTING UP WEBVIEW ==========")
        Log.d(TAG, "Credentials Platform: ${credentials.platformType}")
        Log.d(TAG, "Credentials Server: ${credentials.server}")
        Log.d(TAG, "Credentials AccountId: ${credentials.accountId}")
        Log.d(TAG, "Credentials ServerName: ${credentials.serverName}")

        // The terminal pages and every injected script need JavaScript and DOM storage. A wide
        // viewport with overview mode renders the page at desktop width, zoomed out to fit the
        // view. MIXED_CONTENT_ALWAYS_ALLOW lets an https page load http resources. The window
        // flags let page scripts open new windows.
        webView.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            loadWithOverviewMode = true
            useWideViewPort = true
            allowContentAccess = true
            allowFileAccess = true
            databaseEnabled = true
            allowUniversalAccessFromFileURLs = true
            allowFileAccessFromFileURLs = true
            javaScriptCanOpenWindowsAutomatically = true
            setSupportMultipleWindows(true)
            setCacheMode(WebSettings.LOAD_DEFAULT)
            setGeolocationEnabled(false)
            mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW

            // Both branches replace the WebView's default mobile agent with a desktop Chrome one.
            // MT4 reports macOS, and every other platformType, not only MT5, reports Windows.
            if (credentials.platformType == "MT4") {
                userAgentString = "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_15_7) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/141.0.0.0 Safari/537.36"
                Log.d(TAG, "Set macOS Chrome user agent for MT4: $userAgentString")
            } else {
                userAgentString = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/91.0.4472.124 Safari/537.36"
                Log.d(TAG, "Set Windows Chrome user agent for MT5: $userAgentString")
            }
        }
        // Remote debugging follows the app's debuggable flag, so it is on for debuggable builds
        // and off otherwise. The setting is static and covers every WebView in the process.
        WebView.setWebContentsDebuggingEnabled((webView.context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0)
        Log.d(TAG, "WebView configured (URL will be loaded by loadTradingTerminal())")

        // Returning true from these handlers tells WebView that the app handled the dialog, so
        // none is shown. Alerts and confirms are accepted at once, and prompts get their default
        // text as the answer. A page script that opens a modal therefore carries on instead of
        // waiting for the user.
        webView.webChromeClient = object : WebChromeClient() {
            override fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
                Log.d(TAG, "JS Alert: $message")
                result?.confirm()
                return true
            }

            override fun onJsConfirm(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
                Log.d(TAG, "JS Confirm: $message")
                result?.confirm()
                return true
            }

            override fun onJsPrompt(view: WebView?, url: String?, message: String?, defaultValue: String?, result: JsPromptResult?): Boolean {
                Log.d(TAG, "JS Prompt: $message, default: $defaultValue")
                result?.confirm(defaultValue)
                return true
            }
        }
        Log.d(TAG, "WebView initialized with enhanced settings for compatibility")
    }

    /**
     * Tracks page readiness. onPageStarted and onReceivedError clear the readiness flags.
     * onPageFinished sets isPageLoaded and arms the timer that sets isPageStable and starts the
     * login.
     */
    private fun setupWebViewClient() {
        webView.webViewClient = object : WebViewClient() {
            // Clearing both flags on every navigation, including reloads after a login submit,
            // makes login and the status checks wait again until the new page has finished and
            // settled.
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                Log.d(TAG, "Page loading started: $url")
                isPageLoaded = false
                isPageStable = false
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                Log.d(TAG, "Page loading finished: $url")
                lastPageLoadTime = System.currentTimeMillis()
                isPageLoaded = true
                // Each finish restarts the stability timer. removeCallbacksAndMessages(null) drops
                // the earlier timer, along with any retry or posted bridge callback still queued.
                // Because older timers are removed and lastPageLoadTime is refreshed, only the
                // last finish of a burst is tested. For example, finishes at t=0 and t=1500 leave
                // one timer firing at t=3500, where 3500-1500 = 2000 passes.
                handler.removeCallbacksAndMessages(null)
                handler.postDelayed({
                    val currentTime = System.currentTimeMillis()
                    // The isPageStable test lets each settled page start at most one login through
                    // this path. A page that is already stable is not marked again until
                    // onPageStarted clears the flag.
                    if (currentTime - lastPageLoadTime >= PAGE_STABILITY_DELAY && isPageLoaded && !isPageStable) {
                        Log.d(TAG, "Page load stabilized after $PAGE_STABILITY_DELAY ms")
                        isPageStable = true
                        if (!isProcessingLogin) {
                            Log.d(TAG, "Initiating login after page stabilization")
                            login()
                        }
                    }
                }, PAGE_STABILITY_DELAY)
            }

            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                // Only main-frame failures count. A null request still falls through, because null
                // == false is false, so only a request known to be a sub-resource is ignored. The
                // flags are cleared and the failure is reported as a login failure at whatever
                // stage the flow was in.
                if (request?.isForMainFrame == false) return
                Log.e(TAG, "WebView error: ${error?.description}")
                isPageLoaded = false
                isPageStable = false
                callback?.onLoginFailure("WebView error: ${error?.description}")
            }
        }
    }

    private fun setupJavaScriptInterface() {
        webView.addJavascriptInterface(object {
            @JavascriptInterface
            fun onTradeSuccess(message: String) {
                // A success clears the retry count and advances tradesExecuted, then either starts
                // the next trade or stops. Example with a total of 3: the third success makes
                // tradesExecuted 3, the else branch runs, pendingSignal is cleared and no further
                // script is injected.
                handler.post {
                    Log.d(TAG, "Trade Success: $message")
                    tradeRetryCount = 0
                    tradesExecuted++
                    callback?.onTradeSuccess(message)
                    if (tradesExecuted < totalTradesToExecute) {
                        Log.d(TAG, "Trade $tradesExecuted/$totalTradesToExecute completed, executing next trade")
                        executeNextTrade()
                    } else {
                        Log.d(TAG, "All $totalTradesToExecute trades completed")
                        pendingSignal = null
                    }
                }
            }

            @JavascriptInterface
            fun onTradeFailure(errorMessage: String) {
                // A failure leaves tradesExecuted unchanged, so executeNextTrade injects the same
                // trade index again. Each retry raises tradeRetryCount until the skip in
                // executeNextTrade moves on. The else branch runs only when the count already
                // equals the total.
                handler.post {
                    Log.e(TAG, "Trade Failure: $errorMessage")
                    callback?.onTradeFailure(errorMessage)
                    if (tradesExecuted < totalTradesToExecute) {
                        Log.d(TAG, "Trade $tradesExecuted/$totalTradesToExecute failed, retrying next trade")
                        executeNextTrade()
                    } else {
                        Log.d(TAG, "All $totalTradesToExecute trades attempted, stopping")
                        pendingSignal = null
                    }
                }
            }

            @JavascriptInterface
            fun logMessage(message: String) {
                // Receives the scripts' safeLog output, so progress inside the page appears in
                // logcat under this class's tag. It is posted to the main thread like the other
                // bridge calls.
                handler.post {
                    Log.d(TAG, "JavaScript Log: $message")
                }
            }
        }, "AndroidTrader")
        Log.d(TAG, "JavaScript interface set up for trade execution")
    }

    /**
     * MT4 always gets the fixed MT4 URL. Any other platformType treats credentials.server as the
     * address. Once the page finishes loading, onPageFinished and its stability timer take over
     * and start the login.
     */
    fun loadTradingTerminal() {
        val url = when (credentials.platformType) {
            "MT4" -> MT4_DEFAULT_URL
            else -> {
                var serverUrl: String = credentials.server
                if (!serverUrl.startsWith("http://") && !serverUrl.startsWith("https://")) {
                    // A bare domain gets a scheme; anything else falls back to the default MT5 terminal
                    serverUrl = if (serverUrl.contains(".") && !serverUrl.contains(" ")) {
                        "https://$serverUrl"
                    } else {
                        "https://mt5-demo-web.deriv.com/terminal"
                    }
                }
                serverUrl
            }
        }
        Log.d(TAG, "========== LOADING TRADING TERMINAL ==========")
        Log.d(TAG, "Platform: ${credentials.platformType}")
        Log.d(TAG, "Server URL from credentials: ${credentials.server}")
        Log.d(TAG, "Server Name: ${credentials.serverName}")
        Log.d(TAG, "Account ID: ${credentials.accountId}")
        Log.d(TAG, "Final URL to load: $url")
        Log.d(TAG, "==============================================")

        webView.loadUrl(url)
    }

    /**
     * Entry point of every login attempt. It is called by the stability timer, by executeTrade and
     * by the retry branches. On an unready page it polls every 2000 ms without counting an
     * attempt. On a ready page it claims isProcessingLogin, counts the attempt and hands off to
     * loginMT4 or loginMT5.
     */
    fun login() {
        if (isProcessingLogin) {
            Log.d(TAG, "Login already in progress, skipping duplicate attempt")
            return
        }
        if (isPageLoaded && isPageStable) {
            isProcessingLogin = true
            // The increment comes before the limit test. With MAX_LOGIN_ATTEMPTS at 3, calls that
            // raise the count to 1, 2 and 3 proceed, and the call that raises it to 4 reports the
            // maximum-attempts failure.
            loginAttemptCount++
            Log.d(TAG, "Step 1 - Attempting login with account: ${credentials.accountId} (Attempt $loginAttemptCount/$MAX_LOGIN_ATTEMPTS)")
            if (loginAttemptCount > MAX_LOGIN_ATTEMPTS) {
                Log.e(TAG, "Maximum login attempts reached")
                callback?.onLoginFailure("Maximum login attempts reached. Please verify your credentials.")
                isProcessingLogin = false
                return
            }

            // The current URL or platformType picks the path, and MT4 wins when both could match.
            // isMT5 accepts platformType MT5 only when MT4 did not match. For example,
            // platformType MT5 with a custom server URL gives isMT4 false and isMT5 true.
            val isMT4 = webView.url?.contains("trade.mql5.com") == true || credentials.platformType == "MT4"
            val isMT5 = webView.url?.contains("mt5-demo-web.deriv.com") == true || (credentials.platformType == "MT5" && !isMT4)
            // Reached when platformType is neither MT4 nor MT5 and the URL matches neither known
            // host. The attempt was already counted, so these 2000 ms retries use up the budget:
            // three of them run, and the fourth call reports the maximum-attempts failure.
            if (!isMT4 && !isMT5) {
                Log.e(TAG, "WebView not ready or unrecognized URL: ${webView.url}")
                handler.postDelayed({ login() }, 2000)
                isProcessingLogin = false
                return
            }

            if (isMT4) {
                loginMT4()
            } else {
                loginMT5()
            }
        } else {
            // Polling here neither sets isProcessingLogin nor counts an attempt. It continues
            // until a call finds the page both loaded and stable.
            Log.d(TAG, "Page not stable yet, delaying login attempt")
            handler.postDelayed({ login() }, 2000)
        }
    }

    // Escapes a value for use inside a single-quoted JavaScript string literal
    private fun escapeJs(value: Any?): String =
        value.toString()
            .replace("\\", "\\\\")
            .replace("'", "\\'")
            .replace("\n", "\\n")
            .replace("\r", "\\r")

    /**
     * Fills the MT4 login form by script and, 8 s later, checks whether the terminal shows a
     * logged-in page. The script returns as soon as it has found the elements and scheduled the
     * typing, so its success means only that the form was found. The password, server and click
     * steps run 300, 600 and 1000 ms later.
     */
    private fun loginMT4() {
        Log.d(TAG, "Step 2 - Executing MT4 login script with ENHANCED VERIFICATION")
        Log.d(TAG, "MT4 Credentials - Login: ${credentials.accountId}, Server: ${credentials.serverName}")

        // Exact ids are tried first, then looser selectors by type, name or placeholder. The
        // button is the first button or input whose text or value contains ok, login or connect.
        // Each value is written with input and change events so the page's own handlers register
        // it, and the button is re-enabled before it is clicked.
        val script = """
        (function() {
            try {
                console.log('=== MT4 LOGIN SCRIPT STARTED ===');
                console.log('Login ID: ${escapeJs(credentials.accountId)}');
                console.log('Server: ${escapeJs(credentials.serverName)}');
                console.log('Password length: ${credentials.password.length}');
                
                // Step 1: Find all login elements
                var loginInput = document.querySelector('input#login');
                var passwordInput = document.querySelector('input#password');
                var serverInput = document.querySelector('input#server');
                var connectButton = null;
                
                // Try finding buttons with text like OK, Login, or Connect
                var allButtons = document.querySelectorAll('button, input[type="button"], input[type="submit"]');
                connectButton = Array.from(allButtons).find(function(btn) {
                    var text = (btn.textContent || btn.value || '').toLowerCase();
                    return text.includes('ok') || text.includes('login') || text.includes('connect');
                });
                
                console.log('Initial element search:',
                    'login:', !!loginInput,
                    'password:', !!passwordInput,
                    'server:', !!serverInput,
                    'button:', !!connectButton);
                
                // Fallback selectors if missing
                if (!loginInput)
                    loginInput = document.querySelector('input[type="text"][placeholder*="Login"], input[name="login"]');
                if (!passwordInput)
                    passwordInput = document.querySelector('input[type="password"], input[name="password"]');
                if (!serverInput)
                    serverInput = document.querySelector('input[type="text"][placeholder*="Server"], input[name="server"]');

                if (!connectButton) {
                    var btnCandidates = document.querySelectorAll('button, input');
                    connectButton = Array.from(btnCandidates).find(function(b) {
                        var t = (b.textContent || b.value || '').toLowerCase();
                        return t.includes('ok') || t.includes('connect') || t.includes('login');
                    });
                }

                if (!loginInput || !passwordInput || !serverInput || !connectButton) {
                    console.error('Missing required elements');
                    return JSON.stringify({ success: false, error: 'Missing required elements' });
                }

                // Step 2: Clear all fields
                loginInput.value = '';
                passwordInput.value = '';
                serverInput.value = '';

                // Step 3: Set login
                loginInput.focus();
                loginInput.value = '${escapeJs(credentials.accountId)}';
                loginInput.dispatchEvent(new Event('input', { bubbles: true }));
                loginInput.dispatchEvent(new Event('change', { bubbles: true }));
                loginInput.blur();

                // Step 4: Set password
                setTimeout(function() {
                    passwordInput.focus();
                    passwordInput.value = '${escapeJs(credentials.password)}';
                    passwordInput.dispatchEvent(new Event('input', { bubbles: true }));
                    passwordInput.dispatchEvent(new Event('change', { bubbles: true }));
                    passwordInput.blur();
                }, 300);

                // Step 5: Set server
                setTimeout(function() {
                    serverInput.focus();
                    serverInput.value = '${escapeJs(credentials.serverName)}';
                    serverInput.dispatchEvent(new Event('input', { bubbles: true }));
                    serverInput.dispatchEvent(new Event('change', { bubbles: true }));
                    serverInput.blur();
                }, 600);

                // Step 6: Click OK (or Login/Connect)
                setTimeout(function() {
                    connectButton.disabled = false;
                    connectButton.click();
                    console.log('MT4 OK button clicked successfully');
                }, 1000);

                return JSON.stringify({ success: true, message: 'MT4 login attempt initiated' });
            } catch (e) {
                console.error('MT4 login error:', e);
                return JSON.stringify({ success: false, error: e.message });
            }
        })();
    """.trimIndent()

        // evaluateJavascript hands back the script's return value encoded as JSON, so a returned
        // string arrives in quotes with its inner quotes escaped. The cleanup strips the outer
        // quotes and unescapes the inner ones. For example, "{\"success\":true}" becomes
        // {"success":true} before JSONObject parses it. A null result arrives as the text null,
        // which JSONObject rejects, so control passes to the catch block.
        webView.evaluateJavascript(script) { result ->
            Log.d(TAG, "Step 3 - MT4 login script result: $result")
            try {
                val cleanedResult = if (result.startsWith("\"") && result.endsWith("\"")) {
                    result.substring(1, result.length - 1).replace("\\\"", "\"")
                } else result

                val jsonResult = JSONObject(cleanedResult)
                if (jsonResult.optBoolean("success", false)) {
                    Log.d(TAG, "Step 4 - MT4 login form submitted successfully, checking login status...")
                    // The 8000 ms delay covers the 1000 ms click step and the terminal's response
                    // before the status check. On a confirmed login the flag is cleared only after
                    // executeTradeAfterLogin has started the first trade.
                    handler.postDelayed({
                        checkMT4LoginStatus { isLoggedIn ->
                            if (isLoggedIn) {
                                Log.d(TAG, "Step 5 - MT4 login successful")
                                callback?.onLoginSuccess()
                                executeTradeAfterLogin()
                                isProcessingLogin = false
                            } else {
                                Log.e(TAG, "Step 5 - MT4 login failed, retrying...")
                                // loginAttemptCount still holds this attempt's number. With the
                                // limit at 3, failed checks after attempts 1 and 2 retry at once
                                // through login, and a failed check after attempt 3 reports
                                // onLoginFailure. The flag is cleared first so that login passes
                                // its duplicate guard.
                                if (loginAttemptCount < MAX_LOGIN_ATTEMPTS) {
                                    isProcessingLogin = false
                                    login()
                                } else {
                                    isProcessingLogin = false
                                    callback?.onLoginFailure("MT4 login failed after all attempts")
                                }
                            }
                        }
                    }, 8000)
                } else {
                    Log.e(TAG, "Step 4 - MT4 login script failed: ${jsonResult.optString("error")}")
                    // A script that found no form, or threw, retries after RETRY_DELAY_MS under
                    // the same limit. optBoolean with a false default treats a missing success
                    // field as a failure, and the script's error text is passed on in the failure
                    // message.
                    if (loginAttemptCount < MAX_LOGIN_ATTEMPTS) {
                        isProcessingLogin = false
                        handler.postDelayed({ login() }, RETRY_DELAY_MS)
                    } else {
                        callback?.onLoginFailure("MT4 login script failed: ${jsonResult.optString("error")}")
                    }
                }
            } catch (e: Exception) {
                Log.e(TAG, "Step 4 - Error processing MT4 login result: ${e.message}")
                if (loginAttemptCount < MAX_LOGIN_ATTEMPTS) {
                    isProcessingLogin = false
                    handler.postDelayed({ login() }, RETRY_DELAY_MS)
                } else {
                    callback?.onLoginFailure("Error processing MT4 login result: ${e.message}")
                }
            }
        }
    }

    /**
     * Polls until the MT4 terminal looks logged in or the shared recheck budget runs out,
     * answering through its callback parameter. Inside this method that parameter shadows the
     * class's callback field. Unlike checkLoginStatus, it waits only for isPageLoaded, every 2000
     * ms, and does not require isPageStable.
     */
    private fun checkMT4LoginStatus(callback: (Boolean) -> Unit) {
        if (!isPageLoaded) {
            Log.d(TAG, "Page not loaded for MT4 login status check, delaying...")
            handler.postDelayed({ checkMT4LoginStatus(callback) }, 2000)
            return
        }

        Log.d(TAG, "Checking MT4 login status (Attempt $loginRecheckAttempts/$MAX_RECHECK_ATTEMPTS)")
        
        // Six features score 20 each, and more than five buttons score 10, for a maximum of 130.
        // The threshold of 40 therefore needs two 20-point features. For example, an absent login
        // form (20) plus six buttons (10) gives 30 and reads as logged out. Adding a balance
        // element gives 50, which reads as logged in.
        val script = """
(function() {
    try {
        var indicators = {
            accountPanel: document.querySelector('#accountPanel, .account-panel') !== null,
            balanceDisplay: document.querySelector('#balance, .balance, [data-field="balance"]') !== null,
            marketWatchPanel: document.querySelector('#marketWatchPanel, .market-watch, .symbol-list') !== null,
            ordersPanel: document.querySelector('#historyPanel, .order-history, .trades') !== null,
            loginFormAbsent: document.querySelector('#login, #password, #server') === null,
            userInfo: document.body.innerText.match(/Balance:|Account:|Trading|Chart|Market|History/) !== null,
            tradingButtons: document.querySelectorAll('button, .button, [role="button"]').length > 5
        };
        
        var confidence = 0;
        if (indicators.accountPanel) confidence += 20;
        if (indicators.balanceDisplay) confidence += 20;
        if (indicators.marketWatchPanel) confidence += 20;
        if (indicators.ordersPanel) confidence += 20;
        if (indicators.loginFormAbsent) confidence += 20;
        if (indicators.userInfo) confidence += 20;
        if (indicators.tradingButtons) confidence += 10;
        
        console.log('MT4 login check confidence:', confidence, JSON.stringify(indicators));
        
        return JSON.stringify({
            isLoggedIn: confidence >= 40,
            confidence: confidence,
            indicators: indicators
        });
    } catch (e) {
        return JSON.stringify({ isLoggedIn: false, error: e.message });
    }
})();
    """.trimIndent()

        webView.evaluateJavascript(script) { result ->
            Log.d(TAG, "MT4 login status check result: $result")
            try {
                val cleanedResult = if (result.startsWith("\"") && result.endsWith("\"")) {
                    result.substring(1, result.length - 1).replace("\\\"", "\"")
                } else result

                val jsonResult = JSONObject(cleanedResult)
                val isLoggedIn = jsonResult.optBoolean("isLoggedIn", false)
                val confidence = jsonResult.optInt("confidence", 0)

                // A positive answer resets the shared counter so the next check starts fresh.
                // Every other outcome, including a result JSONObject cannot parse, spends one
                // recheck 3000 ms later until the budget of five is gone.
                if (isLoggedIn) {
                    loginRecheckAttempts = 0
                    callback(true)
                } else {
                    if (loginRecheckAttempts < MAX_RECHECK_ATTEMPTS) {
                        loginRecheckAttempts++
                        handler.postDelayed({ checkMT4LoginStatus(callback) }, RETRY_DELAY_MS)
                    } else {
                        loginRecheckAttempts = 0
                        callback(false)
                    }
                }
            } catch (e: Exception) {
                Log.e(TAG, "Error parsing MT4 login check result: ${e.message}")
                if (loginRecheckAttempts < MAX_RECHECK_ATTEMPTS) {
                    loginRecheckAttempts++
                    handler.postDelayed({ checkMT4LoginStatus(callback) }, RETRY_DELAY_MS)
                } else {
                    loginRecheckAttempts = 0
                    callback(false)
                }
            }
        }
    }

    /**
     * First checks whether the MT5 page already looks logged in, so a repeat signal on a live
     * session skips the form. The flag is cleared as soon as the status answer arrives, even
     * though performLogin has only just started. performLogin's later login() retries therefore
     * pass the duplicate guard.
     */
    private fun loginMT5() {
        checkLoginStatus { isLoggedIn ->
            if (isLoggedIn) {
                Log.d(TAG, "Step 2 - User is already logged in, proceeding with trade")
                callback?.onLoginSuccess()
                executeTradeAfterLogin()
            } else {
                Log.d(TAG, "Step 2 - User not logged in, performing login")
                performLogin()
            }
            isProcessingLogin = false
        }
    }

    /**
     * MT5 counterpart of the MT4 check. It waits, every RETRY_DELAY_MS, until the page is both
     * loaded and stable, then scores the page and answers through the callback parameter, which
     * shadows the class field here. It shares loginRecheckAttempts with checkMT4LoginStatus.
     */
    private fun checkLoginStatus(callback: (Boolean) -> Unit) {
        if (!isPageLoaded || !isPageStable) {
            Log.d(TAG, "Page not stable for login status check, delaying...")
            handler.postDelayed({ checkLoginStatus(callback) }, RETRY_DELAY_MS)
            return
        }

        Log.d(TAG, "Step 1 - Checking login status (Attempt $loginRecheckAttempts/$MAX_RECHECK_ATTEMPTS)")
        // Six features score 20 and a logout element scores 10, and the page reports logged in
        // from 20 points, so any single 20-point feature is enough. A page showing only a chart
        // element counts as logged in, while one showing only a logout element (10) does not. The
        // account id is embedded through escapeJs, so a quote in it stays inside the string
        // literal.
        val script = """
        (function() {
            try {
                var indicators = {
                    accountInTitle: document.title.includes('${escapeJs(credentials.accountId)}'),
                    tradingButtons: Array.from(document.querySelectorAll('button, [role="button"]')).some(btn => 
                        btn.textContent.toLowerCase().includes('new order') ||
                        btn.textContent.toLowerCase().includes('symbol')),
                    balanceElement: document.body.innerText.match(/\d+\.\d{2}/) && 
                                   document.body.innerText.toLowerCase().includes('balance'),
                    searchBar: Array.from(document.querySelectorAll('input')).some(input => 
                        input.placeholder.toLowerCase().includes('search symbol')),
                    loginFormAbsent: document.querySelector('input[placeholder*="Account ID" i], input[placeholder*="Login" i], input[type="password"]') === null,
                    logoutButton: document.querySelector('[class*="logout"], [id*="logout"]') !== null,
                    chartElement: document.querySelector('[class*="chart"], [id*="chart"]') !== null
                };
                var confidence = 0;
                if (indicators.accountInTitle) confidence += 20;
                if (indicators.tradingButtons) confidence += 20;
                if (indicators.balanceElement) confidence += 20;
                if (indicators.searchBar) confidence += 20;
                if (indicators.loginFormAbsent) confidence += 20;
                if (indicators.logoutButton) confidence += 10;
                if (indicators.chartElement) confidence += 20;
                return JSON.stringify({
                    isLoggedIn: confidence >= 20,
                    confidence: confidence,
                    indicators: indicators
                });
            } catch (e) {
                return JSON.stringify({ isLoggedIn: false, error: e.message });
            }
        })();
        """.trimIndent()

        webView.evaluateJavascript(script) { result ->
            Log.d(TAG, "Step 2 - Raw login status result: $result")
            try {
                val cleanedResult = if (result.startsWith("\"") && result.endsWith("\"")) {
                    result.substring(1, result.length - 1).replace("\\\"", "\"")
                } else result
                Log.d(TAG, "Step 2 - Cleaned login status result: $cleanedResult")
                val jsonResult = JSONObject(cleanedResult)
                val isLoggedIn = jsonResult.optBoolean("isLoggedIn", false)
                val confidence = jsonResult.optInt("confidence", 0)
                Log.d(TAG, "Step 2 - Parsed login status: isLoggedIn=$isLoggedIn, confidence=$confidence")
                // The Kotlin test adds its own rule: a result with isLoggedIn false but a
                // confidence of 20 or more still counts as logged in. An error object from the
                // script's catch has no confidence field, so optInt gives 0 and the page is
                // checked again.
                if (!isLoggedIn && confidence < 20) {
                    if (loginRecheckAttempts < MAX_RECHECK_ATTEMPTS) {
                        Log.d(TAG, "Step 3 - Login confidence too low ($confidence), rechecking...")
                        loginRecheckAttempts++
                        handler.postDelayed({ checkLoginStatus(callback) }, RETRY_DELAY_MS)
                    } else {
                        Log.d(TAG, "Step 3 - Login not confirmed after $MAX_RECHECK_ATTEMPTS attempts")
                        loginRecheckAttempts = 0
                        callback(false)
                    }
                } else {
                    loginRecheckAttempts = 0
                    callback(true)
                }
            } catch (e: Exception) {
                Log.e(TAG, "Step 2 - Error parsing login check result: ${e.message}")
                if (loginRecheckAttempts < MAX_RECHECK_ATTEMPTS) {
                    Log.d(TAG, "Step 3 - Rechecking due to parsing error (Attempt $loginRecheckAttempts/$MAX_RECHECK_ATTEMPTS)")
                    loginRecheckAttempts++
                    handler.postDelayed({ checkLoginStatus(callback) }, RETRY_DELAY_MS)
                } else {
                    Log.d(TAG, "Step 3 - Login check failed after $MAX_RECHECK_ATTEMPTS attempts due to parsing error")
                    loginRecheckAttempts = 0
                    callback(false)
                }
            }
        }
    }

    /**
     * Fills and submits the MT5 login form, waits 5000 ms, then runs checkLoginStatus again. The
     * script needs a login field, a password field and a button whose text contains connect,
     * login, sign in or submit. If any is missing it returns success false, naming the missing
     * parts, for example "login connect button".
     */
    private fun performLogin() {
        Log.d(TAG, "Step 3 - Executing login script")
        // The server field is optional. credentials.serverName.substringAfter(" - ") keeps the
        // text after the first " - ", or the whole name when there is none. For example, "Broker -
        // Demo-Server" becomes "Demo-Server", and "Demo-Server" stays unchanged. The same
        // expression is spliced in twice, once for the length test and once as the value.
        val script = """
        (function() {
            try {
                var elements = {
                    login: document.querySelector('input[placeholder*="Account ID" i], input[placeholder*="Login" i], input[name*="login" i]'),
                    password: document.querySelector('input[type="password"], input[placeholder*="Password" i], input[name*="password" i]'),
                    server: document.querySelector('input[placeholder*="Server" i], input[name*="server" i], select[name*="server" i]'),
                    connectButton: Array.from(document.querySelectorAll('button')).find(btn => 
                        btn.textContent.toLowerCase().includes('connect') || 
                        btn.textContent.toLowerCase().includes('login') || 
                        btn.textContent.toLowerCase().includes('sign in') || 
                        btn.textContent.toLowerCase().includes('submit'))
                };
                console.log('Found elements:', JSON.stringify(elements));
                if (!elements.login || !elements.password || !elements.connectButton) {
                    return JSON.stringify({
                        success: false,
                        error: 'Missing required elements: ' + 
                               (!elements.login ? 'login ' : '') +
                               (!elements.password ? 'password ' : '') +
                               (!elements.connectButton ? 'connect button' : '')
                    });
                }
                elements.login.focus();
                elements.login.value = '${escapeJs(credentials.accountId)}';
                elements.login.dispatchEvent(new Event('input', { bubbles: true }));
                elements.password.focus();
                elements.password.value = '${escapeJs(credentials.password)}';
                elements.password.dispatchEvent(new Event('input', { bubbles: true }));
                if (elements.server && '${escapeJs(credentials.serverName.substringAfter(" - "))}'.length > 0) {
                    elements.server.focus();
                    elements.server.value = '${escapeJs(credentials.serverName.substringAfter(" - "))}';
                    elements.server.dispatchEvent(new Event('input', { bubbles: true }));
                }
                elements.connectButton.click();
                return JSON.stringify({ success: true, message: 'Login attempt initiated' });
            } catch (e) {
                console.error('Login error:', e);
                return JSON.stringify({ success: false, error: 'Exception: ' + e.message });
            }
        })();
        """.trimIndent()

        webView.evaluateJavascript(script) { result ->
            Log.d(TAG, "Step 4 - Raw login script result: $result")
            try {
                val cleanedResult = if (result.startsWith("\"") && result.endsWith("\"")) {
                    result.substring(1, result.length - 1).replace("\\\"", "\"")
                } else result
                Log.d(TAG, "Step 4 - Cleaned login script result: $cleanedResult")
                val jsonResult = JSONObject(cleanedResult)
                if (jsonResult.optBoolean("success", false)) {
                    Log.d(TAG, "Step 5 - Login form submitted, waiting for page to reload and recheck...")
                    // The 5000 ms wait lets the page react to the click before the recheck, and a
                    // resulting reload restarts the readiness flags that checkLoginStatus waits
                    // on. A failed recheck calls login at once while loginAttemptCount is below 3.
                    // Otherwise it reports that login failed after all attempts.
                    handler.postDelayed({
                        checkLoginStatus { isLoggedIn ->
                            if (isLoggedIn) {
                                Log.d(TAG, "Step 6 - Login successful after recheck, proceeding with trade")
                                isProcessingLogin = true
                                callback?.onLoginSuccess()
                                executeTradeAfterLogin()
                                isProcessingLogin = false
                            } else {
                                Log.e(TAG, "Step 6 - Login failed after recheck")
                                if (loginAttemptCount < MAX_LOGIN_ATTEMPTS) {
                                    login()
                                } else {
                                    callback?.onLoginFailure("Login failed after all attempts")
                                }
                            }
                        }
                    }, 5000)
                } else {
                    Log.e(TAG, "Step 5 - Login script failed: ${jsonResult.optString("error")}")
                    // Script and parse failures retry after RETRY_DELAY_MS while attempts remain.
                    // For example, a page without a password field returns success false, and
                    // after the third attempt that error text is passed to onLoginFailure.
                    if (loginAttemptCount < MAX_LOGIN_ATTEMPTS) {
                        handler.postDelayed({ login() }, RETRY_DELAY_MS)
                    } else {
                        callback?.onLoginFailure("Login script failed: ${jsonResult.optString("error")}")
                    }
                }
            } catch (e: Exception) {
                Log.e(TAG, "Step 5 - Error processing login result: ${e.message}")
                if (loginAttemptCount < MAX_LOGIN_ATTEMPTS) {
                    handler.postDelayed({ login() }, RETRY_DELAY_MS)
                } else {
                    callback?.onLoginFailure("Error processing login result: ${e.message}")
                }
            }
        }
    }

    /**
     * Starts a run of totalTrades orders for one signal, clamped to 1..100 (0 becomes 1 and 250
     * becomes 100), with the executed count reset. On a stable page it goes straight to login. On
     * MT5 that first asks checkLoginStatus whether a session already exists. Otherwise it loads
     * the terminal, and the login follows from onPageFinished.
     */
    fun executeTrade(signal: Signal, totalTrades: Int) {
        Log.d(TAG, "Initiating $totalTrades trade(s) with signal: $signal")
        pendingSignal = signal
        totalTradesToExecute = totalTrades.coerceIn(1, 100)
        tradesExecuted = 0

        if (isPageLoaded && isPageStable) {
            Log.d(TAG, "Page already loaded and stable, proceeding with login check")
            login()
        } else {
            Log.d(TAG, "Page not loaded or not stable, loading terminal")
            loadTradingTerminal()
        }
    }

    /**
     * Runs after each confirmed login. It checks the pending state and starts the first trade. The
     * later trades of the run are started by the bridge callbacks, not by this method.
     */
    private fun executeTradeAfterLogin() {
        // Every successful login leads here, so the next signal's login starts its count anew
        loginAttemptCount = 0
        // A login can complete without a pending signal, for example when loadTradingTerminal was
        // called on its own. That case is reported as a trade failure and nothing is injected.
        val signal = pendingSignal ?: run {
            Log.e(TAG, "No pending signal to execute trade")
            callback?.onTradeFailure("No pending signal to execute trade")
            return
        }

        if (totalTradesToExecute <= 0) {
            Log.e(TAG, "Invalid number of trades to execute: $totalTradesToExecute")
            callback?.onTradeFailure("Invalid number of trades: $totalTradesToExecute")
            return
        }

        Log.d(TAG, "Starting execution of $totalTradesToExecute trade(s) for signal: $signal")
        executeNextTrade()
    }

    /**
     * Injects one trade script for index tradesExecuted and returns at once. The script's outcome
     * arrives later through onTradeSuccess or onTradeFailure, which call this method again. The
     * method stops when the index reaches the total, and skips a trade once tradeRetryCount has
     * reached MAX_TRADE_RETRIES.
     */
    private fun executeNextTrade() {
        val signal = pendingSignal ?: return
        if (tradesExecuted >= totalTradesToExecute) {
            Log.d(TAG, "All $totalTradesToExecute trades completed or attempted")
            pendingSignal = null
            return
        }

        // The skip fires on the eleventh call for the same index, after ten injected scripts have
        // raised the count to 10. It is reported through onTradeSuccess with a skipped message and
        // then recurses. With a total of 2, a skipped first trade goes straight to trade 2 with a
        // fresh count, and a skipped last trade ends the run.
        if (tradeRetryCount >= MAX_TRADE_RETRIES) {
            Log.e(TAG, "Max trade retries ($MAX_TRADE_RETRIES) reached for trade ${tradesExecuted + 1}, proceeding to next trade")
            tradeRetryCount = 0
            callback?.onTradeSuccess("Trade ${tradesExecuted + 1}/$totalTradesToExecute skipped after max retries")
            tradesExecuted++
            executeNextTrade()
            return
        }

        // The count rises before the script is built. The attempt shown in the log runs from 1 to
        // 10, and a later success resets the count through the bridge.
        tradeRetryCount++
        Log.d(TAG, "Step 7 - Executing trade ${tradesExecuted + 1}/$totalTradesToExecute, attempt $tradeRetryCount/$MAX_TRADE_RETRIES for signal: $signal")

        // MT4 is chosen whenever the URL or platformType matches it. Every other case builds the
        // MT5 script, whether through the isMT5 branch or the fallback.
        val isMT5 = webView.url?.contains("mt5-demo-web.deriv.com") == true || credentials.platformType == "MT5"

        val isMT4 = webView.url?.contains("trade.mql5.com") == true || credentials.platformType == "MT4"

        val script = when {
            isMT4 -> createMT4TradingScript(signal)
            isMT5 || credentials.platformType == "MT5" -> createMT5TradingScript(signal)
            else -> createMT5TradingScript(signal)
        }

        // The return value is only logged. Both scripts return a Promise, and the outcome that
        // drives the next step reaches Kotlin through AndroidTrader.onTradeSuccess or
        // onTradeFailure instead.
        webView.evaluateJavascript(script) { result ->
            Log.d(TAG, "Step 8 - Trade execution result: $result")
            try {
                val cleanedResult = if (result.startsWith("\"") && result.endsWith("\"")) {
                    result.substring(1, result.length - 1).replace("\\\"", "\"")
                } else result
                Log.d(TAG, "JavaScript return value: $cleanedResult")
            } catch (e: Exception) {
                Log.e(TAG, "Error logging result: ${e.message}")
            }
        }
    }

    /**
     * Builds a self-contained page script that searches for the symbol, opens its chart and trade
     * form, fills volume, take profit, stop loss and comment, clicks Buy or Sell by Market and
     * reads the confirmation. Selector lists are tried in order on each 300 ms poll, and the first
     * entry with a match wins. Entries the browser cannot parse, such as the :has-text ones, throw
     * and are skipped.
     */
    private fun createMT5TradingScript(signal: Signal): String {
        // Uppercasing makes "buy" and "Buy" both count as a buy. Every other value, whether "SELL"
        // or anything unknown, builds a sell order.
        val tradeType = signal.type.uppercase()
        // isBuy is spliced into the script as the literal true or false. It picks the Buy or Sell
        // selector list when the script is built, and it drives the exact-text test in the
        // fallback button search inside the page.
        val isBuy = tradeType == "BUY"
        // The description passed to advancedClick contains "trade button", so a successful click
        // raises the script's tradeClickCount. advancedClick re-enables a disabled button, scrolls
        // it into view and clicks 300 ms later. Its MouseEvent and PointerEvent fallbacks run only
        // if an earlier method threw.
        val buttonLabel = if (isBuy) "Buy by Market" else "Sell by Market"

        // The symbol is trimmed, lowercased and whitespace-collapsed before escaping, so " EUR
        // USD " becomes "eur usd". In the page, a search result matches when its symbol span, or
        // else its whole text, equals or contains this form. Failing that, the text is checked for
        // the form with its spaces removed, "eurusd".
        val cleanSymbol = escapeJs(signal.symbol.trim().lowercase().replace("\\s+".toRegex(), " "))
        // Only the script's start-up log line uses the id, type and price. The type also appears
        // in the success message passed to onTradeSuccess.
        val signalId = escapeJs(signal.id)
        // The confirmation step waits up to 25 s for any notification-like element. It fails the
        // attempt if a found element mentions error, invalid, failed or rejected. Otherwise it
        // reports success, even when no element mentions success.
        val signalType = escapeJs(signal.type)
        val signalPrice = escapeJs(signal.price)

        // These strings are spliced in without quotes, so the script passes numbers.
        // setInputValueWithRetry then compares the field's text with the number's string form: a
        // tp of 1.2345 must read back exactly as "1.2345". A field showing "0.0000" is accepted
        // for a value of 0. After three mismatches the take-profit step gives up, and the trade
        // continues.
        val tp = if (signal.tp >= 0) signal.tp.toString() else "0.0"
        // As with take profit, a negative stop loss becomes 0.0. A failure to set the stop-loss
        // field is logged and does not stop the trade.
        val sl = if (signal.sl >= 0) signal.sl.toString() else "0.0"
        // The volume check in Step 15 requires the field to parse within 0.001 of lots. If the
        // main volume selectors fail and the fallback writes 0.01 while lots is 0.05, the check
        // throws "Volume mismatch" and the attempt fails. A failed fallback rethrows the first
        // error.
        val lots = if (signal.lots > 0) signal.lots.toString() else "0.01"
        // The comment is cut to 100 characters before escaping, so the escaped text can run
        // longer. In the page, the suffix -iTradeBot is appended, so "scalp" is written as
        // "scalp-iTradeBot". A missing comment field is logged and does not stop the trade.
        val safeComment = escapeJs(signal.comment?.take(100) ?: "")

        // DEBUG: Log comment details for troubleshooting
        Log.d(TAG, "DEBUG - Comment: '$safeComment' | Signal: ${signal.id} | Symbol: ${signal.symbol}")

        // The script is one immediately invoked function that returns a Promise.
        // executeTradeWithRetries calls attemptTrade up to five times, 2000 ms apart, and a
        // rejected step fails the attempt. tradeClickCount lives only for this run. Once it
        // reaches TOTAL_TRADES, the next attempt reports success without trading. With
        // TOTAL_TRADES at 1, a Buy click whose confirmation wait times out is reported as a
        // success on attempt 2.
        return """
(function() {
    try {
        const MAX_TRADE_ATTEMPTS = 5;
        const RETRY_DELAY_MS = 2000;
        const INPUT_CHECK_DELAY_MS = 500;
        const MAX_INPUT_RETRIES = 3;
        const TOTAL_TRADES = $totalTradesToExecute;
        let tradeClickCount = 0;

        function safeLog(message) {
            try {
                if (typeof AndroidTrader !== 'undefined' && typeof AndroidTrader.logMessage === 'function') {
                    AndroidTrader.logMessage(message);
                } else {
                    console.log(message);
                }
            } catch (e) {
                console.log('Logging failed: ' + (e.message || 'Unknown error'));
            }
        }

        safeLog('Step 1 - JavaScript execution started for trade: $cleanSymbol');
        safeLog('Signal details: ID=$signalId, Symbol=$cleanSymbol, Type=$signalType, Price=$signalPrice, TP=$tp, SL=$sl, Lots=$lots, Comment=$safeComment, Total Trades=$totalTradesToExecute');

        function debugDOM(selector, context) {
            try {
                if (!context) context = 'Debug';
                const elements = document.querySelectorAll(selector || '*');
                safeLog(context + ': Found ' + elements.length + ' elements');
                if (elements.length > 0) {
                    const sampleSize = Math.min(5, elements.length);
                    for (let i = 0; i < sampleSize; i++) {
                        const el = elements[i];
                        const classes = Array.from(el.classList || []).join('.');
                        const text = (el.textContent || '').trim().substring(0, 50);
                        safeLog(context + ' Element ' + i + ': Tag=' + el.tagName +
                              ', Classes=' + classes +
                              ', Text=' + text +
                              ', Title=' + (el.getAttribute('title') || 'none'));
                    }
                }
            } catch (e) {
                safeLog(context + ' debug failed: ' + (e.message || 'Unknown error'));
            }
        }

        function inspectContextMenu() {
            safeLog('=== INSPECTING CONTEXT MENU ===');
            
            // Look for any recently appeared menus
            var recentMenus = document.querySelectorAll('.context-menu, .menu, [role="menu"], .popup-menu, ul[style*="display"]');
            safeLog('Found ' + recentMenus.length + ' potential context menus');
            
            if (recentMenus.length > 0) {
                Array.from(recentMenus).forEach(function(menu, idx) {
                    safeLog('Menu ' + idx + ': ' + menu.tagName + ', class: ' + menu.className);
                    var items = menu.querySelectorAll('a, li, div, span');
                    safeLog('Menu ' + idx + ' has ' + items.length + ' items');
                    
                    Array.from(items).slice(0, 10).forEach(function(item, itemIdx) {
                        safeLog('  Item ' + itemIdx + ': "' + item.textContent.trim().substring(0, 30) + '" (title: ' + (item.getAttribute('title') || 'none') + ')');
                    });
                });
            }
            
            safeLog('=== END CONTEXT MENU INSPECTION ===');
        }

        function removeObstructions() {
            try {
                var overlays = document.querySelectorAll('.overlay, .modal-backdrop, [class*="overlay"]');
                overlays.forEach(function(el) {
                    if (el.style.display !== 'none') {
                        safeLog('Removing overlay: ' + el.className);
                        el.style.display = 'none';
                    }
                });
                
                var disabledParents = document.querySelectorAll('[disabled], [aria-disabled="true"]');
                disabledParents.forEach(function(el) {
                    var tradeButton = document.querySelector('button.trade-button');
                    if (tradeButton && el.contains(tradeButton)) {
                        safeLog('Removing disabled state from parent');
                        el.removeAttribute('disabled');
                        el.removeAttribute('aria-disabled');
                    }
                });
            } catch (e) {
                safeLog('Could not remove obstructions: ' + (e.message || 'Unknown error'));
            }
        }

        function waitForElement(selector, timeout, delayAfter) {
            if (timeout === undefined) timeout = 30000;
            if (delayAfter === undefined) delayAfter = 500;
            return new Promise(function(resolve, reject) {
                var startTime = Date.now();
                safeLog('Waiting for element: ' + selector);
                function check() {
                    var elements = document.querySelectorAll(selector);
                    if (elements.length > 0) {
                        safeLog('Found ' + elements.length + ' elements for: ' + selector);
                        setTimeout(function() { resolve(elements); }, delayAfter);
                    } else if (Date.now() - startTime > timeout) {
                        debugDOM('body > *', 'Timeout DOM - ' + selector);
                        reject(new Error('Element not found after ' + timeout + 'ms: ' + selector));
                    } else {
                        setTimeout(check, 300);
                    }
                }
                check();
            });
        }

        function waitForElementMultiSelector(selectors, timeout, delayAfter) {
            if (timeout === undefined) timeout = 30000;
            if (delayAfter === undefined) delayAfter = 500;
            return new Promise(function(resolve, reject) {
                var startTime = Date.now();
                safeLog('Waiting for element with multiple selectors: ' + JSON.stringify(selectors));
                
                function check() {
                    for (var i = 0; i < selectors.length; i++) {
                        var selector = selectors[i];
                        var elements = null;
                        
                        try {
                            if (selector.type === 'xpath') {
                                var result = document.evaluate(selector.value, document, null, XPathResult.FIRST_ORDERED_NODE_TYPE, null);
                                var element = result.singleNodeValue;
                                if (element) {
                                    elements = [element];
                                    safeLog('Found element using XPath: ' + selector.value);
                                }
                            } else {
                                elements = document.querySelectorAll(selector.value);
                                if (elements.length > 0) {
                                    safeLog('Found ' + elements.length + ' elements using CSS selector: ' + selector.value);
                                }
                            }
                        } catch (e) {
                            safeLog('Selector failed: ' + selector.value + ' - ' + (e.message || 'Unknown error'));
                            continue;
                        }
                        
                        if (elements && elements.length > 0) {
                            setTimeout(function() { resolve(elements); }, delayAfter);
                            return;
                        }
                    }
                    
                    if (Date.now() - startTime > timeout) {
                        debugDOM('body > *', 'Timeout DOM - Multi selector');
                        reject(new Error('Element not found after ' + timeout + 'ms with any selector'));
                    } else {
                        setTimeout(check, 300);
                    }
                }
                check();
            });
        }

        function delay(ms) {
            return new Promise(function(resolve) { setTimeout(resolve, ms); });
        }

        function safeClick(element, description) {
            return new Promise(function(resolve, reject) {
                var attempts = 0;
                var MAX_RETRIES = 3;
                function tryClick() {
                    attempts++;
                    try {
                        safeLog('Attempting to click ' + description + ' (attempt ' + attempts + ')');
                        if (!element || typeof element.click !== 'function') {
                            throw new Error('Invalid element for clicking');
                        }
                        element.click();
                        safeLog('Successfully clicked ' + description);
                        if (description.includes('trade button') || description.includes('Buy by Market') || description.includes('Sell by Market')) {
                            tradeClickCount++;
                            safeLog('Trade button click count incremented to: ' + tradeClickCount);
                        }
                        resolve(true);
                    } catch (e) {
                        if (attempts >= MAX_RETRIES) {
                            safeLog('Failed to click ' + description + ' after ' + MAX_RETRIES + ' attempts: ' + (e.message || 'Unknown error'));
                            reject(new Error('Failed to click ' + description + ': ' + (e.message || 'Unknown error')));
                        } else {
                            safeLog('Click failed, retrying in 500ms: ' + (e.message || 'Unknown error'));
                            setTimeout(tryClick, 500);
                        }
                    }
                }
                tryClick();
            });
        }

        function advancedClick(element, description) {
            return new Promise(function(resolve, reject) {
                safeLog('Advanced click for: ' + description);
                
                if (!element) {
                    return reject(new Error('Element is null for: ' + description));
                }
                
                if (element.disabled || element.hasAttribute('disabled')) {
                    safeLog('WARNING: Button is disabled, attempting to enable...');
                    element.disabled = false;
                    element.removeAttribute('disabled');
                }
                
                try {
                    element.scrollIntoView({ behavior: 'smooth', block: 'center' });
                    safeLog('Scrolled button into view');
                } catch (e) {
                    safeLog('Scroll failed: ' + (e.message || 'Unknown error'));
                }
                
                delay(300).then(function() {
                    var clickSuccess = false;
                    
                    try {
                        safeLog('Attempt 1: Standard click()');
                        element.click();
                        clickSuccess = true;
                        safeLog('✓ Standard click successful');
                    } catch (e) {
                        safeLog('Standard click failed: ' + (e.message || 'Unknown error'));
                    }
                    
                    if (!clickSuccess) {
                        try {
                            safeLog('Attempt 2: MouseEvent click');
                            var clickEvent = new MouseEvent('click', {
                                view: window,
                                bubbles: true,
                                cancelable: true,
                                buttons: 1
                            });
                            element.dispatchEvent(clickEvent);
                            clickSuccess = true;
                            safeLog('✓ MouseEvent click successful');
                        } catch (e) {
                            safeLog('MouseEvent click failed: ' + (e.message || 'Unknown error'));
                        }
                    }
                    
                    if (!clickSuccess) {
                        try {
                            safeLog('Attempt 3: Direct mousedown/mouseup');
                            element.dispatchEvent(new MouseEvent('mousedown', { bubbles: true }));
                            element.dispatchEvent(new MouseEvent('mouseup', { bubbles: true }));
                            element.dispatchEvent(new MouseEvent('click', { bubbles: true }));
                            clickSuccess = true;
                            safeLog('✓ Direct event dispatch successful');
                        } catch (e) {
                            safeLog('Direct event dispatch failed: ' + (e.message || 'Unknown error'));
                        }
                    }
                    
                    if (!clickSuccess) {
                        try {
                            safeLog('Attempt 4: PointerEvent click');
                            element.dispatchEvent(new PointerEvent('pointerdown', { bubbles: true }));
                            element.dispatchEvent(new PointerEvent('pointerup', { bubbles: true }));
                            element.dispatchEvent(new PointerEvent('click', { bubbles: true }));
                            clickSuccess = true;
                            safeLog('✓ PointerEvent click successful');
                        } catch (e) {
                            safeLog('PointerEvent click failed: ' + (e.message || 'Unknown error'));
                        }
                    }
                    
                    if (clickSuccess) {
                        if (description.includes('trade button') || description.includes('Buy by Market') || description.includes('Sell by Market')) {
                            tradeClickCount++;
                            safeLog('Trade button click count incremented to: ' + tradeClickCount);
                        }
                        safeLog('Trade button clicked successfully');
                        resolve(true);
                    } else {
                        reject(new Error('All click methods failed for: ' + description));
                    }
                });
            });
        }

        function setInputValueWithRetry(selectorInfo, value, description, maxAttempts) {
            if (maxAttempts === undefined) maxAttempts = MAX_INPUT_RETRIES;
            return new Promise(function(resolve, reject) {
                var attempts = 0;
                function trySetValue() {
                    attempts++;
                    safeLog('Attempt ' + attempts + ' to set ' + description + ' to: ' + value);
                    var input = null;
                    
                    if (selectorInfo.selectors) {
                        for (var i = 0; i < selectorInfo.selectors.length; i++) {
                            var sel = selectorInfo.selectors[i];
                            try {
                                if (sel.type === 'xpath') {
                                    var result = document.evaluate(sel.value, document, null, XPathResult.FIRST_ORDERED_NODE_TYPE, null);
                                    input = result.singleNodeValue;
                                    if (input) {
                                        safeLog('Found input using XPath: ' + sel.value);
                                        break;
                                    }
                                } else {
                                    input = document.querySelector(sel.value);
                                    if (input) {
                                        safeLog('Found input using CSS selector: ' + sel.value);
                                        break;
                                    }
                                }
                            } catch (e) {
                                safeLog('Selector failed: ' + sel.value);
                            }
                        }
                    }
                    
                    if (!input) {
                        if (attempts >= maxAttempts) {
                            debugDOM('input, textarea', 'Available inputs - ' + description);
                            return reject(new Error(description + ' input not found after ' + maxAttempts + ' attempts'));
                        }
                        return delay(INPUT_CHECK_DELAY_MS).then(trySetValue);
                    }
                    
                    try {
                        safeLog(description + ' input found. Current value: ' + (input.value || 'empty'));
                        input.focus();
                        input.select();
                        input.value = value;
                        input.dispatchEvent(new Event('input', { bubbles: true, cancelable: true }));
                        input.dispatchEvent(new Event('change', { bubbles: true, cancelable: true }));
                        input.dispatchEvent(new Event('blur', { bubbles: true, cancelable: true }));
                        delay(200).then(function() {
                            var actualValue = input.value;
                            safeLog(description + ' value after setting: ' + actualValue);
                            var valuesMatch = actualValue === value.toString() ||
                                             (value === "0" && actualValue === "0.0000") ||
                                             (value === 0 && actualValue === "0.0000") ||
                                             (description === 'volume' && parseFloat(actualValue) === parseFloat(value));
                            if (!valuesMatch) {
                                if (attempts >= maxAttempts) {
                                    safeLog('ERROR: Failed to set ' + description + ' - Expected: ' + value + ', Actual: ' + actualValue);
                                    return reject(new Error('Failed to set ' + description + ' value after ' + maxAttempts + ' attempts'));
                                } else {
                                    safeLog('Value not set correctly, retrying... (Expected: ' + value + ', Got: ' + actualValue + ')');
                                    return delay(INPUT_CHECK_DELAY_MS).then(trySetValue);
                                }
                            } else {
                                safeLog('SUCCESS: ' + description + ' successfully set to ' + value);
                                resolve(actualValue);
                            }
                        });
                    } catch (error) {
                        if (attempts >= maxAttempts) {
                            return reject(new Error('Error setting ' + description + ': ' + (error.message || 'Unknown error')));
                        }
                        safeLog('Error setting value, retrying: ' + (error.message || 'Unknown error'));
                        delay(INPUT_CHECK_DELAY_MS).then(trySetValue);
                    }
                }
                trySetValue();
            });
        }

        function attemptTrade(attemptNumber) {
            return new Promise(function(resolve, reject) {
                if (tradeClickCount >= TOTAL_TRADES) {
                    safeLog('Trade cap reached: ' + tradeClickCount + '/' + TOTAL_TRADES + ' trades executed');
                    AndroidTrader.onTradeSuccess('All ' + TOTAL_TRADES + ' trades executed successfully');
                    return resolve({ success: true, message: 'All ' + TOTAL_TRADES + ' trades executed successfully' });
                }
                safeLog('Trade Attempt ' + attemptNumber + ' of ' + MAX_TRADE_ATTEMPTS + ' for $cleanSymbol (Trade count: ' + tradeClickCount + '/' + TOTAL_TRADES + ')');
                
                // Step 3: Find search input with multiple selectors for different brokers
                var searchInputSelectors = [
                    { type: 'xpath', value: '/html/body/div[2]/div[4]/div/label/input' },  // Deriv
                    { type: 'xpath', value: '/html/body/div/div[4]/div/label/input' },     // Exness
                    { type: 'css', value: 'label.search input[placeholder*="Search"]' },
                    { type: 'css', value: 'label.search input' },
                    { type: 'css', value: 'input[placeholder*="Search symbol" i]' },
                    { type: 'css', value: 'input[placeholder*="symbol" i]' },
                    { type: 'css', value: 'div[class*="search"] input' },
                    { type: 'css', value: '.search-input, #search-input' }
                ];
                
                waitForElementMultiSelector(searchInputSelectors, 30000, 500)
                    .then(function(searchInput) {
                        safeLog('Step 4 - Search input found, focusing');
                        if (!searchInput[0]) throw new Error('Search input element is null');
                        return safeClick(searchInput[0], 'search input').then(() => searchInput[0]);
                    })
                    .then(function(searchInput) {
                        safeLog('Step 5 - Clearing existing value...');
                        searchInput.value = '';
                        searchInput.dispatchEvent(new Event('input', { bubbles: true }));
                        return delay(300).then(() => searchInput);
                    })
                    .then(function(searchInput) {
                        safeLog('Step 6 - Setting symbol value to: $cleanSymbol');
                        searchInput.value = '$cleanSymbol';
                        searchInput.dispatchEvent(new Event('input', { bubbles: true }));
                        searchInput.dispatchEvent(new KeyboardEvent('keydown', { key: 'Enter', bubbles: true }));
                        searchInput.blur();
                        return delay(1000);
                    })
                    .then(function() {
                        safeLog('Step 7 - Waiting for symbol search result...');
                        debugDOM('.name, [class*="symbol"], [class*="instrument"]', 'Search results DOM');
                        
                        var symbolResultSelectors = [
                            { type: 'css', value: '.name.svelte-19bwscl' },  // Deriv
                            { type: 'css', value: '.name' },
                            { type: 'css', value: '[class*="symbol-name"]' },
                            { type: 'css', value: '[class*="instrument"]' },
                            { type: 'css', value: 'li[class*="symbol"], div[class*="symbol"]' }
                        ];
                        
                        return waitForElementMultiSelector(symbolResultSelectors, 15000, 500);
                    })
                    .then(function(symbolElements) {
                        safeLog('Step 8 - Processing symbol search results... Found ' + symbolElements.length + ' elements');
                        var symbolLower = '$cleanSymbol'.toLowerCase().trim().replace(/\s+/g, ' ');
                        
                        var matchingElement = Array.from(symbolElements).find(function(el) {
                            var text = (el.textContent || '').toLowerCase().trim().replace(/\s+/g, ' ');
                            var symbolSpan = el.querySelector('.symbol, [class*="symbol"]');
                            if (symbolSpan) {
                                var spanText = symbolSpan.textContent.toLowerCase().trim().replace(/\s+/g, ' ');
                                return spanText === symbolLower || spanText.includes(symbolLower);
                            }
                            return text === symbolLower || text.includes(symbolLower);
                        });
                        
                        if (!matchingElement) {
                            safeLog('Exact match not found, trying partial match...');
                            matchingElement = Array.from(symbolElements).find(function(el) {
                                var text = (el.textContent || '').toLowerCase();
                                return text.includes(symbolLower.replace(/\s+/g, ''));
                            });
                        }
                        
                        if (!matchingElement) {
                            throw new Error('No matching symbol found in search results for: $cleanSymbol');
                        }
                        
                        safeLog('Step 9 - Performing double-click on symbol search result...');
                        return safeClick(matchingElement, 'symbol search result first click')
                            .then(() => delay(200))
                            .then(() => safeClick(matchingElement, 'symbol search result second click'));
                    })
                    .then(function() {
                        safeLog('Step 10 - Waiting for chart to load...');
                        return waitForElement('canvas, .chart-container, div[class*="chart"]', 10000, 500);
                    })
                    .then(function(chartElements) {
                        safeLog('Step 11 - Chart loaded, waiting for New Order button...');
                        debugDOM('button[class*="icon"], .icon-button, button[title*="Order"]', 'New Order button DOM');
                        
                        var newOrderSelectors = [
                            { type: 'css', value: '.icon-button.svelte-1iwf8ix.withText' },  // Deriv
                            { type: 'css', value: '.icon-button.withText' },
                            { type: 'css', value: 'button[title*="Trade Form" i]' },
                            { type: 'css', value: 'button[title*="New Order" i]' },
                            { type: 'css', value: 'button:has(.button-text)' }
                        ];
                        
                        return waitForElementMultiSelector(newOrderSelectors, 10000, 500);
                    })
                    .then(function(newOrderElements) {
                        safeLog('Step 12 - Clicking New Order button...');
                        var newOrderButton = Array.from(newOrderElements).find(function(el) {
                            var title = el.getAttribute('title') || '';
                            var text = (el.textContent || '').trim();
                            return title.toLowerCase().includes('trade form') || 
                                   title.toLowerCase().includes('new order') ||
                                   text.toLowerCase().includes('new order');
                        });
                        if (!newOrderButton) {
                            newOrderButton = newOrderElements[0];
                        }
                        return safeClick(newOrderButton, 'New Order button');
                    })
                    .then(function() {
                        safeLog('Step 13 - Waiting for trade form...');
                        
                        var volumeInputSelectors = [
                            { type: 'xpath', value: '/html/body/div[2]/div[3]/div/div[2]/div/div[2]/div[1]/div[1]/div[1]/div/div/label/input' },  // Deriv
                            { type: 'css', value: 'div.market input[type="text"][inputmode="decimal"]:not([class*="tp"]):not([class*="sl"])' },
                            { type: 'css', value: 'input[class*="volume"]' },
                            { type: 'css', value: 'input[name*="volume" i]' },
                            { type: 'css', value: 'input[placeholder*="volume" i]' },
                            { type: 'css', value: 'label:has-text("Volume") input, label:has-text("Lot") input' }
                        ];
                        
                        return waitForElementMultiSelector(volumeInputSelectors, 10000, 500);
                    })
                    .then(function() {
                        safeLog('Step 14 - Setting trade parameters...');
                        debugDOM('input, div[class*="form"]', 'Trade form inputs');
                        
                        var setVolumePromise = setInputValueWithRetry({
                            selectors: [
                                { type: 'xpath', value: '/html/body/div[2]/div[3]/div/div[2]/div/div[2]/div[1]/div[1]/div[1]/div/div/label/input' },
                                { type: 'css', value: 'div.market input[type="text"][inputmode="decimal"]:not([class*="tp"]):not([class*="sl"])' },
                                { type: 'css', value: 'input[class*="volume"]' },
                                { type: 'css', value: 'input[name*="volume" i]' }
                            ]
                        }, $lots, 'volume')
                        .catch(function(error) {
                            safeLog('Error setting volume: ' + (error.message || 'Unknown error'));
                            return setInputValueWithRetry({
                                selectors: [
                                    { type: 'css', value: 'div.market input[type="text"][inputmode="decimal"]' },
                                    { type: 'css', value: 'input[type="text"][inputmode="decimal"]' }
                                ]
                            }, "0.01", 'volume (fallback)')
                            .catch(function(fallbackError) {
                                throw new Error('Failed to set volume: ' + (error.message || 'Unknown error'));
                            });
                        });
                        
                        var setTakeProfitPromise = setInputValueWithRetry({
                            selectors: [
                                { type: 'xpath', value: '/html/body/div[2]/div[3]/div/div[2]/div/div[2]/div[1]/div[1]/div[3]/div/label/input' },
                                { type: 'css', value: 'div.tp input[type="text"][inputmode="decimal"]' },
                                { type: 'css', value: 'input[class*="take-profit"]' },
                                { type: 'css', value: 'input[name*="tp" i]' }
                            ]
                        }, $tp, 'take profit')
                        .catch(function(error) {
                            safeLog('Error setting take profit: ' + (error.message || 'Unknown error'));
                            return Promise.resolve();
                        });
                        
                        var setStopLossPromise = setInputValueWithRetry({
                            selectors: [
                                { type: 'xpath', value: '/html/body/div[2]/div[3]/div/div[2]/div/div[2]/div[1]/div[1]/div[2]/div/label/input' },
                                { type: 'css', value: 'div.sl input[type="text"][inputmode="decimal"]' },
                                { type: 'css', value: 'input[class*="stop-loss"]' },
                                { type: 'css', value: 'input[name*="sl" i]' }
                            ]
                        }, $sl, 'stop loss')
                        .catch(function(error) {
                            safeLog('Error setting stop loss: ' + (error.message || 'Unknown error'));
                            return Promise.resolve();
                        });
                        
                        var setCommentPromise = delay(300).then(function() {
                            return waitForElementMultiSelector([
                                { type: 'css', value: 'div.comment input[type="text"]' },
                                { type: 'css', value: 'input[class*="comment"]' },
                                { type: 'css', value: 'textarea' }
                            ], 5000, 500)
                                .then(function(commentInput) {
                                    safeLog('Comment field found, setting value');
                                    var commentValue = '$safeComment'.length > 0 ? '$safeComment-iTradeBot' : '-iTradeBot';
                                    commentInput[0].focus();
                                    commentInput[0].value = commentValue;
                                    commentInput[0].dispatchEvent(new Event('input', { bubbles: true }));
                                    commentInput[0].dispatchEvent(new Event('change', { bubbles: true }));
                                    safeLog('Comment set to: ' + commentValue);
                                    return delay(500);
                                })
                                .catch(function(error) {
                                    safeLog('Comment field not found: ' + (error.message || 'Unknown error'));
                                    return Promise.resolve();
                                });
                        });
                        
                        return Promise.all([
                            setVolumePromise,
                            setCommentPromise,
                            setTakeProfitPromise,
                            setStopLossPromise
                        ]);
                    })
                    .then(function() {
                        safeLog('Step 15 - Verifying trade parameters...');
                        
                        var volumeInput = null;
                        var volumeSelectors = [
                            { type: 'xpath', value: '/html/body/div[2]/div[3]/div/div[2]/div/div[2]/div[1]/div[1]/div[1]/div/div/label/input' },
                            { type: 'css', value: 'div.market input[type="text"][inputmode="decimal"]:not([class*="tp"]):not([class*="sl"])' },
                            { type: 'css', value: 'input[class*="volume"]' }
                        ];
                        
                        for (var i = 0; i < volumeSelectors.length; i++) {
                            try {
                                if (volumeSelectors[i].type === 'xpath') {
                                    volumeInput = document.evaluate(volumeSelectors[i].value, document, null, XPathResult.FIRST_ORDERED_NODE_TYPE, null).singleNodeValue;
                                } else {
                                    volumeInput = document.querySelector(volumeSelectors[i].value);
                                }
                                if (volumeInput) break;
                            } catch (e) {}
                        }
                        
                        if (volumeInput) {
                            var volumeValue = volumeInput.value;
                            safeLog('VOLUME CHECK: Expected=$lots, Actual=' + volumeValue);
                            var parsedVolume = parseFloat(volumeValue);
                            var expectedVolume = parseFloat($lots);
                            if (isNaN(parsedVolume) || parsedVolume <= 0) {
                                throw new Error('Invalid volume set: ' + volumeValue);
                            } else if (Math.abs(parsedVolume - expectedVolume) > 0.001) {
                                throw new Error('Volume mismatch: Expected $lots, got ' + volumeValue);
                            }
                            safeLog('✓ VOLUME VERIFIED: ' + volumeValue);
                        } else {
                            throw new Error('Volume input not found during verification');
                        }
                        
                        return delay(300);
                    })
                    .then(function() {
                        safeLog('Step 15.5 - Removing any obstructions...');
                        removeObstructions();
                        return delay(300);
                    })
                    .then(function() {
                        safeLog('Step 16 - Locating and clicking trade button...');
                        debugDOM('button.trade-button, button[class*="trade"]', 'Available trade buttons');
                        
                        var tradeButtonSelectors = ${if (isBuy) """
                            [
                                { type: 'css', value: 'button.trade-button.svelte-ailjot:not(.red)' },
                                { type: 'css', value: 'button.trade-button:not(.red):not([class*="sell"])' },
                                { type: 'css', value: 'button[class*="buy"]' },
                                { type: 'css', value: 'button:has-text("Buy by Market")' },
                                { type: 'css', value: 'button:has-text("Buy")' }
                            ]
                        """ else """
                            [
                                { type: 'css', value: 'button.trade-button.svelte-ailjot.red' },
                                { type: 'css', value: 'button.trade-button.red' },
                                { type: 'css', value: 'button[class*="sell"]' },
                                { type: 'css', value: 'button:has-text("Sell by Market")' },
                                { type: 'css', value: 'button:has-text("Sell")' }
                            ]
                        """}
                        
                        return waitForElementMultiSelector(tradeButtonSelectors, 10000, 500)
                            .catch(function() {
                                safeLog('Selector-based search failed, trying text-based search...');
                                var allButtons = document.querySelectorAll('button.trade-button, button[class*="trade"]');
                                var actionButton = Array.from(allButtons).find(function(btn) {
                                    var text = (btn.textContent || '').trim().toLowerCase();
                                    return ($isBuy && (text === 'buy by market' || text === 'buy')) ||
                                           (!$isBuy && (text === 'sell by market' || text === 'sell'));
                                });
                                
                                if (actionButton) {
                                    return [actionButton];
                                }
                                throw new Error('Trade button not found');
                            });
                    })
                    .then(function(actionButtons) {
                        var actionButton = actionButtons[0];
                        
                        if (!actionButton) {
                            debugDOM('button', 'All buttons available');
                            throw new Error('Trade button not found for $buttonLabel');
                        }
                        
                        safeLog('Found trade button: ' + actionButton.className + ' - "' + actionButton.textContent.trim() + '"');
                        
                        return advancedClick(actionButton, '$buttonLabel trade button');
                    })
                    .then(function() {
                        safeLog('Step 17 - Waiting for trade confirmation...');
                        
                        var confirmationSelectors = [
                            { type: 'css', value: '.trade-confirmation.svelte-1mvz7f' },
                            { type: 'css', value: '.trade-confirmation' },
                            { type: 'css', value: '.success-message' },
                            { type: 'css', value: 'div[class*="success"]' },
                            { type: 'css', value: 'div[class*="notification"]' },
                            { type: 'css', value: 'div[class*="error"]' },
                            { type: 'css', value: 'div[class*="message"]' }
                        ];
                        
                        return waitForElementMultiSelector(confirmationSelectors, 25000, 500);
                    })
                    .then(function(elements) {
                        safeLog('Step 18 - Trade confirmation elements found: ' + elements.length);
                        var errorElement = Array.from(elements).find(function(el) {
                            var text = (el.textContent || '').toLowerCase();
                            return text.includes('error') || text.includes('invalid') || text.includes('failed') || text.includes('rejected');
                        });
                        if (errorElement) {
                            var errorText = (errorElement.textContent || '').trim();
                            safeLog('Trade error detected: ' + errorText);
                            throw new Error('Trade failed: ' + errorText);
                        }
                        var successElement = Array.from(elements).find(function(el) {
                            var text = (el.textContent || '').toLowerCase();
                            return text.includes('success') || text.includes('executed') || text.includes('order') || text.includes('confirmation');
                        });
                        var message = successElement ? (successElement.textContent || '').trim() : 'Trade executed successfully';
                        safeLog('Trade successful: ' + message);
                        AndroidTrader.onTradeSuccess('Trade executed successfully for $cleanSymbol $signalType');
                        resolve({ success: true, message: message });
                    })
                    .catch(function(error) {
                        safeLog('Trade attempt ' + attemptNumber + ' failed: ' + (error.message || 'Unknown error'));
                        reject(error);
                    });
            });
        }

        function executeTradeWithRetries() {
            return new Promise(function(resolve, reject) {
                var lastError = null;
                var attempt = 1;
                function tryNextAttempt() {
                    if (tradeClickCount >= TOTAL_TRADES) {
                        safeLog('Trade cap reached: ' + tradeClickCount + '/' + TOTAL_TRADES + ' trades executed');
                        AndroidTrader.onTradeSuccess('All ' + TOTAL_TRADES + ' trades executed successfully');
                        return resolve(JSON.stringify({ success: true, message: 'All ' + TOTAL_TRADES + ' trades executed successfully' }));
                    }
                    if (attempt > MAX_TRADE_ATTEMPTS) {
                        safeLog('All trade attempts failed');
                        AndroidTrader.onTradeFailure('Trade execution failed: ' + (lastError ? lastError.message : 'Unknown error'));
                        return resolve(JSON.stringify({ success: false, error: lastError ? lastError.message : 'Unknown error' }));
                    }
                    attemptTrade(attempt)
                        .then(function(result) {
                            resolve(JSON.stringify(result));
                        })
                        .catch(function(error) {
                            lastError = error;
                            safeLog('Attempt ' + attempt + ' failed: ' + (error.message || 'Unknown error'));
                            attempt++;
                            setTimeout(tryNextAttempt, RETRY_DELAY_MS);
                        });
                }
                tryNextAttempt();
            });
        }

        safeLog('Step 2 - Starting trade execution with retries');
        return executeTradeWithRetries()
            .then(function(result) {
                safeLog('Step 19 - Trade execution completed');
                return result;
            })
            .catch(function(error) {
                safeLog('Step 20 - Uncaught error in trade execution: ' + (error.message || 'Unknown error'));
                AndroidTrader.onTradeFailure('Trade execution failed: ' + (error.message || 'Unknown error'));
                return JSON.stringify({ success: false, error: error.message || 'Unknown error' });
            });
    } catch (error) {
        safeLog('Step 21 - Uncaught error in script: ' + (error.message || 'Unknown error'));
        AndroidTrader.onTradeFailure('Trade execution failed: ' + (error.message || 'Unknown error'));
        return JSON.stringify({ success: false, error: error.message || 'Unknown error' });
    }
})();
""".trimIndent()
    }

    /**
     * Builds the MT4 page script. It finds the symbol in the Market Watch table, double-clicks the
     * row to open the order form, fills the form and clicks the blue Buy or red Sell button. It
     * makes up to five attempts, 1500 ms apart, and reports through the bridge. It keeps no click
     * counter, so an attempt that clicked and then saw error text clicks again on the next
     * attempt.
     */
    private fun createMT4TradingScript(signal: Signal): String {
        // Any type other than "BUY" after uppercasing becomes a SELL. isBuy picks the blue or red
        // button class first. If that is missing, it falls back to the first button or button
        // input whose text contains buy or sell.
        val tradeType = signal.type.uppercase()
        val isBuy = tradeType == "BUY"

        // The symbol is trimmed and uppercased, so "eurusd " becomes "EURUSD". The page compares
        // suffixed variants case-insensitively, and the USD-to-USDm replacement changes only the
        // first USD, so "USDJPY" gives "USDmJPY". Variants are tried in list order against all
        // rows, so an earlier variant wins over row position.
        val symbol = escapeJs(signal.symbol.trim().uppercase())
        // A negative take profit becomes 0.00000, and the stop loss on the next line follows the
        // same rule. Unlike the MT5 script, these values sit inside quotes and are written
        // straight into the inputs without being read back.
        val tp = if (signal.tp >= 0) signal.tp.toString() else "0.00000"
        val sl = if (signal.sl >= 0) signal.sl.toString() else "0.00000"
        // A non-positive lot size becomes 0.01. Input fields that are not found are simply left
        // alone, so only a missing order button fails the attempt.
        val lots = if (signal.lots > 0) signal.lots.toString() else "0.01"
        // The comment is cut to 150 characters and written into the comment field with -iTradebot
        // appended.
        val comment = escapeJs(signal.comment?.take(150) ?: "")

        // On the first attempt only, the Show All step right-clicks a row whose bid is not a zero
        // string, presses Down six times and then Enter. It then waits for max(before + 10, 30)
        // symbols: 12 visible symbols give a target of 30, and 40 give 50. It resolves after 8 s
        // even if the count never rises. Success is judged 300 ms after the click: success,
        // executed or order in the page text beats the error words, and no keyword also counts as
        // success.
        return """
(function() {
    try {
        const MAX_TRADE_ATTEMPTS = 5;
        const RETRY_DELAY_MS = 1500;

        function safeLog(message) {
            try {
                if (typeof AndroidTrader !== 'undefined' && typeof AndroidTrader.logMessage === 'function') {
                    AndroidTrader.logMessage(message);
                } else {
                    console.log(message);
                }
            } catch (e) {
                console.log('Logging failed: ' + (e.message || 'Unknown error'));
            }
        }

        safeLog('=== MT4 TRADING SCRIPT STARTED ===');
        safeLog('Symbol: $symbol, Type: ${if (isBuy) "BUY" else "SELL"}, Lots: $lots, TP: $tp, SL: $sl');

        function delay(ms) {
            return new Promise(resolve => setTimeout(resolve, ms));
        }

        function waitForElement(selector, timeout = 2000) {
            return new Promise((resolve, reject) => {
                const start = Date.now();
                function check() {
                    const elements = document.querySelectorAll(selector);
                    if (elements.length > 0) {
                        resolve(elements);
                    } else if (Date.now() - start > timeout) {
                        reject(new Error('Element not found: ' + selector));
                    } else {
                        setTimeout(check, 300);
                    }
                }
                check();
            });
        }

        function waitForSymbolsToLoad(minSymbols, timeout = 10000) {
            return new Promise((resolve, reject) => {
                const start = Date.now();
                safeLog('⏳ Waiting for symbols to load (need at least ' + minSymbols + ' symbols)...');
                
                function check() {
                    const symbolCount = document.querySelectorAll('table.symbols-table tbody tr td.symbol').length;
                    
                    if (symbolCount >= minSymbols) {
                        safeLog('✓ Symbols loaded! Found ' + symbolCount + ' symbols');
                        resolve(symbolCount);
                    } else if (Date.now() - start > timeout) {
                        safeLog('⚠️ Timeout waiting for symbols, proceeding with ' + symbolCount + ' symbols');
                        resolve(symbolCount);
                    } else {
                        setTimeout(check, 500);
                    }
                }
                check();
            });
        }

        function pressKeyAdvanced(key, code, keyCode) {
            const event1 = new KeyboardEvent('keydown', {
                key: key,
                code: code,
                keyCode: keyCode,
                which: keyCode,
                bubbles: true,
                cancelable: true,
                view: window
            });
            
            const event2 = new KeyboardEvent('keypress', {
                key: key,
                code: code,
                keyCode: keyCode,
                which: keyCode,
                bubbles: true,
                cancelable: true,
                view: window
            });
            
            const event3 = new KeyboardEvent('keyup', {
                key: key,
                code: code,
                keyCode: keyCode,
                which: keyCode,
                bubbles: true,
                cancelable: true,
                view: window
            });
            
            document.dispatchEvent(event1);
            document.dispatchEvent(event2);
            document.dispatchEvent(event3);
            
            if (document.activeElement) {
                document.activeElement.dispatchEvent(new KeyboardEvent('keydown', {
                    key: key,
                    code: code,
                    keyCode: keyCode,
                    which: keyCode,
                    bubbles: true,
                    cancelable: true
                }));
                document.activeElement.dispatchEvent(new KeyboardEvent('keyup', {
                    key: key,
                    code: code,
                    keyCode: keyCode,
                    which: keyCode,
                    bubbles: true,
                    cancelable: true
                }));
            }
            
            window.dispatchEvent(new KeyboardEvent('keydown', {
                key: key,
                code: code,
                keyCode: keyCode,
                which: keyCode,
                bubbles: true,
                cancelable: true
            }));
            
            safeLog('✓ Pressed key: ' + key + ' (code: ' + code + ', keyCode: ' + keyCode + ')');
        }

        function simulateRightClick(el) {
            return new Promise((resolve, reject) => {
                try {
                    const rect = el.getBoundingClientRect();
                    const centerX = rect.left + rect.width / 2;
                    const centerY = rect.top + rect.height / 2;
                    
                    el.scrollIntoView({ behavior: 'instant', block: 'center' });
                    
                    const mouseDown = new MouseEvent('mousedown', {
                        bubbles: true,
                        cancelable: true,
                        view: window,
                        button: 2,
                        buttons: 2,
                        clientX: centerX,
                        clientY: centerY
                    });
                    
                    const mouseUp = new MouseEvent('mouseup', {
                        bubbles: true,
                        cancelable: true,
                        view: window,
                        button: 2,
                        buttons: 0,
                        clientX: centerX,
                        clientY: centerY
                    });
                    
                    const contextMenu = new MouseEvent('contextmenu', {
                        bubbles: true,
                        cancelable: true,
                        view: window,
                        button: 2,
                        buttons: 0,
                        clientX: centerX,
                        clientY: centerY
                    });
                    
                    el.dispatchEvent(mouseDown);
                    el.dispatchEvent(mouseUp);
                    el.dispatchEvent(contextMenu);
                    
                    safeLog('✓ Right-click executed on TR element');
                    resolve(true);
                } catch (e) {
                    reject(e);
                }
            });
        }

        function simulateDoubleClickOnElement(el) {
            return new Promise((resolve, reject) => {
                try {
                    const rect = el.getBoundingClientRect();
                    const centerX = rect.left + rect.width / 2;
                    const centerY = rect.top + rect.height / 2;
                    el.scrollIntoView({ behavior: 'instant', block: 'center' });
                    const click1 = new MouseEvent('click', { bubbles: true, cancelable: true, clientX: centerX, clientY: centerY });
                    const click2 = new MouseEvent('dblclick', { bubbles: true, cancelable: true, clientX: centerX, clientY: centerY });
                    el.dispatchEvent(click1);
                    setTimeout(() => {
                        el.dispatchEvent(click2);
                        safeLog('✓ Double-click executed on symbol row');
                        resolve(true);
                    }, 200);
                } catch (e) {
                    reject(e);
                }
            });
        }

        function forceClick(el) {
            try {
                el.scrollIntoView({ behavior: 'instant', block: 'center' });
                const rect = el.getBoundingClientRect();
                const x = rect.left + rect.width / 2;
                const y = rect.top + rect.height / 2;
                
                el.focus();
                el.click();
                
                const mouseEvents = ['mousedown', 'mouseup', 'click'];
                mouseEvents.forEach(eventType => {
                    const evt = new MouseEvent(eventType, {
                        bubbles: true,
                        cancelable: true,
                        view: window,
                        clientX: x,
                        clientY: y
                    });
                    el.dispatchEvent(evt);
                });
            } catch (e) {
                safeLog('Force-click failed: ' + (e.message || 'Unknown'));
            }
        }

        function findSymbolVariations(targetSymbol) {
            const variations = [
                targetSymbol,
                targetSymbol + 'm',
                targetSymbol + 'M',
                targetSymbol + '.m',
                targetSymbol + '.M',
                targetSymbol.replace('USD', 'USDm'),
                targetSymbol + 'pro',
                targetSymbol + 'Pro'
            ];
            return variations;
        }

        async function clickShowAllUsingKeyboard() {
            try {
                safeLog('Step 1: Looking for Market Watch panel...');
                await delay(300);

                safeLog('Step 2: Finding any visible symbol row in Market Watch...');
                const symbolRows = Array.from(document.querySelectorAll('table.symbols-table tbody tr, .page-block table tbody tr'));
                
                if (symbolRows.length === 0) {
                    throw new Error('No symbol rows found in Market Watch');
                }

                let anyVisibleSymbol = null;
                for (const row of symbolRows) {
                    const symbolCell = row.querySelector('td.symbol');
                    if (symbolCell && symbolCell.textContent.trim().length > 0) {
                        const bidCell = row.querySelectorAll('td')[1];
                        if (bidCell && bidCell.textContent.trim() !== '0.00000' && 
                            bidCell.textContent.trim() !== '0.000' && 
                            bidCell.textContent.trim() !== '0.00' &&
                            bidCell.textContent.trim() !== '0') {
                            anyVisibleSymbol = row;
                            break;
                        }
                    }
                }

                if (!anyVisibleSymbol) {
                    safeLog('⚠️ No loaded symbol found, using first row anyway...');
                    anyVisibleSymbol = symbolRows[0];
                }

                const symbolName = anyVisibleSymbol.querySelector('td.symbol')?.textContent.trim() || 'Unknown';
                safeLog('✓ Found visible symbol row: ' + symbolName);

                const symbolsBeforeShowAll = document.querySelectorAll('table.symbols-table tbody tr td.symbol').length;
                safeLog('DEBUG: Symbols visible BEFORE Show All: ' + symbolsBeforeShowAll);

                safeLog('Step 3: Right-clicking on symbol row (TR element)...');
                await simulateRightClick(anyVisibleSymbol);
                await delay(1000);

                safeLog('Step 4: Navigating menu with keyboard - pressing Down 6 times...');
                
                // Press Down arrow 6 times to reach "Show All"
                for (let i = 1; i <= 6; i++) {
                    await delay(150);
                    pressKeyAdvanced('ArrowDown', 'ArrowDown', 40);
                    safeLog('DEBUG: ⬇️  Down key press ' + i + '/6');
                }
                
                await delay(400);
                
                safeLog('Step 5: Pressing Enter to activate "Show All"...');
                pressKeyAdvanced('Enter', 'Enter', 13);
                safeLog('DEBUG: ⏎ Enter key pressed');
                
                safeLog('⏳ Waiting for menu to close and symbols to load...');
                await delay(1500);
                
                const expectedMinSymbols = Math.max(symbolsBeforeShowAll + 10, 30);
                await waitForSymbolsToLoad(expectedMinSymbols, 8000);
                
                const symbolsAfterShowAll = document.querySelectorAll('table.symbols-table tbody tr td.symbol').length;
                
                if (symbolsAfterShowAll > symbolsBeforeShowAll) {
                    safeLog('✓✓✓ SUCCESS! Show All worked! Symbols: ' + symbolsBeforeShowAll + ' → ' + symbolsAfterShowAll);
                } else {
                    safeLog('⚠️ WARNING: Symbol count did not increase (' + symbolsBeforeShowAll + ' → ' + symbolsAfterShowAll + ')');
                }

            } catch (e) {
                safeLog('⚠️ Show All process failed: ' + e.message);
                try {
                    pressKeyAdvanced('Escape', 'Escape', 27);
                    await delay(300);
                } catch (e2) {}
            }
        }

        function attemptTrade(attemptNumber) {
            return new Promise(function(resolve, reject) {
                safeLog('=== MT4 Trade Attempt ' + attemptNumber + ' of ' + MAX_TRADE_ATTEMPTS + ' ===');
                waitForElement('table.symbols-table, .page-block table, table tbody tr', 15000)
                    .then(async function() {
                        if (attemptNumber === 1) {
                            await clickShowAllUsingKeyboard();
                        }

                        safeLog('Step 6: Searching for target symbol "$symbol" and variations...');
                        await delay(300);
                        
                        const rows = Array.from(document.querySelectorAll('table.symbols-table tbody tr, .page-block table tbody tr'));
                        
                        const foundSymbols = rows.map(row => {
                            const cell = row.querySelector('td.symbol');
                            return cell ? cell.textContent.trim() : '';
                        }).filter(s => s.length > 0);
                        
                        safeLog('DEBUG: Total symbols in Market Watch: ' + foundSymbols.length);
                        
                        const variations = findSymbolVariations('$symbol');
                        safeLog('DEBUG: Looking for variations: ' + variations.join(', '));
                        
                        let targetRow = null;
                        let foundSymbol = '';
                        
                        for (const variation of variations) {
                            for (const row of rows) {
                                const cell = row.querySelector('td.symbol');
                                if (cell && cell.textContent.trim().toUpperCase() === variation.toUpperCase()) {
                                    targetRow = row;
                                    foundSymbol = cell.textContent.trim();
                                    break;
                                }
                            }
                            if (targetRow) break;
                        }

                        if (!targetRow) {
                            throw new Error('Symbol $symbol (or variations) not found in Market Watch. Found ' + foundSymbols.length + ' symbols total.');
                        }

                        safeLog('✓ Found symbol: ' + foundSymbol + ' (searched for $symbol)');
                        safeLog('Step 7: Double-clicking on symbol row to open order form...');
                        await simulateDoubleClickOnElement(targetRow);

                        safeLog('⏳ Waiting for order form to appear...');
                        await waitForElement('select#symbol, select[name="symbol"], input#volume, input[name="volume"]', 15000);
                        safeLog('✓ Order form detected. Filling parameters...');

                        const volume = document.querySelector('input#volume, input[name="volume"], input.lots');
                        if (volume) {
                            volume.focus();
                            volume.value = '$lots';
                            volume.dispatchEvent(new Event('input', { bubbles: true }));
                            volume.dispatchEvent(new Event('change', { bubbles: true }));
                            safeLog('✓ Volume set to $lots');
                        }

                        const sl = document.querySelector('input#stoploss, input[name="stoploss"], input[name="sl"]');
                        if (sl) {
                            sl.focus();
                            sl.value = '${sl}';
                            sl.dispatchEvent(new Event('input', { bubbles: true }));
                            sl.dispatchEvent(new Event('change', { bubbles: true }));
                            safeLog('✓ Stop Loss set to ${sl}');
                        }

                        const tp = document.querySelector('input#takeprofit, input[name="takeprofit"], input[name="tp"]');
                        if (tp) {
                            tp.focus();
                            tp.value = '${tp}';
                            tp.dispatchEvent(new Event('input', { bubbles: true }));
                            tp.dispatchEvent(new Event('change', { bubbles: true }));
                            safeLog('✓ Take Profit set to ${tp}');
                        }

                        const commentField = document.querySelector('input#comment, textarea[name="comment"]');
                        if (commentField) {
                            commentField.focus();
                            commentField.value = '$comment-iTradebot';
                            commentField.dispatchEvent(new Event('input', { bubbles: true }));
                            commentField.dispatchEvent(new Event('change', { bubbles: true }));
                            safeLog('✓ Comment set.');
                        }

                        const typeSelect = document.querySelector('select#ordertype, select[name="type"]');
                        if (typeSelect) {
                            const options = Array.from(typeSelect.options);
                            const marketOpt = options.find(o => (o.text || '').toLowerCase().includes('market'));
                            if (marketOpt) {
                                typeSelect.value = marketOpt.value;
                                typeSelect.dispatchEvent(new Event('change', { bubbles: true }));
                                safeLog('✓ Order type set to Market Execution');
                            }
                        }

                        await delay(100);

                        safeLog('Step 8: Executing ${if (isBuy) "BUY" else "SELL"} order...');
                        let actionBtn = null;
                        if ($isBuy) {
                            actionBtn = document.querySelector('button.input-button.blue') ||
                                        Array.from(document.querySelectorAll('button, input[type="button"]')).find(b => (b.textContent || '').toLowerCase().includes('buy'));
                        } else {
                            actionBtn = document.querySelector('button.input-button.red') ||
                                        Array.from(document.querySelectorAll('button, input[type="button"]')).find(b => (b.textContent || '').toLowerCase().includes('sell'));
                        }

                        if (!actionBtn) throw new Error('Order button not found');

                        forceClick(actionBtn);
                        safeLog('✓ ${if (isBuy) "BUY" else "SELL"} button clicked.');

                        await delay(300);
                        const txt = document.body.innerText.toLowerCase();
                        if (txt.includes('success') || txt.includes('executed') || txt.includes('order')) {
                            safeLog('✓ Trade executed successfully.');
                            AndroidTrader.onTradeSuccess('MT4 trade executed for ' + foundSymbol);
                            resolve({ success: true });
                        } else if (txt.includes('error') || txt.includes('failed') || txt.includes('invalid')) {
                            throw new Error('Trade failed or invalid');
                        } else {
                            safeLog('⚠️ No explicit message, assuming trade success.');
                            AndroidTrader.onTradeSuccess('MT4 trade completed for ' + foundSymbol);
                            resolve({ success: true });
                        }
                    })
                    .catch(err => {
                        safeLog('Attempt ' + attemptNumber + ' failed: ' + err.message);
                        reject(err);
                    });
            });
        }

        function executeTradeWithRetries() {
            return new Promise(resolve => {
                let attempt = 1;
                let lastError = null;
                const tryNext = () => {
                    if (attempt > MAX_TRADE_ATTEMPTS) {
                        AndroidTrader.onTradeFailure('MT4 trade failed: ' + (lastError ? lastError.message : 'Unknown'));
                        return resolve(JSON.stringify({ success: false }));
                    }
                    attemptTrade(attempt)
                        .then(result => resolve(JSON.stringify(result)))
                        .catch(e => {
                            lastError = e;
                            safeLog('Retrying in ' + RETRY_DELAY_MS + 'ms...');
                            attempt++;
                            setTimeout(tryNext, RETRY_DELAY_MS);
                        });
                };
                tryNext();
            });
        }

        return executeTradeWithRetries();

    } catch (e) {
        safeLog('Unexpected error: ' + (e.message || 'Unknown'));
        if (typeof AndroidTrader !== 'undefined' && AndroidTrader.onTradeFailure)
            AndroidTrader.onTradeFailure('Unexpected error: ' + e.message);
        return JSON.stringify({ success: false, error: e.message });
    }
})();
""".trimIndent()
    }
}
