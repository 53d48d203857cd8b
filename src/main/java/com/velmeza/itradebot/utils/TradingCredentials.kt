package com.velmeza.itradebot.utils

/**
 * Data class representing trading platform credentials
 */
data class TradingCredentials(
    val credentialId: String,
    val platformType: String, // "MT4" or "MT5"
    val server: String,
    val accountId: String,
    val password: String,
    val username: String = "", // Optional for MT5
    val serverName: String = "", // Used for MT4 display
    val savedAt: Long = System.currentTimeMillis()
) {
    companion object {
        const val PLATFORM_MT4 = "MT4"
        const val PLATFORM_MT5 = "MT5"
        const val MT4_DEFAULT_URL = "https://metatraderweb.app/trade"

        /**
         * Create MT4 credentials
         */
        fun createMT4(
            credentialId: String,
            serverName: String,
            accountId: String,
            password: String
        ): TradingCredentials {
            // MT4 always stores the fixed URL in server; the user-entered name goes only to
            // serverName, which isValid and the display methods rely on.
            return TradingCredentials(
                credentialId = credentialId,
                platformType = PLATFORM_MT4,
                server = MT4_DEFAULT_URL, // Store URL in the server field
                accountId = accountId,
                password = password,
                serverName = serverName // Store user-entered name for display
            )
        }

        /**
         * Create MT5 credentials
         */
        fun createMT5(
            credentialId: String,
            server: String,
            accountId: String,
            password: String,
            username: String = ""
        ): TradingCredentials {
            return TradingCredentials(
                credentialId = credentialId,
                platformType = PLATFORM_MT5,
                server = server,
                accountId = accountId,
                password = password,
                username = username
            )
        }
    }

    /**
     * Check if this is MT4 credentials
     */
    fun isMT4(): Boolean = platformType == PLATFORM_MT4

    /**
     * Check if this is MT5 credentials
     */
    fun isMT5(): Boolean = platformType == PLATFORM_MT5

    /**
     * Get masked password for logging (show first 2 and last 2 chars)
     */
    fun getMaskedPassword(): String {
        // Lengths of 4 or less are fully masked, and empty gives an empty string. "secret12"
        // becomes "se****12", keeping the length.
        return if (password.length <= 4) {
            "*".repeat(password.length)
        } else {
            password.take(2) + "*".repeat(password.length - 4) + password.takeLast(2)
        }
    }

    /**
     * Get masked account ID for logging (show first 2 and last 2 chars)
     */
    fun getMaskedAccountId(): String {
        // Same rule as the password: "12345678" becomes "12****78".
        return if (accountId.length <= 4) {
            "*".repeat(accountId.length)
        } else {
            accountId.take(2) + "*".repeat(accountId.length - 4) + accountId.takeLast(2)
        }
    }

    /**
     * Check if credentials are valid (basic validation)
     */
    fun isValid(): Boolean {
        // Platform checks are case-sensitive; an unrecognised platformType passes on the common
        // fields alone.
        return credentialId.isNotBlank() &&
                platformType.isNotBlank() &&
                accountId.isNotBlank() &&
                password.isNotBlank() &&
                when (platformType) {
                    // MT4 checks serverName because its server always holds the fixed URL.
                    PLATFORM_MT4 -> serverName.isNotBlank()
                    PLATFORM_MT5 -> server.isNotBlank()
                    else -> true
                }
    }

    /**
     * Get display name for UI with user-friendly naming
     */
    fun getDisplayName(): String {
        return when (platformType) {
            PLATFORM_MT4 -> {
                // Falls back to server when an MT4 entry has no serverName.
                if (serverName.isNotBlank()) {
                    "$platformType - $serverName ($accountId)"
                } else {
                    "$platformType - $server ($accountId)"
                }
            }
            PLATFORM_MT5 -> "$platformType - $server ($accountId)"
            else -> "$platformType - $server ($accountId)"
        }
    }

    /**
     * Get effective server URL for trading
     */
    fun getEffectiveServer(): String {
        return when (platformType) {
            // MT4 ignores the stored server, so withServer does not change where MT4 trades.
            PLATFORM_MT4 -> MT4_DEFAULT_URL
            else -> server
        }
    }

    /**
     * Convert to string for debugging (with sensitive data masked)
     */
    fun getLogSummary(): String {
        // The password is left out entirely, while serverName and server are shown unmasked.
        return "TradingCredentials(id=$credentialId, platform=$platformType, " +
                "accountId=${getMaskedAccountId()}, ${if (isMT4()) "serverName=$serverName" else "server=$server"}, savedAt=$savedAt)"
    }

    /**
     * Create a copy with updated password
     */
    fun withPassword(newPassword: String): TradingCredentials {
        // copy keeps every other field, including savedAt, so the result differs from the original
        // only in password.
        return copy(password = newPassword)
    }

    /**
     * Create a copy with updated server
     */
    fun withServer(newServer: String): TradingCredentials {
        return copy(server = newServer)
    }

    /**
     * Create a copy with updated server name (for MT4)
     */
    fun withServerName(newServerName: String): TradingCredentials {
        return copy(serverName = newServerName)
    }

    /**
     * Get the primary server identifier for display
     */
    fun getPrimaryServerIdentifier(): String {
        // May be blank for MT4 built without a serverName; unlike getDisplayName there is no
        // fallback.
        return when (platformType) {
            PLATFORM_MT4 -> serverName
            PLATFORM_MT5 -> server
            else -> server
        }
    }
}
