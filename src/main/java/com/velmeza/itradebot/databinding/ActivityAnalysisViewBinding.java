/*
 * Holds typed references to the views of the activity_analysis_view layout so callers can reach
 * them without their own id lookups. A binding is created only by bind, either directly on an
 * already inflated tree or through either inflate overload, which inflates the layout and then
 * calls bind. bind looks up twenty-seven ids in a fixed order. It either builds the binding with
 * all of them or throws a NullPointerException naming the first id it could not find, so a binding
 * never exists with a view missing. The root must be a CoordinatorLayout, and getRoot returns it
 * as that type.
 */
package com.velmeza.itradebot.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.velmeza.itradebot.R;

public final class ActivityAnalysisViewBinding implements ViewBinding {
  /**
   * The top of the inflated tree, kept private and reachable only through getRoot; bind fills it
   * by casting the view it receives to CoordinatorLayout.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * Every public view field is assigned once by the constructor, and bind calls the constructor
   * only after all of its null checks have passed, so none of these fields is null on a returned
   * binding.
   */
  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final MaterialButton btnCloseExpiredOverlay;

  @NonNull
  public final MaterialCardView btnRefresh;

  @NonNull
  public final MaterialButton btnRenewSubscription;

  @NonNull
  public final MaterialButton btnRetry;

  @NonNull
  public final MaterialButton btnRetryError;

  @NonNull
  public final LinearLayout emptyStateContainer;

  @NonNull
  public final LinearLayout errorStateContainer;

  @NonNull
  public final ExtendedFloatingActionButton fabQuickActions;

  @NonNull
  public final LinearLayout filterBar;

  @NonNull
  public final ImageView iconRefresh;

  @NonNull
  public final FrameLayout loadingContainer;

  @NonNull
  public final RecyclerView recyclerViewAnalysis;

  @NonNull
  public final Spinner spinnerSymbol;

  @NonNull
  public final Spinner spinnerTimeframe;

  @NonNull
  public final LinearLayout statsBar;

  @NonNull
  public final View statusDot;

  @NonNull
  public final FrameLayout subscriptionExpiredOverlay;

  @NonNull
  public final LinearLayout subscriptionStatusBadge;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final TextView tvBearishCount;

  @NonNull
  public final TextView tvBullishCount;

  @NonNull
  public final TextView tvErrorMessage;

  @NonNull
  public final TextView tvRangeCount;

  @NonNull
  public final TextView tvSubscriptionStatus;

  @NonNull
  public final TextView tvTotalCount;

  /**
   * Private so that bind is the only way to create a binding; the arguments come in the same
   * alphabetical-by-id order that bind looks them up in, and the constructor stores them without
   * checks of its own.
   */
  private ActivityAnalysisViewBinding(@NonNull CoordinatorLayout rootView,
      @NonNull AppBarLayout appBarLayout, @NonNull MaterialButton btnCloseExpiredOverlay,
      @NonNull MaterialCardView btnRefresh, @NonNull MaterialButton btnRenewSubscription,
      @NonNull MaterialButton btnRetry, @NonNull MaterialButton btnRetryError,
      @NonNull LinearLayout emptyStateContainer, @NonNull LinearLayout errorStateContainer,
      @NonNull ExtendedFloatingActionButton fabQuickActions, @NonNull LinearLayout filterBar,
      @NonNull ImageView iconRefresh, @NonNull FrameLayout loadingContainer,
      @NonNull RecyclerView recyclerViewAnalysis, @NonNull Spinner spinnerSymbol,
      @NonNull Spinner spinnerTimeframe, @NonNull LinearLayout statsBar, @NonNull View statusDot,
      @NonNull FrameLayout subscriptionExpiredOverlay,
      @NonNull LinearLayout subscriptionStatusBadge,
      @NonNull SwipeRefreshLayout swipeRefreshLayout, @NonNull MaterialToolbar toolbar,
      @NonNull TextView tvBearishCount, @NonNull TextView tvBullishCount,
      @NonNull TextView tvErrorMessage, @NonNull TextView tvRangeCount,
      @NonNull TextView tvSubscriptionStatus, @NonNull TextView tvTotalCount) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.btnCloseExpiredOverlay = btnCloseExpiredOverlay;
    this.btnRefresh = btnRefresh;
    this.btnRenewSubscription = btnRenewSubscription;
    this.btnRetry = btnRetry;
    this.btnRetryError = btnRetryError;
    this.emptyStateContainer = emptyStateContainer;
    this.errorStateContainer = errorStateContainer;
    this.fabQuickActions = fabQuickActions;
    this.filterBar = filterBar;
    this.iconRefresh = iconRefresh;
    this.loadingContainer = loadingContainer;
    this.recyclerViewAnalysis = recyclerViewAnalysis;
    this.spinnerSymbol = spinnerSymbol;
    this.spinnerTimeframe = spinnerTimeframe;
    this.statsBar = statsBar;
    this.statusDot = statusDot;
    this.subscriptionExpiredOverlay = subscriptionExpiredOverlay;
    this.subscriptionStatusBadge = subscriptionStatusBadge;
    this.swipeRefreshLayout = swipeRefreshLayout;
    this.toolbar = toolbar;
    this.tvBearishCount = tvBearishCount;
    this.tvBullishCount = tvBullishCount;
    this.tvErrorMessage = tvErrorMessage;
    this.tvRangeCount = tvRangeCount;
    this.tvSubscriptionStatus = tvSubscriptionStatus;
    this.tvTotalCount = tvTotalCount;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAnalysisViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching, so the root gets no layout params from a parent
    // and the caller must add it to a hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAnalysisViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the inflater uses the parent only to build the root's
    // layout params; attaching is done by the addView below. When attachToParent is true the
    // parent must be non-null, because addView is called on it.
    View root = inflater.inflate(R.layout.activity_analysis_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs whether or not the root was attached, so a layout missing a required id throws
    // here after the root may already have been added to the parent.
    return bind(root);
  }

  @NonNull
  public static ActivityAnalysisViewBinding bind(@NonNull View rootView) {
    // On the first missing view, leave the block with its id still in 'id'.
    int id;
    missingId: {
      // Lookups run in alphabetical order of id name, so if several views are missing only the
      // first in that order is reported; for example, appBarLayout is reported ahead of toolbar.
      id = R.id.appBarLayout;
      // findChildViewById returns null when no view with this id is found under rootView, and its
      // generic return type lets the result go straight into an AppBarLayout variable without an
      // explicit cast.
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.btnCloseExpiredOverlay;
      MaterialButton btnCloseExpiredOverlay = ViewBindings.findChildViewById(rootView, id);
      if (btnCloseExpiredOverlay == null) {
        break missingId;
      }

      id = R.id.btnRefresh;
      MaterialCardView btnRefresh = ViewBindings.findChildViewById(rootView, id);
      if (btnRefresh == null) {
        break missingId;
      }

      id = R.id.btnRenewSubscription;
      MaterialButton btnRenewSubscription = ViewBindings.findChildViewById(rootView, id);
      if (btnRenewSubscription == null) {
        break missingId;
      }

      id = R.id.btnRetry;
      MaterialButton btnRetry = ViewBindings.findChildViewById(rootView, id);
      if (btnRetry == null) {
        break missingId;
      }

      id = R.id.btnRetryError;
      MaterialButton btnRetryError = ViewBindings.findChildViewById(rootView, id);
      if (btnRetryError == null) {
        break missingId;
      }

      id = R.id.emptyStateContainer;
      LinearLayout emptyStateContainer = ViewBindings.findChildViewById(rootView, id);
      if (emptyStateContainer == null) {
        break missingId;
      }

      id = R.id.errorStateContainer;
      LinearLayout errorStateContainer = ViewBindings.findChildViewById(rootView, id);
      if (errorStateContainer == null) {
        break missingId;
      }

      id = R.id.fabQuickActions;
      ExtendedFloatingActionButton fabQuickActions = ViewBindings.findChildViewById(rootView, id);
      if (fabQuickActions == null) {
        break missingId;
      }

      id = R.id.filterBar;
      LinearLayout filterBar = ViewBindings.findChildViewById(rootView, id);
      if (filterBar == null) {
        break missingId;
      }

      id = R.id.iconRefresh;
      ImageView iconRefresh = ViewBindings.findChildViewById(rootView, id);
      if (iconRefresh == null) {
        break missingId;
      }

      id = R.id.loadingContainer;
      FrameLayout loadingContainer = ViewBindings.findChildViewById(rootView, id);
      if (loadingContainer == null) {
        break missingId;
      }

      id = R.id.recyclerViewAnalysis;
      RecyclerView recyclerViewAnalysis = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewAnalysis == null) {
        break missingId;
      }

      id = R.id.spinnerSymbol;
      Spinner spinnerSymbol = ViewBindings.findChildViewById(rootView, id);
      if (spinnerSymbol == null) {
        break missingId;
      }

      id = R.id.spinnerTimeframe;
      Spinner spinnerTimeframe = ViewBindings.findChildViewById(rootView, id);
      if (spinnerTimeframe == null) {
        break missingId;
      }

      id = R.id.statsBar;
      LinearLayout statsBar = ViewBindings.findChildViewById(rootView, id);
      if (statsBar == null) {
        break missingId;
      }

      id = R.id.statusDot;
      // statusDot is bound as a plain View, so callers get only View methods on it unless they
      // cast.
      View statusDot = ViewBindings.findChildViewById(rootView, id);
      if (statusDot == null) {
        break missingId;
      }

      id = R.id.subscriptionExpiredOverlay;
      FrameLayout subscriptionExpiredOverlay = ViewBindings.findChildViewById(rootView, id);
      if (subscriptionExpiredOverlay == null) {
        break missingId;
      }

      id = R.id.subscriptionStatusBadge;
      LinearLayout subscriptionStatusBadge = ViewBindings.findChildViewById(rootView, id);
      if (subscriptionStatusBadge == null) {
        break missingId;
      }

      id = R.id.swipeRefreshLayout;
      SwipeRefreshLayout swipeRefreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshLayout == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tvBearishCount;
      TextView tvBearishCount = ViewBindings.findChildViewById(rootView, id);
      if (tvBearishCount == null) {
        break missingId;
      }

      id = R.id.tvBullishCount;
      TextView tvBullishCount = ViewBindings.findChildViewById(rootView, id);
      if (tvBullishCount == null) {
        break missingId;
      }

      id = R.id.tvErrorMessage;
      TextView tvErrorMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvErrorMessage == null) {
        break missingId;
      }

      id = R.id.tvRangeCount;
      TextView tvRangeCount = ViewBindings.findChildViewById(rootView, id);
      if (tvRangeCount == null) {
        break missingId;
      }

      id = R.id.tvSubscriptionStatus;
      TextView tvSubscriptionStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvSubscriptionStatus == null) {
        break missingId;
      }

      id = R.id.tvTotalCount;
      TextView tvTotalCount = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalCount == null) {
        break missingId;
      }

      // Reached only when all twenty-seven lookups returned non-null. The cast comes after the
      // lookups, so a root of the wrong type surfaces as a ClassCastException rather than as a
      // missing-id message.
      return new ActivityAnalysisViewBinding((CoordinatorLayout) rootView, appBarLayout,
          btnCloseExpiredOverlay, btnRefresh, btnRenewSubscription, btnRetry, btnRetryError,
          emptyStateContainer, errorStateContainer, fabQuickActions, filterBar, iconRefresh,
          loadingContainer, recyclerViewAnalysis, spinnerSymbol, spinnerTimeframe, statsBar,
          statusDot, subscriptionExpiredOverlay, subscriptionStatusBadge,
          swipeRefreshLayout, toolbar, tvBearishCount, tvBullishCount, tvErrorMessage,
          tvRangeCount, tvSubscriptionStatus, tvTotalCount);
    }
    // getResourceName gives the full "package:type/entry" form, e.g.
    // "com.velmeza.itradebot:id/toolbar" when the toolbar lookup failed.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view always ends in this exception, so bind never returns null or a partly filled
    // binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
