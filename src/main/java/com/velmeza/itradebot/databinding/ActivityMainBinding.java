/*
 * Wraps an inflated main screen view tree and exposes each of its required child views as a typed,
 * non-null field. Callers either inflate the layout through one of the inflate overloads, which
 * hand the root to bind, or pass an existing root to bind directly. bind searches for each child
 * by resource id in a fixed order and fails on the first one absent, so an instance it returns
 * holds every view. The root is held twice, as rootView for getRoot and as main, and is never
 * searched for among the children.
 */
package com.velmeza.itradebot.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.card.MaterialCardView;
import com.velmeza.itradebot.R;

/**
 * Instances are immutable holders: every reference is set once in the private constructor, and
 * callers reach views through the public final fields instead of repeating id lookups.
 */
public final class ActivityMainBinding implements ViewBinding {
  /**
   * Root of the bound tree, returned by getRoot; the same object as main, because bind passes the
   * cast root for both.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout actionButtonsContainer;

  @NonNull
  public final TextView actionsTitle;

  @NonNull
  public final CardView addRobotButton;

  @NonNull
  public final CardView addRobotButtonCentered;

  @NonNull
  public final BottomNavigationView bottomNavigation;

  @NonNull
  public final ImageView btnStartIcon;

  @NonNull
  public final TextView btnStartText;

  @NonNull
  public final MaterialCardView cardAiChartScan;

  @NonNull
  public final MaterialCardView cardAnalysis;

  @NonNull
  public final MaterialCardView cardCommunity;

  @NonNull
  public final TextView eaNameText;

  @NonNull
  public final CardView eaSelectionCard;

  @NonNull
  public final View headerBackground;

  @NonNull
  public final CardView headerCard;

  /**
   * Not found by id lookup: bind casts the root view to RelativeLayout and stores it here, so main
   * and getRoot() are the same object for every instance.
   */
  @NonNull
  public final RelativeLayout main;

  @NonNull
  public final CardView mentorMessagesCard;

  @NonNull
  public final LinearLayout noLicenseContainer;

  @NonNull
  public final TextView productNameHeader;

  @NonNull
  public final ImageView robotAvatar;

  @NonNull
  public final ImageView robotIcon;

  @NonNull
  public final TextView selectEaTitle;

  @NonNull
  public final CardView signalsButton;

  @NonNull
  public final CardView startButton;

  @NonNull
  public final CardView subscribeNowButton;

  @NonNull
  public final CardView subscriptionWarningCard;

  @NonNull
  public final TextView subscriptionWarningText;

  @NonNull
  public final CardView symbolsButton;

  @NonNull
  public final View textOverlayGradient;

  @NonNull
  public final TextView tvOnlineUsers;

  @NonNull
  public final TextView tvTotalMembers;

  @NonNull
  public final TextView tvUnreadCount;

  @NonNull
  public final View vignetteOverlay;

  /**
   * Private so that bind is the only way to build an instance, which keeps every field non-null.
   * Parameters follow the alphabetical field order, and bind must pass them in exactly this order
   * because many share a type; swapping two CardView arguments would compile but wire the wrong
   * views.
   */
  private ActivityMainBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout actionButtonsContainer, @NonNull TextView actionsTitle,
      @NonNull CardView addRobotButton, @NonNull CardView addRobotButtonCentered,
      @NonNull BottomNavigationView bottomNavigation, @NonNull ImageView btnStartIcon,
      @NonNull TextView btnStartText, @NonNull MaterialCardView cardAiChartScan,
      @NonNull MaterialCardView cardAnalysis, @NonNull MaterialCardView cardCommunity,
      @NonNull TextView eaNameText, @NonNull CardView eaSelectionCard, @NonNull View headerBackground,
      @NonNull CardView headerCard, @NonNull RelativeLayout main,
      @NonNull CardView mentorMessagesCard, @NonNull LinearLayout noLicenseContainer,
      @NonNull TextView productNameHeader, @NonNull ImageView robotAvatar,
      @NonNull ImageView robotIcon, @NonNull TextView selectEaTitle, @NonNull CardView signalsButton,
      @NonNull CardView startButton, @NonNull CardView subscribeNowButton,
      @NonNull CardView subscriptionWarningCard, @NonNull TextView subscriptionWarningText,
      @NonNull CardView symbolsButton, @NonNull View textOverlayGradient,
      @NonNull TextView tvOnlineUsers, @NonNull TextView tvTotalMembers,
      @NonNull TextView tvUnreadCount, @NonNull View vignetteOverlay) {
    this.rootView = rootView;
    this.actionButtonsContainer = actionButtonsContainer;
    this.actionsTitle = actionsTitle;
    this.addRobotButton = addRobotButton;
    this.addRobotButtonCentered = addRobotButtonCentered;
    this.bottomNavigation = bottomNavigation;
    this.btnStartIcon = btnStartIcon;
    this.btnStartText = btnStartText;
    this.cardAiChartScan = cardAiChartScan;
    this.cardAnalysis = cardAnalysis;
    this.cardCommunity = cardCommunity;
    this.eaNameText = eaNameText;
    this.eaSelectionCard = eaSelectionCard;
    this.headerBackground = headerBackground;
    this.headerCard = headerCard;
    this.main = main;
    this.mentorMessagesCard = mentorMessagesCard;
    this.noLicenseContainer = noLicenseContainer;
    this.productNameHeader = productNameHeader;
    this.robotAvatar = robotAvatar;
    this.robotIcon = robotIcon;
    this.selectEaTitle = selectEaTitle;
    this.signalsButton = signalsButton;
    this.startButton = startButton;
    this.subscribeNowButton = subscribeNowButton;
    this.subscriptionWarningCard = subscriptionWarningCard;
    this.subscriptionWarningText = subscriptionWarningText;
    this.symbolsButton = symbolsButton;
    this.textOverlayGradient = textOverlayGradient;
    this.tvOnlineUsers = tvOnlineUsers;
    this.tvTotalMembers = tvTotalMembers;
    this.tvUnreadCount = tvUnreadCount;
    this.vignetteOverlay = vignetteOverlay;
  }

  /**
   * Typed as RelativeLayout rather than View, so callers get layout-specific methods on the root
   * without a cast.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * With a null parent, LayoutInflater cannot build layout params for the root, so its layout_
   * attributes are not applied and the result stays detached.
   */
  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so LayoutInflater can build layout params from the root's layout_
    // attributes, but attachment is always false here. Attaching by hand below keeps the returned
    // View as the layout root itself rather than the parent.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    // Precondition: parent must be non-null when attachToParent is true; otherwise addView throws
    // a NullPointerException before bind runs.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any root with this layout's shape. It only searches by id, so a tree built another
   * way binds too, provided every id is present with a compatible type and the root is a
   * RelativeLayout.
   */
  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step stores the id it is about to search for before searching. When a lookup returns
    // null and control breaks out of this block, id still names the missing view for the error
    // below. The successful path returns from inside the block and never reaches the throw.
    missingId: {
      id = R.id.action_buttons_container;
      // The lookup is generic, so the result is cast to the declared type on assignment. A view
      // with this id but another class, such as a TextView, throws ClassCastException here instead
      // of the missing-ID error.
      LinearLayout actionButtonsContainer = ViewBindings.findChildViewById(rootView, id);
      if (actionButtonsContainer == null) {
        break missingId;
      }

      id = R.id.actions_title;
      TextView actionsTitle = ViewBindings.findChildViewById(rootView, id);
      if (actionsTitle == null) {
        break missingId;
      }

      id = R.id.add_robot_button;
      CardView addRobotButton = ViewBindings.findChildViewById(rootView, id);
      if (addRobotButton == null) {
        break missingId;
      }

      id = R.id.add_robot_button_centered;
      CardView addRobotButtonCentered = ViewBindings.findChildViewById(rootView, id);
      if (addRobotButtonCentered == null) {
        break missingId;
      }

      id = R.id.bottom_navigation;
      BottomNavigationView bottomNavigation = ViewBindings.findChildViewById(rootView, id);
      if (bottomNavigation == null) {
        break missingId;
      }

      id = R.id.btnStartIcon;
      ImageView btnStartIcon = ViewBindings.findChildViewById(rootView, id);
      if (btnStartIcon == null) {
        break missingId;
      }

      id = R.id.btnStartText;
      TextView btnStartText = ViewBindings.findChildViewById(rootView, id);
      if (btnStartText == null) {
        break missingId;
      }

      id = R.id.cardAiChartScan;
      MaterialCardView cardAiChartScan = ViewBindings.findChildViewById(rootView, id);
      if (cardAiChartScan == null) {
        break missingId;
      }

      id = R.id.cardAnalysis;
      MaterialCardView cardAnalysis = ViewBindings.findChildViewById(rootView, id);
      if (cardAnalysis == null) {
        break missingId;
      }

      id = R.id.cardCommunity;
      MaterialCardView cardCommunity = ViewBindings.findChildViewById(rootView, id);
      if (cardCommunity == null) {
        break missingId;
      }

      id = R.id.ea_name_text;
      TextView eaNameText = ViewBindings.findChildViewById(rootView, id);
      if (eaNameText == null) {
        break missingId;
      }

      id = R.id.ea_selection_card;
      CardView eaSelectionCard = ViewBindings.findChildViewById(rootView, id);
      if (eaSelectionCard == null) {
        break missingId;
      }

      id = R.id.header_background;
      View headerBackground = ViewBindings.findChildViewById(rootView, id);
      if (headerBackground == null) {
        break missingId;
      }

      id = R.id.header_card;
      CardView headerCard = ViewBindings.findChildViewById(rootView, id);
      if (headerCard == null) {
        break missingId;
      }

      // The root is taken directly rather than searched for among its children. This cast, and the
      // one in the return, throw ClassCastException if bind gets a root that is not a
      // RelativeLayout, but only after the fourteen preceding lookups succeed.
      RelativeLayout main = (RelativeLayout) rootView;

      id = R.id.mentor_messages_card;
      CardView mentorMessagesCard = ViewBindings.findChildViewById(rootView, id);
      if (mentorMessagesCard == null) {
        break missingId;
      }

      id = R.id.no_license_container;
      LinearLayout noLicenseContainer = ViewBindings.findChildViewById(rootView, id);
      if (noLicenseContainer == null) {
        break missingId;
      }

      id = R.id.product_name_header;
      TextView productNameHeader = ViewBindings.findChildViewById(rootView, id);
      if (productNameHeader == null) {
        break missingId;
      }

      id = R.id.robot_avatar;
      ImageView robotAvatar = ViewBindings.findChildViewById(rootView, id);
      if (robotAvatar == null) {
        break missingId;
      }

      id = R.id.robot_icon;
      ImageView robotIcon = ViewBindings.findChildViewById(rootView, id);
      if (robotIcon == null) {
        break missingId;
      }

      id = R.id.select_ea_title;
      TextView selectEaTitle = ViewBindings.findChildViewById(rootView, id);
      if (selectEaTitle == null) {
        break missingId;
      }

      id = R.id.signals_button;
      CardView signalsButton = ViewBindings.findChildViewById(rootView, id);
      if (signalsButton == null) {
        break missingId;
      }

      id = R.id.start_button;
      CardView startButton = ViewBindings.findChildViewById(rootView, id);
      if (startButton == null) {
        break missingId;
      }

      id = R.id.subscribe_now_button;
      CardView subscribeNowButton = ViewBindings.findChildViewById(rootView, id);
      if (subscribeNowButton == null) {
        break missingId;
      }

      id = R.id.subscription_warning_card;
      CardView subscriptionWarningCard = ViewBindings.findChildViewById(rootView, id);
      if (subscriptionWarningCard == null) {
        break missingId;
      }

      id = R.id.subscription_warning_text;
      TextView subscriptionWarningText = ViewBindings.findChildViewById(rootView, id);
      if (subscriptionWarningText == null) {
        break missingId;
      }

      id = R.id.symbols_button;
      CardView symbolsButton = ViewBindings.findChildViewById(rootView, id);
      if (symbolsButton == null) {
        break missingId;
      }

      id = R.id.text_overlay_gradient;
      View textOverlayGradient = ViewBindings.findChildViewById(rootView, id);
      if (textOverlayGradient == null) {
        break missingId;
      }

      id = R.id.tvOnlineUsers;
      TextView tvOnlineUsers = ViewBindings.findChildViewById(rootView, id);
      if (tvOnlineUsers == null) {
        break missingId;
      }

      id = R.id.tvTotalMembers;
      TextView tvTotalMembers = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalMembers == null) {
        break missingId;
      }

      id = R.id.tv_unread_count;
      TextView tvUnreadCount = ViewBindings.findChildViewById(rootView, id);
      if (tvUnreadCount == null) {
        break missingId;
      }

      id = R.id.vignette_overlay;
      View vignetteOverlay = ViewBindings.findChildViewById(rootView, id);
      if (vignetteOverlay == null) {
        break missingId;
      }

      // Reached only when all 31 lookups succeeded, so every argument is non-null; the same root
      // is passed twice, first as rootView and again as main.
      return new ActivityMainBinding((RelativeLayout) rootView, actionButtonsContainer, actionsTitle,
          addRobotButton, addRobotButtonCentered, bottomNavigation, btnStartIcon, btnStartText,
          cardAiChartScan, cardAnalysis, cardCommunity, eaNameText, eaSelectionCard,
          headerBackground, headerCard, main, mentorMessagesCard, noLicenseContainer,
          productNameHeader, robotAvatar, robotIcon, selectEaTitle, signalsButton, startButton,
          subscribeNowButton, subscriptionWarningCard, subscriptionWarningText, symbolsButton,
          textOverlayGradient, tvOnlineUsers, tvTotalMembers, tvUnreadCount, vignetteOverlay);
    }
    // Turns the numeric id left by the failed step into its full resource name. For a layout
    // lacking add_robot_button, the message ends in id/add_robot_button rather than a bare
    // integer. Only the first missing id is reported, even if several are absent.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here instead of returning null keeps the @NonNull contract of bind and of both
    // inflate methods.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
