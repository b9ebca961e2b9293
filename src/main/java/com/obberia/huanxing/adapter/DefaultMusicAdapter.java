/*
 * Backs a list of voice rows, one per entry of voicelist, each showing its name and a phrase from
 * the speaker array that SharedPre persists. A long press opens a dialog that edits that row's
 * phrase, saves the whole array and redraws the list. A row tap stops the MusicPlayer and Player
 * services. If a network is available, it then sets fixed speech parameters for the row and speaks
 * its saved phrase through SpeechInfo. The setting button stores the row's phrase and a voice
 * label in SharedPre. One SpeechInfo is built per adapter and shared by all rows.
 */
package com.obberia.huanxing.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obberia.huanxing.R;
import com.obberia.huanxing.model.SharedPre;
import com.obberia.huanxing.model.SpeechInfo;
import com.obberia.huanxing.presenters.service.MusicPlayer;
import com.obberia.huanxing.presenters.service.Player;

public class DefaultMusicAdapter extends BaseAdapter {
	String [] voicelist;
	private Context context;
	private ViewContainer vc;
	/**
	 * Phrase per row, indexed like voicelist; when it comes from SharedPre its length is whatever
	 * was stored, so it must be at least voicelist.length long for getView to index it.
	 */
	String [] speaker ;
	private String speak;
	Intent musicPlayerIntent,playerIntent;
	Dialog dialog;
	private static final int TAG_PERMISSION=1023;
	public static final String PLAY_STATE_play="play";
	/**
	 * Flipped by the back-key listener of each dialog this adapter opens, so its value carries
	 * over from one dialog to the next.
	 */
	boolean state = false;
	int [] ismusic;
	 SpeechInfo speechInfo;
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	public DefaultMusicAdapter(Context context,String[] voicelist){
		this.context=context;
		this.voicelist=voicelist;
		speaker = new String[voicelist.length];
		// handler is a field initializer, so it already holds its Handler when the constructor
		// body passes it here.
		speechInfo = new SpeechInfo(context, handler);
		 // With nothing stored, every row gets the same default phrase and that array is saved;
		 // otherwise the stored array replaces the one just sized from voicelist.
		 if(SharedPre.getInstance().Getspeaker().length<=0){
	    	   for(int i = 0; i < speaker.length; i ++){
	  			speaker[i] = "欢迎使用唤醒手机";
	  			
	  		}
			 SharedPre.getInstance().Setspeaker(speaker);
		 }else{
				 speaker = SharedPre.getInstance().Getspeaker();
		 }
		
	}

	@Override
	public int getCount() {
		return voicelist.length;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		final int position1=position;
		vc=null;
	      if(view == null){
	    	  vc = new ViewContainer();
	    	  view = LayoutInflater.from(this.context).inflate(R.layout.music_online_item, null);
	    	  vc.music_title=(TextView) view.findViewById(R.id.name);
	    	  vc.music_size=(TextView) view.findViewById(R.id.music_size);
	    	  vc.setting=(Button) view.findViewById(R.id.setting);
	    	  vc.linear_item=(LinearLayout) view.findViewById(R.id.linear_item);
	    	  view.setTag(vc);
	      }else{
	    	  vc = (ViewContainer)view.getTag();
	      }
	      vc.music_title.setText(voicelist[position]);
	      vc.setting.setText("设置");
	      vc.music_size.setText(speaker[position]);
	      vc.linear_item.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// The dialog field is replaced on each long press; the back-key listener dismisses
				// through this field.
				dialog=new Dialog(context,R.style.MyDialogStyle);
				View view=LayoutInflater.from(context).inflate(R.layout.speech_diaglog, null);
				 final EditText save_text=(EditText) view.findViewById(R.id.speech_input);
				Button set_button=(Button) view.findViewById(R.id.yes);
				Button cancel_button=(Button) view.findViewById(R.id.no);
				dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
				dialog.setContentView(view);
				dialog.setCancelable(false);
				dialog.show();
				
				dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						// The action is not checked, so state flips on every back-key event that
						// reaches here and the dialog is dismissed on every second one; returning
						// false leaves default handling, which setCancelable(false) keeps from
						// closing the dialog.
						if(keyCode==event.KEYCODE_BACK){
							InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
							if (imm.isActive()){
								imm.hideSoftInputFromWindow(save_text.getWindowToken(), 0); //强制隐藏键盘
							}
							if(state){
								DefaultMusicAdapter.this.dialog.dismiss();
								state = false;
							}else{
								state = true;
							}
						}
						return false;
					}
				});
				
				set_button.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Empty input leaves the dialog open and saves nothing; otherwise this
						// row's phrase is replaced, the whole array is saved and the list redraws
						// so music_size shows the new text.
						if(save_text.getText().toString().length()>0){
							dialog.dismiss();
							speaker[position1]=save_text.getText().toString();
							SharedPre.getInstance().Setspeaker(speaker);
							notifyDataSetChanged();
						}
					}
				});
				cancel_button.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				return true;
			}
		});
	      vc.linear_item.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				musicPlayerIntent=new Intent(context, MusicPlayer.class);
				playerIntent=new Intent(context, Player.class);
				 // Both services are stopped before the network check, so a tap silences them even
				 // when nothing is spoken.
				 context.stopService(musicPlayerIntent);
				 context.stopService(playerIntent);
				if(isNetConneted()){
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							// Rows 0 to 4 each pass their own fixed voiceType, speed and pitch
							// strings before speaking the phrase read back from SharedPre; for
							// example, row 2 sends "2","6","5". Any other position does nothing.
							if(position==0){
								setParams("0","5","5");								
								speak(SharedPre.getInstance().Getspeaker()[position1]);
							}else if(position==1){
								
								setParams("0","6","9");
								speak(SharedPre.getInstance().Getspeaker()[position1]);
							}else if(position==2){
								setParams("2","6","5");							
								speak(SharedPre.getInstance().Getspeaker()[position1]);
							}else if(position==3){
								setParams("3","6","5");	
								speak(SharedPre.getInstance().Getspeaker()[position1]);
							}else if(position==4){
								setParams("2","5","4");
								
								speak(SharedPre.getInstance().Getspeaker()[position1]);
							}
						}
					}).start();
					
					
				}else{
					Toast.makeText(context, "请检查网络是否正常", Toast.LENGTH_SHORT).show();
				}
			}
		});
	      vc.setting.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(isNetConneted()){
					// The toast appears before the background thread has saved anything.
					Toast.makeText(context, "已设置", Toast.LENGTH_SHORT).show();
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							
							 // Each of rows 0 to 4 saves a fixed voice label with SetSpeech and
							 // its phrase with SetSpeak; other rows save nothing.
							 if(position==0){
									speak=SharedPre.getInstance().Getspeaker()[position1];
									SharedPre.getInstance().SetSpeak(speak);						
									SharedPre.getInstance().SetSpeech("美女");
								}else if(position==1){
									SharedPre.getInstance().SetSpeech("萝莉");
									speak=SharedPre.getInstance().Getspeaker()[position1];
									SharedPre.getInstance().SetSpeak(speak);
								}else if(position==2){
									SharedPre.getInstance().SetSpeech("男神");
									speak=SharedPre.getInstance().Getspeaker()[position1];
									SharedPre.getInstance().SetSpeak(speak);
								}else if(position==3){
									SharedPre.getInstance().SetSpeech("大叔");
									speak=SharedPre.getInstance().Getspeaker()[position1];
									SharedPre.getInstance().SetSpeak(speak);
								}else if(position==4){
									SharedPre.getInstance().SetSpeech("大神");
									speak=SharedPre.getInstance().Getspeaker()[position1];
									SharedPre.getInstance().SetSpeak(speak);
								}
						}
					}).start();
					
					
				}else{
					Toast.makeText(context, "请检查网络是否正常", Toast.LENGTH_SHORT).show();
				}
			}
		});
		return view;
	}
	
	
	/**
	 * 播报
	 * @param text
	 */
	private void speak(final String text){
		
		// Speak runs on its own thread, so the caller returns at once; the row tap already calls
		// this from a worker thread, so speaking runs on a second one.
		new Thread(){
			public void run() {
				speechInfo.Speak(text, 2);
			};
		}.start();
		
	}
	
	/**
	 * Holds one row's views; stored as the row's tag so recycled rows skip findViewById.
	 */
	public class ViewContainer {
		public TextView music_title,music_size;
		public Button setting;
		public LinearLayout linear_item;
		
	}
	/**
	 * 设置语音播报资源
	 * @param voiceType
	 */
	private void setParams(String voiceType,String speed ,String pitch){
		speechInfo.setParams(voiceType,speed,pitch);
	}
	

	/**
	 * Handles no message types; it exists to be passed to SpeechInfo.
	 */
	public Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			
			default:
				break;
			}
		};
	};
	

	/**
	 * 检测是否有网络
	 */
	private boolean isNetConneted() {
	        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(context.CONNECTIVITY_SERVICE);
	        NetworkInfo info = connectivity.getActiveNetworkInfo();
	        // True only when an active network exists and reports available; no active network
	        // gives null info and so false.
	        if (info != null && info.isAvailable()) {
	            return true;
	        }
	        return false;
	 }
	
	/**
	 * Pauses the single SpeechInfo that every row speaks through.
	 */
	public void onpause(){
		speechInfo.pause();
	}

}
