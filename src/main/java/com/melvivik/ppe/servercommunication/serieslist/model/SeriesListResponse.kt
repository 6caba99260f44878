/*
 * Gson fills the three exposed fields from JSON, and the Parcelable methods copy the same fields
 * so the tree can travel in a Bundle or Intent; each child is parcelled through Children.CREATOR.
 */
package com.melvivik.ppe.servercommunication.serieslist.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Root node of a level's content tree; its children are the units.
 */
class SeriesListResponse() : Parcelable {

    @SerializedName("id")
    @Expose
    var id: String? = null

    @SerializedName("name")
    @Expose
    var name: Name? = null

    @SerializedName("children")
    @Expose
    var children: MutableList<Children>? = null

    /**
     * Reads id, name and children in the same order writeToParcel writes them; changing one order
     * without the other misreads the parcel.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readString()
        name = parcel.readParcelable(Name::class.java.classLoader)
        children = parcel.createTypedArrayList(Children.CREATOR)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeParcelable(name, flags)
        // A null children list is written as null and read back as null.
        parcel.writeTypedList(children)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SeriesListResponse> {
        override fun createFromParcel(parcel: Parcel): SeriesListResponse {
            return SeriesListResponse(parcel)
        }

        override fun newArray(size: Int): Array<SeriesListResponse?> {
            return arrayOfNulls(size)
        }
    }
}
