/*
 * Adapts two parallel string lists to an ExpandableListView: each question row expands to a single
 * answer row, and both kinds of row come from one helper that reuses the recycled view and sets
 * its text1.
 */
package com.melvivik.ppe.ui.help

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.TextView

/**
 * Each question is a group whose only child is the answer at the same index.
 */
class HelpExpandableListAdapter(
    private val context: Context,
    private val titleList: ArrayList<String>,
    private val answerList: ArrayList<String>,
    root: View
) : BaseExpandableListAdapter() {

    override fun getGroupCount(): Int = titleList.size

    override fun getChildrenCount(groupPosition: Int): Int = 1

    override fun getGroup(groupPosition: Int): Any = titleList[groupPosition]

    /**
     * Indexed by group, so answerList needs at least as many entries as titleList, or expanding a
     * later question throws IndexOutOfBoundsException.
     */
    override fun getChild(groupPosition: Int, childPosition: Int): Any = answerList[groupPosition]

    override fun getGroupId(groupPosition: Int): Long = groupPosition.toLong()

    /**
     * Every child id is 0, since each group has only child position 0.
     */
    override fun getChildId(groupPosition: Int, childPosition: Int): Long = childPosition.toLong()

    override fun hasStableIds(): Boolean = false

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean = false

    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup): View {
        return row(android.R.layout.simple_expandable_list_item_1, titleList[groupPosition], convertView, parent)
    }

    override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup): View {
        return row(android.R.layout.simple_list_item_1, answerList[groupPosition], convertView, parent)
    }

    private fun row(layout: Int, text: String, convertView: View?, parent: ViewGroup): View {
        // A recycled view is reused as it is and only its text is replaced; both platform layouts
        // contain android.R.id.text1, which the next line relies on.
        val view = convertView ?: LayoutInflater.from(context).inflate(layout, parent, false)
        view.findViewById<TextView>(android.R.id.text1).text = text
        return view
    }
}
