package com.velmeza.itradebot.ai

/**
 * The allowance a scan is charged to; REQUIRES_SUBSCRIPTION means none is left.
 */
enum class ScanPermission {
    PREMIUM,
    STARTER,
    FREE,
    REQUIRES_SUBSCRIPTION
}
