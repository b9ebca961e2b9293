/*
 * Runs a three-step guide whose screen size and three target boxes (x, y, w, h) come from the
 * launching intent. Each step passes one target's shape to the static setters of
 * XfermodeView_Square or XfermodeView_Round, shows the matching view and adds an animated white
 * HTextView caption to insertLayout. Clicks on R.id.next advance the steps, and the third click
 * closes the activity.
 */
package com.obberia.huanxing.views.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.obberia.huanxing.R;
import com.obberia.huanxing.views.guideview.XfermodeView_Round;
import com.obberia.huanxing.views.guideview.XfermodeView_Square;
import com.obberia.huanxing.views.textview.HTextView;
import com.obberia.huanxing.views.textview.HTextViewType;

@SuppressLint("InlinedApi")
public class HandActivity extends Activity {

	/**
	 * One caption per step, each created only when its step starts, so imgApple2 stays null until
	 * the first next click and imgApple3 until the second.
	 */
	HTextView imgApple1, imgApple2, imgApple3;
	int count = 0;

	XfermodeView_Square view1;
	XfermodeView_Round view2;
	XfermodeView_Square view3;

	RelativeLayout insertLayout;

	int x1 = 0, y1 = 0, h1 = 0, w1 = 0;
	int x2 = 0, y2 = 0, h2 = 0, w2 = 0;
	int x3 = 0, y3 = 0, h3 = 0, w3 = 0;
	int mar = 6;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 透明状态栏
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		// 透明导航栏
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

		ScreenWidth = getIntent().getIntExtra("ScreenWidth", 0);
		ScreenHeight = getIntent().getIntExtra("ScreenHeight", 0);

		XfermodeView_Square.setWH(ScreenWidth, ScreenHeight);
		XfermodeView_Round.setWH(ScreenWidth, ScreenHeight);

		// The layout must be set before getInt, which looks up views with findViewById, and
		// initView1 needs the coordinates getInt has stored.
		setContentView(R.layout.activity_hand);
		getInt();
		initView1();
	}

	public void getInt() {
		x1 = getIntent().getIntExtra("x1", 0);
		y1 = getIntent().getIntExtra("y1", 0);
		w1 = getIntent().getIntExtra("w1", 0);
		h1 = getIntent().getIntExtra("h1", 0);
		x2 = getIntent().getIntExtra("x2", 0);
		y2 = getIntent().getIntExtra("y2", 0);
		w2 = getIntent().getIntExtra("w2", 0);
		h2 = getIntent().getIntExtra("h2", 0);
		x3 = getIntent().getIntExtra("x3", 0);
		y3 = getIntent().getIntExtra("y3", 0);
		w3 = getIntent().getIntExtra("w3", 0);
		h3 = getIntent().getIntExtra("h3", 0);
		insertLayout = (RelativeLayout) findViewById(R.id.line);
		view1 = (XfermodeView_Square) findViewById(R.id.view1);
		view2 = (XfermodeView_Round) findViewById(R.id.view2);
		view3 = (XfermodeView_Square) findViewById(R.id.view3);
		Log.e("jian", "宽" + ScreenWidth + "高" + ScreenHeight);
	}
	int ScreenWidth = 0, ScreenHeight = 0;

	public void initView1() {
		// Grows the first box by mar on every side: x1=100, y1=200, w1=80, h1=40 gives (94, 194,
		// 186, 246). The rectangle goes through a static setter, which initView3 calls again.
		RectF rectf = new RectF(x1 - mar, y1 - mar, x1 + w1 + mar, y1 + h1
				+ mar);
		XfermodeView_Square.setRectF(rectf);

		imgApple1 = new HTextView(this);
		imgApple1.setAnimateType(HTextViewType.RAINBOW);
		imgApple1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
		imgApple1.animateText("选择运作模式！");
		imgApple1.setTextColor(Color.parseColor("#ffffff"));
		// The caption spans the parent's width, is h1 tall and is placed from the second target's
		// values: x2=300, y2=500 gives left 100, top 510.
		RelativeLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, h1);
		params.topMargin = y2 + 10;
		params.leftMargin = x2 - 200;
		insertLayout.addView(imgApple1, params);
	}

	public void initView2() {
		imgApple1.setVisibility(View.GONE);
		view1.setVisibility(View.GONE);
		view2.setVisibility(View.VISIBLE);
		view3.setVisibility(View.GONE);
		// Uses a circle centred on the second box with a radius of half its width, in integer
		// division: x2=40, y2=300, w2=h2=61 gives centre (70, 330) and radius 30.
		XfermodeView_Round.setXYR(x2 + w2 / 2, y2 + h2 / 2, w2 / 2);

		imgApple2 = new HTextView(this);
		imgApple2.setAnimateType(HTextViewType.FALL);
		imgApple2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
		imgApple2.animateText("点击选择更多唤醒铃声奥！");
		imgApple2.setTextColor(Color.parseColor("#ffffff"));
		RelativeLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, h2);
		params.topMargin = y2 + y2 / 2;
		params.leftMargin = x2 + x2 + 10;
		insertLayout.addView(imgApple2, params);
	}

	public void initView3() {
		imgApple2.setVisibility(View.GONE);
		view1.setVisibility(View.GONE);
		view2.setVisibility(View.GONE);
		view3.setVisibility(View.VISIBLE);
		int xr = 30, yr = 10;
		// Trims 30 px from each side and keeps the band between half and three quarters of the
		// height, less 10 at each edge. h3/4 is divided before it is multiplied, so x3=0, y3=400,
		// w3=300, h3=202 gives (30, 511, 270, 540).
		RectF rectf = new RectF(x3 + xr, y3  + h3 / 2 + yr, x3 + w3 - xr, y3
				+ h3 / 4 * 3 - yr);
		XfermodeView_Square.setRectF(rectf);

		imgApple3 = new HTextView(this);
		imgApple3.setAnimateType(HTextViewType.SCALE);
		imgApple3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
		imgApple3.animateText("尝试唤醒打开手电吧！");
		imgApple3.setTextColor(Color.parseColor("#ffffff"));
		RelativeLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, h3);
		params.topMargin = y3 + 200;
		params.leftMargin = x3 + 20;
		insertLayout.addView(imgApple3, params);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		// Each next click raises count by one. A count above 3 matches no case and does nothing.
		case R.id.next:
			count++;
			switch (count) {
			case 1:
				initView2();
				break;
			case 2:
				initView3();
				break;
			case 3:
				finish();
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press is consumed by returning true. Other keys and repeated back events
		// return false without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			return true;
		}
		return false;
	}
}
