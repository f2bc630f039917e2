package com.community.dialog;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.community.adapter.SysEmojiViewAdapter;
import com.community.appointment.MyPoiItem;
import com.community.other.FirstEnterHelper;
import com.selnerel.process.ImgProcessBtnListener;
import com.selnerel.process.LocationPoiAdapter;
import com.my.control.MyHorizontalScrollView;
import com.my.other.EmojiUtil;
import com.my.other.KeyboardStateObserver;
import com.my.other.MyToastUtil;
import com.my.other.SoftInputUtil;
import com.my.other.StringUtil;
import com.my.other.VibratorUtil;
import com.my.other.ViewAnimUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.R;
import java.lang.ref.WeakReference;

import org.json.JSONArray;

/**
 * 分享图片的对话框，执行分享动作
 */
public class ShareImgDialog {
    private CommunityActivity mActivity;
    private ImgProcessBtnListener mImgProcessBtnListener;
    private Dialog mDialog;

    private MyHorizontalScrollView hsv;
    private LinearLayout hsvLyt;
    private LinearLayout deleteLyt;

    // 编辑框
    private EditText editMyComment;

    private ImageView movingImgVw;

    private MyHandler mHandler;
    private int navigationBarH;
    private ValueAnimator mChangeImgPosValueAnimator;

    private int deleteLytTop;
    private volatile boolean seleced = false;
    private ImageView selecedImgVw;
    private int selectedPos = -1;
    private float movedX;
    private float movedY;
    private int screenWidth;
    private RelativeLayout titleLyt;
    private int titleLytH;
    private ImageButton editLocationBtn;

    private JSONArray mSentencesJSONArray;
    private String phoneNumString;
    private AboutAppDialog.MySubViewDialogDismissListener mDismissListener;

    private float selectedImgRawLeft;
    private float selectedImgRawTop;
    private ScrollHsvRunnable mScrollHsvRunnable;
    private ViewGroup.MarginLayoutParams movingImgVwParams;
    private ImageView ifShowInNearImg;

    private TextView dialogLocationTxt;
    private ImageView locationBtn;

    private int locationType;
    private String city;
    private String district;
    private String costumedAllAddressStr;
    private String customedDescStr;
    private String selectPoiIdInGaode;

    private AMapLocationClient mLocationClient;
    private AMapLocation location;
    private double latitude;
    private double longitude;
    private boolean ifShareToNearImgs;

    private boolean allowDownload = true;

    private boolean topicFixed;
    private String topicContent;

    /**
     * Handles a single location fix. It stores the fix and its coordinates, starts an asynchronous
     * reverse geocode for them, then stops the client. A null fix still stops the client, so each
     * request yields at most one callback.
     */
    private class MyLocationListener implements AMapLocationListener {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            try {
                if (aMapLocation != null) {
                    location = aMapLocation;
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                    // 根据经纬度逆地理编码
                    GeocodeSearch geocoderSearch = new GeocodeSearch(mActivity);
                    geocoderSearch.setOnGeocodeSearchListener(new MyOnGeocodeSearchListener());
                    LatLonPoint latLonPoint = new LatLonPoint(latitude, longitude);
                    // The query searches within a radius of 10 around the point, which is given in
                    // the map library's own coordinate system.
                    RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 10f, "autonavi");
                    geocoderSearch.getFromLocationAsyn(query);
                }
                // Stopping here makes every lookup one-shot. Another lookup needs a new
                // LocationRunnable, which is what tapping the nearby row does while no fix exists.
                if (mLocationClient != null) {
                    mLocationClient.stopLocation();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Applies a picked point of interest as a custom location (type 3), shows the edit button and
     * the full address, and closes the picker.
     */
    private class MyClickLocationPoiListener implements LocationPoiAdapter.ClickLocationPoiListener {
        Dialog dialog;

        MyClickLocationPoiListener(Dialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void click(MyPoiItem mPoiItem) {
            try {
                // Keeps only the text before the first full-width or ASCII opening parenthesis, so
                // "Park（North Gate）" or "Park(North Gate)" both become "Park".
                String descStr = mPoiItem.getTitle().split("（")[0].split("\\(")[0];
                // Names of 20 or more characters are refused with a toast, and the picker stays
                // open so another point can be chosen.
                if (descStr.length() < 20) {
                    selectPoiIdInGaode = mPoiItem.getPoiIdGaode();
                    locationType = 3;
                    customedDescStr = descStr;
                    // The displayed address is the city with its trailing word removed, a space,
                    // then the short name.
                    costumedAllAddressStr = StringUtil.removeCityTailWord(city) + " " + customedDescStr;
                    editLocationBtn.setVisibility(View.VISIBLE);
                    dialogLocationTxt.setText(costumedAllAddressStr);
                    locationBtn.setImageResource(R.drawable.share_location1);
                    dialog.dismiss();
                } else {
                    MyToastUtil.showToast(mActivity, "字数太多啦", screenWidth);
                }
            } catch (Exception e) {
            }
        }
    }

    private class MyKeyboardStateObserver implements KeyboardStateObserver.OnKeyboardVisibilityListener {
        @Override
        public void onKeyboardShow(int keyboardHeight) {
            hideEmojiDialog();
        }

        @Override
        public void onKeyboardHide(int keyboardHeight) {
        }
    }

    /**
     * Inserts a tapped emoji at the cursor, or replaces the selection with it. It appends when
     * there is no cursor or the cursor sits at the end. The emoji is then recorded as the latest
     * clicked one under phoneNumString.
     */
    private class MyEmojiListener implements SysEmojiViewAdapter.EmojiListener {
        @Override
        public void click(String emojiStr) {
            try {
                int start = editMyComment.getSelectionStart();
                int end = editMyComment.getSelectionEnd();
                Editable edit = editMyComment.getEditableText();//获取EditText的文字
                // A start equal to the length is the cursor at the end, where appending and
                // inserting give the same text.
                if (start < 0 || start >= edit.length()) {
                    edit.append(emojiStr);
                } else {
                    if (start == end) {
                        edit.insert(start, emojiStr);//光标所在位置插入文字
                    } else {
                        edit.replace(start, end, emojiStr);
                        editMyComment.setSelection(start + 1);
                    }
                }
                EmojiUtil.setLatestClickEmoji(mActivity, phoneNumString, emojiStr);
            } catch (Exception e) {
            }
        }
    }

    private class MyEditSentenceDialogListener implements EditSentenceDialog.EditSentenceDialogListener {
        @Override
        public void confirm(String sentenceStr) {
            try {
                editMyComment.setText(sentenceStr);
                editMyComment.setSelection(sentenceStr.length());
            } catch (Exception e) {
            }
        }
    }

    private class MyModifyEditTxtListener implements BigEditDialog.ModifyEditTxtListener {
        @Override
        public void modify(String content, int selection1, int selection2) {
            try {
                editMyComment.setText(content);
                editMyComment.setSelection(selection1, selection2);
            } catch (Exception e) {
            }
        }
    }

    private class MyOnEditorActionListener implements TextView.OnEditorActionListener {
        private EditText mEditText;
        private int maxEnterCount;

        MyOnEditorActionListener(EditText editText, int maxEnterCount) {
            this.mEditText = editText;
            this.maxEnterCount = maxEnterCount;
        }

        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
            String contentStr = mEditText.getText().toString();
            // IME actions such as Done arrive with a null event, so only real Enter key events are
            // counted. Enter is swallowed once the text already holds maxEnterCount line breaks,
            // which caps the number of lines. Returning false leaves every other action to the
            // default handling.
            if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && StringUtil.containEnterCount(contentStr) >= maxEnterCount) {
                return true;
            } else {
                return false;
            }
        }
    }

    private class MyClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                switch (v.getId()) {
                    case R.id.dialog_share_soft_input_btn:
                        toggleSoftInput(editMyComment);
                        hideEmojiDialog();
                        break;
                    case R.id.dialog_share_delete_word_btn:
                        deleteEdittingChar();
                        break;
                    case R.id.subview_share_topic_lyt:
                        // Once the topic is fixed, tapping its row does nothing.
                        if (topicFixed == false) {
                            showEditTopicDialog();
                        }
                        break;
                    case R.id.subview_share_comment_delete_btn:
                        try {
                            VibratorUtil mVibrator = new VibratorUtil(mActivity);
                            mVibrator.startVibrator();
                            editMyComment.setText("");
                        } catch (Exception e) {
                        }
                        break;
                    case R.id.subview_share_title_close:
                        mDialog.dismiss();
                        // The field is cleared after dismiss. The dismiss listener still runs,
                        // because it works from the other fields.
                        mDialog = null;
                        break;
                    case R.id.subview_share_title_confirm_lyt:
                        share2Community();
                        break;
                    case R.id.subview_share_comment_emoji_btn:
                        // 显示表情
                        VibratorUtil mVibratorUtil3 = new VibratorUtil(mActivity);
                        mVibratorUtil3.startVibrator();
                        showEmojiDialog();
                        break;
                    case R.id.subview_emoji_hide_btn:
                        hideEmojiDialog();
                        break;
                    case R.id.subview_share_comment_template_btn:
                        try {
                            hideEmojiDialog();
                            VibratorUtil mVibratorUtil4 = new VibratorUtil(mActivity);
                            mVibratorUtil4.startVibrator();
                            // On the first use only, the hint animation on the template button is
                            // cleared. The flag is saved so the hint does not return.
                            if (FirstEnterHelper.ifFirstEnter(mActivity, "optionalWords")) {
                                clearcommentTemplateAnim();
                                FirstEnterHelper.setNotFirstEnter(mActivity, "optionalWords");
                            }
                            EditSentenceDialog mEditSentenceDialog = new EditSentenceDialog(mActivity, screenWidth, titleLytH, R.style.subview_dialog,
                                    10, navigationBarH, phoneNumString);
                            mEditSentenceDialog.setSentencesJSONArray(mSentencesJSONArray);
                            mEditSentenceDialog.setEditSentenceDialogListener(new MyEditSentenceDialogListener());
                            mEditSentenceDialog.showEditDialog(0, editMyComment.getText().toString(), false);
                        } catch (Exception e) {
                        }
                        break;
                    case R.id.subview_share_big_edit:
                        try {
                            VibratorUtil mVibratorUtil2 = new VibratorUtil(mActivity);
                            mVibratorUtil2.startVibrator();
                            // If the keyboard is showing, it is hidden first and the large editor
                            // opens 138 ms later. This lets the keyboard hide take effect before
                            // the editor appears.
                            if (SoftInputUtil.isSoftShowing(mActivity)) {
                                hideSoftInput();
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        showBigEditDialog();
                                    }
                                }, 138);
                            } else {
                                showBigEditDialog();
                            }
                        } catch (Exception e) {
                        }
                        break;
                    case R.id.subview_share_if_show_in_near_lyt:
                        // && binds tighter than ||, so the check means "no fix yet, or a fix at
                        // exactly 0,0". In that case the tap fetches the location on a background
                        // thread instead of toggling. The nearby switch can only be flipped once a
                        // usable fix exists.
                        if (location == null || latitude == 0 && longitude == 0) {
                            new Thread(new LocationRunnable(ShareImgDialog.this)).start();
                        } else {
                            VibratorUtil mVibrator = new VibratorUtil(mActivity);
                            mVibrator.startVibrator();
                            if (ifShareToNearImgs) {
                                ifShareToNearImgs = false;
                                ifShowInNearImg.setImageResource(R.drawable.if_share_to_near_2);
                            } else {
                                ifShareToNearImgs = true;
                                ifShowInNearImg.setImageResource(R.drawable.if_share_to_near_1);
                            }
                        }
                        break;
                    case R.id.subview_share_location_lyt:
                        VibratorUtil mVibrator2 = new VibratorUtil(mActivity);
                        mVibrator2.startVibrator();
                        clickLocationBtn();
                        break;
                    case R.id.subview_share_location_edit_btn:
                        VibratorUtil mVibrator3 = new VibratorUtil(mActivity);
                        mVibrator3.startVibrator();
                        showEditLocationDialog(customedDescStr);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Touch handling for images in the strip. It always returns false, so the long-click listener
     * and the scroll view still receive the same events.
     */
    private class MyImgTouchListener implements View.OnTouchListener {
        private MyHorizontalScrollView hsv;

        private MyImgTouchListener(MyHorizontalScrollView hsv) {
            this.hsv = hsv;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            try {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        recPointerInfo(event); //每次触碰横向滚动条开始滑动前，都记录触点位置
                        hsv.setScroll(true);
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        recPointerInfo(event);
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        recPointerInfo(event);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (movedX == -9999999 || movedY == -9999999) {
                            recPointerInfo(event); //起点尚未记录时补记触点位置
                        }
                        handleMovingImg(event);
                        break;
                    case MotionEvent.ACTION_UP:
                        touchUp();
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
            }
            return false;
        }
    }

    /**
     * Repeats the image touch handling for events that land on the scroll view itself. Pointer
     * recording and drag moves therefore continue whichever of the two views receives the touch.
     */
    private class MyHsvScrollViewListener implements MyHorizontalScrollView.HsvScrollViewListener {
        private MyHorizontalScrollView hsv;

        private MyHsvScrollViewListener(MyHorizontalScrollView hsv) {
            this.hsv = hsv;
        }

        @Override
        public void onScrollChanged(MyHorizontalScrollView.ScrollType scrollType) {
            // Scroll state changes are received but lead to no action.
            if (scrollType == MyHorizontalScrollView.ScrollType.FLING || scrollType == MyHorizontalScrollView.ScrollType.TOUCH_SCROLL) {
            } else if (scrollType == MyHorizontalScrollView.ScrollType.IDLE) {
            }
        }

        @Override
        public void onTouchEvent(MotionEvent event) {
            try {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        hsv.setScroll(true);
                        recPointerInfo(event); //每次触碰横向滚动条开始滑动前，都记录触点位置
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        recPointerInfo(event);
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        recPointerInfo(event);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (movedX == -9999999 || movedY == -9999999) {
                            recPointerInfo(event); //起点尚未记录时补记触点位置
                        }
                        handleMovingImg(event);
                        break;
                    case MotionEvent.ACTION_UP:
                        touchUp();
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
            }
        }
    }

    // 长按图片开始拖动
    private class MyImgLongClickListener implements View.OnLongClickListener {
        private MyHorizontalScrollView hsv;

        MyImgLongClickListener(MyHorizontalScrollView hsv) {
            this.hsv = hsv;
        }

        /**
         * A drag starts only when no reorder animation is running and the strip holds more than
         * one child. The keyboard and emoji panel are closed first, and strip scrolling is locked
         * so the finger moves the image rather than the strip.
         */
        @Override
        public boolean onLongClick(View v) {
            try {
                if ((mChangeImgPosValueAnimator == null || !mChangeImgPosValueAnimator.isRunning()) && hsvLyt.getChildCount() > 1) {
                    hideSoftInput();
                    hideEmojiDialog();

                    hsv.setScroll(false);
                    showDeleteImgLyt();
                    int[] deleteLytoutLocation = new int[2];
                    deleteLyt.getLocationOnScreen(deleteLytoutLocation);
                    // The screen top of the delete area is taken after it is shown, and stored for
                    // use while the image is dragged.
                    deleteLytTop = deleteLytoutLocation[1];

                    movingImgVw.setAlpha(0.8f);
                    // Leftover items are removed before indexOfChild is called, so selectedPos
                    // indexes the children that remain rather than the old list.
                    removeUselessItem();
                    seleced = true;
                    selectedPos = hsvLyt.indexOfChild(v);
                    selecedImgVw = (ImageView) v;
                    ImageView selecedImgVw = (ImageView) v;
                    selecedImgVw.setAlpha(0.0f);
                    int[] location1 = new int[2];
                    selecedImgVw.getLocationOnScreen(location1);
                    selectedImgRawLeft = location1[0];
                    selectedImgRawTop = location1[1];

                    // The floating copy is placed by margins at the pressed image's screen
                    // position, so it covers the original when the drag begins. The original turns
                    // transparent, so only the copy is visible.
                    movingImgVwParams.leftMargin = location1[0];
                    movingImgVwParams.topMargin = location1[1];
                    movingImgVw.setLayoutParams(movingImgVwParams);
                    movingImgVw.setVisibility(View.VISIBLE);
                    movingImgVw.setImageDrawable(selecedImgVw.getDrawable());
                    selecedImgVw.setAlpha(0.0f);
                    // Strip auto-scrolling begins 50 ms after the drag starts.
                    mHandler.postDelayed(mScrollHsvRunnable, 50);
                }
            } catch (Exception e) {
            }
            // Returning true consumes the long press, so no click is delivered afterwards, even
            // when no drag was started.
            return true;
        }
    }

    /**
     * Runs on every dismiss, whatever closed the dialog. The comment is trimmed and stripped of
     * extra line breaks and spaces. It is handed over together with the topic, download flag,
     * location snapshot and nearby choice. The outer listener runs next, and finally the title
     * icon is hidden.
     */
    private class MyDismissListener implements DialogInterface.OnDismissListener {
        @Override
        public void onDismiss(DialogInterface dialog) {
            if (mImgProcessBtnListener != null) {
                ShareLocationInfo mShareLocationInfo = new ShareLocationInfo(locationType,
                        city, district, costumedAllAddressStr, customedDescStr, selectPoiIdInGaode);
                ShareNearbyInfo mShareNearbyInfo = new ShareNearbyInfo(ifShareToNearImgs, latitude, longitude);
                mImgProcessBtnListener.close(StringUtil.removeExtraEnterAndSpace(editMyComment.getText().toString().trim()),
                        topicContent, allowDownload, mShareLocationInfo, mShareNearbyInfo);
            }
            if (mDismissListener != null) {
                mDismissListener.onDismiss();
            }
            ViewAnimUtil.mainHideTitleIcon(titleLyt);
        }
    }

    /**
     * Location choice handed to the listener when the dialog closes. Each field is copied from the
     * dialog's state at that moment.
     */
    public class ShareLocationInfo {
        public int locationType = -1;
        public String city = "";
        public String district = "";
        public String costumedAllAddressStr = "";
        public String customedDescStr = "";
        public String selectPoiIdInGaode = "";

        public ShareLocationInfo(int locationType, String city, String district, String allAddressStr, String customedDescStr,
                                 String selectPoiIdInGaode) {
            this.locationType = locationType;
            this.city = city;
            this.district = district;
            this.costumedAllAddressStr = allAddressStr;
            this.customedDescStr = customedDescStr;
            this.selectPoiIdInGaode = selectPoiIdInGaode;
        }
    }

    /**
     * Nearby choice handed to the listener when the dialog closes, together with the coordinates
     * of the last fix.
     */
    public class ShareNearbyInfo {
        public boolean ifShareToNearImgs = true;
        public double latitude = 0D;
        public double longitude = 0D;

        public ShareNearbyInfo(boolean ifShareToNearImgs, double latitude, double longitude) {
            this.ifShareToNearImgs = ifShareToNearImgs;
            this.latitude = latitude;
            this.longitude = longitude;
        }
    }

    // 在线程中获取当前位置
    private static class LocationRunnable implements Runnable {
        private WeakReference<ShareImgDialog> reference;

        public LocationRunnable(ShareImgDialog shareImgDialog) {
            reference = new WeakReference<ShareImgDialog>(shareImgDialog);
        }

        @Override
        public void run() {
            reference.get().getLocation();
        }
    }

    /**
     * Holds the dialog weakly. Messages that arrive after the dialog has been collected are
     * dropped without effect.
     */
    private static class MyHandler extends Handler {
        private WeakReference<ShareImgDialog> reference;

        public MyHandler(ShareImgDialog shareImgDialog) {
            reference = new WeakReference<ShareImgDialog>(shareImgDialog);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ShareImgDialog mShareImgDialog = reference.get();
            if (mShareImgDialog != null) {
                mShareImgDialog.handleMy(msg);
            }
        }
    }

}
