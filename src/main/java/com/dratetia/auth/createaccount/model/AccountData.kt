/*
 * Parcelable wrapper around a single ResetPasswordResponse that delegates both writing and reading
 * to that type's own parcel code. Nothing else is written, so the parcel layout is exactly that of
 * ResetPasswordResponse, and its writer and reader must stay in step for this class to round-trip.
 */
package com.dratetia.auth.createaccount.model

import android.os.Parcel
import android.os.Parcelable

data class AccountData(
        val resetPwLinksData: ResetPasswordResponse
) : Parcelable {
        constructor(parcel: Parcel) : this(
                resetPwLinksData = ResetPasswordResponse.CREATOR.createFromParcel(parcel)
        ){

        }

        override fun describeContents(): Int {
                return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
                resetPwLinksData.writeToParcel(parcel, flags)
        }

        companion object CREATOR : Parcelable.Creator<AccountData> {
                override fun createFromParcel(parcel: Parcel): AccountData {
                        return AccountData(parcel)
                }

                override fun newArray(size: Int): Array<AccountData?> {
                        return arrayOfNulls(size)
                }
        }
}
