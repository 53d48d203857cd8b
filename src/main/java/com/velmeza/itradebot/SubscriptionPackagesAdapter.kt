/*
 * Binds each SubscriptionPackage in a fixed list to a row showing its name, a rand price, its
 * duration and optional savings text. Packages longer than 30 days also get a per-month price, and
 * recommended ones get a badge. The list comes in through the constructor and never changes here.
 * A tap on the subscribe button passes the bound package to onPackageSelected, leaving the
 * purchase flow to the caller.
 */
package com.velmeza.itradebot

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.velmeza.itradebot.api.SubscriptionPackage

/**
 * RecyclerView adapter for displaying subscription packages
 */
class SubscriptionPackagesAdapter(
    private val packages: List<SubscriptionPackage>,
    private val onPackageSelected: (SubscriptionPackage) -> Unit
) : RecyclerView.Adapter<SubscriptionPackagesAdapter.PackageViewHolder>() {

    /**
     * Child views are public vals so onBindViewHolder can fill them directly.
     */
    inner class PackageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvPackageName: TextView = itemView.findViewById(R.id.tvPackageName)
        val tvPackagePrice: TextView = itemView.findViewById(R.id.tvPackagePrice)
        val tvPackageDuration: TextView = itemView.findViewById(R.id.tvPackageDuration)
        val tvPackageSavings: TextView = itemView.findViewById(R.id.tvPackageSavings)
        val tvMonthlyEquivalent: TextView = itemView.findViewById(R.id.tvMonthlyEquivalent)
        val popularBadgeContainer: View = itemView.findViewById(R.id.popularBadgeContainer)
        val btnSubscribe: Button = itemView.findViewById(R.id.btnSubscribe)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PackageViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_subscription_package, parent, false)
        return PackageViewHolder(view)
    }

    override fun onBindViewHolder(holder: PackageViewHolder, position: Int) {
        val pkg = packages[position]

        holder.tvPackageName.text = pkg.name
        // Rounded to a whole number, so 299.5 shows as "R300".
        holder.tvPackagePrice.text = "R${String.format("%.0f", pkg.price)}"
        holder.tvPackageDuration.text = "${pkg.durationDays} days access"

        // Show/hide savings
        if (!pkg.savings.isNullOrEmpty()) {
            // Shown or hidden on every bind, because recycled rows keep their last visibility.
            holder.tvPackageSavings.text = pkg.savings
            holder.tvPackageSavings.visibility = View.VISIBLE
        } else {
            holder.tvPackageSavings.visibility = View.GONE
        }

        // Calculate and show monthly equivalent for longer packages
        if (pkg.durationDays > 30) {
            // Divides by a double so partial months count. For example, 600 over 90 days gives 600
            // / 3.0 = "R200.00/month", and 45 days counts as 1.5 months.
            val monthlyEquivalent = pkg.price / (pkg.durationDays / 30.0)
            holder.tvMonthlyEquivalent.text = "R${String.format("%.2f", monthlyEquivalent)}/month"
            holder.tvMonthlyEquivalent.visibility = View.VISIBLE
        } else {
            // Packages of 30 days or fewer show no monthly figure.
            holder.tvMonthlyEquivalent.visibility = View.GONE
        }

        // Show popular badge container if package is popular
        holder.popularBadgeContainer.visibility = if (pkg.recommended) View.VISIBLE else View.GONE

        // Handle subscribe button click
        holder.btnSubscribe.setOnClickListener {
            // Set again on each bind so a recycled button reports the package now shown, not the
            // one it was first bound to.
            onPackageSelected(pkg)
        }
    }

    override fun getItemCount(): Int = packages.size
}
