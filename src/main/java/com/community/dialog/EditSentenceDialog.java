/*
 * Shows a full-width dialog for editing a short sentence, with a row of category buttons, a list
 * of suggested sentences and a random-fill button, and passes the cleaned text to
 * EditSentenceDialogListener.confirm. showEditDialog sizes the inflated views and starts a
 * background fetch of one server sentence into aiSentence. It gets the category JSON either from
 * setSentencesJSONArray or from a background download posted to MyGetSentencesHandler.
 * handleMyGetSentences then runs on the main thread, caches the array, builds one button per
 * category and fills the list from the first. Suggestions are kept only when their sex is 0 or
 * equals mySex.
 */
package com.community.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.community.other.AuthCodeHelper;
import com.community.other.GetDataFromServer;
import com.community.other.MyImageInfoHelper;
import com.my.control.MyHorizontalScrollView;
import com.my.control.PullRefreshLinearLayout;
import com.my.other.MyAppSecurityUtil;
import com.my.other.MyNetWorkUtil;
import com.my.other.MyOnScrollBufferAnimListener;
import com.my.other.PressedButtonUtil;
import com.my.other.StatusBarUtil;
import com.my.other.StringUtil;
import com.my.other.VibratorUtil;
import com.my.other.ViewAnimUtil;
import com.melvitro.memory.MyApplication;
import com.melvitro.memory.R;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One instance can be shown more than once. mSentencesJSONArray, selectedCatalog1 and aiSentence
 * carry over between shows, while mPullLyt, mListView, editWordsTxt and randomBtn are replaced by
 * the views of the latest showEditDialog call.
 */
public class EditSentenceDialog {
	
	/**
	 * Used for inflation, resources, system services and the dialog's owner; every handler and
	 * listener reaches it through the outer instance.
	 */
	private Activity mActivity;
	
	private int screenWidth;
    /**
     * Height given to the title row; in showEditDialog it also scales the vertical padding of the
     * title text.
     */
    private int titleH;
    
	/**
	 * Theme passed to the Dialog, and also compared with full_sereen_dialog to decide whether the
	 * title row is pushed below the status bar.
	 */
	private int dialogStyle;
    /**
     * Line limit enforced by MyOnEditorActionListener when Enter is pressed.
     */
    private int maxLine;
    
    /**
     * Top margin for the title row, taken from StatusBarUtil.getStatusBarHeight, applied only on
     * Lollipop and later when the style is not full_sereen_dialog.
     */
    private int titleMarginTop;
    private int navigationBarH;
    
	/**
	 * Pixel text sizes: the big size marks the selected category button, and the small size is
	 * used for the other buttons and the list entries.
	 */
	private float btnTxtSizeBig;
	private float btnTxtSizeSmall;
	private float editxtSize;
    
	/**
	 * Views of the currently shown dialog, reassigned on each showEditDialog call; the category
	 * click handler and the random button act on these.
	 */
	private PullRefreshLinearLayout mPullLyt;
	private ListView mListView;
	private EditText editWordsTxt;
	private ImageView randomBtn;
	
	private EditSentenceDialogListener mEditSentenceDialogListener;
	/**
	 * Receives the edited text only when the confirm button is tapped, after trimming and
	 * StringUtil.removeExtraEnterAndSpace; back, outside touch or cancel never call it.
	 */
	public interface EditSentenceDialogListener {
		public void confirm(String comment);
	}
	public void setEditSentenceDialogListener(EditSentenceDialogListener l) {
		mEditSentenceDialogListener = l;
	}
	
	/**
	 * Sent to the generated-sentence endpoint, together with a key from
	 * MyAppSecurityUtil.createSecurityKey built from the same value.
	 */
	private String myPhone;
	
	//我的性别，0表示未知
	private int mySex = 0;
	
	private int listVwH = 0;
	
	/**
	 * Filled by the background request in runGetAiSentences and consumed by the random button; an
	 * empty string means no generated sentence is ready.
	 */
	private String aiSentence = "";

	
	/**
	 * Only stores the arguments and computes the pixel sizes. No view exists until showEditDialog,
	 * which must be called before any handler or listener here can run.
	 */
	public EditSentenceDialog(Activity mActivity, int screenWidth, int titleH, 
			int dialogStyle, int maxLine, int navigationBarH, String myPhone) {
		
		this.mActivity = mActivity;
		
		this.screenWidth = screenWidth;
		this.titleH = titleH;
		
		this.dialogStyle = dialogStyle;
		this.maxLine = maxLine;
		this.navigationBarH = navigationBarH;
		
		this.myPhone = myPhone;
        
		titleMarginTop = StatusBarUtil.getStatusBarHeight(mActivity, screenWidth);
		
		// Each size scales with screen width and steps up with MyApplication.appTxtSize 1, 2 or 3;
		// any other value falls back to the largest factor. For example, a width of 1080 with
		// appTxtSize 2 gives 1080*0.035 = 37.8 px.
		btnTxtSizeBig = MyApplication.appTxtSize == 1 ? (screenWidth*0.033f)
				: ((MyApplication.appTxtSize == 2) ? (screenWidth*0.035f) 
				: ((MyApplication.appTxtSize == 3) ? (screenWidth*0.037f) : (screenWidth*0.040f)));
        btnTxtSizeSmall = MyApplication.appTxtSize == 1 ? (screenWidth*0.030f)
				: ((MyApplication.appTxtSize == 2) ? (screenWidth*0.032f) 
				: ((MyApplication.appTxtSize == 3) ? (screenWidth*0.034f+0) : (screenWidth*0.037f+0)));
        
        // Uses the same factors as btnTxtSizeBig, so the edit box text matches the selected
        // category button.
        editxtSize = MyApplication.appTxtSize == 1 ? (screenWidth*0.033f)
				: ((MyApplication.appTxtSize == 2) ? (screenWidth*0.035f) 
				: ((MyApplication.appTxtSize == 3) ? (screenWidth*0.037f) : (screenWidth*0.040f)));
	}
	
	private void refreshPullListVw() {
		
		try {
			mPullLyt.post(new Runnable() {
				
				@Override
				public void run() {
					
					listVwH = mPullLyt.getHeight();
			    	if (listVwH > 0) {
			    		
				        mPullLyt.setHeadMode(5, screenWidth, listVwH);
				        MarginLayoutParams mListViewParams = (MarginLayoutParams)mListView.getLayoutParams();
				        mListViewParams.height = listVwH;
				        mListView.setLayoutParams(mListViewParams);
				        
			    	}
					
				}
				
			});
			
		} catch (Exception e) {};
		
	}
	
	/**
	 * Builds and shows the dialog. startOffset delays the slide-in animation in milliseconds,
	 * comment pre-fills the edit box, and showDeleteBtn makes the clear button visible. Any
	 * exception during setup is swallowed, so a failure leaves the dialog partly built or not
	 * shown.
	 */
	@SuppressLint("InflateParams") 
	public void showEditDialog(int startOffset, final String comment, boolean showDeleteBtn) {
		
		try {
			
            // The generated-sentence request starts first and runs alongside the layout work. It
            // uses selectedCatalog1 as it stands now, which after an earlier show is the category
            // chosen last time.
            new Thread(new GetAiSentencesRunnable(this)).start();
			
			try {
				// A missing or non-numeric local value gives mySex 0. The filter sex == 0 || sex
				// == mySex then keeps only entries marked 0.
				mySex = Integer.parseInt(MyImageInfoHelper.getMySexInfoFromLocal(mActivity,
						AuthCodeHelper.getLoginPhone(mActivity)));
			} catch (Exception e) {
				mySex = 0;
			}
			
			View mView = mActivity.getLayoutInflater().inflate(R.layout.dialog_edit_words_in_img, null);
			
	        // Vertical padding for the title text: for example, titleH 150 gives (int)(150*0.27) =
	        // 40 px above and below.
	        int mVwLineMarginT =(int)(titleH*0.27f);
			
			//标题+返回按钮+确认按钮
	        RelativeLayout titleLyt = (RelativeLayout)mView.findViewById(R.id.dialog_edit_words_lyt_title_all);
	        MarginLayoutParams titleLytParams = (MarginLayoutParams)titleLyt.getLayoutParams();
	        titleLytParams.height = titleH;
	        titleLytParams.bottomMargin = (int)(screenWidth*0.010f);
	        titleLyt.setLayoutParams(titleLytParams);
	        
	        int mBackPadding = (int)(screenWidth*0.030f);
	        int mImgBtnBackW = (int)(screenWidth*0.097f);
	        ImageButton mImgBtnBack = (ImageButton) titleLyt.findViewById(R.id.dialog_edit_words_btn_title_back);
	        MarginLayoutParams mImgBtnBackParams = (MarginLayoutParams)mImgBtnBack.getLayoutParams();
	        mImgBtnBackParams.width = mImgBtnBackW;
	        mImgBtnBack.setLayoutParams(mImgBtnBackParams);
	        mImgBtnBack.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.community_back, mActivity));
	        mImgBtnBack.setPadding(mBackPadding, 0, (mBackPadding/2), 0);
	        
			int confirmBtnPL = (int)(screenWidth*0.035f);
			int confirmBtnPR = (int)(screenWidth*0.035f);
	    	ImageButton confirmBtn = (ImageButton) titleLyt.findViewById(R.id.dialog_edit_words_btn_title_right);
	        MarginLayoutParams confirmBtnParams = (MarginLayoutParams)confirmBtn.getLayoutParams();
	        confirmBtnParams.width = (int)(screenWidth*0.120f);
	        confirmBtn.setLayoutParams(confirmBtnParams);
	        confirmBtn.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.img_process_confirm, mActivity));
	    	confirmBtn.setPadding(confirmBtnPL, 0, confirmBtnPR, 0);
	       	confirmBtn.setAlpha(0.80f);

	    	TextView mTxt1 = (TextView) titleLyt.findViewById(R.id.dialog_edit_words_txt0);
        	mTxt1.setTextSize(TypedValue.COMPLEX_UNIT_PX, (screenWidth*0.032f));
        	mTxt1.setPadding(0, mVwLineMarginT, 0, mVwLineMarginT);



            // The edit box takes 80% of the width with a 6% left margin. On a 1080 px screen that
            // is 864 px wide and 64 px from the left.
            int editWordsTxtW = (int)(screenWidth*0.80f);
            int editNicknameTxtPH = (int)(screenWidth*0.035f);
            int editNicknameTxtML = (int)(screenWidth*0.06f);
            int editLytMB = (int)(screenWidth*0.06f);
            RelativeLayout editLyt = (RelativeLayout)mView.findViewById(R.id.dialog_edit_words_edit_lyt);
			ViewGroup.MarginLayoutParams editLytParams = (ViewGroup.MarginLayoutParams)editLyt.getLayoutParams();
			editLytParams.setMargins(0, 0, 0, editLytMB);
			editLyt.setLayoutParams(editLytParams);
            editWordsTxt = (EditText)editLyt.findViewById(R.id.dialog_edit_words_edittxt);
            MarginLayoutParams editWordsTxtParams = (MarginLayoutParams)editWordsTxt.getLayoutParams();
            editWordsTxtParams.width = editWordsTxtW;
            editWordsTxtParams.setMargins(editNicknameTxtML, 0, 0, 0);
            editWordsTxt.setLayoutParams(editWordsTxtParams);

            editWordsTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, editxtSize);
            editWordsTxt.setPadding((int)(screenWidth*0.030f), editNicknameTxtPH, 
            		(int)(screenWidth*0.030f), editNicknameTxtPH);
        	editWordsTxt.addTextChangedListener(new EditChangedListener());
        	// A supplied comment is kept with the cursor at its end. An empty one leaves the box
        	// empty, which lets handleMyGetSentences later drop in a random sentence.
        	if (comment != null && !comment.isEmpty()) {
            	editWordsTxt.setText(comment);
            	editWordsTxt.setSelection(comment.length());
        	}
        	editWordsTxt.setLineSpacing(screenWidth*0.016f, 1.0f);
        	// Enter presses are checked against maxLine here; see MyOnEditorActionListener.
        	editWordsTxt.setOnEditorActionListener(new MyOnEditorActionListener(editWordsTxt));
        	editWordsTxt.requestFocus();
        	

        	ImageView deleteBtn = (ImageView)editLyt.findViewById(R.id.dialog_edit_words_delete_btn);
        	// The button is only resized and made visible when requested; its click listener is
        	// attached at the end of setup in either case.
        	if (showDeleteBtn) {
        		int deleteBtnL = (int)(screenWidth*0.066f);
            	int deleteBtnP = (int)(screenWidth*0.016f);
            	MarginLayoutParams deleteBtnParams = (MarginLayoutParams)deleteBtn.getLayoutParams();
            	deleteBtnParams.width = deleteBtnL;
            	deleteBtnParams.height = deleteBtnL;
            	deleteBtnParams.setMargins(0, (int)(screenWidth*0.020f), 0, 0);
            	deleteBtn.setLayoutParams(deleteBtnParams);
	        	deleteBtn.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.edit_delete, mActivity));
	        	deleteBtn.setPadding(deleteBtnP, deleteBtnP, deleteBtnP, deleteBtnP);
	        	
	        	deleteBtn.setVisibility(View.VISIBLE);
        	}
        	
        	int randomBtnL = (int)(screenWidth*0.09f);
        	int randomBtnP = (int)(screenWidth*0.021f);
        	int randomBtnMR = (int)(screenWidth*0.055f);
        	randomBtn = (ImageView)editLyt.findViewById(R.id.dialog_edit_words_random_img);
        	MarginLayoutParams randomBtnParams = (MarginLayoutParams)randomBtn.getLayoutParams();
        	randomBtnParams.width = randomBtnL;
        	randomBtnParams.height = randomBtnL;
        	randomBtnParams.setMargins(0, (int)(screenWidth*0.008f), randomBtnMR, 0);
        	randomBtn.setLayoutParams(randomBtnParams);
        	randomBtn.setPadding(randomBtnP, randomBtnP, randomBtnP, randomBtnP);
        	randomBtn.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.random_sentence, mActivity));
        	// randomBtn is made visible only in handleMyGetSentences, once category data exists,
        	// because its click needs mSentencesJSONArray.
        	randomBtn.setAlpha(0.66f);

        	RelativeLayout sentenceLyt = (RelativeLayout)mView.findViewById(R.id.dialog_sentences_lyt);
        	View touchVw = sentenceLyt.findViewById(R.id.dialog_sentences_touch_vw);
        	// hsvW is stored in a field because handleMyGetSentences passes it to setPullAnim as
        	// the visible width of the category row.
        	hsvW = (int)(screenWidth*0.92f);
        	@SuppressLint("MissingInflatedId") 
        	final MyHorizontalScrollView hsv = (MyHorizontalScrollView)sentenceLyt.findViewById(R.id.dialog_sentences_hsv);
            MarginLayoutParams hsvParams = (MarginLayoutParams)hsv.getLayoutParams();
            hsvParams.width = hsvW;
            hsvParams.height = (int)(screenWidth*0.130f);
            hsv.setLayoutParams(hsvParams);
        	final LinearLayout hsvLyt = (LinearLayout) hsv.findViewById(R.id.dialog_sentences_hsv_lyt);
            MarginLayoutParams hsvLytParams = (MarginLayoutParams)hsvLyt.getLayoutParams();
            hsvLytParams.width = hsvW;
            hsvLyt.setLayoutParams(hsvLytParams);
            
            mPullLyt = (PullRefreshLinearLayout)mView.findViewById(R.id.dialog_sentences_pull_refresh_lyt);
            mPullLyt.setHeadMode(2, screenWidth);
        	mListView = mPullLyt.findViewById(R.id.dialog_sentences_listview);
            mListView.setDividerHeight(0);
            
            // This one list object is shared by the adapter, MyGetSentencesHandler and every
            // category listener; they clear and refill it in place, then call
            // notifyDataSetChanged.
            ArrayList<Sentence> mData = new ArrayList<Sentence>();
            final SentenceAdapter mSentenceAdapter = new SentenceAdapter(mData, editWordsTxt);
            mListView.setAdapter(mSentenceAdapter);
            mListView.setOnScrollListener(new MyOnScrollBufferAnimListener(mPullLyt));
            
            //进入加载动画
            Animation mAnimRightIn = AnimationUtils.loadAnimation(mActivity, R.anim.subview_right_in);
            mAnimRightIn.setStartOffset(startOffset);
            mAnimRightIn.setInterpolator(new DecelerateInterpolator(ViewAnimUtil.ANIM_FACTOR));
            mView.startAnimation(mAnimRightIn);

            final Dialog mDialog = new Dialog(mActivity, dialogStyle);//创建Dialog并设置样式主题
            mDialog.setContentView(mView);
            // Back or a touch outside dismisses without calling confirm, so edits are discarded.
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.setCancelable(true);
            mDialog.setOnDismissListener(new OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {};
				
			});
            // The window size is set after show(): full screen width and match-parent height, so
            // the content fills the screen regardless of the theme's defaults.
            mDialog.show();

            Window w = mDialog.getWindow();
            LayoutParams lp = w.getAttributes();
            lp.width = screenWidth;
            lp.height = LayoutParams.MATCH_PARENT;
            w.setAttributes(lp);
			try {
			    // On Lollipop and later the status bar becomes transparent with dark icons, and
			    // the content is laid out under it. The title row therefore gets titleMarginTop as
			    // a top margin, except with the full_sereen_dialog style.
			    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			        
			        w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			        w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			        w.getDecorView().setSystemUiVisibility(
						View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR|
						View.SYSTEM_UI_FLAG_LAYOUT_STABLE|
						View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
			        w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			        w.setStatusBarColor(0x00000000);
	
					if (dialogStyle != R.style.full_sereen_dialog) {
				        titleLytParams.height = titleH;
				        titleLytParams.topMargin = titleMarginTop;
				        titleLyt.setLayoutParams(titleLytParams);
					}
					
				}
			} catch (Exception e) {}
            
            w.setWindowAnimations(R.style.dialogWindowAnim11);    //添加动画效果
            
            // Both the full content view and the separate touch view in the sentence area hide the
            // keyboard on touch-down.
            MyTouchListener myTouchListener = new MyTouchListener(w);
            touchVw.setOnTouchListener(myTouchListener);
            mView.setOnTouchListener(myTouchListener);
            
            // One listener serves all four buttons and tells them apart by view id.
            MyEditWordsDialogLisntener listener = new MyEditWordsDialogLisntener(mDialog, w);
            mImgBtnBack.setOnClickListener(listener);
            confirmBtn.setOnClickListener(listener);
            randomBtn.setOnClickListener(listener);
            deleteBtn.setOnClickListener(listener);


            // With no cached array, the list is downloaded only when the network is up. With no
            // network and no cache, no message is sent, the sentence area is never filled and the
            // random button stays hidden.
            if (mSentencesJSONArray == null) {
                
                if (MyNetWorkUtil.isNetworkAvailable(mActivity)) {
                    new Thread(new GetSentencesRunnable(new MyGetSentencesHandler(hsvLyt, mData, mSentenceAdapter, sentenceLyt,
                            hsv, mListView, EditSentenceDialog.this), EditSentenceDialog.this)).start();
                } 
                
            } else {
                // Cached path: an empty message leaves msg.obj null. This is fine because the
                // handler parses msg.obj only while mSentencesJSONArray is null.
                new MyGetSentencesHandler(hsvLyt, mData, mSentenceAdapter, sentenceLyt,
                        hsv, mListView, EditSentenceDialog.this).sendEmptyMessage(GET_SENTENCE);
            }
            


        } catch (Exception e) {}
		
	}


    /**
     * Holds the dialog weakly so a slow request does not keep it reachable; the request runs on
     * the thread started by the caller.
     */
    private static class GetAiSentencesRunnable implements Runnable {

        private WeakReference<EditSentenceDialog> reference;

        GetAiSentencesRunnable(EditSentenceDialog dialog) {
            reference = new WeakReference<>(dialog);
        }

        @Override
        public void run() {
            reference.get().runGetAiSentences();
        }
    }

    /**
     * Runs off the main thread. The response must be JSON with an "aiContent" object whose status
     * contains 5200; only then is its "content" stored. Any network or parse failure leaves
     * aiSentence unchanged.
     */
    private void runGetAiSentences() {
         try {

             // The category name is URL-encoded as UTF-8 because it goes into the query string;
             // phone and security key are appended as they are.
             String url = "https://memory-app.example/memory/ai_content?phone="+myPhone+"&security="+MyAppSecurityUtil.createSecurityKey(myPhone)+"&style="+ URLEncoder.encode(selectedCatalog1, "UTF-8")+"&flag=1";
             String result = GetDataFromServer.getAesStringFromServer(url);
             JSONObject mJSONObject = (JSONObject) (new JSONObject(result)).get("aiContent");
             String status = mJSONObject.getString("status");
             if (status.contains("5200")) {
                 aiSentence = mJSONObject.getString("content");
             }


         } catch (Exception e) {

         }
    }

    /**
     * Keeps the handler strongly and the dialog weakly; the handler was created on the main
     * thread, so the result is delivered there.
     */
    private static class GetSentencesRunnable implements Runnable {

        private MyGetSentencesHandler myHandler;

        private WeakReference<EditSentenceDialog> reference;
        
        GetSentencesRunnable(MyGetSentencesHandler myHandler, EditSentenceDialog dialog) {

            this.myHandler = myHandler;
            
            reference = new WeakReference<>(dialog);
        }
        
        @Override
        public void run() {
            reference.get().runGetSentences(myHandler);
        }
    }

    /**
     * Downloads the raw sentence JSON from the sentences_url string resource and posts it as a
     * GET_SENTENCE message. On failure nothing is posted, so the category row never appears.
     */
    private void runGetSentences(MyGetSentencesHandler myHandler) {

        try {
            
            String strUrl = mActivity.getString(R.string.sentences_url);
            String result = GetDataFromServer.getStringFromServer(strUrl);

            Message message = new Message();
            message.what = GET_SENTENCE;
            message.obj = result;
            myHandler.sendMessage(message);
            
        } catch (Exception e) {}
    }

    /**
     * Either set by the caller before showEditDialog, or filled from the first download and then
     * reused by later shows. A non-null value is also what enables the random button.
     */
    private JSONArray mSentencesJSONArray = null;
    public void setSentencesJSONArray(JSONArray mSentencesJSONArray) {
        this.mSentencesJSONArray = mSentencesJSONArray;
    }
    
    private int hsvW;

    /**
     * Message code that handleMyGetSentences acts on; other codes are ignored.
     */
    private final int GET_SENTENCE = 1;
    
    //分类按钮的选中
    private int selectedCatalogPos = 0;

    /**
     * Category name sent with the generated-sentence request. It starts as this literal and
     * changes to the text of each newly selected category button.
     */
    private String selectedCatalog1 = "唯美";

    /**
     * Created on the main thread in showEditDialog, so handleMessage runs there. It carries the
     * views of the dialog it was made for and reaches the outer instance through a weak reference,
     * skipping the message if that has been collected.
     */
    private static class MyGetSentencesHandler extends Handler {

        private LinearLayout hsvLyt;
        private ArrayList<Sentence> mData;
        private SentenceAdapter mSentenceAdapter;
        private RelativeLayout sentenceLyt;
        private MyHorizontalScrollView hsv;
        private ListView mListView;

        private WeakReference<EditSentenceDialog> reference;

        MyGetSentencesHandler(LinearLayout hsvLyt, ArrayList<Sentence> mData, SentenceAdapter mSentenceAdapter, RelativeLayout sentenceLyt,
                              MyHorizontalScrollView hsv, ListView mListView, EditSentenceDialog dialog) {

            this.hsvLyt = hsvLyt;
            this.mData = mData;
            this.mSentenceAdapter = mSentenceAdapter;
            this.sentenceLyt = sentenceLyt;
            this.hsv = hsv;
            this.mListView = mListView;

            reference = new WeakReference<>(dialog);
        }
        
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            
            EditSentenceDialog mEditSentenceDialog = reference.get();
            if (mEditSentenceDialog != null) {
                mEditSentenceDialog.handleMyGetSentences(hsvLyt, mData, mSentenceAdapter, sentenceLyt, hsv, mListView, msg);
            }
        }

    }
        
    /**
     * Runs on the main thread. It parses and caches the category array if needed, builds one
     * button per category, fills the list from category 0, maybe pre-fills the edit box, and then
     * reveals the sentence area. Any parse error stops the loop and leaves the area hidden.
     */
    private void handleMyGetSentences(final LinearLayout hsvLyt,
                                      final ArrayList<Sentence> mData,
                                      final SentenceAdapter mSentenceAdapter,
                                      final RelativeLayout sentenceLyt, 
                                      final MyHorizontalScrollView hsv,
                                      final ListView mListView, 
                                      Message msg) {

        switch (msg.what) {
        
            case GET_SENTENCE:
                
                try {

                    // Each category button is 14.5% of the width, for example (int)(1080*0.145) =
                    // 156 px.
                    int hsvItemW = (int)(screenWidth*0.145f);

                    if (mSentencesJSONArray == null) {
                        // Expected shape:
                        // {"sentences":[{"catalog":name,"list":[{"c":text,"r":reference,"sex":n},...]},...]}.
                        // An empty array makes the modulo below throw, so nothing is shown.
                        mSentencesJSONArray = (JSONArray)(new JSONObject((String)msg.obj)).get("sentences");
                    }

                    // Passes the total row width; for example, 8 categories at 156 px gives 1248
                    // px against a visible width hsvW of 993 px on a 1080 px screen.
                    hsv.setPullAnim(hsvLyt, (hsvItemW*mSentencesJSONArray.length()), hsvW);
                    
                    randomBtn.setVisibility(View.VISIBLE);

                    Random mRandom = new Random();
                    // One random category is picked as the source for pre-filling the edit box.
                    int randomCatalogPos = Math.abs(mRandom.nextInt())%mSentencesJSONArray.length();
                    int MarginA = (int)(screenWidth*0.045);
                    int MarginB = (int)(screenWidth*0.030);
                    for (int i = 0; i < mSentencesJSONArray.length(); i++) {
                        
                        JSONObject jo = mSentencesJSONArray.getJSONObject(i);
                        String catalog = jo.getString("catalog");
                        JSONArray sentenceList = jo.getJSONArray("list");
                        
                        @SuppressLint("Recycle") 
                        Button mButton = new Button(mActivity);
                        
                        // hasSexMatch ensures that at least one entry passes the filter, so the
                        // retry loop below ends and an empty list never reaches the modulo.
                        if (randomCatalogPos == i && hasSexMatch(sentenceList)) {

                            try {

                                // Draws positions at random until the entry's sex is 0 or equals
                                // mySex; the cost grows as matching entries become rarer.
                                int randomSentencePos = Math.abs(mRandom.nextInt())%sentenceList.length();
                                JSONObject s = sentenceList.getJSONObject(randomSentencePos);
                                int sex = s.getInt("sex");
                                
                                //0表示条目符合我的性别的条件，往输入框填充
                                while(sex != 0 && sex != mySex) {

                                    randomSentencePos = Math.abs(mRandom.nextInt())%sentenceList.length();
                                    s = sentenceList.getJSONObject(randomSentencePos);
                                    sex = s.getInt("sex");
                                }
                                
                                //如果编辑输入框没有内容，就填充这个句子
                                if (editWordsTxt.getEditableText().toString().isEmpty()) {
                                    
                                    // The edit box is only written when still empty, so a
                                    // passed-in comment or text the user typed is never replaced.
                                    String c = s.getString("c");
                                    editWordsTxt.setText(c);
                                    editWordsTxt.setSelection(c.length());
                                }

                            } catch (Exception e11) {}
                        }
                        
                        
                        // Category 0 starts selected: its filtered entries fill the list and its
                        // button gets the dark, big style; every other button gets the grey, small
                        // style.
                        if (i == 0) {//初始化数据源，填充到句子列表
                        
                            for (int j = 0; j < sentenceList.length(); j++) {

                                JSONObject s = sentenceList.getJSONObject(j);
                                int sex = s.getInt("sex");
                                
                                //0表示条目符合我的性别的条件，加入句子列表
                                if (sex == 0 || sex == mySex) {

                                    mData.add(new Sentence(s.getString("c"), s.getString("r")));

                                }
                                
                            }
                            
                            // Reset because this call creates a fresh row of buttons, so any index
                            // left from an earlier show would not match it.
                            selectedCatalogPos = 0;
                            mSentenceAdapter.notifyDataSetChanged();
                            
                            mButton.setTextColor(0xFF333333);
                            mButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnTxtSizeBig);
                            
                        } else {
                            
                            mButton.setTextColor(0xFF999999);
                            mButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnTxtSizeSmall);
                        }
                        
                        // Fixed width per button, which keeps the setPullAnim width equal to the
                        // item width times the number of categories.
                        LinearLayout.LayoutParams mImgBtnParams = new LinearLayout.LayoutParams(hsvItemW, ViewGroup.LayoutParams.MATCH_PARENT);
                        mButton.setLayoutParams(mImgBtnParams);
                        mButton.setBackgroundColor(0x00000000);
                        mButton.setText(catalog);
                        mButton.setGravity(Gravity.CENTER);
                        
                        // Each button gets its own listener that holds its category's list and its
                        // index, which equals its child index in hsvLyt because buttons are added
                        // in order.
                        class MyListener implements View.OnClickListener {
                            
                            private JSONArray sentenceList;
                            private int pos;
                            private ArrayList<Sentence> mData;
                            private SentenceAdapter mSentenceAdapter;
                            private LinearLayout hsvLyt;
                            private ListView mListView;
                            private MyHorizontalScrollView hsv;
                                    
                            MyListener(JSONArray sentenceList, int pos, ArrayList<Sentence> mData, SentenceAdapter mSentenceAdapter,
                                    LinearLayout hsvLyt, ListView mListView, MyHorizontalScrollView hsv) {
                               
                                this.sentenceList = sentenceList;
                                this.pos = pos;
                                this.mData = mData;
                                this.mSentenceAdapter = mSentenceAdapter;
                                this.hsvLyt = hsvLyt;
                                this.mListView = mListView;
                                this.hsv = hsv;
                            }
                            
                            /**
                             * Posted to the scroll view so it runs after layout, when the button's
                             * left edge and width are known.
                             */
                            private void setHorizontalScrollVwPosition(final int p) {
                                
                                class MyRunnable implements Runnable {
                                    
                                    int position;
                                    
                                    MyRunnable(int i) {
                                        position = i;
                                    }
                                    
                                    @Override
                                    public void run() {
                                        
                                        Button b = (Button) hsvLyt.getChildAt(position);
                                        // Centres the button on the screen midpoint: with left 780
                                        // and width 156 on a 1080 px screen, x = 780 - 540 + 78 =
                                        // 318.
                                        int x = b.getLeft() - screenWidth/2 + b.getWidth()/2;
                                        hsv.smoothScrollTo(x, 0);
                                        
                                    }
                                    
                                }
                                
                                hsv.post(new MyRunnable(p));
                            }

                            @Override
                            public void onClick(View v) {
                                
                                try {

                                    // A tap on the category that is already selected does nothing.
                                    // Otherwise the old button (selectedCatalogPos) is restyled
                                    // before the field is updated, the list is refilled with the
                                    // filtered entries of this category, and the row scrolls to
                                    // centre the tapped button.
                                    if (selectedCatalogPos != pos) {
                                        
                                        Button b1 = (Button) hsvLyt.getChildAt(selectedCatalogPos);
                                        Button b2 = (Button) hsvLyt.getChildAt(pos);
                                        b1.setTextColor(0xFF999999);
                                        b1.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnTxtSizeSmall);
                                        b2.setTextColor(0xFF333333);
                                        b2.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnTxtSizeBig);

                                        //更新选择的分类
                                        selectedCatalog1 = b2.getText().toString();

                                        mData.clear();  //数据源清空

                                        for (int j = 0; j < sentenceList.length(); j++) {

                                            JSONObject s = sentenceList.getJSONObject(j);
                                            int sex = s.getInt("sex");

                                            //0表示条目符合我的性别的条件，加入句子列表
                                            if (sex == 0 || sex == mySex) {

                                                mData.add(new Sentence(s.getString("c"), s.getString("r")));

                                            }

                                        }
                                        
                                        mSentenceAdapter.notifyDataSetChanged();

                                        setHorizontalScrollVwPosition(pos);
                                        
                                        // Must follow the restyling above, which reads the old
                                        // value to find the button to dim.
                                        selectedCatalogPos = pos;
                                        mListView.setSelection(0); //列表项滑到顶端
                                        // Jumps the list back to its first item and shows its
                                        // header, so a new category never opens mid-scroll.
                                        mPullLyt.refreshPull(); //列表头部可见
                                    }
                                    
                                } catch (Exception e) {
                                }
                                
                            }
                            
                        }
                        
                        mButton.setOnClickListener(
                            new MyListener(sentenceList, i, mData, mSentenceAdapter, hsvLyt, mListView, hsv));
                        
                        hsvLyt.addView(mButton);
                        
                    }
                    
                    // Reached only when every category parsed; the random button was already made
                    // visible above.
                    sentenceLyt.setVisibility(View.VISIBLE);
                    
                } catch (Exception e) {}
                
                break;
    
            default:
                break;
        }
        
    }
    
    
    /**
     * True when the list holds at least one entry whose sex is 0 or equals mySex.
     */
    private boolean hasSexMatch(JSONArray sentenceList) {
        // Returns false for an empty list and on any JSON error. Callers treat false as "skip",
        // which avoids both a modulo by zero and an endless retry loop.
        try {
            for (int j = 0; j < sentenceList.length(); j++) {
                int sex = sentenceList.getJSONObject(j).getInt("sex");
                if (sex == 0 || sex == mySex) {
                    return true;
                }
            }
        } catch (Exception e) {}
        return false;
    }

    /**
     * One list entry: content is the sentence ("c") and reference its source line ("r"), which may
     * be empty.
     */
    private class Sentence {

        private String content = "";
        private String reference = "";

        Sentence(String content, String reference) {
        	this.content = content;
            this.reference = reference;
        }

        public String getContent() {

            return content;
        }

        public String getReference() {

            return reference;
        }

    }
    
    /**
     * Reads the shared mData list directly, so its callers only need notifyDataSetChanged after
     * changing it.
     */
    private class SentenceAdapter extends BaseAdapter {

        private ArrayList<Sentence> mData;
        private EditText editWordsTxt;

        SentenceAdapter(ArrayList<Sentence> mData, EditText editWordsTxt) {

            this.mData = mData;
            
            this.editWordsTxt = editWordsTxt;
        }

        @Override
        public int getCount() {

            return mData.size();
        }

        @Override
        public Object getItem(int position) {

            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {

            return position;
        }


		/**
		 * Reuses recycled rows through MyViewHolder: sizes and background are set once at
		 * inflation, while margins, padding, text and click target are set on every bind because
		 * they depend on position and content.
		 */
		@Override
        public View getView(int position, View view, ViewGroup parent) {
            
            final MyViewHolder holder;
            
            //单个holder条目属性设置
            int pW = (int)(screenWidth*0.066f);
            int pT = (int)(screenWidth*0.055f);
            int pB = (int)(screenWidth*0.055f);

            if (view == null) {

                holder = new MyViewHolder();
                
                view = LayoutInflater.from(mActivity).inflate(R.layout.listview_item_sentence, null);
                holder.container = (LinearLayout) view.findViewById(R.id.listvw_item_sentence_container);
				holder.contentTxt = (TextView) holder.container.findViewById(R.id.listvw_item_sentence_content_txt);
                holder.contentTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnTxtSizeSmall);
                holder.contentTxt.setLineSpacing(screenWidth*0.018f, 1.0f);
                holder.container.setBackgroundResource(R.drawable.ellipse_bg_middle_c);
                holder.referenceTxt = (TextView) holder.container.findViewById(R.id.listvw_item_sentence_reference_txt);
                holder.referenceTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (screenWidth*0.028f));
                view.setTag(holder);
                
            } else {
                
                holder = (MyViewHolder) view.getTag();
            }
            

            int containerMW = (int)(screenWidth*0.160f);
            ViewGroup.MarginLayoutParams viewParam = (ViewGroup.MarginLayoutParams) holder.container.getLayoutParams();
            // The last row gets a large bottom margin so it can scroll clear of the screen bottom,
            // for example (int)(1080*0.3) = 324 px; other rows get 0 and a top margin of 81 px.
            viewParam.setMargins(containerMW, (int)(screenWidth*0.075f), containerMW, (position==(mData.size()-1)) ? (int)(screenWidth*0.300f):0);
            holder.container.setLayoutParams(viewParam);
            
            Sentence sentence = mData.get(position);
            String reference = sentence.getReference();
            String content = sentence.getContent();

            holder.contentTxt.setText(content);
            // Without a reference the content text carries the bottom padding itself and the
            // reference line is hidden; with one, the reference line supplies the bottom padding.
            holder.contentTxt.setPadding(pW, pT, pW, reference.isEmpty()?pB:0);

            holder.referenceTxt.setVisibility(reference.isEmpty()?View.GONE:View.VISIBLE);
            holder.referenceTxt.setText(reference);
            holder.referenceTxt.setPadding(pW, content.contains("\n")?(int)(screenWidth*0.018f):(int)(screenWidth*0.018f), pW, pB);
            
            // A new listener is created on each bind, so a recycled row always inserts the
            // sentence it currently shows.
            view.setOnClickListener(new ItemListener(content));

            return view;
            
        }
        

        private final class MyViewHolder{
            
            public LinearLayout container;
            public TextView contentTxt;
            public TextView referenceTxt;

        }
        
                
        /**
         * Tapping an entry replaces the whole edit box text with the sentence and puts the cursor
         * at its end.
         */
        private class ItemListener implements View.OnClickListener {
            
            private String content;

            ItemListener(String content) {
                
                this.content = content;
            }
            
            @Override
            public void onClick(View v) {

              //填充文本到输入框
              editWordsTxt.setText(content);
              editWordsTxt.setSelection(content.length());
                
            }

        }
        
    }
        

    private class EditChangedListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable s) {}
    }

    /**
     * Caps line breaks. Returning true from onEditorAction marks the Enter as handled, so no new
     * line is inserted.
     */
    private class MyOnEditorActionListener implements TextView.OnEditorActionListener {

        private EditText editWordsTxt;

        MyOnEditorActionListener(EditText editWordsTxt) {

            this.editWordsTxt = editWordsTxt;
        }

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

            boolean flag = false;
            String comment = editWordsTxt.getText().toString();
            // Only events carrying KEYCODE_ENTER are checked; an editor action with a null event
            // always returns false.
            if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {

                // With maxLine 3, Enter is swallowed once StringUtil.containEnterCount reports 2
                // or more line breaks.
                if (StringUtil.containEnterCount(comment) >= maxLine - 1) {

                    flag = true;
                }
            }

            return flag;
        }
    }

    /**
     * Hides the soft keyboard on every touch-down, and returns false so the touch is still passed
     * on to the view.
     */
    private class MyTouchListener implements OnTouchListener {
        
        Window window;

        MyTouchListener(Window window) {
        	
            this.window = window;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            switch (event.getAction() & MotionEvent.ACTION_MASK) {
            
                case MotionEvent.ACTION_DOWN:
                	
                    try {

                        InputMethodManager imm = (InputMethodManager) mActivity.getApplicationContext()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(window.getDecorView().getWindowToken(), 0);

                    } catch (Exception e) {}
                	
                    break;
            
                default:
                	
                    break;
            }
            
            return false;
        }
    }
    

    /**
     * Every tap first hides the keyboard, then acts by view id; an exception in any branch is
     * swallowed and the dialog stays open.
     */
    private class MyEditWordsDialogLisntener implements OnClickListener {
        
        private Dialog mDialog;
        private Window window;

        MyEditWordsDialogLisntener(Dialog mDialog, Window window) {
            
            this.mDialog = mDialog;
            this.window = window;
        }

        @Override
        public void onClick(View v) {
            
            try {
                
                InputMethodManager imm = (InputMethodManager) mActivity.getApplicationContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(window.getDecorView().getWindowToken(), 0);
                
                switch (v.getId()) {
                
                    case R.id.dialog_edit_words_delete_btn:

                        // Clearing does not close the dialog or notify the listener.
                        editWordsTxt.setText("");
                        
                        break;

                    case R.id.dialog_edit_words_btn_title_back:
                        
                        mDialog.dismiss();
                        
                        break;

                    case R.id.dialog_edit_words_btn_title_right:

                        try {

                            // Text is trimmed and then run through
                            // StringUtil.removeExtraEnterAndSpace. An empty result is still passed
                            // to confirm, and the dialog closes even when no listener is set.
                            String comment = StringUtil.removeExtraEnterAndSpace(editWordsTxt.getText().toString().trim());

                            if (mEditSentenceDialogListener != null) {
                                mEditSentenceDialogListener.confirm(comment);
                            }

                            mDialog.dismiss();

                        } catch (Exception e) {}

                        break;
                
                    case R.id.dialog_edit_words_random_img:

                        try {

                            // Does nothing until category data exists, whether preset or
                            // downloaded.
                            if (mSentencesJSONArray != null) {

                                //震动
                                (new VibratorUtil(mActivity)).startVibrator();

                                //前置查询结果
                                if (!aiSentence.isEmpty()) {
                                    // A ready generated sentence is used once, then cleared, and a
                                    // new request is started for the current selectedCatalog1, so
                                    // the next tap may have a fresh one; return skips the random
                                    // pick.
                                    editWordsTxt.setText(aiSentence);
                                    editWordsTxt.setSelection(aiSentence.length());
                                    aiSentence = "";
                                    new Thread(new GetAiSentencesRunnable(EditSentenceDialog.this)).start();
                                    return;
                                }

                                Random mRandom = new Random();
                                // Otherwise a random category is chosen; if it has no entry
                                // matching mySex the tap does nothing, leaving the text unchanged.
                                int randomCatalogPos = Math.abs(mRandom.nextInt()) % mSentencesJSONArray.length();
                                JSONArray sentenceList = mSentencesJSONArray.getJSONObject(randomCatalogPos).getJSONArray("list");
                                if (!hasSexMatch(sentenceList)) {
                                    return;
                                }
                                // Same retry draw as in handleMyGetSentences, ended by the
                                // hasSexMatch check above. Unlike the pre-fill there, this always
                                // overwrites the edit box.
                                int randomSentencePos = Math.abs(mRandom.nextInt())%sentenceList.length();
                                JSONObject s = sentenceList.getJSONObject(randomSentencePos);
                                int sex = s.getInt("sex");

                                //0表示条目符合我的性别的条件，往输入框填充
                                while (sex != 0 && sex != mySex) {

                                    randomSentencePos = Math.abs(mRandom.nextInt()) % sentenceList.length();
                                    s = sentenceList.getJSONObject(randomSentencePos);
                                    sex = s.getInt("sex");
                                }

                                String c = s.getString("c");
                                editWordsTxt.setText(c);
                                editWordsTxt.setSelection(c.length());

                            }

                        } catch (Exception e) {}

                        break;

                    default:
                        break;
                }
                
            } catch (Exception e) {}
            
        }

    }
    
}
