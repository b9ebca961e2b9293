/*
 * Shows a single guide step: one target box from the intent is marked by an inset rectangle on
 * XfermodeView_Square, and a large animated caption is added. The first click on R.id.next
 * finishes the activity, and the first back press is swallowed.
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
public class HandActivity3 extends Activity {

	HTextView imgApple1;

	XfermodeView_Square view1;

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

		XfermodeView_Square.setWH(ScreenWidth, ScreenHeight);

		// Uses the same layout resource as HandActivity2 and looks up only line and view1 in it.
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
		// Only a seventh of the passed height is used, with integer division, for both the
		// rectangle and the caption height: h1=700 becomes 100.
		h1 = h1 / 7;
		insertLayout = (RelativeLayout) findViewById(R.id.line);
		view1 = (XfermodeView_Square) findViewById(R.id.view1);
	}

	public void initView1() {
		// With x1=20, y1=300, w1=400 and the reduced h1=100, the rectangle is (26, 306, 414, 394).
		RectF rectf = new RectF(x1 + mar, y1 + mar, x1 + w1 - mar, y1 + h1
				- mar);
		XfermodeView_Square.setRectF(rectf);

		imgApple1 = new HTextView(this);
		imgApple1.setAnimateType(HTextViewType.SCALE);
		imgApple1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 32);
		imgApple1.animateText("长按编辑");
		imgApple1.setTextColor(Color.parseColor("#ffffff"));
		RelativeLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, h1);
		// Doubles the target's origin, so x1=20, y1=300 places the caption at left 40, top 600.
		params.topMargin = y1 + y1;
		params.leftMargin = x1 + x1;
		insertLayout.addView(imgApple1, params);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.next:
			// There is no step counter here, so one click closes the guide.
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the first back press. Other keys return false without calling
		// super.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			return true;
		}
		return false;
	}
}
