package com.velmeza.itradebot.api

import com.velmeza.itradebot.api.models.Signal

/**
 * Receives what SignalListener finds. Both calls arrive on the main thread.
 */
interface SignalCallback {
    fun onNewSignal(signal: Signal)
    fun onError(message: String)
}
