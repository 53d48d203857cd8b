/*
 * Enum listing four connection states: disconnected, connected, authenticated, error.
 */
package com.velmeza.itradebot.socket

enum class ConnectionState { DISCONNECTED, CONNECTED, AUTHENTICATED, ERROR }
