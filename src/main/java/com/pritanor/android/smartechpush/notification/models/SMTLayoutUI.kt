/*
 * A stateless Parcelable: writing adds no bytes and CREATOR reads none, so fields after it in a
 * parent parcel stay aligned; reading back yields a new instance, not equal to the original.
 */
package com.pritanor.android.smartechpush.notification.models

import android.os.Parcel
import android.os.Parcelable

/**
 * Nothing reads a field of it yet, so it parcels none.
 */
class SMTLayoutUI : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
    }

    companion object CREATOR : Parcelable.Creator<SMTLayoutUI> {

        override fun createFromParcel(parcel: Parcel): SMTLayoutUI {
            return SMTLayoutUI()
        }

        override fun newArray(size: Int): Array<SMTLayoutUI?> {
            return arrayOfNulls(size)
        }
    }
}
