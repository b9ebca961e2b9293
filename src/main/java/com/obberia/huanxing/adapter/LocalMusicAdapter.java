/*
 * Lists local audio files (Mp3Info) with title, size in megabytes and a play icon; a tap starts or
 * stops playback through the MusicPlayer service. ismusic holds each row's icon visibility and the
 * static position holds the playing row. A tap first stops the Player service, pauses SpeechInfo
 * and hides every icon. It then starts the tapped row and shows its icon, or stops playback if
 * that row was already playing. The setting button saves the row as the chosen track in SharedPre.
 */
package com.obberia.huanxing.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obberia.huanxing.R;
import com.obberia.huanxing.model.Mp3Info;
import com.obberia.huanxing.model.SharedPre;
import com.obberia.huanxing.model.SpeechInfo;
import com.obberia.huanxing.presenters.service.MusicPlayer;
import com.obberia.huanxing.presenters.service.Player;

import java.util.List;

public class LocalMusicAdapter extends BaseAdapter {
/**
 * One MusicPlayer intent is reused for every start and stop, so each start overwrites the previous
 * extras.
 */
private Intent intent;
private Context context;
private List<Mp3Info> mp3Infos;
private ViewContainer vc;
private Mp3Info mp3Info;
private int pos = -1;
 public static final String PLAY_STATE_play="play";
 /**
  * -1 means nothing is playing; being static, the value is shared by every adapter instance and
  * outlives any one of them.
  */
 static int position = -1;
 int [] ismusic;
 
public LocalMusicAdapter(Context context,List<Mp3Info> mp3Infos){
	this.context=context;
	this.mp3Infos=mp3Infos;
	 // handler is a field initializer, so it is already assigned when passed here.
	 speechInfo = new SpeechInfo(context, handler);
	 intent = new Intent(this.context, MusicPlayer.class);
	 // Values are passed to setVisibility. Every play icon starts hidden.
	 ismusic=new int[mp3Infos.size()];
	 for(int j = 0; j < ismusic.length; j ++){
		 ismusic[j] = View.GONE;
  	   }
	
}
	@Override
	public int getCount() {
		return mp3Infos.size();
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		final int position1=position;
		vc = null;
	      if(view == null){
	    	  vc = new ViewContainer();
	    	  view = LayoutInflater.from(this.context).inflate(R.layout.music_local_item, null);
	    	  vc.music_title=(TextView) view.findViewById(R.id.name);
	    	  vc.music_size=(TextView) view.findViewById(R.id.music_size);
	    	  vc.setting=(Button) view.findViewById(R.id.setting);
	    	  vc.startmusic =  (ImageView) view.findViewById(R.id.startmusic);
	    	  vc.local_linear=(LinearLayout) view.findViewById(R.id.local_linear);
	    	  view.setTag(vc);
	      }else{
	    	  vc = (ViewContainer)view.getTag();
	      }
		mp3Info = mp3Infos.get(position);
		Animation animation = AnimationUtils.loadAnimation(context, R.anim.shake_animate);
		animation.setFillAfter(true);
		// The shake animation restarts on every bind, and setFillAfter keeps the icon at the
		// animation's end state.
		vc.startmusic.startAnimation(animation);
		// Bytes to megabytes, rounded by convert for display.
		float size=mp3Info.getSize()/1024f/1024f;
	     convert(size);
	     vc.startmusic.setVisibility(ismusic[position1]);
		vc.music_title.setText(mp3Info.getTitle());
		 vc.music_size.setText(convert(size) + " M");
		 vc.local_linear.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent playerIntent=new Intent(context, Player.class);
					context.stopService(playerIntent);
					speechInfo.pause();
					// All icons are hidden before the branch, so stopping the playing row leaves
					// no icon shown.
					for(int j = 0; j < ismusic.length; j ++){
						 ismusic[j] = View.GONE;
	            	   }
					
					notifyDataSetChanged();
					// the static position remembers the item currently playing
					if(LocalMusicAdapter.position!= position1 ) {
						// MusicPlayer receives state "play" and the row index as position.
						intent.putExtra("state", PLAY_STATE_play);
						intent.putExtra("position", position1);
						context.startService(intent);
						ismusic[position1]=View.VISIBLE;
						vc.startmusic.setVisibility(ismusic[position1]);
					    notifyDataSetChanged();
					    LocalMusicAdapter.position=position1;
					}else {
						// The same row tapped twice stops the service and forgets the playing row.
						context.stopService(intent);
						LocalMusicAdapter.position=-1;
					}
					
				}
		 });
		 vc.setting.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					// Only the toast text depends on whether this row is already the saved one;
					// the save below runs either way.
					if (PLAY_STATE_play.equals(SharedPre.getInstance().GetSaveMusic()[0])
							&& String.valueOf(position).equals(SharedPre.getInstance().GetSaveMusic()[1])) {
						Toast.makeText(context,"已设置" , Toast.LENGTH_SHORT).show();	
					}else{
						Toast.makeText(context,"设置成功" , Toast.LENGTH_SHORT).show();
					}
					
					
					// Saved as state, row index, "-2" and title; indexes 0 and 1 are what the
					// check above reads back.
					String[] music = {
						PLAY_STATE_play,
						String.valueOf(position1),
						"-2",
						mp3Infos.get(position1).getTitle()
					};
					SharedPre.getInstance().SetSaveMusic(music);
					
				}
		 });
		
		return view;
	}
	
	/**
	 * Rounds to two decimals: 5,000,000 bytes is 4.76837 MB, times 100 is 476.837, rounded to 477,
	 * giving 4.77.
	 */
	static double convert(double s){
		long l = Math.round(s*100);
		return ((double)l)/100;
	}
	
	
	public class ViewContainer {
		public TextView music_title,music_size;
		public Button setting; 
		public ImageView startmusic;
		public LinearLayout local_linear;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	SpeechInfo speechInfo;
	/**
	 * Handles no messages; it exists only to construct SpeechInfo.
	 */
	public Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			
		};
	};
}
