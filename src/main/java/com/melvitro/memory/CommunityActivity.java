package com.melvitro.memory;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.my.control.BaseActivity;

/**
 * The launcher and main screen. Each part keeps the members that its own files call inside its section below,
 * and its steps of the shared lifecycle methods at its own line in them.
 */
public class CommunityActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onCreate: part start
		// onCreate: part feed
		// onCreate: part people
		// onCreate: part chat
		// onCreate: part events
		// onCreate: part tools
		// onCreate: part board
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// onNewIntent: part start
		// onNewIntent: part feed
		// onNewIntent: part people
		// onNewIntent: part chat
		// onNewIntent: part events
		// onNewIntent: part tools
		// onNewIntent: part board
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume: part start
		// onResume: part feed
		// onResume: part people
		// onResume: part chat
		// onResume: part events
		// onResume: part tools
		// onResume: part board
	}

	@Override
	protected void onPause() {
		super.onPause();
		// onPause: part start
		// onPause: part feed
		// onPause: part people
		// onPause: part chat
		// onPause: part events
		// onPause: part tools
		// onPause: part board
	}

	@Override
	protected void onDestroy() {
		// onDestroy: part start
		// onDestroy: part feed
		// onDestroy: part people
		// onDestroy: part chat
		// onDestroy: part events
		// onDestroy: part tools
		// onDestroy: part board
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// onActivityResult: part start
		// onActivityResult: part feed
		// onActivityResult: part people
		// onActivityResult: part chat
		// onActivityResult: part events
		// onActivityResult: part tools
		// onActivityResult: part board
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// onRequestPermissionsResult: part start
		// onRequestPermissionsResult: part feed
		// onRequestPermissionsResult: part people
		// onRequestPermissionsResult: part chat
		// onRequestPermissionsResult: part events
		// onRequestPermissionsResult: part tools
		// onRequestPermissionsResult: part board
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// onKeyDown: part start
		// onKeyDown: part feed
		// onKeyDown: part people
		// onKeyDown: part chat
		// onKeyDown: part events
		// onKeyDown: part tools
		// onKeyDown: part board
		return super.onKeyDown(keyCode, event);
	}

	// ---- part start ----
	// ---- end part start ----


	// ---- part feed ----
	// ---- end part feed ----

	// ---- part people ----
	// ---- end part people ----

	// ---- part chat ----
	// ---- end part chat ----

	// ---- part events ----
	// ---- end part events ----

	// ---- part tools ----
	// ---- end part tools ----

	// ---- part board ----
	// ---- end part board ----
}
