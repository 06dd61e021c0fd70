/*
 * Turns screen requests for authentication, payment, billing, coupon and VIP data into observable
 * results, with one pipeline per request kind. Each pipeline pairs a private MutableLiveData that
 * holds the latest input with a public LiveData built by Transformations.switchMap. switchMap
 * hands every new input to a mapper object built with the shared repository and exposes the
 * LiveData that the mapper returns. A screen calls a method such as userLogin to push input, then
 * observes the matching public field to receive a Result.
 */
package com.brilalor.pigeon.network.vm

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel

import com.brilalor.pigeon.extension.GlobalUtil
import com.brilalor.pigeon.extension.logD
import com.brilalor.pigeon.model.BillModel
import com.brilalor.pigeon.model.CaptchaModel
import com.brilalor.pigeon.model.PageQueryParam
import com.brilalor.pigeon.model.PayRequestResultModel
import com.brilalor.pigeon.model.UserAccountInfoResultModel
import com.brilalor.pigeon.model.UserLoginResultModel
import com.brilalor.pigeon.network.model.RequestAcquireCouponModel
import com.brilalor.pigeon.network.model.RequestCancelPayModel
import com.brilalor.pigeon.network.model.RequestChargePreviewModel
import com.brilalor.pigeon.network.model.RequestCouponListModel
import com.brilalor.pigeon.network.model.RequestIsVIPModel
import com.brilalor.pigeon.network.model.RequestPayModel
import com.brilalor.pigeon.network.model.RequestResultModel
import com.brilalor.pigeon.network.model.RequestSmsCaptchaModel
import com.brilalor.pigeon.network.model.RequestSmsEvalNumModel
import com.brilalor.pigeon.network.model.RequestUserModel
import com.brilalor.pigeon.network.model.RequestVipPayModel
import com.brilalor.pigeon.network.model.RequestVipTypeModel
import com.brilalor.pigeon.network.model.ResultAcquireCouponModel
import com.brilalor.pigeon.network.model.ResultChargePreviewModel
import com.brilalor.pigeon.network.repository.UserAuthRepository

/**
 * The repository argument is never stored as a field; it is only passed to each mapper's
 * constructor, so every pipeline shares that one instance.
 */
class UserAuthViewModel(repository: UserAuthRepository) : ViewModel() {
    private val smsCaptchaLiveData_ = MutableLiveData<RequestSmsCaptchaModel>()
    /**
     * switchMap calls the mapper only while this LiveData has an active observer. If getSmsCaptcha
     * is called twice before anything observes, only the second model reaches the mapper. When a
     * new input arrives, the LiveData from the earlier input is detached, so its late response is
     * no longer forwarded.
     */
    var smsCaptchaLiveData: LiveData<Result<CaptchaModel>> =
        Transformations.switchMap(smsCaptchaLiveData_, SmsCaptchaLiveDataMapper(repository))
    fun getSmsCaptcha(model: RequestSmsCaptchaModel) {
        // LiveData.setValue must run on the main thread, so this method and every other request
        // method here throw if called from a background thread.
        smsCaptchaLiveData_.value = model
        // The request is serialized to JSON for the log only after the assignment, so when an
        // observer is already attached the mapper has run before this line logs.
        logD("请求model:", GlobalUtil.gson.toJson(model))
    }


    private val imgCaptchaLiveData_ = MutableLiveData<String>()
    /**
     * Keyed by a plain String rather than a request model; the mapper receives exactly the address
     * that getImgCaptcha sets.
     */
    var imgCaptchaLiveData: LiveData<Result<CaptchaModel>> =
        Transformations.switchMap(imgCaptchaLiveData_, ImgCaptchaLiveDataFunction(repository))
    fun getImgCaptcha() {
        // The address is fixed, so every call pushes an equal value. MutableLiveData still
        // dispatches equal values, so the mapper is invoked again on each call.
        val url = "https://captcha.example/auth-expm/captcha/picCaptcha"
        imgCaptchaLiveData_.value = url
        logD("请求地址:", url)
    }


    private val userRegisterParam_ = MutableLiveData<RequestUserModel>()
    var userRegisterLiveData: LiveData<Result<UserLoginResultModel>> =
        Transformations.switchMap(userRegisterParam_, UserRegisterMapper(repository))
    /**
     * Register, login and password retrieval all take RequestUserModel but feed separate sources.
     * A model pushed here therefore shows up only on userRegisterLiveData, never on the login or
     * retrieve results.
     */
    fun userRegister(model: RequestUserModel) {
        userRegisterParam_.value = model
    }


    private val userLoginLiveData_ = MutableLiveData<RequestUserModel>()
    var userLoginLiveData: LiveData<Result<UserLoginResultModel>> =
        Transformations.switchMap(userLoginLiveData_, UserLoginMapper(repository))
    fun userLogin(model: RequestUserModel) {
        userLoginLiveData_.value = model
    }


    private val retrieveLiveData_ = MutableLiveData<RequestUserModel>()
    var retrieveLiveData: LiveData<Result<RequestResultModel>> =
        Transformations.switchMap(retrieveLiveData_, RetrieveLiveDataMapper(repository))
    fun retrievePwd(model: RequestUserModel) {
        retrieveLiveData_.value = model
    }


    private val userAccountLiveData_ = MutableLiveData<String>()
    var userAccountLiveData: LiveData<Result<UserAccountInfoResultModel>> =
        Transformations.switchMap(userAccountLiveData_, UserAccountInfoMapper(repository))
    /**
     * Takes no argument: the fixed string in urlDay is the only input the account mapper ever
     * sees, and it is logged after being pushed.
     */
    fun userAccountInfo() {
        val urlDay = "http://api.example/api/index/v1.2.2/info"
        userAccountLiveData_.value = urlDay
        logD("请求地址:", urlDay)
    }


    private val reloadUserLiveData_ = MutableLiveData<String>()
    var reloadUserLiveData: LiveData<Result<UserLoginResultModel>> =
        Transformations.switchMap(reloadUserLiveData_, ReloadUserLiveDataMapper(repository))


    private val payLiveData_ = MutableLiveData<RequestPayModel>()
    var payLiveData: LiveData<Result<PayRequestResultModel>> =
        Transformations.switchMap(payLiveData_, PayLiveDataMapper(repository))
    /**
     * Same shape as getSmsCaptcha: the model is pushed first and its JSON form is logged
     * afterwards.
     */
    fun userPay(model: RequestPayModel) {
        payLiveData_.value = model
        logD("请求model:", GlobalUtil.gson.toJson(model))
    }


    private val cancelPayLiveData_ = MutableLiveData<RequestCancelPayModel>()
    var cancelPayLiveData: LiveData<Result<RequestResultModel>> =
        Transformations.switchMap(cancelPayLiveData_, CancelPayLiveDataFunction(repository))

    private val fetchBillLiveData_ = MutableLiveData<PageQueryParam>()
    var fetchBillLiveData: LiveData<Result<BillModel>> =
        Transformations.switchMap(fetchBillLiveData_, FetchBillLiveDataFunction(repository))
    /**
     * Each PageQueryParam replaces the previous one, so requesting a new page drops any pending
     * result for the page before it.
     */
    fun fetchBill(model: PageQueryParam) {
        fetchBillLiveData_.value = model
        logD("请求model:", GlobalUtil.gson.toJson(model))
    }


    // 充值优惠劵
    private val couponListPayLiveData_ = MutableLiveData<Int>()
    var couponListPayLiveData: LiveData<Result<RequestCouponListModel>> =
        Transformations.switchMap(couponListPayLiveData_, CouponListPayLiveDataFunction(repository))
    /**
     * The isVip integer is passed to the mapper unchanged; this class does no range or value
     * checking on it.
     */
    fun fetchCouponList(isVip: Int) {
        couponListPayLiveData_.value = isVip
    }

    // 我的商户劵
    private val couponListByTypeLiveData_ = MutableLiveData<Int>()
    var couponListByTypeLiveData: LiveData<Result<RequestCouponListModel>> =
        Transformations.switchMap(couponListByTypeLiveData_, CouponListByTypeLiveDataFunction(repository))
    /**
     * Shares the Int input type and the RequestCouponListModel result with the other coupon
     * pipelines but uses its own source and mapper. Sending the same number here and to
     * fetchCouponList therefore starts two independent requests.
     */
    fun fetchCouponListByType(state: Int) {
        couponListByTypeLiveData_.value = state
    }

    // 商户劵
    private val couponListToPayLiveData_ = MutableLiveData<Int>()
    var couponListToPayLiveData: LiveData<Result<RequestCouponListModel>> =
        Transformations.switchMap(couponListToPayLiveData_, CouponListToPayLiveDataFunction(repository))
    /**
     * The amount goes to the mapper unchanged; zero or negative values are not filtered here.
     */
    fun fetchCouponListToPay(amount: Int) {
        couponListToPayLiveData_.value = amount
    }


    // 充值预览
    private val chargePreviewLiveData_ = MutableLiveData<RequestChargePreviewModel>()
    var chargePreviewLiveData: LiveData<Result<ResultChargePreviewModel>> =
        Transformations.switchMap(chargePreviewLiveData_, ChargePreviewLiveDataFunction(repository))
    /**
     * The preview result arrives as ResultChargePreviewModel on chargePreviewLiveData, separate
     * from the payment pipeline that userPay feeds.
     */
    fun getChargePreview(model: RequestChargePreviewModel) {
        chargePreviewLiveData_.value = model
    }

    // 短信充值数量
    private val smsEvalNumLiveData_ = MutableLiveData<Int>()
    var smsEvalNumLiveData: LiveData<Result<RequestSmsEvalNumModel>> =
        Transformations.switchMap(smsEvalNumLiveData_, SmsEvalNumLiveDataMapper(repository))
    /**
     * fillAmt is pushed as given; the SMS count for that amount comes back through
     * smsEvalNumLiveData.
     */
    fun getSmsEvalNum(fillAmt: Int) {
        smsEvalNumLiveData_.value = fillAmt
    }

    // 领取优惠劵
    private val acquireCouponLiveData_ = MutableLiveData<RequestAcquireCouponModel>()
    var acquireCouponLiveData: LiveData<Result<ResultAcquireCouponModel>> =
        Transformations.switchMap(acquireCouponLiveData_, AcquireCouponLiveDataFunction(repository))
    /**
     * Pushing a new acquire request while one is pending detaches the earlier result, so only the
     * latest coupon claim reaches observers.
     */
    fun fetchAquireCoupon(model: RequestAcquireCouponModel) {
        acquireCouponLiveData_.value = model
    }

    // 判断用户是否为VIP
    private val checkVIPLiveData_ = MutableLiveData<String>()
    var checkVIPLiveData: LiveData<Result<RequestIsVIPModel>> =
        Transformations.switchMap(checkVIPLiveData_, CheckVIPLiveDataFunction(repository))
    /**
     * The String value is forwarded untouched to CheckVIPLiveDataFunction, and the answer is
     * emitted as RequestIsVIPModel.
     */
    fun fetchCheckVIP(value: String) {
        checkVIPLiveData_.value = value
    }

    // 查询某个参加的版本优惠劵
    private val couponTempleListLiveData_ = MutableLiveData<Int>()
    var couponTempleListLiveData: LiveData<Result<RequestCouponListModel>> =
        Transformations.switchMap(couponTempleListLiveData_, CouponTempleListLiveDataFunction(repository))
    /**
     * applyUser is forwarded as an Int to the template-list mapper, and the result is a
     * RequestCouponListModel like the other coupon lists.
     */
    fun fetchCouponTempleList(applyUser: Int) {
        couponTempleListLiveData_.value = applyUser
    }

    // 查询vip的各种类型价格
    private val vipTypeLiveData_ = MutableLiveData<String>()
    var vipTypeLiveData: LiveData<Result<RequestVipTypeModel>> =
        Transformations.switchMap(vipTypeLiveData_, VipTypeMapper(repository))
    /**
     * The price list for the value passed here is emitted on vipTypeLiveData.
     */
    fun fetchVipType(value: String) {
        vipTypeLiveData_.value = value
    }

    // 支付会员
    private val vipPayLiveData_ = MutableLiveData<RequestVipPayModel>()
    var vipPayLiveData: LiveData<Result<PayRequestResultModel>> =
        Transformations.switchMap(vipPayLiveData_, VipPayMapper(repository))
    /**
     * VIP payment uses its own source and mapper but emits the same PayRequestResultModel type as
     * userPay, so callers must observe vipPayLiveData to tell the two apart.
     */
    fun userVipPay(model: RequestVipPayModel) {
        vipPayLiveData_.value = model
    }

}
