/*
 * Lists named flash presets, one row per string in datas, and gives each row two actions keyed by
 * its position. Tapping the row sends that preset's start and stop values, with num 3, to
 * FlashService through one shared Intent. Tapping its setting button saves a pair to SharedPre
 * through saveFlash and shows a toast saying whether that preset was already stored. The pair a
 * row plays and the pair its button saves are separate constants; for example, row 0 plays 300/400
 * but saves 200/200. mHandler only records a selected position and a flag from incoming messages.
 */
package com.obberia.huanxing.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obberia.huanxing.R;
import com.obberia.huanxing.model.SharedPre;
import com.obberia.huanxing.presenters.service.FlashService;

/**
 * 灯光主题的适配器
 * @说明 DefaultFlashAdapter类
 */
public class DefaultFlashAdapter extends BaseAdapter {

    /**
     * Row labels. getCount returns the length of this array, but the handlers act only for
     * positions 0 to 15, so a row beyond the sixteenth shows its label and does nothing when
     * tapped or set.
     */
    String[] datas;
    /**
     * False until mHandler handles a message whose what is 1; nothing here sets it back.
     */
    boolean state=false;
    private Context context;
    private ViewContainer viewContainer; // 当前的holder
    Intent intent;

    /**
     * Stays -1 until mHandler handles a message whose what is 1.
     */
    int  selectedPosition=-1;// 当前选中的Item的position


    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * creates the adapter. A message whose what is 1 must carry an Integer in obj, or the cast
     * throws. Such a message sets selectedPosition to that value and state to true; other what
     * values are ignored.
     */
    public Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what==1) {

                selectedPosition = (Integer) msg.obj;
                state = true;

            }

        }
    };
    int[] ismusic ;

    /**
     * The Intent is built once here and reused by every startService call, so each tap overwrites
     * the same four extras instead of building a new Intent.
     */
    public DefaultFlashAdapter(Context context, String[] datas) {

        this.context = context;
        this.datas=datas;
        intent = new Intent(context,
                FlashService.class);

    }

    /**
     * Caches the three views of one flash_item row, so findViewById runs once per inflated view
     * rather than on every bind.
     */
    class ViewContainer {
        public TextView music_title;
        public Button setting;
        public LinearLayout linear_item;
    }

    @Override
    public int getCount() {

        return datas.length;
    }

    @Override
    public Object getItem(int position) {

        // Returns the boxed position, not the label, and getItemId uses the same number.
        return position;
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
             // viewContainer is a field, but it is reset and refilled on each call. The listeners
             // below never read it, so its value between calls does not matter.
             viewContainer = null;
        // A recycled convertView is assumed to carry a ViewContainer tag set by this adapter; a
        // view from elsewhere would fail the cast.
        if (convertView == null) {
            viewContainer = new ViewContainer();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.flash_item, null);
            viewContainer.music_title = (TextView) convertView
                    .findViewById(R.id.name);
            viewContainer.setting = (Button) convertView
                    .findViewById(R.id.setting);
            viewContainer.linear_item = (LinearLayout) convertView
                    .findViewById(R.id.linear_item);

            convertView.setTag(viewContainer);
        } else {
            viewContainer = (ViewContainer) convertView.getTag();
        }


        // Set on every bind because a recycled view may still show another row's label.
        viewContainer.music_title.setText(datas[position]);


        // A new listener is set on every bind and captures the final position, so a recycled view
        // always acts for the row it now shows.
        viewContainer.linear_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 // Each position picks a fixed start/stop pair and always uses num 3; for example,
                 // position 1 sends start 1000, stop 1000, num 3. Positions 0 and 4 send the same
                 // 300/400 pair, and positions above 15 match no branch.
                 if (position == 0) {

                    startService(300, 400, 3);

                } else if (position == 1) {

                    startService(1000, 1000, 3);

                } else if (position == 2) {

                    startService(300, 600, 3);

                } else if (position == 3) {

                    startService(300, 350, 3);

                } else if (position == 4) {

                    startService(300, 400, 3);

                } else if (position == 5) {

                    startService(800, 900, 3);
                } else if (position == 6) {

                    startService(500, 500, 3);

                } else if (position ==7) {

                    startService(300, 230, 3);
                } else if (position ==8) {    //闪光灯的默认频率列表

                    startService(400, 480,3);

                } else if (position == 9) {

                    startService(250, 350, 3);

                } else if (position == 10) {
                    startService(1200, 330, 3);

                } else if (position == 11) {
                    startService(360, 300, 3);
                } else if (position == 12) {
                    //闪光灯的默认频率列表
                    startService(530, 360, 3);

                } else if (position == 13) {

                    startService(290, 360, 3);
                } else if (position == 14) {
                    startService(260, 860, 3);
                } else if (position == 15) {
                    startService(400, 830, 3);
                }
            }

        });


                  // Each branch tests Get_flash for the same pair it then saves, together with the
                  // "default" marker. The toast only reports whether that test passed, and
                  // saveFlash runs either way.
                  viewContainer.setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (position == 0) {

                    // Get_flash() must hold at least four entries, because index 3 is read. The
                    // timings are compared whole, so a stored "2000" (row 1) is not "200".
                    if (SharedPre.getInstance().Get_flash()[3].contains("default") &&
                            SharedPre.getInstance().Get_flash()[0].equals("200") &&
                            SharedPre.getInstance().Get_flash()[1].equals("200")) {

                        Toast.makeText(context, "已设置", Toast.LENGTH_SHORT).show();

                    } else
                        Toast.makeText(context, "设置成功", Toast.LENGTH_SHORT).show();

                    // Saves the 200/200 pair that the test above compares against.
                    saveFlash(200, 200, 3);

                } else if (position ==1) {

                    // Unlike row 0, this check and the later ones use contains, which accepts any
                    // value holding the digits as a substring. For example, a stored "1300" passes
                    // row 12's "130" test just as "130" does.
                    if (SharedPre.getInstance().Get_flash()[3].contains("default") &&
                            SharedPre.getInstance().Get_flash()[0].contains("2000") &&
                            SharedPre.getInstance().Get_flash()[1].contains("2000")) {

                        Toast.makeText(context, "已设置", Toast.LENGTH_SHORT).show();

                    } else
                        Toast.makeText(context, "设置成功", Toast.LENGTH_SHORT).show();
                    saveFlash(2000, 2000, 3);

                } else if (position == 2) {

                    if (SharedPre.getInstance().Get_flash()[3].contains("default") &&
                            SharedPre.getInstance().Get_flash()[0].contains("300") &&
                            SharedPre.getInstance().Get_flash()[1].contains("600")) {

                        Toast.makeText(context, "已设置", Toast.LENGTH_SHORT).show();

                    } else
                        Toast.makeText(context, "设置成功", Toast.LENGTH_SHORT).show();
                    saveFlash(300, 600, 3);

                } else if (position ==3) {

                    // Row 10 saves 1200/230. Its first value contains "200", but the second,
                    // "230", fails this row's "350" test, so row 10's values do not read as row
                    // 3's.
                    if (SharedPre.getInstance().Get_flash()[3].contains("default") &&
                            SharedPre.getInstance().Get_flash()[0].contains("200") &&
                            SharedPre.getInstance().Get_flash()[1].contains("350")) {

                        Toast.makeText(context, "已设置", Toast.LENGTH_SHORT).show();

                    } else
                        Toast.makeText(context, "设置成功", Toast.LENGTH_SHORT).show();
                    saveFlash(200, 350, 3);

                } else if (position == 4) {

                    if (SharedPre.getInstance().Get_flash()[3].contains("default") &&
                            SharedPre.getInstance().Get_flash()[0].contains("300") &&
                            SharedPre.getInstance().Get_flash()[1].contains("400")) {

                        Toast.makeText(context, "已设置", Toast.LENGTH_SHORT).show();

                    } else
                        Toast.makeText(context, "设置成功", Toast.LENGTH_SHORT).show();
                    saveFlash(300, 400, 3);

                } else if (position == 5) {

                    if (SharedPre.getInstance().Get_flash()[3].contains("default") &&
                            SharedPre.getInstance().Get_flash()[0].contains("800") &&
                            SharedPre.getInstance().Get_flash()[1].contains("900")) {

                        Toast.makeText(context, "已设置", Toast.LENGTH_SHORT).show();

                    } else
                        Toast.makeText(context, "设置成功", Toast.LENGTH_SHORT).show();
                    saveFlash(800, 900, 3);

                } else if (position == 6) {

                    if (SharedPre.getInstance().Get_flash()[3].contains("default") &&
                            SharedPre.getInstance().Get_flash()[0].contains("500") &&
                            SharedPre.getInstance().Get_flash()[1].contains("500")) {

                        Toast.makeText(context, "已设置", Toast.LENGTH_SHORT).show();

                    } else
                        Toast.makeText(context, "设置成功", Toast.LENGTH_SHORT).show();
                    saveFlash(500, 500, 3);

                } else if (position == 7) {

                    if (SharedPre.getInstance().Get_flash()[3].contains("default") &&
                            SharedPre.getInstance().Get_flash()[0].contains("206") &&
                            SharedPre.getInstance().Get_flash()[1].contains("206")) {

                        Toast.makeText(context, "已设置", Toast.LENGTH_SHORT).show();

                    } else
                        Toast.makeText(context, "设置成功", Toast.LENGTH_SHORT).show();
                    saveFlash(206, 206, 3);


                } else if (position ==8) {   //闪光灯的频率设置

                    if (SharedPre.getInstance().Get_flash()[3].contains("default") &&
                            SharedPre.getInstance().Get_flash()[0].contains("400") &&
                            SharedPre.getInstance().Get_flash()[1].contains("480")) {

                        Toast.makeText(context, "已设置", Toast.LENGTH_SHORT).show();

                    } else

                        Toast.makeText(context, "设置成功", Toast.LENGTH_SHORT).show();
                    saveFlash(400, 480, 3);


                } else if (position == 9) {

                    if (SharedPre.getInstance().Get_flash()[3].contains("default") &&
                            SharedPre.getInstance().Get_flash()[0].contains("254") &&
                            SharedPre.getInstance().Get_flash()[1].contains("357")) {

                        Toast.makeText(context, "已设置", Toast.LENGTH_SHORT).show();

                    } else

                        Toast.makeText(context, "设置成功", Toast.LENGTH_SHORT).show();
                    saveFlash(254, 357, 3);

                } else if (position == 10) {

                    if (SharedPre.getInstance().Get_flash()[3].contains("default") &&
                            SharedPre.getInstance().Get_flash()[0].contains("1200") &&
                            SharedPre.getInstance().Get_flash()[1].contains("230")) {

                        Toast.makeText(context, "已设置", Toast.LENGTH_SHORT).show();

                    } else
                        Toast.makeText(context, "设置成功", Toast.LENGTH_SHORT).show();
                    saveFlash(1200, 230, 3);

                } else if (position == 11) {

                    if (SharedPre.getInstance().Get_flash()[3].contains("default") &&
                            SharedPre.getInstance().Get_flash()[0].contains("360") &&
                            SharedPre.getInstance().Get_flash()[1].contains("180")) {
                        Toast.makeText(context, "已设置", Toast.LENGTH_SHORT).show();

                    } else
                        Toast.makeText(context, "设置成功", Toast.LENGTH_SHORT).show();

                    saveFlash(360, 180, 3);

                } else if (position == 12) {

                    if (SharedPre.getInstance().Get_flash()[3].contains("default") &&
                            SharedPre.getInstance().Get_flash()[0].contains("130") &&
                            SharedPre.getInstance().Get_flash()[1].contains("260")) {

                        Toast.makeText(context, "已设置", Toast.LENGTH_SHORT).show();

                    } else
                        Toast.makeText(context, "设置成功", Toast.LENGTH_SHORT).show();
                    saveFlash(130, 260, 3);

                } else if (position == 13) {

                    if (SharedPre.getInstance().Get_flash()[3].contains("default") &&
                            SharedPre.getInstance().Get_flash()[0].contains("287") &&
                            SharedPre.getInstance().Get_flash()[1].contains("260")) {

                        Toast.makeText(context, "已设置", Toast.LENGTH_SHORT).show();

                    } else
                        Toast.makeText(context, "设置成功", Toast.LENGTH_SHORT).show();
                    saveFlash(287, 260, 3);

                } else if (position == 14) {

                    if (SharedPre.getInstance().Get_flash()[3].contains("default") &&
                            SharedPre.getInstance().Get_flash()[0].contains("260") &&
                            SharedPre.getInstance().Get_flash()[1].contains("860")) {

                        Toast.makeText(context, "已设置", Toast.LENGTH_SHORT).show();

                    } else
                        Toast.makeText(context, "设置成功", Toast.LENGTH_SHORT).show();
                    saveFlash(260, 860, 3);

                } else if (position == 15) {

                    if (SharedPre.getInstance().Get_flash()[3].contains("default") &&
                            SharedPre.getInstance().Get_flash()[0].contains("404") &&
                            SharedPre.getInstance().Get_flash()[1].contains("830")) {

                        Toast.makeText(context, "已设置", Toast.LENGTH_SHORT).show();

                    } else
                        Toast.makeText(context, "设置成功", Toast.LENGTH_SHORT).show();
                    saveFlash(404, 830, 3);

                }
            }
        });

        return convertView;
    }


    /**
     * Stores four strings in the order the checks above read them: index 0 is the start value,
     * index 1 the end value, index 2 always "10", and index 3 the "default" marker that each check
     * looks for. For example, saveFlash(300, 600, 3) stores {"300", "600", "10", "default"}.
     */
    private void saveFlash(int timeStart, int timeEnd, int num) {


        String flash0 = String.valueOf(timeStart);
        String flash1 = String.valueOf(timeEnd);
        String flash2 = String.valueOf(10);
        String flash3 = "default";

        String[] flash_default = {flash0, flash1, flash2, flash3};
        SharedPre.getInstance().Set_flash(flash_default);

    }

    /**
     * Puts the preset into the shared Intent under "start", "stop" and "num", plus "isStart" set
     * to true, then calls Context.startService. If the service is already running, Android
     * delivers the new Intent to it again rather than creating a second instance.
     */
    private void startService(int timeStart, int timeEnd, int num) {

        intent.putExtra("start", timeStart);
        intent.putExtra("stop", timeEnd);
        intent.putExtra("num", num);
        intent.putExtra("isStart", true);

        context.startService(intent);

    }

}
