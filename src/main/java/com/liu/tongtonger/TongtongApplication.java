/*
 * Initializes the Baidu map SDK and the SMS SDK once, when the application process starts and
 * before any activity is created.
 */
package com.liu.tongtonger;

import android.app.Application;

import cn.smssdk.SMSSDK;

import com.baidu.mapapi.SDKInitializer;

public class TongtongApplication extends Application {
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		//在使用 SDK 各组间之前初始化 Android—SDK
		SDKInitializer.initialize(this);
		SMSSDK.initSDK(this, "YOUR_SMSSDK_APP_KEY", "YOUR_SMSSDK_APP_SECRET");
	}

}
