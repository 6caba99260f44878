/*
 * Parcelable record of an account's user name, reset URL and last login status, stored as three
 * strings. The Parcel constructor reads them back in the same order that writeToParcel writes
 * them.
 */
package com.dratetia.auth.createaccount.model

import android.os.Parcel
import android.os.Parcelable

data class AccountInfos(
        val userName: String,
        val resetUrl: String,
        val lastLoginStatus: String
) : Parcelable {
        /**
         * Each read is force-unwrapped, so a null string at any of the three positions throws
         * NullPointerException when the object is rebuilt.
         */
        constructor(parcel: Parcel) : this(
                userName = parcel.readString()!!,
                resetUrl = parcel.readString()!!,
                lastLoginStatus = parcel.readString()!!
        ) {
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(userName)
                parcel.writeString(resetUrl)
                parcel.writeString(lastLoginStatus)
        }

        override fun describeContents(): Int {
                return 0
        }

        companion object CREATOR : Parcelable.Creator<AccountInfos> {
                override fun createFromParcel(parcel: Parcel): AccountInfos {
                        return AccountInfos(parcel)
                }

                override fun newArray(size: Int): Array<AccountInfos?> {
                        return arrayOfNulls(size)
                }
        }
}
