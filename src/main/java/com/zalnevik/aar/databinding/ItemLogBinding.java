/*
 * Binds the item_log layout, whose inflated root is cast straight to a TextView and given out both
 * as the root and as txtLog. Both inflate overloads inflate the view unattached, add it to parent
 * themselves when attachToParent is true, then hand it to bind. bind checks only that the view is
 * non-null before the cast.
 */
package com.zalnevik.aar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.zalnevik.aar.R;

/**
 * Holds the item_log layout, whose root is the txtLog TextView itself.
 */
public final class ItemLogBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  /**
   * Same object as rootView.
   */
  @NonNull
  public final TextView txtLog;

  private ItemLogBinding(@NonNull TextView rootView, @NonNull TextView txtLog) {
    this.rootView = rootView;
    this.txtLog = txtLog;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemLogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemLogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToParent false so the result is the layout root rather than the parent;
    // parent still supplies the layout params.
    View root = inflater.inflate(R.layout.item_log, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemLogBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    // The root must itself be a TextView; any other view type fails here with a
    // ClassCastException.
    TextView txtLog = (TextView) rootView;
    return new ItemLogBinding((TextView) rootView, txtLog);
  }
}
