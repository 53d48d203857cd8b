package com.velmeza.itradebot.utils

/**
 * Outcome of a WebViewTrader or OverlayTrader session: the broker login, then each trade.
 */
interface WebViewTraderCallback {
    fun onLoginSuccess()
    fun onLoginFailure(errorMessage: String)
    fun onTradeSuccess(message: String)
    fun onTradeFailure(errorMessage: String)
}
