/*
 * Screen for opening VIP. On create it shows the VIP state cached in SharedPre, then asks for the
 * cloud record of the logged-in user. When that record arrives, the handler copies its VIP flag
 * into the cache and redraws the text. A receiver, registered in onCreate and released in
 * onDestroy, listens for the "SUCCESS" and "FAIL" broadcasts about a payment. On success it
 * queries the cloud again, so the text still comes from the cloud record.
 */
package com.obberia.huanxing.views.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import cn.bmob.v3.BmobUser;

import com.obberia.huanxing.R;
import com.obberia.huanxing.model.SharedPre;
import com.obberia.huanxing.other.Bmob.UserUtils;
import com.obberia.huanxing.other.Bmob.bean.MyUser;
import com.obberia.huanxing.utils.ToastUtils;

/**
 * 开通VIP页面：支付走BaseActivity.EPay，VIP只取自云端用户记录。
 */
public class BmobPay extends BaseActivity {
    TextView vipText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bmob_pay);
        vipText = (TextView) findViewById(R.id.vip_text);
        // The cached flag goes on screen first, so the text is never blank while the cloud query
        // is pending. getVIP may later overwrite it.
        showVIP();
        getVIP();
        // The action strings must match exactly what the sender broadcasts. A broadcast with any
        // other action never reaches the receiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction("SUCCESS");
        filter.addAction("FAIL");
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This pairs with registerReceiver in onCreate. The receiver stays live for the whole life
        // of the activity, including while it is paused.
        unregisterReceiver(receiver);
    }

    /**
     * 查询已登录用户的云端记录；没有登录用户时什么也不做。
     */
    private void getVIP() {
        // With no logged-in user the query is skipped, and the cached flag shown by showVIP stays
        // as it is.
        MyUser user = BmobUser.getCurrentUser(MyUser.class);
        if (user != null) {
            UserUtils.getUserInfo(handler, user.getObjectId());
        }
    }

    private void showVIP() {
        if (SharedPre.getInstance().isVIP()) {
            vipText.setText("VIP用户");
        } else {
            vipText.setText("开通VIP，解锁全部功能");
        }
    }

    /**
     * UserUtils.getUserInfo calls handleMessage directly with what 2 and the MyUser record.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only this message code is handled. Any other code is ignored and leaves the cache
            // untouched.
            if (msg.what == UserUtils.HANDLER_2) {
                MyUser user = (MyUser) msg.obj;
                // The cache is written before showVIP runs, because showVIP reads SharedPre and
                // not the message.
                SharedPre.getInstance().setVIP(user.isVIP());
                showVIP();
            }
        }
    };

    /**
     * 支付后更新云端用户的结果：成功则重新读取云端记录。
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Given the filter, every action other than "SUCCESS" is "FAIL" and takes the else
            // branch.
            if ("SUCCESS".equals(intent.getAction())) {
                ToastUtils.showToast(BmobPay.this, "开通成功");
                // The VIP flag is not set here. It is read back from the cloud, and the handler
                // then updates the cache.
                getVIP();
            } else {
                ToastUtils.showToast(BmobPay.this, "开通失败，请联系客服反馈");
            }
        }
    };

    public void imgOnClick(View v) {
        // img1 closes the page with a slide-out animation. pay starts the payment through the
        // inherited EPay.
        switch (v.getId()) {
            case R.id.img1:
                finish();
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
                break;
            case R.id.pay:
                EPay();
                break;
        }
    }
}
