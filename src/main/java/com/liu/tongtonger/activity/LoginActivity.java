/*
 * Logs a user in by phone number after an SMS code check through SMSSDK. getVerifyCode asks SMSSDK
 * to send a code, and the login button submits the typed code; SMSSDK reports both steps to the
 * registered EventHandler, which forwards them to smsHandler on the main thread. When the code is
 * accepted, DoLoginTask calls ServerAgent.login with the stored phone, and mHandler saves the
 * returned data and opens MainActivity when respcode is 100000. The handler is registered in
 * onCreate and removed in onDestroy.
 */
package com.liu.tongtonger.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.liu.tongtonger.R;
import com.liu.tongtonger.agent.Response;
import com.liu.tongtonger.agent.ServerAgent;
import com.liu.tongtonger.util.PreferenceUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements OnClickListener {
	private EditText edt_phone;
	private EditText edt_validate;
	private Button btn_validate;
	private Button btn_login;
	/**
	 * Set by both getVerifyCode and onClick; DoLoginTask reads whatever value it holds when the
	 * code check succeeds.
	 */
	private String phone;
	private Response resp;
	private Activity context;
	DoLoginTask doLoginTask;
	private EventHandler eh;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);
		context = this;
		initView();
		initSMS();
	}

	private void initView() {
		edt_phone = (EditText) findViewById(R.id.edt_phone);
		edt_validate = (EditText) findViewById(R.id.edt_validate);
		btn_validate = (Button) findViewById(R.id.btn_validate);
		btn_login = (Button) findViewById(R.id.btn_login);
		btn_login.setOnClickListener(this);
	}
	
	/**
	 * Saves only the first object of a JSON array response; an empty array or invalid JSON throws
	 * JSONException and is only logged.
	 */
	private void processData(String response){
		try {
			JSONArray jArray = new JSONArray(response);
			JSONObject jsonObject = jArray.getJSONObject(0);
			PreferenceUtils.saveLoginData(this, jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void initSMS() {
		eh= new EventHandler(){
	
			@Override
			public void afterEvent(int event, int result, Object data) {
				 
				// Event, result and data are packed into arg1, arg2 and obj so that smsHandler
				// handles them on the main thread, where toasts and AsyncTask.execute can run.
				Message msg = new Message();
				msg.arg1 = event;
				msg.arg2 = result;
				msg.obj = data;
				smsHandler.sendMessage(msg);
			}
		};
		SMSSDK.registerEventHandler(eh); //注册短信回调
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering here stops SMSSDK from calling back into this activity after it is
		// destroyed.
		SMSSDK.unregisterEventHandler(eh);
	}
	
	Handler smsHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int event = msg.arg1;
			int result = msg.arg2;
			 Object data = msg.obj;
			 Log.e("event", "event="+event);
			 // result -1 is the branch taken as success; any other result is handled as a failure,
			 // with data cast to Throwable and a code error toast shown.
			 if (result == -1) {
			 	if (event == 3) {//提交验证码成功
					Toast.makeText(getApplicationContext(), "提交验证码成功", Toast.LENGTH_SHORT).show();
					
					// The server login starts only after the code is accepted, so a rejected code
					// never reaches ServerAgent.login.
					new DoLoginTask().execute();
					
			 	}else if (event == 2){//验证码已发送
					Toast.makeText(getApplicationContext(), "验证码已经发送", Toast.LENGTH_SHORT).show();
				 	
			 	}else if (event == 1){//返回支持发送验证码的国家列表
			 		Toast.makeText(getApplicationContext(), "获取国家列表成功", Toast.LENGTH_SHORT).show();
				 }
			}else{
				 Throwable throwable = (Throwable) data;
				 throwable.printStackTrace();
				 Toast.makeText(getApplicationContext(), "验证码错误", Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	public class DoLoginTask extends AsyncTask<Integer,Integer,Response>{
		@Override
		protected Response doInBackground(Integer... params) {
			resp = ServerAgent.login(context,phone);
			return resp;
		}
		
		@Override
		protected void onPostExecute(Response result) {
			mHandler.sendEmptyMessage(Integer.parseInt(resp.respcode));
			super.onPostExecute(result);
		}
	}
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			try {
				switch(msg.what){
				case 100000:
					Toast.makeText(LoginActivity.this, resp.respmsg, Toast.LENGTH_SHORT).show();
					// resp.data is stored before MainActivity opens, and this activity then
					// finishes so Back does not return to it.
					PreferenceUtils.saveLoginData(LoginActivity.this, resp.data);
					Intent intent = new Intent(LoginActivity.this, MainActivity.class);
					context.startActivity(intent);
					context.finish();
					break;
				case 100001:
					Toast.makeText(LoginActivity.this, resp.respmsg, Toast.LENGTH_SHORT).show();
					break;
				case 100002:
					Toast.makeText(LoginActivity.this, resp.respmsg, Toast.LENGTH_SHORT).show();
					break;
					
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_login:
			phone = edt_phone.getText().toString();
			String code = edt_validate.getText().toString();
			// The code is submitted only when both fields are non-empty; the phone is checked
			// first, and each empty field gets its own prompt.
			if(phone != null && !phone.equals("")){
				if(code != null && !code.equals("")){
					// The country code is always "86"; the outcome arrives later in smsHandler as
					// event 3 on success.
					SMSSDK.submitVerificationCode("86", phone, code);  //提交验证码  
				}else{
					Toast.makeText(this, "请输入验证码", Toast.LENGTH_LONG).show();
				}
			}else{
				Toast.makeText(this, "请输入手机号码", Toast.LENGTH_LONG).show();
			}
			break;
		}
	}
	
	/**
	 * Requests that a code be sent to the typed number; success arrives later in smsHandler as
	 * event 2.
	 */
	public void getVerifyCode(View view){
		phone = edt_phone.getText().toString();
		if(phone != null && !"".equals(phone)){
			SMSSDK.getVerificationCode("86", phone);
		}else{
			Toast.makeText(this, "请输入手机号码", Toast.LENGTH_LONG).show();
		}
	}
}
