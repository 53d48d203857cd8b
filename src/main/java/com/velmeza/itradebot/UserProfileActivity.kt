/*
 * Shows one user's community profile, picked by the user_id extra, and lets the viewer follow or
 * unfollow that user. onCreate reads the id, binds the views and compares the id with the viewer
 * id stored in community_prefs. It then requests the profile over Volley, and the reply fills the
 * header and stats and sets the follow state. A follow tap posts follow or unfollow; on success it
 * flips isFollowing and moves the stored follower count by one. isOwnProfile and isFollowing
 * together decide what the primary button shows and does, and onDestroy stops the request queue.
 */
package com.velmeza.itradebot

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import com.bumptech.glide.Glide
import com.velmeza.itradebot.adapters.PostAdapter
import com.velmeza.itradebot.models.Post

import de.hdodenhof.circleimageview.CircleImageView

import org.json.JSONObject

/**
 * User Profile Activity
 * View any user's profile with posts, stats, and follow functionality
 */
class UserProfileActivity : AppCompatActivity() {

    /**
     * These views are bound in initViews, which must run before any other method here touches
     * them.
     */
    private lateinit var btnBack: ImageView
    private lateinit var btnEditAvatar: ImageView
    private lateinit var btnMessage: CardView
    private lateinit var btnSettings: ImageView
    private lateinit var btnPrimaryAction: CardView
    private lateinit var tvToolbarUsername: TextView
    private lateinit var ivVerifiedBadge: ImageView

    private lateinit var ivProfileAvatar: CircleImageView
    private lateinit var tvDisplayName: TextView
    private lateinit var tvUsername: TextView
    private lateinit var tvBio: TextView
    private lateinit var tradingStyleContainer: LinearLayout
    private lateinit var tvTradingStyle: TextView

    private lateinit var tvPostCount: TextView
    private lateinit var tvFollowerCount: TextView
    private lateinit var tvFollowingCount: TextView
    private lateinit var tvPrimaryActionText: TextView

    private lateinit var rvUserPosts: RecyclerView
    private lateinit var emptyStateContainer: LinearLayout

    private lateinit var postAdapter: PostAdapter
    private val posts = mutableListOf<Post>()
    private lateinit var requestQueue: RequestQueue

    /**
     * Profile being viewed, read from the user_id extra; 0 means no id was given, and the activity
     * then finishes.
     */
    private var profileUserId: Int = 0
    /**
     * Viewer id from community_prefs; it stays 0 when nothing is stored.
     */
    private var currentUserId: Int = 0
    private var isOwnProfile = false
    /**
     * Set from the profile reply and flipped only after a successful follow request; it decides
     * which action toggleFollow sends.
     */
    private var isFollowing = false
    /**
     * Unformatted follower count, used for the plus or minus one after a follow change.
     */
    private var followerCount: Int = 0


    companion object {
        /**
         * Puts the id under user_id, the key onCreate reads; passing 0 makes the activity close at
         * once with an Invalid user toast.
         */
        fun start(context: Context, userId: Int) {
            val intent = Intent(context, UserProfileActivity::class.java)
            intent.putExtra("user_id", userId)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_profile)
        // The queue is created before the id check, so onDestroy, which also runs after the early
        // finish, always has a queue to stop.
        requestQueue = Volley.newRequestQueue(this)

        // Get user ID from intent
        profileUserId = intent.getIntExtra("user_id", 0)
        if (profileUserId == 0) {
            Toast.makeText(this, "Invalid user", Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        // Order matters: views must exist before loadCurrentUser changes their visibility, and
        // currentUserId must be read before loadUserProfile builds its URL. The adapter is
        // attached after the request is queued; Volley delivers the reply on the main thread after
        // onCreate returns.
        initViews()
        loadCurrentUser()
        loadUserProfile()
        setupRecyclerView()
    }

    private fun initViews() {
        // Header
        btnBack = findViewById(R.id.btnBack)
        btnSettings = findViewById(R.id.btnSettings)
        tvToolbarUsername = findViewById(R.id.tvToolbarUsername)

        // Profile header
        ivProfileAvatar = findViewById(R.id.ivProfileAvatar)
        btnEditAvatar = findViewById(R.id.btnEditAvatar)
        tvDisplayName = findViewById(R.id.tvDisplayName)
        tvUsername = findViewById(R.id.tvUsername)
        ivVerifiedBadge = findViewById(R.id.ivVerifiedBadge)

        tvBio = findViewById(R.id.tvBio)
        tradingStyleContainer = findViewById(R.id.tradingStyleContainer)
        tvTradingStyle = findViewById(R.id.tvTradingStyle)

        // Stats
        tvPostCount = findViewById(R.id.tvPostCount)
        tvFollowerCount = findViewById(R.id.tvFollowerCount)
        tvFollowingCount = findViewById(R.id.tvFollowingCount)

        // Actions
        btnPrimaryAction = findViewById(R.id.btnPrimaryAction)
        tvPrimaryActionText = findViewById(R.id.tvPrimaryActionText)
        btnMessage = findViewById(R.id.btnMessage)

        // Posts
        rvUserPosts = findViewById(R.id.rvUserPosts)
        emptyStateContainer = findViewById(R.id.emptyStateContainer)

        // Click listeners
        btnBack.setOnClickListener { finish() }

        // The same button edits on one's own profile and follows otherwise; isOwnProfile is read
        // at tap time, after loadCurrentUser has set it.
        btnPrimaryAction.setOnClickListener {
            if (isOwnProfile) {
                Toast.makeText(this, "Edit profile coming soon", Toast.LENGTH_SHORT).show()
            } else {
                toggleFollow()
            }
        }

        btnMessage.setOnClickListener {
            Toast.makeText(this, "Messaging coming soon", Toast.LENGTH_SHORT).show()
        }

        btnSettings.setOnClickListener {
            Toast.makeText(this, "Settings coming soon", Toast.LENGTH_SHORT).show()
        }
    }

    private fun loadCurrentUser() {
        val prefs = getSharedPreferences("community_prefs", MODE_PRIVATE)
        currentUserId = prefs.getInt("user_id", 0)
        // Example: a stored 42 and an extra of 42 give own profile; a stored 0 never matches,
        // because onCreate already rejected an extra of 0.
        isOwnProfile = (profileUserId == currentUserId)

        // Update button based on whether it's own profile
        if (isOwnProfile) {
            btnSettings.visibility = View.VISIBLE
            btnEditAvatar.visibility = View.VISIBLE
            tvPrimaryActionText.text = "Edit Profile"
            btnMessage.visibility = View.GONE
        }
    }

    private fun setupRecyclerView() {
        // The posts list is handed to the adapter, and like, comment and share taps go to the
        // handlers below. A tap on the author does nothing, since that profile is already shown.
        postAdapter = PostAdapter(
            posts = posts,
            onLikeClick = { post, position -> handleLikeClick(post, position) },
            onCommentClick = { post -> handleCommentClick(post) },
            onShareClick = { post -> handleShareClick(post) },
            onUserClick = { post -> /* Already on this profile */ }
        )

        rvUserPosts.layoutManager = LinearLayoutManager(this)
        rvUserPosts.adapter = postAdapter
    }

    private fun loadUserProfile() {
        // viewer_id carries currentUserId, and is_following in the reply is read as this viewer's
        // follow state.
        val url = "https://community.example/api/community/get_profile.php?user_id=$profileUserId&viewer_id=$currentUserId"

        val request = JsonObjectRequest(
            Request.Method.GET,
            url,
            null,
            { response ->
                val success = response.optBoolean("success", false)
                // Only a successful reply fills the screen and then checks the post list; a
                // missing or false success flag just shows a toast.
                if (success) {
                    val userData = response.getJSONObject("data")
                    displayUserProfile(userData)
                    loadUserPosts()
                } else {
                    Toast.makeText(this, "Failed to load profile", Toast.LENGTH_SHORT).show()
                }
            },
            { error ->
                Toast.makeText(this, "Network error: ${error.message}", Toast.LENGTH_SHORT).show()
            }
        )

        requestQueue.add(request)
    }

    private fun displayUserProfile(userData: JSONObject) {
        val username = userData.getString("username")
        val displayName = userData.getString("display_name")
        // A JSON null is no text (optString would give "null").
        val bio = if (userData.isNull("bio")) "" else userData.getString("bio")
        val tradingStyle = if (userData.isNull("trading_style")) null else userData.getString("trading_style")
        val avatarUrl = userData.optString("avatar_url", null)
        // verified and is_following count only when equal to 1; a missing key or any other number
        // reads as false.
        val isVerified = userData.optInt("verified", 0) == 1

        // Unlike the opt calls, getInt and getString throw JSONException when the key is missing.
        val followerCount = userData.getInt("follower_count")
        val followingCount = userData.getInt("following_count")
        val postCount = userData.getInt("post_count")
        this.followerCount = followerCount
        // Whether the viewer already follows this user, so the button sends the right action.
        isFollowing = userData.optInt("is_following", 0) == 1
        // When the viewer does not follow this user, the label from the layout or from
        // loadCurrentUser is kept.
        if (isFollowing) updateFollowButton()

        // Toolbar
        tvToolbarUsername.text = "@$username"

        // Profile info
        tvDisplayName.text = displayName
        tvUsername.text = "@$username"

        if (bio.isNotEmpty()) {
            tvBio.text = bio
            tvBio.visibility = View.VISIBLE
        } else {
            tvBio.visibility = View.GONE
        }

        // The container is only ever shown here, never hidden, so an empty style keeps its layout
        // visibility.
        if (!tradingStyle.isNullOrEmpty()) {
            tvTradingStyle.text = tradingStyle
            tradingStyleContainer.visibility = View.VISIBLE
        }

        ivVerifiedBadge.visibility = if (isVerified) View.VISIBLE else View.GONE

        // Stats
        tvPostCount.text = formatCount(postCount)
        tvFollowerCount.text = formatCount(followerCount)
        tvFollowingCount.text = formatCount(followingCount)

        // Avatar
        if (avatarUrl != null) {
            Glide.with(this)
                .load(avatarUrl)
                .placeholder(R.drawable.itradebotlogo)
                .into(ivProfileAvatar)
        }
    }

    private fun loadUserPosts() {
        // Shows the empty state and hides the list when posts holds nothing; a non-empty list
        // leaves both views unchanged.
        if (posts.isEmpty()) {
            emptyStateContainer.visibility = View.VISIBLE
            rvUserPosts.visibility = View.GONE
        }
    }

    private fun toggleFollow() {
        // The action comes from the current state. isFollowing changes only after the server
        // reports success, so a failed call leaves the button and count as they were.
        val action = if (isFollowing) "unfollow" else "follow"

        val requestData = JSONObject().apply {
            put("follower_id", currentUserId)
            put("following_id", profileUserId)
            put("action", action)
        }

        val request = JsonObjectRequest(
            Request.Method.POST,
            "https://community.example/api/community/follow_user.php",
            requestData,
            { response ->
                if (response.optBoolean("success", false)) {
                    // Example: with 1,499 followers, a successful follow sets isFollowing to true
                    // and the count to 1,500, shown as 1.5K.
                    isFollowing = !isFollowing
                    updateFollowButton()

                    // Update follower count from the stored number, since the label may be abbreviated
                    followerCount = if (isFollowing) followerCount + 1 else followerCount - 1
                    tvFollowerCount.text = formatCount(followerCount)
                }
            },
            { error ->
                Toast.makeText(this, "Error: ${error.message}", Toast.LENGTH_SHORT).show()
            }
        )

        requestQueue.add(request)
    }

    /**
     * Gives a gray Following or a blue Follow; called on load when already following and after
     * each successful toggle.
     */
    private fun updateFollowButton() {
        if (isFollowing) {
            tvPrimaryActionText.text = "Following"
            btnPrimaryAction.setCardBackgroundColor(getColor(android.R.color.darker_gray))
        } else {
            tvPrimaryActionText.text = "Follow"
            btnPrimaryAction.setCardBackgroundColor(getColor(R.color.quantum_googblue))
        }
    }

    /**
     * Divides by the unit and keeps one decimal: 1,540 gives 1.5K, 2,300,000 gives 2.3M, and 999
     * stays 999. String.format uses the default locale, so the decimal mark may be a comma.
     */
    private fun formatCount(count: Int): String {
        return when {
            count >= 1_000_000 -> String.format("%.1fM", count / 1_000_000.0)
            count >= 1_000 -> String.format("%.1fK", count / 1_000.0)
            else -> count.toString()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the queue's dispatcher threads once the activity is destroyed.
        requestQueue.stop()
    }

    private fun handleLikeClick(post: Post, position: Int) {
        // TODO: Implement like functionality
    }

    /**
     * Comment and share taps only show a toast; the post argument is not read.
     */
    private fun handleCommentClick(post: Post) {
        Toast.makeText(this, "Comments coming soon", Toast.LENGTH_SHORT).show()
    }

    private fun handleShareClick(post: Post) {
        Toast.makeText(this, "Share coming soon", Toast.LENGTH_SHORT).show()
    }
}
