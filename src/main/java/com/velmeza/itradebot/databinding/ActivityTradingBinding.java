/*
 * Holds typed references to the views of the trading layout: a close button, a linear loading
 * indicator, a status card with its text, a trademark card with its text and a WebView. The
 * inflate overloads inflate activity_trading and pass the root to bind. bind looks up the seven
 * views in order and either builds one immutable instance or throws naming the first view it could
 * not find.
 */
package com.velmeza.itradebot.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.velmeza.itradebot.R;

/**
 * Only bind creates instances, and every field is final.
 */
public final class ActivityTradingBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton closeButton;

  /**
   * Typed as LinearProgressIndicator, so the layout must declare that class for this id; any other
   * type there fails the cast in bind.
   */
  @NonNull
  public final LinearProgressIndicator loadingProgress;

  @NonNull
  public final MaterialCardView statusCard;

  @NonNull
  public final TextView statusText;

  @NonNull
  public final MaterialCardView trademarkCard;

  @NonNull
  public final TextView trademarkText;

  @NonNull
  public final WebView tradingWebview;

  /**
   * Arguments follow the alphabetical order of the field names. The two MaterialCardView and two
   * TextView parameters could be swapped without a compile error, which would bind the wrong
   * views.
   */
  private ActivityTradingBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton closeButton, @NonNull LinearProgressIndicator loadingProgress,
      @NonNull MaterialCardView statusCard, @NonNull TextView statusText,
      @NonNull MaterialCardView trademarkCard, @NonNull TextView trademarkText,
      @NonNull WebView tradingWebview) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.loadingProgress = loadingProgress;
    this.statusCard = statusCard;
    this.statusText = statusText;
    this.trademarkCard = trademarkCard;
    this.trademarkText = trademarkText;
    this.tradingWebview = tradingWebview;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTradingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTradingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so bind receives the layout root itself. When attachToParent is true,
    // parent must be non-null for addView.
    View root = inflater.inflate(R.layout.activity_trading, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTradingBinding bind(@NonNull View rootView) {
    // When a view is missing, id holds the id that gets reported.
    int id;
    // The first null lookup leaves the block. For example, if status_text and trading_webview are
    // both missing, the message names status_text because it is checked first.
    missingId: {
      id = R.id.close_button;
      MaterialButton closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.loading_progress;
      LinearProgressIndicator loadingProgress = ViewBindings.findChildViewById(rootView, id);
      if (loadingProgress == null) {
        break missingId;
      }

      id = R.id.status_card;
      MaterialCardView statusCard = ViewBindings.findChildViewById(rootView, id);
      if (statusCard == null) {
        break missingId;
      }

      id = R.id.status_text;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      id = R.id.trademark_card;
      MaterialCardView trademarkCard = ViewBindings.findChildViewById(rootView, id);
      if (trademarkCard == null) {
        break missingId;
      }

      id = R.id.trademark_text;
      TextView trademarkText = ViewBindings.findChildViewById(rootView, id);
      if (trademarkText == null) {
        break missingId;
      }

      id = R.id.trading_webview;
      WebView tradingWebview = ViewBindings.findChildViewById(rootView, id);
      if (tradingWebview == null) {
        break missingId;
      }

      // Reached only when all seven lookups found their views.
      return new ActivityTradingBinding((ConstraintLayout) rootView, closeButton, loadingProgress,
          statusCard, statusText, trademarkCard, trademarkText, tradingWebview);
    }
    // For example, "com.velmeza.itradebot:id/close_button" when the first lookup fails.
    String missingId = rootView.getResources().getResourceName(id);
    // The exception ensures callers never get a binding with a missing view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
