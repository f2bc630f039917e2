/*
 * Posts, tracks and cancels status-bar notifications that open CommunityActivity with a
 * caller-supplied bundle. A fixed channel id ties posting to channel creation, so on API 26+
 * createNotificationChannel must run before startNotificationManager, or posted notifications are
 * dropped by the system. A persistent counter supplies a fresh PendingIntent request code for each
 * post. Every method swallows exceptions, so failures are silent.
 */
package com.my.other;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;

import com.melvitro.memory.CommunityActivity;

@TargetApi(Build.VERSION_CODES.O)
public class NotificationManagerUtils {
    /**
     * Distinct ids passed to notify and cancel. Together with the optional tag they decide which
     * notification a later post replaces or a cancel removes.
     */
    public static final int ID_CHAT=1;
    public static final int ID_ACTIVITY_NEW_MSG=2;
    public static final int ID_ACTIVITY_NEW_USR=3;
    public static final int ID_ACTIVITY_BE_ACCEPTED=4;
    public static final int ID_ACTIVITY_NOT_BE_ACCEPTED=5;
    public static final int ID_ACTIVITY_BE_REMOVED=6;
    public static final int ID_IMG=7;
    public static final int ID_CHAT_GROUP_NEW_MSG=8;
    public static final int ID_GROUP_BE_REMOVED=9;
    public static final int ID_TAKE_PIC_TRANS=10;
    public static final int ID_TAKE_PIC_EXTRACT_TXT=11;
    public static final int ID_ONLINE_USR=12;
    public static final int ID_AI_ASSISTANT=13;

    /**
     * Reads the stored counter (0 when absent), adds 1, writes it back synchronously and returns
     * it, so the first call returns 1 and later calls return 2, 3 and so on. It returns 0 only
     * when an exception occurs.
     */
    public static int getPushRequestCode(final Context context){
        int c=0;
        try
        {
            SharedPreferences sp =context.getSharedPreferences("SpPushRequestCode", Context.MODE_PRIVATE);   //私有数据
            int t=sp.getInt("code",0);
            c=t+1;
            SharedPreferences.Editor editor = sp.edit();
            // clear() removes every key in this preferences file before the new count is written,
            // so "code" is the only entry kept.
            editor.clear();
            editor.putInt("code",c);
            editor.commit();
        }
        catch (Exception e)
        {

        }
        return c;
    }
    /**
     * The notification opens CommunityActivity. The clear-top and single-top flags reuse an
     * existing instance at the top, delivering the intent to it instead of stacking a new one.
     */
    public static void startNotificationManager(final Context c, final Bitmap largeIcon, final String title, final String content, final int smallIcon, final String tag, final int id, final Bundle bundle) {
        Context applicationContext=c;
        try
        {
            //创建一个管理者
            NotificationManager notificationManager = (NotificationManager) applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);
            Intent intent=new Intent(applicationContext, CommunityActivity.class);
            //这里来启动你项目中的一个Activity
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            // The receiving activity finds the caller's bundle under the key "actionBundle"; a
            // null bundle is stored as null.
            intent.putExtra("actionBundle",bundle);
            //每次使用新的requestCode，FLAG_UPDATE_CURRENT：如果描述的PendingIntent已经存在，则保留它，但是将其intent的extra更新为之后的值
            PendingIntent pendingIntent = PendingIntent.getActivity(applicationContext, getPushRequestCode(c), intent, PendingIntent.FLAG_UPDATE_CURRENT);
            Notification.Builder mBuilder = new Notification.Builder(applicationContext)
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(smallIcon)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .setChannelId("com.melvitro.memory")
                    .setTicker("你有一条通知消息");
            // Empty strings skip the field. A null title or content throws here, and the catch
            // drops the whole notification.
            if (!content.isEmpty()){
                mBuilder.setContentText(content);
            }
            if (!title.isEmpty()){
                mBuilder.setContentTitle(title);
            }
            if(largeIcon!=null)
            {
                mBuilder.setLargeIcon(largeIcon);
            }

            //获取notification实例
            Notification notification = mBuilder.build();
            //调用该方法执行通知，通知id唯一标识
            notificationManager.notify(tag, id, notification);
        }
        catch (Exception e)
        {

        }
    }
    /**
     * Creates the high-importance channel used by every post; repeating the call with the same id
     * is allowed by the platform and does not add a second channel.
     */
    public static void createNotificationChannel(Activity a)
    {
        //创建新的状态栏渠道
        try
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager notificationManager = (NotificationManager)a.getSystemService(Context.NOTIFICATION_SERVICE);
                String id = "com.melvitro.memory";
                CharSequence name = "搭子";
                int importance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel mChannel = new NotificationChannel(id, name, importance);
                notificationManager.createNotificationChannel(mChannel);
            }
        }
        catch (Exception e)
        {

        }

    }
    /**
     * Removes every notification this app has posted, whatever its tag or id.
     */
    public static void cancelAllPushInfo(Context c){
        try {
            NotificationManager mNotificationManager = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.cancelAll();
        }
        catch (Exception e)
        {

        }
    }
    /**
     * Without a tag this matches only notifications posted with a null tag. Those posted with a
     * tag need the overload below.
     */
    public static void cancelNotificationManager(Context c,int id){
        try
        {
            NotificationManager mNotificationManager = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.cancel(id);
        }
        catch (Exception e)
        {

        }

    }
    /**
     * Both tag and id must match the values used in startNotificationManager for the notification
     * to be removed.
     */
    public static void cancelNotificationManager(Context c,String tag,int id){
        try
        {
            NotificationManager mNotificationManager = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.cancel(tag,id);
        }
        catch (Exception e)
        {

        }

    }
}
