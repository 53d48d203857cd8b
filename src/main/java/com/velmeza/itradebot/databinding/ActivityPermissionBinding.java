/*
 * Gives typed access to the single button of the permission screen layout. inflate builds the tree
 * from R.layout.activity_permission and passes it to bind. bind looks up the button by id and
 * either returns a binding that wraps the LinearLayout root and that button or throws, naming the
 * missing id.
 */
package com.velmeza.itradebot.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velmeza.itradebot.R;

public final class ActivityPermissionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnAllowDrawOnTop;

  private ActivityPermissionBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnAllowDrawOnTop) {
    this.rootView = rootView;
    this.btnAllowDrawOnTop = btnAllowDrawOnTop;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPermissionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPermissionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if any, only supplies layout params here; attaching is a separate step so bind
    // always receives the layout's own root, and attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_permission, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPermissionBinding bind(@NonNull View rootView) {
    // The id is recorded first, so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.btnAllowDrawOnTop;
      Button btnAllowDrawOnTop = ViewBindings.findChildViewById(rootView, id);
      if (btnAllowDrawOnTop == null) {
        break missingId;
      }

      // The cast fails with a ClassCastException if the root is not a LinearLayout.
      return new ActivityPermissionBinding((LinearLayout) rootView, btnAllowDrawOnTop);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
