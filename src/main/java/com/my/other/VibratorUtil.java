/*
 * Plays short vibrations for touch and message feedback, each gated by a flag on MyApplication. On
 * API 26 and above it uses one-shot VibrationEffects, and on older versions it uses timing
 * patterns. The Vibrator service is fetched once in the constructor and shared by every method.
 * Exceptions are swallowed in both start methods but not in startVibratorForRepeat.
 */
package com.my.other;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.VibrationEffect;
import android.os.Vibrator;

import com.melvitro.memory.MyApplication;

public class VibratorUtil {

	private Vibrator vibrator;

	public VibratorUtil(Context context){
		if(vibrator==null){
			vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
		}
	}

	//点击时的震动
	@TargetApi(android.os.Build.VERSION_CODES.O)
	public void startVibrator(){
		try {
			if (MyApplication.touchVibrate) {
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
					// A 10 ms tap at the device's default amplitude.
					VibrationEffect mVibrationEffect = VibrationEffect.createOneShot(10, VibrationEffect.DEFAULT_AMPLITUDE);
					vibrator.vibrate(mVibrationEffect);
				} else {
					// Pattern values alternate off and on in ms, starting with off: no wait, a 1
					// ms pulse, a 3 ms gap, then a 1 ms pulse. The -1 plays it once.
					vibrator.vibrate(new long[]{0, 1, 3, 1}, -1);
				}
			}
		}catch(Exception e) {}
	}

	/**消息通知震动*/
	@TargetApi(android.os.Build.VERSION_CODES.O)
	public void startMsgVibrator(){
		try {
			if (MyApplication.msgVibrate) {
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
					// A single 300 ms buzz for incoming messages.
					VibrationEffect mVibrationEffect = VibrationEffect.createOneShot(300, VibrationEffect.DEFAULT_AMPLITUDE);
					vibrator.vibrate(mVibrationEffect);
				} else {
					// Begins with no wait, then alternates 1 ms pulses and 5 ms gaps; -1 plays the
					// pattern once without looping.
					vibrator.vibrate(new long[]{0, 1, 5, 1, 5, 1, 5, 1, 5, 1, 5, 1, 5, 1, 5, 1, 5, 1, 5, 1, 5, 1, 5, 1, 5,
									1, 5, 1, 5, 1, 5, 1, 5, 1, 5, 1, 5, 1, 5, 1, 5, 1, 5, 1, 5, 1, 5, 1, 5, 1, 5,
									1, 5, 1, 5, 1, 5, 1, 5, 1, 5, 1, 5, 1, 5, 1, 5, 1, 5, 1, 5, 1, 5, 1, 5, 1, 5,
									1, 5, 1, 5, 1, 5, 1, 5, 1, 5, 1, 5, 1, 5, 1, 5, 1, 5, 1, 5, 1, 5, 1, 5, 1, 5,
									1},
							-1);
				}
			}
		}catch(Exception e) {}
	}

	/**
	 * Gated by msgVibrate rather than touchVibrate. repeat is the pattern index to loop from, and
	 * -1 plays once; a looping pattern runs until cancleVibrator is called.
	 */
	public void startVibratorForRepeat(long[] pattern,int repeat){
		if(MyApplication.msgVibrate){
			vibrator.vibrate(pattern,repeat);
		}
	}

	public void cancleVibrator(){
		if(vibrator != null){
			// Stops any vibration in progress, including a repeating pattern started by
			// startVibratorForRepeat.
			vibrator.cancel();
		}
	}
}
