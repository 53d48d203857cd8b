/*
 * Shows one chart image, loaded from a URL, full screen with pinch zoom and pan. onCreate takes
 * the URL from the saved state first and otherwise from the "chart_url" intent extra; if there is
 * none, it shows a toast and closes. initializeViews then configures the toolbar and the PhotoView
 * scale limits. loadChart downloads the image with Glide into a custom target. The target's
 * callbacks swap the progress bar and the image through showLoading. onSaveInstanceState stores
 * the URL so a recreated activity reloads the same chart.
 */
package com.velmeza.itradebot

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.github.chrisbanes.photoview.PhotoView
import com.google.android.material.appbar.MaterialToolbar

/**
 * ChartFullscreenActivity - Fullscreen chart viewer with zoom/pan functionality
 */
class ChartFullscreenActivity : AppCompatActivity() {
    
    private lateinit var ivChartFullscreen: PhotoView
    private lateinit var progressBar: ProgressBar
    private lateinit var toolbar: MaterialToolbar
    
    /**
     * Kept as a field so onSaveInstanceState can write it back and a recreated activity can reload
     * it.
     */
    private var chartUrl: String? = null
    
    companion object {
        private const val KEY_CHART_URL = "chart_url"
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chart_fullscreen)
        
        // Restore state if activity was recreated
        chartUrl = savedInstanceState?.getString(KEY_CHART_URL)
            ?: intent.getStringExtra("chart_url")
        
        // This returns before initializeViews, so the lateinit views are never touched when no URL
        // is given.
        if (chartUrl.isNullOrEmpty()) {
            Toast.makeText(this, "No chart URL provided", Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        
        initializeViews()
        loadChart()
    }
    
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(KEY_CHART_URL, chartUrl)
    }
    
    private fun initializeViews() {
        ivChartFullscreen = findViewById(R.id.ivChartFullscreen)
        progressBar = findViewById(R.id.progressBar)
        toolbar = findViewById(R.id.toolbar)
        
        // Setup toolbar
        toolbar.setNavigationOnClickListener {
            finish()
        }
        toolbar.title = "Chart Analysis"
        
        // Setup PhotoView zoom configuration
        ivChartFullscreen.apply {
            maximumScale = 5f  // 5x zoom
            mediumScale = 2.5f // 2.5x zoom
            minimumScale = 1f  // No zoom out
            scaleType = ImageView.ScaleType.FIT_CENTER
        }
    }
    
    private fun loadChart() {
        showLoading(true)
        
        // Glide.with(this) ties the request to this activity's lifecycle, so the request is
        // cancelled when the activity is destroyed. DiskCacheStrategy.ALL caches both the original
        // download and the decoded result.
        Glide.with(this)
            .load(chartUrl)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .error(R.drawable.ic_chart_error)
            .into(object : CustomTarget<Drawable>() {
                override fun onResourceReady(
                    resource: Drawable,
                    transition: Transition<in Drawable>?
                ) {
                    showLoading(false)
                    ivChartFullscreen.setImageDrawable(resource)
                }
                
                // Glide calls this when it clears the target; it only hides the spinner and leaves
                // the image view as it is.
                override fun onLoadCleared(placeholder: Drawable?) {
                    showLoading(false)
                }
                
                override fun onLoadFailed(errorDrawable: Drawable?) {
                    showLoading(false)
                    Toast.makeText(
                        this@ChartFullscreenActivity,
                        "Failed to load chart",
                        Toast.LENGTH_SHORT
                    ).show()
                    errorDrawable?.let {
                        ivChartFullscreen.setImageDrawable(it)
                    }
                }
            })
    }
    
    /**
     * The spinner and the chart are never visible together, because the image is set to GONE while
     * loading.
     */
    private fun showLoading(show: Boolean) {
        progressBar.visibility = if (show) View.VISIBLE else View.GONE
        ivChartFullscreen.visibility = if (show) View.GONE else View.VISIBLE
    }
}
