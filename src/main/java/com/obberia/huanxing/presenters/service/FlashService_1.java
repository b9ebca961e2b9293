package com.obberia.huanxing.presenters.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.obberia.huanxing.utils.AndroidUtil;

/**
 * Blinks through AndroidUtil, using delayed handler messages instead of a timer thread.
 */
public class FlashService_1 extends Service {
	private static final int START_FLICKER_WAHT = 10;
	private static final int CLOSE_FLICKER_WAHT = 11;
	/* 闪光停频率 */
	private int start = 0;
	private int stop = 0;
	private int num = 0;
	private int stat = 0;
	public static final int OPEN_LIGHT = 0x10;
	public static final int CLOSE_LIGHT = 0x20;

	public FlashService_1() {

	}

	public FlashService_1(int start, int stop, int num, Handler handler) {
	}

	@SuppressLint("HandlerLeak")
	public Handler mHanlder = new Handler() {

		public void handleMessage(Message msg) {

			switch (msg.what) {
			case START_FLICKER_WAHT:
				// Blink messages still queued after isStart is cleared do nothing.
				if (isStart)
					AndroidUtil.startLighting();
				else
					return;
				break;
			case CLOSE_FLICKER_WAHT:
				if (isStart)
					AndroidUtil.closeLighting();
				else
					return;
				break;
			case 2:
				isStart = false;

				AndroidUtil.closeFlash();
				break;
			}

			super.handleMessage(msg);
		};
	};

	@SuppressLint("NewApi")
	@Override
	public void onCreate() {
		super.onCreate();
	};

	boolean isStart = false;
	boolean isclose = false;

	@Override
	public void onStart(Intent intent, int startId) {
		if (intent != null) {
			if (!intent.getBooleanExtra("isStart", true)) { // 停止闪烁，改为常亮
				// Blinking stops first, with its queued toggles and end. The steady light is
				// turned on only once, until CloseFlash resets isclose.
				isStart = false;
				mHanlder.removeCallbacksAndMessages(null);
				if (!isclose) {
					AndroidUtil.openLighting();
					isclose = true;
				}
			} else {
				if (!isStart && intent.getIntExtra("start", -1) > 0) {
					start = intent.getIntExtra("start", -1);
					stop = intent.getIntExtra("stop", -1);
					num = intent.getIntExtra("num", -1);
					if (!isStart) {
						isStart = intent.getBooleanExtra("isStart", true);
					}
				 
						 AndroidUtil.closeLighting();
						 isclose = false;
						 startFlicker(start, stop, num);
					 
					// sun is the number of on/off toggles. With num 3, sun is 5. The stop delay
					// uses the larger of start and stop, so start 200, stop 300, num 3 gives
					// 300*5+10 = 1510 ms.
					int sun = (num * 2) - 1;
					if (start > stop) {
						Message msg = mHanlder.obtainMessage(2);
						mHanlder.sendMessageDelayed(msg,
								(start * sun) + 20);

					} else {
						Message msg = mHanlder.obtainMessage(2);
						mHanlder.sendMessageDelayed(msg,
								(stop * sun) + 10);
					}

				}
				super.onStart(intent, startId);
			}
		}
	}

	/**
	 * Nothing is scheduled unless time and number are positive. Each delay is measured from now,
	 * and adds up the lit (time) and dark (stop) spans before it. For example, with time 200 and
	 * stop 300 the first close comes at 200 ms, the first open at 500 ms and the next close at
	 * 700 ms.
	 */
	private void startFlicker(int time, int stop, int number) {
		int sun = (number * 2) - 1;
		if (time > 0 && number > 0) {

			boolean start = true;
			for (int i = 0; i < sun; i++) {
				AndroidUtil.startLighting();
				if (start) {
					start = false;
					mHanlder.sendEmptyMessageDelayed(CLOSE_FLICKER_WAHT,
							(time + stop) * (i / 2) + time);
				} else {
					start = true;
					mHanlder.sendEmptyMessageDelayed(START_FLICKER_WAHT,
							(time + stop) * (i + 1) / 2);
				}
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mHanlder.removeCallbacksAndMessages(null);
		CloseFlash();
	}

	public void CloseFlash() {
		isStart = false;
		isclose = false;

		AndroidUtil.closeFlash();

	}
}
