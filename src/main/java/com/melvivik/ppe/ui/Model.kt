/*
 * Maps three variants to the layout resource each one inflates.
 */
package com.melvivik.ppe.ui

import com.melvivik.ppe.R

enum class Model(val layoutResId: Int) {
    RED(R.layout.code_help_one),
    BLUE(R.layout.code_help_sec),
    GREEN(R.layout.code_help_three)
}
