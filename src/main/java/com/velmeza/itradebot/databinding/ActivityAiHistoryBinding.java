/*
 * Binds the views of the activity_ai_history layout to typed final fields, with a LinearLayout as
 * root. The inflate overloads turn the layout into a view tree and pass it to bind. bind fetches
 * the five required views by ID and only then calls the private constructor. A missing view aborts
 * binding with an exception naming it.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velmeza.itradebot.R;

public final class ActivityAiHistoryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView btnBack;

  @NonNull
  public final TextView btnClearHistory;

  @NonNull
  public final LinearLayout layoutEmptyHistory;

  /**
   * Only found and stored here; this class attaches no adapter or layout manager.
   */
  @NonNull
  public final RecyclerView recyclerHistory;

  @NonNull
  public final TextView tvScanCount;

  private ActivityAiHistoryBinding(@NonNull LinearLayout rootView, @NonNull ImageView btnBack,
      @NonNull TextView btnClearHistory, @NonNull LinearLayout layoutEmptyHistory,
      @NonNull RecyclerView recyclerHistory, @NonNull TextView tvScanCount) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnClearHistory = btnClearHistory;
    this.layoutEmptyHistory = layoutEmptyHistory;
    this.recyclerHistory = recyclerHistory;
    this.tvScanCount = tvScanCount;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAiHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAiHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false even when attachToParent is set, so the parent only supplies layout params;
    // the explicit addView below does the attaching and needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_ai_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAiHistoryBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first required view that is missing.
    int id;
    missingId: {
      // id is set before each search, so the error names the view that failed.
      id = R.id.btnBack;
      ImageView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnClearHistory;
      TextView btnClearHistory = ViewBindings.findChildViewById(rootView, id);
      if (btnClearHistory == null) {
        break missingId;
      }

      id = R.id.layoutEmptyHistory;
      LinearLayout layoutEmptyHistory = ViewBindings.findChildViewById(rootView, id);
      if (layoutEmptyHistory == null) {
        break missingId;
      }

      id = R.id.recyclerHistory;
      RecyclerView recyclerHistory = ViewBindings.findChildViewById(rootView, id);
      if (recyclerHistory == null) {
        break missingId;
      }

      id = R.id.tvScanCount;
      TextView tvScanCount = ViewBindings.findChildViewById(rootView, id);
      if (tvScanCount == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's root is not a LinearLayout.
      return new ActivityAiHistoryBinding((LinearLayout) rootView, btnBack, btnClearHistory,
          layoutEmptyHistory, recyclerHistory, tvScanCount);
    }
    // Only reached through a break; the resource name makes the message readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
