/*
 * Shows the help screen as an expandable list of questions and answers built from string
 * resources. onCreateView inflates the layout and builds two parallel lists, where index i of the
 * answers belongs to index i of the questions. It hands both lists to HelpExpandableListAdapter,
 * and an expand listener collapses the previously opened group. onResume reports the screen to
 * analytics.
 */
package com.melvivik.ppe.ui.help

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ExpandableListAdapter
import android.widget.ExpandableListView

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders

import com.melvivik.ppe.BuildConfig
import com.melvivik.ppe.R
import com.melvivik.ppe.providers.AnalyticsProvider

class HelpFragment : Fragment(){

    private lateinit var helpViewModel: HelpViewModel

    internal var adapter: ExpandableListAdapter? = null
    internal var titleList: List<String>? = null
    internal var answerlist: List<String>? = null

    internal var expandableListView: ExpandableListView? = null
    /**
     * Holds the most recently expanded group; -1 means no group has been expanded since the view
     * was created.
     */
    internal var lastExpandedPosition = -1

    /**
     * Returns the questions in display order.
     */
    fun getData(): ArrayList<String>? {
        val que = ArrayList<String>()

        que.add(resources.getString(R.string.help_question_one))
        que.add(resources.getString(R.string.help_question_two))
        que.add(resources.getString(R.string.help_question_three))
        que.add(resources.getString(R.string.help_question_four))

        return que

    }

    /**
     * Must keep the same order and length as getData, because the adapter pairs the two lists by
     * position; the fourth answer is filled in with the app's version name.
     */
    fun getAnsdata(): ArrayList<String>? {
        val ans = ArrayList<String>()
        ans.add(resources.getString(R.string.help_ans_one))
        ans.add(resources.getString(R.string.help_ans_two))
        ans.add(resources.getString(R.string.help_ans_three))
        ans.add(String.format(resources.getString(R.string.help_ans_four, BuildConfig.VERSION_NAME)))
        return ans
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?): View? {
        helpViewModel = ViewModelProviders.of(this).get(HelpViewModel::class.java)

        val root = inflater.inflate(R.layout.fragment_help, container, false)

        expandableListView = root.findViewById<View>(R.id.expandableListView) as ExpandableListView?

        if (expandableListView != null) {
            val questions = getData()
            val answers = getAnsdata()

            // Copies the lists into fields that the fragment holds, then casts them back to
            // ArrayList for the adapter's constructor.
            titleList = ArrayList(questions)
            answerlist = ArrayList(answers)

            adapter = HelpExpandableListAdapter(requireContext(), titleList as ArrayList<String>, answerlist as ArrayList<String>, root)
            expandableListView!!.setAdapter(adapter)

            // Keep only one group expanded at a time
            expandableListView!!.setOnGroupExpandListener { groupPosition ->
                if (lastExpandedPosition != -1
                    && groupPosition != lastExpandedPosition
                ) {
                    // Example: with group 0 open, expanding group 2 collapses group 0 and records
                    // 2; expanding the already recorded group skips the collapse.
                    expandableListView!!.collapseGroup(lastExpandedPosition)
                }
                lastExpandedPosition = groupPosition
            }

            expandableListView!!.setOnGroupCollapseListener { groupPosition ->
                expandableListView!!.isGroupExpanded(groupPosition)
            }

            expandableListView!!.setOnChildClickListener { parent, v, groupPosition, childPosition, id ->
                false
            }
        }

        return root
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume, so returning to this fragment reports the screen view again.
        AnalyticsProvider.sendCommonScreenView("HelpHelp")
    }

}//end fragment class
