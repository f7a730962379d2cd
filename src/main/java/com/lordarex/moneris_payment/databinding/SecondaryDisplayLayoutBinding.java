/*
 * Binds the secondary display layout, whose three required children are included layouts, each
 * wrapped in its own binding. inflate inflates R.layout.secondary_display_layout and passes the
 * root to bind. bind finds each child view by id and immediately binds it with the matching nested
 * binding class, so the result exposes nested bindings rather than raw views.
 */
package com.lordarex.moneris_payment.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lordarex.moneris_payment.R;

public final class SecondaryDisplayLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A nested binding rather than a view; its root is the child view with id layoutHome.
   */
  @NonNull
  public final LayoutHomeBinding layoutHome;

  @NonNull
  public final LayoutPayBinding layoutPay;

  @NonNull
  public final LayoutPaymentBinding layoutPayment;

  private SecondaryDisplayLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull LayoutHomeBinding layoutHome, @NonNull LayoutPayBinding layoutPay,
      @NonNull LayoutPaymentBinding layoutPayment) {
    this.rootView = rootView;
    this.layoutHome = layoutHome;
    this.layoutPay = layoutPay;
    this.layoutPayment = layoutPayment;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SecondaryDisplayLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates detached, attaches by hand when asked (parent must then be non-null), then binds the
   * layout's own root.
   */
  @NonNull
  public static SecondaryDisplayLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.secondary_display_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SecondaryDisplayLayoutBinding bind(@NonNull View rootView) {
    int id;
    // A missing child view jumps straight to the shared error path with id holding that child's
    // id. Failures inside a nested bind are not caught here and surface from that call.
    missingId: {
      id = R.id.layoutHome;
      View layoutHome = ViewBindings.findChildViewById(rootView, id);
      if (layoutHome == null) {
        break missingId;
      }
      LayoutHomeBinding binding_layoutHome = LayoutHomeBinding.bind(layoutHome);

      id = R.id.layoutPay;
      View layoutPay = ViewBindings.findChildViewById(rootView, id);
      if (layoutPay == null) {
        break missingId;
      }
      LayoutPayBinding binding_layoutPay = LayoutPayBinding.bind(layoutPay);

      id = R.id.layoutPayment;
      View layoutPayment = ViewBindings.findChildViewById(rootView, id);
      if (layoutPayment == null) {
        break missingId;
      }
      // LayoutPaymentBinding.bind casts this view to ConstraintLayout and throws a
      // NullPointerException naming the first of its own children that is missing.
      LayoutPaymentBinding binding_layoutPayment = LayoutPaymentBinding.bind(layoutPayment);

      // The bindings are created in the order home, pay, payment, so a failure in an earlier one
      // stops the later ones from being bound.
      return new SecondaryDisplayLayoutBinding((ConstraintLayout) rootView, binding_layoutHome,
          binding_layoutPay, binding_layoutPayment);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
