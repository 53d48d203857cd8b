/*
 * Holds typed references to the views of the pairs screen layout so callers can reach them without
 * repeated lookups. The inflate overloads build the view tree from R.layout.activity_pairs and
 * pass it to bind. bind finds each required child by id and either returns a binding holding all
 * of them or throws on the first one that is absent. The fields are final and set once in the
 * private constructor, so a binding can only be obtained through bind.
 */
package com.velmeza.itradebot.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.velmeza.itradebot.R;

public final class ActivityPairsBinding implements ViewBinding {
  /**
   * The view given to bind, cast to ConstraintLayout; getRoot returns this same object.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView btnBack;

  @NonNull
  public final CardView btnSavePairSettings;

  @NonNull
  public final EditText etLotSize;

  @NonNull
  public final EditText etNumberOfTrades;

  @NonNull
  public final CardView instructionsCard;

  @NonNull
  public final LinearLayout pairsContainer;

  /**
   * Refers to the same object as rootView; bind assigns it by a cast rather than by an id lookup.
   */
  @NonNull
  public final ConstraintLayout pairsRoot;

  @NonNull
  public final CardView settingsCard;

  @NonNull
  public final SwitchMaterial switchTradeAllSymbols;

  @NonNull
  public final LinearLayout topBar;

  @NonNull
  public final CardView tradeAllSwitchCard;

  @NonNull
  public final TextView tvSelectedPair;

  private ActivityPairsBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView btnBack,
      @NonNull CardView btnSavePairSettings, @NonNull EditText etLotSize,
      @NonNull EditText etNumberOfTrades, @NonNull CardView instructionsCard,
      @NonNull LinearLayout pairsContainer, @NonNull ConstraintLayout pairsRoot,
      @NonNull CardView settingsCard, @NonNull SwitchMaterial switchTradeAllSymbols,
      @NonNull LinearLayout topBar, @NonNull CardView tradeAllSwitchCard,
      @NonNull TextView tvSelectedPair) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnSavePairSettings = btnSavePairSettings;
    this.etLotSize = etLotSize;
    this.etNumberOfTrades = etNumberOfTrades;
    this.instructionsCard = instructionsCard;
    this.pairsContainer = pairsContainer;
    this.pairsRoot = pairsRoot;
    this.settingsCard = settingsCard;
    this.switchTradeAllSymbols = switchTradeAllSymbols;
    this.topBar = topBar;
    this.tradeAllSwitchCard = tradeAllSwitchCard;
    this.tvSelectedPair = tvSelectedPair;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPairsBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root gets no layout params from a container and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPairsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when a parent is given, so the parent only supplies
    // layout params and inflate returns the layout's own root rather than the parent; attaching is
    // done separately below.
    View root = inflater.inflate(R.layout.activity_pairs, parent, false);
    // When attachToParent is true, parent must be non-null because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPairsBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be reported by name.
    int id;
    // Any failed lookup breaks out of this block and skips the return, so control reaches the
    // throw below with id still holding the missing view's id. Only the first missing view in this
    // order is reported: if etLotSize is absent, btnBack and btnSavePairSettings are found, id
    // becomes R.id.etLotSize, and the exception names that id.
    missingId: {
      id = R.id.btnBack;
      ImageView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnSavePairSettings;
      CardView btnSavePairSettings = ViewBindings.findChildViewById(rootView, id);
      if (btnSavePairSettings == null) {
        break missingId;
      }

      id = R.id.etLotSize;
      EditText etLotSize = ViewBindings.findChildViewById(rootView, id);
      if (etLotSize == null) {
        break missingId;
      }

      id = R.id.etNumberOfTrades;
      EditText etNumberOfTrades = ViewBindings.findChildViewById(rootView, id);
      if (etNumberOfTrades == null) {
        break missingId;
      }

      id = R.id.instructionsCard;
      CardView instructionsCard = ViewBindings.findChildViewById(rootView, id);
      if (instructionsCard == null) {
        break missingId;
      }

      id = R.id.pairsContainer;
      LinearLayout pairsContainer = ViewBindings.findChildViewById(rootView, id);
      if (pairsContainer == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout fails here with a ClassCastException, not with the
      // missing-view exception.
      ConstraintLayout pairsRoot = (ConstraintLayout) rootView;

      id = R.id.settingsCard;
      CardView settingsCard = ViewBindings.findChildViewById(rootView, id);
      if (settingsCard == null) {
        break missingId;
      }

      id = R.id.switchTradeAllSymbols;
      SwitchMaterial switchTradeAllSymbols = ViewBindings.findChildViewById(rootView, id);
      if (switchTradeAllSymbols == null) {
        break missingId;
      }

      id = R.id.topBar;
      LinearLayout topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      id = R.id.tradeAllSwitchCard;
      CardView tradeAllSwitchCard = ViewBindings.findChildViewById(rootView, id);
      if (tradeAllSwitchCard == null) {
        break missingId;
      }

      id = R.id.tvSelectedPair;
      TextView tvSelectedPair = ViewBindings.findChildViewById(rootView, id);
      if (tvSelectedPair == null) {
        break missingId;
      }

      return new ActivityPairsBinding((ConstraintLayout) rootView, btnBack, btnSavePairSettings,
          etLotSize, etNumberOfTrades, instructionsCard, pairsContainer, pairsRoot, settingsCard,
          switchTradeAllSymbols, topBar, tradeAllSwitchCard, tvSelectedPair);
    }
    // Reached only through a break; getResourceName turns the numeric id into a readable
    // package:type/name string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
