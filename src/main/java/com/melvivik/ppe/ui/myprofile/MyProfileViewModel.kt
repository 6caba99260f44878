/*
 * Holds the fixed label "This is MyProfile Tab" as LiveData that a view can observe but not
 * change.
 */
package com.melvivik.ppe.ui.myprofile

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class MyProfileViewModel : ViewModel() {

    private val _text = MutableLiveData<String>().apply {
        value = "This is MyProfile Tab"
    }
    val text: LiveData<String> = _text
}
