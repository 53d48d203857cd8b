/*
 * Binds the registration screen's layout and exposes its eleven child views as typed final fields.
 * inflate builds the view tree and always hands it to bind. bind looks up each child by id in
 * field order and either builds the binding or throws an error that names the first absent id. The
 * root must be a RelativeLayout, because bind casts it before calling the private constructor.
 */
package com.velmeza.itradebot.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velmeza.itradebot.R;

public final class ActivityCommunityRegistrationBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView btnBack;

  @NonNull
  public final CardView btnCreateAccount;

  @NonNull
  public final EditText etDisplayName;

  @NonNull
  public final EditText etRecoveryEmail;

  @NonNull
  public final EditText etUsername;

  @NonNull
  public final ImageView ivUsernameStatus;

  @NonNull
  public final ProgressBar progressCreate;

  @NonNull
  public final ProgressBar progressUsername;

  @NonNull
  public final TextView tvAlreadyHaveAccount;

  @NonNull
  public final TextView tvCreateButtonText;

  @NonNull
  public final TextView tvUsernameError;

  private ActivityCommunityRegistrationBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView btnBack, @NonNull CardView btnCreateAccount,
      @NonNull EditText etDisplayName, @NonNull EditText etRecoveryEmail,
      @NonNull EditText etUsername, @NonNull ImageView ivUsernameStatus,
      @NonNull ProgressBar progressCreate, @NonNull ProgressBar progressUsername,
      @NonNull TextView tvAlreadyHaveAccount, @NonNull TextView tvCreateButtonText,
      @NonNull TextView tvUsernameError) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnCreateAccount = btnCreateAccount;
    this.etDisplayName = etDisplayName;
    this.etRecoveryEmail = etRecoveryEmail;
    this.etUsername = etUsername;
    this.ivUsernameStatus = ivUsernameStatus;
    this.progressCreate = progressCreate;
    this.progressUsername = progressUsername;
    this.tvAlreadyHaveAccount = tvAlreadyHaveAccount;
    this.tvCreateButtonText = tvCreateButtonText;
    this.tvUsernameError = tvUsernameError;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    // Returns the RelativeLayout that bind cast from its argument, the top of the tree that all
    // fields live in.
    return rootView;
  }

  @NonNull
  public static ActivityCommunityRegistrationBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates a detached tree; the caller decides later where to add the root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCommunityRegistrationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater size the root for that container,
    // and the call still returns the layout's root, which bind requires.
    View root = inflater.inflate(R.layout.activity_community_registration, parent, false);
    if (attachToParent) {
      // A true attachToParent with a null parent fails here with NullPointerException, after
      // inflation has already happened.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCommunityRegistrationBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; its id is reported after the block.
    int id;
    missingId: {
      // Lookups run in field order, which fixes which id is reported when several are missing. For
      // example, if etUsername and tvUsernameError are both absent, the loop stops at etUsername.
      id = R.id.btnBack;
      ImageView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnCreateAccount;
      // btnCreateAccount is declared as CardView. The lookup's generic result is cast to that
      // declared type, so a view of another class under this id throws ClassCastException here
      // instead of breaking out.
      CardView btnCreateAccount = ViewBindings.findChildViewById(rootView, id);
      if (btnCreateAccount == null) {
        break missingId;
      }

      id = R.id.etDisplayName;
      EditText etDisplayName = ViewBindings.findChildViewById(rootView, id);
      if (etDisplayName == null) {
        break missingId;
      }

      id = R.id.etRecoveryEmail;
      EditText etRecoveryEmail = ViewBindings.findChildViewById(rootView, id);
      if (etRecoveryEmail == null) {
        break missingId;
      }

      id = R.id.etUsername;
      EditText etUsername = ViewBindings.findChildViewById(rootView, id);
      if (etUsername == null) {
        break missingId;
      }

      id = R.id.ivUsernameStatus;
      ImageView ivUsernameStatus = ViewBindings.findChildViewById(rootView, id);
      if (ivUsernameStatus == null) {
        break missingId;
      }

      id = R.id.progressCreate;
      ProgressBar progressCreate = ViewBindings.findChildViewById(rootView, id);
      if (progressCreate == null) {
        break missingId;
      }

      id = R.id.progressUsername;
      ProgressBar progressUsername = ViewBindings.findChildViewById(rootView, id);
      if (progressUsername == null) {
        break missingId;
      }

      id = R.id.tvAlreadyHaveAccount;
      TextView tvAlreadyHaveAccount = ViewBindings.findChildViewById(rootView, id);
      if (tvAlreadyHaveAccount == null) {
        break missingId;
      }

      id = R.id.tvCreateButtonText;
      TextView tvCreateButtonText = ViewBindings.findChildViewById(rootView, id);
      if (tvCreateButtonText == null) {
        break missingId;
      }

      id = R.id.tvUsernameError;
      TextView tvUsernameError = ViewBindings.findChildViewById(rootView, id);
      if (tvUsernameError == null) {
        break missingId;
      }

      // The root is cast only after all eleven children are found, so a missing child is reported
      // before a wrong root type would be.
      return new ActivityCommunityRegistrationBinding((RelativeLayout) rootView, btnBack,
          btnCreateAccount, etDisplayName, etRecoveryEmail, etUsername, ivUsernameStatus,
          progressCreate, progressUsername, tvAlreadyHaveAccount, tvCreateButtonText,
          tvUsernameError);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as NullPointerException, e.g. "Missing required view with ID:
    // com.velmeza.itradebot:id/etUsername".
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
