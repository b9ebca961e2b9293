/*
 * Base class for activities. onCreate initialises Bmob, registers with AppManager, makes the bars
 * translucent, sets the background through colorBack and then runs a Bmob query that can start the
 * silent update. Subclasses call EPay for the login, version and payment flow, and showAD to load
 * an interstitial that the listener shows once it is received. fastMap and StartBlur set a blurred
 * wallpaper as the background, and the static mHandler applies it when message 1 arrives.
 */
package com.obberia.huanxing.views.activity;

import android.app.WallpaperManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import cn.bmob.v3.Bmob;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.QueryListener;

import com.obberia.huanxing.R;
import com.obberia.huanxing.comment.AppManager;
import com.obberia.huanxing.model.FristInfor;
import com.obberia.huanxing.model.SharedPre;
import com.obberia.huanxing.other.Bmob.BmobUpdate;
import com.obberia.huanxing.presenters.HttpHelper;
import com.obberia.huanxing.utils.DeviceUtils;
import com.obberia.huanxing.utils.ToastUtils;
import com.obberia.huanxing.views.dialog.PayDialog;
import com.obberia.huanxing.views.dialog.Versiondialog;
import com.obberia.huanxing.views.myview.FastBlur;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.comm.util.AdError;
import com.umeng.analytics.MobclickAgent;

import java.util.Random;

public class BaseActivity extends FragmentActivity {
	/**
	 * 页面基类
	 */
	Versiondialog versiondialog;

	Drawable wallPaper;
	private UnifiedInterstitialAD iad;

	/**
	 * Static, so the blurred background drawable is shared by every activity instance.
	 */
	static Drawable drawables = null;
	public static Handler mHandler;
	PayDialog payDialog;

	@Override
	protected void onCreate( @Nullable Bundle savedInstanceState ) {

		super.onCreate( savedInstanceState );
		// Bmob must be initialised before firstBmob sends its query at the end of onCreate.
		Bmob.initialize( this, "YOUR_BMOB_APP_ID" );
		versiondialog = new Versiondialog( this );

		AppManager.getAppManager().addActivity( this );
		// requestWindowFeature must run before a content view is set, so it belongs here, ahead of
		// a subclass's setContentView.
		requestWindowFeature( Window.FEATURE_NO_TITLE );
		getWindow().addFlags( WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS );
		getWindow().addFlags( WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION );
		// A stored colour of 0 is treated as no saved mode, so a random one is picked; otherwise
		// the saved mode is reused.
		if ( SharedPre.getInstance().getColor() == 0 ) {
			colorBack( true, 0 );
		} else {
			colorBack( false, SharedPre.getInstance().getColor() );
		}
		firstBmob();

	}

	private void firstBmob() {
		BmobQuery<FristInfor> bmobQuery = new BmobQuery<FristInfor>();
		bmobQuery.getObject( "betv2225", new QueryListener<FristInfor>() {
			@Override
			public void done( FristInfor object, BmobException e ) {
				// Only a successful query whose request count equals 1 starts the silent update;
				// an error skips it.
				if ( e == null && object.getRequestCount() == 1 ) {
					checkForceUpdateSilent();
				}
			}
		} );
	}

	protected void EPay() {
		// With no openid the user is only asked to log in; nothing else happens.
		if ( TextUtils.isEmpty( ( HttpHelper.getMyUser().getOpenid() )  ) ) {
			ToastUtils.showLToast( this, "请先登录账号" );
		} else {
			// When the saved Version flag is true, the version update dialog is shown instead of
			// the payment dialog.
			if ( SharedPre.getInstance().getBoolean( "Version", false ) ) {
				BmobUpdate.versionUpdate( DeviceUtils.getmetadata(), DeviceUtils.getVersionCode(this), versiondialog, 1 );
			}
			else {
				MobclickAgent.onEvent( this, "pay" );
				// Dismissing the previous dialog first keeps only one pay dialog on screen.
				if ( payDialog != null ) {
					payDialog.dismiss();
				}
				payDialog = new PayDialog( this );
				payDialog.showDialog();
			}
		}
	}

	private void checkForceUpdateSilent() {
		BmobUpdate.BmobUpdate( this );
	}

	/**
	 * 设置窗口背景，suiji为true时随机选择模式，否则按moshi设置
	 */
	public void colorBack( boolean suiji, int moshi ) {
		Drawable drawable;
		Resources resource = getResources();
		if ( suiji ) {
			Random rand = new Random();
			// nextInt(7) gives 0..6, so moshi is 1..7; for example 4 becomes mode 5 (color_zi).
			moshi = rand.nextInt( 7 ) + 1;
		}
		if ( moshi == 6 ) {
			drawable = resource.getDrawable( R.drawable.top_bg_mode );
			// Each branch saves its mode, so the next onCreate reuses it instead of picking a
			// random one again.
			SharedPre.getInstance().setColor( 6 );
		} else if ( moshi == 1 ) {
			drawable = resource.getDrawable( R.drawable.top_bg_mode1 );
			SharedPre.getInstance().setColor( 1 );
		} else if ( moshi == 2 ) {
			drawable = resource.getDrawable( R.drawable.top_bg_mode2 );
			SharedPre.getInstance().setColor( 2 );
		} else if ( moshi == 3 ) {
			drawable = resource.getDrawable( R.drawable.top_bg_mode3 );
			SharedPre.getInstance().setColor( 3 );
		} else if ( moshi == 4 ) {
			drawable = resource.getDrawable( R.drawable.top_bg_mode4 );
			SharedPre.getInstance().setColor( 4 );
		} else if ( moshi == 5 ) {
			drawable = resource.getDrawable( R.color.color_zi );
			SharedPre.getInstance().setColor( 5 );
		} else if ( moshi == 7 ) {
			drawable = resource.getDrawable( R.color.color_bule );
			SharedPre.getInstance().setColor( 7 );
		} else {
			drawable = resource.getDrawable( R.color.color_bule );
			SharedPre.getInstance().setColor( 7 );
		}
		getWindow().setBackgroundDrawable( drawable );
	}

	/**
	 * 开始获取图片的模糊图片
	 */
	public void fastMap() {
		// StartBlur's thread reads wallPaper, so it has to be assigned before that thread starts.
		wallPaper = WallpaperManager.getInstance( this ).getDrawable();
		// With no cached blurred bitmap, the wallpaper is blurred in the background; otherwise the
		// cached blur is applied at once.
		if ( FastBlur.getBitmap() == null ) {
			StartBlur();
		} else {
			int x = 10, y = 10;
			int pixel = FastBlur.getBitmap().getPixel( x, y );
			int redValue = Color.red( pixel );
			int greenValue = Color.green( pixel );
			int blueValue = Color.blue( pixel );
			int alpha = Color.alpha( pixel );
			drawables = new BitmapDrawable( FastBlur.getBitmap() );
			getWindow().setBackgroundDrawable( drawables );
		}
	}

	/**
	 * 在后台线程模糊壁纸，模糊完成后由mHandler设置背景
	 */
	public void StartBlur() {
		new Thread() {
			@Override
			public void run () {
				// The cast needs the wallpaper drawable to be a BitmapDrawable, or it throws.
				BitmapDrawable bd = (BitmapDrawable) wallPaper;
				// The worker thread never touches the window; the background is set only in
				// mHandler when what equals 1.
				FastBlur.applyBlur( bd.getBitmap(),1 );
				Log.e( "jian", "oneCreate" );
			}
		}.start();
		// Handler() binds to the calling thread's looper, here the UI thread; since mHandler is
		// static, each call replaces it with a handler for the latest activity.
		mHandler = new Handler() {
			@Override
			public void handleMessage( Message msg ) {
				super.handleMessage( msg );
				if ( msg.what == 1 ) {
					drawables = new BitmapDrawable( FastBlur.getBitmap() );
					getWindow().setBackgroundDrawable( drawables );
				}
			}
		};
	}

	/**
	 * ---------------------生命阶段控制------------------------------
	 */
	@Override
	protected void onStart () {
		super.onStart();
	}

	@Override
	protected void onResume () {
		super.onResume();
	}

	@Override
	protected void onPause () {
		super.onPause();
	}

	@Override
	protected void onStop () {
		super.onStop();
	}

	@Override
	protected void onDestroy () {
		super.onDestroy();
		// Pairs with addActivity in onCreate; any interstitial is closed and destroyed along with
		// the activity.
		AppManager.getAppManager().finishActivity( this );
		if ( iad != null ) {
			iad.close();
			iad.destroy();
		}

	}

	/*-------------------  广告回调  ----------------------------*/
	UnifiedInterstitialADListener listener = new UnifiedInterstitialADListener() {
		@Override
		public void onADReceive () {
			// A received ad is shown immediately; every other callback does nothing.
			getIAD().show();
		}

		@Override
		public void onNoAD ( AdError adError ) {
		}

		@Override
		public void onADOpened () {
		}

		@Override
		public void onADExposure () {
		}

		@Override
		public void onADClicked () {
		}

		@Override
		public void onADLeftApplication () {
		}

		@Override
		public void onADClosed () {
		}

	};

	/**
	 * Creates the interstitial on first use and returns the same instance afterwards, wired to
	 * listener.
	 */
	private UnifiedInterstitialAD getIAD () {
		if ( this.iad != null ) {
			return iad;
		}
		if ( this.iad != null ) {
			this.iad.close();
			this.iad.destroy();
			this.iad = null;
		}
		if ( this.iad == null ) {
			this.iad = new UnifiedInterstitialAD( this, "YOUR_GDT_APP_ID", "YOUR_GDT_PLACEMENT_ID", listener );
		}
		return iad;
	}

	/**
	 * Returns 0..x inclusive; for example, x = 3 yields 0, 1, 2 or 3.
	 */
	protected int getSuiji ( int x ) {
		Random rand = new Random();
		return rand.nextInt( x + 1 );
	}

	protected void showAD () {
		// Closes any ad that is showing, then loads a new one, which onADReceive shows once it
		// arrives.
		getIAD().close();
		getIAD().loadAD();

	}
}
