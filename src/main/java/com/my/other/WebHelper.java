/*
 * Keeps a per-user list of web pages, each with its URL, title and scroll offsets, in a
 * SharedPreferences file named "SpWebInfo" plus myPhone. Records sit in numbered slots 1..count:
 * each field is stored under its key constant with the slot number appended, and the count itself
 * is stored under floatWindowCountKey. Adding a page either updates the slot whose URL matches or
 * appends a new slot. Reads walk the slots and copy records into Bundles under the unsuffixed
 * keys, and deletes copy later slots down one place and lower the count. Every method is static
 * synchronized on the class, so reading count and the writes that follow do not interleave between
 * these methods.
 */
package com.my.other;

import static android.content.Context.MODE_PRIVATE;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import java.util.concurrent.CopyOnWriteArrayList;

public class WebHelper {

    /**
     * Holds how many slots are in use; slots run from 1 to this value, so 0 or a missing key means
     * an empty list.
     */
    public static final String floatWindowCountKey = "floatWindowCountKey";
    /**
     * This key and the three below each name one field: in preferences they get the slot number
     * appended (for example webFloatWindowUrlKey3 for slot 3), while in Bundles they are used as
     * is.
     */
    public static final String webFloatWindowUrlKey = "webFloatWindowUrlKey";
    public static final String webFloatWindowTitleKey = "webFloatWindowTitleKey";
    public static final String webFloatWindowScrollXKey = "webFloatWindowScrollXKey";
    public static final String webFloatWindowScrollYKey = "webFloatWindowScrollYKey";

    //增加小窗口网页1条记录
    public static synchronized void addFloatWindowWeb(@NonNull Context activity, @NonNull String myPhone,
                                                      @NonNull WebView mWebView) {

        // Any exception from the WebView or the preferences is swallowed before commit, so a
        // failed save leaves the stored list unchanged and the caller is not told.
        try {
            String webUrl = mWebView.getUrl();
            // A page with an empty URL is not recorded.
            if(webUrl.isEmpty()) return;

            SharedPreferences sp = activity.getSharedPreferences("SpWebInfo" + myPhone, MODE_PRIVATE);
            int count = sp.getInt(floatWindowCountKey,0);

            boolean checkSame = false;
            // Looks for an existing slot with the same URL; only the first match is updated, and
            // the loop stops there.
            for(int i=1;i<=count;i++){
                String url = sp.getString(webFloatWindowUrlKey+i,"");

                if(!webUrl.equals(url)) {
                    continue;
                }

                @SuppressLint("CommitPrefEdits")
                SharedPreferences.Editor mEdit = sp.edit();
                mEdit.putInt(webFloatWindowScrollXKey+i,mWebView.getScrollX());
                mEdit.putInt(webFloatWindowScrollYKey+i,mWebView.getScrollY());

                // On update, an empty title does not overwrite the title already stored.
                if(!mWebView.getTitle().isEmpty()){
                    mEdit.putString(webFloatWindowTitleKey+i, mWebView.getTitle());
                }

                mEdit.putString(webFloatWindowUrlKey+i,webUrl);

                mEdit.commit();

                checkSame = true;
                break;
            }

            // No slot matched, so the page is appended as slot count+1; with count 2 it goes to
            // slot 3 and the count becomes 3.
            if(!checkSame){
                int num = count+1;
                @SuppressLint("CommitPrefEdits")
                SharedPreferences.Editor mEdit = sp.edit();

                mEdit.putInt(webFloatWindowScrollXKey+num,mWebView.getScrollX());
                mEdit.putInt(webFloatWindowScrollYKey+num,mWebView.getScrollY());

                // A new record always gets a title, falling back to a fixed placeholder when the
                // page has none.
                if(mWebView.getTitle().isEmpty()){
                    mEdit.putString(webFloatWindowTitleKey+num,"网页链接");
                }else {
                    mEdit.putString(webFloatWindowTitleKey+num, mWebView.getTitle());
                }
                mEdit.putString(webFloatWindowUrlKey+num,webUrl);

                // The count is written in the same commit as the slot fields, so the new slot
                // becomes visible together with its data.
                mEdit.putInt(floatWindowCountKey,num);

                mEdit.commit();
            }
        }catch (Exception e){}
    }


    //获取小窗口的网页num条Bundle记录
    //scrollX,scrollY,webUrl,webTitle
    public static synchronized CopyOnWriteArrayList<Bundle> getFloatWindowWeb(@NonNull Context activity, @NonNull String myPhone,
                                                                              @NonNull CopyOnWriteArrayList<Bundle> mBundleList){
        // The caller's list is emptied, refilled and returned, so the result is the same object
        // that was passed in.
        mBundleList.clear();
        SharedPreferences sp = activity.getSharedPreferences("SpWebInfo" + myPhone, MODE_PRIVATE);
        int count = sp.getInt(floatWindowCountKey,0);

        // Walks the slots from count down to 1, so the most recently appended record comes first;
        // with count 3 the order is slot 3, then 2, then 1.
        for(int i=count;i>=1;i--){
            Bundle bd = new Bundle();
            String webUrl = sp.getString(webFloatWindowUrlKey+i,"");
            int scrollX = sp.getInt(webFloatWindowScrollXKey+i,0);
            int scrollY = sp.getInt(webFloatWindowScrollYKey+i,0);
            String webTitle = sp.getString(webFloatWindowTitleKey+i,"");

            bd.putInt(webFloatWindowScrollXKey,scrollX);
            bd.putInt(webFloatWindowScrollYKey,scrollY);
            bd.putString(webFloatWindowUrlKey,webUrl);
            bd.putString(webFloatWindowTitleKey,webTitle);

            // Slots whose URL is empty or missing are left out of the list.
            if(!webUrl.isEmpty()){
                mBundleList.add(bd);
            }
        }

        return mBundleList;
    }

    //通过url获取小窗口网页1条Bundle记录
    public static synchronized Bundle getFloatWindowWebByUrl(@NonNull Context activity, @NonNull String myPhone,@NonNull String webUrl){
        // Returns null when no slot holds webUrl; an empty stored URL never matches.
        SharedPreferences sp = activity.getSharedPreferences("SpWebInfo" + myPhone, MODE_PRIVATE);
        int count = sp.getInt(floatWindowCountKey,0);

        Bundle bd = null;
        for(int i=1;i<=count;i++){
            String url = sp.getString(webFloatWindowUrlKey+i,"");
            if(url.isEmpty()||!webUrl.equals(url)) continue;

            bd = new Bundle();

            int scrollX = sp.getInt(webFloatWindowScrollXKey+i,0);
            int scrollY = sp.getInt(webFloatWindowScrollYKey+i,0);
            String webUrl_ = sp.getString(webFloatWindowUrlKey+i,"");
            String webTitle = sp.getString(webFloatWindowTitleKey+i,"");

            bd.putInt(webFloatWindowScrollXKey,scrollX);
            bd.putInt(webFloatWindowScrollYKey,scrollY);
            bd.putString(webFloatWindowUrlKey,webUrl_);
            bd.putString(webFloatWindowTitleKey,webTitle);

            break;
        }

        return bd;
    }

    //删除小窗口网页图片列表里面，对应num条Bundle记录
    public static synchronized void deleteFloatWindowWeb(@NonNull Context activity, @NonNull String myPhone,int num){
        // num uses the same 1..count slot numbering as the other methods; errors are swallowed.
        try {
            SharedPreferences sp = activity.getSharedPreferences("SpWebInfo" + myPhone, MODE_PRIVATE);
            @SuppressLint("CommitPrefEdits")
            SharedPreferences.Editor mEdit = sp.edit();
            int count = sp.getInt(floatWindowCountKey,0);

            // Each pass copies slot i+1 into slot i; when i equals count the source slot does not
            // exist, so slot count receives an empty URL, an empty title and zero scroll.
            for(int i=num+1;i<=count;i++){
                int scrollX = sp.getInt(webFloatWindowScrollXKey+(i+1),0);
                int scrollY = sp.getInt(webFloatWindowScrollYKey+(i+1),0);
                String webTitle = sp.getString(webFloatWindowTitleKey+(i+1),"");
                String webUrl = sp.getString(webFloatWindowUrlKey+(i+1),"");

                mEdit.putInt(webFloatWindowScrollXKey+i,scrollX);
                mEdit.putInt(webFloatWindowScrollYKey+i,scrollY);
                mEdit.putString(webFloatWindowTitleKey+i,webTitle);
                mEdit.putString(webFloatWindowUrlKey+i,webUrl);
            }

            // The lower count goes into the same commit as the copied slots, so readers never see
            // the shorter count without the shifted data.
            mEdit.putInt(floatWindowCountKey,count-1);
            mEdit.commit();
        }catch (Exception e){}

    }

    //通过url删除小窗口网页图片列表里面，对应num条Bundle记录
    public static synchronized void deleteFloatWindowWeb(@NonNull Context activity, @NonNull String myPhone,@NonNull String webUrl){
        // Removes the first slot whose URL equals webUrl by copying every later slot down one
        // place; exceptions are swallowed.
        try {
            SharedPreferences sp = activity.getSharedPreferences("SpWebInfo" + myPhone, MODE_PRIVATE);
            @SuppressLint("CommitPrefEdits")
            SharedPreferences.Editor mEdit = sp.edit();
            int count = sp.getInt(floatWindowCountKey,0);

            boolean checkFind = false;
            for(int i=1;i<=count;i++){
                String url_ = sp.getString(webFloatWindowUrlKey+i,"");
                // Once a match is found, checkFind stays true, so every slot from the match up to
                // count is overwritten by its successor.
                if(!checkFind&&!url_.isEmpty()&&webUrl.equals(url_)){
                    checkFind = true;
                }

                if(!checkFind) continue;

                // Example: with count 3 and a match in slot 2, slot 2 takes slot 3's values, slot
                // 3 takes the defaults of the absent slot 4 (empty URL and title, zero scroll),
                // and count becomes 2.
                int scrollX = sp.getInt(webFloatWindowScrollXKey+(i+1),0);
                int scrollY = sp.getInt(webFloatWindowScrollYKey+(i+1),0);
                String webTitle = sp.getString(webFloatWindowTitleKey+(i+1),"");
                String webUrl_ = sp.getString(webFloatWindowUrlKey+(i+1),"");

                mEdit.putInt(webFloatWindowScrollXKey+i,scrollX);
                mEdit.putInt(webFloatWindowScrollYKey+i,scrollY);
                mEdit.putString(webFloatWindowTitleKey+i,webTitle);
                mEdit.putString(webFloatWindowUrlKey+i,webUrl_);
            }

            // Without a match the editor holds no changes, and the count is left untouched.
            if(!checkFind) return;

            mEdit.putInt(floatWindowCountKey,count-1);
            mEdit.commit();
        }catch (Exception e){}

    }

    //检查小窗口的网页是否已存在列表中
    public static synchronized boolean checkFloatWindowWeb(@NonNull Context activity, @NonNull String myPhone,@NonNull String webUrl){
        // Linear scan for the first slot equal to webUrl; an empty stored URL never matches, and
        // an empty list gives false.
        SharedPreferences sp = activity.getSharedPreferences("SpWebInfo" + myPhone, MODE_PRIVATE);
        int count = sp.getInt(floatWindowCountKey,0);

        boolean checkResult = false;
        for(int i=1;i<=count;i++){
            String url = sp.getString(webFloatWindowUrlKey+i,"");
            if(url.isEmpty()||!webUrl.equals(url)) continue;

            checkResult = true;
            break;
        }

        return checkResult;
    }

    //清空小窗口的网页Bundle记录
    public static synchronized void clearFloatWindowWeb(@NonNull Context activity, @NonNull String myPhone){
        SharedPreferences sp = activity.getSharedPreferences("SpWebInfo" + myPhone, MODE_PRIVATE);

        @SuppressLint("CommitPrefEdits")
        SharedPreferences.Editor mEdit = sp.edit();
        // Removes every key in this user's file, the count included, so afterwards the count reads
        // as 0.
        mEdit.clear();
        mEdit.commit();
    }
    //是否有小窗口的网页Bundle记录
    public static synchronized boolean hasFloatWindowWeb(@NonNull Context activity, @NonNull String myPhone){
        SharedPreferences sp = activity.getSharedPreferences("SpWebInfo" + myPhone, MODE_PRIVATE);

        // Only the stored count is checked, not whether the slots hold non-empty URLs.
        int count = sp.getInt(floatWindowCountKey,0);
        if(count > 0){
            return true;
        }
        return false;
    }
}
