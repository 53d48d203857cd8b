/*
 * Wraps the community screen's inflated layout so that its nine child views are reached through
 * typed final fields instead of repeated lookups. Both inflate overloads end in bind. bind finds
 * each child by id in a fixed order, casts the root to CoordinatorLayout and passes everything to
 * the private constructor, so a binding exists only when every child was found. The fields are set
 * once and never reassigned, so they keep pointing into the one tree that was bound.
 */
package com.velmeza.itradebot.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.velmeza.itradebot.R;

import de.hdodenhof.circleimageview.CircleImageView;

public final class ActivityCommunityBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final ImageView btnNotifications;

  @NonNull
  public final ImageView btnSearch;

  @NonNull
  public final FloatingActionButton fabCreatePost;

  @NonNull
  public final CircleImageView ivProfileAvatar;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView tvNotificationBadge;

  @NonNull
  public final ViewPager2 viewPager;

  /**
   * This constructor is private, so bind is the only way to build an instance. It stores the
   * references as given without checking them, and relies on bind having already rejected nulls.
   */
  private ActivityCommunityBinding(@NonNull CoordinatorLayout rootView,
      @NonNull AppBarLayout appBarLayout, @NonNull ImageView btnNotifications,
      @NonNull ImageView btnSearch, @NonNull FloatingActionButton fabCreatePost,
      @NonNull CircleImageView ivProfileAvatar, @NonNull TabLayout tabLayout,
      @NonNull Toolbar toolbar, @NonNull TextView tvNotificationBadge,
      @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.btnNotifications = btnNotifications;
    this.btnSearch = btnSearch;
    this.fabCreatePost = fabCreatePost;
    this.ivProfileAvatar = ivProfileAvatar;
    this.tabLayout = tabLayout;
    this.toolbar = toolbar;
    this.tvNotificationBadge = tvNotificationBadge;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    // Returns the same view that bind received, typed as CoordinatorLayout; every field refers to
    // a view inside this tree.
    return rootView;
  }

  @NonNull
  public static ActivityCommunityBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching, so the root gets no layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCommunityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so that the inflater can build layout params that fit it.
    // attachToRoot stays false so that the call returns the layout's own root; with true it would
    // return the parent, and bind would then be handed the wrong view.
    View root = inflater.inflate(R.layout.activity_community, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null; with a null parent this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCommunityBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; its id is reported after the block.
    int id;
    missingId: {
      // id is assigned before each lookup so that, after a break, it still holds the id of the
      // view that was not found.
      id = R.id.appBarLayout;
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.btnNotifications;
      ImageView btnNotifications = ViewBindings.findChildViewById(rootView, id);
      if (btnNotifications == null) {
        break missingId;
      }

      id = R.id.btnSearch;
      ImageView btnSearch = ViewBindings.findChildViewById(rootView, id);
      if (btnSearch == null) {
        break missingId;
      }

      id = R.id.fabCreatePost;
      FloatingActionButton fabCreatePost = ViewBindings.findChildViewById(rootView, id);
      if (fabCreatePost == null) {
        break missingId;
      }

      id = R.id.ivProfileAvatar;
      CircleImageView ivProfileAvatar = ViewBindings.findChildViewById(rootView, id);
      if (ivProfileAvatar == null) {
        break missingId;
      }

      id = R.id.tabLayout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tvNotificationBadge;
      TextView tvNotificationBadge = ViewBindings.findChildViewById(rootView, id);
      if (tvNotificationBadge == null) {
        break missingId;
      }

      id = R.id.viewPager;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a CoordinatorLayout, even when all
      // nine children were found.
      return new ActivityCommunityBinding((CoordinatorLayout) rootView, appBarLayout,
          btnNotifications, btnSearch, fabCreatePost, ivProfileAvatar, tabLayout, toolbar,
          tvNotificationBadge, viewPager);
    }
    // getResourceName gives the full form, e.g. "com.velmeza.itradebot:id/viewPager" when the last
    // lookup fails.
    String missingId = rootView.getResources().getResourceName(id);
    // Only the first missing id in lookup order is reported; if both btnSearch and viewPager are
    // absent, the message names btnSearch.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
