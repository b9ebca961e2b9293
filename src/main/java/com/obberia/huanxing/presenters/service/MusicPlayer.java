/*
 * Started service that plays one song from the local media store: onStart with state "play"
 * reloads the mp3 list through FindSongs and plays the entry at the given position, and onDestroy
 * stops it. Only one MediaPlayer exists at a time, since play releases the previous one first.
 * Binding is not supported.
 */
package com.obberia.huanxing.presenters.service;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.obberia.huanxing.model.FindSongs;
import com.obberia.huanxing.model.Mp3Info;

import java.io.IOException;
import java.util.List;

/**
 * 播放本地歌曲：state为"play"时播放本地mp3列表里第position首，服务停止时停止播放
 */
public class MusicPlayer extends Service {
	public static final String PLAY_STATE_play = "play";
	private MediaPlayer mediaPlayer;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		if (intent != null && PLAY_STATE_play.equals(intent.getStringExtra("state"))) {
			int position = intent.getIntExtra("position", -1);
			// The list is queried again on each start, so position must index the same
			// title-sorted, mp3-only order that getMp3Infos produces.
			List<Mp3Info> mp3Infos = new FindSongs().getMp3Infos(getContentResolver());
			// 保存的位置可能已经不在列表里了（歌曲被删除）
			if (position >= 0 && position < mp3Infos.size()) {
				play(mp3Infos.get(position).getPath());
			}
		}
		super.onStart(intent, startId);
	}

	private void play(String path) {
		stop();
		try {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setDataSource(path);
			// prepare is synchronous and runs on the service's main thread.
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (IOException | IllegalArgumentException | IllegalStateException e) {
			e.printStackTrace();
			// A failed setup releases the half-built player so the next play or stop starts from
			// null.
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	private void stop() {
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	@Override
	public void onDestroy() {
		stop();
		super.onDestroy();
	}
}
