package com.community.appointment;
import android.widget.ImageView;
import android.widget.LinearLayout;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.R;
import java.util.ArrayList;

public class ActivityMsgDialog
{
	private CommunityActivity mActivity;
	private MyActivityInfo myActivityInfo;
	
	private LinearLayout onLineLyt;
	private LinearLayout smallIconLyt;
	private LinearLayout memberContainer;
	int onlineVwL = 0;
	private int smallImgVwMW;
	private int smallImgVwL;
	private String myPhone;
	private ArrayList<String> onLinePhonesList = new ArrayList<String>();
	
	private void refreshOnlineLyt()
	{
		try
		{
			// Flags are rebuilt from scratch on each call, one per small icon and in the same
			// order, so repeated refreshes never stack duplicates.
			onLineLyt.removeAllViews();
			int minVisibleMemberNum = smallIconLyt.getChildCount();
			String usrPhone ;
			
			if(minVisibleMemberNum>0)
			{
				for(int i=0;i<minVisibleMemberNum;i++)
				{
					ImageView icon = (ImageView)smallIconLyt.getChildAt(i);
					// A missing tag becomes the string "null", so usrPhone is never null here.
					usrPhone = String.valueOf(icon.getTag());
					
					// Center the online flag under its small icon
					int allLength = smallImgVwL + smallImgVwMW*2 - onlineVwL;
					// With icon width 40, margin 5 and flag width 21, allLength is 29, giving 14
					// left and 15 right; each flag slot then stays as wide as its icon slot.
					int lengthLeft = allLength/2;
					int lengthRight = allLength - lengthLeft;
					
					ImageView onlineVw = new ImageView(mActivity);
					onlineVw.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					LinearLayout.LayoutParams imgVwLP = new LinearLayout.LayoutParams(onlineVwL, onlineVwL);
					imgVwLP.setMargins(lengthLeft, 0, lengthRight, 0);
					onlineVw.setLayoutParams(imgVwLP);
					if(myActivityInfo.getEventFlag() == 2)
					{
						// The current user always shows as online, even when absent from
						// onLinePhonesList.
						if(onLinePhonesList.contains(usrPhone) || usrPhone.equals(myPhone))
						{
							onlineVw.setImageResource(R.drawable.study_online);
						}
						else
						{
							onlineVw.setImageResource(R.drawable.study_offline);
						}
					}						
					else
					{
						if(onLinePhonesList.contains(usrPhone) || usrPhone.equals(myPhone))
						{
							onlineVw.setImageResource(R.drawable.event_online);
						}
						else
						{
							onlineVw.setImageResource(R.drawable.event_offline);
						}
					}						
					
					onLineLyt.addView(onlineVw);							
				}
			}
			
			int bigImgVwCount = memberContainer.getChildCount();
			if(minVisibleMemberNum>0)
			{
				for(int i=0;i<bigImgVwCount;i++)
				{
					LinearLayout bigImgLyt = (LinearLayout)memberContainer.getChildAt(i);
					ImageView onlineFlagImgVw = (ImageView)bigImgLyt.findViewById(R.id.member_online_flag_imgvw);
					usrPhone = String.valueOf(onlineFlagImgVw.getTag());
					// Only flags 1 and 2 change a big flag; other flags leave it unchanged.
					if(myActivityInfo.getEventFlag() == 2)
					{
						if(onLinePhonesList.contains(usrPhone) || usrPhone.equals(myPhone))
						{
							onlineFlagImgVw.setImageResource(R.drawable.study_online);
						}
						else
						{
							onlineFlagImgVw.setImageResource(R.drawable.study_offline);
						}
					}
					else if(myActivityInfo.getEventFlag() == 1)
					{
						if(onLinePhonesList.contains(usrPhone) || usrPhone.equals(myPhone))
						{
							onlineFlagImgVw.setImageResource(R.drawable.event_online);
						}
						else
						{
							onlineFlagImgVw.setImageResource(R.drawable.event_offline);
						}
					}
				}
			}
		}
		catch(Exception e)
		{
			
		}
		
	}
	
	public void getNewMsg(boolean updateMsgTime)
	{
		// Flags 3 and 4 mark a private event, which passes 0 as the last argument instead of 1.
		boolean isAPrivateEvent = (myActivityInfo.getEventFlag() ==3 ||myActivityInfo.getEventFlag() ==4);				
		int maxMsgID = ActivityMsgHelper.getMaxActivityMsgId(mActivity, myActivityInfo.getInvitationId(),myPhone);
		new Thread(new GetMsgRunnable(0,false,ActivityMsgDialog.this,updateMsgTime, maxMsgID, false, (isAPrivateEvent?0:1))).start();
	}
	
}
