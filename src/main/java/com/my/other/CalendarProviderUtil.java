/*
 * Adds a calendar event with a 30-minute reminder to the device calendar provider for an activity
 * record, then shows a bottom dialog confirming it. addEvent checks calendar permission first and
 * only asks for it when it is missing. Otherwise it stores the activity's content resolver in a
 * static field that the static helpers read, and takes the first calendar row. It then turns the
 * activity's date string and time-slot code into start and end millis and inserts the event and
 * its reminder. Every failure along this path is caught and dropped without any message.
 */
package com.my.other;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.icu.util.Calendar;
import android.icu.util.TimeZone;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.community.appointment.MyActivityInfo;
import com.melvitro.memory.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CalendarProviderUtil {
    /**
     * Shared by the static helpers and null until addEvent assigns it, so getFirstCalendarId and
     * addCalendar depend on addEvent having set it first.
     */
    private static ContentResolver contentResolver;
    private static Uri calendarUri = CalendarContract.Calendars.CONTENT_URI;
    private static Uri eventUri = CalendarContract.Events.CONTENT_URI;
    private static Uri reminderUri = CalendarContract.Reminders.CONTENT_URI;

    /**
     * 返回第一个日历账户的 id，不存在时返回 -1
     */
    private static int getFirstCalendarId() {
        // -1 means a null cursor or no calendar rows; addEvent checks for it before inserting
        // anything.
        int calendarId = -1;
        Cursor cursor = contentResolver.query(calendarUri, null, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    // Only the first row is read, so with several calendars the one chosen depends
                    // on the provider's row order.
                    calendarId = cursor.getInt(cursor.getColumnIndex("_id"));
                }
            } finally {
                // Closed in finally so the cursor is released even when reading the column throws.
                cursor.close();
            }
        }
        return calendarId;
    }

    @TargetApi(Build.VERSION_CODES.N)
    private static long addCalendar() {
        TimeZone timeZone = TimeZone.getDefault();
        ContentValues value = new ContentValues();
        value.put("name", "我的日历表");
        value.put("account_name", "myAccount");
        value.put("account_type", "myType");
        value.put("calendar_displayName", "myDisplayName");
        value.put("visible", 1);
        value.put("calendar_color", Color.BLUE);
        value.put("calendar_access_level", 700);
        value.put("sync_events", 1);
        // The calendar's zone is the device default ICU zone at the moment of insertion.
        value.put("calendar_timezone", timeZone.getID());
        value.put("ownerAccount", "myAccount");
        value.put("canOrganizerRespond", 0);
        value.put("caller_is_syncadapter", Boolean.valueOf(true));
        Uri calendarUri1 = contentResolver.insert(calendarUri, value);
        return calendarUri1 == null?-1L:ContentUris.parseId(calendarUri1);
    }

    /**
     * 添加对应的日程
     */
    @TargetApi(Build.VERSION_CODES.N)
    public void addEvent(Activity mActivity, MyActivityInfo activityInfo, int screenWidth) {
        try {
            // Without permission this call only issues the request and adds nothing, so a later
            // call after the grant is needed to add the event.
            if(!PermissionsUtil.ifCalendarPermissionGranted(mActivity))
                PermissionsUtil.requestCalendarPermission(mActivity, PermissionsUtil.RC_REQUEST_CALENDAR_PERMISSIONS, screenWidth);
            else {
                // Has to come before getFirstCalendarId, which reads the static resolver.
                contentResolver = mActivity.getContentResolver();
                int mCalId = CalendarProviderUtil.getFirstCalendarId();
                // When no calendar exists the method does nothing further; no calendar is created
                // on this path.
                if (mCalId != -1L) {
                    // Hours and minutes start at 0, so slot 5 or any code outside 0 to 4 gives an
                    // event from 00:00 to 00:00 on the activity date.
                    int sh=0,sm=0,eh=0,em=0;
                    int time = activityInfo.getActivityTime();

                    // Maps the slot code to fixed wall-clock times; for example, code 2 gives
                    // 11:30 to 13:30 and code 4 gives 17:30 to 20:30.
                    switch (time) {
                        case 0://all
                            sh = 9; sm=00;
                            eh = 18; em=0;
                            break;
                        case 1://am
                            sh = 9; sm=00;
                            eh = 12; em=0;
                            break;
                        case 2://pm1
                            sh = 11; sm=30;
                            eh = 13; em=30;
                            break;
                        case 3://pm2
                            sh = 12; sm=30;
                            eh = 17; em=0;
                            break;
                        case 4://pm3
                            sh = 17; sm=30;
                            eh = 20; em=30;
                            break;
                        case 5://ext
                            break;
                    }

                    // The activity date must be eight digits in year, month, day order; a parse
                    // failure throws and the outer catch drops the whole add.
                    DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);

                    Date actDate = dateFormat.parse(activityInfo.getActivityDate());
                    Calendar actCal = Calendar.getInstance();
                    actCal.setTime(actDate);
                    Calendar startCal = Calendar.getInstance();
                    // Only year, month and day come from the parsed date, and the slot supplies
                    // hour and minute; seconds and milliseconds keep the current time's values
                    // from getInstance. Start and end are computed in the device's default zone.
                    startCal.set(actCal.get(Calendar.YEAR), actCal.get(Calendar.MONTH), actCal.get(Calendar.DAY_OF_MONTH), sh, sm);
                    long start = startCal.getTimeInMillis();
                    Calendar endCal = Calendar.getInstance();
                    endCal.set(actCal.get(Calendar.YEAR), actCal.get(Calendar.MONTH), actCal.get(Calendar.DAY_OF_MONTH), eh, em);
                    long end = endCal.getTimeInMillis();

                    ContentValues value = new ContentValues();
                    value.put("dtstart", start);
                    value.put("dtend", end);
                    value.put("title", "搭子");
                    value.put("description", activityInfo.getDesc());
                    value.put("calendar_id", mCalId);
                    // The stored event zone is a fixed zone ID, separate from the device zone used
                    // to compute dtstart and dtend.
                    value.put("eventTimezone", "Asia/Shanghai");
                    Uri uri = contentResolver.insert(eventUri, value);
                    // The event id is the last path segment of the returned Uri and is what ties
                    // the reminder to this event.
                    long eId = ContentUris.parseId(uri);

                    /*设置提醒信息*/
                    ContentValues values = new ContentValues();
                    values.put("event_id", eId);
                    // The reminder fires 30 minutes before dtstart.
                    values.put("minutes", 30);
                    values.put("method", 4);
                    Uri uri2 = contentResolver.insert(reminderUri, values);

                    // The confirmation appears only when both the event and the reminder inserts
                    // returned a Uri.
                    if(uri2!=null && uri!=null){
                        showAddEventHint(mActivity, screenWidth);
                    }
                }
            }
        }catch (Exception e){
        }
    }

    /**
     * Every margin, padding and text size is a fraction of screenWidth; with screenWidth 1080 the
     * icon is 151 px square (1080 × 0.14 = 151.2, truncated) and the text is 37.8 px.
     */
    private void showAddEventHint(Activity mActivity, int screenWidth) {
        try {
            View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_show_options, null, true);
            mView.setBackgroundResource(R.drawable.dialog_bg12);

            // The int casts truncate, so 1080 × 0.12 = 129.6 becomes a 129 px top margin.
            int iconL = (int)(screenWidth*0.14f);
            int containerMT = (int)(screenWidth*0.12f);
            int containerMB = (int)(screenWidth*0.20f);

            LinearLayout container = (LinearLayout) mView.findViewById(R.id.dialog_show_options_container);
            ViewGroup.MarginLayoutParams containerParams = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
            containerParams.setMargins(0, containerMT, 0, containerMB);
            container.setLayoutParams(containerParams);

            final int colorGrey = 0xff333333;
            final Dialog mDialog = new Dialog(mActivity, R.style.bottom_dialog);
            int pH = (int) (screenWidth * 0.05f);
            int pW = (int) (screenWidth * 0.18f);

            final ImageView icon = new ImageView(mActivity);
            LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(iconL, iconL);
            iconParams.gravity = Gravity.CENTER_HORIZONTAL;
            iconParams.topMargin = (int) (screenWidth * 0.06f);
            icon.setLayoutParams(iconParams);
            icon.setImageResource(R.drawable.add_calendar_icon);
            icon.setAlpha(0.8f);
            // The icon and then the text are appended after whatever views the inflated layout
            // already places in the container.
            container.addView(icon);

            final TextView textView = new TextView(mActivity);
            textView.setTextColor(colorGrey);
            textView.setPadding(pW, (int) (screenWidth * 0.06f), pW, pH);
            // The size is in raw pixels, so it scales with screen width and ignores the user's
            // font scale setting.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.035f * screenWidth);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            textView.setLayoutParams(params);
            textView.setSingleLine(false);
            textView.setGravity(Gravity.CENTER);
            textView.setLineSpacing(0.022f*screenWidth,1.0f);
            textView.setAlpha(0.8f);
            textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            textView.setText("成功添加到我的日程\n可打开“日历app”查看");

            container.addView(textView);

            mDialog.setContentView(mView);
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.setCancelable(true);

            // The window attributes are changed after show(): the dialog becomes screenWidth wide
            // and is anchored to the bottom.
            mDialog.show();
            Window window = mDialog.getWindow();
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = (int) (screenWidth * 1.0f);
            layoutParams.gravity = Gravity.BOTTOM;
            window.setAttributes(layoutParams);

            // On API 21 and up the window draws behind the system bars with a light status bar,
            // and the container margins are applied again with the same values.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                try {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                    window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                    containerParams.setMargins(0, containerMT, 0, containerMB);
                    container.setLayoutParams(containerParams);
                } catch (Exception e) {
                }
            }
            window.setWindowAnimations(R.style.dialogWindowAnim3);

            // The touch listener gets the dialog and screenWidth; the root view is made clickable
            // so it receives the full touch sequence.
            MyVwTouchListener mDownDismissTouchListener = new MyVwTouchListener(mDialog, screenWidth);
            mView.setClickable(true);
            mView.setOnTouchListener(mDownDismissTouchListener);
        }catch (Exception e){
        }
    }
}
