package com.lordarex.moneris_payment.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textview.MaterialTextView;
import com.lordarex.moneris_payment.R;

/**
 * Binds the seven text views of layout_pay. All are required, and bind throws NullPointerException
 * naming the first one absent.
 */
public final class LayoutPayBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialTextView txtPayment;

  @NonNull
  public final MaterialTextView txtPaymentLabel;

  @NonNull
  public final MaterialTextView txtTipChargeDue;

  @NonNull
  public final MaterialTextView txtTipChargeDueLabel;

  @NonNull
  public final MaterialTextView txtTitle;

  @NonNull
  public final MaterialTextView txtTotal;

  @NonNull
  public final MaterialTextView txtTotalLabel;

  private LayoutPayBinding(@NonNull LinearLayout rootView, @NonNull MaterialTextView txtPayment, @NonNull MaterialTextView txtPaymentLabel, @NonNull MaterialTextView txtTipChargeDue, @NonNull MaterialTextView txtTipChargeDueLabel, @NonNull MaterialTextView txtTitle, @NonNull MaterialTextView txtTotal, @NonNull MaterialTextView txtTotalLabel) {
    this.rootView = rootView;
    this.txtPayment = txtPayment;
    this.txtPaymentLabel = txtPaymentLabel;
    this.txtTipChargeDue = txtTipChargeDue;
    this.txtTipChargeDueLabel = txtTipChargeDueLabel;
    this.txtTitle = txtTitle;
    this.txtTotal = txtTotal;
    this.txtTotalLabel = txtTotalLabel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutPayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutPayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout parameters. The view is added by hand when
    // attachToParent is true, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.layout_pay, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutPayBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order. id always holds the view being checked, so the break leaves it
    // pointing at the missing one.
    missingId: {
      id = R.id.txtPayment;
      MaterialTextView txtPayment = ViewBindings.findChildViewById(rootView, id);
      if (txtPayment == null) {
        break missingId;
      }

      id = R.id.txtPaymentLabel;
      MaterialTextView txtPaymentLabel = ViewBindings.findChildViewById(rootView, id);
      if (txtPaymentLabel == null) {
        break missingId;
      }

      id = R.id.txtTipChargeDue;
      MaterialTextView txtTipChargeDue = ViewBindings.findChildViewById(rootView, id);
      if (txtTipChargeDue == null) {
        break missingId;
      }

      id = R.id.txtTipChargeDueLabel;
      MaterialTextView txtTipChargeDueLabel = ViewBindings.findChildViewById(rootView, id);
      if (txtTipChargeDueLabel == null) {
        break missingId;
      }

      id = R.id.txtTitle;
      MaterialTextView txtTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtTitle == null) {
        break missingId;
      }

      id = R.id.txtTotal;
      MaterialTextView txtTotal = ViewBindings.findChildViewById(rootView, id);
      if (txtTotal == null) {
        break missingId;
      }

      id = R.id.txtTotalLabel;
      MaterialTextView txtTotalLabel = ViewBindings.findChildViewById(rootView, id);
      if (txtTotalLabel == null) {
        break missingId;
      }

      // The cast needs layout_pay's root to be a LinearLayout; any other root type throws
      // ClassCastException.
      return new LayoutPayBinding((LinearLayout) rootView, txtPayment, txtPaymentLabel, txtTipChargeDue, txtTipChargeDueLabel, txtTitle, txtTotal, txtTotalLabel);
    }
    // getResourceName turns the numeric id into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
