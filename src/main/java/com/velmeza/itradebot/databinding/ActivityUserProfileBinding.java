/*
 * Binds the activity_user_profile layout to typed references for its views, so callers avoid
 * repeated id lookups. Callers get an instance through inflate, which inflates the layout and
 * passes its root to bind, or by calling bind on a view tree that is already inflated. bind looks
 * up twenty-three descendant views by id in a fixed order. It builds the object only when every
 * one is found, and otherwise throws with the resource name of the first missing id. The instance
 * holds final references, so it belongs to exactly one inflated tree.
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
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.velmeza.itradebot.R;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Implements ViewBinding, so code written against that interface can reach the inflated tree
 * through getRoot without knowing this class's fields.
 */
public final class ActivityUserProfileBinding implements ViewBinding {
  /**
   * Top-level view of the layout. bind casts the supplied root to CoordinatorLayout only after all
   * child lookups succeed, so a root of another class fails there with ClassCastException.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * Every public field from here down is final and assigned once in the constructor. bind calls
   * that constructor only after each lookup returned a non-null view, which is what backs the
   * NonNull annotations.
   */
  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final ImageView btnBack;

  @NonNull
  public final ImageView btnEditAvatar;

  @NonNull
  public final CardView btnMessage;

  @NonNull
  public final CardView btnPrimaryAction;

  @NonNull
  public final ImageView btnSettings;

  @NonNull
  public final LinearLayout emptyStateContainer;

  @NonNull
  public final LinearLayout followersContainer;

  @NonNull
  public final LinearLayout followingContainer;

  @NonNull
  public final CircleImageView ivProfileAvatar;

  @NonNull
  public final ImageView ivVerifiedBadge;

  @NonNull
  public final RecyclerView rvUserPosts;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final LinearLayout tradingStyleContainer;

  @NonNull
  public final TextView tvBio;

  @NonNull
  public final TextView tvDisplayName;

  @NonNull
  public final TextView tvFollowerCount;

  @NonNull
  public final TextView tvFollowingCount;

  @NonNull
  public final TextView tvPostCount;

  @NonNull
  public final TextView tvPrimaryActionText;

  @NonNull
  public final TextView tvToolbarUsername;

  @NonNull
  public final TextView tvTradingStyle;

  @NonNull
  public final TextView tvUsername;

  /**
   * Private, so instances come only from bind, which guarantees non-null arguments; the references
   * are stored as given, without further checks.
   */
  private ActivityUserProfileBinding(@NonNull CoordinatorLayout rootView,
      @NonNull AppBarLayout appBarLayout, @NonNull ImageView btnBack,
      @NonNull ImageView btnEditAvatar, @NonNull CardView btnMessage,
      @NonNull CardView btnPrimaryAction, @NonNull ImageView btnSettings,
      @NonNull LinearLayout emptyStateContainer, @NonNull LinearLayout followersContainer,
      @NonNull LinearLayout followingContainer, @NonNull CircleImageView ivProfileAvatar,
      @NonNull ImageView ivVerifiedBadge, @NonNull RecyclerView rvUserPosts,
      @NonNull Toolbar toolbar, @NonNull LinearLayout tradingStyleContainer,
      @NonNull TextView tvBio, @NonNull TextView tvDisplayName, @NonNull TextView tvFollowerCount,
      @NonNull TextView tvFollowingCount, @NonNull TextView tvPostCount,
      @NonNull TextView tvPrimaryActionText, @NonNull TextView tvToolbarUsername,
      @NonNull TextView tvTradingStyle, @NonNull TextView tvUsername) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.btnBack = btnBack;
    this.btnEditAvatar = btnEditAvatar;
    this.btnMessage = btnMessage;
    this.btnPrimaryAction = btnPrimaryAction;
    this.btnSettings = btnSettings;
    this.emptyStateContainer = emptyStateContainer;
    this.followersContainer = followersContainer;
    this.followingContainer = followingContainer;
    this.ivProfileAvatar = ivProfileAvatar;
    this.ivVerifiedBadge = ivVerifiedBadge;
    this.rvUserPosts = rvUserPosts;
    this.toolbar = toolbar;
    this.tradingStyleContainer = tradingStyleContainer;
    this.tvBio = tvBio;
    this.tvDisplayName = tvDisplayName;
    this.tvFollowerCount = tvFollowerCount;
    this.tvFollowingCount = tvFollowingCount;
    this.tvPostCount = tvPostCount;
    this.tvPrimaryActionText = tvPrimaryActionText;
    this.tvToolbarUsername = tvToolbarUsername;
    this.tvTradingStyle = tvTradingStyle;
    this.tvUsername = tvUsername;
  }

  /**
   * Returns the same root view the instance was bound from, typed as CoordinatorLayout so callers
   * can use it as such without casting.
   */
  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Shorthand that inflates with no parent and does not attach, for when the caller places the
   * root itself.
   */
  @NonNull
  public static ActivityUserProfileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates the layout, optionally attaches it, then binds it. When attachToParent is true,
   * parent must be non-null, because addView is called on it directly.
   */
  @NonNull
  public static ActivityUserProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when attaching, so the parent only supplies layout parameters
    // here. The returned View is then the layout's own root rather than the parent, which is what
    // bind needs for its cast.
    View root = inflater.inflate(R.layout.activity_user_profile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Resolves each child by id and builds the instance. It throws NullPointerException naming the
   * id when a required view is absent, and ClassCastException when the root or a found view has an
   * unexpected class.
   */
  @NonNull
  public static ActivityUserProfileBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view, which is then reported.
    int id;
    // Each lookup writes its id into id before searching, so when a search returns null and breaks
    // out, id already names the failed view. The order of lookups decides which id is reported
    // when several are missing.
    missingId: {
      id = R.id.appBarLayout;
      // findChildViewById searches the root's descendants but not the root itself. Because its
      // return type is generic, a view of the wrong class under this id fails with
      // ClassCastException on assignment instead of reaching the null check.
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.btnBack;
      ImageView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnEditAvatar;
      ImageView btnEditAvatar = ViewBindings.findChildViewById(rootView, id);
      if (btnEditAvatar == null) {
        break missingId;
      }

      id = R.id.btnMessage;
      CardView btnMessage = ViewBindings.findChildViewById(rootView, id);
      if (btnMessage == null) {
        break missingId;
      }

      id = R.id.btnPrimaryAction;
      CardView btnPrimaryAction = ViewBindings.findChildViewById(rootView, id);
      if (btnPrimaryAction == null) {
        break missingId;
      }

      id = R.id.btnSettings;
      ImageView btnSettings = ViewBindings.findChildViewById(rootView, id);
      if (btnSettings == null) {
        break missingId;
      }

      id = R.id.emptyStateContainer;
      LinearLayout emptyStateContainer = ViewBindings.findChildViewById(rootView, id);
      if (emptyStateContainer == null) {
        break missingId;
      }

      id = R.id.followersContainer;
      LinearLayout followersContainer = ViewBindings.findChildViewById(rootView, id);
      if (followersContainer == null) {
        break missingId;
      }

      id = R.id.followingContainer;
      LinearLayout followingContainer = ViewBindings.findChildViewById(rootView, id);
      if (followingContainer == null) {
        break missingId;
      }

      id = R.id.ivProfileAvatar;
      CircleImageView ivProfileAvatar = ViewBindings.findChildViewById(rootView, id);
      if (ivProfileAvatar == null) {
        break missingId;
      }

      id = R.id.ivVerifiedBadge;
      ImageView ivVerifiedBadge = ViewBindings.findChildViewById(rootView, id);
      if (ivVerifiedBadge == null) {
        break missingId;
      }

      id = R.id.rvUserPosts;
      RecyclerView rvUserPosts = ViewBindings.findChildViewById(rootView, id);
      if (rvUserPosts == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tradingStyleContainer;
      LinearLayout tradingStyleContainer = ViewBindings.findChildViewById(rootView, id);
      if (tradingStyleContainer == null) {
        break missingId;
      }

      id = R.id.tvBio;
      TextView tvBio = ViewBindings.findChildViewById(rootView, id);
      if (tvBio == null) {
        break missingId;
      }

      id = R.id.tvDisplayName;
      TextView tvDisplayName = ViewBindings.findChildViewById(rootView, id);
      if (tvDisplayName == null) {
        break missingId;
      }

      id = R.id.tvFollowerCount;
      TextView tvFollowerCount = ViewBindings.findChildViewById(rootView, id);
      if (tvFollowerCount == null) {
        break missingId;
      }

      id = R.id.tvFollowingCount;
      TextView tvFollowingCount = ViewBindings.findChildViewById(rootView, id);
      if (tvFollowingCount == null) {
        break missingId;
      }

      id = R.id.tvPostCount;
      TextView tvPostCount = ViewBindings.findChildViewById(rootView, id);
      if (tvPostCount == null) {
        break missingId;
      }

      id = R.id.tvPrimaryActionText;
      TextView tvPrimaryActionText = ViewBindings.findChildViewById(rootView, id);
      if (tvPrimaryActionText == null) {
        break missingId;
      }

      id = R.id.tvToolbarUsername;
      TextView tvToolbarUsername = ViewBindings.findChildViewById(rootView, id);
      if (tvToolbarUsername == null) {
        break missingId;
      }

      id = R.id.tvTradingStyle;
      TextView tvTradingStyle = ViewBindings.findChildViewById(rootView, id);
      if (tvTradingStyle == null) {
        break missingId;
      }

      id = R.id.tvUsername;
      TextView tvUsername = ViewBindings.findChildViewById(rootView, id);
      if (tvUsername == null) {
        break missingId;
      }

      // Reached only when all lookups succeeded. The root is cast here, so a missing child id is
      // reported before a wrong root class is.
      return new ActivityUserProfileBinding((CoordinatorLayout) rootView, appBarLayout, btnBack,
          btnEditAvatar, btnMessage, btnPrimaryAction, btnSettings, emptyStateContainer,
          followersContainer, followingContainer, ivProfileAvatar, ivVerifiedBadge, rvUserPosts,
          toolbar, tradingStyleContainer, tvBio, tvDisplayName, tvFollowerCount, tvFollowingCount,
          tvPostCount, tvPrimaryActionText, tvToolbarUsername, tvTradingStyle, tvUsername);
    }
    // Turns the numeric id into its package:type/name form for the message, e.g.
    // "com.velmeza.itradebot:id/tvBio".
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view surfaces as this exception during inflate or bind, rather than later when a
    // field is first used.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
