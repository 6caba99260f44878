/*
 * Supplies spinner views for a list of countries, each labeled with its name followed by its phone
 * code. A view is inflated from the header binding only when no convertView is given, and a small
 * holder is stored in the root view's tag so a reused view skips the child lookups. Only the first
 * entry shows the arrow and the divider.
 */
package com.dratetia.auth.signinhelp.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import com.dratetia.auth.signinhelp.model.Country
import com.dratetia.auth.utils.hide
import com.dratetia.auth.utils.show
import com.dratetia.etext.databinding.AuthCountryHeaderBinding

class CountrySpinnerAdapter(
    internal  var context: Context,
    private val countryList: List<Country>
) :
    BaseAdapter() {

    /**
     * Reassigned on every getView call and used only within that call, so after a return it holds
     * the most recent row.
     */
    private lateinit var binding: AuthCountryHeaderBinding
    private val mInflater = LayoutInflater.from(context)

    override fun getCount(): Int = countryList.size
    /**
     * Returns null for every position, and getItemId returns 0 for every position, so positions
     * are the only handle on entries.
     */
    override fun getItem(position: Int): Any? = null

    override fun getItemId(position: Int) = 0L
    private class ViewHolder {
        lateinit var countryName: TextView
        lateinit var spinnerArrow: ImageView
        lateinit var spinnerDivider: View
    }

    override fun getView(postition: Int, convertView: View?, parent: ViewGroup?): View {
        val holder: ViewHolder
        if (convertView == null) {
            binding = AuthCountryHeaderBinding.inflate(mInflater)
            holder = ViewHolder()
            holder.countryName = binding.countryNameHeader
            holder.spinnerArrow = binding.spinnerImage
            holder.spinnerDivider = binding.spinnerDivider

            binding.root.tag = holder
        } else {
            // Reusing a view depends on its tag holding the ViewHolder stored when it was
            // inflated.
            binding = AuthCountryHeaderBinding.bind(convertView)
            holder = binding.root.tag as ViewHolder
        }

        holder.countryName.text = countryList[postition].countryName+" "+countryList[postition].phoneCode

        // Both branches set the arrow and divider explicitly, so a view reused from row 0 for
        // another row has them hidden, and the reverse.
        if(postition != 0){
            holder.spinnerArrow.hide()
            holder.spinnerDivider.hide()
        }else{
            holder.spinnerArrow.show()
            holder.spinnerDivider.show()
        }
        return binding.root
    }
}
