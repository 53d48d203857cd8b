/*
 * Lists saved chart scans from a Room flow and lets the user open one, delete one, or clear them
 * all. onCreate binds the lateinit views before the list and click setup, because both use those
 * fields. Observation starts last, and from then on the collector sets the list contents, the
 * empty state, the clear button and the count. Deletes and clears only write to the database. The
 * screen changes when the flow emits the new table contents.
 */
package com.velmeza.itradebot.ai

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.velmeza.itradebot.R

import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

// ── History Activity ───────────────────────────────────────────────────────

class AiHistoryActivity : AppCompatActivity() {

    private lateinit var db:           AiDatabase
    private lateinit var adapter:      AiHistoryAdapter
    private lateinit var recyclerView: RecyclerView
    private lateinit var layoutEmpty:  View
    private lateinit var tvScanCount:  TextView
    private lateinit var btnClearAll:  View
    private lateinit var btnBack:      View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ai_history)

        db = AiDatabase.getInstance(this)

        bindViews()
        setupRecyclerView()
        setupClicks()
        observeScans()
    }

    private fun bindViews() {
        recyclerView = findViewById(R.id.recyclerHistory)
        layoutEmpty  = findViewById(R.id.layoutEmptyHistory)
        tvScanCount  = findViewById(R.id.tvScanCount)
        btnClearAll  = findViewById(R.id.btnClearHistory)
        btnBack      = findViewById(R.id.btnBack)
    }

    private fun setupRecyclerView() {
        // The click lambda reads adapter inside that adapter's own constructor call, which works
        // because clicks only arrive after the assignment finishes.
        adapter = AiHistoryAdapter(
            onItemClick = { entity ->
                // Open the full result screen for this scan
                val result  = adapter.toScanResult(entity)
                val intent  = Intent(this, AiResultActivity::class.java)
                    .putExtra(AiResultActivity.EXTRA_RESULT, result)
                    .putExtra(AiResultActivity.EXTRA_SAVE_TO_DB, false)
                startActivity(intent)
            },
            onDeleteClick = { entity ->
                AlertDialog.Builder(this)
                    .setTitle("Delete Scan?")
                    .setMessage("Remove this scan from history?")
                    .setPositiveButton("Delete") { _, _ ->
                        lifecycleScope.launch {
                            // This coroutine in lifecycleScope is cancelled if the activity is
                            // destroyed first. The adapter is not touched here, and the row
                            // disappears when the observed flow re-emits.
                            db.chartScanDao().deleteScan(entity.id)
                        }
                    }
                    .setNegativeButton("Cancel", null)
                    .show()
                    .getButton(AlertDialog.BUTTON_POSITIVE)
                    ?.setTextColor(getColor(R.color.ai_bearish))
            },
        )

        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter       = adapter
    }

    private fun setupClicks() {
        btnBack.setOnClickListener { finish() }

        btnClearAll.setOnClickListener {
            // getButton comes after show() because the dialog's buttons exist only once it is
            // shown. That is when the positive button gets the bearish tint.
            AlertDialog.Builder(this)
                .setTitle("Clear All History?")
                .setMessage("This will permanently delete all your scan history.")
                .setPositiveButton("Clear All") { _, _ ->
                    lifecycleScope.launch {
                        db.chartScanDao().clearAll()
                    }
                }
                .setNegativeButton("Cancel", null)
                .show()
                .getButton(AlertDialog.BUTTON_POSITIVE)
                ?.setTextColor(getColor(R.color.ai_bearish))
        }
    }

    private fun observeScans() {
        lifecycleScope.launch {
            // The collector lives until the activity is destroyed, so it keeps running while the
            // screen is stopped. collectLatest would drop an unfinished update in favour of a
            // newer list.
            db.chartScanDao().observeAllScans().collectLatest { scans ->
                adapter.submitList(scans)

                // On an empty list the placeholder is shown, and the list and clear button are
                // hidden so there is nothing to clear.
                val isEmpty = scans.isEmpty()
                layoutEmpty.visibility  = if (isEmpty) View.VISIBLE else View.GONE
                recyclerView.visibility = if (isEmpty) View.GONE   else View.VISIBLE
                btnClearAll.visibility  = if (isEmpty) View.GONE   else View.VISIBLE

                // The plural ending is dropped only for exactly one: 1 gives "1 scan saved", and
                // both 0 and 3 get "scans".
                tvScanCount.text = "${scans.size} scan${if (scans.size == 1) "" else "s"} saved"
            }
        }
    }
}
