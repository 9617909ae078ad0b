/*
 * Exposes the views of the mrec_single_02_45_bottom layout as typed final fields. Both inflate
 * overloads build the view tree and hand its root to bind, which can also be called on a tree
 * inflated elsewhere. bind finds eleven descendants by id, casts the root to NativeAdView and
 * passes them all to the private constructor, so an instance exists only when every required view
 * was found. The first missing id ends binding with a NullPointerException that names it.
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

public final class MrecSingle0245BottomBinding implements ViewBinding {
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

  /**
   * Looked up under R.id.img_background; of the bindings in this document only this one requires
   * that id, so this layout cannot bind without it.
   */
  @NonNull
  public final ImageView imgBackground;

  @NonNull
  public final ImageView imgViewDemo;

  /**
   * Not a descendant but the root itself: bind fills it by casting rootView, so it is the same
   * object getRoot returns.
   */
  @NonNull
  public final NativeAdView nativeAdView;

  @NonNull
  public final TextView txtTimeCount;

  private MrecSingle0245BottomBinding(@NonNull NativeAdView rootView, @NonNull TextView adAdvertiser,
      @NonNull ImageView adAppIcon, @NonNull Button adCallToAction,
      @NonNull AdChoicesView adChoicesMedia, @NonNull ImageView adCloseButton,
      @NonNull TextView adDescription, @NonNull TextView adHeadline, @NonNull MediaView adMedia,
      @NonNull ImageView imgBackground, @NonNull ImageView imgViewDemo,
      @NonNull NativeAdView nativeAdView, @NonNull TextView txtTimeCount) {
    this.rootView = rootView;
    this.adAdvertiser = adAdvertiser;
    this.adAppIcon = adAppIcon;
    this.adCallToAction = adCallToAction;
    this.adChoicesMedia = adChoicesMedia;
    this.adCloseButton = adCloseButton;
    this.adDescription = adDescription;
    this.adHeadline = adHeadline;
    this.adMedia = adMedia;
    this.imgBackground = imgBackground;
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
  public static MrecSingle0245BottomBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MrecSingle0245BottomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when attachToParent is true, because attaching here
    // would make inflate return parent and bind would then search the wrong view; parent only
    // supplies the root's LayoutParams.
    View root = inflater.inflate(R.layout.mrec_single_02_45_bottom, parent, false);
    // A caller passing true must also pass a non-null parent, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MrecSingle0245BottomBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step stores the id before its lookup, so a break leaves id holding exactly the one that
    // failed; lookups run in this fixed order and only the first absent view is reported.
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

      id = R.id.img_background;
      ImageView imgBackground = ViewBindings.findChildViewById(rootView, id);
      if (imgBackground == null) {
        break missingId;
      }

      id = R.id.img_view_demo;
      ImageView imgViewDemo = ViewBindings.findChildViewById(rootView, id);
      if (imgViewDemo == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout root is not a NativeAdView, and this happens
      // before the txt_time_count lookup, so such a root fails this way even if that id is also
      // absent.
      NativeAdView nativeAdView = (NativeAdView) rootView;

      id = R.id.txt_time_count;
      TextView txtTimeCount = ViewBindings.findChildViewById(rootView, id);
      if (txtTimeCount == null) {
        break missingId;
      }

      return new MrecSingle0245BottomBinding((NativeAdView) rootView, adAdvertiser, adAppIcon,
          adCallToAction, adChoicesMedia, adCloseButton, adDescription, adHeadline, adMedia,
          imgBackground, imgViewDemo, nativeAdView, txtTimeCount);
    }
    // Reached only through a break. For example, if ad_call_to_action is absent, id still equals
    // R.id.ad_call_to_action and the message ends with its resource name in
    // package:id/ad_call_to_action form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
