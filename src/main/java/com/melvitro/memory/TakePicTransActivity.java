/*
 * Works like the online-users shortcut but sends action 10: it opens CommunityActivity with that
 * action in an "actionBundle", flagged as coming from a shortcut, and finishes at once without
 * animation. Any failure is swallowed.
 */
package com.melvitro.memory;

import android.content.Intent;
import android.os.Bundle;

import com.my.control.BaseActivity;
import com.my.other.MyParamsUtil;

public class TakePicTransActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Intent intent = new Intent(TakePicTransActivity.this, CommunityActivity.class);
            // The flags bring the existing CommunityActivity forward in a cleared task instead of
            // opening another copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            intent.putExtra("fromWhere", MyParamsUtil.INTENT_FROM_SHORTCUT);

            Bundle bundle = new Bundle();
            bundle.putInt("action", 10);
            intent.putExtra("actionBundle", bundle);

            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.no_anim, R.anim.no_anim);
        } catch (Exception ee) {

        }
    }
}
