/*
 * Gates runtime permissions for an activity by permission group. The if...Granted checks report
 * whether every permission in a group is held. The request... methods choose what to show from a
 * per-request-code counter kept in the SpRequestPermissionLog preferences file. While that counter
 * is zero, a bottom sheet explains the need, and its button, through RequestMyPermissionListener,
 * launches the system request and bumps the counter; once it is non-zero, a reminder sheet
 * pointing to system settings appears instead. Notification requests skip the sheet and ask
 * directly, once. The request and dialog methods catch and drop their exceptions, so callers get
 * no error signal.
 */
package com.my.other;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvitro.memory.R;

public class PermissionsUtil{
    /**
     * Each request code does two jobs: it is the preference key for its attempt counter
     * (String.valueOf, e.g. "9" for calendar) and it selects the permission set in
     * RequestMyPermissionListener. Each code must therefore stay unique. Code 6 has no permission
     * set.
     */
    public static final int RC_REQUEST_CALENDAR_PERMISSIONS = 9;
    public static final int RC_REQUEST_CAMERA_PERMISSIONS = 8;
    public static final int RC_REQUEST_CONTACT_PERMISSIONS = 6;
    public static final int RC_REQUEST_LOCATION_PERMISSIONS = 5;
    public static final int RC_REQUEST_STORAGE_PERMISSIONS = 7;
    public static final int RC_REQUEST_NOTIFICATION_PERMISSIONS = 12;
    public static final int RC_REQUEST_READ_STORAGE_PERMISSIONS = 10;
    public static final int RC_REQUEST_RECORD_AUDIO_PERMISSIONS = 11;
    /**
     * Below Android M the default true stands, since permissions are granted at install time
     * there; from M on, the runtime check decides.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private static boolean hasPermission(Context mContext, String permission) {
        boolean hasPermission = true;
        try{
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int checkPermission = mContext.checkSelfPermission(permission);
                hasPermission = (checkPermission == PackageManager.PERMISSION_GRANTED);
            }
        }catch(Exception e){
            // Any failure of the check counts as granted, so a context that throws here does not
            // block a feature.
            hasPermission = true;
        }
        return hasPermission;
    }
    /**
     * Returns true only when all perms are held, stopping at the first missing one; an empty array
     * yields true.
     */
    private static boolean hasPermissions(Context mContext, String[] perms) {
        for (String perm : perms) {
            if (!hasPermission(mContext, perm)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Read and write calendar must both be held; either one missing gives false.
     */
    public static boolean ifCalendarPermissionGranted(Context mContext){
        String[] perms = {
                Manifest.permission.READ_CALENDAR,
                Manifest.permission.WRITE_CALENDAR
        };
        return PermissionsUtil.hasPermissions(mContext, perms);
    }
    /**
     * Precondition: requestCode should be RC_REQUEST_CALENDAR_PERMISSIONS, because the sheet's
     * button requests whatever set that code maps to in RequestMyPermissionListener. Another code
     * would show calendar text but ask for other permissions or none.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static void requestCalendarPermission(Activity activity,int requestCode,int screenWidth){
        try{
            // Zero means the system request has not yet been launched from the sheet, or the
            // counter could not be read, so the explanation shows. The counter only rises when the
            // button is tapped, so dismissing the sheet keeps this branch for the next call.
            if(requestCount(activity,String.valueOf(requestCode))==0){
                showPermissionDesc(activity,R.drawable.permission_calendar_desc,
                        "应用需要日历权限，该权限用于实现将活动添加到系统日程功能。",
                        "授予日历权限",requestCode,screenWidth);
            }else{
                // Once a request has been launched, later calls show only this settings reminder
                // and never ask the system again.
                showPermissionRemind(activity,"应用未获得日历权限",screenWidth);
            }
        }catch(Exception e){
        }
    }

    /**
     * A single permission, so the result is just that permission's state.
     */
    public static boolean ifRecordAudioPermissionGranted(Context mContext){
        String[] perms = {
                Manifest.permission.RECORD_AUDIO
        };
        return PermissionsUtil.hasPermissions(mContext, perms);
    }
    @TargetApi(Build.VERSION_CODES.M)
    public static void requestRecordAudioPermission(Activity activity,int requestCode,int screenWidth){
        try{
            if(requestCount(activity,String.valueOf(requestCode))==0){
                showPermissionDesc(activity,R.drawable.permission_audio_desc,
                        "应用需要麦克风权限，该权限用于录音并实现聊天发送语音消息功能，或是用于录制视频。",
                        "授予麦克风权限",requestCode,screenWidth);
            }else{
                showPermissionRemind(activity,"应用未获得麦克风权限",screenWidth);
            }
        }catch(Exception e){
        }
    }

    /**
     * All three location permissions, including the extra-commands one, must be held; the listener
     * requests the same three.
     */
    public static boolean ifLocationPermissionGranted(Context mContext){
        String[] perms = {
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS
        };
        return PermissionsUtil.hasPermissions(mContext, perms);
    }
    @TargetApi(Build.VERSION_CODES.M)
    public static void requestLocationPermission(Activity activity,int requestCode,int screenWidth){
        try{
            if(requestCount(activity,String.valueOf(requestCode))==0){
                showPermissionDesc(activity,R.drawable.permission_location_desc,
                        "应用需要位置权限，该权限用于获取并展示您附近的用户、动态、讨论、商家等功能，或用于分享动态及留言的附加位置功能。您也可以在应用内部设置中选择不展示您的位置。",
                        "授予位置权限",requestCode,screenWidth);
            }else{
                showPermissionRemind(activity,"应用未获得位置权限",screenWidth);
            }
        }catch(Exception e){
        }
    }

    /**
     * Read and write external storage must both be held, matching the pair the listener requests
     * for code 7.
     */
    public static boolean ifStoragePermissionGranted(Context mContext){
        String[] storagePerms = {
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        return PermissionsUtil.hasPermissions(mContext, storagePerms);
    }
    @TargetApi(Build.VERSION_CODES.M)
    public static void requestStoragePermission(Activity activity,int requestCode,int screenWidth){
        try{
            if(requestCount(activity,String.valueOf(requestCode))==0){
                showPermissionDesc(activity,R.drawable.permission_storage_desc,
                        "应用需要手机存储权限，该权限用于获取手机图片、文档等信息，从而实现动态分享、图片编辑、聊天发送图片及文件等功能，或是用于实现保存图片、文件到本地功能。",
                        "授予存储权限",requestCode,screenWidth);
            }else{
                showPermissionRemind(activity,"应用未获得存储权限",screenWidth);
            }
        }catch(Exception e){
        }
    }

    public static boolean ifNotificationPermissionGranted(Context mContext){
        // Before Android 13 (TIRAMISU) notifications need no runtime grant, so this reports true
        // without checking.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return true;
        }
        String[] notificationPerms = {
                Manifest.permission.POST_NOTIFICATIONS
        };
        return PermissionsUtil.hasPermissions(mContext, notificationPerms);
    }
    @TargetApi(Build.VERSION_CODES.M)
    public static void requestNotificationPermission(Activity activity, int requestCode, int  screenWidth){
        try{
            // No explanation sheet here: the first call asks the system directly and records it,
            // and every later call does nothing, not even a reminder.
            if(requestCount(activity,String.valueOf(requestCode))==0){
                String[] notificationPerms = {
                        Manifest.permission.POST_NOTIFICATIONS
                };
                activity.requestPermissions(notificationPerms, requestCode);
                // Counted right after the request is issued, whatever the user answers.
                addRequestCount(activity,String.valueOf(requestCode));
            }
        }catch(Exception e){
        }
    }

    public static boolean ifCameraPermissionGranted(Context mContext){
        String[] cameraPerms = {
                Manifest.permission.CAMERA
        };
        return PermissionsUtil.hasPermissions(mContext, cameraPerms);
    }
    @TargetApi(Build.VERSION_CODES.M)
    public static void requestCameraPermission(Activity activity,int requestCode,int screenWidth){
        try{
            if(requestCount(activity,String.valueOf(requestCode))==0){
                showPermissionDesc(activity,R.drawable.permission_camera_desc,
                        "应用需要相机权限，该权限用于调取摄像头拍摄照片，实现拍照翻译或是修改头像或是将照片发送到聊天功能。",
                        "授予相机权限",requestCode,screenWidth);

            }else{
                showPermissionRemind(activity,"应用未获得相机权限",screenWidth);
            }
        }catch(Exception e){
        }
    }

    /**
     * Builds the first-time explanation sheet from dialog_show_options: an icon (CDR), the reason
     * text (DES) and one bold button labelled CA that hands off to RequestMyPermissionListener.
     * Every size is a fraction of screenWidth in pixels, so the caller must pass the real screen
     * width; with 0 every size becomes zero.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static void showPermissionDesc(
            final Activity mActivity,
            int CDR,
            String DES,
            String CA,
            final int requestCode,
            int screenWidth) {
        try {
            final View mView = ((LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_show_options, null, true);
            mView.setBackgroundResource(R.drawable.dialog_bg12);

            LinearLayout.MarginLayoutParams params;
            int mL, mT,mB,mW,mH;

            // The icon is a square 8% of screen width, e.g. 86px on a 1080px screen, with a 16%
            // (172px) top margin.
            mL = (int) (screenWidth * 0.08f);
            final ImageView img = (ImageView) mView.findViewById(R.id.dialog_show_options_img);
            params = (LinearLayout.MarginLayoutParams) img.getLayoutParams();
            params.width = mL;
            params.height = mL;
            mT = (int) (screenWidth * 0.16f);
            params.topMargin = mT;
            img.setLayoutParams(params);
            img.setImageResource(CDR);
            img.setAlpha(0.8f);
            img.setVisibility(View.VISIBLE);

            // Title padding is 6% on top, 12% on each side and none at the bottom, e.g. 64px and
            // 129px at 1080.
            mT = (int) (screenWidth * 0.06f);
            mB = (int) (screenWidth * 0.0f);
            mL = (int) (screenWidth * 0.12f);
            mW = (int) (screenWidth * 0.12f);
            TextView t = (TextView) mView.findViewById(R.id.dialog_show_options_title);
            // Text size and extra line spacing are absolute pixels, about 39px and 21px at 1080,
            // so they ignore the user's font scale.
            t.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.036f);
            t.setPadding(mL,mT, mW,mB);
            t.setVisibility(View.VISIBLE);
            t.setGravity(Gravity.LEFT);
            t.setLineSpacing(screenWidth*0.02f, 1.0f);
            t.setTextColor(0xff887755);
            t.setText(DES);

            // The container that holds the button gets a 2.5% top and a 20% bottom margin, 27px
            // and 216px at 1080.
            mT = (int) (screenWidth * 0.025f);
            mB = (int) (screenWidth * 0.2f);
            final LinearLayout container = (LinearLayout) mView.findViewById(R.id.dialog_show_options_container);
            params = (LinearLayout.MarginLayoutParams) container.getLayoutParams();
            params.setMargins(0, mT, 0, mB);
            container.setLayoutParams(params);

            // The dialog is created here so it can be passed to the button's listener below,
            // before it is shown.
            final Dialog mDialog = new Dialog(mActivity, R.style.bottom_dialog);
            // Button padding is 10% horizontally and 5% vertically, e.g. 108px and 54px at 1080.
            mH = (int) (screenWidth * 0.05f);
            mW = (int) (screenWidth * 0.1f);
            TextView tview = new TextView(mActivity);
            tview.setTextColor(0xff333333);
            tview.setPadding(mW, mH, mW, mH);
            tview.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.036f);
            tview.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER_HORIZONTAL;
            tview.setLayoutParams(lp);
            tview.setSingleLine(false);
            // This LEFT gravity replaces the CENTER set a few lines up, so the label aligns left
            // within its padding.
            tview.setGravity(Gravity.LEFT);
            tview.setLineSpacing(screenWidth*0.018f, 1.0f);
            container.addView(tview);

            tview.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            tview.setText(CA);
            // The listener holds the dialog so the tap can close it before the system prompt
            // appears.
            RequestMyPermissionListener mRequestPermissionListener = new RequestMyPermissionListener(mActivity,requestCode,mDialog);
            tview.setOnClickListener(mRequestPermissionListener);

            mDialog.setContentView(mView);
            // Cancelling by back or by an outside tap leaves the counter untouched, so the next
            // request call shows this explanation again.
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.setCancelable(true);
            mDialog.show();
            Window window = mDialog.getWindow();
            WindowManager.LayoutParams lp2 = window.getAttributes();
            // The sheet spans the full passed width and anchors to the bottom edge; attributes are
            // applied after show() on the dialog's window.
            lp2.width = (int) (screenWidth * 1.0f);
            lp2.gravity = Gravity.BOTTOM;
            window.setAttributes(lp2);
            // Makes the status bar transparent with dark icons and lets content lay out under the
            // system bars. Failures here are ignored, so the sheet still shows without these
            // styles.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                try {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.setStatusBarColor(Color.TRANSPARENT);
                    window.getDecorView().setSystemUiVisibility( View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN| View.SYSTEM_UI_FLAG_LAYOUT_STABLE );
                    window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                    params.setMargins(0, mT, 0, mB);
                    container.setLayoutParams(params);
                } catch (Exception e) {
                }
            }
            window.setWindowAnimations(R.style.dialogWindowAnim3);
            // The root view is made clickable and given MyVwTouchListener with the same dialog and
            // screen width.
            MyVwTouchListener mDownDismissTouchListener2 = new MyVwTouchListener(mDialog,screenWidth);
            mView.setClickable(true);
            mView.setOnTouchListener(mDownDismissTouchListener2);
        } catch (Exception e) {
        }
    }

    /**
     * Uses the same sheet layout as showPermissionDesc, but with a fixed icon, a bold title DES
     * and a faded instruction line about granting the permission in system settings. It requests
     * nothing and changes no counter.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static void showPermissionRemind(final Activity mActivity, String DES, int screenWidth) {
        try {
            final View mView = ((LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_show_options, null, true);
            mView.setBackgroundResource(R.drawable.dialog_bg12);

            LinearLayout.MarginLayoutParams params;
            int mL, mT,mB,mW,mH;

            mL = (int) (screenWidth * 0.08f);
            final ImageView img = (ImageView) mView.findViewById(R.id.dialog_show_options_img);
            params = (LinearLayout.MarginLayoutParams) img.getLayoutParams();
            params.width = mL;
            params.height = mL;
            mT = (int) (screenWidth * 0.16f);
            params.topMargin = mT;
            img.setLayoutParams(params);
            img.setImageResource(R.drawable.permission);
            img.setAlpha(0.8f);
            img.setVisibility(View.VISIBLE);

            mT = (int) (screenWidth * 0.06f);
            mB = (int) (screenWidth * 0.0f);
            TextView t = (TextView) mView.findViewById(R.id.dialog_show_options_title);
            t.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.036f);
            // No side padding here, unlike the explanation title.
            t.setPadding(0,mT, 0,mB);
            t.setVisibility(View.VISIBLE);
            t.setTextColor(0xff887755);
            t.setText(DES);
            t.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

            mT = (int) (screenWidth * 0.025f);
            mB = (int) (screenWidth * 0.2f);
            final LinearLayout container = (LinearLayout) mView.findViewById(R.id.dialog_show_options_container);
            params = (LinearLayout.MarginLayoutParams) container.getLayoutParams();
            params.setMargins(0, mT, 0, mB);
            container.setLayoutParams(params);

            final Dialog mDialog = new Dialog(mActivity, R.style.bottom_dialog);
            mH = (int) (screenWidth * 0.05f);
            mW = (int) (screenWidth * 0.1f);
            TextView tview = new TextView(mActivity);
            tview.setTextColor(0xff333333);
            tview.setPadding(mW, mH, mW, mH);
            // The instruction text is slightly smaller than the explanation button, 3.3% of width
            // (about 36px at 1080).
            tview.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.033f);
            tview.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER_HORIZONTAL;
            tview.setLayoutParams(lp);
            tview.setSingleLine(false);
            tview.setGravity(Gravity.LEFT);
            tview.setLineSpacing(screenWidth*0.018f, 1.0f);
            container.addView(tview);

            // Half alpha and no click listener make this line a plain instruction rather than a
            // button.
            tview.setAlpha(0.5f);
            tview.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            tview.setText("请到“手机设置>应用管理>搭子”授予应用相应权限");

            mDialog.setContentView(mView);
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.setCancelable(true);
            mDialog.show();
            Window window = mDialog.getWindow();
            WindowManager.LayoutParams lp2 = window.getAttributes();
            lp2.width = (int) (screenWidth * 1.0f);
            lp2.gravity = Gravity.BOTTOM;
            window.setAttributes(lp2);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                try {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.setStatusBarColor(Color.TRANSPARENT);
                    window.getDecorView().setSystemUiVisibility( View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN| View.SYSTEM_UI_FLAG_LAYOUT_STABLE );
                    window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                    params.setMargins(0, mT, 0, mB);
                    container.setLayoutParams(params);
                } catch (Exception e) {
                }
            }
            window.setWindowAnimations(R.style.dialogWindowAnim3);
            MyVwTouchListener mDownDismissTouchListener2 = new MyVwTouchListener(mDialog,screenWidth);
            mView.setClickable(true);
            mView.setOnTouchListener(mDownDismissTouchListener2);
        } catch (Exception e) {
        }
    }

    /**
     * Click handler for the explanation button. It closes the dialog, maps requestCode to the same
     * permission set the matching if...Granted check tests, asks the system and increments that
     * code's counter.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private static class RequestMyPermissionListener implements View.OnClickListener{
        private Activity mActivity;
        private int requestCode;
        private Dialog mDialog;
        private RequestMyPermissionListener(
                Activity mActivity,
                int requestCode,
                Dialog mDialog){
            this.mActivity = mActivity;
            this.requestCode = requestCode;
            this.mDialog = mDialog;
        }
        @Override
        public void onClick(View view) {
            try{
                // Clearing the reference means a second tap skips the dismiss.
                if(mDialog!=null) {
                    mDialog.dismiss();
                    mDialog = null;
                }
                // Only the request is issued here; the result reaches the activity's
                // onRequestPermissionsResult under the same code.
                switch(requestCode){
                    case RC_REQUEST_LOCATION_PERMISSIONS:
                        String[] locationPerms = {
                                Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS
                        };
                        mActivity.requestPermissions(locationPerms, requestCode);
                        addRequestCount(mActivity,String.valueOf(requestCode));
                        break;
                    // Contact and unmatched codes request nothing, so their counter stays at zero.
                    // The notification code also falls to default, but its request path never
                    // builds this sheet.
                    case RC_REQUEST_CONTACT_PERMISSIONS:
                        break;
                    case RC_REQUEST_STORAGE_PERMISSIONS:
                        String[] storagePerms = {
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                        };
                        mActivity.requestPermissions(storagePerms, requestCode);
                        addRequestCount(mActivity,String.valueOf(requestCode));
                        break;
                    case RC_REQUEST_CAMERA_PERMISSIONS:
                        String[] cemaraPerms = {
                                Manifest.permission.CAMERA
                        };
                        mActivity.requestPermissions(cemaraPerms, requestCode);
                        addRequestCount(mActivity,String.valueOf(requestCode));
                        break;
                    case RC_REQUEST_CALENDAR_PERMISSIONS:
                        String[] calendarPerms = {
                                Manifest.permission.READ_CALENDAR,
                                Manifest.permission.WRITE_CALENDAR
                        };
                        mActivity.requestPermissions(calendarPerms, requestCode);
                        addRequestCount(mActivity,String.valueOf(requestCode));
                        break;
                    case RC_REQUEST_RECORD_AUDIO_PERMISSIONS:
                        String[] recordAudioPerms = {
                                Manifest.permission.RECORD_AUDIO
                        };
                        mActivity.requestPermissions(recordAudioPerms, requestCode);
                        addRequestCount(mActivity,String.valueOf(requestCode));
                        break;
                    default:break;
                }
            }catch(Exception e){
            }
        }
    }

    /**
     * Returns how many times the system request was launched for a key. A missing key or any
     * failure gives 0, which callers treat as the first time.
     */
    private static int requestCount(Activity activity,String peimissionName){
        int count = 0;
        try{
            // Both counter methods use this one private preferences file, keyed by the request
            // code as text.
            SharedPreferences mMSharedPreferences = activity.getSharedPreferences("SpRequestPermissionLog", Context.MODE_PRIVATE);
            count = mMSharedPreferences.getInt(peimissionName,0);
        }catch(Exception e){
        }
        return count;
    }
    private static void addRequestCount(Activity activity,String peimissionName){
        try{
            SharedPreferences mMSharedPreferences = activity.getSharedPreferences("SpRequestPermissionLog", Context.MODE_PRIVATE);
            // Read, increment and write back, e.g. a stored 0 becomes 1 after the first launched
            // request.
            int count = mMSharedPreferences.getInt(peimissionName,0);
            SharedPreferences.Editor memberInfoUpdateSP = mMSharedPreferences.edit();
            memberInfoUpdateSP.putInt(peimissionName,count+1);
            // commit() writes to disk before returning; its boolean result is not checked.
            memberInfoUpdateSP.commit();
        }catch(Exception e){
        }
    }
}
