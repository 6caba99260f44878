/*
 * Shows transcript lines as HTML in a list and inflates a fresh row on every call instead of
 * reusing the given view. The first entry of transPosition picks the highlighted row.
 */
package com.melvivik.ppe.adapters

import android.app.Activity
import android.os.Build
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import com.melvivik.ppe.R

class TranscriptAdapter(private val context: Activity, private val text: ArrayList<String>, private val transPosition: ArrayList<String>) : ArrayAdapter<String>(context,R.layout.transcript_item,text){

    override fun getView(position: Int, view: View?, parent: ViewGroup): View {
        val inflater: LayoutInflater = LayoutInflater.from(context)
        val rowView = inflater.inflate(R.layout.transcript_item, null,true)

        val transcriptText = rowView.findViewById(R.id.transcript_text_view) as TextView


        // The value "yes" turns highlighting off, and any other value is compared with the row
        // index as text, so "3" highlights the fourth row.
        if (transPosition[0] != "yes") {
            if (position.toString() == transPosition[0]) {
                transcriptText.setBackgroundColor(context.resources.getColor(R.color.blue_text_color))
                transcriptText.setTextColor(context.resources.getColor(R.color.colorAccent))
            }
        }

        // The flag-taking fromHtml exists only from API 24, so older devices use the one-argument
        // form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            transcriptText!!.text = Html.fromHtml(text[position], Html.FROM_HTML_MODE_COMPACT)
        }
        else{
            transcriptText!!.text = Html.fromHtml(text[position])
        }
        return rowView

    }

}
