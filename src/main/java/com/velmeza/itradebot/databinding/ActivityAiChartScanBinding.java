/*
 * Binds the views of the activity_ai_chart_scan layout to typed final fields, so callers reach
 * them without repeated lookups. Either inflate overload turns the layout into a view tree and
 * hands it to bind, which fetches thirteen required views by ID and then builds the object through
 * the private constructor. Code that already holds an inflated root can call bind directly. A
 * missing view stops binding with an exception naming it, so a returned binding has every field
 * set.
 */
package com.velmeza.itradebot.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velmeza.itradebot.R;

public final class ActivityAiChartScanBinding implements ViewBinding {
  /**
   * The layout's top-level view, kept private and exposed through getRoot as a CoordinatorLayout.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * Public fields are final and filled once by the constructor, so they never change for the life
   * of the binding.
   */
  @NonNull
  public final ImageView btnBack;

  @NonNull
  public final LinearLayout btnChooseGallery;

  @NonNull
  public final LinearLayout btnHistory;

  @NonNull
  public final LinearLayout btnScanChart;

  @NonNull
  public final LinearLayout btnTakePhoto;

  @NonNull
  public final ImageView imgChartPreview;

  @NonNull
  public final LinearLayout layoutImagePlaceholder;

  @NonNull
  public final FrameLayout loadingOverlay;

  @NonNull
  public final ProgressBar progressBarScan;

  @NonNull
  public final TextView tvFreeScansCount;

  @NonNull
  public final TextView tvFreeScansLabel;

  @NonNull
  public final TextView tvLoadingMessage;

  @NonNull
  public final TextView tvScanBtnLabel;

  /**
   * Private so instances come only from bind, after every view has been checked.
   */
  private ActivityAiChartScanBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ImageView btnBack, @NonNull LinearLayout btnChooseGallery,
      @NonNull LinearLayout btnHistory, @NonNull LinearLayout btnScanChart,
      @NonNull LinearLayout btnTakePhoto, @NonNull ImageView imgChartPreview,
      @NonNull LinearLayout layoutImagePlaceholder, @NonNull FrameLayout loadingOverlay,
      @NonNull ProgressBar progressBarScan, @NonNull TextView tvFreeScansCount,
      @NonNull TextView tvFreeScansLabel, @NonNull TextView tvLoadingMessage,
      @NonNull TextView tvScanBtnLabel) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnChooseGallery = btnChooseGallery;
    this.btnHistory = btnHistory;
    this.btnScanChart = btnScanChart;
    this.btnTakePhoto = btnTakePhoto;
    this.imgChartPreview = imgChartPreview;
    this.layoutImagePlaceholder = layoutImagePlaceholder;
    this.loadingOverlay = loadingOverlay;
    this.progressBarScan = progressBarScan;
    this.tvFreeScansCount = tvFreeScansCount;
    this.tvFreeScansLabel = tvFreeScansLabel;
    this.tvLoadingMessage = tvLoadingMessage;
    this.tvScanBtnLabel = tvScanBtnLabel;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    // Returns the same instance on every call.
    return rootView;
  }

  @NonNull
  public static ActivityAiChartScanBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes produce no layout params, and the view stays
    // detached until the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAiChartScanBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false lets the parent supply layout params while the addView
    // below does the attaching; parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_ai_chart_scan, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAiChartScanBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first required view that is missing.
    int id;
    missingId: {
      // Each lookup stores its ID in id before searching, so a failed check leaves exactly that
      // view's ID for the error message.
      id = R.id.btnBack;
      ImageView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnChooseGallery;
      LinearLayout btnChooseGallery = ViewBindings.findChildViewById(rootView, id);
      if (btnChooseGallery == null) {
        break missingId;
      }

      id = R.id.btnHistory;
      LinearLayout btnHistory = ViewBindings.findChildViewById(rootView, id);
      if (btnHistory == null) {
        break missingId;
      }

      id = R.id.btnScanChart;
      LinearLayout btnScanChart = ViewBindings.findChildViewById(rootView, id);
      if (btnScanChart == null) {
        break missingId;
      }

      id = R.id.btnTakePhoto;
      LinearLayout btnTakePhoto = ViewBindings.findChildViewById(rootView, id);
      if (btnTakePhoto == null) {
        break missingId;
      }

      id = R.id.imgChartPreview;
      ImageView imgChartPreview = ViewBindings.findChildViewById(rootView, id);
      if (imgChartPreview == null) {
        break missingId;
      }

      id = R.id.layoutImagePlaceholder;
      LinearLayout layoutImagePlaceholder = ViewBindings.findChildViewById(rootView, id);
      if (layoutImagePlaceholder == null) {
        break missingId;
      }

      id = R.id.loadingOverlay;
      FrameLayout loadingOverlay = ViewBindings.findChildViewById(rootView, id);
      if (loadingOverlay == null) {
        break missingId;
      }

      id = R.id.progressBarScan;
      ProgressBar progressBarScan = ViewBindings.findChildViewById(rootView, id);
      if (progressBarScan == null) {
        break missingId;
      }

      id = R.id.tvFreeScansCount;
      TextView tvFreeScansCount = ViewBindings.findChildViewById(rootView, id);
      if (tvFreeScansCount == null) {
        break missingId;
      }

      id = R.id.tvFreeScansLabel;
      TextView tvFreeScansLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvFreeScansLabel == null) {
        break missingId;
      }

      id = R.id.tvLoadingMessage;
      TextView tvLoadingMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvLoadingMessage == null) {
        break missingId;
      }

      id = R.id.tvScanBtnLabel;
      TextView tvScanBtnLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvScanBtnLabel == null) {
        break missingId;
      }

      // The root is cast to CoordinatorLayout; a root of any other type throws ClassCastException
      // here even though every child was found.
      return new ActivityAiChartScanBinding((CoordinatorLayout) rootView, btnBack,
          btnChooseGallery, btnHistory, btnScanChart, btnTakePhoto, imgChartPreview,
          layoutImagePlaceholder, loadingOverlay, progressBarScan, tvFreeScansCount,
          tvFreeScansLabel, tvLoadingMessage, tvScanBtnLabel);
    }
    // Reached only through a break; getResourceName turns the numeric ID into its readable
    // resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
