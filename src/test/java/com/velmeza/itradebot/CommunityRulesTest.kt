/*
 * Checks the refusal paths of registration, login and community usernames, the handling of a lost
 * network, and the read state of mentor messages, using the CommunityTestBase helpers. Each test
 * drives the screens until an error, toast or dialog appears. Where a flow is refused, it then
 * confirms that user_prefs or community_prefs were left unchanged.
 */
package com.velmeza.itradebot

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.ProxySelector
import java.net.SocketAddress
import java.net.URI

@RunWith(RobolectricTestRunner::class)
class CommunityRulesTest : CommunityTestBase() {
    @Test
    fun registrationFieldChecksTakenEmailAndFailedLogin() {
        val register = Robolectric.buildActivity(RegisterActivity::class.java, Intent().putExtra("return_to_analysis", true)).setup().get()
        click(register, R.id.register_button)
        // Re-reads each field's error on every call; a field without an error gives null.
        val errors = { listOf(R.id.name_input, R.id.email_input, R.id.password_input).map { register.findViewById<EditText>(it).error?.toString() } }
        // Submitting with all fields empty flags all three of them.
        assertEquals(listOf("Name is required", "Email is required", "Password is required"), errors())
        type(register, R.id.name_input, "Thandi")
        type(register, R.id.email_input, "thandi@example")
        type(register, R.id.password_input, "gold25")
        click(register, R.id.register_button)
        // drop(1) leaves out the name field. The email has no top-level part, and a six-character
        // password falls short of the eight-character minimum.
        assertEquals(listOf("Please enter a valid email", "Password must be at least 8 characters"), errors().drop(1))

        type(register, R.id.email_input, "THANDI@example.com")
        type(register, R.id.password_input, "goldrush2025")
        click(register, R.id.register_button)
        // An upper-case form of a registered email is still refused as taken, and the dialog
        // quotes it as typed.
        val exists = "An account with THANDI@example.com already exists"
        waitFor("taken email") { dialog(exists) != null }
        // The positive button opens login with the email passed along, and no user id is stored.
        dialog(exists)!!.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        val login = shadowOf(register).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, login.component!!.className)
        assertEquals("THANDI@example.com", login.getStringExtra("email"))
        assertEquals(0, prefs("user_prefs").getInt("user_id", 0))

        val screen = Robolectric.buildActivity(LoginActivity::class.java, login).setup().get()
        assertEquals("THANDI@example.com", screen.findViewById<EditText>(R.id.email_input).text.toString())
        type(screen, R.id.password_input, "wrong-password")
        click(screen, R.id.login_button)
        // A wrong password only shows a toast: the screen stays open and no id is saved.
        waitFor("refusal") { ShadowToast.getTextOfLatestToast() == "Invalid email or password" }
        assertFalse(screen.isFinishing)
        assertEquals(0, prefs("user_prefs").getInt("user_id", 0))
    }

    @Test
    fun usernameRulesTakenNameRefusedProfileAndNoAccount() {
        prefs("user_prefs").edit().putInt("user_id", 1).commit()
        val reg = Robolectric.buildActivity(CommunityRegistrationActivity::class.java).setup().get()
        val error = reg.findViewById<TextView>(R.id.tvUsernameError)
        // Types a name, waits until the availability spinner hides, then returns the visible error
        // text, or an empty string when no error shows.
        val check = { name: String -> type(reg, R.id.etUsername, name); waitFor(name) { reg.findViewById<View>(R.id.progressUsername).visibility != View.VISIBLE }; if (error.visibility == View.VISIBLE) error.text.toString() else "" }
        assertEquals("Only letters, numbers, and underscore allowed", check("Pip-Hunter"))
        assertEquals("Username contains reserved word", check("the_admin_fx"))
        // A two-letter name shows no error text.
        assertEquals("", check("ab"))
        // The taken check ignores case.
        assertEquals("Username already taken", check("Thandi_FX"))
        // While the name is marked taken, the create button only shows a toast.
        click(reg, R.id.btnCreateAccount)
        assertEquals("Please choose an available username", ShadowToast.getTextOfLatestToast())

        assertEquals("", check("fresh_trader"))
        click(reg, R.id.btnCreateAccount)
        // User 1 already has a community profile, so creation is refused and no username is
        // written.
        waitFor("refusal") { ShadowToast.getTextOfLatestToast() == "This account already has a community profile" }
        assertEquals(null, prefs("community_prefs").getString("username", null))
        // The same id is stored as a String. The repeated refusal shows the screen still reads it,
        // and the toast is reset so the wait cannot match the earlier one.
        prefs("user_prefs").edit().putString("user_id", "1").commit()
        ShadowToast.reset()
        click(reg, R.id.btnCreateAccount)
        waitFor("refusal, id kept as text") { ShadowToast.getTextOfLatestToast() == "This account already has a community profile" }

        // With no user id at all, the screen asks for a login and finishes.
        prefs("user_prefs").edit().clear().commit()
        click(reg, R.id.btnCreateAccount)
        assertEquals("Please login to your iTradeBot account first", ShadowToast.getTextOfLatestToast())
        assertTrue(reg.isFinishing)
    }

    @Test
    fun unreachableServerIsReported() {
        val reg = Robolectric.buildActivity(CommunityRegistrationActivity::class.java).setup().get()
        // Both screens are built before the default proxy selector is replaced.
        val register = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        // Every connection made from here on goes to a closed port (the screens are built first so
        // that no long-lived client keeps this selector).
        val direct = ProxySelector.getDefault()
        ProxySelector.setDefault(object : ProxySelector() {
            // Routes every URI through an HTTP proxy on a loopback port that the test expects to
            // refuse connections; connectFailed does nothing.
            override fun select(uri: URI) = listOf(Proxy(Proxy.Type.HTTP, InetSocketAddress("127.0.0.1", 9)))
            override fun connectFailed(uri: URI, sa: SocketAddress, e: java.io.IOException) {}
        })
        try {
            type(reg, R.id.etUsername, "offline_trader")
            // The username check reports the failure in its error field.
            waitFor("username check") { reg.findViewById<TextView>(R.id.tvUsernameError).text == "No internet connection" }

            type(register, R.id.name_input, "Offline User")
            type(register, R.id.email_input, "offline@example.com")
            type(register, R.id.password_input, "offline2025")
            click(register, R.id.register_button)
            // Registration shows a network-error dialog, enables the button again and stores no
            // id.
            waitFor("network error") { dialog("Network error") != null }
            assertTrue(register.findViewById<View>(R.id.register_button).isEnabled)
            assertEquals(0, prefs("user_prefs").getInt("user_id", 0))
        } finally {
            // Restored in finally, so later tests connect directly even if a wait fails.
            ProxySelector.setDefault(direct)
        }
    }

    @Test
    fun mentorMessagesMarkOneAndAllRead() {
        // The messages for this licence are expected to be two, both unread.
        val intent = Intent(app, MentorMessagesActivity::class.java).putExtra("LICENSE_KEY", "VZ-FXTR-9C0D-1E2F")
        val screen = Robolectric.buildActivity(MentorMessagesActivity::class.java, intent).setup()
        val messages = screen.get()
        val list = messages.findViewById<LinearLayout>(R.id.messages_container)
        // Counts the rows whose unread dot is visible.
        val unread = { (0 until list.childCount).count { list.getChildAt(it).findViewById<View>(R.id.unread_indicator).visibility == View.VISIBLE } }
        waitFor("messages") { list.childCount == 2 }
        assertEquals(2, unread())
        // Opening the second message marks it read, so the unread filter then lists only the other
        // one.
        list.getChildAt(1).performClick()
        assertEquals(MessageDetailActivity::class.java.name, shadowOf(messages).nextStartedActivity.component!!.className)
        click(messages, R.id.chip_unread)
        waitFor("one read") { list.childCount == 1 }
        assertEquals("NFP Friday", list.getChildAt(0).findViewById<TextView>(R.id.tv_subject).text)
        // After a pause and a resume the list reloads, and it still shows one unread message, so
        // the read state was kept.
        screen.pause().resume()
        waitFor("reload") { messages.findViewById<View>(R.id.progress_bar).visibility == View.GONE }
        assertEquals(1, list.childCount)

        // Mark all read empties the unread filter. The all filter still lists both messages, with
        // none unread.
        click(messages, R.id.btn_mark_all_read)
        waitFor("all read") { ShadowToast.getTextOfLatestToast() == "All messages marked as read" }
        assertEquals(View.VISIBLE, messages.findViewById<View>(R.id.empty_state).visibility)
        click(messages, R.id.chip_all)
        assertEquals(2, list.childCount)
        assertEquals(0, unread())
    }
}
