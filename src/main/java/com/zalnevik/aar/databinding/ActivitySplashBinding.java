/*
 * Gives typed access to the ad frame, the progress bar and the scene frame of the activity_splash
 * layout. Inflation through either inflate method ends in bind, which can also be called on an
 * already inflated root. bind checks fr_ads, progressBar and sceneContainer in that order and
 * throws with the first missing name, so a built binding has every field set.
 */
package com.zalnevik.aar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalnevik.aar.R;

/**
 * Holds the views of the activity_splash layout: the scene container, the progress bar and the native splash container.
 */
public final class ActivitySplashBinding implements ViewBinding {
  /**
   * Root of the layout; bind casts the passed view to FrameLayout, so a root of another type fails
   * with a ClassCastException.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout frAds;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * Also a FrameLayout, like frAds; the two differ only by id, so bind relies on each id pointing
   * at the right frame.
   */
  @NonNull
  public final FrameLayout sceneContainer;

  private ActivitySplashBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout frAds,
      @NonNull ProgressBar progressBar,
      @NonNull FrameLayout sceneContainer) {
    this.rootView = rootView;
    this.frAds = frAds;
    this.progressBar = progressBar;
    this.sceneContainer = sceneContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attaching, so the caller decides where the root goes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_splash, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySplashBinding bind(@NonNull View rootView) {
    int id;
    // The order of lookups decides which name is reported when several views are missing: with
    // none present, the message names fr_ads.
    missingId: {
      id = R.id.fr_ads;
      FrameLayout frAds = ViewBindings.findChildViewById(rootView, id);
      if (frAds == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.sceneContainer;
      FrameLayout sceneContainer = ViewBindings.findChildViewById(rootView, id);
      if (sceneContainer == null) {
        break missingId;
      }

      return new ActivitySplashBinding((FrameLayout) rootView,
          frAds, progressBar, sceneContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
