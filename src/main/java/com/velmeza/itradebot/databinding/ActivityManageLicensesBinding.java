/*
 * Binds the license management screen's view tree, whose root is a ConstraintLayout, to fifteen
 * typed fields. The inflate overloads inflate the layout unattached, optionally add it to a
 * parent, and hand the root to bind. bind searches for fourteen child ids in order and throws on
 * the first absent one. rootLayout is the root itself, cast rather than searched for, so it and
 * getRoot return the same object.
 */
package com.velmeza.itradebot.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.velmeza.itradebot.R;

/**
 * Fields are final and set only by the private constructor, so a reference obtained from an
 * instance keeps pointing at the same views for the life of that instance.
 */
public final class ActivityManageLicensesBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton addLicenseButton;

  @NonNull
  public final BottomNavigationView bottomNavigation;

  @NonNull
  public final ImageView btnBack;

  @NonNull
  public final TextView emptyStateText;

  @NonNull
  public final TextView headerText;

  @NonNull
  public final TextInputEditText licenseKeyInput;

  @NonNull
  public final TextInputLayout licenseKeyInputLayout;

  @NonNull
  public final TextView licensesHeader;

  @NonNull
  public final RecyclerView licensesRecyclerView;

  @NonNull
  public final MaterialButton manageSubscriptionButton;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * Same object as rootView; bind fills it by casting the root, so it needs no lookup among the
   * children.
   */
  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final CardView subscriptionStatusCard;

  @NonNull
  public final TextView subscriptionStatusText;

  @NonNull
  public final LinearLayout topBar;

  /**
   * Only bind calls this. Arguments must line up with the parameter order, since several share a
   * type (two MaterialButton, several TextView), and a swap would compile silently.
   */
  private ActivityManageLicensesBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton addLicenseButton, @NonNull BottomNavigationView bottomNavigation,
      @NonNull ImageView btnBack, @NonNull TextView emptyStateText, @NonNull TextView headerText,
      @NonNull TextInputEditText licenseKeyInput,
      @NonNull TextInputLayout licenseKeyInputLayout, @NonNull TextView licensesHeader,
      @NonNull RecyclerView licensesRecyclerView, @NonNull MaterialButton manageSubscriptionButton,
      @NonNull ProgressBar progressBar, @NonNull ConstraintLayout rootLayout,
      @NonNull CardView subscriptionStatusCard, @NonNull TextView subscriptionStatusText,
      @NonNull LinearLayout topBar) {
    this.rootView = rootView;
    this.addLicenseButton = addLicenseButton;
    this.bottomNavigation = bottomNavigation;
    this.btnBack = btnBack;
    this.emptyStateText = emptyStateText;
    this.headerText = headerText;
    this.licenseKeyInput = licenseKeyInput;
    this.licenseKeyInputLayout = licenseKeyInputLayout;
    this.licensesHeader = licensesHeader;
    this.licensesRecyclerView = licensesRecyclerView;
    this.manageSubscriptionButton = manageSubscriptionButton;
    this.progressBar = progressBar;
    this.rootLayout = rootLayout;
    this.subscriptionStatusCard = subscriptionStatusCard;
    this.subscriptionStatusText = subscriptionStatusText;
    this.topBar = topBar;
  }

  /**
   * Returns the ConstraintLayout root, the same view as rootLayout.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityManageLicensesBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflating with no parent leaves the root's layout_ attributes unapplied and the view
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityManageLicensesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates unattached and attaches by hand, so the returned root is this layout's own
    // view and not the parent.
    View root = inflater.inflate(R.layout.activity_manage_licenses, parent, false);
    // attachToParent true requires a non-null parent; with null, addView throws before any lookup
    // runs.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityManageLicensesBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is assigned before each search, so a break leaves the missing one in id for the error at
    // the end. A full success returns inside the block.
    missingId: {
      id = R.id.add_license_button;
      MaterialButton addLicenseButton = ViewBindings.findChildViewById(rootView, id);
      if (addLicenseButton == null) {
        break missingId;
      }

      id = R.id.bottomNavigation;
      BottomNavigationView bottomNavigation = ViewBindings.findChildViewById(rootView, id);
      if (bottomNavigation == null) {
        break missingId;
      }

      id = R.id.btnBack;
      ImageView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.empty_state_text;
      TextView emptyStateText = ViewBindings.findChildViewById(rootView, id);
      if (emptyStateText == null) {
        break missingId;
      }

      id = R.id.header_text;
      TextView headerText = ViewBindings.findChildViewById(rootView, id);
      if (headerText == null) {
        break missingId;
      }

      id = R.id.license_key_input;
      // Cast on assignment to TextInputEditText; a plain EditText under this id would throw
      // ClassCastException rather than the missing-ID error.
      TextInputEditText licenseKeyInput = ViewBindings.findChildViewById(rootView, id);
      if (licenseKeyInput == null) {
        break missingId;
      }

      id = R.id.license_key_input_layout;
      TextInputLayout licenseKeyInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (licenseKeyInputLayout == null) {
        break missingId;
      }

      id = R.id.licenses_header;
      TextView licensesHeader = ViewBindings.findChildViewById(rootView, id);
      if (licensesHeader == null) {
        break missingId;
      }

      id = R.id.licenses_recycler_view;
      RecyclerView licensesRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (licensesRecyclerView == null) {
        break missingId;
      }

      id = R.id.manage_subscription_button;
      MaterialButton manageSubscriptionButton = ViewBindings.findChildViewById(rootView, id);
      if (manageSubscriptionButton == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // A cast rather than a lookup. A root that is not a ConstraintLayout throws
      // ClassCastException here, after the eleven earlier lookups have passed.
      ConstraintLayout rootLayout = (ConstraintLayout) rootView;

      id = R.id.subscription_status_card;
      CardView subscriptionStatusCard = ViewBindings.findChildViewById(rootView, id);
      if (subscriptionStatusCard == null) {
        break missingId;
      }

      id = R.id.subscription_status_text;
      TextView subscriptionStatusText = ViewBindings.findChildViewById(rootView, id);
      if (subscriptionStatusText == null) {
        break missingId;
      }

      id = R.id.topBar;
      LinearLayout topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      // All fourteen lookups passed, so every argument is non-null; rootView and rootLayout
      // receive the same ConstraintLayout.
      return new ActivityManageLicensesBinding((ConstraintLayout) rootView, addLicenseButton,
          bottomNavigation, btnBack, emptyStateText, headerText, licenseKeyInput,
          licenseKeyInputLayout, licensesHeader, licensesRecyclerView, manageSubscriptionButton,
          progressBar, rootLayout, subscriptionStatusCard, subscriptionStatusText, topBar);
    }
    // For example, if topBar is absent, id still holds R.id.topBar and the message ends in
    // id/topBar. An earlier missing id would be reported instead, since the lookups stop at the
    // first failure.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
