/*
 * Binds the item_analysis layout: a MaterialCardView root holding buttons, a progress bar, a chart
 * preview image, containers and a series of text fields. inflate inflates the layout without
 * attaching, attaches it afterwards on request and passes the root to bind. bind resolves
 * twenty-one descendants by id in a fixed order and takes cardAnalysis from the root itself. It
 * constructs the instance only when every lookup succeeds, and otherwise throws with the resource
 * name of the first missing id. Instances hold final references to one inflated tree.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.velmeza.itradebot.R;

public final class ItemAnalysisBinding implements ViewBinding {
  /**
   * Private root returned by getRoot; it is the same object as the public cardAnalysis field.
   */
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final LinearLayout biasBadge;

  @NonNull
  public final MaterialButton btnSetAlert;

  @NonNull
  public final MaterialButton btnShare;

  /**
   * Not looked up by id: bind fills it with the root itself, so this field and getRoot return the
   * same card.
   */
  @NonNull
  public final MaterialCardView cardAnalysis;

  @NonNull
  public final LinearLayout chartContainer;

  @NonNull
  public final ProgressBar chartLoadingProgress;

  /**
   * A second MaterialCardView nested inside the root, distinct from cardAnalysis and found by its
   * own id.
   */
  @NonNull
  public final MaterialCardView chartPreviewCard;

  @NonNull
  public final ImageView ivChartPreview;

  @NonNull
  public final LinearLayout noChartContainer;

  /**
   * Typed as plain View, so the lookup accepts any view class under this id rather than failing a
   * cast.
   */
  @NonNull
  public final View probabilityBar;

  @NonNull
  public final TextView tvBias;

  @NonNull
  public final TextView tvBiasEmoji;

  @NonNull
  public final TextView tvEntry;

  @NonNull
  public final TextView tvProbability;

  @NonNull
  public final TextView tvRR1;

  @NonNull
  public final TextView tvRR2;

  @NonNull
  public final TextView tvStopLoss;

  @NonNull
  public final TextView tvSummary;

  @NonNull
  public final TextView tvSymbol;

  @NonNull
  public final TextView tvTakeProfit1;

  @NonNull
  public final TextView tvTakeProfit2;

  @NonNull
  public final TextView tvTimeframe;

  /**
   * Private, so only bind creates instances; bind passes the same card to both rootView and
   * cardAnalysis.
   */
  private ItemAnalysisBinding(@NonNull MaterialCardView rootView, @NonNull LinearLayout biasBadge,
      @NonNull MaterialButton btnSetAlert, @NonNull MaterialButton btnShare,
      @NonNull MaterialCardView cardAnalysis, @NonNull LinearLayout chartContainer,
      @NonNull ProgressBar chartLoadingProgress, @NonNull MaterialCardView chartPreviewCard,
      @NonNull ImageView ivChartPreview, @NonNull LinearLayout noChartContainer,
      @NonNull View probabilityBar, @NonNull TextView tvBias, @NonNull TextView tvBiasEmoji,
      @NonNull TextView tvEntry, @NonNull TextView tvProbability, @NonNull TextView tvRR1,
      @NonNull TextView tvRR2, @NonNull TextView tvStopLoss, @NonNull TextView tvSummary,
      @NonNull TextView tvSymbol, @NonNull TextView tvTakeProfit1, @NonNull TextView tvTakeProfit2,
      @NonNull TextView tvTimeframe) {
    this.rootView = rootView;
    this.biasBadge = biasBadge;
    this.btnSetAlert = btnSetAlert;
    this.btnShare = btnShare;
    this.cardAnalysis = cardAnalysis;
    this.chartContainer = chartContainer;
    this.chartLoadingProgress = chartLoadingProgress;
    this.chartPreviewCard = chartPreviewCard;
    this.ivChartPreview = ivChartPreview;
    this.noChartContainer = noChartContainer;
    this.probabilityBar = probabilityBar;
    this.tvBias = tvBias;
    this.tvBiasEmoji = tvBiasEmoji;
    this.tvEntry = tvEntry;
    this.tvProbability = tvProbability;
    this.tvRR1 = tvRR1;
    this.tvRR2 = tvRR2;
    this.tvStopLoss = tvStopLoss;
    this.tvSummary = tvSummary;
    this.tvSymbol = tvSymbol;
    this.tvTakeProfit1 = tvTakeProfit1;
    this.tvTakeProfit2 = tvTakeProfit2;
    this.tvTimeframe = tvTimeframe;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  /**
   * With no parent, the root's layout attributes that need a parent to build LayoutParams are not
   * applied.
   */
  @NonNull
  public static ItemAnalysisBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAnalysisBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here, so the returned View is the card root that bind casts. The
    // separate addView below requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.item_analysis, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Returns a binding for an already inflated item_analysis tree. It throws NullPointerException
   * naming the first absent id, or ClassCastException if the root or a found view has an
   * unexpected class.
   */
  @NonNull
  public static ItemAnalysisBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view, which is then reported.
    int id;
    // id is updated before each search, so after a break it holds the id whose lookup returned
    // null. When several views are missing, only the earliest in this order is reported.
    missingId: {
      id = R.id.biasBadge;
      LinearLayout biasBadge = ViewBindings.findChildViewById(rootView, id);
      if (biasBadge == null) {
        break missingId;
      }

      id = R.id.btnSetAlert;
      MaterialButton btnSetAlert = ViewBindings.findChildViewById(rootView, id);
      if (btnSetAlert == null) {
        break missingId;
      }

      id = R.id.btnShare;
      MaterialButton btnShare = ViewBindings.findChildViewById(rootView, id);
      if (btnShare == null) {
        break missingId;
      }

      // Assigned from the root by cast, not searched for, because findChildViewById looks only
      // below the root. This cast sits between lookups, so a wrong root class is reported before
      // any later id is checked.
      MaterialCardView cardAnalysis = (MaterialCardView) rootView;

      id = R.id.chartContainer;
      LinearLayout chartContainer = ViewBindings.findChildViewById(rootView, id);
      if (chartContainer == null) {
        break missingId;
      }

      id = R.id.chartLoadingProgress;
      ProgressBar chartLoadingProgress = ViewBindings.findChildViewById(rootView, id);
      if (chartLoadingProgress == null) {
        break missingId;
      }

      id = R.id.chartPreviewCard;
      // The search runs below the root card, so it matches the nested card and not the root, even
      // though both are MaterialCardView.
      MaterialCardView chartPreviewCard = ViewBindings.findChildViewById(rootView, id);
      if (chartPreviewCard == null) {
        break missingId;
      }

      id = R.id.ivChartPreview;
      ImageView ivChartPreview = ViewBindings.findChildViewById(rootView, id);
      if (ivChartPreview == null) {
        break missingId;
      }

      id = R.id.noChartContainer;
      LinearLayout noChartContainer = ViewBindings.findChildViewById(rootView, id);
      if (noChartContainer == null) {
        break missingId;
      }

      id = R.id.probabilityBar;
      View probabilityBar = ViewBindings.findChildViewById(rootView, id);
      if (probabilityBar == null) {
        break missingId;
      }

      id = R.id.tvBias;
      TextView tvBias = ViewBindings.findChildViewById(rootView, id);
      if (tvBias == null) {
        break missingId;
      }

      id = R.id.tvBiasEmoji;
      TextView tvBiasEmoji = ViewBindings.findChildViewById(rootView, id);
      if (tvBiasEmoji == null) {
        break missingId;
      }

      id = R.id.tvEntry;
      TextView tvEntry = ViewBindings.findChildViewById(rootView, id);
      if (tvEntry == null) {
        break missingId;
      }

      id = R.id.tvProbability;
      TextView tvProbability = ViewBindings.findChildViewById(rootView, id);
      if (tvProbability == null) {
        break missingId;
      }

      id = R.id.tvRR1;
      TextView tvRR1 = ViewBindings.findChildViewById(rootView, id);
      if (tvRR1 == null) {
        break missingId;
      }

      id = R.id.tvRR2;
      TextView tvRR2 = ViewBindings.findChildViewById(rootView, id);
      if (tvRR2 == null) {
        break missingId;
      }

      id = R.id.tvStopLoss;
      TextView tvStopLoss = ViewBindings.findChildViewById(rootView, id);
      if (tvStopLoss == null) {
        break missingId;
      }

      id = R.id.tvSummary;
      TextView tvSummary = ViewBindings.findChildViewById(rootView, id);
      if (tvSummary == null) {
        break missingId;
      }

      id = R.id.tvSymbol;
      TextView tvSymbol = ViewBindings.findChildViewById(rootView, id);
      if (tvSymbol == null) {
        break missingId;
      }

      id = R.id.tvTakeProfit1;
      TextView tvTakeProfit1 = ViewBindings.findChildViewById(rootView, id);
      if (tvTakeProfit1 == null) {
        break missingId;
      }

      id = R.id.tvTakeProfit2;
      TextView tvTakeProfit2 = ViewBindings.findChildViewById(rootView, id);
      if (tvTakeProfit2 == null) {
        break missingId;
      }

      id = R.id.tvTimeframe;
      TextView tvTimeframe = ViewBindings.findChildViewById(rootView, id);
      if (tvTimeframe == null) {
        break missingId;
      }

      // Reached only after every lookup succeeded; the root is passed twice, once as rootView and
      // once as cardAnalysis.
      return new ItemAnalysisBinding((MaterialCardView) rootView, biasBadge, btnSetAlert, btnShare,
          cardAnalysis, chartContainer, chartLoadingProgress, chartPreviewCard, ivChartPreview,
          noChartContainer, probabilityBar, tvBias, tvBiasEmoji, tvEntry, tvProbability, tvRR1,
          tvRR2, tvStopLoss, tvSummary, tvSymbol, tvTakeProfit1, tvTakeProfit2, tvTimeframe);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message carries the id's resource name, so the failing view can be identified from the
    // exception alone.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
