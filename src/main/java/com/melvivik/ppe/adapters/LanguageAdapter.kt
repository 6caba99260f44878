/*
 * Backs a list of languages in which each row is a map whose "lang" entry is shown in a recycled
 * row view, and filter narrows the visible rows by case-insensitive substring. The adapter edits
 * the list it was given directly, so filtering changes the caller's list too. The full set lives
 * in a copy taken when the adapter is built, and each filter call rebuilds the live list from that
 * copy before refreshing the view.
 */
package com.melvivik.ppe.adapters

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import com.melvivik.ppe.R

import java.util.HashMap
import java.util.Locale

class LanguageAdapter(var context: Context, var arrayList: ArrayList<HashMap<String, String>>) : BaseAdapter() {
    override fun getCount(): Int {
        return arrayList.size
    }

    override fun getItem(position: Int): Any {
        return arrayList.get(position)
    }

    override fun getItemId(position: Int): Long {
        return 0
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {


        var convertView = convertView

        val mHolder: ViewHolder

        // A row is inflated only when there is no view to reuse, and its views are stored in the
        // tag so recycled rows skip the lookups. The context must be an Activity.
        if (convertView == null) {

            // LayoutInflater class is used to create a new item in the ListView
            val mInflater = (context as Activity).layoutInflater

            // set layout file for create ListView item
            convertView = mInflater.inflate(R.layout.lang_row, parent, false)
            mHolder = ViewHolder()
            mHolder.lang = convertView!!.findViewById(R.id.lang_id) as TextView
            mHolder.tick = convertView!!.findViewById(R.id.tick_img) as ImageButton

            convertView.tag = mHolder
        } else {

            mHolder = convertView.tag as ViewHolder
        }
        val obj = arrayList.get(position)
        mHolder.lang!!.setText(obj["lang"])

        return convertView!!
    }

    class ViewHolder {
        var lang: TextView? = null
        var tick: ImageView? = null
    }

    private var selectedIndex:Int = 0

    // Unfiltered copy of the list, used as the source when filtering
    var tempNameVersionList: ArrayList<HashMap<String, String>> = ArrayList(this.arrayList)


    /**
     * Keeps the rows whose lowercased "lang" value contains the lowercased query, so "en" keeps
     * both "English" and "French". An empty query restores every row, while a null query or a row
     * without "lang" throws.
     */
    fun filter(charText: String?) {
        var charText = charText

        charText = charText!!.toLowerCase(Locale.getDefault())
        arrayList!!.clear()
        if (charText.length == 0) {
            arrayList!!.addAll(tempNameVersionList!!)
        } else {
            for (i in 0 until tempNameVersionList!!.size) {
                if (tempNameVersionList!![i].get("lang")!!.toLowerCase(Locale.getDefault())
                        .contains(charText)
                ) {
                    arrayList!!.add(tempNameVersionList!![i])
                }
            }
        }
        notifyDataSetChanged()
    }


}
