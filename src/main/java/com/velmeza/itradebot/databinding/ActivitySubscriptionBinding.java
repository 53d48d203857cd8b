/*
 * Holds typed references to twenty views of the subscription layout. These are a back image, title
 * and info texts, and monthly and yearly cards, each with a price text and a button. There is also
 * a payment method card with a radio group and two radio buttons, a WebView with its own progress
 * bar, a general progress bar, a status text and a scroll container. Callers use an inflate
 * overload or call bind on an existing root. bind looks the views up in order, throws naming the
 * first one missing, and otherwise returns an instance holding only these final references.
 */
package com.velmeza.itradebot.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.velmeza.itradebot.R;

/**
 * The constructor is private, so instances come only from bind.
 */
public final class ActivitySubscriptionBinding implements ViewBinding {
  /**
   * Set from a cast in bind, so a layout root of another type fails with ClassCastException before
   * any instance exists.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * This view's id is written in camelCase, unlike the snake_case ids of the other views, so its
   * constant is R.id.btnBack.
   */
  @NonNull
  public final ImageView btnBack;

  @NonNull
  public final TextView infoText;

  @NonNull
  public final MaterialButton monthlyButton;

  @NonNull
  public final CardView monthlyCard;

  @NonNull
  public final TextView monthlyPrice;

  @NonNull
  public final CardView paymentMethodCard;

  /**
   * The group and both radio buttons are each looked up separately under the root, so bind
   * succeeds whether or not the buttons actually sit inside this group.
   */
  @NonNull
  public final RadioGroup paymentMethodGroup;

  @NonNull
  public final TextView paymentMethodInfo;

  @NonNull
  public final TextView paymentMethodTitle;

  /**
   * bind only finds this WebView and applies no settings to it, so any configuration has to be
   * done by the code that uses the binding.
   */
  @NonNull
  public final WebView paymentWebview;

  /**
   * progress_bar and webview_progress are separate ids with separate fields, so the two indicators
   * can be shown or hidden independently.
   */
  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RadioButton radioPayfast;

  @NonNull
  public final RadioButton radioYoco;

  @NonNull
  public final ScrollView scrollContainer;

  @NonNull
  public final TextView statusText;

  @NonNull
  public final TextView title;

  @NonNull
  public final ProgressBar webviewProgress;

  @NonNull
  public final MaterialButton yearlyButton;

  @NonNull
  public final CardView yearlyCard;

  @NonNull
  public final TextView yearlyPrice;

  /**
   * Arguments follow the alphabetical order of the field names. Several neighbours share a type,
   * such as monthlyPrice and yearlyPrice or the two RadioButtons, so swapping them would still
   * compile but bind the wrong views.
   */
  private ActivitySubscriptionBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView btnBack, @NonNull TextView infoText,
      @NonNull MaterialButton monthlyButton, @NonNull CardView monthlyCard,
      @NonNull TextView monthlyPrice, @NonNull CardView paymentMethodCard,
      @NonNull RadioGroup paymentMethodGroup, @NonNull TextView paymentMethodInfo,
      @NonNull TextView paymentMethodTitle, @NonNull WebView paymentWebview,
      @NonNull ProgressBar progressBar, @NonNull RadioButton radioPayfast,
      @NonNull RadioButton radioYoco, @NonNull ScrollView scrollContainer,
      @NonNull TextView statusText, @NonNull TextView title, @NonNull ProgressBar webviewProgress,
      @NonNull MaterialButton yearlyButton, @NonNull CardView yearlyCard,
      @NonNull TextView yearlyPrice) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.infoText = infoText;
    this.monthlyButton = monthlyButton;
    this.monthlyCard = monthlyCard;
    this.monthlyPrice = monthlyPrice;
    this.paymentMethodCard = paymentMethodCard;
    this.paymentMethodGroup = paymentMethodGroup;
    this.paymentMethodInfo = paymentMethodInfo;
    this.paymentMethodTitle = paymentMethodTitle;
    this.paymentWebview = paymentWebview;
    this.progressBar = progressBar;
    this.radioPayfast = radioPayfast;
    this.radioYoco = radioYoco;
    this.scrollContainer = scrollContainer;
    this.statusText = statusText;
    this.title = title;
    this.webviewProgress = webviewProgress;
    this.yearlyButton = yearlyButton;
    this.yearlyCard = yearlyCard;
    this.yearlyPrice = yearlyPrice;
  }

  /**
   * Returns the ConstraintLayout that bind received, which is the view to display or attach.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySubscriptionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySubscriptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the returned view is the layout root. When attachToParent is true,
    // parent must be non-null because addView is called on it.
    View root = inflater.inflate(R.layout.activity_subscription, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySubscriptionBinding bind(@NonNull View rootView) {
    // When a view is missing, id holds the id that gets reported.
    int id;
    // Lookups leave the block at the first null. For example, if both monthly_price and
    // yearly_card are absent, monthly_price is reported because it is checked earlier.
    missingId: {
      id = R.id.btnBack;
      ImageView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.info_text;
      TextView infoText = ViewBindings.findChildViewById(rootView, id);
      if (infoText == null) {
        break missingId;
      }

      id = R.id.monthly_button;
      MaterialButton monthlyButton = ViewBindings.findChildViewById(rootView, id);
      if (monthlyButton == null) {
        break missingId;
      }

      id = R.id.monthly_card;
      CardView monthlyCard = ViewBindings.findChildViewById(rootView, id);
      if (monthlyCard == null) {
        break missingId;
      }

      id = R.id.monthly_price;
      TextView monthlyPrice = ViewBindings.findChildViewById(rootView, id);
      if (monthlyPrice == null) {
        break missingId;
      }

      id = R.id.payment_method_card;
      CardView paymentMethodCard = ViewBindings.findChildViewById(rootView, id);
      if (paymentMethodCard == null) {
        break missingId;
      }

      id = R.id.payment_method_group;
      RadioGroup paymentMethodGroup = ViewBindings.findChildViewById(rootView, id);
      if (paymentMethodGroup == null) {
        break missingId;
      }

      id = R.id.payment_method_info;
      TextView paymentMethodInfo = ViewBindings.findChildViewById(rootView, id);
      if (paymentMethodInfo == null) {
        break missingId;
      }

      id = R.id.payment_method_title;
      TextView paymentMethodTitle = ViewBindings.findChildViewById(rootView, id);
      if (paymentMethodTitle == null) {
        break missingId;
      }

      id = R.id.payment_webview;
      WebView paymentWebview = ViewBindings.findChildViewById(rootView, id);
      if (paymentWebview == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.radio_payfast;
      RadioButton radioPayfast = ViewBindings.findChildViewById(rootView, id);
      if (radioPayfast == null) {
        break missingId;
      }

      id = R.id.radio_yoco;
      RadioButton radioYoco = ViewBindings.findChildViewById(rootView, id);
      if (radioYoco == null) {
        break missingId;
      }

      id = R.id.scroll_container;
      ScrollView scrollContainer = ViewBindings.findChildViewById(rootView, id);
      if (scrollContainer == null) {
        break missingId;
      }

      id = R.id.status_text;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      // title is a generic id. findChildViewById returns the first match it reaches under the
      // root, so a second view with this id elsewhere in the hierarchy is never the one bound.
      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.webview_progress;
      ProgressBar webviewProgress = ViewBindings.findChildViewById(rootView, id);
      if (webviewProgress == null) {
        break missingId;
      }

      id = R.id.yearly_button;
      MaterialButton yearlyButton = ViewBindings.findChildViewById(rootView, id);
      if (yearlyButton == null) {
        break missingId;
      }

      id = R.id.yearly_card;
      CardView yearlyCard = ViewBindings.findChildViewById(rootView, id);
      if (yearlyCard == null) {
        break missingId;
      }

      id = R.id.yearly_price;
      TextView yearlyPrice = ViewBindings.findChildViewById(rootView, id);
      if (yearlyPrice == null) {
        break missingId;
      }

      // All twenty lookups returned a view by this point, so every field of the new instance is
      // non-null.
      return new ActivitySubscriptionBinding((ConstraintLayout) rootView, btnBack, infoText,
          monthlyButton, monthlyCard, monthlyPrice, paymentMethodCard, paymentMethodGroup,
          paymentMethodInfo, paymentMethodTitle, paymentWebview, progressBar, radioPayfast,
          radioYoco, scrollContainer, statusText, title, webviewProgress, yearlyButton, yearlyCard,
          yearlyPrice);
    }
    // For example, "com.velmeza.itradebot:id/btnBack" when the back button is absent.
    String missingId = rootView.getResources().getResourceName(id);
    // An exception replaces a null return, so no partly bound instance reaches callers.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
