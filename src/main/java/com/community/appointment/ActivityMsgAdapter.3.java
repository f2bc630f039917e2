package com.community.appointment;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.community.adapter.UsrEmojiViewAdapter;
import com.community.other.GetDataFromServer;
import com.my.other.MyFileUtil;
import com.my.other.MyVwTouchListener;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * List adapter for activity messages. mData may be replaced by getQuoteMsgPos when older messages
 * are loaded.
 */
public class ActivityMsgAdapter extends BaseAdapter {
	
	private UsrEmojiViewAdapter.RefreshEmojiList mRefreshEmojiList;
	private CommunityActivity mActivity;
	private String myPhone;
	private float optionTxtSize;
	private int screenWidth;
	private int navigationBarH;
	private MyHandler myHandler;
	private final int maxChatEmojiL;
	private MyActivityInfo myActivityInfo;
	private ArrayList<ActivityMsgInfo> mData;
	
	private static class EmojiHandler extends Handler {
		private int contentType;
		private ImageView imgVw;
		private String imgName;
		/**
		 * The handler holds the adapter only weakly, so a pending message never keeps it alive.
		 * Once it is collected, the message is dropped.
		 */
		private WeakReference<ActivityMsgAdapter> reference;
		EmojiHandler(ActivityMsgAdapter usrEmojiViewAdapter,ImageView imgVw,String imgName,int contentType){
			reference = new WeakReference<ActivityMsgAdapter>(usrEmojiViewAdapter); 
			this.imgVw=imgVw;
			this.imgName=imgName;
			this.contentType=contentType;
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try{
				ActivityMsgAdapter usrEmojiViewAdapter = reference.get(); 
				if (usrEmojiViewAdapter != null) { 
					usrEmojiViewAdapter.handleEmoji(msg,imgVw,imgName,contentType); 
				} 
			}catch(Exception e){}
		}
	}
	
	@TargetApi(Build.VERSION_CODES.Q)
    private void runFileDownload(String fileName,final String fileUrl){
	    try{
	    	InputStream is=null;
            FileOutputStream fos=null;
            BufferedInputStream bis=null;
            HttpURLConnection connection=null;
            // These are declared outside the inner try so the catch block can delete whichever
            // files were already created.
            final File[] mTempFile={null},mFile={null};
            try {
            	// Message 11 opens the progress state. The finally block always sends 12, whether
            	// the download succeeds or fails.
            	myHandler.sendEmptyMessage(11);
                URL url = new URL(fileUrl);
                connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(5000);
                
                String tempFileName=fileName+".tmp";
                mTempFile[0]=new File(mActivity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),"/"+tempFileName);
        		mFile[0]=new File(mActivity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),"/"+fileName);
        		// Leftovers from an earlier attempt are removed first, so the rename below does
        		// not meet an existing target.
        		mTempFile[0].delete();
        		mFile[0].delete();
        		
        		is= connection.getInputStream();
        		// Data goes to the .tmp file first and is renamed only after the stream ends. The
        		// final name therefore never holds a partial download.
        		fos =new FileOutputStream(mTempFile[0]);
        		bis=new BufferedInputStream(is);
        		int len;
                byte[]buffer=new byte[1024];
                while ((len=bis.read(buffer))!=-1){
                	fos.write(buffer,0,len);
                }
	    		mTempFile[0].renameTo(mFile[0]);	
	    		// Below Android Q the file is copied into a folder under shared storage. From Q on
	    		// it is published through MediaStore Downloads instead.
	    		if(Build.VERSION.SDK_INT<Build.VERSION_CODES.Q){
	    			File newDir=new File(Environment.getExternalStorageDirectory().getAbsolutePath(),"/naiyouxiaopan/");
		    		File newFile=new File(newDir,fileName);
		    		MyFileUtil.copyfile(mFile[0], newFile);
		    		Message msg=new Message();
      			    msg.what=2;
      			    msg.obj="文件路径为：naiyouxiaopan/"+fileName;
			    	myHandler.sendMessage(msg);
	    		}else{
		    		ContentValues values=new ContentValues();
		    		values.put(MediaStore.Downloads.DISPLAY_NAME,fileName);
		    		values.put(MediaStore.Downloads.RELATIVE_PATH,Environment.DIRECTORY_DOWNLOADS);
		    		ContentResolver contentResolver= mActivity.getContentResolver();
		    		Uri uri=contentResolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI,values);
		    		MyFileUtil.copyfile(mActivity, mFile[0], uri);
		    		Message msg=new Message();
    			    msg.what=2;
    			    msg.obj="文件路径为：Download/"+fileName;
			    	myHandler.sendMessage(msg);
	    		}
	    		// The app-private copies are removed once the public copy exists.
	    		mTempFile[0].delete();
	    		mFile[0].delete();
            }catch (Exception e) {
            	//下载失败时清理临时文件
        		if(mTempFile[0]!=null){
        			try {
        				mTempFile[0].delete();
        			} catch (Exception e1) {
        			}
             	}
             	if(mFile[0]!=null){
             		try {
            		 mFile[0].delete();
            	    } catch (Exception e1) {}
        		}
            }finally {
                if (fos != null) {
                    try {fos.close();} catch (Exception e) {}
                }
                if (bis != null) {
                    try {bis.close();} catch (Exception e) {}
                }
                if (is != null) {
                    try {is.close();} catch (Exception e) {}
                }
             	myHandler.sendEmptyMessage(12);
            }
	    }catch(Throwable thrown){
	    	throw rethrow$(thrown);
	    }
	}
	
	/**
	 * Searches backwards from startP for the message whose localId matches the quote. Returns -1
	 * if none is found or on any error.
	 */
	private int getQuoteMsgPos(Bundle quoteBundle,int startP){
		int pos=-1;
		try{
			ActivityMsgInfo thisG=null;
			for(int i=startP;i>=0;i--){
				thisG=mData.get(i);
				if(thisG.getlocalId()==quoteBundle.getInt("localId",-1)){
					pos=i;
					break;
				}
			}
			// If there is no match, older messages are loaded, starting one localId below the
			// oldest one shown. This stops once that id is not above 0 or the list no longer
			// grows.
			if(pos==-1){
				thisG=mData.get(0);
				int lockId=thisG.getlocalId()-1;
				if(lockId>0){
					int oldSize=mData.size();
					mData=ActivityMsgHelper.getActivityMsg(mActivity,myPhone,myActivityInfo.getInvitationId(),mData,lockId);
					int newSize=mData.size();
					if(newSize>oldSize){
						// The newly loaded messages sit at the front of the list, so only they are
						// searched. For example, growing from 20 to 35 items searches indices 14
						// down to 0.
						startP=newSize-oldSize-1;
						pos=getQuoteMsgPos(quoteBundle,startP);
					}
				}
			}
		}catch(Exception e){}
		return pos;
	}
	
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@SuppressLint({ "NewApi", "InlinedApi" })
	private void longClickVoiceContent(ActivityMsgInfo mInfo,String voiceContent){
    	try{
    		View mView=LayoutInflater.from(mActivity).inflate(R.layout.dialog_show_options, null ,true);
			TextView titleTxt=(TextView) mView.findViewById(R.id.dialog_show_options_title);
			int optionContainer_MT=(int)(screenWidth*0.04F);
			int optionContainer_MB=(int)(screenWidth*0.135F);
			int apkDesc_MW=(int)(screenWidth*0.12F);
			ViewGroup.MarginLayoutParams thisParam=(ViewGroup.MarginLayoutParams)titleTxt.getLayoutParams();
			thisParam.setMargins(apkDesc_MW,(int)(screenWidth*0.12F), apkDesc_MW,(int)(screenWidth*0.0F));
			titleTxt.setLayoutParams(thisParam);
			titleTxt.setGravity(Gravity.LEFT);
			titleTxt.setBackgroundColor(Color.TRANSPARENT);
			titleTxt.setVisibility(View.VISIBLE);
			titleTxt.setText(voiceContent);
			titleTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,0.033F*screenWidth);
			titleTxt.setLineSpacing(screenWidth*0.013F, 1);
			titleTxt.setTextColor(Color.GRAY);
			int desPad=(int)(screenWidth*0.0F);
			int desPad2=(int)(screenWidth*0.04F);
			titleTxt.setPadding(desPad,desPad2,desPad,desPad2);
			titleTxt.setMaxLines(12);
			titleTxt.setEllipsize(TextUtils.TruncateAt.END);
			LinearLayout optionContainer=(LinearLayout) mView.findViewById(R.id.dialog_show_options_container);
			// thisParam now refers to the option container. It is reused for the navigation bar
			// margin further down.
			thisParam=(ViewGroup.MarginLayoutParams)optionContainer.getLayoutParams();
			thisParam.setMargins(0,optionContainer_MT,0,optionContainer_MB);
		    optionContainer.setLayoutParams(thisParam);
		    final int TitleSpace_height=(int)(screenWidth*0.045F);
		    float optionTxt_textSize=optionTxtSize;
		    final Dialog mDialog=new Dialog(mActivity,R.style.bottom_dialog);
		    MyVwTouchListener myVwTouchListener=new MyVwTouchListener(mDialog,screenWidth);
		    mView.setClickable(true);
		    mView.setOnTouchListener(myVwTouchListener);
		    TextView txtView;
		    // Index j (0 to 3) tells VoiceContentLongClickListener which of the four options was
		    // tapped.
		    for(int j=0;j<4;j++){
		    	txtView=new TextView(mActivity);
		    	txtView.setTextColor(Color.rgb(51,51,51));
		    	txtView.setPadding(0, TitleSpace_height, 0, TitleSpace_height);
				txtView.setTextSize(TypedValue.COMPLEX_UNIT_PX,optionTxt_textSize);
		     	txtView.setGravity(Gravity.CENTER);
		     	LinearLayout.LayoutParams TxtViewParams1=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		     	txtView.setLayoutParams(TxtViewParams1);
		        txtView.setAlpha(0.80f);
		        txtView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		        switch(j){
		            case 0:
		        		txtView.setText("复制");
		        		break;
		            case 1:
		        		txtView.setText("编辑");
		        		break;
		            case 2:
		        		txtView.setText("翻译");
		        		break;
		            case 3:
		        		txtView.setText("收起");
		        		break;
		    	}
		    	txtView.setOnClickListener(new VoiceContentLongClickListener(mDialog, j,mInfo,voiceContent));
		    	txtView.setOnTouchListener(myVwTouchListener);
		    	optionContainer.addView(txtView);
		    }
		    optionContainer.setOnTouchListener(myVwTouchListener);
		    mDialog.setContentView(mView);
		    mDialog.setCanceledOnTouchOutside(true);
		    mDialog.setCancelable(true);
		    mDialog.show();
		    Window window=mDialog.getWindow();
		    WindowManager.LayoutParams params = window.getAttributes();
		    params.width =(int) (screenWidth*1.0);
		    params.gravity = Gravity.BOTTOM;
		    window.setAttributes(params);
		    //android 5.0以上，透明状态栏与半透明导航栏，并为导航栏留出底部边距
		    if(Build.VERSION.SDK_INT>=21){
	    		try{
		    	 window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		  		 window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				 window.setStatusBarColor(Color.TRANSPARENT);
		  		 int option=View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|View.SYSTEM_UI_FLAG_LAYOUT_STABLE|View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;		 
		  		 View decorView=window.getDecorView();
		  		 decorView.setSystemUiVisibility(option);
		  		 window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
				 // The navigation bar is translucent and draws over the dialog, so its height is
				 // added to the bottom margin.
				 thisParam.setMargins(0,optionContainer_MT,0,navigationBarH+optionContainer_MB);
			     optionContainer.setLayoutParams(thisParam);
	    		}catch(Exception e){}
		    }
		    window.setWindowAnimations(R.style.dialogWindowAnim3);
    	}catch(Exception e){}
    }
	
    //循环播放语音波形动画，重复次数由语音时长决定
	private ValueAnimator showWaveAnim(final View mTopView1,final View mTopView2,final View mTopView3,int voiceTimeLength){
		ValueAnimator mValueAnimator=null;
		try{
			// Each cycle runs 0 to 199 over 666 ms. WaveAnimatorUpdateListener maps these values
			// onto the three bars.
			mValueAnimator=ValueAnimator.ofInt(0,199);
			mValueAnimator.setInterpolator(new LinearInterpolator());
			mValueAnimator.setDuration(666);
			mValueAnimator.setRepeatMode(ValueAnimator.RESTART);
			// The animation has to outlast the voice clip. For example, 5 s gives 5000/666+1 = 8
			// repeats, which is 9 cycles or about 6 s.
			int repeatCount=voiceTimeLength*1000/666+1;
			mValueAnimator.setRepeatCount(repeatCount);
			mValueAnimator.addUpdateListener(new WaveAnimatorUpdateListener(mTopView1,mTopView2,mTopView3));
			mValueAnimator.start();
		}catch(Exception e){}
		return mValueAnimator;
	}
	
	public void setRefreshEmojiList(UsrEmojiViewAdapter.RefreshEmojiList mRefreshEmojiList){
		this.mRefreshEmojiList=mRefreshEmojiList;
	}
	
	private void runGetEmoji(String imgName,String imgUrl,int contentType,EmojiHandler mImgHandler){
		try{
			// For type 13, a resized webp preview bounded by maxChatEmojiL is shown first (message
			// 2). The full file is fetched afterwards.
			if(contentType==13){
				String suffix="?x-bce-process=image/resize,m_lfit,w_"+maxChatEmojiL+",h_"+maxChatEmojiL+",limit_1"+"/quality,Q_70"+"/format,f_webp";
				String newImgUrl=imgUrl+suffix;
				Bitmap mBmpBlur= GetDataFromServer.getImageFromServer(newImgUrl,screenWidth);
				Message msg=new Message();
				msg.what=2;
				msg.obj=mBmpBlur;
				mImgHandler.sendMessage(msg);
		    }	
			GetDataFromServer.getEmojiFileFromServer(mActivity,imgUrl,imgName);
			int i=0;
		    // Polls every 50 ms, giving up after about 101 tries (roughly 5 s). Message 1 is sent
		    // whether or not the file appeared.
		    while (true){
	        	File imgFile= GetDataFromServer.checkEmojiFile(mActivity, imgName);
	        	if(imgFile.exists())break;
	        	i++;
	        	Thread.sleep(50);
	        	if(i>100)break;
			}
			mImgHandler.sendEmptyMessage(1);
		}catch(Exception e){}
	}
	
	private void handleEmoji(Message msg,ImageView imgVw,String imgName,int contentType){
		try{
			switch (msg.what) {
				case 1:
					// The tag check skips results for a row that has since been reused for another
					// image.
					if(imgName.equals(imgVw.getTag())){
						setEmoji(imgVw,imgName,contentType,true);
					}
					break;
				case 2:
					if(imgName.equals(imgVw.getTag())){
						boolean isNull=imgVw.getDrawable()!=null?false:true;
						imgVw.setImageBitmap((Bitmap) msg.obj);
						// The fade-in runs only when the view was empty, so replacing an image
						// already shown does not flicker.
						if(isNull){
							ObjectAnimator animator = ObjectAnimator.ofInt(imgVw.getDrawable(), "alpha", 0,255);	
						    animator.setInterpolator(new AccelerateInterpolator(1.5f));
						    animator.setDuration(255);
						    animator.start();
						}
					}
					break;
			}
		}catch(Exception e){}
	}
}
