/*
 * Shows a bottom-anchored dialog that lists the users who saved a place, loading the list on a
 * background thread and applying it through a handler. The constructor copies screen metrics and
 * the caller's phone identity from the activity, and setMyPoiItem supplies the place whose list is
 * fetched. showDialog builds, sizes and shows the views, then calls getData, which starts a worker
 * for the one supported flag. The worker parses the server reply into a fresh list and posts it as
 * MSG_REFRESH. handleMy then copies that list into the adapter's backing list and switches between
 * the list and the empty-state panel.
 */
package com.community.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.community.adapter.MyUserListAdapter;
import com.community.appointment.MyPoiItem;
import com.community.other.GetDataFromServer;
import com.community.other.MyImageInfoHelper;
import com.community.other.MyUserInfo;
import com.my.control.PullRefreshLinearLayout;
import com.my.other.MyAppSecurityUtil;
import com.my.other.MyOnScrollBufferAnimListener;
import com.my.other.MyToastUtil;
import com.my.other.PhoneSystemUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UsrListSemiDialog {
	
	private CommunityActivity mActivity;
    private int screenWidth,titleH,screenHeight,titleMarginTop;
    private String myPhone;
    /**
     * Sent in the request as the phone parameter, while myPhone is used to build the security key
     * and to look up local remarks.
     */
    public String encodedPhone;
    private int navigationBarH;
	private TextView mTxtTitle;
    private PullRefreshLinearLayout mPullLyt;
    private RelativeLayout noUserTotalLyt;
    private ArrayList<MyUserInfo> mListVwData;
	private MyUserListAdapter mLstVwAdapter;
    private MyPoiItem mPoiItem;
    private Dialog mDialog;
	/**
	 * Picks which list getData loads, and is also handed to the adapter.
	 */
	private int flag=0;
	/**
	 * Optional callback run by MyDismiss on every dismissal; while it is null, dismissing notifies
	 * no one.
	 */
	private AboutAppDialog.MySubViewDialogDismissListener mDismissListener=null;
    private ImageView noUserImg;
    private TextView noUserTx;
    /**
     * Message codes that handleMy switches on.
     */
    private final int MSG_REFRESH=1;
    private final int MSG_TOAST=2;
    private MyHandler myHandler;
    
    public UsrListSemiDialog(CommunityActivity mActivity,int flag)
    {
    	this.mActivity=mActivity;
        this.flag=flag;
    	screenWidth=mActivity.screenWidth;
        titleH=mActivity.titleH;
        screenHeight=mActivity.screenHeight;
        titleMarginTop=mActivity.titleMarginTop;
        myPhone=mActivity.mUserPhone;
        navigationBarH=mActivity.navigationBarH;
        encodedPhone=mActivity.encodedPhone;
        // The no-argument Handler constructor binds to the Looper of the thread that runs this
        // constructor, so handleMy runs on that thread.
        myHandler=new MyHandler(this);
	}
 
    /**
     * The worker reads this field when it runs and returns without fetching if it is still null,
     * so it must be set before showDialog.
     */
    public void setMyPoiItem(MyPoiItem mPoiItem)
    {
    	this.mPoiItem=mPoiItem;
    }
    
    public void showDialog() 
	{   again0:
        try
        {
            // Height from just below the title bar to the screen bottom, plus the navigation bar.
            // For example, 100 + 2000 - 150 - 60 + 1 = 1891 px.
            int dialogH=navigationBarH+screenHeight-titleH-titleMarginTop+1;
            View mView=LayoutInflater.from(mActivity).inflate(R.layout.usr_list_semi_dialog, null,true);
            MyClickListener listener=new MyClickListener();
            mTxtTitle=(TextView)mView.findViewById(R.id.usr_list_semi_dialog_title_txt);
            // Text size scales with screen width: 1080 * 0.033 = 35.64 px.
            mTxtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.033F);
            mTxtTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            mTxtTitle.setPadding(0,(int)(screenWidth*0.088F),0,(int)(screenWidth*0.066F));
            mTxtTitle.setTextColor(0xFF666666);
            RelativeLayout mainLyt=(RelativeLayout)mView.findViewById(R.id.usr_list_semi_dialog_main_lyt);
            mPullLyt=(PullRefreshLinearLayout)mainLyt.findViewById(R.id.usr_list_semi_dialog_scroll);
            mPullLyt.setOnRefreshListener(new MyPullToRefreshListener());
            // The list height passed to setHeadMode is 15% of the width taller than the dialog. At
            // a width of 1080 that is 1891 + 162 = 2053 px.
            int addHeightForLongPhone=(int)(0.15F*screenWidth);
            int mListViewH=dialogH+addHeightForLongPhone;
            mPullLyt.setHideHeaderHeight((int) (screenWidth * 0.02F));
            mPullLyt.setOptimizePullFeel(false);
            mPullLyt.setLoadingIconResource(R.drawable.empty);
            mPullLyt.setHeadMode(4, screenWidth, mListViewH);
            mPullLyt.setIfPopBack(false);
            // The adapter keeps this same list object, so handleMy must change it in place rather
            // than assign a new one.
            mListVwData = new ArrayList<MyUserInfo>();
            mLstVwAdapter = new MyUserListAdapter(mActivity,mListVwData,flag);
            mLstVwAdapter.setVerifyBgRes(R.drawable.verify_flag_bg_f5);
            mLstVwAdapter.setRefreshSemiDialogUsrList(new MyRefreshUsrList());
            ListView mListView = (ListView) mPullLyt.findViewById(R.id.usr_list_semi_dialog_listview);
            mListView.setAdapter(mLstVwAdapter);
            mListView.setDividerHeight(0);
            mListView.setOnScrollListener(new MyOnScrollBufferAnimListener(mPullLyt));
            // When the helper reports it is needed, a bottom margin equal to the navigation bar
            // keeps the content clear of that bar.
            if (PhoneSystemUtil.needFillBottomLyt(mActivity, screenWidth)) {
                ViewGroup.MarginLayoutParams mainLytParams = (ViewGroup.MarginLayoutParams) mainLyt.getLayoutParams();
                mainLytParams.bottomMargin = mActivity.navigationBarH;
                mainLyt.setLayoutParams(mainLytParams);
            }
            noUserTotalLyt=(RelativeLayout)mView.findViewById(R.id.usr_list_semi_dialog_no_user_total_lyt);
            LinearLayout noUserLyt=(LinearLayout)noUserTotalLyt.findViewById(R.id.usr_list_semi_dialog_no_user_lyt);
            // The empty-state icon is a square 14% of the width (151 px at 1080) with a 0.5%
            // bottom margin (5 px).
            int noUserImgL=(int)(screenWidth*0.14F);
            int noUserImgMB=(int)(screenWidth*0.005F);
            noUserImg=(ImageView)noUserLyt.findViewById(R.id.usr_list_semi_dialog_no_user_imgvw);
            ViewGroup.MarginLayoutParams noUserImgParams=(ViewGroup.MarginLayoutParams)noUserImg.getLayoutParams();
            noUserImgParams.width=noUserImgL;
            noUserImgParams.height=noUserImgL;
            noUserImgParams.bottomMargin=noUserImgMB;
            noUserImg.setLayoutParams(noUserImgParams);
            noUserTx=(TextView)noUserLyt.findViewById(R.id.usr_list_semi_dialog_no_user_txt);
            noUserTx.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.033F);
            mDialog = new Dialog(mActivity,R.style.bottom_dialog);
            mDialog.setContentView(mView);
            mDialog.setOnDismissListener(new MyDismiss());
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.setCancelable(true);
            mDialog.show();
            // Width, height and bottom gravity are written to the window after show(), so the
            // dialog spans the full width and is dialogH tall.
            Window w=mDialog.getWindow();
            WindowManager.LayoutParams lp=w.getAttributes();
            lp.width=screenWidth;
            lp.height=dialogH;
            lp.gravity= Gravity.BOTTOM;
            w.setAttributes(lp);
            // From API 21 the window draws behind a transparent status bar with dark status icons
            // and a translucent navigation bar. The empty text is padded by the navigation bar
            // height so it stays above that bar. Failures here are ignored.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                 try
                 {
                     w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                     w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                     w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                             | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                             | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                     w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                     noUserTx.setPadding(0,0,0,navigationBarH);
                 } catch (Exception e){}
             }
            w.setWindowAnimations(R.style.dialogWindowAnim3);
            // The click listener makes the panel clickable, so it keeps receiving the move and up
            // events of a gesture. The swipe listener needs the up event to measure the downward
            // drag.
            noUserTotalLyt.setOnTouchListener(new MyVwTouchListener(mDialog));
            noUserTotalLyt.setOnClickListener(listener);
            // Runs last because getData writes the title and empty-state views bound above.
            getData();
		} catch (Exception e) {break again0;}
	} 
    
	public void setDismissListener(AboutAppDialog.MySubViewDialogDismissListener l)
	{
		mDismissListener=l;
	}
	
	/**
	 * Forwards every kind of dismissal to the outer listener: back, outside touch, swipe or
	 * pull-to-refresh. An exception from the listener is swallowed.
	 */
	private class MyDismiss implements DialogInterface.OnDismissListener
	{
		@Override
		public void onDismiss(DialogInterface dialog) {
            try
            {
                if(mDismissListener!=null)
                {
                    mDismissListener.onDismiss();
                }
            }
            catch (Exception e){}
		}
	}
	
	/**
	 * Fills the title and empty-state content on the calling thread, then starts the network work
	 * on a new thread.
	 */
	private void getData()
	{
		switch(flag)
		{
		   // Only FLAG_WHO_ENSHRINE_LIST loads data. Any other flag leaves the title and list empty.
		   case UserHomepageDialog.FLAG_WHO_ENSHRINE_LIST://who enshrine poi
			  mTxtTitle.setText("种草的人");
              noUserImg.setImageResource(R.drawable.no_usr_enshrine_shop);
              noUserTx.setText("还没有人种草呢");
			  new Thread(new WhoEnshrineRunnable(this)).start();
			  break;
		}
	}

    /**
     * Holds the dialog only weakly, so a pending request does not keep it alive. If the dialog has
     * been collected, run does nothing.
     */
    private static class WhoEnshrineRunnable implements Runnable
    {
        private WeakReference<UsrListSemiDialog> reference;

        WhoEnshrineRunnable(UsrListSemiDialog mPoiDetailDialog)
        {
            reference=new WeakReference<UsrListSemiDialog>(mPoiDetailDialog);
        }

        @Override
        public void run() {
            UsrListSemiDialog mUsrListSemiDialog=reference.get();
            if(mUsrListSemiDialog!=null) {mUsrListSemiDialog.getWhoEnshrine();}
        }
    }
	
	/**
	 * Runs on the worker thread. The query carries the encoded phone, a security key made from the
	 * raw phone, type=5 and the place id.
	 */
	private void getWhoEnshrine()
	{
        again0:
		try
	    {
            if(mPoiItem==null) break again0;
            String strUrl = "https://app-server.example/memory/wish_list?phone=" + encodedPhone + "&security=" +
                    MyAppSecurityUtil.createSecurityKey(myPhone) + "&type=5&poi=" + mPoiItem.getPoiId();
            String json= GetDataFromServer.getAesStringFromServer(strUrl);
            if(json.isEmpty()) {break again0;}
	        JSONObject joAll =new JSONObject(json);
            JSONObject mJSONObjectAll = (JSONObject) joAll.get("wishList");
            // Only this status value lets parsing continue.
            if(!"6800".equals(mJSONObjectAll.getString("status"))){break again0;}
            // The list is only replaced after the status check passes, so an empty reply, a bad
            // status or a parse error leaves the earlier entries in place.
            ArrayList<MyUserInfo> newList = new ArrayList<MyUserInfo>();
	        JSONArray jsonArray = mJSONObjectAll.getJSONArray("usrList");
	        for (int i = 0; i < jsonArray.length(); i++) 
	        {
	        	JSONObject jo=(JSONObject)jsonArray.get(i);
	        	String enPhone=jo.getString("phone");
                String phone = MyAppSecurityUtil.decodePhone(enPhone);
	        	String nickname=jo.getString("nickName");
	        	// Replaces the encoded phone inside the icon URL and icon name with the decoded
	        	// phone. A value that does not contain the encoded phone is left unchanged.
	        	String iconUrl=jo.getString("iconUrl").replace(enPhone,phone);
	        	String iconName=jo.getString("iconName").replace(enPhone,phone);
                int ifVerified = jo.getInt("ifVerified");
                String province = jo.getString("province");
                String city = jo.getString("city");
                String recTime = jo.getString("likeTs");
                // The value is discarded, but getString throws if the key is missing, which drops
                // the whole reply.
                jo.getString("sex");
                // The remark comes from local storage, keyed by the viewer's phone and the listed
                // user's phone.
                String remark = MyImageInfoHelper.getMyRemarkInfoFromLocal(mActivity,myPhone,phone);

                MyUserInfo mUserInfo = new MyUserInfo(phone, nickname, remark, iconUrl, iconName, false, "");
                mUserInfo.setProvinceAndCity(province, city);
                mUserInfo.setRecTime(recTime);
                mUserInfo.setIfVerify(ifVerified);
	        	newList.add(mUserInfo);
		    }
            // The views are not touched here. The new list goes to the handler so that changes
            // happen on the handler's thread.
            Message msg=new Message();
            msg.what=MSG_REFRESH;
            msg.obj=newList;
            myHandler.sendMessage(msg);
	    } catch (Exception e) {}
	}
	
	private class MyClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v) 
		{

		} 
	}
	
	/**
	 * A completed pull closes the dialog instead of reloading. The other callbacks do nothing.
	 */
	private class MyPullToRefreshListener implements PullRefreshLinearLayout.PullToRefreshListener
	{
		@Override
		public void onRefresh() 
		{
		  try
		  {
			  if(mDialog!=null)
			  {
				  mDialog.dismiss();
			  }
		  }
		  catch (Exception e){}
		}
		@Override
		public void onTouchDown() {}
		@Override
		public void onTouchUp() {}
		@Override
		public void onStop() {}
		@Override
		public void onTouchMove(MotionEvent event) {}
		
	}

    private class MyRefreshUsrList implements RefreshSemiDialogUsrList
    {
        @Override
        public void refreshOnSubViewDismiss(){}
    }

    /**
     * Callback handed to the adapter; this dialog's own implementation does nothing.
     */
    public interface RefreshSemiDialogUsrList
    {
        void refreshOnSubViewDismiss();
    }
    
    /**
     * Tracks one gesture on the empty-state panel, using the press time and the raw screen Y of
     * the down and up events.
     */
    private class MyVwTouchListener implements View.OnTouchListener
    {
        private float downY=0.0F,upY=0.0F;
        private long touchDownTs;
        Dialog mDialog;

        MyVwTouchListener(Dialog mDialog)
        {
            this.mDialog=mDialog;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch(event.getAction() & MotionEvent.ACTION_MASK) 
    		{ 
    		   case MotionEvent.ACTION_DOWN: 
    		       touchDownTs=System.currentTimeMillis();
    		       downY=event.getRawY();
    		       break; 
    		
    		   case MotionEvent.ACTION_MOVE:  
    		       break;
    		       
    		   case MotionEvent.ACTION_UP: 
    		   again0:
    		   try
    		   {
    		      // With a width of 1080, the finger must move down more than 129.6 px, and the up
    		      // event must come less than 480 ms after the down.
    		      long nowTs=System.currentTimeMillis();
    		      upY=event.getRawY();
    		      // a quick downward swipe closes the dialog
    		      if((upY-downY)>screenWidth*0.12F && (nowTs - touchDownTs<480L))
    		      {
    		    	  if(mDialog!=null)
    		    	  {
    		    	     mDialog.dismiss();
    		    	  }
    		      }
    		   } catch (Exception e) {break again0;}
    		     break; 
    		
    		   case MotionEvent.ACTION_CANCEL: 
    		       break;
    		} 
            // Returning false lets the view's own touch handling, and so the click listener, still
            // see every event.
            return false;
        }
    }

    /**
     * Holds the dialog only weakly, so a queued message does not keep it alive. If the dialog is
     * gone, the message is dropped.
     */
    private static class MyHandler extends Handler
    {
        private WeakReference<UsrListSemiDialog> reference;

        MyHandler(UsrListSemiDialog d)
        {
            reference=new WeakReference<UsrListSemiDialog>(d);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            UsrListSemiDialog d=reference.get();
            if(d!=null) {d.handleMy(msg);}
        }
    }

    /**
     * Applies worker results on the handler's thread. Any exception during a refresh leaves the
     * views in whatever state they reached.
     */
    private void handleMy(Message msg)
    {    again0:
        switch(msg.what)
        {
            case MSG_REFRESH:
                try
                {
                    // Clear then addAll replaces the shared list's contents in place, so an empty
                    // result also empties the list.
                    mListVwData.clear();
                    mListVwData.addAll((ArrayList<MyUserInfo>) msg.obj);
                    mLstVwAdapter.notifyDataSetChanged();
                    // The 388 ms fade-in plays only when a panel goes from hidden to visible, so
                    // repeated refreshes of the same state do not replay it.
                    AlphaAnimation alphaAnim=new AlphaAnimation(0.0F,1.0F);
                    alphaAnim.setDuration(388L);
                    if (mListVwData.size() > 0) {
                        if (mPullLyt.getVisibility() != View.VISIBLE) {
                            mPullLyt.setVisibility(View.VISIBLE);
                            mPullLyt.startAnimation(alphaAnim);
                        }
                        // With users present, the empty panel is hidden but keeps its layout
                        // space, and the title is shown.
                        noUserTotalLyt.setVisibility(View.INVISIBLE);
                        mLstVwAdapter.notifyDataSetChanged();
                        mTxtTitle.setVisibility(View.VISIBLE);
                    } else {
                        // With no users, the list is hidden and the empty-state panel fades in if
                        // it was not already visible.
                        mPullLyt.setVisibility(View.INVISIBLE);
                        if (noUserTotalLyt.getVisibility() != View.VISIBLE) {
                            noUserTotalLyt.setVisibility(View.VISIBLE);
                            noUserTotalLyt.startAnimation(alphaAnim);
                        }
                    }
                } catch (Exception e) {break again0;}
                break;
            case MSG_TOAST:
                // Shows msg.obj as a toast sized by screen width; the object must be a String or
                // the cast throws.
                MyToastUtil.showToast(mActivity,(String)msg.obj,screenWidth);
                break;
        }
    }

}
