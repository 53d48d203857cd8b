/*
 * Binds the log entry item layout, whose root is a CardView, and exposes logIndicator and three
 * TextViews (tvLogMessage, tvLogTime, tvLogType) as final fields. Both inflate overloads inflate
 * R.layout.log_entry_item without letting the inflater attach it and then call bind. bind resolves
 * the four ids in order and either returns a fully populated instance or throws, naming the first
 * absent id.
 */
package com.velmeza.itradebot.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velmeza.itradebot.R;

public final class LogEntryItemBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final View logIndicator;

  @NonNull
  public final TextView tvLogMessage;

  @NonNull
  public final TextView tvLogTime;

  @NonNull
  public final TextView tvLogType;

  private LogEntryItemBinding(@NonNull CardView rootView, @NonNull View logIndicator,
      @NonNull TextView tvLogMessage, @NonNull TextView tvLogTime, @NonNull TextView tvLogType) {
    this.rootView = rootView;
    this.logIndicator = logIndicator;
    this.tvLogMessage = tvLogMessage;
    this.tvLogTime = tvLogTime;
    this.tvLogType = tvLogType;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static LogEntryItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent set to true needs a non-null parent, because the root is added through
   * parent.addView before bind runs.
   */
  @NonNull
  public static LogEntryItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.log_entry_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks logIndicator, tvLogMessage, tvLogTime and tvLogType in that order. The exception
   * reports the id of the first one missing, for example R.id.tvLogTime when only the first two
   * are found. The CardView cast of the root happens only after all four are found.
   */
  @NonNull
  public static LogEntryItemBinding bind(@NonNull View rootView) {
    // Each lookup sets id first so the failure path can report the missing view.
    int id;
    missingId: {
      id = R.id.logIndicator;
      View logIndicator = ViewBindings.findChildViewById(rootView, id);
      if (logIndicator == null) {
        break missingId;
      }

      id = R.id.tvLogMessage;
      TextView tvLogMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvLogMessage == null) {
        break missingId;
      }

      id = R.id.tvLogTime;
      TextView tvLogTime = ViewBindings.findChildViewById(rootView, id);
      if (tvLogTime == null) {
        break missingId;
      }

      id = R.id.tvLogType;
      TextView tvLogType = ViewBindings.findChildViewById(rootView, id);
      if (tvLogType == null) {
        break missingId;
      }

      return new LogEntryItemBinding((CardView) rootView, logIndicator, tvLogMessage, tvLogTime,
          tvLogType);
    }
    // Turns the numeric id into its package:type/entry resource name, so the message identifies
    // the view by name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
