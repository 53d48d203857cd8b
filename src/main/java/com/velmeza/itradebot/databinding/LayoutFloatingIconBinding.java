/*
 * Gives typed access to the views of layout_floating_icon, whose root is a FrameLayout holding a
 * card with an icon, two custom views and two plain views. inflate builds the tree and hands the
 * root to bind. bind looks up all six children by ID and throws, naming the first absent ID, if
 * any is missing. Unlike the card item bindings, no public field here refers to the root itself.
 */
package com.velmeza.itradebot.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velmeza.itradebot.R;
import com.velmeza.itradebot.views.EnergyCoreBgView;
import com.velmeza.itradebot.views.HolographicGlowView;

public final class LayoutFloatingIconBinding implements ViewBinding {
  /**
   * Reached only through getRoot, which returns it as a FrameLayout.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final EnergyCoreBgView energyCoreBg;

  @NonNull
  public final CardView floatingCard;

  @NonNull
  public final ImageView floatingMoneyIcon;

  /**
   * Typed as the custom class, so its own methods are callable without a cast.
   */
  @NonNull
  public final HolographicGlowView holographicGlow;

  /**
   * Typed as plain View, so only View methods are available without casting.
   */
  @NonNull
  public final View neonBorderRing;

  @NonNull
  public final View outerHalo;

  private LayoutFloatingIconBinding(@NonNull FrameLayout rootView,
      @NonNull EnergyCoreBgView energyCoreBg, @NonNull CardView floatingCard,
      @NonNull ImageView floatingMoneyIcon, @NonNull HolographicGlowView holographicGlow,
      @NonNull View neonBorderRing, @NonNull View outerHalo) {
    this.rootView = rootView;
    this.energyCoreBg = energyCoreBg;
    this.floatingCard = floatingCard;
    this.floatingMoneyIcon = floatingMoneyIcon;
    this.holographicGlow = holographicGlow;
    this.neonBorderRing = neonBorderRing;
    this.outerHalo = outerHalo;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutFloatingIconBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and without attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutFloatingIconBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached so the returned view is this layout's root. It is added to parent only
    // when attachToParent is true, and parent must then be non-null.
    View root = inflater.inflate(R.layout.layout_floating_icon, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutFloatingIconBinding bind(@NonNull View rootView) {
    // Holds the most recent ID looked up, so a break leaves it on the missing one.
    int id;
    missingId: {
      id = R.id.energy_core_bg;
      // findChildViewById yields null when no view under the root has this ID, and the null ends
      // the lookups early.
      EnergyCoreBgView energyCoreBg = ViewBindings.findChildViewById(rootView, id);
      if (energyCoreBg == null) {
        break missingId;
      }

      id = R.id.floating_card;
      CardView floatingCard = ViewBindings.findChildViewById(rootView, id);
      if (floatingCard == null) {
        break missingId;
      }

      id = R.id.floating_money_icon;
      ImageView floatingMoneyIcon = ViewBindings.findChildViewById(rootView, id);
      if (floatingMoneyIcon == null) {
        break missingId;
      }

      id = R.id.holographic_glow;
      HolographicGlowView holographicGlow = ViewBindings.findChildViewById(rootView, id);
      if (holographicGlow == null) {
        break missingId;
      }

      id = R.id.neon_border_ring;
      View neonBorderRing = ViewBindings.findChildViewById(rootView, id);
      if (neonBorderRing == null) {
        break missingId;
      }

      id = R.id.outer_halo;
      View outerHalo = ViewBindings.findChildViewById(rootView, id);
      if (outerHalo == null) {
        break missingId;
      }

      // The root is cast only after all six lookups succeed, so a missing child is always reported
      // by ID before any wrong root type shows up as a ClassCastException.
      return new LayoutFloatingIconBinding((FrameLayout) rootView, energyCoreBg, floatingCard,
          floatingMoneyIcon, holographicGlow, neonBorderRing, outerHalo);
    }
    // Turns the ID into its resource name, for example one ending in id/outer_halo, for the
    // exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
