/*
 * Keeps one Socket.IO connection for the community features and publishes its status as a
 * StateFlow. connect builds the socket, registers every handler, then opens it. On connect it
 * emits authenticate, and only the server's "authenticated" reply moves the state to AUTHENTICATED
 * and starts a heartbeat loop that runs while that state holds. Outgoing methods emit JSON events
 * through the current socket, and incoming events are parsed and passed to nullable callback
 * properties. Content requests and replies go through the local post DAO on the IO scope, and
 * disconnect closes the socket and removes its listeners.
 */
package com.velmeza.itradebot.socket

import android.content.Context
import android.util.Log
import com.velmeza.itradebot.database.CommunityDatabase
import com.velmeza.itradebot.database.LocalPost
import io.socket.client.IO
import io.socket.client.Socket
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.net.URISyntaxException

/**
 * The constructor is private, so instances come only from getInstance, which stores the
 * application context rather than the caller's.
 */
class SocketManager private constructor(private val context: Context) {

    companion object {
        private const val TAG = "SocketManager"
        private const val SOCKET_URL = "https://community-server.example:3000"

        /**
         * Double-checked locking: the unsynchronized read returns an existing instance cheaply,
         * and the second check inside synchronized stops two threads that both saw null from each
         * creating one.
         */
        @Volatile
        private var instance: SocketManager? = null

        fun getInstance(context: Context): SocketManager {
            return instance ?: synchronized(this) {
                instance ?: SocketManager(context.applicationContext).also {
                    instance = it
                }
            }
        }
    }

    /**
     * This stays null until connect runs, and every emit uses a safe call, so sends made before
     * connect do nothing.
     */
    private var socket: Socket? = null
    private val database = CommunityDatabase.getDatabase(context)
    /**
     * Runs the heartbeat loop and the database work for content requests away from the socket's
     * event thread.
     */
    private val scope = CoroutineScope(Dispatchers.IO)
    /**
     * Kept so startHeartbeat can cancel a loop that is already running before it launches another.
     */
    private var heartbeatJob: Job? = null

    // Connection state
    private val _connectionState = MutableStateFlow(ConnectionState.DISCONNECTED)
    /**
     * Read-only view of the state: DISCONNECTED, then CONNECTED on the socket's connect event,
     * then AUTHENTICATED after the server accepts the credentials, or ERROR.
     */
    val connectionState: StateFlow<ConnectionState> = _connectionState

    // Callbacks
    var onNewPost: ((postUuid: String, userId: Int) -> Unit)? = null
    /**
     * Each callback runs on the thread that delivers its event, or inside a scope coroutine for
     * post content. While a callback is null, its event is only logged.
     */
    var onNewMessage: ((messageUuid: String, senderId: Int, roomUuid: String) -> Unit)? = null
    var onPostContentReceived: ((postUuid: String, content: String) -> Unit)? = null
    var onUserOnline: ((userId: Int) -> Unit)? = null
    var onUserOffline: ((userId: Int) -> Unit)? = null
    var onPostLiked: ((postUuid: String, userId: Int) -> Unit)? = null
    var onNewComment: ((commentUuid: String, postUuid: String) -> Unit)? = null

    fun connect(userId: Int, authToken: String) {
        try {
            // Reconnection is effectively unlimited, with waits starting at 1000 ms and capped at
            // 5000 ms, and each connection attempt times out after 10000 ms.
            val options = IO.Options().apply {
                reconnection = true
                reconnectionAttempts = Int.MAX_VALUE
                reconnectionDelay = 1000
                reconnectionDelayMax = 5000
                timeout = 10000
            }

            socket = IO.socket(SOCKET_URL, options)

            // All handlers are registered before connect() below, so no event arriving right after
            // the connection opens is missed.
            socket?.apply {
                // This fires again on every automatic reconnect, so the userId and token captured
                // from this call are re-sent each time.
                on(Socket.EVENT_CONNECT) {
                    Log.d(TAG, "Socket connected")
                    _connectionState.value = ConnectionState.CONNECTED

                    // Authenticate
                    emit("authenticate", JSONObject().apply {
                        put("userId", userId)
                        put("token", authToken)
                    })
                }

                on("authenticated") {
                    Log.d(TAG, "Socket authenticated")
                    _connectionState.value = ConnectionState.AUTHENTICATED
                    startHeartbeat()
                }

                // disconnect() itself sets DISCONNECTED, so ERROR has to be assigned after it; in
                // the reverse order the final state would read DISCONNECTED.
                on("auth_error") {
                    Log.e(TAG, "Authentication error")
                    this@SocketManager.disconnect()
                    _connectionState.value = ConnectionState.ERROR
                }

                // A heartbeat loop sees this change when it next wakes and ends without emitting
                // again.
                on(Socket.EVENT_DISCONNECT) {
                    Log.d(TAG, "Socket disconnected")
                    _connectionState.value = ConnectionState.DISCONNECTED
                }

                on(Socket.EVENT_CONNECT_ERROR) { args ->
                    Log.e(TAG, "Connection error: ${args.joinToString()}")
                    _connectionState.value = ConnectionState.ERROR
                }

                // Community events
                on("new_post_notification") { args ->
                    handleNewPostNotification(args[0] as JSONObject)
                }

                // Each community handler casts the first event argument to JSONObject, and its
                // getString or getInt calls throw JSONException when a key is absent.
                on("new_dm_notification") { args ->
                    handleNewDMNotification(args[0] as JSONObject)
                }

                // Another client is asking for a post this device stores; the reply is built in
                // handlePostContentRequest.
                on("post_content_requested") { args ->
                    handlePostContentRequest(args[0] as JSONObject)
                }

                on("post_content_received") { args ->
                    handlePostContentReceived(args[0] as JSONObject)
                }

                on("user_online") { args ->
                    handleUserOnline(args[0] as JSONObject)
                }

                on("user_offline") { args ->
                    handleUserOffline(args[0] as JSONObject)
                }

                on("post_liked") { args ->
                    handlePostLiked(args[0] as JSONObject)
                }

                on("new_comment") { args ->
                    handleNewComment(args[0] as JSONObject)
                }

                // Opening is asynchronous, and the state changes only when the handlers above
                // fire.
                connect()
            }

        } catch (e: URISyntaxException) {
            // IO.socket throws URISyntaxException for a malformed URL; any other exception also
            // leaves the state at ERROR.
            Log.e(TAG, "Error connecting socket - Invalid URI", e)
            _connectionState.value = ConnectionState.ERROR
        } catch (e: Exception) {
            Log.e(TAG, "Error connecting socket", e)
            _connectionState.value = ConnectionState.ERROR
        }
    }

    private fun startHeartbeat() {
        // A loop left from before a reconnect would beat alongside this one.
        heartbeatJob?.cancel()
        heartbeatJob = scope.launch {
            // The state is checked before each beat, so after it leaves AUTHENTICATED the loop
            // exits within one 30 s sleep and sends nothing further.
            while (connectionState.value == ConnectionState.AUTHENTICATED) {
                socket?.emit("heartbeat")
                delay(30000) // Every 30 seconds
            }
        }
    }

    /**
     * Only metadata goes out here, never post.content; other clients fetch the content through
     * request_post_content. With org.json, a null mediaUrl leaves that key out.
     */
    fun publishPost(post: LocalPost) {
        socket?.emit("new_post", JSONObject().apply {
            put("postUuid", post.postUuid)
            put("userId", post.userId)
            put("hasMedia", post.hasMedia)
            put("mediaUrl", post.mediaUrl)
        })
        Log.d(TAG, "Published post: ${post.postUuid}")
    }

    fun sendDirectMessage(messageUuid: String, receiverId: Int, hasMedia: Boolean) {
        socket?.emit("send_dm", JSONObject().apply {
            put("messageUuid", messageUuid)
            put("receiverId", receiverId)
            put("hasMedia", hasMedia)
        })
        Log.d(TAG, "Sent DM: $messageUuid to user $receiverId")
    }

    /**
     * The reply to this request arrives as post_content_received and is stored by
     * handlePostContentReceived.
     */
    fun requestPostContent(postUuid: String, postUserId: Int) {
        socket?.emit("request_post_content", JSONObject().apply {
            put("postUuid", postUuid)
            put("postUserId", postUserId)
        })
        Log.d(TAG, "Requested content for post: $postUuid")
    }

    fun likePost(postUuid: String) {
        socket?.emit("like_post", JSONObject().apply {
            put("postUuid", postUuid)
        })
    }

    fun sendComment(commentUuid: String, postUuid: String, postUserId: Int) {
        socket?.emit("new_comment", JSONObject().apply {
            put("commentUuid", commentUuid)
            put("postUuid", postUuid)
            put("postUserId", postUserId)
        })
    }

    private fun handleNewPostNotification(data: JSONObject) {
        val postUuid = data.getString("postUuid")
        val userId = data.getInt("userId")

        Log.d(TAG, "New post notification: $postUuid from user $userId")
        onNewPost?.invoke(postUuid, userId)
    }

    private fun handleNewDMNotification(data: JSONObject) {
        val messageUuid = data.getString("messageUuid")
        val senderId = data.getInt("senderId")
        val roomUuid = data.getString("roomUuid")

        Log.d(TAG, "New DM: $messageUuid from user $senderId")
        onNewMessage?.invoke(messageUuid, senderId, roomUuid)
    }

    /**
     * The request is handled inside the IO scope because it reads the DAO. If the post is not
     * stored locally, no reply is sent. requesterSocketId is echoed back so the server can deliver
     * the content to the client that asked.
     */
    private fun handlePostContentRequest(data: JSONObject) {
        scope.launch {
            val postUuid = data.getString("postUuid")
            val requesterSocketId = data.getString("requesterSocketId")

            // Get post content from local database
            val post = database.postDao().getPostByUuid(postUuid)
            if (post != null) {
                // Send content back
                socket?.emit("send_post_content", JSONObject().apply {
                    put("postUuid", postUuid)
                    put("content", post.content)
                    put("requesterSocketId", requesterSocketId)
                })
                Log.d(TAG, "Sent post content for: $postUuid")
            }
        }
    }

    /**
     * The content is written to the database before the callback fires, so a listener that reloads
     * the post sees the new text. The callback runs on an IO dispatcher thread.
     */
    private fun handlePostContentReceived(data: JSONObject) {
        scope.launch {
            val postUuid = data.getString("postUuid")
            val content = data.getString("content")

            // Update local post with content
            database.postDao().updatePostContent(postUuid, content)
            Log.d(TAG, "Received content for post: $postUuid")

            onPostContentReceived?.invoke(postUuid, content)
        }
    }

    private fun handleUserOnline(data: JSONObject) {
        val userId = data.getInt("userId")
        Log.d(TAG, "User online: $userId")
        onUserOnline?.invoke(userId)
    }

    private fun handleUserOffline(data: JSONObject) {
        val userId = data.getInt("userId")
        Log.d(TAG, "User offline: $userId")
        onUserOffline?.invoke(userId)
    }

    private fun handlePostLiked(data: JSONObject) {
        val postUuid = data.getString("postUuid")
        val userId = data.getInt("userId")
        Log.d(TAG, "Post $postUuid liked by user $userId")
        onPostLiked?.invoke(postUuid, userId)
    }

    private fun handleNewComment(data: JSONObject) {
        val commentUuid = data.getString("commentUuid")
        val postUuid = data.getString("postUuid")
        Log.d(TAG, "New comment on post $postUuid")
        onNewComment?.invoke(commentUuid, postUuid)
    }

    /**
     * off() with no arguments drops every listener on this socket, so reconnecting goes through
     * connect, which builds a new socket. The state becomes DISCONNECTED even when socket is null.
     */
    fun disconnect() {
        socket?.disconnect()
        socket?.off()
        _connectionState.value = ConnectionState.DISCONNECTED
    }

    /**
     * This returns true only once authenticated; a socket that is open but still waiting for
     * "authenticated" counts as not connected.
     */
    fun isConnected(): Boolean {
        return connectionState.value == ConnectionState.AUTHENTICATED
    }
}
