/*
 * Lets the user drill down from province to city to district, then hands the chosen city and
 * district back to the caller. GetAddressTask fetches each level off the UI thread through
 * ServerAgent.getAddress, keyed by getType and the parent id. onPostExecute turns the response
 * code into a message for mHandler, and on success processData binds the new array to the list.
 * The click listener, the task and the handler all share resp, jsonArray and getType.
 */
package com.liu.tongtonger.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.liu.tongtonger.R;
import com.liu.tongtonger.adapter.AddressAdapter;
import com.liu.tongtonger.agent.Response;
import com.liu.tongtonger.agent.ServerAgent;
import com.liu.tongtonger.util.NetUtil;
import com.liu.tongtonger.view.MyListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressActivity extends Activity {

	/**
	 * Passed to setResult as the result code, on both the pick path and the back-key path.
	 */
	public static final int code_address=1000;
	
	private MyListView listView;
	private TextView txt_address;
	
	private Activity context;
	private Response resp;
	private AddressAdapter adapter;
	private GetAddressTask getAddressTask;
	private JSONArray jsonArray;
	/**
	 * A click advances this before its fetch starts, so the task asks for the next level; 2 means
	 * districts are listed and the next click ends the screen.
	 */
	private int getType=0;//0是查省,1是查市

	private String selectid="";
	private String selectPro="";
	private String selectCity="";
	private String selectDist="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_address);
		context=this;
		initView();
		initData();
	}

	private void initView() {
		listView=(MyListView) findViewById(R.id.list_expressaddress);
		txt_address=(TextView) findViewById(R.id.txt_adderss);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int pos, long id) {
				try {
					// The click position is one higher than the array index, so position 1 reads
					// element 0.
					JSONObject json=jsonArray.getJSONObject(pos-1);
					selectid=json.getString("commonid");
					if(getType==0){
						selectPro=json.getString("commonstr");
						getType=1;
						// The parent id is built into the JSON by hand: id 11 gives {"id":"11"}.
						String param="{\"id\":\""+selectid+"\"}";
						new GetAddressTask(param).execute();
					}else if(getType==1){
						selectCity=json.getString("commonstr");
						getType=2;
						String param="{\"id\":\""+selectid+"\"}";
						new GetAddressTask(param).execute();
					}else if(getType==2){
						selectDist=json.getString("commonstr");
						backTo(selectCity,selectDist);
					}
					txt_address.setText(selectPro+" "+selectCity+" "+selectDist);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	private void initData() {
		// Starts at getType 0 with no parent id, which is the top level.
		new GetAddressTask(null).execute();
	}

	public class GetAddressTask extends AsyncTask<Integer, Integer, Response> {
		
		private String paramJson;
		public GetAddressTask(String paramJson){
			this.paramJson=paramJson;
		}

		@Override
		protected Response doInBackground(Integer... params) {
			// getType is read on the worker thread, so it must already hold the new level when
			// execute is called; the result goes to resp for onPostExecute and mHandler.
			resp = ServerAgent.getAddress(context,getType,paramJson);
			return resp;
		}

		@Override
		protected void onPostExecute(Response result) {
			// respcode must parse as an int, or NumberFormatException is thrown. Only the codes
			// handled in mHandler have any effect. A failed fetch leaves the list at the level
			// before, so the level that the click advanced goes back with it.
			if (!NetUtil.NETWORK_BACK_SUCCESS.equals(resp.respcode) && getType > 0) {
				getType--;
			}
			mHandler.sendEmptyMessage(Integer.parseInt(resp.respcode));
			super.onPostExecute(result);
		}

	}
	
	/**
	 * Replaces jsonArray, which the click listener indexes, so the rows and the array stay
	 * matched; the adapter is built once and then reused.
	 */
	private void processData(String data) {
		try {
			/* 创建JSONArray对象 */
			jsonArray = new JSONArray(data);
			if (adapter == null) {
				adapter = new AddressAdapter(context,jsonArray);
			} else {
				adapter.setJSONArray(jsonArray);
			}
			listView.setAdapter(adapter);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				// Only 100000 loads data; 100001 and 100002 only show the server's message, and
				// other codes do nothing.
				case 100000:
					Toast.makeText(AddressActivity.this, resp.respmsg, Toast.LENGTH_SHORT)
							.show();
					processData(resp.data);
					break;
				case 100001:
					Toast.makeText(AddressActivity.this, resp.respmsg, Toast.LENGTH_SHORT)
							.show();
					break;
				case 100002:
					Toast.makeText(AddressActivity.this, resp.respmsg, Toast.LENGTH_SHORT)
							.show();
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};

	/**
	 * Returns only the city and district, not the province, under the keys commonCity and
	 * commonDist, then closes.
	 */
	private void backTo(String city,String dist) {
		Intent mIntent = new Intent();  
        mIntent.putExtra("commonCity", city);
        mIntent.putExtra("commonDist", dist);
		setResult(code_address, mIntent);
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always sets a result with whatever was picked so far, which is empty strings if
		// nothing was chosen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Toast.makeText(this, "没有选择值", Toast.LENGTH_LONG).show();
			backTo(selectCity,selectDist);
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	/**
	 * Closes without calling setResult, so the caller gets no extras on this path.
	 */
	public void goBack(View view) {
		finish();
	}

}
