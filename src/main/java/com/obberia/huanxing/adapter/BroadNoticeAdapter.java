/*
 * Shows a list of apps as rows that each switch a flash notice on or off, keeping per-row state in
 * two parallel arrays indexed by list position. The constructor loads the string array from
 * SharedPre, creating an all-off one on first use, and derives each row's background from it.
 * getView paints that background, and a tap flips the row, writes the whole array back to
 * SharedPre and, when switching off, stops FlashService.
 */
package com.obberia.huanxing.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obberia.huanxing.R;
import com.obberia.huanxing.model.AppInfo;
import com.obberia.huanxing.model.SharedPre;
import com.obberia.huanxing.presenters.service.FlashService;
import com.obberia.huanxing.views.myview.RippleView;

import java.util.List;

/**
 * 应用通知列表的适配器
 * @说明 BroadNoticeAdapter类
 */

public class BroadNoticeAdapter extends BaseAdapter {

    private List<AppInfo> mlistAppInfo = null;

    LayoutInflater infater = null;

    /**
     * notice holds "!!" for an app that is off, or "%package%label" for one that is on; noticeColor
     * holds each row's background colour.
     */
    String[] notice;    //闪光灯通知相关参数
    int[] noticeColor;
    String[] notice2;
    String[] notice3;
    Context context;

    public BroadNoticeAdapter(Context context, List<AppInfo> apps) {
        this.context=context;
        infater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mlistAppInfo = apps;

        // An empty stored array means first use: every row starts off ("!!") with a fully
        // transparent background, and the array is saved so the block below can read it back.
        if (SharedPre.getInstance().GetbroadNotice().length <= 0) {  //缓存列表为空时初始化

            notice = new String[mlistAppInfo.size()];
            noticeColor = new int[mlistAppInfo.size()];

            for (int i = 0; i < notice.length; i++) {
                notice[i] = "!!";
                noticeColor[i] = 0x00000000;
            }
            SharedPre.getInstance().SetbroadNotice(notice);
        }

        // Runs after the first block too, so notice always comes from SharedPre. Entry i belongs
        // to app i, so stored states only line up while the app list keeps its order. The stored
        // array must also be no longer than the list, because noticeColor has one slot per app but
        // the loop runs over notice.length.
        if (SharedPre.getInstance().GetbroadNotice().length > 0) {
            noticeColor = new int[mlistAppInfo.size()];
            notice = SharedPre.getInstance().GetbroadNotice();
            for (int i = 0; i < notice.length; i++) {
                if (SharedPre.getInstance().GetbroadNotice()[i].equals("!!")){

                    noticeColor[i] = 0x00000000;

                }else {
                    // Any entry other than "!!" counts as on and gets 0x44FFFFFF, which is white
                    // at alpha 0x44 (68 of 255), the same colour a tap sets.
                    noticeColor[i] = 0x44FFFFFF;
                }
            }

        }

    }

    public int getCount() {

        return mlistAppInfo.size();
    }

    public Object getItem(int position) {

        return mlistAppInfo.get(position);
    }

    public long getItemId(int position) {

        return 0;
    }

    class ViewHolder {
        ImageView appIcon;
        TextView tvAppLabel;
        RippleView rippleView;

        public ViewHolder(View view) {
            appIcon = (ImageView) view.findViewById(R.id.imgApp);
            tvAppLabel = (TextView) view.findViewById(R.id.tvAppLabel);
            rippleView= (RippleView) view.findViewById(R.id.app_linear);

        }
    }

    @Override
    public View getView(final int position, View convertview, ViewGroup parent) {

        ViewHolder holder = null;
        View view = null;

        // A view without a tag is inflated fresh; a tagged one keeps its holder.
        if (convertview == null || convertview.getTag() == null) {
            view = infater.inflate(R.layout.app_show_item, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            view = convertview;
            holder = (ViewHolder) convertview.getTag();
        }

        int count=mlistAppInfo.size();
        final AppInfo appInfo = (AppInfo) getItem(position);
        holder.appIcon.setImageDrawable(appInfo.getAppIcon());
        holder.tvAppLabel.setText(appInfo.getAppLabel());
        holder.rippleView.setBackgroundColor(noticeColor[position]);

        // The listener is replaced on every bind and captures position, so a recycled row toggles
        // the entry it currently shows.
        holder.rippleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppInfo appInfo = (AppInfo) getItem(position);
                // Transparent means off, so a tap switches the row on and stores "%package%label".
                // Any other colour means on, so a tap stops FlashService and stores "!!". Each
                // branch saves the whole array, not only the changed entry.
                if (noticeColor[position] == 0x00000000) {
                    noticeColor[position] = 0x44FFFFFF;
                    notifyDataSetChanged();
                    notice[position] = "%" + appInfo.getPkgName() + "%" + appInfo.getAppLabel();

                    SharedPre.getInstance().SetbroadNotice(notice);

                } else {
                    Intent intent = new Intent(context,
                            FlashService.class);
                   context.stopService(intent);
                    noticeColor[position] = 0x00000000;
                    notifyDataSetChanged();
                    notice[position] = "!!";
                    SharedPre.getInstance().SetbroadNotice(notice);
                }

            }
        });
        return view;
    }
}
