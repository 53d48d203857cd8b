/*
 * Binds the scan history row: a LinearLayout root holding eight TextViews. One of them is named
 * btnHistoryDelete yet is typed TextView. bind checks the eight ids in alphabetical order and
 * returns a binding only when all of them exist; otherwise it throws with the resource name of the
 * first missing id. Both inflate methods inflate the row layout and pass it to bind.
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

public final class ItemScanHistoryBinding implements ViewBinding {
@NonNull
private final LinearLayout rootView;

/**
 * Typed TextView rather than a button class, so only TextView and View methods are available
 * through this field.
 */
@NonNull
public final TextView btnHistoryDelete;

@NonNull
public final TextView tvHistoryBias;

@NonNull
public final TextView tvHistoryConfidence;

@NonNull
public final TextView tvHistoryDate;

@NonNull
public final TextView tvHistoryLevels;

@NonNull
public final TextView tvHistoryPatterns;

@NonNull
public final TextView tvHistorySignal;

@NonNull
public final TextView tvHistoryTimeframe;

/**
 * Only bind calls this, once every lookup has succeeded, so all eight child fields are non-null.
 */
private ItemScanHistoryBinding(@NonNull LinearLayout rootView, @NonNull TextView btnHistoryDelete,
@NonNull TextView tvHistoryBias, @NonNull TextView tvHistoryConfidence, @NonNull TextView tvHistoryDate,
@NonNull TextView tvHistoryLevels, @NonNull TextView tvHistoryPatterns, @NonNull TextView tvHistorySignal,
@NonNull TextView tvHistoryTimeframe) {
this.rootView = rootView;
this.btnHistoryDelete = btnHistoryDelete;
this.tvHistoryBias = tvHistoryBias;
this.tvHistoryConfidence = tvHistoryConfidence;
this.tvHistoryDate = tvHistoryDate;
this.tvHistoryLevels = tvHistoryLevels;
this.tvHistoryPatterns = tvHistoryPatterns;
this.tvHistorySignal = tvHistorySignal;
this.tvHistoryTimeframe = tvHistoryTimeframe;
}

@NonNull
@Override
public LinearLayout getRoot() {
return rootView;
}

@NonNull
public static ItemScanHistoryBinding inflate(@NonNull LayoutInflater inflater) {
// Inflates with no parent, so the row is neither attached nor given parent-derived layout params.
return inflate(inflater, null, false);
}

@NonNull
public static ItemScanHistoryBinding inflate(@NonNull LayoutInflater inflater,
@Nullable ViewGroup parent, boolean attachToParent) {
// The parent serves only to build layout params; attaching happens below and requires a non-null
// parent when attachToParent is true.
View root = inflater.inflate(R.layout.item_scan_history, parent, false);
if (attachToParent) {
parent.addView(root);
}
return bind(root);
}

@NonNull
public static ItemScanHistoryBinding bind(@NonNull View rootView) {
int id;
// id is assigned before each lookup, so a break leaves it at the first view that was not found.
missingId: {
id = R.id.btnHistoryDelete;
TextView btnHistoryDelete = ViewBindings.findChildViewById(rootView, id);
if (btnHistoryDelete == null) {
break missingId;
}

id = R.id.tvHistoryBias;
TextView tvHistoryBias = ViewBindings.findChildViewById(rootView, id);
if (tvHistoryBias == null) {
break missingId;
}

id = R.id.tvHistoryConfidence;
TextView tvHistoryConfidence = ViewBindings.findChildViewById(rootView, id);
if (tvHistoryConfidence == null) {
break missingId;
}

id = R.id.tvHistoryDate;
TextView tvHistoryDate = ViewBindings.findChildViewById(rootView, id);
if (tvHistoryDate == null) {
break missingId;
}

id = R.id.tvHistoryLevels;
TextView tvHistoryLevels = ViewBindings.findChildViewById(rootView, id);
if (tvHistoryLevels == null) {
break missingId;
}

id = R.id.tvHistoryPatterns;
TextView tvHistoryPatterns = ViewBindings.findChildViewById(rootView, id);
if (tvHistoryPatterns == null) {
break missingId;
}

id = R.id.tvHistorySignal;
TextView tvHistorySignal = ViewBindings.findChildViewById(rootView, id);
if (tvHistorySignal == null) {
break missingId;
}

id = R.id.tvHistoryTimeframe;
TextView tvHistoryTimeframe = ViewBindings.findChildViewById(rootView, id);
if (tvHistoryTimeframe == null) {
break missingId;
}

// The root cast runs only after all eight children are found, and it throws ClassCastException if
// the row root is not a LinearLayout.
return new ItemScanHistoryBinding((LinearLayout) rootView, btnHistoryDelete, tvHistoryBias,
tvHistoryConfidence, tvHistoryDate, tvHistoryLevels, tvHistoryPatterns,
tvHistorySignal, tvHistoryTimeframe);
}
// For example, a row layout lacking tvHistoryLevels passes the first four lookups, breaks on the
// fifth, and the exception ends with that id's resource name; the last three views are never
// checked.
String missingId = rootView.getResources().getResourceName(id);
throw new NullPointerException("Missing required view with ID: ".concat(missingId));
}
}
