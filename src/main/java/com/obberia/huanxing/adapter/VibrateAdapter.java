/*
 * Lists vibration patterns by name. Tapping a row starts one of five vibrat patterns for rows 0 to
 * 4, saves the pattern's name as the shake setting in SharedPre, and marks the row with two
 * animated icons. Which row shows the icons lives in the isShake array, which getView reads. The
 * static position tracks the active row, so a second tap on that row stops the vibration and
 * clears the mark.
 */
package com.obberia.huanxing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obberia.huanxing.R;
import com.obberia.huanxing.model.SharedPre;
import com.obberia.huanxing.model.vibrat;

public class VibrateAdapter extends BaseAdapter {

    private Context context;
    /**
     * Holds the row names; their count sizes isShake, and rows 0 to 4 map to start1 through
     * start5.
     */
    String[] datas ;
    vibrat vib;
    /**
     * Static, so it is shared by every instance. It holds the row whose pattern is running, or -1
     * when none is; a new adapter starts with no row marked, so it starts again from -1.
     */
    static int position=-1;
    private int pos =-1;
    /**
     * Public and overwritten on every bind, so it refers to the row bound most recently.
     */
    public ViewContainer2 vc;
    int[] isShake;

    /**
     * Every row starts unmarked.
     */
    public VibrateAdapter(Context context, String[] datas) {
        this.context = context;
        this.datas = datas;
        isShake=new int[datas.length];
        for (int i = 0; i < isShake.length; i++) {
            isShake[i]=View.GONE;
        }
        position=-1;
        vib = new vibrat(context);


    }
    @Override
    public int getCount() {
        return datas.length;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        vc = null;
        if (convertView == null) {
            vc = new ViewContainer2();
            convertView = LayoutInflater.from(context).inflate(R.layout.dialog_list_item, null);
            vc.music_title = (TextView) convertView.findViewById(R.id.name);
            vc.startShake1 = (ImageView) convertView.findViewById(R.id.startShake1);
            vc.startShake2 = (ImageView) convertView.findViewById(R.id.startShake2);

            vc.local_linear = (LinearLayout) convertView.findViewById(R.id.local_linear);

            convertView.setTag(vc);

        } else {
            vc = (ViewContainer2) convertView.getTag();
        }

        //设置震动模式的名称
        vc.music_title.setText(datas[position]);

        // Both icons follow isShake for this row. When they are visible, fillAfter true keeps them
        // at the animation's end state; otherwise any leftover animation is cleared.
        vc.startShake1.setVisibility(isShake[position]);
        vc.startShake2.setVisibility(isShake[position]);
        if(vc.startShake1.getVisibility()==View.VISIBLE
                &&vc.startShake2.getVisibility()==View.VISIBLE) {
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.shake_animate);
            animation.setFillAfter(true);
            vc.startShake1.startAnimation(animation);
            vc.startShake2.startAnimation(animation);
        }else {
            vc.startShake1.clearAnimation();
            vc.startShake2.clearAnimation();
            vc.startShake1.invalidate();
            vc.startShake2.invalidate();
        }
        vc.local_linear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each pattern is started with -1. Rows beyond 4 start no pattern and save
                // nothing, but still toggle the mark.
                switch(position){
                    case 0:
                        vib.start1(-1);
                        SharedPre.getInstance().SetShake("缓慢");
                        break;
                    case 1:
                        vib.start2(-1);
                        SharedPre.getInstance().SetShake("轻快");
                        break;
                    case 2:
                        vib.start3(-1);
                        SharedPre.getInstance().SetShake("活力");
                        break;
                    case 3:
                        vib.start4(-1);
                        SharedPre.getInstance().SetShake("渐变");
                        break;
                    case 4:
                        vib.start5(-1);
                        SharedPre.getInstance().SetShake("狂暴");
                        break;
                    default:
                        break;
                }
                // All marks are cleared first, so at most one row is marked. Tapping the active
                // row again starts its pattern, then stops it through vibrat.stopVibrat() and
                // leaves no row marked.
                for (int i = 0; i < isShake.length; i++) {
                    isShake[i]=View.GONE;
                }
                notifyDataSetChanged();
                if(VibrateAdapter.position!=position) {
                    isShake[position] = View.VISIBLE;
                    vc.startShake1.setVisibility(isShake[position]);
                    vc.startShake2.setVisibility(isShake[position]);
                    notifyDataSetChanged();
                    VibrateAdapter.position =position;
                }else{
                    vibrat.stopVibrat();
                    VibrateAdapter.position =-1;
                }
            }
        });
        return convertView;
    }

    public class ViewContainer2 {

       public TextView music_title;
       public ImageView startShake1;
       public ImageView startShake2;
       public LinearLayout local_linear;
    }
}
