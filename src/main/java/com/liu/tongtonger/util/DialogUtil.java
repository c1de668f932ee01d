/*
 * Builds alert dialogs that share one title and are shown at once: a plain message with a single
 * confirm button, a no-network prompt whose confirm opens the system wireless settings, and a
 * confirmation that runs an OnclickRightListener.
 */
package com.liu.tongtonger.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.liu.tongtonger.inter.OnclickRightListener;

/**
 * 提示对话框工具类
 */
public class DialogUtil {

	/**
	 * 显示服务器返回的消息，只有一个确定按钮
	 */
	public static void showDialogAfterSend(Context context, String msg) {
		// A null button listener means the click only dismisses the dialog.
		new AlertDialog.Builder(context).setTitle("提示").setMessage(msg)
				.setPositiveButton("确定", null).show();
	}

	/**
	 * 无网络提示，点击确定打开系统的网络设置
	 */
	public static void showLoginNetWorkDialog(final Activity activity, String msg) {
		new AlertDialog.Builder(activity).setTitle("提示").setMessage(msg)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Started from the given activity, which is why this method takes an
						// Activity rather than any Context.
						activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
					}
				}).setNegativeButton("取消", null).show();
	}

	/**
	 * 确认对话框，只有点击确定才回调listener
	 */
	public static void showDialogWithCallBack(Context context, String msg,
			final OnclickRightListener listener) {
		new AlertDialog.Builder(context).setTitle("提示").setMessage(msg)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The listener is called without a check, so callers must pass a non-null
						// one.
						listener.onClick();
					}
				}).setNegativeButton("取消", null).show();
	}
}
