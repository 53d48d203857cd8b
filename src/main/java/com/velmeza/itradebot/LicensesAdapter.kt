/*
 * Shows a list of license records in a RecyclerView, one card per record with product name, masked
 * key, expiry date, status badge, type chip, optional subscription chip and action buttons. The
 * caller replaces the whole list through submitList, which rebinds every visible row. For each
 * row, onBindViewHolder reads the record at that position, fills the card from its fields and
 * wires the three buttons to callbacks supplied by the caller. The adapter keeps no state besides
 * the current list and performs no license actions itself.
 */
package com.velmeza.itradebot

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.google.android.material.chip.Chip
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Each callback receives the license of the row whose button was tapped, so the caller handles
 * activation, refresh and deletion.
 */
class LicensesAdapter(
    private val onActivateClick: (LicenseInfo) -> Unit,
    private val onRefreshClick: (LicenseInfo) -> Unit,
    private val onDeleteClick: (LicenseInfo) -> Unit
) : RecyclerView.Adapter<LicensesAdapter.LicenseViewHolder>() {

    /**
     * Empty until submitList runs, so getItemCount returns 0 at first; the list is swapped as a
     * whole, never changed in place.
     */
    private var licenses = listOf<LicenseInfo>()

    /**
     * Child views are looked up once per inflated row, and every later bind of that holder reuses
     * them.
     */
    class LicenseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val productName: TextView = itemView.findViewById(R.id.product_name)
        val licenseKey: TextView = itemView.findViewById(R.id.license_key)
        val expiryDate: TextView = itemView.findViewById(R.id.expiry_date)
        val status: TextView = itemView.findViewById(R.id.status)
        val licenseTypeChip: Chip = itemView.findViewById(R.id.license_type_chip)
        val subscriptionStatusChip: Chip = itemView.findViewById(R.id.subscription_status_chip)
        val activateButton: MaterialButton = itemView.findViewById(R.id.activate_button)
        val refreshButton: MaterialButton = itemView.findViewById(R.id.refresh_button)
        val deleteButton: MaterialButton = itemView.findViewById(R.id.delete_button)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LicenseViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself.
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_license, parent, false)
        return LicenseViewHolder(view)
    }

    override fun onBindViewHolder(holder: LicenseViewHolder, position: Int) {
        val license = licenses[position]
        val context = holder.itemView.context

        // Set basic info
        holder.productName.text = license.productName
        holder.licenseKey.text = maskLicenseKey(license.licenseKey)
        
        // Format expiry date using epoch timestamp
        val expiryDate = if (license.expiryDate > 0) {
            SimpleDateFormat("MMM dd, yyyy", Locale.getDefault())
                .format(Date(license.expiryDate))
        } else {
            "No expiration"
        }
        holder.expiryDate.text = expiryDate

        // Set status with proper color
        holder.status.text = if (license.isActive) "Active" else "Inactive"
        // Both branches set the color and the background because holders are recycled, so a row
        // would otherwise keep the previous license's badge.
        if (license.isActive) {
            holder.status.setTextColor(context.getColor(R.color.status_green))
            holder.status.setBackgroundResource(R.drawable.rounded_status_badge)
        } else {
            holder.status.setTextColor(context.getColor(R.color.status_red))
            holder.status.setBackgroundResource(android.R.color.transparent)
        }

        // Set license type chip
        holder.licenseTypeChip.text = if (license.requiresSubscription) "Subscription" else "Perpetual"
        val chipColor = if (license.requiresSubscription) {
            R.color.chip_blue
        } else {
            R.color.chip_green
        }
        holder.licenseTypeChip.setChipBackgroundColorResource(chipColor)

        // Set subscription status chip for subscription licenses
        if (license.requiresSubscription) {
            holder.subscriptionStatusChip.visibility = View.VISIBLE
            if (license.canBeActivated) {
                holder.subscriptionStatusChip.text = "App Sub Active"
                holder.subscriptionStatusChip.setChipBackgroundColorResource(R.color.status_green)
            } else {
                holder.subscriptionStatusChip.text = "Needs App Sub"
                holder.subscriptionStatusChip.setChipBackgroundColorResource(R.color.status_red)
            }
        } else {
            holder.subscriptionStatusChip.visibility = View.GONE
        }

        // Set button states and visibility
        if (!license.isActive) {
            holder.activateButton.visibility = View.VISIBLE
            if (license.canBeActivated) {
                holder.activateButton.text = "Activate"
                holder.activateButton.isEnabled = true
            } else {
                holder.activateButton.text = "Needs Subscription"
                holder.activateButton.isEnabled = true
            }
        } else {
            holder.activateButton.visibility = View.GONE
        }

        // Refresh button is shown only for subscription licenses
        holder.refreshButton.visibility = if (license.requiresSubscription) View.VISIBLE else View.GONE

        // Set click listeners
        holder.activateButton.setOnClickListener { onActivateClick(license) }
        holder.refreshButton.setOnClickListener { onRefreshClick(license) }
        holder.deleteButton.setOnClickListener { onDeleteClick(license) }
    }

    override fun getItemCount(): Int = licenses.size

    @SuppressLint("NotifyDataSetChanged")
    fun submitList(newLicenses: List<LicenseInfo>) {
        licenses = newLicenses
        notifyDataSetChanged()
    }

    /**
     * Keys of 8 characters or fewer are returned unchanged. Longer keys keep only their first and
     * last four characters, and the length of the middle part is hidden, so "ABCD1234EFGH" becomes
     * "ABCD-****-EFGH".
     */
    private fun maskLicenseKey(key: String): String {
        if (key.length <= 8) return key
        val prefix = key.substring(0, 4)
        val suffix = key.substring(key.length - 4)
        return "$prefix-****-$suffix"
    }
}
