/*
 * Holds the value object of a Children node, made of a Features object, a Cover object and three
 * strings, filled by Gson and passed on as a Parcelable. The nested Features and Cover go through
 * writeParcelable and readParcelable, which store the class name so the matching CREATOR rebuilds
 * them, and a null object comes back as null. The parcel constructor reads in the order
 * writeToParcel writes, so both must change together.
 */
package com.melvivik.ppe.servercommunication.serieslist.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Value() : Parcelable {

    @SerializedName("features")
    @Expose
    var features: Features? = null

    @SerializedName("version")
    @Expose
    var version: String? = null

    @SerializedName("series_prefix")
    @Expose
    var series_prefix: String? = null

    @SerializedName("cover")
    @Expose
    var cover: Cover? = null

    @SerializedName("learningObject")
    @Expose
    var learningObject: String? = null

    constructor(parcel: Parcel) : this() {
        features = parcel.readParcelable(Features::class.java.classLoader)
        version = parcel.readString()
        series_prefix = parcel.readString()
        cover = parcel.readParcelable(Cover::class.java.classLoader)
        learningObject = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(features, flags)
        parcel.writeString(version)
        parcel.writeString(series_prefix)
        parcel.writeParcelable(cover, flags)
        parcel.writeString(learningObject)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Value> {
        override fun createFromParcel(parcel: Parcel): Value {
            return Value(parcel)
        }

        override fun newArray(size: Int): Array<Value?> {
            return arrayOfNulls(size)
        }
    }
}
