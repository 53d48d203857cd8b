/*
 * Holds typed references to the views of the comment item layout: a circular avatar, the comment
 * text, its time, a display name and a username. Both inflate methods end in bind, and bind also
 * accepts a root inflated elsewhere. Each child is looked up once there, so callers can read the
 * fields without searching the view tree again.
 */
package com.velmeza.itradebot.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velmeza.itradebot.R;

import de.hdodenhof.circleimageview.CircleImageView;

public final class ItemCommentBinding implements ViewBinding {
/**
 * Returned by getRoot; the cast in bind fixes its type as LinearLayout.
 */
@NonNull
private final LinearLayout rootView;

@NonNull
public final CircleImageView ivUserAvatar;

@NonNull
public final TextView tvCommentContent;

@NonNull
public final TextView tvCommentTime;

@NonNull
public final TextView tvDisplayName;

@NonNull
public final TextView tvUsername;

/**
 * Only bind calls this, and only after every lookup has returned a view, so none of the fields is
 * null.
 */
private ItemCommentBinding(@NonNull LinearLayout rootView, @NonNull CircleImageView ivUserAvatar,
@NonNull TextView tvCommentContent, @NonNull TextView tvCommentTime,
@NonNull TextView tvDisplayName, @NonNull TextView tvUsername) {
this.rootView = rootView;
this.ivUserAvatar = ivUserAvatar;
this.tvCommentContent = tvCommentContent;
this.tvCommentTime = tvCommentTime;
this.tvDisplayName = tvDisplayName;
this.tvUsername = tvUsername;
}

@NonNull
@Override
public LinearLayout getRoot() {
return rootView;
}

@NonNull
public static ItemCommentBinding inflate(@NonNull LayoutInflater inflater) {
return inflate(inflater, null, false);
}

@NonNull
public static ItemCommentBinding inflate(@NonNull LayoutInflater inflater,
@Nullable ViewGroup parent, boolean attachToParent) {
// The parent goes to the inflater only so it can build the root's layout params; attaching is done
// by hand below, so a true attachToParent needs a non-null parent.
View root = inflater.inflate(R.layout.item_comment, parent, false);
if (attachToParent) {
parent.addView(root);
}
return bind(root);
}

@NonNull
public static ItemCommentBinding bind(@NonNull View rootView) {
int id;
// Each step stores its id before the lookup, so a break leaves id holding the first view that was
// not found.
missingId: {
id = R.id.ivUserAvatar;
CircleImageView ivUserAvatar = ViewBindings.findChildViewById(rootView, id);
if (ivUserAvatar == null) {
break missingId;
}

id = R.id.tvCommentContent;
TextView tvCommentContent = ViewBindings.findChildViewById(rootView, id);
if (tvCommentContent == null) {
break missingId;
}

id = R.id.tvCommentTime;
TextView tvCommentTime = ViewBindings.findChildViewById(rootView, id);
if (tvCommentTime == null) {
break missingId;
}

id = R.id.tvDisplayName;
TextView tvDisplayName = ViewBindings.findChildViewById(rootView, id);
if (tvDisplayName == null) {
break missingId;
}

id = R.id.tvUsername;
TextView tvUsername = ViewBindings.findChildViewById(rootView, id);
if (tvUsername == null) {
break missingId;
}

return new ItemCommentBinding((LinearLayout) rootView, ivUserAvatar, tvCommentContent,
tvCommentTime, tvDisplayName, tvUsername);
}
// If tvCommentTime is absent, the first two lookups succeed, id still holds R.id.tvCommentTime,
// and the message ends with that id's full resource name; tvDisplayName and tvUsername are never
// checked.
String missingId = rootView.getResources().getResourceName(id);
throw new NullPointerException("Missing required view with ID: ".concat(missingId));
}
}
