/*
 * Binds the post card layout: under a CardView root it holds fourteen child views. These are three
 * LinearLayout rows, five image views (one of them the circular avatar) and six text views. bind
 * looks the children up in alphabetical id order and builds the binding only when all fourteen are
 * present. The inflate overloads just inflate the layout and call bind. Every field is final and
 * set once, so the references stay valid for as long as the card exists.
 */
package com.velmeza.itradebot.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velmeza.itradebot.R;

import de.hdodenhof.circleimageview.CircleImageView;

public final class ItemPostBinding implements ViewBinding {
/**
 * Returned by getRoot; the final cast in bind fixes its type as CardView.
 */
@NonNull
private final CardView rootView;

@NonNull
public final LinearLayout btnComment;

@NonNull
public final LinearLayout btnLike;

/**
 * Typed ImageView despite its btn prefix, so only ImageView and View methods are available on it.
 */
@NonNull
public final ImageView btnPostOptions;

@NonNull
public final LinearLayout btnShare;

@NonNull
public final ImageView ivLikeIcon;

@NonNull
public final ImageView ivPostImage;

/**
 * Comes from the de.hdodenhof circleimageview library. The lookup result is assigned to this type
 * without an explicit check, so the layout must use that class at ivUserAvatar or bind throws
 * ClassCastException.
 */
@NonNull
public final CircleImageView ivUserAvatar;

@NonNull
public final ImageView ivVerifiedBadge;

@NonNull
public final TextView tvCommentCount;

@NonNull
public final TextView tvDisplayName;

@NonNull
public final TextView tvLikeCount;

@NonNull
public final TextView tvPostContent;

@NonNull
public final TextView tvPostTime;

@NonNull
public final TextView tvUsername;

/**
 * Called only from bind after all fourteen lookups succeeded, so no field is ever null.
 */
private ItemPostBinding(@NonNull CardView rootView, @NonNull LinearLayout btnComment,
@NonNull LinearLayout btnLike, @NonNull ImageView btnPostOptions, @NonNull LinearLayout btnShare,
@NonNull ImageView ivLikeIcon, @NonNull ImageView ivPostImage, @NonNull CircleImageView ivUserAvatar,
@NonNull ImageView ivVerifiedBadge, @NonNull TextView tvCommentCount, @NonNull TextView tvDisplayName,
@NonNull TextView tvLikeCount, @NonNull TextView tvPostContent, @NonNull TextView tvPostTime,
@NonNull TextView tvUsername) {
this.rootView = rootView;
this.btnComment = btnComment;
this.btnLike = btnLike;
this.btnPostOptions = btnPostOptions;
this.btnShare = btnShare;
this.ivLikeIcon = ivLikeIcon;
this.ivPostImage = ivPostImage;
this.ivUserAvatar = ivUserAvatar;
this.ivVerifiedBadge = ivVerifiedBadge;
this.tvCommentCount = tvCommentCount;
this.tvDisplayName = tvDisplayName;
this.tvLikeCount = tvLikeCount;
this.tvPostContent = tvPostContent;
this.tvPostTime = tvPostTime;
this.tvUsername = tvUsername;
}

@NonNull
@Override
public CardView getRoot() {
return rootView;
}

@NonNull
public static ItemPostBinding inflate(@NonNull LayoutInflater inflater) {
// Passes no parent, so the card comes back detached and without parent-derived layout params.
return inflate(inflater, null, false);
}

@NonNull
public static ItemPostBinding inflate(@NonNull LayoutInflater inflater,
@Nullable ViewGroup parent, boolean attachToParent) {
// The parent is handed to the inflater only for layout params; attaching is done by hand, so
// attachToParent set to true with a null parent fails at addView.
View root = inflater.inflate(R.layout.item_post, parent, false);
if (attachToParent) {
parent.addView(root);
}
return bind(root);
}

@NonNull
public static ItemPostBinding bind(@NonNull View rootView) {
int id;
// Every step records its id before looking up, so a break carries the id of the first absent view
// out of the block.
missingId: {
id = R.id.btnComment;
LinearLayout btnComment = ViewBindings.findChildViewById(rootView, id);
if (btnComment == null) {
break missingId;
}

id = R.id.btnLike;
LinearLayout btnLike = ViewBindings.findChildViewById(rootView, id);
if (btnLike == null) {
break missingId;
}

id = R.id.btnPostOptions;
ImageView btnPostOptions = ViewBindings.findChildViewById(rootView, id);
if (btnPostOptions == null) {
break missingId;
}

id = R.id.btnShare;
LinearLayout btnShare = ViewBindings.findChildViewById(rootView, id);
if (btnShare == null) {
break missingId;
}

id = R.id.ivLikeIcon;
ImageView ivLikeIcon = ViewBindings.findChildViewById(rootView, id);
if (ivLikeIcon == null) {
break missingId;
}

id = R.id.ivPostImage;
ImageView ivPostImage = ViewBindings.findChildViewById(rootView, id);
if (ivPostImage == null) {
break missingId;
}

id = R.id.ivUserAvatar;
CircleImageView ivUserAvatar = ViewBindings.findChildViewById(rootView, id);
if (ivUserAvatar == null) {
break missingId;
}

id = R.id.ivVerifiedBadge;
ImageView ivVerifiedBadge = ViewBindings.findChildViewById(rootView, id);
if (ivVerifiedBadge == null) {
break missingId;
}

id = R.id.tvCommentCount;
TextView tvCommentCount = ViewBindings.findChildViewById(rootView, id);
if (tvCommentCount == null) {
break missingId;
}

id = R.id.tvDisplayName;
TextView tvDisplayName = ViewBindings.findChildViewById(rootView, id);
if (tvDisplayName == null) {
break missingId;
}

id = R.id.tvLikeCount;
TextView tvLikeCount = ViewBindings.findChildViewById(rootView, id);
if (tvLikeCount == null) {
break missingId;
}

id = R.id.tvPostContent;
TextView tvPostContent = ViewBindings.findChildViewById(rootView, id);
if (tvPostContent == null) {
break missingId;
}

id = R.id.tvPostTime;
TextView tvPostTime = ViewBindings.findChildViewById(rootView, id);
if (tvPostTime == null) {
break missingId;
}

id = R.id.tvUsername;
TextView tvUsername = ViewBindings.findChildViewById(rootView, id);
if (tvUsername == null) {
break missingId;
}

// Reached only when all fourteen lookups returned views; the root cast then throws
// ClassCastException if the root is not a CardView.
return new ItemPostBinding((CardView) rootView, btnComment, btnLike, btnPostOptions, btnShare,
ivLikeIcon, ivPostImage, ivUserAvatar, ivVerifiedBadge, tvCommentCount, tvDisplayName,
tvLikeCount, tvPostContent, tvPostTime, tvUsername);
}
// For example, a layout without ivVerifiedBadge passes the first seven lookups and breaks on the
// eighth. id still equals R.id.ivVerifiedBadge, so the message carries its resource name, and the
// six text views after it are never checked.
String missingId = rootView.getResources().getResourceName(id);
throw new NullPointerException("Missing required view with ID: ".concat(missingId));
}
}
