package com.my.control;

import android.app.Activity;

/**
 * The base of the app's activities.
 */
public class BaseActivity extends Activity {
}
