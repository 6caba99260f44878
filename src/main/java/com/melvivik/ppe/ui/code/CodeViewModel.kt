/*
 * Empty view model obtained by CodeFragment; it holds no state or logic.
 */
package com.melvivik.ppe.ui.code

import androidx.lifecycle.ViewModel

class CodeViewModel : ViewModel() {

}
