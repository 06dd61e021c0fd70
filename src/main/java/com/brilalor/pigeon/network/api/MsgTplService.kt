/*
 * Declares the signature, SMS and call template, bill, coupon, payment and account endpoints as
 * one Retrofit interface, each taking its address through @Url. Call template creation is
 * multipart because it uploads a voice file alongside its text fields. Every other request body is
 * a single object converted as a whole.
 */
package com.brilalor.pigeon.network.api

import com.brilalor.pigeon.model.BillModel
import com.brilalor.pigeon.model.PayRequestResultModel
import com.brilalor.pigeon.model.TplAndSignatureModel
import com.brilalor.pigeon.model.UserAccountInfoResultModel
import com.brilalor.pigeon.model.UserLoginResultModel
import com.brilalor.pigeon.network.model.RequestCSTplModel
import com.brilalor.pigeon.network.model.RequestCouponListModel
import com.brilalor.pigeon.network.model.RequestPayModel
import com.brilalor.pigeon.network.model.RequestResultModel
import com.brilalor.pigeon.network.model.RequestSelfSignatureModel
import com.brilalor.pigeon.network.model.RequestSmsEvalNumModel
import com.brilalor.pigeon.network.model.RequestUpdateTplModel
import okhttp3.MultipartBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Url

/**
 * API
 */
interface MsgTplService {
    /**
     * 系统签名
     */

    @GET
    fun fetchSignatureTpl(@Url url: String): Call<TplAndSignatureModel>

    /**
     * 自定义签名
     */
    @GET
    fun fetchSelfSignatureTpl(@Url url: String): Call<RequestSelfSignatureModel>

    /**
     * 短信模板
     */
    @GET
    fun fetchSmsTpl(@Url url: String): Call<TplAndSignatureModel>

    /**
     * 删除模板
     */
    @GET
    fun fetchDelTpl(@Url url: String): Call<RequestResultModel>

    /**
     * 短信自定义模板列表
     */
    @GET
    fun fetchSelfSmsTpl(@Url url: String): Call<TplAndSignatureModel>

    /**
     * 更新模板内容
     */
    @POST
    fun fetchUpdateTpl(@Url url: String, @Body model: RequestUpdateTplModel): Call<RequestResultModel>

    /**
     * 创建短信模板请求
     */
    @POST
    fun fetchCreateSmsTpl(@Url url: String, @Body model: RequestCSTplModel): Call<RequestResultModel>

    /**
     * 删除短信模板请求
     */
    @GET
    fun fetchDelSmsTpl(@Url url: String): Call<RequestResultModel>

    /**
     * 创建电话模板请求
     */
    @Multipart
    @POST
    fun fetchCreateCallTpl(@Url url: String, @Part("name") name: String?,
                           @Part("contentTxt") contentTxt: String?, @Part("isTts") isTts: Boolean?,
                           @Part voice: MultipartBody.Part): Call<RequestResultModel>

    /**
     * This overload of the multipart upload takes the name as a ready MultipartBody.Part, so the
     * caller sets its form field name; the two overloads can coexist only because their parameter
     * types differ.
     */
    @Multipart
    @POST
    fun fetchCreateCallTpl(@Url url: String, @Part voice: MultipartBody.Part,
                           @Part name: MultipartBody.Part): Call<RequestResultModel>

    /**
     * 账单
     */
    @GET
    fun fetchBill(@Url url: String): Call<BillModel>

    /**
     * 请求Coupon列表
     */
    @GET
    fun fetchCouponList(@Url url: String): Call<RequestCouponListModel>

    /**
     * The coupon list calls share one return type and differ only in the address the caller
     * passes.
     */
    @GET
    fun fetchCouponListByType(@Url url: String): Call<RequestCouponListModel>

    @GET
    fun fetchCouponListToPay(@Url url: String): Call<RequestCouponListModel>

    @GET
    fun fetchTempleCouponList(@Url url: String): Call<RequestCouponListModel>

    @POST
    fun userPay(@Url url: String, @Body model: RequestPayModel): Call<PayRequestResultModel>

    /**
     * Takes the DATA part of the same model that userPay returns, so a payment reply can be handed
     * back to cancel it.
     */
    @POST
    fun cancelPay(@Url url: String, @Body model: PayRequestResultModel.DATA): Call<RequestResultModel>

    @GET
    fun userAccountInfo(@Url url: String): Call<UserAccountInfoResultModel>

    /**
     * Reloads user info into UserLoginResultModel, the same type that the login call in
     * UserAuthService returns.
     */
    @GET
    fun userInfoReload(@Url url: String): Call<UserLoginResultModel>

    /**
     * retrofit2.Call written out in full is the same type as the imported Call.
     */
    @GET
    fun smsEvalNum(@Url url: String) : retrofit2.Call<RequestSmsEvalNumModel>

}
