/*
 * Gives typed access to the five views of the activity_chart_fullscreen layout, among them a
 * PhotoView and a ProgressBar. Each inflate overload inflates the layout with attachToRoot false,
 * adds it to the parent only when asked, and hands it to bind. bind looks up every id and builds
 * the binding only if all of them are present. Otherwise it throws a NullPointerException naming
 * the first missing id. The root must be a CoordinatorLayout.
 */
package com.velmeza.itradebot.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.chrisbanes.photoview.PhotoView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.card.MaterialCardView;
import com.velmeza.itradebot.R;

public final class ActivityChartFullscreenBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final AppBarLayout appBarLayout;

  /**
   * Bound as PhotoView, an ImageView subclass from the PhotoView library, so callers reach its
   * zoom methods without a cast.
   */
  @NonNull
  public final PhotoView ivChartFullscreen;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final MaterialCardView zoomInstructions;

  private ActivityChartFullscreenBinding(@NonNull CoordinatorLayout rootView,
      @NonNull AppBarLayout appBarLayout, @NonNull PhotoView ivChartFullscreen,
      @NonNull ProgressBar progressBar, @NonNull MaterialToolbar toolbar,
      @NonNull MaterialCardView zoomInstructions) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.ivChartFullscreen = ivChartFullscreen;
    this.progressBar = progressBar;
    this.toolbar = toolbar;
    this.zoomInstructions = zoomInstructions;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityChartFullscreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityChartFullscreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; if attachToParent is true while the parent is
    // null, the call throws at addView.
    View root = inflater.inflate(R.layout.activity_chart_fullscreen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityChartFullscreenBinding bind(@NonNull View rootView) {
    // On the first missing view, leave the block with its id still in 'id'.
    int id;
    // Ids are checked in alphabetical order, so with both progressBar and toolbar absent the
    // exception names progressBar.
    missingId: {
      id = R.id.appBarLayout;
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.ivChartFullscreen;
      PhotoView ivChartFullscreen = ViewBindings.findChildViewById(rootView, id);
      if (ivChartFullscreen == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.zoomInstructions;
      MaterialCardView zoomInstructions = ViewBindings.findChildViewById(rootView, id);
      if (zoomInstructions == null) {
        break missingId;
      }

      // Every lookup has passed at this point; the cast requires the root to be a
      // CoordinatorLayout and throws ClassCastException otherwise.
      return new ActivityChartFullscreenBinding((CoordinatorLayout) rootView, appBarLayout,
          ivChartFullscreen, progressBar, toolbar, zoomInstructions);
    }
    // The name has the "package:type/entry" form, e.g. "com.velmeza.itradebot:id/progressBar" if
    // that lookup failed.
    String missingId = rootView.getResources().getResourceName(id);
    // Any missing id ends here, so callers either get a binding with all five views or an
    // exception.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
