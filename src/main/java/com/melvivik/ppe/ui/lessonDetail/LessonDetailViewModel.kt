/*
 * Lesson detail ViewModel with no state or methods.
 */
package com.melvivik.ppe.ui.lessonDetail

import androidx.lifecycle.ViewModel

class LessonDetailViewModel : ViewModel() {

}
