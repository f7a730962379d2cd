/*
 * Binds a list of OrderItem values to rows inflated from item_order_row, filling the name,
 * quantity, price and amount text and a background colour. The presentation assigns rows inside
 * its main-thread posts, and each assignment redraws the whole list.
 */
package com.lordarex.moneris_payment.ui

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.lordarex.moneris_payment.R
import com.lordarex.moneris_payment.model.OrderItem

/** The order rows of rvOrders, each row on its orderRowColor when that is a colour. */
class OrderAdapter : RecyclerView.Adapter<OrderAdapter.RowHolder>() {
    var rows: List<OrderItem> = emptyList()
        set(value) {
            field = value
            // The new list is not compared with the old one, so every row is rebound.
            notifyDataSetChanged()
        }

    class RowHolder(view: View) : RecyclerView.ViewHolder(view) {
        val itemName: TextView = ViewCompat.requireViewById(view, R.id.txtItemName)
        val quantity: TextView = ViewCompat.requireViewById(view, R.id.txtQuantity)
        val price: TextView = ViewCompat.requireViewById(view, R.id.txtPrice)
        val amount: TextView = ViewCompat.requireViewById(view, R.id.txtAmount)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        RowHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_order_row, parent, false))

    override fun onBindViewHolder(holder: RowHolder, position: Int) {
        val row = rows[position]
        holder.itemName.text = row.itemName.orEmpty()
        // Whole quantities print without a fraction, so 2.0 shows as 2 and 1.5 as 1.5; prices and
        // amounts always show two decimals.
        holder.quantity.text = formatNumber(row.quantity)
        holder.price.text = formatMoney(row.price)
        holder.amount.text = formatMoney(row.amount)
        // Any value parseColor rejects becomes transparent; setting a colour on every bind stops a
        // recycled view from keeping the previous row's background.
        val color = runCatching { Color.parseColor(row.orderRowColor) }.getOrDefault(Color.TRANSPARENT)
        holder.itemView.setBackgroundColor(color)
    }

    override fun getItemCount() = rows.size
}
