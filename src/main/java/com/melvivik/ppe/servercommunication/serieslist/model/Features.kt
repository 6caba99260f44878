/*
 * Holds the features object of a series value, with lessonView as its one JSON field. Parcelling
 * writes and reads just that string, so the Parcel constructor and writeToParcel must stay matched
 * if fields are added.
 */
package com.melvivik.ppe.servercommunication.serieslist.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Features() : Parcelable {

    @SerializedName("lessonView")
    @Expose
    var lessonView: String? = null

    constructor(parcel: Parcel) : this() {
        lessonView = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(lessonView)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Features> {
        override fun createFromParcel(parcel: Parcel): Features {
            return Features(parcel)
        }

        override fun newArray(size: Int): Array<Features?> {
            return arrayOfNulls(size)
        }
    }
}
