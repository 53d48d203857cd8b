/*
 * Gates entry to the app behind a license key, using LicenseValidator for the checks and storage.
 * On creation, a license that is already valid skips straight to a summary with a continue button;
 * otherwise the activate button is wired to validation. Validation runs on one background thread
 * and posts its result back to the UI thread. A valid key is saved and leads into the same summary
 * and continue path, while an invalid key or an exception re-enables the form. The back button
 * leaves normally only when licensed, and the executor is shut down when the activity is
 * destroyed.
 */
package com.velmeza.itradebot.services

import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.velmeza.itradebot.MainActivity
import com.velmeza.itradebot.R
import com.velmeza.itradebot.utils.LicenseValidator
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class LicenseActivity : AppCompatActivity() {

    private val tag = "LicenseActivity"
    private lateinit var licenseValidator: LicenseValidator
    private lateinit var licenseKeyInput: EditText
    private lateinit var activateButton: Button
    private lateinit var statusTextView: TextView
    private lateinit var infoTextView: TextView
    private lateinit var progressBar: ProgressBar
    /**
     * A single worker thread means activation requests run one at a time, off the main thread.
     */
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_license)

        // 初始化授权验证器
        licenseValidator = LicenseValidator(this)

        // 初始化UI组件
        licenseKeyInput = findViewById(R.id.license_key_input)
        activateButton = findViewById(R.id.activate_button)
        statusTextView = findViewById(R.id.status_text)
        infoTextView = findViewById(R.id.info_text)
        progressBar = findViewById(R.id.progress_bar)

        // 隐藏进度条
        progressBar.visibility = View.GONE

        // 设置信息文本
        setupInfoText()

        // 检查当前授权状态
        if (licenseValidator.isLicenseValid()) {
            // 如果授权有效，显示授权信息并启用直接进入按钮
            showLicenseInfo()
            setupContinueButton()
        } else {
            // 否则显示激活表单
            activateButton.setOnClickListener {
                validateAndActivateLicense()
            }
        }
    }

    private fun setupInfoText() {
        val helpText = getString(R.string.license_help_text)
        val spannableString = SpannableString(helpText)

        // 设置"联系我们"点击事件
        val clickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                showLicenseInfoDialog()
            }
        }

        // 获取"联系我们"文本的位置
        val contactStart = helpText.indexOf(getString(R.string.contact_support))

        // 应用点击事件
        spannableString.setSpan(
            clickableSpan,
            contactStart,
            helpText.length, // 整个联系提示
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        infoTextView.text = spannableString
        // Without LinkMovementMethod, taps on the text would not reach the ClickableSpan's
        // onClick.
        infoTextView.movementMethod = LinkMovementMethod.getInstance()
    }

    private fun showLicenseInfoDialog() {
        AlertDialog.Builder(this)
            .setTitle(getString(R.string.get_license_title))
            .setMessage(getString(R.string.get_license_message))
            .setPositiveButton("OK") { dialog, _ ->
                dialog.dismiss()
            }
            .show()
    }

    private fun validateAndActivateLicense() {
        // Trimming makes whitespace-only input count as empty, so it is rejected with a toast
        // before any background work starts.
        val licenseKey = licenseKeyInput.text.toString().trim()

        if (licenseKey.isEmpty()) {
            Toast.makeText(this, R.string.enter_license, Toast.LENGTH_SHORT).show()
            return
        }

        // 禁用按钮并显示进度条
        activateButton.isEnabled = false
        progressBar.visibility = View.VISIBLE
        statusTextView.text = getString(R.string.validating_license)

        // 在后台验证授权
        executor.execute {
            try {
                // This call runs on the executor thread, so every view update afterwards is
                // wrapped in runOnUiThread, because views may only be changed on the main thread.
                val isValid = licenseValidator.validateLicense(licenseKey)

                runOnUiThread {
                    if (isValid) {
                        // 保存授权码
                        licenseValidator.saveLicense(licenseKey)

                        // 显示成功消息
                        Toast.makeText(
                            this,
                            R.string.license_activated,
                            Toast.LENGTH_SHORT
                        ).show()

                        statusTextView.text = getString(R.string.license_activated_success)
                        progressBar.visibility = View.GONE

                        // 显示授权信息
                        showLicenseInfo()

                        // 如果已激活，启用继续按钮
                        setupContinueButton()
                    } else {
                        statusTextView.text = getString(R.string.license_invalid)
                        Toast.makeText(this, R.string.license_invalid, Toast.LENGTH_SHORT).show()

                        // 启用按钮
                        activateButton.isEnabled = true
                        progressBar.visibility = View.GONE
                    }
                }
            } catch (e: Exception) {
                // Any exception from validation ends here; its message, which may be null, is put
                // into the formatted error text.
                Log.e(tag, "Error validating license", e)

                runOnUiThread {
                    statusTextView.text = getString(R.string.license_validation_error, e.message)
                    activateButton.isEnabled = true
                    progressBar.visibility = View.GONE
                }
            }
        }
    }

    private fun showLicenseInfo() {
        // 隐藏输入框和激活按钮
        licenseKeyInput.visibility = View.GONE
        activateButton.visibility = View.GONE

        // 获取授权信息
        val licenseKey = licenseValidator.getLicenseKey() ?: "Unknown"
        val expiryDate = licenseValidator.getLicenseExpiryDate()
        val productName = licenseValidator.getProductName()

        // 格式化过期日期
        val dateText = if (expiryDate > 0) {
            val dateFormat = SimpleDateFormat("MMMM dd, yyyy", Locale.getDefault())
            getString(R.string.valid_until, dateFormat.format(Date(expiryDate)))
        } else {
            getString(R.string.no_expiration_date)
        }

        // 仅显示部分授权码
        val maskedKey = if (licenseKey.length > 8) {
            val prefix = licenseKey.substring(0, 4)
            val suffix = licenseKey.substring(licenseKey.length - 4)
            "$prefix-****-$suffix"
        } else {
            licenseKey
        }

        // 显示授权信息
        statusTextView.text = getString(
            R.string.license_info_format,
            productName,
            maskedKey,
            dateText
        )
    }

    private fun setupContinueButton() {
        // The continue button is looked up here and only becomes visible once a license is
        // confirmed, either at startup or after activation.
        val continueButton = findViewById<Button>(R.id.continue_button)
        continueButton.visibility = View.VISIBLE
        continueButton.text = getString(R.string.continue_to_app)

        continueButton.setOnClickListener {
            // 跳转到主活动
            navigateToNextScreen()
        }
    }

    private fun navigateToNextScreen() {
        val intent = Intent(this, MainActivity::class.java)
        startActivity(intent)
        // Finishing this activity removes it from the back stack, so pressing back in MainActivity
        // does not return to the license screen.
        finish()
    }

    override fun onBackPressed() {
        // Without a valid license, back opens a confirmation dialog: yes calls finishAffinity to
        // close this activity and the ones beneath it in the task, and no only dismisses the
        // dialog.
        if (licenseValidator.isLicenseValid()) {
            super.onBackPressed()
        } else {
            // 如果未授权，显示确认退出对话框
            AlertDialog.Builder(this)
                .setTitle(getString(R.string.exit_app_title))
                .setMessage(getString(R.string.exit_app_message))
                .setPositiveButton(getString(R.string.yes)) { _, _ ->
                    finishAffinity() // 关闭整个应用
                }
                .setNegativeButton(getString(R.string.no), null)
                .show()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // shutdown stops the executor from accepting new tasks; a task that was already submitted
        // still runs.
        executor.shutdown()
    }
}
