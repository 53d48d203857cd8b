/*
 * Binds the help screen's layout and exposes fourteen typed final fields. Thirteen are looked up
 * by id; the fourteenth, helpRoot, is the root itself. Both inflate overloads finish in bind. bind
 * checks each id in a fixed order, takes the root directly as a ConstraintLayout, and either
 * builds the binding or throws an error that names the first id it could not find. Because
 * helpRoot and the value returned by getRoot are the same object, either one can be used to work
 * on the whole screen.
 */
package com.velmeza.itradebot.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.velmeza.itradebot.R;

public final class ActivityHelpBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final BottomNavigationView bottomNavigation;

  @NonNull
  public final ImageView btnBack;

  @NonNull
  public final CardView btnOpenYouTube;

  @NonNull
  public final CardView btnViewInstallGuide;

  /**
   * This field is the same object as rootView, because bind casts the root itself rather than
   * looking it up.
   */
  @NonNull
  public final ConstraintLayout helpRoot;

  @NonNull
  public final LinearLayout layoutEmail;

  @NonNull
  public final LinearLayout layoutPhone;

  @NonNull
  public final LinearLayout topBar;

  @NonNull
  public final TextView tvButtonText;

  @NonNull
  public final TextView tvContactEmail;

  @NonNull
  public final TextView tvContactPhone;

  @NonNull
  public final TextView tvMentorName;

  @NonNull
  public final CardView videoCard;

  @NonNull
  public final WebView webViewVideo;

  /**
   * This constructor is private and is called only by bind. It receives the root twice, once as
   * rootView and once as helpRoot.
   */
  private ActivityHelpBinding(@NonNull ConstraintLayout rootView,
      @NonNull BottomNavigationView bottomNavigation, @NonNull ImageView btnBack,
      @NonNull CardView btnOpenYouTube, @NonNull CardView btnViewInstallGuide,
      @NonNull ConstraintLayout helpRoot, @NonNull LinearLayout layoutEmail,
      @NonNull LinearLayout layoutPhone, @NonNull LinearLayout topBar,
      @NonNull TextView tvButtonText, @NonNull TextView tvContactEmail,
      @NonNull TextView tvContactPhone, @NonNull TextView tvMentorName,
      @NonNull CardView videoCard, @NonNull WebView webViewVideo) {
    this.rootView = rootView;
    this.bottomNavigation = bottomNavigation;
    this.btnBack = btnBack;
    this.btnOpenYouTube = btnOpenYouTube;
    this.btnViewInstallGuide = btnViewInstallGuide;
    this.helpRoot = helpRoot;
    this.layoutEmail = layoutEmail;
    this.layoutPhone = layoutPhone;
    this.topBar = topBar;
    this.tvButtonText = tvButtonText;
    this.tvContactEmail = tvContactEmail;
    this.tvContactPhone = tvContactPhone;
    this.tvMentorName = tvMentorName;
    this.videoCard = videoCard;
    this.webViewVideo = webViewVideo;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the ConstraintLayout that bind cast from its argument; it is the same view as
    // helpRoot.
    return rootView;
  }

  @NonNull
  public static ActivityHelpBinding inflate(@NonNull LayoutInflater inflater) {
    // Produces a detached tree that is not added to any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityHelpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes the root's layout params. Because attachToRoot is false, the returned
    // view is the layout's root, which bind casts and searches.
    View root = inflater.inflate(R.layout.activity_help, parent, false);
    if (attachToParent) {
      // Calling this with attachToParent true and a null parent throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityHelpBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; its id is reported after the block.
    int id;
    missingId: {
      // The layout id is bottom_navigation while the field is bottomNavigation; if this view is
      // missing, the error message uses the layout's form of the name.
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

      id = R.id.btnOpenYouTube;
      CardView btnOpenYouTube = ViewBindings.findChildViewById(rootView, id);
      if (btnOpenYouTube == null) {
        break missingId;
      }

      id = R.id.btnViewInstallGuide;
      CardView btnViewInstallGuide = ViewBindings.findChildViewById(rootView, id);
      if (btnViewInstallGuide == null) {
        break missingId;
      }

      // The root cannot be looked up by id, because findChildViewById searches only beneath the
      // given view. The cast here throws ClassCastException for a root that is not a
      // ConstraintLayout, before any of the later ids are checked.
      ConstraintLayout helpRoot = (ConstraintLayout) rootView;

      id = R.id.layoutEmail;
      LinearLayout layoutEmail = ViewBindings.findChildViewById(rootView, id);
      if (layoutEmail == null) {
        break missingId;
      }

      id = R.id.layoutPhone;
      LinearLayout layoutPhone = ViewBindings.findChildViewById(rootView, id);
      if (layoutPhone == null) {
        break missingId;
      }

      id = R.id.topBar;
      LinearLayout topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      id = R.id.tvButtonText;
      TextView tvButtonText = ViewBindings.findChildViewById(rootView, id);
      if (tvButtonText == null) {
        break missingId;
      }

      id = R.id.tvContactEmail;
      TextView tvContactEmail = ViewBindings.findChildViewById(rootView, id);
      if (tvContactEmail == null) {
        break missingId;
      }

      id = R.id.tvContactPhone;
      TextView tvContactPhone = ViewBindings.findChildViewById(rootView, id);
      if (tvContactPhone == null) {
        break missingId;
      }

      id = R.id.tvMentorName;
      TextView tvMentorName = ViewBindings.findChildViewById(rootView, id);
      if (tvMentorName == null) {
        break missingId;
      }

      id = R.id.videoCard;
      CardView videoCard = ViewBindings.findChildViewById(rootView, id);
      if (videoCard == null) {
        break missingId;
      }

      id = R.id.webViewVideo;
      // webViewVideo is the last id checked, so a layout that lacks only this view still runs
      // through all the other lookups before failing.
      WebView webViewVideo = ViewBindings.findChildViewById(rootView, id);
      if (webViewVideo == null) {
        break missingId;
      }

      // The root is cast a second time for rootView, which yields the same object already held in
      // helpRoot.
      return new ActivityHelpBinding((ConstraintLayout) rootView, bottomNavigation, btnBack,
          btnOpenYouTube, btnViewInstallGuide, helpRoot, layoutEmail, layoutPhone, topBar,
          tvButtonText, tvContactEmail, tvContactPhone, tvMentorName, videoCard, webViewVideo);
    }
    // Example: a layout without the video card stops at videoCard and reports
    // "com.velmeza.itradebot:id/videoCard".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
