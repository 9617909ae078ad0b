/*
 * Gives typed access to the check box, the flag image and the name text of one item_language row.
 * Either inflate method creates the root and hands it to bind, which can also take a row inflated
 * elsewhere. bind finds checkbox_language, img_language and tv_title_language in that order and
 * throws with the first missing name, so a built binding has all three views.
 */
package com.zalnevik.aar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalnevik.aar.R;

/**
 * Holds the views of one item_language row: flag, name and check box.
 */
public final class ItemLanguageBinding implements ViewBinding {
  /**
   * Row root; bind casts the passed view to LinearLayout, so a root of any other type fails with a
   * ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Found by id like the others; a view with this id that is not a CheckBox fails with a
   * ClassCastException at the assignment in bind.
   */
  @NonNull
  public final CheckBox checkboxLanguage;

  @NonNull
  public final ImageView imgLanguage;

  @NonNull
  public final TextView tvTitleLanguage;

  private ItemLanguageBinding(@NonNull LinearLayout rootView,
      @NonNull CheckBox checkboxLanguage,
      @NonNull ImageView imgLanguage,
      @NonNull TextView tvTitleLanguage) {
    this.rootView = rootView;
    this.checkboxLanguage = checkboxLanguage;
    this.imgLanguage = imgLanguage;
    this.tvTitleLanguage = tvTitleLanguage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemLanguageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemLanguageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When a list adapter creates rows it must pass attachToParent false, since the list adds each
    // row view itself; true would add it twice.
    View root = inflater.inflate(R.layout.item_language, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemLanguageBinding bind(@NonNull View rootView) {
    int id;
    // checkbox_language is checked first, so when the row is missing every view, the exception
    // names the check box.
    missingId: {
      id = R.id.checkbox_language;
      CheckBox checkboxLanguage = ViewBindings.findChildViewById(rootView, id);
      if (checkboxLanguage == null) {
        break missingId;
      }

      id = R.id.img_language;
      ImageView imgLanguage = ViewBindings.findChildViewById(rootView, id);
      if (imgLanguage == null) {
        break missingId;
      }

      id = R.id.tv_title_language;
      TextView tvTitleLanguage = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleLanguage == null) {
        break missingId;
      }

      return new ItemLanguageBinding((LinearLayout) rootView,
          checkboxLanguage, imgLanguage, tvTitleLanguage);
    }
    // The exception names the missing view by its resource name, so an out-of-date row layout can
    // be spotted from the message alone.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
