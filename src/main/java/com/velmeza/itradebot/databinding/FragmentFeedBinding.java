/*
 * Binds the fragment_feed layout, whose root is a SwipeRefreshLayout containing a RecyclerView
 * found by id. inflate inflates the layout, optionally attaches it and calls bind. bind fails with
 * the resource name of rvPosts if that view is absent below the root.
 */
package com.velmeza.itradebot.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velmeza.itradebot.R;

public final class FragmentFeedBinding implements ViewBinding {
  @NonNull
  private final SwipeRefreshLayout rootView;

  @NonNull
  public final RecyclerView rvPosts;

  /**
   * Refers to the same object as rootView, exposed publicly while rootView stays private behind
   * getRoot.
   */
  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  private FragmentFeedBinding(@NonNull SwipeRefreshLayout rootView,
      @NonNull RecyclerView rvPosts, @NonNull SwipeRefreshLayout swipeRefresh) {
    this.rootView = rootView;
    this.rvPosts = rvPosts;
    this.swipeRefresh = swipeRefresh;
  }

  @Override
  @NonNull
  public SwipeRefreshLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFeedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFeedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the parent supply layout parameters while the
    // layout's own root is returned for bind's cast.
    View root = inflater.inflate(R.layout.fragment_feed, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFeedBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view, which is then reported.
    int id;
    missingId: {
      id = R.id.rvPosts;
      RecyclerView rvPosts = ViewBindings.findChildViewById(rootView, id);
      if (rvPosts == null) {
        break missingId;
      }

      // Taken from the root by cast rather than looked up, because findChildViewById never matches
      // the root view itself. A root of another class throws ClassCastException here.
      SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) rootView;

      // The root is passed twice, once as rootView and once as swipeRefresh.
      return new FragmentFeedBinding((SwipeRefreshLayout) rootView, rvPosts, swipeRefresh);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
