/*
 * Exposes a fixed help-tab label as read-only LiveData and keeps the mutable source private.
 */
package com.melvivik.ppe.ui.help

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class HelpViewModel : ViewModel() {

    private val _text = MutableLiveData<String>().apply {
        value = "This is Help Tab"
    }
    val text: LiveData<String> = _text

}//end view model class
