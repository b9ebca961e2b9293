/*
 * Keeps LocalService running and bound. Starting, unbinding or destroying this service starts
 * LocalService and binds to it with BIND_IMPORTANT through the shared MyConn, and MyConn does the
 * same again whenever that connection drops. Clients that bind here get a MyBinder.
 */
package com.obberia.huanxing.presenters.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.obberia.huanxing.Inter.ProcessService;

/**
 * 守护服务：启动并绑定LocalService，连接断开时重新启动并绑定
 */

public class RemoteService extends Service {

	/**
	 * Created once in onCreate and reused for every bindService call in this class, so all binds
	 * share one connection object.
	 */
	MyConn conn;
	MyBinder binder;
	WakeUpService wakeUpService;

	@Override
	public IBinder onBind( Intent intent ) {
		return binder;

	}

	// 当service的所有客户端都已经取消掉了
	@Override
	public boolean onUnbind( Intent intent ) {
		startService( new Intent( this, LocalService.class ) );
		bindService( new Intent( this, LocalService.class ), conn,
				Context.BIND_IMPORTANT );
		return super.onUnbind( intent );
	}

	@Override
	// 仅在第一次创建的时候执行
	public void onCreate() {
		super.onCreate();
		wakeUpService = new WakeUpService( this );
		// onBind returns this binder, so it must exist before any client binds; onCreate runs
		// first.
		binder = new MyBinder();
		if ( conn == null ) {
			conn = new MyConn();
		}
	}

	// 仅在service被关闭的时候执行
	@Override
	public void onDestroy() {
		super.onDestroy();
		startService( new Intent( this, LocalService.class ) );
		bindService( new Intent( this, LocalService.class ), conn,
				Context.BIND_IMPORTANT );
	}

	// 实现AIDL接口中的方法，也就是客户端能得到的方法
	class MyBinder extends ProcessService.Stub {

		@Override
		public String getServiceName()
				throws RemoteException {
			// Callers of getServiceName through the AIDL interface always get this fixed string.
			return "RemoteService";
		}

	}

	// 断开连接时发起重连
	class MyConn implements ServiceConnection {

		@Override
		public void onServiceConnected( ComponentName name, IBinder service ) {
		}

		// LocalService被destroy以后
		@Override
		public void onServiceDisconnected( ComponentName name ) {
			// Starting before binding keeps LocalService started on its own, not only while this
			// binding lasts.
			startService( new Intent( RemoteService.this, LocalService.class ) );
			bindService( new Intent( RemoteService.this, LocalService.class ),
					conn, Context.BIND_IMPORTANT );
		}

	}

	@Override
	public int onStartCommand( Intent intent, int flags, int startId ) {
		startService( new Intent( this, LocalService.class ) );
		bindService( new Intent( this, LocalService.class ), conn,
				Context.BIND_IMPORTANT );

		return super.onStartCommand( intent, Service.START_NOT_STICKY, startId );
	}

}
