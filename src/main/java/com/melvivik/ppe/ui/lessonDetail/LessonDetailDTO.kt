/*
 * Carries a lesson's title, description, lock flag, path, child items and optional image URL
 * between Android components as a Parcelable. The parcel constructor reads the fields in the same
 * order that writeToParcel writes them, and any change to one must be matched in the other. Of the
 * fields, only imageUrl may come back as null.
 */
package com.melvivik.ppe.ui.lessonDetail

import android.os.Parcel
import android.os.Parcelable

import com.melvivik.ppe.servercommunication.serieslist.model.Children

data class LessonDetailDTO(

    var title: String,
    var description: String,
    var lockedItem: Boolean,
    var oldPath: String,
    var children: List<Children>,
    var imageUrl: String?

): Parcelable

{

    // Parcelling part
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readByte() != 0.toByte(),
        parcel.readString()!!,
        parcel.createTypedArrayList(Children.CREATOR)!!,
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(description)
        // Parcel has no boolean writer here, so true becomes byte 1 and false byte 0; reading
        // treats any nonzero byte as true.
        parcel.writeByte((if (lockedItem) 1 else 0).toByte())
        parcel.writeString(oldPath)
        parcel.writeTypedList(children)
        parcel.writeString(imageUrl)
    }

    override fun describeContents(): Int {
        return 0
    }

    // Android looks up this CREATOR to rebuild instances, and newArray supplies arrays filled with
    // nulls.
    companion object CREATOR : Parcelable.Creator<LessonDetailDTO> {
        override fun createFromParcel(parcel: Parcel): LessonDetailDTO {
            return LessonDetailDTO(parcel)
        }

        override fun newArray(size: Int): Array<LessonDetailDTO?> {
            return arrayOfNulls(size)
        }
    }


}// end class
