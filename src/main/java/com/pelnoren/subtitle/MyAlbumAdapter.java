/*
 * Feeds a list of album images to an Android list view, building each row once and reusing it
 * through a holder kept in the row's tag. Each row shows an image, up to three selection markers
 * matched against image ids held by the activity, and a spacer shown only under the last row. When
 * a bitmap is not cached, a worker thread decodes it and posts a message to a handler on the main
 * thread. A hidden text view in the row holds the id currently bound, so both the thread and the
 * handler drop work for a row that has since been reused. Rows whose image cannot be decoded are
 * removed from the data and the list is refreshed.
 */
package com.pelnoren.subtitle;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.my.control.PullRefreshLinearLayout;
import com.my.other.MyImageCache;
import com.my.other.ViewAnimUtil;
import com.melvitro.memory.FilmActivity;
import com.melvitro.memory.R;

import java.util.ArrayList;

public class MyAlbumAdapter extends BaseAdapter {
	private int screenRealWidth;//屏幕宽度
	
	// 定义Context  
	FilmActivity mFilmActivity;  
	  
	// 定义Adapter的数据源 
	private ArrayList<MyAlbum.ImgInfo> mData; 
	
	/**
	 * Image size taken from the activity; it sizes the image view and is also the target size when
	 * a bitmap is decoded.
	 */
	private int mImgVwW;
	private int mImgVwH;
	
	/**
	 * Corner radius passed to DrawSubtitle.getRoundedRectangle.
	 */
	private final int corner = 16; //圆角
	
	/**
	 * Cache shared with the activity, keyed by the image id as a string.
	 */
	private MyImageCache myImageCache;
	
	private PullRefreshLinearLayout mPullRefreshLinearLayout;
	
	public MyAlbumAdapter(FilmActivity filmActivity, ArrayList<MyAlbum.ImgInfo> album, PullRefreshLinearLayout pullRefreshLinearLayout)  
	{  
		// 初始化数据
		mFilmActivity = filmActivity;
		screenRealWidth = mFilmActivity.screenRealWidth;
		
		mData = album;
		mImgVwW = mFilmActivity.mAlbumImgVwW;
		mImgVwH = mFilmActivity.mAlbumImgVwH;
		
		myImageCache = mFilmActivity.myImageCache;
		
		mPullRefreshLinearLayout = pullRefreshLinearLayout;
	}   
	
	@Override  
	public int getCount() {
		// A null list yields zero rows, so the list view never calls getView for it.
		return mData==null ? 0 : mData.size();
	}  

	@Override  
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override  
	public long getItemId(int position) {
		return position;
	}
	
	//更新数据
	public void setData(ArrayList<MyAlbum.ImgInfo> album){
		// Only swaps the reference; the caller must call notifyDataSetChanged for the list to
		// redraw.
		mData = album;
	}
	
	@Override  
	public View getView(int position, View convertView, ViewGroup parent) {
		// Any exception while binding is swallowed, and the view passed in is returned unchanged.
		try {
			convertView = getMyImgVw(position, convertView);
		} catch (Exception e) {
		}
		return convertView;
	}
	
	private View getMyImgVw(int position, View convertView){
		MyAlbum.ImgInfo imgInfo = mData.get(position);
		
		AlbumItemVwHolder mHolder; 
        
        // Only a freshly inflated row is sized and wired; a recycled row reuses the holder stored
        // in its tag.
        if(convertView == null){  
        	mHolder = new AlbumItemVwHolder(); 
            convertView = LayoutInflater.from(mFilmActivity).inflate(R.layout.listview_item_film3_album, null);
            //图像
            mHolder.mImgVw = (ImageView) convertView.findViewById(R.id.listvw_film3_item_album_imgvw);
            //设置LinearLayout的params
            int mImgVwMT = (int) (screenRealWidth * 0.06f);
            int mImgVwMB = (int) (screenRealWidth * 0.04f);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mHolder.mImgVw.getLayoutParams();
            params.width = mImgVwW;  
            params.height = mImgVwH; 
            params.setMargins(0, mImgVwMT, 0, mImgVwMB);
            mHolder.mImgVw.setLayoutParams(params);
            mHolder.mImgVw.setPadding(2, 2, 2, 2);
            
            //底部间隔
            mHolder.endVw = convertView.findViewById(R.id.listvw_film3_item_album_end);
            //设置LinearLayout的params
            ViewGroup.MarginLayoutParams paramsEnd = (ViewGroup.MarginLayoutParams) mHolder.endVw.getLayoutParams();
            // Spacer height is 66% of screen width, e.g. 712 px on a 1080 px screen.
            paramsEnd.height = (int) (screenRealWidth * 0.66f); 
            mHolder.endVw.setLayoutParams(paramsEnd);
            
            //标识
            int selectedFlagL = (int) (screenRealWidth * 0.058f);
            mHolder.flagTxt = (TextView) convertView.findViewById(R.id.listvw_film3_item_album_flag_txt);
	        // Starting with empty text makes the first bind always differ from the item's id, so
	        // the image is loaded.
	        mHolder.flagTxt.setText("");
	            
	        //标识容器
	        LinearLayout mFlagContainer = (LinearLayout) convertView.findViewById(R.id.listvw_film3_item_album_flag_container);
	        ViewGroup.MarginLayoutParams paramsFC = (ViewGroup.MarginLayoutParams) mFlagContainer.getLayoutParams();
	        // Centres the markers on the image: with image height 600, marker size 62 and top
	        // margin 64, the margin is (600 - 62) / 2 + 64 = 333.
	        paramsFC.topMargin = (mImgVwH - selectedFlagL) / 2 + mImgVwMT;
	        mFlagContainer.setLayoutParams(paramsFC);
	        
	        //标识图片1
	        mHolder.selectedFlag1 = (ImageView) convertView.findViewById(R.id.listvw_film3_item_album_selected_flag1);
	        //标识图片2
	        mHolder.selectedFlag2 = (ImageView) convertView.findViewById(R.id.listvw_film3_item_album_selected_flag2);
	        //标识图片3
	        mHolder.selectedFlag3 = (ImageView) convertView.findViewById(R.id.listvw_film3_item_album_selected_flag3);
	        
	        //设置LinearLayout的params(宽，高)
	        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(selectedFlagL, selectedFlagL);
	        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(selectedFlagL, selectedFlagL);
	        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(selectedFlagL, selectedFlagL);
	        mHolder.selectedFlag1.setLayoutParams(layoutParams1);
	        mHolder.selectedFlag2.setLayoutParams(layoutParams2);
	        mHolder.selectedFlag3.setLayoutParams(layoutParams3);
	        // Padding shrinks on wider screens, e.g. 6 - (int) 2.16 = 4 on a 1080 px screen.
	        int selectedFlagP = 6 - (int) (screenRealWidth * 0.002f);
	        mHolder.selectedFlag1.setPadding(selectedFlagP, selectedFlagP, selectedFlagP, selectedFlagP);
	        mHolder.selectedFlag2.setPadding(selectedFlagP, selectedFlagP, selectedFlagP, selectedFlagP);    
	        mHolder.selectedFlag3.setPadding(selectedFlagP, selectedFlagP, selectedFlagP, selectedFlagP);  
            convertView.setTag(mHolder);  
        }else{  
        	mHolder = (AlbumItemVwHolder) convertView.getTag();
        }
        
        //判断是否为最后一个
        if (position == (mData.size() - 1) ){
        	if (mHolder.endVw.getVisibility() != View.VISIBLE){
            	mHolder.endVw.setVisibility(View.VISIBLE);
            }
        }else{
        	if (mHolder.endVw.getVisibility() != View.GONE){
            	mHolder.endVw.setVisibility(View.GONE);
            }
        }
        
        String id = new StringBuilder(String.valueOf(imgInfo.getId())).toString();
        String imgpath = imgInfo.getPath();

        //选择正确的图像
        if (!id.equals(mHolder.flagTxt.getText().toString())){
        	mHolder.flagTxt.setText(id);
        	
        	Bitmap b = myImageCache.getImageFromCache(id);
        	if (b != null){
                mHolder.mImgVw.setImageBitmap(DrawSubtitle.getRoundedRectangle(b, false, corner));
                mHolder.mImgVw.setOnClickListener(new SelectImgListener(id, imgpath, position));
        	}else{
        		// Clearing the old picture and listener stops a reused row from showing or
        		// selecting the previous item while its new image loads.
        		mHolder.mImgVw.setImageBitmap(null);
        		mHolder.mImgVw.setOnClickListener(null);
        		GetImgHandler h = new GetImgHandler(mHolder.mImgVw, mHolder.flagTxt, id, position, imgpath);
        		new Thread(new GetImgRunnable(h, id, imgpath, position, mHolder.flagTxt)).start();
        	}
        }
        
        //显示标识1
        if (id.equals(mFilmActivity.imgid1)){
	        mHolder.selectedFlag1.setVisibility(View.VISIBLE);
	        if (mFilmActivity.getImgFromMyAlbumLock && mFilmActivity.selectedImgOfAlbum == 1){
		        mHolder.selectedFlag1.setImageResource(R.drawable.select_img_loading);
	        	ViewAnimUtil.startLoading(mFilmActivity, mHolder.selectedFlag1);
	        }else{
	        	mHolder.selectedFlag1.setImageResource(R.drawable.album_selected1);
	        	mHolder.selectedFlag1.clearAnimation();
	        }
        }else if (mHolder.selectedFlag1.getVisibility() != View.GONE){
        	mHolder.selectedFlag1.setVisibility(View.GONE);
        }
        //显示标识2
        if (id.equals(mFilmActivity.imgid2)){
	        mHolder.selectedFlag2.setVisibility(View.VISIBLE);
	        if (mFilmActivity.getImgFromMyAlbumLock && mFilmActivity.selectedImgOfAlbum == 2){
		        mHolder.selectedFlag2.setImageResource(R.drawable.select_img_loading);
	        	ViewAnimUtil.startLoading(mFilmActivity, mHolder.selectedFlag2);
	        }else{
	        	mHolder.selectedFlag2.setImageResource(R.drawable.album_selected2);
	        	mHolder.selectedFlag2.clearAnimation();
	        }
        }else if (mHolder.selectedFlag2.getVisibility() != View.GONE){
        	mHolder.selectedFlag2.setVisibility(View.GONE);
        }
        //显示标识3
        if (id.equals(mFilmActivity.imgid3)){
	        mHolder.selectedFlag3.setVisibility(View.VISIBLE);
	        if (mFilmActivity.getImgFromMyAlbumLock && mFilmActivity.selectedImgOfAlbum == 3){
		        mHolder.selectedFlag3.setImageResource(R.drawable.select_img_loading);
	        	ViewAnimUtil.startLoading(mFilmActivity, mHolder.selectedFlag3);
	        }else{
	        	mHolder.selectedFlag3.setImageResource(R.drawable.album_selected3);
	        	mHolder.selectedFlag3.clearAnimation();
	        }
        }else if (mHolder.selectedFlag3.getVisibility() != View.GONE){
        	mHolder.selectedFlag3.setVisibility(View.GONE);
        }
        
        return convertView;  
	}
	
    /**
     * 一个ListItem的Holder对象
     */
    private class AlbumItemVwHolder{// 没有父类就相当于 extends Object
    	ImageView mImgVw;//图像
    	/**
    	 * Holds the id bound to this row; the loader and handler compare against it to detect
    	 * reuse.
    	 */
    	TextView flagTxt;//关联图像ID
    	View endVw;//底部的节点
    	ImageView selectedFlag1;//选择标识1
    	ImageView selectedFlag2;//选择标识2
    	ImageView selectedFlag3;//选择标识3
    }
    
    /**
     * Runs on a worker thread, decodes one image, caches it on success and reports the outcome to
     * its handler.
     */
    private class GetImgRunnable implements Runnable {
    	GetImgHandler handler;
    	String id;
    	String path;
    	int position;
    	TextView flagText;
    	
    	GetImgRunnable(GetImgHandler _h, String _id, String _path, int _position, TextView _flagText){
    		handler = _h;
    		id = _id;
    		path = _path;
    		position = _position;
    		flagText = _flagText;
    	}
    	
    	@Override
        public void run() {
    		// Rows past position 10 wait 88 ms before the id check, so a row reused during that
    		// wait is skipped without decoding.
    		if (position > 10){
    			SystemClock.sleep(88);  //等待
    		}
    		//如果改变了的就不再载入。
    		if (id.equals(flagText.getText().toString())){
    			Bitmap bitmap = MyAlbum.getLocalCommunityFilmBmp(path, mImgVwW, mImgVwH);
    	    	Message msg = new Message();
    	        // what 1 marks a load result; arg1 is 1 when decoding failed and 2 when the bitmap
    	        // was cached.
    	        msg.what = 1;
    	        if (bitmap == null){
    	        	msg.arg1 = 1; 
    	        }else{
    	        	myImageCache.addBitmapToCache(id, bitmap);
    	        	msg.arg1 = 2;
    	        }
    	        handler.sendMessage(msg);
    		}
    	}
    }
    
    @SuppressLint("HandlerLeak")
	private class GetImgHandler extends Handler {
    	ImageView mImgVw;
    	TextView flag;
    	String imgid;
    	int pos;
    	String imgpath;
    	
    	GetImgHandler(ImageView mImgVw, TextView flag, String imgid, int pos, String imgpath){  
    		super();  
    		this.mImgVw = mImgVw;
    		this.flag = flag;
    		this.imgid = imgid;
    		this.pos = pos;
    		this.imgpath = imgpath;
    	}
    	
    	@Override  
        public void handleMessage(Message msg){  
            super.handleMessage(msg); 
            int key = msg.what;
            switch (key) {  
                case 1: {
                	try {
                		// Checked again because the row may have been rebound after the worker
                		// finished.
                		if (imgid.equals(flag.getText().toString())){
		                	if (msg.arg1 == 1){
		                		//图片无法载入
		                		removeImgById(imgid);
		                        MyAlbumAdapter.this.notifyDataSetChanged(); // 更新listView
		                	}else{
		                		// If the bitmap is no longer in the cache, for example after
		                		// clearBmpHash, it is decoded again here on the main thread.
		                		Bitmap b = myImageCache.getImageFromCache(imgid);
		                		if (b != null){
		                			mImgVw.setImageBitmap(DrawSubtitle.getRoundedRectangle(b, false, corner));
		        			        mImgVw.setOnClickListener(new SelectImgListener(imgid, imgpath, pos));
		                        }else{
		                        	b = MyAlbum.getLocalCommunityFilmBmp(imgpath, mImgVwW, mImgVwH);
		                        	myImageCache.addBitmapToCache(imgid, b);
		                        	
		                        	if (b != null){
		                        		mImgVw.setImageBitmap(DrawSubtitle.getRoundedRectangle(b, true, corner));
		        			            mImgVw.setOnClickListener(new SelectImgListener(imgid, imgpath, pos));
		                        	}else{
		                        		removeImgById(imgid);
		                                MyAlbumAdapter.this.notifyDataSetChanged(); // 更新listView
		                        	}
		                        }
		                	}
		                	// Fades the new drawable from transparent to opaque over 255 ms.
		                	ObjectAnimator objectAnimator = ObjectAnimator.ofInt(mImgVw.getDrawable(), "alpha", 0,255);
		                    objectAnimator.setDuration(255);
		                    objectAnimator.start();
                		}
                	}catch (Exception e){}
                }
            }  
        }
    }
    
    /**
     * Empties the shared cache; images already set on rows stay as they are.
     */
    public void clearBmpHash(){
    	myImageCache.clearAllCache();
    }
    
    /**
     * Removes only the first item with a matching id; returning right after the removal keeps the
     * shifted indices from being read.
     */
    private void removeImgById(String imgid){
    	for (int i = 0; i < mData.size(); i++){
    		if (imgid.equals(String.valueOf(mData.get(i).getId()))){
    			mData.remove(i);
    			return;
    		}
    	}
    }
    
    /**
     * Carries the id, path and position from bind time and passes them to the activity on click.
     */
    private class SelectImgListener implements View.OnClickListener{  
    	String id;
    	String path;
    	int position;
    	
    	SelectImgListener(String id, String path, int position){
    		this.id = id;
    		this.path = path;
    		this.position = position;
    	}
        //响应点击事件
        @Override  
        public void onClick(View v) {  
        	mFilmActivity.setImgFromMyAlbum(id, path, position);
        }
    };  
}
