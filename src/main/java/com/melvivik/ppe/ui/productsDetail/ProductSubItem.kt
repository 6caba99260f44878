package com.melvivik.ppe.ui.productsDetail

/**
 *	Class Name         -       ProductSubItem
 *	Description        -       Class  to hold Product's sub item info
 **/
data class ProductSubItem(
    var subItemTitle: String,
    var subItemDesc: String,
    var lockedItem: Boolean
)
