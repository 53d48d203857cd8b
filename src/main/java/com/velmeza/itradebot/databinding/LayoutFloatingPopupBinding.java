/*
 * Wraps the inflated floating popup layout and exposes its twenty-five named child views as final
 * fields, so callers can reach them without their own findViewById calls. Both inflate overloads
 * build the view tree from R.layout.layout_floating_popup and pass the root to bind. bind looks up
 * each child by id in a fixed order and builds an instance only when every lookup succeeds.
 * Otherwise it throws a NullPointerException naming the first id it could not find. An instance
 * keeps no state beyond the references it was given, and getRoot returns the same root that bind
 * received.
 */
package com.velmeza.itradebot.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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

public final class LayoutFloatingPopupBinding implements ViewBinding {
  /**
   * The root passed to bind, held as a FrameLayout. bind casts it only after all lookups succeed,
   * so a root of another type passes every lookup and then fails with ClassCastException rather
   * than the missing-view message.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * Like every public view field below, this is set once by the private constructor, which only
   * bind calls after confirming the view exists, so it is never null on a returned instance.
   */
  @NonNull
  public final TextView eaPlatformBadge;

  @NonNull
  public final View nameGlowUnderline;

  @NonNull
  public final CardView popupCard;

  @NonNull
  public final LinearLayout popupContentArea;

  @NonNull
  public final LinearLayout popupHeader;

  @NonNull
  public final View popupIconGlowRing;

  @NonNull
  public final TextView popupLastSignal;

  @NonNull
  public final View popupNeonBorder;

  @NonNull
  public final ImageView popupProductImage;

  @NonNull
  public final ImageView popupRobotIcon;

  @NonNull
  public final TextView popupRobotName;

  @NonNull
  public final Button popupSignalButton;

  @NonNull
  public final TextView popupStatus;

  @NonNull
  public final Button popupStopButton;

  @NonNull
  public final Button popupViewButton;

  @NonNull
  public final FrameLayout productImageContainer;

  @NonNull
  public final View scanLineOverlay;

  @NonNull
  public final ImageView signalLogCollapse;

  @NonNull
  public final LinearLayout signalLogContainer;

  @NonNull
  public final TextView signalLogCount;

  @NonNull
  public final ScrollView signalLogScroll;

  @NonNull
  public final LinearLayout signalLogSection;

  @NonNull
  public final TextView signalLogTimestamp;

  @NonNull
  public final LinearLayout statusBadgeContainer;

  @NonNull
  public final View statusIndicatorDot;

  /**
   * Private, so that instances come only from bind; it stores the references as given without
   * checking them and relies on bind's null checks.
   */
  private LayoutFloatingPopupBinding(@NonNull FrameLayout rootView,
      @NonNull TextView eaPlatformBadge, @NonNull View nameGlowUnderline,
      @NonNull CardView popupCard, @NonNull LinearLayout popupContentArea,
      @NonNull LinearLayout popupHeader, @NonNull View popupIconGlowRing,
      @NonNull TextView popupLastSignal, @NonNull View popupNeonBorder,
      @NonNull ImageView popupProductImage, @NonNull ImageView popupRobotIcon,
      @NonNull TextView popupRobotName, @NonNull Button popupSignalButton,
      @NonNull TextView popupStatus, @NonNull Button popupStopButton,
      @NonNull Button popupViewButton, @NonNull FrameLayout productImageContainer,
      @NonNull View scanLineOverlay, @NonNull ImageView signalLogCollapse,
      @NonNull LinearLayout signalLogContainer, @NonNull TextView signalLogCount,
      @NonNull ScrollView signalLogScroll, @NonNull LinearLayout signalLogSection,
      @NonNull TextView signalLogTimestamp, @NonNull LinearLayout statusBadgeContainer,
      @NonNull View statusIndicatorDot) {
    this.rootView = rootView;
    this.eaPlatformBadge = eaPlatformBadge;
    this.nameGlowUnderline = nameGlowUnderline;
    this.popupCard = popupCard;
    this.popupContentArea = popupContentArea;
    this.popupHeader = popupHeader;
    this.popupIconGlowRing = popupIconGlowRing;
    this.popupLastSignal = popupLastSignal;
    this.popupNeonBorder = popupNeonBorder;
    this.popupProductImage = popupProductImage;
    this.popupRobotIcon = popupRobotIcon;
    this.popupRobotName = popupRobotName;
    this.popupSignalButton = popupSignalButton;
    this.popupStatus = popupStatus;
    this.popupStopButton = popupStopButton;
    this.popupViewButton = popupViewButton;
    this.productImageContainer = productImageContainer;
    this.scanLineOverlay = scanLineOverlay;
    this.signalLogCollapse = signalLogCollapse;
    this.signalLogContainer = signalLogContainer;
    this.signalLogCount = signalLogCount;
    this.signalLogScroll = signalLogScroll;
    this.signalLogSection = signalLogSection;
    this.signalLogTimestamp = signalLogTimestamp;
    this.statusBadgeContainer = statusBadgeContainer;
    this.statusIndicatorDot = statusIndicatorDot;
  }

  /**
   * Returns the exact root that bind received; the caller must attach this view itself when
   * inflate was not asked to attach.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attachment, so the root element's layout attributes are not
   * turned into layout params and the caller must add the root to a container itself.
   */
  @NonNull
  public static LayoutFloatingPopupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater is always told not to attach, so a non-null parent only supplies layout params
   * for the root. Attaching is done here with addView, which needs a non-null parent whenever
   * attachToParent is true. Because addView runs before bind, a bind failure leaves the root
   * already added to parent.
   */
  @NonNull
  public static LayoutFloatingPopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_floating_popup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up each child in the same order as the fields are declared. For example, if
   * ea_platform_badge and name_glow_underline are found but popup_card is not, id still holds
   * R.id.popup_card at the break. The remaining twenty-two ids are never looked up, and the
   * exception names popup_card.
   */
  @NonNull
  public static LayoutFloatingPopupBinding bind(@NonNull View rootView) {
    // Each lookup sets id first so the failure path can report the missing view.
    int id;
    // Any break out of this labeled block skips the return and falls through to the exception
    // below; only the path where every view is present reaches the constructor.
    missingId: {
      id = R.id.ea_platform_badge;
      TextView eaPlatformBadge = ViewBindings.findChildViewById(rootView, id);
      if (eaPlatformBadge == null) {
        break missingId;
      }

      id = R.id.name_glow_underline;
      View nameGlowUnderline = ViewBindings.findChildViewById(rootView, id);
      if (nameGlowUnderline == null) {
        break missingId;
      }

      id = R.id.popup_card;
      CardView popupCard = ViewBindings.findChildViewById(rootView, id);
      if (popupCard == null) {
        break missingId;
      }

      id = R.id.popup_content_area;
      LinearLayout popupContentArea = ViewBindings.findChildViewById(rootView, id);
      if (popupContentArea == null) {
        break missingId;
      }

      id = R.id.popup_header;
      LinearLayout popupHeader = ViewBindings.findChildViewById(rootView, id);
      if (popupHeader == null) {
        break missingId;
      }

      id = R.id.popup_icon_glow_ring;
      View popupIconGlowRing = ViewBindings.findChildViewById(rootView, id);
      if (popupIconGlowRing == null) {
        break missingId;
      }

      id = R.id.popup_last_signal;
      TextView popupLastSignal = ViewBindings.findChildViewById(rootView, id);
      if (popupLastSignal == null) {
        break missingId;
      }

      id = R.id.popup_neon_border;
      View popupNeonBorder = ViewBindings.findChildViewById(rootView, id);
      if (popupNeonBorder == null) {
        break missingId;
      }

      id = R.id.popup_product_image;
      ImageView popupProductImage = ViewBindings.findChildViewById(rootView, id);
      if (popupProductImage == null) {
        break missingId;
      }

      id = R.id.popup_robot_icon;
      ImageView popupRobotIcon = ViewBindings.findChildViewById(rootView, id);
      if (popupRobotIcon == null) {
        break missingId;
      }

      id = R.id.popup_robot_name;
      TextView popupRobotName = ViewBindings.findChildViewById(rootView, id);
      if (popupRobotName == null) {
        break missingId;
      }

      id = R.id.popup_signal_button;
      Button popupSignalButton = ViewBindings.findChildViewById(rootView, id);
      if (popupSignalButton == null) {
        break missingId;
      }

      id = R.id.popup_status;
      TextView popupStatus = ViewBindings.findChildViewById(rootView, id);
      if (popupStatus == null) {
        break missingId;
      }

      id = R.id.popup_stop_button;
      Button popupStopButton = ViewBindings.findChildViewById(rootView, id);
      if (popupStopButton == null) {
        break missingId;
      }

      id = R.id.popup_view_button;
      Button popupViewButton = ViewBindings.findChildViewById(rootView, id);
      if (popupViewButton == null) {
        break missingId;
      }

      id = R.id.product_image_container;
      FrameLayout productImageContainer = ViewBindings.findChildViewById(rootView, id);
      if (productImageContainer == null) {
        break missingId;
      }

      id = R.id.scan_line_overlay;
      View scanLineOverlay = ViewBindings.findChildViewById(rootView, id);
      if (scanLineOverlay == null) {
        break missingId;
      }

      id = R.id.signal_log_collapse;
      ImageView signalLogCollapse = ViewBindings.findChildViewById(rootView, id);
      if (signalLogCollapse == null) {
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

      id = R.id.signal_log_scroll;
      ScrollView signalLogScroll = ViewBindings.findChildViewById(rootView, id);
      if (signalLogScroll == null) {
        break missingId;
      }

      id = R.id.signal_log_section;
      LinearLayout signalLogSection = ViewBindings.findChildViewById(rootView, id);
      if (signalLogSection == null) {
        break missingId;
      }

      id = R.id.signal_log_timestamp;
      TextView signalLogTimestamp = ViewBindings.findChildViewById(rootView, id);
      if (signalLogTimestamp == null) {
        break missingId;
      }

      id = R.id.status_badge_container;
      LinearLayout statusBadgeContainer = ViewBindings.findChildViewById(rootView, id);
      if (statusBadgeContainer == null) {
        break missingId;
      }

      id = R.id.status_indicator_dot;
      View statusIndicatorDot = ViewBindings.findChildViewById(rootView, id);
      if (statusIndicatorDot == null) {
        break missingId;
      }

      // Reached only after all twenty-five lookups return non-null, and the FrameLayout cast of
      // rootView happens here, after them.
      return new LayoutFloatingPopupBinding((FrameLayout) rootView, eaPlatformBadge,
          nameGlowUnderline, popupCard, popupContentArea, popupHeader, popupIconGlowRing,
          popupLastSignal, popupNeonBorder, popupProductImage, popupRobotIcon, popupRobotName,
          popupSignalButton, popupStatus, popupStopButton, popupViewButton, productImageContainer,
          scanLineOverlay, signalLogCollapse, signalLogContainer, signalLogCount, signalLogScroll,
          signalLogSection, signalLogTimestamp, statusBadgeContainer, statusIndicatorDot);
    }
    // The full resource name is used for the message, e.g. "com.velmeza.itradebot:id/popup_card",
    // not just the numeric id.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown instead of returning null, so callers never get a partly bound object; the message
    // reports only the first missing id in lookup order, even if several are absent.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
