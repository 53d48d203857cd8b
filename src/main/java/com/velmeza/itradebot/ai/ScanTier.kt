/*
 * Defines three scan tiers whose ordinals run from 0 for FREE to 2 for PREMIUM.
 */
package com.velmeza.itradebot.ai

enum class ScanTier {
    FREE,
    STARTER,
    PREMIUM
}
