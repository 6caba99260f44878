/*
 * Shows a paged help screen: a ViewPager filled by ScanHelpAdapter, a CircleIndicator bound to
 * that pager, a next button and a close icon. The button's click action is set once at creation,
 * then replaced by the page-change listener whenever a page is selected, so its label and
 * behaviour follow the current page. The button on page index 2, or the close icon, finishes the
 * activity.
 */
package com.melvivik.ppe.ui

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import com.melvivik.ppe.R
import com.melvivik.ppe.adapters.ScanHelpAdapter
import me.relex.circleindicator.CircleIndicator

class ScanHelp : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.code_help_fragment)

        val viewPager = findViewById<ViewPager>(R.id.pager)
        viewPager.adapter = ScanHelpAdapter(this, findViewById(R.id.nextButton))

        val button: Button = findViewById(R.id.nextButton)
        val closeScanHelp = findViewById<View>(R.id.scan_help_close) as ImageView
        val indicator = findViewById<View>(R.id.indicator) as CircleIndicator
        indicator.setViewPager(findViewById(R.id.pager))

        // This value is read once, before any paging, and is never updated by the listener below;
        // the first click handler compares against this captured value.
        val i = viewPager.currentItem + 1;
        Log.e("current position",""+i)


        if (viewPager != null) {
            viewPager!!.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                }

                override fun onPageSelected(position: Int) {
                    Log.e("page selected",""+position)
                    // Positions are zero-based, so 2 is the third page; there the button finishes
                    // the screen instead of advancing.
                    if (position == 2) {
                        button.setText(R.string.lets_go_no_exclamation)
                        button.contentDescription = getString(R.string.lets_go_no_exclamation)
                        button.setOnClickListener{
                            this@ScanHelp.finish()
                        }
                    } else {
                        button.setText(R.string.next)
                        button.contentDescription = getString(R.string.next)
                        button.setOnClickListener {
                            viewPager.currentItem = viewPager.currentItem+1
                        }
                    }
                }

                override fun onPageScrollStateChanged(state: Int) {

                }
            })

        }


        // This handler only applies until the first onPageSelected call, which replaces it because
        // a view keeps just one click listener.
        button.setOnClickListener {
            Log.e("current position",""+i);
            if(i == 3)
            {
                this@ScanHelp.finish()
            }
            else
            {
                viewPager.currentItem = viewPager.currentItem+1
            }
        }


        // The close icon ends the screen from any page.
        closeScanHelp.setOnClickListener {
            this@ScanHelp.finish()
        }
    }

    override fun onBackPressed() {
        // Back navigation is disabled on this screen
    }
}
