/*
 * Wraps the item_symbol layout: a card with a name, info text, signal badge and indicator, an
 * on/off switch, and editable lot-size and trades fields with their range labels and containers.
 * Either inflate overload inflates the layout and calls bind. bind finds all eleven children by ID
 * under the root and fails with the first missing ID's name. The root CardView is reachable both
 * through getRoot and as symbolCard.
 */
package com.velmeza.itradebot.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.velmeza.itradebot.R;

public final class ItemSymbolBinding implements ViewBinding {
  /**
   * Private, and returned by getRoot as a CardView.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final LinearLayout lotSizeContainer;

  @NonNull
  public final TextView lotSizeRange;

  @NonNull
  public final TextView signalBadge;

  @NonNull
  public final TextView signalIndicator;

  /**
   * Assigned the cast root in bind, so it is the same object that getRoot returns.
   */
  @NonNull
  public final CardView symbolCard;

  @NonNull
  public final TextView symbolInfo;

  /**
   * Only the reference is held. Reading, parsing or checking the entered lot size is left to
   * whoever uses the binding.
   */
  @NonNull
  public final EditText symbolLotSize;

  @NonNull
  public final TextView symbolName;

  /**
   * A SwitchMaterial rather than a plain TextView, so listeners and checked state belong to the
   * caller.
   */
  @NonNull
  public final SwitchMaterial symbolSwitch;

  @NonNull
  public final EditText symbolTrades;

  @NonNull
  public final LinearLayout tradesContainer;

  @NonNull
  public final TextView tradesRange;

  private ItemSymbolBinding(@NonNull CardView rootView, @NonNull LinearLayout lotSizeContainer,
      @NonNull TextView lotSizeRange, @NonNull TextView signalBadge, @NonNull TextView signalIndicator,
      @NonNull CardView symbolCard, @NonNull TextView symbolInfo, @NonNull EditText symbolLotSize,
      @NonNull TextView symbolName, @NonNull SwitchMaterial symbolSwitch,
      @NonNull EditText symbolTrades, @NonNull LinearLayout tradesContainer,
      @NonNull TextView tradesRange) {
    this.rootView = rootView;
    this.lotSizeContainer = lotSizeContainer;
    this.lotSizeRange = lotSizeRange;
    this.signalBadge = signalBadge;
    this.signalIndicator = signalIndicator;
    this.symbolCard = symbolCard;
    this.symbolInfo = symbolInfo;
    this.symbolLotSize = symbolLotSize;
    this.symbolName = symbolName;
    this.symbolSwitch = symbolSwitch;
    this.symbolTrades = symbolTrades;
    this.tradesContainer = tradesContainer;
    this.tradesRange = tradesRange;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSymbolBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSymbolBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so that the result is the item root even when a parent is given.
    // addView then attaches it only when asked, which needs a non-null parent.
    View root = inflater.inflate(R.layout.item_symbol, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSymbolBinding bind(@NonNull View rootView) {
    // Updated before each lookup, so after a break it names the ID that could not be found.
    int id;
    missingId: {
      id = R.id.lot_size_container;
      // Returns null when nothing under the root has this ID, and the null jumps out of the
      // labeled block.
      LinearLayout lotSizeContainer = ViewBindings.findChildViewById(rootView, id);
      if (lotSizeContainer == null) {
        break missingId;
      }

      id = R.id.lot_size_range;
      TextView lotSizeRange = ViewBindings.findChildViewById(rootView, id);
      if (lotSizeRange == null) {
        break missingId;
      }

      id = R.id.signal_badge;
      TextView signalBadge = ViewBindings.findChildViewById(rootView, id);
      if (signalBadge == null) {
        break missingId;
      }

      id = R.id.signal_indicator;
      TextView signalIndicator = ViewBindings.findChildViewById(rootView, id);
      if (signalIndicator == null) {
        break missingId;
      }

      // This cast runs only after the first four lookups have succeeded, and it fails with a
      // ClassCastException if the root is not a CardView.
      CardView symbolCard = (CardView) rootView;

      id = R.id.symbol_info;
      TextView symbolInfo = ViewBindings.findChildViewById(rootView, id);
      if (symbolInfo == null) {
        break missingId;
      }

      id = R.id.symbol_lot_size;
      EditText symbolLotSize = ViewBindings.findChildViewById(rootView, id);
      if (symbolLotSize == null) {
        break missingId;
      }

      id = R.id.symbol_name;
      TextView symbolName = ViewBindings.findChildViewById(rootView, id);
      if (symbolName == null) {
        break missingId;
      }

      id = R.id.symbol_switch;
      // The assignment fixes the expected type, so a view with this ID that is not a
      // SwitchMaterial fails here with a ClassCastException instead of returning null.
      SwitchMaterial symbolSwitch = ViewBindings.findChildViewById(rootView, id);
      if (symbolSwitch == null) {
        break missingId;
      }

      id = R.id.symbol_trades;
      EditText symbolTrades = ViewBindings.findChildViewById(rootView, id);
      if (symbolTrades == null) {
        break missingId;
      }

      id = R.id.trades_container;
      LinearLayout tradesContainer = ViewBindings.findChildViewById(rootView, id);
      if (tradesContainer == null) {
        break missingId;
      }

      id = R.id.trades_range;
      TextView tradesRange = ViewBindings.findChildViewById(rootView, id);
      if (tradesRange == null) {
        break missingId;
      }

      // Reached only when all eleven lookups succeeded. The root appears both as rootView and as
      // symbolCard.
      return new ItemSymbolBinding((CardView) rootView, lotSizeContainer, lotSizeRange, signalBadge,
          signalIndicator, symbolCard, symbolInfo, symbolLotSize, symbolName, symbolSwitch,
          symbolTrades, tradesContainer, tradesRange);
    }
    // Resolves the stored ID to a name such as one ending in id/trades_range, so the exception
    // names the view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
