/*
 * Renders subtitle captions onto bitmaps and applies numbered image filters and rounded-corner
 * masks, with every size derived from a screen width fixed at construction. The constructor turns
 * that width into two text sizes and shadow parameters, which the drawing methods share.
 * drawSubtitle and drawSubtitleEmptyImage work on a frame of that width and of height width*20/47.
 * They draw one or two centered lines near its bottom edge, then an optional colored border. The
 * film-strip methods scale the same layout to the bitmap's own width and repeat it down stacked
 * frames, optionally finishing with getRoundedRectangle. The filter methods work on a copy and
 * pick a filter class by integer code.
 */
package com.pelnoren.subtitle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.my.filter.ImageUtilBitter;
import com.my.filter.ImageUtilBlueFilm;
import com.my.filter.ImageUtilFilm;
import com.my.filter.ImageUtilInk;
import com.my.filter.ImageUtilJapan;
import com.my.filter.ImageUtilMySketch3;
import com.my.filter.ImageUtilPhotographicFilm;

//添加字幕
public class DrawSubtitle {

	/**
	 * Opaque near-white text and a partly transparent dark shadow, both in ARGB.
	 */
	private int mTextColor=0xFFFAFAFA;
	private int shadowColor=0xB8111111;
	private int screenWidth;
	/**
	 * The primary line is 2.92% of screen width and the secondary line is 85% of that; width 1080
	 * gives 31.536 and 26.8056.
	 */
	private float mTextSize1;
	private float mTextSize2;
	/**
	 * Shadow blur radius and x/y offset, scaled from 1.5 and 2.0 at a 1080-wide reference; width
	 * 720 gives 1.0 and about 1.333.
	 */
	private float shawdowParam1;
	private float shawdowParam2;


	/**
	 * All sizes are computed once from w, so a different screen width needs a new instance.
	 */
	public DrawSubtitle(int w){
		screenWidth = w;
		mTextSize1=screenWidth*0.0292f;
		mTextSize2=mTextSize1*0.85f;
		shawdowParam1=screenWidth/1080.0f * 1.5f;
		shawdowParam2=screenWidth/1080.0f * 2.0f;
	}


	/**
	 * Creates a new bitmap of screenWidth by screenWidth*20/47 on a gray background, then lays out
	 * the caption as drawSubtitle does; width 1080 gives height 459 (459.57 truncated). Both
	 * strings must be non-null because isEmpty is called on them.
	 */
	public Bitmap drawSubtitleEmptyImage(String text1,String text2,int mBeltColor,int mBeltlength,Typeface typeface){
		int mImgVwH=(int)(screenWidth *20/47f);
		// Truncated to whole pixels: 1080/315 = 3.43 gives a margin of 3.
		float edge=(int)(screenWidth/315f) ;
		Bitmap mBmp=Bitmap.createBitmap(screenWidth, mImgVwH,Bitmap.Config.ARGB_8888);

		Canvas c=new Canvas(mBmp);

		c.drawColor(0xFF939390);
		TextPaint mTextPaint=new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
		mTextPaint.setTextSize(mTextSize1);
		mTextPaint.setColor(mTextColor);
		mTextPaint.setShadowLayer(shawdowParam1, shawdowParam2,shawdowParam2, shadowColor);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		if(typeface!=null) mTextPaint.setTypeface(typeface);
		// With both lines, the first baseline sits 1.35 sizes plus one margin above the bottom and
		// the second 0.35 sizes plus one margin above it. At width 1080 (size 31.536, margin 3,
		// height 459) they land at 413.43 and 444.96.
		if(!text1.isEmpty()){
			if(!text2.isEmpty()){
				c.drawText(text1, screenWidth/2f,mImgVwH-1.35f*mTextSize1-1*edge, mTextPaint);
			}else{
				// A lone first line sits 0.6 sizes plus two margins up: 459 - 18.92 - 6 = 434.08
				// at width 1080.
				c.drawText(text1, screenWidth/2f,mImgVwH-0.6f*mTextSize1-2*edge, mTextPaint);
			}
		}
		if(!text2.isEmpty()){
			// The second line is drawn smaller, but its offset from the bottom is still measured
			// in mTextSize1.
			mTextPaint.setTextSize(mTextSize2);
			if(!text1.isEmpty())  c.drawText(text2, screenWidth/2f,mImgVwH-mTextSize1*0.35f-edge, mTextPaint);
			else c.drawText(text2, screenWidth/2f,mImgVwH-mTextSize1*0.6f-edge, mTextPaint);
		}


		// A zero color means no border. Otherwise the border is four rectangles of thickness
		// mBeltlength. The top and bottom strips run full width, and the side strips span only the
		// gap between them, so each corner is covered once.
		if(mBeltColor!=0){
			Paint mPaintEdgeColor=new Paint(Paint.ANTI_ALIAS_FLAG);
			mPaintEdgeColor.setColor(mBeltColor);
			c.drawRect(0, 0, screenWidth, mBeltlength, mPaintEdgeColor);
			c.drawRect(0,  mImgVwH-mBeltlength, screenWidth,  mImgVwH, mPaintEdgeColor);
			c.drawRect(0, mBeltlength, mBeltlength, mImgVwH-mBeltlength, mPaintEdgeColor);
			c.drawRect(screenWidth-mBeltlength, mBeltlength, screenWidth, mImgVwH-mBeltlength, mPaintEdgeColor);
		}

		return mBmp;

	}



	/**
	 * Returns a mutable ARGB_8888 copy run through the filter numbered 1 to 7, and any other code
	 * returns the copy unfiltered. Cases 3 and 4 scale the rate by 0.65 and 0.75 first. An
	 * exception from a filter is swallowed, and b keeps the value it had before that call.
	 */
	public Bitmap filmFilter(Bitmap mBmp,int filter,float filterRate ){
		Bitmap b=null;
		// Copies once. A null copy or an exception returns null to the caller.
		if(b==null){
			try{
				b = mBmp.copy(Bitmap.Config.ARGB_8888, true);
			}catch(Exception error){
				return b;}
		}
		switch(filter){
			case 1:
				try{b=new ImageUtilBlueFilm().process(b, filterRate);
				}catch(Exception error){}
				break;
			case 2:
				try{b=new ImageUtilFilm().ttptJiaopianFilter(b, filterRate);
				}catch(Exception error){}
				break;
			case 3:
				try{b=new ImageUtilJapan().japanFilter(b, 0.65f* filterRate);
				}catch(Exception error){}
				break;
			case 4:
				try{b=new ImageUtilPhotographicFilm().jiaopian(b, 0.75f* filterRate);
				}catch(Exception error){}
				break;
			case 5:
				try{b=new ImageUtilBitter().bitterFilter(b, filterRate );
				}catch(Exception error){}
				break;
			case 6:
				try{b=new ImageUtilInk().ink(b, filterRate );
				}catch(Exception error){}
				break;
			case 7:
				try{b=new ImageUtilInk().inkJiaopian(b, filterRate );
				}catch(Exception error){}
				break;

			default: break;
		}
		return b;
	}

	/**
	 * Uses the same codes 1 to 7 and the same rate scaling as filmFilter.
	 */
	public Bitmap communityIconFilter(Bitmap mBmp,int filter,float filterRate,Context c,int sketchid ){
		Bitmap b=null;
		// The loop exits once the copy is non-null, and an exception during the copy returns null.
		while(b==null){
			try{
				b = mBmp.copy(Bitmap.Config.ARGB_8888, true);
			}catch(Exception error){
				return b;}
		}
		switch(filter){
			case 1:
				try{b=new ImageUtilBlueFilm().process(b, filterRate);
				}catch(Exception error){}
				break;
			case 2:
				try{b=new ImageUtilFilm().ttptJiaopianFilter(b, filterRate);
				}catch(Exception error){}
				break;
			case 3:
				try{b=new ImageUtilJapan().japanFilter(b, 0.65f* filterRate);
				}catch(Exception error){}
				break;
			case 4:
				try{b=new ImageUtilPhotographicFilm().jiaopian(b, 0.75f* filterRate);
				}catch(Exception error){}
				break;
			case 5:
				try{b=new ImageUtilBitter().bitterFilter(b, filterRate );
				}catch(Exception error){}
				break;
			case 6:
				try{b=new ImageUtilInk().ink(b, filterRate );
				}catch(Exception error){}
				break;
			case 7:
				try{b=new ImageUtilInk().inkJiaopian(b, filterRate );
				}catch(Exception error){}
				break;

			default: break;
		}
		return b;
	}

	/**
	 * Adds code 8, a sketch filter built from 2, sketchid and the Context; filterRate plays no
	 * part in that case.
	 */
	public Bitmap basicImgProcessFilter(Bitmap mBmp,int filter,float filterRate,Context c,int sketchid ){
		Bitmap b=null;
		while(b==null){
			try{
				b = mBmp.copy(Bitmap.Config.ARGB_8888, true);
			}catch(Exception error){
				return b;}
		}
		switch(filter){
			case 1:
				try{b=new ImageUtilBlueFilm().process(b, filterRate);
				}catch(Exception error){}
				break;
			case 2:
				try{b=new ImageUtilFilm().ttptJiaopianFilter(b, filterRate);
				}catch(Exception error){}
				break;
			case 3:
				try{b=new ImageUtilJapan().japanFilter(b, 0.65f* filterRate);
				}catch(Exception error){}
				break;
			case 4:
				try{b=new ImageUtilPhotographicFilm().jiaopian(b, 0.75f* filterRate);
				}catch(Exception error){}
				break;
			case 5:
				try{b=new ImageUtilBitter().bitterFilter(b, filterRate );
				}catch(Exception error){}
				break;
			case 6:
				try{b=new ImageUtilInk().ink(b, filterRate );
				}catch(Exception error){}
				break;
			case 7:
				try{b=new ImageUtilInk().inkJiaopian(b, filterRate );
				}catch(Exception error){}
				break;
			case 8:
				try{b=new ImageUtilMySketch3(2,sketchid,c).sketch(b);
				}catch(Exception error){}
				break;

			default: break;
		}
		return b;
	}

	/**
	 * Stretches b on each axis independently to screenWidth by screenWidth*20/47, then draws the
	 * caption and optional border exactly as drawSubtitleEmptyImage does.
	 */
	public Bitmap drawSubtitle(Bitmap b,String text1,String text2,int mBeltColor,int mBeltlength,Typeface typeface){
		// Integer division comes before the float conversion, so 1080/315 yields 3, the same
		// margin the other method gets by truncating.
		float edge=screenWidth/315 ;
		// Integer arithmetic: 1080*20/47 = 459, matching the truncated height used for the empty
		// image.
		int mImgVwH=screenWidth *20/47;
		int w=b.getWidth();
		int h=b.getHeight();
		float rateW=((float)screenWidth)/((float)w);
		float rateH=((float)mImgVwH)/((float)h);
		Bitmap mBmpPhoto;
		// When no scaling is needed, a mutable copy is taken so the Canvas draws on a new bitmap
		// rather than on b.
		if(rateW ==1 && rateH==1){
			mBmpPhoto = b.copy(b.getConfig(), true);
		}else{
			Matrix m = new Matrix();
			m.setScale(rateW, rateH);
			mBmpPhoto= Bitmap.createBitmap(b, 0, 0, w, h, m, true);
		}
		Canvas c=new Canvas(mBmpPhoto);
		TextPaint mTextPaint=new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
		mTextPaint.setTextSize(mTextSize1);
		mTextPaint.setColor(mTextColor);
		mTextPaint.setShadowLayer(shawdowParam1, shawdowParam2,shawdowParam2, shadowColor);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		if(typeface!=null) mTextPaint.setTypeface(typeface);
		if(!text1.isEmpty()){
			if(!text2.isEmpty()){
				c.drawText(text1, screenWidth/2f,mImgVwH-1.35f*mTextSize1-1*edge, mTextPaint);
			}else{
				c.drawText(text1, screenWidth/2f,mImgVwH-0.6f*mTextSize1-2*edge, mTextPaint);
			}
		}
		if(!text2.isEmpty()){
			mTextPaint.setTextSize(mTextSize2);
			if(!text1.isEmpty())  c.drawText(text2, screenWidth/2f,mImgVwH-mTextSize1*0.35f-edge, mTextPaint);
			else c.drawText(text2, screenWidth/2f,mImgVwH-mTextSize1*0.6f-edge, mTextPaint);
		}

		if(mBeltColor!=0){
			Paint mPaintEdgeColor=new Paint(Paint.ANTI_ALIAS_FLAG);
			mPaintEdgeColor.setColor(mBeltColor);
			c.drawRect(0, 0, screenWidth, mBeltlength, mPaintEdgeColor);
			c.drawRect(0,  mImgVwH-mBeltlength, screenWidth,  mImgVwH, mPaintEdgeColor);
			c.drawRect(0, mBeltlength, mBeltlength, mImgVwH-mBeltlength, mPaintEdgeColor);
			c.drawRect(screenWidth-mBeltlength, mBeltlength, screenWidth, mImgVwH-mBeltlength, mPaintEdgeColor);
		}
		return mBmpPhoto;

	}



	/**
	 * Captions three frames stacked vertically, each frame being a black belt of w*103/1504
	 * followed by an image of w*20/47. For w 1504 that is a belt of 103, an image of 640 and a
	 * period of 743, so frame n's baselines are measured up from 743*n. Text sizes scale by
	 * w/screenWidth. All six strings must be non-null.
	 */
	public Bitmap addSbttToFilm3Img(Bitmap b,String c1,String e1,String c2,String e2,String c3,String e3,boolean ifRoundedRec){
		int w=b.getWidth();
		int mImgVwH=w *20/47;
		float rate=((float)w)/((float)screenWidth);
		float edge=w/315f;
		int mLengthBlackBelt=w *103/1504;
		float mRatedTextSizeC=mTextSize1 *rate;
		float mRatedTextSizeE=mTextSize2 *rate;

		TextPaint mTextPaint=new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
		mTextPaint.setColor(mTextColor);
		mTextPaint.setShadowLayer(shawdowParam1, shawdowParam2*rate, shawdowParam2*rate, shadowColor);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		// b is reassigned to a mutable ARGB_8888 copy, so drawing leaves the caller's bitmap as it
		// was.
		b=b.copy(Bitmap.Config.ARGB_8888, true);
		Canvas c=new Canvas(b);

		mTextPaint.setTextSize(mRatedTextSizeC);
		c.drawText(c1, w/2f, mLengthBlackBelt+mImgVwH-1.35f*mRatedTextSizeC-1*edge, mTextPaint);
		c.drawText(c2, w/2f, (mLengthBlackBelt+mImgVwH)*2-1.35f*mRatedTextSizeC-1*edge, mTextPaint);
		c.drawText(c3, w/2f, (mLengthBlackBelt+mImgVwH)*3-1.35f*mRatedTextSizeC-1*edge, mTextPaint);

		mTextPaint.setTextSize(mRatedTextSizeE);
		c.drawText(e1, w/2f, mLengthBlackBelt+mImgVwH-0.35f*mRatedTextSizeE-edge, mTextPaint);
		c.drawText(e2, w/2f, (mLengthBlackBelt+mImgVwH)*2-0.35f*mRatedTextSizeE-edge, mTextPaint);
		c.drawText(e3, w/2f, (mLengthBlackBelt+mImgVwH)*3-0.35f*mRatedTextSizeE-edge, mTextPaint);
		// Passing true makes getRoundedRectangle recycle the intermediate copy, and the returned
		// bitmap is a new one with a 24-pixel corner radius.
		if(ifRoundedRec) b=getRoundedRectangle(b,true,24);
		return b;

	}


	/**
	 * Same layout and scaling as addSbttToFilm3Img, applied to the first two frames only.
	 */
	public Bitmap addSbttToFilm2Img(Bitmap b,String c1,String e1,String c2,String e2,boolean ifRoundedRec){
		int w=b.getWidth();
		int mImgVwH=w *20/47;
		float rate=((float)w)/((float)screenWidth);
		float edge=w/315f;
		int mLengthBlackBelt=w *103/1504;
		float mRatedTextSizeC=mTextSize1 *rate;
		float mRatedTextSizeE=mTextSize2 *rate;

		TextPaint mTextPaint=new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
		mTextPaint.setColor(mTextColor);
		mTextPaint.setShadowLayer(shawdowParam1, shawdowParam2*rate, shawdowParam2*rate, shadowColor);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		b=b.copy(Bitmap.Config.ARGB_8888, true);
		Canvas c=new Canvas(b);

		mTextPaint.setTextSize(mRatedTextSizeC);
		c.drawText(c1, w/2f, mLengthBlackBelt+mImgVwH-1.35f*mRatedTextSizeC-1*edge, mTextPaint);
		c.drawText(c2, w/2f, (mLengthBlackBelt+mImgVwH)*2-1.35f*mRatedTextSizeC-1*edge, mTextPaint);

		mTextPaint.setTextSize(mRatedTextSizeE);
		c.drawText(e1, w/2f, mLengthBlackBelt+mImgVwH-0.35f*mRatedTextSizeE-edge, mTextPaint);
		c.drawText(e2, w/2f, (mLengthBlackBelt+mImgVwH)*2-0.35f*mRatedTextSizeE-edge, mTextPaint);
		if(ifRoundedRec) b=getRoundedRectangle(b,true,24);
		return b;

	}

	/**
	 * Single-frame form: one caption pair, placed above the bottom of the first image below its
	 * belt.
	 */
	public Bitmap addSbttToFilm1Img(Bitmap b,String c1,String e1,boolean ifRoundedRec){
		int w=b.getWidth();
		int mImgVwH=w *20/47;
		float rate=((float)w)/((float)screenWidth);
		float edge=w/315f;
		int mLengthBlackBelt=w *103/1504;
		float mRatedTextSizeC=mTextSize1 *rate;
		float mRatedTextSizeE=mTextSize2 *rate;

		TextPaint mTextPaint=new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
		mTextPaint.setColor(mTextColor);
		mTextPaint.setShadowLayer(shawdowParam1, shawdowParam2*rate, shawdowParam2*rate, shadowColor);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		b=b.copy(Bitmap.Config.ARGB_8888, true);
		Canvas c=new Canvas(b);

		mTextPaint.setTextSize(mRatedTextSizeC);
		c.drawText(c1, w/2f, mLengthBlackBelt+mImgVwH-1.35f*mRatedTextSizeC-1*edge, mTextPaint);

		mTextPaint.setTextSize(mRatedTextSizeE);
		c.drawText(e1, w/2f, mLengthBlackBelt+mImgVwH-0.35f*mRatedTextSizeE-edge, mTextPaint);
		if(ifRoundedRec) b=getRoundedRectangle(b,true,24);
		return b;

	}




	/**
	 * Paints an opaque rounded rectangle onto a transparent bitmap of the same size, then draws
	 * the source with SRC_IN so only pixels inside the shape survive. When ifRecycle is true the
	 * source is recycled, so the caller must not use it afterwards.
	 */
	public static Bitmap getRoundedRectangle(Bitmap bitmap,boolean ifRecycle,float rx) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint( Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG );
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		// Full transparency here is what leaves zero alpha outside the rounded shape once SRC_IN
		// is applied.
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xFFFFFFFF);
		canvas.drawRoundRect(new RectF(0.0f, 0.0f, bitmap.getWidth(), bitmap.getHeight()), rx,rx, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		if(ifRecycle&&bitmap!=null) bitmap.recycle();
		return output;
	}


	/**
	 * Same masking as getRoundedRectangle, but mask rows from rx*5 down to the bottom are filled
	 * solid. For rx 24 the solid fill starts at row 120, so any bitmap shorter than that keeps all
	 * four curved corners.
	 */
	public static Bitmap getTopRoundedRectangle(Bitmap bitmap,boolean ifRecycle,float rx){
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		Paint paint = new Paint( Paint.ANTI_ALIAS_FLAG );
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xFFFFFFFF);
		canvas.drawRoundRect(rectF, rx,rx, paint);

		// fill the lower part so only the top corners stay rounded
		Rect block=new Rect(0,(int)(rx*5),bitmap.getWidth(),bitmap.getHeight());
		canvas.drawRect(block, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		paint.setAntiAlias(true);
		canvas.drawBitmap(bitmap, rect, rect, paint);
		if(ifRecycle&&bitmap!=null) bitmap.recycle();
		return output;
	}

	/**
	 * Masks the bitmap to a rounded rectangle of radius rx, then strokes a 1-pixel outline in
	 * translucent black. The output takes the source's config instead of forcing ARGB_8888.
	 */
	public static Bitmap getRoundedRectangleWithEdgeByRx(Bitmap bitmap,boolean ifRecycle,float rx){
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint( Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG );
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);
		canvas.drawARGB(0, 0, 0, 0);
		// The mask colour is fully opaque, and under SRC_IN only its alpha affects the result.
		paint.setColor(0xffe8e8e8);
		canvas.drawRoundRect(rectF, rx,rx, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		// SRC makes the stroke replace the masked pixels beneath it rather than blend with them.
		// The half-pixel inset keeps the 1-pixel stroke inside the bitmap bounds.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
		paint.setAntiAlias(true);
		paint.setColor(0x20000000);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1);
		float dx=0.5f;
		final RectF rectF2 = new RectF(dx, dx, bitmap.getWidth()-dx, bitmap.getHeight()-dx);
		canvas.drawRoundRect(rectF2, rx,rx, paint);
		if(ifRecycle&&bitmap!=null) bitmap.recycle();
		return output;
	}

	/**
	 * Radius is 0.8% of screenWidth; width 1080 gives 8.64.
	 */
	public static Bitmap getRoundedRectangleWithEdge(Bitmap bitmap,boolean ifRecycle,int screenWidth){
		float rx=screenWidth*0.008f;
		return getRoundedRectangleWithEdgeByRx(bitmap,ifRecycle,rx);
	}


}
