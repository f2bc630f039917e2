/*
 * Shows a short custom toast whose text size and padding scale with the given screen width. It
 * switches to a multi-line background when the text contains a newline. Both overloads build the
 * same view; the second takes an explicit text size in pixels and adds no extra line spacing.
 */
package com.my.other;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.melvitro.memory.R;

public class MyToastUtil {

    /**
     * A null s throws NullPointerException at the contains check, before anything is shown.
     */
    public static void showToast(Context mContext, String s, int screenRealWidth) {
        Toast mToast = new Toast(mContext);
        View mView = LayoutInflater.from(mContext).inflate(R.layout.toast_view, null, true);
        if (s.contains("\n")) {//多行
            mView.setBackgroundResource(R.drawable.toast_background_multi_lines);
        }
        TextView mTxtVw = mView.findViewById(R.id.txt_toast);
        mTxtVw.setText(s);
        // Example at 1080 px width: text 35.64 px, extra line spacing 10.8 px, padding 32 px
        // vertical and 54 px horizontal.
        float size = 0.033f * screenRealWidth;
        mTxtVw.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        mTxtVw.setLineSpacing(0.01f * screenRealWidth, 1);
        int paddingH = (int)(0.03f*screenRealWidth);
        int paddingW = (int)(0.05f*screenRealWidth);
        mTxtVw.setPadding(paddingW,paddingH,paddingW,paddingH);
        mToast.setView(mView);
        mToast.setDuration(Toast.LENGTH_SHORT);
        mToast.show();
    }

    public static void showToast(Context mContext, String s, int screenRealWidth, float txtSize) {
        Toast mTosat = new Toast(mContext);
        View mView = LayoutInflater.from(mContext).inflate(R.layout.toast_view, null, true);
        if (s.contains("\n")) {//多行
            mView.setBackgroundResource(R.drawable.toast_background_multi_lines);
        }
        TextView mTxtVw = mView.findViewById(R.id.txt_toast);
        mTxtVw.setText(s);
        mTxtVw.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
        int paddingH = (int)(0.03f*screenRealWidth);
        int paddingW = (int)(0.05f*screenRealWidth);
        mTxtVw.setPadding(paddingW,paddingH,paddingW,paddingH);
        mTosat.setView(mView);
        mTosat.setDuration(Toast.LENGTH_SHORT);
        mTosat.show();
    }

}
