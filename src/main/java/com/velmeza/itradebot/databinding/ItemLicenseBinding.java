/*
 * Binds the license card layout to typed fields: two chips, four text views and three buttons
 * under a MaterialCardView root. Instances come only from bind, reached directly or through either
 * inflate overload. bind checks all nine children in a fixed order and stops at the first one that
 * is missing. Callers read the fields to fill the card and pass getRoot to whatever container
 * shows it.
 */
package com.velmeza.itradebot.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.chip.Chip;
import com.velmeza.itradebot.R;

public final class ItemLicenseBinding implements ViewBinding {
/**
 * Exposed only through getRoot, typed as the card so callers need no cast.
 */
@NonNull
private final MaterialCardView rootView;

@NonNull
public final MaterialButton activateButton;

@NonNull
public final MaterialButton deleteButton;

@NonNull
public final TextView expiryDate;

@NonNull
public final TextView licenseKey;

@NonNull
public final Chip licenseTypeChip;

@NonNull
public final TextView productName;

@NonNull
public final MaterialButton refreshButton;

@NonNull
public final TextView status;

@NonNull
public final Chip subscriptionStatusChip;

/**
 * Reached only from bind, after all nine children were found, so every field is non-null.
 */
private ItemLicenseBinding(@NonNull MaterialCardView rootView, @NonNull MaterialButton activateButton,
@NonNull MaterialButton deleteButton, @NonNull TextView expiryDate, @NonNull TextView licenseKey,
@NonNull Chip licenseTypeChip, @NonNull TextView productName, @NonNull MaterialButton refreshButton,
@NonNull TextView status, @NonNull Chip subscriptionStatusChip) {
this.rootView = rootView;
this.activateButton = activateButton;
this.deleteButton = deleteButton;
this.expiryDate = expiryDate;
this.licenseKey = licenseKey;
this.licenseTypeChip = licenseTypeChip;
this.productName = productName;
this.refreshButton = refreshButton;
this.status = status;
this.subscriptionStatusChip = subscriptionStatusChip;
}

@NonNull
@Override
public MaterialCardView getRoot() {
return rootView;
}

@NonNull
public static ItemLicenseBinding inflate(@NonNull LayoutInflater inflater) {
// Same as the three-argument form with no parent, so the returned card is detached and has no
// parent-derived layout params.
return inflate(inflater, null, false);
}

@NonNull
public static ItemLicenseBinding inflate(@NonNull LayoutInflater inflater,
@Nullable ViewGroup parent, boolean attachToParent) {
// The parent is passed only so the inflater can derive layout params; attaching happens below
// through addView, which needs a non-null parent when attachToParent is true.
View root = inflater.inflate(R.layout.item_license, parent, false);
if (attachToParent) {
parent.addView(root);
}
return bind(root);
}

@NonNull
public static ItemLicenseBinding bind(@NonNull View rootView) {
int id;
// A failed lookup breaks out of this block with id still set to that view's id, and the code after
// the block turns it into the error.
missingId: {
id = R.id.activate_button;
MaterialButton activateButton = ViewBindings.findChildViewById(rootView, id);
if (activateButton == null) {
break missingId;
}

id = R.id.delete_button;
MaterialButton deleteButton = ViewBindings.findChildViewById(rootView, id);
if (deleteButton == null) {
break missingId;
}

id = R.id.expiry_date;
TextView expiryDate = ViewBindings.findChildViewById(rootView, id);
if (expiryDate == null) {
break missingId;
}

id = R.id.license_key;
TextView licenseKey = ViewBindings.findChildViewById(rootView, id);
if (licenseKey == null) {
break missingId;
}

id = R.id.license_type_chip;
Chip licenseTypeChip = ViewBindings.findChildViewById(rootView, id);
if (licenseTypeChip == null) {
break missingId;
}

id = R.id.product_name;
TextView productName = ViewBindings.findChildViewById(rootView, id);
if (productName == null) {
break missingId;
}

id = R.id.refresh_button;
MaterialButton refreshButton = ViewBindings.findChildViewById(rootView, id);
if (refreshButton == null) {
break missingId;
}

id = R.id.status;
TextView status = ViewBindings.findChildViewById(rootView, id);
if (status == null) {
break missingId;
}

id = R.id.subscription_status_chip;
Chip subscriptionStatusChip = ViewBindings.findChildViewById(rootView, id);
if (subscriptionStatusChip == null) {
break missingId;
}

// This cast runs only after all nine lookups succeed, and it throws ClassCastException if the root
// is not a MaterialCardView.
return new ItemLicenseBinding((MaterialCardView) rootView, activateButton, deleteButton,
expiryDate, licenseKey, licenseTypeChip, productName, refreshButton, status,
subscriptionStatusChip);
}
// For example, a layout lacking refresh_button passes the first six lookups and breaks on the
// seventh. The exception then names refresh_button's resource name, and status and
// subscription_status_chip are never checked.
String missingId = rootView.getResources().getResourceName(id);
throw new NullPointerException("Missing required view with ID: ".concat(missingId));
}
}
