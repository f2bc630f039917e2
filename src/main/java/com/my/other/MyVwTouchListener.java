/*
 * Dismisses a dialog when the user makes a quick, mostly vertical downward swipe on the view it
 * listens to. The swipe is judged from the raw screen positions of the down and up events. It
 * always returns false, so the view keeps its own touch handling.
 */
package com.my.other;

import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;

public class MyVwTouchListener implements View.OnTouchListener {
    private float downY = 0;
    private float upY = 0;
    private float downX = 0;
    private float upX = 0;
    private Dialog mDialog;
    private long touchDownTs;
    private int screenWidth;

    public MyVwTouchListener(Dialog mDialog, int screenW) {
        this.mDialog = mDialog;
        this.screenWidth = screenW;
    }

    private void dissmissDialog() {
        try {
            if (mDialog != null) {
                mDialog.dismiss();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN:
                touchDownTs = System.currentTimeMillis();
                downY = event.getRawY();
                downX = event.getRawX();
                break;

            case MotionEvent.ACTION_UP:

                // Example on a 1080 px wide screen: a drop of more than 129.6 px within 480 ms
                // that exceeds the sideways move closes the dialog. A slower, shorter, upward or
                // more horizontal swipe does nothing.
                long nowTs = System.currentTimeMillis();
                upY = event.getRawY();
                upX = event.getRawX();

                // a quick, mostly vertical downward swipe closes the dialog
                if ((upY - downY) > screenWidth * 0.12f && nowTs - touchDownTs < 480 && Math.abs(upY - downY) > Math.abs(upX - downX)) {
                    dissmissDialog();

                }
                break;
        }
        // Because this returns false, ACTION_UP reaches the listener only when the view itself
        // consumes ACTION_DOWN, as a clickable view does.
        return false;
    }
}
