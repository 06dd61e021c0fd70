package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import com.tencent.mm.opensdk.channel.a.a;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

/**
 * Stand-in for the served WeChat SDK's factory. WeChat can't run here, and the served SDK hands a
 * request only to a WeChat app signed by Tencent, so a payment would never be answered. The API
 * made here is the served SDK's own, except that a complete pay request is answered as WeChat
 * answers a payment the user cancelled: errCode -2 with the request's prepayId and extData, sent
 * the way WeChat sends it to the app's wxapi.WXPayEntryActivity. No payment is ever answered paid.
 */
public class WXAPIFactory {
    static final String WECHAT = "com.tencent.mm";

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, true);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return createWXAPI(context, appId, checkSignature, 2);
    }

    public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature, int launchMode) {
        return new BaseWXApiImplV10(context, appId, checkSignature, launchMode) {
            @Override
            public boolean sendReq(BaseReq req) {
                if (!(req instanceof PayReq)) return super.sendReq(req);
                if (!req.checkArgs()) return false;
                PayResp resp = new PayResp();
                resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
                resp.errStr = "用户取消支付";
                resp.prepayId = ((PayReq) req).prepayId;
                resp.extData = ((PayReq) req).extData;
                Bundle answer = new Bundle();
                resp.toBundle(answer);
                String content = "weixin://sendresp?appid=" + ((PayReq) req).appId;
                context.startActivity(new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity")
                        .putExtras(answer)
                        .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                        .putExtra("_mmessage_content", content)
                        .putExtra("_mmessage_sdkVersion", Build.SDK_INT)
                        .putExtra("_mmessage_appPackage", WECHAT)
                        .putExtra("_mmessage_checksum", a.a(content, Build.SDK_INT, WECHAT))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                return true;
            }
        };
    }
}
