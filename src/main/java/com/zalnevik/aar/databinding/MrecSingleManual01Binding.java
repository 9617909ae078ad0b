/*
 * Exposes the views of the mrec_single_manual_01 layout as typed final fields. The inflate
 * overloads create the tree and hand its root to bind, which also works on a root inflated
 * elsewhere. bind resolves ten descendants, the same ids MrecSingle0345BottomBinding requires,
 * casts the root to NativeAdView and builds the binding through the private constructor. The first
 * child not found ends binding with a NullPointerException that names its id.
 */
package com.zalnevik.aar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalnevik.aar.R;
import com.google.android.gms.ads.nativead.AdChoicesView;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAdView;

public final class MrecSingleManual01Binding implements ViewBinding {
  /**
   * The same object as nativeAdView; kept private so callers reach it through getRoot.
   */
  @NonNull
  private final NativeAdView rootView;

  @NonNull
  public final TextView adAdvertiser;

  @NonNull
  public final ImageView adAppIcon;

  @NonNull
  public final Button adCallToAction;

  @NonNull
  public final AdChoicesView adChoicesMedia;

  @NonNull
  public final ImageView adCloseButton;

  @NonNull
  public final TextView adDescription;

  @NonNull
  public final TextView adHeadline;

  @NonNull
  public final MediaView adMedia;

  @NonNull
  public final ImageView imgViewDemo;

  @NonNull
  public final NativeAdView nativeAdView;

  @NonNull
  public final TextView txtTimeCount;

  private MrecSingleManual01Binding(@NonNull NativeAdView rootView, @NonNull TextView adAdvertiser,
      @NonNull ImageView adAppIcon, @NonNull Button adCallToAction,
      @NonNull AdChoicesView adChoicesMedia, @NonNull ImageView adCloseButton,
      @NonNull TextView adDescription, @NonNull TextView adHeadline, @NonNull MediaView adMedia,
      @NonNull ImageView imgViewDemo, @NonNull NativeAdView nativeAdView,
      @NonNull TextView txtTimeCount) {
    this.rootView = rootView;
    this.adAdvertiser = adAdvertiser;
    this.adAppIcon = adAppIcon;
    this.adCallToAction = adCallToAction;
    this.adChoicesMedia = adChoicesMedia;
    this.adCloseButton = adCloseButton;
    this.adDescription = adDescription;
    this.adHeadline = adHeadline;
    this.adMedia = adMedia;
    this.imgViewDemo = imgViewDemo;
    this.nativeAdView = nativeAdView;
    this.txtTimeCount = txtTimeCount;
  }

  @Override
  @NonNull
  public NativeAdView getRoot() {
    return rootView;
  }

  /**
   * A null parent leaves the root's XML layout parameters unresolved and the view unattached.
   */
  @NonNull
  public static MrecSingleManual01Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MrecSingleManual01Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false regardless of attachToParent, so inflate returns the new root; with
    // true it would return parent, and bind would search that instead.
    View root = inflater.inflate(R.layout.mrec_single_manual_01, parent, false);
    // When this is true the caller must pass a non-null parent, since addView is called on it with
    // no check.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MrecSingleManual01Binding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Setting id before every lookup means a break exits with the failing id still stored; lookups
    // go in this order and stop at the first view not found.
    missingId: {
      id = R.id.ad_advertiser;
      TextView adAdvertiser = ViewBindings.findChildViewById(rootView, id);
      if (adAdvertiser == null) {
        break missingId;
      }

      id = R.id.ad_app_icon;
      ImageView adAppIcon = ViewBindings.findChildViewById(rootView, id);
      if (adAppIcon == null) {
        break missingId;
      }

      id = R.id.ad_call_to_action;
      Button adCallToAction = ViewBindings.findChildViewById(rootView, id);
      if (adCallToAction == null) {
        break missingId;
      }

      id = R.id.ad_choices_media;
      AdChoicesView adChoicesMedia = ViewBindings.findChildViewById(rootView, id);
      if (adChoicesMedia == null) {
        break missingId;
      }

      id = R.id.ad_close_button;
      ImageView adCloseButton = ViewBindings.findChildViewById(rootView, id);
      if (adCloseButton == null) {
        break missingId;
      }

      id = R.id.ad_description;
      TextView adDescription = ViewBindings.findChildViewById(rootView, id);
      if (adDescription == null) {
        break missingId;
      }

      id = R.id.ad_headline;
      TextView adHeadline = ViewBindings.findChildViewById(rootView, id);
      if (adHeadline == null) {
        break missingId;
      }

      id = R.id.ad_media;
      MediaView adMedia = ViewBindings.findChildViewById(rootView, id);
      if (adMedia == null) {
        break missingId;
      }

      id = R.id.img_view_demo;
      ImageView imgViewDemo = ViewBindings.findChildViewById(rootView, id);
      if (imgViewDemo == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a NativeAdView; because this precedes the
      // txt_time_count lookup, that error is raised even when the timer text is also missing.
      NativeAdView nativeAdView = (NativeAdView) rootView;

      id = R.id.txt_time_count;
      TextView txtTimeCount = ViewBindings.findChildViewById(rootView, id);
      if (txtTimeCount == null) {
        break missingId;
      }

      return new MrecSingleManual01Binding((NativeAdView) rootView, adAdvertiser, adAppIcon,
          adCallToAction, adChoicesMedia, adCloseButton, adDescription, adHeadline, adMedia,
          imgViewDemo, nativeAdView, txtTimeCount);
    }
    // Reached only by a break. If ad_choices_media is absent, id remains R.id.ad_choices_media and
    // the message ends with its name, like package:id/ad_choices_media.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
