/*
 * Collects the feedback text and the contact text and saves them as a Feedback object through
 * Bmob, closing the page only when the save succeeds. The keyboard opens 100 ms after onCreate and
 * after each onRestart, and it is hidden on onPause and before every way out of the page. The
 * commit button rejects empty text and checks the network before feedInfo starts the save on a new
 * thread.
 */
package com.obberia.huanxing.views.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import cn.bmob.v3.Bmob;
import cn.bmob.v3.BmobConfig;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;

import com.obberia.huanxing.R;
import com.obberia.huanxing.model.Feedback;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("InlinedApi")
public class FeedbackActivity extends BaseActivity {

    EditText edit;
    EditText phoneinfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_feedback);

        Bmob.initialize(this, "YOUR_BMOB_APP_ID");

        // Request timeout of 1 second, upload blocks of 1024*1024 = 1,048,576 bytes and file
        // expiry of 2500 seconds. This config call runs after the app-id initialize above.
        BmobConfig config =new BmobConfig.Builder(this)
                ////设置appkey
                .setApplicationId("YOUR_BMOB_APP_ID")
                ////请求超时时间（单位为秒）
                .setConnectTimeout(1)
                ////文件分片上传时每片的大小（单位字节）
                .setUploadBlockSize(1024*1024)
                ////文件的过期时间(单位为秒)
                .setFileExpiration(2500)
                .build();
        Bmob.initialize(config);


        edit = (EditText) findViewById(R.id.content_edit);
        phoneinfo = (EditText) findViewById(R.id.phoneinfo);
        edit.requestFocus();
        showKeyborad();


    }

    public void showKeyborad() {
        // Each call creates a new Timer, and the task runs once, 100 ms later, on that Timer's
        // thread rather than the main thread.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                // 得到InputMethodManager的实例
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(edit, InputMethodManager.SHOW_FORCED);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                        InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
        }, 100);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //统计时长
        MobclickAgent.onPageStart("FeedbackActivity");
        MobclickAgent.onResume(this);
    }

    private void feedInfo() {
        Feedback info = new Feedback();
        // Both fields are read when the save starts, so later edits do not affect a save already
        // in progress.
        info.setPhoneInfo(phoneinfo.getText().toString());
        info.setFeedInfo(edit.getText().toString());
        info.save(new SaveListener<String>() {
            @Override
            public void done(String objectId, BmobException e) {
                // The page closes with "提交成功" only once the save went through; after an error
                // the text stays for another try.
                if (e == null) {
                    missKeyborad();
                    finish();
                    overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out); //退出动画效果
                    Toast.makeText(FeedbackActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(FeedbackActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
                }
            }
        });


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Hides the keyboard before finishing, so it does not stay over the previous screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            missKeyborad();
            this.finish();
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out); //退出动画效果

            return true;
        }
        return false;

    }

    public void missKeyborad() {
        InputMethodManager imm = (InputMethodManager) getSystemService(
                INPUT_METHOD_SERVICE);
        // The keyboard is hidden only while the input method is active, using the window token of
        // the content field.
        if (imm.isActive())
        {
            imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);// 隐藏键盘
        }

    }

    @Override
    protected void onPause() {
        // Hiding the keyboard before super.onPause keeps it from showing over whatever comes to
        // the front.
        missKeyborad();
        super.onPause();
        //结束统计
        MobclickAgent.onPageEnd("FeedbackActivity");
        MobclickAgent.onPause(this);


    }

    @Override
    protected void onRestart() {
        // onCreate's call does not repeat when the user comes back to a stopped page, so the
        // keyboard is reopened here.
        showKeyborad();
        super.onRestart();
    }

    public void imgOnClick(View v) {
        switch (v.getId()) {
            case R.id.img1:
                missKeyborad();
                this.finish();
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out); //退出动画效果

                break;
            case R.id.commit:
                // Only a zero-length text is rejected; a single space has length 1 and is sent.
                if (edit.getText().toString().length() < 1) {
                    Toast.makeText(this, "反馈内容不能为空！", Toast.LENGTH_SHORT).show();

                } else {
                    if (isNetConneted()) {

                        // Finishing and the success toast wait for the save's answer in feedInfo.
                        new Thread() {
                            public void run() {
                                feedInfo();
                            }
                        }.start();
                    } else {
                        Toast.makeText(this, "请检查网络是否正常", Toast.LENGTH_SHORT).show();

                    }


                }
                break;

        }
    }

    /**
     * Returns false when there is no active network or it is not available, and true otherwise; it
     * reports only that a network is up, not that the server can be reached.
     */
    private boolean isNetConneted() {
        // ConnectivityManager是Android中提供用来管理网络连接相关操作的服务
        // 通过getSytemService()方法并传入参数就可以获得该服务实例。
        // CONNECTIVITY_SERVICE是用来获得ConnectivityManager
        ConnectivityManager connectivityManager = (ConnectivityManager) this
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // 可以通过ConnectivityManager的getActiveNetworkInfo()获得实例
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        // 返回NetworkInfo的实例，它表示了当前处于激活状态的数据网络或者null，当数据网络不可用时

        if (info == null || !info.isAvailable()) {
            return false;
        } else {
            return true;
        }
    }


}
