package com.velmeza.itradebot

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.velmeza.itradebot.databinding.ActivityMessageDetailBinding
import com.velmeza.itradebot.models.MentorMessage

/**
 * Shows one mentor message in full, passed by MentorMessagesActivity as the "MESSAGE" extra. That
 * screen already marks it read on the server.
 */
class MessageDetailActivity : AppCompatActivity() {

    private lateinit var binding: ActivityMessageDetailBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMessageDetailBinding.inflate(layoutInflater)
        setContentView(binding.root)
        supportActionBar?.hide()

        @Suppress("DEPRECATION")
        val message = intent.getSerializableExtra("MESSAGE") as? MentorMessage
        if (message == null) {
            Toast.makeText(this, "Message not found", Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        binding.btnBack.setOnClickListener { finish() }
        // No endpoint deletes a mentor message, so the button is not offered.
        binding.btnDelete.visibility = View.GONE

        binding.tvMentorName.text = message.mentorName
        binding.tvSubject.text = message.subject
        binding.tvTimestamp.text = message.timestamp
        binding.tvMessageContent.text = message.message

        // Same rule as the list's priority icon: only "high" and "urgent" are marked.
        if (message.priority == "high" || message.priority == "urgent") {
            binding.tvPriorityText.text = "${message.priority.uppercase()} PRIORITY"
            binding.priorityBadgeCard.visibility = View.VISIBLE
        }

        val attachmentUrl = message.attachmentUrl
        if (!attachmentUrl.isNullOrEmpty()) {
            binding.attachmentCard.visibility = View.VISIBLE
            binding.attachmentSection.setOnClickListener {
                try {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(attachmentUrl)))
                } catch (e: Exception) {
                    Toast.makeText(this, "No app available to open the attachment", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
}
