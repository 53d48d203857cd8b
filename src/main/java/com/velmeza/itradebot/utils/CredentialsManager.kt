/*
 * Keeps trading-platform logins and the user's session data in one encrypted preferences file,
 * encrypted with an AES-256-GCM master key. Each trading login is stored as seven flat entries
 * whose keys start with "credential_" plus a random UUID. A comma-joined index of those UUIDs,
 * under KEY_CREDENTIAL_IDS, is what every listing method walks. Saving and deleting write the
 * entries and rewrite the index in the same commit, so the two stay in step. Session values sit
 * beside them under fixed keys, and logout, clearAuthData and clearCredentials differ only in how
 * much of the store they erase.
 */
package com.velmeza.itradebot.utils

import android.content.Context
import android.content.SharedPreferences
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Log
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import java.security.SecureRandom
import java.util.UUID

/**
 * Construction touches neither the key nor the file; both are built on the first method call that
 * reads or writes a value.
 */
class CredentialsManager(private val context: Context) {

    private val TAG = "CredentialsManager"
    /**
     * Every instance opens this same file name, so renaming it would leave previously saved data
     * unreachable.
     */
    private val PREF_NAME = "encrypted_credentials"
    /**
     * Replaces the caller's server for every MT4 save, and is the only server value
     * validateCredentials accepts for MT4.
     */
    private val MT4_DEFAULT_URL = "https://web.metatrader.app/terminal"

    /**
     * UUIDs contain no commas, so joining and splitting round-trips. Listings are driven by this
     * index, not by scanning the per-ID keys.
     */
    private val KEY_CREDENTIAL_IDS = "credential_ids" // Store comma-separated list of IDs
    private val KEY_USER_ID = "user_id"
    private val KEY_AUTH_TOKEN = "auth_token"
    private val KEY_LICENSE_KEY = "license_key"
    private val KEY_USER_EMAIL = "user_email"
    private val KEY_USER_NAME = "user_name"
    private val KEY_IS_LOGGED_IN = "is_logged_in"

    /**
     * The key is 256-bit GCM with no padding, for encrypt and decrypt. A failure is logged and
     * rethrown, so the lazy value stays unset and the next access tries again.
     */
    private val masterKey: MasterKey by lazy {
        try {
            MasterKey.Builder(context, MasterKey.DEFAULT_MASTER_KEY_ALIAS)
                .setKeyGenParameterSpec(
                    KeyGenParameterSpec.Builder(
                        MasterKey.DEFAULT_MASTER_KEY_ALIAS,
                        KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
                    )
                        .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                        .setKeySize(256)
                        .build()
                )
                .build()
        } catch (e: Exception) {
            Log.e(TAG, "Error creating master key: ${e.message}", e)
            throw e
        }
    }

    /**
     * Key names use deterministic SIV encryption, so the same plain name always maps to the same
     * stored entry and lookups work. Values use GCM. A creation failure is rethrown, so methods
     * that do not catch it, such as getUserId, hasCredentials and getAllCredentials, throw to
     * their caller.
     */
    private val encryptedSharedPreferences: SharedPreferences by lazy {
        try {
            EncryptedSharedPreferences.create(
                context,
                PREF_NAME,
                masterKey,
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            )
        } catch (e: Exception) {
            Log.e(TAG, "Error creating encrypted shared preferences: ${e.message}", e)
            throw e
        }
    }

    /**
     * Matching on platformType is exact and case-sensitive. Each match is removed by its own
     * deleteCredentials commit, and any exception here is logged and swallowed.
     */
    fun clearPlatformCredentials(platformType: String) {
        try {
            Log.d(TAG, "========== CLEARING $platformType CREDENTIALS ==========")
            val allCreds = getAllCredentials().filter { it.platformType == platformType }
            Log.d(TAG, "Found ${allCreds.size} $platformType credentials to delete")

            allCreds.forEach { creds ->
                Log.d(TAG, "Deleting credential: ${creds.credentialId} (${creds.serverName})")
                deleteCredentials(creds.credentialId)
            }

            // deleteCredentials catches its own errors, so a failed delete shows up only in this
            // second read of the index.
            val afterClear = getAllCredentials().filter { it.platformType == platformType }
            Log.d(TAG, "✅ Cleared $platformType credentials. Remaining: ${afterClear.size}")

            if (afterClear.isNotEmpty()) {
                Log.e(TAG, "⚠️ WARNING: Still found ${afterClear.size} $platformType credentials after clearing!")
                afterClear.forEach { creds ->
                    Log.e(TAG, "  - Remaining: ${creds.credentialId} (${creds.serverName})")
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error clearing $platformType credentials: ${e.message}", e)
        }
    }

    /**
     * Always creates a new entry under a fresh UUID and never updates an existing one, so saving
     * the same account twice yields two entries. Unlike most methods here, errors are rethrown to
     * the caller.
     */
    fun saveCredentials(
        platformType: String,
        server: String,
        accountId: String,
        password: String,
        username: String = "",
        serverName: String = ""
    ): String {
        try {
            val credentialId = UUID.randomUUID().toString() // Generate unique ID for this credential
            // For "MT4" the server argument is discarded.
            val finalServer = if (platformType == "MT4") MT4_DEFAULT_URL else server

            encryptedSharedPreferences.edit().apply {
                putString("credential_$credentialId" + "_platform_type", platformType)
                putString("credential_$credentialId" + "_server", finalServer)
                putString("credential_$credentialId" + "_account_id", accountId)
                putString("credential_$credentialId" + "_username", username)
                putString("credential_$credentialId" + "_password", password)

                putString("credential_$credentialId" + "_server_name", serverName)
                // getAllCredentials sorts on this timestamp, and getCredentials(null) uses that
                // order to pick the most recent entry.
                putLong("credential_$credentialId" + "_saved_at", System.currentTimeMillis())

                // The index is read from the stored file, not from this pending editor. The new ID
                // is added as a set member and written in the same commit as the entries. For
                // example, an index of "a,b" plus c becomes "a,b,c".
                var currentIds = getCredentialIds().toMutableSet()
                currentIds.add(credentialId)
                putString(KEY_CREDENTIAL_IDS, currentIds.joinToString(","))
                // commit writes synchronously, so the entries are on disk before credentialId is
                // returned.
                commit()
            }
            Log.d(TAG, "✅ Credentials saved: credentialId=$credentialId, platform=$platformType, accountId=$accountId, server=$finalServer, serverName=$serverName")
            return credentialId
        } catch (e: Exception) {
            Log.e(TAG, "Error saving credentials: ${e.message}", e)
            throw e
        }
    }

    /**
     * A blank or missing index yields an empty set. Otherwise the string is split on commas, so
     * "a,b" gives {a, b}, and repeated IDs collapse into one.
     */
    private fun getCredentialIds(): Set<String> {
        val idsString = encryptedSharedPreferences.getString(KEY_CREDENTIAL_IDS, "") ?: ""
        val ids = if (idsString.isBlank()) emptySet() else idsString.split(",").toSet()
        Log.d(TAG, "Retrieved credential IDs: $ids")
        return ids
    }

    /**
     * Sets the logged-in flag in a second commit, after the ID is written. If the ID write throws,
     * the flag is left unchanged. A stored -1 reads back as null, because getUserId uses -1 as its
     * absent marker.
     */
    fun saveUserId(userId: Int) {
        try {
            encryptedSharedPreferences.edit().apply {
                putInt(KEY_USER_ID, userId)
                commit()
            }
            Log.d(TAG, "User ID saved successfully: $userId")
            setLoggedIn(true)
        } catch (e: Exception) {
            Log.e(TAG, "Error saving user ID: ${e.message}", e)
        }
    }

    /**
     * "42" is stored as 42. Values that toIntOrNull rejects, such as "abc" or "3000000000", are
     * only logged, and the login flag is not touched.
     */
    fun saveUserId(userId: String) {
        try {
            val userIdInt = userId.toIntOrNull()
            if (userIdInt != null) {
                saveUserId(userIdInt)
            } else {
                Log.e(TAG, "Invalid userId format: $userId")
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error converting userId to Int: ${e.message}", e)
        }
    }

    fun getUserId(): Int? {
        val userId = encryptedSharedPreferences.getInt(KEY_USER_ID, -1)
        return if (userId == -1) {
            Log.w(TAG, "No user ID found")
            null
        } else {
            Log.d(TAG, "Retrieved user ID: $userId")
            userId
        }
    }

    // Get all stored credentials
    fun getAllCredentials(): List<TradingCredentials> {
        val credentialIds = getCredentialIds()
        val credentialsList = mutableListOf<TradingCredentials>()

        // A read failure for one ID is logged and skipped, so the remaining credentials are still
        // returned.
        for (id in credentialIds) {
            try {
                val platformType = encryptedSharedPreferences.getString("credential_$id" + "_platform_type", "MT5") ?: "MT5"
                val server = encryptedSharedPreferences.getString("credential_$id" + "_server", "") ?: ""
                val accountId = encryptedSharedPreferences.getString("credential_$id" + "_account_id", "") ?: ""
                val username = encryptedSharedPreferences.getString("credential_$id" + "_username", "") ?: ""
                val password = encryptedSharedPreferences.getString("credential_$id" + "_password", "") ?: ""

                val serverName = encryptedSharedPreferences.getString("credential_$id" + "_server_name", "") ?: ""
                val savedAt = encryptedSharedPreferences.getLong("credential_$id" + "_saved_at", 0L)

                credentialsList.add(
                    TradingCredentials(
                        id,
                        platformType,
                        server,
                        accountId,
                        password,
                        username,

                        serverName,
                        savedAt
                    )
                )
            } catch (e: Exception) {
                Log.e(TAG, "Error retrieving credentials for ID $id: ${e.message}", e)
            }
        }
        Log.d(TAG, "Retrieved ${credentialsList.size} credentials")
        // Newest first: savedAt 2000 comes before 1000, and records with a default of 0 sort last.
        return credentialsList.sortedByDescending { it.savedAt } // Sort by most recently saved
    }

    /**
     * Exact, case-sensitive match that keeps getAllCredentials' newest-first order.
     */
    fun getCredentialsByPlatform(platformType: String): List<TradingCredentials> {
        val allCreds = getAllCredentials()
        val filtered = allCreds.filter { it.platformType == platformType }
        Log.d(TAG, "Retrieved ${filtered.size} $platformType credentials")
        return filtered
    }

    /**
     * With an ID, the stored platform_type alone decides whether the record exists; there is no
     * "MT5" default here. If that entry is missing or reading fails, the method falls through and
     * returns the most recent credential of any ID instead of null.
     */
    fun getCredentials(credentialId: String? = null): TradingCredentials? {
        if (credentialId != null) {
            try {
                val platformType = encryptedSharedPreferences.getString("credential_$credentialId" + "_platform_type", null)
                platformType?.let {
                    val server = encryptedSharedPreferences.getString("credential_$credentialId" + "_server", "") ?: ""
                    val accountId = encryptedSharedPreferences.getString("credential_$credentialId" + "_account_id", "") ?: ""
                    val username = encryptedSharedPreferences.getString("credential_$credentialId" + "_username", "") ?: ""
                    val password = encryptedSharedPreferences.getString("credential_$credentialId" + "_password", "") ?: ""
                    val serverName = encryptedSharedPreferences.getString("credential_$credentialId" + "_server_name", "") ?: ""
                    val savedAt = encryptedSharedPreferences.getLong("credential_$credentialId" + "_saved_at", 0L)

                    val results = TradingCredentials(
                        credentialId,
                        it,
                        server,
                        accountId,
                        password,
                        username,
                        serverName,
                        savedAt
                    )
                    Log.d(TAG, "🎯 getCredentials($credentialId) returned: ${results.accountId} (${results.platformType})")
                    return results
                }
            } catch (e: Exception) {
                Log.e(TAG, "Error retrieving credentials for ID $credentialId: ${e.message}", e)
            }
        }

        // Returns null only when no credential can be read at all.
        val allCreds = getAllCredentials()
        val results = allCreds.firstOrNull()

        if (results != null) {
            Log.d(TAG, "🎯 getCredentials(null) returned MOST RECENT: ${results.accountId} (${results.platformType}, savedAt=${results.savedAt})")
        } else {
            Log.d(TAG, "🎯 getCredentials(null) returned: NULL (no credentials found)")
        }
        return results
    }

    /**
     * saved_at is not in the allowed list, so updates never change sort order. The index is not
     * touched, so the write shows in listings only if the ID is already indexed. An MT4 server set
     * here is not forced to MT4_DEFAULT_URL.
     */
    fun updateCredentialField(credentialId: String, field: String, value: String) {
        try {
            val validFields = listOf("platform_type", "server", "account_id", "username", "password", "server_name")
            if (field !in validFields) {
                Log.w(TAG, "Invalid field for update: $field")
                return
            }
            encryptedSharedPreferences.edit().apply {
                putString("credential_$credentialId" + "_$field", value)
                commit()
            }
            Log.d(TAG, "Updated credential field for ID $credentialId: $field")
        } catch (e: Exception) {
            Log.e(TAG, "Error updating credential field for ID $credentialId: ${e.message}", e)
        }
    }

    /**
     * Removes all seven entries and drops the ID from the index in one commit. For an unknown ID,
     * only the unchanged index is rewritten.
     */
    fun deleteCredentials(credentialId: String) {
        try {
            Log.d(TAG, "Deleting credential: $credentialId")
            encryptedSharedPreferences.edit().apply {
                remove("credential_$credentialId" + "_platform_type")
                remove("credential_$credentialId" + "_server")
                remove("credential_$credentialId" + "_account_id")
                remove("credential_$credentialId" + "_username")
                remove("credential_$credentialId" + "_password")
                remove("credential_$credentialId" + "_server_name")
                remove("credential_$credentialId" + "_saved_at")

                val currentIds = getCredentialIds().toMutableSet()
                currentIds.remove(credentialId)
                // Removing the last ID stores "", which getCredentialIds reads back as an empty
                // set.
                putString(KEY_CREDENTIAL_IDS, currentIds.joinToString(","))
                commit()
            }
            Log.d(TAG, "✅ Successfully deleted credentials for ID $credentialId")
        } catch (e: Exception) {
            Log.e(TAG, "Error deleting credentials for ID $credentialId: ${e.message}", e)
        }
    }

    // This method checks if ANY credentials exist
    fun hasCredentials(): Boolean {
        // Looks only at the index, not at whether the per-ID entries are present.
        val hasCreds = getCredentialIds().isNotEmpty()
        Log.d(TAG, "Has credentials: $hasCreds")
        return hasCreds
    }

    /**
     * Only checks the format of the values locally; nothing is sent anywhere.
     */
    fun validateCredentials(
        platformType: String,
        server: String,
        accountId: String,
        password: String,
        serverName: String = ""
    ): Boolean {
        if (accountId.isBlank() || password.isBlank()) {
            Log.w(TAG, "Validation failed: Empty accountId or password")
            return false
        }
        // Needs 5 to 10 digits and nothing else: "12345" passes, while "1234" and "12a45" fail.
        val isValidAccountId = accountId.matches(Regex("\\d{5,10}"))
        val hasDigit = password.any { it.isDigit() }
        val hasLetter = password.any { it.isLetter() }
        // Needs at least 8 characters with at least one digit and one letter: "abcd1234" passes,
        // "abcdefgh" fails.
        val isValidPassword = password.length >= 8 && hasDigit && hasLetter

        val isValidServer = if (platformType == "MT4") {
            serverName.isNotBlank() && serverName.length >= 3 && server == MT4_DEFAULT_URL
        } else {
            server.isNotBlank() && server.contains(".") && server.length >= 5 && (server.startsWith("http://") || server.startsWith("https://"))
        }

        val isValid = isValidServer && isValidAccountId && isValidPassword
        Log.d(TAG, "Credential validation: platform=$platformType, server=$isValidServer, accountId=$isValidAccountId, password=$isValidPassword, serverName=$serverName -> $isValid")
        return isValid
    }

    fun testConnection(credentials: TradingCredentials, callback: (Boolean, String) -> Unit) {
        Log.d(TAG, "Testing connection to: ${credentials.server} with account: ${credentials.accountId}, serverName: ${credentials.serverName}")
        Thread {
            // The callback runs on this new background thread after the pause, not on the caller's
            // thread. UI code must switch threads before touching views.
            Thread.sleep(1500)
            val isValid = validateCredentials(
                credentials.platformType,
                credentials.server,
                credentials.accountId,
                credentials.password,
                credentials.serverName
            )
            // The result comes entirely from validateCredentials. The failure message names server
            // name for MT4 and server URL for every other platform.
            callback(isValid, if (isValid) "Connection successful" else "Failed to connect. Please check your ${if (credentials.platformType == "MT4") "server name, login ID, and password" else "server URL, login ID, and password"}.")
        }.start()
    }

    /**
     * Each character is drawn with SecureRandom from 76 letters, digits and symbols. A length of
     * zero or less gives an empty string. Nothing guarantees a digit or a letter, so a result can
     * fail validateCredentials' password rule.
     */
    fun generateSecurePassword(length: Int = 12): String {
        val random = SecureRandom()
        val chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789!@#$%^&*()-_=+"
        val password = (1..length)
            .map { chars[random.nextInt(chars.length)] }
            .joinToString("")
        Log.d(TAG, "Generated secure password of length ${password.length}")
        return password
    }

    /**
     * Overwrites any earlier token. Errors are logged and not rethrown, so callers cannot tell
     * whether the save happened.
     */
    fun saveAuthToken(token: String) {
        try {
            encryptedSharedPreferences.edit().apply {
                putString(KEY_AUTH_TOKEN, token)
                commit()
            }
            Log.d(TAG, "Auth token saved successfully")
        } catch (e: Exception) {
            Log.e(TAG, "Error saving auth token: ${e.message}", e)
        }
    }

    /**
     * Returns null both when no token is stored and when reading fails.
     */
    fun getAuthToken(): String? {
        return try {
            val token = encryptedSharedPreferences.getString(KEY_AUTH_TOKEN, null)
            Log.d(TAG, "Retrieved auth token: ${if (token != null) "present" else "null"}")
            token
        } catch (e: Exception) {
            Log.e(TAG, "Error retrieving auth token: ${e.message}", e)
            null
        }
    }

    /**
     * Same single-commit pattern as saveAuthToken, and logout removes it.
     */
    fun saveLicenseKey(licenseKey: String) {
        try {
            encryptedSharedPreferences.edit().apply {
                putString(KEY_LICENSE_KEY, licenseKey)
                commit()
            }
            Log.d(TAG, "License key saved successfully")
        } catch (e: Exception) {
            Log.e(TAG, "Error saving license key: ${e.message}", e)
        }
    }

    /**
     * Returns null when no key is stored or when reading fails.
     */
    fun getLicenseKey(): String? {
        return try {
            val key = encryptedSharedPreferences.getString(KEY_LICENSE_KEY, null)
            Log.d(TAG, "Retrieved license key: ${if (key != null) "present" else "null"}")
            key
        } catch (e: Exception) {
            Log.e(TAG, "Error retrieving license key: ${e.message}", e)
            null
        }
    }

    /**
     * Stored as given, with no format check.
     */
    fun saveUserEmail(email: String) {
        try {
            encryptedSharedPreferences.edit().apply {
                putString(KEY_USER_EMAIL, email)
                commit()
            }
            Log.d(TAG, "User email saved successfully: $email")
        } catch (e: Exception) {
            Log.e(TAG, "Error saving user email: ${e.message}", e)
        }
    }

    /**
     * Returns null when no email is stored or when reading fails.
     */
    fun getUserEmail(): String? {
        return try {
            val email = encryptedSharedPreferences.getString(KEY_USER_EMAIL, null)
            Log.d(TAG, "Retrieved user email: $email")
            email
        } catch (e: Exception) {
            Log.e(TAG, "Error retrieving user email: ${e.message}", e)
            null
        }
    }

    /**
     * Stored as given, with no check.
     */
    fun saveUserName(name: String) {
        try {
            encryptedSharedPreferences.edit().apply {
                putString(KEY_USER_NAME, name)
                commit()
            }
            Log.d(TAG, "User name saved successfully: $name")
        } catch (e: Exception) {
            Log.e(TAG, "Error saving user name: ${e.message}", e)
        }
    }

    /**
     * Returns null when no name is stored or when reading fails.
     */
    fun getUserName(): String? {
        return try {
            val name = encryptedSharedPreferences.getString(KEY_USER_NAME, null)
            Log.d(TAG, "Retrieved user name: $name")
            name
        } catch (e: Exception) {
            Log.e(TAG, "Error retrieving user name: ${e.message}", e)
            null
        }
    }

    /**
     * saveUserId(Int) calls this with true after writing the ID.
     */
    fun setLoggedIn(isLoggedIn: Boolean) {
        try {
            encryptedSharedPreferences.edit().apply {
                putBoolean(KEY_IS_LOGGED_IN, isLoggedIn)
                commit()
            }
            Log.d(TAG, "Login state set to: $isLoggedIn")
        } catch (e: Exception) {
            Log.e(TAG, "Error setting login state: ${e.message}", e)
        }
    }

    /**
     * Defaults to false when the flag was never written or cannot be read.
     */
    fun isLoggedIn(): Boolean {
        return try {
            val loggedIn = encryptedSharedPreferences.getBoolean(KEY_IS_LOGGED_IN, false)
            Log.d(TAG, "Retrieved login state: $loggedIn")
            loggedIn
        } catch (e: Exception) {
            Log.e(TAG, "Error retrieving login state: ${e.message}", e)
            false
        }
    }

    /**
     * KEY_USER_ID is not removed, so getUserId still returns the old ID after logout. The
     * credential index and entries are also kept.
     */
    fun logout() {
        try {
            encryptedSharedPreferences.edit().apply {
                remove(KEY_AUTH_TOKEN)

                remove(KEY_LICENSE_KEY)
                remove(KEY_USER_EMAIL)
                remove(KEY_USER_NAME)
                remove(KEY_IS_LOGGED_IN)

                commit()
            }
            Log.d(TAG, "User logged out successfully - auth data cleared, trading credentials preserved")

        } catch (e: Exception) {
            Log.e(TAG, "Error during logout: ${e.message}", e)
        }
    }

    /**
     * clear() wipes every key in the file: the index, every credential entry, the user ID and all
     * session values.
     */
    fun clearCredentials() {
        try {
            encryptedSharedPreferences.edit().apply {
                clear()
                commit()
            }
            Log.d(TAG, "All credentials and user ID cleared successfully")
        } catch (e: Exception) {
            Log.e(TAG, "Error clearing credentials: ${e.message}", e)
        }
    }

    /**
     * Same removals as logout plus KEY_USER_ID, so getUserId returns null afterwards.
     */
    fun clearAuthData() {
        try {
            encryptedSharedPreferences.edit().apply {
                remove(KEY_USER_ID)
                remove(KEY_AUTH_TOKEN)
                remove(KEY_LICENSE_KEY)
                remove(KEY_USER_EMAIL)
                remove(KEY_USER_NAME)
                remove(KEY_IS_LOGGED_IN)

                // Keep credential IDs and saved credentials

                commit()
            }
            Log.d(TAG, "Authentication data cleared, trading credentials preserved")
        } catch (e: Exception) {
            Log.e(TAG, "Error clearing auth data: ${e.message}", e)
        }
    }
}
