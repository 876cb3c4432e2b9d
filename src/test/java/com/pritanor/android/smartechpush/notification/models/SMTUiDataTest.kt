/*
 * Checks that SMTUiData survives a trip through a Parcel: set fields come back equal, null ids
 * come back as 0, and null objects stay null.
 */
package com.pritanor.android.smartechpush.notification.models

import android.os.Parcel
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SMTUiDataTest {

    private fun parcelled(data: SMTUiData): SMTUiData {
        val parcel = Parcel.obtain()
        data.writeToParcel(parcel, 0)
        // Rewinds to the start; otherwise reading would begin past the bytes just written.
        parcel.setDataPosition(0)
        return SMTUiData.CREATOR.createFromParcel(parcel).also { parcel.recycle() }
    }

    @Test
    fun everyFieldReadsBack() {
        val read = parcelled(
            SMTUiData(3, 5, "#FFFFFF", arrayListOf("#000000", "#FF0000"), SMTTimerData(),
                SMTRatingData(), SMTLayoutUI(), SMTLineNumbers())
        )
        assertEquals(3, read.lid)
        assertEquals(5, read.flid)
        assertEquals("#FFFFFF", read.bgc)
        assertEquals(listOf("#000000", "#FF0000"), read.bggc)
        // The nested models parcel no fields and keep the default equals, so only their presence
        // can be checked.
        listOf(read.timer, read.rating, read.smtLayoutUI, read.smtLineNumbers).forEach(::assertNotNull)
    }

    @Test
    fun nullIdsReadBackZeroAndNullObjectsNull() {
        // Whole-object equality works here because every nested object is null.
        assertEquals(
            SMTUiData(0, 0, null, null, null, null, null, null),
            parcelled(SMTUiData(null, null, null, null, null, null, null, null))
        )
    }
}
