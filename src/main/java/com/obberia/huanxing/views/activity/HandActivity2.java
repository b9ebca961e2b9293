/*
 * Runs a two-step guide with two target boxes taken from the intent extras, each marked by an
 * inset rectangle passed to XfermodeView_Square's static setters, with an animated caption.
 * onCreate builds step one, the first click on R.id.next switches to step two and the second click
 * finishes the activity. The first back press is swallowed.
 */
package com.obberia.huanxing.views.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.obberia.huanxing.R;
import com.obberia.huanxing.views.guideview.XfermodeView_Square;
import com.obberia.huanxing.views.textview.HTextView;
import com.obberia.huanxing.views.textview.HTextViewType;

@SuppressLint("InlinedApi")
public class HandActivity2 extends Activity {

	/**
	 * imgApple2 stays null until the first next click creates it.
	 */
	HTextView imgApple1, imgApple2;
	int count = 0;

	XfermodeView_Square view1;
	XfermodeView_Square view2;

	RelativeLayout insertLayout;

	int x1 = 0, y1 = 0, h1 = 0, w1 = 0;
	int x2 = 0, y2 = 0, h2 = 0, w2 = 0;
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

		// Only the square view class is configured, because both steps use it.
		XfermodeView_Square.setWH(ScreenWidth, ScreenHeight);

		// The layout comes before getInt's findViewById lookups, and getInt comes before initView1
		// reads the coordinates.
		setContentView(R.layout.activity_hand2);
		getInt();
		initView1();
	}
	int ScreenWidth = 0, ScreenHeight = 0;

	public void getInt() {
		x1 = getIntent().getIntExtra("x1", 0);
		y1 = getIntent().getIntExtra("y1", 0);
		w1 = getIntent().getIntExtra("w1", 0);
		h1 = getIntent().getIntExtra("h1", 0);

		x2 = getIntent().getIntExtra("x2", 0);
		y2 = getIntent().getIntExtra("y2", 0);
		w2 = getIntent().getIntExtra("w2", 0);
		h2 = getIntent().getIntExtra("h2", 0);
		insertLayout = (RelativeLayout) findViewById(R.id.line);
		view1 = (XfermodeView_Square) findViewById(R.id.view1);
		view2 = (XfermodeView_Square) findViewById(R.id.view2);
	}

	public void initView1() {
		// Shrinks the box by mar on each side, unlike HandActivity's first step, which grows it:
		// x1=50, y1=120, w1=200, h1=80 gives (56, 126, 244, 194).
		RectF rectf = new RectF(x1 + mar, y1 + mar, x1 + w1 - mar, y1 + h1
				- mar);
		XfermodeView_Square.setRectF(rectf);

		imgApple1 = new HTextView(this);
		imgApple1.setAnimateType(HTextViewType.SCALE);
		imgApple1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
		imgApple1.animateText("开启更省电！");
		imgApple1.setTextColor(Color.parseColor("#ffffff"));
		RelativeLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, h1);
		// Both offsets double the target's own origin, so x1=50, y1=120 places the caption at left
		// 100, top 240.
		params.topMargin = y1 + y1;
		params.leftMargin = x1 + x1;
		insertLayout.addView(imgApple1, params);

	}

	public void initView2() {
		// The first caption and view are hidden, not removed, before the second step is set up.
		imgApple1.setVisibility(View.GONE);
		view1.setVisibility(View.GONE);
		view2.setVisibility(View.VISIBLE);

		RectF rectf = new RectF(x2 + mar, y2 + mar, x2 + w2 - mar, y2 + h2
				- mar);
		// Replaces the first rectangle through the same static setter, with the same mar inset.
		XfermodeView_Square.setRectF(rectf);

		imgApple2 = new HTextView(this);
		imgApple2.setAnimateType(HTextViewType.SCALE);
		imgApple2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
		imgApple2.animateText("唤醒功能异常，记得配置哦");
		imgApple2.setTextColor(Color.parseColor("#ffffff"));
		RelativeLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, h2);
		params.topMargin = y2 + 200;
		params.leftMargin = x2 + 20;
		insertLayout.addView(imgApple2, params);

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.next:
			count++;
			// Count 1 shows step two and count 2 finishes. Later values match no case.
			switch (count) {
			case 1:
				initView2();
				break;
			case 2:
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
		// Consumes the first back press. Any other key returns false without reaching super.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			return true;
		}
		return false;
	}

}
