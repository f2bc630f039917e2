/*
 * Fetches the current time from the server and then opens InvitationDialog for a chosen place.
 * show() stores the destination and place details in fields and starts GetTimeRunnable on a new
 * thread. A non-empty time is posted to MyHandler; handleMy saves it in time and calls
 * showInvitationDialog, which builds the dialog from the stored fields. setIsEnglish, setEventFlag
 * and setMyRefreshMap only take effect if called before that message is handled. The runnable and
 * handler hold only weak references, so a pending fetch or message does not keep this object
 * reachable.
 */
package com.community.appointment;

import android.os.Handler;
import android.os.Message;

import com.amap.api.maps.model.LatLng;
import com.community.other.GetDataFromServer;
import com.my.other.MyToastUtil;
import com.melvitro.memory.CommunityActivity;

import java.lang.ref.WeakReference;

public class CreateActivity {
	

	
	/**
	 * Written in show() and read later in showInvitationDialog on the handler thread.
	 */
	private volatile LatLng destinationLatLng;
	
	private CommunityActivity mActivity;
	private boolean isEnglish = false;
	
	private int screenWidth;
	/**
	 * Defaults to the common event kind, so the normal dialog opens unless setEventFlag chooses
	 * the study variant.
	 */
	private int eventFlag = MyActivityInfo.EVENT_FLAG_COMMON;
	
	private final int MSG_GETTIME_SUCCESSFULLY = 1;
	private final int MSG_TOAST = 6;

	private MyHandler myHandler;

	
	//以下跟InvitationDialog中的对应
	private String centerAddressDesc = "";
	private int oriSelectedType = 0;
	private String province = "";
	private String city = "";
	private String district = "";
	private int poiId = 0;
	private String poiIdGaode = "";

	/**
	 * Passed unchanged to InvitationDialog; null unless setMyRefreshMap was called.
	 */
	private SubviewAppointmentMap.RefreshMap myRefreshMap = null;
	
	public CreateActivity(CommunityActivity activity)
	{
		mActivity = activity;
		screenWidth = mActivity.screenWidth;
		// The handler binds to the Looper of the thread that runs this constructor, where the
		// dialog is later built.
		myHandler = new MyHandler(this);
	}
	
	
	public void setIsEnglish(boolean isEnglish)
	{
		this.isEnglish = isEnglish;
	}
	
	public void setEventFlag(int eventFlag)
	{
		this.eventFlag = eventFlag;
	}
	
	
	private void handleMy(Message msg)
	{
		switch (msg.what)
		{
	        case MSG_GETTIME_SUCCESSFULLY:
	        	// The time must be stored before showInvitationDialog runs, because that method
	        	// reads the field.
	        	time = (String) msg.obj;
	        	showInvitationDialog();
	            break;
			case MSG_TOAST:
				MyToastUtil.showToast(mActivity,(String) msg.obj,screenWidth);
				break;
			default:
				break;
        }
	}
	
	public void show(LatLng destinationLatLng,String centerAddressDesc,int oriSelectedType,
			String province,String city,String district,int poiId,String poiIdGaode)
	{
		this.destinationLatLng = destinationLatLng;
		this.centerAddressDesc = centerAddressDesc;
		this.oriSelectedType = oriSelectedType;
		this.province = province;
		this.city = city;
		this.district = district;
		this.poiId = poiId;
		this.poiIdGaode = poiIdGaode;
		// Each call starts its own fetch, so two quick calls can open two dialogs, each using the
		// field values current when its message is handled.
		new Thread(new GetTimeRunnable(this)).start();
	}

	/**
	 * Requires a non-empty time and either a non-empty address or EVENT_FLAG_STUDY. EVENT_FLAG_STUDY opens
	 * the study variant, and any other value opens the normal one.
	 */
	private void showInvitationDialog()
	{
		if(!time.isEmpty())
		{
			if(!this.centerAddressDesc.isEmpty() || eventFlag == MyActivityInfo.EVENT_FLAG_STUDY) //对地址进行判断
			{
				InvitationDialog dialog = new InvitationDialog(mActivity);
				dialog.setOriSelectedType(oriSelectedType);
				dialog.setIsEnglish(isEnglish);
				dialog.setRefreshMap(myRefreshMap);
				dialog.setPoiId(poiId, poiIdGaode);
				dialog.setUpdateCameraListener(new MyUpdateCameraListener());
				dialog.setEventFlag(eventFlag);
				// Example: with EVENT_FLAG_STUDY and an empty address, the check above still
				// passes and the study dialog opens.
				if(eventFlag == MyActivityInfo.EVENT_FLAG_STUDY)
				{
					dialog.showStudyDialog(time,destinationLatLng,centerAddressDesc,province,city,district);
				}
				else
				{
					dialog.showDialog(time,destinationLatLng,centerAddressDesc,province,city,district);
				}
			}
		}
	}
	
	private class MyUpdateCameraListener implements SubviewAppointmentMap.UpdateCameraListener
	{
		@Override
		public void updateMapCamera(LatLng mLatLng)
		{
		}	
	}
	
	
	public void setMyRefreshMap(SubviewAppointmentMap.RefreshMap refreshMap)
	{
		this.myRefreshMap = refreshMap;
	}
	
	private void handleGetTime()
    {
		try
		{
			//确实获取了时间，否则不显示invitationDialog，否则不启动资源占用
			String fetchedTime = "";
			String strUrl = "https://api.example/memory/get_time"; //获取当前时间
			String result = GetDataFromServer.getAesStringFromServer(strUrl);
			fetchedTime = result.trim();
			// An empty trimmed response sends no message, so no dialog opens.
			if(!fetchedTime.isEmpty())
	    	{
				myHandler.sendMessage(myHandler.obtainMessage(MSG_GETTIME_SUCCESSFULLY, fetchedTime));
	    	}
		}catch(Exception e)
		{
			// On failure no message is sent.
		}
    }
	
	private static class MyHandler extends Handler{
		
		private WeakReference<CreateActivity> mActivity;
		
	    private MyHandler(CreateActivity activity) {
	    	mActivity = new WeakReference<>(activity);
	    }
        @Override
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            CreateActivity instance = mActivity.get();
            // If the instance has been collected, the message is dropped silently.
            if(instance != null){
            	instance.handleMy(msg);
            }
        }

	}
	
	private static class GetTimeRunnable implements Runnable
	{
		private WeakReference<CreateActivity> reference;
		
		GetTimeRunnable(CreateActivity mActivity)
		{
			reference = new WeakReference<>(mActivity);
		}
		
		@Override
		public void run() {
			// If the instance has already been collected, no request is made.
			CreateActivity instance = reference.get();
			if(instance != null)
			{
				instance.handleGetTime();
			}
		}
	}
	
	/**
	 * Set from the success message and read in showInvitationDialog, both on the handler thread;
	 * empty means no usable time.
	 */
	String time = "";
	
	
}
