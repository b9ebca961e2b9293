/*
 * Covers the BmobPay page: the sign-in check before paying, PayDialog's two payment choices, VIP
 * status read from user records through UserUtils, answers to user-record updates, and order
 * strings and signatures from OrderInfoUtil2_0. Pages open through SettingsScreenTest.open,
 * records are seeded through FeedbackUpdateTest.store, and work queued on the main looper runs
 * through SettingsScreenTest.idle. Toasts and dialogs are read from Robolectric's shadows.
 */
package com.obberia.huanxing;

import static com.obberia.huanxing.SettingsScreenTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Handler;
import android.util.Base64;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obberia.huanxing.model.PayResult;
import com.obberia.huanxing.model.SharedPre;
import com.obberia.huanxing.other.Bmob.UserUtils;
import com.obberia.huanxing.other.Bmob.bean.MyUser;
import com.obberia.huanxing.utils.OrderInfoUtil2_0;
import com.obberia.huanxing.views.activity.BmobPay;
import com.obberia.huanxing.views.dialog.PayDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.URLDecoder;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.HashMap;
import java.util.Map;

/** VIP purchase. */
@RunWith(RobolectricTestRunner.class)
public class VipPurchaseTest {

    static BmobPay payPage() {
        return SettingsScreenTest.open(BmobPay.class);
    }

    /** Test-only: user records as the server would hold them. */
    static void users(String rows) throws Exception {
        // Rows are comma-separated JSON objects keyed by objectId.
        FeedbackUpdateTest.store("MyUser", rows);
    }

    static String vipText(BmobPay p) {
        return ((TextView) p.findViewById(R.id.vip_text)).getText().toString();
    }

    /** Waits for a toast from the pay thread. */
    static String toastWithin(long ms) throws InterruptedException {
        // Sleeps then idles in 50 ms steps until a toast exists or ms has passed; 20000 allows up
        // to 400 rounds. Returns null if no toast came.
        for (long t = 0; t < ms && ShadowToast.getTextOfLatestToast() == null; t += 50) {
            Thread.sleep(50);
            idle();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void payStopsAtSignIn() {
        BmobPay p = payPage();
        // The text shown while the user is not VIP.
        assertEquals("开通VIP，解锁全部功能", vipText(p));
        p.findViewById(R.id.pay).performClick();
        // With nobody signed in, paying stops at a toast and opens no dialog.
        assertEquals("请先登录账号", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(SharedPre.getInstance().isVIP());
    }

    @Test
    public void payDialogPaysNothingByAlipayOrWeChat() throws Exception {
        BmobPay p = payPage();
        // what EPay opens once a user is signed in
        PayDialog pay = new PayDialog(p);
        pay.showDialog();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("下载新作品，享8折开通VIP", ((TextView) d.findViewById(R.id.result)).getText().toString());
        // Choosing this option checks icon_ai and leaves icon_wx unchecked.
        d.findViewById(R.id.aiplay).performClick();
        assertTrue(((CheckBox) d.findViewById(R.id.icon_ai)).isChecked());
        assertFalse(((CheckBox) d.findViewById(R.id.icon_wx)).isChecked());
        // buy closes the dialog at once; the result toast comes later from the pay thread, hence
        // the long wait.
        d.findViewById(R.id.buy).performClick();
        assertFalse(d.isShowing());
        assertEquals("请联系客服反馈", toastWithin(20000));

        // WeChat: sendReq answers false with no WeChat installed, nothing comes back
        ShadowToast.reset();
        pay.showDialog();
        d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.wxpay).performClick();
        assertTrue(((CheckBox) d.findViewById(R.id.icon_wx)).isChecked());
        d.findViewById(R.id.buy).performClick();
        // Within 500 ms no toast appears.
        assertNull(toastWithin(500));
        assertFalse(SharedPre.getInstance().isVIP());
        assertEquals("开通VIP，解锁全部功能", vipText(p));
    }

    @Test
    public void vipComesOnlyFromTheUserRecord() throws Exception {
        // Two records: plain has no VIP field, paid has VIP true.
        users("{\"objectId\":\"plain\",\"openid\":\"o1\"},{\"objectId\":\"paid\",\"openid\":\"o2\",\"VIP\":true}");
        BmobPay p = payPage();
        assertFalse(SharedPre.getInstance().isVIP());
        // Uses the page's own handler, so replies update that page's text.
        Handler handler = ReflectionHelpers.getField(p, "handler");
        // what BmobPay asks for a signed-in user: the record read through UserUtils
        UserUtils.getUserInfo(handler, "missing");
        idle();
        // A record that does not exist leaves VIP off.
        assertFalse(SharedPre.getInstance().isVIP());
        UserUtils.getUserInfo(handler, "paid");
        idle();
        assertTrue(SharedPre.getInstance().isVIP());
        assertEquals("VIP用户", vipText(p));
        UserUtils.getUserInfo(handler, "plain");
        idle();
        // VIP follows the last record read: plain turns it off again and restores the text.
        assertFalse(SharedPre.getInstance().isVIP());
        assertEquals("开通VIP，解锁全部功能", vipText(p));
    }

    @Test
    public void userRecordUpdateBroadcastsAreAnswered() throws Exception {
        users("{\"objectId\":\"u1\",\"openid\":\"o1\"}");
        BmobPay p = payPage();
        MyUser change = new MyUser();
        change.setOpenid("o9");
        // Updating an existing record gives the success toast.
        UserUtils.setUserInfo("u1", change);
        idle();
        assertEquals("开通成功", ShadowToast.getTextOfLatestToast());
        UserUtils.setUserInfo("nobody", change);
        idle();
        // Updating an unknown objectId gives the failure toast.
        assertEquals("开通失败，请联系客服反馈", ShadowToast.getTextOfLatestToast());
        // Neither update changes VIP status.
        assertFalse(SharedPre.getInstance().isVIP());
        assertEquals("开通VIP，解锁全部功能", vipText(p));
    }

    @Test
    public void alipayOrderSignatureAndResult() throws Exception {
        payPage();
        Map<String, String> params = OrderInfoUtil2_0.buildOrderParamMap("2016", true);
        assertEquals("RSA2", params.get("sign_type"));
        assertTrue(params.get("biz_content").contains("\"total_amount\":\"5.90\""));
        String order = OrderInfoUtil2_0.buildOrderParam(params);
        // Keys appear in alphabetical order with URL-encoded values, so the string starts with
        // app_id and ends with version.
        assertTrue(order, order.startsWith("app_id=2016&biz_content=%7B%22timeout_express%22"));
        assertTrue(order, order.contains("&charset=utf-8&method=alipay.trade.app.pay&sign_type=RSA2&timestamp="));
        assertTrue(order, order.endsWith("&version=1.0"));
        // the promoted app installed: the discounted price
        SharedPre.getInstance().setInstall(false);
        // With setInstall(false) and false passed as the second argument, the amount becomes 4.80.
        assertTrue(OrderInfoUtil2_0.buildOrderParamMap("2016", false).get("biz_content").contains("\"total_amount\":\"4.80\""));

        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        // The private key is encoded without line breaks (NO_WRAP) before being handed to getSign.
        String privateKey = Base64.encodeToString(keys.getPrivate().getEncoded(), Base64.NO_WRAP);
        // The decoded order string is the content each signature is checked against.
        String content = URLDecoder.decode(order, "UTF-8");
        for (boolean rsa2 : new boolean[] {true, false}) {
            // getSign returns "sign=" plus the URL-encoded Base64 signature, made with
            // SHA256withRSA when rsa2 is true and SHA1withRSA otherwise.
            String sign = OrderInfoUtil2_0.getSign(params, privateKey, rsa2);
            assertTrue(sign.startsWith("sign="));
            Signature check = Signature.getInstance(rsa2 ? "SHA256withRSA" : "SHA1withRSA");
            check.initVerify(keys.getPublic());
            check.update(content.getBytes("UTF-8"));
            assertTrue(check.verify(Base64.decode(URLDecoder.decode(sign.substring(5), "UTF-8"), Base64.DEFAULT)));
        }
        // A key that cannot be parsed gives just "sign=" with no signature.
        assertEquals("sign=", OrderInfoUtil2_0.getSign(params, "YOUR_APP_PRIVATE_KEY", true));

        Map<String, String> raw = new HashMap<String, String>();
        raw.put("resultStatus", "6001");
        raw.put("memo", "用户中途取消");
        // PayResult reads resultStatus out of the raw map.
        assertEquals("6001", new PayResult(raw).getResultStatus());
    }
}
