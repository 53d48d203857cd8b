/*
 * Builds typed references to every view of the profile screen layout, so callers can reach each
 * one without repeated lookups. The two inflate overloads create the view tree from
 * R.layout.activity_profile and pass its root to bind. bind looks up each required child by id and
 * builds the binding only when every lookup succeeds. At the first missing view it stops and
 * throws a NullPointerException that names that id. Every field is final and set once by the
 * private constructor, so a binding never changes after bind returns it.
 */
package com.velmeza.itradebot.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.velmeza.itradebot.R;

/**
 * Implements ViewBinding so that code written against that interface can get the layout root
 * through getRoot without knowing the concrete layout.
 */
public final class ActivityProfileBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot; bind passes the same view object here and into
   * profileRoot, so both refer to one ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The public fields are named after their layout ids in camelCase, for example
   * R.id.bottom_navigation becomes bottomNavigation; each one is non-null once bind has returned.
   */
  @NonNull
  public final CardView avatarCard;

  @NonNull
  public final BottomNavigationView bottomNavigation;

  @NonNull
  public final ImageView btnBack;

  @NonNull
  public final CardView btnManageLicenses;

  @NonNull
  public final CardView btnSaveTheme;

  /**
   * Each of the twenty check fields has a color field with the same suffix further down; the
   * binding only holds the references and does nothing to link a check to its color.
   */
  @NonNull
  public final ImageView checkAmber;

  @NonNull
  public final ImageView checkBlue;

  @NonNull
  public final ImageView checkCoral;

  @NonNull
  public final ImageView checkCyan;

  @NonNull
  public final ImageView checkDeepRed;

  @NonNull
  public final ImageView checkGold;

  @NonNull
  public final ImageView checkGreen;

  @NonNull
  public final ImageView checkIndigo;

  @NonNull
  public final ImageView checkLime;

  @NonNull
  public final ImageView checkMagenta;

  @NonNull
  public final ImageView checkNeonGreen;

  @NonNull
  public final ImageView checkOrange;

  @NonNull
  public final ImageView checkPink;

  @NonNull
  public final ImageView checkPureBlue;

  @NonNull
  public final ImageView checkPureRed;

  @NonNull
  public final ImageView checkPurple;

  @NonNull
  public final ImageView checkRed;

  @NonNull
  public final ImageView checkTeal;

  @NonNull
  public final ImageView checkTurquoise;

  @NonNull
  public final ImageView checkYellow;

  /**
   * Color cards in the same alphabetical order as the check images above, Amber through Yellow.
   */
  @NonNull
  public final CardView colorAmber;

  @NonNull
  public final CardView colorBlue;

  @NonNull
  public final CardView colorCoral;

  @NonNull
  public final CardView colorCyan;

  @NonNull
  public final CardView colorDeepRed;

  @NonNull
  public final CardView colorGold;

  @NonNull
  public final CardView colorGreen;

  @NonNull
  public final CardView colorIndigo;

  @NonNull
  public final CardView colorLime;

  @NonNull
  public final CardView colorMagenta;

  @NonNull
  public final CardView colorNeonGreen;

  @NonNull
  public final CardView colorOrange;

  @NonNull
  public final CardView colorPink;

  @NonNull
  public final CardView colorPureBlue;

  @NonNull
  public final CardView colorPureRed;

  @NonNull
  public final CardView colorPurple;

  @NonNull
  public final CardView colorRed;

  @NonNull
  public final CardView colorTeal;

  @NonNull
  public final CardView colorTurquoise;

  @NonNull
  public final CardView colorYellow;

  @NonNull
  public final CardView previewButton;

  @NonNull
  public final CardView previewCard;

  @NonNull
  public final CardView previewInfoCard;

  /**
   * Not found by an id lookup: bind casts the root view itself into this field, so profileRoot and
   * getRoot() return the same object.
   */
  @NonNull
  public final ConstraintLayout profileRoot;

  /**
   * Typed as the framework android.widget.Switch, so the element in the layout must be that class
   * or a subclass, or the assignment in bind fails with a ClassCastException.
   */
  @NonNull
  public final Switch switchTradingUI;

  @NonNull
  public final LinearLayout topBar;

  @NonNull
  public final CardView tradingUICard;

  @NonNull
  public final TextView tvPreviewLabel;

  @NonNull
  public final TextView tvSubtitle;

  @NonNull
  public final TextView tvThemeLabel;

  @NonNull
  public final TextView tvThemeName;

  @NonNull
  public final TextView tvTopBarTitle;

  @NonNull
  public final TextView tvTradingLabel;

  private ActivityProfileBinding(@NonNull ConstraintLayout rootView, @NonNull CardView avatarCard,
      @NonNull BottomNavigationView bottomNavigation, @NonNull ImageView btnBack,
      @NonNull CardView btnManageLicenses, @NonNull CardView btnSaveTheme,
      @NonNull ImageView checkAmber, @NonNull ImageView checkBlue, @NonNull ImageView checkCoral,
      @NonNull ImageView checkCyan, @NonNull ImageView checkDeepRed, @NonNull ImageView checkGold,
      @NonNull ImageView checkGreen, @NonNull ImageView checkIndigo, @NonNull ImageView checkLime,
      @NonNull ImageView checkMagenta, @NonNull ImageView checkNeonGreen,
      @NonNull ImageView checkOrange, @NonNull ImageView checkPink, @NonNull ImageView checkPureBlue,
      @NonNull ImageView checkPureRed, @NonNull ImageView checkPurple, @NonNull ImageView checkRed,
      @NonNull ImageView checkTeal, @NonNull ImageView checkTurquoise,
      @NonNull ImageView checkYellow, @NonNull CardView colorAmber, @NonNull CardView colorBlue,
      @NonNull CardView colorCoral, @NonNull CardView colorCyan, @NonNull CardView colorDeepRed,
      @NonNull CardView colorGold, @NonNull CardView colorGreen, @NonNull CardView colorIndigo,
      @NonNull CardView colorLime, @NonNull CardView colorMagenta, @NonNull CardView colorNeonGreen,
      @NonNull CardView colorOrange, @NonNull CardView colorPink, @NonNull CardView colorPureBlue,
      @NonNull CardView colorPureRed, @NonNull CardView colorPurple, @NonNull CardView colorRed,
      @NonNull CardView colorTeal, @NonNull CardView colorTurquoise, @NonNull CardView colorYellow,
      @NonNull CardView previewButton, @NonNull CardView previewCard,
      @NonNull CardView previewInfoCard, @NonNull ConstraintLayout profileRoot,
      @NonNull Switch switchTradingUI, @NonNull LinearLayout topBar,
      @NonNull CardView tradingUICard, @NonNull TextView tvPreviewLabel,
      @NonNull TextView tvSubtitle, @NonNull TextView tvThemeLabel, @NonNull TextView tvThemeName,
      @NonNull TextView tvTopBarTitle, @NonNull TextView tvTradingLabel) {
    this.rootView = rootView;
    this.avatarCard = avatarCard;
    this.bottomNavigation = bottomNavigation;
    this.btnBack = btnBack;
    this.btnManageLicenses = btnManageLicenses;
    this.btnSaveTheme = btnSaveTheme;
    this.checkAmber = checkAmber;
    this.checkBlue = checkBlue;
    this.checkCoral = checkCoral;
    this.checkCyan = checkCyan;
    this.checkDeepRed = checkDeepRed;
    this.checkGold = checkGold;
    this.checkGreen = checkGreen;
    this.checkIndigo = checkIndigo;
    this.checkLime = checkLime;
    this.checkMagenta = checkMagenta;
    this.checkNeonGreen = checkNeonGreen;
    this.checkOrange = checkOrange;
    this.checkPink = checkPink;
    this.checkPureBlue = checkPureBlue;
    this.checkPureRed = checkPureRed;
    this.checkPurple = checkPurple;
    this.checkRed = checkRed;
    this.checkTeal = checkTeal;
    this.checkTurquoise = checkTurquoise;
    this.checkYellow = checkYellow;
    this.colorAmber = colorAmber;
    this.colorBlue = colorBlue;
    this.colorCoral = colorCoral;
    this.colorCyan = colorCyan;
    this.colorDeepRed = colorDeepRed;
    this.colorGold = colorGold;
    this.colorGreen = colorGreen;
    this.colorIndigo = colorIndigo;
    this.colorLime = colorLime;
    this.colorMagenta = colorMagenta;
    this.colorNeonGreen = colorNeonGreen;
    this.colorOrange = colorOrange;
    this.colorPink = colorPink;
    this.colorPureBlue = colorPureBlue;
    this.colorPureRed = colorPureRed;
    this.colorPurple = colorPurple;
    this.colorRed = colorRed;
    this.colorTeal = colorTeal;
    this.colorTurquoise = colorTurquoise;
    this.colorYellow = colorYellow;
    this.previewButton = previewButton;
    this.previewCard = previewCard;
    this.previewInfoCard = previewInfoCard;
    this.profileRoot = profileRoot;
    this.switchTradingUI = switchTradingUI;
    this.topBar = topBar;
    this.tradingUICard = tradingUICard;
    this.tvPreviewLabel = tvPreviewLabel;
    this.tvSubtitle = tvSubtitle;
    this.tvThemeLabel = tvThemeLabel;
    this.tvThemeName = tvThemeName;
    this.tvTopBarTitle = tvTopBarTitle;
    this.tvTradingLabel = tvTradingLabel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Declared with the covariant ConstraintLayout return type rather than View, so callers get
    // the layout's own API without a cast.
    return rootView;
  }

  @NonNull
  public static ActivityProfileBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the tree comes back detached and its root gets no
    // LayoutParams generated from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false to the inflater, even when attaching is requested. With true,
    // LayoutInflater would return the parent instead of the inflated root, and bind would then
    // search and cast the wrong view. When parent is non-null, its LayoutParams for the root are
    // still applied.
    View root = inflater.inflate(R.layout.activity_profile, parent, false);
    // Attaching needs a non-null parent: with attachToParent true and parent null, the addView
    // call throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding after the addView call does not change the result, because bind searches only below
    // root and not through the parent.
    return bind(root);
  }

  /**
   * Also usable on a tree inflated elsewhere, as long as rootView is a ConstraintLayout whose
   * descendants hold every required id; the cast to ConstraintLayout fails with a
   * ClassCastException otherwise.
   */
  @NonNull
  public static ActivityProfileBinding bind(@NonNull View rootView) {
    // Updated just before each lookup, so after a break it still holds the id whose lookup
    // returned null, and the message after the block can name it.
    int id;
    // The labeled block makes every failed lookup jump to the same error path. The success path
    // returns from inside the block, so reaching the code after it always means a view was
    // missing.
    missingId: {
      id = R.id.avatarCard;
      // findChildViewById returns null when no descendant of rootView has this id; its generic
      // return type takes CardView from the assignment, so a view of another class under this id
      // fails with a ClassCastException rather than a null.
      CardView avatarCard = ViewBindings.findChildViewById(rootView, id);
      if (avatarCard == null) {
        break missingId;
      }

      // Lookups run in the order of the field list, and the first one that fails is the only one
      // reported. For example, if btnBack and colorRed are both absent, the message names only
      // btnBack, because the btnBack lookup runs first and ends the block.
      id = R.id.bottom_navigation;
      BottomNavigationView bottomNavigation = ViewBindings.findChildViewById(rootView, id);
      if (bottomNavigation == null) {
        break missingId;
      }

      id = R.id.btnBack;
      ImageView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnManageLicenses;
      CardView btnManageLicenses = ViewBindings.findChildViewById(rootView, id);
      if (btnManageLicenses == null) {
        break missingId;
      }

      id = R.id.btnSaveTheme;
      CardView btnSaveTheme = ViewBindings.findChildViewById(rootView, id);
      if (btnSaveTheme == null) {
        break missingId;
      }

      // The twenty check image lookups follow in alphabetical order; each must succeed before the
      // next one runs.
      id = R.id.checkAmber;
      ImageView checkAmber = ViewBindings.findChildViewById(rootView, id);
      if (checkAmber == null) {
        break missingId;
      }

      id = R.id.checkBlue;
      ImageView checkBlue = ViewBindings.findChildViewById(rootView, id);
      if (checkBlue == null) {
        break missingId;
      }

      id = R.id.checkCoral;
      ImageView checkCoral = ViewBindings.findChildViewById(rootView, id);
      if (checkCoral == null) {
        break missingId;
      }

      id = R.id.checkCyan;
      ImageView checkCyan = ViewBindings.findChildViewById(rootView, id);
      if (checkCyan == null) {
        break missingId;
      }

      id = R.id.checkDeepRed;
      ImageView checkDeepRed = ViewBindings.findChildViewById(rootView, id);
      if (checkDeepRed == null) {
        break missingId;
      }

      id = R.id.checkGold;
      ImageView checkGold = ViewBindings.findChildViewById(rootView, id);
      if (checkGold == null) {
        break missingId;
      }

      id = R.id.checkGreen;
      ImageView checkGreen = ViewBindings.findChildViewById(rootView, id);
      if (checkGreen == null) {
        break missingId;
      }

      id = R.id.checkIndigo;
      ImageView checkIndigo = ViewBindings.findChildViewById(rootView, id);
      if (checkIndigo == null) {
        break missingId;
      }

      id = R.id.checkLime;
      ImageView checkLime = ViewBindings.findChildViewById(rootView, id);
      if (checkLime == null) {
        break missingId;
      }

      id = R.id.checkMagenta;
      ImageView checkMagenta = ViewBindings.findChildViewById(rootView, id);
      if (checkMagenta == null) {
        break missingId;
      }

      id = R.id.checkNeonGreen;
      ImageView checkNeonGreen = ViewBindings.findChildViewById(rootView, id);
      if (checkNeonGreen == null) {
        break missingId;
      }

      id = R.id.checkOrange;
      ImageView checkOrange = ViewBindings.findChildViewById(rootView, id);
      if (checkOrange == null) {
        break missingId;
      }

      id = R.id.checkPink;
      ImageView checkPink = ViewBindings.findChildViewById(rootView, id);
      if (checkPink == null) {
        break missingId;
      }

      id = R.id.checkPureBlue;
      ImageView checkPureBlue = ViewBindings.findChildViewById(rootView, id);
      if (checkPureBlue == null) {
        break missingId;
      }

      id = R.id.checkPureRed;
      ImageView checkPureRed = ViewBindings.findChildViewById(rootView, id);
      if (checkPureRed == null) {
        break missingId;
      }

      id = R.id.checkPurple;
      ImageView checkPurple = ViewBindings.findChildViewById(rootView, id);
      if (checkPurple == null) {
        break missingId;
      }

      id = R.id.checkRed;
      ImageView checkRed = ViewBindings.findChildViewById(rootView, id);
      if (checkRed == null) {
        break missingId;
      }

      id = R.id.checkTeal;
      ImageView checkTeal = ViewBindings.findChildViewById(rootView, id);
      if (checkTeal == null) {
        break missingId;
      }

      id = R.id.checkTurquoise;
      ImageView checkTurquoise = ViewBindings.findChildViewById(rootView, id);
      if (checkTurquoise == null) {
        break missingId;
      }

      id = R.id.checkYellow;
      ImageView checkYellow = ViewBindings.findChildViewById(rootView, id);
      if (checkYellow == null) {
        break missingId;
      }

      // The twenty color card lookups follow, in the same order as the check images above.
      id = R.id.colorAmber;
      CardView colorAmber = ViewBindings.findChildViewById(rootView, id);
      if (colorAmber == null) {
        break missingId;
      }

      id = R.id.colorBlue;
      CardView colorBlue = ViewBindings.findChildViewById(rootView, id);
      if (colorBlue == null) {
        break missingId;
      }

      id = R.id.colorCoral;
      CardView colorCoral = ViewBindings.findChildViewById(rootView, id);
      if (colorCoral == null) {
        break missingId;
      }

      id = R.id.colorCyan;
      CardView colorCyan = ViewBindings.findChildViewById(rootView, id);
      if (colorCyan == null) {
        break missingId;
      }

      id = R.id.colorDeepRed;
      CardView colorDeepRed = ViewBindings.findChildViewById(rootView, id);
      if (colorDeepRed == null) {
        break missingId;
      }

      id = R.id.colorGold;
      CardView colorGold = ViewBindings.findChildViewById(rootView, id);
      if (colorGold == null) {
        break missingId;
      }

      id = R.id.colorGreen;
      CardView colorGreen = ViewBindings.findChildViewById(rootView, id);
      if (colorGreen == null) {
        break missingId;
      }

      id = R.id.colorIndigo;
      CardView colorIndigo = ViewBindings.findChildViewById(rootView, id);
      if (colorIndigo == null) {
        break missingId;
      }

      id = R.id.colorLime;
      CardView colorLime = ViewBindings.findChildViewById(rootView, id);
      if (colorLime == null) {
        break missingId;
      }

      id = R.id.colorMagenta;
      CardView colorMagenta = ViewBindings.findChildViewById(rootView, id);
      if (colorMagenta == null) {
        break missingId;
      }

      id = R.id.colorNeonGreen;
      CardView colorNeonGreen = ViewBindings.findChildViewById(rootView, id);
      if (colorNeonGreen == null) {
        break missingId;
      }

      id = R.id.colorOrange;
      CardView colorOrange = ViewBindings.findChildViewById(rootView, id);
      if (colorOrange == null) {
        break missingId;
      }

      id = R.id.colorPink;
      CardView colorPink = ViewBindings.findChildViewById(rootView, id);
      if (colorPink == null) {
        break missingId;
      }

      id = R.id.colorPureBlue;
      CardView colorPureBlue = ViewBindings.findChildViewById(rootView, id);
      if (colorPureBlue == null) {
        break missingId;
      }

      id = R.id.colorPureRed;
      CardView colorPureRed = ViewBindings.findChildViewById(rootView, id);
      if (colorPureRed == null) {
        break missingId;
      }

      id = R.id.colorPurple;
      CardView colorPurple = ViewBindings.findChildViewById(rootView, id);
      if (colorPurple == null) {
        break missingId;
      }

      id = R.id.colorRed;
      CardView colorRed = ViewBindings.findChildViewById(rootView, id);
      if (colorRed == null) {
        break missingId;
      }

      id = R.id.colorTeal;
      CardView colorTeal = ViewBindings.findChildViewById(rootView, id);
      if (colorTeal == null) {
        break missingId;
      }

      id = R.id.colorTurquoise;
      CardView colorTurquoise = ViewBindings.findChildViewById(rootView, id);
      if (colorTurquoise == null) {
        break missingId;
      }

      id = R.id.colorYellow;
      CardView colorYellow = ViewBindings.findChildViewById(rootView, id);
      if (colorYellow == null) {
        break missingId;
      }

      // The three preview cards are required in the same way as the buttons and color cards; a
      // layout that leaves out any one of them makes bind throw.
      id = R.id.previewButton;
      CardView previewButton = ViewBindings.findChildViewById(rootView, id);
      if (previewButton == null) {
        break missingId;
      }

      id = R.id.previewCard;
      CardView previewCard = ViewBindings.findChildViewById(rootView, id);
      if (previewCard == null) {
        break missingId;
      }

      id = R.id.previewInfoCard;
      CardView previewInfoCard = ViewBindings.findChildViewById(rootView, id);
      if (previewInfoCard == null) {
        break missingId;
      }

      // This cast sits in the middle of the sequence. A root that is not a ConstraintLayout
      // therefore fails here only after the lookups above have succeeded; if one of those is
      // missing, the NullPointerException comes first instead.
      ConstraintLayout profileRoot = (ConstraintLayout) rootView;

      // From here on the lookups resume after the root cast and fill the remaining fields, down to
      // tvTradingLabel.
      id = R.id.switchTradingUI;
      Switch switchTradingUI = ViewBindings.findChildViewById(rootView, id);
      if (switchTradingUI == null) {
        break missingId;
      }

      id = R.id.topBar;
      LinearLayout topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      id = R.id.tradingUICard;
      CardView tradingUICard = ViewBindings.findChildViewById(rootView, id);
      if (tradingUICard == null) {
        break missingId;
      }

      // The label and title text views are required like the other views; a missing one makes bind
      // throw rather than leaving the field null.
      id = R.id.tvPreviewLabel;
      TextView tvPreviewLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvPreviewLabel == null) {
        break missingId;
      }

      id = R.id.tvSubtitle;
      TextView tvSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSubtitle == null) {
        break missingId;
      }

      id = R.id.tvThemeLabel;
      TextView tvThemeLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvThemeLabel == null) {
        break missingId;
      }

      id = R.id.tvThemeName;
      TextView tvThemeName = ViewBindings.findChildViewById(rootView, id);
      if (tvThemeName == null) {
        break missingId;
      }

      id = R.id.tvTopBarTitle;
      TextView tvTopBarTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTopBarTitle == null) {
        break missingId;
      }

      id = R.id.tvTradingLabel;
      TextView tvTradingLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvTradingLabel == null) {
        break missingId;
      }

      // Casts rootView again to fill the private rootView field; this is the same object already
      // held in profileRoot, passed further along the argument list.
      return new ActivityProfileBinding((ConstraintLayout) rootView, avatarCard, bottomNavigation,
          btnBack, btnManageLicenses, btnSaveTheme, checkAmber, checkBlue, checkCoral, checkCyan,
          checkDeepRed, checkGold, checkGreen, checkIndigo, checkLime, checkMagenta, checkNeonGreen,
          checkOrange, checkPink, checkPureBlue, checkPureRed, checkPurple, checkRed, checkTeal,
          checkTurquoise, checkYellow, colorAmber, colorBlue, colorCoral, colorCyan, colorDeepRed,
          colorGold, colorGreen, colorIndigo, colorLime, colorMagenta, colorNeonGreen, colorOrange,
          colorPink, colorPureBlue, colorPureRed, colorPurple, colorRed, colorTeal, colorTurquoise,
          colorYellow, previewButton, previewCard, previewInfoCard, profileRoot, switchTradingUI,
          topBar, tradingUICard, tvPreviewLabel, tvSubtitle, tvThemeLabel, tvThemeName,
          tvTopBarTitle, tvTradingLabel);
    }
    // id is always an R.id value here, so getResourceName returns the full name. For example, a
    // missing back button is reported as "com.velmeza.itradebot:id/btnBack".
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as a NullPointerException rather than another exception type, so code that wants to
    // recover from a layout without a required view has to catch that exception type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
