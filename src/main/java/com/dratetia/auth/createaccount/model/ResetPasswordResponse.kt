/*
 * Carries the formatted phone number and account list for a password reset, and writes them to a
 * Parcel so Android components can pass them around; the write side and read side must keep the
 * same field order.
 */
package com.dratetia.auth.createaccount.model

import android.os.Parcel
import android.os.Parcelable

data class ResetPasswordResponse(
    val formattedPhoneNumber:String,
    val accountInfos:List<AccountInfos>
):Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(formattedPhoneNumber)
        // The size goes in first so that createFromParcel knows how many AccountInfos entries to
        // read back.
        parcel.writeInt(accountInfos.size)
        accountInfos.forEach { it.writeToParcel(parcel, flags) }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ResetPasswordResponse> {
        override fun createFromParcel(parcel: Parcel): ResetPasswordResponse {
            val formattedPhoneNumber = parcel.readString()
            val accountListSize = parcel.readInt()
            val accountList = ArrayList<AccountInfos>(accountListSize)
            for (i in 0 until accountListSize){
                accountList.add(AccountInfos.CREATOR.createFromParcel(parcel))
            }
            // readString can return null, so the !! throws a NullPointerException if no phone
            // number was written.
            return ResetPasswordResponse(formattedPhoneNumber!!,accountList)
        }

        override fun newArray(size: Int): Array<ResetPasswordResponse?> {
            return arrayOfNulls(size)
        }
    }


}
