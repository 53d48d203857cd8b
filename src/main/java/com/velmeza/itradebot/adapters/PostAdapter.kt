/*
 * Binds Post items to feed cards and sends taps to the lambdas the caller passes. Each bind sets
 * every view's content and visibility, so a recycled card never keeps a previous post's state.
 * Like taps look up the row position when tapped; comment, share and user taps pass the post
 * captured at bind time.
 */
package com.velmeza.itradebot.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.velmeza.itradebot.R
import com.velmeza.itradebot.databinding.ItemPostBinding
import com.velmeza.itradebot.models.Post

/**
 * Community post cards for FeedFragment and UserProfileActivity. The list is owned by the caller,
 * which notifies the adapter after changing it; onLikeClick gets the row position for
 * notifyItemChanged.
 */
class PostAdapter(
    private val posts: MutableList<Post>,
    private val onLikeClick: (Post, Int) -> Unit,
    private val onCommentClick: (Post) -> Unit,
    private val onShareClick: (Post) -> Unit,
    private val onUserClick: (Post) -> Unit
) : RecyclerView.Adapter<PostAdapter.ViewHolder>() {

    class ViewHolder(val binding: ItemPostBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(ItemPostBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun getItemCount(): Int = posts.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val post = posts[position]
        with(holder.binding) {
            tvDisplayName.text = post.displayName
            tvUsername.text = "@${post.username}"
            tvPostTime.text = post.getTimeAgo()
            // The callers give no action for the options menu.
            btnPostOptions.visibility = View.GONE
            ivVerifiedBadge.visibility = if (post.verified) View.VISIBLE else View.GONE
            tvPostContent.text = post.content
            // An image-only post has empty text, and its body view is hidden rather than left
            // blank.
            tvPostContent.visibility = if (post.content.isEmpty()) View.GONE else View.VISIBLE
            tvLikeCount.text = post.likeCount.toString()
            tvCommentCount.text = post.commentCount.toString()
            // The like state is shown with the platform's star on and off icons.
            ivLikeIcon.setImageResource(
                if (post.isLikedByMe) android.R.drawable.btn_star_big_on else android.R.drawable.btn_star_big_off
            )

            Glide.with(ivUserAvatar)
                .load(post.avatarUrl)
                .placeholder(R.drawable.itradebotlogo)
                .error(R.drawable.itradebotlogo)
                .into(ivUserAvatar)

            // Both checks are needed: hasMedia true with a null or empty URL shows no image.
            if (post.hasMedia && !post.mediaUrl.isNullOrEmpty()) {
                ivPostImage.visibility = View.VISIBLE
                Glide.with(ivPostImage).load(post.mediaUrl).into(ivPostImage)
            } else {
                // Clearing cancels any pending load, so a recycled card does not later show
                // another post's image.
                Glide.with(ivPostImage).clear(ivPostImage)
                ivPostImage.visibility = View.GONE
            }

            btnLike.setOnClickListener {
                // The position is read at tap time, so after inserts or removals the current item
                // is passed. NO_POSITION, seen while a row is being removed, drops the tap.
                val pos = holder.bindingAdapterPosition
                if (pos != RecyclerView.NO_POSITION) onLikeClick(posts[pos], pos)
            }
            // These handlers use the post bound to this row instead of re-reading the list.
            btnComment.setOnClickListener { onCommentClick(post) }
            btnShare.setOnClickListener { onShareClick(post) }
            ivUserAvatar.setOnClickListener { onUserClick(post) }
            tvDisplayName.setOnClickListener { onUserClick(post) }
        }
    }
}
