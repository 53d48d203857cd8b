/*
 * Opens the community screen only for users with a saved username in the community_prefs store;
 * anyone else is sent to registration and this activity closes. For registered users it inflates
 * the layout, wires the toolbar buttons and floating button, builds a tabbed pager, shows the
 * stored avatar and opens the shared SocketManager connection keyed by the stored user_id. The
 * same prefs file is read again wherever user_id is needed rather than cached in a field. The
 * socket is closed only when the activity is truly finishing, so recreation keeps the connection.
 */
package com.velmeza.itradebot

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager2.widget.ViewPager2

import com.bumptech.glide.Glide
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.velmeza.itradebot.adapters.CommunityPagerAdapter
import com.velmeza.itradebot.socket.SocketManager

import de.hdodenhof.circleimageview.CircleImageView

class CommunityActivity : AppCompatActivity() {

    private lateinit var tabLayout: TabLayout
    private lateinit var viewPager: ViewPager2
    private lateinit var fabCreatePost: FloatingActionButton
    private lateinit var btnSearch: ImageView
    private lateinit var btnNotifications: ImageView
    private lateinit var tvNotificationBadge: TextView
    private lateinit var ivProfileAvatar: CircleImageView

    private val TAG = "CommunityActivity"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Check if user has registered for community
        val prefs = getSharedPreferences("community_prefs", MODE_PRIVATE)
        val username = prefs.getString("username", null)

        Log.d(TAG, "CommunityActivity started - username: $username")

        // isNullOrEmpty treats both a missing key and a blank stored name as unregistered; the
        // return skips setContentView and all view setup, so nothing later on this path may touch
        // the lateinit views.
        if (username.isNullOrEmpty()) {
            // User hasn't registered, redirect to registration
            Log.d(TAG, "No username found, redirecting to registration")
            startActivity(Intent(this, CommunityRegistrationActivity::class.java))
            finish()
            return
        }

        setContentView(R.layout.activity_community)

        // Order matters here: initViews must assign every lateinit view before setupViewPager and
        // loadUserProfile use tabLayout, viewPager, ivProfileAvatar and the badge.
        initViews()
        setupViewPager()
        loadUserProfile()
        initializeSocket()
    }

    private fun initViews() {
        tabLayout = findViewById(R.id.tabLayout)
        viewPager = findViewById(R.id.viewPager)
        fabCreatePost = findViewById(R.id.fabCreatePost)
        btnSearch = findViewById(R.id.btnSearch)
        btnNotifications = findViewById(R.id.btnNotifications)
        tvNotificationBadge = findViewById(R.id.tvNotificationBadge)
        ivProfileAvatar = findViewById(R.id.ivProfileAvatar)

        // Create post button
        fabCreatePost.setOnClickListener {
            val intent = Intent(this, CreatePostActivity::class.java)
            startActivity(intent)
        }

        // Search button
        btnSearch.setOnClickListener {
            Toast.makeText(this, "Search coming soon", Toast.LENGTH_SHORT).show()
        }

        // Notifications button
        btnNotifications.setOnClickListener {
            Toast.makeText(this, "Notifications coming soon", Toast.LENGTH_SHORT).show()
        }

        // Profile avatar click
        ivProfileAvatar.setOnClickListener {
            // Navigate to profile using UserProfileActivity.start(context, userId)
            val prefs = getSharedPreferences("community_prefs", MODE_PRIVATE)
            // getInt defaults to 0, so a missing user_id fails the userId > 0 check and shows the
            // toast instead of opening a profile; the id is read at click time, not at setup.
            val userId = prefs.getInt("user_id", 0)
            if (userId > 0) {
                UserProfileActivity.start(this, userId)
            } else {
                Toast.makeText(this, "Profile error", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun setupViewPager() {
        val adapter = CommunityPagerAdapter(this)
        viewPager.adapter = adapter

        // The mediator labels each tab from its page position, and any position past 2 gets an
        // empty title; attach() links tab taps and page swipes in both directions.
        TabLayoutMediator(tabLayout, viewPager) { tab, position ->
            tab.text = when (position) {
                0 -> "Feed"
                1 -> "Discover"
                2 -> "Following"
                else -> ""
            }
        }.attach()
    }

    private fun loadUserProfile() {
        val prefs = getSharedPreferences("community_prefs", MODE_PRIVATE)
        val username = prefs.getString("username", "")
        val avatarUrl = prefs.getString("avatar_url", null)

        Log.d(TAG, "Loading profile - username: $username, avatarUrl: $avatarUrl")

        // Glide shows the app logo while loading and if loading fails, and with no stored URL the
        // logo is set directly, so each path leaves an image in the view.
        if (!avatarUrl.isNullOrEmpty()) {
            Glide.with(this)
                .load(avatarUrl)
                .placeholder(R.drawable.itradebotlogo)
                .error(R.drawable.itradebotlogo)
                .into(ivProfileAvatar)
        } else {
            // Use default avatar if no URL
            ivProfileAvatar.setImageResource(R.drawable.itradebotlogo)
        }

        // Load notification badge
        loadNotificationCount()
    }

    /**
     * Called from loadUserProfile and again from onResume; it always hides the badge.
     */
    private fun loadNotificationCount() {
        // Hide the badge
        tvNotificationBadge.visibility = View.GONE
    }

    private fun initializeSocket() {
        val prefs = getSharedPreferences("community_prefs", MODE_PRIVATE)
        val userId = prefs.getInt("user_id", 0)
        // The token is derived from the id, so user 42 gives "temp_token_42".
        val token = "temp_token_$userId"

        Log.d(TAG, "Initializing socket for user_id: $userId")

        // Only positive ids connect; an exception from getInstance or connect is logged and
        // reported with a toast instead of ending onCreate.
        if (userId > 0) {
            try {
                SocketManager.getInstance(this).connect(userId, token)
                Log.d(TAG, "Socket connection initiated")
            } catch (e: Exception) {
                Log.e(TAG, "Error initializing socket: ${e.message}", e)
                Toast.makeText(this, "Real-time features may be limited", Toast.LENGTH_SHORT).show()
            }
        } else {
            Log.e(TAG, "Cannot initialize socket - invalid user_id")
        }
    }

    override fun onResume() {
        super.onResume()
        // Refresh notification count
        loadNotificationCount()

        // user_id is read again on each resume and pause, and these active and inactive lines are
        // only logged, and only for positive ids.
        val prefs = getSharedPreferences("community_prefs", MODE_PRIVATE)
        val userId = prefs.getInt("user_id", 0)
        if (userId > 0) {
            Log.d(TAG, "User $userId is now active")
        }
    }

    override fun onPause() {
        super.onPause()
        val prefs = getSharedPreferences("community_prefs", MODE_PRIVATE)
        val userId = prefs.getInt("user_id", 0)
        if (userId > 0) {
            Log.d(TAG, "User $userId is now inactive")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Only disconnect on final exit
        if (isFinishing) {
            try {
                SocketManager.getInstance(this).disconnect()
                Log.d(TAG, "Socket disconnected")
            } catch (e: Exception) {
                Log.e(TAG, "Error disconnecting socket: ${e.message}", e)
            }
        }
    }

    /**
     * Disconnects before clearing prefs, and a socket failure is only logged, so logout still goes
     * ahead.
     */
    private fun logoutFromCommunity() {
        try {
            SocketManager.getInstance(this).disconnect()
        } catch (e: Exception) {
            Log.e(TAG, "Error disconnecting socket on logout: ${e.message}", e)
        }

        // clear() removes username, user_id and avatar_url together; apply() writes them in the
        // background.
        getSharedPreferences("community_prefs", MODE_PRIVATE)
            .edit()
            .clear()
            .apply()

        val intent = Intent(this, CommunityRegistrationActivity::class.java)
        // CLEAR_TASK with NEW_TASK empties the back stack, so back cannot return to this screen
        // without registering again.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
        finish()
    }
}
