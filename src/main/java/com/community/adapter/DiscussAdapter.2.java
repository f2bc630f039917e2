package com.community.adapter;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.community.other.DiscussItemInfo;
import com.community.other.GetDataFromServer;
import com.community.other.HandleLocalBitmap;
import com.my.other.MyBitmapUtil;
import com.my.other.MyNetWorkUtil;
import com.my.other.PressedButtonUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.R;

import java.lang.ref.WeakReference;

public class DiscussAdapter extends BaseAdapter{
	
	private CommunityActivity mCommunityActivity;
	private String nowTimeStr="";
	private boolean withImage=false;
	private boolean bgWhite=false;
	private int screenWidth;
	private int usrImgCacheW;
	private void runGetImg(final MyCmnyLstvwItmHandler mHandler,
			final DiscussItemInfo discussItemInfo,
			final int mImgVwH,final int mImgVwW) {
		final String filmImgName=discussItemInfo.getFilmUniqName();
		if(MyNetWorkUtil.isNetworkAvailable(mCommunityActivity)){
			try {
				// Asks the image server for a square, fill-cropped WebP that is usrImgCacheW
				// pixels on each side.
				String filmUrl=discussItemInfo.getFilmUrl()+"?x-bce-process=image/resize,m_fill,w_"+usrImgCacheW+",h_"+usrImgCacheW+"/format,f_"+"webp";
				Bitmap mBmp=GetDataFromServer.getImageFromServer(filmUrl,mImgVwW);
				if(mBmp!=null){
					Message mMsg=new Message();
					// The handler gets a mutable copy, so the bitmap shown in the view is a
					// separate object from the one compressed into the cache file below.
					mMsg.obj=mBmp.copy(mBmp.getConfig(), true);
					mHandler.sendMessage(mMsg);
					// The cache file is named ".usrImg" plus the film's unique name, and it is
					// written only after the copy has been posted.
					HandleLocalBitmap.writeImgFile(mCommunityActivity, ".usrImg"+filmImgName, mBmp, Bitmap.CompressFormat.WEBP);
				}
			} catch (Exception e) {
				// Any failure drops this image: nothing is posted and nothing is cached.
				return;
			}
		}
	}
	//处理函数
	private void handleMyCmnyLstvwItm(final ImageView mImgVwFilm,
			final DiscussItemInfo discussItemInfo,Message msg) {
		try {
			// Only the first image for an empty view is applied, and the view is enabled only
			// here.
			if(mImgVwFilm.getDrawable()==null){
				Bitmap imgFilm=(Bitmap) msg.obj;
				mImgVwFilm.setImageDrawable(PressedButtonUtil.grayButtonDrawableC(MyBitmapUtil.getSquareBmp(imgFilm, 1.0f, true, screenWidth),mCommunityActivity));
				// Fades the image in from transparent to opaque over 255 ms.
				ObjectAnimator objectAnimator=ObjectAnimator.ofInt(mImgVwFilm.getDrawable(), "alpha",new int[]{0,255});
				objectAnimator.setDuration(255);
				objectAnimator.start();
				mImgVwFilm.setEnabled(true);
			}
		} catch (Exception e) {
			return;
		}
	}
	//弱引用Handler，防止内存泄漏
	private static class MyCmnyLstvwItmHandler extends Handler{

		ImageView mImgVwFilm;
		DiscussItemInfo itemInfo;
		private WeakReference<DiscussAdapter> reference;
		MyCmnyLstvwItmHandler(ImageView imgVw, DiscussItemInfo info,DiscussAdapter adapter){
			mImgVwFilm=imgVw;
			itemInfo=info;
			reference = new WeakReference<DiscussAdapter>(adapter);
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// If the adapter has already been collected, the message is dropped.
			DiscussAdapter mDiscussAdapter = reference.get();
			if(mDiscussAdapter != null){
				mDiscussAdapter.handleMyCmnyLstvwItm(mImgVwFilm,itemInfo,msg);
			}
		}	
	}
	//设置当前时间
	public void setNowTimeStr(String timeStr){
		this.nowTimeStr=timeStr;
	}
	//是否带图
	public void setIsWithImage(boolean BOOL){
		this.withImage=BOOL;
	}
	//设置背景色
	public void setBackgroundWhite(boolean BOOL){
		this.bgWhite=BOOL;
	}
	//我的加载中
	private View myLoadingView(View convertView, String value) {
		View mMyView=LayoutInflater.from(mCommunityActivity).inflate(R.layout.listview_item_discuss_loading, null);
		RelativeLayout mAllLinyLyt=(RelativeLayout)mMyView.findViewById(R.id.commty_discuss_item_loading_all_lyt);
		int allLytMH=(int) (screenWidth*0.01f);
		int allLytMW=(int) (screenWidth*0.04f);
		ViewGroup.MarginLayoutParams mRlp=(ViewGroup.MarginLayoutParams)mAllLinyLyt.getLayoutParams();
		mRlp.height=(int) (screenWidth*0.12f);
		// With screenWidth 1080, the sides are 43 px, the top 10 px, the bottom 400 px and the
		// height 129 px.
		mRlp.setMargins(allLytMW, allLytMH, allLytMW, allLytMH*40);
		mAllLinyLyt.setLayoutParams(mRlp);
		TextView loadingMyTxtVw=(TextView)mMyView.findViewById(R.id.commty_discuss_item_loading_txt);
		loadingMyTxtVw.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth*0.029f);
		loadingMyTxtVw.setText(value);
		return mMyView;
	}
	
}
