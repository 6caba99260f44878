/*
 * Wraps a lesson-stage text under the en_EN key for Gson and parcels it as one string. Its parcel
 * constructor and writeToParcel mirror each other around that string, and describeContents returns
 * 0 because no file descriptors are carried.
 */
package com.melvivik.ppe.servercommunication.serieslist.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class LessonStage() : Parcelable {

    @SerializedName("en_EN")
    @Expose
    var en_EN: String? = null

    constructor(parcel: Parcel) : this() {
        en_EN = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(en_EN)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<LessonStage> {
        override fun createFromParcel(parcel: Parcel): LessonStage {
            return LessonStage(parcel)
        }

        override fun newArray(size: Int): Array<LessonStage?> {
            return arrayOfNulls(size)
        }
    }
}
