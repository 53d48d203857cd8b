package com.velmeza.itradebot.api

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import java.util.Collections
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

/**
 * Polls signals.php for the API key on a background thread and hands each signal whose id it has
 * not seen before to the callback, oldest first. A failed poll is reported through onError and the
 * polling goes on.
 */
class SignalListener(
    context: Context,
    private val callback: SignalCallback,
    private var productName: String
) {
    private val apiService = ApiService.create(context)
    private val mainHandler = Handler(Looper.getMainLooper())
    private val seenIds = Collections.synchronizedSet(mutableSetOf<Long>())
    @Volatile private var apiKey = ""
    private var executor: ScheduledExecutorService? = null

    fun updateProductName(name: String) {
        productName = name
    }

    fun setApiKey(apiKey: String) {
        this.apiKey = apiKey
    }

    /**
     * Starts polling at once and then every intervalSeconds. Calling it again restarts the polling
     * with the new interval.
     */
    @Synchronized
    fun startListening(intervalSeconds: Int) {
        stopListening()
        executor = Executors.newSingleThreadScheduledExecutor().also {
            it.scheduleWithFixedDelay({ poll(it) }, 0, intervalSeconds.toLong(), TimeUnit.SECONDS)
        }
        Log.d(TAG, "Listening for signals every ${intervalSeconds}s for '$productName'")
    }

    @Synchronized
    fun stopListening() {
        executor?.shutdownNow()
        executor = null
    }

    private fun poll(executor: ScheduledExecutorService) {
        try {
            if (apiKey.isEmpty()) throw IllegalStateException("No API key set")
            val response = apiService.getSignals(apiKey).execute()
            val body = response.body()
            if (!response.isSuccessful || body == null || !body.success) {
                throw IllegalStateException("Signals request failed: ${body?.error ?: "HTTP ${response.code()}"}")
            }
            body.signals.orEmpty().filter { seenIds.add(it.id) }.sortedBy { it.created_at }.forEach { signal ->
                Log.d(TAG, "New signal ${signal.id} ${signal.symbol} ${signal.type} for '$productName'")
                mainHandler.post { callback.onNewSignal(signal) }
            }
        } catch (e: Exception) {
            // A poll cut short by stopListening is no failure.
            if (executor.isShutdown) return
            Log.e(TAG, "Poll failed for '$productName': ${e.message}")
            mainHandler.post { callback.onError(e.message ?: e.javaClass.simpleName) }
        }
    }

    companion object {
        private const val TAG = "SignalListener"
    }
}
