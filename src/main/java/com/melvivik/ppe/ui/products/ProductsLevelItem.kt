/*
 * Carries one level of a product series in a form that can be passed through a Bundle.
 * writeToParcel writes the seven strings in field order, and the Parcel constructor reads them
 * back in that same order, so adding or moving a field means changing both together.
 */
package com.melvivik.ppe.ui.products

import android.os.Parcel
import android.os.Parcelable

data class ProductsLevelItem(
    var levelId: String,
    var levelDesc: String,
    var levelIcon: String,
    var levelName: String,
    var contentId: String,
    var version: String,
    var trackerName: String

) : Parcelable {
    /**
     * Each readString!! throws on a null slot; writeToParcel never writes one because every field
     * is non-null.
     */
    constructor(source: Parcel) : this(
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readString()!!
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(levelId)
        writeString(levelDesc)
        writeString(levelIcon)
        writeString(levelName)
        writeString(contentId)
        writeString(version)
        writeString(trackerName)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ProductsLevelItem> =
            object : Parcelable.Creator<ProductsLevelItem> {
                override fun createFromParcel(source: Parcel): ProductsLevelItem = ProductsLevelItem(source)
                override fun newArray(size: Int): Array<ProductsLevelItem?> = arrayOfNulls(size)
            }
    }
}
