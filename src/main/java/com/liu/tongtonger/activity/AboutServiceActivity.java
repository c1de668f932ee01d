/*
 * Shows the service screen from activity_aboutservice with no title bar; its top label reuses the
 * about string, and goBack closes it.
 */
package com.liu.tongtonger.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.liu.tongtonger.R;

public class AboutServiceActivity extends Activity{
	
	private TextView topTv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before setContentView, because Android rejects window feature requests
		// once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_aboutservice);

		topTv = (TextView) findViewById(R.id.topTv);
		topTv.setText(R.string.about);
	}

	public void goBack(View view) {
		finish();
	}

}
