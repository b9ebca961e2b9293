/*
 * Runs as a notification listener that reacts to start intents, call events and posted
 * notifications by calling WakeUpService, speaking announcements through TextToSpeech and starting
 * FlashService to flash. onStart first picks one branch from the "service" extra, then handles the
 * "PhoneReceiver" extra, and reads settings from the SharedPre singleton on each call. The service
 * starts and binds RemoteService, and hands it MyBinder. It starts and rebinds RemoteService again
 * when unbound, disconnected or destroyed. ScreenReceiver callbacks keep the screen field current,
 * and phoneFlag ties a call's "stop" to an earlier handled "PhoneReceiver".
 */
package com.obberia.huanxing.presenters.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.provider.Settings;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;
import android.widget.Toast;

import com.obberia.huanxing.Inter.ProcessService;
import com.obberia.huanxing.events.OnScreenEvent;
import com.obberia.huanxing.model.SharedPre;
import com.obberia.huanxing.presenters.receiver.ScreenReceiver;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LocalService extends NotificationListenerService implements TextToSpeech.OnInitListener,
		OnScreenEvent {

	/**
	 * Single ServiceConnection used for every bind to RemoteService; its disconnect callback
	 * starts and binds RemoteService again.
	 */
	private MyConn conn = null;
	private MyBinder binder;
	TextToSpeech speech; // TTS对象
	ScreenReceiver mScreenReceiver;
	boolean mTextToSpeechInitialized = false;// 是否已经初始化TTS对象
	String phoneAction;
	WakeUpService wakeUpService;
	AudioManager mgr;
	String servicedata;
	String[] model;
	private Intent flashIntent;

	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		// Created first because onStart, startAlarm and phoneSpeech all call into wakeUpService.
		wakeUpService = new WakeUpService(this);

		// RemoteService is only started here; the bind happens in onStartCommand, onUnbind,
		// onDestroy and MyConn.
		startService(new Intent(this, RemoteService.class));
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		mScreenReceiver = new ScreenReceiver();
		// The receiver reports screen changes through the OnScreenEvent methods below, which
		// update screen; it is unregistered in onDestroy.
		registerReceiver(mScreenReceiver, filter);
		mScreenReceiver.setOnScreenEvent(this);

		// TTS setup finishes later in onInit, which sets the Chinese locale.
		speech = new TextToSpeech(getApplicationContext(), this);
		binder = new MyBinder();
		mgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		conn = null;
		if (conn == null) {
			// conn was just set to null, so a new MyConn is always created here.
			conn = new MyConn();
		}

		// The saved taiqi flag reopens BrightScreen whenever the service is created.
		if (SharedPre.getInstance().isTaiqi()) {
			BrightScreen.getInstance(this).Open();
		}

	}

	@Override
	public IBinder onBind(Intent intent) {
		// The system binds the notification listener; RemoteService gets this side's ProcessService.
		if (SERVICE_INTERFACE.equals(intent.getAction())) {
			return super.onBind(intent);
		}
		return binder;
	}

	/**
	 * Returning true asks the system to call onRebind on later binds; before that, RemoteService
	 * is started and bound again.
	 */
	@Override
	public boolean onUnbind(Intent intent) {
		Log.i("Tag", "服务1：onUnbind1");
		Toast.makeText(this, "语音唤醒服务被意外杀死，重启中. . .", Toast.LENGTH_LONG).show();
		startService(new Intent(this, RemoteService.class));
		bindService(new Intent(this, RemoteService.class), conn,
				Context.BIND_IMPORTANT);
		return true;
	}

	/**
	 * Reached through super.onStartCommand, so each start command both binds RemoteService and
	 * runs this dispatch.
	 */
	@Override
	public void onStart(Intent intent, int startId) {

		int num;
		phoneAction = "start";
		String ring = null;
		// model holds per-mode flags read below: indexes 0 to 2 match the ring modes and index 3
		// gates call handling.
		model = SharedPre.getInstance().GetSaveModel();
		servicedata = "";
		if (intent != null) {
			// All three known modes make the same WakeUp(-1, ring, model) call; any other saved
			// mode makes none.
			if ((SharedPre.getInstance().GetMode() != null)) {
				ring = SharedPre.getInstance().GetMode();
				if (ring.equals("振动")) {
					wakeUpService.WakeUp(-1, ring, model);
				} else if (ring.equals("响铃")) {
					wakeUpService.WakeUp(-1, ring, model);
				} else if (ring.equals("静音")) {
					wakeUpService.WakeUp(-1, ring, model);
				}
			}

			// Only the first matching value acts; an unknown value leaves servicedata set but does
			// nothing.
			if (intent.getStringExtra("service") != null) {
				servicedata = intent.getStringExtra("service").toString();
				if ((intent.getStringExtra("service") != null)
						&& (servicedata.equals("startAlarm"))) {
					System.err.println("fff");
					Log.e("jian", "服务startAlarm");
					wakeUpService.startAlarm();
					servicedata = intent.getStringExtra("service");
				} else if ((intent.getStringExtra("service") != null)
						&& (servicedata.equals("stopAlarm"))) {
					Log.e("jian", "服务stopAlarm");
					wakeUpService.stopRemind(1);
					servicedata = intent.getStringExtra("service");
				} else if ((intent.getStringExtra("service") != null)
						&& (servicedata.equals("pause1"))) {
					Log.e("jian", "服务pause1");
					if (SharedPre.getInstance().Getmusicstate()
							.contains("ok")) {
						SharedPre.getInstance().Setmusicstate("no");
					}
					wakeUpService.StopWakeUp();
					servicedata = intent.getStringExtra("service");
				} else if ((intent.getStringExtra("service") != null)
						&& (servicedata.equals("pause2"))) {
					Log.e("jian", "服务pause2");
					wakeUpService.StopWakeUp();
					servicedata = intent.getStringExtra("service");
				} else if ((intent.getStringExtra("service") != null)
						&& (servicedata.equals("pause"))) {
					Log.e("jian", "服务pause");
					// pause and pausealarm both pass -4 with a four-entry placeholder array
					// instead of model.
					num = -4;
					String[] wptime = { "dd", "dd", "dd", "dd" };
					wakeUpService.WakeUp(num, "pause", wptime);
					servicedata = intent.getStringExtra("service");
				} else if ((intent.getStringExtra("service") != null)
						&& (servicedata.equals("oncreate"))) {

					// These branches need ring to be non-null and model to have its flag set for
					// the current mode: index 0 for 振动, 1 for 响铃, 2 for 静音. Index 3 gates call
					// handling below.
					if ((model[0].contains("true") && ring.contains("振动"))
							|| (model[1].contains("true") && ring
									.contains("响铃"))
							|| (model[2].contains("true") && ring
									.contains("静音"))) {
						Log.e("jian", "服务oncreate");
						wakeUpService.StopWakeUp_2();
						num = -3;
						String[] wptime = { "dd", "dd", "dd", "dd" };
						wakeUpService.WakeUp(num, ring, wptime);
						servicedata = intent.getStringExtra("service");
					}
				} else if ((intent.getStringExtra("service") != null)
						&& (servicedata.equals("alarm"))) {

					if ((model[0].contains("true") && ring.contains("振动"))
							|| (model[1].contains("true") && ring
									.contains("响铃"))
							|| (model[2].contains("true") && ring
									.contains("静音"))) {
						System.err.println("alarm");

						// The alarm is scheduled whether or not this extra WakeUp(-3) runs. It runs
						// with the screen off; with it on, the next screen-off opens listening.
						if (!((PowerManager) getSystemService(Context.POWER_SERVICE)).isInteractive()) {
							System.err.println("ssss");
							SharedPre.getInstance().Setfstate("no");
							num = -3;
							String[] wptime = { "dd", "dd", "dd", "dd" };
							wakeUpService.WakeUp(num, ring, wptime);
						}

						// Writes whether now falls inside the saved wake window before
						// WakeUpService.startAlarm is called.
						startAlarm();
						servicedata = intent.getStringExtra("service");
					}
				} else if ((intent.getStringExtra("service") != null)
						&& (servicedata.equals("pausealarm"))) {
					Log.e("jian", "服务pausealarm");
					wakeUpService.startAlarm();
					num = -4;
					String[] wptime = { "dd", "dd", "dd", "dd" };
					wakeUpService.WakeUp(num, "pause", wptime);
					servicedata = intent.getStringExtra("service");
				} else if ((intent.getStringExtra("service") != null)
						&& (servicedata.equals("screenOpen"))) {
					// The flag check makes repeated screenOpen or screenClose intents a no-op, and
					// the new state is saved for onCreate.
					if (!SharedPre.getInstance().isTaiqi()) {
						BrightScreen.getInstance(this).Open();
						SharedPre.getInstance().setTaiqi(true);
					}
				} else if ((intent.getStringExtra("service") != null)
						&& (servicedata.equals("screenClose"))) {
					if (SharedPre.getInstance().isTaiqi()) {
						BrightScreen.getInstance(this).Close();
						SharedPre.getInstance().setTaiqi(false);
					}
				}
			}

			// ring was set from GetMode above, so it is non-null whenever this block runs.
			if ((SharedPre.getInstance().GetMode() != null)) {
				if (intent.getStringExtra("PhoneReceiver") == null) {
					phoneAction = "start";
				} else {
					phoneAction = intent.getStringExtra("PhoneReceiver");
					// 接听
					if (phoneAction.equals("PhoneReceiver") && model[3].contains("true") && phoneFlag!=1) {
						if (ring.equals("振动")) {
							wakeUpService.StopWakeUp_2();
							wakeUpService.WakeUp(1, ring, model);
						}
						System.err.println("sssss");
						phoneAction = intent.getStringExtra("PhoneReceiver");
						phoneSpeech();
						SharedPre.getInstance().Setphone("ok");
						phoneFlag=1;
					} else if (phoneAction.equals("start")
							&& (ring.equals("振动") && model[3].contains("false"))) {
						wakeUpService.StopWakeUp();
					}

					// Runs only after a handled call; it resets phoneFlag so the next call can be
					// handled, and changes a saved "ok" phone state to "no1".
					if (phoneAction.equals("stop") && phoneFlag==1) {
						wakeUpService.WakeUp(-2, ring, model);
						wakeUpService.StopWakeUp_2();
						phoneAction = "start";
						phoneFlag=0;
						if(SharedPre.getInstance().Getphone().contains("ok")){
							SharedPre.getInstance().Setphone("no1");
						}
					}
					// Only reached when the PhoneReceiver extra is present.
					super.onStart(intent, startId);
				}
			}
		}
	}

	/**
	 * Holds 解锁, 息屏 or 亮屏 as set by the screen callbacks; starts as unlocked.
	 */
	String screen = "解锁";
	/**
	 * 1 from a handled incoming call until its "stop" intent, otherwise 0.
	 */
	int phoneFlag = 0;

	/**
	 * Acts only while this package is an enabled notification listener and the saved phone state
	 * is not "ok". It flashes once per flash entry naming the contacts package, then speaks once.
	 */
	private void phoneSpeech() {

		if (screen.equals("解锁")) {
		}
		if (isEnabled()) {
			if (!SharedPre.getInstance().Getphone().contains("ok")) {
				String[] notice_flash = SharedPre.getInstance().GetflashNotice();
				for (int i = 0; i < notice_flash.length; i++) {
					if (notice_flash[i].contains("com.android.contacts")) {
						String[] strings = SharedPre.getInstance().Get_flash();
						try {
							int a = Integer.valueOf(strings[0]);
							int b = Integer.valueOf(strings[1]);
							// The third value is parsed only to check that it is numeric; a bad
							// value throws and skips that flash.
							Integer.valueOf(strings[2]);

							// The count is 60000/(a+b): with a 200 and b 300 this gives 120. A sum
							// of 0 throws ArithmeticException, which the catch does not cover.
							startService(a, b, (60000 / (a + b)));
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}

					}
				}

				String[] notice = SharedPre.getInstance().GetbroadNotice();
				for (int i = 0; i < notice.length; i++) {
					if (notice[i].contains("com.android.contacts")) {
						// QUEUE_FLUSH drops any speech still queued; the return ends the method
						// after the first match.
						speech.speak("你有一个新的来电", TextToSpeech.QUEUE_FLUSH, null);
						return;
					}
				}
			}
		}
	}

	/**
	 * Reads the secure setting that lists enabled listeners as colon-separated flattened component
	 * names, and returns true if any names this package. An empty or missing setting, or
	 * unparsable entries, give false.
	 */
	private boolean isEnabled() {
		String pkgName = getPackageName();
		final String flat = Settings.Secure.getString(getContentResolver(),
				"enabled_notification_listeners");
		if (!TextUtils.isEmpty(flat)) {
			final String[] names = flat.split(":");
			for (int i = 0; i < names.length; i++) {
				final ComponentName cn = ComponentName
						.unflattenFromString(names[i]);
				if (cn != null) {
					if (TextUtils.equals(pkgName, cn.getPackageName())) {
						return true;
					}
				}
			}
		}
		return false;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		bindService(new Intent(this, RemoteService.class), conn,
				Context.BIND_IMPORTANT);
		// The default Service.onStartCommand calls onStart, so the bind above happens before the
		// dispatch.
		return super.onStartCommand(intent, 2, startId);
	}

	/**
	 * After releasing the receiver and TTS, it updates the alarm window state and starts and binds
	 * RemoteService again.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mScreenReceiver);
		speech.shutdown();

		startAlarm();
		startService(new Intent(this, RemoteService.class));
		bindService(new Intent(this, RemoteService.class), conn,
				Context.BIND_IMPORTANT);
	}

	/**
	 * wptime holds start hour and minute at 0 and 1, and end hour and minute at 2 and 3; index 4
	 * is set to 0 inside the window or 1 outside and saved. With wptime 8,30,17,15: 12:00 gives 0,
	 * 8:10 gives 1, 17:20 gives 1 and 20:00 gives 1. When the start and end hours are equal,
	 * neither branch runs, so nothing is saved or scheduled.
	 */
	private void startAlarm() {
		Time t = new Time();
		t.setToNow(); // 取得系统时间。
		int hour = t.hour; // 0-23
		int minute = t.minute;
		int num;
		int[] wptime = SharedPre.getInstance().getWptime();
		if (SharedPre.getInstance().getWptime()[0] < SharedPre.getInstance()
				.getWptime()[2]) {
			if (hour > SharedPre.getInstance().getWptime()[0]
					&& hour < SharedPre.getInstance().getWptime()[2]) {
				num = 0;
				wptime[4] = num;
				SharedPre.getInstance().setWptime(wptime);
				wakeUpService.startAlarm();
			} else {
				if (hour == SharedPre.getInstance().getWptime()[0]) {// 小时相等
					if (minute < SharedPre.getInstance().getWptime()[1]) {// 要进入时间范围内了
						num = 1;
						wptime[4] = num;
						SharedPre.getInstance().setWptime(wptime);
						wakeUpService.startAlarm();
					} else {// 在时间范围内
						num = 0;
						wptime[4] = num;
						SharedPre.getInstance().setWptime(wptime);
						wakeUpService.startAlarm();
					}
				} else if (hour == SharedPre.getInstance().getWptime()[2]) {// 小时相等
					if (minute < SharedPre.getInstance().getWptime()[3]) {// 在时间范围内
						num = 0;
						wptime[4] = num;
						SharedPre.getInstance().setWptime(wptime);
						wakeUpService.startAlarm();
					} else {// 要进入时间范围内了
						num = 1;
						wptime[4] = num;
						SharedPre.getInstance().setWptime(wptime);
						wakeUpService.startAlarm();
					}
				} else {
					num = 1;
					wptime[4] = num;
					SharedPre.getInstance().setWptime(wptime);
					wakeUpService.startAlarm();
				}
			}
		} else if (SharedPre.getInstance().getWptime()[0] > SharedPre
				.getInstance().getWptime()[2]) {// 大于
			// Overnight window: with wptime 22,0,6,30, 12:00 gives 1, 23:00 gives 0, 22:05 gives 0
			// and 6:40 gives 1.
			if (hour > SharedPre.getInstance().getWptime()[2]
					&& hour < SharedPre.getInstance().getWptime()[0]) {
				num = 1;
				wptime[4] = num;
				SharedPre.getInstance().setWptime(wptime);
				wakeUpService.startAlarm();
			} else {
				if (hour == SharedPre.getInstance().getWptime()[0]) {// 小时相等
					if (minute < SharedPre.getInstance().getWptime()[1]) {// 要进入时间范围内了
						num = 1;
						wptime[4] = num;
						SharedPre.getInstance().setWptime(wptime);
						wakeUpService.startAlarm();
					} else {// 在时间范围内
						num = 0;
						wptime[4] = num;
						SharedPre.getInstance().setWptime(wptime);
						wakeUpService.startAlarm();
					}
				} else if (hour == SharedPre.getInstance().getWptime()[2]) {// 小时相等
					if (minute < SharedPre.getInstance().getWptime()[3]) {// 在时间范围内
						num = 0;
						wptime[4] = num;
						SharedPre.getInstance().setWptime(wptime);
						wakeUpService.startAlarm();
					} else {// 要进入时间范围内了
						num = 1;
						wptime[4] = num;
						SharedPre.getInstance().setWptime(wptime);
						wakeUpService.startAlarm();
					}
				} else {
					num = 0;
					wptime[4] = num;
					SharedPre.getInstance().setWptime(wptime);
					wakeUpService.startAlarm();
				}
			}
		}

	}

	/**
	 * Scratch holder for a package captured from a flash entry; reset to null after each
	 * comparison.
	 */
	String pkg = null;
	/**
	 * True when the current notification's text should be announced and flashed.
	 */
	boolean state = false;

	@Override
	@SuppressLint("NewApi")
	public void onNotificationPosted(StatusBarNotification event) {
		System.out.println("***** onAccessibilityEvent");
		if (screen.equals("解锁")) {

		}
		if (event.getPackageName().equals(getPackageName())) {

		}

		// The title is only printed; announcements are decided by the text.
		Bundle extras = event.getNotification().extras;
		String notificationTitle = extras.getString(Notification.EXTRA_TITLE);
		String notificationText = extras.getString(Notification.EXTRA_TEXT);

		System.out.println(event.getPackageName() + "    "
				+ notificationTitle);

		// Notifications without text, or whose text is the QQ background notice, are ignored
		// entirely.
		if (notificationText == null
				|| notificationText.equals("QQ正在后台运行")
				|| notificationText.equals(null)) {

			return;
		}

		StringBuilder builder = new StringBuilder();
		String control = null;

		// control is always null here, so this branch always runs: control takes the notification
		// text and state becomes true.
		if (control == null) {
			control = notificationText;
			state = true;
		} else if (control.equals(builder.toString())) {
			state = false;
		} else {
			state = true;
			control = builder.toString();
		}

		// These texts clear control, which suppresses both the speech and the flash below.
		if (control.contains("语音聊天中") || control.contains("已收藏")
				|| control.contains("当前为听筒模式")) {
			control = null;
		}

		String[] notice = SharedPre.getInstance().GetbroadNotice();
		for (int i = 0; i < notice.length; i++) {
			// Broadcast entries hold a label followed by %package%; "Mail%com.example.mail%"
			// matches that poster and speaks "Mail , 有一条新短消息". Each match flushes earlier speech,
			// so the last matching entry is heard.
			if (!notice[i].contains("%" + event.getPackageName() + "%") || control == null) {

			} else {
				if (state) {
					String label = notice[i].replace("%" + event.getPackageName()
							+ "%", "");
					control = label + " , 有一条新短消息";
					speech.speak(control, TextToSpeech.QUEUE_FLUSH, null);

				}
			}
		}

		String[] notice_flash = SharedPre.getInstance().GetflashNotice();
		for (int i = 0; i < notice_flash.length; i++) {
			// Each %…% group in a flash entry is compared with the poster; every equal group
			// starts FlashService with a count of 3.
			Pattern p = Pattern.compile("\\%(.*?)\\%");
			Matcher m = p.matcher(notice_flash[i]);
			while (m.find()) {
				pkg = m.group(1).toString();

				if (pkg.equals(event.getPackageName()) && control != null && state) {
					pkg = null;
					String[] strings = SharedPre.getInstance()
							.Get_flash();

					try {
						int a = Integer.valueOf(strings[0]);
						int b = Integer.valueOf(strings[1]);
						Integer.valueOf(strings[2]);

						startService(a, b, 3);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}

				} else {
					pkg = null;
				}

			}
		}
		System.err.println("ddd");

	}

	@Override
	@SuppressLint("NewApi")
	public void onNotificationRemoved(StatusBarNotification sbn) {

		// Only logs the removed notification's title and text.
		Bundle extras = sbn.getNotification().extras;
		sbn.getPackageName();
		String notificationTitle = extras.getString(Notification.EXTRA_TITLE);
		String notificationText = extras.getString(Notification.EXTRA_TEXT);
		Log.i("XSL_Test", "Notification removed " + notificationTitle + " & "
				+ notificationText);
	}

	/**
	 * Reconnects on disconnect, so RemoteService is started and bound again whenever the link
	 * drops.
	 */
	class MyConn implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName arg0, IBinder arg1) {

		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			startService(new Intent(LocalService.this, RemoteService.class));
			bindService(new Intent(LocalService.this, RemoteService.class),
					conn, Context.BIND_IMPORTANT);
		}

	}

	/**
	 * Served from onBind to binders other than the notification-listener one, and reports this
	 * side's name.
	 */
	class MyBinder extends ProcessService.Stub {

		@Override
		public String getServiceName() throws RemoteException {
			return "localService";
		}
	}

	/**
	 * Starts FlashService with start, stop and num extras and isStart set to true. The intent is
	 * kept in flashIntent.
	 */
	private void startService(int start, int stop, int num) {
		flashIntent = new Intent(this, FlashService.class);
		flashIntent.putExtra("start", start);
		flashIntent.putExtra("stop", stop);
		flashIntent.putExtra("num", num);
		flashIntent.putExtra("isStart", true);
		startService(flashIntent);
	}

	@Override
	public void onInit(int status) {
		// On failure the language is not set and the flag stays false.
		if (status == TextToSpeech.SUCCESS) {
			speech.setLanguage(Locale.CHINESE);
			mTextToSpeechInitialized = true;

		}

	}

	@Override
	public void screenoff() {
		screen = "息屏";
	}

	@Override
	public void screenon() {
		// A screen-on after screen-off gives 亮屏; any other screen-on gives 解锁.
		if (screen.equals("息屏")) {
			screen = "亮屏";
		} else {
			screen = "解锁";
		}
	}

	@Override
	public void screendialogs() {

	}

	@Override
	public void screenjiesuo() {
		screen = "解锁";

	}

}
