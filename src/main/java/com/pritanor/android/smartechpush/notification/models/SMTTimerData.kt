/*
 * Writes and reads no bytes when parceled, keeping a parent parcel's later fields aligned;
 * createFromParcel always builds a new instance, which, lacking equals, never equals the one
 * written.
 */
package com.pritanor.android.smartechpush.notification.models

import android.os.Parcel
import android.os.Parcelable

/**
 * Nothing reads a field of it yet, so it parcels none.
 */
class SMTTimerData : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
    }

    companion object CREATOR : Parcelable.Creator<SMTTimerData> {

        override fun createFromParcel(parcel: Parcel): SMTTimerData {
            return SMTTimerData()
        }

        override fun newArray(size: Int): Array<SMTTimerData?> {
            return arrayOfNulls(size)
        }
    }
}
