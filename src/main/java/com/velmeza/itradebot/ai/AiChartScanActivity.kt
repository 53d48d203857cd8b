/*
 * Screen where the user picks a chart image from the gallery or takes one with the camera, then
 * spends a scan to have it analysed. Both image launchers feed handleImageUri, which shows a
 * preview and builds a downscaled JPEG as base64 on the IO dispatcher. Until that finishes,
 * selectedBase64 is null and the scan button is disabled. startScan reads that string, asks
 * ScanManager whether a scan is allowed, sends the image to ClaudeVisionApi.scanChart, consumes a
 * scan only after a result returns, and then opens AiResultActivity. The scan counter header is
 * rebuilt in onCreate, in onResume and after each successful scan.
 */
package com.velmeza.itradebot.ai

import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.ImageDecoder
import android.net.Uri
import android.os.Bundle
import android.util.Base64
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.lifecycleScope
import com.velmeza.itradebot.R
import java.io.ByteArrayOutputStream
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * AiChartScanActivity.kt
 *
 * Lets the user select/capture a chart image,
 * enforces scan limits, and sends it to ClaudeVisionApi.
 */
class AiChartScanActivity : AppCompatActivity() {

    // ── Constants ─────────────────────────────────────────────────────
    companion object {
        /**
         * Request code that onRequestPermissionsResult checks, so it only acts on replies to this
         * screen's camera permission request.
         */
        private const val CAMERA_PERMISSION_REQUEST = 1001
        /**
         * Upper bound in pixels for the longer image side after resizeBitmap. For example, a
         * 1200x800 image becomes 600x400.
         */
        private const val IMAGE_MAX_PX       = 600   // resize before upload
    }

    // ── ScanManager ───────────────────────────────────────────────────
    private lateinit var scanManager: ScanManager

    // ── Views ─────────────────────────────────────────────────────────
    private lateinit var tvFreeScansLabel  : TextView
    private lateinit var tvFreeScansCount  : TextView
    private lateinit var imgPreview        : ImageView
    private lateinit var layoutPlaceholder : LinearLayout
    private lateinit var btnCamera         : LinearLayout
    private lateinit var btnGallery        : LinearLayout
    private lateinit var btnScan           : LinearLayout
    private lateinit var tvScanBtnLabel    : TextView
    private lateinit var loadingOverlay    : View
    private lateinit var progressBar       : ProgressBar
    private lateinit var tvLoading         : TextView

    // ── State ─────────────────────────────────────────────────────────
    private var selectedBase64: String? = null
    /**
     * Content URI of the temp file given to the camera app. The TakePicture callback reports only
     * a success flag, so it reads the image back from this field.
     */
    private var tempPhotoUri: Uri? = null

    // ── ActivityResult launchers ───────────────────────────────────────
    private val cameraLauncher: ActivityResultLauncher<Uri> = registerForActivityResult(
        ActivityResultContracts.TakePicture()
    ) { success ->
        if (success) tempPhotoUri?.let { handleImageUri(it) }
    }

    /**
     * The photo picker is limited to images with ImageOnly. A cancelled pick returns a null uri,
     * which is ignored.
     */
    private val galleryLauncher: ActivityResultLauncher<PickVisualMediaRequest> = registerForActivityResult(
        ActivityResultContracts.PickVisualMedia()
    ) { uri: Uri? ->
        uri?.let { handleImageUri(it) }
    }

    // ── Lifecycle ─────────────────────────────────────────────────────
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ai_chart_scan)
        // Created before the click listeners are wired, so the scan button's handler in startScan
        // always finds it initialised.
        scanManager = ScanManager(this)
        // Must run before setupClickListeners and refreshScanCounter, because both touch lateinit
        // views. Touching them earlier throws UninitializedPropertyAccessException.
        bindViews()
        setupClickListeners()
        refreshScanCounter()
    }

    override fun onResume() {
        super.onResume()
        // Re-reads the counts whenever the screen returns, for example from the subscription or
        // result screen, so the header shows purchases or used scans.
        refreshScanCounter()
    }

    // ── Bind views ────────────────────────────────────────────────────
    private fun bindViews() {
        tvFreeScansLabel  = findViewById(R.id.tvFreeScansLabel)
        tvFreeScansCount  = findViewById(R.id.tvFreeScansCount)
        imgPreview        = findViewById(R.id.imgChartPreview)
        layoutPlaceholder = findViewById(R.id.layoutImagePlaceholder)
        btnCamera         = findViewById(R.id.btnTakePhoto)
        btnGallery        = findViewById(R.id.btnChooseGallery)
        btnScan           = findViewById(R.id.btnScanChart)
        tvScanBtnLabel    = findViewById(R.id.tvScanBtnLabel)
        loadingOverlay    = findViewById(R.id.loadingOverlay)
        progressBar       = findViewById(R.id.progressBarScan)
        tvLoading         = findViewById(R.id.tvLoadingMessage)
    }

    private fun setupClickListeners() {
        btnCamera.setOnClickListener { checkCameraPermissionAndLaunch() }
        btnGallery.setOnClickListener { launchGallery() }
        btnScan.setOnClickListener { startScan() }
        findViewById<View>(R.id.btnBack).setOnClickListener { finish() }
        findViewById<View>(R.id.btnHistory).setOnClickListener {
            startActivity(Intent(this, AiHistoryActivity::class.java))
        }
    }

    // ── Camera ────────────────────────────────────────────────────────
    private fun checkCameraPermissionAndLaunch() {
        // There are three cases. If permission is already granted, the camera opens at once. If a
        // rationale is due, a toast explains the need before asking. Otherwise the app asks
        // directly. The answer arrives in onRequestPermissionsResult.
        when {
            ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED -> launchCamera()
            ActivityCompat.shouldShowRequestPermissionRationale(
                this, android.Manifest.permission.CAMERA) -> {
                Toast.makeText(this, "Camera permission needed to take chart photos.", Toast.LENGTH_LONG).show()
                ActivityCompat.requestPermissions(this, arrayOf(android.Manifest.permission.CAMERA), CAMERA_PERMISSION_REQUEST)
            }
            else -> ActivityCompat.requestPermissions(
                this, arrayOf(android.Manifest.permission.CAMERA), CAMERA_PERMISSION_REQUEST)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == CAMERA_PERMISSION_REQUEST) {
            // An empty grantResults array, which happens when the request is interrupted, is
            // treated the same as a denial.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                launchCamera()
            } else {
                toast("Camera denied. Use Gallery instead.")
            }
        }
    }

    private fun launchCamera() {
        try {
            // The camera app writes the full-size photo into this cache file, which gets a random
            // name suffix.
            val photoFile = File.createTempFile("ai_chart_", ".jpg", cacheDir)
            // The authority string must match a FileProvider declared as package name plus
            // ".provider". Any exception from building the URI or launching is caught below and
            // shown as a toast.
            val uri = FileProvider.getUriForFile(
                this, "${packageName}.provider", photoFile)
            tempPhotoUri = uri
            cameraLauncher.launch(uri)
        } catch (e: Exception) {
            toast("Could not open camera: ${e.message}")
        }
    }

    // ── Gallery ───────────────────────────────────────────────────────
    private fun launchGallery() {
        galleryLauncher.launch(
            PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)
        )
    }

    // ── Handle selected image ─────────────────────────────────────────
    private fun handleImageUri(uri: Uri) {
        // Clearing the old encoding and disabling the button first stops a tap during decoding
        // from sending the previous image.
        selectedBase64 = null
        setScanButtonReady(false)
        // Show preview immediately
        layoutPlaceholder.visibility = View.GONE
        imgPreview.visibility        = View.VISIBLE
        // The preview loads straight from the URI, so it appears before the slower decode and
        // encode finishes.
        imgPreview.setImageURI(uri)

        // Convert to base64 in background
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                // ImageDecoder is used on API 28 and above. Older devices fall back to the
                // deprecated MediaStore getBitmap.
                val bitmap = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                    val src = ImageDecoder.createSource(contentResolver, uri)
                    ImageDecoder.decodeBitmap(src)
                } else {
                    @Suppress("DEPRECATION")
                    android.provider.MediaStore.Images.Media.getBitmap(contentResolver, uri)
                }

                // Resize to keep payload small
                val resized = resizeBitmap(bitmap, IMAGE_MAX_PX)
                val outStream = ByteArrayOutputStream()
                // JPEG quality 80 on the downscaled bitmap keeps the base64 payload small.
                resized.compress(Bitmap.CompressFormat.JPEG, 80, outStream)
                // NO_WRAP yields one continuous string with no line breaks.
                selectedBase64 = Base64.encodeToString(outStream.toByteArray(), Base64.NO_WRAP)

                // View changes must happen on the main thread. The button is enabled only here,
                // after selectedBase64 has been assigned.
                withContext(Dispatchers.Main) {
                    setScanButtonReady(true)
                }
            } catch (e: Exception) {
                // On failure the preview still shows the image, but selectedBase64 stays null and
                // the scan button stays disabled.
                withContext(Dispatchers.Main) {
                    toast("Failed to load image: ${e.message}")
                }
            }
        }
    }

    private fun resizeBitmap(src: Bitmap, maxPx: Int): Bitmap {
        val w = src.width; val h = src.height
        // Images already within the bound are returned unchanged, so nothing is ever upscaled.
        if (w <= maxPx && h <= maxPx) return src
        // The longer side is set to maxPx and the shorter side keeps the aspect ratio, computed in
        // float and then truncated. For example, 800x1600 with maxPx 600 gives 800*600/1600 = 300,
        // so the result is 300x600.
        return if (w >= h) Bitmap.createScaledBitmap(src, maxPx, (h.toFloat() * maxPx / w).toInt(), true)
        else Bitmap.createScaledBitmap(src, (w.toFloat() * maxPx / h).toInt(), maxPx, true)
    }

    private fun setScanButtonReady(ready: Boolean) {
        // The button is dimmed and disabled together, and the label text is swapped to match.
        btnScan.alpha   = if (ready) 1.0f else 0.4f
        btnScan.isEnabled = ready
        tvScanBtnLabel.text = if (ready) "⬡  SCAN CHART" else "⬡  SELECT A CHART FIRST"
    }

    // ── Run scan ──────────────────────────────────────────────────────
    private fun startScan() {
        // The elvis operator with run returns from startScan early when no encoded image exists
        // yet, so no coroutine is launched.
        val b64 = selectedBase64 ?: run { toast("Please select a chart image first"); return }
        lifecycleScope.launch {
            // Permission is checked again inside the coroutine on every tap, so the counts are
            // never cached from an earlier screen state.
            val permission = scanManager.canScan()

            when (permission) {
                // The paywall opens instead of scanning. Nothing is sent and no scan is consumed.
                ScanPermission.REQUIRES_SUBSCRIPTION -> {
                    // Off-ramp to subscription paywall
                    startActivity(Intent(this@AiChartScanActivity, AiSubscriptionActivity::class.java))
                    return@launch
                }
                else -> {
                    // Every permission value other than REQUIRES_SUBSCRIPTION goes on to the API
                    // call.
                    showLoading(true, "Analysing chart with AI…")
                    try {
                        // If scanChart throws, control jumps to the catch block, so consumeScan
                        // and the navigation are skipped.
                        val result = ClaudeVisionApi.scanChart(b64)
                        // The same permission value that canScan returned is passed back to
                        // consumeScan.
                        scanManager.consumeScan(permission)   // mark used only on success
                        refreshScanCounter()

                        // Navigate to result screen
                        startActivity(
                            Intent(this@AiChartScanActivity, AiResultActivity::class.java)
                                .putExtra(AiResultActivity.EXTRA_RESULT, result)
                                .putExtra(AiResultActivity.EXTRA_SAVE_TO_DB, true)
                        )
                    } catch (e: Exception) {
                        toast("Scan failed: ${e.message}")
                    } finally {
                        // The finally block hides the overlay after success, after failure and on
                        // coroutine cancellation alike.
                        showLoading(false)
                    }
                }
            }
        }
    }

    // ── Counter UI ────────────────────────────────────────────────────
    private fun refreshScanCounter() {
        // A fresh ScanManager is built on each refresh, and the tier and subscription state are
        // read from it.
        val sm = ScanManager(this)
        val tier = sm.getCurrentTier()
        val subscribed = sm.isSubscribed()
        // Branch order matters here. Subscription is checked first, so a subscribed user sees
        // UNLIMITED even when getCurrentTier returns STARTER.
        when {
            subscribed -> {
                // Premium subscriber — unlimited
                tvFreeScansLabel.text = "✦ AI SCAN LICENCE  •  PREMIUM"
                tvFreeScansCount.text = "UNLIMITED"
                tvFreeScansCount.setTextColor(getColor(R.color.ai_accent_cyan))
            }
            tier == ScanTier.STARTER -> {
                // Starter subscriber
                val left = sm.getStarterScansLeft()
                tvFreeScansLabel.text = "AI SCAN LICENCE  •  STARTER"
                tvFreeScansCount.text = "$left scans left"
                tvFreeScansCount.setTextColor(getColor(R.color.ai_ranging))
            }
            else -> {
                // Free tier
                val remaining = sm.getRemainingFreeScans()
                // The label switches on remaining. For example, 1 gives "FREE SCANS REMAINING"
                // with "1 / 2", while 0 gives "FREE SCANS USED UP".
                tvFreeScansLabel.text = if (remaining > 0) "FREE SCANS REMAINING" else "FREE SCANS USED UP"
                tvFreeScansCount.text = "$remaining / 2"
                tvFreeScansCount.setTextColor(
                    if (remaining > 0) getColor(R.color.ai_accent_cyan)
                    else getColor(R.color.ai_bearish)
                )
                // When no free scans remain, the count text is replaced by "UPGRADE →" and that
                // view becomes a tap target for the subscription screen.
                if (remaining <= 0) {
                    tvFreeScansCount.text = "UPGRADE →"
                    tvFreeScansCount.setOnClickListener {
                        startActivity(Intent(this, AiSubscriptionActivity::class.java))
                    }
                }
            }
        }
    }

    // ── Loading state ─────────────────────────────────────────────────
    private fun showLoading(show: Boolean, msg: String = "") {
        // msg defaults to empty, so hiding the overlay also clears the loading text.
        loadingOverlay.visibility = if (show) View.VISIBLE else View.GONE
        tvLoading.text = msg
    }

    /**
     * All user messages on this screen use LENGTH_LONG toasts.
     */
    private fun toast(msg: String) =
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show()
}
