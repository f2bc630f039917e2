package com.community.dialog;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.community.chat.ChatImgBigDialog;
import com.community.chat.ChatInfo;
import com.selnerel.process.ImgProcessBtnListener;
import com.my.control.MyHorizontalScrollView;
import com.my.other.EmojiUtil;
import com.my.other.MyBitmapUtil;
import com.my.other.MyToastUtil;
import com.my.other.StringUtil;
import com.my.other.VibratorUtil;
import com.my.other.ViewAnimUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.R;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Dialog for composing a share post. It keeps the chosen image paths, caches their bitmaps by
 * path, animates thumbnails in and out of the horizontal strip, and manages the post's location
 * choice.
 */
public class ShareImgDialog{
    private CommunityActivity mActivity;
    private int screenWidth;
    private ConcurrentHashMap<String,Bitmap> bmpMap;//用于缓存图片
    private CopyOnWriteArrayList<String> imgPathList;//图片路径列表
    private ImageView selecedImgVw,movingImgVw;
    private ImageView bigEditImg;
    private ImageButton editLocationBtn;
    private EditText editMyComment;
    private MyHorizontalScrollView hsv;
    private LinearLayout hsvLyt;
    private int smallImgL;//缩略图的边长
    private int hsvImgMargin;
    private ViewGroup.MarginLayoutParams movingImgVwParams;
    private ImageView locationBtn;
    private TextView dialogLocationTxt;
    private int locationType;//0代表不定位，1代表定位到城市，2代表定位到区/县，3代表定位到具体位置
    private String city,district,costumedAllAddressStr,customedDescStr,selectPoiIdInGaode;
    private volatile String locatedDescStr;
    private ImgProcessBtnListener mImgProcessBtnListener;

    private String videoLocalPath="";

    public void setImgProcessBtnListener(ImgProcessBtnListener mImgProcessBtnListener){
        this.mImgProcessBtnListener=mImgProcessBtnListener;
    }

    /**
     * Holds the dialog only weakly, so a queued task does not keep the dialog alive. The same
     * pattern is used by the next three runnables.
     */
    private static class GetImageNameRunnable implements Runnable{
        private WeakReference<ShareImgDialog> reference;
        public GetImageNameRunnable(ShareImgDialog mActivity) {
            reference=new WeakReference<>(mActivity);
        }
        @Override
        public void run() {
            reference.get().getImgName();
        }
    }
    private static class GetSentencesRunnable implements Runnable{
        private WeakReference<ShareImgDialog> reference;
        public GetSentencesRunnable(ShareImgDialog mActivity) {
            reference=new WeakReference<>(mActivity);
        }
        @Override
        public void run() {
            reference.get().getSentence();
        }
    }
    private static class GetTopicRunnable implements Runnable{
        private WeakReference<ShareImgDialog> reference;
        private String keyword;
        @Override
        public void run() {
            reference.get().runGetTopic(keyword);
        }
        public GetTopicRunnable(ShareImgDialog mActivity, String keyword) {
            reference=new WeakReference<>(mActivity);
            this.keyword=keyword;
        }
    }
    private static class LocationRunnable implements Runnable{
        private WeakReference<ShareImgDialog> reference;
        public LocationRunnable(ShareImgDialog mActivity) {
            reference=new WeakReference<>(mActivity);
        }
        @Override
        public void run() {
            reference.get().getLocation();
        }
    }
    private class LocationDialogListener implements View.OnClickListener{
        Dialog dialog;
        LocationDialogListener(Dialog dialog) {
            this.dialog=dialog;
        }
        @Override
        public void onClick(View v) {
            // The selector is dismissed before any branch runs, so it closes even when a branch
            // throws and the exception is swallowed.
            dialog.dismiss();
            switch (v.getId()){
                case R.id.dialog_select_location_lyt1:
                    try{
                        // City only. Clearing customedDescStr and selectPoiIdInGaode drops any
                        // earlier detailed or picked place.
                        locationType=1;
                        costumedAllAddressStr=StringUtil.removeCityTailWord(city);
                        dialogLocationTxt.setText(costumedAllAddressStr);
                        locationBtn.setImageResource(R.drawable.share_location1);
                        customedDescStr="";
                        editLocationBtn.setVisibility(View.GONE);
                        selectPoiIdInGaode="";
                    }catch (Exception e){
                    }
                    break;
                case R.id.dialog_select_location_lyt2:
                    try{
                        // City plus district, joined by one space.
                        locationType=2;
                        costumedAllAddressStr=StringUtil.removeCityTailWord(city)+" "+district;
                        dialogLocationTxt.setText(costumedAllAddressStr);
                        locationBtn.setImageResource(R.drawable.share_location1);
                        customedDescStr="";
                        editLocationBtn.setVisibility(View.GONE);
                        selectPoiIdInGaode="";
                    }catch (Exception e){
                    }
                    break;
                case R.id.dialog_select_location_lyt3:
                    try{
                        // This option changes nothing yet. It opens the address editor prefilled
                        // with the located description, and the edit listener sets the type.
                        showEditLocationDialog(locatedDescStr);
                    }catch (Exception e){
                    }
                    break;
                case R.id.dialog_select_location_lyt4://不显示地址哦
                    try{
                        // No location. Every address field is cleared and a placeholder text is
                        // shown instead.
                        locationType=0;
                        costumedAllAddressStr="";
                        customedDescStr="";
                        dialogLocationTxt.setText(mActivity.getString(R.string.no_location));
                        locationBtn.setImageResource(R.drawable.share_location2);
                        editLocationBtn.setVisibility(View.GONE);
                        selectPoiIdInGaode="";
                    }catch (Exception e){
                    }
                    break;
                default:
                    break;
            }
        }
    }
    private class EditAddrDescListener implements View.OnClickListener{
        Dialog dialog;
        EditText editAddrDesc;
        EditAddrDescListener(Dialog dialog,EditText editAddrDesc) {
            this.dialog=dialog;
            this.editAddrDesc=editAddrDesc;
        }
        @Override
        public void onClick(View v) {
            //震动
            new VibratorUtil(mActivity).startVibrator();
            // The input is trimmed and extra spaces are collapsed before any check, so an input of
            // only spaces counts as empty.
            String add=StringUtil.removeExtraSpace(editAddrDesc.getText().toString().trim(),1);
            // Checks run in this order and stop at the first failure. The editor stays open, so
            // the user can correct the text.
            if(EmojiUtil.isContainEmoji(add)){
                MyToastUtil.showToast(mActivity,mActivity.getString(R.string.no_special_letter_in_str),screenWidth);
            }else if(StringUtil.isContainFuck(add)){
                MyToastUtil.showToast(mActivity,mActivity.getString(R.string.no_4_letters_word),screenWidth);
            }else if(add.contains("-")){
                MyToastUtil.showToast(mActivity,"请不要包含“-”字符哦",screenWidth);
            }else {
                dialog.dismiss();
                customedDescStr=add;
                // An empty description falls back to city-only (type 1). A non-empty one becomes
                // type 3, shown as "city description".
                if(customedDescStr.isEmpty()){
                    locationType=1;
                    costumedAllAddressStr=StringUtil.removeCityTailWord(city);
                    editLocationBtn.setVisibility(View.INVISIBLE);
                }else {
                    locationType=3;
                    costumedAllAddressStr=StringUtil.removeCityTailWord(city)+" "+customedDescStr;
                    editLocationBtn.setVisibility(View.VISIBLE);
                }
                selectPoiIdInGaode="";
                dialogLocationTxt.setText(costumedAllAddressStr);
                locationBtn.setImageResource(R.drawable.share_location1);
            }
        }
    }
    private class EditChangedListener implements TextWatcher{
        ImageView deleteImgBtn;
        EditChangedListener(ImageView deleteImgBtn) {
            this.deleteImgBtn=deleteImgBtn;
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
        @Override
        public void afterTextChanged(Editable s) {
            // Shows the clear button while there is text and hides it when empty. Every change
            // also starts a place search with the current text.
            int phoneLength=s.toString().length();
            if(phoneLength>0){
                ViewAnimUtil.animAppearOrHide(mActivity,deleteImgBtn,1);
            }else {
                ViewAnimUtil.animAppearOrHide(mActivity,deleteImgBtn,0);
            }
            searchPoi(s.toString());
        }
    }
    private class EditShareContentChangedListener implements TextWatcher{
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
        @Override
        public void afterTextChanged(Editable s) {
            try{
                editMyComment.getEditableText().toString();
                // The line count is read in a posted task because the new text has not been laid
                // out yet when afterTextChanged runs.
                editMyComment.post(new Runnable() {
                    @Override
                    public void run() {
                        // The enlarge icon appears only once the comment wraps past three lines.
                        if(editMyComment.getLineCount()>3){
                            bigEditImg.setVisibility(View.VISIBLE);
                        }else{
                            bigEditImg.setVisibility(View.INVISIBLE);
                        }
                    }
                });
            }catch (Exception e){}
        }
    }
    private class HideInputTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if(event.getAction()== MotionEvent.ACTION_DOWN){
                hideSoftInput();
            }
            // Returns false so the touch still reaches the view after the keyboard is hidden.
            return false;
        }
    }
    private class BackToCommunityListener implements WarningDialog.MyWarningDialogBtnListener{//退出
        @Override
        public void onClick() {
            if(mImgProcessBtnListener!=null){
                mImgProcessBtnListener.confirm(null);
            }
        }
    }
    /**
     * Shrinks the selected thumbnail's width and margins from full size to zero, then removes it
     * from the strip.
     */
    private class DeleteImgAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener{
        private int maxValue;
        private ViewGroup.MarginLayoutParams selecedImgVwParams;

        DeleteImgAnimatorUpdateListener(int maxValue) {
            this.maxValue=maxValue;
            selecedImgVwParams=(ViewGroup.MarginLayoutParams)selecedImgVw.getLayoutParams();
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            try{
                int num=(Integer) animation.getAnimatedValue();
                // Multiplying before dividing keeps integer steps from collapsing to zero. With
                // hsvImgMargin=10, smallImgL=200, maxValue=100 and num=50, each margin is 5 and
                // the width is 100.
                selecedImgVwParams.leftMargin=hsvImgMargin-hsvImgMargin*num/maxValue;
                selecedImgVwParams.rightMargin=hsvImgMargin-hsvImgMargin*num/maxValue;
                selecedImgVwParams.width=smallImgL-smallImgL*num/maxValue;
                selecedImgVw.setLayoutParams(selecedImgVwParams);
                if(num==maxValue){
                    // Scrolling of the strip is turned back on only when more than three paths are
                    // still in the list.
                    if(imgPathList.size()>3){
                        hsv.setScroll(true);
                    }
                    hsvLyt.removeView(selecedImgVw);
                }
            }catch (Exception e){}
        }
    }
    private class ImgClickListener implements View.OnClickListener{
        private boolean single=true;//是否是单张图片的查看
        private ImageView imgVw;
        private Bitmap bmp;
        private ImgClickListener(ImageView imgVw, Bitmap bmp,boolean single) {
            this.imgVw=imgVw;
            this.bmp=bmp;
            this.single=single;
        }
        @Override
        public void onClick(View v) {
            // An empty videoLocalPath means the post holds images, so the tap opens the image
            // viewer. Otherwise it plays the local video.
            if(videoLocalPath.isEmpty()){
                try {
                    ArrayList<ChatInfo> chatInfoList= new ArrayList<>();
                    ConcurrentHashMap<String, ImageView> visibleImgVwHashMap= new ConcurrentHashMap<>();
                    int[]outLocation=new int[2];
                    imgVw.getLocationOnScreen(outLocation);
                    String path= String.valueOf(imgVw.getTag());
                    // pos stays 0 in single mode, or if no child's tag matches the tapped path.
                    int pos=0;
                    if(single){
                        chatInfoList.add(new ChatInfo(path,bmp));
                        visibleImgVwHashMap.put(path,imgVw);
                    }else {
                        // Every thumbnail in the strip is passed to the viewer in strip order, so
                        // pos is the tapped image's child index. Bitmaps come from bmpMap by path.
                        int imgCount=hsvLyt.getChildCount();

                        for(int i=0;i<imgCount;i++){
                            ImageView imgViewInHsv=(ImageView) hsvLyt.getChildAt(i);
                            String p= String.valueOf(imgViewInHsv.getTag());
                            Bitmap b=bmpMap.get(p);
                            chatInfoList.add(new ChatInfo(p, b));
                            visibleImgVwHashMap.put(p,imgViewInHsv);
                            if(path.equals(p))pos=i;
                        }
                    }
                    ChatImgBigDialog mChatImgBigDialog=new ChatImgBigDialog(mActivity,chatInfoList,(int)(screenWidth*0.3f),imgVw,path,null);
                    mChatImgBigDialog.setFlag(1);
                    mChatImgBigDialog.setVisibleImgVwHashMap(visibleImgVwHashMap);
                    mChatImgBigDialog.setShowConfirmBtn(false);
                    mChatImgBigDialog.setSimpleImgMode(true);
                    mChatImgBigDialog.setZoomAnimDuration(255);
                    mChatImgBigDialog.setRecycleImageViewWhenDestroyed(false);
                    mChatImgBigDialog.setShowAnimDuration(222);
                    mChatImgBigDialog.showDialog(pos,outLocation[0],outLocation[1],imgVw.getWidth(),imgVw.getHeight(), MyBitmapUtil.drawableToBitamp(imgVw.getDrawable()),true);
                }catch (Exception e){
                    MyToastUtil.showToast(mActivity,e.getMessage(),screenWidth);
                }
            }else {
                VideoPlayDialog mVideoPlayDialog=new VideoPlayDialog(mActivity);
                mVideoPlayDialog.setLooping(false);
                mVideoPlayDialog.setShowDownloadBtn(false);
                // The video is sized from the thumbnail bitmap, so bmp must be set on this branch.
                mVideoPlayDialog.showDialogLocalPath(videoLocalPath,bmp.getWidth(),bmp.getHeight());
            }

        }
    }
    /**
     * Swaps one thumbnail for another in place. The new view grows from zero while the old one
     * shrinks, and the old one is removed at the end.
     */
    private class MyChangerImgPosAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener{
        private ImageView newImgVw,oldImgVw;
        private int maxValue;
        private ViewGroup.MarginLayoutParams newImgVwParams;
        private ViewGroup.MarginLayoutParams oldImgVwParams;

        MyChangerImgPosAnimatorUpdateListener(ImageView newImgVw, ImageView oldImgVw, int maxValue) {
            this.newImgVw=newImgVw;
            this.oldImgVw=oldImgVw;
            this.maxValue=maxValue;
            newImgVwParams=(ViewGroup.MarginLayoutParams)newImgVw.getLayoutParams();
            oldImgVwParams=(ViewGroup.MarginLayoutParams)oldImgVw.getLayoutParams();
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            try{
                int num=(Integer) animation.getAnimatedValue();
                newImgVwParams.leftMargin=hsvImgMargin*num/maxValue;
                newImgVwParams.rightMargin=hsvImgMargin*num/maxValue;
                newImgVwParams.width=smallImgL*num/maxValue;
                newImgVw.setLayoutParams(newImgVwParams);

                // The old width is computed as smallImgL minus the new width's term, so the two
                // widths always add up to exactly smallImgL. This keeps the strip's total length
                // steady during the swap. The same holds for the margins.
                oldImgVwParams.width=smallImgL-smallImgL*num/maxValue;
                oldImgVwParams.leftMargin=hsvImgMargin-hsvImgMargin*num/maxValue;
                oldImgVwParams.rightMargin=hsvImgMargin-hsvImgMargin*num/maxValue;
                oldImgVw.setLayoutParams(oldImgVwParams);

                if(num==maxValue){
                    hsvLyt.removeView(oldImgVw);
                }
            }catch (Exception e){}
        }
    }
    /**
     * Flies the floating copy of a tapped image from its start position onto selecedImgVw, fading
     * it from 0.8 to 1.0 alpha.
     */
    private class MovingImgAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener{
        private int leftEnd,topEnd;
        private int leftStart,topStart;//点击的那个图片的位置
        private int maxValue;

        MovingImgAnimatorUpdateListener(int leftStart, int topStart, int maxValue) {
            this.leftStart=leftStart;
            this.topStart=topStart;
            this.maxValue=maxValue;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            int num=(Integer) animation.getAnimatedValue();

            // The target position is read again on every frame because the selected view can move
            // while the strip lays out.
            int[]outLocationEnd=new int[2];
            selecedImgVw.getLocationOnScreen(outLocationEnd);
            leftEnd=outLocationEnd[0];
            topEnd=outLocationEnd[1];

            // Linear interpolation from start to end. With leftStart=100, leftEnd=300,
            // maxValue=100 and num=25, leftMargin is 150.
            movingImgVwParams.leftMargin=leftStart+(leftEnd-leftStart)*num/maxValue;
            movingImgVwParams.topMargin=topStart+(topEnd-topStart)*num/maxValue;
            movingImgVw.setLayoutParams(movingImgVwParams);
            movingImgVw.setAlpha(0.2f*num/maxValue+0.8f);

            // On the last frame, scrolling is turned back on and the floating copy is hidden. Its
            // alpha is reset to 0.8 so the next flight starts the same way.
            if(num==maxValue){
                hsv.setScroll(true);
                movingImgVw.setVisibility(View.GONE);
                movingImgVw.setAlpha(0.8f);
                if(selecedImgVw!=null)selecedImgVw.setAlpha(1.0f);
            }
        }
    }
}
