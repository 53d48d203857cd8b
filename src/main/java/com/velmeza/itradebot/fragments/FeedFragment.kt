/*
 * Shows the community feed as a paged list. Each page is fetched with Volley, parsed into Post
 * objects and appended to a list that the adapter shares, and a scroll listener asks for the next
 * page near the end. The feed response has no post text, so text is filled in afterwards from the
 * local Room table or from SocketManager answers, matched to list rows by postUuid. Likes are
 * posted to the server, and the Post is updated in place on success. Page requests are tagged
 * "feed" so a refresh can cancel them, and every request is cancelled when the view is destroyed.
 */
package com.velmeza.itradebot.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import com.velmeza.itradebot.CommentsActivity
import com.velmeza.itradebot.R
import com.velmeza.itradebot.UserProfileActivity
import com.velmeza.itradebot.adapters.PostAdapter
import com.velmeza.itradebot.database.CommunityDatabase
import com.velmeza.itradebot.models.Post
import com.velmeza.itradebot.socket.ConnectionState
import com.velmeza.itradebot.socket.SocketManager
import kotlinx.coroutines.launch
import org.json.JSONObject

class FeedFragment : Fragment() {

    private lateinit var rvPosts: RecyclerView
    private lateinit var swipeRefresh: SwipeRefreshLayout
    private lateinit var postAdapter: PostAdapter
    private lateinit var requestQueue: RequestQueue

    /**
     * Shared by reference with PostAdapter, so each change here is followed by a notify call on
     * postAdapter.
     */
    private val posts = mutableListOf<Post>()
    /**
     * Set while a page request is in flight, so the scroll listener does not start a second one;
     * both response callbacks clear it.
     */
    private var isLoading = false
    /**
     * Offset of the next page to request; refreshFeed resets it to 0.
     */
    private var currentOffset = 0
    private val limit = 20
    /**
     * 0 means no id was stored, and loadFeed then refuses to fetch.
     */
    private var currentUserId = 0

    companion object {
        fun newInstance() = FeedFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_feed, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Created first, since loadFeed and like clicks add their requests to this queue.
        requestQueue = Volley.newRequestQueue(requireContext())
        initViews(view)
        setupRecyclerView()
        // Must run before loadFeed, which checks currentUserId.
        loadUserData()
        setupPostContent()
        loadFeed()
    }

    private fun initViews(view: View) {
        rvPosts = view.findViewById(R.id.rvPosts)
        swipeRefresh = view.findViewById(R.id.swipeRefresh)

        swipeRefresh.setOnRefreshListener {
            refreshFeed()
        }
    }

    private fun setupRecyclerView() {
        postAdapter = PostAdapter(
            posts = posts,
            onLikeClick = { post, position -> handleLikeClick(post, position) },
            onCommentClick = { post -> handleCommentClick(post) },
            onShareClick = { post -> handleShareClick(post) },
            onUserClick = { post -> handleUserClick(post) }
        )

        rvPosts.layoutManager = LinearLayoutManager(requireContext())
        rvPosts.adapter = postAdapter

        // Infinite scroll listener
        rvPosts.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                val visibleItemCount = layoutManager.childCount
                val totalItemCount = layoutManager.itemCount
                val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()

                // Asks for more once the last visible row is within five of the end. For example,
                // with 20 items and 6 visible from position 9: 9 + 6 = 15 >= 20 - 5, so it loads.
                if (!isLoading && (visibleItemCount + firstVisibleItemPosition) >= totalItemCount - 5) {
                    loadMorePosts()
                }
            }
        })
    }

    private fun loadUserData() {
        val sharedPref = requireContext().getSharedPreferences("community_prefs", Context.MODE_PRIVATE)
        // A missing entry in community_prefs yields 0.
        currentUserId = sharedPref.getInt("user_id", 0)
    }

    private fun loadFeed() {
        if (currentUserId == 0) {
            Toast.makeText(requireContext(), "Please login first", Toast.LENGTH_SHORT).show()
            // Stops a spinner that a swipe may have started, since no request will end it.
            swipeRefresh.isRefreshing = false
            return
        }

        isLoading = true
        val url = "https://community-host.example/api/community/get_feed.php?user_id=$currentUserId&limit=$limit&offset=$currentOffset"

        val request = JsonObjectRequest(
            Request.Method.GET, url, null,
            { response ->
                isLoading = false
                swipeRefresh.isRefreshing = false

                // A missing success field counts as a failure.
                if (response.optBoolean("success", false)) {
                    val data = response.optJSONArray("data")
                    // A success without a data array leaves the list and the offset unchanged.
                    data?.let {
                        for (i in 0 until it.length()) {
                            val postJson = it.getJSONObject(i)
                            val post = parsePost(postJson)
                            posts.add(post)
                        }
                        postAdapter.notifyDataSetChanged()
                        // Passes on only the rows just appended, the last data.length() items, to
                        // get their text.
                        loadPostContent(posts.takeLast(it.length()))
                        // Advanced by limit after each page with data, so with limit 20 the pages
                        // start at 0, 20, 40.
                        currentOffset += limit
                    }
                } else {
                    Toast.makeText(requireContext(), "Failed to load feed", Toast.LENGTH_SHORT).show()
                }
            },
            { error ->
                isLoading = false
                swipeRefresh.isRefreshing = false
                Toast.makeText(requireContext(), "Network error: ${error.message}", Toast.LENGTH_SHORT).show()
            }
        )

        // The tag lets refreshFeed cancel a page still loading without touching like requests.
        request.tag = "feed"
        requestQueue.add(request)
    }

    private fun refreshFeed() {
        // A page still loading belongs to the list being cleared.
        requestQueue.cancelAll("feed")
        // Reset before loadFeed, so the new request asks for the first page.
        currentOffset = 0
        posts.clear()
        postAdapter.notifyDataSetChanged()
        loadFeed()
    }

    private fun loadMorePosts() {
        loadFeed()
    }

    /**
     * The feed carries no post text: it stays on the author's device. Own posts are read from the
     * local table; the others are asked of their authors over the socket (request_post_content),
     * whose answers come back as post_content_received. Requests sent before the socket is
     * authenticated are dropped by the server, so they are sent again once it is. The answers go
     * to the tab on screen (onResume).
     */
    private fun setupPostContent() {
        val socketManager = SocketManager.getInstance(requireContext())
        viewLifecycleOwner.lifecycleScope.launch {
            // The collection runs until the view's lifecycle scope ends, so each move to
            // AUTHENTICATED requests text again for every post whose content is still empty.
            socketManager.connectionState.collect { state ->
                if (state == ConnectionState.AUTHENTICATED) loadPostContent(posts.filter { it.content.isEmpty() })
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Answers still pending would reach a fragment without a view or context.
        requestQueue.cancelAll { true }
        // onViewCreated builds a new queue, so a re-created view does not reuse this stopped one.
        requestQueue.stop()
    }

    override fun onResume() {
        super.onResume()
        // Replaces any earlier callback on the shared SocketManager, so answers reach the feed
        // that resumed last. The call is posted with runOnUiThread because showPostContent
        // notifies the adapter.
        SocketManager.getInstance(requireContext()).onPostContentReceived = { postUuid, content ->
            activity?.runOnUiThread { showPostContent(postUuid, content) }
        }
    }

    private fun loadPostContent(newPosts: List<Post>) {
        val postDao = CommunityDatabase.getDatabase(requireContext()).postDao()
        val socketManager = SocketManager.getInstance(requireContext())
        viewLifecycleOwner.lifecycleScope.launch {
            for (post in newPosts) {
                // A post found in local_posts shows its stored text; for any other post the text
                // is requested from the author given by post.userId.
                val local = postDao.getPostByUuid(post.postUuid)
                if (local != null) showPostContent(post.postUuid, local.content)
                else socketManager.requestPostContent(post.postUuid, post.userId)
            }
        }
    }

    private fun showPostContent(postUuid: String, content: String) {
        // Matches by postUuid rather than by position, since the list may have been refreshed or
        // extended after the request; an answer for a post no longer listed is dropped.
        val index = posts.indexOfFirst { it.postUuid == postUuid }
        if (index < 0) return
        // Set on the shown post itself, as a like is, so neither update replaces the other.
        posts[index].content = content
        postAdapter.notifyItemChanged(index)
    }

    /**
     * Content starts empty and is filled by showPostContent. Optional flags default to 0, which
     * means false. A missing required field such as like_count makes getInt throw JSONException.
     */
    private fun parsePost(json: JSONObject): Post {
        return Post(
            postUuid = json.getString("post_uuid"),
            userId = json.getInt("user_id"),
            username = json.getString("username"),
            displayName = json.getString("display_name"),
            avatarUrl = json.optString("avatar_url", null),
            verified = json.optInt("verified", 0) == 1,
            content = "",
            hasMedia = json.optInt("has_media", 0) == 1,
            mediaUrl = json.optString("media_url", null),
            likeCount = json.getInt("like_count"),
            commentCount = json.getInt("comment_count"),
            createdAt = json.getString("created_at"),
            isLikedByMe = json.optInt("is_liked_by_me", 0) == 1
        )
    }

    private fun handleLikeClick(post: Post, position: Int) {
        // The action follows the current state, so a post already liked sends unlike.
        val action = if (post.isLikedByMe) "unlike" else "like"
        val url = "https://community-host.example/api/community/like_post.php"

        val body = JSONObject().apply {
            put("post_uuid", post.postUuid)
            put("user_id", currentUserId)
            put("action", action)
        }

        val request = JsonObjectRequest(
            Request.Method.POST, url, body,
            { response ->
                if (response.optBoolean("success", false)) {
                    // The flag is flipped locally, while the count is taken from the server's
                    // reply.
                    post.isLikedByMe = !post.isLikedByMe
                    post.likeCount = response.getInt("like_count")
                    postAdapter.notifyItemChanged(position)
                }
            },
            { error ->
                Toast.makeText(requireContext(), "Error: ${error.message}", Toast.LENGTH_SHORT).show()
            }
        )

        requestQueue.add(request)
    }

    private fun handleCommentClick(post: Post) {
        CommentsActivity.start(requireContext(), post.postUuid, post.userId)
    }

    private fun handleShareClick(post: Post) {
        Toast.makeText(requireContext(), "Share functionality coming soon", Toast.LENGTH_SHORT).show()
    }

    private fun handleUserClick(post: Post) {
        Toast.makeText(requireContext(), "Opening ${post.displayName}'s profile", Toast.LENGTH_SHORT).show()
        UserProfileActivity.start(requireContext(), post.userId)
    }
}
