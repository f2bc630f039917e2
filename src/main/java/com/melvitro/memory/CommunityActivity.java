package com.melvitro.memory;

import com.my.control.BaseActivity;

/**
 * The launcher and main screen. Each part keeps the members that its own files call inside its section below.
 */
public class CommunityActivity extends BaseActivity {

	// ---- part start ----
	// ---- end part start ----

	// ---- part utilities ----
	// ---- end part utilities ----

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
