/*
 * Binds the mentor message card layout to eleven public fields: two LinearLayout groups, two
 * buttons, a priority icon, four text views, a plain View and the card itself. bind fills ten of
 * them by child lookup and sets messageCard from the root, so messageCard and getRoot return the
 * same object. The inflate overloads only inflate the layout and delegate to bind. A missing child
 * stops binding with a NullPointerException that names it.
 */
package com.velmeza.itradebot.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velmeza.itradebot.R;

public final class ItemMentorMessageBinding implements ViewBinding {
@NonNull
private final CardView rootView;

@NonNull
public final LinearLayout actionButtons;

@NonNull
public final LinearLayout attachmentLayout;

@NonNull
public final Button btnDelete;

@NonNull
public final Button btnMarkRead;

/**
 * The same object as rootView, not a separate child view.
 */
@NonNull
public final CardView messageCard;

@NonNull
public final ImageView priorityIcon;

@NonNull
public final TextView tvMentorName;

@NonNull
public final TextView tvMessagePreview;

@NonNull
public final TextView tvSubject;

@NonNull
public final TextView tvTimestamp;

/**
 * Typed as plain View, so any view class placed at unread_indicator satisfies the lookup.
 */
@NonNull
public final View unreadIndicator;

/**
 * Private, so bind is the only way to get an instance, and it passes the root card twice: once as
 * rootView and once as messageCard.
 */
private ItemMentorMessageBinding(@NonNull CardView rootView, @NonNull LinearLayout actionButtons,
@NonNull LinearLayout attachmentLayout, @NonNull Button btnDelete, @NonNull Button btnMarkRead,
@NonNull CardView messageCard, @NonNull ImageView priorityIcon, @NonNull TextView tvMentorName,
@NonNull TextView tvMessagePreview, @NonNull TextView tvSubject, @NonNull TextView tvTimestamp,
@NonNull View unreadIndicator) {
this.rootView = rootView;
this.actionButtons = actionButtons;
this.attachmentLayout = attachmentLayout;
this.btnDelete = btnDelete;
this.btnMarkRead = btnMarkRead;
this.messageCard = messageCard;
this.priorityIcon = priorityIcon;
this.tvMentorName = tvMentorName;
this.tvMessagePreview = tvMessagePreview;
this.tvSubject = tvSubject;
this.tvTimestamp = tvTimestamp;
this.unreadIndicator = unreadIndicator;
}

@NonNull
@Override
public CardView getRoot() {
return rootView;
}

@NonNull
public static ItemMentorMessageBinding inflate(@NonNull LayoutInflater inflater) {
// Passes no parent, so the card is neither attached nor given parent-derived layout params.
return inflate(inflater, null, false);
}

@NonNull
public static ItemMentorMessageBinding inflate(@NonNull LayoutInflater inflater,
@Nullable ViewGroup parent, boolean attachToParent) {
// The parent, when given, is used only to build layout params; attaching is done by hand below and
// needs a non-null parent when attachToParent is true.
View root = inflater.inflate(R.layout.item_mentor_message, parent, false);
if (attachToParent) {
parent.addView(root);
}
return bind(root);
}

@NonNull
public static ItemMentorMessageBinding bind(@NonNull View rootView) {
int id;
// Each step sets id before its lookup, so a break leaves id at the first missing view in this
// order.
missingId: {
id = R.id.action_buttons;
LinearLayout actionButtons = ViewBindings.findChildViewById(rootView, id);
if (actionButtons == null) {
break missingId;
}

id = R.id.attachment_layout;
LinearLayout attachmentLayout = ViewBindings.findChildViewById(rootView, id);
if (attachmentLayout == null) {
break missingId;
}

id = R.id.btn_delete;
Button btnDelete = ViewBindings.findChildViewById(rootView, id);
if (btnDelete == null) {
break missingId;
}

id = R.id.btn_mark_read;
Button btnMarkRead = ViewBindings.findChildViewById(rootView, id);
if (btnMarkRead == null) {
break missingId;
}

// The root card itself serves as the message card.
CardView messageCard = (CardView) rootView;

// Lookups resume after the root cast. Because that cast comes first, a root that is not a CardView
// throws ClassCastException before any of the remaining five children is checked.
id = R.id.priority_icon;
ImageView priorityIcon = ViewBindings.findChildViewById(rootView, id);
if (priorityIcon == null) {
break missingId;
}

id = R.id.tv_mentor_name;
TextView tvMentorName = ViewBindings.findChildViewById(rootView, id);
if (tvMentorName == null) {
break missingId;
}

id = R.id.tv_message_preview;
TextView tvMessagePreview = ViewBindings.findChildViewById(rootView, id);
if (tvMessagePreview == null) {
break missingId;
}

id = R.id.tv_subject;
TextView tvSubject = ViewBindings.findChildViewById(rootView, id);
if (tvSubject == null) {
break missingId;
}

id = R.id.tv_timestamp;
TextView tvTimestamp = ViewBindings.findChildViewById(rootView, id);
if (tvTimestamp == null) {
break missingId;
}

id = R.id.unread_indicator;
View unreadIndicator = ViewBindings.findChildViewById(rootView, id);
if (unreadIndicator == null) {
break missingId;
}

// The root is cast again here; it is the object already held as messageCard.
return new ItemMentorMessageBinding((CardView) rootView, actionButtons, attachmentLayout,
btnDelete, btnMarkRead, messageCard, priorityIcon, tvMentorName, tvMessagePreview,
tvSubject, tvTimestamp, unreadIndicator);
}
// If only priority_icon is missing, the four earlier lookups and the root cast succeed, the break
// leaves id at R.id.priority_icon, and the message names that resource.
String missingId = rootView.getResources().getResourceName(id);
throw new NullPointerException("Missing required view with ID: ".concat(missingId));
}
}
