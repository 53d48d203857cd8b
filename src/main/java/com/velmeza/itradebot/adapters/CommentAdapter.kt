/*
 * Binds each LocalComment to a row showing name, handle, text, relative time and avatar. Rows read
 * the activity's list directly.
 */
package com.velmeza.itradebot.adapters

import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.velmeza.itradebot.R
import com.velmeza.itradebot.database.LocalComment
import com.velmeza.itradebot.databinding.ItemCommentBinding

/**
 * Rows of CommentsActivity. The list is owned and refilled by the activity, which then calls
 * notifyDataSetChanged.
 */
class CommentAdapter(
    private val comments: MutableList<LocalComment>
) : RecyclerView.Adapter<CommentAdapter.ViewHolder>() {

    class ViewHolder(val binding: ItemCommentBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(ItemCommentBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun getItemCount(): Int = comments.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The list is read live, so any change made to it must be followed by a notify before the
        // next bind.
        val comment = comments[position]
        with(holder.binding) {
            tvDisplayName.text = comment.displayName
            tvUsername.text = "@${comment.username}"
            tvCommentContent.text = comment.content
            // createdAt is taken as epoch milliseconds and shown against the current time; a
            // comment made five minutes ago reads "5 minutes ago".
            tvCommentTime.text = DateUtils.getRelativeTimeSpanString(comment.createdAt)
            // Glide is tied to the view, so a recycled row's earlier load is replaced. A null or
            // failing URL shows the logo.
            Glide.with(ivUserAvatar)
                .load(comment.avatarUrl)
                .placeholder(R.drawable.itradebotlogo)
                .error(R.drawable.itradebotlogo)
                .into(ivUserAvatar)
        }
    }
}
