/*
 * Backs a list of online songs in which each row shows a name, a size, a button whose label comes
 * from SpecifiedMusic.FindMusic(), a progress bar and an animated play marker. A row tap goes to
 * MusicPlay, which stops MusicPlayer and then starts or stops the Player service for that row. A
 * button tap either saves the row to SharedPre or starts a background DownloadTask. The
 * progressVisibility and ismusic arrays hold every row's bar and marker visibility; getView reads
 * them, while the click handlers, UIHandler and the broadcast receiver rewrite them and call
 * notifyDataSetChanged. The constructor registers the receiver, so exit() must be called to
 * unregister it.
 */
package com.obberia.huanxing.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obberia.huanxing.R;
import com.obberia.huanxing.model.SharedPre;
import com.obberia.huanxing.model.SpecifiedMusic;
import com.obberia.huanxing.presenters.network.DownloadProgressListener;
import com.obberia.huanxing.presenters.network.FileDownloader;
import com.obberia.huanxing.presenters.service.MusicPlayer;
import com.obberia.huanxing.presenters.service.Player;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class OnlineMusicAdapter extends BaseAdapter {
    private Context context;
    private ViewContainer vc;
    /**
     * Holds the most recent DownloadTask that download() handed to a new Thread.
     */
    private DownloadTask task;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the adapter, so row
     * state changes sent from the download thread and the receiver are applied on that thread.
     */
    private Handler handler = new UIHandler();
    /**
     * These are parallel lists indexed by row: names drives getCount and the array sizes, size
     * gives the shown size text, and url gives the stream or download address.
     */
    private ArrayList<String> size;
    private ArrayList<String> url;
    private ArrayList<String> names;
    /**
     * playingPosition is the playing row reported by broadcast. progress is FAILURE (-1) while no
     * download runs. downloadPosition is the row being downloaded.
     */
    int playingPosition = -1;
    int progress = -1;
    int downloadPosition = -1;
    /**
     * These are message codes for UIHandler. FAILURE also serves as the idle value of progress,
     * and UPDATE (999) is also the fallback for missing broadcast extras.
     */
    private static final int RESET = 0;
    private static final int FINSH = 1;
    private static final int FAILURE = -1;
    /**
     * Static, so it is shared by every adapter instance. It holds the row MusicPlay last started,
     * -1 when none, and -2 after a streaming row was stopped by a second tap.
     */
    static int position =-1;
    /**
     * Holds the button label for each row, reloaded from specifiedMusic.FindMusic(). The values
     * "下载" and "设置" choose the branches in both click handlers and in MusicPlay.
     */
    private String[] down;

    /**
     * These are the values of Player's state extra: PLAY_STATE_play for rows labelled "设置", and
     * PLAY_STATE_play_1, sent with a url, for streaming.
     */
    public static final String PLAY_STATE_play = "play";
    public static final String PLAY_STATE_play_1 = "play_1";
    SpecifiedMusic specifiedMusic;

    /*动态显示progressBar
    */
    final int[] progressVisibility;

    //动态显示为ImageView
    int[] ismusic;
    private static final int UPDATE = 999;
    IntentFilter filter;
    private static final String MYACTION = "com.obberia.huanxing";
    int curLoad = 0;
    boolean isPlaying = false;
    /**
     * Streaming taps reuse this intent so the same one can stop Player. The "设置" branch of
     * MusicPlay replaces it with a fresh intent.
     */
    Intent playerIntent;

    //用于广播接收器
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Copies CurrentLoading, position and isPlaying from each MYACTION broadcast, then
            // lets UIHandler's UPDATE case repaint the rows. A missing int extra falls back to
            // UPDATE (999).
            if (MYACTION.equals(intent.getAction())) {
                curLoad = intent.getIntExtra("CurrentLoading", UPDATE);
                playingPosition = intent.getIntExtra("position", UPDATE);
                isPlaying = intent.getBooleanExtra("isPlaying", true);

                handler.sendMessage(handler.obtainMessage(UPDATE));

            }
        }
    };
    //下载文件的大小
    public int Max = 0;


    //构造函数
    public OnlineMusicAdapter(Context context, ArrayList<String> names, ArrayList<String> size, ArrayList<String> url) {

        // Registers the receiver at once when context is non-null and records that in SharedPre.
        // The per-row arrays start with every bar and marker GONE. down takes size's length until
        // getView replaces it.
        this.context = context;
        this.size = size;
        this.url = url;
        this.names = names;

        filter = new IntentFilter();
        filter.addAction(MYACTION);
        if (this.context != null) {
            this.context.registerReceiver(receiver, filter);
            SharedPre.getInstance().setMusicreceiver(false);

        }
        playerIntent = new Intent(this.context, Player.class);

         down=new String[size.size()];
       //动态显示progressBar
        progressVisibility = new int[names.size()];
       //加载选中的音乐
        specifiedMusic=new SpecifiedMusic(context,names.size(),names);


        for (int j = 0; j < progressVisibility.length; j++) {
            progressVisibility[j] = View.GONE;
        }

        //动态显示为ImageView
        ismusic = new int[names.size()];
        for (int j = 0; j < ismusic.length; j++) {
            ismusic[j] = View.GONE;
        }
    }



    //找name长度
    @Override
    public int getCount() {
        return names.size();
    }

    /**
     * Reuses the row holder through the view tag, then paints the row only from the per-row arrays
     * and a fresh label array, so a state change needs only an array update and
     * notifyDataSetChanged(). vc ends up pointing at the holder of the last row bound, which the
     * click handlers and RESET then touch.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        vc = null;
        if (convertView == null) {
            vc = new ViewContainer();

            convertView = LayoutInflater.from(context).inflate(R.layout.music_online_item, null);
            vc.music_title = (TextView) convertView.findViewById(R.id.name);
            vc.music_size = (TextView) convertView.findViewById(R.id.music_size);
            vc.download = (Button) convertView.findViewById(R.id.setting);
            vc.progressBar=(ProgressBar)convertView.findViewById(R.id.loadprogressBar);
            vc.linear_item = (LinearLayout) convertView.findViewById(R.id.linear_item);
            vc.startmusic = (ImageView) convertView.findViewById(R.id.startmusic);

            convertView.setTag(vc);

        } else {
            vc = (ViewContainer) convertView.getTag();
        }

        //设置音乐title和音乐大小
        vc.music_title.setText(names.get(position).toString().replace(".mp3",""));
        vc.music_size.setText(size.get(position));
        // Labels are reloaded on every bind and indexed by row, so FindMusic() must return at
        // least getCount() entries.
        down=specifiedMusic.FindMusic();

        //动态设置下载显示progressBar
        vc.progressBar.setVisibility(progressVisibility[position]);
        //动态显示为ImageView
        vc.startmusic.setVisibility(ismusic[position]);
        //动态设置下载、设置显示textView
        vc.download.setText(down[position]);

        // The marker animates only while ismusic marks this row VISIBLE. Otherwise any animation
        // left on a recycled view is cleared. With fillAfter false, the view returns to its normal
        // state when the animation ends.
        if (vc.startmusic.getVisibility() == View.VISIBLE) {
            Animation animate = AnimationUtils.loadAnimation(context, R.anim.shake_animate);
            animate.setFillAfter(false);
            vc.startmusic.startAnimation(animate);
        } else {
            vc.startmusic.clearAnimation();
            vc.startmusic.invalidate();
        }

        // A row tap hides every bar and marker first. Both label branches call MusicPlay, so a row
        // with any other label does nothing.
        vc.linear_item.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                for (int i = 0; i < ismusic.length; i++) {
                    ismusic[i] = View.GONE;
                    progressVisibility[i] = View.GONE;
                    vc.startmusic.setVisibility(ismusic[i]);
                }
                notifyDataSetChanged();

                if(down[position].equals("下载")){
                  MusicPlay(position);
                }else if(down[position].equals("设置")){
                  MusicPlay(position);
               }
            }
        });


        // A button tap re-reads the labels and needs a network connection. A "设置" row is saved to
        // SharedPre as a four-field record; any other row starts a download if none is running.
        vc.download.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                down=specifiedMusic.FindMusic();

                if (isNetConneted()) {

                    if (down[position].equals("设置")) {
                        // The row counts as already saved when field 0 holds "play_2" and field 1
                        // equals this row. Both branches write the same record and differ only in
                        // their toast.
                        if(SharedPre.getInstance().GetSaveMusic()[0].contains("play_2")
                                &&(position+"").equals(SharedPre.getInstance().GetSaveMusic()[1])){

                            Toast.makeText(context,"已设置",Toast.LENGTH_SHORT).show();
                            /**用于4个参数*/
                            String music[] = new String[4];
                            music[0] = "play_2";//播放状态
                            music[1] = position + "";//正在播放的歌曲的位置
                            music[2] = url.size() + "";//音乐列表的长度
                            music[3] = names.get(position);//正在播放的歌曲的名字
                            SharedPre.getInstance().SetSaveMusic(music);

                        }else {

                            Toast.makeText(context,"设置成功",Toast.LENGTH_SHORT).show();
                            /**用于4个参数*/
                            String music[] = new String[4];
                            music[0] = "play_2";//播放状态
                            music[1] = position + "";//正在播放的歌曲的位置
                            music[2] = url.size() + "";//音乐列表的长度
                            music[3] = names.get(position);//正在播放的歌曲的名字
                            SharedPre.getInstance().SetSaveMusic(music);

                            }

                        } else {
                        // Only one download at a time. A tap starts one only while progress is
                        // FAILURE, which download() leaves at its start and which returns when
                        // FINSH sees the full size or the download fails.
                        if (progress == FAILURE) {

                            // The download runs on its own thread; downloadPosition is stored so
                            // the FINSH case can later relabel this row.
                            DownloadMusic(position);
                            downloadPosition = position;
                            Toast.makeText(context, "下载中", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, "正在下载中", Toast.LENGTH_SHORT).show();

                        }
                    }
                } else {
                    Toast.makeText(context, "请检查网络是否正常", Toast.LENGTH_SHORT).show();
                }

            }
        });
        Log.e("jian", "OK");
        return convertView;

    }

    //用于在线播放音乐
    private void MusicPlay(final int position) {
        // Posted to the UI thread, which alone touches the rows, after stopping MusicPlayer.
        // Tapping the active row again stops it instead of restarting.
        if (isNetConneted()) {
            handler.post(new Runnable() {
                @Override
                public void run() {

                    // Any MusicPlayer service is stopped first, whatever branch follows.
                    Intent intent = new Intent(context,MusicPlayer.class);
                    context.stopService(intent);

                    // A "设置" row starts Player with PLAY_STATE_play, the row and the list size,
                    // but no url. Tapping the row that OnlineMusicAdapter.position already holds
                    // stops Player and resets position to -1.
                    if (down[position].equals("设置")) {
                        for (int i = 0; i < ismusic.length; i++) {
                            ismusic[i] = View.GONE;
                            vc.startmusic.setVisibility(ismusic[i]);
                        }
                        notifyDataSetChanged();

                        if (position != OnlineMusicAdapter.position) {

                            // A fresh intent carries no url extra left over from an earlier
                            // streaming tap.
                            playerIntent = new Intent(context, Player.class);

                            /**用于3个参数*/
                            playerIntent.putExtra("state", PLAY_STATE_play);//音乐播放的状态
                            playerIntent.putExtra("position", position);//音乐的位置
                            playerIntent.putExtra("size",url.size());//音乐列表的长度

                            context.startService(playerIntent);
                            ismusic[position] = View.VISIBLE;
                            notifyDataSetChanged();

                            OnlineMusicAdapter.position = position;

                        } else {
                            context.stopService(playerIntent);
                            OnlineMusicAdapter.position = -1;

                        }

                    }else {

                        // In the streaming branch, this row's progress bar shows until an UPDATE
                        // broadcast reports curLoad above zero; that case hides the bar and marks
                        // the playing row.
                        curLoad = 0;

                        /**更新progressBar的状态*/
                        progressVisibility[position] = View.VISIBLE;
                        notifyDataSetChanged();

                        for (int i = 0; i < ismusic.length; i++) {
                            ismusic[i] = View.GONE;
                            vc.startmusic.setAnimation(null);
                            vc.startmusic.setVisibility(ismusic[i]);
                            notifyDataSetChanged();
                        }

                    // Tapping a different row streams it with PLAY_STATE_play_1 and its url.
                    // Tapping the current row stops Player and sets position to -2.
                    if (position != OnlineMusicAdapter.position) {

                        if (OnlineMusicAdapter.position == -2) {

                            for (int i = 0; i < ismusic.length; i++) {
                                ismusic[position] = View.GONE;
                                progressVisibility[position] = View.VISIBLE;
                                vc.startmusic.setVisibility(ismusic[i]);

                            }
                            notifyDataSetChanged();
                        }

                        /**用于3个参数*/
                        playerIntent.putExtra("state", PLAY_STATE_play_1);//音乐播放的状态
                        // playerIntent is reused here, so extras from earlier taps, such as size,
                        // stay on it unless they are overwritten.
                        playerIntent.putExtra("url", url.get(position));//音乐文件的地址
                        playerIntent.putExtra("position", position);//音乐的位置

                        context.startService(playerIntent);
                        OnlineMusicAdapter.position = position;

                    } else {
                        // Stopping the current stream clears the loading count and playing row,
                        // and hides this row's bar and marker.
                        curLoad = 0;
                        playingPosition = -1;

                        //更新Progressbar的状态
                        for (int i = 0; i < ismusic.length; i++) {
                            ismusic[position] = View.GONE;
                            progressVisibility[position] = View.GONE;
                            vc.startmusic.setVisibility(ismusic[i]);
                        }
                        notifyDataSetChanged();
                        if (curLoad > 0) {
                            handler.sendMessage(handler.obtainMessage(RESET));
                            context.stopService(playerIntent);
                            curLoad = 0;
                        } else {
                            context.stopService(playerIntent);
                        }
                        OnlineMusicAdapter.position = -2;

                    }
                }
                }
            });
        } else {
            Toast.makeText(context, "请检查网络是否正常", Toast.LENGTH_SHORT).show();
        }
    }


    //找这个id位置
    @Override
    public long getItemId(int position) {
        // Rows have no separate item objects, so both getItemId and getItem return the row index.
        return position;
    }

    //找这个对象
    @Override
    public Object getItem(int position) {
        return position;
    }

    /**
     * Holds one row's views in the view tag. Inside this adapter, this inner class shadows the
     * package-level ViewContainer.
     */
    class ViewContainer {
        public TextView music_title;
        public TextView music_size;
        public Button download;
        public LinearLayout linear_item;
        public ImageView startmusic;
        public ProgressBar progressBar;

    }


    /**
     * Download progress and failure from the worker thread, and broadcast updates, reach the row
     * arrays through this handler.
     */
    public class UIHandler extends Handler {

        public UIHandler() {

        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE:
                    // Once loading is reported, all progress bars are hidden and only the row from
                    // playingPosition shows the play marker.
                    if (curLoad > 0) {
                        int i = 0;
                        if (i == 0) {
                            for (int j = 0; j < progressVisibility.length; j++) {
                                progressVisibility[j] = View.GONE;
                            }
                            for (int j = 0; j < ismusic.length; j++) {
                                if (j == playingPosition) {
                                    ismusic[playingPosition] = View.VISIBLE;
                                } else {
                                    ismusic[j] = View.GONE;
                                }

                            }

                            i++;
                            notifyDataSetChanged();
                        }

                    }
                    break;
                // Hides every bar and marker, and also hides the marker in the last-bound holder
                // vc directly.
                case RESET:

                    for (int i = 0; i < ismusic.length; i++) {
                        ismusic[i] = View.GONE;
                        progressVisibility[i] = View.GONE;
                    }
                    vc.startmusic.setVisibility(View.GONE);
                    notifyDataSetChanged();
                    break;
                case FINSH:
                    // Every size report arrives here. Only the one equal to Max, the total from
                    // getFileSize(), counts as finished; it frees progress for the next download
                    // and relabels row downloadPosition.
                    int s = msg.getData().getInt("size");
                    if (s == Max) {

                        progress=FAILURE;
                        Toast.makeText(context, "文件已下载完成", Toast.LENGTH_SHORT).show();
                        down=specifiedMusic.FindMusic();
                        // The label is set on the freshly loaded array so the row shows "设置" at
                        // once; getView reloads the labels on its next bind.
                        down[downloadPosition]="设置";
                        notifyDataSetChanged();

                    }
                    break;
                // Any exception from building the FileDownloader, getFileSize or download arrives
                // here and frees the slot for a new download.
                case FAILURE:
                   progress = FAILURE;
                   Toast.makeText(context.getApplicationContext(), "下载失败", Toast.LENGTH_LONG).show();
                    break;
            }
        }
    }

    // 判断网络是否连接

    private boolean isNetConneted() {
        // Returns true only when an active network exists and reports itself available; having no
        // active network counts as offline.
        boolean isNetConnected;

        ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = conn.getActiveNetworkInfo();

        if (network != null) {
            isNetConnected = network.isAvailable();
        } else {
            isNetConnected = false;
        }
        return isNetConnected;

    }

    //从网络下载音乐
    private void DownloadMusic(int position) {

        // Only the last path segment is URL-encoded; for example, ".../music/a b.mp3" becomes
        // ".../music/a+b.mp3", since URLEncoder turns a space into "+".
        String path = url.get(position);


        String filename = path.substring(path.lastIndexOf('/') + 1);//从path中截取最后一个‘/’后面的内容
        try {
            // If encoding throws, the unencoded name is kept.
            filename = URLEncoder.encode(filename, "UTF-8");//为防止包含中文等，重新把截取的内容编码成UTF-8格式
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        path = path.substring(0, path.lastIndexOf("/") + 1) + filename;//：转码完成后，再重新拼接成完整的地址


        // Files go to a fixed directory under /mnt/sdcard, and only while external storage is
        // mounted. Otherwise a toast shows and progress stays FAILURE, so another download can be
        // tried.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {//存在SDCARD


            File savDir = new File("/mnt/sdcard/huanxingshouji");

            download(path, savDir, position);
        } else {
            Toast.makeText(context.getApplicationContext(), "没有SD卡", Toast.LENGTH_LONG).show();
        }

    }

    // 注销广播接收器
    public void exit() {
        if (task != null) {
        }

        // Unregisters the receiver and nulls it, so a second call does nothing, and records the
        // change in SharedPre.
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
            SharedPre.getInstance().setMusicreceiver(true);
        }
    }

    //线程下载

    private void download(String path, File savDir, int position) {
        // A download is marked as running before its thread starts, so a second tap in between is
        // refused.
        progress = RESET;
        task = new DownloadTask(path, position, savDir);
        new Thread(task).start();
    }


    /**
     * Runs on its own thread: it builds a FileDownloader that gets the handler and the row, stores
     * the total size in Max, then downloads and reports each size back through the handler.
     */
    class DownloadTask implements Runnable {
        private String path;
        private int position;
        private File saveDir;
        private FileDownloader loader;

        DownloadProgressListener downloadProgressListener = new DownloadProgressListener() {
            @Override
            public void onDownloadSize(int size) {

                // Each reported size becomes progress and travels to FINSH in the message's data
                // bundle under "size".
                progress = size;
                Message msg = new Message();
                msg.what = FINSH;
                msg.getData().putInt("size", size);
                handler.sendMessage(msg);


            }
        };

        public DownloadTask(String path, int position, File saveDir) {
            super();
            this.path = path;
            this.position = position;
            this.saveDir = saveDir;
        }

        public void run() {
            // The saved file name is the name without ".mp3", then "%", the row and "%.mp3"; for
            // example, row 2 named "song.mp3" becomes "song%2%.mp3".
            try {
                // 实例化一个文件下载器
                loader = new FileDownloader(context.getApplicationContext(), path, saveDir, 3, names.get(position).replace(".mp3","")+"%"+position+"%"+".mp3", handler, position);

                // Max is written before the download begins, so every FINSH comparison uses this
                // file's total.
                Max = loader.getFileSize();
                // 开始下载
                loader.download(downloadProgressListener);
            } catch (Exception e) {
                e.printStackTrace();
                handler.sendMessage(handler.obtainMessage(FAILURE));

            }

        }

        // 退出下载
        private void exit_1() {
            // Asks the loader to stop, if run() got far enough to create it.
            if (loader != null)
                loader.exit();
        }
    }


}
