/*
 * Gives typed access to the done image, the language list and the ad frame of the
 * activity_language layout. A caller gets an instance through either inflate method or by handing
 * an inflated root to bind. bind finds each child by id in a fixed order and throws with the
 * resource name of the first one missing, so a returned binding never holds a null view.
 */
package com.zalnevik.aar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalnevik.aar.R;

/**
 * Holds the views of the activity_language layout: the done control, the language list and the native ad container.
 */
public final class ActivityLanguageBinding implements ViewBinding {
  /**
   * Root of the layout; bind casts the passed view to LinearLayout, so binding a root of another
   * type fails with a ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView btnNext;

  @NonNull
  public final FrameLayout frAds;

  @NonNull
  public final RecyclerView rclLanguage;

  private ActivityLanguageBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView btnNext,
      @NonNull FrameLayout frAds,
      @NonNull RecyclerView rclLanguage) {
    this.rootView = rootView;
    this.btnNext = btnNext;
    this.frAds = frAds;
    this.rclLanguage = rclLanguage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLanguageBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has nothing to build layout parameters from, so the root's
    // layout_ attributes are not applied until it is added somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLanguageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_language, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLanguageBinding bind(@NonNull View rootView) {
    int id;
    // id is set before every lookup, so after a break it names the view that was not found;
    // btn_next is checked first, then fr_ads, then rcl_language.
    missingId: {
      id = R.id.btn_next;
      ImageView btnNext = ViewBindings.findChildViewById(rootView, id);
      if (btnNext == null) {
        break missingId;
      }

      id = R.id.fr_ads;
      FrameLayout frAds = ViewBindings.findChildViewById(rootView, id);
      if (frAds == null) {
        break missingId;
      }

      id = R.id.rcl_language;
      RecyclerView rclLanguage = ViewBindings.findChildViewById(rootView, id);
      if (rclLanguage == null) {
        break missingId;
      }

      return new ActivityLanguageBinding((LinearLayout) rootView,
          btnNext, frAds, rclLanguage);
    }
    // The numeric id is turned into its resource name, so the message shows a readable name such
    // as one ending in id/rcl_language rather than an integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
