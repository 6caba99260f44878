/*
 * Sets up bottom navigation so that each tab owns a NavHostFragment tagged by its index, and only
 * the selected one is attached. The selection listener switches tabs through a single back stack
 * entry named after the first tab's tag, the reselection listener resets a tab to its start, and a
 * back stack listener moves the selection to the first tab once that entry is popped. The
 * listeners share graphIdToTagMap, selectedItemTag and isOnFirstFragment, and the returned
 * LiveData follows the selected tab's NavController.
 */
package com.melvivik.ppe.utility

import android.content.Intent
import android.util.SparseArray
import androidx.core.util.forEach
import androidx.core.util.set
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import com.google.android.material.bottomnavigation.BottomNavigationView

/**
 * One NavHostFragment per graph, each keeping its own back stack; the menu item ids must equal the
 * graph ids. Returns the NavController of the selected tab.
 */
fun BottomNavigationView.setupWithNavController(
    navGraphIds: List<Int>,
    fragmentManager: FragmentManager,
    containerId: Int,
    intent: Intent
): LiveData<NavController> {

    // Maps a graph id to its fragment tag; the listeners look fragments up through it by menu item
    // id.
    val graphIdToTagMap = SparseArray<String>()
    val selectedNavController = MutableLiveData<NavController>()
    var firstFragmentGraphId = 0

    navGraphIds.forEachIndexed { index, navGraphId ->
        val fragmentTag = "bottomNavigation#$index"
        val navHostFragment = obtainNavHostFragment(fragmentManager, fragmentTag, navGraphId, containerId)
        val graphId = navHostFragment.navController.graph.id
        if (index == 0) {
            firstFragmentGraphId = graphId
        }
        graphIdToTagMap[graphId] = fragmentTag

        // Only the host of the currently selected item stays attached, and it becomes the primary
        // navigation fragment only when it is the first tab.
        if (this.selectedItemId == graphId) {
            selectedNavController.value = navHostFragment.navController
            fragmentManager.beginTransaction()
                .attach(navHostFragment)
                .apply { if (index == 0) setPrimaryNavigationFragment(navHostFragment) }
                .commitNow()
        } else {
            fragmentManager.beginTransaction().detach(navHostFragment).commitNow()
        }
    }

    var selectedItemTag = graphIdToTagMap[this.selectedItemId]
    val firstFragmentTag = graphIdToTagMap[firstFragmentGraphId]
    var isOnFirstFragment = selectedItemTag == firstFragmentTag

    setOnNavigationItemSelectedListener { item ->
        if (fragmentManager.isStateSaved) {
            false
        } else {
            val newlySelectedItemTag = graphIdToTagMap[item.itemId]
            if (selectedItemTag != newlySelectedItemTag) {
                // The first tab stays at the bottom of the back stack; any other tab goes on top of it.
                fragmentManager.popBackStack(firstFragmentTag, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                val selectedFragment = fragmentManager.findFragmentByTag(newlySelectedItemTag) as NavHostFragment
                // Selecting the first tab needs no transaction: popping the entry reverses the
                // earlier one, which reattaches the first tab and detaches the other.
                if (firstFragmentTag != newlySelectedItemTag) {
                    fragmentManager.beginTransaction()
                        .attach(selectedFragment)
                        .setPrimaryNavigationFragment(selectedFragment)
                        .apply {
                            graphIdToTagMap.forEach { _, fragmentTagIter ->
                                if (fragmentTagIter != newlySelectedItemTag) {
                                    detach(fragmentManager.findFragmentByTag(firstFragmentTag)!!)
                                }
                            }
                        }
                        .addToBackStack(firstFragmentTag)
                        .setReorderingAllowed(true)
                        .commit()
                }
                selectedItemTag = newlySelectedItemTag
                isOnFirstFragment = selectedItemTag == firstFragmentTag
                selectedNavController.value = selectedFragment.navController
                true
            } else {
                false
            }
        }
    }

    // Reselecting a tab pops its back stack to the start destination.
    setOnNavigationItemReselectedListener { item ->
        val selectedFragment = fragmentManager.findFragmentByTag(graphIdToTagMap[item.itemId]) as NavHostFragment
        val navController = selectedFragment.navController
        // false keeps the start destination itself on the stack.
        navController.popBackStack(navController.graph.startDestination, false)
    }

    // A deep link in the intent selects the tab whose graph handles it.
    navGraphIds.forEachIndexed { index, navGraphId ->
        val navHostFragment = obtainNavHostFragment(fragmentManager, "bottomNavigation#$index", navGraphId, containerId)
        // Setting selectedItemId runs the selection listener, which switches to that tab.
        if (navHostFragment.navController.handleDeepLink(intent) &&
            selectedItemId != navHostFragment.navController.graph.id) {
            this.selectedItemId = navHostFragment.navController.graph.id
        }
    }

    // Back from another tab's start returns to the first tab.
    fragmentManager.addOnBackStackChangedListener {
        // Example: on tab 2 the stack holds one entry named bottomNavigation#0; back pops it, no
        // entry with that name remains, and the first tab is selected again.
        if (!isOnFirstFragment && (0 until fragmentManager.backStackEntryCount).none {
                fragmentManager.getBackStackEntryAt(it).name == firstFragmentTag }) {
            this.selectedItemId = firstFragmentGraphId
        }
        selectedNavController.value?.let { controller ->
            if (controller.currentDestination == null) {
                controller.navigate(controller.graph.id)
            }
        }
    }
    return selectedNavController
}

private fun obtainNavHostFragment(
    fragmentManager: FragmentManager,
    fragmentTag: String,
    navGraphId: Int,
    containerId: Int
): NavHostFragment {
    // Reuses a fragment already registered under this tag, as after activity recreation, keeping
    // its back stack; commitNow makes a new one findable at once.
    val existingFragment = fragmentManager.findFragmentByTag(fragmentTag) as NavHostFragment?
    existingFragment?.let { return it }

    val navHostFragment = NavHostFragment.create(navGraphId)
    fragmentManager.beginTransaction()
        .add(containerId, navHostFragment, fragmentTag)
        .commitNow()
    return navHostFragment
}
