/*
 * Application subclass that stores itself in a static field when constructed, then on creation
 * registers with WeChat and sets up FileDownloader with 15-second connect and read timeouts and no
 * proxy. Other code reaches it through getInstance and through the static api handle. EPay
 * requires a logged-in user before it records the "pay" analytics event.
 */
package com.obberia.huanxing;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.obberia.huanxing.model.SharedPre;
import com.obberia.huanxing.presenters.HttpHelper;
import com.obberia.huanxing.utils.ToastUtils;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.connection.FileDownloadUrlConnection;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

import java.net.Proxy;

/**
 * 全局上下文类
 *
 */
public class AppContext extends Application {

    String APPID = "YOUR_APPID";
    String openId = "YOUR_OPEN_ID";
    String token = "YOUR_TOKEN";
    public static IWXAPI api;

    String appId = "YOUR_APP_ID";

    private static AppContext app;

    public AppContext() {
        app = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        String channel = AnalyticsConfig.getChannel(app);
        String analytics_appKey = channel + "Android";
        // Sets the static api before the downloader is configured, so the WeChat handle is ready
        // once onCreate returns.
        registerWeChat(app);


        FileDownloader.setupOnApplicationOnCreate(this)
                .connectionCreator(new FileDownloadUrlConnection
                        .Creator(new FileDownloadUrlConnection.Configuration()
                        .connectTimeout(15_000) // set connection timeout.
                        .readTimeout(15_000) // set read timeout.
                        .proxy(Proxy.NO_PROXY) // set proxy
                ))
                .commit();
    }

    public void EPay() {
        // An empty openid stops payment with a toast before the analytics event is recorded.
        if (TextUtils.isEmpty(HttpHelper.getMyUser().getOpenid())) {
            ToastUtils.showLToast(this, "请先登录账号");
            return;
        }
        MobclickAgent.onEvent(this, "pay");
        boolean bool = SharedPre.getInstance().isInstall();


        if (bool) {
        } else {
        }
    }

    //注册到微信
    public void registerWeChat(Context context) {

        //通过WXAPIFactory工厂，获取IWXAPI的实例
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        //注册到微信
        api.registerApp("YOUR_WECHAT_APP_ID");

    }


    /**
     * 获取实例
     */
    public static synchronized AppContext getInstance() {
        // app is normally assigned by the constructor when the system creates the Application, so
        // this usually returns that instance.
        if (app == null) {
            app = new AppContext();
        }
        return app;
    }

}
