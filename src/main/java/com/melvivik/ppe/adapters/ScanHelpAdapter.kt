/*
 * Pager adapter that builds each help page from the layout resource of one Model constant; the
 * pager adds pages and removes them as the user moves between them.
 */
package com.melvivik.ppe.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.viewpager.widget.PagerAdapter
import com.melvivik.ppe.ui.Model

/**
 * One help page per Model constant, in declaration order. The Next button is driven by ScanHelp.
 */
class ScanHelpAdapter(private val context: Context, nextButton: Button) : PagerAdapter() {

    override fun instantiateItem(collection: ViewGroup, position: Int): Any {
        // Position indexes Model.values(), so position 0 is the first declared constant;
        // attachToRoot is false because the next line adds the view.
        val layout = LayoutInflater.from(context).inflate(Model.values()[position].layoutResId, collection, false)
        collection.addView(layout)
        return layout
    }

    override fun destroyItem(collection: ViewGroup, position: Int, view: Any) {
        collection.removeView(view as View)
    }

    override fun getCount(): Int {
        return Model.values().size
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view === `object`
    }
}
