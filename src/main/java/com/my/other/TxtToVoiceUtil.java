/*
 * Wraps a TextToSpeech engine whose construction starts initialisation asynchronously.
 * MyOnInitListener records the result in status and sets pitch and rate to 1.0. speak and
 * isSpeaking do nothing until status equals SUCCESS. shutdown releases the engine and clears the
 * reference.
 */
package com.my.other;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.speech.tts.TextToSpeech;

import java.util.regex.Pattern;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class TxtToVoiceUtil {

	TextToSpeech mTextToSpeech = null;
	/**
	 * Holds -1 until onInit runs, then holds the engine's init result.
	 */
	private int status = -1;
	public int playingId = -1;

	public TxtToVoiceUtil(Activity mActivity) {
		mTextToSpeech = new TextToSpeech(mActivity,new MyOnInitListener());
	}

	public void stop() {
		try {
			if(mTextToSpeech != null) {
				mTextToSpeech.stop();
			}
		}catch(Exception e) {}
	}

	public void shutdown() {
		try {
			if(mTextToSpeech != null) {
				mTextToSpeech.stop();
				mTextToSpeech.shutdown();
				mTextToSpeech = null;
			}
		}catch(Exception e) {}
	}

	public boolean isSpeaking() {
		if(status== TextToSpeech.SUCCESS && mTextToSpeech != null) {
			return mTextToSpeech.isSpeaking();
		}else {
			return false;
		}
	}

	public void speak(Activity mActivity,String txt,String utteranceId) {
		try {
			if(status== TextToSpeech.SUCCESS) {
				AudioUtils.refreshVoiceMode(mActivity);

				String aiTxt = txt;
				// Runs only when the text contains '$' and neither '`' nor '*'. It drops the '$'
				// delimiters around each non-greedy span, then replaces the literal "\times" and
				// every '/' with spoken words: "$3\times4$" becomes "3乘以4".
				if(!aiTxt.contains("`")  && !aiTxt.contains("*") && aiTxt.contains("$")){
					Pattern pattern = Pattern.compile("\\${1}(.*?)\\${1}");
					aiTxt = pattern.matcher(aiTxt).replaceAll("$1").replaceAll("\\\\times", "乘以").replaceAll("/", "除以");
				}
				// QUEUE_FLUSH discards whatever is playing or queued, so each call replaces the
				// previous utterance.
				mTextToSpeech.speak(aiTxt, TextToSpeech.QUEUE_FLUSH, null,utteranceId);
			}
		}catch(Exception e) {}
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private class MyOnInitListener implements TextToSpeech.OnInitListener{

		@Override
		public void onInit(int newStatus) {
			status = newStatus;
			if(newStatus== TextToSpeech.SUCCESS) {
				mTextToSpeech.setPitch(1.0f);
				mTextToSpeech.setSpeechRate(1.0f);
			}
		}

	}

}
