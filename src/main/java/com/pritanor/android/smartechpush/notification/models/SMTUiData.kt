/*
 * Carries eight nullable values (two Ints, a colour String, a String list and four nested
 * Parcelable objects) across Android process or component boundaries. writeToParcel flattens them
 * in a fixed order, and the Parcel constructor, reached through CREATOR.createFromParcel, reads
 * them back in that order using API-level-aware helpers.
 */
package com.pritanor.android.smartechpush.notification.models

import android.os.Build
import android.os.Parcel
import android.os.Parcelable

data class SMTUiData(
    var lid: Int?,
    var flid: Int?,
    var bgc: String?,
    var bggc: ArrayList<String>?,
    var timer: SMTTimerData?,
    var rating: SMTRatingData?,
    var smtLayoutUI: SMTLayoutUI?,
    var smtLineNumbers: SMTLineNumbers?
) : Parcelable {

    /**
     * Each read must mirror writeToParcel field for field; reordering either side shifts every
     * later read onto the wrong data.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString(),
        readStringList(parcel),
        readParcelableCompat(parcel),
        readParcelableCompat(parcel),
        readParcelableCompat(parcel),
        readParcelableCompat(parcel)
    )

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Null is written as 0, so a null lid or flid is read back as 0, never null.
        parcel.writeInt(lid ?: 0)
        parcel.writeInt(flid ?: 0)
        parcel.writeString(bgc)
        parcel.writeList(bggc)
        parcel.writeParcelable(timer, flags)
        parcel.writeParcelable(rating, flags)
        parcel.writeParcelable(smtLayoutUI, flags)
        parcel.writeParcelable(smtLineNumbers, flags)

    }

    /**
     * Named CREATOR so Kotlin exposes it as the static CREATOR field Android looks up when
     * unparcelling.
     */
    companion object CREATOR : Parcelable.Creator<SMTUiData> {

        private fun readStringList(parcel: Parcel): ArrayList<String>? {
            // API 33 and later use the typed overload; older releases use the deprecated read, and
            // the safe cast yields null if the result is not an ArrayList.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                parcel.readArrayList(String::class.java.classLoader, String::class.java)
            } else {
                @Suppress("DEPRECATION", "UNCHECKED_CAST")
                parcel.readArrayList(String::class.java.classLoader) as? ArrayList<String>
            }
        }

        override fun createFromParcel(parcel: Parcel): SMTUiData {
            return SMTUiData(parcel)
        }

        override fun newArray(size: Int): Array<SMTUiData?> {
            return arrayOfNulls(size)
        }

        /**
         * Reified T lets each constructor call infer its type from the target property, e.g.
         * SMTTimerData for timer.
         */
        private inline fun <reified T : Parcelable> readParcelableCompat(parcel: Parcel): T? {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                parcel.readParcelable(T::class.java.classLoader, T::class.java)
            } else {
                @Suppress("DEPRECATION")
                parcel.readParcelable<T>(T::class.java.classLoader)
            }
        }
    }
}
