/*
 * Wakes the screen when the phone is lifted while the screen is off. Open registers a proximity
 * listener. While the sensor is uncovered, an orientation listener and a gyroscope listener record
 * whether tilt and rotation fall in set ranges, and the gyroscope listener calls wakeAndUnlock
 * when both hold. A broadcast receiver keeps the screen state in screen, and wakeAndUnlock acts
 * only in the screen-off state and at most once per dark period, counted by wakeCount. Open must
 * run before Close.
 */
package com.obberia.huanxing.presenters.service;

import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;

import com.obberia.huanxing.model.SharedPre;
import com.obberia.huanxing.model.vibrat;
import com.obberia.huanxing.presenters.receiver.AdminReceiver;

/**
 * 检测屏幕的状态
 */
public class BrightScreen {
	/**
	 * Created by the first getInstance call; later calls return it and ignore the context they
	 * pass.
	 */
	private static BrightScreen instance = null;
	private SensorManager mSensorManager;
	private Sensor mProximitySensor;
	private Sensor mOrientationSensor;
	private Sensor mGyroscopeSensor;
	private PowerManager.WakeLock mWakeLock;
    private PowerManager mPowerManager;
	static Context con;
	public SensorEventListener proximityListener;

	public SensorEventListener orientationListener;
	public SensorEventListener gyroscopeListener;
	/**
	 * tiltMatched is written on orientation events and read on gyroscope events.
	 */
	boolean tiltMatched = false;
	boolean spinMatched = false;
	boolean pendingTiltFlag = false;
	boolean pendingSpinFlag = false;
	/**
	 * Counts wakes since the receiver last reset it; wakeAndUnlock acts only while it is 0.
	 */
	int wakeCount = 0;

	public static BrightScreen getInstance(Context context) {
		if (instance == null) {
			instance = new BrightScreen(context);
		}
		return instance;
	}

	private BrightScreen(Context context) {
		con = context;
	}

	/**
	 * Undoes Open; mSensorManager stays null until Open has run.
	 */
	public void Close() {
		mSensorManager.unregisterListener(proximityListener, mProximitySensor);
		mSensorManager.unregisterListener(orientationListener, mOrientationSensor);
		mSensorManager.unregisterListener(gyroscopeListener, mGyroscopeSensor);
		con.unregisterReceiver(mScreenReceiver);
	}

	public void Open() {
		mSensorManager = (SensorManager) con
				.getSystemService(Context.SENSOR_SERVICE);
		// 接近传感器
		mProximitySensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		// A proximity reading of 0 means the sensor is covered, and that removes the tilt and
		// gyroscope listeners. Each uncovered reading replaces them with a new orientationListener
		// and gyroscopeListener.
		proximityListener = new SensorEventListener() {
			@Override
			public void onSensorChanged(SensorEvent event) {
				float[] values = event.values;
				int sensorType = event.sensor.getType();
				switch (sensorType) {
				case Sensor.TYPE_PROXIMITY:
					if (values[0] == 0.0)// 判断是否靠近，若靠近则系统默认返回值为0，为有效值
					{
						Log.e("jian", "贴近手机");// 不能唤醒
						mSensorManager.unregisterListener(orientationListener,
								mOrientationSensor); // 注销
						mSensorManager.unregisterListener(gyroscopeListener,
								mGyroscopeSensor);
					} else {
						Log.e("jian", "原理手机");// 唤醒
						// The pair from an earlier uncovered reading goes before a new one is made.
						mSensorManager.unregisterListener(orientationListener, mOrientationSensor);
						mSensorManager.unregisterListener(gyroscopeListener, mGyroscopeSensor);
						// With the isGuang setting on, uncovering the sensor is enough to wake the
						// screen, before any motion is checked.
						if (SharedPre.getInstance().isGuang())
							wakeAndUnlock(true);
						// 倾斜传感器
						mOrientationSensor = mSensorManager
								.getDefaultSensor(Sensor.TYPE_ORIENTATION);
						// 旋转传感器
						mGyroscopeSensor = mSensorManager
								.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
						// 手机倾斜的角度(对应传感器:TYPE_ORIENTATION)
						orientationListener = new SensorEventListener() {
							@Override
							public void onSensorChanged(SensorEvent event) {
								float[] values = event.values;
								int sensorType = event.sensor.getType();
								StringBuilder sb;
								switch (sensorType) {
								// values[1] is pitch and values[2] is roll, in degrees. A tilt
								// matches when pitch is strictly between -60 and -8 and roll is
								// strictly between -36 and 36, e.g. pitch -30 with roll 10
								// matches, but pitch -5 does not.
								case Sensor.TYPE_ORIENTATION:
									sb = new StringBuilder();
									sb.append("\n绕X轴转过的角度：");
									sb.append(values[1]);
									// 这里进行轴值监听，在此添加相对应的代码逻辑
									if (values[1] > -60 && values[1] < -8
											&& values[2] < 36
											&& values[2] > -36) {
										tiltMatched = true;
									} else {
										tiltMatched = false;
									}
									break;
								}
							}

							@Override
							public void onAccuracyChanged(Sensor sensor,
									int accuracy) {
							}
						};

						// 陀螺仪(对应传感器:TYPE_GYROSCOPE)
						gyroscopeListener = new SensorEventListener() {
							@Override
							public void onSensorChanged(SensorEvent event) {
								float[] values = event.values;
								int sensorType = event.sensor.getType();
								float[] values2 = event.values;
								StringBuilder sb;
								switch (sensorType) {
								// values2[0] is the angular speed about the X axis in rad/s, and
								// only a value above 0.4 counts, e.g. 0.5 matches while 0.3 or any
								// negative speed does not.
								case Sensor.TYPE_GYROSCOPE:
									sb = new StringBuilder();
									sb.append("绕X轴旋转的角速度：");
									sb.append(values2[0]);
									// 这里进行轴值监听，在此添加相对应的代码逻辑
									if (values2[0] > 0.4) {
										spinMatched = true;
									} else {
										spinMatched = false;
									}
									break;
								}
								// This is checked only on gyroscope events, so a wake needs a fast
								// enough rotation while the latest orientation reading still
								// matches.
								if (tiltMatched && spinMatched)
									wakeAndUnlock(true);
								if (pendingTiltFlag && pendingSpinFlag)
									// 达到唤醒条件，唤醒屏幕
									wakeAndUnlock(true);

							}

							@Override
							public void onAccuracyChanged(Sensor sensor,
									int accuracy) {
							}
						};
						mSensorManager.registerListener(orientationListener, mOrientationSensor,
								SensorManager.SENSOR_DELAY_UI); // 第二个参数：传感器对象
																// 第三个参数:输入刷新速率
						mSensorManager.registerListener(gyroscopeListener, mGyroscopeSensor,
								SensorManager.SENSOR_DELAY_UI);
					}
					break;
				}
			}

			@Override
			public void onAccuracyChanged(Sensor sensor, int accuracy) {
			}
		};
		// 接近传感器只需要开始和结束的值就行
		mSensorManager.registerListener(proximityListener, mProximitySensor,
				SensorManager.SENSOR_DELAY_UI);
		mPowerManager = (PowerManager) con.getSystemService(Context.POWER_SERVICE);

		// Close-system-dialogs has no case in the receiver, so it leaves the screen state as it
		// is.
		IntentFilter filter2 = new IntentFilter();
		filter2.addAction(Intent.ACTION_SCREEN_OFF);
		filter2.addAction(Intent.ACTION_SCREEN_ON);
		filter2.addAction(Intent.ACTION_USER_PRESENT);
		filter2.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		con.registerReceiver(mScreenReceiver, filter2);

	}

	/**
	 * Message 1 releases the wake lock taken in wakeAndUnlock; with reference counting off, one
	 * release drops it. Message 2 locks the screen.
	 */
	Handler mTimeHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				mWakeLock.setReferenceCounted(false);// 关闭占用
				mWakeLock.release();
			}
			if (msg.what == 2) {
				LockScreen();
			}

		}

	};
	public DevicePolicyManager policyManager;
	public ComponentName componentName;

	private void LockScreen() {
		policyManager = (DevicePolicyManager) con
				.getSystemService(Context.DEVICE_POLICY_SERVICE);
		componentName = new ComponentName(con, AdminReceiver.class);
		// Locks only while the AdminReceiver component is an active device admin.
		if (policyManager.isAdminActive(componentName)) {
			policyManager.lockNow(); // 拿到权限 锁屏
		}

	}

	/**
	 * Starts as the unlocked value, so nothing wakes before the first screen-off broadcast.
	 */
	String screen = "解锁";
	/**
	 * A screen-on right after a screen-off resets wakeCount, as screen-off does; any other
	 * screen-on, and user present, set the unlocked value.
	 */
	private BroadcastReceiver mScreenReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context arg0, Intent intent) {
			String action = intent.getAction();

			switch (action) {
			case Intent.ACTION_SCREEN_ON:
				// 首先先判断是否是息屏过来的 然后再判断是否解锁的亮屏
				if (screen.equals("息屏")) {
					screen = "亮屏";
					Log.e("jian", "ok亮屏");
					Log.e("jian", "ok亮屏2");
					wakeCount = 0;
				} else {
					screen = "解锁";
				}
				break;
			case Intent.ACTION_SCREEN_OFF:
				screen = "息屏";
				Log.e("jian", "ok息屏");
				wakeCount = 0;
				break;
			case Intent.ACTION_USER_PRESENT:
				screen = "解锁";
				break;
			}

		}

	};
    
	/**
	 * Only a true argument acts. With the screen off and wakeCount 0, it sets wakeCount to 1,
	 * takes a dim wake lock that turns the screen on, vibrates if that setting is on, and has
	 * mTimeHandler release the lock 20 ms later. Further calls do nothing until the receiver
	 * resets wakeCount.
	 */
	private void wakeAndUnlock(boolean b) {
		if (b) {
			if (wakeCount == 0) {
				if (screen.equals("息屏")) {
					wakeCount++;
					System.err.println("第三代地方"+wakeCount);
					
					mWakeLock = mPowerManager.newWakeLock(
							PowerManager.SCREEN_DIM_WAKE_LOCK
									| PowerManager.ACQUIRE_CAUSES_WAKEUP,
							"InCallScreen");
					mWakeLock.acquire();// 是给CPU占一下
					if(wakeCount==1){
						if(SharedPre.getInstance().isVibrat())
						vibrat.starttaiqi(-1, con);	
					}
	
					Message msg = mTimeHandler.obtainMessage(1);
					mTimeHandler.sendMessageDelayed(msg, 20);
				}
			}
		}
	}

}
