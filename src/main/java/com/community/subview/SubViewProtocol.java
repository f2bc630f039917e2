/*
 * Builds a full-screen page that shows server-supplied agreement text, sized from the screen width
 * passed to the constructor. getView inflates the layout, sizes the title bar and back button, and
 * starts a worker thread when the network is available. The worker's runGetProtocol fetches a JSON
 * array of sections and posts it to MyHandler. MyHandler's handleMy then appends a TextView per
 * title and content into txtContainer. Call setTitleHeight and setDismissListener before getView,
 * because getView reads the height and the back button reads the listener field when tapped.
 */
package com.community.subview;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.community.dialog.AboutAppDialog;
import com.community.other.GetDataFromServer;
import com.my.other.MyNetWorkUtil;
import com.my.other.MyToastUtil;
import com.my.other.PhoneSystemUtil;
import com.my.other.PressedButtonUtil;
import com.my.other.ViewAnimUtil;
import com.melvitro.memory.R;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubViewProtocol {
	
	private Context mContext;
	private int screenWidth;
	private int titleHeight=0;
	private int titleMarginTop;
	private int navigationBarH;
	/**
	 * Invoked by the back button; while it stays null, tapping back does nothing.
	 */
	private AboutAppDialog.MySubViewDialogDismissListener mDismissListener=null;//使用公用的接口
	
	private long startTime;
	private long endTime;
	private LinearLayout txtContainer;
	/**
	 * Created in the constructor with the constructing thread's looper, so the object must be
	 * built on the UI thread for handleMy to run where views may be changed.
	 */
	private MyHandler myHandler;
	/**
	 * Set only by getView; handleMy and MyBackListener use them afterwards, so getView must come
	 * first.
	 */
	private RelativeLayout mainLyt,innerTitleLyt;
	
	public final static int PROTOCOL1=1;
	public final static int PROTOCOL2=2;
	
	private static final int MSG_SHOW_PROTOCOL=1;
	
	public SubViewProtocol(Context m, int w, int margin, int nBH){
		mContext=m;
		screenWidth=w;
		titleMarginTop=margin;
		navigationBarH=nBH;
		myHandler=new MyHandler(this);
	}
	
	public void setTitleHeight(int h){
		titleHeight=h;
	}
	
	public View getView(int type){
		View mView=LayoutInflater.from(mContext).inflate(R.layout.dialog_protocol, null, true);
		LinearLayout allLyt=(LinearLayout)mView.findViewById(R.id.dialog_protocol_all_lyt);
		
		//Title
		RelativeLayout titleLyt=(RelativeLayout)mView.findViewById(R.id.dialog_protocol_title_lyt);
		ViewGroup.MarginLayoutParams titleLytParams=(ViewGroup.MarginLayoutParams)titleLyt.getLayoutParams();
		// Zero means no height was set, so the height falls back to 16% of the width plus the top
		// margin: for a 1080 px screen, 172 + titleMarginTop.
		titleLytParams.height=(titleHeight==0?(int)(screenWidth*0.16f)+titleMarginTop:titleHeight+titleMarginTop);
		titleLyt.setLayoutParams(titleLytParams);
		
		//innerLyt
		innerTitleLyt=(RelativeLayout)titleLyt.findViewById(R.id.dialog_protocol_title_inner_lyt);
		ViewGroup.MarginLayoutParams innerTitleLytParams=(ViewGroup.MarginLayoutParams)innerTitleLyt.getLayoutParams();
		innerTitleLytParams.topMargin=titleMarginTop;
		innerTitleLyt.setLayoutParams(innerTitleLytParams);
		
		//Title: Back
		int mBackPadding=(int)(screenWidth*0.03f);
		int mImgBtnBackW=(int)(screenWidth*0.097f);
		ImageButton mImgBtnBack=(ImageButton)innerTitleLyt.findViewById(R.id.dialog_protocol_title_back);
		ViewGroup.MarginLayoutParams mImgBtnBackParams=(ViewGroup.MarginLayoutParams)mImgBtnBack.getLayoutParams();
		mImgBtnBackParams.width=mImgBtnBackW;
		mImgBtnBack.setLayoutParams(mImgBtnBackParams);
		mImgBtnBack.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.community_back, mContext));
		mImgBtnBack.setPadding(mBackPadding, 0, mBackPadding/2, 0);
		
		//Title: TV
		TextView mTxtTitle=(TextView)innerTitleLyt.findViewById(R.id.dialog_protocol_title_txt);
		mTxtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (screenWidth*0.037f));
		// Any other type leaves the title text from the layout, though the type is still sent in
		// the request.
		if(type==PROTOCOL1){
			mTxtTitle.setText(R.string.protocol2);
		}else if(type==PROTOCOL2){
			mTxtTitle.setText(R.string.protocol4);
		}
		
		//Main
		mainLyt=(RelativeLayout)allLyt.findViewById(R.id.dialog_protocol_main_lyt);
		txtContainer=(LinearLayout)mainLyt.findViewById(R.id.dialog_protocol_txt_container);
		
		//Listener
		mImgBtnBack.setOnClickListener(new MyBackListener());
		
		//Get data
		if(MyNetWorkUtil.isNetworkAvailable(mContext)){
			// The runnable holds this object weakly, so a thread started for a page that has since
			// been collected fetches nothing.
			new Thread(new GetProtocolRunnable(type,this)).start();
		}else{
			MyToastUtil.showToast(mContext, mContext.getString(R.string.network_unusable), screenWidth);
		}
		
		//marginBottom
		if(PhoneSystemUtil.needFillBottomLyt(mContext, screenWidth)){
			ViewGroup.MarginLayoutParams mainLytParams=(ViewGroup.MarginLayoutParams)mainLyt.getLayoutParams();
			mainLytParams.bottomMargin=navigationBarH;
			mainLyt.setLayoutParams(mainLytParams);
		}
		
		return mView;
	}
	
	/**
	 * Keeps only a weak reference, so a message arriving after the object is collected is dropped.
	 */
	private static class MyHandler extends Handler{
		
		private WeakReference<SubViewProtocol> reference;
		
		public MyHandler(SubViewProtocol view){
			reference=new WeakReference<SubViewProtocol>(view);
		}
		
		@Override
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			SubViewProtocol view=reference.get();
			if(view!=null){
				view.handleMy(msg);
			}
		}
	}
	
	private void handleMy(Message msg){
		JSONArray mJSONObject;
		String title,content;
		TextView titleTV, contentTV;
		int i,marginW,marginT,marginB;
		
		switch(msg.what){
		case MSG_SHOW_PROTOCOL:
			try{
				// The cast relies on runGetProtocol putting a JSONArray in msg.obj.
				mJSONObject=(JSONArray)msg.obj;
				// For a 1080 px screen this gives side padding 64, top 10 and bottom 32 px.
				marginW=(int)(screenWidth*0.06f);
				marginT=(int)(screenWidth*0.01f);
				marginB=(int)(screenWidth*0.03f);
				// Views are appended in array order; if a later entry lacks "title" or "content",
				// the exception stops the loop and only the sections already added remain.
				for(i=0;i<mJSONObject.length();i++){
					JSONObject jObject=mJSONObject.getJSONObject(i);
					
					title=jObject.getString("title");
					// An empty title adds no title view, but the content view is still added.
					if(!title.isEmpty()){
						titleTV=new TextView(mContext);
						titleTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, (screenWidth*0.038f));
						titleTV.setTextColor(0xff111111);
						titleTV.setPadding(marginW, marginT, marginW, marginB);
						titleTV.setText(title);
						txtContainer.addView(titleTV);
					}
					content=jObject.getString("content");
					contentTV=new TextView(mContext);
					contentTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, (screenWidth*0.035f));
					contentTV.setLineSpacing((screenWidth*0.009f), 1.0f);
					contentTV.setTextColor(0xff666666);
					contentTV.setPadding(marginW, marginT, marginW, ((int)(screenWidth*0.06f)));
					contentTV.setText(content);
					txtContainer.addView(contentTV);
				}
			}catch(Exception e){
			}
			
			break;
		default:
			break;
		}
	}
	
	/**
	 * Runs on the worker thread and touches no views, only posting the parsed array for handleMy.
	 */
	private void runGetProtocol(int type){
		String strUrl="";
		String result="";
		JSONArray mJSONObject;
		try{
			strUrl="https://memory-api.example/memory/protocol?type="+type+"&from=3";
			
			result=GetDataFromServer.getAesStringFromServer(strUrl);
			
			// Expects a JSON object whose "protocol" member is an array of objects with "title"
			// and "content" strings.
			mJSONObject=(JSONArray)(new JSONObject(result)).get("protocol");

			Message message=new Message();
            message.what=MSG_SHOW_PROTOCOL;
            message.obj=mJSONObject;
            myHandler.sendMessage(message);
            
		}catch(Exception e){
		}
	}
	
	private static class GetProtocolRunnable implements Runnable{
		
		private int type;
		private WeakReference<SubViewProtocol> reference;
		
		GetProtocolRunnable(int type, SubViewProtocol view){
			this.type=type;
			reference=new WeakReference<SubViewProtocol>(view);
		}
		
		@Override
		public void run(){
			SubViewProtocol view=reference.get();
			if(view!=null){
				view.runGetProtocol(type);
			}
		}
	}
	
	public void setDismissListener(AboutAppDialog.MySubViewDialogDismissListener l){
		mDismissListener=l;
	}
	
	private class MyBackListener implements View.OnClickListener{
		@Override
		public void onClick(View v){
			if(mDismissListener!=null){
				mDismissListener.onDismiss();
				// The title icon is hidden only after the listener is notified, and not at all
				// when no listener is set.
				ViewAnimUtil.mainHideTitleIcon(innerTitleLyt);
			}
		}
	}
}
