/*
 * Shows a centred dialog with the count from SharedPre.Getwakeup and buttons that lead to a
 * purchase screen, a share dialog, or a download of an APK into a fixed folder on external
 * storage. The constructor sets up Bmob and, on a background thread, fetches one FristInfor record
 * whose APK URL replaces TargetUrl through the handler. Tapping the progress bar either opens the
 * already-downloaded file or clears leftovers and starts FileDownloader. Its callbacks post
 * messages to the handler, which moves the bar and opens the file once progress equals the bar's
 * maximum; downloadIdle stops a second download from starting while one runs.
 */
package com.obberia.huanxing.views.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.Bmob;
import cn.bmob.v3.BmobConfig;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.QueryListener;

import com.obberia.huanxing.R;
import com.obberia.huanxing.model.FristInfor;
import com.obberia.huanxing.model.SharedPre;
import com.obberia.huanxing.utils.FileUtil;
import com.obberia.huanxing.utils.ToastUtils;
import com.obberia.huanxing.views.activity.BmobPay;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.tencent.open.utils.Global;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class DownLdialog implements View.OnClickListener {
    private final Activity context;
    /**
     * These view fields are assigned only in initDialogView, so showHeaddialog must run before
     * downloadFile or any handler progress message, which dereference progressBar and result.
     */
    Dialog headDialog;
    TextView title, shengming, wakeUpCount, result;
    Button yes, no;
    ProgressBar progressBar;
    ShareDialog shareDialog;
    /**
     * Set to false when a download starts and back to true only by the completed and error
     * callbacks, so taps during a running or paused download start nothing.
     */
    Boolean downloadIdle=true;
    /**
     * Download source used by the progress-bar tap; replaced by the Bmob record's URL if that
     * query succeeds before the tap, otherwise this initial value is used.
     */
    private String TargetUrl = "https://imtt.dd.qq.com/16891/8FF6DFAC414EE96DB9C41B26662F2356.apk?fsname=com.lcr.wakeuprecog_1.4.5_23.apk&csr=1bbd";

    /**
     * Handler message codes: FINSH carries a progress or final byte count, ZHUN the pending count,
     * FAILURE a failed download, and HANDLER_4 the URL fetched from Bmob.
     */
    private static final int FINSH=1;
    private static final int getmax=2;
    private static final int ZHUN=3;
    private static final int FAILURE=-1;
    private static final int HANDLER_4=4;
    /**
     * Bmob is initialized twice, first from the id alone and then from a built config, before the
     * query is started; the query runs on a new thread so the constructor returns at once.
     */
    public DownLdialog(Activity context) {
        this.context = context;
        Bmob.initialize(context, "YOUR_BMOB_APP_ID");
        BmobConfig config = new BmobConfig.Builder(context)
                //设置appkey
                .setApplicationId("YOUR_BMOB_APP_ID")

                //设置请求超时时间
                .setConnectTimeout(1)
                //上传数据的大小（单位为b）,超过后会启用断点续传
                .setUploadBlockSize(1024 * 1024)
                //设置文件过期时间
                .setFileExpiration(2500)
                .build();
        Bmob.initialize(config);
        new Thread(){
            @Override
            public void run() {
                fristBmob();
            }
        }.start();
    }
    /**
     * On success the record's getApkurl value is wrapped as a HANDLER_4 message and passed
     * straight to handleMessage, so TargetUrl is assigned on whatever thread runs this callback;
     * on any BmobException nothing changes.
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
     * The window is sized from the display, e.g. on a 1080×1920 screen lp.height = 1920 × 0.7 =
     * 1344 and lp.width = 1080 × 0.8 = 864, centred by the gravity.
     */
    public void showHeaddialog() {
        headDialog = new Dialog(context, R.style.Dialog_Fullscreen);
        View inflate = LayoutInflater.from(context).inflate(R.layout.dialog_download, null);
        initDialogView(inflate);
        headDialog.setContentView(inflate);
        Window dialogWindow = headDialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.height = (int) (context.getResources().getDisplayMetrics().heightPixels * 0.7);
        lp.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.8);
        dialogWindow.setAttributes(lp);
        headDialog.show();

    }
    /**
     * Binds all views, sends taps on the download layout and both buttons to onClick, and gives
     * the progress bar its own listener that drives the download.
     */
    private void initDialogView(View inflate) {
       RelativeLayout  download=(RelativeLayout)inflate.findViewById(R.id.download);
        progressBar = (ProgressBar) inflate.findViewById(R.id.progressBar);
        title = (TextView) inflate.findViewById(R.id.title);
        shengming = (TextView) inflate.findViewById(R.id.shengming);
        wakeUpCount = (TextView) inflate.findViewById(R.id.wakeUpCount);
        result = (TextView) inflate.findViewById(R.id.result);
        yes = (Button) inflate.findViewById(R.id.yes);
        no = (Button) inflate.findViewById(R.id.no);
        download.setOnClickListener(this);
        yes.setOnClickListener(this);
        no.setOnClickListener(this);
        // For VIP users the no button gets different text, and the progress bar is hidden further
        // down, so VIP users have no way to start the download here.
        if (SharedPre.getInstance().isVIP()) {
            no.setText("不在提示");
        }

        progressBar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // This toast depends only on whether the APK exists, not on downloadIdle, so it
                // appears on every tap.
                if (findFile()) {
                    Toast.makeText(context, "点击安装", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, "软件已开始下载", Toast.LENGTH_SHORT).show();
                }

                if (downloadIdle) {
                    if (findFile()) {
                        // An existing APK is opened from the directory returned by
                        // Environment.getExternalStorageDirectory rather than downloaded again.
                        String SDcardDir = Environment.getExternalStorageDirectory().toString() + "/huanxingshouji/" + context.getString(R.string.app_name1)

                                + ".apk";
                        File file = new File(SDcardDir);
                        FileUtil.openFile(file, context);
                    } else {
                        MobclickAgent.onEvent(context, "youku");
                        // Deleting both the finished file and its .temp partial file makes the new
                        // download start from zero instead of resuming.
                        new File("/mnt/sdcard/huanxingshouji/" + context.getString(R.string.app_name1) + ".apk").delete();
                        new File("/mnt/sdcard/huanxingshouji/" + context.getString(R.string.app_name1) + ".apk.temp").delete();
                        downloadFile(TargetUrl, "/mnt/sdcard/huanxingshouji/" + context.getString(R.string.app_name1) + ".apk");
                        // Cleared only after downloadFile has queued the task; further taps then
                        // skip this block until completed or error resets the flag.
                        downloadIdle=false;
                    }
                }
            }
        });
        wakeUpCount.setText("    "+SharedPre.getInstance().Getwakeup() + " 次");
        if (SharedPre.getInstance().isVIP()) {
            title.setText("亲爱的小伙伴");
            progressBar.setVisibility(View.GONE);
        }
        // Runs after the VIP check, so an existing file sets this label whatever the VIP state.
        if (findFile()) {
            result.setText("下载完成点击安装吧~");
        }
    }

    /**
     * Only the no and yes buttons have cases here.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //跳转到购买的Acitivity

            case R.id.no:
                // When isInstall is false the purchase activity opens and the dialog closes;
                // otherwise only a toast is shown and the dialog stays open.
                if (!SharedPre.getInstance().isInstall()) {
                    context.startActivity(new Intent(context, BmobPay.class));
                    headDialog.dismiss();
                }
                else {
                    ToastUtils.showLToast(context, "你还没有获取优惠奥！");
                }
                break;
            // The head dialog is dismissed before the share dialog is created, so only one of the
            // two is on screen.
            case R.id.yes:
                headDialog.dismiss();
                startShareDialog();
                break;
        }
    }

    /**
     * A new ShareDialog is built on each call and kept in shareDialog so both listeners can reach
     * it; both buttons only dismiss it.
     */
    public void startShareDialog() {
        shareDialog = new ShareDialog(context);
        shareDialog.setTitle("选择分享应用");
        shareDialog.setYesOnclickListener("确定", new ShareDialog.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                shareDialog.dismiss();
            }
        });
        shareDialog.setNoOnclickListener("算了", new ShareDialog.onNoOnclickListener() {
            @Override
            public void onNoClick() {
                shareDialog.dismiss();
            }
        });
        shareDialog.show();
    }

    /**
     * Opens the market details page for the package name returned by Global.getPackageName.
     */
    private void ShangDian() {
        String mAddress = "market://details?id=" + Global.getPackageName();
        Intent marketIntent = new Intent(Intent.ACTION_VIEW);
        marketIntent.setData(Uri.parse(mAddress));
        context.startActivity(marketIntent);
    }


   /**
    * Checks only the finished APK name at the fixed /mnt/sdcard path; a .temp partial file does
    * not count, so an interrupted download reads as absent.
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
     * Queues a FileDownloader task from url to path and turns its callbacks into handler messages;
     * the listener sets progressBar's maximum directly and leaves progress values to the handler.
     */
    public void downloadFile(String url, String path) {

        Log.i("xinxi", " %");
        FileDownloader.getImpl().create(url).setPath(path).setListener(new FileDownloadListener() {
            @Override
            protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                // The maximum is set before the progress value is posted, so the handler's
                // comparison in FINSH works against the current total.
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
                // Resetting the flag here lets a later tap start another download or open the
                // finished file.
                downloadIdle=true;

                Message msg = new Message();
                msg.what = FINSH;
                // The long total is cast to int to match the int maximum set earlier; e.g. a
                // 5,242,880-byte file sends 5,242,880, equal to the maximum, which makes the
                // handler open the file.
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
    /**
     * A Handler built with no arguments is bound to the looper of the thread that constructs this
     * dialog; download callbacks reach the views through it.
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
                    // The file is opened whenever progress equals the maximum, which can come from
                    // a progress callback whose count has reached the total as well as from
                    // completed.
                    if (progressBar.getProgress() == progressBar.getMax()) {
                        String SDcardDir = Environment.getExternalStorageDirectory().toString() + "/huanxingshouji/" + context.getString(R.string.app_name1)

                                + ".apk";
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
                    // Only taps that come after this message download from the fetched URL.
                    TargetUrl = (String) msg.obj;
                    break;

            }
        }
    };
}
