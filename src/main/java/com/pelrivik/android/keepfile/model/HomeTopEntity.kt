/*
 * Parcelable home-top entry with optional icon and name resource ids, a pkg and a HomeTopType; the
 * Parcel constructor must read fields in the order writeToParcel writes them.
 */
package com.pelrivik.android.keepfile.model

import android.os.Parcel
import android.os.Parcelable

data class HomeTopEntity(
    val iconRes: Int?,
    val nameRes: Int?,
    val pkg: String?,
    val homeTopType: HomeTopType
) : Parcelable {
    /**
     * Not written to the parcel, so a copy rebuilt through CREATOR has label null.
     */
    var label: String? = null

    constructor(source: Parcel) : this(
        source.readValue(Int::class.java.classLoader) as Int?,
        source.readValue(Int::class.java.classLoader) as Int?,
        source.readString(),
        HomeTopType.values()[source.readInt()]
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeValue(iconRes)
        writeValue(nameRes)
        writeString(pkg)
        // Stored as ordinal and read back via HomeTopType.values(), so both sides need the same
        // enum order.
        writeInt(homeTopType.ordinal)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<HomeTopEntity> = object : Parcelable.Creator<HomeTopEntity> {
            override fun createFromParcel(source: Parcel): HomeTopEntity = HomeTopEntity(source)
            override fun newArray(size: Int): Array<HomeTopEntity?> = arrayOfNulls(size)
        }
    }
}
