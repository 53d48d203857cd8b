/*
 * Binds the custom_bottom_nav_item layout: a LinearLayout root holding an icon ImageView and a
 * label TextView, both found by id. inflate inflates the layout without attaching, attaches it
 * afterwards if asked, and delegates to bind. bind looks up both children in order and throws with
 * the resource name of the first id it cannot find. An instance is tied to the one view tree it
 * was bound from.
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

public final class CustomBottomNavItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView navigationBarItemIconView;

  @NonNull
  public final TextView navigationBarItemLabelView;

  private CustomBottomNavItemBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView navigationBarItemIconView,
      @NonNull TextView navigationBarItemLabelView) {
    this.rootView = rootView;
    this.navigationBarItemIconView = navigationBarItemIconView;
    this.navigationBarItemLabelView = navigationBarItemLabelView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomBottomNavItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomBottomNavItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, the returned View is the item's own LinearLayout root, which bind
    // casts. Attaching is done separately on the next lines and requires a non-null parent when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.custom_bottom_nav_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomBottomNavItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view, which is then reported.
    int id;
    missingId: {
      id = R.id.navigation_bar_item_icon_view;
      // Only descendants of rootView are searched, so the root itself never matches this id even
      // if it carries it.
      ImageView navigationBarItemIconView = ViewBindings.findChildViewById(rootView, id);
      if (navigationBarItemIconView == null) {
        break missingId;
      }

      id = R.id.navigation_bar_item_label_view;
      TextView navigationBarItemLabelView = ViewBindings.findChildViewById(rootView, id);
      if (navigationBarItemLabelView == null) {
        break missingId;
      }

      // Reached only when both lookups succeeded; a root that is not a LinearLayout fails here
      // with ClassCastException.
      return new CustomBottomNavItemBinding((LinearLayout) rootView, navigationBarItemIconView,
          navigationBarItemLabelView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
