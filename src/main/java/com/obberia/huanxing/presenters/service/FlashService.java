/*
 * Drives the camera torch for a run of blinks or a steady light, as chosen by onStart extras. A
 * Timer task loops on its own thread while isStart is true: it sleeps start ms and turns the light
 * off, then sleeps stop ms and turns it on. At SDK 23 and up it sets torch mode through
 * CameraManager; below that it posts messages so mHandler switches the legacy Camera. A delayed
 * message 2 ends a blink run, and CloseFlash ends all lighting, cancelling the timer and releasing
 * the camera. isStart is volatile, and both the handler thread and the timer thread read it.
 */
package com.obberia.huanxing.presenters.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.obberia.huanxing.model.SharedPre;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 手电筒服务控制类
 */
public class FlashService extends Service {

	/**
	 * Scheduled every 100 ms; with isStart false each run returns at once, so a blink run begins
	 * within about 100 ms of isStart turning true.
	 */
	private MyTimerTask timerTask;
	/* 闪光停频率 */
	private int start = 0;
	/**
	 * start is the wait in ms before each off step, stop the wait before each on step, and num the
	 * number of cycles; all are set from onStart extras.
	 */
	private int stop = 0;
	private int num = 0;

	/**
	 * The larger of start and stop, added into the end-of-run delay.
	 */
	private int maxSpan = 0;
	private android.hardware.Camera.Parameters parameters;
	private CameraDevice cameraDevice;
	private Timer timer;
	android.hardware.Camera m_Camera;
	public static final int OPEN_LIGHT = 0x10;
	public static final int CLOSE_LIGHT = 0x20;
	private CameraManager manager;
	String mCameraId;

	public FlashService() {

	}

	public FlashService(int start, int stop, int num, Handler handler) {
	}

	/**
	 * Message 2 is the delayed end of a blink run; it leaves the timer running for later runs.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case OPEN_LIGHT:
				openLight();
				break;
			case CLOSE_LIGHT:
				closeLight();
				break;
			case 2:
				// 关闭闪光灯
				isStart = false;
				CloseFlash_1();
				break;
			}
		};
	};
	/**
	 * Turns on a steady light. Below SDK 23 it waits 100 ms, then uses the legacy camera that
	 * onStart opened. At 23 and up, an IllegalArgumentException from torch mode sets isStart so
	 * that openLight lights the legacy camera.
	 */
	Runnable openFlashLight = new Runnable() {
		@SuppressLint("NewApi")
		@Override
		public void run() {
			try {
				if (Build.VERSION.SDK_INT >= 23) { // 6.0以上执行这这块逻辑
					try  {
					manager.setTorchMode(mCameraId, true);
					} catch (CameraAccessException e) {
						e.printStackTrace(); 
					} catch (IllegalArgumentException e) {
						isStart = true; 
		    				openLight();
						 
					}
				} else { // 以下是6.0以下的版本
					Thread.sleep(100);
					parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
					m_Camera.setParameters(parameters);
					m_Camera.startPreview();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@SuppressLint("NewApi")
	@Override
	public void onCreate() {
		super.onCreate();
		timer = new Timer();
		if (timerTask != null) {
			timerTask.cancel();
			timer.cancel();
		}
		if (Build.VERSION.SDK_INT >= 23) {
			manager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
			try { 
			// Every torch-mode call uses this first camera id.
			mCameraId = manager.getCameraIdList()[0];
		} catch (CameraAccessException e) {
			e.printStackTrace();
		}
		}
 
		timerTask = new MyTimerTask();
		timer.schedule(timerTask, 0, 100);
	};

	volatile boolean isStart = false;
	int counter = 0;

	@Override
	public void onStart(Intent intent, int startId) {
		if (intent != null) {
			// A false isStart extra means a steady light. CloseFlash cancels the timer, and a
			// cancelled Timer cannot be scheduled again, so a new one waits for later blinking;
			// the pending end of a blink run is dropped so it cannot put the light out.
			if (!intent.getBooleanExtra("isStart", true)) { // 停止闪烁，改为常亮
				CloseFlash();
				mHandler.removeMessages(2);
				timer = new Timer();
				timerTask = new MyTimerTask();
				timer.schedule(timerTask, 0, 100);
				if (Build.VERSION.SDK_INT < 23) {
					 m_Camera =  android.hardware.Camera.open();
					parameters=m_Camera.getParameters();
				}
				mHandler.post(openFlashLight);
			} else {
				// Starts a run only when none is active and start is positive. The end comes after
				// num cycles plus maxSpan plus start, e.g. start 200, stop 300 and num 3 give 1500
				// + 300 + 200 = 2000 ms.
				if (!isStart && intent.getIntExtra("start", -1) > 0) {
					start = intent.getIntExtra("start", -1);
					stop = intent.getIntExtra("stop", -1);
					num = intent.getIntExtra("num", -1);
					if (!isStart) {
						isStart = intent.getBooleanExtra("isStart", true);
					}
					if (start > stop) {
						maxSpan = start;
					} else {
						maxSpan = stop;
					}
					Message msg = mHandler.obtainMessage(2);
					mHandler.sendMessageDelayed(msg,
							((start + stop) * num) + (maxSpan + start));
				}
				super.onStart(intent, startId);
			}
		}
	};

	class MyTimerTask extends TimerTask {

		@SuppressLint("NewApi")
		@Override
		public void run() {

			while (isStart) {
				try {
					Thread.sleep(start);
					if (Build.VERSION.SDK_INT >= 23) { // 6.0以上执行这这块逻辑
						closeFlash();
					} else { // 以下是6.0以下的版本
						mHandler.obtainMessage(CLOSE_LIGHT).sendToTarget();
					}
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				} 
				try {
					Thread.sleep(stop);

					if (Build.VERSION.SDK_INT >= 23) { // 6.0以上执行这这块逻辑
						openFlash();
					} else {
						mHandler.obtainMessage(OPEN_LIGHT).sendToTarget();
					}
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				} 
			}  
			 
		}
	}

	/**
	 * The isStart check stops an on step that wakes after the run has ended from relighting the
	 * torch.
	 */
	@SuppressLint("NewApi")
	private void openFlash() { 
			if (Build.VERSION.SDK_INT >= 23) {
				try {
					if (isStart)
					manager.setTorchMode(mCameraId, true);
				} catch (CameraAccessException e) { 
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
                                   openLight();
				}
			}
	}

	@SuppressLint("NewApi")
	private void closeFlash() {
		if (Build.VERSION.SDK_INT >= 23) { 
			try {
				// Like openFlash, so an off step still in flight leaves a steady light on.
				if (isStart)
				manager.setTorchMode(mCameraId, false); 
			} catch (CameraAccessException e) { 
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				closeLight();
			}
		}
		 
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * A flashmain value of 1 lights the legacy torch once and moves the value to 2; while
	 * blinking, it also lights the torch, opening the camera first if needed.
	 */
	private void openLight() {
		if (SharedPre.getInstance().getFlashmain() == 1) {
			if (m_Camera == null) {
				m_Camera = android.hardware.Camera.open();
				parameters = m_Camera.getParameters();
			}
			parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
			m_Camera.setParameters(parameters);
			m_Camera.startPreview();
			SharedPre.getInstance().setFlashmain(2);
		}
		if (isStart) {
			if (m_Camera == null) {
				m_Camera = android.hardware.Camera.open();
				parameters = m_Camera.getParameters();
			}
			parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
			m_Camera.setParameters(parameters);
			m_Camera.startPreview();
		}
	}

	/**
	 * Acts only while blinking, so a steady light stays on.
	 */
	private void closeLight() {
		if (m_Camera != null && isStart) {
			parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			m_Camera.setParameters(parameters);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		CloseFlash();
	}

	/**
	 * Turns the torch off and releases the camera, but leaves the timer running so a later onStart
	 * can blink again.
	 */
	@SuppressLint("NewApi")
	public void CloseFlash_1() {
		if (Build.VERSION.SDK_INT >= 23) {
			try {
				manager.setTorchMode(mCameraId, false);
			} catch (CameraAccessException e) { 
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				closeLight();
			}
		}
		if (m_Camera != null && m_Camera != null) {
			System.err.println("移除");
			m_Camera.stopPreview();
			m_Camera.release();
			m_Camera = null; 
		}

	}

	/**
	 * Stops the timer for good; the steady-light branch of onStart makes a new one after calling
	 * this.
	 */
	@SuppressLint("NewApi")
	public void CloseFlash() {
		isStart = false; 
		if (Build.VERSION.SDK_INT >= 23) {
			try {
				manager.setTorchMode(mCameraId, false);
			} catch (CameraAccessException e) { 
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
                            
			}
		}

		if (timer != null) {
			timer.cancel();
			timer.purge();
		}
		if (m_Camera == null) {
			System.err.println("发过火申达股份很多事");
		} else {
			if (m_Camera != null) {
				isStart = false; 
				m_Camera.stopPreview();
				m_Camera.release();
				m_Camera = null;
			}
		}

	}

}
