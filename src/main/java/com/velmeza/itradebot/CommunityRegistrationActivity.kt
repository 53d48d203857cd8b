/*
 * Lets a user pick a community username, checks it live against a remote service, registers it for
 * the locally stored app user id, and then opens CommunityActivity. Each edit to the username
 * field runs local checks. If they pass, it schedules a delayed GET whose answer sets
 * isUsernameAvailable, and createAccount requires that flag before it posts the registration. The
 * text watcher, the network callbacks and createAccount share three pieces of state: that flag,
 * the pending runnable and the Volley queue, all touched on the main thread. On success the name
 * is written to two SharedPreferences files, and a later onCreate that finds it in community_prefs
 * goes straight to the community screen.
 */
package com.velmeza.itradebot

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import org.json.JSONObject

class CommunityRegistrationActivity : AppCompatActivity() {

    private lateinit var etUsername: EditText
    private lateinit var etDisplayName: EditText
    private lateinit var etRecoveryEmail: EditText
    private lateinit var ivUsernameStatus: ImageView
    private lateinit var progressUsername: ProgressBar
    private lateinit var tvUsernameError: TextView
    private lateinit var btnCreateAccount: CardView
    private lateinit var progressCreate: ProgressBar
    private lateinit var tvCreateButtonText: TextView
    private lateinit var btnBack: ImageView

    /**
     * Bound to the main looper, so the delayed check runs on the UI thread and may touch views
     * directly; one handler serves every edit so that a pending check can be removed.
     */
    private val usernameCheckHandler = Handler(Looper.getMainLooper())
    /**
     * Holds the last scheduled check so the next edit can cancel it with removeCallbacks; it is
     * null until the first name passes the local checks.
     */
    private var usernameCheckRunnable: Runnable? = null
    /**
     * True only after the server confirmed the name now in the field; every edit resets it to
     * false, so an old confirmation never lets createAccount through for changed text.
     */
    private var isUsernameAvailable = false
    private lateinit var requestQueue: RequestQueue
    /**
     * Serves as both the log tag and the request tag that cancelAll matches, so an edit cancels
     * only the username-check requests; the registration POST carries no tag.
     */
    private val TAG = "CommunityRegistration"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_community_registration)
        // The queue must exist before setupListeners, since the text watcher cancels requests on
        // it.
        requestQueue = Volley.newRequestQueue(this)

        initViews()
        setupListeners()
        // Runs after the views and listeners are wired, so a registered user is forwarded at once
        // and this screen finishes without further input.
        checkExistingAccount()
    }

    private fun initViews() {
        etUsername = findViewById(R.id.etUsername)
        etDisplayName = findViewById(R.id.etDisplayName)
        etRecoveryEmail = findViewById(R.id.etRecoveryEmail)
        ivUsernameStatus = findViewById(R.id.ivUsernameStatus)
        progressUsername = findViewById(R.id.progressUsername)
        tvUsernameError = findViewById(R.id.tvUsernameError)
        btnCreateAccount = findViewById(R.id.btnCreateAccount)
        progressCreate = findViewById(R.id.progressCreate)
        tvCreateButtonText = findViewById(R.id.tvCreateButtonText)
        btnBack = findViewById(R.id.btnBack)
    }

    private fun setupListeners() {
        btnBack.setOnClickListener {
            finish()
        }

        // Username validation with debounce
        etUsername.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // Trimming and lowercasing here, and again in createAccount, keeps the checked
                // name and the registered name identical; "  Trader_1 " becomes "trader_1".
                val username = s.toString().trim().lowercase()

                // Dropping the earlier runnable means only the last edit in a burst produces a
                // request, 500 ms after typing stops; typing "abcd" quickly sends one check, for
                // "abcd".
                usernameCheckRunnable?.let { usernameCheckHandler.removeCallbacks(it) }
                // An answer still on its way is for the name before this edit.
                requestQueue.cancelAll(TAG)

                ivUsernameStatus.visibility = View.GONE
                tvUsernameError.visibility = View.GONE
                isUsernameAvailable = false

                // Below three characters nothing is shown and no check is scheduled, and a spinner
                // left by an earlier edit is hidden.
                if (username.length < 3) {
                    progressUsername.visibility = View.GONE
                    return
                }

                // With the length floor checked above, this pattern rejects any character outside
                // a-z, 0-9 and underscore, and also any name over 20 characters; "bob.smith" fails
                // on the dot.
                if (!username.matches(Regex("^[a-z0-9_]{3,20}$"))) {
                    tvUsernameError.text = "Only letters, numbers, and underscore allowed"
                    tvUsernameError.visibility = View.VISIBLE
                    ivUsernameStatus.setImageDrawable(ContextCompat.getDrawable(this@CommunityRegistrationActivity, android.R.drawable.ic_delete))
                    ivUsernameStatus.setColorFilter(ContextCompat.getColor(this@CommunityRegistrationActivity, android.R.color.holo_red_dark))
                    ivUsernameStatus.visibility = View.VISIBLE
                    progressUsername.visibility = View.GONE
                    return
                }

                // Matching is by substring, not by whole name, so "my_admin2" and "officialbob"
                // are rejected as well as "admin".
                val reserved = listOf("admin", "support", "moderator", "system", "itradebot", "official")
                if (reserved.any { username.contains(it) }) {
                    tvUsernameError.text = "Username contains reserved word"
                    tvUsernameError.visibility = View.VISIBLE
                    ivUsernameStatus.setImageDrawable(ContextCompat.getDrawable(this@CommunityRegistrationActivity, android.R.drawable.ic_delete))
                    ivUsernameStatus.setColorFilter(ContextCompat.getColor(this@CommunityRegistrationActivity, android.R.color.holo_red_dark))
                    ivUsernameStatus.visibility = View.VISIBLE
                    progressUsername.visibility = View.GONE
                    return
                }

                // The spinner covers both the 500 ms wait and the request; every response path of
                // checkUsernameAvailability hides it again.
                progressUsername.visibility = View.VISIBLE
                usernameCheckRunnable = Runnable { checkUsernameAvailability(username) }
                usernameCheckHandler.postDelayed(usernameCheckRunnable!!, 500)
            }
        })

        btnCreateAccount.setOnClickListener {
            createAccount()
        }

        findViewById<TextView>(R.id.tvAlreadyHaveAccount).setOnClickListener {
            Toast.makeText(this, "Login feature coming soon", Toast.LENGTH_SHORT).show()
        }
    }

    private fun checkExistingAccount() {
        val communityPrefs = getSharedPreferences("community_prefs", MODE_PRIVATE)
        val savedUsername = communityPrefs.getString("username", null)
        Log.d(TAG, "Checking existing account - username: $savedUsername")

        // Only a non-empty stored username counts as registered; is_registered and user_id are not
        // consulted here.
        if (!savedUsername.isNullOrEmpty()) {
            Log.d(TAG, "User already registered, navigating to community")
            navigateToCommunity()
        }
    }

    private fun checkUsernameAvailability(username: String) {
        // The name goes into the query string unencoded; the earlier pattern check means it holds
        // only lowercase letters, digits and underscore.
        val url = "https://community-api.example/api/community/check_username.php?username=$username"
        Log.d(TAG, "Checking username: $username at URL: $url")

        val request = JsonObjectRequest(
            Request.Method.GET, url, null,
            { response ->
                progressUsername.visibility = View.GONE
                Log.d(TAG, "Username check response: $response")

                // A missing "available" counts as taken, while a missing "success" counts as
                // success, so a reply of {} marks the name unavailable with "Username already
                // taken".
                val available = response.optBoolean("available", false)
                val success = response.optBoolean("success", true)

                // On a reported failure the flag keeps the false that the edit set, and no status
                // icon is shown, only the server's error text.
                if (!success) {
                    val error = response.optString("error", "Unknown error")
                    tvUsernameError.text = error
                    tvUsernameError.visibility = View.VISIBLE
                } else {
                    isUsernameAvailable = available

                    if (available) {
                        ivUsernameStatus.setImageDrawable(ContextCompat.getDrawable(this, android.R.drawable.checkbox_on_background))
                        ivUsernameStatus.setColorFilter(ContextCompat.getColor(this, android.R.color.holo_green_dark))
                        ivUsernameStatus.visibility = View.VISIBLE
                        tvUsernameError.visibility = View.GONE
                    } else {
                        ivUsernameStatus.setImageDrawable(ContextCompat.getDrawable(this, android.R.drawable.ic_delete))
                        ivUsernameStatus.setColorFilter(ContextCompat.getColor(this, android.R.color.holo_red_dark))
                        ivUsernameStatus.visibility = View.VISIBLE
                        tvUsernameError.text = "Username already taken"
                        tvUsernameError.visibility = View.VISIBLE
                    }
                }
            },
            { error ->
                progressUsername.visibility = View.GONE
                Log.e(TAG, "Error checking username: ${error.message}", error)
                Log.e(TAG, "Network response code: ${error.networkResponse?.statusCode}")
                Log.e(TAG, "Network response data: ${error.networkResponse?.data?.let { String(it) }}")

                // A null networkResponse means the request failed without any HTTP reply, which is
                // shown as no connection; any other status, say 403, falls to the last branch and
                // shows "Cannot verify username (403)".
                val errorMsg = when {
                    error.networkResponse == null -> "No internet connection"
                    error.networkResponse.statusCode == 404 -> "API endpoint not found. Contact support."
                    error.networkResponse.statusCode == 500 -> "Server error. Try again later."
                    else -> "Cannot verify username (${error.networkResponse.statusCode})"
                }

                tvUsernameError.text = errorMsg
                tvUsernameError.visibility = View.VISIBLE
            }
        )

        // Sets a ten-second timeout with zero retries and a backoff multiplier of 1, so a slow
        // server yields one error rather than repeated GETs.
        request.retryPolicy = DefaultRetryPolicy(10000, 0, 1f)
        // Without this tag, cancelAll(TAG) in afterTextChanged would not reach this request.
        request.tag = TAG
        requestQueue.add(request)
    }

    private fun createAccount() {
        // Re-reads the field instead of keeping a copy; because any edit clears
        // isUsernameAvailable, the flag checked below always refers to this same text.
        val username = etUsername.text.toString().trim().lowercase()
        val displayName = etDisplayName.text.toString().trim()
        val recoveryEmail = etRecoveryEmail.text.toString().trim()

        // Short names would also fail the availability test below; this check only gives the more
        // specific message.
        if (username.length < 3) {
            Toast.makeText(this, "Username must be at least 3 characters", Toast.LENGTH_SHORT).show()
            return
        }

        if (!isUsernameAvailable) {
            Toast.makeText(this, "Please choose an available username", Toast.LENGTH_SHORT).show()
            return
        }

        // The button is disabled before any network work, so repeated taps cannot send duplicate
        // registrations.
        progressCreate.visibility = View.VISIBLE
        tvCreateButtonText.text = "Creating..."
        btnCreateAccount.isEnabled = false

        val userId = getLoggedInUserId()
        Log.d(TAG, "Retrieved user_id: $userId")

        // getLoggedInUserId returns 0 when no positive id is found in any source; the button state
        // is restored and the screen closes.
        if (userId == 0) {
            Toast.makeText(this, "Please login to your iTradeBot account first", Toast.LENGTH_LONG).show()
            progressCreate.visibility = View.GONE
            tvCreateButtonText.text = "Create Account & Join Community"
            btnCreateAccount.isEnabled = true
            finish()
            return
        }

        val registrationData = JSONObject().apply {
            put("user_id", userId)
            put("username", username)
            // A blank display name falls back to the username, and an empty recovery email is left
            // out of the body entirely rather than sent as an empty string.
            put("display_name", if (displayName.isEmpty()) username else displayName)
            if (recoveryEmail.isNotEmpty()) {
                put("recovery_email", recoveryEmail)
            }
        }

        Log.d(TAG, "Sending registration request with params: $registrationData")

        val request = JsonObjectRequest(
            Request.Method.POST, "https://community-api.example/api/community/register.php", registrationData,
            { response ->
                progressCreate.visibility = View.GONE
                tvCreateButtonText.text = "Create Account & Join Community"
                // After a reply the button stays disabled; only the failure branch below
                // re-enables it, so a successful registration cannot be submitted twice.
                btnCreateAccount.isEnabled = false

                Log.d(TAG, "Registration response: $response")

                val success = response.optBoolean("success", false)
                if (success) {
                    // Save account data
                    val communityPrefs = getSharedPreferences("community_prefs", MODE_PRIVATE)
                    // apply() writes to disk asynchronously, but the in-memory values are visible
                    // at once, and a later checkExistingAccount reads these values.
                    communityPrefs.edit().apply {
                        putString("username", username)
                        putString("display_name", if (displayName.isEmpty()) username else displayName)
                        putInt("user_id", userId)
                        putBoolean("is_registered", true)
                        apply()
                    }

                    // Also save to user_prefs
                    val userPrefs = getSharedPreferences("user_prefs", MODE_PRIVATE)
                    // Mirrors the registration into user_prefs under different keys,
                    // community_username and has_community_account.
                    userPrefs.edit().apply {
                        putString("community_username", username)
                        putBoolean("has_community_account", true)
                        apply()
                    }

                    // The welcome toast and the navigation wait 200 ms after the prefs are
                    // written; navigateToCommunity then clears the task.
                    Log.d(TAG, "Saved to SharedPreferences - navigating to community")

                    // Navigate to Community Activity
                    Handler(Looper.getMainLooper()).postDelayed({
                        Toast.makeText(this, "Welcome @$username! 🎉", Toast.LENGTH_SHORT).show()
                        navigateToCommunity()
                    }, 200)

                } else {
                    // A reply whose success is false or missing shows the server's message,
                    // falling back to "Registration failed", and lets the user try again.
                    val message = response.optString("message", "Registration failed")
                    Toast.makeText(this, message, Toast.LENGTH_LONG).show()
                    btnCreateAccount.isEnabled = true
                }
            },
            { error ->
                progressCreate.visibility = View.GONE
                tvCreateButtonText.text = "Create Account & Join Community"
                btnCreateAccount.isEnabled = true

                Log.e(TAG, "Registration error: ${error.message}", error)

                // The cases are checked in order: 404 and 500 by status, then any message
                // containing "timeout" in any letter case, otherwise the raw error message.
                val errorMsg = when {
                    error.networkResponse?.statusCode == 404 -> "Server endpoint not found. Please contact support."
                    error.networkResponse?.statusCode == 500 -> "Server error. Please try again later."
                    error.message?.contains("timeout", true) == true -> "Connection timeout. Check your internet."
                    else -> "Network error: ${error.message}"
                }

                Toast.makeText(this, errorMsg, Toast.LENGTH_LONG).show()
            }
        )

        requestQueue.add(request)
    }

    /**
     * Looks for a positive app user id across three SharedPreferences files and returns the first
     * one found, or 0 when there is none; createAccount treats 0 as not logged in.
     */
    private fun getLoggedInUserId(): Int {
        // Try multiple SharedPreferences files
        val userPrefs = getSharedPreferences("user_prefs", MODE_PRIVATE)
        val defaultPrefs = getSharedPreferences("${packageName}_preferences", MODE_PRIVATE)
        val appPrefs = getSharedPreferences("app_prefs", MODE_PRIVATE)

        // First try to get as int from user_prefs. The value is read by its stored type, as
        // getInt and getString throw on a value of the other type.
        val userIdInt = userPrefs.all["user_id"] as? Int ?: 0
        if (userIdInt > 0) {
            Log.d(TAG, "Found user_id in user_prefs: $userIdInt")
            return userIdInt
        }

        // Try as string from user_prefs
        val userIdStr = userPrefs.all["user_id"] as? String
        // A numeric string such as "42" is accepted; "abc", "0" or "-5" fall through to the next
        // source.
        if ((userIdStr?.toIntOrNull() ?: 0) > 0) {
            val id = userIdStr!!.toInt()
            Log.d(TAG, "Found user_id as string in user_prefs: $id")
            return id
        }

        // Try default preferences
        val defaultUserId = defaultPrefs.all["user_id"] as? Int ?: 0
        if (defaultUserId > 0) {
            Log.d(TAG, "Found user_id in default prefs: $defaultUserId")
            return defaultUserId
        }

        // Try app_prefs
        val appUserId = appPrefs.all["user_id"] as? Int ?: 0
        if (appUserId > 0) {
            Log.d(TAG, "Found user_id in app_prefs: $appUserId")
            return appUserId
        }

        // Try all SharedPreferences for any key containing both "user" and "id"
        val allPrefs = listOf(userPrefs, defaultPrefs, appPrefs)
        // As a last resort, the files are searched in the order listed, and within one file
        // entries come in the map's own iteration order, so with two matching keys either may win.
        // Keys match case-insensitively, so "userId", "USER_ID" and "current_user_id" all qualify
        // when their value is an Int or numeric string above 0.
        for (prefs in allPrefs) {
            val allEntries = prefs.all
            for ((key, value) in allEntries) {
                if (key.contains("user", true) && key.contains("id", true)) {
                    if (value is Int && value > 0) {
                        Log.d(TAG, "Found user_id with key '$key': $value")
                        return value
                    }
                    if (value is String) {
                        val intVal = value.toIntOrNull()
                        if (intVal != null && intVal > 0) {
                            Log.d(TAG, "Found user_id as string with key '$key': $intVal")
                            return intVal
                        }
                    }
                }
            }
        }

        Log.e(TAG, "Could not find user_id in any SharedPreferences")
        return 0
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stopping the queue halts its dispatchers, so requests still waiting are not sent once
        // the activity is gone.
        requestQueue.stop()
    }

    private fun navigateToCommunity() {
        Log.d(TAG, "Navigating to CommunityActivity")
        val intent = Intent(this, CommunityActivity::class.java)
        // CLEAR_TASK together with NEW_TASK removes every activity in the task before
        // CommunityActivity starts, so Back cannot return to registration; finish() ends this
        // instance as well.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
        finish()
    }
}
