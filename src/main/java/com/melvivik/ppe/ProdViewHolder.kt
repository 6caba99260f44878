/*
 * Holds a product card's description, image, name and CardView, looked up once per item view so
 * binding code can reuse them without repeated findViewById calls.
 */
package com.melvivik.ppe

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

class ProdViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val prodDesc: TextView = view.findViewById(R.id.level_id)
    val prodImage: ImageView = view.findViewById(R.id.tvName)
    val prodName: TextView = view.findViewById(R.id.prod_name)
    val cardview: CardView = view.findViewById(R.id.cards)

}
