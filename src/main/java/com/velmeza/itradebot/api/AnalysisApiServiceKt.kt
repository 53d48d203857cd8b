/*
 * Adds read-only helpers for Analysis and SubscriptionPackage. JvmName makes Java callers reach
 * them through the class AnalysisApiServiceKt.
 */
@file:JvmName("AnalysisApiServiceKt")

package com.velmeza.itradebot.api

/**
 * Extension functions for Analysis
 */
fun Analysis.isBullish(): Boolean = bias.equals("Bullish", ignoreCase = true)
fun Analysis.isBearish(): Boolean = bias.equals("Bearish", ignoreCase = true)
/**
 * The bias checks ignore case, so a bias matching none of the three words makes all three return
 * false.
 */
fun Analysis.isRange(): Boolean = bias.equals("Range", ignoreCase = true)
/**
 * A probability of 72 yields "72%".
 */
fun Analysis.getProbabilityText(): String = "$probability%"

/**
 * Extension functions for SubscriptionPackage
 */
fun SubscriptionPackage.getFormattedPrice(): String = "R${"%.2f".format(price)}"
