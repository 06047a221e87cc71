/*
 * Records the microphone as AAC in an MPEG-4 file under Macro.SOUND_FOLDER while showing a popup
 * whose volume icon is refreshed every 200 ms through the given Handler. startRecord calls stop
 * first, so only one recording runs at a time. stop cancels polling, ends and releases the
 * recorder, and hides the popup.
 */
package com.belrenex.merchant.utils;

import java.io.File;
import java.io.IOException;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.belrenex.merchant.config.Macro;

/**
 * 录音：显示录音浮层和音量，录到 Macro.SOUND_FOLDER
 */
public class RtcShowDialogUtil {

	/**
	 * Delay in milliseconds between volume refreshes.
	 */
	private static final int POLL_INTERVAL = 200;

	private final Handler handler;
	private MediaRecorder recorder;
	private View popup;
	private ImageView volume;

	/** 按音量刷新图标 */
	private final Runnable pollTask = new Runnable() {
		@Override
		public void run() {
			if (recorder == null) {
				return;
			}
			int amp = recorder.getMaxAmplitude();
			// getMaxAmplitude gives 0 to 32767 since its last call. That range is scaled to image
			// level 0 to 10000, so 16383 gives 4999, and to alpha 0.2 to 1.0. 32767 times 10000
			// still fits in an int.
			volume.setImageLevel(amp * 10000 / 32767);
			volume.setAlpha(0.2f + 0.8f * amp / 32767);
			// The task reschedules itself, and the loop ends only through removeCallbacks in stop
			// or once recorder is null.
			handler.postDelayed(this, POLL_INTERVAL);
		}
	};

	public RtcShowDialogUtil(Context context, Handler handler) {
		this.handler = handler;
	}

	/** 显示浮层并开始录音到 fileName */
	public void startRecord(View popup, ImageView volume, String fileName) {
		stop();
		this.popup = popup;
		this.volume = volume;
		popup.setVisibility(View.VISIBLE);
		new File(Macro.SOUND_FOLDER).mkdirs();
		recorder = new MediaRecorder();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		recorder.setOutputFile(Macro.SOUND_FOLDER + "/" + fileName);
		try {
			recorder.prepare();
			recorder.start();
		} catch (IOException e) {
			recorder.release();
			recorder = null;
			return;
		}
		// Polling starts only after the recorder has started; if prepare failed, the popup stays
		// visible until stop.
		handler.postDelayed(pollTask, POLL_INTERVAL);
	}

	/** 结束录音并隐藏浮层 */
	public void stop() {
		handler.removeCallbacks(pollTask);
		if (recorder != null) {
			try {
				recorder.stop();
			} catch (RuntimeException e) {
				// 录音过短时没有数据
			}
			// Release runs even when stop threw, so the recorder is always freed and the field
			// cleared.
			recorder.release();
			recorder = null;
		}
		if (popup != null) {
			popup.setVisibility(View.GONE);
		}
	}
}
