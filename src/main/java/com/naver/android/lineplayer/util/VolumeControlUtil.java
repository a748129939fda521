package com.naver.android.lineplayer.util;

import android.content.Context;
import android.media.AudioManager;

/**
 * Works only on the media stream, STREAM_MUSIC.
 */
public class VolumeControlUtil {

	private VolumeControlUtil() {
	}
	
	/**
	 * 현재 미디어 음량 값을 반환한다.
	 * 
	 * @param context
	 * @return
	 */
	public static int getCurrentVolume(Context context) {
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	}
	
	/**
	 * 미디어 음량을 조절한다.
	 * 
	 * @param context
	 * @param moveValue 이동량 
	 * @param listener 음량 변경시 리스너
	 */
	public static void adjustVolumn(Context context, int moveValue, OnVolumeChangedListener listener) {
		// Relative step: current volume 5 with moveValue -3 requests 2, and the result is then
		// clamped.
		int currentVolunme = getCurrentVolume(context);
		adjustMediaVolumn(context, (currentVolunme + moveValue), listener);
	}
	
	/**
	 * 미디어 음량을 변경한다.
	 * 
	 * @param context
	 * @param value 범위: 0~최대 음량
	 * @param listener 음량 변경시 리스너
	 */
	private static void adjustMediaVolumn(Context context, int value, OnVolumeChangedListener listener) {
		AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		
		final int MAX_VOLUME = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Clamps to [0, max], e.g. with max 15 a request of 18 sets 15.
		if (value < 0) value = 0 ;
		else if (value > MAX_VOLUME) value = MAX_VOLUME;
		
		if (mAudioManager != null) {
			// Flags 0 means no volume UI is shown and no sound is played.
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, value, 0);
		}
		
		if(listener != null) {
			// The listener gets the volume read back after setting, not the requested value.
			listener.onVolumeChanged(mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
		}
	}
	
	public interface OnVolumeChangedListener {
		public void onVolumeChanged(int volume);
	}
	
}
