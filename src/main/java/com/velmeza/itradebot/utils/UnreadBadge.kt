package com.velmeza.itradebot.utils

import android.view.View
import com.velmeza.itradebot.MainActivity

/**
 * Shows the mentor messages card with its unread count; the count is hidden when nothing is unread.
 */
fun updateUnreadBadge(activity: MainActivity, unreadCount: Int) {
    activity.mentorMessagesCard?.visibility = View.VISIBLE
    activity.tvUnreadCount?.apply {
        text = if (unreadCount > 99) "99+" else unreadCount.toString()
        visibility = if (unreadCount > 0) View.VISIBLE else View.GONE
    }
}
