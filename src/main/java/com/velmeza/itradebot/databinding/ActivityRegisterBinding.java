/*
 * Holds typed references to fifteen views of the registration layout plus its ConstraintLayout
 * root. A caller either uses an inflate overload, which inflates activity_register and hands the
 * new root to bind, or calls bind on a root it already has. bind looks up each view by id in a
 * fixed order. It throws at the first one it cannot find, naming that id, and otherwise builds one
 * instance whose fields never change afterwards.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.velmeza.itradebot.R;

/**
 * The constructor is private, so bind is the only way to get an instance, and every field is
 * assigned exactly once.
 */
public final class ActivityRegisterBinding implements ViewBinding {
  /**
   * bind casts the root to ConstraintLayout, so a layout whose root is another type fails there
   * with ClassCastException rather than with the missing-view message.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Each text input has a matching LinearLayout container field, and both are required: removing
   * either id from the layout makes bind throw.
   */
  @NonNull
  public final TextInputEditText emailInput;

  @NonNull
  public final LinearLayout emailInputContainer;

  @NonNull
  public final TextView loginLink;

  @NonNull
  public final LinearLayout loginLinkContainer;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final TextInputEditText mentorIdInput;

  @NonNull
  public final LinearLayout mentorIdInputContainer;

  @NonNull
  public final TextInputEditText nameInput;

  @NonNull
  public final LinearLayout nameInputContainer;

  @NonNull
  public final TextInputEditText passwordInput;

  @NonNull
  public final LinearLayout passwordInputContainer;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final MaterialButton registerButton;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final TextView welcomeTitle;

  private ActivityRegisterBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextInputEditText emailInput, @NonNull LinearLayout emailInputContainer,
      @NonNull TextView loginLink, @NonNull LinearLayout loginLinkContainer,
      @NonNull ImageView logo, @NonNull TextInputEditText mentorIdInput,
      @NonNull LinearLayout mentorIdInputContainer, @NonNull TextInputEditText nameInput,
      @NonNull LinearLayout nameInputContainer, @NonNull TextInputEditText passwordInput,
      @NonNull LinearLayout passwordInputContainer, @NonNull ProgressBar progressBar,
      @NonNull MaterialButton registerButton, @NonNull TextView subtitle,
      @NonNull TextView welcomeTitle) {
    this.rootView = rootView;
    this.emailInput = emailInput;
    this.emailInputContainer = emailInputContainer;
    this.loginLink = loginLink;
    this.loginLinkContainer = loginLinkContainer;
    this.logo = logo;
    this.mentorIdInput = mentorIdInput;
    this.mentorIdInputContainer = mentorIdInputContainer;
    this.nameInput = nameInput;
    this.nameInputContainer = nameInputContainer;
    this.passwordInput = passwordInput;
    this.passwordInputContainer = passwordInputContainer;
    this.progressBar = progressBar;
    this.registerButton = registerButton;
    this.subtitle = subtitle;
    this.welcomeTitle = welcomeTitle;
  }

  /**
   * Returns the same root object that was passed to bind, which is the view to display or attach.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and without attaching, so the root's layout_ attributes have no parent
   * to resolve against.
   */
  @NonNull
  public static ActivityRegisterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRegisterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the returned view is the layout root that bind needs,
    // not the parent. parent is still passed so the inflater can build layout params of the
    // parent's type for the root.
    View root = inflater.inflate(R.layout.activity_register, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRegisterBinding bind(@NonNull View rootView) {
    // When a view is missing, id holds the id that gets reported.
    int id;
    // The block is left at the first null, so only the earliest missing view is reported even when
    // several are absent. For example, if both logo and subtitle are gone, the message names logo
    // because it is checked first.
    missingId: {
      id = R.id.email_input;
      TextInputEditText emailInput = ViewBindings.findChildViewById(rootView, id);
      if (emailInput == null) {
        break missingId;
      }

      id = R.id.email_input_container;
      LinearLayout emailInputContainer = ViewBindings.findChildViewById(rootView, id);
      if (emailInputContainer == null) {
        break missingId;
      }

      id = R.id.login_link;
      TextView loginLink = ViewBindings.findChildViewById(rootView, id);
      if (loginLink == null) {
        break missingId;
      }

      id = R.id.login_link_container;
      LinearLayout loginLinkContainer = ViewBindings.findChildViewById(rootView, id);
      if (loginLinkContainer == null) {
        break missingId;
      }

      id = R.id.logo;
      ImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      id = R.id.mentor_id_input;
      TextInputEditText mentorIdInput = ViewBindings.findChildViewById(rootView, id);
      if (mentorIdInput == null) {
        break missingId;
      }

      id = R.id.mentor_id_input_container;
      LinearLayout mentorIdInputContainer = ViewBindings.findChildViewById(rootView, id);
      if (mentorIdInputContainer == null) {
        break missingId;
      }

      id = R.id.name_input;
      TextInputEditText nameInput = ViewBindings.findChildViewById(rootView, id);
      if (nameInput == null) {
        break missingId;
      }

      id = R.id.name_input_container;
      LinearLayout nameInputContainer = ViewBindings.findChildViewById(rootView, id);
      if (nameInputContainer == null) {
        break missingId;
      }

      id = R.id.password_input;
      TextInputEditText passwordInput = ViewBindings.findChildViewById(rootView, id);
      if (passwordInput == null) {
        break missingId;
      }

      id = R.id.password_input_container;
      LinearLayout passwordInputContainer = ViewBindings.findChildViewById(rootView, id);
      if (passwordInputContainer == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.register_button;
      MaterialButton registerButton = ViewBindings.findChildViewById(rootView, id);
      if (registerButton == null) {
        break missingId;
      }

      id = R.id.subtitle;
      TextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      id = R.id.welcome_title;
      TextView welcomeTitle = ViewBindings.findChildViewById(rootView, id);
      if (welcomeTitle == null) {
        break missingId;
      }

      // Reached only when all fifteen lookups returned a view, so no partly filled instance is
      // ever built.
      return new ActivityRegisterBinding((ConstraintLayout) rootView, emailInput,
          emailInputContainer, loginLink, loginLinkContainer, logo, mentorIdInput,
          mentorIdInputContainer, nameInput, nameInputContainer, passwordInput,
          passwordInputContainer, progressBar, registerButton, subtitle, welcomeTitle);
    }
    // This gives the full "package:type/entry" name, for example
    // "com.velmeza.itradebot:id/email_input" when the first lookup fails.
    String missingId = rootView.getResources().getResourceName(id);
    // Missing views end in an exception instead of a null return, so callers never receive an
    // incomplete binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
