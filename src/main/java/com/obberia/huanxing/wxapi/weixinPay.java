/*
 * GoPay fills a PayReq from Constants, adds a fresh nonce and timestamp, signs the fields and
 * hands the request to AppContext.api. md5 returns the lowercase hex digest, which GoPay
 * uppercases for the sign field.
 */
package com.obberia.huanxing.wxapi;

import android.app.Activity;

import com.obberia.huanxing.AppContext;
import com.obberia.huanxing.comment.Constants;
import com.tencent.mm.opensdk.modelpay.PayReq;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

/**
 * 微信支付：组好PayReq交给微信。预支付id由商户服务器下单得到，这里没有
 */
public class weixinPay {

    public weixinPay(Activity context) {
    }

    public void GoPay() {
        PayReq req = new PayReq();
        req.appId = Constants.APP_ID;
        req.partnerId = Constants.MCH_ID;
        req.prepayId = "";
        req.packageValue = "Sign=WXPay";
        // A random UUID without dashes gives a 32-character hex nonce; the timestamp is in whole
        // seconds.
        req.nonceStr = UUID.randomUUID().toString().replace("-", "");
        req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        // 参数按字母排序，最后加上key，MD5后转大写
        String content = "appid=" + req.appId + "&noncestr=" + req.nonceStr + "&package=" + req.packageValue
                + "&partnerid=" + req.partnerId + "&prepayid=" + req.prepayId + "&timestamp=" + req.timeStamp
                + "&key=" + Constants.API_KEY;
        req.sign = md5(content).toUpperCase();
        AppContext.api.sendReq(req);
    }

    private static String md5(String s) {
        try {
            byte[] bytes = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // Masking to 0 to 255 and padding to two digits gives exactly 32 characters for
                // the 16-byte digest.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }
}
