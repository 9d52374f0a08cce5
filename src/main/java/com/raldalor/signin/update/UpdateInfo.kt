/*
 * Holds one update record and flattens it into a Parcel so it can travel in intent extras and
 * bundles between UpdateActivity and UpdateService. writeToParcel and Creator.createFromParcel
 * must use the same field order and types, or values land in the wrong fields.
 */
package com.raldalor.signin.update

import android.os.Parcel
import android.os.Parcelable

data class UpdateInfo (
    var AppUpdateInfo: String ="",
    var DownPath: String ="",
    var IsUpdate: Int = 0,
    var UpdateTime: String = "",
    var VersionCode: String = ""
): Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UpdateInfo> = Creator()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(AppUpdateInfo)
        parcel.writeString(DownPath)
        parcel.writeInt(IsUpdate)
        parcel.writeString(UpdateTime)
        parcel.writeString(VersionCode)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<UpdateInfo> {
        override fun createFromParcel(parcel: Parcel): UpdateInfo {
            // Reads the fields back in write order; the !! never fails for parcels made by
            // writeToParcel, since every string it writes is non-null.
            return UpdateInfo(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<UpdateInfo?> {
            return arrayOfNulls(size)
        }
    }
}
