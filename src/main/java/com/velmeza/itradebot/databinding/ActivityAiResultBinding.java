/*
 * Binds the views of the activity_ai_result layout to typed final fields, with a LinearLayout as
 * root. The inflate overloads build the view tree and pass it to bind. bind looks up the
 * twenty-three required views one ID at a time and only then calls the private constructor, so any
 * returned binding has every field set. A missing view aborts binding with a NullPointerException
 * naming the first ID not found.
 */
package com.velmeza.itradebot.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velmeza.itradebot.R;

public final class ActivityAiResultBinding implements ViewBinding {
  /**
   * The top-level view, private and returned by getRoot; the layout's root must be a LinearLayout
   * for bind to succeed.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Fields appear in alphabetical order by name, and the constructor parameters and the lookups in
   * bind keep the same order.
   */
  @NonNull
  public final ImageView btnBack;

  /**
   * btnScanAgain and btnShare are LinearLayout containers rather than Button widgets, and their
   * fields are typed to match.
   */
  @NonNull
  public final LinearLayout btnScanAgain;

  @NonNull
  public final LinearLayout btnShare;

  /**
   * Section containers; bind only finds them and sets no content or visibility on them.
   */
  @NonNull
  public final LinearLayout cardSignal;

  @NonNull
  public final LinearLayout layoutLevels;

  @NonNull
  public final LinearLayout layoutPatterns;

  @NonNull
  public final LinearLayout layoutTradeSetup;

  /**
   * The TextViews hold text that the caller fills in; this class writes none of it.
   */
  @NonNull
  public final TextView tvBearPercent;

  @NonNull
  public final TextView tvBias;

  @NonNull
  public final TextView tvBullPercent;

  @NonNull
  public final TextView tvConfidenceLabel;

  @NonNull
  public final TextView tvEntryValue;

  @NonNull
  public final TextView tvNoPatterns;

  @NonNull
  public final TextView tvResistanceValue;

  @NonNull
  public final TextView tvRrValue;

  @NonNull
  public final TextView tvSignalEmoji;

  @NonNull
  public final TextView tvSignalText;

  @NonNull
  public final TextView tvSlValue;

  @NonNull
  public final TextView tvStrategyValue;

  @NonNull
  public final TextView tvSupportValue;

  @NonNull
  public final TextView tvTimeframe;

  @NonNull
  public final TextView tvTpValue;

  /**
   * Typed as plain View, so any view class carrying this ID in the layout is accepted.
   */
  @NonNull
  public final View viewBullBar;

  /**
   * Parameter order must match the argument list in bind; with so many same-typed TextViews,
   * swapping two would still compile yet store the wrong views.
   */
  private ActivityAiResultBinding(@NonNull LinearLayout rootView, @NonNull ImageView btnBack,
      @NonNull LinearLayout btnScanAgain, @NonNull LinearLayout btnShare,
      @NonNull LinearLayout cardSignal, @NonNull LinearLayout layoutLevels,
      @NonNull LinearLayout layoutPatterns, @NonNull LinearLayout layoutTradeSetup,
      @NonNull TextView tvBearPercent, @NonNull TextView tvBias, @NonNull TextView tvBullPercent,
      @NonNull TextView tvConfidenceLabel, @NonNull TextView tvEntryValue,
      @NonNull TextView tvNoPatterns, @NonNull TextView tvResistanceValue,
      @NonNull TextView tvRrValue, @NonNull TextView tvSignalEmoji, @NonNull TextView tvSignalText,
      @NonNull TextView tvSlValue, @NonNull TextView tvStrategyValue,
      @NonNull TextView tvSupportValue, @NonNull TextView tvTimeframe, @NonNull TextView tvTpValue,
      @NonNull View viewBullBar) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnScanAgain = btnScanAgain;
    this.btnShare = btnShare;
    this.cardSignal = cardSignal;
    this.layoutLevels = layoutLevels;
    this.layoutPatterns = layoutPatterns;
    this.layoutTradeSetup = layoutTradeSetup;
    this.tvBearPercent = tvBearPercent;
    this.tvBias = tvBias;
    this.tvBullPercent = tvBullPercent;
    this.tvConfidenceLabel = tvConfidenceLabel;
    this.tvEntryValue = tvEntryValue;
    this.tvNoPatterns = tvNoPatterns;
    this.tvResistanceValue = tvResistanceValue;
    this.tvRrValue = tvRrValue;
    this.tvSignalEmoji = tvSignalEmoji;
    this.tvSignalText = tvSignalText;
    this.tvSlValue = tvSlValue;
    this.tvStrategyValue = tvStrategyValue;
    this.tvSupportValue = tvSupportValue;
    this.tvTimeframe = tvTimeframe;
    this.tvTpValue = tvTpValue;
    this.viewBullBar = viewBullBar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the same instance on every call.
    return rootView;
  }

  @NonNull
  public static ActivityAiResultBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes produce no layout params, and the view is left
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAiResultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attach set to false so the parent only supplies layout params; the addView
    // below attaches when asked and throws NullPointerException if parent is null.
    View root = inflater.inflate(R.layout.activity_ai_result, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // The same checks run whether or not the root was attached.
    return bind(root);
  }

  @NonNull
  public static ActivityAiResultBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first required view that is missing.
    int id;
    missingId: {
      // Each step assigns id before searching, so on failure id holds the ID of the view that was
      // not found.
      id = R.id.btnBack;
      ImageView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnScanAgain;
      LinearLayout btnScanAgain = ViewBindings.findChildViewById(rootView, id);
      if (btnScanAgain == null) {
        break missingId;
      }

      id = R.id.btnShare;
      LinearLayout btnShare = ViewBindings.findChildViewById(rootView, id);
      if (btnShare == null) {
        break missingId;
      }

      id = R.id.cardSignal;
      LinearLayout cardSignal = ViewBindings.findChildViewById(rootView, id);
      if (cardSignal == null) {
        break missingId;
      }

      id = R.id.layoutLevels;
      LinearLayout layoutLevels = ViewBindings.findChildViewById(rootView, id);
      if (layoutLevels == null) {
        break missingId;
      }

      id = R.id.layoutPatterns;
      LinearLayout layoutPatterns = ViewBindings.findChildViewById(rootView, id);
      if (layoutPatterns == null) {
        break missingId;
      }

      id = R.id.layoutTradeSetup;
      LinearLayout layoutTradeSetup = ViewBindings.findChildViewById(rootView, id);
      if (layoutTradeSetup == null) {
        break missingId;
      }

      // Lookups run in field order, so only the first missing view is reported even if later ones
      // are also absent.
      id = R.id.tvBearPercent;
      TextView tvBearPercent = ViewBindings.findChildViewById(rootView, id);
      if (tvBearPercent == null) {
        break missingId;
      }

      id = R.id.tvBias;
      TextView tvBias = ViewBindings.findChildViewById(rootView, id);
      if (tvBias == null) {
        break missingId;
      }

      id = R.id.tvBullPercent;
      TextView tvBullPercent = ViewBindings.findChildViewById(rootView, id);
      if (tvBullPercent == null) {
        break missingId;
      }

      id = R.id.tvConfidenceLabel;
      TextView tvConfidenceLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvConfidenceLabel == null) {
        break missingId;
      }

      id = R.id.tvEntryValue;
      TextView tvEntryValue = ViewBindings.findChildViewById(rootView, id);
      if (tvEntryValue == null) {
        break missingId;
      }

      id = R.id.tvNoPatterns;
      TextView tvNoPatterns = ViewBindings.findChildViewById(rootView, id);
      if (tvNoPatterns == null) {
        break missingId;
      }

      id = R.id.tvResistanceValue;
      TextView tvResistanceValue = ViewBindings.findChildViewById(rootView, id);
      if (tvResistanceValue == null) {
        break missingId;
      }

      id = R.id.tvRrValue;
      TextView tvRrValue = ViewBindings.findChildViewById(rootView, id);
      if (tvRrValue == null) {
        break missingId;
      }

      id = R.id.tvSignalEmoji;
      TextView tvSignalEmoji = ViewBindings.findChildViewById(rootView, id);
      if (tvSignalEmoji == null) {
        break missingId;
      }

      id = R.id.tvSignalText;
      TextView tvSignalText = ViewBindings.findChildViewById(rootView, id);
      if (tvSignalText == null) {
        break missingId;
      }

      id = R.id.tvSlValue;
      TextView tvSlValue = ViewBindings.findChildViewById(rootView, id);
      if (tvSlValue == null) {
        break missingId;
      }

      id = R.id.tvStrategyValue;
      TextView tvStrategyValue = ViewBindings.findChildViewById(rootView, id);
      if (tvStrategyValue == null) {
        break missingId;
      }

      id = R.id.tvSupportValue;
      TextView tvSupportValue = ViewBindings.findChildViewById(rootView, id);
      if (tvSupportValue == null) {
        break missingId;
      }

      id = R.id.tvTimeframe;
      TextView tvTimeframe = ViewBindings.findChildViewById(rootView, id);
      if (tvTimeframe == null) {
        break missingId;
      }

      id = R.id.tvTpValue;
      TextView tvTpValue = ViewBindings.findChildViewById(rootView, id);
      if (tvTpValue == null) {
        break missingId;
      }

      id = R.id.viewBullBar;
      View viewBullBar = ViewBindings.findChildViewById(rootView, id);
      if (viewBullBar == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the layout's root is not a LinearLayout, even
      // after all children were found.
      return new ActivityAiResultBinding((LinearLayout) rootView, btnBack, btnScanAgain, btnShare,
          cardSignal, layoutLevels, layoutPatterns, layoutTradeSetup, tvBearPercent, tvBias,
          tvBullPercent, tvConfidenceLabel, tvEntryValue, tvNoPatterns, tvResistanceValue,
          tvRrValue, tvSignalEmoji, tvSignalText, tvSlValue, tvStrategyValue, tvSupportValue,
          tvTimeframe, tvTpValue, viewBullBar);
    }
    // Reached only through a break; getResourceName converts the numeric ID into its
    // package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
