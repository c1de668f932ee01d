/*
 * Loads a company list once through ServerAgent.getCompany on a background task and returns the
 * name of the tapped company to the caller. onPostExecute turns the response code into a message
 * for mHandler. On success, mHandler parses the data into jsonArray and binds it through
 * CompanyAdapter. The click listener then reads the name from that same array, and resp is shared
 * between the task and the handler.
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
import com.liu.tongtonger.adapter.CompanyAdapter;
import com.liu.tongtonger.agent.Response;
import com.liu.tongtonger.agent.ServerAgent;
import com.liu.tongtonger.view.MyListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompanyActivity extends Activity {

	/**
	 * Passed to setResult as the result code, on both the pick path and the back-key path.
	 */
	public static final int code_company=1001;
	
	private MyListView listView;
	private TextView txt_company;
	
	private Activity context;
	private Response resp;
	private CompanyAdapter adapter;
	private GetCompanyTask getCompanyTask;
	private JSONArray jsonArray;
	private int getType=0;

	private String selectcompany="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_company);
		context=this;
		initView();
		initData();
	}

	private void initView() {
		listView=(MyListView) findViewById(R.id.list_company);
		txt_company=(TextView) findViewById(R.id.txt_company);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int pos, long id) {
				try {
					// The click position is one higher than the array index, so position 1 reads
					// element 0.
					JSONObject json=jsonArray.getJSONObject(pos-1);
					selectcompany=json.getString("companyname");
					txt_company.setText(selectcompany);
					backTo(selectcompany);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	private void initData() {
		// Fetches once with no parameter, because there is no further level to load.
		new GetCompanyTask(null).execute();
	}

	public class GetCompanyTask extends AsyncTask<Integer, Integer, Response> {
		
		private String paramJson;
		public GetCompanyTask(String paramJson){
			this.paramJson=paramJson;
		}

		@Override
		protected Response doInBackground(Integer... params) {
			resp = ServerAgent.getCompany(context,paramJson);
			return resp;
		}

		@Override
		protected void onPostExecute(Response result) {
			// respcode must parse as an int, or NumberFormatException is thrown; with only one
			// level there is no step to roll back on failure.
			mHandler.sendEmptyMessage(Integer.parseInt(resp.respcode));
			super.onPostExecute(result);
		}

	}
	
	/**
	 * Replaces the array the click listener reads; the adapter is created on the first load and
	 * updated after that.
	 */
	private void processData(String data) {
		try {
			/* 创建JSONArray对象 */
			jsonArray = new JSONArray(data);
			if (adapter == null) {
				adapter = new CompanyAdapter(context,jsonArray);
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
				// Only 100000 binds data; 100001 and 100002 only show the server's message, and
				// other codes are ignored.
				case 100000:
					Toast.makeText(CompanyActivity.this, resp.respmsg, Toast.LENGTH_SHORT)
							.show();
					processData(resp.data);
					break;
				case 100001:
					Toast.makeText(CompanyActivity.this, resp.respmsg, Toast.LENGTH_SHORT)
							.show();
					break;
				case 100002:
					Toast.makeText(CompanyActivity.this, resp.respmsg, Toast.LENGTH_SHORT)
							.show();
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};

	/**
	 * The name goes back under the key common with result code 1001, and then the screen closes.
	 */
	private void backTo(String company) {
		Intent mIntent = new Intent();  
        mIntent.putExtra("common", company);
		setResult(code_company, mIntent);
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns an empty name instead of cancelling, so the caller still receives the
		// common extra on this path.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Toast.makeText(this, "没有选择值", Toast.LENGTH_LONG).show();
			backTo("");
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	/**
	 * Closes without setting a result, so the caller gets no extras on this path.
	 */
	public void goBack(View view) {
		finish();
	}

}
