/*
 * Holds the fixed label "This is Products Tab" as read-only LiveData for the products screen.
 */
package com.melvivik.ppe.ui.products

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class ProductsViewModel : ViewModel() {

    private val _text = MutableLiveData<String>().apply {
        value = "This is Products Tab"
    }
    val text: LiveData<String> = _text
}
