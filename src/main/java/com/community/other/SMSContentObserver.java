/*
 * Turns every change notification for the observed content into an MSG_RECEIVE_SMS message
 * carrying "getSMS", sent to the same Handler that also delivers the callbacks.
 */
package com.community.other;

import android.database.ContentObserver;
import android.os.Handler;
import android.os.Message;

/**
 * @description 短信变化监听
 */
public class SMSContentObserver extends ContentObserver {

    /**
     * Receivers check what against this value.
     */
    public static final int MSG_RECEIVE_SMS = 2;

    private Handler mHandler;

    public SMSContentObserver(Handler handler) {
        super(handler);
        mHandler = handler;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        Message mMessage = mHandler.obtainMessage(MSG_RECEIVE_SMS, "getSMS");
        mMessage.sendToTarget();
    }

}
