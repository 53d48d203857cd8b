/*
 * Collects name, email, password and an optional mentor id from a registration form, checks them
 * on the main thread, then posts them as JSON with the ApiService device id through OkHttp on a
 * single background thread. The reply is handed back to the UI thread and parsed with Gson. On
 * success the user id, and any license key, are stored and the screen moves on. Error messages
 * that mention an existing account offer a switch to LoginActivity with the email filled in, while
 * other failures show a dialog. The return_to_analysis flag read in onCreate decides where success
 * leads and is passed on to LoginActivity.
 */
package com.velmeza.itradebot

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.util.Patterns
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.google.gson.JsonParser
import com.velmeza.itradebot.api.ApiService
import com.velmeza.itradebot.databinding.ActivityRegisterBinding
import com.velmeza.itradebot.utils.CredentialsManager

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.logging.HttpLoggingInterceptor

import org.json.JSONObject

class RegisterActivity : AppCompatActivity() {

    private lateinit var binding: ActivityRegisterBinding
    private lateinit var credentialsManager: CredentialsManager
    /**
     * Read once in onCreate, defaulting to false when the extra is missing; it is forwarded to
     * LoginActivity and picks the branch in navigateAfterRegistration.
     */
    private var returnToAnalysis = false
    /**
     * A single thread runs registration calls one at a time, in the order they are submitted; it
     * is shut down in onDestroy.
     */
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()

    // API key sent with the registration request
    private val apiKey = "API_KEY_PLACEHOLDER"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityRegisterBinding.inflate(layoutInflater)
        setContentView(binding.root)

        credentialsManager = CredentialsManager(this)

        // Initialize ApiService
        ApiService.create(this, true)

        // The binding, credentialsManager and ApiService are all set up before this point, so the
        // click listeners below can rely on them.
        returnToAnalysis = intent.getBooleanExtra("return_to_analysis", false)

        // Hidden until a request starts; makeRegistrationCall hides it again on both success and
        // failure.
        binding.progressBar.visibility = android.view.View.GONE

        binding.registerButton.setOnClickListener {
            registerUser()
        }

        binding.loginLink.setOnClickListener {
            val intent = Intent(this, LoginActivity::class.java)
            intent.putExtra("return_to_analysis", returnToAnalysis)
            startActivity(intent)
            // Finishing here replaces this screen with login instead of stacking it.
            finish()
        }
    }

    /**
     * Validates the form, marks every failing field at once, and only then builds the body and
     * hands it to makeRegistrationCall.
     */
    private fun registerUser() {
        val name = binding.nameInput.text.toString().trim()
        val email = binding.emailInput.text.toString().trim()
        // The password is not trimmed, so spaces count toward the 8-character minimum: "  abcd  "
        // has length 8 and passes.
        val password = binding.passwordInput.text.toString()
        val mentorId = binding.mentorIdInput.text.toString().trim()

        // Validation
        var hasError = false

        // Each check sets hasError rather than returning early, so all invalid fields show their
        // error together.
        if (name.isEmpty()) {
            binding.nameInput.error = "Name is required"
            hasError = true
        }

        if (email.isEmpty()) {
            binding.emailInput.error = "Email is required"
            hasError = true
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            binding.emailInput.error = "Please enter a valid email"
            hasError = true
        }

        if (password.isEmpty()) {
            binding.passwordInput.error = "Password is required"
            hasError = true
        } else if (password.length < 8) {
            binding.passwordInput.error = "Password must be at least 8 characters"
            hasError = true
        }

        // The mentor id is never validated; when it is empty the field is simply left out of the
        // body.
        if (hasError) return

        // Disable button and show progress
        binding.registerButton.isEnabled = false
        // Disabling the button blocks a second submit until the background task re-enables it.
        binding.progressBar.visibility = android.view.View.VISIBLE

        val deviceId = ApiService.deviceId

        // Build JSON request body
        Log.d("REG_FIX", "==========================================")
        Log.d("REG_FIX", "Device ID: $deviceId")
        Log.d("REG_FIX", "Device ID length: ${deviceId.length}")

        // The body carries the raw password and apiKey; only the logged copy below is masked.
        val json = JSONObject().apply {
            put("name", name)
            put("email", email)
            put("password", password)

            put("api_key", apiKey)

            // Optional mentor ID
            if (mentorId.isNotEmpty()) {
                put("mentor_id", mentorId)
            }

            // Device ID under multiple field names
            put("device_id", deviceId)
            // The same device id value is written under several key names.
            put("deviceId", deviceId)
            put("deviceID", deviceId)
            put("device", deviceId)
            put("device_uuid", deviceId)
        }

        val jsonBody = json.toString()
        Log.d("REG_FIX", "JSON to send:")
        // The log line re-parses a copy and overwrites password and api_key with "***", so
        // jsonBody itself keeps the real values.
        Log.d("REG_FIX", JSONObject(jsonBody).put("password", "***").put("api_key", "***").toString())
        Log.d("REG_FIX", "==========================================")

        // Make API call in background thread
        makeRegistrationCall(jsonBody, email)
    }

    /**
     * Runs the blocking POST on the executor thread, then switches to the UI thread to restore the
     * views and pass the result to handleResponse or showError.
     */
    private fun makeRegistrationCall(jsonBody: String, email: String) {
        executor.execute {
            try {
                // Read again here for the request headers, which carry the same id as the body
                // fields.
                val deviceId = ApiService.deviceId

                // Create OkHttpClient
                val client = OkHttpClient.Builder()
                    .addInterceptor(HttpLoggingInterceptor { message ->
                        Log.d("HTTP_LOG", message)
                    }.apply { level = HttpLoggingInterceptor.Level.HEADERS })
                    .build()

                val mediaType = "application/json".toMediaTypeOrNull()
                val requestBody = jsonBody.toRequestBody(mediaType)

                val request = Request.Builder()
                    .url("https://service.example/api/register_user.php")
                    .post(requestBody)
                    .header("Content-Type", "application/json")
                    // Add ALL header variations
                    .header("X-Device-ID", deviceId)
                    .header("Device-ID", deviceId)
                    .header("DeviceID", deviceId)
                    .header("Device-Id", deviceId)
                    .header("X-Device-Id", deviceId)
                    .build()

                // Log device headers (truncated)
                Log.d("REG_FIX", "Request headers:")
                // Only headers whose name contains "Device" are logged, each cut to its first 8
                // characters.
                request.headers.forEach { (name, value) ->
                    if (name.contains("Device", ignoreCase = true)) {
                        Log.d("REG_FIX", "$name: ${value.take(8)}...")
                    }
                }

                // execute() blocks the executor thread; any I/O failure lands in the catch below.
                val response = client.newCall(request).execute()
                // string() reads the body here on the background thread; a missing body becomes
                // null, and handleResponse reports that as an empty response.
                val responseBody = response.body?.string()

                Log.d("REG_FIX", "==========================================")
                Log.d("REG_FIX", "Response Code: ${response.code}")
                Log.d("REG_FIX", "Response Body: $responseBody")
                Log.d("REG_FIX", "==========================================")

                // Views are touched only inside runOnUiThread; the button is re-enabled before
                // handleResponse decides what happens next.
                runOnUiThread {
                    binding.progressBar.visibility = android.view.View.GONE
                    binding.registerButton.isEnabled = true
                    // Non-2xx codes are not rejected here; the outcome comes from the JSON
                    // "success" field, and the code only appears in the failure dialog.
                    handleResponse(response.code, responseBody, email)
                }

            } catch (e: Exception) {
                Log.e("REG_FIX", "Request failed", e)
                runOnUiThread {
                    binding.progressBar.visibility = android.view.View.GONE
                    binding.registerButton.isEnabled = true
                    showError("Network error: ${e.message}")
                }
            }
        }
    }

    /**
     * Decides the outcome from the parsed body: success with an id stores credentials and
     * navigates, anything else becomes a dialog.
     */
    private fun handleResponse(statusCode: Int, responseBody: String?, email: String) {
        if (responseBody == null) {
            showError("Empty response from server")
            return
        }

        try {
            // asJsonObject throws when the body is not a JSON object, for example plain HTML; the
            // catch then shows the raw body.
            val json = JsonParser.parseString(responseBody).asJsonObject
            // A missing "success" gives null, which falls into the failure branch just like false.
            val success = json.get("success")?.asBoolean

            if (success == true) {
                // "id" is preferred and "userId" is the fallback: {"success":true,"userId":42}
                // yields 42, and a value with neither key yields null.
                val userId = json.get("id")?.asInt
                    ?: json.get("userId")?.asInt

                if (userId != null) {
                    Toast.makeText(this, "✅ Registration successful!", Toast.LENGTH_SHORT).show()

                    // Save user ID
                    getSharedPreferences("user_prefs", MODE_PRIVATE)
                        .edit()
                        .putInt("user_id", userId)
                        .apply()

                    // The id is kept in two places: as an int in user_prefs and as a string
                    // through CredentialsManager.
                    credentialsManager.saveUserId(userId.toString())

                    // Save license if present
                    val licenseKey = json.get("license_key")?.asString
                    // The license key is optional; when present it is both persisted and set on
                    // ApiService for later calls.
                    if (licenseKey != null) {
                        credentialsManager.saveLicenseKey(licenseKey)
                        ApiService.licenseKey = licenseKey
                    }

                    navigateAfterRegistration(userId)
                } else {
                    showError("Registration succeeded but no user ID received")
                }
            } else {
                // The message comes from "error", then "message", then a fixed text, so it is
                // never null.
                val error = json.get("error")?.asString
                    ?: json.get("message")?.asString
                    ?: "Registration failed"

                Log.e("REG_FIX", "API Error: $error")

                // A case-insensitive substring match: "Email already registered" or "User exists"
                // leads to the login offer.
                if (error.contains("already", ignoreCase = true) ||
                    error.contains("exists", ignoreCase = true) ||
                    error.contains("duplicate", ignoreCase = true)) {

                    showAccountExistsDialog(email)
                } else {
                    // Any other failure shows the server text together with the HTTP status code.
                    AlertDialog.Builder(this)
                        .setTitle("Registration Failed")
                        .setMessage("API says:\n\n$error\n\nStatus Code: $statusCode")
                        .setPositiveButton("OK", null)
                        .show()
                }
            }
        } catch (e: Exception) {
            Log.e("REG_FIX", "Error parsing response", e)
            showError("Server response:\n$responseBody")
        }
    }

    /**
     * Lets the user move to login with the same email, or dismiss the dialog and edit the form.
     */
    private fun showAccountExistsDialog(email: String) {
        AlertDialog.Builder(this)
            .setTitle("Account Already Exists")
            .setMessage("An account with $email already exists.\n\nWould you like to login instead?")
            .setPositiveButton("Login") { _, _ ->
                val intent = Intent(this, LoginActivity::class.java).apply {
                    putExtra("return_to_analysis", returnToAnalysis)
                    // Passes the email so login can start with it, together with the same return
                    // flag.
                    putExtra("email", email)
                }
                startActivity(intent)
                finish()
            }
            .setNegativeButton("Try Different Email", null)
            .show()
    }

    private fun showError(message: String) {
        AlertDialog.Builder(this)
            .setTitle("Error")
            .setMessage(message)
            .setPositiveButton("OK", null)
            .show()
    }

    /**
     * When returnToAnalysis is set, it returns RESULT_OK to the caller; otherwise it opens
     * SubscriptionActivity with the new user id.
     */
    private fun navigateAfterRegistration(userId: Int) {
        if (returnToAnalysis) {
            val result = Intent().apply {
                putExtra("return_to_analysis", true)
            }
            // The result is set before finish() so the caller receives RESULT_OK and opens the
            // analysis; only when nobody waits for the result is it opened here.
            setResult(RESULT_OK, result)
            finish()
            // callingActivity is null when this screen was opened with plain startActivity, so
            // nobody would receive the result and the analysis is opened directly.
            if (callingActivity == null) startActivity(Intent(this, AnalysisViewActivity::class.java))
        } else {
            val intent = Intent(this, SubscriptionActivity::class.java).apply {
                putExtra("userId", userId)
            }
            startActivity(intent)
            // Finishing after the start keeps registration out of the back stack.
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // shutdown() rejects new tasks but lets a request already running finish.
        executor.shutdown()
    }
}
