/*
 * Gives typed access to the ad frame, the counter text and the progress bar of the
 * activity_sequence_native_ads layout. A caller inflates with one of the two inflate methods or
 * binds an existing root; either way bind does the lookups. bind checks adContainer, adCounterText
 * and adProgressBar in that order, and the object is created only when all three are present.
 */
package com.zalnevik.aar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalnevik.aar.R;

/**
 * Holds the views of the activity_sequence_native_ads layout: the ad container, the counter text
 * and the progress bar of the current ad.
 */
public final class ActivitySequenceNativeAdsBinding implements ViewBinding {
  /**
   * Root of the layout; bind casts the given view to FrameLayout, so a root of another type fails
   * with a ClassCastException.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout adContainer;

  @NonNull
  public final TextView adCounterText;

  /**
   * The lookup returns a typed view, so a view with this id that is not a ProgressBar fails with a
   * ClassCastException when assigned in bind.
   */
  @NonNull
  public final ProgressBar adProgressBar;

  private ActivitySequenceNativeAdsBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout adContainer, @NonNull TextView adCounterText,
      @NonNull ProgressBar adProgressBar) {
    this.rootView = rootView;
    this.adContainer = adContainer;
    this.adCounterText = adCounterText;
    this.adProgressBar = adProgressBar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySequenceNativeAdsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySequenceNativeAdsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent false is always passed to the inflater; the manual addView below does the
    // attaching, so the root is added at most once.
    View root = inflater.inflate(R.layout.activity_sequence_native_ads, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySequenceNativeAdsBinding bind(@NonNull View rootView) {
    int id;
    // If adContainer is missing, the block is left at once, id stays R.id.adContainer and later
    // views are never looked up.
    missingId: {
      id = R.id.adContainer;
      FrameLayout adContainer = ViewBindings.findChildViewById(rootView, id);
      if (adContainer == null) {
        break missingId;
      }

      id = R.id.adCounterText;
      TextView adCounterText = ViewBindings.findChildViewById(rootView, id);
      if (adCounterText == null) {
        break missingId;
      }

      id = R.id.adProgressBar;
      ProgressBar adProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (adProgressBar == null) {
        break missingId;
      }

      return new ActivitySequenceNativeAdsBinding((FrameLayout) rootView, adContainer,
          adCounterText, adProgressBar);
    }
    // The message names the missing view by its resource name so a broken layout is found without
    // mapping ids back by hand.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
