/*
 * Looks up a product row's name, image and card views once, for reuse on each rebind.
 */
package com.melvivik.ppe

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

/**
 *
 * View holder for a product item
 *
 */

class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * A missing id or a view of another type fails these casts when the holder is built.
     */
    val productName: TextView =
        view.findViewById<View>(R.id.prod_name) as TextView
    val productImage: ImageView =
        view.findViewById<View>(R.id.prod_image) as ImageView
    val cardView: CardView = view.findViewById<View>(R.id.card_view) as CardView
}
