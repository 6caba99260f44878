package com.melvivik.ppe.ui.productsDetail

import androidx.lifecycle.ViewModel

/**
 *	Class Name         -       ProductsListDetailViewModel
 *	Description        -       ViewModel for the products list detail screen
 **/
class ProductsListDetailViewModel : ViewModel()
