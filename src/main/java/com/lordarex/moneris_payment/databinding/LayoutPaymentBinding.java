/*
 * Binds the views of the payment layout to typed fields so callers can reach them without repeated
 * lookups. A binding comes either from inflate, which inflates R.layout.layout_payment and then
 * passes the result to bind, or from bind directly on a view inflated elsewhere. bind looks up
 * every required child by id in a fixed order and calls the private constructor only when all of
 * them are found. The first missing child ends the lookup with a NullPointerException that names
 * that id. The root view must be a ConstraintLayout, because bind casts it to one.
 */
package com.lordarex.moneris_payment.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textview.MaterialTextView;
import com.lordarex.moneris_payment.R;

public final class LayoutPaymentBinding implements ViewBinding {
  /**
   * Held privately and exposed only through getRoot, which narrows the ViewBinding return type to
   * ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayoutCompat appBar;

  /**
   * A Guideline draws nothing, but it is still looked up like the visible children, so the layout
   * must keep the center id or bind fails.
   */
  @NonNull
  public final Guideline center;

  @NonNull
  public final LinearLayout header;

  @NonNull
  public final ImageSwitcher imageSwitcher;

  @NonNull
  public final ConstraintLayout layoutOrderAndTotal;

  @NonNull
  public final ConstraintLayout layoutTotal;

  @NonNull
  public final RecyclerView rvOrders;

  @NonNull
  public final MaterialTextView txtAmountLabel;

  @NonNull
  public final MaterialTextView txtChange;

  /**
   * Although named with a txt prefix, txtClientLogo is typed as an ImageView, as is txtLogo, so
   * the views behind these ids must be ImageViews.
   */
  @NonNull
  public final ImageView txtClientLogo;

  @NonNull
  public final MaterialTextView txtClientName;

  @NonNull
  public final MaterialTextView txtDiscount;

  @NonNull
  public final MaterialTextView txtItemLabel;

  @NonNull
  public final ImageView txtLogo;

  @NonNull
  public final MaterialTextView txtPriceLabel;

  @NonNull
  public final MaterialTextView txtQtyLabel;

  @NonNull
  public final MaterialTextView txtTax;

  @NonNull
  public final MaterialTextView txtTotal;

  /**
   * Private so that instances come only from bind, which has already checked every argument
   * against null.
   */
  private LayoutPaymentBinding(@NonNull ConstraintLayout rootView, @NonNull LinearLayoutCompat appBar,
      @NonNull Guideline center, @NonNull LinearLayout header, @NonNull ImageSwitcher imageSwitcher,
      @NonNull ConstraintLayout layoutOrderAndTotal, @NonNull ConstraintLayout layoutTotal,
      @NonNull RecyclerView rvOrders, @NonNull MaterialTextView txtAmountLabel,
      @NonNull MaterialTextView txtChange, @NonNull ImageView txtClientLogo,
      @NonNull MaterialTextView txtClientName, @NonNull MaterialTextView txtDiscount,
      @NonNull MaterialTextView txtItemLabel, @NonNull ImageView txtLogo,
      @NonNull MaterialTextView txtPriceLabel, @NonNull MaterialTextView txtQtyLabel,
      @NonNull MaterialTextView txtTax, @NonNull MaterialTextView txtTotal) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.center = center;
    this.header = header;
    this.imageSwitcher = imageSwitcher;
    this.layoutOrderAndTotal = layoutOrderAndTotal;
    this.layoutTotal = layoutTotal;
    this.rvOrders = rvOrders;
    this.txtAmountLabel = txtAmountLabel;
    this.txtChange = txtChange;
    this.txtClientLogo = txtClientLogo;
    this.txtClientName = txtClientName;
    this.txtDiscount = txtDiscount;
    this.txtItemLabel = txtItemLabel;
    this.txtLogo = txtLogo;
    this.txtPriceLabel = txtPriceLabel;
    this.txtQtyLabel = txtQtyLabel;
    this.txtTax = txtTax;
    this.txtTotal = txtTotal;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attaching, so the root gets no layout params from a parent
   * until the caller adds it somewhere.
   */
  @NonNull
  public static LayoutPaymentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutPaymentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false so the parent only supplies layout params. Attaching is
    // done by hand below, so bind receives the layout's own root rather than the parent that
    // inflate would return if asked to attach.
    View root = inflater.inflate(R.layout.layout_payment, parent, false);
    // When attachToParent is true, parent must be non-null, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any already-inflated view whose descendants carry the ids below. Each lookup is
   * checked before the next, so a layout lacking several ids reports only the first in this order.
   */
  @NonNull
  public static LayoutPaymentBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block sends every failed lookup to one shared error path, and id always holds
    // the id being searched when the jump happens. For example, if appBar is found but center is
    // not, the block is left with id equal to R.id.center, and header is never searched.
    missingId: {
      id = R.id.appBar;
      LinearLayoutCompat appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.center;
      Guideline center = ViewBindings.findChildViewById(rootView, id);
      if (center == null) {
        break missingId;
      }

      id = R.id.header;
      LinearLayout header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.imageSwitcher;
      ImageSwitcher imageSwitcher = ViewBindings.findChildViewById(rootView, id);
      if (imageSwitcher == null) {
        break missingId;
      }

      id = R.id.layoutOrderAndTotal;
      ConstraintLayout layoutOrderAndTotal = ViewBindings.findChildViewById(rootView, id);
      if (layoutOrderAndTotal == null) {
        break missingId;
      }

      id = R.id.layoutTotal;
      ConstraintLayout layoutTotal = ViewBindings.findChildViewById(rootView, id);
      if (layoutTotal == null) {
        break missingId;
      }

      id = R.id.rvOrders;
      RecyclerView rvOrders = ViewBindings.findChildViewById(rootView, id);
      if (rvOrders == null) {
        break missingId;
      }

      id = R.id.txtAmountLabel;
      MaterialTextView txtAmountLabel = ViewBindings.findChildViewById(rootView, id);
      if (txtAmountLabel == null) {
        break missingId;
      }

      id = R.id.txtChange;
      MaterialTextView txtChange = ViewBindings.findChildViewById(rootView, id);
      if (txtChange == null) {
        break missingId;
      }

      id = R.id.txtClientLogo;
      ImageView txtClientLogo = ViewBindings.findChildViewById(rootView, id);
      if (txtClientLogo == null) {
        break missingId;
      }

      id = R.id.txtClientName;
      MaterialTextView txtClientName = ViewBindings.findChildViewById(rootView, id);
      if (txtClientName == null) {
        break missingId;
      }

      id = R.id.txtDiscount;
      MaterialTextView txtDiscount = ViewBindings.findChildViewById(rootView, id);
      if (txtDiscount == null) {
        break missingId;
      }

      id = R.id.txtItemLabel;
      MaterialTextView txtItemLabel = ViewBindings.findChildViewById(rootView, id);
      if (txtItemLabel == null) {
        break missingId;
      }

      id = R.id.txtLogo;
      ImageView txtLogo = ViewBindings.findChildViewById(rootView, id);
      if (txtLogo == null) {
        break missingId;
      }

      id = R.id.txtPriceLabel;
      MaterialTextView txtPriceLabel = ViewBindings.findChildViewById(rootView, id);
      if (txtPriceLabel == null) {
        break missingId;
      }

      id = R.id.txtQtyLabel;
      MaterialTextView txtQtyLabel = ViewBindings.findChildViewById(rootView, id);
      if (txtQtyLabel == null) {
        break missingId;
      }

      id = R.id.txtTax;
      MaterialTextView txtTax = ViewBindings.findChildViewById(rootView, id);
      if (txtTax == null) {
        break missingId;
      }

      id = R.id.txtTotal;
      MaterialTextView txtTotal = ViewBindings.findChildViewById(rootView, id);
      if (txtTotal == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded. The cast requires the passed root to be a
      // ConstraintLayout; otherwise a ClassCastException is thrown instead of the missing-id
      // error.
      return new LayoutPaymentBinding((ConstraintLayout) rootView, appBar, center, header,
          imageSwitcher, layoutOrderAndTotal, layoutTotal, rvOrders, txtAmountLabel, txtChange,
          txtClientLogo, txtClientName, txtDiscount, txtItemLabel, txtLogo, txtPriceLabel,
          txtQtyLabel, txtTax, txtTotal);
    }
    // Turns the numeric id into its full resource name for the message. This runs only after a
    // lookup has failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
