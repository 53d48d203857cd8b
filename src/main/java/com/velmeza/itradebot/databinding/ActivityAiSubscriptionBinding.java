/*
 * Gives typed access to the views of the activity_ai_subscription layout, so callers do not need
 * repeated id lookups. Either inflate overload creates the layout and passes its root to bind.
 * bind can also be called on a view that was inflated elsewhere. bind finds fourteen child views
 * by id in a fixed order and builds the instance through the private constructor. If the layout
 * lacks any of these ids, bind throws rather than returning a partly filled binding. All
 * references are final, so one binding always refers to the single view tree it was built from.
 */
package com.velmeza.itradebot.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velmeza.itradebot.R;

public final class ActivityAiSubscriptionBinding implements ViewBinding {
  /**
   * Root of the bound tree, kept private and exposed through getRoot; typed as FrameLayout because
   * bind casts the root to that type.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView btnBack;

  @NonNull
  public final LinearLayout btnDoneSuccess;

  @NonNull
  public final LinearLayout btnPremium;

  @NonNull
  public final LinearLayout btnStarterPack;

  @NonNull
  public final LinearLayout btnWebBack;

  /**
   * layoutPaywall, layoutSuccess and layoutWebView are bound like any other view; nothing in this
   * class decides which of them is visible.
   */
  @NonNull
  public final LinearLayout layoutPaywall;

  @NonNull
  public final LinearLayout layoutSuccess;

  @NonNull
  public final LinearLayout layoutWebView;

  @NonNull
  public final ProgressBar progressWeb;

  @NonNull
  public final TextView tvPremiumStatus;

  @NonNull
  public final TextView tvStarterStatus;

  @NonNull
  public final TextView tvSuccessMessage;

  @NonNull
  public final TextView tvSuccessTitle;

  @NonNull
  public final WebView webViewPayFast;

  /**
   * Private, so the only way to get an instance is through bind, which passes a non-null view for
   * every argument.
   */
  private ActivityAiSubscriptionBinding(@NonNull FrameLayout rootView, @NonNull ImageView btnBack,
      @NonNull LinearLayout btnDoneSuccess, @NonNull LinearLayout btnPremium,
      @NonNull LinearLayout btnStarterPack, @NonNull LinearLayout btnWebBack,
      @NonNull LinearLayout layoutPaywall, @NonNull LinearLayout layoutSuccess,
      @NonNull LinearLayout layoutWebView, @NonNull ProgressBar progressWeb,
      @NonNull TextView tvPremiumStatus, @NonNull TextView tvStarterStatus,
      @NonNull TextView tvSuccessMessage, @NonNull TextView tvSuccessTitle,
      @NonNull WebView webViewPayFast) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnDoneSuccess = btnDoneSuccess;
    this.btnPremium = btnPremium;
    this.btnStarterPack = btnStarterPack;
    this.btnWebBack = btnWebBack;
    this.layoutPaywall = layoutPaywall;
    this.layoutSuccess = layoutSuccess;
    this.layoutWebView = layoutWebView;
    this.progressWeb = progressWeb;
    this.tvPremiumStatus = tvPremiumStatus;
    this.tvStarterStatus = tvStarterStatus;
    this.tvSuccessMessage = tvSuccessMessage;
    this.tvSuccessTitle = tvSuccessTitle;
    this.webViewPayFast = webViewPayFast;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAiSubscriptionBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the new root gets no parent-derived layout params and is left
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAiSubscriptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, even when attachToParent is true. A given parent only
    // supplies layout params, and the root is added by hand below, so the value kept is the new
    // root and not the parent that inflate would return on attach.
    View root = inflater.inflate(R.layout.activity_ai_subscription, parent, false);
    // attachToParent true needs a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attach, so if a view is missing, the exception is thrown with the root
    // already added to the parent.
    return bind(root);
  }

  @NonNull
  public static ActivityAiSubscriptionBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id left in "id" for the error message.
    int id;
    // Lookups run in field order, so if several ids are absent, the error names the first in this
    // sequence, e.g. btnBack before webViewPayFast.
    missingId: {
      id = R.id.btnBack;
      ImageView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnDoneSuccess;
      LinearLayout btnDoneSuccess = ViewBindings.findChildViewById(rootView, id);
      if (btnDoneSuccess == null) {
        break missingId;
      }

      id = R.id.btnPremium;
      LinearLayout btnPremium = ViewBindings.findChildViewById(rootView, id);
      if (btnPremium == null) {
        break missingId;
      }

      id = R.id.btnStarterPack;
      LinearLayout btnStarterPack = ViewBindings.findChildViewById(rootView, id);
      if (btnStarterPack == null) {
        break missingId;
      }

      id = R.id.btnWebBack;
      LinearLayout btnWebBack = ViewBindings.findChildViewById(rootView, id);
      if (btnWebBack == null) {
        break missingId;
      }

      id = R.id.layoutPaywall;
      LinearLayout layoutPaywall = ViewBindings.findChildViewById(rootView, id);
      if (layoutPaywall == null) {
        break missingId;
      }

      id = R.id.layoutSuccess;
      LinearLayout layoutSuccess = ViewBindings.findChildViewById(rootView, id);
      if (layoutSuccess == null) {
        break missingId;
      }

      id = R.id.layoutWebView;
      LinearLayout layoutWebView = ViewBindings.findChildViewById(rootView, id);
      if (layoutWebView == null) {
        break missingId;
      }

      id = R.id.progressWeb;
      ProgressBar progressWeb = ViewBindings.findChildViewById(rootView, id);
      if (progressWeb == null) {
        break missingId;
      }

      id = R.id.tvPremiumStatus;
      TextView tvPremiumStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvPremiumStatus == null) {
        break missingId;
      }

      id = R.id.tvStarterStatus;
      TextView tvStarterStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStarterStatus == null) {
        break missingId;
      }

      id = R.id.tvSuccessMessage;
      TextView tvSuccessMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvSuccessMessage == null) {
        break missingId;
      }

      id = R.id.tvSuccessTitle;
      TextView tvSuccessTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSuccessTitle == null) {
        break missingId;
      }

      id = R.id.webViewPayFast;
      WebView webViewPayFast = ViewBindings.findChildViewById(rootView, id);
      if (webViewPayFast == null) {
        break missingId;
      }

      // Reached only after all fourteen lookups succeeded; the cast throws ClassCastException if
      // rootView is not a FrameLayout.
      return new ActivityAiSubscriptionBinding((FrameLayout) rootView, btnBack, btnDoneSuccess,
          btnPremium, btnStarterPack, btnWebBack, layoutPaywall, layoutSuccess, layoutWebView,
          progressWeb, tvPremiumStatus, tvStarterStatus, tvSuccessMessage, tvSuccessTitle,
          webViewPayFast);
    }
    // getResourceName returns the full package:type/entry name, so the message shows the id's name
    // rather than its number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
