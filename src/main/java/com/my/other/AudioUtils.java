/*
 * Keeps the user's playback and recording mode choices and switches the system audio route to
 * match them. The mode and hint methods read and write the private SpVoice SharedPreferences file
 * and mirror values in static fields of MyApplication, so later reads can skip the file. The
 * routing methods set the AudioManager mode, speakerphone and Bluetooth SCO state; getModel()
 * saves the current mode so dispose() can put it back later. All synchronized methods lock on
 * AudioUtils.class, and most methods catch and discard every exception.
 */
package com.my.other;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;

import com.melvitro.memory.MyApplication;

public class AudioUtils {
    /**
     * Keys inside the SpVoice preferences file; changing one makes earlier stored values
     * unreachable.
     */
    private final static String keyRecordMaxDurationHintShowed = "maxRecordHintShowed";
    private final static String keyCallModeHint = "callModeHint";
    private final static String keyVoiceMode = "voiceMode";
    private final static String keyRecordMode = "recordMode";

    //录音模式
    public static final int RECORD_MODE_CLICK = 1;
    /**
     * Modes are stored as these ints; CLICK and NOMAL, both 1, are the defaults when nothing is
     * stored.
     */
    public static final int RECORD_MODE_PRESS = 2;
    //常用语音模式
    public static final int VOICE_MODE_NOMAL = 1;
    public static final int VOICE_MODE_CALL = 2;

    public final static String WELCOME_AI = "你好，我叫小搭，你的AI问答助手\uD83C\uDF08我可以为你解答学习和生活中的各类问题，帮你编写文案，或是和你一起交流和练习英语\uD83E\uDD70快来试试吧";

    /**
     * Shared by all callers: getModel() overwrites it and dispose() reads it, so the latest
     * getModel() decides which mode dispose() restores.
     */
    private static int lastModel = -10;//默认一个错误值，lastModel只能在初始化的那一次是错误值

    /**
     * 录音时长过长提示是否提示过
     */
    public static synchronized boolean recordMaxDurationHintShowed(Activity activity) {
        // Returns whether the hint was already shown and marks it shown in the same call: the
        // first call ever returns false and stores true, later calls return true, without reading
        // the file once the MyApplication flag is set in this process. An exception before the
        // read returns false.
        boolean result = false;
        try {
            if (!MyApplication.voiceRecordMaxDurationHintShowed) {
                // 数据是保存在data/data/程序包名/shared_prefs/SpVoice.xml中在SDCard中无法查看到
                SharedPreferences sp = activity.getSharedPreferences("SpVoice", Activity.MODE_PRIVATE);
                result = sp.getBoolean(keyRecordMaxDurationHintShowed, false);
                MyApplication.voiceRecordMaxDurationHintShowed = true;
                if (!result) {
                    SharedPreferences.Editor ed = sp.edit();
                    ed.putBoolean(keyRecordMaxDurationHintShowed, true);
                    ed.commit();
                }
            } else {
                result = true;
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 听筒模式下，若未提示过则提示一次
     */
    public static synchronized void callModeHint(Activity activity, int screenWidth) {
        try {
            // The toast shows only in VOICE_MODE_CALL and only while the stored flag is false, and
            // the flag is written before the toast. If the stored flag is already true the
            // MyApplication flag is never set, so each later call reads the file again but shows
            // nothing.
            if (!MyApplication.voiceCallModeHint && getVoiceMode(activity) == VOICE_MODE_CALL) {
                // 数据是保存在data/data/程序包名/shared_prefs/SpVoice.xml中在SDCard中无法查看到
                SharedPreferences sp = activity.getSharedPreferences("SpVoice", Activity.MODE_PRIVATE);
                boolean callModeHint = sp.getBoolean(keyCallModeHint, false);
                if (!callModeHint) {
                    SharedPreferences.Editor ed = sp.edit();
                    ed.putBoolean(keyCallModeHint, true);
                    ed.commit();
                    MyToastUtil.showToast(activity, "听筒模式请贴近手机聆听", screenWidth);
                    MyApplication.voiceCallModeHint = true;
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * 设置发音模式
     */
    public static synchronized void setVoiceMode(Activity activity, int voiceMode, int screenWidth) {
        // Writes the file and the MyApplication cache together so getVoiceMode() returns the new
        // value at once. It does not reroute audio; refreshVoiceMode() does that. Values other
        // than 1 and 2 are stored with no toast.
        try {
            SharedPreferences sp = activity.getSharedPreferences("SpVoice", Activity.MODE_PRIVATE);
            SharedPreferences.Editor ed = sp.edit();
            ed.putInt(keyVoiceMode, voiceMode);
            // commit() writes synchronously on the calling thread; its success result is ignored.
            ed.commit();
            MyApplication.voiceMode = voiceMode;
            if (voiceMode == VOICE_MODE_NOMAL) {
                MyToastUtil.showToast(activity, "扬声器模式请注意调节音量大小", screenWidth);
            } else if (voiceMode == VOICE_MODE_CALL) {
                MyToastUtil.showToast(activity, "听筒模式请贴近手机聆听", screenWidth);
            }
        } catch (Exception e) {
        }
    }

    /**
     * 设置录音模式
     */
    public static synchronized void setRecordMode(Activity activity, int recordMode) {
        try {
            SharedPreferences sp = activity.getSharedPreferences("SpVoice", Activity.MODE_PRIVATE);
            SharedPreferences.Editor ed = sp.edit();
            ed.putInt(keyRecordMode, recordMode);
            ed.commit();
            // Stored without a range check, so getRecordMode() returns whatever int was passed
            // here.
            MyApplication.recordMode = recordMode;
        } catch (Exception e) {
        }
    }

    /**
     * 获得录音模式
     */
    public static synchronized int getRecordMode(Context context) {
        int recordMode = RECORD_MODE_CLICK;
        try {
            // -1 in the cache sends the read to the file once and caches the result, so later
            // calls skip the file. An exception before the read returns RECORD_MODE_CLICK.
            if (MyApplication.recordMode == -1) {
                // 数据是保存在data/data/程序包名/shared_prefs/SpVoice.xml中在SDCard中无法查看到
                SharedPreferences sp = context.getSharedPreferences("SpVoice", Activity.MODE_PRIVATE);
                recordMode = sp.getInt(keyRecordMode, RECORD_MODE_CLICK);
                MyApplication.recordMode = recordMode;
            } else {
                recordMode = MyApplication.recordMode;
            }
        } catch (Exception e) {
        }
        return recordMode;
    }

    /**
     * 按当前播放模式切换到听筒或正常模式
     */
    public static synchronized void refreshVoiceMode(Context context) {
        try {
            int newValue = getVoiceMode(context);
            // Any value other than VOICE_MODE_CALL, including unknown ones, takes the normal-mode
            // branch.
            if (newValue == VOICE_MODE_CALL) {
                AudioUtils.changeToReceiver(context);
            } else {
                AudioUtils.changeToNomal(context);
            }
        } catch (Exception e) {

        }
    }

    /**
     * 获得播放模式
     */
    public static synchronized int getVoiceMode(Context context) {
        int voiceMode = VOICE_MODE_NOMAL;
        try {
            // Same cache scheme as getRecordMode(), with VOICE_MODE_NOMAL as the default.
            if (MyApplication.voiceMode == -1) {
                // 数据是保存在data/data/程序包名/shared_prefs/SpVoice.xml中在SDCard中无法查看到
                SharedPreferences sp = context.getSharedPreferences("SpVoice", Activity.MODE_PRIVATE);
                voiceMode = sp.getInt(keyVoiceMode, VOICE_MODE_NOMAL);
                MyApplication.voiceMode = voiceMode;
            } else {
                voiceMode = MyApplication.voiceMode;
            }
        } catch (Exception e) {
        }
        return voiceMode;
    }

    /**
     * 切换到扬声器模式播放
     */
    public static void changeToSpeaker(Context context) {
        try {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // Communication mode is set first; SCO is stopped before the speakerphone is enabled,
            // which drops any Bluetooth headset route.
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            audioManager.stopBluetoothSco();
            audioManager.setBluetoothScoOn(false);
            audioManager.setSpeakerphoneOn(true);
        } catch (Exception e) {
        }
    }

    /**
     * 切换到耳机模式播放
     */
    public static void changeToHeadset(Context context) {
        try {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            // startBluetoothSco() is asynchronous, so audio may not yet be on the headset when
            // this method returns.
            audioManager.startBluetoothSco();
            audioManager.setBluetoothScoOn(true); //连接上蓝牙
            audioManager.setSpeakerphoneOn(false);
        } catch (Exception error) {
        }
    }

    /**
     * 切换到听筒模式播放
     */
    public static void changeToReceiver(Context context) {
        try {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // Speakerphone has to be off, or communication mode would still play through the
            // loudspeaker instead of the earpiece.
            if (audioManager.isSpeakerphoneOn()) audioManager.setSpeakerphoneOn(false);
            // MODE_IN_COMMUNICATION exists only from API 11 (HONEYCOMB), so older versions use
            // MODE_IN_CALL; each branch skips setMode when the mode already matches.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                if (audioManager.getMode() != AudioManager.MODE_IN_COMMUNICATION)
                    audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            } else {
                if (audioManager.getMode() != AudioManager.MODE_IN_CALL)
                    audioManager.setMode(AudioManager.MODE_IN_CALL);
            }
        } catch (Exception e) {
        }
    }


    /**
     * 释放播放器，恢复之前的音频模式
     */
    public static void dispose(Context context, AudioManager.OnAudioFocusChangeListener listener) {
        // Unlike the switch methods this has no try/catch, so failures reach the caller; it
        // expects getModel() to have run earlier and passes lastModel to setMode() as is.
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        //恢复之前获取的模式,避免错误改变系统的模式
        audioManager.setMode(lastModel);
        if (audioManager.isBluetoothScoOn()) {
            audioManager.setBluetoothScoOn(false);
            audioManager.stopBluetoothSco();
        }
        audioManager.unloadSoundEffects(); //unloadSoundEffects函数的作用是disable playSoundEffect函数的可用性
        // Focus is abandoned only for a listener given here; with null any focus request stays in
        // place.
        if (listener != null)
            audioManager.abandonAudioFocus(listener);

    }

    public static void getModel(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Call before any changeTo method so the saved mode is the one in effect before this class
        // changed it.
        lastModel = audioManager.getMode();
    }

    /**
     * 切换到正常模式
     */
    public static void changeToNomal(Context context) {
        try {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                if (audioManager.getMode() != AudioManager.MODE_NORMAL)
                    audioManager.setMode(AudioManager.MODE_NORMAL);
            } else {
                if (audioManager.getMode() != AudioManager.MODE_NORMAL)
                    audioManager.setMode(AudioManager.MODE_NORMAL);
            }
        } catch (Exception e) {
        }
    }

    /**
     * 判断是否插入线下耳机
     */
    public static boolean isWiredHeadsetOn(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audioManager.isWiredHeadsetOn();
    }

    /**
     * 判断是否打开蓝牙
     */
    public static boolean isBluetoothA2dpOn(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audioManager.isBluetoothA2dpOn();
    }

    /**
     * 选择当前播放音乐的模式
     */
    public static void choiceAudioModel(Context context) {
        // A wired headset takes priority over Bluetooth A2DP; with neither connected the
        // speakerphone is used.
        if (isWiredHeadsetOn(context)) {
            // 线下耳机打开
            changeToReceiver(context);
        } else {
            //蓝牙耳机打开
            if (isBluetoothA2dpOn(context)) {
                changeToHeadset(context);
            } else {

                // 没有耳机时使用扬声器
                changeToSpeaker(context);
            }
        }
    }

    /**
     * 暂停播放
     */
    public static void pauseMusic(Context context, AudioManager.OnAudioFocusChangeListener listener) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Requests lasting focus on the music stream; other players that follow focus rules get a
        // focus loss and are expected to pause. The grant result is ignored.
        audioManager.requestAudioFocus(listener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

}
