package com.melvitro.memory;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import com.pelnoren.subtitle.DrawSubtitle;
import com.pelnoren.subtitle.FilmDataAdmin;
import com.pelnoren.subtitle.MyAlbum;
import com.pelnoren.subtitle.MyAlbumAdapter;
import com.my.control.BaseActivity;
import com.my.other.MyImageCache;
import com.my.other.ViewAnimUtil;
import java.util.ArrayList;

public class FilmActivity extends BaseActivity implements View.OnLongClickListener, View.OnClickListener {
	private LinearLayout albumLyt;
	private int albumLytW;
	private int focusEdgeL;
	private ImageView imgFlag1;
	private ImageView imgFlag2;
	private ImageView imgFlag3;
	public int mAlbumImgVwH;
	public int mAlbumImgVwW;
	public FilmDataAdmin mData;
	private DrawSubtitle mDrawSubtitle;
	private MyHanldler mHandler;
	private ImageButton mImgBtnDustbin;
	public ImageView mImgVw1;
	public ImageView mImgVw2;
	public ImageView mImgVw3;
	public int mImgVwH;
	public ImageView mImgVwMoving;
	private int mLayout3ImgVwMT;
	public int mLengthBlackBelt;
	public MyImageCache myImageCache;
	private int screenY;//last y position of the moving imgvw
	public boolean ifImgVwFilled1;
	public boolean ifImgVwFilled2;
	public boolean ifImgVwFilled3;
	public Typeface mTypeface;
	private MyAlbumAdapter mMyAlbumAdapter;
	private ArrayList<MyAlbum.ImgInfo> albumData;
	public int selectedImgOfAlbum;
	public String imgid1;
	public String imgid2;
	public String imgid3;
	private Animation.AnimationListener animListener;
	int focusAreaNum;
	private int stateOfFilmActivity;
	private boolean animLock;
	private int movingImgVwNum;

	public float getPressGrayRate() {
		return 0.8f;
	}

	private void runGetSysImgs(){
		albumData=(new MyAlbum(this)).getSystemPhoto(albumData,mAlbumImgVwW,mAlbumImgVwH,myImageCache);
		// Message 3 is sent only after albumData holds the new list.
		mHandler.sendEmptyMessage(3);
	}

    private void showSelectImgFlag(boolean ifShow){
    	if(ifShow){

    		// Only the flag for selectedImgOfAlbum fades in, and the others hide with 0 duration.
    		// Any other value hides all three.
    		switch(selectedImgOfAlbum){
    		case 1:
    			ViewAnimUtil.show(imgFlag1, 220);
    			ViewAnimUtil.hide(imgFlag2,0);
    			ViewAnimUtil.hide(imgFlag3,0);
    			break;
    		case 2:
    			ViewAnimUtil.hide(imgFlag1,0);
    			ViewAnimUtil.show(imgFlag2, 220);
    			ViewAnimUtil.hide(imgFlag3,0);
    			break;
    		case 3:
    			ViewAnimUtil.hide(imgFlag1,0);
    			ViewAnimUtil.hide(imgFlag2,0);
    			ViewAnimUtil.show(imgFlag3, 220);
    			break;
    		default://nothing selected -> clear all
    			ViewAnimUtil.hide(imgFlag1,0);
    			ViewAnimUtil.hide(imgFlag2,0);
    			ViewAnimUtil.hide(imgFlag3,0);
				break;
    		}
    	}else{
    		ViewAnimUtil.hide(imgFlag1,0);
			ViewAnimUtil.hide(imgFlag2,0);
			ViewAnimUtil.hide(imgFlag3,0);
    	}
    }

    private void showMyAlbum(){
    	// While animLock is set, the album neither opens nor closes, and stateOfFilmActivity is
    	// left unchanged.
    	if(!animLock){
			mMyAlbumAdapter.notifyDataSetChanged();
			ViewAnimUtil.showMyAlnum(albumLyt, albumLytW, animListener, 2.5f);
			stateOfFilmActivity=9;
			cameraIconHide(true);
			bottomBtnsHide();
			showSelectImgFlag(true);
		}
    }
    private void hideMyAlbum(){
    	if(!animLock){
			ViewAnimUtil.hideMyAlnum(albumLyt, albumLytW, animListener, 1.5f, 188);
			stateOfFilmActivity=1;
			cameraIconShow(true);
			bottomBtnsShow();
			showSelectImgFlag(false);
			// Cached album bitmaps are released only on close; showMyAlbum refreshes the adapter
			// instead.
			mMyAlbumAdapter.clearBmpHash();
		}
    }

  private void showFocusedArea() {//areas 1..3 are the image slots, 4 is the dustbin
  		// Slot bounds are cumulative: each slot adds one image height plus its black belts to the
  		// top margin. With mImgVwH=300, mLengthBlackBelt=20 and mLayout3ImgVwMT=50, y below 380 is
  		// slot 1, below 700 is slot 2, below 1030 is slot 3, and anything lower is the dustbin.
  		if(screenY<mImgVwH+mLengthBlackBelt*1.5f+mLayout3ImgVwMT){
  			showSpecifiedFocusedBelt(1);
  		}else if(screenY<mImgVwH*2+mLengthBlackBelt*2.5f+mLayout3ImgVwMT){
  			showSpecifiedFocusedBelt(2);
  		}else if(screenY<mImgVwH*3+mLengthBlackBelt*4.0f+mLayout3ImgVwMT){
  			showSpecifiedFocusedBelt(3);
  		}
  		else{
  			showSpecifiedFocusedBelt(4);
  		}
  	}

  private void showSpecifiedFocusedBelt(int itemNum) {
  		switch(itemNum){
  		case 1:
  			// The slot is redrawn only when focus enters a new area, so a drag that stays inside
  			// one slot does not redraw on every move.
  			if(focusAreaNum!=1){
  				// The previous area is drawn unfocused before focusAreaNum changes. A value
  				// outside 1..4 falls to the default in hideFocusBelt and does nothing.
  				hideFocusBelt(focusAreaNum);
				focusAreaNum=1;
				// The slot whose image is being moved (movingImgVwNum) is drawn as empty even when
				// it is filled.
				if(ifImgVwFilled1&&movingImgVwNum!=1){
					// Focused drawing passes -1720733188 where hideFocusBelt passes 0, so keep
					// both methods in step when changing either.
					mImgVw1.setImageBitmap(mDrawSubtitle.
							drawSubtitle(mData.mBmpCroppedFiltered1, mData.stringC1, mData.stringE1
									, -1720733188, focusEdgeL,mTypeface));
				}else{
					mImgVw1.setImageBitmap(mDrawSubtitle
							.drawSubtitleEmptyImage(mData.stringC1, mData.stringE1
									, -1720733188, focusEdgeL,mTypeface));
				}
  			}
  			
  			break;
  		case 2:
  			if(focusAreaNum!=2){
  				hideFocusBelt(focusAreaNum);
				focusAreaNum=2;
				if(ifImgVwFilled2&&movingImgVwNum!=2){
					mImgVw2.setImageBitmap(mDrawSubtitle
							.drawSubtitle(mData.mBmpCroppedFiltered2, mData.stringC2, mData.stringE2
									, -1720733188, focusEdgeL,mTypeface));
				}else{
					mImgVw2.setImageBitmap(mDrawSubtitle
							.drawSubtitleEmptyImage(mData.stringC2, mData.stringE2
									, -1720733188, focusEdgeL,mTypeface));
				}
  			}
  			
  			break;
  		case 3:
  			if(focusAreaNum!=3){
  				hideFocusBelt(focusAreaNum);
				focusAreaNum=3;
				if(ifImgVwFilled3&&movingImgVwNum!=3){
					mImgVw3.setImageBitmap(mDrawSubtitle
							.drawSubtitle(mData.mBmpCroppedFiltered3, mData.stringC3, mData.stringE3
									, -1720733188, focusEdgeL,mTypeface));
				}else{
					mImgVw3.setImageBitmap(mDrawSubtitle
							.drawSubtitleEmptyImage(mData.stringC3, mData.stringE3
									, -1720733188, focusEdgeL,mTypeface));
				}
  			}
  			
  			break;
  		case 4:
  			if(focusAreaNum!=4){
  				hideFocusBelt(focusAreaNum);
				mImgBtnDustbin.setImageResource(R.drawable.trash2);
				focusAreaNum=4;
  			}
  			
  			break;
  		default:
  			break;
  		}
  	}
  	
    /**Show non-focused img*/
  	private void hideFocusBelt(int itemNum) {
  		switch(itemNum){
  		case 1:
  			if(ifImgVwFilled1&&movingImgVwNum!=1){
  				mImgVw1.setImageBitmap(mDrawSubtitle.
  						drawSubtitle(mData.mBmpCroppedFiltered1, mData.stringC1, mData.stringE1, 0, focusEdgeL, mTypeface));
  			}else{
  				mImgVw1.setImageBitmap(mDrawSubtitle
  						.drawSubtitleEmptyImage(mData.stringC1, mData.stringE1, 0, focusEdgeL, mTypeface));
  			}
  			
  			break;
  		case 2:
  			if(ifImgVwFilled2&&movingImgVwNum!=2){
  				mImgVw2.setImageBitmap(mDrawSubtitle.drawSubtitle(mData.mBmpCroppedFiltered2, mData.stringC2, mData.stringE2, 0, focusEdgeL, mTypeface));
  			}else{
  				mImgVw2.setImageBitmap(mDrawSubtitle
  						.drawSubtitleEmptyImage(mData.stringC2, mData.stringE2, 0, focusEdgeL, mTypeface));
  			}
  			
  			break;
  		case 3:
  			if(ifImgVwFilled3&&movingImgVwNum!=3){
				mImgVw3.setImageBitmap(mDrawSubtitle.drawSubtitle(mData.mBmpCroppedFiltered3, mData.stringC3, mData.stringE3, 0, focusEdgeL, mTypeface));
			}else{
				mImgVw3.setImageBitmap(mDrawSubtitle
						.drawSubtitleEmptyImage(mData.stringC3, mData.stringE3, 0, focusEdgeL, mTypeface));
			}
  			
  			break;
  		case 4:
  			mImgBtnDustbin.setImageResource(R.drawable.trash);
  			break;
  		default:
  			break;
  		}
		
	}

    private void handleActionUp(int touchViewNum) {
    	mImgVwMoving.setVisibility(View.INVISIBLE);
    	// The moving view is dropped before the switch, and the source slot comes only from
    	// touchViewNum.
    	mImgVwMoving=null;
    	stateOfFilmActivity=1;
    	switch (touchViewNum) {
    	case 1:
    		// These bounds must match showFocusedArea, or the highlighted slot and the slot that
    		// receives the drop will differ.
    		if(screenY<mImgVwH+mLengthBlackBelt*1.5f+mLayout3ImgVwMT){
    			// Dropping back on its own slot just redraws it unfocused.
    			mImgVw1.setImageBitmap(mDrawSubtitle.
    					drawSubtitle(mData.mBmpCroppedFiltered1, mData.stringC1, mData.stringE1, 0, focusEdgeL,mTypeface));
    		}else if(screenY<mImgVwH*2+mLengthBlackBelt*2.5f+mLayout3ImgVwMT){
				exchangeImgVwA2B(1,2);
    		}
    		else if(screenY<mImgVwH*3+mLengthBlackBelt*4.0f+mLayout3ImgVwMT){
				exchangeImgVwA2B(1,3);
    		}
    		else{
    			// Dropping past the third slot bound, onto the dustbin area, empties the source
    			// slot.
    			setEmptyImgVw(1);
    		}
    		
    		break;
    	case 2:
    		if(screenY<mImgVwH+mLengthBlackBelt*1.5f+mLayout3ImgVwMT){
    			exchangeImgVwA2B(2,1);
    		}else if(screenY<mImgVwH*2+mLengthBlackBelt*2.5f+mLayout3ImgVwMT){

				mImgVw2.setImageBitmap(mDrawSubtitle.
						drawSubtitle(mData.mBmpCroppedFiltered2, mData.stringC2, mData.stringE2, 0, focusEdgeL,mTypeface));
    		}
    		else if(screenY<mImgVwH*3+mLengthBlackBelt*4.0f+mLayout3ImgVwMT){
				exchangeImgVwA2B(2,3);
    		}else{
    			setEmptyImgVw(2);
    		}
    		
    		break;
    	case 3:
    		if(screenY<mImgVwH+mLengthBlackBelt*1.5f+mLayout3ImgVwMT){
				exchangeImgVwA2B(3,1);
    		}else if(screenY<mImgVwH*2+mLengthBlackBelt*2.5f+mLayout3ImgVwMT){
				exchangeImgVwA2B(3,2);
    		}
    		else if(screenY<mImgVwH*3+mLengthBlackBelt*4.0f+mLayout3ImgVwMT){

				mImgVw3.setImageBitmap(mDrawSubtitle.
						drawSubtitle(mData.mBmpCroppedFiltered3, mData.stringC3, mData.stringE3, 0, focusEdgeL,mTypeface));
    		}else{
    			setEmptyImgVw(3);
    		}
    		
    		break;
    	default:
    		break;
    	}
    }

	/** Moves the image of one slot into an empty slot, or swaps both when the target is filled. */
	private void exchangeImgVwA2B(int img2change,int needReplaceImgVw){

		// needReplaceImgVw is the target slot and img2change is the source. A source equal to the
		// target, or a value outside 1..3, changes nothing.
		switch(needReplaceImgVw){
			case 1:
				if(!ifImgVwFilled1){
					if(img2change==2){
						// Only the image and its rotation, flip and filter move; stringC1 and
						// stringE1 stay with the slot, so the subtitle is redrawn over the new
						// image.
						mData.rotate1=mData.rotate2;
						mData.reverse1=mData.reverse2;
						mData.rotateExact1=mData.rotateExact2;
						// The source slot's transform is reset to 0 so it starts fresh when it is
						// filled again.
						mData.rotate2=0;
						mData.reverse2=0;
						mData.rotateExact2 =0;
						mData.filter1=mData.filter2;
						mData.filterRate1=mData.filterRate2;
						// The bitmaps are copied because recycleBmp below frees the source slot's
						// bitmaps, so the copies must be made before that call.
						mData.mBmpOri1=mData.mBmpOri2.copy(Bitmap.Config.ARGB_8888, true);
						mData.mBmpCropped1=mData.mBmpCropped2.copy(Bitmap.Config.ARGB_8888, true);
						mData.mBmpCroppedFiltered1=mData.mBmpCroppedFiltered2.copy(Bitmap.Config.ARGB_8888, true);
						mImgVw1.setImageBitmap(mDrawSubtitle.
								drawSubtitle(mData.mBmpCroppedFiltered1, mData.stringC1, mData.stringE1, 0, focusEdgeL,mTypeface));
						ifImgVwFilled1=true;
						ifImgVwFilled2=false;
						recycleBmp(2);
						// The id follows the image, and the source slot is left with an empty id.
						imgid1=imgid2;
						imgid2="";
					}else if(img2change==3){
						mData.rotate1=mData.rotate3;
						mData.reverse1=mData.reverse3;
						mData.rotateExact1=mData.rotateExact3;
						mData.rotate3=0;
						mData.reverse3=0;
						mData.rotateExact3 =0;
						mData.filter1=mData.filter3;
						mData.filterRate1=mData.filterRate3;
						mData.mBmpOri1=mData.mBmpOri3.copy(Bitmap.Config.ARGB_8888, true);
						mData.mBmpCropped1=mData.mBmpCropped3.copy(Bitmap.Config.ARGB_8888, true);
						mData.mBmpCroppedFiltered1=mData.mBmpCroppedFiltered3.copy(Bitmap.Config.ARGB_8888, true);
						mImgVw1.setImageBitmap(mDrawSubtitle.
								drawSubtitle(mData.mBmpCroppedFiltered1, mData.stringC1, mData.stringE1, 0, focusEdgeL,mTypeface));
						ifImgVwFilled1=true;
						ifImgVwFilled3=false;
						recycleBmp(3);
						imgid1=imgid3;
						imgid3="";
					}
				}else{
					if(img2change==2){
						// A filled target means a swap. The pair code always lists the lower slot
						// first, so 1->2 and 2->1 both use 12.
						exchangeImgVwNoOrder(12);
					}else if(img2change==3){
						exchangeImgVwNoOrder(13);
					}
				}
				break;
			case 2:
				if(!ifImgVwFilled2){
					if(img2change==1){
						mData.rotate2=mData.rotate1;
						mData.reverse2=mData.reverse1;
						mData.rotateExact2=mData.rotateExact1;
						mData.rotate1=0;
						mData.reverse1=0;
						mData.rotateExact1 =0;
						mData.filter2=mData.filter1;
						mData.filterRate2=mData.filterRate1;
						mData.mBmpOri2=mData.mBmpOri1.copy(Bitmap.Config.ARGB_8888, true);
						mData.mBmpCropped2=mData.mBmpCropped1.copy(Bitmap.Config.ARGB_8888, true);
						mData.mBmpCroppedFiltered2=mData.mBmpCroppedFiltered1.copy(Bitmap.Config.ARGB_8888, true);
						mImgVw2.setImageBitmap(mDrawSubtitle.
								drawSubtitle(mData.mBmpCroppedFiltered2, mData.stringC2, mData.stringE2, 0, focusEdgeL,mTypeface));
						ifImgVwFilled2=true;
						ifImgVwFilled1=false;
						recycleBmp(1);
						imgid2=imgid1;
						imgid1="";
					}else if(img2change==3){
						mData.rotate2=mData.rotate3;
						mData.reverse2=mData.reverse3;
						mData.rotateExact2=mData.rotateExact3;
						mData.rotate3=0;
						mData.reverse3=0;
						mData.rotateExact3 =0;
						mData.filter2=mData.filter3;
						mData.filterRate2=mData.filterRate3;
						mData.mBmpOri2=mData.mBmpOri3.copy(Bitmap.Config.ARGB_8888, true);
						mData.mBmpCropped2=mData.mBmpCropped3.copy(Bitmap.Config.ARGB_8888, true);
						mData.mBmpCroppedFiltered2=mData.mBmpCroppedFiltered3.copy(Bitmap.Config.ARGB_8888, true);
						mImgVw2.setImageBitmap(mDrawSubtitle.
								drawSubtitle(mData.mBmpCroppedFiltered2, mData.stringC2, mData.stringE2, 0, focusEdgeL,mTypeface));
						ifImgVwFilled2=true;
						ifImgVwFilled3=false;
						recycleBmp(3);
						imgid2=imgid3;
						imgid3="";
					}
				}else{
					if(img2change==1){
						exchangeImgVwNoOrder(12);
					}else if(img2change==3){
						exchangeImgVwNoOrder(23);
					}
				}
				break;
			case 3:
				if(!ifImgVwFilled3){
					if(img2change==1){
						mData.rotate3=mData.rotate1;
						mData.reverse3=mData.reverse1;
						mData.rotateExact3=mData.rotateExact1;
						mData.rotate1=0;
						mData.reverse1=0;
						mData.rotateExact1 =0;
						mData.filter3=mData.filter1;
						mData.filterRate3=mData.filterRate1;
						mData.mBmpOri3=mData.mBmpOri1.copy(Bitmap.Config.ARGB_8888, true);
						mData.mBmpCropped3=mData.mBmpCropped1.copy(Bitmap.Config.ARGB_8888, true);
						mData.mBmpCroppedFiltered3=mData.mBmpCroppedFiltered1.copy(Bitmap.Config.ARGB_8888, true);
						mImgVw3.setImageBitmap(mDrawSubtitle.
								drawSubtitle(mData.mBmpCroppedFiltered3, mData.stringC3, mData.stringE3, 0, focusEdgeL,mTypeface));
						ifImgVwFilled3=true;
						ifImgVwFilled1=false;
						recycleBmp(1);
						imgid3=imgid1;
						imgid1="";
					}else if(img2change==2){
						mData.rotate3=mData.rotate2;
						mData.reverse3=mData.reverse2;
						mData.rotateExact3=mData.rotateExact2;
						mData.rotate2=0;
						mData.reverse2=0;
						mData.rotateExact2 =0;
						mData.filter3=mData.filter2;
						mData.filterRate3=mData.filterRate2;
						mData.mBmpOri3=mData.mBmpOri2.copy(Bitmap.Config.ARGB_8888, true);
						mData.mBmpCropped3=mData.mBmpCropped2.copy(Bitmap.Config.ARGB_8888, true);
						mData.mBmpCroppedFiltered3=mData.mBmpCroppedFiltered2.copy(Bitmap.Config.ARGB_8888, true);
						mImgVw3.setImageBitmap(mDrawSubtitle.
								drawSubtitle(mData.mBmpCroppedFiltered3, mData.stringC3, mData.stringE3, 0, focusEdgeL,mTypeface));
						ifImgVwFilled3=true;
						ifImgVwFilled2=false;
						recycleBmp(2);
						imgid3=imgid2;
						imgid2="";
					}
				}else{
					if(img2change==1){
						exchangeImgVwNoOrder(13);
					}else if(img2change==2){
						exchangeImgVwNoOrder(23);
					}
				}
				
				break;
			default:
				break;
		}
	}

	/**
	 * This frees all three bitmaps of one slot, so callers must copy anything they still need
	 * first.
	 */
	private void recycleBmp(int pos){
		mData.recycleBmpCropped(pos);
		mData.recycleBmpCroppedFiltered(pos);
		mData.recycleBmpOri(pos);
	}
}
