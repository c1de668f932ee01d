/*
 * Shows one order received as a JSON string in the "param" extra and submits an amount the user
 * types for it. initData parses the extra into json and the order fields, and send builds a JSON
 * argument from orderid, ordercode and the amount, then runs DoGetOrderTask, which calls
 * ServerAgent.getOrders off the main thread. The task keeps the reply in resp and posts its
 * respcode to mHandler, which toasts respmsg and closes the screen on 100000. The right-hand text
 * view passes the same JSON on to ScanPackageActivity.
 */
package com.liu.tongtonger.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.liu.tongtonger.R;
import com.liu.tongtonger.agent.Response;
import com.liu.tongtonger.agent.ServerAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class GetPackageActivity extends Activity{

	private EditText edt_money;
	private Response resp;
	private Button btn_validate;
	private TextView txt_code;
	private TextView txt_time;
	private TextView txt_send;
	private TextView txt_accept;
	private String ordercode;
	private String ordertime;
	private String money;
	/**
	 * Parsed "param" extra, kept so the scan view can forward it unchanged; it stays null if
	 * parsing throws JSONException.
	 */
	private JSONObject json;
	private String orderid;
	private TextView rightTv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_getorders);
		initView();
		// initView must run first, because initData writes into the text views it looks up.
		initData();
		
	}

	private void initData() {
		Intent intent = getIntent();
		try {
			String param = intent.getStringExtra("param");
			json = new JSONObject(param);
			// Each getString throws if its key is missing, so every field read after a missing key
			// keeps its earlier value, which is null on first run.
			ordercode = json.getString("ordercode");
			ordertime = json.getString("ordertime");
			orderid = json.getString("orderid");
			txt_send.setText(json.getString("sendaddress"));
			txt_accept.setText(json.getString("acceptaddress"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		txt_code.setText(ordercode);
		txt_time.setText(ordertime);
		rightTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(GetPackageActivity.this,ScanPackageActivity.class);
				intent.putExtra("param", json.toString());
				startActivity(intent);
			}
		});
	}

	private void initView() {
		txt_code = (TextView) this.findViewById(R.id.txt_code);
		txt_time = (TextView) this.findViewById(R.id.txt_time);
		txt_send = (TextView) this.findViewById(R.id.txt_send);
		txt_accept = (TextView) this.findViewById(R.id.txt_accept);
		rightTv = (TextView) this.findViewById(R.id.rightTv);
		btn_validate = (Button) this.findViewById(R.id.btn_validate);
		edt_money = (EditText) this.findViewById(R.id.edt_phone);
		
		btn_validate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
	}

	private void send() {
		money = edt_money.getText().toString();
		// the amount is typed by the user, so it is quoted and escaped as a JSON string
		String args = "{\"orderid\":\""+orderid+"\",\"ordercode\":\""+ordercode+"\",\"money\":"+JSONObject.quote(money)+"}";
		
		// orderid and ordercode go in unescaped while money is quoted, so orderid 7, ordercode A1
		// and amount 5 give {"orderid":"7","ordercode":"A1","money":"5"}.
		new DoGetOrderTask(args).execute();
	}
	
	public class DoGetOrderTask extends AsyncTask<Integer,Integer,Response>{
		private String params;
		
		public DoGetOrderTask(String para){
			this.params = para;
		}
		
		@Override
		protected Response doInBackground(Integer... obj) {
			// Runs on a worker thread and writes the shared resp field that mHandler later reads
			// on the main thread.
			resp = ServerAgent.getOrders(GetPackageActivity.this,params);
			return resp;
		}
		
		@Override
		protected void onPostExecute(Response result) {
			// Uses resp, the object doInBackground returned, and turns its decimal respcode into
			// the message code, so "100001" arrives as what 100001; parseInt throws if respcode is
			// not a number.
			mHandler.sendEmptyMessage(Integer.parseInt(resp.respcode));
			super.onPostExecute(result);
		}
	}
	
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			try {
				switch(msg.what){
				// Only 100000 closes the screen after the toast; 100001 and 100002 just show
				// respmsg, and any other code is ignored.
				case 100000:
					Toast.makeText(GetPackageActivity.this, resp.respmsg, Toast.LENGTH_SHORT).show();
					finish();
					break;
				case 100001:
					Toast.makeText(GetPackageActivity.this, resp.respmsg, Toast.LENGTH_SHORT).show();
					break;
				case 100002:
					Toast.makeText(GetPackageActivity.this, resp.respmsg, Toast.LENGTH_SHORT).show();
					break;
					
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};
	public void goBack(View view){
		finish();
	}
}
