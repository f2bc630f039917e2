package com.community.dialog;

import android.animation.AnimatorSet;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.community.adapter.SysEmojiViewAdapter;
import com.community.other.AuthCodeHelper;
import com.community.other.FirstEnterHelper;
import com.community.other.MyImageInfoHelper;
import com.pelnoren.subtitle.DrawSubtitle;
import com.my.control.MyHorizontalScrollView;
import com.my.control.PullRefreshLinearLayout;
import com.my.other.DeleteTxtBtnTouchListener;
import com.my.other.EmojiUtil;
import com.my.other.KeyboardStateObserver;
import com.my.other.MyBitmapUtil;
import com.my.other.MyOnScrollBufferAnimListener;
import com.my.other.MyToastUtil;
import com.my.other.PhoneSystemUtil;
import com.my.other.PressedButtonUtil;
import com.my.other.VideoUtil;
import com.my.other.ViewAnimUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.MyApplication;
import com.melvitro.memory.R;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Full-screen share dialog for one image or a scrollable row of several. It has a comment box,
 * emoji panel, topic, location, near-sharing and private options.
 */
public class ShareImgDialog {

	private int mySex = 0;
	private String phoneNumString,contentStr = "";
	//----顶部title----
	private int titleMarginTop;
	private int titleLytH;
	private RelativeLayout titleLyt;
	//----编辑框----
	private RelativeLayout editTxtLyt;
	//私密和位置编辑按钮
	private ImageButton privateImg;
	private ImageButton editLocationBtn;
	private TextView privateTxt;
	//编辑提示动画
	private AnimatorSet commentTemplateAnim;
	//系统表情包
	private LinearLayout bottomEmojiLyt;
	private PullRefreshLinearLayout emojiPullLyt;
	private ListView emojiListVw;
	private int emojiListvwH;
	//----中间图片----
	private MyHorizontalScrollView hsv;
	private LinearLayout hsvLyt;
	private ViewGroup.MarginLayoutParams movingImgVwParams;
	private ImageView movingImgVw;
	private int hsvW,hsvImgMargin,smallImgL;
	//----位置布局----
	private ImageView ifShowInNearImg;
	private boolean ifShareToNearImgs;
	private TextView dialogLocationTxt;
	//----删除布局----
	private int deleteLytH;
	private LinearLayout deleteLyt;
	private TextView deleteTxt;
	//----底部----
	private LinearLayout shareBtnsContainer;
	//----主题----
	private String topicContent,videoLocalPath = "";
	private int topicColor0,topicColor1,durationUs = 0;
	private TextView topicTxt;
	//----其他----
	private Dialog mDialog;
	private ImageView bigEditImg;
	private EditText editMyComment;
	private ImageView locationBtn;
	private CommunityActivity mActivity;
	private Bitmap myBitmap;
	private boolean simpleImgMode;
	private ConcurrentHashMap<String,Bitmap> bmpMap;
	private CopyOnWriteArrayList<String> imgPathList;
	private int screenWidth,navigationBarH;
	private double latitude,longitude;

	/**
	 * Keyboard show closes the emoji panel; keyboard hide needs no action.
	 */
	private class MyKeyboardStateObserver implements KeyboardStateObserver.OnKeyboardVisibilityListener {
		@Override
		public void onKeyboardShow(int keyboardSize){
			ShareImgDialog.this.hideEmojiDialog();
		}
		@Override
		public void onKeyboardHide(int keyboardSize) {

		}
	}

	public void showDialog(final Bitmap bitmap, final boolean random) {
		try {
			// The shared flag is set before any work, so a second call while this one is still
			// building is ignored. The task scheduled at the end runs on this flag 333 ms after
			// the dialog is shown.
			if(!MyApplication.isShowingDialog) {
				MyApplication.isShowingDialog = true;
				// The location thread starts first so it can run while the layout is built. The
				// near-sharing check below reads latitude and longitude as they are at that
				// moment.
				new Thread(new LocationRunnable(this)).start();
				if(simpleImgMode) {
					if((bitmap.getWidth()*bitmap.getHeight())>MyApplication.MAX_UPLOAD_IMG_SIZE){
						// Each side is scaled by the square root of the area ratio, so the pixel
						// count ends up at about MAX_UPLOAD_IMG_SIZE. If the image has four times
						// the allowed pixels, the scale is 0.5 on each side and the area drops to
						// a quarter.
						float scaleValue = (float) Math.sqrt((double)MyApplication.MAX_UPLOAD_IMG_SIZE/(double)(bitmap.getWidth()*bitmap.getHeight()));
						Matrix matrix = new Matrix();
						matrix.setScale(scaleValue,scaleValue);
						myBitmap = Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(),bitmap.getHeight(),matrix,true);
					}else{
						myBitmap = bitmap;
					}
				}else{
					// In multi-image mode the preview is the bitmap cached for the first path.
					// imgPathList must be non-empty here and its bitmaps must already be in
					// bmpMap.
					String path = imgPathList.get(0);
					myBitmap = bmpMap.get(path);
				}
				//----
				try{
					// Any failure, such as a missing or non-numeric stored value, leaves mySex at
					// 0.
					mySex = Integer.parseInt(MyImageInfoHelper.getMySexInfoFromLocal(mActivity, AuthCodeHelper.getLoginPhone(mActivity)));
				}catch(Exception e1){
					mySex = 0;
				}
				new Thread(new GetImageNameRunnable(this)).start();
				//标题
				final MyClickListener listener = new MyClickListener();
				final HideInputTouchListener touchListener = new HideInputTouchListener();
				// Title bar height is 16% of the screen width, for example 172 px on a 1080 px
				// screen.
				titleLytH = (int) (screenWidth * 0.16f);
				//初始化
				LayoutInflater mLayoutInflater = LayoutInflater.from(mActivity);
				View mView = mLayoutInflater.inflate(R.layout.subview_img_process_share, null, true);
				mView.setOnTouchListener(touchListener);
				titleLyt = (RelativeLayout) mView.findViewById(R.id.subview_share_title_bar_lyt);
				ViewGroup.MarginLayoutParams titleLytParams = (ViewGroup.MarginLayoutParams) titleLyt.getLayoutParams();
				titleLytParams.height = titleLytH;
				titleLyt.setLayoutParams(titleLytParams);
				//左侧的x键
				int closeBtnPL = (int)(screenWidth * 0.037f);
				int closeBtnPR = (int)(screenWidth * 0.05f);
				int titleH = (int)(screenWidth * 0.14f);
				ImageButton closeBtn = (ImageButton)titleLyt.findViewById(R.id.subview_share_title_close);
				ViewGroup.MarginLayoutParams closeBtnParams = (ViewGroup.MarginLayoutParams)closeBtn.getLayoutParams();
				closeBtnParams.width = titleH;
				closeBtn.setLayoutParams(closeBtnParams);
				closeBtn.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.community_back, mActivity));
				closeBtn.setPadding(closeBtnPL,0,closeBtnPR,0);
				closeBtn.setOnClickListener(listener);
				//右侧的分享
				LinearLayout shareLyt = (LinearLayout)titleLyt.findViewById(R.id.subview_share_title_confirm_lyt);
				ViewGroup.MarginLayoutParams shareLytParams = (ViewGroup.MarginLayoutParams)shareLyt.getLayoutParams();
				int shareLytR = (int)(screenWidth * 0.035f);
				shareLytParams.setMargins(0,0,shareLytR,0);
				shareLyt.setLayoutParams(shareLytParams);
				shareLyt.setOnClickListener(listener);
				//分享布局的图标
				int shareBtnML = (int)(screenWidth * 0.028f);
				int shareBtnL = (int)(screenWidth * 0.02f);
				ImageView shareBtn = (ImageView)shareLyt.findViewById(R.id.subview_share_title_confirm_flag);
				ViewGroup.MarginLayoutParams shareBtnParams = (ViewGroup.MarginLayoutParams)shareBtn.getLayoutParams();
				shareBtnParams.width = shareBtnL;
				shareBtnParams.height = shareBtnL;
				shareBtnParams.setMargins(shareBtnML,0,0,0);
				shareBtn.setLayoutParams(shareBtnParams);
				//分享布局的文字
				float shareBtnTxtSize;
				// appTxtSize 1 to 3 picks a growing size. Any other value gets the largest. On a
				// 1080 px screen, size 1 gives 34.56 px.
				if(MyApplication.appTxtSize == 1){
					shareBtnTxtSize = screenWidth * 0.032f;
				}else if(MyApplication.appTxtSize == 2){
					shareBtnTxtSize = screenWidth * 0.034f;
				}else if(MyApplication.appTxtSize == 3){
					shareBtnTxtSize = screenWidth * 0.036f;
				}else{
					shareBtnTxtSize = screenWidth * 0.038f;
				}
				int shareBtnTxtPH = (int)(screenWidth * 0.022f);
				int shareBtnTxtPL = (int)(screenWidth * 0.011f);
				int shareBtnTxtPR = (int)(screenWidth * 0.035f);
				TextView basicShareTxt = (TextView)shareLyt.findViewById(R.id.subview_share_title_confirm);
				basicShareTxt.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, shareBtnTxtSize);
				basicShareTxt.setPadding(shareBtnTxtPL, shareBtnTxtPH, shareBtnTxtPR, shareBtnTxtPH);
				basicShareTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				basicShareTxt.setAlpha(0.88f);
				//----
				int bigEditImgML = 0;
				int bigEditImgL = (int)(screenWidth * 0.08f);
				int bigEditImgP = (int)(screenWidth * 0.016f);
				//----
				int editMyCommentML = 0,editMyCommentMT = 0;
				int editMyCommentPT = (int)(screenWidth * 0.038f);
				int editMyCommentPB = (int)(screenWidth * 0.038f);
				int editMyCommentPL = (int)(screenWidth * 0.033f);
				int editMyCommentPR = (int)(screenWidth * 0.033f);
				//----
				int commentTemplateMT = 0;
				int commentTemplateML = (int)(screenWidth * 0.0f);
				int commentTemplateP = (int)(screenWidth * 0.013f);
				int commentTemplateL = (int)(screenWidth * 0.08f);
				//----
				int editImgML = (int)(screenWidth * 0.08f) - 6;
				int editTxtLytMT = (int)(screenWidth * 0.07f);
				//----
				int emojiBtnML = (int)(screenWidth * 0.02f);
				int emojiBtnMT = 0;
				int emojiBtnL = (int)(screenWidth * 0.088f);
				int emojiBtnP = (int)(screenWidth * 0.02f);
				//----
				int deleteBtnM = 0;
				int deleteBtnL = (int)(screenWidth * 0.066f);
				int deleteBtnP = (int)(screenWidth * 0.016f);
				//----
				editTxtLyt = (RelativeLayout)mView.findViewById(R.id.subview_share_edit_txt_lyt);
				ViewGroup.MarginLayoutParams editTxtLytParams = (ViewGroup.MarginLayoutParams)editTxtLyt.getLayoutParams();
				editTxtLytParams.setMargins(editImgML,editTxtLytMT,0,0);
				editTxtLyt.setLayoutParams(editTxtLytParams);
				//编辑框
				editMyComment = (EditText)editTxtLyt.findViewById(R.id.subview_share_edit_my_comment);
				ViewGroup.MarginLayoutParams editMyCommentParams = (ViewGroup.MarginLayoutParams)editMyComment.getLayoutParams();
				editMyCommentParams.width = (int)(screenWidth * 0.68f);
				editMyCommentParams.setMargins(editMyCommentML,editMyCommentMT,0,0);
				editMyComment.setLayoutParams(editMyCommentParams);
				editMyComment.setPadding(editMyCommentPL,editMyCommentPT,editMyCommentPR,editMyCommentPB);
				editMyComment.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX,shareBtnTxtSize);
				editMyComment.setOnEditorActionListener(new MyOnEditorActionListener(editMyComment,9));
				editMyComment.setLineSpacing(screenWidth * 0.015f,1);
				editMyComment.requestFocus();
				//编辑提示
				ImageView commentTemplate = (ImageView)editTxtLyt.findViewById(R.id.subview_share_comment_template_btn);
				ViewGroup.MarginLayoutParams  commentTemplateParams = (ViewGroup.MarginLayoutParams) commentTemplate.getLayoutParams();
				commentTemplateParams.width = commentTemplateL;
				commentTemplateParams.height = commentTemplateL;
				commentTemplateParams.setMargins(commentTemplateML,commentTemplateMT,0,0);
				commentTemplate.setLayoutParams(commentTemplateParams);
				commentTemplate.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.comment_template, mActivity));
				commentTemplate.setPadding(commentTemplateP,commentTemplateP,commentTemplateP,commentTemplateP);
				commentTemplate.setAlpha(0.8f);
				commentTemplate.setOnClickListener(listener);
				// On first entry the template button pulses between alpha 0.15 and 0.50. The
				// animator is kept in a field so it can be reached later.
				if(FirstEnterHelper.ifFirstEnter(mActivity, "optionalWords")) {
					this.commentTemplateAnim = ViewAnimUtil.startLightAndDark(commentTemplate, 0.15f, 0.50f);
				}
				//删除它
				ImageView deleteBtn = (ImageView)editTxtLyt.findViewById(R.id.subview_share_comment_delete_btn);
				ViewGroup.MarginLayoutParams deleteBtnParams = (ViewGroup.MarginLayoutParams) deleteBtn.getLayoutParams();
				deleteBtnParams.width = deleteBtnL;
				deleteBtnParams.height = deleteBtnL;
				deleteBtnParams.setMargins(deleteBtnM, 0, 0, 0);
				deleteBtn.setLayoutParams(deleteBtnParams);
				deleteBtn.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.edit_delete, mActivity));
				deleteBtn.setPadding(deleteBtnP, deleteBtnP, deleteBtnP, deleteBtnP);
				deleteBtn.setOnClickListener(listener);
				//加表情
				RelativeLayout emojiLyt = (RelativeLayout)editTxtLyt.findViewById(R.id.subview_share_comment_emoji_lyt);
				ImageView emojiBtn = (ImageView)emojiLyt.findViewById(R.id.subview_share_comment_emoji_btn);
				ViewGroup.MarginLayoutParams emojiBtnParams = (ViewGroup.MarginLayoutParams) emojiBtn.getLayoutParams();
				emojiBtnParams.width = emojiBtnL;
				emojiBtnParams.height = emojiBtnL;
				emojiBtnParams.setMargins(emojiBtnML, emojiBtnMT, 0, 0);
				emojiBtn.setLayoutParams(emojiBtnParams);
				emojiBtn.setPadding(emojiBtnP, emojiBtnP, emojiBtnP, emojiBtnP);
				emojiBtn.setOnClickListener(listener);
				//编辑大图按钮
				bigEditImg = (ImageView)emojiLyt.findViewById(R.id.subview_share_big_edit);
				ViewGroup.MarginLayoutParams  bigEditImgParams = (ViewGroup.MarginLayoutParams) bigEditImg.getLayoutParams();
				bigEditImgParams.width = bigEditImgL;
				bigEditImgParams.height = bigEditImgL;
				bigEditImgParams.setMargins(bigEditImgML, 0, 0, 0);
				bigEditImg.setLayoutParams(bigEditImgParams);
				bigEditImg.setPadding(bigEditImgP, bigEditImgP, bigEditImgP, bigEditImgP);
				bigEditImg.setOnClickListener(listener);

				//编辑框的监听闪动处理
				editMyComment.addTextChangedListener(new EditShareContentChangedListener());
				try {
					// Earlier text is restored only if it has at most 5 lines; longer text is
					// cleared. split drops trailing empty strings, so trailing newlines do not
					// count toward the 5. Random sentences are fetched only when there is no
					// earlier text.
					if(!contentStr.isEmpty()) {
						if(contentStr.split("\n").length <= 5){
							editMyComment.setText(contentStr);
							editMyComment.setSelection(contentStr.length());
						}else{
							editMyComment.setText("");
						}
					}else if(random){
						new Thread(new GetSentencesRunnable(this)).start();
					}
				} catch (Exception e) {
				}
				//单张图片，如果有视频显示时长
				final ImageView imageView = (ImageView) mView.findViewById(R.id.subview_share_my_img);
				if (imgPathList.size() == 1 || simpleImgMode) {
					imageView.setTag("singleImgPath");
					imageView.setVisibility(View.VISIBLE);
					//-----
					Bitmap scaleBitmap;
					if (myBitmap.getWidth() <= myBitmap.getHeight()) {
						scaleBitmap = MyBitmapUtil.scaleBitmap(myBitmap, (int) (screenWidth * 0.5f));
					} else {
						scaleBitmap = MyBitmapUtil.scaleBitmap(myBitmap, (int) (screenWidth * 0.5f));
					}
					//----
					int editImgMT = (int) (screenWidth * 0.06f);
					ViewGroup.MarginLayoutParams imageViewParams = (ViewGroup.MarginLayoutParams) imageView.getLayoutParams();
					imageViewParams.width = scaleBitmap.getWidth();
					imageViewParams.height = scaleBitmap.getHeight();
					imageViewParams.setMargins(editImgML, editImgMT, 0, 0);
					imageView.setLayoutParams(imageViewParams);
					imageView.setImageBitmap(DrawSubtitle.getRoundedRectangleWithEdge(scaleBitmap, true, screenWidth));
					// The click listener gets the original bitmap, not the rounded, scaled copy
					// shown in the view.
					imageView.setOnClickListener(new ImgClickListener(imageView, myBitmap, true));
					imageView.setOnTouchListener(touchListener);
					//----
					if (!videoLocalPath.isEmpty() && (durationUs > 0)) {
						int durationPW = (int) (screenWidth * 0.02f);
						int durationPH = (int) (screenWidth * 0.01f);
						int durationMR = (int) (screenWidth * 0.02f);
						int durationMB = (int) (screenWidth * 0.02f);
						TextView durationTxt = (TextView) mView.findViewById(R.id.subview_share_video_duration);
						durationTxt.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.028f);
						durationTxt.setVisibility(View.VISIBLE);
						durationTxt.setPadding(durationPW, durationPH, durationPW, durationPH);
						ViewGroup.MarginLayoutParams durationParams = (ViewGroup.MarginLayoutParams) durationTxt.getLayoutParams();
						durationParams.setMargins(0, 0, durationMR, durationMB);
						durationTxt.setLayoutParams(durationParams);
						durationTxt.setText(VideoUtil.getVideoDurationUs(durationUs));
						durationTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
					}
				}
				//删除布局
				deleteLytH = (int)(screenWidth * 0.38f);
				deleteLyt = (LinearLayout) mView.findViewById(R.id.subview_share_delete_lyt);
				ViewGroup.MarginLayoutParams deleteLytParams = (ViewGroup.MarginLayoutParams) deleteLyt.getLayoutParams();
				deleteLytParams.height = deleteLytH;
				deleteLyt.setLayoutParams(deleteLytParams);
				int deleteVwL = (int)(screenWidth * 0.05f);
				int deleteVwMT = (int)(screenWidth * 0.113f);
				int deleteVwMB = (int)(screenWidth * 0.022f);
				View deleteVw = (View) deleteLyt.findViewById(R.id.subview_share_delete_img);
				ViewGroup.MarginLayoutParams deleteVwParams = (ViewGroup.MarginLayoutParams)deleteVw.getLayoutParams();
				deleteVwParams.topMargin = deleteVwMT;
				deleteVwParams.bottomMargin = deleteVwMB;
				deleteVwParams.width = deleteVwL;
				deleteVwParams.height = deleteVwL;
				deleteVw.setLayoutParams(deleteVwParams);
				//文字
				float deleteTxtTxtSize;
				// The same four-step text size scale as the share button, each step 0.001 of the
				// width smaller.
				if(MyApplication.appTxtSize == 1){
					deleteTxtTxtSize = screenWidth * 0.031f;
				}else if(MyApplication.appTxtSize == 2){
					deleteTxtTxtSize = screenWidth * 0.033f;
				}else if(MyApplication.appTxtSize == 3){
					deleteTxtTxtSize = screenWidth * 0.035f;
				}else{
					deleteTxtTxtSize = screenWidth * 0.037f;
				}
				deleteTxt = (TextView)deleteLyt.findViewById(R.id.subview_share_delete_txt);
				deleteTxt.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, deleteTxtTxtSize);
				deleteTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				//主题
				int topicLytH = (int) (screenWidth * 0.1f);
				int topicLytMT = (int) (screenWidth * 0.066f);
				int topicLytMB = (int) (screenWidth * 0.02f);
				int topicLytML = editImgML;
				LinearLayout topicLyt = (LinearLayout) mView.findViewById(R.id.subview_share_topic_lyt);
				topicLyt.setOnClickListener(listener);
				ViewGroup.MarginLayoutParams topicLytParams = (ViewGroup.MarginLayoutParams) topicLyt.getLayoutParams();
				topicLytParams.height = topicLytH;
				topicLytParams.leftMargin = topicLytML;
				topicLytParams.topMargin = topicLytMT;
				topicLytParams.bottomMargin = topicLytMB;
				topicLyt.setLayoutParams(topicLytParams);
				View topicIcon = (View) topicLyt.findViewById(R.id.subview_share_topic_icon);
				int topicIconL = (int) (screenWidth * 0.025f);
				int topicIconML = (int) (screenWidth * 0.033f);
				int topicIconMR = (int) (screenWidth * 0.007f);
				ViewGroup.MarginLayoutParams topicIconParams = (ViewGroup.MarginLayoutParams) topicIcon.getLayoutParams();
				topicIconParams.width = topicIconL;
				topicIconParams.height = topicIconL;
				topicIconParams.leftMargin = topicIconML;
				topicIconParams.rightMargin = topicIconMR;
				topicIcon.setLayoutParams(topicIconParams);
				float topicTxtTxtSize;
				int topicTxtPR = (int) (screenWidth * 0.038f);
				// Topic text size. It is reused below for the location, near and private rows so
				// those rows match.
				if (MyApplication.appTxtSize == 1) {
					topicTxtTxtSize = screenWidth * 0.029f;
				} else if (MyApplication.appTxtSize == 2) {
					topicTxtTxtSize = screenWidth * 0.031f;
				} else if (MyApplication.appTxtSize == 3) {
					topicTxtTxtSize = screenWidth * 0.033f;
				} else {
					topicTxtTxtSize = screenWidth * 0.035f;
				}
				topicTxt = (TextView) topicLyt.findViewById(R.id.subview_share_topic_txt);
				topicTxt.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, topicTxtTxtSize);
				topicTxt.setPadding(0, 0, topicTxtPR, 0);
				// An empty topic shows the "add topic" prompt in topicColor0. A set topic shows in
				// topicColor1. topicContent must not be null here.
				if (!topicContent.isEmpty()) {
					topicTxt.setText(topicContent);
					topicTxt.setTextColor(topicColor1);
				} else {
					topicTxt.setText(mActivity.getString(R.string.click_and_add_topic));
					topicTxt.setTextColor(topicColor0);
				}
				//装在移动图片的布局
				if (imgPathList.size() != 1) {
					if (imgPathList.size() == 2) {
						smallImgL = (int) (screenWidth * 0.33f);
					} else if (imgPathList.size() == 3) {
						smallImgL = (int) (screenWidth * 0.25f);
					} else {
						smallImgL = (int) (screenWidth * 0.25f);
					}
				}
				movingImgVw = (ImageView) mView.findViewById(R.id.subview_share_moving_img);
				if (imgPathList.size() > 1) {
					movingImgVwParams = (ViewGroup.MarginLayoutParams) movingImgVw.getLayoutParams();
					movingImgVwParams.width = smallImgL;
					movingImgVwParams.height = smallImgL;
					// Negative bottom and right margins equal to its own size push the moving
					// thumbnail fully past the edge of its parent until it is repositioned.
					movingImgVwParams.bottomMargin = -smallImgL;
					movingImgVwParams.rightMargin = -smallImgL;
					movingImgVw.setLayoutParams(movingImgVwParams);
					movingImgVw.setAlpha(0.8f);
				}
				//滚动图片展示的
				int i;
				hsvW = (int) (screenWidth * 0.88f);
				hsv = (MyHorizontalScrollView) mView.findViewById(R.id.subview_share_my_img_hsv);
				if (imgPathList.size() > 1) {
					int hsvMT = (int) (screenWidth * 0.09f);
					ViewGroup.MarginLayoutParams hsvParams = (ViewGroup.MarginLayoutParams) hsv.getLayoutParams();
					hsvParams.topMargin = hsvMT;
					hsvParams.height = smallImgL;
					hsvParams.width = hsvW;
					hsv.setLayoutParams(hsvParams);
					hsv.setVisibility(View.VISIBLE);
					hsvLyt = (LinearLayout) hsv.findViewById(R.id.subview_share_my_img_hsv_lyt);
					//布局
					ViewGroup.MarginLayoutParams hsvLytParams = (ViewGroup.MarginLayoutParams) hsvLyt.getLayoutParams();
					// The inner row is given the visible width. The real content length is tracked
					// separately in hsvLength for the pull animation.
					hsvLytParams.width = hsvW;
					hsvLyt.setLayoutParams(hsvLytParams);
					//装载图片
					int hsvLength = 0;
					for (i = 0; i < imgPathList.size(); i++) {
						String path = imgPathList.get(i);
						Bitmap bmp = bmpMap.get(path);
						//装载到布局上
						ImageView mImageView = new ImageView(mActivity);
						mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
						mImageView.setTag(path);
						//参数
						LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(smallImgL, smallImgL);
						imgParams.leftMargin = hsvImgMargin;
						imgParams.rightMargin = hsvImgMargin;
						imgParams.gravity = Gravity.CENTER_VERTICAL;
						mImageView.setLayoutParams(imgParams);
						mImageView.setImageBitmap(MyBitmapUtil.getMySquareBmpWithEdge(bmp, smallImgL, true, screenWidth * 0.006f));
						hsvLyt.addView(mImageView);
						//长度
						hsvLength = hsvLength + smallImgL + hsvImgMargin * 2;
						//添加长按事件
						mImageView.setOnLongClickListener(new MyImgLongClickListener(hsv));
						mImageView.setOnTouchListener(new MyImgTouchListener(hsv));
						mImageView.setOnClickListener(new ImgClickListener(mImageView, bmp, false));
					}
					// The pull animation gets the full content length and the visible width. It is
					// set up only when there are more than three thumbnails.
					if (imgPathList.size() > 3) {
						hsv.setPullAnim(hsvLyt, hsvLength, hsvW);
					}
					hsv.setHsvScrollViewListener(new MyHsvScrollViewListener(hsv));
				}
				//----
				int locationLytMT = (int) (screenWidth * 0.07f);
				int locationLytML = editImgML;
				int locationLytMB = (int) (screenWidth * 0.0f);
				LinearLayout locationLyt = (LinearLayout) mView.findViewById(R.id.subview_share_location_lyt);
				ViewGroup.MarginLayoutParams locationLytParams = (ViewGroup.MarginLayoutParams) locationLyt.getLayoutParams();
				locationLytParams.setMargins(locationLytML, locationLytMT, 0, locationLytMB);
				locationLyt.setLayoutParams(locationLytParams);
				//位置内层布局
				LinearLayout locationInnerLyt = (LinearLayout) mView.findViewById(R.id.subview_share_location_inner_lyt);
				ViewGroup.MarginLayoutParams locationInnerLytParams = (ViewGroup.MarginLayoutParams) locationInnerLyt.getLayoutParams();
				locationInnerLytParams.height = topicLytH;
				locationInnerLyt.setLayoutParams(locationInnerLytParams);
				//地址
				int locationLytPad = (int) (screenWidth * 0.02f);
				int locationImgL = (int) (screenWidth * 0.085f);
				int locationImgML = (int) (screenWidth * 0.01f);
				int locationImgMR = (int) (screenWidth * 0.005f);
				int locationImgP = (int) (screenWidth * 0.022f);
				locationBtn = (ImageView) locationLyt.findViewById(R.id.subview_share_location_btn);
				ViewGroup.MarginLayoutParams locationBtnParams = (ViewGroup.MarginLayoutParams) locationBtn.getLayoutParams();
				locationBtnParams.height = locationImgL;
				// The width is the side length minus the padding, and padding is left off the
				// right edge, so the icon sits close to the text. On 1080 px: 91 − 23 = 68 px.
				locationBtnParams.width = locationImgL - locationImgP;
				locationBtnParams.setMargins(locationImgML, 0, locationImgMR, 0);
				locationBtn.setLayoutParams(locationBtnParams);
				locationBtn.setPadding(locationImgP, locationImgP, 0, locationImgP);
				int dialogLocationTxtPH = (int) (screenWidth * 0.025f);
				int dialogLocationTxtPR = (int) (screenWidth * 0.038);
				int dialogLocationTxtPL = (int) (screenWidth * 0.010f);
				int dialogLocationTxtMaxW = (int) (screenWidth * 0.75f);
				dialogLocationTxt = (TextView) locationLyt.findViewById(R.id.subview_share_location_txt);
				dialogLocationTxt.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, topicTxtTxtSize);
				dialogLocationTxt.setPadding(dialogLocationTxtPL, dialogLocationTxtPH, dialogLocationTxtPR, dialogLocationTxtPH);
				dialogLocationTxt.setMaxWidth(dialogLocationTxtMaxW);
				locationLyt.setOnClickListener(listener);
				//编辑按钮
				int editLocationBtnL = (int) (screenWidth * 0.065f);
				int editLocationBtnP = (int) (screenWidth * 0.016);
				editLocationBtn = (ImageButton) locationLyt.findViewById(R.id.subview_share_location_edit_btn);
				ViewGroup.MarginLayoutParams editLocationBtnParams = (ViewGroup.MarginLayoutParams) editLocationBtn.getLayoutParams();
				editLocationBtnParams.height = editLocationBtnL;
				editLocationBtnParams.width = editLocationBtnL;
				editLocationBtnParams.rightMargin = (int) (screenWidth * 0.015);
				editLocationBtnParams.leftMargin = (int) (screenWidth * 0.0);
				editLocationBtn.setLayoutParams(editLocationBtnParams);
				editLocationBtn.setPadding(editLocationBtnP, editLocationBtnP, editLocationBtnP, editLocationBtnP);
				editLocationBtn.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.community_edit, mActivity));
				editLocationBtn.setOnClickListener(listener);
				this.showLocation();
				//是否在附近显示
				int ifShowInNearLytML = editImgML;
				int ifShowInNearLytMT = (int) (screenWidth * 0.07f);
				int ifShowInNearLytMB = (int) (screenWidth * 0.0f);
				LinearLayout ifShowInNearLyt = (LinearLayout) mView.findViewById(R.id.subview_share_if_show_in_near_lyt);
				ViewGroup.MarginLayoutParams ifShowInNearLytParams = (ViewGroup.MarginLayoutParams) ifShowInNearLyt.getLayoutParams();
				ifShowInNearLytParams.height = topicLytH;
				ifShowInNearLytParams.setMargins(ifShowInNearLytML, ifShowInNearLytMT, 0, ifShowInNearLytMB);
				ifShowInNearLyt.setLayoutParams(ifShowInNearLytParams);
				//左侧的图标
				ifShowInNearImg = (ImageView) ifShowInNearLyt.findViewById(R.id.subview_share_if_show_in_near_img);
				TextView ifShowInNearTxt = (TextView) ifShowInNearLyt.findViewById(R.id.subview_share_if_show_in_near_txt);
				int ifShowInNearImgL = (int) (screenWidth * 0.085f);
				int ifShowInNearImgP = (int) (screenWidth * 0.022f);
				int ifShowInNearTxtPH = (int) (screenWidth * 0.025f);
				int ifShowInNearTxtPL = (int) (screenWidth * 0.01f);
				int ifShowInNearTxtPR = (int) (screenWidth * 0.038);
				int ifShowInNearImgML = locationImgML;
				int ifShowInNearImgMR = locationImgMR;
				int ifShowInNearImgMB = (int) (screenWidth * 0.0f);
				ViewGroup.MarginLayoutParams ifShowInNearImgParams = (ViewGroup.MarginLayoutParams) ifShowInNearImg.getLayoutParams();
				ifShowInNearImgParams.height = ifShowInNearImgL;
				// Same width-minus-padding sizing as the location icon, so both row icons line up.
				ifShowInNearImgParams.width = ifShowInNearImgL - ifShowInNearImgP;
				ifShowInNearImgParams.setMargins(ifShowInNearImgML, 0, ifShowInNearImgMR, 0);
				ifShowInNearImg.setLayoutParams(ifShowInNearImgParams);
				ifShowInNearImg.setPadding(ifShowInNearImgP, ifShowInNearImgP, 0, ifShowInNearImgP);
				ifShowInNearTxt.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, topicTxtTxtSize);
				ifShowInNearTxt.setPadding(ifShowInNearTxtPL, ifShowInNearTxtPH, ifShowInNearTxtPR, ifShowInNearTxtPH);
				ifShowInNearLyt.setOnClickListener(listener);
				// Latitude and longitude both exactly 0 count as "no location". In that case
				// near-sharing is forced off and the off icon is shown, whatever the earlier
				// choice was.
				if ((latitude == 0) && (longitude == 0)) {
					ifShareToNearImgs = false;
					ifShowInNearImg.setImageResource(R.drawable.if_share_to_near_2);
				} else {
					if (ifShareToNearImgs) {
						ifShowInNearImg.setImageResource(R.drawable.if_share_to_near_1);
					} else {
						ifShowInNearImg.setImageResource(R.drawable.if_share_to_near_2);
					}
				}
				//私密分享
				int privateLytMB = (int) (screenWidth * 0.18f);
				LinearLayout privateLyt = (LinearLayout) mView.findViewById(R.id.subview_share_private_lyt);
				privateLyt.setOnClickListener(new PrivateListener());
				ViewGroup.MarginLayoutParams burnLytParams = (ViewGroup.MarginLayoutParams) privateLyt.getLayoutParams();
				burnLytParams.bottomMargin = privateLytMB;
				privateLyt.setLayoutParams(burnLytParams);
				privateImg = (ImageButton) privateLyt.findViewById(R.id.subview_share_private_icon);
				int burnImgL = (int) (screenWidth * 0.033f);
				int burnImgMH = (int) (screenWidth * 0.045f);
				int burnImgML = (int) (screenWidth * 0.038f);
				int burnImgMR = (int) (screenWidth * 0.01f);
				ViewGroup.MarginLayoutParams burnImgParams = (ViewGroup.MarginLayoutParams) privateImg.getLayoutParams();
				burnImgParams.height = burnImgL;
				burnImgParams.width = burnImgL;
				burnImgParams.setMargins(burnImgML, burnImgMH, burnImgMR, burnImgMH);
				privateImg.setLayoutParams(burnImgParams);
				privateTxt = (TextView) privateLyt.findViewById(R.id.subview_share_private_txt);
				int privateTxtPR = (int) (screenWidth * 0.05f);
				privateTxt.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, topicTxtTxtSize);
				privateTxt.setPadding(0, 0, privateTxtPR, 0);
				this.refreshAllowDownload();
				//底部布局
				int bottomLytMB = (int) (screenWidth * 0.19f);
				RelativeLayout bottomLyt = (RelativeLayout) mView.findViewById(R.id.subview_share_bottom_lyt);
				ViewGroup.MarginLayoutParams bottomLytParams = (ViewGroup.MarginLayoutParams) bottomLyt.getLayoutParams();
				bottomLytParams.height = bottomLytMB;
				bottomLyt.setLayoutParams(bottomLytParams);
				//底部的分享布局
				shareBtnsContainer = (LinearLayout) mView.findViewById(R.id.subview_share_btns_container);
				//表情包
				int emojiLytMT = (int) (screenWidth * 0.03f);
				bottomEmojiLyt = (LinearLayout) mView.findViewById(R.id.subview_emoji_bottom_lyt);
				bottomEmojiLyt.setClickable(true);
				ViewGroup.MarginLayoutParams bottomEmojiLytParams = (ViewGroup.MarginLayoutParams) bottomEmojiLyt.getLayoutParams();
				bottomEmojiLytParams.topMargin = emojiLytMT;
				bottomEmojiLyt.setLayoutParams(bottomEmojiLytParams);
				//顶部按钮
				int hideImgPW = (int) (screenWidth * 0.03f);
				int hideImgPH = (int) (screenWidth * 0.025f);
				int emojiTopLytMT = (int) (screenWidth * 0.08f);
				int emojiTopLytMB = (int) (screenWidth * 0.08f);
				RelativeLayout emojkiTopLyt = (RelativeLayout) bottomEmojiLyt.findViewById(R.id.subview_emoji_top_lyt);
				ViewGroup.MarginLayoutParams emojkiTopLytParams = (ViewGroup.MarginLayoutParams) emojkiTopLyt.getLayoutParams();
				emojkiTopLytParams.topMargin = emojiTopLytMT;
				emojkiTopLytParams.bottomMargin = emojiTopLytMB;
				emojkiTopLyt.setLayoutParams(emojkiTopLytParams);
				ImageView hideImg = (ImageView) emojkiTopLyt.findViewById(R.id.subview_emoji_hide_btn);
				int hideImgH = (int) (screenWidth * 0.07f);
				int hideImgW = (int) (screenWidth * 0.12f);
				ViewGroup.MarginLayoutParams hideImgParams = (ViewGroup.MarginLayoutParams) hideImg.getLayoutParams();
				hideImgParams.height = hideImgH;
				hideImgParams.width = hideImgW;
				hideImg.setLayoutParams(hideImgParams);
				hideImg.setPadding(hideImgPW, hideImgPH, hideImgPW, hideImgPH);
				hideImg.setOnClickListener(listener);
				//输入法和删除文字
				int topBtnL = (int) (screenWidth * 0.1f);
				int topBtnM = (int) (screenWidth * 0.06f);
				int topBtnP = (int) (screenWidth * 0.02f);
				ImageButton softInputBtn = (ImageButton) emojkiTopLyt.findViewById(R.id.dialog_share_soft_input_btn);
				ImageButton deleteEmojiBtn = (ImageButton) emojkiTopLyt.findViewById(R.id.dialog_share_delete_word_btn);
				softInputBtn.setOnClickListener(listener);
				deleteEmojiBtn.setClickable(true);
				deleteEmojiBtn.setOnTouchListener(new DeleteTxtBtnTouchListener(editMyComment, mActivity));
				//参数
				ViewGroup.MarginLayoutParams deleteEmojiBtnParams = (ViewGroup.MarginLayoutParams) deleteEmojiBtn.getLayoutParams();
				deleteEmojiBtnParams.width = topBtnL;
				deleteEmojiBtnParams.height = topBtnL;
				deleteEmojiBtnParams.rightMargin = topBtnM;
				deleteEmojiBtn.setLayoutParams(deleteEmojiBtnParams);
				ViewGroup.MarginLayoutParams softInputBtnParams = (ViewGroup.MarginLayoutParams) softInputBtn.getLayoutParams();
				softInputBtnParams.width = topBtnL;
				softInputBtnParams.height = topBtnL;
				softInputBtnParams.leftMargin = topBtnM;
				softInputBtn.setLayoutParams(softInputBtnParams);
				//软键盘图片
				softInputBtn.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.soft_input, mActivity));
				deleteEmojiBtn.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.delete_emoji, mActivity));
				softInputBtn.setPadding(topBtnP, topBtnP, topBtnP, topBtnP);
				deleteEmojiBtn.setPadding(topBtnP, topBtnP, topBtnP, topBtnP);
				//透明度
				softInputBtn.setAlpha(0.62f);
				deleteEmojiBtn.setAlpha(0.5f);
				//listview----
				emojiPullLyt = (PullRefreshLinearLayout) bottomEmojiLyt.findViewById(R.id.dialog_share_emoji_pull_lyt);
				// On devices that need it, the emoji panel is lifted by the activity's navigation
				// bar height.
				if (PhoneSystemUtil.needFillBottomLyt(mActivity, screenWidth)) {
					ViewGroup.MarginLayoutParams mainLytParams = (ViewGroup.MarginLayoutParams) emojiPullLyt.getLayoutParams();
					mainLytParams.bottomMargin = mActivity.navigationBarH;
					emojiPullLyt.setLayoutParams(mainLytParams);
				}
				emojiPullLyt.setHeadMode(2, screenWidth);
				//listview
				emojiListVw = (ListView) emojiPullLyt.findViewById(R.id.dialog_share_chat_emoji_listview);
				// Posted so the height is read after layout. If it is still 0, the head mode set
				// above stays and the list height is left untouched.
				emojiPullLyt.post(new Runnable() {
					@Override
					public void run() {
						int emojiPullLytH = emojiPullLyt.getHeight();
						if (emojiPullLytH > 0) {
							emojiListvwH = emojiPullLytH;
							emojiPullLyt.setHeadMode(5, screenWidth, emojiPullLytH);
							//修改高度
							ViewGroup.MarginLayoutParams emojiListVwParams = (ViewGroup.MarginLayoutParams) emojiListVw.getLayoutParams();
							emojiListVwParams.height = emojiPullLytH;
							emojiListVw.setLayoutParams(emojiListVwParams);
						}
					}
				});
				ArrayList<EmojiUtil.EmojiLineInfo> mEmojiData = EmojiUtil.getEmojiLineInfo(mActivity,phoneNumString);
				SysEmojiViewAdapter myEmojiViewAdapter = new SysEmojiViewAdapter(mEmojiData, mActivity);
				myEmojiViewAdapter.setEmojiListener(new MyEmojiListener());
				emojiListVw.setAdapter(myEmojiViewAdapter);
				emojiListVw.setOnScrollListener(new MyOnScrollBufferAnimListener(emojiPullLyt));
				emojiListVw.setDividerHeight(0);
				//键盘显示监听
				mActivity.getKeyboardStateObserver().setKeyboardVisibilityListener(new MyKeyboardStateObserver());
				//弹出窗口
				mDialog = new Dialog(mActivity, R.style.subview_dialog);
				mDialog.setContentView(mView);
				mDialog.setCanceledOnTouchOutside(true);
				mDialog.setCancelable(true);
				mDialog.setOnDismissListener(new MyDismissListener());
				mDialog.show();
				//设置dialog的宽度
				Window window = mDialog.getWindow();
				WindowManager.LayoutParams params = window.getAttributes();
				params.width = screenWidth;
				params.height = ViewGroup.LayoutParams.MATCH_PARENT;// 设置为全屏
				window.setAttributes(params);
				//设置沉浸状态
				try {
					// From API 21 the window draws under the status and navigation bars. The title
					// is pushed down by titleMarginTop, and the bottom layout and the private row
					// grow by navigationBarH so nothing sits under the bars.
					if (Build.VERSION.SDK_INT >= 21) {
						window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
						window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
						window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
								| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
						window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
						window.setStatusBarColor(0);
						titleLytParams.topMargin = titleMarginTop;
						titleLyt.setLayoutParams(titleLytParams);
						//设置高度
						bottomLytParams.height = navigationBarH + bottomLytMB;
						bottomLyt.setLayoutParams(bottomLytParams);
						//设置高度
						burnLytParams.bottomMargin = navigationBarH + privateLytMB;
						privateLyt.setLayoutParams(burnLytParams);
					}
					// The keyboard starts hidden even though the edit box requested focus.
					// ADJUST_PAN pans the window instead of resizing the layout when the keyboard
					// opens.
					window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
							| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
				} catch (Exception e1) {
				}
				//动画
				window.setWindowAnimations(R.style.dialogWindowAnim5);
				final Animation mAnimRightIn = AnimationUtils.loadAnimation(mActivity, R.anim.subview_right_in);
				// Decelerating interpolator so the slide-in from the right eases out at the end.
				mAnimRightIn.setInterpolator(new DecelerateInterpolator(ViewAnimUtil.ANIM_FACTOR));
				mView.startAnimation(mAnimRightIn);
				//启动计时器
				new Timer().schedule(new MyApplication.SetShowDialogFlagTimeTask(), 333L);
			}
		} catch (Exception e) {
			// Any failure while building shows its message as a toast instead of opening the
			// dialog.
			MyToastUtil.showToast(mActivity,e.getMessage(),screenWidth);
		}
	}
	private class EditShareContentChangedListener implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable editable) {
			try {
				ShareImgDialog.this.editMyComment.getEditableText().toString();
				// Posted so the line count reflects the layout after the edit. More than 3 lines
				// shows the big-edit button. INVISIBLE keeps its space, so the row does not jump
				// when it toggles.
				ShareImgDialog.this.editMyComment.post(new Runnable() {
					@Override
					public void run() {
						if(editMyComment.getLineCount() > 3){
							bigEditImg.setVisibility(View.VISIBLE);
						}else{
							bigEditImg.setVisibility(View.INVISIBLE);
						}
					}
				});
			} catch (Exception e) {
			}
		}
	}

	/**
	 * A weak reference lets the background thread avoid holding the dialog alive after it is
	 * dismissed.
	 */
	private static class GetImageNameRunnable implements Runnable {
		private WeakReference<ShareImgDialog> reference;

		public GetImageNameRunnable(ShareImgDialog dialog) {
			reference = new WeakReference<>(dialog);
		}

		@Override
		public void run() {
			(reference.get()).getImgName();
		}
	}

	/**
	 * Runs the sentence lookup off the UI thread through a weak reference to the dialog.
	 */
	private static class GetSentencesRunnable implements Runnable {
		private WeakReference<ShareImgDialog> reference;

		public GetSentencesRunnable(ShareImgDialog dialog) {
			reference = new WeakReference<>(dialog);
		}

		@Override
		public void run() {
			(reference.get()).getSentence();
		}
	}

	/**
	 * Runs the location lookup off the UI thread through a weak reference to the dialog.
	 */
	private static class LocationRunnable implements Runnable {
		private WeakReference<ShareImgDialog> reference;

		public LocationRunnable(ShareImgDialog dialog) {
			reference = new WeakReference<>(dialog);
		}

		@Override
		public void run() {
			(reference.get()).getLocation();
		}
	}

	private class MyEmojiListener implements SysEmojiViewAdapter.EmojiListener {
		@Override
		public void click(String word) {
			try{
				int cursorPosition1 = editMyComment.getSelectionStart();
				int cursorPosition2 = editMyComment.getSelectionEnd();
				//----
				Editable mEditable = editMyComment.getEditableText();
				// Inserts or replaces only when the cursor is strictly inside the text. A cursor
				// at the very end, or -1 when there is no selection, falls through to append. That
				// gives the same position at the end.
				if (cursorPosition1 >= 0 && cursorPosition1 < mEditable.length()) {
					if(cursorPosition1 == cursorPosition2){
						mEditable.insert(cursorPosition1, word);
					}else{
						// A replaced selection may be shorter or longer than the word, so the
						// cursor is set explicitly to just after the inserted text.
						mEditable.replace(cursorPosition1, cursorPosition2, word);
						//光标移到插入的表情之后
						editMyComment.setSelection(cursorPosition1 + word.length());
					}
				}else{
					mEditable.append(word);
				}
				// Records the chosen emoji as the latest for this phone number.
				EmojiUtil.setLatestClickEmoji(mActivity, phoneNumString, word);
			}catch(Exception e1){

			}
		}
	}

	/*****************************************************************************************************
	 触发事件
	 ******************************************************************************************************/
	private class HideInputTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			// Any touch-down hides the keyboard. Returning false lets the view still handle the
			// click or drag.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				hideSoftInput();
			}
			return false;
		}
	}
}
