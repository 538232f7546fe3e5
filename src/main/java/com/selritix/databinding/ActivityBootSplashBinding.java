/*
 * Binds the boot splash layout to typed view references. The inflate methods load the layout
 * without attaching it, add it to the parent if asked, and hand the root to bind. Bind looks up
 * only the video TextureView by id and reuses the root itself as bootSplashRoot.
 */
package com.selritix.databinding;

import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selritix.R;

public final class ActivityBootSplashBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout bootSplashRoot;

  @NonNull
  public final TextureView bootSplashVideo;

  private ActivityBootSplashBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout bootSplashRoot, @NonNull TextureView bootSplashVideo) {
    this.rootView = rootView;
    this.bootSplashRoot = bootSplashRoot;
    this.bootSplashVideo = bootSplashVideo;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBootSplashBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBootSplashBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached and adding afterwards keeps the returned root the inflated view; when
    // attachToParent is true, parent must be non-null.
    View root = inflater.inflate(R.layout.activity_boot_splash, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBootSplashBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block lets a missing view break to the shared error path, with id still naming
    // the view that was absent.
    missingId: {
      // The root itself must be a FrameLayout, or this cast throws.
      FrameLayout bootSplashRoot = (FrameLayout) rootView;

      id = R.id.boot_splash_video;
      TextureView bootSplashVideo = ViewBindings.findChildViewById(rootView, id);
      if (bootSplashVideo == null) {
        break missingId;
      }

      return new ActivityBootSplashBinding((FrameLayout) rootView, bootSplashRoot,
          bootSplashVideo);
    }
    // The numeric id is turned into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
