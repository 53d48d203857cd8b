/*
 * Gives typed access to the nine views of the activity_comments layout, whose root is a
 * RelativeLayout. Either inflate overload inflates the layout without attaching it, adds it to the
 * parent when asked, and passes it to bind. bind finds each id in alphabetical order and
 * constructs the binding only when every one is found. The first missing id is turned into its
 * resource name and thrown in a NullPointerException, so callers never see a binding with a null
 * field.
 */
package com.velmeza.itradebot.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velmeza.itradebot.R;

import de.hdodenhof.circleimageview.CircleImageView;

public final class ActivityCommentsBinding implements ViewBinding {
  /**
   * Root of the tree, typed as RelativeLayout. getRoot returns it as that type, and bind casts its
   * argument to it after all lookups succeed.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView btnBack;

  @NonNull
  public final ImageView btnSendComment;

  @NonNull
  public final LinearLayout commentInputContainer;

  @NonNull
  public final LinearLayout emptyStateContainer;

  @NonNull
  public final EditText etComment;

  /**
   * Bound as CircleImageView, an ImageView subclass from the circleimageview library, so its own
   * setters are usable without a cast.
   */
  @NonNull
  public final CircleImageView ivUserAvatar;

  @NonNull
  public final RecyclerView rvComments;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final CardView topBar;

  private ActivityCommentsBinding(@NonNull RelativeLayout rootView, @NonNull ImageView btnBack,
      @NonNull ImageView btnSendComment, @NonNull LinearLayout commentInputContainer,
      @NonNull LinearLayout emptyStateContainer, @NonNull EditText etComment,
      @NonNull CircleImageView ivUserAvatar, @NonNull RecyclerView rvComments,
      @NonNull NestedScrollView scrollView, @NonNull CardView topBar) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnSendComment = btnSendComment;
    this.commentInputContainer = commentInputContainer;
    this.emptyStateContainer = emptyStateContainer;
    this.etComment = etComment;
    this.ivUserAvatar = ivUserAvatar;
    this.rvComments = rvComments;
    this.scrollView = scrollView;
    this.topBar = topBar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCommentsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching; the caller is left to place the root in a
    // hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCommentsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies only layout params. If attachToParent is true with a null parent, a
    // NullPointerException is thrown at addView before any lookup runs.
    View root = inflater.inflate(R.layout.activity_comments, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs on the root even when it was just attached, so a missing view throws with the root
    // left inside the parent.
    return bind(root);
  }

  @NonNull
  public static ActivityCommentsBinding bind(@NonNull View rootView) {
    // On the first missing view, leave the block with its id still in 'id'.
    int id;
    // With etComment and topBar both absent, etComment is the one reported, since it is looked up
    // first.
    missingId: {
      id = R.id.btnBack;
      ImageView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnSendComment;
      ImageView btnSendComment = ViewBindings.findChildViewById(rootView, id);
      if (btnSendComment == null) {
        break missingId;
      }

      id = R.id.commentInputContainer;
      LinearLayout commentInputContainer = ViewBindings.findChildViewById(rootView, id);
      if (commentInputContainer == null) {
        break missingId;
      }

      id = R.id.emptyStateContainer;
      LinearLayout emptyStateContainer = ViewBindings.findChildViewById(rootView, id);
      if (emptyStateContainer == null) {
        break missingId;
      }

      id = R.id.etComment;
      EditText etComment = ViewBindings.findChildViewById(rootView, id);
      if (etComment == null) {
        break missingId;
      }

      id = R.id.ivUserAvatar;
      CircleImageView ivUserAvatar = ViewBindings.findChildViewById(rootView, id);
      if (ivUserAvatar == null) {
        break missingId;
      }

      id = R.id.rvComments;
      RecyclerView rvComments = ViewBindings.findChildViewById(rootView, id);
      if (rvComments == null) {
        break missingId;
      }

      id = R.id.scrollView;
      NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.topBar;
      CardView topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      // Reached only when all nine lookups returned non-null; a root that is not a RelativeLayout
      // throws ClassCastException here instead.
      return new ActivityCommentsBinding((RelativeLayout) rootView, btnBack, btnSendComment,
          commentInputContainer, emptyStateContainer, etComment, ivUserAvatar, rvComments,
          scrollView, topBar);
    }
    // The name has the "package:type/entry" form, e.g. "com.velmeza.itradebot:id/etComment" if the
    // input field is absent.
    String missingId = rootView.getResources().getResourceName(id);
    // No partly filled binding is ever returned; any failed lookup ends in this exception.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
