/*
 * Gives typed access to the buttons of the activity_main layout, whose root is a ScrollView.
 * Instances come only from bind, reached directly or through either inflate method. bind looks up
 * twenty buttons: sixteen must be present and abort binding with a named exception if absent,
 * while four, looked up first, and btn_stop_reload, looked up last, are stored as found, null or
 * not. Callers must therefore null-check the @Nullable fields before use, while the @NonNull
 * fields are guaranteed by bind.
 */
package com.zalnevik.aar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalnevik.aar.R;

/**
 * Holds the views of the activity_main layout, the test screen. The expand, hide, close and stop
 * buttons are nullable: a layout variant may leave them out.
 */
public final class ActivityMainBinding implements ViewBinding {
  /**
   * Root of the layout; bind casts the passed view to ScrollView, so a different root type fails
   * with a ClassCastException.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * Null when the inflated layout has no btn_close_popup; bind never rejects that case.
   */
  @Nullable
  public final Button btnClosePopup;

  @Nullable
  public final Button btnExpandBanner;

  @Nullable
  public final Button btnHideBanner;

  @Nullable
  public final Button btnHideReload;

  /**
   * First of the required buttons; bind refuses to build the object without it.
   */
  @NonNull
  public final Button btnLanguageIntro;

  @NonNull
  public final Button btnLoadBanner;

  @NonNull
  public final Button btnLoadFullscreenMultiple;

  @NonNull
  public final Button btnLoadFullscreenSequence;

  @NonNull
  public final Button btnLoadFullscreenSingle;

  @NonNull
  public final Button btnLoadFullscreenSingleCtr;

  @NonNull
  public final Button btnLoadOverlayPopup;

  @NonNull
  public final Button btnLoadOverlayReload;

  @NonNull
  public final Button btnShowBanner;

  @NonNull
  public final Button btnShowFullscreenMultiple;

  @NonNull
  public final Button btnShowFullscreenSequence;

  @NonNull
  public final Button btnShowFullscreenSingle;

  @NonNull
  public final Button btnShowFullscreenSingleCtr;

  @NonNull
  public final Button btnShowOverlayPopup;

  @NonNull
  public final Button btnShowOverlayReload;

  /**
   * Like the other nullable buttons, stored as whatever lookup returned, including null.
   */
  @Nullable
  public final Button btnStopReload;

  private ActivityMainBinding(@NonNull ScrollView rootView,
      @Nullable Button btnClosePopup,
      @Nullable Button btnExpandBanner,
      @Nullable Button btnHideBanner,
      @Nullable Button btnHideReload,
      @NonNull Button btnLanguageIntro,
      @NonNull Button btnLoadBanner,
      @NonNull Button btnLoadFullscreenMultiple,
      @NonNull Button btnLoadFullscreenSequence,
      @NonNull Button btnLoadFullscreenSingle,
      @NonNull Button btnLoadFullscreenSingleCtr,
      @NonNull Button btnLoadOverlayPopup,
      @NonNull Button btnLoadOverlayReload,
      @NonNull Button btnShowBanner,
      @NonNull Button btnShowFullscreenMultiple,
      @NonNull Button btnShowFullscreenSequence,
      @NonNull Button btnShowFullscreenSingle,
      @NonNull Button btnShowFullscreenSingleCtr,
      @NonNull Button btnShowOverlayPopup,
      @NonNull Button btnShowOverlayReload,
      @Nullable Button btnStopReload) {
    this.rootView = rootView;
    this.btnClosePopup = btnClosePopup;
    this.btnExpandBanner = btnExpandBanner;
    this.btnHideBanner = btnHideBanner;
    this.btnHideReload = btnHideReload;
    this.btnLanguageIntro = btnLanguageIntro;
    this.btnLoadBanner = btnLoadBanner;
    this.btnLoadFullscreenMultiple = btnLoadFullscreenMultiple;
    this.btnLoadFullscreenSequence = btnLoadFullscreenSequence;
    this.btnLoadFullscreenSingle = btnLoadFullscreenSingle;
    this.btnLoadFullscreenSingleCtr = btnLoadFullscreenSingleCtr;
    this.btnLoadOverlayPopup = btnLoadOverlayPopup;
    this.btnLoadOverlayReload = btnLoadOverlayReload;
    this.btnShowBanner = btnShowBanner;
    this.btnShowFullscreenMultiple = btnShowFullscreenMultiple;
    this.btnShowFullscreenSequence = btnShowFullscreenSequence;
    this.btnShowFullscreenSingle = btnShowFullscreenSingle;
    this.btnShowFullscreenSingleCtr = btnShowFullscreenSingleCtr;
    this.btnShowOverlayPopup = btnShowOverlayPopup;
    this.btnShowOverlayReload = btnShowOverlayReload;
    this.btnStopReload = btnStopReload;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent and without attaching, leaving the caller to place the root, for
    // example as content of an activity.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent gives the root proper layout parameters; attaching is done separately
    // below, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    int id;
    // Leaving this labeled block by break skips the constructor and falls through to the throw
    // with id still holding the failed lookup's id.
    missingId: {
      // The four lookups from here on carry no null check, so a missing view just becomes a null
      // field; id is overwritten by each later assignment, so these never reach the exception.
      id = R.id.btn_close_popup;
      Button btnClosePopup = ViewBindings.findChildViewById(rootView, id);

      id = R.id.btn_expand_banner;
      Button btnExpandBanner = ViewBindings.findChildViewById(rootView, id);

      id = R.id.btn_hide_banner;
      Button btnHideBanner = ViewBindings.findChildViewById(rootView, id);

      id = R.id.btn_hide_reload;
      Button btnHideReload = ViewBindings.findChildViewById(rootView, id);

      // Required checks run in field order; if, say, btn_language_intro exists but btn_load_banner
      // does not, id equals R.id.btn_load_banner at the break and the exception names that view.
      id = R.id.btn_language_intro;
      Button btnLanguageIntro = ViewBindings.findChildViewById(rootView, id);
      if (btnLanguageIntro == null) {
        break missingId;
      }

      id = R.id.btn_load_banner;
      Button btnLoadBanner = ViewBindings.findChildViewById(rootView, id);
      if (btnLoadBanner == null) {
        break missingId;
      }

      id = R.id.btn_load_fullscreen_multiple;
      Button btnLoadFullscreenMultiple = ViewBindings.findChildViewById(rootView, id);
      if (btnLoadFullscreenMultiple == null) {
        break missingId;
      }

      id = R.id.btn_load_fullscreen_sequence;
      Button btnLoadFullscreenSequence = ViewBindings.findChildViewById(rootView, id);
      if (btnLoadFullscreenSequence == null) {
        break missingId;
      }

      id = R.id.btn_load_fullscreen_single;
      Button btnLoadFullscreenSingle = ViewBindings.findChildViewById(rootView, id);
      if (btnLoadFullscreenSingle == null) {
        break missingId;
      }

      id = R.id.btn_load_fullscreen_single_ctr;
      Button btnLoadFullscreenSingleCtr = ViewBindings.findChildViewById(rootView, id);
      if (btnLoadFullscreenSingleCtr == null) {
        break missingId;
      }

      id = R.id.btn_load_overlay_popup;
      Button btnLoadOverlayPopup = ViewBindings.findChildViewById(rootView, id);
      if (btnLoadOverlayPopup == null) {
        break missingId;
      }

      id = R.id.btn_load_overlay_reload;
      Button btnLoadOverlayReload = ViewBindings.findChildViewById(rootView, id);
      if (btnLoadOverlayReload == null) {
        break missingId;
      }

      id = R.id.btn_show_banner;
      Button btnShowBanner = ViewBindings.findChildViewById(rootView, id);
      if (btnShowBanner == null) {
        break missingId;
      }

      id = R.id.btn_show_fullscreen_multiple;
      Button btnShowFullscreenMultiple = ViewBindings.findChildViewById(rootView, id);
      if (btnShowFullscreenMultiple == null) {
        break missingId;
      }

      id = R.id.btn_show_fullscreen_sequence;
      Button btnShowFullscreenSequence = ViewBindings.findChildViewById(rootView, id);
      if (btnShowFullscreenSequence == null) {
        break missingId;
      }

      id = R.id.btn_show_fullscreen_single;
      Button btnShowFullscreenSingle = ViewBindings.findChildViewById(rootView, id);
      if (btnShowFullscreenSingle == null) {
        break missingId;
      }

      id = R.id.btn_show_fullscreen_single_ctr;
      Button btnShowFullscreenSingleCtr = ViewBindings.findChildViewById(rootView, id);
      if (btnShowFullscreenSingleCtr == null) {
        break missingId;
      }

      id = R.id.btn_show_overlay_popup;
      Button btnShowOverlayPopup = ViewBindings.findChildViewById(rootView, id);
      if (btnShowOverlayPopup == null) {
        break missingId;
      }

      id = R.id.btn_show_overlay_reload;
      Button btnShowOverlayReload = ViewBindings.findChildViewById(rootView, id);
      if (btnShowOverlayReload == null) {
        break missingId;
      }

      // Looked up after every required check, so its absence never reaches the throw; a null here
      // is passed straight into the constructor.
      id = R.id.btn_stop_reload;
      Button btnStopReload = ViewBindings.findChildViewById(rootView, id);

      // Arguments are positional and all of type Button, so swapping two of them compiles
      // silently; the order must match the constructor's parameter list exactly.
      return new ActivityMainBinding((ScrollView) rootView, btnClosePopup, btnExpandBanner,
          btnHideBanner, btnHideReload, btnLanguageIntro, btnLoadBanner, btnLoadFullscreenMultiple,
          btnLoadFullscreenSequence, btnLoadFullscreenSingle, btnLoadFullscreenSingleCtr,
          btnLoadOverlayPopup, btnLoadOverlayReload, btnShowBanner, btnShowFullscreenMultiple,
          btnShowFullscreenSequence, btnShowFullscreenSingle, btnShowFullscreenSingleCtr,
          btnShowOverlayPopup, btnShowOverlayReload, btnStopReload);
    }
    // getResourceName turns the stored int into a name of the form package:id/entry, which the
    // message appends after the fixed prefix.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
