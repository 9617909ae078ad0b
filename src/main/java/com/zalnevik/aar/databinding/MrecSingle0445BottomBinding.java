/*
 * Binds the mrec_single_04_45_bottom layout to typed final view fields. The inflate overloads
 * create the tree and pass its root to bind, which also accepts a root inflated elsewhere. bind
 * resolves nine descendants by id; unlike the other bindings in this document that have
 * adAdvertiser, it neither looks up nor exposes ad_advertiser. The root is cast to NativeAdView,
 * and a missing child aborts binding with a NullPointerException naming it.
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

public final class MrecSingle0445BottomBinding implements ViewBinding {
  @NonNull
  private final NativeAdView rootView;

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

  /**
   * Filled from the root by a cast in bind, so it refers to the same view as rootView and getRoot.
   */
  @NonNull
  public final NativeAdView nativeAdView;

  @NonNull
  public final TextView txtTimeCount;

  /**
   * Private, so bind is the only way to get an instance and every argument has already been
   * checked for null.
   */
  private MrecSingle0445BottomBinding(@NonNull NativeAdView rootView,
      @NonNull ImageView adAppIcon, @NonNull Button adCallToAction,
      @NonNull AdChoicesView adChoicesMedia, @NonNull ImageView adCloseButton,
      @NonNull TextView adDescription, @NonNull TextView adHeadline, @NonNull MediaView adMedia,
      @NonNull ImageView imgViewDemo, @NonNull NativeAdView nativeAdView,
      @NonNull TextView txtTimeCount) {
    this.rootView = rootView;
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

  @NonNull
  public static MrecSingle0445BottomBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MrecSingle0445BottomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so inflate returns the new root, not parent; attaching is done
    // separately below, and bind always receives the layout's own root.
    View root = inflater.inflate(R.layout.mrec_single_04_45_bottom, parent, false);
    // Requires a non-null parent when true, as addView is called on it unconditionally.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MrecSingle0445BottomBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Every lookup writes its id first, so a break out of this block leaves the failing id in
    // place; only the first absent view in this order is named.
    missingId: {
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

      // A root that is not a NativeAdView throws ClassCastException here, before the
      // txt_time_count lookup has a chance to report a missing id.
      NativeAdView nativeAdView = (NativeAdView) rootView;

      id = R.id.txt_time_count;
      TextView txtTimeCount = ViewBindings.findChildViewById(rootView, id);
      if (txtTimeCount == null) {
        break missingId;
      }

      return new MrecSingle0445BottomBinding((NativeAdView) rootView, adAppIcon, adCallToAction,
          adChoicesMedia, adCloseButton, adDescription, adHeadline, adMedia, imgViewDemo,
          nativeAdView, txtTimeCount);
    }
    // Reached only via break. If ad_headline were absent, id would still be R.id.ad_headline and
    // the message would end with a name of the form package:id/ad_headline.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
