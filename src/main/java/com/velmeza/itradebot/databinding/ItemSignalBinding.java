/*
 * Holds typed references to the views of the item_signal layout, so a signal card can be filled in
 * without repeated lookups. Both inflate overloads build the view tree and pass its root to bind.
 * bind resolves each required child by ID and returns a binding only when every one of them is
 * found; otherwise it throws and names the first ID it could not find. The root must be a
 * CardView, and the same object is exposed through getRoot and as signalCard.
 */
package com.velmeza.itradebot.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velmeza.itradebot.R;

public final class ItemSignalBinding implements ViewBinding {
  /**
   * Kept private so callers reach it through getRoot, which narrows the ViewBinding return type to
   * CardView.
   */
  @NonNull
  private final CardView rootView;

  /**
   * Same instance as rootView rather than a separate child, because bind assigns the cast root to
   * both fields.
   */
  @NonNull
  public final CardView signalCard;

  @NonNull
  public final TextView signalComment;

  @NonNull
  public final TextView signalDirection;

  @NonNull
  public final ImageView signalDirectionIcon;

  @NonNull
  public final TextView signalPrice;

  @NonNull
  public final TextView signalProbability;

  @NonNull
  public final TextView signalRr;

  @NonNull
  public final ImageView signalShare;

  @NonNull
  public final TextView signalSl;

  @NonNull
  public final TextView signalSymbol;

  @NonNull
  public final TextView signalTime;

  @NonNull
  public final TextView signalTp;

  private ItemSignalBinding(@NonNull CardView rootView, @NonNull CardView signalCard,
      @NonNull TextView signalComment, @NonNull TextView signalDirection,
      @NonNull ImageView signalDirectionIcon, @NonNull TextView signalPrice,
      @NonNull TextView signalProbability, @NonNull TextView signalRr, @NonNull ImageView signalShare,
      @NonNull TextView signalSl, @NonNull TextView signalSymbol, @NonNull TextView signalTime,
      @NonNull TextView signalTp) {
    this.rootView = rootView;
    this.signalCard = signalCard;
    this.signalComment = signalComment;
    this.signalDirection = signalDirection;
    this.signalDirectionIcon = signalDirectionIcon;
    this.signalPrice = signalPrice;
    this.signalProbability = signalProbability;
    this.signalRr = signalRr;
    this.signalShare = signalShare;
    this.signalSl = signalSl;
    this.signalSymbol = signalSymbol;
    this.signalTime = signalTime;
    this.signalTp = signalTp;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSignalBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root gets no layout params from a container, and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSignalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false still lets parent supply layout params, and the call
    // returns the item root rather than the parent, which is what bind needs. The addView below
    // then attaches it only on request, so passing true with a null parent fails there with a
    // NullPointerException.
    View root = inflater.inflate(R.layout.item_signal, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSignalBinding bind(@NonNull View rootView) {
    // id is reassigned before every lookup, so after a break out of the labeled block it still
    // holds the ID whose lookup came back null.
    int id;
    missingId: {
      // If the root is not a CardView, this cast fails with a ClassCastException before any child
      // lookup runs.
      CardView signalCard = (CardView) rootView;

      id = R.id.signal_comment;
      // findChildViewById returns null when no view under the root carries the ID. Each null
      // breaks straight out of the block, so any later lookups are skipped and only the first
      // missing ID is reported.
      TextView signalComment = ViewBindings.findChildViewById(rootView, id);
      if (signalComment == null) {
        break missingId;
      }

      id = R.id.signal_direction;
      TextView signalDirection = ViewBindings.findChildViewById(rootView, id);
      if (signalDirection == null) {
        break missingId;
      }

      id = R.id.signal_direction_icon;
      ImageView signalDirectionIcon = ViewBindings.findChildViewById(rootView, id);
      if (signalDirectionIcon == null) {
        break missingId;
      }

      id = R.id.signal_price;
      TextView signalPrice = ViewBindings.findChildViewById(rootView, id);
      if (signalPrice == null) {
        break missingId;
      }

      id = R.id.signal_probability;
      TextView signalProbability = ViewBindings.findChildViewById(rootView, id);
      if (signalProbability == null) {
        break missingId;
      }

      id = R.id.signal_rr;
      TextView signalRr = ViewBindings.findChildViewById(rootView, id);
      if (signalRr == null) {
        break missingId;
      }

      id = R.id.signal_share;
      ImageView signalShare = ViewBindings.findChildViewById(rootView, id);
      if (signalShare == null) {
        break missingId;
      }

      id = R.id.signal_sl;
      TextView signalSl = ViewBindings.findChildViewById(rootView, id);
      if (signalSl == null) {
        break missingId;
      }

      id = R.id.signal_symbol;
      TextView signalSymbol = ViewBindings.findChildViewById(rootView, id);
      if (signalSymbol == null) {
        break missingId;
      }

      id = R.id.signal_time;
      TextView signalTime = ViewBindings.findChildViewById(rootView, id);
      if (signalTime == null) {
        break missingId;
      }

      id = R.id.signal_tp;
      TextView signalTp = ViewBindings.findChildViewById(rootView, id);
      if (signalTp == null) {
        break missingId;
      }

      // Reached only when all eleven child lookups succeeded. The root is passed twice, once as
      // rootView and once as signalCard.
      return new ItemSignalBinding((CardView) rootView, signalCard, signalComment, signalDirection,
          signalDirectionIcon, signalPrice, signalProbability, signalRr, signalShare, signalSl,
          signalSymbol, signalTime, signalTp);
    }
    // getResourceName turns the numeric ID into its package:type/entry name, so a layout without
    // signal_tp yields a message ending in id/signal_tp rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
