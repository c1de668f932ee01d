/*
 * A dialog without a title, built from dialog_loading, whose message line can be changed with
 * setTextStr at any time after construction.
 */
package com.liu.tongtonger.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.liu.tongtonger.R;

/**
 * 加载中对话框：进度圈加一行文字
 */
public class LoadingDialog extends Dialog {

	private TextView txt_loading;

	public LoadingDialog(Context context) {
		super(context);
		// Must come before setContentView, or the feature request is rejected.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_loading);
		// Looked up once here, so setTextStr only sets text.
		txt_loading = (TextView) findViewById(R.id.txt_loading);
	}

	public void setTextStr(String text) {
		txt_loading.setText(text);
	}
}
