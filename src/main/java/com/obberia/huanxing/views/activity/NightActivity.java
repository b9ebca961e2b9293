/*
 * Lets the user pick two hour-and-minute times on four number pickers, seeded from the int array
 * kept by SharedPre, and saves them back with a flag that tells whether the current time already
 * lies inside the span running from the first time to the second. onCreate binds the pickers and
 * calls initTime, which loads array slots 0 to 3; picker values are read only when button_get_info
 * is clicked. onClick rejects two equal times, a time equal to the current hour and minute, or two
 * times in the same hour. Only if getNight_on_of is true does it store the array and start
 * LocalService with the "startAlarm" extra. onResume and onPause report page start and end to
 * Umeng analytics.
 */
package com.obberia.huanxing.views.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.Time;
import android.view.View;
import android.widget.Toast;

import com.obberia.huanxing.R;
import com.obberia.huanxing.model.SharedPre;
import com.obberia.huanxing.presenters.service.LocalService;
import com.obberia.huanxing.views.myview.NumberPickerView;
import com.umeng.analytics.MobclickAgent;

/**
 * Acts as the click listener for the save button and as the value listener for all four pickers,
 * though value changes are ignored.
 */
@SuppressLint("InlinedApi")
public class NightActivity extends BaseActivity implements View.OnClickListener, NumberPickerView.OnValueChangeListener {

    /**
     * First time pair: hour picker for wptime[0] and minute picker for wptime[1].
     */
    private NumberPickerView mPickerViewH, mPickerViewM;

    /**
     * Second time pair: hour picker for wptime[2] and minute picker for wptime[3].
     */
    private NumberPickerView mPickerViewH2, mPickerViewM2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_picker);

        mPickerViewH = (NumberPickerView) findViewById(R.id.picker_hour);
        mPickerViewM = (NumberPickerView) findViewById(R.id.picker_minute);

        // Registers this activity for value changes; onValueChange does nothing, so picker moves
        // have no effect until the button is clicked.
        mPickerViewH.setOnValueChangedListener(this);
        mPickerViewM.setOnValueChangedListener(this);

        mPickerViewH2 = (NumberPickerView) findViewById(R.id.picker_hour2);
        mPickerViewM2 = (NumberPickerView) findViewById(R.id.picker_minute2);

        mPickerViewH2.setOnValueChangedListener(this);
        mPickerViewM2.setOnValueChangedListener(this);
        // Prints each stored slot to standard error. getWptime() is called again on every pass,
        // and this loop and initTime both assume it returns a non-null array.
        for(int i = 0 ;i<SharedPre.getInstance().getWptime().length;i++)
        {
            System.err.println(SharedPre.getInstance().getWptime()[i]);
        }
        // Runs after all four pickers are bound, because initTime dereferences each of them.
        initTime();
    }

    @Override
    protected void onResume() {
        // Pairs with onPause: onPageStart and onPageEnd use the same page name, and onResume and
        // onPause bracket the visible session.
        super.onResume();
        //友盟统计
        MobclickAgent.onPageStart("NightActivity");
        //友盟统计
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        // Closes the analytics page and session opened in onResume.
        super.onPause();
        //友盟统计
        MobclickAgent.onPageEnd("NightActivity");
        MobclickAgent.onPause(this);
    }

    /**
     * Needs at least four stored entries; a shorter array throws ArrayIndexOutOfBoundsException
     * here. Hours run 0 to 23 and minutes 0 to 59.
     */
    private void initTime() {
        setData(mPickerViewH, 0, 23, SharedPre.getInstance().getWptime()[0]);//0,23
        setData(mPickerViewM, 0, 59, SharedPre.getInstance().getWptime()[1]);//0,59
        setData(mPickerViewH2, 0, 23,  SharedPre.getInstance().getWptime()[2]);//0,23
        setData(mPickerViewM2, 0, 59,  SharedPre.getInstance().getWptime()[3]);//0,59
    }

    /**
     * Sets the bounds before the value, so current is applied against the new min..max range
     * instead of the view's earlier range.
     */
    private void setData(NumberPickerView pv, int min, int max, int current) {
        pv.setMinValue(min);
        pv.setMaxValue(max);
        pv.setValue(current);
    }





    /**
     * Left empty on purpose: times are read from the pickers only in onClick.
     */
    @Override
    public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {

    }

    /**
     * Only img1 is handled: it closes the activity and replaces the exit transition with the
     * slide-right animations. Any other view id is ignored.
     */
    public void imgOnClick(View v) {
        switch (v.getId()) {
            case R.id.img1:
                finish();
                // Called right after finish() so that the custom animation is used for this
                // activity's exit.
                overridePendingTransition(R.anim.slide_right_in,
                        R.anim.slide_right_out);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_get_info: {
                int[] wptime;
                // Each picker's shown text is parsed later with Integer.valueOf, so it must be
                // plain decimal digits or a NumberFormatException is thrown.
                String h1 = mPickerViewH.getContentByCurrValue();
                String m1 = mPickerViewM.getContentByCurrValue();
                String h2 = mPickerViewH2.getContentByCurrValue();
                String m2 = mPickerViewM2.getContentByCurrValue();
                // android.text.format.Time set to now gives the device's local hour (0 to 23) and
                // minute, which are compared with the picked values below.
                Time t=new Time();
                t.setToNow(); // 取得系统时间。
                int hh=t.hour; // 0-23
                int mm=t.minute;
                // Slots 0 to 3 hold the picked times. Slot 4 starts at -1 and every save path
                // overwrites it with 0 or 1 before calling setWptime; rejected input never stores
                // the array.
                wptime = new int[] { Integer.valueOf(h1),Integer.valueOf( m1),Integer.valueOf( h2),Integer.valueOf( m2),-1};

                // The checks run in order and the first match wins. Because every branch after
                // them can assume the two times differ, neither equals now, and the hours differ,
                // each later branch only has to choose between h1 < h2 and h1 > h2.
                if (h1.equals(h2)&&m1.equals(m2))
                {
                    Toast.makeText(NightActivity.this, "开启和关闭时间不能相等哦", Toast.LENGTH_SHORT).show();
                }
                else if ( hh==Integer.valueOf( h2)&&mm==Integer.valueOf( m2)||hh==Integer.valueOf( h1)&&mm==Integer.valueOf( m1))
                {
                    // After this check, when hh equals h1 the minute cannot equal m1, so the later
                    // "mm not below m1" branches really mean mm > m1; the same holds for h2 and
                    // m2.
                    Toast.makeText(NightActivity.this, "设置的开启时间或者关闭时间与当前时间相等，请重选一个时间吧", Toast.LENGTH_SHORT).show();
                }
                else if(Integer.valueOf( h1)==Integer.valueOf( h2))
                {
                    // Rejects the same hour even when the minutes differ, for example 22:00 and
                    // 22:30. This is why the flag logic below never sees h1 == h2.
                    Toast.makeText(NightActivity.this, "设置的开启与关闭时间距离太近，请重选一个时间吧", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    // When the switch is off, nothing is stored and the service is not started,
                    // even for valid times.
                    if(SharedPre.getInstance().getNight_on_of())
                    {
                        // Same-day span. The flag is 0 when now falls from h1:m1 up to h2:m2, and
                        // 1 otherwise. Example: 08:00 to 18:30. At 12:10 the hour lies strictly
                        // between 8 and 18, so the flag is 0. At 18:40 the hour equals h2 and 40
                        // is not below 30, so the flag is 1.
                        if(Integer.valueOf( h1)<Integer.valueOf( h2))
                        {
                            // Strictly between the two hours, so the minutes don't matter.
                            if( hh>Integer.valueOf( h1)&&hh<Integer.valueOf( h2))
                            {
                                System.err.println("000000000");
                                wptime[4]=0;
                                SharedPre.getInstance().setWptime(wptime);
                                // Every save path ends the same way: store the array, then ask
                                // LocalService to "startAlarm" so that it picks up the new times.
                                Intent intent = new Intent(NightActivity.this,
                                        LocalService.class);
                                intent.putExtra("service", "startAlarm");
                                startService(intent);
                                Toast.makeText(NightActivity.this, "设置成功", Toast.LENGTH_SHORT).show();
                            }
                            else
                            {
                                // Now is in the starting hour: before m1 means the span has not
                                // begun yet (flag 1); after m1 means it has (flag 0).
                                if(hh==Integer.valueOf( h1))
                                {
                                    if(mm<Integer.valueOf( m1))
                                    {
                                        System.err.println("11111");
                                        wptime[4]=1;
                                        SharedPre.getInstance().setWptime(wptime);
                                        Intent intent = new Intent(NightActivity.this,
                                                LocalService.class);
                                        intent.putExtra("service", "startAlarm");
                                        startService(intent);
                                        Toast.makeText(NightActivity.this, "设置成功", Toast.LENGTH_SHORT).show();
                                    }
                                    else
                                    {
                                        System.err.println("0000");
                                        wptime[4]=0;
                                        SharedPre.getInstance().setWptime(wptime);
                                        Intent intent = new Intent(NightActivity.this,
                                                LocalService.class);
                                        intent.putExtra("service", "startAlarm");
                                        startService(intent);
                                        Toast.makeText(NightActivity.this, "设置成功", Toast.LENGTH_SHORT).show();
                                    }

                                }
                                else
                                {

                                    // Now is in the ending hour: before m2 is still inside the
                                    // span (flag 0); after m2 it has ended (flag 1).
                                    if(hh==Integer.valueOf( h2))
                                    {

                                        if(mm<Integer.valueOf( m2))
                                        {
                                            System.err.println("000000");
                                            wptime[4]=0;
                                            SharedPre.getInstance().setWptime(wptime);
                                            Intent intent = new Intent(NightActivity.this,
                                                    LocalService.class);
                                            intent.putExtra("service", "startAlarm");
                                            startService(intent);
                                            Toast.makeText(NightActivity.this, "设置成功", Toast.LENGTH_SHORT).show();
                                        }
                                        else
                                        {
                                            System.err.println("11111");
                                            wptime[4]=1;
                                            SharedPre.getInstance().setWptime(wptime);
                                            Intent intent = new Intent(NightActivity.this,
                                                    LocalService.class);
                                            intent.putExtra("service", "startAlarm");
                                            startService(intent);
                                            Toast.makeText(NightActivity.this, "设置成功", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                    else
                                    {
                                        // The hour is below h1 or above h2, so now is outside the
                                        // same-day span.
                                        System.err.println("11111");
                                        wptime[4]=1;
                                        SharedPre.getInstance().setWptime(wptime);
                                        Intent intent = new Intent(NightActivity.this,
                                                LocalService.class);
                                        intent.putExtra("service", "startAlarm");
                                        startService(intent);
                                        Toast.makeText(NightActivity.this, "设置成功", Toast.LENGTH_SHORT).show();
                                    }

                                }
                            }
                        }
                        else if(Integer.valueOf( h1)>Integer.valueOf( h2))
                        {
                            // Span crossing midnight, for example 22:00 to 06:30. Hours strictly
                            // between h2 and h1 (7 to 21 here) are outside, so the flag is 1. At
                            // 15:00 the flag is 1. At 22:45 the hour equals h1 and 45 is not below
                            // 0, so the flag is 0.
                            if( hh>Integer.valueOf( h2)&&hh<Integer.valueOf( h1))
                            {
                                System.err.println("1111111");
                                wptime[4]=1;
                                SharedPre.getInstance().setWptime(wptime);
                                Intent intent = new Intent(NightActivity.this,
                                        LocalService.class);
                                intent.putExtra("service", "startAlarm");
                                startService(intent);
                                Toast.makeText(NightActivity.this, "设置成功", Toast.LENGTH_SHORT).show();
                            }
                            else
                            {
                                // Same minute rule at the starting hour as in the same-day case:
                                // before m1 gives 1, after m1 gives 0.
                                if(hh==Integer.valueOf( h1))
                                {
                                    if(mm<Integer.valueOf( m1))
                                    {
                                        System.err.println("11111");
                                        wptime[4]=1;
                                        SharedPre.getInstance().setWptime(wptime);
                                        Intent intent = new Intent(NightActivity.this,
                                                LocalService.class);
                                        intent.putExtra("service", "startAlarm");
                                        startService(intent);
                                        Toast.makeText(NightActivity.this, "设置成功", Toast.LENGTH_SHORT).show();
                                    }
                                    else
                                    {
                                        System.err.println("0000");
                                        wptime[4]=0;
                                        SharedPre.getInstance().setWptime(wptime);
                                        Intent intent = new Intent(NightActivity.this,
                                                LocalService.class);
                                        intent.putExtra("service", "startAlarm");
                                        startService(intent);
                                        Toast.makeText(NightActivity.this, "设置成功", Toast.LENGTH_SHORT).show();
                                    }

                                }
                                else
                                {

                                    // At the ending hour: before m2 is still inside the overnight
                                    // span (flag 0); after m2 it has ended (flag 1).
                                    if(hh==Integer.valueOf( h2))
                                    {

                                        if(mm<Integer.valueOf( m2))
                                        {
                                            System.err.println("000000");
                                            wptime[4]=0;
                                            SharedPre.getInstance().setWptime(wptime);
                                            Intent intent = new Intent(NightActivity.this,
                                                    LocalService.class);
                                            intent.putExtra("service", "startAlarm");
                                            startService(intent);
                                            Toast.makeText(NightActivity.this, "设置成功", Toast.LENGTH_SHORT).show();
                                        }
                                        else
                                        {
                                            System.err.println("11111");
                                            wptime[4]=1;
                                            SharedPre.getInstance().setWptime(wptime);
                                            Intent intent = new Intent(NightActivity.this,
                                                    LocalService.class);
                                            intent.putExtra("service", "startAlarm");
                                            startService(intent);
                                            Toast.makeText(NightActivity.this, "设置成功", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                    else
                                    {
                                        // The hour is above h1 or below h2, which lies inside the
                                        // overnight span. Example: 23:15 with 22:00 to 06:30 gives
                                        // 0.
                                        System.err.println("00000");
                                        wptime[4]=0;
                                        SharedPre.getInstance().setWptime(wptime);
                                        Intent intent = new Intent(NightActivity.this,
                                                LocalService.class);
                                        intent.putExtra("service", "startAlarm");
                                        startService(intent);
                                        Toast.makeText(NightActivity.this, "设置成功", Toast.LENGTH_SHORT).show();
                                    }

                                }
                            }
                        }
                    }
                    else
                    {
                        // The picked times are dropped: SharedPre keeps its previous array.
                        Toast.makeText(NightActivity.this, "省电功能关闭，设置将不会保存", Toast.LENGTH_SHORT).show();
                    }

                }




            }
            // Ends the save-button case so control does not fall into default.
            break;


            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Only defers to BaseActivity; the activity holds no resources of its own to release.
        super.onDestroy();
    }



}
