package com.community.adapter;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.community.other.DiscussItemInfo;
import com.community.other.GetDataFromServer;
import com.community.other.HandleLocalBitmap;
import com.community.other.MyCommunityItemInfo;
import com.pelnoren.subtitle.DrawSubtitle;
import com.my.other.MyAppSecurityUtil;
import com.my.other.MyBitmapUtil;
import com.my.other.MyNetWorkUtil;
import com.my.other.MyToastUtil;
import com.my.other.NumUtil;
import com.my.other.PressedButtonUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.MyApplication;
import com.melvitro.memory.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import org.json.JSONObject;

/**
 * List adapter for the discussions under one community image. It also drives the reply long-press
 * dialog and the like, cancel and delete requests.
 */
public class DiscussAdapter extends BaseAdapter {
    private Window window;
    private CommunityActivity mCommunityActivity;
    private int screenWidth;
    private int mImgvwUserIconL;
    private int discussIconL;
    private int navigationBarH;
    private int discussImgMaxL;

    /**
     * Click handler for the delete option in the reply long-press dialog. It holds the reply list
     * and index so the delete runs against the list the dialog was opened for.
     */
    private class DeleteReplyListener implements View.OnClickListener {
        private Dialog mDialog;
        private ArrayList<DiscussItemInfo> mReplyData;
        private int pos;

        DeleteReplyListener(Dialog mDialog, ArrayList<DiscussItemInfo> mData, int pos) {
            this.mDialog = mDialog;
            this.mReplyData = mData;
            this.pos = pos;
        }

        @Override
        public void onClick(View v) {
            // With no network the dialog stays open and only a toast is shown, so the user can
            // retry.
            if (MyNetWorkUtil.isNetworkAvailable(mCommunityActivity)) {
                new Thread(new DeleteReplyRunnable(mReplyData, pos, DiscussAdapter.this)).start();
                // Dismissed only after the delete thread has started. The field is cleared so a
                // later click does not dismiss it again.
                if (mDialog != null) {
                    mDialog.dismiss();
                    mDialog = null;
                }
            } else {
                MyToastUtil.showToast(mCommunityActivity, mCommunityActivity.getString(R.string.network_unusable), screenWidth);
            }
        }
    }

    /**
     * Static with a weak adapter reference, so a pending message does not keep the adapter alive.
     * If the adapter has been collected, the image is dropped.
     */
    private static class MyDiscussImgHandler extends Handler {
        ImageView mImageView;
        private String imgUrl;
        private WeakReference<DiscussAdapter> reference;

        MyDiscussImgHandler(ImageView imgVw, DiscussAdapter mAdapter, String url) {
            mImageView = imgVw;
            imgUrl = url;
            reference = new WeakReference<>(mAdapter);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DiscussAdapter mDiscussAdapter = reference.get();

            if (mDiscussAdapter != null) {
                mDiscussAdapter.handleDiscussImg(mImageView, imgUrl, msg);
            }
        }
    }

    /**
     * Fetches a blurred-preview source image and puts it in the blur cache. Any failure is
     * swallowed, so a missing blur just leaves the cache empty.
     */
    private void runGetBlur(String url, ImageView ImgVw) {
        try {
            // Skipped when the view now shows another url (recycled row), when the cache already
            // has it, or when the large image is stored locally.
            if (url.equals(ImgVw.getTag()) && !mCommunityActivity.getMyBlurImageCache().isImageExistsInCache(url) && !HandleLocalBitmap.localDiscussBigImgExists(mCommunityActivity, url)) {
                //模糊图片从网络获得，尺寸屏幕宽度1.5，质量50（最高100）
                String filmUrlBlur = url + "?x-bce-process=image/resize,m_lfit,w_" + screenWidth + ",h_" + ((int) (screenWidth * 1.5f)) + ",limit_1/quality,Q_50/format,f_" + "webp";
                // The size is screenWidth by 1.5 times screenWidth at quality 50. For example,
                // 1080 wide gives 1080x1620. It is cached under the bare url, not the sized one.
                Bitmap mBmpBlur = GetDataFromServer.getImageFromServer(filmUrlBlur, screenWidth);
                if (mBmpBlur != null)
                    mCommunityActivity.getMyBlurImageCache().addBitmapToCache(url, mBmpBlur);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Downloads the discussion image, posts it to mHandler for display, then stores it locally
     * under ".discussImg" + imgName.
     */
    private void getDiscussImg(MyDiscussImgHandler mHandler, String url, String imgName, ImageView ImgVw) {
        //讨论图片
        if (url.equals(ImgVw.getTag()) && MyNetWorkUtil.isNetworkAvailable(mCommunityActivity)) {
            try {
                // Fit within a discussImgMaxL square without upscaling, quality 100, as webp.
                String myUrl = url + "?x-bce-process=image/resize,m_lfit,w_" + discussImgMaxL + ",h_" + discussImgMaxL + ",limit_1/quality,Q_100/format,f_" + "webp";
                Bitmap mBmp = GetDataFromServer.getImageFromServer(myUrl, discussImgMaxL);
                if (mBmp != null) {
                    // Posted before the file write so the disk write does not delay the display.
                    Message msg = new Message();
                    msg.obj = mBmp;
                    mHandler.sendMessage(msg);
                    HandleLocalBitmap.writeImgFile(mCommunityActivity, ".discussImg" + imgName, mBmp, Bitmap.CompressFormat.WEBP);
                }
            } catch (Exception ignored) {
            }
        }
    }

    private void handleDiscussImg(ImageView imgVw, String url, Message msg) {
        try {
            // The tag check stops a recycled row from showing another row's image. The
            // null-drawable check keeps an already shown image from being replaced and faded in
            // again.
            if (url.equals(imgVw.getTag()) && imgVw.getDrawable() == null) {
                imgVw.setImageBitmap(DrawSubtitle.getRoundedRectangleWithEdge((Bitmap) msg.obj, false, screenWidth));
                // Fades the drawable's alpha from 0 to 255 over 255 ms.
                ObjectAnimator objectAnimator = ObjectAnimator.ofInt(imgVw.getDrawable(), "alpha", 0, 255);
                objectAnimator.setInterpolator(new AccelerateInterpolator(1.5f));
                objectAnimator.setDuration(255);
                objectAnimator.start();
            }
        } catch (Exception ignored) {
        }
    }

    private void setStatusBarDark() {
        try {
            // Only for image type 31 discussions shown without an image.
            if (imgInfoData.getImgType() == 31 && !withImage) {
                if (Build.VERSION.SDK_INT >= 23) {
                    Window window = mCommunityActivity.getWindow();
                    int flag = window.getDecorView().getSystemUiVisibility();
                    // Clearing the light-status-bar flag makes the status bar icons light. The
                    // flag exists only from API 23.
                    flag = flag & (~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                    window.getDecorView().setSystemUiVisibility(flag);
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Cancels the like animation set, if one was created. It is harmless when none exists.
     */
    public void clearAnimator() {
        try {
            if (mAnimatorSet != null) mAnimatorSet.cancel();
        } catch (Exception ignored) {
        }
    }

    private boolean withImage = false;//默认为无图的讨论
    private AnimatorSet mAnimatorSet = null;

    /**
     * Downloads a user icon. The tag is compared with the icon name, not the url.
     */
    private void runGetIcon(ImageView imgVw, Handler mMyIconHandler, DiscussItemInfo mDiscussItemInfo) {
        String iconImgName = mDiscussItemInfo.getIconName();
        try {
            if (iconImgName.equals(imgVw.getTag()) && MyNetWorkUtil.isNetworkAvailable(mCommunityActivity)) {
                // m_fill crops to an exact mImgvwUserIconL square, unlike the m_lfit fit used for
                // discussion images.
                String iconUrl = mDiscussItemInfo.getIconUrl() + "?x-bce-process=image/resize,m_fill,w_" + mImgvwUserIconL + ",h_" + mImgvwUserIconL + "/quality,q_100/format,f_" + "webp";
                Bitmap mBmp = GetDataFromServer.getImageFromServer(iconUrl, mImgvwUserIconL);
                if (mBmp != null) {
                    Message msg = new Message();
                    // A mutable copy is rounded for display, so the file written below keeps the
                    // unrounded square bitmap.
                    msg.obj = MyBitmapUtil.getRoundIcon(mBmp.copy(mBmp.getConfig(), true), discussIconL);
                    mMyIconHandler.sendMessage(msg);
                    HandleLocalBitmap.writeImgFile(mCommunityActivity, ".usrIcon" + iconImgName, mBmp, Bitmap.CompressFormat.WEBP);
                }
            }
        } catch (Exception ignored) {
        }
    }

    private void handleMyIcon(ImageView iconImg, String iconName, Message msg) {
        //头像处理
        try {
            // Same recycled-row and already-set guards as the discussion image.
            if (iconName.equals(iconImg.getTag()) && iconImg.getDrawable() == null) {
                iconImg.setImageDrawable(PressedButtonUtil.grayButtonDrawableC((Bitmap) msg.obj, mCommunityActivity));
                ObjectAnimator objectAnimator = ObjectAnimator.ofInt(iconImg.getDrawable(), "alpha", 0, 255);
                objectAnimator.setDuration(255);
                objectAnimator.start();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Dialog variant: there is no tag or drawable check, so each message replaces the icon and
     * fades it in again.
     */
    private void handleIconDialog(ImageView iconImg, Message msg) {
        try {
            iconImg.setImageDrawable(PressedButtonUtil.grayButtonDrawableC((Bitmap) msg.obj, mCommunityActivity));
            ObjectAnimator objectAnimator = ObjectAnimator.ofInt(iconImg.getDrawable(), "alpha", 0, 255);
            objectAnimator.setDuration(255);
            objectAnimator.start();
        } catch (Exception ignored) {
        }
    }

    private ArrayList<DiscussItemInfo> mData;
    private MyCommunityItemInfo imgInfoData;
    private MyHanldler myHanldler;
    private TextView discussCountTxt;
    private String myPhoneStr, imgName;
    private boolean isGettingInfoFromServer;
    private RefreshDiscuss mRefreshDiscuss;

    /**
     * Sends like=1 for one discussion. isGettingInfoFromServer is always reset in finally, whether
     * the request succeeds, is rejected or throws.
     */
    private void runLikeDiscuss(final int discussID, final int position) {
        //点赞
        try {
            String strUrl = "https://memory-app.example/memory/like_discuss?phone=" + myPhoneStr + "&security=" + MyAppSecurityUtil.createSecurityKey(myPhoneStr) + "&img=" + imgName + "&id=" + discussID + "&like=1";
            String result = GetDataFromServer.getAesStringFromServer(strUrl);
            JSONObject mJSONObject2 = new JSONObject(result);
            JSONObject mJSONObject = (JSONObject) mJSONObject2.get("likeDiscuss");
            String status = mJSONObject.getString("status");
            // Only status "2300" changes local data. Any other status leaves the list untouched.
            if ("2300".equals(status)) {
                int isLike = mJSONObject.getInt("isLike");
                int likeCount = mJSONObject.getInt("likeCount");
                // A likeCount of -1 means the discussion is gone on the server, so the row is
                // removed instead of updated.
                if (likeCount != -1) {
                    if (isLike == 1) {
                        mData.get(position).setIfILike(1);
                        mData.get(position).setLikeCount(likeCount);
                        mData.get(position).setIsNeedAnim(true);
                        // The first 11 characters of imgName are compared with the user's phone.
                        // On a match the user owns the image, so the author-like mark is set too.
                        // A shorter imgName throws and the update is silently skipped.
                        if (myPhoneStr.equals(imgName.subSequence(0, 11))) {
                            mData.get(position).setIfAuthorLike(1);
                        }
                        myHanldler.sendEmptyMessage(1);
                    }
                } else {
                    //被点赞内容已被删除
                    mData.remove(position);
                    // Message 2 tells the handler a row was removed. Message 1 means a row changed
                    // in place.
                    myHanldler.sendEmptyMessage(2);
                }
            }
        } catch (Exception ignored) {
        } finally {
            isGettingInfoFromServer = false;
        }

    }

    /**
     * Sends like=0. The rules are the same as runLikeDiscuss, but the update applies only when the
     * server reports isLike 0.
     */
    private void runCancelLike(final int discussID, final int position) {
        //取消
        try {
            String strUrl = "https://memory-app.example/memory/like_discuss?phone=" + myPhoneStr + "&security=" + MyAppSecurityUtil.createSecurityKey(myPhoneStr) + "&img=" + imgName + "&id=" + discussID + "&like=0";
            String result = GetDataFromServer.getAesStringFromServer(strUrl);
            JSONObject mJSONObject2 = new JSONObject(result);
            JSONObject mJSONObject = (JSONObject) mJSONObject2.get("likeDiscuss");
            String status = mJSONObject.getString("status");
            if ("2300".equals(status)) {
                int isLike = mJSONObject.getInt("isLike");
                int likeCount = mJSONObject.getInt("likeCount");
                if (likeCount != -1) {
                    if (isLike == 0) {
                        mData.get(position).setIfILike(0);
                        mData.get(position).setLikeCount(likeCount);
                        mData.get(position).setIsNeedAnim(false);
                        if (myPhoneStr.equals(imgName.subSequence(0, 11))) {
                            mData.get(position).setIfAuthorLike(0);
                        }
                        myHanldler.sendEmptyMessage(1);
                    }
                } else {
                    //被点赞内容已被删除
                    mData.remove(position);
                    myHanldler.sendEmptyMessage(2);
                }
            }
        } catch (Exception ignored) {
        } finally {
            isGettingInfoFromServer = false;
        }
    }

    /**
     * Sends like=2 to delete the discussion. On success the row is removed and the new
     * discussCount travels in arg1 of message 4. Any other status sends message 3.
     */
    private void runDeleteDiscuss(final int discussID, final int position) {
        //删除讨论
        try {
            String strUrl = "https://memory-app.example/memory/like_discuss?phone=" + myPhoneStr + "&security=" + MyAppSecurityUtil.createSecurityKey(myPhoneStr) + "&img=" + imgName + "&id=" + discussID + "&like=2";
            String result = GetDataFromServer.getAesStringFromServer(strUrl);
            JSONObject mJSONObject2 = new JSONObject(result);
            JSONObject mJSONObject = (JSONObject) mJSONObject2.get("likeDiscuss");
            String status = mJSONObject.getString("status");
            if ("2300".equals(status)) {
                mData.remove(position);
                Message msg = new Message();
                msg.what = 4;
                msg.arg1 = mJSONObject.getInt("discussCount");
                myHanldler.sendMessage(msg);
            } else {
                //删除错误
                myHanldler.sendEmptyMessage(3);
            }
        } catch (Exception ignored) {
        } finally {
            isGettingInfoFromServer = false;
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void showReplyItemLongClickDialog(ArrayList<DiscussItemInfo> mReplyData, int pos) {//长按回复时的选项弹窗
        // Opens a bottom sheet with copy and, for the right users, delete options for one reply.
        final DiscussItemInfo mDiscussItemInfo = mReplyData.get(pos);

        // The navigation bar turns white while the sheet is open and goes back to rgb(245,245,245)
        // on dismiss.
        mCommunityActivity.setNavigationBarColor(Color.WHITE);

        View mView = LayoutInflater.from(mCommunityActivity).inflate(R.layout.dialog_show_options, null, true);
        mView.setBackgroundResource(R.drawable.dialog_bg12);

        float titleTxtSize;
        TextView title = (TextView) mView.findViewById(R.id.dialog_show_options_title);
        // Text scales with screen width and appTxtSize 2 or 3. Any other value falls back to the
        // smallest size. For example, 1080 px wide at the default gives a 33.48 px title.
        if (MyApplication.appTxtSize == 2)
            titleTxtSize = screenWidth * 0.0335f;
        else if (MyApplication.appTxtSize == 3)
            titleTxtSize = screenWidth * 0.0360f;
        else titleTxtSize = screenWidth * 0.0310f;
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTxtSize);
        int titleMarginTop = (int) (screenWidth * 0.040f);
        int titleMarginBottom = (int) (screenWidth * 0.033f);
        int titleTxtMW = (int) (screenWidth * 0.18f);
        MarginLayoutParams titleTxtParams = (MarginLayoutParams) title.getLayoutParams();
        titleTxtParams.setMargins(titleTxtMW, (int) (screenWidth * 0.088f), titleTxtMW, (int) (screenWidth * 0.015f));
        title.setLayoutParams(titleTxtParams);
        title.setGravity(Gravity.LEFT);
        title.setVisibility(View.VISIBLE);
        title.setText(mDiscussItemInfo.getDiscussContent());
        title.setTextColor(Color.GRAY);
        title.setLineSpacing(screenWidth * 0.018f, 1f/*行间距Multiplier*/);

        int lineW = (int) (screenWidth * 0.05f);
        View line = mView.findViewById(R.id.dialog_show_options_divider);
        MarginLayoutParams lineParams = (MarginLayoutParams) line.getLayoutParams();
        lineParams.height = 7;
        lineParams.setMargins(lineW, 0, lineW, 0);
        line.setLayoutParams(lineParams);
        line.setVisibility(View.GONE);

        int containerMT = (int) (screenWidth * 0.035f);
        int containerMB = (int) (screenWidth * 0.088f);
        LinearLayout container = (LinearLayout) mView.findViewById(R.id.dialog_show_options_container);
        LinearLayout.MarginLayoutParams containerParams = (MarginLayoutParams) container.getLayoutParams();
        containerParams.setMargins(0, containerMT, 0, containerMB);
        container.setLayoutParams(containerParams);

        final Dialog mDialog = new Dialog(mCommunityActivity, R.style.bottom_dialog);

        float txtSize;
        if (MyApplication.appTxtSize == 2)
            txtSize = screenWidth * 0.035f;
        else if (MyApplication.appTxtSize == 3)
            txtSize = screenWidth * 0.037f;
        else txtSize = screenWidth * 0.033f;
        int padding = (int) (screenWidth * 0.040f);
        TextView textView = new TextView(mCommunityActivity);
        ColorStateList csl = mCommunityActivity.getResources().getColorStateList(R.drawable.community_option_btn_txt);
        textView.setTextColor(csl);
        textView.setPadding(0, padding, 0, padding);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
        textView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        textView.setLayoutParams(params);
        textView.setText(mCommunityActivity.getString(R.string.copy_discuss));
        container.addView(textView);

        textView.setOnClickListener(new CopyListener(mDialog, mDiscussItemInfo.getDiscussContent()));

        textView.setAlpha(0.8f);
        textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        // Delete is offered only to the reply's author or the image owner.
        if (myPhoneStr.equals(mDiscussItemInfo.getPhone()) || myPhoneStr.equals(imgInfoData.getPhone())) {
            TextView textView1 = new TextView(mCommunityActivity);
            csl = mCommunityActivity.getResources().getColorStateList(R.drawable.dialog_discuss_delete_txt);
            textView1.setTextColor(csl);
            textView1.setPadding(0, padding, 0, padding);
            textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
            textView1.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            textView1.setLayoutParams(params1);
            textView1.setText(mCommunityActivity.getString(R.string.delete_discuss));
            container.addView(textView1);
            textView1.setOnClickListener(new DeleteReplyListener(mDialog, mReplyData, pos));

            textView1.setAlpha(0.8f);
            textView1.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }

        mDialog.setContentView(mView);

        class MyDismiss implements DialogInterface.OnDismissListener {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mCommunityActivity.setNavigationBarColor(Color.rgb(245, 245, 245));
            }
        }
        mDialog.setOnDismissListener(new MyDismiss());

        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setCancelable(true);
        mDialog.show();
        Window w = mDialog.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        // The sheet is as wide as the screen and anchored to the bottom.
        lp.width = (int) (screenWidth * 1.0f);
        lp.gravity = Gravity.BOTTOM;
        w.setAttributes(lp);

        if (Build.VERSION.SDK_INT >= 21/*android.os.Build.VERSION_CODES.LOLLIPOP*/) {
            try {
                w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                w.setStatusBarColor(Color.TRANSPARENT);
                w.getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

                // Translucent navigation lets the sheet draw under the navigation bar, so its
                // height is added to the bottom margin. For example, 95 px at 1080 wide plus
                // navigationBarH.
                containerParams.setMargins(0, containerMT, 0, navigationBarH + containerMB);
                container.setLayoutParams(containerParams);
            } catch (Exception ignored) {
            }
        }
        w.setWindowAnimations(R.style.dialogWindowAnim3);//设置窗口弹出动画

    }

    /**
     * Sends flag=1 to delete one reply. Only a status containing "3600" removes the reply locally
     * and posts message 1 with replyCount in arg1 and discussCount in arg2.
     */
    private void runDeleteReply(ArrayList<DiscussItemInfo> mReplyData, int pos) {
        //删除评论
        try {
            DiscussItemInfo mDiscussItemInfo = mReplyData.get(pos);
            String strUrl = "https://memory-app.example/memory/reply?phone=" + myPhoneStr + "&security=" + MyAppSecurityUtil.createSecurityKey(myPhoneStr) + "&img=" + imgName + "&id=" + mDiscussItemInfo.getDiscussId() + "&original=" + mDiscussItemInfo.getOriginalId() + "&flag=1";
            String result = GetDataFromServer.getAesStringFromServer(strUrl);
            JSONObject mJSONObject = new JSONObject(result);
            mJSONObject = (JSONObject) mJSONObject.get("reply");
            String status = mJSONObject.getString("status");
            if (status.contains("3600")) {
                int replyCount = mJSONObject.getInt("replyCount");
                int discussCount = mJSONObject.getInt("discussCount");
                // Removed only after the server confirms, so a failed request keeps the list
                // unchanged.
                mReplyData.remove(pos);
                Message msg = new Message();
                msg.what = 1;
                msg.arg1 = replyCount;
                msg.arg2 = discussCount;
                mMyDeleteReplyHanldler.sendMessage(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private MyDeleteReplyHanldler mMyDeleteReplyHanldler;

    /**
     * Only message 1 is handled. Any other what value does nothing.
     */
    private void handleDeleteReply(MyReplyAdapter myReplyAdapter, Message msg) {
        switch (msg.what) {
            case 1:
                //删除成功
                try {
                    int discussCount = msg.arg2;
                    // The server's discussCount replaces the local value and the counter text,
                    // then the reply list and the outer list are refreshed.
                    imgInfoData.setDiscussCount(discussCount);
                    discussCountTxt.setText(NumUtil.transferToWan(discussCount, false));
                    MyToastUtil.showToast(mCommunityActivity, "评论删除成功", screenWidth);
                    if (myReplyAdapter != null)
                        myReplyAdapter.notifyDataSetChanged();
                    if (mRefreshDiscuss != null) mRefreshDiscuss.refresh();
                } catch (Exception ignored) {
                }
                break;
        }
    }
}
