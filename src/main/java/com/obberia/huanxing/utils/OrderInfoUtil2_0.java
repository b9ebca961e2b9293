/*
 * Builds and signs payment order strings: buildOrderParamMap assembles the parameters of one VIP
 * order, buildOrderParam turns them into the URL-encoded order string, and getSign signs the same
 * map unencoded. Both strings come from join, which sorts keys, so the signed text and the sent
 * text list parameters in the same order.
 */
package com.obberia.huanxing.utils;

import android.util.Base64;

import com.obberia.huanxing.model.SharedPre;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * 支付宝订单：订单参数、订单字符串和RSA/RSA2签名
 */
public class OrderInfoUtil2_0 {

    /**
     * 开通VIP的订单参数。装了推广应用的用户8折：4.8元，否则5.9元
     */
    public static Map<String, String> buildOrderParamMap(String app_id, boolean rsa2) {
        // isInstall defaults to true, so a fresh install gets 5.90 and only a stored false gives
        // 4.80.
        String amount = SharedPre.getInstance().isInstall() ? "5.90" : "4.80";
        Map<String, String> map = new HashMap<String, String>();
        map.put("app_id", app_id);
        // biz_content is hand-built JSON whose only variable parts are the amount and the trade
        // number.
        map.put("biz_content", "{\"timeout_express\":\"30m\",\"product_code\":\"QUICK_MSECURITY_PAY\","
                + "\"total_amount\":\"" + amount + "\",\"subject\":\"开通VIP\",\"body\":\"VIP会员\","
                + "\"out_trade_no\":\"" + getOutTradeNo() + "\"}");
        map.put("charset", "utf-8");
        map.put("method", "alipay.trade.app.pay");
        map.put("sign_type", rsa2 ? "RSA2" : "RSA");
        // Formatted in the device's default time zone.
        map.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
        map.put("version", "1.0");
        return map;
    }

    // 订单字符串：key=URL编码的value，用&连接
    public static String buildOrderParam(Map<String, String> map) {
        return join(map, true);
    }

    /**
     * 按key排序后的key=value（不编码）签名，返回"sign=URL编码的签名"。私钥不可用时签名为空
     */
    public static String getSign(Map<String, String> map, String rsaKey, boolean rsa2) {
        String encodedSign = "";
        try {
            // Any failure, such as a key that is not valid Base64 PKCS8, is printed and leaves the
            // signature empty, giving just "sign=".
            encodedSign = URLEncoder.encode(sign(join(map, false), rsaKey, rsa2), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "sign=" + encodedSign;
    }

    private static String join(Map<String, String> map, boolean encode) {
        List<String> keys = new ArrayList<String>(map.keySet());
        // Keys sorted in String order: with sign_type and app_id in the map, the output starts
        // with app_id.
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            if (sb.length() > 0) {
                sb.append("&");
            }
            String value = map.get(key);
            if (encode) {
                try {
                    // URLEncoder turns spaces into + and non-ASCII into UTF-8 percent escapes; the
                    // signing path uses the raw value instead.
                    value = URLEncoder.encode(value, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            sb.append(key).append("=").append(value);
        }
        return sb.toString();
    }

    // SHA256withRSA（RSA2）或SHA1withRSA，私钥为Base64的PKCS8
    private static String sign(String content, String privateKey, boolean rsa2) throws Exception {
        PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT));
        PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(spec);
        Signature signature = Signature.getInstance(rsa2 ? "SHA256withRSA" : "SHA1withRSA");
        signature.initSign(key);
        signature.update(content.getBytes("UTF-8"));
        // NO_WRAP keeps the signature on one line, so no line breaks end up inside the URL-encoded
        // sign.
        return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
    }

    // 订单号：时间加随机数
    private static String getOutTradeNo() {
        String time = new SimpleDateFormat("MMddHHmmss", Locale.getDefault()).format(new Date());
        // Ten digits of month, day, hour, minute and second followed by an unpadded number from 0
        // to 99999, so 11 to 15 characters.
        return time + new Random().nextInt(100000);
    }
}
