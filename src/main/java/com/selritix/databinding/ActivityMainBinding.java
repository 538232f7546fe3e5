/*
 * Binds the views of the activity_main layout to typed, final fields, so callers reach 31 buttons,
 * one FrameLayout and two LinearLayouts without doing their own lookups. Both inflate methods end
 * in bind, which finds each child view by resource id in a fixed order. bind then passes every
 * found view to the private constructor. The first id with no matching view stops the lookups, and
 * bind throws a NullPointerException that names that id. No partly filled binding is ever
 * returned. The root view must be a ConstraintLayout, because bind casts it before building the
 * object.
 */
package com.selritix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selritix.R;
import com.google.android.material.button.MaterialButton;

public final class ActivityMainBinding implements ViewBinding {
  /**
   * Holds the exact view that was passed to bind, cast to ConstraintLayout. It is kept private and
   * exposed only through getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Every public view field below is final and is set once by the constructor to a view that bind
   * has already found, so each one is non-null for the life of the binding. Each field keeps
   * pointing at its view even if that view is later removed from the tree.
   */
  @NonNull
  public final MaterialButton btnFile;

  @NonNull
  public final MaterialButton btnLoad;

  @NonNull
  public final MaterialButton btnOgl;

  @NonNull
  public final MaterialButton btnPadA;

  @NonNull
  public final MaterialButton btnPadB;

  @NonNull
  public final MaterialButton btnPadDirBottom;

  @NonNull
  public final MaterialButton btnPadDirLeft;

  @NonNull
  public final MaterialButton btnPadDirRight;

  @NonNull
  public final MaterialButton btnPadDirTop;

  @NonNull
  public final MaterialButton btnPadJoyB;

  @NonNull
  public final MaterialButton btnPadJoyCenter;

  @NonNull
  public final MaterialButton btnPadJoyL;

  @NonNull
  public final MaterialButton btnPadJoyLb;

  @NonNull
  public final MaterialButton btnPadJoyLt;

  @NonNull
  public final MaterialButton btnPadJoyR;

  @NonNull
  public final MaterialButton btnPadJoyRb;

  @NonNull
  public final MaterialButton btnPadJoyRt;

  @NonNull
  public final MaterialButton btnPadJoyT;

  @NonNull
  public final MaterialButton btnPadL1;

  @NonNull
  public final MaterialButton btnPadL2;

  @NonNull
  public final MaterialButton btnPadL3;

  @NonNull
  public final MaterialButton btnPadR1;

  @NonNull
  public final MaterialButton btnPadR2;

  @NonNull
  public final MaterialButton btnPadR3;

  @NonNull
  public final MaterialButton btnPadSelect;

  @NonNull
  public final MaterialButton btnPadStart;

  @NonNull
  public final MaterialButton btnPadX;

  @NonNull
  public final MaterialButton btnPadY;

  @NonNull
  public final MaterialButton btnSave;

  @NonNull
  public final MaterialButton btnSw;

  @NonNull
  public final MaterialButton btnVulkan;

  /**
   * The three container fields are typed by their layout class, so the layout's view with each id
   * must be that class. Otherwise the typed assignment in bind fails with a ClassCastException.
   */
  @NonNull
  public final FrameLayout flBoard;

  @NonNull
  public final LinearLayout llPadJoy;

  @NonNull
  public final LinearLayout llRenderer;

  private ActivityMainBinding(@NonNull ConstraintLayout rootView, @NonNull MaterialButton btnFile,
      @NonNull MaterialButton btnLoad, @NonNull MaterialButton btnOgl,
      @NonNull MaterialButton btnPadA, @NonNull MaterialButton btnPadB,
      @NonNull MaterialButton btnPadDirBottom, @NonNull MaterialButton btnPadDirLeft,
      @NonNull MaterialButton btnPadDirRight, @NonNull MaterialButton btnPadDirTop,
      @NonNull MaterialButton btnPadJoyB, @NonNull MaterialButton btnPadJoyCenter,
      @NonNull MaterialButton btnPadJoyL, @NonNull MaterialButton btnPadJoyLb,
      @NonNull MaterialButton btnPadJoyLt, @NonNull MaterialButton btnPadJoyR,
      @NonNull MaterialButton btnPadJoyRb, @NonNull MaterialButton btnPadJoyRt,
      @NonNull MaterialButton btnPadJoyT, @NonNull MaterialButton btnPadL1,
      @NonNull MaterialButton btnPadL2, @NonNull MaterialButton btnPadL3,
      @NonNull MaterialButton btnPadR1, @NonNull MaterialButton btnPadR2,
      @NonNull MaterialButton btnPadR3, @NonNull MaterialButton btnPadSelect,
      @NonNull MaterialButton btnPadStart, @NonNull MaterialButton btnPadX,
      @NonNull MaterialButton btnPadY, @NonNull MaterialButton btnSave,
      @NonNull MaterialButton btnSw, @NonNull MaterialButton btnVulkan,
      @NonNull FrameLayout flBoard, @NonNull LinearLayout llPadJoy,
      @NonNull LinearLayout llRenderer) {
    // These are plain field copies with no checks, because bind has already validated every
    // argument.
    this.rootView = rootView;
    this.btnFile = btnFile;
    this.btnLoad = btnLoad;
    this.btnOgl = btnOgl;
    this.btnPadA = btnPadA;
    this.btnPadB = btnPadB;
    this.btnPadDirBottom = btnPadDirBottom;
    this.btnPadDirLeft = btnPadDirLeft;
    this.btnPadDirRight = btnPadDirRight;
    this.btnPadDirTop = btnPadDirTop;
    this.btnPadJoyB = btnPadJoyB;
    this.btnPadJoyCenter = btnPadJoyCenter;
    this.btnPadJoyL = btnPadJoyL;
    this.btnPadJoyLb = btnPadJoyLb;
    this.btnPadJoyLt = btnPadJoyLt;
    this.btnPadJoyR = btnPadJoyR;
    this.btnPadJoyRb = btnPadJoyRb;
    this.btnPadJoyRt = btnPadJoyRt;
    this.btnPadJoyT = btnPadJoyT;
    this.btnPadL1 = btnPadL1;
    this.btnPadL2 = btnPadL2;
    this.btnPadL3 = btnPadL3;
    this.btnPadR1 = btnPadR1;
    this.btnPadR2 = btnPadR2;
    this.btnPadR3 = btnPadR3;
    this.btnPadSelect = btnPadSelect;
    this.btnPadStart = btnPadStart;
    this.btnPadX = btnPadX;
    this.btnPadY = btnPadY;
    this.btnSave = btnSave;
    this.btnSw = btnSw;
    this.btnVulkan = btnVulkan;
    this.flBoard = flBoard;
    this.llPadJoy = llPadJoy;
    this.llRenderer = llRenderer;
  }

  /**
   * Returns the ConstraintLayout given to bind. After inflate, that is the top view of
   * activity_main, whether or not it was attached to a parent.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Delegates with a null parent and attachToParent false. With no parent, LayoutInflater ignores
   * the root's own layout_ size attributes, and the returned view is left detached.
   */
  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false even when attachToParent is true. This way inflate returns the layout's own
    // root rather than the parent, while a non-null parent still supplies matching LayoutParams.
    // Attaching is then done separately by addView.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws a
    // NullPointerException. The view is added as the parent's last child.
    if (attachToParent) {
      parent.addView(root);
    }
    // The inflate route, with or without a parent, ends here, so the same missing-view checks
    // apply to freshly inflated layouts.
    return bind(root);
  }

  /**
   * Works on an already inflated tree, such as a view obtained some other way. It returns a new
   * binding on each call, even for the same rootView. For example, if btn_file is found but
   * btn_load is not, id is left at R.id.btn_load, the break skips the return, and the exception
   * reports btn_load.
   */
  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Always holds the id of the most recent lookup. After a break, it therefore names the view
    // that was missing, for use by the code after the labeled block.
    int id;
    // The labeled block gives a single exit for every failed lookup. A break here jumps past the
    // return straight to the error path, and the error path is reachable only through such a
    // break.
    missingId: {
      // Ids are checked in the same order as the fields and constructor parameters are declared.
      // When several views are missing, this order decides which one the exception names.
      id = R.id.btn_file;
      // ViewBindings.findChildViewById searches the views below rootView. If rootView is not a
      // ViewGroup, the search finds nothing, so the first lookup fails and bind reports btn_file.
      MaterialButton btnFile = ViewBindings.findChildViewById(rootView, id);
      if (btnFile == null) {
        break missingId;
      }

      id = R.id.btn_load;
      MaterialButton btnLoad = ViewBindings.findChildViewById(rootView, id);
      if (btnLoad == null) {
        break missingId;
      }

      id = R.id.btn_ogl;
      MaterialButton btnOgl = ViewBindings.findChildViewById(rootView, id);
      if (btnOgl == null) {
        break missingId;
      }

      id = R.id.btn_pad_a;
      MaterialButton btnPadA = ViewBindings.findChildViewById(rootView, id);
      if (btnPadA == null) {
        break missingId;
      }

      id = R.id.btn_pad_b;
      MaterialButton btnPadB = ViewBindings.findChildViewById(rootView, id);
      if (btnPadB == null) {
        break missingId;
      }

      id = R.id.btn_pad_dir_bottom;
      MaterialButton btnPadDirBottom = ViewBindings.findChildViewById(rootView, id);
      if (btnPadDirBottom == null) {
        break missingId;
      }

      id = R.id.btn_pad_dir_left;
      MaterialButton btnPadDirLeft = ViewBindings.findChildViewById(rootView, id);
      if (btnPadDirLeft == null) {
        break missingId;
      }

      id = R.id.btn_pad_dir_right;
      MaterialButton btnPadDirRight = ViewBindings.findChildViewById(rootView, id);
      if (btnPadDirRight == null) {
        break missingId;
      }

      id = R.id.btn_pad_dir_top;
      MaterialButton btnPadDirTop = ViewBindings.findChildViewById(rootView, id);
      if (btnPadDirTop == null) {
        break missingId;
      }

      // The same find-then-break pattern repeats for every id. Adding a view to the layout binding
      // means adding a lookup block here, a field, and a constructor parameter in matching order.
      id = R.id.btn_pad_joy_b;
      MaterialButton btnPadJoyB = ViewBindings.findChildViewById(rootView, id);
      if (btnPadJoyB == null) {
        break missingId;
      }

      id = R.id.btn_pad_joy_center;
      MaterialButton btnPadJoyCenter = ViewBindings.findChildViewById(rootView, id);
      if (btnPadJoyCenter == null) {
        break missingId;
      }

      id = R.id.btn_pad_joy_l;
      MaterialButton btnPadJoyL = ViewBindings.findChildViewById(rootView, id);
      if (btnPadJoyL == null) {
        break missingId;
      }

      id = R.id.btn_pad_joy_lb;
      MaterialButton btnPadJoyLb = ViewBindings.findChildViewById(rootView, id);
      if (btnPadJoyLb == null) {
        break missingId;
      }

      id = R.id.btn_pad_joy_lt;
      MaterialButton btnPadJoyLt = ViewBindings.findChildViewById(rootView, id);
      if (btnPadJoyLt == null) {
        break missingId;
      }

      id = R.id.btn_pad_joy_r;
      MaterialButton btnPadJoyR = ViewBindings.findChildViewById(rootView, id);
      if (btnPadJoyR == null) {
        break missingId;
      }

      id = R.id.btn_pad_joy_rb;
      MaterialButton btnPadJoyRb = ViewBindings.findChildViewById(rootView, id);
      if (btnPadJoyRb == null) {
        break missingId;
      }

      id = R.id.btn_pad_joy_rt;
      MaterialButton btnPadJoyRt = ViewBindings.findChildViewById(rootView, id);
      if (btnPadJoyRt == null) {
        break missingId;
      }

      id = R.id.btn_pad_joy_t;
      MaterialButton btnPadJoyT = ViewBindings.findChildViewById(rootView, id);
      if (btnPadJoyT == null) {
        break missingId;
      }

      id = R.id.btn_pad_l1;
      MaterialButton btnPadL1 = ViewBindings.findChildViewById(rootView, id);
      if (btnPadL1 == null) {
        break missingId;
      }

      id = R.id.btn_pad_l2;
      MaterialButton btnPadL2 = ViewBindings.findChildViewById(rootView, id);
      if (btnPadL2 == null) {
        break missingId;
      }

      id = R.id.btn_pad_l3;
      MaterialButton btnPadL3 = ViewBindings.findChildViewById(rootView, id);
      if (btnPadL3 == null) {
        break missingId;
      }

      id = R.id.btn_pad_r1;
      MaterialButton btnPadR1 = ViewBindings.findChildViewById(rootView, id);
      if (btnPadR1 == null) {
        break missingId;
      }

      id = R.id.btn_pad_r2;
      MaterialButton btnPadR2 = ViewBindings.findChildViewById(rootView, id);
      if (btnPadR2 == null) {
        break missingId;
      }

      id = R.id.btn_pad_r3;
      MaterialButton btnPadR3 = ViewBindings.findChildViewById(rootView, id);
      if (btnPadR3 == null) {
        break missingId;
      }

      id = R.id.btn_pad_select;
      MaterialButton btnPadSelect = ViewBindings.findChildViewById(rootView, id);
      if (btnPadSelect == null) {
        break missingId;
      }

      id = R.id.btn_pad_start;
      MaterialButton btnPadStart = ViewBindings.findChildViewById(rootView, id);
      if (btnPadStart == null) {
        break missingId;
      }

      id = R.id.btn_pad_x;
      MaterialButton btnPadX = ViewBindings.findChildViewById(rootView, id);
      if (btnPadX == null) {
        break missingId;
      }

      id = R.id.btn_pad_y;
      MaterialButton btnPadY = ViewBindings.findChildViewById(rootView, id);
      if (btnPadY == null) {
        break missingId;
      }

      id = R.id.btn_save;
      MaterialButton btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      id = R.id.btn_sw;
      MaterialButton btnSw = ViewBindings.findChildViewById(rootView, id);
      if (btnSw == null) {
        break missingId;
      }

      id = R.id.btn_vulkan;
      MaterialButton btnVulkan = ViewBindings.findChildViewById(rootView, id);
      if (btnVulkan == null) {
        break missingId;
      }

      // From here on, the lookups are for containers rather than buttons. Their declared types
      // come into force on assignment, as described for the fields.
      id = R.id.fl_board;
      FrameLayout flBoard = ViewBindings.findChildViewById(rootView, id);
      if (flBoard == null) {
        break missingId;
      }

      id = R.id.ll_pad_joy;
      LinearLayout llPadJoy = ViewBindings.findChildViewById(rootView, id);
      if (llPadJoy == null) {
        break missingId;
      }

      id = R.id.ll_renderer;
      LinearLayout llRenderer = ViewBindings.findChildViewById(rootView, id);
      if (llRenderer == null) {
        break missingId;
      }

      // This is reached only when all 34 lookups succeeded. The cast requires rootView to be a
      // ConstraintLayout; any other root type throws a ClassCastException here instead of the
      // missing-view exception.
      return new ActivityMainBinding((ConstraintLayout) rootView, btnFile, btnLoad, btnOgl,
          btnPadA, btnPadB, btnPadDirBottom, btnPadDirLeft, btnPadDirRight, btnPadDirTop,
          btnPadJoyB, btnPadJoyCenter, btnPadJoyL, btnPadJoyLb, btnPadJoyLt, btnPadJoyR,
          btnPadJoyRb, btnPadJoyRt, btnPadJoyT, btnPadL1, btnPadL2, btnPadL3, btnPadR1, btnPadR2,
          btnPadR3, btnPadSelect, btnPadStart, btnPadX, btnPadY, btnSave, btnSw, btnVulkan, flBoard,
          llPadJoy, llRenderer);
    }
    // This turns the numeric ID into its full resource name (package:type/entry). For example, a
    // missing file button gives "Missing required view with ID: com.selritix:id/btn_file".
    String missingId = rootView.getResources().getResourceName(id);
    // Fails fast with a NullPointerException, so callers never receive a binding with a null
    // field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
