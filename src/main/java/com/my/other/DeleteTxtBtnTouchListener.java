/*
 * Turns a press on a delete button into backspace events on an EditText: one deletion for a short
 * tap, and repeated deletions while the finger stays down. ACTION_DOWN starts a worker thread that
 * polls the volatile release flag and posts message 1 to a Handler. The Handler vibrates and sends
 * a KEYCODE_DEL down/up pair to the EditText. The Handler and the Runnable both hold the listener
 * only through weak references.
 */
package com.my.other;

import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.melvitro.memory.CommunityActivity;

import java.lang.ref.WeakReference;

public class DeleteTxtBtnTouchListener implements View.OnTouchListener {
    private long touchDownTs;
    /**
     * Set on ACTION_UP or ACTION_CANCEL. The worker thread polls it to stop.
     */
    volatile boolean acitonUp = false;
    private MyHandler myHandler;
    private EditText mEditText;
    private CommunityActivity mActivity;
    private int screenWidth;

    public DeleteTxtBtnTouchListener(EditText et, CommunityActivity mActivity){
        this.mEditText = et;
        this.mActivity = mActivity;
        this.screenWidth = mActivity.screenWidth;
        // Built in the constructor, so messages run on the looper of the thread that creates the
        // listener.
        this.myHandler = new MyHandler(this);
    }

    private void handleMy(Message msg) {
        switch (msg.what){
            case 1:
                new VibratorUtil(mActivity).startVibrator();
                deleteBurnMsgEdittingChar();
                break;
        }
    }

    private static class MyHandler extends Handler {
        private WeakReference<DeleteTxtBtnTouchListener> reference;

        MyHandler(DeleteTxtBtnTouchListener act){
            reference = new WeakReference<>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DeleteTxtBtnTouchListener mAct = reference.get();
            if(mAct != null){mAct.handleMy(msg);}
        }
    }

    private static class MyRunnable implements Runnable {
        private WeakReference<DeleteTxtBtnTouchListener> reference;

        MyRunnable(DeleteTxtBtnTouchListener mAct){
            reference = new WeakReference<>(mAct);
        }
        @Override
        public void run() {
            // Runs the polling loop on the worker thread started in onTouch.
            reference.get().runLoop();
        }
    }

    /**
     * Each outer pass is about 72 ms, four 18 ms sleeps cut short once the flag flips. From the
     * tenth pass, when cc first exceeds 8, each pass posts one delete. A held press therefore
     * deletes first after about 648 ms and then about every 72 ms.
     */
    private void runLoop() {
        try{
            int cc = 0;
            int mode = 0;
            while (!acitonUp) {
                if(cc>8){
                    myHandler.sendEmptyMessage(1);
                    mode++;
                }

                int loop = 0;
                while (!acitonUp && loop<4){
                    Thread.sleep(18);
                    loop++;
                }

                cc++;
            }

            // mode counts the repeat deletes, so a release before any repeat still deletes exactly
            // one character, sent after the loop exits.
            if(mode==0)
                myHandler.sendEmptyMessage(1);
        }catch (Exception e){
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        try {
            // Masking strips the pointer-index bits so multi-touch variants match the plain action
            // codes.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    touchDownTs = System.currentTimeMillis();
                    acitonUp = false;
                    // The flag is reset before a fresh thread starts on each down, so the new loop
                    // doesn't exit at once.
                    new Thread(new MyRunnable(this)).start();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    acitonUp = true;
                    break;
            }
        }catch(Exception e){
        }

        // Returning false leaves the event unconsumed, so the view's own click handling still sees
        // it.
        return false;
    }

    private void deleteBurnMsgEdittingChar() {
        final int keycode = KeyEvent.KEYCODE_DEL;
        try{
            KeyEvent keyEventDown = new KeyEvent(KeyEvent.ACTION_DOWN, keycode);
            KeyEvent keyEventUp = new KeyEvent(KeyEvent.ACTION_UP, keycode);
            // Calling onKeyDown/onKeyUp directly makes the EditText delete as for a backspace key,
            // without going through the input method.
            mEditText.onKeyDown(keycode, keyEventDown);
            mEditText.onKeyUp(keycode, keyEventUp);
        }catch(Exception ignored){
        }
    }
}
