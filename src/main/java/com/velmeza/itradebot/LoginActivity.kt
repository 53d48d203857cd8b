/*
 * Signs in with email and password and, on success, stores the numeric account id for other
 * screens. onCreate reads the return_to_analysis flag and any prefilled email from the intent; the
 * flag is forwarded to RegisterActivity and echoed back in the result. loginUser checks the fields
 * locally, then sends the request asynchronously, and both callbacks move to the UI thread before
 * touching views. onLoggedIn saves the id, sets the result, opens the analysis screen itself when
 * no caller waits for a result, and closes.
 */
package com.velmeza.itradebot

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.util.Patterns
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.velmeza.itradebot.api.ApiService
import com.velmeza.itradebot.api.LoginRequest
import com.velmeza.itradebot.api.LoginResponse

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Logs in to the iTradeBot account through login_user.php and stores the account id in
 * user_prefs/user_id (Int), where MainActivity and the analysis screens read it.
 */
class LoginActivity : AppCompatActivity() {

    private lateinit var apiService: ApiService
    private lateinit var emailInput: EditText
    private lateinit var passwordInput: EditText
    private lateinit var loginButton: Button
    private lateinit var progressBar: ProgressBar
    /**
     * Copy of the caller's return_to_analysis extra; it is passed to registration and returned in
     * the result.
     */
    private var returnToAnalysis = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        apiService = ApiService.create(this)
        returnToAnalysis = intent.getBooleanExtra("return_to_analysis", false)

        emailInput = findViewById(R.id.email_input)
        passwordInput = findViewById(R.id.password_input)
        loginButton = findViewById(R.id.login_button)
        progressBar = findViewById(R.id.progress_bar)

        // RegisterActivity passes the email of the account that already exists.
        intent.getStringExtra("email")?.let { emailInput.setText(it) }

        loginButton.setOnClickListener { loginUser() }

        findViewById<TextView>(R.id.register_link).setOnClickListener {
            val intent = Intent(this, RegisterActivity::class.java)
            intent.putExtra("return_to_analysis", returnToAnalysis)
            startActivity(intent)
            // Login closes, so the back stack holds registration instead of both screens.
            finish()
        }
    }

    private fun loginUser() {
        val email = emailInput.text.toString().trim()
        // The password is not trimmed, so leading or trailing spaces are part of it.
        val password = passwordInput.text.toString()

        // The email is checked first and an empty one fails the pattern, so each tap shows at most
        // one field error.
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            emailInput.error = "Please enter a valid email"
            return
        }
        if (password.isEmpty()) {
            passwordInput.error = "Password is required"
            return
        }

        // The button stays disabled until a callback runs, so only one request is in flight at a
        // time.
        setLoading(true)
        apiService.loginUser(LoginRequest(email, password)).enqueue(object : Callback<LoginResponse> {
            // Retrofit answers on its own thread where the platform is not found to be Android.
            override fun onResponse(call: Call<LoginResponse>, response: Response<LoginResponse>) = runOnUiThread {
                setLoading(false)
                val body = response.body()
                val userId = body?.userId
                // All three must hold. success true with userId 0 is shown as an error. A non-2xx
                // reply has a null body and reads e.g. "Login failed (code 500)".
                if (body?.success == true && userId != null && userId > 0) {
                    onLoggedIn(userId)
                } else {
                    // The server's error text is preferred over its message, and both over the
                    // generic code text.
                    showError(body?.error ?: body?.message ?: "Login failed (code ${response.code()})")
                }
            }

            override fun onFailure(call: Call<LoginResponse>, t: Throwable) = runOnUiThread {
                Log.e("LoginActivity", "Login request failed", t)
                setLoading(false)
                showError("Network error: ${t.message}")
            }
        })
    }

    private fun onLoggedIn(userId: Int) {
        // apply writes to disk in the background, but the new value is visible in memory at once,
        // so the next screen reads it.
        getSharedPreferences("user_prefs", MODE_PRIVATE)
            .edit()
            .putInt("user_id", userId)
            .apply()
        Toast.makeText(this, "✅ Logged in", Toast.LENGTH_SHORT).show()

        // The result is set even when no caller receives it; a caller started for a result reads
        // the flag from it.
        setResult(RESULT_OK, Intent().putExtra("return_to_analysis", returnToAnalysis))
        // Started with startActivity (from RegisterActivity) nobody receives the result, so the
        // analysis the flag asks for is opened here.
        if (returnToAnalysis && callingActivity == null) {
            startActivity(Intent(this, AnalysisViewActivity::class.java))
        }
        finish()
    }

    private fun setLoading(loading: Boolean) {
        loginButton.isEnabled = !loading
        progressBar.visibility = if (loading) View.VISIBLE else View.GONE
    }

    private fun showError(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }
}
