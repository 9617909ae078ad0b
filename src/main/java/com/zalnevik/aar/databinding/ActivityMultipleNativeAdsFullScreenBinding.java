/*
 * Gives typed access to the two ad frames of the activity_multiple_native_ads_full_screen layout,
 * whose root is a FrameLayout. The inflate methods produce a root and pass it to bind; bind finds
 * adContainer and then adContainer2 and builds the object only if both exist. Otherwise it throws,
 * naming the first missing id.
 */
package com.zalnevik.aar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalnevik.aar.R;

/**
 * Holds the views of the activity_multiple_native_ads_full_screen layout: the two containers the
 * ads are shown in side by side.
 */
public final class ActivityMultipleNativeAdsFullScreenBinding implements ViewBinding {
  /**
   * bind casts the passed root to FrameLayout, so binding a view of another type fails with a
   * ClassCastException.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout adContainer;

  /**
   * Distinct id from adContainer; bind resolves the two separately, and each must be found.
   */
  @NonNull
  public final FrameLayout adContainer2;

  private ActivityMultipleNativeAdsFullScreenBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout adContainer, @NonNull FrameLayout adContainer2) {
    this.rootView = rootView;
    this.adContainer = adContainer;
    this.adContainer2 = adContainer2;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMultipleNativeAdsFullScreenBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMultipleNativeAdsFullScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here; attaching, when asked, happens in the next step and needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.activity_multiple_native_ads_full_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMultipleNativeAdsFullScreenBinding bind(@NonNull View rootView) {
    int id;
    // Each id is assigned before its lookup, so a break leaves id on the view that was not found,
    // which the code after the block reports.
    missingId: {
      id = R.id.adContainer;
      FrameLayout adContainer = ViewBindings.findChildViewById(rootView, id);
      if (adContainer == null) {
        break missingId;
      }

      id = R.id.adContainer2;
      FrameLayout adContainer2 = ViewBindings.findChildViewById(rootView, id);
      if (adContainer2 == null) {
        break missingId;
      }

      return new ActivityMultipleNativeAdsFullScreenBinding((FrameLayout) rootView, adContainer,
          adContainer2);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
