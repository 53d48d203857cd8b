/*
 * Sends one chart image with a fixed instruction to a hosted vision model and turns the model's
 * JSON answer into a ScanResult. scanChart builds the request body with org.json and posts it
 * through one shared OkHttp client on the IO dispatcher. It then takes the text of the first
 * content block, cuts out the span from the first '{' to the last '}' and maps the keys to fields.
 * A non-2xx status, a missing trend or confidence, or text with no braces (the substring call
 * throws) ends in an exception, never a partial result.
 */
package com.velmeza.itradebot.ai

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * Reads a chart image with Anthropic's messages API and returns the reading as a ScanResult.
 */
object ClaudeVisionApi {

    private const val API_URL = "https://api.anthropic.com/v1/messages"
    private const val API_KEY = "YOUR_API_KEY"
    private const val API_VERSION = "2023-06-01"
    private const val MODEL = "claude-sonnet-4-20250514"
    /**
     * Caps the reply length; a reply cut off by this cap may leave the object incomplete, and
     * scanChart then throws.
     */
    private const val MAX_TOKENS = 1024

    /**
     * The keys named here are the ones scanChart maps at the end, so renaming one means changing
     * that mapping too. Only trend and confidence are read strictly, so the model leaving out any
     * other key still yields a result.
     */
    private const val PROMPT = "You are a trading chart analyst. Read this candlestick chart and reply with only " +
        "a JSON object, no other text, with these keys: " +
        "\"trend\" (\"BULLISH\", \"BEARISH\" or \"RANGING\"), " +
        "\"confidence\" (integer 0-100), " +
        "\"patterns\" (array of candlestick pattern names seen, e.g. \"Hammer\", \"Doji\", \"Bullish Engulfing\"), " +
        "\"support\" and \"resistance\" (price levels as strings, or null), " +
        "\"bias\" (one short sentence on the market bias), " +
        "\"timeframe\" (the chart timeframe, e.g. \"H1\", or \"\" if unknown), " +
        "\"entry\", \"stopLoss\", \"takeProfit\", \"rrRatio\" and \"strategy\" (a suggested trade setup as strings, or null)."

    // A vision reply can take longer than OkHttp's 10 s default read timeout.
    private val client = OkHttpClient.Builder().readTimeout(60, TimeUnit.SECONDS).build()

    /** Sends the Base64 JPEG and parses the model's JSON reply; throws on any failure. */
    suspend fun scanChart(base64Jpeg: String): ScanResult = withContext(Dispatchers.IO) {
        // The caller's string goes into the base64 source as it is, labelled as JPEG; nothing here
        // encodes, checks or resizes the image.
        val image = JSONObject()
            .put("type", "image")
            .put("source", JSONObject()
                .put("type", "base64")
                .put("media_type", "image/jpeg")
                .put("data", base64Jpeg))
        val text = JSONObject().put("type", "text").put("text", PROMPT)
        val body = JSONObject()
            .put("model", MODEL)
            .put("max_tokens", MAX_TOKENS)
            .put("messages", JSONArray().put(JSONObject()
                .put("role", "user")
                .put("content", JSONArray().put(image).put(text))))
        val request = Request.Builder()
            .url(API_URL)
            .header("x-api-key", API_KEY)
            .header("anthropic-version", API_VERSION)
            .post(body.toString().toRequestBody("application/json".toMediaType()))
            .build()

        // use closes the response even when the status check below throws.
        val reply = client.newCall(request).execute().use { response ->
            val raw = response.body?.string().orEmpty()
            // The raw body is kept in the message so the service's own error text reaches the
            // caller.
            if (!response.isSuccessful) throw IOException("AI service error ${response.code}: $raw")
            // Only the first content block's text is read. A reply with no content array, or with
            // a first block that has no text, throws here.
            JSONObject(raw).getJSONArray("content").getJSONObject(0).getString("text")
        }
        // The model may wrap the object in prose or a code fence; only the object is read.
        val json = JSONObject(reply.substring(reply.indexOf('{'), reply.lastIndexOf('}') + 1))
        // getString and getInt throw when trend or confidence is missing. patterns falls back to
        // an empty list, bias and timeframe to empty text, and the optText fields to null.
        ScanResult(
            trend = json.getString("trend"),
            confidence = json.getInt("confidence"),
            patterns = json.optJSONArray("patterns")?.let { a -> List(a.length()) { a.getString(it) } } ?: emptyList(),
            support = json.optText("support"),
            resistance = json.optText("resistance"),
            bias = json.optString("bias"),
            timeframe = json.optString("timeframe"),
            entry = json.optText("entry"),
            stopLoss = json.optText("stopLoss"),
            takeProfit = json.optText("takeProfit"),
            rrRatio = json.optText("rrRatio"),
            strategy = json.optText("strategy")
        )
    }

    /** The value as text, or null when the key is missing or JSON null. */
    private fun JSONObject.optText(key: String): String? = if (isNull(key)) null else get(key).toString()
}
