/*
 * Room row for one activity's result in the scores table, keyed by an activityId the caller
 * supplies, with nullable question, duration and answer counts.
 */
package com.melvivik.ppe.database

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "scores")
class ScoresEntity {
    @PrimaryKey(autoGenerate = false)
    var activityId: String = ""
    var totalQuestions:Int? = null
    var duration:Double?=null
    var correctAnswer:Int?=null
}
