/*
 * Exposes the eight named child views of the signal log window layout as final fields, with the
 * root held as a FrameLayout. Both inflate overloads build the tree from
 * R.layout.layout_signal_log_window and pass the root to bind. bind checks each id in a fixed
 * order and throws a NullPointerException naming the first one not found, so a returned instance
 * always holds eight non-null views.
 */
package com.velmeza.itradebot.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velmeza.itradebot.R;

public final class LayoutSignalLogWindowBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final CardView signalLogCard;

  @NonNull
  public final ImageView signalLogClose;

  @NonNull
  public final LinearLayout signalLogContainer;

  @NonNull
  public final TextView signalLogCount;

  @NonNull
  public final LinearLayout signalLogHeader;

  @NonNull
  public final ScrollView signalLogScroll;

  @NonNull
  public final TextView signalLogTimestamp;

  @NonNull
  public final TextView signalLogTitle;

  private LayoutSignalLogWindowBinding(@NonNull FrameLayout rootView,
      @NonNull CardView signalLogCard, @NonNull ImageView signalLogClose,
      @NonNull LinearLayout signalLogContainer, @NonNull TextView signalLogCount,
      @NonNull LinearLayout signalLogHeader, @NonNull ScrollView signalLogScroll,
      @NonNull TextView signalLogTimestamp, @NonNull TextView signalLogTitle) {
    this.rootView = rootView;
    this.signalLogCard = signalLogCard;
    this.signalLogClose = signalLogClose;
    this.signalLogContainer = signalLogContainer;
    this.signalLogCount = signalLogCount;
    this.signalLogHeader = signalLogHeader;
    this.signalLogScroll = signalLogScroll;
    this.signalLogTimestamp = signalLogTimestamp;
    this.signalLogTitle = signalLogTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the root's own layout attributes yield no layout params, and nothing is
   * attached.
   */
  @NonNull
  public static LayoutSignalLogWindowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater is always asked not to attach, so parent only serves to build the root's layout
   * params. When attachToParent is true, the root is added with addView before bind checks it,
   * which needs a non-null parent.
   */
  @NonNull
  public static LayoutSignalLogWindowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_signal_log_window, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run in the order card, close, container, count, header, scroll, timestamp, title. For
   * example, if signal_log_header is the first absent id, the scroll, timestamp and title lookups
   * are skipped, and only signal_log_header is reported.
   */
  @NonNull
  public static LayoutSignalLogWindowBinding bind(@NonNull View rootView) {
    // Each lookup sets id first so the failure path can report the missing view.
    int id;
    missingId: {
      id = R.id.signal_log_card;
      CardView signalLogCard = ViewBindings.findChildViewById(rootView, id);
      if (signalLogCard == null) {
        break missingId;
      }

      id = R.id.signal_log_close;
      ImageView signalLogClose = ViewBindings.findChildViewById(rootView, id);
      if (signalLogClose == null) {
        break missingId;
      }

      id = R.id.signal_log_container;
      LinearLayout signalLogContainer = ViewBindings.findChildViewById(rootView, id);
      if (signalLogContainer == null) {
        break missingId;
      }

      id = R.id.signal_log_count;
      TextView signalLogCount = ViewBindings.findChildViewById(rootView, id);
      if (signalLogCount == null) {
        break missingId;
      }

      id = R.id.signal_log_header;
      LinearLayout signalLogHeader = ViewBindings.findChildViewById(rootView, id);
      if (signalLogHeader == null) {
        break missingId;
      }

      id = R.id.signal_log_scroll;
      ScrollView signalLogScroll = ViewBindings.findChildViewById(rootView, id);
      if (signalLogScroll == null) {
        break missingId;
      }

      id = R.id.signal_log_timestamp;
      TextView signalLogTimestamp = ViewBindings.findChildViewById(rootView, id);
      if (signalLogTimestamp == null) {
        break missingId;
      }

      id = R.id.signal_log_title;
      TextView signalLogTitle = ViewBindings.findChildViewById(rootView, id);
      if (signalLogTitle == null) {
        break missingId;
      }

      // Reached only after all eight lookups succeed; the FrameLayout cast is applied here, so a
      // root of another type throws ClassCastException instead of the missing-view message.
      return new LayoutSignalLogWindowBinding((FrameLayout) rootView, signalLogCard, signalLogClose,
          signalLogContainer, signalLogCount, signalLogHeader, signalLogScroll, signalLogTimestamp,
          signalLogTitle);
    }
    // The message carries the full name, such as "com.velmeza.itradebot:id/signal_log_title".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
