/*
 * Shows a caller-supplied list of users in a bottom sheet with a close button and a pull-refresh
 * container. The list is held from construction and handed to a new adapter each time showDialog
 * runs. showDialog sizes the title bar and list area from screenWidth, shows the dialog, and then
 * pins it full-width to the bottom. The close button's listener dismisses the dialog stored in
 * mDialog, so it acts on the sheet shown most recently.
 */
package com.community.dialog;

import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.community.adapter.MyUserListAdapter;
import com.community.other.MyUserInfo;
import com.my.control.PullRefreshLinearLayout;
import com.my.other.PressedButtonUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.R;

import java.util.ArrayList;

public class MapUserListDialog{

    // Activity
    private CommunityActivity mActivity;
    // Dialog
    private Dialog mDialog;
	//屏幕宽度
    private int screenWidth;
    //ListView
    private MyUserListAdapter mLstVwAdapter;
    //ListView data
    private ArrayList<MyUserInfo> mListVwData;

    public MapUserListDialog(CommunityActivity activity,ArrayList<MyUserInfo> my_data){
		
		//获取screenWidth
		this.mActivity = activity;
		
		// screenWidth is read once. The field holds the caller's ArrayList object itself, and that
		// object is what the adapter receives.
		this.screenWidth = mActivity.screenWidth;

		//ListView data
		this.mListVwData = my_data;

    }
    
	//展示界面
	public void showDialog(){

		//dialog监听
		MyClickListener listener = new MyClickListener();

		//加载布局
		View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_map_user_list,null,true);

		//----标题栏模块----//
		//标题栏
		int titleLytH = (int)(0.095f * screenWidth);
		//标题栏控制窗口
		RelativeLayout titleLyt = (RelativeLayout) mView.findViewById(R.id.commty_dialog_map_usr_list_lyt_title_container);
		// Title bar height is 0.095 of the width, e.g. 102 px at 1080. The close button reuses it
		// for both sides, making a square that fills the bar's height, with 23 px padding.
		MarginLayoutParams titleLytParams = (MarginLayoutParams)titleLyt.getLayoutParams();
		titleLytParams.height = titleLytH;
		titleLyt.setLayoutParams(titleLytParams);
		//关闭按钮
		int closeBtnP = (int)(0.022f * screenWidth);
		//按钮控件
		ImageButton closeBtn = titleLyt.findViewById(R.id.commty_dialog_map_usr_list_title_right);
		MarginLayoutParams closeBtnParams = (MarginLayoutParams)closeBtn.getLayoutParams();
		closeBtnParams.height = titleLytH;
		closeBtnParams.width = titleLytH;
		closeBtn.setLayoutParams(closeBtnParams);
		closeBtn.setPadding(closeBtnP,closeBtnP,closeBtnP,closeBtnP);
		closeBtn.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.close_dialog,mActivity));

		//----标题栏监听----//
		closeBtn.setOnClickListener(listener);

		//List view
		int mainLytH = (int)(1f * screenWidth);
		// The list area is as tall as the screen is wide, e.g. 1080 px, and this same height is
		// passed to the pull-refresh container.
		RelativeLayout mainLyt = (RelativeLayout) mView.findViewById(R.id.commty_dialog_map_usr_list_lyt_main);
		MarginLayoutParams mainLytParams = (MarginLayoutParams)mainLyt.getLayoutParams();
		mainLytParams.height = mainLytH;
		mainLyt.setLayoutParams(mainLytParams);
		//分割线
		View divider = mainLyt.findViewById(R.id.commty_dialog_map_usr_list_divider);
		MarginLayoutParams dividerParams = (MarginLayoutParams) divider.getLayoutParams();
		dividerParams.width = (int)(1.0f * screenWidth);
		// Divider height is a fixed 7 px, not scaled by width like the other sizes.
		dividerParams.height = 7;
		divider.setLayoutParams(dividerParams);
		//ListView设置内容
		mLstVwAdapter = new MyUserListAdapter(mActivity,mListVwData,UserHomepageDialog.FLAG_USR_MAP_NEAR_LIST);
		//下拉刷新
		PullRefreshLinearLayout mPullLyt = (PullRefreshLinearLayout)mainLyt.findViewById(R.id.commty_dialog_map_usr_list_scroll);
		// setHeadMode receives the width and the list-area height computed above.
		mPullLyt.setHeadMode(3, screenWidth, mainLytH);
		//进行设置
		ListView mListView = mPullLyt.findViewById(R.id.commty_dialog_map_usr_list_listview);
		mListView.setAdapter(mLstVwAdapter);
		mListView.setDividerHeight(0);
		//notify更新
		mLstVwAdapter.notifyDataSetChanged();

		//设置dialog
		mDialog = new Dialog(mActivity,R.style.bottom_dialog);  // 创建自定义样式dialog
		mDialog.setContentView(mView);


		mDialog.setCanceledOnTouchOutside(true);  // 设置可以取消
		mDialog.setCancelable(true);        // 设置按返回键可以取消
		// The back key, an outside touch and the close button all dismiss the sheet.
		mDialog.show();

		// 调整对话框位置及大小
		Window w = mDialog.getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.width = screenWidth ;
		lp.gravity = Gravity.BOTTOM;
		w.setAttributes(lp);

		 // 添加动画
		w.setWindowAnimations(R.style.dialogWindowAnim8);
	}


    //控件监听
    private class MyClickListener implements View.OnClickListener {


        //监听
        @Override
        public void onClick(View v) {

            // Only the close button has this listener, so its id is the only one handled.
            switch (v.getId()) {

				case R.id.commty_dialog_map_usr_list_title_right:
					
					mDialog.dismiss();
					break;
				
            }

        }

    }


}
