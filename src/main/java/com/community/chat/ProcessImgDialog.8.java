package com.community.chat;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import com.community.dialog.AboutAppDialog;
import com.community.dialog.AlbumDialog;
import com.community.dialog.DiscussDialog;
import com.community.dialog.ShareImgDialog;
import com.community.other.HandleLocalBitmap;
import com.selnerel.process.ImgProcessBtnListener;
import com.gallabex.translate.HttpStringCallback;
import com.my.control.MyHorizontalScrollView;
import com.my.control.MyViewPager;
import com.my.other.MyBitmapUtil;
import com.my.other.MyToastUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.R;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import org.json.JSONObject;

/**
 * 图片处理
 */
public class ProcessImgDialog {
    
    private CopyOnWriteArrayList<String> imgPathList;//发送图片的列表，可以时标准的，也可以时file://的形式
    
    private MyHorizontalScrollView hsv;
    private LinearLayout hsvLyt;
    
    private MyViewPager mViewPager;
    
    private ImageView movingImgVw;
    private ImageView selecedImgVw;
    private volatile boolean seleced;
    private int selectedPos;
    private ImageView imgVw;
    
    private int deleteLytH;
    private int deleteLytBottom;
    private LinearLayout deleteLyt;
    
    private MyHandler myHandler;
    //ViewPager中的图片内容
    private MyPagerAdapter myPagerAdapter;  
    private ConcurrentHashMap<Integer, View> posViewMap;   //position和View的映射
    private ConcurrentHashMap<String, Bitmap> smallImgMap; //小图标
    private ConcurrentHashMap<String, Bitmap> bmpMap;      //path和Bitmap的映射
    
    private int flag;//进入该dialog的标志
    
    private float selectedImgRawLeft;
    private float selectedImgRawTop;
    private float movedX;
    private float movedY;

    private volatile boolean movingImgBackSelectItem;

    private int screenWidth;
    private Dialog mDialog;

    private ScrollHsvRunnable mScrollHsvRunnable;
    
    private ShareImgDialog.ShareImgListener mShareImgListener;
    private DiscussDialog.DiscussImgListener mDiscussImgListener;
    private CommunityActivity mActivity;
    
    private ValueAnimator mChangeImgPosValueAnimator;
    private AboutAppDialog.MySubViewDialogDismissListener mDismissListener;
    
    private int hsvImgL;
    private int hsvImgMW;
    private ViewGroup.MarginLayoutParams movingImgVwParams;
    
    private boolean simpleImgMode;
    private Bitmap bmp;           //根据处理更改了的
    private JSONObject dataJo;
    
    /**
     * 改变发送图片的状态
     */
    private int status;
    
    private class MyFilterViewListener implements ImgProcessBtnListener {
        @Override
        public void close() {
            hideSubview();
        }
        /**
         * A null bitmap is ignored, and the subview is hidden only after a successful replace.
         */
        @Override
        public void confirm(Bitmap b) {
            try {
                if(b != null) {
                    if(simpleImgMode) {
                        if(b!= null) {
                            bmp = b;
                            imgVw.setImageBitmap(bmp);
                            // dataJo is cleared so data fetched for the previous bitmap is not
                            // kept with the new one.
                            dataJo = null;
                        }
                    } else {
                        // The current page's bitmap is replaced, its fetched data is dropped, and
                        // its thumbnail is rebuilt at hsvImgL.
                        int pos = mViewPager.getCurrentItem();
                        String path = imgPathList.get(pos);
                        bmpMap.put(path, b);
                        bmpTxtMap.remove(path);
                        smallImgMap.put(path, MyBitmapUtil.getProcessSmallSquareBmp(b, hsvImgL, true));
                        refreshSmallImgBmp(path);
                        View v = posViewMap.get(pos);
                        ImageView imgVw = (ImageView) v.findViewById(R.id.view_pager_item_img);
                        imgVw.setImageBitmap(b);
                    }
                    hideSubview();
                }
            } catch (Exception e) {
            }
        }
        @Override
        public void close(String content, String topic, boolean allowDownload, ShareImgDialog.ShareLocationInfo locationInfo, ShareImgDialog.ShareNearbyInfo nearbyInfo) {
        }
    };

    private class MyMosaicListener implements ImgProcessBtnListener {
        @Override
        public void close() {
        }
        /**
         * This follows the filter confirm but does not hide the subview, and close does nothing.
         */
        @Override
        public void confirm(Bitmap b) {
            try {
                if(b != null) {
                    if(simpleImgMode) {
                        bmp = b;
                        imgVw.setImageBitmap(bmp);
                        dataJo = null;
                    } else {
                        int pos = mViewPager.getCurrentItem();
                        String path = imgPathList.get(pos);
                        bmpMap.put(path, b);
                        bmpTxtMap.remove(path);
                        smallImgMap.put(path, MyBitmapUtil.getProcessSmallSquareBmp(b, hsvImgL, true));
                        refreshSmallImgBmp(path);
                        View v = posViewMap.get(pos);
                        ImageView imgVw = (ImageView) v.findViewById(R.id.view_pager_item_img);
                        imgVw.setImageBitmap(b);
                    }
                }
            } catch (Exception e) {
            }
        }
        @Override
        public void close(String content, String topic, boolean allowDownload, ShareImgDialog.ShareLocationInfo locationInfo, ShareImgDialog.ShareNearbyInfo nearbyInfo) {
        }
    };
    private class MyCropViewListener implements ImgProcessBtnListener {
        @Override
        public void close() {
            hideSubview();
        }
        @Override
        public void confirm(Bitmap b) {
            cropConfirm(b);
        }
        @Override
        public void close(String content, String topic, boolean allowDownload, ShareImgDialog.ShareLocationInfo locationInfo, ShareImgDialog.ShareNearbyInfo nearbyInfo) {
        }
    };
    
    private class MyMutiImgCropViewListener implements ImgProcessBtnListener {
        /**
         * The index is fixed when the listener is built, so the crop applies to that image even if
         * the pager moves.
         */
        int pos = 0;
        private MyMutiImgCropViewListener(int pos) {
            this.pos = pos;
        }
        @Override
        public void close() {
            hideSubview();
        }
        @Override
        public void confirm(Bitmap b) {
            cropConfirmMutiImg(b, pos);
        }
        @Override
        public void close(String content, String topic, boolean allowDownload, ShareImgDialog.ShareLocationInfo locationInfo, ShareImgDialog.ShareNearbyInfo nearbyInfo) {
        }
    };
    
    private ConcurrentHashMap<String, JSONObject> bmpTxtMap; //path和data的映射
    
    private class MyHttpStringCallback extends HttpStringCallback {
        String path;
        MyHttpStringCallback(String path) {
            this.path = path;
        }
        /**
         * Success requires error_msg to equal "success". The data goes to dataJo in simple mode,
         * or to bmpTxtMap under this path otherwise, and message 13 is sent. Any other result
         * sends message 8 with a text, and error code 69004 gets its own text.
         */
        @Override
        protected void onSuccess(String response) {
            try {
                super.onSuccess(response);
                JSONObject mJSONObject = new JSONObject(response);
                String status = mJSONObject.getString("error_msg");
                String errorCode = mJSONObject.getString("error_code");
                if("success".equals(status)) {
                    if(simpleImgMode) {
                        dataJo = mJSONObject.getJSONObject("data");
                    } else {
                        bmpTxtMap.put(path, mJSONObject.getJSONObject("data"));
                    }
                    Message msg = new Message();
                    msg.what = 13;
                    myHandler.sendMessage(msg);
                } else {
                    Message msg = new Message();
                    msg.what = 8;
                    if("69004".equals(errorCode)) {
                        msg.obj = "未能识别到文字信息";
                    } else {
                        msg.obj = "提取失败";
                    }
                    myHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                // A missing key or unparsable response also ends here, as message 8 with the
                // generic text.
                Message msg = new Message();
                msg.what = 8;
                msg.obj = "提取失败";
                myHandler.sendMessage(msg);
            } finally {
                // Message 6 is sent whatever the outcome, and onFailure sends only message 6.
                myHandler.sendEmptyMessage(6);
            }
        }
        
        @Override
        protected void onFailure(Throwable e) {
            try {
                myHandler.sendEmptyMessage(6);
            } catch (Exception e1) {
            }
        }
    };
    
    private class MyDismissListener implements DialogInterface.OnDismissListener {
        @Override
        public void onDismiss(DialogInterface dialog) {
            try {
                if(mDismissListener != null) {
                    mDismissListener.onDismiss();
                }
                for(Bitmap bmp : bmpMap.values()) {
                    bmp.recycle();
                }
                for(Bitmap bmp : smallImgMap.values()) {
                    bmp.recycle();
                }
                if(bmp != null) {
                    bmp.recycle();
                    bmp = null;
                }
                // Flag 23 with a discuss listener brings the soft keyboard back.
                if(flag == 23 && mDiscussImgListener != null) {
                    mDiscussImgListener.showMySoftInput();
                }
            } catch (Exception e) {
            }
        }
    }
    /**
     * The handler holds the dialog weakly, so queued messages do not keep it alive, and messages
     * arriving after it is collected are dropped.
     */
    private static class MyHandler extends Handler {
        private WeakReference<ProcessImgDialog> reference;
        MyHandler(ProcessImgDialog d) {
            reference = new WeakReference<ProcessImgDialog>(d);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ProcessImgDialog d = reference.get();
            if(d != null) {
                d.handleMy(msg);
            }
        }
    }
    
    /**
     * This loads a pager image on a background thread and holds the dialog weakly.
     */
    private static class ViewPagerImgRunnable implements Runnable {
        private ViewPagerImgHandler mHandler;
        private String path;
        private WeakReference<ProcessImgDialog> reference;
        ViewPagerImgRunnable(ViewPagerImgHandler mHandler, String path, ProcessImgDialog d) {
            this.mHandler = mHandler;
            this.path = path;
            reference = new WeakReference<ProcessImgDialog>(d);
        }
        @Override
        public void run() {
            reference.get().getViewPagerImg(mHandler, path);
        }
    }

    private class MyImgTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Masking lets a second finger's pointer-down match whatever its pointer index.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_POINTER_DOWN:   //第二个手指
                showZoomDialog();
                break;
            }
            // Returning false leaves the event to other handling, such as the click listener.
            return false;
        }
    }
    
    private class MyImgClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            showZoomDialog();
        }
    }
    
    private class MyAddImgListener implements AlbumDialog.AddImgListener {
        @Override
        public void addImgToProcess(ArrayList<String> preSelectedList, ArrayList<String> addImgList, HashMap<String, Long> pathIdMap) {
            try {
                ArrayList<String> deletedList = new ArrayList<String>();
                // Paths the album no longer has selected are collected first, then dropped from
                // the list, the thumbnail cache and the bitmap cache before the new paths are
                // appended.
                for(String path : imgPathList) {
                    if(!preSelectedList.contains(path)) {
                        deletedList.add(path);
                    }
                }
                for(String path : deletedList) {
                    imgPathList.remove(path);
                    smallImgMap.remove(path);
                    bmpMap.remove(path);
                }
                int oldImgSize = imgPathList.size();
                
                for(int i=0;i<addImgList.size();i++) {
                    String path = addImgList.get(i);
                    // The cached album thumbnail is tried first, and the system image is read only
                    // if that returns null. A path whose thumbnail cannot be read is still added
                    // to the list, just without a small image.
                    Bitmap b = HandleLocalBitmap.readImgFile(mActivity, ".albumImgSmall"+String.valueOf(pathIdMap.get(path)), hsvImgL);
                    if(b == null) {
                        b = HandleLocalBitmap.getSystemImg(mActivity, path, hsvImgL, true, true);
                    }
                    if(b != null) {
                        b = MyBitmapUtil.getProcessSmallSquareBmp(b, hsvImgL, true);
                        smallImgMap.put(path, b);
                    }
                    // A loader thread is started for every added path except index 0 when exactly
                    // one image was already present, and except indices 0 and 1 when the list was
                    // empty. With oldImgSize 0 and three added paths, only the third gets a
                    // thread.
                    if(!(oldImgSize==1&&i==0)&&!(oldImgSize==0&&(i==0||i==1))) {
                        new Thread(new ViewPagerImgRunnable(null, path, ProcessImgDialog.this)).start();
                    }
                    
                    imgPathList.add(path);
                    selectedPathIdMap.put(path, pathIdMap.get(path));
                }
                
                refreshAddImgBtn();
                myPagerAdapter.notifyDataSetChanged();
                // After any change the pager and the strip both go back to item 0.
                mViewPager.setCurrentItem(0, false);
                refreshHsvImg();
                setSelectedImgInHsv(0, true);
                
                if(mShareImgListener != null) {
                    mShareImgListener.changedImgList(imgPathList);
                }

            } catch (Exception e) {
                MyToastUtil.showToast(mActivity, e.getMessage(), screenWidth);
            }
        }
    }
    
    private class MyImgLongClickListener implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View v) {
            try {
                // A long press does nothing while a position-change animation runs, and dragging
                // needs at least two thumbnails in the strip.
                if(mChangeImgPosValueAnimator != null && mChangeImgPosValueAnimator.isRunning()) {
                } else if(hsvLyt.getChildCount() > 1){
                    movingImgBackSelectItem = false;
                    int[] location = new int[2];
                    deleteLyt.getLocationOnScreen(location);
                    // The bottom edge is taken in screen coordinates: a top at 1800 with
                    // deleteLytH 120 gives 1920.
                    deleteLytBottom = location[1] + deleteLytH;
                    
                    showDeleteImgLyt();
                    
                    // Strip scrolling stays off during the drag and is switched back on at the
                    // next ACTION_DOWN.
                    hsv.setScroll(false);
                    removeUselessItem();
                    seleced = true;
                    // The index is read after removeUselessItem, so it reflects the strip as it
                    // stands then.
                    selectedPos = hsvLyt.indexOfChild(v);
                    setSelectedImgInHsv(selectedPos, false);
                    selecedImgVw = (ImageView) v;
                    selecedImgVw.setAlpha(0);
                    int[] locaion = new int[2];
                    selecedImgVw.getLocationOnScreen(locaion);
                    selectedImgRawLeft = locaion[0];
                    selectedImgRawTop = locaion[1];
                    // The floating copy starts exactly over the pressed thumbnail, using the same
                    // screen position.
                    movingImgVwParams.leftMargin = locaion[0];
                    movingImgVwParams.topMargin = locaion[1];
                    movingImgVw.setLayoutParams(movingImgVwParams);
                    movingImgVw.setVisibility(View.VISIBLE);
                    movingImgVw.setImageDrawable(selecedImgVw.getDrawable());
                    selecedImgVw.setAlpha(0f);
                    
                    // Strip scrolling starts 50 ms later on the same handler.
                    myHandler.postDelayed(mScrollHsvRunnable, 50);
                }
            } catch (Exception e) {
            }
            // Returning true consumes the long press, so no click follows it.
            return true;
        }
    }
    
    private class MyBackListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                // Flag 3 asks for confirmation before leaving, and every other flag dismisses
                // directly.
                if(flag == 3) {
                    showDismissRemindDialog();
                } else {
                    mDialog.dismiss();
                }
            } catch (Exception e) {
            }
        }
    }
    
    private class MyHsvScrollViewListener implements MyHorizontalScrollView.HsvScrollViewListener {
        @Override
        public void onScrollChanged(MyHorizontalScrollView.ScrollType scrollType) {
            if(scrollType == MyHorizontalScrollView.ScrollType.FLING || scrollType == MyHorizontalScrollView.ScrollType.TOUCH_SCROLL) {
                
            } else if(scrollType == MyHorizontalScrollView.ScrollType.IDLE) {
                
            } 
        }
        @Override
        public void onTouchEvent(MotionEvent event) {
            try {
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    hsv.setScroll(true);
                    recPointerInfo(event);
                    break;
                case MotionEvent.ACTION_UP:
                    touchUp();
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    recPointerInfo(event);
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    recPointerInfo(event);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // A value of -9999999 in movedX or movedY means no pointer position has been
                    // recorded yet, so one is recorded before the move is handled.
                    if(movedX == -9999999 || movedY == -9999999) {
                        recPointerInfo(event);
                    }
                    handleMovingImg(event);
                    break;
                }
            } catch (Exception e) {
            }
        }
    };

    /**
     * Each added path's album id is recorded here.
     */
    private volatile ConcurrentHashMap<String, Long> selectedPathIdMap = new ConcurrentHashMap<String, Long>();
    
    /******************************改变图片的位置******************************/
    private class MyChangerImgPosAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        private ImageView newImgVw;
        private ImageView oldImgVw;
        private int maxValue;
        private ViewGroup.MarginLayoutParams newImgVwParams;
        private ViewGroup.MarginLayoutParams oldImgVwParams;
        MyChangerImgPosAnimatorUpdateListener(ImageView newImgVw, ImageView oldImgVw, int maxValue) {
            this.newImgVw = newImgVw;
            this.oldImgVw = oldImgVw;
            this.maxValue = maxValue;
            this.newImgVwParams = (ViewGroup.MarginLayoutParams) newImgVw.getLayoutParams();
            this.oldImgVwParams = (ViewGroup.MarginLayoutParams) oldImgVw.getLayoutParams();
        }
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            try {
                int num = (Integer) animation.getAnimatedValue();
                // Multiplying before dividing keeps integer precision: with hsvImgMW 10, hsvImgL
                // 100, maxValue 20 and num 5, the new view gets margins 2 and width 25, and the
                // old view gets width 75 and margins 8. Dividing first would give 0 until num
                // reaches maxValue. maxValue must not be 0.
                newImgVwParams.leftMargin = hsvImgMW * num/maxValue;
                newImgVwParams.rightMargin = hsvImgMW * num/maxValue;
                newImgVwParams.width = hsvImgL * num/maxValue;
                newImgVw.setLayoutParams(newImgVwParams);
                oldImgVwParams.width = hsvImgL - hsvImgL * num/maxValue;
                oldImgVwParams.leftMargin = hsvImgMW - hsvImgMW * num/maxValue;
                oldImgVwParams.rightMargin = hsvImgMW - hsvImgMW * num/maxValue;
                oldImgVw.setLayoutParams(oldImgVwParams);
                // On the last frame the old thumbnail is removed from hsvLyt, so the strip ends
                // with one child fewer.
                if(num == maxValue) {
                    hsvLyt.removeView(oldImgVw);
                }
            } catch (Exception e) {
            }
        }
    };
}
