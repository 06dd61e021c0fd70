/*
 * Holds a coupon-list response: Gson maps the JSON "data" object into CouponList, which carries a
 * flat coupon list plus a map whose keys "0" and "1" each hold another coupon list. Each COUPON
 * implements Parcelable, so it can be put into an Intent or Bundle and rebuilt on the other side.
 * writeToParcel and the private Parcel constructor must handle the eighteen fields in the same
 * order, because a Parcel stores values by position, not by name.
 */
package com.brilalor.pigeon.network.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.util.ArrayList

data class RequestCouponListModel(
        @SerializedName("data")
        val data:CouponList
):RequestResultModel()
{

    /**
     * Both properties are nullable, so callers must null-check them before use, for example when
     * the response has no "couponTypeMap".
     */
    data class CouponList(
            @SerializedName("couponList")
            val itemList: ArrayList<COUPON>?,
            @SerializedName("couponTypeMap")
            val couponTypeMap: couponTypeMap?
    )

    /**
     * Only the JSON keys "0" and "1" are mapped; Gson skips any other key in this object.
     */
    data class couponTypeMap(
            @SerializedName("0")
            val couponTempleList0:ArrayList<COUPON>,

            @SerializedName("1")
            val couponTempleList1:ArrayList<COUPON>
    )

    data class COUPON(
            val canUse:Int,
            val couponNo:String,
            val createTime:String,
            val description:String,
            val discount:Int,
            val endTime:String,
            val endTimeStr:String,
            val isVip:Int,
            val name:String,
            val period:Int,
            val requireAmt:Int,
            val scene:Int,
            val startTime:String,
            val startTimeStr:String,
            val state:Int,
            val type:Int,
            val userId:Int,
            val validType:Int
    ):Parcelable
    {
        override fun describeContents(): Int {
            return 0
        }

        // Reordering or inserting a write here without the same change in the private constructor
        // shifts every later value, for example reading discount into canUse. The flags argument
        // p1 is ignored.
        override fun writeToParcel(parcel: Parcel, p1: Int) {
            parcel.writeInt(canUse)
            parcel.writeString(couponNo)
            parcel.writeString(createTime)
            parcel.writeString(description)
            parcel.writeInt(discount)
            parcel.writeString(endTime)
            parcel.writeString(endTimeStr)
            parcel.writeInt(isVip)
            parcel.writeString(name)
            parcel.writeInt(period)
            parcel.writeInt(requireAmt)
            parcel.writeInt(scene)
            parcel.writeString(startTime)
            parcel.writeString(startTimeStr)
            parcel.writeInt(state)
            parcel.writeInt(type)
            parcel.writeInt(userId)
            parcel.writeInt(validType)
        }
        companion object {
            @JvmField val CREATOR: Parcelable.Creator<COUPON> = object : Parcelable.Creator<COUPON> {
                override fun createFromParcel(source: Parcel): COUPON {
                    return COUPON(source)
                }
                override fun newArray(size: Int): Array<COUPON?> = arrayOfNulls(size)
            }
        }
        // Each readString result is forced non-null with !!, so a parcel carrying a null string in
        // one of these slots throws NullPointerException.
        private constructor(`in`: Parcel) : this(
            `in`.readInt(),
            `in`.readString()!!,
            `in`.readString()!!,
            `in`.readString()!!,
            `in`.readInt(),
            `in`.readString()!!,
            `in`.readString()!!,
            `in`.readInt(),
            `in`.readString()!!,
            `in`.readInt(),
            `in`.readInt(),
            `in`.readInt(),
            `in`.readString()!!,
            `in`.readString()!!,
            `in`.readInt(),
            `in`.readInt(),
            `in`.readInt(),
            `in`.readInt()
        )
    }
}
