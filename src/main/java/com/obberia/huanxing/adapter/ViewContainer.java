/*
 * Holds references to one list row's title, size text, setting button, layout and play marker so
 * the row can be reused.
 */
package com.obberia.huanxing.adapter;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class ViewContainer {
    public TextView music_title;
    public TextView music_size;
    public Button setting;
    public LinearLayout local_linear;
    public ImageView startmusic;
}
