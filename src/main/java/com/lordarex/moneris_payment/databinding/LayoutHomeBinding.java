package com.lordarex.moneris_payment.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageSwitcher;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textview.MaterialTextView;
import com.lordarex.moneris_payment.R;

/**
 * Binds the views of layout_home. Each field must exist in that layout, or bind throws.
 */
public final class LayoutHomeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageSwitcher imageSwitcher;

  @NonNull
  public final ImageView imgClientLogo;

  @NonNull
  public final ImageView imgLogo;

  @NonNull
  public final MaterialTextView txtClientName;

  private LayoutHomeBinding(@NonNull ConstraintLayout rootView, @NonNull ImageSwitcher imageSwitcher, @NonNull ImageView imgClientLogo, @NonNull ImageView imgLogo, @NonNull MaterialTextView txtClientName) {
    this.rootView = rootView;
    this.imageSwitcher = imageSwitcher;
    this.imgClientLogo = imgClientLogo;
    this.imgLogo = imgLogo;
    this.txtClientName = txtClientName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutHomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attach false and added by hand, so root is the layout's own root.
    // attachToParent true with a null parent throws NullPointerException.
    View root = inflater.inflate(R.layout.layout_home, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutHomeBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup leaves its id in id before checking, so breaking out reports the first missing
    // view in this order.
    missingId: {
      id = R.id.imageSwitcher;
      ImageSwitcher imageSwitcher = ViewBindings.findChildViewById(rootView, id);
      if (imageSwitcher == null) {
        break missingId;
      }

      id = R.id.imgClientLogo;
      ImageView imgClientLogo = ViewBindings.findChildViewById(rootView, id);
      if (imgClientLogo == null) {
        break missingId;
      }

      id = R.id.imgLogo;
      ImageView imgLogo = ViewBindings.findChildViewById(rootView, id);
      if (imgLogo == null) {
        break missingId;
      }

      id = R.id.txtClientName;
      MaterialTextView txtClientName = ViewBindings.findChildViewById(rootView, id);
      if (txtClientName == null) {
        break missingId;
      }

      // The layout root must be a ConstraintLayout, or this cast throws ClassCastException.
      return new LayoutHomeBinding((ConstraintLayout) rootView, imageSwitcher, imgClientLogo, imgLogo, txtClientName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
