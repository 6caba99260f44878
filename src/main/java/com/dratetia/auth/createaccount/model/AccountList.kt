/*
 * Parcelable pairing of a status string with nested AccountData. The status is written first and
 * the nested data follows in the same parcel, so the constructor must read them in that order.
 */
package com.dratetia.auth.createaccount.model

import android.os.Parcel
import android.os.Parcelable

data class AccountList(
        val status: String,
        val data: AccountData
) : Parcelable {
        /**
         * A null status string throws here because of the forced unwrap.
         */
        constructor(parcel: Parcel) : this(
                parcel.readString()!!,
                AccountData.CREATOR.createFromParcel(parcel)
        ) {
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(status)
                data.writeToParcel(parcel, flags)
        }

        override fun describeContents(): Int {
                return 0
        }

        companion object CREATOR : Parcelable.Creator<AccountList> {
                override fun createFromParcel(parcel: Parcel): AccountList {
                        return AccountList(parcel)
                }

                override fun newArray(size: Int): Array<AccountList?> {
                        return arrayOfNulls(size)
                }
        }
}
