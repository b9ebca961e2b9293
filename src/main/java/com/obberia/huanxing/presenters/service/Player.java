/*
 * Plays music in a started service, either one song from a list found by FindSongs under external
 * storage or a stream URL. onStart reads the "state" extra. "play" or "play_2" reloads the list
 * and toggles, stopping if the same position is sent again and playing it otherwise. "pause"
 * pauses, and any other state with a "url" extra streams it. Each play builds a new MediaPlayer
 * after releasing the old one. Completion under "play_2" moves on through loop, and URL buffering
 * progress is broadcast on the "com.obberia.huanxing" action.
 */
package com.obberia.huanxing.presenters.service;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import com.obberia.huanxing.model.FindSongs;

import java.io.IOException;

public class Player extends Service implements
		MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnPreparedListener {
	public MediaPlayer mediaPlayer; // 媒体播放器
	public static final String PLAY_STATE_play = "play";
	public static final String PLAY_STATE_pause = "pause";
	String state;
	/**
	 * -1 when nothing from the list is loaded; a repeat of the same position stops playback and
	 * returns this to -1.
	 */
	int curMusic = -1; // 当前正在播放的歌曲的ID
	private FindSongs finder; // 用来查找设备上音乐文件的类对象
	String[] musicList;
	int position;
	int Max;
	private Intent broadcastIntent = null;
	/**
	 * Stays -1 until a URL is played; buffering broadcasts need it set.
	 */
	int playingPosition = -1;

	@Override
	public void onCreate() {
		super.onCreate();
		broadcastIntent = new Intent("com.obberia.huanxing");
		try {
			// This first player has no data source or completion listener; play and playUrl
			// replace it.
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnBufferingUpdateListener(this);
			mediaPlayer.setOnPreparedListener(this);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		String action = intent.getStringExtra("state");
		if (action != null) {
			if (intent.getStringExtra("state") != null) {
				if (intent.getStringExtra("state").equals(PLAY_STATE_play)
						|| intent.getStringExtra("state")
								.equals(PLAY_STATE_play + "_2")) {
					state = intent.getStringExtra("state");
					position = intent.getIntExtra("position", -1);
					Max = intent.getIntExtra("size", -1);
					finder = new FindSongs();
					String ph = Environment.getExternalStorageDirectory()
							.getAbsolutePath();
					musicList = finder.FindMusics(this, Max, ph);
					// Sending position 3 twice plays song 3, then stops it.
					if (curMusic == position) {
						stop();
						curMusic = -1;
					} else {
						curMusic = position;
						play();
					}

					// Only plain "play" calls resumePlay after play(); "play_2" relies on play()
					// alone.
					if (state.trim().equals(PLAY_STATE_play)) {
						resumePlay();
						if (position == -1) {
							return;
						}
					} else {
						if (state.trim().equals(PLAY_STATE_pause)) {
							return;
						}
					}
				} else {
					if (intent.getStringExtra("state").equals(PLAY_STATE_pause)) {
						pause();
					} else {
						// A URL is used only when state is neither a play value nor pause.
						if (intent.getStringExtra("url") != null) {
							String url = intent.getStringExtra("url");
							playingPosition = intent.getIntExtra("position", -1);

							playUrl(url);

						}
					}
				}

				super.onStart(intent, startId);
			}
		}
	}

	/**
	 * A playing player keeps playing; a stopped or paused one is rebuilt from position by play().
	 */
	public void resumePlay() {
		if (mediaPlayer == null) {
			Log.i("Tag", "return");
			return;
		} else {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.start();
			} else {
				play();
			}
		}
	}

	/**
	 * Prepares synchronously and does not call start itself. A null list entry returns early,
	 * leaving mediaPlayer null after the release.
	 */
	public void play() {

		releaseMediaPlay();

		try {
			if (musicList[position] == null) {
				Log.i("Tag", "return");
				return;
			} else {
				if (musicList[position] != null) {
					mediaPlayer = new MediaPlayer();
					mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
					mediaPlayer.setOnBufferingUpdateListener(this);
					mediaPlayer.setOnPreparedListener(this);
					// Only players built here get the completion listener, so only list songs
					// reach loop.
					mediaPlayer.setOnCompletionListener(this);
					mediaPlayer.reset();
					mediaPlayer.setDataSource(musicList[position]);
				}
				mediaPlayer.prepare();
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			// A file that cannot be read or prepared leaves no player behind for stop() to fail on.
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	/**
	 * Stops only if playing, since stop is not valid in every player state; an
	 * IllegalStateException is printed rather than thrown.
	 */
	public void releaseMediaPlay() {
		try {
			if (mediaPlayer != null) {
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.stop();
				}
				mediaPlayer.release();
				mediaPlayer = null;
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		stop();
	}

	/**
	 * Like play(), builds a new player, here on the main thread as every other use of mediaPlayer.
	 * prepareAsync returns before the stream is ready; onPrepared then starts it.
	 */
	public void playUrl(String url) {
		releaseMediaPlay();
		try {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnBufferingUpdateListener(this);
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setDataSource(url);
			mediaPlayer.prepareAsync();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Does nothing when a second start of the same song has already stopped the player.
	 */
	public void pause() {
		if (mediaPlayer != null)
			mediaPlayer.pause();
	}

	/**
	 * Safe to call twice: the null check skips the second call after the release.
	 */
	public void stop() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.start();
		Log.e("mediaPlayer", "onPrepared");
	}

	/**
	 * Only "play_2" continues to the next song; plain "play" ends after one.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		System.err.println("onCompletion");
		if (state.contains(PLAY_STATE_play + "_2")) {
			loop();
		}

	}

	/**
	 * Moves on to the next downloaded song: curMusic wraps at Max and skips songs not downloaded.
	 * Example: with Max 5, 4 becomes 5 and then 0.
	 */
	public void loop() {
		do {
			curMusic = curMusic + 1;
			if (curMusic == Max) {
				curMusic = 0;
			}
		} while (musicList[curMusic] == null);
		position = curMusic;
		play();
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		// Progress is broadcast only for URL playback (playingPosition not -1), on the single reused
		// intent, so each send overwrites the previous extras.
		if (playingPosition != -1) {
			if (percent > 0) {
				broadcastIntent.putExtra("CurrentLoading", percent);
				broadcastIntent.putExtra("position", playingPosition);
				broadcastIntent.putExtra("isPlaying", mediaPlayer.isPlaying());
				sendBroadcast(broadcastIntent);
			}
		}
	}

}
