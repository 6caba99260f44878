/*
 * Shows a vertical list of product level items passed in the fragment's arguments, and keeps one
 * inflated view for reuse when the view is requested again. Each time the view is requested it
 * first clears the scan screen's unlocked flag and reads the "access" preference store; if that
 * names the products page and this fragment is the current destination, it navigates onward with a
 * fixed title. The title taken from the arguments is reported as a screen view each time the
 * fragment resumes.
 */
package com.melvivik.ppe

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.Navigation
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melvivik.ppe.providers.AnalyticsProvider
import com.melvivik.ppe.ui.products.ProductsLevelItem
import com.melvivik.ppe.utility.UiUtil

class ProductList: Fragment() {
    lateinit var preferences: SharedPreferences
    var rootView: View? = null
    val products: ArrayList<String> = ArrayList<String>()
    /**
     * Set from the arguments when the view is first built and kept with the fragment instance, so
     * onResume reports it again when the cached view is reused.
     */
    var prodTitle: String = ""

    @SuppressLint("CommitPrefEdits")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Reset on every view request, before the possible navigation below.
        ScanActivity.isLevelsUnlocked = false

        var sharedpreferences = requireContext().getSharedPreferences("access", Context.MODE_PRIVATE)
        val nav: NavController? = container?.let { Navigation.findNavController(it) }
        var editor = sharedpreferences.edit()

        // The "nothing" default means a missing key never matches "productsPage", so no redirect
        // happens.
        val whichPage = sharedpreferences.getString("Products", "nothing")
        val isActivity = sharedpreferences.getBoolean("activity", false)

        // Redirect to the products screen when the stored page flag asks for it
        if (whichPage == "productsPage") {
            val extras = Bundle()
            if (nav!!.currentDestination?.id == R.id.product_list) {
                extras.putString("prodTitle", "Products")
                nav.navigate(R.id.action_product_list_to_products, extras)
            }
        }

        // Only the first call builds the list; later calls skip this block and return the same
        // cached view and adapter.
        if(rootView == null) {
            preferences= PreferenceManager.getDefaultSharedPreferences(context)
            UiUtil.dismissLoadingDialog()
            rootView = inflater.inflate(R.layout.recycler_view_series, container, false)
            val recyclerView: RecyclerView = rootView!!.findViewById(R.id.recycler_view)
            recyclerView.layoutManager = LinearLayoutManager(this.activity, LinearLayoutManager.VERTICAL, false)
            // Throws if the "addlevel" argument is missing, so callers must always pass it.
            val prodsList = arguments?.getParcelableArrayList<ProductsLevelItem>("addlevel")!!
            prodTitle = arguments?.getString("prodTitle")!!
            val adapter = ProductListAdapter(prodsList, prodTitle, container!!.context)
            recyclerView.adapter = adapter
        }
        return rootView
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        AnalyticsProvider.sendSeriesListScreenView("ProductsList", prodTitle)
    }
}
