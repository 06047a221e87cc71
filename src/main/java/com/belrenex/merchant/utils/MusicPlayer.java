/*
 * A single shared player that plays one recording at a time from Macro.SOUND_FOLDER. Starting a
 * new file stops the current one, and finishing releases the player.
 */
package com.belrenex.merchant.utils;

import java.io.IOException;

import android.media.MediaPlayer;

import com.belrenex.merchant.config.Macro;

/**
 * 播放录音
 */
public class MusicPlayer {

	private static final MusicPlayer instance = new MusicPlayer();

	private MediaPlayer player;

	private MusicPlayer() {
	}

	public static MusicPlayer getInstance() {
		return instance;
	}

	/** 播放 Macro.SOUND_FOLDER 下的录音 */
	public void playMicFile(String fileName) {
		// Stops and releases any earlier playback first, so a new file replaces the old one
		// instead of overlapping it.
		stopPlayer();
		player = new MediaPlayer();
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// On completion the player is released and the field set back to null, so a later
				// stopPlayer does nothing.
				stopPlayer();
			}
		});
		try {
			player.setDataSource(Macro.SOUND_FOLDER + "/" + fileName);
			player.prepare();
			player.start();
		} catch (IOException e) {
			// If the file cannot be opened, the player is released and the field cleared, so
			// stopPlayer will not stop an unprepared player.
			player.release();
			player = null;
		}
	}

	/** 停止播放 */
	public void stopPlayer() {
		if (player != null) {
			player.stop();
			player.release();
			player = null;
		}
	}
}
