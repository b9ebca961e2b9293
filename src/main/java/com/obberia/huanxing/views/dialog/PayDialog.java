/*
 * Shows a full-screen, bottom-anchored payment dialog where one of two checkboxes picks the option
 * passed to BmobUpdate.trPay, or, once SharedPre reports isInstall, downloads and opens an APK.
 * The constructor initializes Bmob and, on a background thread, fetches the FristInfor record
 * whose APK URL replaces TargetUrl through the handler. Tapping the progress bar first checks
 * isInstall, then runs the same open-or-download logic as the download dialog. FileDownloader
 * callbacks post progress to the handler, and downloadIdle blocks a second download until
 * completion or error.
 */
package com.obberia.huanxing.views.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.Bmob;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.QueryListener;

import com.obberia.huanxing.R;
import com.obberia.huanxing.model.FristInfor;
import com.obberia.huanxing.model.SharedPre;
import com.obberia.huanxing.other.Bmob.BmobUpdate;
import com.obberia.huanxing.utils.FileUtil;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class PayDialog implements View.OnClickListener {
    /**
     * View fields are assigned only in initView, so showDialog must run before onClick, dismiss,
     * downloadFile or the handler's progress cases use them.
     */
    RelativeLayout wxpay, aiplay;
    CheckBox iconWx, iconAi;
    Dialog dialog;
    ProgressBar progressBar;
    TextView buy, result;
    RelativeLayout relative;
    private Activity context;
    /**
     * Set false when a download starts; only the completed and error callbacks set it back to
     * true.
     */
    Boolean downloadIdle=true;
    private static final int FINSH=1;
    private static final int getmax=2;
    private static final int ZHUN=3;
    private static final int FAILURE=-1;
    private static final int HANDLER_4=4;
    /**
     * Used for the download unless the Bmob query has already replaced it through a HANDLER_4
     * message.
     */
    private String TargetUrl = "https://imtt.dd.qq.com/16891/8FF6DFAC414EE96DB9C41B26662F2356.apk?fsname=com.lcr.wakeuprecog_1.4.5_23.apk&csr=1bbd";
    /**
     * Bmob is initialized with the app id alone, and the query runs on a new thread so
     * construction does not wait for the network.
     */
    public PayDialog(Activity context) {
        this.context = context;
        Bmob.initialize(context, "YOUR_BMOB_APP_ID");
        new Thread(){
            @Override
            public void run() {
                fristBmob();
            }
        }.start();
    }
    /**
     * On success the URL goes to handleMessage directly, so TargetUrl is set on the callback's
     * thread; on a BmobException the initial URL stays.
     */
    private void fristBmob() {
        BmobQuery<FristInfor> bmobQuery =new BmobQuery<>();
        bmobQuery.getObject("uPkFnnn3", new QueryListener<FristInfor>() {
            @Override
            public void done(FristInfor object, BmobException e) {
                if(e==null){
                    Message msg=new Message();
                    msg.obj=object.getApkurl();
                    msg.what=HANDLER_4;
                    handler.handleMessage(msg);
                }
            }
        });
    }

    /**
     * The window takes the full display size, e.g. 1080×1920 pixels on a 1080×1920 screen,
     * anchored at the bottom with the background dimmed to 0.3.
     */
    public void showDialog() {
        dialog = new Dialog(context, R.style.Dialog_Fullscreen);
        View inflate = LayoutInflater.from(context).inflate(R.layout.dialog_pay, null);
        initView(inflate);
        dialog.setContentView(inflate);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
//此处可以设置dialog 显示的位置
        dialogWindow.setDimAmount(0.3f);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.height = context.getResources().getDisplayMetrics().heightPixels;
        lp.width = context.getResources().getDisplayMetrics().widthPixels;
        dialogWindow.setAttributes(lp);
        dialog.show();


    }

    /**
     * Every clickable view shares this onClick, which tells them apart by id.
     */
    private void initView(View inflate) {
        wxpay = (RelativeLayout) inflate.findViewById(R.id.wxpay);
        iconWx = (CheckBox) inflate.findViewById(R.id.icon_wx);
        aiplay = (RelativeLayout) inflate.findViewById(R.id.aiplay);
        iconAi = (CheckBox) inflate.findViewById(R.id.icon_ai);
        buy = (TextView) inflate.findViewById(R.id.buy);
        relative = (RelativeLayout) inflate.findViewById(R.id.relative);
        progressBar = (ProgressBar) inflate.findViewById(R.id.progressBar);
        result = (TextView) inflate.findViewById(R.id.result);

        progressBar.setOnClickListener(this);
        aiplay.setOnClickListener(this);
        wxpay.setOnClickListener(this);
        buy.setOnClickListener(this);
        relative.setOnClickListener(this);
        // The isInstall check comes second, so when isInstall is false its text overwrites the
        // download-complete label.
        if (findFile()) {
            result.setText("下载完成点击安装吧~");
        }
        if (!SharedPre.getInstance().isInstall()) {
            result.setText("已获得8折优惠，4.8元开通VIP~");
        }
    }
    /**
     * dialog is assigned only in showDialog, so calling this earlier throws a
     * NullPointerException.
     */
    public void dismiss() {
        dialog.dismiss();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.progressBar:
                // When isInstall is false the tap becomes a payment: the break inside this block
                // skips all download code.
                if (!SharedPre.getInstance().isInstall()) {
                    // iconWx.isChecked tells trPay which of the two options is selected; the other
                    // checkbox is always its opposite after either row is tapped.
                    BmobUpdate.trPay(context,iconWx.isChecked());
                    dialog.dismiss();
                    break;
                }
                // The toast reflects only whether the APK exists, so it also appears while a
                // download is running.
                if (findFile()) {
                    Toast.makeText(context, "点击安装", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context  , "软件已开始下载", Toast.LENGTH_SHORT).show();
                }
                if (downloadIdle) {
                    if (findFile()) {
                        String SDcardDir = Environment.getExternalStorageDirectory().toString() + "/huanxingshouji/" + context.getString(R.string.app_name1) + ".apk";
                        File file = new File(SDcardDir);
                        FileUtil.openFile(file, context);
                    } else {
                        MobclickAgent.onEvent(context, "youku");
                        // Removes the finished file and the .temp partial file so the download
                        // restarts from zero instead of resuming.
                        new File("/mnt/sdcard/huanxingshouji/" + context.getString(R.string.app_name1) + ".apk").delete();
                        new File("/mnt/sdcard/huanxingshouji/" + context.getString(R.string.app_name1) + ".apk.temp").delete();
                        downloadFile(TargetUrl, "/mnt/sdcard/huanxingshouji/" + context.getString(R.string.app_name1) + ".apk");
                        // Set after the task is queued; until completed or error resets it, repeat
                        // taps only show the toast.
                        downloadIdle = false;
                    }
                }
                break;
            case R.id.buy:
                BmobUpdate.trPay(context,iconWx.isChecked());
                dialog.dismiss();
                break;
            // The two rows act as a radio group by checking their own box and clearing the other.
            case R.id.wxpay:
                iconAi.setChecked(false);
                iconWx.setChecked(true);
                break;
            case R.id.aiplay:
                iconAi.setChecked(true);
                iconWx.setChecked(false);
                break;
            // The relative view dismisses the dialog.
            case R.id.relative:
                dialog.dismiss();
                break;
        }
    }
    /**
     * Only the finished APK name at the fixed /mnt/sdcard path counts; a leftover .temp file reads
     * as no file.
     */
    public Boolean findFile() {
        File f = new File("/mnt/sdcard/huanxingshouji/" + context.getString(R.string.app_name1) + ".apk");
        if (f.exists()) {
            return true;
        } else {
            return false;
        }

    }
    /**
     * Bound to the looper of the thread that builds this object; the download callbacks reach the
     * views through it.
     */
    public Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FAILURE:
                    Toast.makeText(context.getApplicationContext(), "下载失败", Toast.LENGTH_LONG).show();
                    break;
                case FINSH:
                    progressBar.setProgress(msg.getData().getInt("size"));
                    // Opens the APK when progress equals the maximum, e.g. a maximum of 5,242,880
                    // and a completed size of 5,242,880.
                    if (progressBar.getProgress() == progressBar.getMax()) {
                        String SDcardDir = Environment.getExternalStorageDirectory().toString() + "/huanxingshouji/" + context.getString(R.string.app_name1)+ ".apk";
                        File file = new File(SDcardDir);
                        FileUtil.openFile(file, context);
                        Toast.makeText(context, "文件已下载完成", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case getmax:
                    if(msg.getData().getInt("size")==0){
                    }
                    break;
                case ZHUN:
                    progressBar.setProgress(msg.getData().getInt("size"));
                    break;
                case HANDLER_4:
                    TargetUrl = (String) msg.obj;
                    break;

            }
        }
    };
    /**
     * Queues a FileDownloader task; each callback sets progressBar's maximum before posting the
     * byte count, so the handler compares against the current total.
     */
    public void downloadFile(String url, String path) {

        Log.i("xinxi", " %");
        FileDownloader.getImpl().create(url).setPath(path).setListener(new FileDownloadListener() {
            @Override
            protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                progressBar.setMax(totalBytes);
                Message msg = new Message();
                msg.what = ZHUN;
                msg.getData().putInt("size", soFarBytes);
                handler.sendMessage(msg);
            }

            @Override
            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                progressBar.setMax(totalBytes);
                Message msg = new Message();
                msg.what = FINSH;
                msg.getData().putInt("size", soFarBytes);
                handler.sendMessage(msg);


            }

            @Override
            protected void completed(BaseDownloadTask task) {
                // Resetting the flag lets the next tap open the finished file or start a new
                // download.
                downloadIdle = true;

                Message msg = new Message();
                msg.what = FINSH;
                // The long total is cast to int to match the int maximum from the earlier
                // callbacks.
                msg.getData().putInt("size", (int) task.getLargeFileTotalBytes());
                handler.sendMessage(msg);
                result.setText("下 载 完 成");
            }

            @Override
            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                // Says so, and lets the next tap start the download again.
                downloadIdle = true;
                handler.sendEmptyMessage(FAILURE);
            }

            @Override
            protected void warn(BaseDownloadTask task) {

            }

            @Override
            protected void retry(final BaseDownloadTask task, final Throwable ex, final int retryingTimes, final int soFarBytes) {

            }

            @Override
            protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {

            }

            @Override
            protected void blockComplete(BaseDownloadTask task) {

            }
        }).start();

    }
}
