/*
 * Supplies one row per string in rolesList to an AdapterView, setting each row's roleName text.
 * getView binds a recycled row and reads its ViewHolder from the row's tag, or inflates a new row
 * and tags it with a fresh holder. Positions index rolesList directly.
 */
package com.dratetia.auth.createaccount.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.dratetia.etext.databinding.RoleListBinding

class RoleAdapter(val context: Context, private val rolesList: Array<String>) : BaseAdapter() {
    private lateinit var binding: RoleListBinding
    private val mInflater: LayoutInflater = LayoutInflater.from(context)

    override fun getView(postition: Int, convertView: View?, parent: ViewGroup?): View {
        val holder: ViewHolder
        if (convertView == null) {
            binding = RoleListBinding.inflate(mInflater, parent, false)
            holder = ViewHolder()
            holder.roleName = binding.roleName
            binding.root.tag = holder
        } else {
            binding = RoleListBinding.bind(convertView)
            holder = binding.root.tag as ViewHolder
        }
        holder.roleName.text = rolesList[postition]
        return binding.root
    }

    /**
     * Always null, and getItemId is always 0, so a chosen role must be read from rolesList by
     * position.
     */
    override fun getItem(postition: Int): Any? {
        return null
    }

    override fun getItemId(position: Int): Long {
        return 0
    }

    override fun getCount(): Int {
        return rolesList.size
    }

    private inner class ViewHolder {
        lateinit var roleName: TextView
    }
}
