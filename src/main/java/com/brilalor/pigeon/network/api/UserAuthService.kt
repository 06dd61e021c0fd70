package com.brilalor.pigeon.network.api

import com.brilalor.pigeon.model.CaptchaModel
import com.brilalor.pigeon.model.UserLoginResultModel
import com.brilalor.pigeon.network.model.RequestResultModel
import com.brilalor.pigeon.network.model.RequestUserModel
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Url

/**
 * API
 */
interface UserAuthService {
    /**
     * 用户注册
     */
    @POST
    fun userRegister(@Url url: String, @Body info: RequestUserModel): Call<UserLoginResultModel>

    /**
     * 用户登录
     */
    @GET
    fun userLogin(@Url url: String): Call<UserLoginResultModel>

    /**
     * 获取图片验证码
     */
    @GET
    fun getImgCaptcha(@Url url: String): Call<CaptchaModel>

    /**
     * 获取短信验证码
     */
    @GET
    fun getSmsCaptcha(@Url url: String): Call<CaptchaModel>

    /**
     * 忘记密码
     */
    @POST
    fun retrievePwd(@Url url: String, @Body info: RequestUserModel): Call<RequestResultModel>
}
