/*
 * Carries the phone numbers found under the "data" key, each as a NUM that Android components can
 * pass through a Parcel. NUM equality and hashing use only phoneNum, so sets and lookups treat
 * entries with the same number as one. writeToParcel and Creator.createFromParcel must keep the
 * same field order, because a Parcel is read back by position, not by name.
 */
package com.brilalor.pigeon.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.util.UUID

/**
 * 获取的手机号码
 */
data class CallNumModel(
    @SerializedName("data")
    val numList: List<NUM>
) : Model() {
    data class NUM(
        val id: String? = UUID.randomUUID().toString(),
        var phoneNum: String? = "",//电话号码
        var pickCode: String? = "",
        var codeNum: String? = "",//剩余数量
        var repeatNum: Int? = -1,//重复号码
        var previousNum: String? = "",
        var isNewPhone: Boolean = true, //是否使用nume号码
        var pickPwd: String? = ""
    ) : Parcelable {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as NUM

            return phoneNum == other.phoneNum
        }

        override fun hashCode(): Int {
            return phoneNum?.hashCode() ?: 0
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<NUM> = Creator()
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(id)
            parcel.writeString(phoneNum)
            parcel.writeString(pickCode)
            parcel.writeString(codeNum)
            // presence flag, followed by the value only when present
            val repeat = repeatNum
            // When read back, a flag of 0 yields null and a flag of 1 means an int follows; for
            // example, repeatNum -1 writes 1 and then -1.
            if (repeat != null) {
                parcel.writeInt(1)
                parcel.writeInt(repeat)
            } else {
                parcel.writeInt(0)
            }
            parcel.writeString(previousNum)
            parcel.writeInt(if(isNewPhone) 1 else 0)
            parcel.writeString(pickPwd)
        }

        class Creator : Parcelable.Creator<NUM> {
            override fun createFromParcel(parcel: Parcel): NUM {
                // The arguments follow the constructor order, so the parcelled id replaces the
                // random UUID default.
                return NUM(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    if (parcel.readInt() != 0) parcel.readInt() else null,
                    parcel.readString(),
                    parcel.readInt() != 0,
                    parcel.readString()
                )
            }

            override fun newArray(size: Int): Array<NUM?> {
                return arrayOfNulls(size)
            }
        }

    }
}
