/*
 * Gives typed access to the image, the title and the indicator row of one item_intro_ad page.
 * Either inflate method creates the root and passes it to bind, which finds img_guide,
 * indicatorContainer and tv_title in that order. The object is built only when all three exist;
 * otherwise the first missing view is named in the exception.
 */
package com.zalnevik.aar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalnevik.aar.R;

/**
 * Holds the views of one item_intro_ad page: image, title and page indicator.
 */
public final class ItemIntroAdBinding implements ViewBinding {
  /**
   * The page root; bind casts the given view to LinearLayout, so a root of another type fails with
   * a ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imgGuide;

  /**
   * A nested LinearLayout found by id, separate from rootView even though both share a type.
   */
  @NonNull
  public final LinearLayout indicatorContainer;

  @NonNull
  public final TextView tvTitle;

  private ItemIntroAdBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView imgGuide,
      @NonNull LinearLayout indicatorContainer,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.imgGuide = imgGuide;
    this.indicatorContainer = indicatorContainer;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemIntroAdBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root's layout_ attributes are not applied when inflating, so a page
    // built this way may not be sized as the XML says.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemIntroAdBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // For pages in a pager or list, the three-argument form with the pager's container and
    // attachToParent false is the one to use, since the list attaches item views itself.
    View root = inflater.inflate(R.layout.item_intro_ad, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemIntroAdBinding bind(@NonNull View rootView) {
    int id;
    // Every id is stored before its lookup, so the break leaves id on the view not found and the
    // code after the block reports it.
    missingId: {
      id = R.id.img_guide;
      ImageView imgGuide = ViewBindings.findChildViewById(rootView, id);
      if (imgGuide == null) {
        break missingId;
      }

      id = R.id.indicatorContainer;
      LinearLayout indicatorContainer = ViewBindings.findChildViewById(rootView, id);
      if (indicatorContainer == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      return new ItemIntroAdBinding((LinearLayout) rootView,
          imgGuide, indicatorContainer, tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
