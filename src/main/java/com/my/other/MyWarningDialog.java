/*
 * Builds and shows a bottom-anchored, full-width warning dialog whose text sizes, paddings and
 * button sizes are all fractions of the screen width. Callers configure an instance first, with
 * the optional positive and negative button labels and a listener, and then call showDialog.
 * showDialog inflates the layout, hides whichever buttons were not enabled and opens the window.
 * It attaches a click handler that dismisses the dialog before calling back. The button flags and
 * the listener are instance state, read when the dialog is built and when a button is clicked.
 */
package com.my.other;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvitro.memory.R;

public class MyWarningDialog {
    private Context mContext;
    /**
     * Read once in the constructor from the resources' display metrics. Every size in showDialog
     * scales from it, so a width change after construction is not picked up.
     */
    private int screenWidth;
    /**
     * Extra bottom margin for the button row, applied only on API 21+ where the window is made to
     * draw under a translucent navigation bar.
     */
    private int navigationBarH;
    public interface WarningListener{
        void positiveClick();
        void negativeClick();
    }
    /**
     * Set only by the show methods and never cleared, so once enabled a button stays enabled for
     * every later showDialog call on the same instance.
     */
    private boolean isShowPositiveBtn=false;// 默认不显示
    private boolean isShowNegativeBtn=false;// 默认不显示
    private String positiveStr="";
    private String negativeStr="";
    /**
     * Read when a button is clicked, not when the dialog is built, so setting it after showDialog
     * still works. Left null, the buttons only dismiss.
     */
    public WarningListener mWarningListener=null;

    public MyWarningDialog(Context mContext,int navigationBarH){
        this.mContext=mContext;
        DisplayMetrics displayMetrics=new DisplayMetrics();
        this.screenWidth=mContext.getResources().getDisplayMetrics().widthPixels;
        this.navigationBarH=navigationBarH;
    }
    public void showPositiveBtn(String str){
        isShowPositiveBtn=true;
        positiveStr=str;
    }
    public void ShowNegativeBtn(String str){
        isShowNegativeBtn=true;
        negativeStr=str;
    }
    public void setWarningListener(WarningListener wl){
        this.mWarningListener=wl;
    }
    /**
     * Each call inflates a new view and creates a new Dialog, so repeated calls stack separate
     * dialogs. For a 1080 px wide screen, the side text padding is 86 px, the title's top padding
     * is 129 px and the title text is about 38.9 px.
     */
    public void showDialog(String title,String content){
        View mView= LayoutInflater.from(mContext).inflate(R.layout.dialog_waring,null,false);
        mView.setBackgroundResource(R.drawable.dialog_bg12);
        int txtPW=(int)(screenWidth*0.08f);

        //标题文本设置
        final int titleTxtPT=(int)(screenWidth*0.12f);
        TextView titleTxt=(TextView)mView.findViewById(R.id.dialog_warning_title_txt);
        titleTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,screenWidth*0.036f);
        titleTxt.setPadding(txtPW,titleTxtPT,txtPW,0);
        titleTxt.setText(title);
        titleTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        //内容文本内容
        final int contentTxtPT=(int)(screenWidth*0.04f);
        final int contentTxtPB=(int)(screenWidth*0.04f);
        TextView contentTxt=(TextView)mView.findViewById(R.id.dialog_warning_content_txt);
        contentTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,screenWidth*0.0335f);
        contentTxt.setLineSpacing(screenWidth*0.006f,1.0f);
        contentTxt.setText(content);
        contentTxt.setPadding(txtPW,contentTxtPT,txtPW,contentTxtPB);
        //按钮
        final float btnTxtSize=screenWidth*0.034f;
        final int btnH=(int)(screenWidth*0.125f);
        final int btnW=(int)(screenWidth*0.120f);
        final int btnsLytMR=(int)(screenWidth*0.066f);
        final int btnsLytMB=(int)(screenWidth*0.088f);
        LinearLayout btnsLyt=(LinearLayout)mView.findViewById(R.id.dialog_warning_btns_lyt);
        // The cast requires the button row's parent in the layout to give it margin-capable
        // params. The same params object is changed again after the window flags are set.
        ViewGroup.MarginLayoutParams btnsLytParams=(ViewGroup.MarginLayoutParams)btnsLyt.getLayoutParams();
        btnsLytParams.setMargins(0,0,btnsLytMR,btnsLytMB);
        btnsLyt.setLayoutParams(btnsLytParams);

        Button positiveBtn=(Button)btnsLyt.findViewById(R.id.dialog_warning_positive_btn);
        Button negativeBtn=(Button)btnsLyt.findViewById(R.id.dialog_warning_negative_btn);
        positiveBtn.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        negativeBtn.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        final int btnMW=(int)(screenWidth*0.01f);
        // With neither button enabled, the whole row is removed so its margins leave no empty band
        // at the bottom.
        if(!isShowPositiveBtn&&!isShowNegativeBtn)
        {
            btnsLyt.setVisibility(View.GONE);
        }
        else {
            if(!isShowPositiveBtn)
            {
                positiveBtn.setVisibility(View.GONE);
            }
            else{
                positiveBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,btnTxtSize);
                positiveBtn.setText(positiveStr);
                // Fixed pixel size. At width 1080 this gives 129 by 135 px with 10 px on each
                // side; the negative button below gets the same values.
                ViewGroup.MarginLayoutParams positiveBtnParams=(ViewGroup.MarginLayoutParams)positiveBtn.getLayoutParams();
                positiveBtnParams.width=btnW;
                positiveBtnParams.height=btnH;
                positiveBtnParams.setMargins(btnMW,0,btnMW,0);
                positiveBtn.setLayoutParams(positiveBtnParams);
            }
            if (!isShowNegativeBtn)
            {
                negativeBtn.setVisibility(View.GONE);
            }
            else {
                negativeBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,btnTxtSize);
                negativeBtn.setText(negativeStr);
                ViewGroup.MarginLayoutParams negativeBtnParams=(ViewGroup.MarginLayoutParams)negativeBtn.getLayoutParams();
                negativeBtnParams.width=btnW;
                negativeBtnParams.height=btnH;
                negativeBtnParams.setMargins(btnMW,0,btnMW,0);
                negativeBtn.setLayoutParams(negativeBtnParams);
            }
        }

        final Dialog mDialog=new Dialog(mContext,R.style.bottom_dialog);
        mDialog.setContentView(mView);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setCancelable(true);
        mDialog.show();

        // The window attributes are changed after show(), so the dialog opens full width and
        // pinned to the bottom instead of using the theme's default size.
        Window w = mDialog.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.width = screenWidth;
        lp.gravity = Gravity.BOTTOM;
        w.setAttributes(lp);
        w.setWindowAnimations(R.style.dialogWindowAnim3);
        // Only on API 21+ is the layout extended behind a translucent navigation bar. The button
        // row is then lifted by navigationBarH on top of its normal margin, for example 95 + 126 =
        // 221 px at width 1080. If any call throws, the row keeps its 95 px margin.
        if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.LOLLIPOP) {
            try {
                w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                btnsLytParams.bottomMargin=navigationBarH+btnsLytMB;
                btnsLyt.setLayoutParams(btnsLytParams);
            }
            catch (Exception ignored)
            {

            }
        }
        // Listeners go on both buttons even when one is GONE; a gone view receives no clicks, so
        // only visible buttons fire.
        positiveBtn.setOnClickListener(new MyOnClickListener(mDialog));
        negativeBtn.setOnClickListener(new MyOnClickListener(mDialog));
    }
    /**
     * Dispatches on the clicked view's id. The dialog is already dismissed when the callback runs.
     * Cancelling by touching outside or by the back key calls neither callback.
     */
    private class MyOnClickListener implements View.OnClickListener {
        private Dialog mDialog;
        MyOnClickListener(Dialog mDialog){
            this.mDialog=mDialog;
        }
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.dialog_warning_positive_btn:
                    mDialog.dismiss();
                    if(mWarningListener!=null)
                    {
                        mWarningListener.positiveClick();
                    }
                    break;
                case R.id.dialog_warning_negative_btn:
                    mDialog.dismiss();
                    if(mWarningListener!=null)
                    {
                        mWarningListener.negativeClick();
                    }
                    break;
                default:
                    break;
            }
        }
    }

}
