/*
 * Forwards straight to CommunityActivity as a shortcut launch carrying action 13 in a nested
 * actionBundle, then closes itself without a transition animation.
 */
package com.melvitro.memory;

import android.content.Intent;
import android.os.Bundle;

import com.my.control.BaseActivity;
import com.my.other.MyParamsUtil;

public class AiAssistantActivity extends BaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
		    Intent it = new Intent(this, CommunityActivity.class);
		    // CLEAR_TOP with SINGLE_TOP hands the intent to a CommunityActivity already in the
		    // task, closing screens above it, instead of stacking another.
		    it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP|
		    		Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		    it.putExtra("fromWhere", MyParamsUtil.INTENT_FROM_SHORTCUT);
		    Bundle bundle = new Bundle();
		    bundle.putInt("action", 13);
		    it.putExtra("actionBundle", bundle);
		    startActivity(it);
		    finish();
		    overridePendingTransition(R.anim.no_anim, R.anim.no_anim);
		}catch(Exception e) {}
	}
}
