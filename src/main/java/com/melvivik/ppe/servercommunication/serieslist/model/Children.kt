/*
 * Holds one node of a tree parsed from JSON by Gson, where each node can nest further nodes in
 * children, and can be passed between Android components as a Parcelable. The annotated fields map
 * to JSON keys, and the unannotated fields below them hold client-side state such as lock,
 * expansion, download progress and scores. The parcel constructor must read fields in exactly the
 * order writeToParcel writes them, and it rebuilds nested children recursively through CREATOR.
 */
package com.melvivik.ppe.servercommunication.serieslist.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Children() : Parcelable {

    @SerializedName("uid")
    @Expose
    var uid: String? = null

    @SerializedName("children")
    @Expose
    var children: MutableList<Children>? = null

    @SerializedName("name")
    @Expose
    var name: Name? = null

    @SerializedName("description")
    @Expose
    var description: Description? = null

    @SerializedName("id")
    @Expose
    var id: String? = null

    @SerializedName("type")
    @Expose
    var type: String? = null

    @SerializedName("version")
    @Expose
    var version: String? = null

    @SerializedName("value")
    @Expose
    var value: Value? = null
    var locked: Boolean = false
    var isExpanded: Boolean = false
    var isDownloading: Boolean = false
    var isDownloaded: Boolean = false
    var activityId:String? = null
    var correct:Int? = null
    var total:Int? = null
    var duration:Double? = null

    var downloadProgressTrack:Double = 0.0

    var actualSizeOfFile:Int = 0

    var downloadedSizeOfFile:Int = 0

    var itemType:Int? = null


    /**
     * Reads back the layout written by writeToParcel; adding, removing or reordering a field in
     * one method without the other shifts every later read onto the wrong value.
     */
    constructor(parcel: Parcel) : this() {
        uid = parcel.readString()
        // A null list, which writeTypedList writes as a -1 length, comes back as null; each
        // element is rebuilt recursively through CREATOR.
        children = parcel.createTypedArrayList(CREATOR)
        name = parcel.readParcelable(Name::class.java.classLoader)
        description = parcel.readParcelable(Description::class.java.classLoader)
        id = parcel.readString()
        type = parcel.readString()
        version = parcel.readString()
        value = parcel.readParcelable(Value::class.java.classLoader)
        // Nullable Ints go through writeValue and readValue so a null survives the trip; as? turns
        // it back into null rather than throwing.
        itemType = parcel.readValue(Int::class.java.classLoader) as? Int
        locked = parcel.readByte() != 0.toByte()
        isExpanded = parcel.readByte() != 0.toByte()
        isDownloading = parcel.readByte() != 0.toByte()
        isDownloaded = parcel.readByte() != 0.toByte()
        activityId = parcel.readString()
        correct = parcel.readValue(Int::class.java.classLoader) as? Int
        total = parcel.readValue(Int::class.java.classLoader) as? Int
        duration = parcel.readValue(Int::class.java.classLoader) as? Double
        // These three properties are non-null and always written as boxed values, so the hard cast
        // never meets a null here.
        downloadProgressTrack = parcel.readValue(Int::class.java.classLoader) as Double
        actualSizeOfFile = parcel.readValue(Int::class.java.classLoader) as Int
        downloadedSizeOfFile = parcel.readValue(Int::class.java.classLoader) as Int
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(uid)
        parcel.writeTypedList(children)
        parcel.writeParcelable(name, flags)
        parcel.writeParcelable(description, flags)
        parcel.writeString(id)
        parcel.writeString(type)
        parcel.writeString(version)
        parcel.writeParcelable(value, flags)
        parcel.writeValue(itemType)
        parcel.writeByte(if (locked) 1 else 0)
        parcel.writeByte(if (isExpanded) 1 else 0)
        parcel.writeByte(if (isDownloading) 1 else 0)
        parcel.writeByte(if (isDownloaded) 1 else 0)
        parcel.writeString(activityId)
        parcel.writeValue(correct)
        parcel.writeValue(total)
        parcel.writeValue(duration)
        parcel.writeValue(downloadProgressTrack)
        parcel.writeValue(actualSizeOfFile)
        parcel.writeValue(downloadedSizeOfFile)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Children> {
        override fun createFromParcel(parcel: Parcel): Children {
            return Children(parcel)
        }

        override fun newArray(size: Int): Array<Children?> {
            return arrayOfNulls(size)
        }
    }

}
