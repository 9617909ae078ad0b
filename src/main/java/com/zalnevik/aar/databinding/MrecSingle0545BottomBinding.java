/*
 * Turns the mrec_single_05_45_bottom layout into typed final view fields. Both inflate overloads
 * inflate the tree and call bind, which can also bind a root built elsewhere. bind requires eight
 * descendants; it does not look up ad_close_button or txt_time_count. The root is cast to
 * NativeAdView, and a missing child stops binding with a NullPointerException naming it.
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

public final class MrecSingle0545BottomBinding implements ViewBinding {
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
  public final TextView adDescription;

  @NonNull
  public final TextView adHeadline;

  @NonNull
  public final MediaView adMedia;

  @NonNull
  public final ImageView imgViewDemo;

  /**
   * Assigned from the root by cast, so it is the same object getRoot returns.
   */
  @NonNull
  public final NativeAdView nativeAdView;

  private MrecSingle0545BottomBinding(@NonNull NativeAdView rootView,
      @NonNull TextView adAdvertiser, @NonNull ImageView adAppIcon, @NonNull Button adCallToAction,
      @NonNull AdChoicesView adChoicesMedia, @NonNull TextView adDescription,
      @NonNull TextView adHeadline, @NonNull MediaView adMedia, @NonNull ImageView imgViewDemo,
      @NonNull NativeAdView nativeAdView) {
    this.rootView = rootView;
    this.adAdvertiser = adAdvertiser;
    this.adAppIcon = adAppIcon;
    this.adCallToAction = adCallToAction;
    this.adChoicesMedia = adChoicesMedia;
    this.adDescription = adDescription;
    this.adHeadline = adHeadline;
    this.adMedia = adMedia;
    this.imgViewDemo = imgViewDemo;
    this.nativeAdView = nativeAdView;
  }

  @Override
  @NonNull
  public NativeAdView getRoot() {
    return rootView;
  }

  @NonNull
  public static MrecSingle0545BottomBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MrecSingle0545BottomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false so the call returns the layout's own root; attaching inside
    // inflate would return parent instead and bind would search it.
    View root = inflater.inflate(R.layout.mrec_single_05_45_bottom, parent, false);
    // parent has to be non-null when this flag is true, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MrecSingle0545BottomBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Because id is set before each lookup, a break keeps the id of the first missing view, and
    // only that one is reported.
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

      // The cast runs after all eight lookups, so a root of the wrong type throws
      // ClassCastException only once every required child has been found.
      NativeAdView nativeAdView = (NativeAdView) rootView;

      return new MrecSingle0545BottomBinding((NativeAdView) rootView, adAdvertiser, adAppIcon,
          adCallToAction, adChoicesMedia, adDescription, adHeadline, adMedia, imgViewDemo,
          nativeAdView);
    }
    // Only reached by a break. A missing img_view_demo leaves id equal to R.id.img_view_demo, and
    // the message ends with its name in package:id/img_view_demo form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
