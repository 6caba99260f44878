/*
 * One series row: its name, icon and ordered levels for the list.
 */
package com.melvivik.ppe.ui.products

data class ProductsListItem(
    var prodListName: String,
    var prodListImage: String,
    var levelItem: List<ProductsLevelItem>
)
