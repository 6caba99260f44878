/*
 * Holds the cover object of a series value, parsed from JSON by Gson and passed between components
 * as a Parcelable. Only student is written to and read from the parcel, so a copy rebuilt from a
 * parcel has teacher set to null.
 */
package com.melvivik.ppe.servercommunication.serieslist.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Cover() : Parcelable {

    @SerializedName("teacher")
    @Expose
    var teacher: Any? = null

    @SerializedName("student")
    @Expose
    var student: String? = null

    constructor(parcel: Parcel) : this() {
        student = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(student)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Cover> {
        override fun createFromParcel(parcel: Parcel): Cover {
            return Cover(parcel)
        }

        override fun newArray(size: Int): Array<Cover?> {
            return arrayOfNulls(size)
        }
    }
}
