/*
 * Supplies one row per Country to an AdapterView, showing only the countryName. getView reuses a
 * recycled row when one is passed in, taking the ViewHolder stored in its tag. Otherwise it
 * inflates a new row and tags it with a fresh holder. The binding field is overwritten on each
 * call and only refers to the row being returned.
 */
package com.dratetia.auth.createaccount.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.dratetia.auth.createaccount.model.Country
import com.dratetia.etext.databinding.CountryListItemBinding
import java.util.ArrayList

class CountryAdapter(val context: Context, private val countryList: ArrayList<Country>) :
    BaseAdapter() {

    private lateinit var binding: CountryListItemBinding
    private val mInflater: LayoutInflater = LayoutInflater.from(context)

    override fun getView(postition: Int, convertView: View?, parent: ViewGroup?): View {
        val holder: ViewHolder
        if (convertView == null) {
            binding = CountryListItemBinding.inflate(mInflater, parent, false)
            holder = ViewHolder()
            holder.countryName = binding.countryName
            binding.root.tag = holder
        } else {
            binding = CountryListItemBinding.bind(convertView)
            holder = binding.root.tag as ViewHolder
        }
        // Position indexes countryList directly, so any position at or beyond getCount throws.
        holder.countryName.text = countryList[postition].countryName

        return binding.root
    }

    /**
     * getItem returns null and getItemId returns 0 for every position, so a selected Country can
     * only be found by looking up countryList by position.
     */
    override fun getItem(postition: Int): Any? {
        return null
    }

    override fun getItemId(position: Int): Long {
        return 0
    }

    override fun getCount(): Int {
        return countryList.size
    }

    private inner class ViewHolder {
        lateinit var countryName: TextView
    }
}
