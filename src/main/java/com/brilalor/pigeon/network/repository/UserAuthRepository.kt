/*
 * Runs each account, captcha, coupon, billing and VIP request against a MicroLogicNetwork on the
 * IO dispatcher, so callers can invoke it from the main thread. Each public suspend method
 * forwards to a private helper, which wraps one network call in withContext(Dispatchers.IO) and
 * returns its result unchanged; nothing is cached or transformed. Instances come from getInstance,
 * which builds one repository lazily and then returns that same one, so the network passed on
 * later calls is ignored. The SMS captcha and login helpers build their query URLs here, while the
 * other calls hand models, ints or caller-supplied URLs straight to the network.
 */
package com.brilalor.pigeon.network.repository

import com.brilalor.pigeon.model.BillModel
import com.brilalor.pigeon.model.CaptchaModel
import com.brilalor.pigeon.model.PageQueryParam
import com.brilalor.pigeon.model.PayRequestResultModel
import com.brilalor.pigeon.model.UserAccountInfoResultModel
import com.brilalor.pigeon.model.UserLoginResultModel
import com.brilalor.pigeon.network.MicroLogicNetwork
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

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The injected network is the only instance state, so concurrent calls on the shared repository
 * share nothing else here.
 */
class UserAuthRepository(private val network: MicroLogicNetwork) {
    companion object {
        /**
         * Stays null until the first getInstance call and is never reset afterwards.
         */
        private var repository: UserAuthRepository? = null
        fun getInstance(network: MicroLogicNetwork): UserAuthRepository {
            // The outer check skips locking once the instance exists; the inner check under the
            // lock stops two threads that both saw null from each building a repository.
            if (repository == null) {
                synchronized(UserAuthRepository::class.java) {
                    if (repository == null) repository = UserAuthRepository(network)
                }
            }
            // By this point the field has been set, either by this thread or by whichever thread
            // won the lock.
            return repository!!
        }
    }

    /**
     * Like every public method below, this only delegates to a private helper that does the
     * dispatcher switch.
     */
    suspend fun smsCaptcha(requestModel: RequestSmsCaptchaModel): CaptchaModel {
        return requestSmsCaptcha(requestModel)
    }

    private suspend fun requestSmsCaptcha(requestModel: RequestSmsCaptchaModel): CaptchaModel {
        // withContext suspends the caller, runs the block on the IO pool, then resumes with the
        // block's result or rethrows its exception.
        return withContext(Dispatchers.IO) {
            // The mobile number is placed into the query as is, so a mobile of 13800000000 ends
            // the URL with send?mobile=13800000000.
            network.fetchSmsCaptcha("https://api.service.example/api/sms//v1.0/send?mobile=${requestModel.mobile}")
        }
    }

    suspend fun imgCaptcha(url: String): CaptchaModel {
        return requestImgCaptcha(url)
    }

    private suspend fun requestImgCaptcha(url: String): CaptchaModel {
        // The template produces the same text as url, so the caller's URL is fetched exactly as
        // given.
        return withContext(Dispatchers.IO) { network.fetchImgCaptcha("$url") }
    }

    suspend fun register(requestModel: RequestUserModel): UserLoginResultModel {
        return doRegister(requestModel)
    }

    private suspend fun doRegister(requestModel: RequestUserModel): UserLoginResultModel {
        // Register sends the whole request model, while login below sends only selected fields in
        // a URL.
        return withContext(Dispatchers.IO) { network.doRegister(requestModel) }
    }

    suspend fun login(requestModel: RequestUserModel): UserLoginResultModel {
        return doLogin(requestModel)
    }

    private suspend fun doLogin(requestModel: RequestUserModel): UserLoginResultModel {
        return withContext(Dispatchers.IO) {
            // Login sends the phone number, SMS code and refer value as query parameters; if any
            // of them is null, Kotlin writes the text null into the URL.
            network.doLogin("https://api.service.example/api/user/v1.0/enter?mobile=${requestModel.phoneNum}&smsCode=${requestModel.smsCode}&refer=${requestModel.refer}")
        }
    }

    suspend fun retrievePwd(requestModel: RequestUserModel): RequestResultModel {
        return doRetrievePwd(requestModel)
    }

    private suspend fun doRetrievePwd(requestModel: RequestUserModel): RequestResultModel {
        return withContext(Dispatchers.IO) { network.doRetrievePwd(requestModel) }
    }

    /**
     * The caller supplies the complete URL, so this method adds no host or path of its own.
     */
    suspend fun userAccountInfo(url: String): UserAccountInfoResultModel {
        return requestUserAccountInfo(url)
    }

    private suspend fun requestUserAccountInfo(url: String): UserAccountInfoResultModel {
        return withContext(Dispatchers.IO) { network.userAccountInfo(url) }
    }

    /**
     * Returns the same result type as login and register, built from a caller-supplied URL.
     */
    suspend fun userInfoReload(url: String): UserLoginResultModel {
        return requestUserInfoReload(url)
    }

    private suspend fun requestUserInfoReload(url: String): UserLoginResultModel {
        return withContext(Dispatchers.IO) { network.userInfoReload(url) }
    }

    suspend fun userPay(model: RequestPayModel): PayRequestResultModel {
        return requestPay(model)
    }

    private suspend fun requestPay(model: RequestPayModel): PayRequestResultModel {
        return withContext(Dispatchers.IO) { network.userPay(model) }
    }

    /**
     * Cancelling returns only the generic result model, not a payment result.
     */
    suspend fun cancelPay(model: RequestCancelPayModel): RequestResultModel {
        return requestCancelPay(model)
    }

    private suspend fun requestCancelPay(model: RequestCancelPayModel): RequestResultModel {
        return withContext(Dispatchers.IO) { network.cancelPay(model) }
    }

    suspend fun fetchBill(model: PageQueryParam): BillModel {
        return requestFetchBill(model)
    }

    private suspend fun requestFetchBill(model: PageQueryParam): BillModel {
        return withContext(Dispatchers.IO) { network.fetchBill(model) }
    }

    /**
     * The three coupon list calls differ only in which int they pass (VIP flag, state or amount)
     * and which network method receives it.
     */
    suspend fun fetchCouponList(isVip: Int): RequestCouponListModel {
        return requestFetchCouponList(isVip)
    }

    suspend fun fetchCouponListByType(state: Int): RequestCouponListModel {
        return requestFetchCouponListByType(state)
    }

    suspend fun fetchCouponListToPay(amount: Int): RequestCouponListModel {
        return requestFetchCouponListToPay(amount)
    }

    private suspend fun requestFetchCouponList(isVip: Int): RequestCouponListModel {
        return withContext(Dispatchers.IO) { network.fetchCouponList(isVip) }
    }

    private suspend fun requestFetchCouponListByType(state: Int): RequestCouponListModel {
        return withContext(Dispatchers.IO) { network.fetchCouponListByType(state) }
    }

    private suspend fun requestFetchCouponListToPay(amount: Int): RequestCouponListModel {
        return withContext(Dispatchers.IO) { network.fetchCouponListToPay(amount) }
    }

    suspend fun smsEvalNum(fillAmt: Int): RequestSmsEvalNumModel {
        return getSmsEvalNum(fillAmt)
    }

    /**
     * The parameter is named status, but it receives the fillAmt value from smsEvalNum unchanged.
     */
    private suspend fun getSmsEvalNum(status: Int): RequestSmsEvalNumModel {
        return withContext(Dispatchers.IO) { network.smsEvalNum(status) }
    }

    /**
     * The preview model goes to the network's chargePreview call as is.
     */
    suspend fun fetchChargePreview(model: RequestChargePreviewModel): ResultChargePreviewModel {
        return requestFetchChargePreview(model)
    }

    private suspend fun requestFetchChargePreview(model: RequestChargePreviewModel): ResultChargePreviewModel {
        return withContext(Dispatchers.IO) { network.chargePreview(model) }
    }

    suspend fun acquireCoupon(model: RequestAcquireCouponModel): ResultAcquireCouponModel {
        return fetchAcquireCoupon(model)
    }

    private suspend fun fetchAcquireCoupon(model: RequestAcquireCouponModel): ResultAcquireCouponModel {
        return withContext(Dispatchers.IO) { network.acquireCoupon(model) }
    }

    /**
     * applyUser is passed through unchanged to the temple coupon list request.
     */
    suspend fun fetchTempleCouponList(applyUser: Int): RequestCouponListModel {
        return requestFetchTempleCouponList(applyUser)
    }

    private suspend fun requestFetchTempleCouponList(applyUser: Int): RequestCouponListModel {
        return withContext(Dispatchers.IO) { network.fetchTempleCouponList(applyUser) }
    }

    /**
     * Takes no argument, so anything that identifies the user must come from the network object.
     */
    suspend fun checkVIP(): RequestIsVIPModel {
        return fetchCheckVIP()
    }

    private suspend fun fetchCheckVIP(): RequestIsVIPModel {
        return withContext(Dispatchers.IO) { network.checkVIP() }
    }

    suspend fun vipType(): RequestVipTypeModel {
        return fetchVipType()
    }

    private suspend fun fetchVipType(): RequestVipTypeModel {
        return withContext(Dispatchers.IO) { network.vipType() }
    }

    /**
     * VIP payment returns the same PayRequestResultModel type as userPay.
     */
    suspend fun vipPay(model: RequestVipPayModel): PayRequestResultModel {
        return fetchVipPay(model)
    }

    private suspend fun fetchVipPay(model: RequestVipPayModel): PayRequestResultModel {
        return withContext(Dispatchers.IO) { network.vipPay(model) }
    }
}
