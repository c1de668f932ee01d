/*
 * Shows the activity_test layout without a title bar; goBack takes the clicked View, as a layout
 * click handler does, and finishes the screen.
 */
package com.liu.tongtonger.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.liu.tongtonger.R;

public class TestActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or Android rejects the feature request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_test);
	}

	public void goBack(View view) {
		finish();
	}

}
