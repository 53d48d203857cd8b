/*
 * Composes a community post from text and an optional gallery image, saves it on the device and
 * then announces it. onCreate fills the author header from community_prefs, wires the buttons and
 * keeps a live character count. showImage is the one place that sets selectedImage and the preview
 * together, so the two stay in step. publishPost needs text or an image, builds a LocalPost with a
 * fresh random UUID, inserts it into the post table inside lifecycleScope and only then hands it
 * to SocketManager. setPosting locks the Post button for that run and unlocks it only on failure,
 * because success closes the screen.
 */
package com.velmeza.itradebot

import android.net.Uri
import android.text.Editable
import android.text.TextWatcher
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope

import com.bumptech.glide.Glide
import com.velmeza.itradebot.database.CommunityDatabase
import com.velmeza.itradebot.database.LocalPost
import com.velmeza.itradebot.databinding.ActivityCreatePostBinding
import com.velmeza.itradebot.socket.SocketManager

import java.util.UUID

import kotlinx.coroutines.launch

/**
 * Writes a community post. Its text stays on this device (Room, local_posts), from where
 * SocketManager answers content requests; the socket only announces the post's id.
 */
class CreatePostActivity : AppCompatActivity() {

    private lateinit var binding: ActivityCreatePostBinding
    /**
     * Content URI of the picked image, or null. It is set only through showImage, so the preview
     * and the saved post always agree.
     */
    private var selectedImage: Uri? = null

    // A chart is posted as a picture too, so both buttons open the gallery.
    private val pickImage = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) showImage(uri)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityCreatePostBinding.inflate(layoutInflater)
        setContentView(binding.root)
        supportActionBar?.hide()

        // The header reads the same keys that publishPost stores, so the name shown is the name
        // the post carries. With username "trader1" and no display_name, it shows "trader1" and
        // "@trader1".
        val prefs = getSharedPreferences("community_prefs", MODE_PRIVATE)
        val username = prefs.getString("username", "") ?: ""
        binding.tvDisplayName.text = prefs.getString("display_name", username)
        binding.tvUsername.text = "@$username"
        // The avatar is loaded only when a URL is stored; otherwise the layout's own image stays.
        prefs.getString("avatar_url", null)?.let {
            Glide.with(this).load(it).placeholder(R.drawable.itradebotlogo).into(binding.ivUserAvatar)
        }

        binding.etPostContent.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // The count includes whitespace that publishPost later trims, so "  hi " shows 5
                // but stores "hi".
                binding.tvCharCount.text = (s?.length ?: 0).toString()
            }
        })
        binding.btnClose.setOnClickListener { finish() }
        binding.btnAddImage.setOnClickListener { pickImage.launch("image/*") }
        binding.btnAddChart.setOnClickListener { pickImage.launch("image/*") }
        // Passing null clears the chosen URI and hides the preview.
        binding.btnRemoveImage.setOnClickListener { showImage(null) }
        binding.btnPost.setOnClickListener { publishPost() }
    }

    private fun showImage(uri: Uri?) {
        selectedImage = uri
        binding.ivSelectedImage.setImageURI(uri)
        binding.imagePreviewContainer.visibility = if (uri != null) View.VISIBLE else View.GONE
    }

    private fun publishPost() {
        val content = binding.etPostContent.text.toString().trim()
        // Whitespace-only text with no image is rejected, since trimming leaves it empty. An image
        // alone passes and stores content "".
        if (content.isEmpty() && selectedImage == null) {
            Toast.makeText(this, "Write something or add an image", Toast.LENGTH_SHORT).show()
            return
        }

        val prefs = getSharedPreferences("community_prefs", MODE_PRIVATE)
        val username = prefs.getString("username", "") ?: ""
        // user_id falls back to 0 when it was never stored. Each tap makes a new random id, so
        // every insert is a distinct post. mediaUrl holds the local content URI string of the
        // picked image.
        val post = LocalPost(
            postUuid = UUID.randomUUID().toString(),
            userId = prefs.getInt("user_id", 0),
            username = username,
            displayName = prefs.getString("display_name", username) ?: username,
            avatarUrl = prefs.getString("avatar_url", null),
            verified = false,
            content = content,
            mediaUrl = selectedImage?.toString(),
            hasMedia = selectedImage != null,
            likeCount = 0,
            commentCount = 0,
            isLikedByMe = false,
            createdAt = System.currentTimeMillis()
        )

        // The button is disabled before the coroutine starts, so a second tap cannot insert a
        // second post under another UUID.
        setPosting(true)
        lifecycleScope.launch {
            try {
                // Stored first, so the content can be served as soon as the post is announced.
                CommunityDatabase.getDatabase(this@CreatePostActivity).postDao().insertPost(post)
                // Reached only after the insert has returned. If this call throws, the row is
                // already stored locally, and posting again creates a new UUID.
                SocketManager.getInstance(this@CreatePostActivity).publishPost(post)
                Toast.makeText(this@CreatePostActivity, "Post published", Toast.LENGTH_SHORT).show()
                finish()
            } catch (e: Exception) {
                Log.e("CreatePostActivity", "Error saving post", e)
                // Only the failure path re-enables posting; on success the activity has finished.
                setPosting(false)
                Toast.makeText(this@CreatePostActivity, "Could not save post: ${e.message}", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun setPosting(posting: Boolean) {
        binding.btnPost.isEnabled = !posting
        binding.progressPost.visibility = if (posting) View.VISIBLE else View.GONE
        binding.tvPostButtonText.text = if (posting) "Posting" else "Post"
    }
}
