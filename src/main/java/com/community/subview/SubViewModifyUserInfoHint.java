/*
 * Builds the overlay that prompts the user to edit their profile. getView inflates the layout,
 * sizes the icon and text from screen width, starts a thread that loads the avatar and fades the
 * content in. The avatar is tried from local storage, then from the server, then as a default
 * icon; a rounded bitmap is posted to MyHandler, which shows it on the handler's thread. Clicks on
 * the icon or confirm button call the listener and then fade the content out. Views exist only
 * after getView, which later methods rely on.
 */
package com.community.subview;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.community.other.GetDataFromServer;
import com.community.other.HandleLocalBitmap;
import com.my.other.MyBitmapUtil;
import com.my.other.MyNetWorkUtil;
import com.my.other.PressedButtonUtil;
import com.my.other.ViewAnimUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.R;

/**
 * @description 修改用户信息提示界面
 */
public class SubViewModifyUserInfoHint {

    /**
     * Copied from the activity at construction, so later changes there are not seen here.
     */
    private int screenWidth;
    /**
     * Avatar side length in pixels, used both to look up the local icon and to size server
     * requests.
     */
    private int mImgvwMyUserIconL;

    private final int MSG_ICON = 1;

    private ImageView mImgVwIcon;
    private LinearLayout hintContentLyt;
    private TextView hintConfirmBtn;

    private CommunityActivity mActivity;

    private MyHandler mHandler;

    public SubViewModifyUserInfoHint(CommunityActivity a) {

        mActivity = a;
        screenWidth = mActivity.screenWidth;
        mImgvwMyUserIconL = mActivity.mImgvwMyUserIconL;

        // Binds to the constructing thread's Looper, so showIcon touches views on that thread.
        mHandler = new MyHandler();

    }


    public View getView(String imgIconUrl, String iconName) {

        MyOnClickListener myListener = new MyOnClickListener();

        View mViewV = LayoutInflater.from(mActivity).inflate(R.layout.modify_user_info_hint, null, true);

        mImgVwIcon = (ImageView) mViewV.findViewById(R.id.modify_user_info_hint_icon);
        // Icon side is 13% of screen width; at 1080 px that is 140.
        int mImgVwIconL = (int) (screenWidth * 0.13f);
        // Places the icon below the title: title height plus title margin plus 3% of width minus
        // 5. At 1080 px the 3% part is 32.
        int mImgVwIconMT = mActivity.titleH + mActivity.titleMarginTop + (int) (screenWidth * 0.03f) - 5;
        ViewGroup.MarginLayoutParams mImgVwIconParams = (ViewGroup.MarginLayoutParams) mImgVwIcon.getLayoutParams();
        mImgVwIconParams.width = mImgVwIconL;
        mImgVwIconParams.height = mImgVwIconL;
        mImgVwIconParams.setMargins(0, mImgVwIconMT, 0, 0);
        mImgVwIcon.setLayoutParams(mImgVwIconParams);
        // The 6 px padding on each side shrinks the drawn bitmap inside the square.
        mImgVwIcon.setPadding(6, 6, 6, 6);
        mImgVwIcon.setOnClickListener(myListener);
        //异步获取头像图片
        new Thread(new MyUsrIconRunnable(imgIconUrl, iconName)).start();

        hintContentLyt = (LinearLayout) mViewV.findViewById(R.id.modify_user_info_hint_content_lyt);
        ViewGroup.MarginLayoutParams hintContentLytParams = (ViewGroup.MarginLayoutParams) hintContentLyt.getLayoutParams();
        // Puts the content below the icon with a gap of 1.8% of width, 19 px at 1080.
        hintContentLytParams.setMargins(0, mImgVwIconMT + mImgVwIconL + (int) (screenWidth * 0.018f), 0, 0);
        hintContentLyt.setLayoutParams(hintContentLytParams);

        TextView hintTxt1 = (TextView) hintContentLyt.findViewById(R.id.modify_user_info_hint_txt1);
        // Side padding for the second text, 6.5% of width, 70 px at 1080.
        int hintPW = (int) (screenWidth * 0.065f);
        hintTxt1.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.033f);
        hintTxt1.setPadding(0, (int) (screenWidth * 0.05f), 0, 0);
        TextView hintTxt2 = (TextView) hintContentLyt.findViewById(R.id.modify_user_info_hint_txt2);
        hintTxt2.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.032f);
        hintTxt2.setPadding(hintPW, (int) (screenWidth * 0.015f), hintPW, 0);
        hintTxt2.setLineSpacing(screenWidth * 0.008f, 1f);
        hintTxt2.setText(mActivity.getString(R.string.hint_set_info));
        hintConfirmBtn = (TextView) hintContentLyt.findViewById(R.id.modify_user_info_hint_confirm);
        hintConfirmBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.034f);
        hintConfirmBtn.setPadding(0, (int) (screenWidth * 0.03f), 0, (int) (screenWidth * 0.06f));
        ViewGroup.MarginLayoutParams hintConfirmBtnParams = (ViewGroup.MarginLayoutParams) hintConfirmBtn.getLayoutParams();
        hintConfirmBtnParams.setMargins(0, 0, 0, 0);
        hintConfirmBtn.setLayoutParams(hintConfirmBtnParams);
        hintConfirmBtn.setOnClickListener(myListener);

        // This animation keeps running until clearMyAnimation stops it.
        ViewAnimUtil.startLightAndDark(hintConfirmBtn, 0.5f, 1.0f);

        // 渐显提示内容
        final AlphaAnimation alphaShowAnim = new AlphaAnimation(0, 1);
        // With the 100 ms start offset below, the content is fully shown 500 ms after this call.
        alphaShowAnim.setDuration(400);
        alphaShowAnim.setStartOffset(100);
        hintContentLyt.startAnimation(alphaShowAnim);

        return mViewV;

    }

    /**
     * 清除动画
     */
    public void clearMyAnimation() {

        // hintConfirmBtn is null until getView runs; the catch absorbs that case.
        try {

            hintConfirmBtn.clearAnimation();

        } catch (Exception e) {
        }

    }


    /**
     * 隐藏提示内容
     */
    private void hideHintContent() {

        try {

            // Visibility is set first so the layout stays hidden when the 300 ms fade ends.
            hintContentLyt.setVisibility(View.INVISIBLE);
            final AlphaAnimation alphaHideAnim = new AlphaAnimation(1, 0);
            alphaHideAnim.setDuration(300);
            hintContentLyt.startAnimation(alphaHideAnim);

        } catch (Exception e) {
        }

    }

    /**
     * Without a listener, clicks do nothing and the hint content stays visible.
     */
    private SubViewModifyUserInfoHintListener listener;

    // 设置回调接口listener值方法
    public void setSubViewModifyUserInfoHintListener(
            SubViewModifyUserInfoHintListener tempListener) {
        listener = tempListener;
    }

    public interface SubViewModifyUserInfoHintListener {
        void clickIcon();

        void clickConfirm();
    }


    private class MyOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {

                case R.id.modify_user_info_hint_icon: {

                    // The content hides only when a listener took the click.
                    if (listener != null) {
                        listener.clickIcon();
                        hideHintContent();
                    }

                    break;
                }

                case R.id.modify_user_info_hint_confirm: {
                    if (listener != null) {

                        listener.clickConfirm();
                        hideHintContent();

                    }
                    break;
                }

                default:
                    break;

            }

        }

    }


    /**
     * An inner class, so it reads mImgvwMyUserIconL, mActivity and mHandler from the enclosing
     * instance.
     */
    private class MyUsrIconRunnable implements Runnable {

        private String imgIconUrl;
        private String iconName;

        MyUsrIconRunnable(String imgIconUrl, String iconName) {
            this.imgIconUrl = imgIconUrl;
            this.iconName = iconName;
        }

        @Override
        public void run() {
            // Local storage is tried first; that path needs no network.
            Bitmap mBmp = HandleLocalBitmap.getLocalIconBmp(mActivity, iconName, mImgvwMyUserIconL);
            if (mBmp == null) {
                if (MyNetWorkUtil.isNetworkAvailable(mActivity)) {
                    try {
                        //从服务器下载头像
                        String iconUrl = imgIconUrl + "@s_2,w_" + mImgvwMyUserIconL
                                + ",h_" + mImgvwMyUserIconL + ",f_" + "webp" + ",q_100";
                        mBmp = GetDataFromServer.getImageFromServer(iconUrl, mImgvwMyUserIconL);
                        if (mBmp != null) {
                            Message mMsg = new Message();
                            mMsg.what = MSG_ICON;
                            // Rounding happens on this worker thread, so the handler only sets the
                            // drawable.
                            mMsg.obj = MyBitmapUtil.getRoundIcon(mBmp, mImgvwMyUserIconL);
                            mHandler.sendMessage(mMsg);
                            //保存至本地
                            HandleLocalBitmap.putIconBmp2Local(mActivity, mBmp, iconName, 2, Bitmap.CompressFormat.WEBP, false);
                        } else {
                            //加载默认头像
                            String index = "1";
                            String defaultIconUrl = "http://icon-cdn.example/default_icons/default_" + index + ".jpg" +
                                    "@s_2,w_" + mImgvwMyUserIconL +
                                    ",h_" + mImgvwMyUserIconL +
                                    ",f_" + "webp" +
                                    ",q_" + 100;
                            mBmp = GetDataFromServer.getImageFromServer(defaultIconUrl, mImgvwMyUserIconL);
                            if (mBmp != null) {
                                Message mMsg = new Message();
                                mMsg.what = MSG_ICON;
                                mMsg.obj = MyBitmapUtil.getRoundIcon(mBmp, mImgvwMyUserIconL);
                                mHandler.sendMessage(mMsg);
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            } else {
                //加载本地图片
                Message mMsg = new Message();
                mMsg.what = MSG_ICON;
                mMsg.obj = MyBitmapUtil.getRoundIcon(mBmp, mImgvwMyUserIconL);
                mHandler.sendMessage(mMsg);
            }
        }

    }


    /**
     * Wraps the bitmap with grayButtonDrawableC and fades it in over 388 ms; before getView, the
     * catch absorbs the null view.
     */
    private void showIcon(Bitmap mBmp) {
        try {
            mImgVwIcon.setImageDrawable(PressedButtonUtil.grayButtonDrawableC(mBmp, mActivity));
            mImgVwIcon.setVisibility(View.VISIBLE);
            AlphaAnimation alphaHideAnim = new AlphaAnimation(0, 1);
            alphaHideAnim.setDuration(388);
            mImgVwIcon.startAnimation(alphaHideAnim);
        } catch (Exception e) {
        }
    }


    /**
     * A non-static inner handler, so a pending MSG_ICON keeps the enclosing instance reachable
     * until it is handled.
     */
    @SuppressLint("HandlerLeak")
    private class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case MSG_ICON: {
                    showIcon((Bitmap) msg.obj);
                    break;
                }

                default:
                    break;

            }

        }

    }


}
