/*
 * Binds the item_subscription_package layout to typed fields for a package card: name,
 * description, price with currency, duration, savings, monthly equivalent, a subscribe button, a
 * features container and a popular-badge area. Inflation always ends in bind, which checks that
 * each of the eleven listed child IDs resolves under the root before building the object. If any
 * is absent, bind throws with the name of the first missing one. The root is cast to
 * MaterialCardView and shared by getRoot and packageCard, so changing one changes the other.
 */
package com.velmeza.itradebot.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.velmeza.itradebot.R;

public final class ItemSubscriptionPackageBinding implements ViewBinding {
  /**
   * Private so that getRoot is the single accessor. It narrows the declared return type to
   * MaterialCardView.
   */
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final TextView badgePopular;

  @NonNull
  public final MaterialButton btnSubscribe;

  /**
   * bind only checks that this container exists. Any rows placed inside it are neither looked up
   * nor held by this binding.
   */
  @NonNull
  public final LinearLayout featuresContainer;

  /**
   * The same object as rootView, not a nested card: bind casts the root once and passes it in both
   * positions.
   */
  @NonNull
  public final MaterialCardView packageCard;

  /**
   * Both this container and badgePopular are required, so a layout variant that omits either view
   * cannot be bound at all.
   */
  @NonNull
  public final FrameLayout popularBadgeContainer;

  @NonNull
  public final TextView tvMonthlyEquivalent;

  @NonNull
  public final TextView tvPackageDescription;

  @NonNull
  public final TextView tvPackageDuration;

  @NonNull
  public final TextView tvPackageName;

  @NonNull
  public final TextView tvPackagePrice;

  @NonNull
  public final TextView tvPackageSavings;

  @NonNull
  public final TextView tvPriceCurrency;

  private ItemSubscriptionPackageBinding(@NonNull MaterialCardView rootView,
      @NonNull TextView badgePopular, @NonNull MaterialButton btnSubscribe,
      @NonNull LinearLayout featuresContainer, @NonNull MaterialCardView packageCard,
      @NonNull FrameLayout popularBadgeContainer, @NonNull TextView tvMonthlyEquivalent,
      @NonNull TextView tvPackageDescription, @NonNull TextView tvPackageDuration,
      @NonNull TextView tvPackageName, @NonNull TextView tvPackagePrice,
      @NonNull TextView tvPackageSavings, @NonNull TextView tvPriceCurrency) {
    this.rootView = rootView;
    this.badgePopular = badgePopular;
    this.btnSubscribe = btnSubscribe;
    this.featuresContainer = featuresContainer;
    this.packageCard = packageCard;
    this.popularBadgeContainer = popularBadgeContainer;
    this.tvMonthlyEquivalent = tvMonthlyEquivalent;
    this.tvPackageDescription = tvPackageDescription;
    this.tvPackageDuration = tvPackageDuration;
    this.tvPackageName = tvPackageName;
    this.tvPackagePrice = tvPackagePrice;
    this.tvPackageSavings = tvPackageSavings;
    this.tvPriceCurrency = tvPriceCurrency;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSubscriptionPackageBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attachment, so the card's own layout params from a container
    // are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSubscriptionPackageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false flag makes inflate return the card itself. Attaching is done separately below, and
    // it needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.item_subscription_package, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSubscriptionPackageBinding bind(@NonNull View rootView) {
    // Holds the ID being looked up at each step. Once the labeled block is left early, it
    // identifies the view that was not found.
    int id;
    missingId: {
      id = R.id.badgePopular;
      // Lookups run in field order and stop at the first null. For example, if both btnSubscribe
      // and tvPackagePrice are missing, only btnSubscribe is named.
      TextView badgePopular = ViewBindings.findChildViewById(rootView, id);
      if (badgePopular == null) {
        break missingId;
      }

      id = R.id.btnSubscribe;
      MaterialButton btnSubscribe = ViewBindings.findChildViewById(rootView, id);
      if (btnSubscribe == null) {
        break missingId;
      }

      id = R.id.featuresContainer;
      LinearLayout featuresContainer = ViewBindings.findChildViewById(rootView, id);
      if (featuresContainer == null) {
        break missingId;
      }

      // This cast comes after the first three lookups. A missing badgePopular, btnSubscribe or
      // featuresContainer is therefore reported by ID even when the root has the wrong type; with
      // all three present, a wrong root type fails here with a ClassCastException.
      MaterialCardView packageCard = (MaterialCardView) rootView;

      id = R.id.popularBadgeContainer;
      FrameLayout popularBadgeContainer = ViewBindings.findChildViewById(rootView, id);
      if (popularBadgeContainer == null) {
        break missingId;
      }

      id = R.id.tvMonthlyEquivalent;
      TextView tvMonthlyEquivalent = ViewBindings.findChildViewById(rootView, id);
      if (tvMonthlyEquivalent == null) {
        break missingId;
      }

      id = R.id.tvPackageDescription;
      TextView tvPackageDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvPackageDescription == null) {
        break missingId;
      }

      id = R.id.tvPackageDuration;
      TextView tvPackageDuration = ViewBindings.findChildViewById(rootView, id);
      if (tvPackageDuration == null) {
        break missingId;
      }

      id = R.id.tvPackageName;
      TextView tvPackageName = ViewBindings.findChildViewById(rootView, id);
      if (tvPackageName == null) {
        break missingId;
      }

      id = R.id.tvPackagePrice;
      TextView tvPackagePrice = ViewBindings.findChildViewById(rootView, id);
      if (tvPackagePrice == null) {
        break missingId;
      }

      id = R.id.tvPackageSavings;
      TextView tvPackageSavings = ViewBindings.findChildViewById(rootView, id);
      if (tvPackageSavings == null) {
        break missingId;
      }

      id = R.id.tvPriceCurrency;
      TextView tvPriceCurrency = ViewBindings.findChildViewById(rootView, id);
      if (tvPriceCurrency == null) {
        break missingId;
      }

      // Reached only when every lookup returned non-null, which is what makes the NonNull field
      // annotations hold.
      return new ItemSubscriptionPackageBinding((MaterialCardView) rootView, badgePopular,
          btnSubscribe, featuresContainer, packageCard, popularBadgeContainer, tvMonthlyEquivalent,
          tvPackageDescription, tvPackageDuration, tvPackageName, tvPackagePrice, tvPackageSavings,
          tvPriceCurrency);
    }
    // Converts the ID left in id into its resource name for the message, for example one ending in
    // id/tvPriceCurrency.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
