/*
 * Holds typed references to the views of the signals layout, whose root is a CoordinatorLayout: a
 * toolbar, a header container, a count text, a RecyclerView, an empty-state view and a
 * clear-history card. The inflate overloads inflate activity_signals and pass the root to bind.
 * bind checks six child views in order and throws naming the first one missing. The root is
 * exposed twice, through getRoot and through signalsRoot.
 */
package com.velmeza.itradebot.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import com.velmeza.itradebot.R;

public final class ActivitySignalsBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * Declared as CardView, so if the layout's view with this id is another type, bind fails with
   * ClassCastException when it assigns the lookup result.
   */
  @NonNull
  public final CardView clearHistoryButton;

  @NonNull
  public final LinearLayout emptySignalsView;

  @NonNull
  public final LinearLayout headerContainer;

  @NonNull
  public final TextView signalCountText;

  @NonNull
  public final RecyclerView signalsRecyclerView;

  /**
   * This is the same object as rootView; the layout gives its root an id, so the root gets its own
   * public field.
   */
  @NonNull
  public final CoordinatorLayout signalsRoot;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Arguments follow the alphabetical order of the field names, which is the order bind uses when
   * it calls this.
   */
  private ActivitySignalsBinding(@NonNull CoordinatorLayout rootView,
      @NonNull CardView clearHistoryButton, @NonNull LinearLayout emptySignalsView,
      @NonNull LinearLayout headerContainer, @NonNull TextView signalCountText,
      @NonNull RecyclerView signalsRecyclerView, @NonNull CoordinatorLayout signalsRoot,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.clearHistoryButton = clearHistoryButton;
    this.emptySignalsView = emptySignalsView;
    this.headerContainer = headerContainer;
    this.signalCountText = signalCountText;
    this.signalsRecyclerView = signalsRecyclerView;
    this.signalsRoot = signalsRoot;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySignalsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySignalsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the returned view is the layout root. When attachToParent is true,
    // parent must be non-null for the addView below.
    View root = inflater.inflate(R.layout.activity_signals, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySignalsBinding bind(@NonNull View rootView) {
    // When a view is missing, id holds the id that gets reported.
    int id;
    // The first null lookup leaves the block. For example, if signals_recycler_view and toolbar
    // are both absent, signals_recycler_view is reported because it is checked first.
    missingId: {
      id = R.id.clear_history_button;
      CardView clearHistoryButton = ViewBindings.findChildViewById(rootView, id);
      if (clearHistoryButton == null) {
        break missingId;
      }

      id = R.id.empty_signals_view;
      LinearLayout emptySignalsView = ViewBindings.findChildViewById(rootView, id);
      if (emptySignalsView == null) {
        break missingId;
      }

      id = R.id.header_container;
      LinearLayout headerContainer = ViewBindings.findChildViewById(rootView, id);
      if (headerContainer == null) {
        break missingId;
      }

      id = R.id.signal_count_text;
      TextView signalCountText = ViewBindings.findChildViewById(rootView, id);
      if (signalCountText == null) {
        break missingId;
      }

      id = R.id.signals_recycler_view;
      RecyclerView signalsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (signalsRecyclerView == null) {
        break missingId;
      }

      // findChildViewById searches below rootView, not rootView itself, so the root's own id is
      // matched by a cast instead of a lookup. id is not updated here, so a failing cast raises
      // ClassCastException rather than going through the missing-view message.
      CoordinatorLayout signalsRoot = (CoordinatorLayout) rootView;

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Reached only after every lookup succeeded; the root is passed twice, once as rootView and
      // once as signalsRoot.
      return new ActivitySignalsBinding((CoordinatorLayout) rootView, clearHistoryButton,
          emptySignalsView, headerContainer, signalCountText, signalsRecyclerView, signalsRoot,
          toolbar);
    }
    // For example, "com.velmeza.itradebot:id/toolbar" when only the toolbar is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
