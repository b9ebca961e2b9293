/*
 * Shows a version dialog. Each call builds a new Dialog from the dialog_version layout, sets a
 * title chosen by mode and the given update notes, and wires two buttons. Download hands the URL
 * to whatever app handles ACTION_VIEW and then dismisses. Cancel only dismisses.
 */
package com.obberia.huanxing.views.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.obberia.huanxing.R;

/**
 * 新版本对话框：显示更新说明，“下载”用浏览器打开下载地址。
 */
public class Versiondialog {
    private final Context context;
    Dialog dialog;

    public Versiondialog(Context context) {
        this.context = context;
    }

    /**
     * mode 为 1 时是开通 VIP 前要求先更新，为 2 时是设置页里检查更新。
     */
    public void showHeaddialog(int mode, String info, final String url) {
        // Each call replaces the dialog field, and the button handlers dismiss whatever dialog
        // that field holds when they run.
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_version, null);
        TextView title = (TextView) view.findViewById(R.id.title);
        TextView infoTv = (TextView) view.findViewById(R.id.info);
        Button download = (Button) view.findViewById(R.id.download);
        Button cancel = (Button) view.findViewById(R.id.cancel);
        // Only mode 1 gets the "update first" title. Example: mode 2, or any other value, shows
        // "发现新版本".
        title.setText(mode == 1 ? "请先更新到最新版本" : "发现新版本");
        infoTv.setText(info);
        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This starts an ACTION_VIEW Intent for the parsed URL, which usually opens a
                // browser for an http address.
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                dialog.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }
}
