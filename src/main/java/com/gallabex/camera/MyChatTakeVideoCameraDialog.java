/*
 * Shows a full-screen dialog that previews a camera through Camera2, records a clip of at most 30
 * seconds with MediaRecorder, then plays it back in place of the preview so the user can record
 * again or send it. When the preview TextureView's surface appears, the camera chosen by
 * getCamaraId is opened. The opened callback runs startPreview, which prepares the recorder and
 * builds one capture session feeding both the preview surface and the recorder surface. The
 * capture button toggles startpRecord and stopRecord, a Timer counts seconds through MyHandler,
 * and stopRecord swaps in a playback TextureView driven by MediaPlayer. The shared mode field
 * tells the surface-destroyed callbacks, click handlers and activity pause hooks whether removing
 * a view should dismiss the dialog.
 */
package com.gallabex.camera;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Size;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.community.dialog.AboutAppDialog.MySubViewDialogDismissListener;
import com.community.dialog.ShareImgDialog;
import com.community.dialog.VideoDialog.VideoSendListener;
import com.community.other.FirstEnterHelper;
import com.community.other.GetDataFromServer;
import com.community.other.MD5Utils;
import com.selnerel.process.ImgProcessBtnListener;
import com.my.other.MyNetWorkUtil;
import com.my.other.MyProgressDialog;
import com.my.other.MyToastUtil;
import com.my.other.VibratorUtil;
import com.my.other.VideoUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.MyApplication;
import com.melvitro.memory.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 拍摄视频dialog
 */

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class MyChatTakeVideoCameraDialog {
	/**
	 * Set through setFlag. The chat value sends through the VideoSendListener after a server
	 * fetch; the share value opens the share dialog and relabels the send button.
	 */
	public static final int FLAG_CHAT = 1;//视频聊天
	public static final int FLAG_SHARE = 2;//视频分享
	/**
	 * Values of mode. Each surface-destroyed listener dismisses only when the mode matches its own
	 * view, so callers set the mode before removing a view.
	 */
	private static final int MODE_CAMERA = 1;
	private static final int MODE_PLAY = 2;
	private static final int MODE_DISMISS = 3;
	private static final int MODE_PLAY_PAUSE = 4;
	private static final int MODE_CHANGE_FACE = 5;
	
	/**
	 * Supplies screen metrics, the user phone, location data for sharing and the pause/resume hook
	 * that the constructor registers.
	 */
	private CommunityActivity mActivity;
	private int screenWidth;
	private int screenHeight;
	private int titleMarginTop;
	private int navigationBarH;
	private int containerMT;

	private String myPhone;
	private float optionTxtSize;
	private float titleTxtSize;
	private float timeTxtSize;
	private Dialog mDialog;
	private CameraManager cameraManager;
	private TextureView mFaceBackTextureView;
	private MediaRecorder mMediaRecorder;
	/**
	 * The preview and playback views both use cameraW by cameraH, a portrait 4:3 box as wide as
	 * the screen.
	 */
	private int cameraW=0;
	private int cameraH=0;
	private RelativeLayout previewContainer;
	private ImageView operationBtn;
	private MyProgressDialog mMyProgressDialog;
	private MyHandler myHandler=null;
	private ImageView faceBtn;
	private TextView timeTxt;
	private int flag=FLAG_CHAT;
	private MediaPlayer mPlayer;
	/**
	 * Keeps its previous value when getCamaraId finds no camera with the wanted facing and a
	 * usable size, so the camera that opens is then unchanged.
	 */
	private String mCameraId="";
	private LinearLayout btnsLyt;//发送，取消
	private ImageView captureBtn;//录制
	/**
	 * Whole seconds recorded. The Timer thread increments it, and the handler thread reads it for
	 * the label and the 30-second stop.
	 */
	private int videoTime=0;
	private Timer mTimer;
	private String videoFilePath="";
	private File videoFile;
	private ShareImgDialog myShareDialog;
	/**
	 * Recording size picked by getCamaraId, in the camera's own width/height order. It also sets
	 * the bitrate in setUpMediaRecorder.
	 */
	private int videoW=0;
	private int videoH=0;
	private CameraDevice mCameraDevice = null;
	private Surface previewSurface;
	/**
	 * Playback offset in milliseconds. It is saved when playback pauses or its surface goes away,
	 * applied once in onPrepared, then cleared.
	 */
	private int currentPosition=0;
	private int mode=MODE_CAMERA;//当前模式
	private CameraCaptureSession mSession;
	private CaptureRequest.Builder mPreviewBuilder;

	private boolean faceBack=true;
	/**
	 * Degrees read from the chosen camera. setUpMediaRecorder maps it, together with the display
	 * rotation, to the recorder's orientation hint.
	 */
	private int sensorOrientation=0;
	boolean takingVideo=false;//当前是否正在拍摄
	/**
	 * Held by runGetTime while a fetch is running. It is set under synchronized and cleared in
	 * finally.
	 */
	private volatile boolean lock=false;
	/**
	 * Capture button padding: P1 for the idle icon, and the larger P2 while recording, which draws
	 * the stop icon smaller inside the same square.
	 */
	int captureBtnP1;
	int captureBtnP2;
	private VideoSendListener mVideoSendListener=null;
	final private int MSG_TOAST=1;
	final private int MSG_REFRESH_TIME=2;
	/**
	 * Posted by runGetTime with the raw reply string as obj; handleMy passes that string to
	 * sendVideo, which parses it.
	 */
	final private int MSG_GETTIME_SUCCESSFULLY=3;
	/**
	 * Seconds. handleMy stops recording when videoTime reaches exactly this value.
	 */
	final private int MAX_VIDEO_TIME=30;
	
	/**
	 * Reads metrics from the activity and derives every size once; with screenWidth 1080 the
	 * preview box is 1080 by 1440. The pause/resume listener is attached here, before showdialog,
	 * and detached in onDismiss.
	 */
	public MyChatTakeVideoCameraDialog(CommunityActivity activity) {
		mActivity=activity;
		screenWidth=mActivity.screenWidth;
		screenHeight=mActivity.screenHeight;
		titleMarginTop=mActivity.titleMarginTop;
		navigationBarH=mActivity.navigationBarH;

		myPhone=mActivity.mUserPhone;

		cameraW=screenWidth;
		cameraH=(screenWidth*4/3);
		mMyProgressDialog=new MyProgressDialog(mActivity, screenWidth);
		myHandler=new MyHandler(this);
		
		// Top margin of the preview box: the title offset plus 15.5% of the width, e.g. 80 + 167 =
		// 247 px on a 1080-wide screen.
		containerMT=titleMarginTop+(int)(screenWidth*0.155f);
		
		// Text sizes step up with appTxtSize 1, 2 and 3, and any other value takes the largest;
		// e.g. width 1080 at setting 2 gives an option size of 37.8 px.
		optionTxtSize=MyApplication.appTxtSize==1?screenWidth*0.033f:(MyApplication.appTxtSize==2?screenWidth*0.035f:
			(MyApplication.appTxtSize==3?screenWidth*0.037f:screenWidth*0.04f));
		titleTxtSize=MyApplication.appTxtSize==1?screenWidth*0.033f:(MyApplication.appTxtSize==2?screenWidth*0.036f:
			(MyApplication.appTxtSize==3?screenWidth*0.040f:screenWidth*0.042f));
		timeTxtSize=MyApplication.appTxtSize==1?screenWidth*0.035f:(MyApplication.appTxtSize==2?screenWidth*0.037f:
			(MyApplication.appTxtSize==3?screenWidth*0.039f:screenWidth*0.041f));
		
		mActivity.setTextureViewListener(new MyTextureViewListener());
	}
	
	/**
	 * Must be called before showdialog for the send label to match. The value is read again when
	 * send is tapped.
	 */
	public void setFlag(int flag) {this.flag=flag;}
	
	/**
	 * Builds and shows the dialog only on Lollipop and later; any exception aborts silently and
	 * leaves no dialog. Views are sized from screen fractions. The camera is chosen before the
	 * preview view is added, because that view's surface callback opens mCameraId.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	public void showdialog() {
		try {
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
				// Shows the 30-second limit hint only on the first opening, keyed by a fixed name.
				if(FirstEnterHelper.ifFirstEnter(mActivity, "takeVideoDialog")){
					FirstEnterHelper.setNotFirstEnter(mActivity, "takeVideoDialog");
					MyToastUtil.showToast(mActivity, "最大录制时长为30秒", screenWidth);
				}
				try {
					// Makes the activity window full screen and clears its light-status-bar bit;
					// onDismiss restores both.
					if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
						Window window = mActivity.getWindow();
				        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				        int uiOptions = window.getDecorView().getSystemUiVisibility();
				        uiOptions = uiOptions & (~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
				        window.getDecorView().setSystemUiVisibility(uiOptions);
					}
				} catch (Exception e) {}
				
				MyClickListener listener=new MyClickListener();
				View mView = mActivity.getLayoutInflater().inflate(R.layout.dialog_video_camera, null);
				
				RelativeLayout topContainer=(RelativeLayout)mView.findViewById(R.id.dialog_video_camera_top_lyt);
				MarginLayoutParams topContainerParams=(MarginLayoutParams)topContainer.getLayoutParams();
				topContainerParams.setMargins(0, titleMarginTop, 0, 0);
				topContainer.setLayoutParams(topContainerParams);
				
				ImageView backBtn=(ImageView)topContainer.findViewById(R.id.dialog_video_camera_back_btn);
				int backBtnL=(int)(screenWidth*0.1f);
				int backBtnLP=(int)(backBtnL*0.22f);
				MarginLayoutParams backBtnParams=(MarginLayoutParams)backBtn.getLayoutParams();
				backBtnParams.width=backBtnL;
				backBtnParams.height=backBtnL;
				backBtnParams.setMargins((int)(screenWidth*0.035f), 0, 0, 0);
				backBtn.setLayoutParams(backBtnParams);
				backBtn.setPadding(backBtnLP, backBtnLP, backBtnLP, backBtnLP);
				backBtn.setOnClickListener(listener);
				backBtn.setAlpha(0.85f);
				
				faceBtn=(ImageView)topContainer.findViewById(R.id.dialog_video_camera_face_btn);
				int faceBtnL=(int)(screenWidth*0.12f);
				int faceBtnLP=(int)(faceBtnL*0.2f);
				MarginLayoutParams faceBtnParams=(MarginLayoutParams)faceBtn.getLayoutParams();
				faceBtnParams.width=faceBtnL;
				faceBtnParams.height=faceBtnL;
				faceBtnParams.setMargins(0, 0, (int)(screenWidth*0.035f), 0);
				faceBtn.setLayoutParams(faceBtnParams);
				faceBtn.setPadding(faceBtnLP, faceBtnLP, faceBtnLP, faceBtnLP);
				faceBtn.setOnClickListener(listener);
				faceBtn.setAlpha(0.85f);
				faceBtn.setOnClickListener(listener);

				timeTxt=(TextView)topContainer.findViewById(R.id.dialog_video_camera_time_txt);
				timeTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				setTime();
				timeTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, timeTxtSize);
				
				RelativeLayout container=(RelativeLayout)mView.findViewById(R.id.dialog_video_camera_lyt);
				
				MarginLayoutParams containerParams=(MarginLayoutParams)container.getLayoutParams();
				containerParams.width=cameraW;
				containerParams.height=cameraH;
				containerParams.setMargins(0, containerMT, 0, 0);
				container.setLayoutParams(containerParams);
				
				previewContainer=(RelativeLayout)container.findViewById(R.id.dialog_video_camera_preview_lyt);
				cameraManager=(CameraManager)mActivity.getSystemService(Context.CAMERA_SERVICE);
				
				// Each showing starts on the back lens, whatever lens was selected last time.
				faceBack=true;
				getCamaraId(cameraManager);
				addPreviewTextureView();
				
				int operationBtnL=(int)(screenWidth*0.15f);
				int operationBtnP=(int)(screenWidth*0.025f);
				operationBtn=(ImageView)mView.findViewById(R.id.dialog_video_camera_preview_operation_btn);
				MarginLayoutParams operationBtnParams=(MarginLayoutParams)operationBtn.getLayoutParams();
				operationBtnParams.height=operationBtnL;
				operationBtnParams.width=operationBtnL;
				operationBtn.setLayoutParams(operationBtnParams);
				operationBtn.setPadding(operationBtnP, operationBtnP, operationBtnP, operationBtnP);
				
				RelativeLayout bottomContainer=(RelativeLayout)mView.findViewById(R.id.dialog_video_camera_bottom_lyt);
				MarginLayoutParams bottomContainerParams=(MarginLayoutParams)bottomContainer.getLayoutParams();
				bottomContainerParams.bottomMargin=navigationBarH;
				bottomContainer.setLayoutParams(bottomContainerParams);
				
				captureBtn=(ImageView)bottomContainer.findViewById(R.id.dialog_video_camera_capture_btn);
				// The button side is the smaller of 43% of the space under the preview and 16.5%
				// of the width. On 1080x2340 with title 80 and bar 130, (2340-1440-247-130)*0.43 =
				// 224 against 178, so 178 px, with paddings 11 and 58.
				int captureBtnL=Math.min((int)((screenHeight-cameraH-containerMT-navigationBarH)*0.43f), (int)(screenWidth*0.165f));
				captureBtnP1=(int)(captureBtnL*0.066f);
				captureBtnP2=(int)(captureBtnL*0.330f);
				
				MarginLayoutParams captureBtnParams=(MarginLayoutParams)captureBtn.getLayoutParams();
				captureBtnParams.width=captureBtnL;
				captureBtnParams.height=captureBtnL;
				captureBtn.setLayoutParams(captureBtnParams);
				captureBtn.setPadding(captureBtnP1, captureBtnP1, captureBtnP1, captureBtnP1);
				captureBtn.setOnClickListener(listener);
				
				btnsLyt=(LinearLayout)bottomContainer.findViewById(R.id.dialog_video_camera_btns_lyt);
				ImageView returnToRecord=(ImageView)btnsLyt.findViewById(R.id.dialog_video_camera_return_btn);
				TextView sendVideo=(TextView)btnsLyt.findViewById(R.id.dialog_video_camera_send_btn);
				
				int returnToRecordL=(int)(screenWidth*0.10f);
				int returnToRecordP=(int)(screenWidth*0.025f);
				MarginLayoutParams returnToRecordParams=(MarginLayoutParams)returnToRecord.getLayoutParams();
				returnToRecordParams.width=returnToRecordL;
				returnToRecordParams.height=returnToRecordL;
				returnToRecordParams.setMargins(0, 0, (int)(screenWidth*0.15f), 0);
				returnToRecord.setLayoutParams(returnToRecordParams);
				returnToRecord.setPadding(returnToRecordP, returnToRecordP, returnToRecordP, returnToRecordP);
				
				int sendVideoPW=(int)(screenWidth*0.05f);
				int sendVideoPH=(int)(screenWidth*0.03f);
				sendVideo.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				sendVideo.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth*0.033f);
				sendVideo.setPadding(sendVideoPW, sendVideoPH, sendVideoPW, sendVideoPH);
				
				returnToRecord.setOnClickListener(listener);
				sendVideo.setOnClickListener(listener);
				
				if(flag==FLAG_SHARE){sendVideo.setText("下一步");}
			    
				// Back, an outside touch and code all end in MyOnDismissListener, which does the
				// teardown. After show, the window becomes screen-wide and full-height, anchored
				// at the bottom, with translucent navigation.
				mDialog=new Dialog(mActivity,R.style.bottom_dialog);
				mDialog.setContentView(mView);
				mDialog.setCanceledOnTouchOutside(true);
				mDialog.setOnDismissListener(new MyOnDismissListener());
				mDialog.setCancelable(true);
				mDialog.show();
				Window w = mDialog.getWindow();
			    WindowManager.LayoutParams lp = w.getAttributes();
			    lp.width=screenWidth;
			    lp.height=WindowManager.LayoutParams.MATCH_PARENT;
			    lp.gravity=Gravity.BOTTOM;
			    w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);  
			    w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);  
			    w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
			    w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			    w.setAttributes(lp);
			    w.setWindowAnimations(R.style.dialogWindowAnim3);
			}
		} catch (Exception e) {}
	}
	
	/**
	 * Replaces whatever view is in the preview box with a new camera TextureView. Removing the old
	 * view fires its destroyed callback, so callers set mode first. Once the new surface is
	 * available, the camera listener opens mCameraId with a fresh recorder.
	 */
	private void addPreviewTextureView(){
		try {
			previewContainer.removeAllViews();
			
			mFaceBackTextureView=new TextureView(mActivity);
			mFaceBackTextureView.setSurfaceTextureListener(new MySurfaceTextureListener());
			RelativeLayout.LayoutParams mTextureViewParams=new RelativeLayout.LayoutParams(cameraW, cameraH);
			mFaceBackTextureView.setLayoutParams(mTextureViewParams);
			
			previewContainer.addView(mFaceBackTextureView);
		} catch (Exception e) {}
	}
	
	/**
	 * Only the seconds are formatted under a fixed zero minute, which fits the 30-second cap; 7
	 * shows as 00:07.
	 */
	private void setTime(){
		timeTxt.setText(String.format("00:%02d", videoTime));
	}
	
	/**
	 * Configures the recorder in the order MediaRecorder requires: sources, then output format,
	 * then file, encoding settings and encoders, then prepare. It must be prepared before
	 * startPreview asks for its input surface. Each call creates a new output file from
	 * CameraUtil, and an exception shows its message as a toast.
	 */
	private void setUpMediaRecorder() {
		try {
			mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
			mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
	        mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
	        
	        videoFile=CameraUtil.getVideoFile(mActivity);
	        videoFilePath=videoFile.getAbsolutePath();
	        mMediaRecorder.setOutputFile(videoFilePath);
	        // The bitrate is five times the frame's pixel count; 1280x960 gives 6,144,000 bps.
	        mMediaRecorder.setVideoEncodingBitRate(videoW*videoH*5);
	        mMediaRecorder.setVideoFrameRate(30);
	        mMediaRecorder.setVideoSize(videoW, videoH); 
	        mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
	        mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
	        
	        // Only the two standard sensor orientations set a hint, looked up from the current
	        // display rotation. Any other value records with no hint.
	        int rotation = mActivity.getWindowManager().getDefaultDisplay().getRotation();
	        switch (sensorOrientation) {
	        case CameraUtil.SENSOR_ORIENTATION_DEFAULT_DEGREES:
	        	mMediaRecorder.setOrientationHint(CameraUtil.DEFAULT_ORIENTATIONS_MAP.get(rotation));break;
            case CameraUtil.SENSOR_ORIENTATION_INVERSE_DEGREES:
            	mMediaRecorder.setOrientationHint(CameraUtil.INVERSE_ORIENTATIONS_MAP.get(rotation)); break;
            default:break;
	        }
	        mMediaRecorder.prepare();
	        
		} catch (Exception e) {
			MyToastUtil.showToast(mActivity, e.getMessage(), screenWidth);
		}
	}
	
	/**
	 * The null check and reset make repeated calls do nothing after the first.
	 */
	public void closePreviewSession() {
		try {
			if(mSession!=null){
				mSession.close();
				mSession=null;
			}
		} catch (Exception e) {}
    }

	/**
	 * Prepares the recorder, then asks for one session with two outputs: the preview surface and
	 * the recorder's input surface. Both are targets of the same repeating request, so the
	 * recorder receives frames as soon as startpRecord calls start, with no new session.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void startPreview() {
		try {
			setUpMediaRecorder();
			SurfaceTexture texture=mFaceBackTextureView.getSurfaceTexture();
			
			// The buffer is at least 1080 wide in a 4:3 portrait shape: a 720-wide screen gets
			// 1080x1440, and a 1440-wide one gets 1440x1920.
			int w=Math.max(1080, screenWidth);
			int h=w*4/3;
            texture.setDefaultBufferSize(w,h);
            previewSurface=new Surface(texture);
            mPreviewBuilder=mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            mPreviewBuilder.addTarget(previewSurface);
            Surface recorderSurface=mMediaRecorder.getSurface();
            mPreviewBuilder.addTarget(recorderSurface);
            
            List<Surface> surfaceList=new ArrayList<Surface>();
            surfaceList.add(previewSurface);
            surfaceList.add(recorderSurface);

			mCameraDevice.createCaptureSession(surfaceList,
					new CameraCaptureSession.StateCallback()
					{
						@Override
						public void onConfigured(CameraCaptureSession session) {
							// Any earlier session is closed before the new one is kept and its
							// repeating request started. A failed configuration leaves no preview.
							closePreviewSession();
							mSession=session;
							updatePreview();
						}
						@Override
						public void onConfigureFailed(CameraCaptureSession session) {}
					}, 
					null);
			
		} catch (Exception e) {MyToastUtil.showToast(mActivity, e.getMessage(), screenWidth);}

    }
	
    /**
     * Lifecycle of the camera preview view. Each new surface starts from a closed camera and a new
     * recorder. Camera callbacks run on the calling thread's looper because no handler is passed.
     */
    private class MySurfaceTextureListener implements TextureView.SurfaceTextureListener
	{
		@Override
		public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
			try {
				closeCamera();
				if(mMediaRecorder!=null){
					mMediaRecorder.release();
				}
				mMediaRecorder=new MediaRecorder();
				cameraManager.openCamera(mCameraId, new MyStateCallback(), null);
			} catch (Exception e) {}
		}

		/**
		 * Reopens the camera but keeps the current recorder object.
		 */
		@Override
		public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width,	int height) {
			try {
				closeCamera();
				cameraManager.openCamera(mCameraId, new MyStateCallback(), null);
			} catch (Exception e) {}
		}

		@Override
		public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
			// Only the camera mode dismisses. In the lens-switch mode and the play mode (switch to
			// playback) this view is replaced on purpose.
			if(mode==MODE_CAMERA){
				dismissDialog();
			}
			// Returning true lets the TextureView release the SurfaceTexture itself.
			return true;
		}

		@Override
		public void onSurfaceTextureUpdated(SurfaceTexture surface) {}
	}
	
    //预览播控器的生命周期控制。
    private class MyPlaySurfaceTextureListener implements TextureView.SurfaceTextureListener
	{
		/**
		 * Builds a fresh player for each new playback surface. prepareAsync hands control to
		 * MyOnPreparedListener, and looping is off so the completion callback fires.
		 */
		@Override
		public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
			try {
				mPlayer=new MediaPlayer();
				mPlayer.setLooping(false);
			 	mPlayer.setScreenOnWhilePlaying(true);
			 	mPlayer.setOnPreparedListener(new MyOnPreparedListener());
			 	mPlayer.setOnVideoSizeChangedListener(new MyOnVideoSizeChangedListener());
			 	mPlayer.setOnCompletionListener(new MyOnCompletionListener());
			 	mPlayer.setDataSource(videoFilePath);
			 	mPlayer.setSurface(new Surface(surface));
			 	mPlayer.prepareAsync();
			} catch (Exception e) {}
		}

		@Override
		public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width,	int height) {}

		@Override
		public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
			try {
				if(mPlayer!=null){
					// The position is saved before release, so a rebuilt view resumes there.
					currentPosition=mPlayer.getCurrentPosition();
					mPlayer.stop();
					mPlayer.release();
				}
				// Only the play mode dismisses. After onPause the mode is the paused one, so tearing
				// the view down on pause keeps the dialog open, and onResume rebuilds it.
				if(mode==MODE_PLAY){
					dismissDialog();
				}
			} catch (Exception e) {}
			return true;
		}

		@Override
		public void onSurfaceTextureUpdated(SurfaceTexture surface) {}
	}
    
    /**
     * Nulls mDialog so later calls do nothing; the cleanup itself happens in MyOnDismissListener.
     */
    private void dismissDialog(){
    	try {
			if(mDialog!=null){
				mDialog.dismiss();
				mDialog=null;
			}
		} catch (Exception e) {}
    }
    
    /**
	 * 获取相机ID。
	 */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void getCamaraId(CameraManager cameraManager){
    	try {
    		String[] cameraIdList=cameraManager.getCameraIdList();
        	for(String cameraId:cameraIdList ){
        		CameraCharacteristics cameraCharacteristics=cameraManager.getCameraCharacteristics(cameraId);
        		int face=cameraCharacteristics.get(CameraCharacteristics.LENS_FACING);
        		
        		if((faceBack && face==CameraCharacteristics.LENS_FACING_BACK) || 
        				(!faceBack && face==CameraCharacteristics.LENS_FACING_FRONT)){
        			
        			StreamConfigurationMap map=cameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        			if(map==null){continue;}

        			Size[] sizes=map.getOutputSizes(MediaRecorder.class);
        			String str="";
        			ArrayList<Size> availableSize= new ArrayList<>();
        			for(Size size:sizes){
        				int w=size.getWidth();
        				int h=size.getHeight();
        				
        				int longL=Math.max(w, h);
        				int shortL=Math.min(w, h);
        				// The 4:3 test cross-multiplies: 1280x960 passes (3840 = 3840), 1920x1080
        				// fails (5760 vs 4320), and 640x480 fails the 960 floor.
        				if(longL*3==shortL*4 && shortL>=960){ 
        					videoW=w;
        					videoH=h;
        					availableSize.add(size);
        				}
        				str+=(str.isEmpty()?"":"\n");
        				str+=w+":"+h;
        			}
        			
        			if(!availableSize.isEmpty()){
        				// After an ascending sort by width the first entry is used, so from
        				// 1920x1440, 1440x1080 and 1280x960 the recording size becomes 1280x960.
        				Collections.sort(availableSize, new SortSizeByW());//升序
        				videoW=availableSize.get(0).getWidth();
        				videoH=availableSize.get(0).getHeight();
        				
        				mCameraId=cameraId;
        				sensorOrientation=cameraCharacteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
        				break;
        			}
        		}
        	}
		} catch (Exception e) {}
    	
	}
    
    /**
     * Orders sizes by width only, ascending; equal widths compare as equal.
     */
    private class SortSizeByW implements Comparator<Size>{
        @Override
        public int compare(Size o1, Size o2) {
            return o1.getWidth()>o2.getWidth()?1:(o1.getWidth()<o2.getWidth()?-1:0);
        }
    }
    
    /**
     * The operation button is the play overlay, shown while playback is not running.
     */
    private void hideOperationBtn(){
    	if(operationBtn.getVisibility()==View.VISIBLE){
    		operationBtn.setVisibility(View.INVISIBLE);
    	}
    }
    
    private void showOperationBtn(){
    	if(operationBtn.getVisibility()!=View.VISIBLE){
    		operationBtn.setVisibility(View.VISIBLE);
    	}
    }
	
    private class MyOnVideoSizeChangedListener implements MediaPlayer.OnVideoSizeChangedListener
	{
		@Override
		public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {}
	}
    
    /**
     * Seeks to the saved offset or to the start but does not start playback; the user's tap
     * through clickScreen does that. After 50 ms it drops any extra older view, closes the camera
     * and shows the send and return buttons, so the camera stays open until the clip is ready.
     */
    private class MyOnPreparedListener implements MediaPlayer.OnPreparedListener
	{
		@Override
		public void onPrepared(MediaPlayer mp) {
			try {
				if(currentPosition>0){
					mp.seekTo(currentPosition);
					currentPosition=0;
				}else {
					mp.seekTo(0);
				}
				
				showOperationBtn();
				
				myHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if(previewContainer.getChildCount()>1){
							previewContainer.removeViewAt(0);
						}
						closeCamera();
						btnsLyt.setVisibility(View.VISIBLE);
					}
				}, 50);
				
				
			} catch (Exception e) {}
		}
	}
    
    /**
     * Rewinds and shows the overlay, so the next tap plays from the start.
     */
    private class MyOnCompletionListener implements MediaPlayer.OnCompletionListener
	{
		@Override
		public void onCompletion(MediaPlayer mp) {
			mp.seekTo(0);
			currentPosition=0;
			showOperationBtn();
		}
	}
    
    /**
     * A disconnect or error dismisses the dialog, which runs the full teardown. A successful open
     * stores the device and starts the preview session.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private class MyStateCallback extends CameraDevice.StateCallback {
		@Override
		public void onDisconnected(CameraDevice camera) {dismissDialog();}
		@Override
		public void onError(CameraDevice camera, int error) {dismissDialog();}
		@Override
		public void onOpened(CameraDevice camera) {
			mCameraDevice = camera;
			startPreview();
		}
	}
    
    /**
     * Closes the device, then stops and closes any session. The null checks let the surface,
     * prepared and dismiss paths all call it in turn.
     */
    public void closeCamera(){
    	try {
			if(mCameraDevice!=null){
				mCameraDevice.close();
				mCameraDevice=null;
			}
			if(mSession!=null){
				try {
					mSession.stopRepeating();
					mSession.abortCaptures();
				} catch (Exception e) {}
			}
			
			if(mSession!=null){
				mSession.close();
				mSession=null;
			}
		} catch (Exception e) {}
    }
    
    /**
     * Taps on the playback view toggle between play and pause.
     */
    private class PlayClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			clickScreen();
		}
    }
    
    //按钮点击
    private class MyClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// Exceptions from any branch are swallowed, so a failed action leaves the UI as it
			// stood at that point.
			try {
				switch (v.getId()) {
				case R.id.dialog_video_camera_back_btn:{
					// Dismissing here runs the teardown in MyOnDismissListener.
					new VibratorUtil(mActivity).startVibrator();
					if(mDialog!=null){
						mDialog.dismiss();
						mDialog=null;
					}
				}break;
				case R.id.dialog_video_camera_face_btn:{
					if(faceBack){faceBack=false;
					}else {faceBack=true;}
					// The lens-switch mode is held while the old TextureView is removed. Its
					// destroyed callback dismisses only in the camera mode, so the dialog stays
					// open. The mode returns to the camera mode once the new view is in place.
					mode=MODE_CHANGE_FACE;
					// The new camera id must be chosen before the new view is added, since its
					// surface callback opens mCameraId.
					getCamaraId(cameraManager);
					addPreviewTextureView();
					mode=MODE_CAMERA;
				}break;
				case R.id.dialog_video_camera_capture_btn:{
					new VibratorUtil(mActivity).startVibrator();
					// takingVideo decides the toggle; it is false again after stopRecord, a failed
					// start or dismissal.
					if(takingVideo){stopRecord();}
					else {startpRecord();}
					
				}break;
				case R.id.dialog_video_camera_return_btn:{
					// The mode must be the camera mode before the player view is removed. Otherwise
					// the player view's destroyed callback would still see the play mode and
					// dismiss the dialog.
					mode=MODE_CAMERA;
					// Adding a new camera view releases the player through its destroyed callback.
					// Once the new surface appears, it also opens the camera with a new recorder
					// and output file.
					videoTime=0;
					btnsLyt.setVisibility(View.INVISIBLE);
					captureBtn.setVisibility(View.VISIBLE);
					faceBtn.setVisibility(View.VISIBLE);
					operationBtn.setVisibility(View.INVISIBLE);
					addPreviewTextureView();
				}break;
				case R.id.dialog_video_camera_send_btn:{
					clickSendVideoBtn();					
				}break;
				default:break;
				}
			} catch (Exception e) {}
		}
    }
    
    /**
     * Pausing saves the position and shows the overlay; resuming starts from the player's current
     * position and hides the overlay.
     */
    private void clickScreen(){
    	try {
    		if(mPlayer!=null){
    			if(mPlayer.isPlaying()){
    				currentPosition=mPlayer.getCurrentPosition();
    				mPlayer.pause();
    				showOperationBtn();
				}else {
					mPlayer.start();
					hideOperationBtn();
				}
    		}
		} catch (Exception e) {}
    }
    
    /**
     * Teardown for every way the dialog closes. It cancels the timer, closes the camera, stops an
     * active recording and releases the recorder, ignoring each step's exceptions so later steps
     * still run. It then restores the activity window's full-screen and status-bar flags.
     */
    private class MyOnDismissListener implements DialogInterface.OnDismissListener{
    	@TargetApi(Build.VERSION_CODES.M)
		@Override
		public void onDismiss(DialogInterface dialog) {
			// The dismissed mode keeps the surface destroyed callbacks from dismissing a second
			// time. The activity's pause/resume listener is detached as well.
			mode=MODE_DISMISS;
			mActivity.setTextureViewListener(null);
			if(mTimer!=null){
				mTimer.cancel();
				mTimer=null;
			}
			closeCamera();
			if(mMediaRecorder!=null){
				try {
					if(takingVideo){mMediaRecorder.stop();}
				} catch (Exception e) {}
				try {
					mMediaRecorder.release();
				} catch (Exception e) {}
				mMediaRecorder=null;
			}
			takingVideo=false;
			try {
				if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
					Window window = mActivity.getWindow();
			        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
				}
			} catch (Exception e) {}
		}
    }
    
    /**
     * Created in the constructor, so messages run on that thread's looper. The Timer and worker
     * threads post here so that view updates happen there. The weak reference lets the dialog
     * object be collected while messages are pending.
     */
    private static class MyHandler extends Handler{
		private WeakReference<MyChatTakeVideoCameraDialog> reference;

		MyHandler(MyChatTakeVideoCameraDialog activity) {
			reference = new WeakReference<>(activity);
		}
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			try {
				MyChatTakeVideoCameraDialog myActivity = reference.get();
				if (myActivity != null) {
					myActivity.handleMy(msg);
				}
			} catch (Exception e) {}
		}
	}
    
    /**
     * Runs runGetTime on the worker thread started by clickSendVideoBtn, holding the dialog only
     * weakly.
     */
    private static class GetTimeRunnable implements Runnable{
    	private WeakReference<MyChatTakeVideoCameraDialog> reference;
    	GetTimeRunnable(MyChatTakeVideoCameraDialog dialog){
    		reference=new WeakReference<MyChatTakeVideoCameraDialog>(dialog);
    	}

		@Override
		public void run() {
			reference.get().runGetTime();
		}
    }
    
    /**
     * Runs off the main thread, and only the caller that takes the lock fetches; a concurrent call
     * returns without doing anything. A non-empty reply goes to the handler as
     * MSG_GETTIME_SUCCESSFULLY; an empty reply or any exception posts a failure toast.
     */
    private void runGetTime(){
    	boolean acquired=false;
    	try {
    		
			// The volatile flag stops a second tap from starting another request while one is
			// running. The thread that set it clears it in finally whatever the outcome.
			synchronized (this) {
				if(!lock){
					lock=true;
					acquired=true;
				}
			}
			if(acquired){
				
				String strUrl="https://app-server.example/memory/baiduyunkey";
				String result=GetDataFromServer.getAesStringFromServer(strUrl);
				if(result!=null && !result.isEmpty()){
					Message message=new Message();
					message.what=MSG_GETTIME_SUCCESSFULLY;
					message.obj=result;
					myHandler.sendMessage(message);
				}else {
					myHandler.sendMessage(myHandler.obtainMessage(MSG_TOAST, "视频发送失败，请重试"));
				}
			}	
    	} catch (Exception e) {myHandler.sendMessage(myHandler.obtainMessage(MSG_TOAST, "视频发送失败，请重试"));} finally{if(acquired){lock=false;}}
    }
    
    /**
     * Chat mode needs an existing output file and a network connection before it starts the fetch
     * thread; otherwise it does nothing or shows the network toast. Share mode checks the clip's
     * length, size and shape before opening the share dialog.
     */
    private void clickSendVideoBtn(){
    	try {
    		if(flag==FLAG_CHAT){
	    		if(!videoFilePath.isEmpty() && videoFile!=null && videoFile.exists()){
					if(MyNetWorkUtil.isNetworkAvailable(mActivity)){
						
						new Thread(new GetTimeRunnable(this)).start();
						
					}else {MyToastUtil.showToast(mActivity, mActivity.getString(R.string.network_unusable), screenWidth);}
				}
    		}else if(flag==FLAG_SHARE){
    			if(mPlayer!=null){
    				int w=mPlayer.getVideoWidth();
    				int h=mPlayer.getVideoHeight();
    				// MediaPlayer reports milliseconds, so the check below needs the clip to be
    				// longer than one second.
    				int durationUs=mPlayer.getDuration();
    				
    				if(mPlayer.isPlaying()){
    					mPlayer.stop();
    					mPlayer.release();
    				}
    				
    				Bitmap coverBitmap=VideoUtil.getVideoCoverPhoto(videoFilePath);
    				// The width and height are replaced by the cover frame's size before the
    				// aspect check.
    				w=coverBitmap.getWidth();
    				h=coverBitmap.getHeight();
    				
    				// Whole mebibytes, truncated: 37,000,000 bytes gives 35 and passes, while
    				// 37,748,736 gives 36 and fails.
    				long length=new File(videoFilePath).length()/1024/1024;
    				if(durationUs>1000){
    					if(length<=35){
    						
    						// Allows a long side of up to twice the short side; 1080x1440 passes
    						// since 1440 <= 2160.
    						if(Math.max(w, h)<=Math.min(w, h)*2){
    							myShareDialog=new ShareImgDialog(mActivity, navigationBarH, titleMarginTop);
    		    				myShareDialog.setVideoLocalPath(videoFilePath);
    		    				myShareDialog.setDurationUs(durationUs);
    		    				myShareDialog.setMyLocation(mActivity.getAMapLocation(),mActivity.getLocatedDescStr());
    		    				myShareDialog.setDismissListener(new SubViewDismissListener());
    		    				myShareDialog.setImgProcessBtnListener(new MyShareViewListener());
    		    				myShareDialog.showDialog(coverBitmap,true);
    		    				
    		    				// This dialog is dismissed 600 ms after the share dialog opens.
    		    				myHandler.postDelayed(
    		    					new Runnable() {
										@Override
										public void run() {dismissDialog();}
    		    					}, 
    		    					600);
    						}else {MyToastUtil.showToast(mActivity, "暂不支持该长宽比的视频", screenWidth);}
    						
    					}else {MyToastUtil.showToast(mActivity, "仅支持35M以下视频", screenWidth);}
    				}else {MyToastUtil.showToast(mActivity, "请选择时长1s以上视频", screenWidth);}
    				
    				
    			}
    		}
		} catch (Exception e) {}
    }
    
    private class SubViewDismissListener implements MySubViewDialogDismissListener{
		@Override
		public void onDismiss() {
			
		}
    }
    
    /**
     * Only confirm acts, closing the share dialog; both close callbacks do nothing.
     */
    private class MyShareViewListener implements ImgProcessBtnListener{
		@Override
		public void close() {
		}

		@Override
		public void close(String content, String topic, boolean locationHidden,
				com.community.dialog.ShareImgDialog.ShareLocationInfo myLocationInfo,
				com.community.dialog.ShareImgDialog.ShareNearbyInfo shareNearbyInfo) {
			
		}

		@Override
		public void confirm(Bitmap sendFileBitmap) {
			try {
				if(myShareDialog!=null){
					myShareDialog.dismissDialog(false);
				}
			} catch (Exception e) {}
		}
    }
    
    /**
     * Switches the UI to the recording state first, then starts a one-second fixed-rate Timer and
     * the recorder, which setUpMediaRecorder prepared and the running session already feeds. If
     * start throws, the timer and UI are rolled back and a toast is shown.
     */
    private void startpRecord(){
    	try {
    		videoTime=0;
    		timeTxt.setVisibility(View.VISIBLE);
    		faceBtn.setVisibility(View.INVISIBLE);
    		setTime();
			takingVideo=true;
			captureBtn.setPadding(captureBtnP2, captureBtnP2, captureBtnP2, captureBtnP2);
			captureBtn.setImageResource(R.drawable.stop_video);
    		
    		if(mTimer!=null){
    			mTimer.cancel();
    			mTimer=null;
    		}
    		mTimer=new Timer();
    		// The tick runs on the Timer thread, so it only increments the count and asks the
    		// handler to refresh the label.
    		mTimer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					videoTime++;
					myHandler.sendEmptyMessage(MSG_REFRESH_TIME);
				}
			}, 1000, 1000);
    		
    		try {
    			mMediaRecorder.start();
    		} catch (Exception e) {
    			mTimer.cancel();
    			mTimer=null;
    			takingVideo=false;
    			captureBtn.setPadding(captureBtnP1, captureBtnP1, captureBtnP1, captureBtnP1);
    			captureBtn.setImageResource(R.drawable.camera_take_video);
    			timeTxt.setVisibility(View.INVISIBLE);
    			faceBtn.setVisibility(View.VISIBLE);
    			MyToastUtil.showToast(mActivity, "拍摄失败，请重试", screenWidth);
    		}
    		
    	} catch (Exception e) {}
    }
    
    /**
     * Stops only after at least one timer tick; otherwise a toast asks for a longer clip and
     * recording goes on. The mode becomes play at once, ahead of the delayed view swap.
     */
    private void stopRecord(){
    	if(videoTime>0){
    		mode=MODE_PLAY;
    		try {
    			takingVideo=false;
    			captureBtn.setPadding(captureBtnP1, captureBtnP1, captureBtnP1, captureBtnP1);
    			captureBtn.setImageResource(R.drawable.camera_take_video);
    			timeTxt.setVisibility(View.INVISIBLE);
    			
    			if(mTimer!=null){
    				mTimer.cancel();
    				mTimer=null;
    			}
			} catch (Exception e) {}
    		
    		captureBtn.setVisibility(View.INVISIBLE);
    		faceBtn.setVisibility(View.INVISIBLE);
    		try {
    			// Camera frames stop flowing into the recorder before it is stopped. The recorder
    			// is stopped and reset 30 ms later on the handler, then the playback view replaces
    			// the preview.
    			mSession.stopRepeating();
    			mSession.abortCaptures();
			} catch (CameraAccessException e) {e.printStackTrace();}
    		myHandler.postDelayed(
        			new Runnable() {
    					@Override
    					public void run() {
    						try {
            					mMediaRecorder.stop();
            					mMediaRecorder.reset();
    							addVideoView();
    						} catch (Exception e) {}
    					}
        			}, 
        			30);
    		
    	}else {MyToastUtil.showToast(mActivity, "拍摄时长请大于1秒", screenWidth);}
    }
    
    /**
     * Swaps a new playback view into the preview box; its surface callback creates the player.
     */
    private void addVideoView(){
    	try {
    		TextureView mPlayTextureView=new TextureView(mActivity);
			mPlayTextureView.setSurfaceTextureListener(new MyPlaySurfaceTextureListener());
			RelativeLayout.LayoutParams mTextureViewParams=new RelativeLayout.LayoutParams(cameraW, cameraH);	
			mPlayTextureView.setLayoutParams(mTextureViewParams);
			
			// The mode is already the play mode when this runs from stopRecord, so removing the
			// camera view does not dismiss. When it runs from onResume the mode is the paused one
			// and is set back to the play mode below.
			previewContainer.removeAllViews();
			previewContainer.addView(mPlayTextureView);
			
			mPlayTextureView.setOnClickListener(new PlayClickListener());
			
			mode=MODE_PLAY;
    		
		} catch (Exception e) {}
    }
    
    /**
     * Runs on the handler's looper. A refresh tick that reaches MAX_VIDEO_TIME stops recording,
     * and a successful fetch hands the reply to sendVideo and then closes the dialog.
     */
    private void handleMy(Message msg){
		try {
			switch (msg.what) {
			case MSG_TOAST:{
				MyToastUtil.showToast(mActivity, String.valueOf(msg.obj), screenWidth);
			}break;
			case MSG_REFRESH_TIME:{
				setTime();
				if(videoTime==MAX_VIDEO_TIME){
					stopRecord();
				}
			}break;
			case MSG_GETTIME_SUCCESSFULLY:{
				sendVideo(String.valueOf(msg.obj));
				dismissDialog();
			}break;
			default:break;
			}
		} catch (Exception e) {}
	}

    //页面暂停时停止播放，恢复时重新加载播放视图
    private class MyTextureViewListener implements TextureViewListener
	{

		/**
		 * Rebuilds the playback view only after onPause has moved the mode from play to paused;
		 * the new player seeks to any saved position. Resume in any other mode does nothing.
		 */
		@Override
		public void onResume() {
			try {
				if(mode==MODE_PLAY_PAUSE){
					addVideoView();
				}
			} catch (Exception e) {}
		}

		@Override
		public void onPause() {
			try {
				
				// A playing clip is stopped and its position saved. The paused mode tells onResume to
				// add a new player view and tells the destroyed callback not to dismiss.
				if(mode==MODE_PLAY){
					mode=MODE_PLAY_PAUSE;
					if(mPlayer.isPlaying()){
						currentPosition=mPlayer.getCurrentPosition();
						mPlayer.stop();
						mPlayer.release();
					}
				}
				
			} catch (Exception e) {}
		}
	}
    
    /**
     * Sets auto control, continuous-picture focus and auto-flash exposure, then repeats the
     * request that targets both the preview and recorder surfaces. Returns early once the camera
     * has been closed.
     */
    private void updatePreview() {
        if(null == mCameraDevice) {return;}
        try {
            mPreviewBuilder.set(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_AUTO);
            mPreviewBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            mPreviewBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH);

            mSession.setRepeatingRequest(mPreviewBuilder.build(), null,null);
        } catch (Exception e) {}
    }

	/**
	 * Implemented by MyTextureViewListener and set on the activity, which calls these on its own
	 * pause and resume.
	 */
	public interface TextureViewListener
	{
		public void onResume();
		public void onPause();
	}
	
	//通过接口向外发送聊天视频
	public void setVideoSendListener(VideoSendListener listener){
		// Only the chat path uses it; with no listener set, a successful fetch sends nothing but
		// still dismisses the dialog.
		mVideoSendListener=listener;
	}
	
	/**
	 * Requires a listener and a player. The width and height come from the player, and the
	 * duration is in whole seconds, e.g. 12,480 ms gives 12. The reply must hold a nested object
	 * with a time and two access-key fields, and an MD5 of the file is computed. Any parse or read
	 * error shows the exception message.
	 */
	private void sendVideo(String string){
		try {
			if(mVideoSendListener!=null && mPlayer!=null){
				int w=mPlayer.getVideoWidth();
				int h=mPlayer.getVideoHeight();
				int lengthS=mPlayer.getDuration()/1000;
				
				if(mPlayer.isPlaying()){
					mPlayer.stop();
					mPlayer.release();
				}
				
				JSONObject mJSONObject=(JSONObject)new JSONObject(string).get("baiduyun");
				String time=mJSONObject.getString("time");
				String ACCESS_KEY_ID=mJSONObject.getString("ACCESS_KEY_ID");
				String SECRET_ACCESS_KEY=mJSONObject.getString("SECRET_ACCESS_KEY");
				String MD5=MD5Utils.calculateMD5(videoFilePath);
				mVideoSendListener.sendVideo(videoFilePath, time, ACCESS_KEY_ID, SECRET_ACCESS_KEY, w, h, lengthS, false, null, false, false, "", "", MD5);
			}
		} catch (Exception e) {MyToastUtil.showToast(mActivity, e.getMessage(), screenWidth);}
	}
}
