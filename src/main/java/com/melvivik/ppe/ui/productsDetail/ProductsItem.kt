package com.melvivik.ppe.ui.productsDetail

/**
 *	Class Name         -       ProductsItem
 *	Description        -       Class  to hold Product item info
 **/
class ProductsItem(
    var itemTitle: String,
    var subItemList: List<ProductSubItem>,
    var itemType: Int,
    var locked: Boolean,
    var isExpanded: Boolean
)
