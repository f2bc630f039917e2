/*
 * Turns plain message text into tappable text and handles what happens when a highlighted piece is
 * tapped. setSpannableTxt runs a fixed series of regex passes: email, URL, ID number, long digit
 * runs, mobile, landline, extraction code, then shorter digit runs. Each accepted match is
 * recorded as a StringSpan range in a shared set, so later passes cannot claim overlapping text,
 * and gets a color span plus a MyClickableSpan carrying the matched text and a type code. A tap
 * opens a bottom sheet built by showOption, whose options depend on that type code; each option's
 * OptionListener carries its index and performs the action. Web links go through enterWeb, which
 * picks a file preview or an in-app web dialog, and a separate path posts a server check result
 * through MyHandler to either open the page or show a warning sheet.
 */
package com.my.other;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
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

import com.community.chat.ChatInfo;
import com.community.chat.ShareChatListSemiDialog;
import com.community.dialog.CopyTxtDialog;
import com.community.dialog.FilePreviewDialog;
import com.community.dialog.MyWebDialog;
import com.community.dialog.WordDialog;
import com.community.other.GetDataFromServer;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.MyApplication;
import com.melvitro.memory.R;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class LinkifyTxtUtil {
    /**
     * Color for highlighted matches and for the title line of the option sheet, stored as a packed
     * ARGB int.
     */
    public static final int MATCH_BLUE=-11167250;  // 蓝色
    public static final int MATCH_DARK_BLUE=-11167250;  // 蓝色
    /**
     * Type codes that reach showOption through MyClickableSpan; setSpannableTxt passes them as the
     * literals 1 to 5, so those literals and these values must stay in step.
     */
    public static final int TYPE_URL=1;
    public static final int TYPE_EMAIL=2;
    public static final int TYPE_PHONE=3;
    public static final int TYPE_CODE=4;
    public static final int TYPE_OTHER=5;
    private static final String EMAIL_PATTERN = "[a-zA-Z0-9._%+-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,4}";
    /**
     * Eighteen characters: six digits not starting with 0, a year starting 18, 19 or 20, month 01
     * to 12, day 01 to 31 (not checked against the month), three digits, then a digit or X; a date
     * part of 19990231 is accepted.
     */
    private static final String CHINESE_ID_NUM="[1-9]\\d{5}(18|19|20)\\d{2}((0[1-9])|(10|11|12))((0[1-9])|([1-2]\\d)|30|31)\\d{3}(\\d|X|x)";  // 中国身份证号
    /**
     * Greedy digit runs, so each match takes the whole run: 1234567890123 is one 13-digit match,
     * not a 12-digit one plus a leftover.
     */
    private static final String NUM12="\\d{12,}";  // 12位以上的数字
    private static final String NUM6="\\d{6,}";  // 6位以上的数字
    /**
     * The lookbehind requires the label, a full-width or ASCII colon and at most one whitespace,
     * so only the four letters or digits after it are matched and the label stays uncolored. With
     * two spaces after the colon nothing matches, and abcde yields only abcd.
     */
    private static final String CODE_REGEX="(?<=((提取码：\\s?)|(提取码:\\s?)))([A-Za-z0-9]{4})";  // 匹配提取码
    /**
     * These fragments appear spelled out inside URL_REGEX and CONTAIN_URL_REGEX; editing them here
     * does not change those two literal strings.
     */
    private static final String DOMAIN_WORD_REGEX="([a-zA-Z0-9]+(-[a-zA-Z0-9]+)*)";  // 域名的组成单词，例如www.ximalaya.com中的ximalaya
    private static final String PARAM_REGEX="([-A-Za-z0-9_]+)";  // url上的参数  例如 https://www.ximalaya.com?model=2  这里的model就是参数
    private static final String PARAM_CONTENT_REGEX1="([-A-Za-z0-9%@,#_.!~*'()=]*)";  // url路径中的内容
    private static final String PARAM_CONTENT_REGEX2="([-A-Za-z0-9%@,#_.!~*'()/]*)";  // url上的参数内容 增加/特殊字符  例如 https://www.ximalaya.com?model=2  这里的model为2
    /**
     * Anchored with ^ and $, so it accepts only a string that is wholly a URL. That means an
     * optional http or https scheme, dot-separated host words ending in a label of two or more
     * letters, an optional port limited by the alternation to 0 to 65535, slash-separated path
     * segments, and an optional query of name=value pairs joined by &. For example
     * example.com:8080/a?x=1/2 matches, while example.com:65536 does not.
     */
    public static final String URL_REGEX="^((https?)://)?(([a-zA-Z0-9]+(-[a-zA-Z0-9]+)*))(\\.([a-zA-Z0-9]+(-[a-zA-Z0-9]+)*))*((\\.[a-zA-Z]{2,}))(:(6553[0-5]|655[0-2][0-9]|65[0-4][0-9]{2}|6[0-4][0-9]{3}|[1-5][0-9]{4}|[0-9]{1,4}))?(/([-A-Za-z0-9%@,#_.!~*'()=]*))*(\\?(([-A-Za-z0-9_]+)=([-A-Za-z0-9%@,#_.!~*'()/]*))(&([-A-Za-z0-9_]+)=([-A-Za-z0-9%@,#_.!~*'()/]*))*)?$";

    // 匹配文字中包含的url
    public static final String CONTAIN_URL_REGEX="((https?)://)?(([a-zA-Z0-9]+(-[a-zA-Z0-9]+)*))(\\.([a-zA-Z0-9]+(-[a-zA-Z0-9]+)*))*((\\.[a-zA-Z]{2,}))(:(6553[0-5]|655[0-2][0-9]|65[0-4][0-9]{2}|6[0-4][0-9]{3}|[1-5][0-9]{4}|[0-9]{1,4}))?(/([-A-Za-z0-9%@,#_.!~*'()=]*))*(\\?(([-A-Za-z0-9_]+)=([-A-Za-z0-9%@,#_.!~*'()/]*))(&([-A-Za-z0-9_]+)=([-A-Za-z0-9%@,#_.!~*'()/]*))*)?";

    /**
     * Eleven digits: 1, then 3 to 9, then nine more. It is unanchored, so it can match inside
     * longer runs, but runs of 12 or more reach this pass already claimed by NUM12 unless
     * something earlier overlapped them.
     */
    private static final String MOBILE_PHONE_REGEX="1[3-9]\\d{9}";  // 手机号
    /**
     * Landline with a required area code: 0 plus two or three digits, a hyphen, then seven or
     * eight digits, e.g. 010-12345678; OptionListener strips the hyphen before dialing.
     */
    private static final String PHONE_REGEX="(0\\d{2,3}-)\\d{7,8}";  // 固话
    /**
     * Message code set by checkUrl and the only one handleMy acts on.
     */
    private static final int MSG_SHOW_WEB_HINT=1;  // 警告网址不安全的消息

    /**
     * Click target attached to each accepted match; it keeps the activity, the matched text, the
     * enlarge flag and the type code, and forwards all of them to showOption on tap.
     */
    private static class MyClickableSpan extends ClickableSpan {
        CommunityActivity activity;
        String content;
        boolean showWordDialog;
        int type;
        int matchColor;
        MyClickableSpan(CommunityActivity activity,String content,boolean showWordDialog,int type,int matchColor){
            this.activity=activity;
            this.content=content;
            this.showWordDialog=showWordDialog;
            this.type=type;
            this.matchColor=matchColor;
        }

        @Override
        public void onClick(View widget) {
            // Every match type opens the same sheet; the type only decides which options are added
            // to it.
            showOption(activity,content,showWordDialog,type);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // super applies the default link color and underline first; the two calls below then
            // override them, so the link draws in matchColor with no underline.
            super.updateDrawState(ds);
            ds.setColor(matchColor);//字体的颜色
            ds.setUnderlineText(false);//是否显示下划线
        }
    }
    /**
     * A match range taken from Matcher.start() and end(), so end is one past the last char. No
     * equals or hashCode is defined, so a HashSet compares these by identity and two spans with
     * equal bounds are separate entries.
     */
    private static class StringSpan{
        public int start=0;
        public int end=0;
        StringSpan(int start,int end){
            this.start=start;
            this.end=end;
        }
    }
    // 检查匹配结果是否合适， 非重叠才是合理的
    public static boolean checkStringSpanAvailable(Set<StringSpan> set,StringSpan mSpan){
        // Returns false when the candidate starts inside, ends inside or covers any recorded span,
        // and true for an empty set. Bounds are compared inclusively, so spans that only touch
        // also count: with a recorded span 0 to 5, a candidate 5 to 9 is rejected because its
        // start equals the recorded end.
        boolean result=true;
        try{
            for(StringSpan stringSpan:set){
                if((mSpan.start>=stringSpan.start && mSpan.start<=stringSpan.end) || (mSpan.end>=stringSpan.start && mSpan.end<=stringSpan.end)
                        || (mSpan.start<=stringSpan.start && mSpan.end>=stringSpan.end)){
                    result=false;
                }
            }
        }catch(Exception e){

        }
        return result;
    }
    // 设置匹配结果的文字显示
    // 要考虑 匹配结果的重叠问题，因为一个链接可能包含在另一个链接里面
    public static void setSpannableTxt(CommunityActivity activity,TextView mTextView,String text,int matchColor,boolean showWordDialog){
        // Earlier passes win through the shared set. An 18-character ID number is taken before the
        // 12-digit pass sees it, and an 11-digit mobile number reaches the mobile pass because
        // NUM12 needs twelve digits. Each accepted match gets a color span and a MyClickableSpan
        // over the same range.
        try{
            SpannableString spannableString = new SpannableString(text);
            // 记录已有的字符串
            Set<StringSpan> set =new HashSet<StringSpan>();

            // 设置邮箱
            Pattern pattern = Pattern.compile(EMAIL_PATTERN);
            Matcher matcher = pattern.matcher(text);
            while (matcher.find()){
                StringSpan mSpan=new StringSpan(matcher.start(),matcher.end());
                if(checkStringSpanAvailable(set,mSpan)){
                    set.add(mSpan);
                    ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(matchColor);
                    // A SpannableString's text cannot change, so the inclusive flag does not move
                    // these ranges after they are set.
                    spannableString.setSpan(foregroundColorSpan, matcher.start(), matcher.end(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    spannableString.setSpan(new MyClickableSpan(activity,matcher.group(),showWordDialog,2,matchColor)
                            ,matcher.start(),matcher.end(),Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                }
            }

            // 设置Url
            pattern = Pattern.compile(CONTAIN_URL_REGEX);
            // Type 1 marks URL links, the only type for which showOption offers opening the link
            // in-app and in a browser.
            matcher = pattern.matcher(text);
            while (matcher.find()){
                StringSpan mSpan=new StringSpan(matcher.start(),matcher.end());
                // An email inside a URL's path or query is part of the URL: its spans are removed,
                // so that the whole URL is one link.
                for(StringSpan stringSpan:new HashSet<StringSpan>(set)){
                    // The loop walks a copy of the set, so removing from the real set does not
                    // disturb the iteration; because spans compare by identity, remove drops
                    // exactly the object being visited.
                    if(stringSpan.start>=mSpan.start && stringSpan.end<=mSpan.end){
                        set.remove(stringSpan);
                        // getSpans over the email's range returns the spans set on it, the color
                        // span and the click span, and both are removed.
                        for(Object span:spannableString.getSpans(stringSpan.start,stringSpan.end,Object.class)){
                            spannableString.removeSpan(span);
                        }
                    }
                }
                // This check runs after contained emails are dropped, so a URL that fully wraps an
                // email now passes, while a URL that only partly overlaps a kept span is still
                // rejected.
                if(checkStringSpanAvailable(set,mSpan)){
                    set.add(mSpan);
                    ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(matchColor);
                    spannableString.setSpan(foregroundColorSpan, matcher.start(), matcher.end(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    spannableString.setSpan(new MyClickableSpan(activity,matcher.group(),showWordDialog,1,matchColor)
                            ,matcher.start(),matcher.end(),Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                }
            }

            // 身份证号
            pattern = Pattern.compile(CHINESE_ID_NUM);
            // Type 5 is shared by ID numbers and both digit-run passes, so showOption offers them
            // only the general options.
            matcher = pattern.matcher(text);
            while (matcher.find()){
                StringSpan mSpan=new StringSpan(matcher.start(),matcher.end());
                if(checkStringSpanAvailable(set,mSpan)){
                    set.add(mSpan);
                    ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(matchColor);
                    spannableString.setSpan(foregroundColorSpan, matcher.start(), matcher.end(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    spannableString.setSpan(new MyClickableSpan(activity,matcher.group(),showWordDialog,5,matchColor)
                            ,matcher.start(),matcher.end(),Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                }
            }

            // 12位及以上的数字
            pattern = Pattern.compile(NUM12);
            matcher = pattern.matcher(text);
            while (matcher.find()){
                StringSpan mSpan=new StringSpan(matcher.start(),matcher.end());
                if(checkStringSpanAvailable(set,mSpan)){
                    set.add(mSpan);
                    ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(matchColor);
                    spannableString.setSpan(foregroundColorSpan, matcher.start(), matcher.end(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    spannableString.setSpan(new MyClickableSpan(activity,matcher.group(),showWordDialog,5,matchColor)
                            ,matcher.start(),matcher.end(),Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                }
            }

            // 设置手机号
            pattern = Pattern.compile(MOBILE_PHONE_REGEX);
            // Mobile and landline matches both get type 3, the only type that enables the dialing
            // option.
            matcher = pattern.matcher(text);
            while (matcher.find()){
                StringSpan mSpan=new StringSpan(matcher.start(),matcher.end());
                if(checkStringSpanAvailable(set,mSpan)){
                    set.add(mSpan);
                    ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(matchColor);
                    spannableString.setSpan(foregroundColorSpan, matcher.start(), matcher.end(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    spannableString.setSpan(new MyClickableSpan(activity,matcher.group(),showWordDialog,3,matchColor)
                            ,matcher.start(),matcher.end(),Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                }
            }

            // 设置固话
            pattern = Pattern.compile(PHONE_REGEX);
            // A landline such as 010-12345678 is split by its hyphen, so NUM12 never sees one long
            // run; its 8-digit tail is still free here because NUM6 runs later.
            matcher = pattern.matcher(text);
            while (matcher.find()){
                StringSpan mSpan=new StringSpan(matcher.start(),matcher.end());
                if(checkStringSpanAvailable(set,mSpan)){
                    set.add(mSpan);
                    ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(matchColor);
                    spannableString.setSpan(foregroundColorSpan, matcher.start(), matcher.end(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    spannableString.setSpan(new MyClickableSpan(activity,matcher.group(),showWordDialog,3,matchColor)
                            ,matcher.start(),matcher.end(),Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                }
            }

            // 设置提取码
            pattern = Pattern.compile(CODE_REGEX);
            // Type 4 has no option of its own in showOption, so a code gets copy and forward, plus
            // enlarge and edit when their conditions hold.
            matcher = pattern.matcher(text);
            while (matcher.find()){
                StringSpan mSpan=new StringSpan(matcher.start(),matcher.end());
                if(checkStringSpanAvailable(set,mSpan)){
                    set.add(mSpan);
                    ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(matchColor);
                    spannableString.setSpan(foregroundColorSpan, matcher.start(), matcher.end(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    spannableString.setSpan(new MyClickableSpan(activity,matcher.group(),showWordDialog,4,matchColor)
                            ,matcher.start(),matcher.end(),Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                }
            }

            // 6位及以上的数字
            pattern = Pattern.compile(NUM6);
            // Last pass, so a run of 6 to 11 digits is linked only if no earlier pattern claimed
            // any part of it; the 8-digit tail of a landline claimed above overlaps and is
            // rejected here.
            matcher = pattern.matcher(text);
            while (matcher.find()){
                StringSpan mSpan=new StringSpan(matcher.start(),matcher.end());
                if(checkStringSpanAvailable(set,mSpan)){
                    set.add(mSpan);
                    ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(matchColor);
                    spannableString.setSpan(foregroundColorSpan, matcher.start(), matcher.end(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    spannableString.setSpan(new MyClickableSpan(activity,matcher.group(),showWordDialog,5,matchColor)
                            ,matcher.start(),matcher.end(),Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                }
            }

            // Without LinkMovementMethod the TextView does not pass taps to ClickableSpan, so the
            // matches would be colored but not clickable.
            mTextView.setMovementMethod(LinkMovementMethod.getInstance());  // 使链接可点击
            mTextView.setText(spannableString);
        }catch (Exception e){
            // On any failure the exception message is shown as a toast, and the raw text is set
            // with no links.
            MyToastUtil.showToast(activity,e.getMessage(),1080);
            mTextView.setText(text);
        }
    }

    /**
     * Builds and shows a bottom sheet for a tapped match: the matched text on top, then a filtered
     * subset of eight options, each wired to an OptionListener with its index. Text size follows
     * the screen width and the app text size setting; on a 1080 px screen the default is 45.36 px
     * and setting 1 gives 35.64 px.
     */
    private static void showOption(CommunityActivity mActivity,String content,boolean showWordDialog,int type){
        int screenWidth=mActivity.screenWidth;
        int navigationBarH=mActivity.navigationBarH;
        float titleTxtSize=0.042f*screenWidth;
        if(MyApplication.appTxtSize==1){
            titleTxtSize=0.033f*screenWidth;
        }else if(MyApplication.appTxtSize==2){
            titleTxtSize=0.036f*screenWidth;
        }else if(MyApplication.appTxtSize==3){
            titleTxtSize=0.04f*screenWidth;
        }

        View mView= LayoutInflater.from(mActivity).inflate(R.layout.dialog_show_options,null,true);
        final Dialog mDialog = new Dialog(mActivity,R.style.bottom_dialog);

        // One listener instance is attached to the root, container, title and every option, so
        // touches anywhere on the sheet reach the same object tied to this dialog.
        MyVwTouchListener myVwTouchListener=new MyVwTouchListener(mDialog,screenWidth);
        mView.setClickable(true);
        mView.setOnTouchListener(myVwTouchListener);

        // Margins scale with width; at 1080 px the top is 108 px and the bottom 129 px, since the
        // int cast truncates 129.6.
        int containerMT=(int)(0.1f*screenWidth);
        int containerMB=(int)(0.12f*screenWidth);
        // 初始化container容器
        LinearLayout container=mView.findViewById(R.id.dialog_show_options_container);
        // 动态改变线性布局 参数
        ViewGroup.MarginLayoutParams containerParams = (ViewGroup.MarginLayoutParams)container.getLayoutParams();
        containerParams.setMargins(0,containerMT,0,containerMB);
        container.setLayoutParams(containerParams);
        container.setOnTouchListener(myVwTouchListener);

        int p1=(int)(0.05f*screenWidth);
        int p2=(int)(0.05f*screenWidth);
        int pW=(int)(0.1f*screenWidth);
        // 先加显示内容
        TextView textView = new TextView(mActivity);
        textView.setTextColor(MATCH_BLUE);
        textView.setPadding(pW,p1,pW,p2);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTxtSize);
        textView.setGravity(Gravity.LEFT);
        // 初始化线性布局参数
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);  // 内部宽 高
        params.gravity= Gravity.CENTER_HORIZONTAL;
        textView.setLayoutParams(params);
        textView.setOnTouchListener(myVwTouchListener);
        textView.setClickable(true);
        // The title is cut to three lines with an ellipsis, but every option still acts on the
        // full content string.
        textView.setSingleLine(false);
        textView.setMaxLines(3);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setLineSpacing(0.012f*screenWidth, 1f);
        textView.setText(content);
        container.addView(textView);

        // The index i is both the option's position and the flag OptionListener switches on, so
        // the cases here and there must keep the same numbering.
        int optionNum=8;  // 8个选项
        for(int i=0;i<optionNum;i++){
            TextView mTextView=new TextView(mActivity);
            mTextView.setTextColor(0xFF777777);
            mTextView.setPadding(0,p1,0,p2);
            mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTxtSize);
            mTextView.setGravity(Gravity.CENTER);
            // 初始化线性布局参数
            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);  // 内部宽 高
            mTextView.setLayoutParams(params1);
            switch (i){
                case 0:
                    mTextView.setText("打开链接");
                    mTextView.setTextColor(Color.BLACK);
                    break;
                case 1:
                    mTextView.setText("发邮件");
                    mTextView.setTextColor(Color.BLACK);
                    break;
                case 2:
                    mTextView.setText("拨打电话");
                    mTextView.setTextColor(Color.BLACK);
                    break;
                case 3:
                    mTextView.setText("在浏览器打开");
                    break;
                case 4:
                    mTextView.setText("放大");
                    break;
                case 5:
                    mTextView.setText("复制");
                    break;
                case 6:
                    mTextView.setText("编辑");
                    break;
                case 7:
                    mTextView.setText("转发");
                    break;
            }
            mTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            mTextView.setAlpha(0.8f);
            mTextView.setOnClickListener(new OptionListener(mActivity,i,content,mDialog));
            mTextView.setOnTouchListener(myVwTouchListener);

            // 对选项进行过滤
            if(i==0 || i==3){
                // Each view is built and wired for every index but added only when its condition
                // holds. Open and browser need type 1, email needs type 2, dial needs type 3,
                // enlarge needs showWordDialog, and edit needs fewer than 300 chars (hidden at
                // exactly 300). Copy and forward are always added, so a 12-digit type 5 match gets
                // copy, edit and forward, plus enlarge if allowed.
                if(type==1){
                    // 是网址，打开链接，在游览器打开都可以
                    container.addView(mTextView);
                }
            }else if(i==1){
                if(type==2){
                    // 是邮件
                    container.addView(mTextView);
                }
            }else if(i==2){
                // 是电话
                if(type==3){
                    container.addView(mTextView);
                }
            }else if(i==4){
                // 放大
                if(showWordDialog){
                    container.addView(mTextView);
                }
            }else if(i==6){
                // 编辑
                if(content.length()<300){
                    container.addView(mTextView);
                }
            }else{
                container.addView(mTextView);
            }
        }

        mDialog.setContentView(mView);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setCancelable(true);
        // Width and gravity are applied to the window after show(): full screen width, pinned to
        // the bottom.
        mDialog.show();
        Window w = mDialog.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.width = (int)(1.0f*screenWidth);
        lp.gravity = Gravity.BOTTOM;
        w.setAttributes(lp);

        // 全屏沉浸式布局
        try {
            if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.LOLLIPOP) {//21表示5.0
                w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                w. addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                int flag=View.SYSTEM_UI_FLAG_LAYOUT_STABLE|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        |View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                w.getDecorView().setSystemUiVisibility(flag);
                // Translucent navigation lets the sheet draw behind the navigation bar, which is
                // why the bottom margin grows by navigationBarH. containerParams is the object set
                // earlier, so it is changed and applied again.
                w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

                // 底部留出导航栏高度
                containerParams.setMargins(0,containerMT,0,containerMB+navigationBarH);
                container.setLayoutParams(containerParams);
            }
        }catch(Exception e){

        }

        w.setWindowAnimations(R.style.dialogWindowAnim3);  // 添加动画
    }
    /**
     * Click handler for one option; flag is the option index from showOption and content is the
     * full matched text.
     */
    private static class OptionListener implements View.OnClickListener{
        CommunityActivity mActivity;
        int flag;
        String content;
        Dialog mDialog;
        OptionListener(CommunityActivity mActivity ,int flag,String content,Dialog mDialog){
            this.mActivity=mActivity;
            this.flag=flag;
            this.content=content;
            this.mDialog=mDialog;
        }
        /**
         * Dismisses the sheet first and clears the reference so a repeated click does not dismiss
         * it again, then runs the action for its flag. The outer catch swallows any failure, such
         * as starting an intent no app can handle, so nothing is shown to the user.
         */
        @Override
        public void onClick(View v) {
            try{
                if(mDialog!=null){
                    mDialog.dismiss();
                    mDialog=null;
                }
                switch (flag){
                    case 0:{
                        // 打开链接
                        enterWeb(mActivity,content);
                        break;
                    }
                    case 1:{
                        // 发邮件
                        try {
                            Intent intent = new Intent(Intent.ACTION_SENDTO);
                            // The raw address goes after mailto:, the subject and body extras are
                            // empty, and the chooser lets the user pick a mail app; a failure here
                            // is swallowed by the inner catch.
                            intent.setData(Uri.parse("mailto:"+content));
                            intent.putExtra(Intent.EXTRA_SUBJECT, "");
                            intent.putExtra(Intent.EXTRA_TEXT, "");
                            mActivity.startActivity(Intent.createChooser(intent, "Choose a client"));
                        } catch (Exception e) {

                        }
                        break;
                    }
                    case 2:{
                        // 拨打电话
                        Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+content.replace("-","")) );  // 去掉固话中的-
                        mActivity.startActivity(dialIntent);
                        break;
                    }
                    case 3: {
                        // 在浏览器打开
                        String url= StringUtil.getHttpUrl(content);
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        mActivity.startActivity(intent);
                        break;
                    }
                    case 4:{
                        // 放大显示文字
                        WordDialog mWordDialog=new WordDialog(mActivity);
                        mWordDialog.setShowAnim();
                        mWordDialog.showDialog(content);
                        break;
                    }
                    case 5:{
                        // 复制
                        ClipboardManager cm = (ClipboardManager)mActivity.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
                        // The copied text is the full match, not the three-line title shown in the
                        // sheet.
                        ClipData mClipData = ClipData.newPlainText("Label", content);
                        cm.setPrimaryClip(mClipData);
                        MyToastUtil.showToast(mActivity,"复制成功",mActivity.screenWidth);
                        break;
                    }
                    case 6:{
                        // 编辑
                        CopyTxtDialog mCopyTxtDialog=new CopyTxtDialog(mActivity);
                        mCopyTxtDialog.setFullScreen();
                        mCopyTxtDialog.showDialog(content);
                        break;
                    }
                    case 7:{
                        // 转发
                        // 聊天记录实体
                        ChatInfo info=new ChatInfo();
                        // The match is wrapped in a new ChatInfo with only its content set, and
                        // passed to the share dialog with content type 1.
                        info.setContent(content);
                        ShareChatListSemiDialog mShareChatListSemiDialog=new ShareChatListSemiDialog(mActivity);
                        mShareChatListSemiDialog.setChatInfo(info);
                        mShareChatListSemiDialog.setContentType(1);
                        mShareChatListSemiDialog.showDialog();
                        break;
                    }
                }
            }catch(Exception e){

            }
        }
    }

    // 进入网页
    private static void enterWeb(CommunityActivity mActivity,String content){
        // Takes the file name from the link, URL-decodes it and reads its extension. A non-empty
        // extension accepted by MyFileUtil.checkWebFileType opens a file preview; anything else
        // opens the web dialog. A decode failure keeps the raw name, so report%20v2 becomes report
        // v2 only when decoding succeeds.
        try {
            // 如果是常见的文件后缀 则用文件预览框
            String fileName = MyFileUtil.getFileNameByUrl(content);
            try{
                fileName= URLDecoder.decode(fileName, "UTF-8");
            }catch(Exception e1){}
            String fileType = MyFileUtil.getFileExtension(fileName);
            boolean showFile=false;
            if(!fileType.isEmpty()&& MyFileUtil.checkWebFileType(fileType)){
                showFile=true;
            }
            if(showFile){
                FilePreviewDialog mFilePreviewDialog=new FilePreviewDialog(mActivity);
                // The preview gets the decoded name for display together with the original content
                // string as the address.
                mFilePreviewDialog.showDialog(fileName,content,fileType);
            }else{
                MyWebDialog mMyWebDialog=new MyWebDialog(mActivity);
                mMyWebDialog.showDialog(content);
            }
        }catch (Exception e){

        }
    }

    /**
     * Runs checkUrl with the stored link and handler on whatever thread executes it; the result
     * comes back only through the handler.
     */
    private static class CheckUrlRunnable implements Runnable{
        private String urlContent;
        private MyHandler myHandler;
        CheckUrlRunnable(String content, MyHandler myHandler){
            urlContent=content;
            this.myHandler=myHandler;
        }
        @Override
        public void run() {
            checkUrl(urlContent,myHandler);
        }
    }
    // 判断网址是否安全
    private static void checkUrl(String urlContent, MyHandler myHandler){
        // URL-encodes the link into the query of a check request and fetches the reply through
        // GetDataFromServer.getAesStringFromServer. A non-empty reply is packed into a Bundle
        // under urlContent and result, the keys handleWebCheckResult reads, and sent as
        // MSG_SHOW_WEB_HINT. An empty reply or any exception sends no message, so the link is
        // neither opened nor warned about.
        try {
            // 增加urlcode编码
            String strUrl = "https://memory-app.example/memory/check_web_url?web=" + URLEncoder.encode(urlContent, "UTF-8");
            String result = GetDataFromServer.getAesStringFromServer(strUrl);
            if (result.length() > 0) {
                Bundle bundle = new Bundle();
                bundle.putString("urlContent", urlContent);
                bundle.putString("result", result);
                Message msg = new Message();
                msg.what = MSG_SHOW_WEB_HINT;
                msg.obj = bundle;
                myHandler.sendMessage(msg);
            }
        }catch (Exception e){
            // 不用提示
        }
    }

    // 设置回调
    private static class MyHandler extends Handler {
        /**
         * Activity passed to handleMy with each message. The implicit Handler() super constructor
         * binds the handler to the Looper of the creating thread, so messages sent from a worker
         * thread are handled on that thread.
         */
        private CommunityActivity mActivity;

        private MyHandler(CommunityActivity mActivity) {
            this.mActivity = mActivity;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            handleMy(mActivity, msg);
        }
    }

    /**
     * Dispatches on msg.what and handles only MSG_SHOW_WEB_HINT; there msg.obj must be the Bundle
     * built in checkUrl. Other codes are ignored, and a wrong obj type is caught silently.
     */
    private static void handleMy(CommunityActivity mActivity, Message msg) {
        try {
            switch (msg.what) {
                case MSG_SHOW_WEB_HINT:{   // 展示警告信息
                    handleWebCheckResult(mActivity,(Bundle) msg.obj);
                    break;
                }
            }
        }catch (Exception e){

        }
    }

    // 处理网址检测结果
    private static void handleWebCheckResult(CommunityActivity mActivity,Bundle bundle){
        // Expects JSON with an object under checkWebAvailable holding status, available and, when
        // needed, desc. Only status 3300 is acted on: available 1 opens the link through enterWeb,
        // and any other value shows the hint sheet with desc. Other statuses, missing fields or
        // bad JSON end silently in the catch.
        try {
            String content=bundle.getString("urlContent");
            String result=bundle.getString("result");
            JSONObject mJSONObjectAll = new JSONObject(result);
            JSONObject mJSONObject = (JSONObject) mJSONObjectAll.get("checkWebAvailable");
            String status = mJSONObject.getString("status");
            if ("3300".equals(status)) {
                int available = mJSONObject.getInt("available");
                if(available==1) {
                    // 直接进入网页
                    enterWeb(mActivity,content);
                }else{
                    // 展示提示信息
                    String desc=mJSONObject.getString("desc");
                    showHintDialog(mActivity, content, desc, available);
                }
            }
        }catch (Exception e){

        }
    }

    // 展示提示信息
    private static void showHintDialog(CommunityActivity mActivity,String content,String desc,int available){
        // Builds the warning sheet from the same layout as showOption: an icon, the server's
        // description and, only when available is 0, a continue button wired to MyEnterListener.
        // For any other value it reaches with, the sheet offers no way to open the link. Failures
        // while building or showing are swallowed.
        try {
            View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_show_options, null, true);
            int screenWidth=mActivity.screenWidth;
            int navigationBarH=mActivity.navigationBarH;
            // At 1080 px the icon is 75 px square and the top and bottom margins are 129 and 203
            // px, each truncated by the int cast.
            int iconL=(int)(0.07f*screenWidth);
            int containerMT=(int)(0.12f*screenWidth);
            int containerMB=(int)(0.188f*screenWidth);

            // 初始化container容器
            LinearLayout container=mView.findViewById(R.id.dialog_show_options_container);
            // 动态改变线性布局 参数
            ViewGroup.MarginLayoutParams containerParams = (ViewGroup.MarginLayoutParams)container.getLayoutParams();
            containerParams.setMargins(0,containerMT,0,containerMB);
            container.setLayoutParams(containerParams);

            final Dialog mDialog = new Dialog(mActivity,R.style.bottom_dialog);

            int pH=(int)(0.05f*screenWidth);
            // Side padding of 0.18 of the width on each side leaves the description about 64% of
            // the screen wide, wrapped and centered.
            int pW=(int)(0.18f*screenWidth);
            // 先加图片
            ImageView icon = new ImageView(mActivity);
            LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(iconL, iconL);  // 内部宽 高
            iconParams.gravity= Gravity.CENTER_HORIZONTAL;
            iconParams.topMargin=(int)(0.06f*screenWidth);
            icon.setLayoutParams(iconParams);
            icon.setImageResource(R.drawable.city_msg_remind);
            icon.setAlpha(0.8f);
            container.addView(icon);

            // 加显示内容
            TextView textView = new TextView(mActivity);
            textView.setTextColor(0xFF333333);
            textView.setPadding(pW,(int)(0.06f*screenWidth),pW,pH);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.035f*screenWidth);
            textView.setGravity(Gravity.CENTER);
            // 初始化线性布局参数
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);  // 内部宽 高
            params.gravity= Gravity.CENTER_HORIZONTAL;
            textView.setLayoutParams(params);
            textView.setSingleLine(false);
            textView.setGravity(Gravity.CENTER_HORIZONTAL);
            textView.setLineSpacing(0.018f*screenWidth, 1f);
            textView.setAlpha(0.8f);
            textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            textView.setText(desc);
            container.addView(textView);

            if(available==0){
                // 可以点击继续访问
                int btnPW=(int)(0.05f*screenWidth);
                int btnPH=(int)(0.035f*screenWidth);
                TextView textView1 = new TextView(mActivity);
                textView1.setTextColor(0xFFDA5442);
                textView1.setPadding(btnPW,btnPH,btnPW,btnPH);
                textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.035f*screenWidth);
                textView1.setGravity(Gravity.CENTER);
                // 初始化线性布局参数
                LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);  // 内部宽 高
                params1.gravity= Gravity.CENTER_HORIZONTAL;
                params1.setMargins(0,(int)(0.06f*screenWidth),0,0);
                textView1.setLayoutParams(params1);
                textView1.setSingleLine(true);
                textView1.setGravity(Gravity.CENTER_HORIZONTAL);
                textView1.setAlpha(0.8f);
                textView1.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                textView1.setText("继续访问");
                textView1.setOnClickListener(new MyEnterListener(mActivity,content,mDialog));
                textView1.setBackgroundResource(R.drawable.white_ellipse_bg5);
                container.addView(textView1);
            }

            mDialog.setContentView(mView);
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.setCancelable(true);
            mDialog.show();
            Window w = mDialog.getWindow();
            WindowManager.LayoutParams lp = w.getAttributes();
            lp.width = (int)(1.0f*screenWidth);
            lp.gravity = Gravity.BOTTOM;
            w.setAttributes(lp);

            // 全屏沉浸式布局
            if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.LOLLIPOP) {//21表示5.0
                // Same immersive setup as showOption plus a transparent status bar. The bottom
                // margin again grows by navigationBarH because translucent navigation lets content
                // draw under the bar.
                try {
                    w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    w. addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    w.setStatusBarColor(Color.TRANSPARENT);  // 状态栏透明
                    int flag=View.SYSTEM_UI_FLAG_LAYOUT_STABLE|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            |View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                    w.getDecorView().setSystemUiVisibility(flag);
                    w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

                    // 底部留出导航栏高度
                    containerParams.setMargins(0,containerMT,0,containerMB+navigationBarH);
                    container.setLayoutParams(containerParams);
                }catch(Exception e){

                }
            }

            w.setWindowAnimations(R.style.dialogWindowAnim3);  // 添加动画
            // Unlike showOption, the touch listener goes only on the root view, and only after the
            // dialog is shown.
            MyVwTouchListener mDownDismissTouchListener = new MyVwTouchListener(mDialog, screenWidth);
            mView.setClickable(true);
            mView.setOnTouchListener(mDownDismissTouchListener);
        }catch (Exception e){
            // 出错啥也不干
        }
    }

    // 点击继续访问
    private static class MyEnterListener implements View.OnClickListener {
        /**
         * Continue button of the warning sheet: opens the link through enterWeb first, then
         * dismisses the sheet and clears the reference so a second tap cannot dismiss it again.
         */
        CommunityActivity mActivity;
        String content;
        Dialog mDialog;
        MyEnterListener(CommunityActivity mActivity, String content, Dialog mDialog){
            this.mActivity=mActivity;
            this.content=content;
            this.mDialog=mDialog;
        }
        @Override
        public void onClick(View v) {
            try{
                enterWeb(mActivity,content);
                if(mDialog!=null){
                    mDialog.dismiss();
                    mDialog=null;
                }
            }catch(Exception e){

            }
        }
    }
}
