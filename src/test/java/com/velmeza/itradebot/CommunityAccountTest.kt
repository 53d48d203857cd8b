/*
 * Runs account, community, mentor-message, theme and help flows end to end under Robolectric,
 * against the servers the app and its peers connect to. Each activity is built from the intent an
 * earlier screen started, extra socket.io clients act as other members, and assertions wait on
 * network results with waitFor. CommunityTestBase holds the plumbing this class shares with
 * CommunityRulesTest. Its teardown disconnects every peer socket and the app's SocketManager, so
 * no connection carries over into the next test. Many tests drain the started-activity queue
 * before an action, so that later checks see only what that action opened.
 */
package com.velmeza.itradebot

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.android.volley.NetworkDispatcher
import com.google.android.material.tabs.TabLayout
import com.velmeza.itradebot.database.CommunityDatabase
import com.velmeza.itradebot.fragments.FeedFragment
import com.velmeza.itradebot.socket.SocketManager
import com.velmeza.itradebot.utils.TradingPreferences
import io.socket.client.IO
import io.socket.client.Socket
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.net.URL
import java.util.UUID
import java.util.concurrent.CountDownLatch
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/** Test plumbing shared by the account and community tests. */
abstract class CommunityTestBase {
    /**
     * Sockets opened by peer(), kept here so tearDown can disconnect them.
     */
    protected val peers = mutableListOf<Socket>()
    /**
     * Read on each access, so it returns the application of the Robolectric test currently
     * running.
     */
    protected val app: Context get() = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        // The peer sockets are disconnected first, then the app's own shared socket.
        peers.forEach { it.disconnect() }
        SocketManager.getInstance(app).disconnect()
    }

    protected fun prefs(name: String) = app.getSharedPreferences(name, Context.MODE_PRIVATE)

    /**
     * Pops started intents until the shadow returns null, so one call both lists and discards
     * every start recorded so far. Intents without a component give null entries.
     */
    protected fun startedClasses(activity: Activity) =
        generateSequence { shadowOf(activity).nextStartedActivity }.map { it.component?.className }.toList()

    protected fun type(activity: Activity, id: Int, text: String) = activity.findViewById<EditText>(id).setText(text)

    protected fun click(activity: Activity, id: Int) = activity.findViewById<View>(id).performClick()

    /** The shown dialog whose message holds the text. */
    protected fun dialog(text: String) = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>()
        .lastOrNull { it.isShowing && it.findViewById<TextView>(android.R.id.message)?.text?.contains(text) == true }

    /**
     * Makes the user a registered community member by writing community_prefs directly. The
     * defaults match the account that the other tests treat as user 1.
     */
    protected fun joinCommunity(userId: Int = 1, username: String = "thandi_fx") =
        prefs("community_prefs").edit().putString("username", username).putInt("user_id", userId).putBoolean("is_registered", true).commit()

    /** Another community member on their own socket. */
    protected fun peer(userId: Int): Socket {
        // A client separate from the app's SocketManager, so the server sees a second member.
        val socket = IO.socket("https://community-server.example:3000")
        val authenticated = CountDownLatch(1)
        // The handlers are attached before connect() so that neither event can be missed.
        // Authentication is sent on every connect, with a token built from the user id.
        socket.on(Socket.EVENT_CONNECT) { socket.emit("authenticate", JSONObject().put("userId", userId).put("token", "peer_$userId")) }
        socket.on("authenticated") { authenticated.countDown() }
        socket.connect()
        // Blocks for up to ten seconds. If the server never confirms, check throws
        // IllegalStateException with this message.
        check(authenticated.await(10, TimeUnit.SECONDS)) { "peer $userId not authenticated" }
        return socket.also { peers += it }
    }
}

@RunWith(RobolectricTestRunner::class)
class CommunityAccountTest : CommunityTestBase() {
    private fun openCommunity(): Pair<CommunityActivity, RecyclerView> {
        val community = Robolectric.buildActivity(CommunityActivity::class.java).setup().get()
        // Finds the FeedFragment that the activity adds during setup; first throws if there is
        // none.
        val feed = community.supportFragmentManager.fragments.first { it is FeedFragment }
        return community to feed.requireView().findViewById(R.id.rvPosts)
    }

    /**
     * Looks only at children currently attached to the list, so a row scrolled off screen is not
     * found.
     */
    private fun row(rv: RecyclerView, text: String) = (0 until rv.childCount).map { rv.getChildAt(it) }.firstOrNull { v -> v.texts().any { text in it } }

    /**
     * Volley starts NetworkDispatcher threads for each request queue, so a growing set means a new
     * queue was created.
     */
    private fun volleyThreads() = Thread.getAllStackTraces().keys.filter { it is NetworkDispatcher }.toSet()

    @Test
    fun registerFromLoginRequiredDialogOpensAnalysisOnce() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Discards the starts made while the home screen was being set up.
        startedClasses(main)
        click(main, R.id.cardAnalysis)
        // With no stored user id, the analysis card shows a login-required dialog, and its
        // negative button leads to registration.
        dialog("access Live Analysis")!!.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        ShadowLooper.idleMainLooper()
        val request = shadowOf(main).nextStartedActivityForResult
        // Registration was started for a result. Draining the queue here means the final count
        // sees only later starts.
        startedClasses(main)
        val register = Robolectric.buildActivity(RegisterActivity::class.java, request.intent).setup().get()
        // Setting the calling activity lets the registration screen return a result to the home
        // screen.
        shadowOf(register).setCallingActivity(ComponentName(main, MainActivity::class.java))
        type(register, R.id.name_input, "Naledi Zulu")
        type(register, R.id.email_input, "naledi@example.com")
        type(register, R.id.password_input, "sunrise2025")
        click(register, R.id.register_button)
        waitFor("registration") { register.isFinishing }

        // A new account is expected to get an id above those the other tests use, 1 to 3.
        assertTrue(prefs("user_prefs").getInt("user_id", 0) > 3)
        assertEquals(Activity.RESULT_OK, shadowOf(register).resultCode)
        // Registration must only finish with a result and must not open the analysis screen
        // itself.
        assertEquals(emptyList<String>(), startedClasses(register))
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(register).resultIntent)
        // The result is delivered to the home screen by hand, and idling one second lets any
        // delayed start run. Exactly one analysis start is required, so both a missing start and a
        // duplicate fail.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals(1, startedClasses(main).count { it == AnalysisViewActivity::class.java.name })
    }

    @Test
    fun logInReturnsToCallerLoggedIn() {
        val intent = Intent(app, LoginActivity::class.java).putExtra("return_to_analysis", true)
        val login = Robolectric.buildActivity(LoginActivity::class.java, intent).setup().get()
        shadowOf(login).setCallingActivity(ComponentName(app, MainActivity::class.java))
        // Logging in with a capitalised email must still resolve to user id 1.
        type(login, R.id.email_input, "Thandi@example.com")
        type(login, R.id.password_input, "goldrush2025")
        click(login, R.id.login_button)
        waitFor("login") { login.isFinishing }

        assertEquals(1, prefs("user_prefs").getInt("user_id", 0))
        assertEquals(Activity.RESULT_OK, shadowOf(login).resultCode)
        // The return_to_analysis extra passed in must come back in the result intent, so the
        // caller knows where to go next.
        assertTrue(shadowOf(login).resultIntent.getBooleanExtra("return_to_analysis", false))
        assertEquals(emptyList<String>(), startedClasses(login))
    }

    @Test
    fun createCommunityAccountOpensCommunity() {
        prefs("user_prefs").edit().putInt("user_id", 3).commit()
        val reg = Robolectric.buildActivity(CommunityRegistrationActivity::class.java).setup().get()
        type(reg, R.id.etUsername, "Lerato_Trades")
        // Availability is checked over the network. The status icon turning visible while the
        // error text stays hidden marks the name as free.
        waitFor("availability") { reg.findViewById<View>(R.id.ivUsernameStatus).visibility == View.VISIBLE }
        assertEquals(View.GONE, reg.findViewById<View>(R.id.tvUsernameError).visibility)
        type(reg, R.id.etDisplayName, "Lerato K.")
        click(reg, R.id.btnCreateAccount)
        waitFor("community account") { reg.isFinishing }

        val community = prefs("community_prefs")
        // The mixed-case name is stored in lower case, and the community user id is copied from
        // user_prefs.
        assertEquals("lerato_trades", community.getString("username", null))
        assertEquals(3, community.getInt("user_id", 0))
        assertTrue(community.getBoolean("is_registered", false))
        // Creating the account opens the community screen and nothing else.
        assertEquals(listOf(CommunityActivity::class.java.name), startedClasses(reg))
    }

    @Test
    fun communityShowsTabsAndProfileWithSocketAuthenticated() {
        joinCommunity()
        val (community, _) = openCommunity()
        val tabs = community.findViewById<TabLayout>(R.id.tabLayout)
        assertEquals(listOf("Feed", "Discover", "Following"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        // The socket connects asynchronously after the screen opens.
        waitFor("socket") { SocketManager.getInstance(app).isConnected() }

        click(community, R.id.ivProfileAvatar)
        val profile = shadowOf(community).nextStartedActivity
        assertEquals(UserProfileActivity::class.java.name, profile.component!!.className)
        val own = Robolectric.buildActivity(UserProfileActivity::class.java, profile).setup().get()
        // Profile data arrives over the network, so the handle is awaited before the other fields
        // are checked.
        waitFor("own profile") { "@thandi_fx" in own.window.decorView.texts() }
        assertTrue(own.window.decorView.texts().containsAll(listOf("Thandi M.", "Gold scalper, five years in.", "Scalping", "Edit Profile")))
    }

    @Test
    fun feedShowsPostTextPagesRefreshesAndLikes() {
        joinCommunity()
        val sipho = peer(2)
        // The feed asks the author's socket for each post's text. The peer therefore answers every
        // request with text built from the post uuid and routes it back through requesterSocketId.
        sipho.on("post_content_requested") { args ->
            val d = args[0] as JSONObject
            sipho.emit("send_post_content", JSONObject().put("postUuid", d.getString("postUuid"))
                .put("content", "Text of ${d.getString("postUuid")}").put("requesterSocketId", d.getString("requesterSocketId")))
        }
        val (_, rv) = openCommunity()
        val text = "Text of 5b0e6a10-0002-4c3a-9e51-1a2b3c4d5e02"
        waitFor("post text") { row(rv, text) != null }
        assertTrue("Jan 16, 2025" in row(rv, text)!!.texts())
        // Dispatcher threads are recorded once the feed has loaded, as the baseline for the final
        // assertion.
        val threads = volleyThreads()

        // The row is looked up again before each tap because the adapter may rebind views. The
        // first tap must raise the count to 1 and the second must bring it back to 0.
        row(rv, text)!!.findViewById<View>(R.id.btnLike).performClick()
        waitFor("liked") { row(rv, text)?.findViewById<TextView>(R.id.tvLikeCount)?.text == "1" }
        row(rv, text)!!.findViewById<View>(R.id.btnLike).performClick()
        waitFor("unliked") { row(rv, text)?.findViewById<TextView>(R.id.tvLikeCount)?.text == "0" }

        // 21 more posts make two pages; pull to refresh shows the first again, scrolling the second.
        val announced = CountDownLatch(21)
        // Replaces the app's new-post callback with a counter, so the latch opens only when all 21
        // announcements have reached the app.
        SocketManager.getInstance(app).onNewPost = { _, _ -> announced.countDown() }
        repeat(21) { sipho.emit("new_post", JSONObject().put("postUuid", UUID.randomUUID().toString()).put("hasMedia", false)) }
        assertTrue(announced.await(10, TimeUnit.SECONDS))
        val swipe = rv.parent as SwipeRefreshLayout
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // With the 21 new posts there is more than one page, so refresh must show exactly 20
        // items, the page size, with fetched text visible.
        waitFor("first page") { rv.adapter!!.itemCount == 20 && row(rv, "Text of") != null }
        rv.scrollToPosition(19)
        // Scrolling to index 19, the last item of the first page, must load the next page.
        waitFor("second page") { rv.adapter!!.itemCount > 20 }
        // Liking, refreshing and paging must reuse the existing request queues and not start new
        // dispatcher threads.
        assertEquals(emptySet<Thread>(), volleyThreads() - threads)
    }

    /**
     * There are no assertions: the test passes when the late feed response reaches a destroyed
     * screen without throwing.
     */
    @Test
    fun leavingTheCommunityWhileTheFeedLoads() {
        joinCommunity()
        // The activity is destroyed right after setup, while its feed request is still in flight.
        Robolectric.buildActivity(CommunityActivity::class.java).setup().destroy()
        // Long enough for the feed's answer to arrive after the screen is gone.
        repeat(30) { ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS); Thread.sleep(50) }
    }

    @Test
    fun writtenPostReachesAnotherUsersFeedWithText() {
        joinCommunity()
        val sipho = peer(2)
        val announced = LinkedBlockingQueue<JSONObject>()
        val received = LinkedBlockingQueue<JSONObject>()
        // The listeners are registered before posting, so neither event is lost.
        sipho.on("new_post_notification") { announced.add(it[0] as JSONObject) }
        sipho.on("post_content_received") { received.add(it[0] as JSONObject) }
        val (community, _) = openCommunity()
        waitFor("socket") { SocketManager.getInstance(app).isConnected() }
        click(community, R.id.fabCreatePost)
        // The create screen is built from the intent that the floating button started.
        val create = Robolectric.buildActivity(CreatePostActivity::class.java, shadowOf(community).nextStartedActivity).setup().get()
        type(create, R.id.etPostContent, "Gold held 2350 again.")
        click(create, R.id.btnPost)
        waitFor("published") { create.isFinishing }

        // The server announces the new post to the peer, carrying its uuid.
        val uuid = announced.poll(10, TimeUnit.SECONDS)!!.getString("postUuid")
        // The content must be stored in the app's local database under that uuid.
        assertEquals("Gold held 2350 again.", runBlocking { CommunityDatabase.getDatabase(app).postDao().getPostByUuid(uuid) }!!.content)
        // The server's first feed page for user 2 must already list the new uuid.
        assertTrue(URL("https://community-host.example/api/community/get_feed.php?user_id=2&limit=20&offset=0").readText().contains(uuid))
        // The peer asks for the content of user 1's post, and the app must answer over its socket
        // with the stored text.
        sipho.emit("request_post_content", JSONObject().put("postUuid", uuid).put("postUserId", 1))
        assertEquals("Gold held 2350 again.", received.poll(10, TimeUnit.SECONDS)!!.getString("content"))
    }

    @Test
    fun followAndUnfollowAnotherUserFromTheFeed() {
        joinCommunity()
        val (community, rv) = openCommunity()
        waitFor("feed") { row(rv, "@sipho_pips") != null }
        // Tapping the author's avatar opens that author's profile with their id, 2.
        row(rv, "@sipho_pips")!!.findViewById<View>(R.id.ivUserAvatar).performClick()
        val intent = shadowOf(community).nextStartedActivity
        assertEquals(2, intent.getIntExtra("user_id", 0))
        val profile = Robolectric.buildActivity(UserProfileActivity::class.java, intent).setup().get()
        waitFor("profile") { "@sipho_pips" in profile.window.decorView.texts() }
        val followers = profile.findViewById<TextView>(R.id.tvFollowerCount)
        assertEquals("0", followers.text)
        click(profile, R.id.btnPrimaryAction)
        waitFor("following") { followers.text == "1" }
        assertEquals("Following", profile.findViewById<TextView>(R.id.tvPrimaryActionText).text)
        // A second profile screen built from the same intent loads the follow state afresh, which
        // shows that the state outlives the first screen.
        val again = Robolectric.buildActivity(UserProfileActivity::class.java, intent).setup().get()
        waitFor("follow state") { again.findViewById<TextView>(R.id.tvPrimaryActionText).text == "Following" }
        // Tapping the first profile again must unfollow and bring the count back to 0.
        click(profile, R.id.btnPrimaryAction)
        waitFor("unfollowed") { followers.text == "0" }
        assertEquals("Follow", profile.findViewById<TextView>(R.id.tvPrimaryActionText).text)
    }

    @Test
    fun commentFromPostsCommentButtonIsListedAndAnnounced() {
        joinCommunity()
        val sipho = peer(2)
        val announced = LinkedBlockingQueue<JSONObject>()
        sipho.on("new_comment") { announced.add(it[0] as JSONObject) }
        val (community, rv) = openCommunity()
        waitFor("feed and socket") { row(rv, "@sipho_pips") != null && SocketManager.getInstance(app).isConnected() }
        row(rv, "@sipho_pips")!!.findViewById<View>(R.id.btnComment).performClick()
        val intent = shadowOf(community).nextStartedActivity
        assertEquals(CommentsActivity::class.java.name, intent.component!!.className)
        // The comments screen receives the id of the post's author.
        assertEquals(2, intent.getIntExtra("post_user_id", 0))
        val comments = Robolectric.buildActivity(CommentsActivity::class.java, intent).setup().get()
        waitFor("empty state") { comments.findViewById<View>(R.id.emptyStateContainer).visibility == View.VISIBLE }
        type(comments, R.id.etComment, "Nice entry!")
        click(comments, R.id.btnSendComment)
        waitFor("comment listed") { "Nice entry!" in comments.findViewById<View>(R.id.rvComments).texts() }
        // The peer is told about the new comment with the same post uuid that the comments screen
        // was given.
        assertEquals(intent.getStringExtra("post_uuid"), announced.poll(10, TimeUnit.SECONDS)!!.getString("postUuid"))
    }

    @Test
    fun mentorMessagesOfTheLicenceWithFiltersAndHomeBadge() {
        // A validated licence must be stored before the home screen loads messages. The badge then
        // shows the two unread ones.
        storeValidatedLicence(app)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val badge = main.findViewById<TextView>(R.id.tv_unread_count)
        waitFor("badge") { badge.visibility == View.VISIBLE && badge.text == "2" }
        startedClasses(main)
        click(main, R.id.mentor_messages_card)
        val intent = shadowOf(main).nextStartedActivity
        assertEquals("VZ-GOLD-1A2B-3C4D", intent.getStringExtra("LICENSE_KEY"))
        val messages = Robolectric.buildActivity(MentorMessagesActivity::class.java, intent).setup().get()
        val list = messages.findViewById<LinearLayout>(R.id.messages_container)
        // There are three messages in total; the unread filter leaves two and the important filter
        // leaves one.
        waitFor("messages") { list.childCount == 3 }
        click(messages, R.id.chip_unread)
        assertEquals(2, list.childCount)
        click(messages, R.id.chip_important)
        assertEquals(listOf("CPI on Wednesday"), (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tv_subject).text.toString() })
        // Opening the only important message shows its subject, body and priority label.
        list.getChildAt(0).performClick()
        val detail = Robolectric.buildActivity(MessageDetailActivity::class.java, shadowOf(messages).nextStartedActivity).setup().get()
        assertTrue(detail.window.decorView.texts().containsAll(listOf("CPI on Wednesday", "Pause the robot 30 minutes before the release.", "HIGH PRIORITY")))
    }

    @Test
    fun themeSwitchLicencesAndNavigationInSettings() {
        val profile = Robolectric.buildActivity(ProfileActivity::class.java).setup().get()
        // Picking a colour moves the check mark to that swatch alone and updates the theme name.
        click(profile, R.id.colorBlue)
        assertEquals(View.VISIBLE, profile.findViewById<View>(R.id.checkBlue).visibility)
        assertEquals(View.GONE, profile.findViewById<View>(R.id.checkRed).visibility)
        assertEquals("Ocean Deep", profile.findViewById<TextView>(R.id.tvThemeName).text)
        // Saving stores the theme key and closes the screen.
        click(profile, R.id.btnSaveTheme)
        waitFor("saved") { profile.isFinishing }
        assertEquals("blue", prefs("AppTheme").getString("theme_key", null))
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // A newly built home screen paints its analysis card in the chosen theme's colour.
        assertEquals(Color.parseColor("#1A2A3D"), main.findViewById<CardView>(R.id.cardAnalysis).cardBackgroundColor.defaultColor)

        val settings = Robolectric.buildActivity(ProfileActivity::class.java).setup().get()
        // The switch writes the trading-UI preference immediately, with no save step.
        click(settings, R.id.switchTradingUI)
        assertTrue(TradingPreferences(app).shouldShowTradingUI())
        click(settings, R.id.btnManageLicenses)
        // Manage licences opens after a short delay, so the looper is idled for 300 ms first.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS)
        assertEquals(listOf(ManageLicensesActivity::class.java.name), startedClasses(settings))
        // Choosing the help tab opens the help screen and finishes settings.
        settings.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.nav_help
        assertEquals(listOf(HelpActivity::class.java.name), startedClasses(settings))
        assertTrue(settings.isFinishing)
    }

    @Test
    fun helpFromHomeHelpTabShowsContactsAndLinks() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        startedClasses(main)
        main.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.nav_help
        val help = Robolectric.buildActivity(HelpActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        assertTrue(help.window.decorView.texts().containsAll(listOf("support@velmeza.example", "+27 00 000 0000")))
        click(help, R.id.layoutEmail)
        // The email and phone rows open mailto and tel intents, and the dialled number has its
        // spaces removed.
        assertEquals("mailto:support@velmeza.example", shadowOf(help).nextStartedActivity.dataString)
        click(help, R.id.layoutPhone)
        assertEquals("tel:+27000000000", shadowOf(help).nextStartedActivity.dataString)
        click(help, R.id.btnOpenYouTube)
        assertEquals(Intent.ACTION_VIEW, shadowOf(help).nextStartedActivity.action)
        click(help, R.id.btnViewInstallGuide)
        // The install guide opens a dialog whose message mentions adding the robot.
        assertTrue(dialog("Add Robot") != null)
    }
}
