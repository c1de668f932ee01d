/*
 * Splash screen that waits about one second on a background thread, then picks the next screen on
 * the main thread. onCreate records the network status and first-run flag and starts the timer
 * thread, which posts INIT_SUCCESS to handler; handler then calls validateLocalData, which
 * re-checks the network and routes by the stored login data. JPush is notified on each resume and
 * pause.
 */
package com.liu.tongtonger.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.liu.tongtonger.R;
import com.liu.tongtonger.util.DialogUtil;
import com.liu.tongtonger.util.NetUtil;
import com.liu.tongtonger.util.PreferenceUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 启动页：短暂停留后检查网络和本地登录数据，再跳转到相应页面
 */
@SuppressLint("NewApi")
public class LogoActivity extends Activity {
	protected static final String TAG = "LogoActivity";

	private static final int INIT_SUCCESS = 1;

	boolean isFirst = true;

	/**
	 * Public and static, so it holds the status read most recently by any instance.
	 */
	public static String NETWORK_STATUS = "";

	public long time;

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			try {
				if (msg.what == INIT_SUCCESS) {
					validateLocalData();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		try {

			setContentView(R.layout.activity_logo);
			NETWORK_STATUS = NetUtil.checkNetStatus(this);

			isFirst = PreferenceUtils.getFirst(this);

			startThread();

		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "启动异常，请稍候再试\n" + e.toString(), Toast.LENGTH_LONG).show();
		}
	}

	public void startThread() {
		new Thread(new Runnable() {
			public void run() {
				try {
					// The wait runs on its own thread so the splash layout stays responsive; an
					// interrupt only shortens the wait, and the message is still posted.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessage(INIT_SUCCESS);
			}
		}).start();
	}

	/**
	 * 无网络时提示去设置网络；没有登录数据时进入登录页，
	 * 登录数据可解析为JSON时进入主页，否则进入用户信息页
	 */
	private boolean validateLocalData() {
		try{
			NETWORK_STATUS = NetUtil.checkNetStatus(this);
			// The network is read again here instead of reusing the onCreate value, since it may
			// change during the delay.
			if(!NETWORK_STATUS.equals(NetUtil.NETWORK_STATUS_CLOSE)){
				if(PreferenceUtils.getLoginData(this).equals("")){
					Intent intent = new Intent(this, LoginActivity.class);
					startActivity(intent);
					finish();
				}else{
					if(!PreferenceUtils.getLoginData(this).equals("")){
						String param = PreferenceUtils.getLoginData(this);
						try {
							// The parsed object is discarded; parsing only tests that the data is
							// a JSON object, so "{}" opens MainActivity while an array or plain
							// text opens UserInfoActivity.
							new JSONObject(param);
							Intent intent = new Intent(this, MainActivity.class);
							startActivity(intent);
						} catch (JSONException e) {
							e.printStackTrace();
							Intent intent = new Intent(this, UserInfoActivity.class);
							startActivity(intent);
						}
						// Finishing after either branch keeps the splash off the back stack.
						finish();
					}
				}
			}else{
				// Without network nothing navigates, and this activity stays open under the
				// dialog.
				DialogUtil.showLoginNetWorkDialog(this,"当前无网络，点击确定去设置网络");
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return false;
	}

	public void onResume() {
		JPushInterface.onResume(this);
		super.onResume();
	}

	public void onPause() {
		JPushInterface.onPause(this);
		super.onPause();
	}

}
