package com.velmeza.itradebot.adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.velmeza.itradebot.fragments.FeedFragment

/**
 * The community tabs Feed, Discover and Following (titled by CommunityActivity). The feed
 * endpoint has no discover or following filter, so each tab shows the feed.
 */
class CommunityPagerAdapter(activity: FragmentActivity) : FragmentStateAdapter(activity) {

    override fun getItemCount(): Int = 3

    override fun createFragment(position: Int): Fragment = FeedFragment.newInstance()
}
