/*
 * Binds the post-creation screen's layout and exposes sixteen child views as typed final fields;
 * the root is typed as RelativeLayout. Both inflate overloads produce the tree and pass it to
 * bind. bind searches the root's descendants for each id in a fixed order and stops at the first
 * one it cannot find. Only a complete set of views reaches the private constructor, so callers
 * never see a binding that is partly filled.
 */
package com.velmeza.itradebot.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velmeza.itradebot.R;

import de.hdodenhof.circleimageview.CircleImageView;

public final class ActivityCreatePostBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout bottomToolbar;

  @NonNull
  public final LinearLayout btnAddChart;

  @NonNull
  public final LinearLayout btnAddImage;

  @NonNull
  public final ImageView btnClose;

  @NonNull
  public final CardView btnPost;

  @NonNull
  public final ImageView btnRemoveImage;

  @NonNull
  public final EditText etPostContent;

  @NonNull
  public final RelativeLayout imagePreviewContainer;

  @NonNull
  public final ImageView ivSelectedImage;

  @NonNull
  public final CircleImageView ivUserAvatar;

  @NonNull
  public final ProgressBar progressPost;

  @NonNull
  public final CardView topBar;

  @NonNull
  public final TextView tvCharCount;

  @NonNull
  public final TextView tvDisplayName;

  @NonNull
  public final TextView tvPostButtonText;

  @NonNull
  public final TextView tvUsername;

  /**
   * This constructor is private and called only from bind. It copies the seventeen references,
   * root included, into final fields without checking them.
   */
  private ActivityCreatePostBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout bottomToolbar, @NonNull LinearLayout btnAddChart,
      @NonNull LinearLayout btnAddImage, @NonNull ImageView btnClose, @NonNull CardView btnPost,
      @NonNull ImageView btnRemoveImage, @NonNull EditText etPostContent,
      @NonNull RelativeLayout imagePreviewContainer, @NonNull ImageView ivSelectedImage,
      @NonNull CircleImageView ivUserAvatar, @NonNull ProgressBar progressPost,
      @NonNull CardView topBar, @NonNull TextView tvCharCount, @NonNull TextView tvDisplayName,
      @NonNull TextView tvPostButtonText, @NonNull TextView tvUsername) {
    this.rootView = rootView;
    this.bottomToolbar = bottomToolbar;
    this.btnAddChart = btnAddChart;
    this.btnAddImage = btnAddImage;
    this.btnClose = btnClose;
    this.btnPost = btnPost;
    this.btnRemoveImage = btnRemoveImage;
    this.etPostContent = etPostContent;
    this.imagePreviewContainer = imagePreviewContainer;
    this.ivSelectedImage = ivSelectedImage;
    this.ivUserAvatar = ivUserAvatar;
    this.progressPost = progressPost;
    this.topBar = topBar;
    this.tvCharCount = tvCharCount;
    this.tvDisplayName = tvDisplayName;
    this.tvPostButtonText = tvPostButtonText;
    this.tvUsername = tvUsername;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    // Returns the RelativeLayout that bind cast from the view it was given.
    return rootView;
  }

  @NonNull
  public static ActivityCreatePostBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment, for callers that place the root themselves.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCreatePostBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when a parent is given, so the call returns the layout's root
    // rather than the parent; bind needs that root in order to cast it and search beneath it.
    View root = inflater.inflate(R.layout.activity_create_post, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true, or addView throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCreatePostBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; its id is reported after the block.
    int id;
    missingId: {
      // Every lookup searches the whole subtree below the root, so a view nested inside another
      // bound view is still found. Lookup does not depend on visibility, so an
      // imagePreviewContainer hidden with GONE still binds.
      id = R.id.bottomToolbar;
      LinearLayout bottomToolbar = ViewBindings.findChildViewById(rootView, id);
      if (bottomToolbar == null) {
        break missingId;
      }

      id = R.id.btnAddChart;
      LinearLayout btnAddChart = ViewBindings.findChildViewById(rootView, id);
      if (btnAddChart == null) {
        break missingId;
      }

      id = R.id.btnAddImage;
      LinearLayout btnAddImage = ViewBindings.findChildViewById(rootView, id);
      if (btnAddImage == null) {
        break missingId;
      }

      id = R.id.btnClose;
      ImageView btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btnPost;
      CardView btnPost = ViewBindings.findChildViewById(rootView, id);
      if (btnPost == null) {
        break missingId;
      }

      id = R.id.btnRemoveImage;
      ImageView btnRemoveImage = ViewBindings.findChildViewById(rootView, id);
      if (btnRemoveImage == null) {
        break missingId;
      }

      id = R.id.etPostContent;
      EditText etPostContent = ViewBindings.findChildViewById(rootView, id);
      if (etPostContent == null) {
        break missingId;
      }

      id = R.id.imagePreviewContainer;
      RelativeLayout imagePreviewContainer = ViewBindings.findChildViewById(rootView, id);
      if (imagePreviewContainer == null) {
        break missingId;
      }

      // ivSelectedImage is found by searching the full tree, so it binds the same way whether or
      // not it sits inside imagePreviewContainer.
      id = R.id.ivSelectedImage;
      ImageView ivSelectedImage = ViewBindings.findChildViewById(rootView, id);
      if (ivSelectedImage == null) {
        break missingId;
      }

      id = R.id.ivUserAvatar;
      CircleImageView ivUserAvatar = ViewBindings.findChildViewById(rootView, id);
      if (ivUserAvatar == null) {
        break missingId;
      }

      id = R.id.progressPost;
      ProgressBar progressPost = ViewBindings.findChildViewById(rootView, id);
      if (progressPost == null) {
        break missingId;
      }

      id = R.id.topBar;
      CardView topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      id = R.id.tvCharCount;
      TextView tvCharCount = ViewBindings.findChildViewById(rootView, id);
      if (tvCharCount == null) {
        break missingId;
      }

      id = R.id.tvDisplayName;
      TextView tvDisplayName = ViewBindings.findChildViewById(rootView, id);
      if (tvDisplayName == null) {
        break missingId;
      }

      id = R.id.tvPostButtonText;
      TextView tvPostButtonText = ViewBindings.findChildViewById(rootView, id);
      if (tvPostButtonText == null) {
        break missingId;
      }

      id = R.id.tvUsername;
      TextView tvUsername = ViewBindings.findChildViewById(rootView, id);
      if (tvUsername == null) {
        break missingId;
      }

      // If every child is present but the root is not a RelativeLayout, this cast throws
      // ClassCastException instead of the missing-view error.
      return new ActivityCreatePostBinding((RelativeLayout) rootView, bottomToolbar, btnAddChart,
          btnAddImage, btnClose, btnPost, btnRemoveImage, etPostContent, imagePreviewContainer,
          ivSelectedImage, ivUserAvatar, progressPost, topBar, tvCharCount, tvDisplayName,
          tvPostButtonText, tvUsername);
    }
    // Message example: "Missing required view with ID: com.velmeza.itradebot:id/tvCharCount".
    String missingId = rootView.getResources().getResourceName(id);
    // id holds the last value assigned before the break, so if the first fifteen views are found
    // and tvUsername is missing, the message names tvUsername.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
