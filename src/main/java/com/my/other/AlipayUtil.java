/*
 * Carries the parameters of one reward payment and sends results back to the thread that created
 * it through a Handler. The constructor builds the progress dialog and myHandler, so it must run
 * on a thread that has a Looper, normally the main thread. alipay() starts an AlipayRunnable on a
 * new thread only when the network is available, otherwise it just shows a toast. myHandler turns
 * the five message codes into progress-dialog, toast and optional listener calls.
 */
package com.my.other;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.melvitro.memory.R;

public class AlipayUtil {
    private Activity mActivity;
    private String subject = "";//订单信息
    private float aliPaySum;//交易金额
    private float myAcountSum;//我的账户金额
    private int rewardType;
    private int rewardCount;
    private String phone;
    private String rewardObject;//打赏对象
    /**
     * Reported to BalanceListener when MSG_TOO_MUCH_BALANCE is handled; starts at 0 and is read on
     * the handler's thread.
     */
    private float myBalance = 0;//返回的余额
    private MyProgressDialog mMyProgressDialog;
    private AliPayListener mAliPayListener = null;//支付结果回调
    private BalanceListener mBalanceListener = null;//返回余额回调
    private int screenWidth;
    private MyHandler myHandler;
    /**
     * Values of Message.what that MyHandler switches on; they must stay distinct, and any other
     * value falls to the default case and is ignored.
     */
    private final int SDK_PAY_FLAG = 1;
    private final int MSG_SHOW_PROGRESS = 2;
    private final int MSG_CLOSE_PROGRESS = 3;
    private final int MSG_SHOW_TOAST = 4;
    private final int MSG_TOO_MUCH_BALANCE = 5;

    public AlipayUtil(Activity activity, String phone, String rewardObject, float aliPaySum, float myAcountSum, int rewardCount, int rewardType, int screenWidth) {
        this.mActivity = activity;
        this.phone = phone;
        this.rewardObject = rewardObject;
        this.aliPaySum = aliPaySum;
        this.myAcountSum = myAcountSum;
        this.rewardCount = rewardCount;
        this.rewardType = rewardType;
        this.screenWidth = screenWidth;
        this.mMyProgressDialog = new MyProgressDialog(activity, screenWidth);
        // Handler's no-argument constructor binds to the current thread's Looper and throws if
        // that thread has none, so this object cannot be built on a plain worker thread.
        this.myHandler = new MyHandler();
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    /**
     * 网络可用时在子线程中发起支付，否则提示网络不可用
     */
    public void alipay() {
        // Without a network no thread starts and no listener is called; the user only sees the
        // toast.
        if (MyNetWorkUtil.isNetworkAvailable(mActivity)) {
            new Thread(new AlipayRunnable()).start();
        } else {
            MyToastUtil.showToast(mActivity, mActivity.getString(R.string.network_unusable), screenWidth);
        }
    }

    private class AlipayRunnable implements Runnable {

        AlipayRunnable() {

        }

        @Override
        public void run() {

        }
    }

    /**
     * Suppresses the lint warning for a non-static inner Handler, which keeps this AlipayUtil and
     * its Activity reachable while messages are queued.
     */
    @SuppressLint("HandlerLeak")
    private class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // The sender must put a String in msg.obj, or this cast throws
                    // ClassCastException on the handler's thread.
                    String resultStatus = (String) msg.obj;
                    if (mAliPayListener != null) {
                        mAliPayListener.onPay(resultStatus);
                    }

                    break;
                }
                case MSG_SHOW_PROGRESS:
                    mMyProgressDialog.showProgress();
                    break;
                case MSG_CLOSE_PROGRESS:
                    mMyProgressDialog.closeProgressWithMinInterval();
                    break;
                case MSG_SHOW_TOAST:
                    MyToastUtil.showToast(mActivity, (String) msg.obj, screenWidth);
                    break;
                case MSG_TOO_MUCH_BALANCE:
                    if (mBalanceListener != null) {
                        // The listener is refreshed before the toast, and the toast shows even
                        // when no listener is set.
                        mBalanceListener.refreshBalance(myBalance);
                    }
                    MyToastUtil.showToast(mActivity, "您有更多余额可以抵扣呢", screenWidth);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 支付宝支付业务结果回调
     */
    public interface AliPayListener {
        void onPay(String resultStatus);
    }


    /**
     * Replaces any earlier listener; passing null makes pay results be dropped.
     */
    public void setAliPayListener(AliPayListener aliPayListener) {
        this.mAliPayListener = aliPayListener;
    }

    /**
     * 刷新余额监听
     */
    public interface BalanceListener {
        void refreshBalance(float newBalance);
    }

    public void setBalanceListener(BalanceListener balanceListener) {
        this.mBalanceListener = balanceListener;
    }
}
