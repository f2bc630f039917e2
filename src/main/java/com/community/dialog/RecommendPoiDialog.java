/*
 * Shows a bottom dialog with a place title and address, sized from the screen width. setParams
 * stores the values; showDialog reads title and adress, so setParams must be called first or both
 * text views receive null. Like the other dialogs, it is gated by MyApplication.isShowingDialog,
 * which it sets, and it schedules the 333 ms flag timer task after showing.
 */
package com.community.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.MyApplication;
import com.melvitro.memory.R;


public class RecommendPoiDialog {
	
	private CommunityActivity mActivity;
	
	private int screenWidth;
	
	/**
	 * Values come from setParams; showDialog displays title and adress.
	 */
	private String adress,title,poiIdGaode,mUserPhone;
	
	private double lat,lon;
	
	private int navigationBarH;
	
	/**
	 * Screen width, phone and navigation bar height are copied once from the activity.
	 */
	public RecommendPoiDialog(CommunityActivity activity){
		this.mActivity=activity;
		screenWidth=mActivity.screenWidth;
		mUserPhone=mActivity.mUserPhone;
		navigationBarH=mActivity.navigationBarH;
	}
	
	public void setParams(double lat,double lon,String title,String adress,String poiIdGaode){
		this.lat=lat;
		this.lon=lon;
		this.title=title;
		this.adress=adress;
		this.poiIdGaode=poiIdGaode;
	}
	
	public void showDialog(){
        if(!MyApplication.isShowingDialog){
            MyApplication.isShowingDialog=true;
            View mView= LayoutInflater.from(mActivity).inflate(R.layout.recommend_poi_lyt, null, true);
            
            LinearLayout poiLyt=(LinearLayout)mView.findViewById(R.id.recommend_poi_lyt);
            int poiLytMW=(int)(screenWidth*0.088f);
            ViewGroup.MarginLayoutParams poiLytParams=(ViewGroup.MarginLayoutParams)poiLyt.getLayoutParams();
            // With screenWidth 1080 the side and bottom margins are (int)95.04 = 95 and the top
            // margin is 216.
            poiLytParams.setMargins(poiLytMW, (int)(screenWidth*0.200f), poiLytMW, (int)(screenWidth*0.088f));
            poiLyt.setLayoutParams(poiLytParams);

            TextView titleTxtVw=(TextView)poiLyt.findViewById(R.id.recommend_poi_title);
            titleTxtVw.setTextSize(TypedValue.COMPLEX_UNIT_PX,screenWidth*0.033f);
            titleTxtVw.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            titleTxtVw.setLineSpacing(screenWidth*0.015f,1f);
            titleTxtVw.setText(title);

            TextView desc=(TextView)poiLyt.findViewById(R.id.recommend_poi_desc);
            desc.setTextSize(TypedValue.COMPLEX_UNIT_PX,screenWidth*0.031f);
            desc.setLineSpacing(screenWidth*0.015f,1f);
            desc.setPadding(0,(int)(screenWidth*0.050f),0,0);

            desc.setText(adress);

            // Tapping outside or pressing back closes it, and the MyDismiss listener runs on
            // dismiss.
            Dialog mDialog= new Dialog(mActivity, R.style.bottom_dialog);
            mDialog.setContentView(mView);
            mDialog.setOnDismissListener(new MyDismiss());
            mDialog.setCanceledOnTouchOutside(true);//设置点击Dialog外部任意区域关闭Dialog
            mDialog.setCancelable(true);
            mDialog.show();//一定要放在设置属性的前面，否则属性虽然保存在lp里了但是实际并没有设置成功

            Window w = mDialog.getWindow();
            WindowManager.LayoutParams lp=w.getAttributes();
            // With screenWidth 1080 the window is 1296 px wide and 1080 px tall, anchored to the
            // bottom edge.
            lp.width=(int) (screenWidth*1.2f);
            lp.gravity= Gravity.BOTTOM;//位于底部
            lp.height=screenWidth;
            w.setAttributes(lp);

            try {
                // Unlike the full-screen dialogs, no status bar colour is set and no title is
                // resized here.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {// 透明状态栏
                    w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                    //透明导航栏
                    w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                }
            }catch (Exception e){

            }
            // Uses dialogWindowAnim3, while the full-screen dialogs use dialogWindowAnim5.
            w.setWindowAnimations(R.style.dialogWindowAnim3);
            MyApplication.SHOW_DIALOG_FLAG_TIMER.schedule(new MyApplication.SetShowDialogFlagTimeTask(), 333);
        }
	}
	
	/**
	 * Registered as the dismiss listener but takes no action when the dialog closes.
	 */
	class MyDismiss implements DialogInterface.OnDismissListener{
		@Override
		public void onDismiss(DialogInterface dialog) {
		}
	}
}
