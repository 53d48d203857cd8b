/*
 * Shows and posts comments for one community post. A caller opens the screen with start, which
 * puts the post's uuid and author id into the intent. onCreate closes the screen when the uuid is
 * empty. Otherwise it binds the views, reads the current user from shared preferences, and links
 * the adapter to the comments list. It then collects that post's comments from the local database.
 * A new comment is stored locally and then sent through the socket manager, and a socket notice
 * for the same post reloads the list.
 */
package com.velmeza.itradebot

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.velmeza.itradebot.adapters.CommentAdapter
import com.velmeza.itradebot.database.CommunityDatabase
import com.velmeza.itradebot.database.LocalComment
import com.velmeza.itradebot.socket.SocketManager
import de.hdodenhof.circleimageview.CircleImageView
import java.util.UUID
import kotlinx.coroutines.launch

class CommentsActivity : AppCompatActivity() {

    private lateinit var database: CommunityDatabase
    private lateinit var socketManager: SocketManager

    private lateinit var rvComments: RecyclerView
    private lateinit var commentAdapter: CommentAdapter
    /**
     * This is the same list handed to CommentAdapter, so loadComments refills it in place and then
     * notifies the adapter instead of replacing it.
     */
    private val comments = mutableListOf<LocalComment>()

    private lateinit var btnBack: ImageView
    private lateinit var emptyStateContainer: LinearLayout
    private lateinit var ivUserAvatar: CircleImageView
    private lateinit var etComment: EditText
    private lateinit var btnSendComment: ImageView

    /**
     * Empty and 0 are the fallbacks when intent extras or stored preferences are missing; an empty
     * uuid stops onCreate.
     */
    private var postUuid: String = ""
    private var postUserId: Int = 0
    private var currentUserId: Int = 0

    companion object {
        /**
         * The extra keys set here must match the ones onCreate reads.
         */
        fun start(context: Context, postUuid: String, postUserId: Int) {
            val intent = Intent(context, CommentsActivity::class.java).apply {
                putExtra("post_uuid", postUuid)
                putExtra("post_user_id", postUserId)
            }
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_comments)

        postUuid = intent.getStringExtra("post_uuid") ?: ""
        postUserId = intent.getIntExtra("post_user_id", 0)

        // Returning after finish skips all later setup, so socketManager is never assigned, which
        // is why onDestroy checks isInitialized.
        if (postUuid.isEmpty()) {
            Toast.makeText(this, "Invalid post", Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        database = CommunityDatabase.getDatabase(this)
        socketManager = SocketManager.getInstance(this)

        // Views must exist before loadCurrentUser loads the avatar, and the adapter must exist
        // before loadComments notifies it.
        initViews()
        loadCurrentUser()
        setupRecyclerView()
        loadComments()
        setupSocketListeners()
    }

    private fun initViews() {
        btnBack = findViewById(R.id.btnBack)
        rvComments = findViewById(R.id.rvComments)
        emptyStateContainer = findViewById(R.id.emptyStateContainer)
        ivUserAvatar = findViewById(R.id.ivUserAvatar)
        etComment = findViewById(R.id.etComment)
        btnSendComment = findViewById(R.id.btnSendComment)

        btnBack.setOnClickListener { finish() }
        btnSendComment.setOnClickListener { sendComment() }
    }

    private fun loadCurrentUser() {
        val prefs = getSharedPreferences("community_prefs", MODE_PRIVATE)
        currentUserId = prefs.getInt("user_id", 0)
        val avatarUrl = prefs.getString("avatar_url", null)

        // With no stored avatar URL, the avatar view keeps whatever the layout gives it.
        if (avatarUrl != null) {
            Glide.with(this)
                .load(avatarUrl)
                .placeholder(R.drawable.itradebotlogo)
                .into(ivUserAvatar)
        }
    }

    private fun setupRecyclerView() {
        commentAdapter = CommentAdapter(comments)
        rvComments.layoutManager = LinearLayoutManager(this)
        rvComments.adapter = commentAdapter
    }

    private fun loadComments() {
        lifecycleScope.launch {
            // Each emitted list replaces the whole contents, so the screen shows only the newest
            // result for this post.
            database.commentDao().getCommentsByPost(postUuid).collect { commentList ->
                comments.clear()
                comments.addAll(commentList)
                commentAdapter.notifyDataSetChanged()

                // Exactly one of the empty-state block and the list is visible at a time.
                if (comments.isEmpty()) {
                    emptyStateContainer.visibility = View.VISIBLE
                    rvComments.visibility = View.GONE
                } else {
                    emptyStateContainer.visibility = View.GONE
                    rvComments.visibility = View.VISIBLE
                }
            }
        }
    }

    private fun setupSocketListeners() {
        // The lambda's postUuid parameter shadows the field, so this.postUuid refers to this
        // screen's post.
        socketManager.onNewComment = { commentUuid, postUuid ->
            if (postUuid == this.postUuid) {
                loadComments()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The socket manager outlives this screen; its callback would keep the screen alive.
        if (::socketManager.isInitialized) socketManager.onNewComment = null
    }

    private fun sendComment() {
        val commentText = etComment.text.toString().trim()

        // Trimming first means a comment made only of spaces is rejected as empty.
        if (commentText.isEmpty()) {
            Toast.makeText(this, "Please write a comment", Toast.LENGTH_SHORT).show()
            return
        }

        val prefs = getSharedPreferences("community_prefs", MODE_PRIVATE)
        val username = prefs.getString("username", "") ?: ""
        // The display name falls back to the username, which itself falls back to an empty string.
        val displayName = prefs.getString("display_name", username) ?: username
        val userAvatar = prefs.getString("avatar_url", null)

        // Each comment gets a fresh random uuid, the current time in milliseconds, and
        // syncedToServer set to false.
        val comment = LocalComment(
            commentUuid = UUID.randomUUID().toString(),
            postUuid = postUuid,
            userId = currentUserId,
            username = username,
            displayName = displayName,
            avatarUrl = userAvatar,
            content = commentText,
            createdAt = System.currentTimeMillis(),
            syncedToServer = false
        )

        lifecycleScope.launch {
            // The comment is written to the database before the socket call, and the input is
            // cleared only after both calls return.
            database.commentDao().insertComment(comment)
            socketManager.sendComment(comment.commentUuid, postUuid, postUserId)
            etComment.setText("")
            Toast.makeText(this@CommentsActivity, "Comment added", Toast.LENGTH_SHORT).show()
        }
    }
}
