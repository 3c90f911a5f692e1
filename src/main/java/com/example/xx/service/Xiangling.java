/*
 * Plays a looping ringtone on the alarm stream while the service runs. The first start builds and
 * starts the player, later starts do nothing, and destroying the service releases it.
 */
package com.example.xx.service;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.IBinder;

/**
 * 响铃：循环播放系统默认闹钟铃声（没有时用通知铃声），直到服务被停止
 */
public class Xiangling extends Service {
	private MediaPlayer player;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Repeated start commands never create a second player while one exists.
		if (player == null) {
			Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
			if (uri == null) {
				uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			}
			player = new MediaPlayer();
			try {
				player.setDataSource(this, uri);
				// The alarm stream means the sound follows the alarm volume, not the ringer or
				// media volume.
				player.setAudioStreamType(AudioManager.STREAM_ALARM);
				player.setLooping(true);
				// prepare is synchronous, so start can follow right after it.
				player.prepare();
				player.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// If the system kills the service it is not recreated, so the ringing does not resume by
		// itself.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		if (player != null) {
			// release also stops playback; clearing the field lets a later start build a new
			// player.
			player.release();
			player = null;
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
