/*
 * Static helpers for app update checks and payment through Bmob. versionUpdate queries Android
 * AppVersion rows and opens the given dialog for a newer build; trPay either starts WeChat payment
 * or signs an Alipay order, pays on a worker thread and on success sets the current Bmob user to
 * VIP; the third method configures Bmob's own update agent and reports its status with toasts.
 */
package com.obberia.huanxing.other.Bmob;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.BmobUpdateListener;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.update.AppVersion;
import cn.bmob.v3.update.BmobUpdateAgent;
import cn.bmob.v3.update.UpdateResponse;

import com.alipay.sdk.app.PayTask;
import com.obberia.huanxing.AppContext;
import com.obberia.huanxing.model.PayResult;
import com.obberia.huanxing.other.Bmob.bean.MyUser;
import com.obberia.huanxing.presenters.HttpHelper;
import com.obberia.huanxing.utils.OrderInfoUtil2_0;
import com.obberia.huanxing.utils.ToastUtils;
import com.obberia.huanxing.views.dialog.Versiondialog;
import com.obberia.huanxing.wxapi.weixinPay;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BmobUpdate {
    public static void versionUpdate(final String BMOB_CHANNEL, int versionCode,final Versiondialog versiondialog,final int mode) {
        BmobQuery<AppVersion> query=new BmobQuery<AppVersion>();
        query.addWhereEqualTo("platform", "Android");
        // Up to 500 rows for platform Android, in the order the server returns them.
        query.setLimit(500);
        query.findObjects(new FindListener<AppVersion>() {
            @Override
            public void done(List<AppVersion> list, BmobException e) {
                if(e==null) {
                    // The first row in list order with version_i above versionCode wins, not
                    // necessarily the highest; with versionCode 10 and rows 12 then 15, the dialog
                    // shows 12. The return skips the up-to-date toast.
                    for (AppVersion av : list) {
                        UpdateResponse ur = new UpdateResponse(av);
                        
                        // BMOB_CHANNEL must be non-null; any value other than "latest" never opens
                        // the dialog and falls through to the up-to-date path.
                        if (BMOB_CHANNEL.equals("latest") &&
                                av.getVersion_i() > versionCode) {
                            Log.i("xinxi", "");
                            versiondialog.showHeaddialog(mode,  ur.getUpdateInfo(AppContext.getInstance(), false),av.getAndroid_url());
                            
                            return;
                        }
                    }

                    // Toasts appear only for mode 2; other modes stay silent when nothing is newer
                    // or the query fails.
                    if(mode==2)
                    Toast.makeText(AppContext.getInstance(), "已是最新版", Toast.LENGTH_SHORT).show();
                }else{
                    if(mode==2)
                    Toast.makeText(AppContext.getInstance(), "检查更新失败", Toast.LENGTH_SHORT).show();

                    Log.i("xinxi", "失败：" + e.getMessage() + ",  " + e.getErrorCode());
                }
            }
        });


    }

    static String APP_ID ="YOUR_ALIPAY_APP_ID";

    static String APP_PRIVATE_KEY ="YOUR_APP_PRIVATE_KEY";
    public static void trPay(final Activity context, boolean isWx) {

        String  title="";
        title=UUID.randomUUID()+"";
        String body="userId="+ HttpHelper.getMyUser().getObjectId()+"&openid="+ HttpHelper.getMyUser().getOpenid();
        // The WeChat branch only calls GoPay; none of the Alipay signing below runs.
        if(isWx == true){
            new weixinPay(context).GoPay();
        }else{
            // rsa2 is true exactly when a private key is set, and the same flag goes to both the
            // param builder and the signer.
            boolean rsa2 = (APP_PRIVATE_KEY.length() > 0);
            Map<String, String> params = OrderInfoUtil2_0.buildOrderParamMap(APP_ID, rsa2);
            String orderParam = OrderInfoUtil2_0.buildOrderParam(params);

            String privateKey = APP_PRIVATE_KEY;
            String sign = OrderInfoUtil2_0.getSign(params, privateKey, rsa2);
            // The signature is appended after the params with "&" to form the string handed to
            // payV2.
            final String orderInfo = orderParam + "&" + sign;
            Log.i("xinxi",orderInfo);
            Runnable payRunnable = new Runnable() {

                @Override
                public void run() {
                    PayTask alipay = new PayTask(context);
                    // payV2 runs on the thread started below, not the UI thread, so its toasts are
                    // posted back with runOnUiThread.
                    Map<String, String> result = alipay.payV2(orderInfo, true);
                    Log.i("xinxi",result.toString());
                    PayResult payResult = new PayResult(result);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // Only "9000" counts as success; any other status, including null, takes the
                    // else branch.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        MobclickAgent.onEvent(context, "paysuccess");
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showToast( context, "支付成功，正常处理数据");
                            }
                        });
                        BmobUser user=BmobUser.getCurrentUser(MyUser.class);
                        // VIP is granted only when a Bmob user is logged in; the update object
                        // carries just the VIP flag and targets that user's objectId.
                        if(user!=null){
                            MyUser newUser=new MyUser();
                            newUser.setVIP(true);
                            UserUtils.setUserInfo(user.getObjectId(),newUser);

                        }
                    } else {
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showToast( context, "请联系客服反馈");
                            }
                        });

                    }
                }
            };
            Thread payThread = new Thread(payRunnable);
            payThread.start();

        }
    }


    //检查更新的方法
    public static void BmobUpdate(Context context){
        //强制更新
        BmobUpdateAgent.forceUpdate(context);
        // Lets the agent check on any network, not only Wi-Fi.
        BmobUpdateAgent.setUpdateOnlyWifi(false);

        BmobUpdateAgent.setUpdateListener(new BmobUpdateListener() {

            @Override
            public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                // Status 0 needs nothing here; 1 to 4 and -1 each show a toast, and other values
                // are ignored.
                if (updateStatus == 0) {//版本有更新
                } else if (updateStatus == 1) {
                    Toast.makeText(context, "版本无更新", Toast.LENGTH_SHORT).show();
                } else if (updateStatus == 2) {
                    Toast.makeText(context, "请检查你AppVersion表的必填项，1、target_size（文件大小）是否填写；2、path或者android_url两者必填其中一项。", Toast.LENGTH_SHORT).show();
                } else if (updateStatus == 3) {
                    Toast.makeText(context, "该版本已被忽略更新", Toast.LENGTH_SHORT).show();
                } else if (updateStatus == 4) {
                    Toast.makeText(context, "请检查target_size填写的格式，请使用file.length()方法获取apk大小。", Toast.LENGTH_SHORT).show();
                } else if (updateStatus == -1) {
                    Toast.makeText(context, "查询出错或查询超时", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

}
