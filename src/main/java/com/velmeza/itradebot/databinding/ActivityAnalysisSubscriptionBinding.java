/*
 * Gives typed access to twenty-one child views of the activity_analysis_subscription layout, whose
 * root is a ConstraintLayout. Either inflate overload creates the layout and hands its root to
 * bind. bind looks up each view by id in a fixed order and builds the instance through the private
 * constructor only when every lookup succeeds. Otherwise it throws with the name of the first
 * missing id. The views have mixed types, including Material components, a RecyclerView, a
 * WebView, a ScrollView, a RadioGroup and two RadioButtons. Each field keeps the exact type that
 * bind asked for, and all fields are final.
 */
package com.velmeza.itradebot.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.velmeza.itradebot.R;

public final class ActivityAnalysisSubscriptionBinding implements ViewBinding {
  /**
   * Private root, typed as ConstraintLayout to match the cast in bind; callers reach it only
   * through getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView btnBack;

  @NonNull
  public final MaterialButton btnViewAnalysis;

  @NonNull
  public final RecyclerView packagesRecyclerView;

  @NonNull
  public final MaterialCardView paymentMethodCard;

  @NonNull
  public final RadioGroup paymentMethodGroup;

  /**
   * paymentWebview and webviewProgress are separate fields; this class does not tie the progress
   * bar to the WebView's loading.
   */
  @NonNull
  public final WebView paymentWebview;

  @NonNull
  public final TextView plansHeader;

  /**
   * radioPayfast and radioYoco are bound as plain RadioButton fields beside paymentMethodGroup.
   * This class keeps no selection state; which button is checked lives only in the views.
   */
  @NonNull
  public final RadioButton radioPayfast;

  @NonNull
  public final RadioButton radioYoco;

  @NonNull
  public final ScrollView scrollContainer;

  @NonNull
  public final LinearLayout securityInfo;

  @NonNull
  public final LinearLayout statusBadge;

  /**
   * Typed as plain View, so only View methods are available on statusDot without a cast.
   */
  @NonNull
  public final View statusDot;

  /**
   * statusText, tvStatusText and tvSubscriptionStatus are three distinct TextViews with distinct
   * ids (status_text, tvStatusText, tvSubscriptionStatus); setting one leaves the others
   * unchanged.
   */
  @NonNull
  public final TextView statusText;

  @NonNull
  public final MaterialCardView subscriptionStatusContainer;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView tvExpiryDate;

  @NonNull
  public final TextView tvStatusText;

  @NonNull
  public final TextView tvSubscriptionStatus;

  @NonNull
  public final LinearLayout warningExpiryContainer;

  @NonNull
  public final ProgressBar webviewProgress;

  /**
   * Private, so instances come only from bind, after each of the twenty-one views has been found.
   */
  private ActivityAnalysisSubscriptionBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView btnBack, @NonNull MaterialButton btnViewAnalysis,
      @NonNull RecyclerView packagesRecyclerView, @NonNull MaterialCardView paymentMethodCard,
      @NonNull RadioGroup paymentMethodGroup, @NonNull WebView paymentWebview,
      @NonNull TextView plansHeader, @NonNull RadioButton radioPayfast,
      @NonNull RadioButton radioYoco, @NonNull ScrollView scrollContainer,
      @NonNull LinearLayout securityInfo, @NonNull LinearLayout statusBadge, @NonNull View statusDot,
      @NonNull TextView statusText, @NonNull MaterialCardView subscriptionStatusContainer,
      @NonNull TextView title, @NonNull TextView tvExpiryDate, @NonNull TextView tvStatusText,
      @NonNull TextView tvSubscriptionStatus, @NonNull LinearLayout warningExpiryContainer,
      @NonNull ProgressBar webviewProgress) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnViewAnalysis = btnViewAnalysis;
    this.packagesRecyclerView = packagesRecyclerView;
    this.paymentMethodCard = paymentMethodCard;
    this.paymentMethodGroup = paymentMethodGroup;
    this.paymentWebview = paymentWebview;
    this.plansHeader = plansHeader;
    this.radioPayfast = radioPayfast;
    this.radioYoco = radioYoco;
    this.scrollContainer = scrollContainer;
    this.securityInfo = securityInfo;
    this.statusBadge = statusBadge;
    this.statusDot = statusDot;
    this.statusText = statusText;
    this.subscriptionStatusContainer = subscriptionStatusContainer;
    this.title = title;
    this.tvExpiryDate = tvExpiryDate;
    this.tvStatusText = tvStatusText;
    this.tvSubscriptionStatus = tvSubscriptionStatus;
    this.warningExpiryContainer = warningExpiryContainer;
    this.webviewProgress = webviewProgress;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAnalysisSubscriptionBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attach, so the returned root is detached and has no
    // parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAnalysisSubscriptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching even when attachToParent is true. A non-null parent only shapes
    // the layout params, and the manual addView below keeps the new root, not the parent, as the
    // value bound.
    View root = inflater.inflate(R.layout.activity_analysis_subscription, parent, false);
    // attachToParent true requires a non-null parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after the attach, so if a view is missing, the root stays added to the parent
    // while the exception propagates.
    return bind(root);
  }

  @NonNull
  public static ActivityAnalysisSubscriptionBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id left in "id" for the error message.
    int id;
    // Resource ids mix snake_case (payment_method_card) and camelCase (statusBadge), while every
    // field is camelCase. The name in an error message may therefore differ in spelling from the
    // matching field.
    missingId: {
      id = R.id.btnBack;
      ImageView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnViewAnalysis;
      MaterialButton btnViewAnalysis = ViewBindings.findChildViewById(rootView, id);
      if (btnViewAnalysis == null) {
        break missingId;
      }

      id = R.id.packagesRecyclerView;
      RecyclerView packagesRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (packagesRecyclerView == null) {
        break missingId;
      }

      // paymentMethodCard is found through R.id.payment_method_card; renaming that id in the
      // layout means changing this reference too, or the code no longer compiles.
      id = R.id.payment_method_card;
      MaterialCardView paymentMethodCard = ViewBindings.findChildViewById(rootView, id);
      if (paymentMethodCard == null) {
        break missingId;
      }

      id = R.id.payment_method_group;
      RadioGroup paymentMethodGroup = ViewBindings.findChildViewById(rootView, id);
      if (paymentMethodGroup == null) {
        break missingId;
      }

      id = R.id.payment_webview;
      WebView paymentWebview = ViewBindings.findChildViewById(rootView, id);
      if (paymentWebview == null) {
        break missingId;
      }

      id = R.id.plans_header;
      TextView plansHeader = ViewBindings.findChildViewById(rootView, id);
      if (plansHeader == null) {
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

      id = R.id.security_info;
      LinearLayout securityInfo = ViewBindings.findChildViewById(rootView, id);
      if (securityInfo == null) {
        break missingId;
      }

      id = R.id.statusBadge;
      LinearLayout statusBadge = ViewBindings.findChildViewById(rootView, id);
      if (statusBadge == null) {
        break missingId;
      }

      id = R.id.statusDot;
      View statusDot = ViewBindings.findChildViewById(rootView, id);
      if (statusDot == null) {
        break missingId;
      }

      id = R.id.status_text;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      id = R.id.subscriptionStatusContainer;
      MaterialCardView subscriptionStatusContainer = ViewBindings.findChildViewById(rootView, id);
      if (subscriptionStatusContainer == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.tvExpiryDate;
      TextView tvExpiryDate = ViewBindings.findChildViewById(rootView, id);
      if (tvExpiryDate == null) {
        break missingId;
      }

      id = R.id.tvStatusText;
      TextView tvStatusText = ViewBindings.findChildViewById(rootView, id);
      if (tvStatusText == null) {
        break missingId;
      }

      id = R.id.tvSubscriptionStatus;
      TextView tvSubscriptionStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvSubscriptionStatus == null) {
        break missingId;
      }

      id = R.id.warningExpiryContainer;
      LinearLayout warningExpiryContainer = ViewBindings.findChildViewById(rootView, id);
      if (warningExpiryContainer == null) {
        break missingId;
      }

      id = R.id.webview_progress;
      ProgressBar webviewProgress = ViewBindings.findChildViewById(rootView, id);
      if (webviewProgress == null) {
        break missingId;
      }

      // Reached only after all twenty-one lookups returned non-null; the cast throws
      // ClassCastException when bind is given a view whose root is not a ConstraintLayout.
      return new ActivityAnalysisSubscriptionBinding((ConstraintLayout) rootView, btnBack,
          btnViewAnalysis, packagesRecyclerView, paymentMethodCard, paymentMethodGroup,
          paymentWebview, plansHeader, radioPayfast, radioYoco, scrollContainer, securityInfo,
          statusBadge, statusDot, statusText, subscriptionStatusContainer, title, tvExpiryDate,
          tvStatusText, tvSubscriptionStatus, warningExpiryContainer, webviewProgress);
    }
    // Example: if warningExpiryContainer is absent but all earlier views exist, id still holds
    // R.id.warningExpiryContainer here, and the message ends with that id's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
