/*
 * Gives typed access to the filter field, the six buttons and the log list of the fragment_log
 * layout. A fragment or other caller inflates through one of the inflate methods, which hand the
 * root to bind, or binds a root it already has. bind resolves eight children in a fixed order and
 * throws with the resource name of the first one missing, so every field of a built instance is
 * non-null.
 */
package com.zalnevik.aar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalnevik.aar.R;

/**
 * Holds the views of the fragment_log layout: the filter field, the level buttons, the clear
 * button and the log list.
 */
public final class FragmentLogBinding implements ViewBinding {
  /**
   * Root of the layout; bind casts the passed view to LinearLayout, so a root of another type
   * fails with a ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Required like every other button here; the layout must contain btnAll or binding fails before
   * any later view is looked up.
   */
  @NonNull
  public final Button btnAll;

  @NonNull
  public final Button btnClear;

  @NonNull
  public final Button btnD;

  @NonNull
  public final Button btnE;

  @NonNull
  public final Button btnI;

  @NonNull
  public final Button btnW;

  /**
   * Typed as EditText; a view with this id of another type makes bind fail with a
   * ClassCastException at the assignment.
   */
  @NonNull
  public final EditText edtFilter;

  /**
   * Last lookup in bind, so a missing list is reported only when all buttons and the filter field
   * were found.
   */
  @NonNull
  public final RecyclerView recyclerLogs;

  /**
   * Six Button parameters follow each other, so swapping two arguments in bind compiles without
   * error; the order of the call must match this list.
   */
  private FragmentLogBinding(@NonNull LinearLayout rootView, @NonNull Button btnAll,
      @NonNull Button btnClear, @NonNull Button btnD, @NonNull Button btnE, @NonNull Button btnI,
      @NonNull Button btnW, @NonNull EditText edtFilter, @NonNull RecyclerView recyclerLogs) {
    this.rootView = rootView;
    this.btnAll = btnAll;
    this.btnClear = btnClear;
    this.btnD = btnD;
    this.btnE = btnE;
    this.btnI = btnI;
    this.btnW = btnW;
    this.edtFilter = edtFilter;
    this.recyclerLogs = recyclerLogs;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A fragment normally calls this with its container and attachToParent false, since the
    // fragment manager adds the returned root itself.
    View root = inflater.inflate(R.layout.fragment_log, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLogBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run btnAll, btnClear, btnD, btnE, btnI, btnW, edtFilter, recyclerLogs; id is set
    // before each, so a break leaves it on the first one missing.
    missingId: {
      id = R.id.btnAll;
      Button btnAll = ViewBindings.findChildViewById(rootView, id);
      if (btnAll == null) {
        break missingId;
      }

      id = R.id.btnClear;
      Button btnClear = ViewBindings.findChildViewById(rootView, id);
      if (btnClear == null) {
        break missingId;
      }

      id = R.id.btnD;
      Button btnD = ViewBindings.findChildViewById(rootView, id);
      if (btnD == null) {
        break missingId;
      }

      id = R.id.btnE;
      Button btnE = ViewBindings.findChildViewById(rootView, id);
      if (btnE == null) {
        break missingId;
      }

      id = R.id.btnI;
      Button btnI = ViewBindings.findChildViewById(rootView, id);
      if (btnI == null) {
        break missingId;
      }

      id = R.id.btnW;
      Button btnW = ViewBindings.findChildViewById(rootView, id);
      if (btnW == null) {
        break missingId;
      }

      id = R.id.edtFilter;
      EditText edtFilter = ViewBindings.findChildViewById(rootView, id);
      if (edtFilter == null) {
        break missingId;
      }

      id = R.id.recyclerLogs;
      RecyclerView recyclerLogs = ViewBindings.findChildViewById(rootView, id);
      if (recyclerLogs == null) {
        break missingId;
      }

      return new FragmentLogBinding((LinearLayout) rootView, btnAll, btnClear, btnD, btnE, btnI,
          btnW, edtFilter, recyclerLogs);
    }
    // getResourceName maps the int id back to its name; if, for example, only btnE is absent, the
    // message ends with that entry name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
