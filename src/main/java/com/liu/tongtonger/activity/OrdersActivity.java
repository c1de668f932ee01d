/*
 * Shows the user's orders for one of three types chosen by three buttons. onResume and each button
 * tap build a request of the form {data:{kmobile,type},pagesize,pagenum}. GetExpressOrderTask
 * fetches it off the main thread, and onPostExecute hands the Response to mHandler with its
 * respcode parsed as the message code. For 100000, processData puts the "rows" array into a new
 * adapter. Tapping a row opens a follow-up screen chosen by the order's orderstate.
 */
package com.liu.tongtonger.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Toast;

import com.liu.tongtonger.R;
import com.liu.tongtonger.adapter.ExpressOrderAdapter;
import com.liu.tongtonger.agent.Response;
import com.liu.tongtonger.agent.ServerAgent;
import com.liu.tongtonger.util.PreferenceUtils;
import com.liu.tongtonger.view.LoadingDialog;
import com.liu.tongtonger.view.MyListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrdersActivity extends Activity implements View.OnClickListener {

	/** 上下文 */
	private Activity context;

	private Button btn_school_yan, btn_school_ben, btn_school_zikao;

	private MyListView listView;

	private JSONArray jsonArray;

	private LoadingDialog dialog;

	private ExpressOrderAdapter adapter;

	private Response resp;

	private String phone = "";

	/**
	 * Ten orders per page; pagenum is set back to 1 whenever the type changes.
	 */
	private int pagesize = 10;

	private int pagenum = 1;

	/**
	 * 1, 2 or 3, one value per button; the default of 1 matches the button preselected in
	 * initView.
	 */
	private int type = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_expressorder);
		context = this;
		initView();
	}

	/**
	 * Orders are fetched again on every resume, so the list is refreshed when the user returns
	 * from a detail screen.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		initData();
	}

	private void initView() {
		btn_school_yan = (Button) findViewById(R.id.btn_school_yan);
		btn_school_ben = (Button) findViewById(R.id.btn_school_ben);
		btn_school_zikao = (Button) findViewById(R.id.btn_school_zikao);
		btn_school_yan.setSelected(true);
		btn_school_yan.setOnClickListener(this);
		btn_school_ben.setOnClickListener(this);
		btn_school_zikao.setOnClickListener(this);

		dialog = new LoadingDialog(this);
		dialog.setTextStr("正在查询订单");
		dialog.setCanceledOnTouchOutside(false);

		listView = (MyListView) findViewById(R.id.list_expressorder);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					// The tapped position is shifted down by one before indexing jsonArray, so row
					// position 1 maps to the first order.
					JSONObject json = jsonArray.getJSONObject(position - 1);
					String status = json.getString("orderstate");
					// States 2, 3 or 6, and 4 or 5 each open a different screen and pass the whole
					// order JSON as "param"; any other state does nothing.
					if (status.equals("2")) {
						Intent intent = new Intent(OrdersActivity.this,
								ScanGetPackageActivity.class);
						intent.putExtra("param", json.toString());
						startActivity(intent);
					}
					else if (status.equals("3") || status.equals("6")) {
						Intent intent = new Intent(OrdersActivity.this,
								PayForActivity.class);
						intent.putExtra("param", json.toString());
						startActivity(intent);
					} else if (status.equals("4") || status.equals("5")) {
						Intent intent = new Intent(OrdersActivity.this,
								PackageActivity.class);
						intent.putExtra("param", json.toString());
						startActivity(intent);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});
	}

	private void initData() {
		if (dialog == null) {
			dialog = new LoadingDialog(this);
			dialog.setTextStr("正在查询订单");
		}
		dialog.show();
		try {
			String str = PreferenceUtils.getLoginData(this);
			JSONObject json = new JSONObject(str);
			phone = json.getString("mobile");
			// With no stored phone, no request is sent and the dialog is closed at once.
			if (phone != null && !"".equals(phone)) {
				JSONObject tempJson = new JSONObject();
				tempJson.put("kmobile", phone);
				tempJson.put("type", type);

				JSONObject paramJson = new JSONObject();
				paramJson.put("data", tempJson);
				paramJson.put("pagesize", pagesize);
				paramJson.put("pagenum", pagenum);

				new GetExpressOrderTask(paramJson.toString()).execute();
			} else {
				dismissDialog();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			dismissDialog();
		}
	}

	/***
	 * 解析数据
	 * 
	 * @param data
	 */
	private void processData(String data) {
		try {
			jsonArray = new JSONArray();
			JSONObject json = new JSONObject(data);
			// Each successful reply replaces jsonArray and attaches a new adapter, so the list
			// shows only the latest page.
			jsonArray = json.getJSONArray("rows");
			adapter = new ExpressOrderAdapter(context, jsonArray);
			listView.setAdapter(adapter);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_school_yan:
			type = 1;
			pagenum = 1;
			btn_school_yan.setSelected(true);
			btn_school_ben.setSelected(false);
			btn_school_zikao.setSelected(false);
			break;
		case R.id.btn_school_ben:
			type = 2;
			pagenum = 1;
			btn_school_yan.setSelected(false);
			btn_school_ben.setSelected(true);
			btn_school_zikao.setSelected(false);
			break;
		case R.id.btn_school_zikao:
			type = 3;
			pagenum = 1;
			btn_school_yan.setSelected(false);
			btn_school_ben.setSelected(false);
			btn_school_zikao.setSelected(true);
			break;
		default:
			break;
		}
		// After the type and button selection are updated, a fresh request for page 1 is always
		// sent.
		try {
			JSONObject tempJson = new JSONObject();
			tempJson.put("kmobile", phone);
			tempJson.put("type", type);

			JSONObject paramJson = new JSONObject();
			paramJson.put("data", tempJson);
			paramJson.put("pagesize", pagesize);
			paramJson.put("pagenum", pagenum);

			if (dialog == null) {
				dialog = new LoadingDialog(this);
				dialog.setTextStr("正在查询订单");
			}
			dialog.show();
			new GetExpressOrderTask(paramJson.toString()).execute();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("unused")
	private void skipToNewAcitvity(Class clazz) {
		startActivity(new Intent(OrdersActivity.this, clazz));
	}

	/***
	 * 获取快递订单
	 ***/
	public class GetExpressOrderTask extends AsyncTask<Integer, Integer, Response> {

		private String paramJson;

		public GetExpressOrderTask(String paramJson) {
			this.paramJson = paramJson;
		}

		@Override
		protected Response doInBackground(Integer... param) {
			// Stores the reply in the activity's resp field and also returns it to onPostExecute.
			resp = ServerAgent.getExpressOrderList(context, paramJson);
			return resp;
		}

		@Override
		protected void onPostExecute(Response result) {
			// respcode becomes the message code. A null or non-numeric respcode throws
			// NumberFormatException here, so the handler never runs and the dialog stays open.
			mHandler.obtainMessage(Integer.parseInt(result.respcode), result).sendToTarget();
			super.onPostExecute(result);
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				Response resp = (Response) msg.obj;
				switch (msg.what) {
				// Each of the three codes shows respmsg, and only 100000 also loads the rows.
				// Unknown codes and exceptions fall through, and the dialog is still dismissed
				// afterwards.
				case 100000:
					Toast.makeText(OrdersActivity.this, resp.respmsg, Toast.LENGTH_SHORT).show();
					processData(resp.data);
					break;
				case 100001:
					Toast.makeText(OrdersActivity.this, resp.respmsg, Toast.LENGTH_SHORT).show();
					break;
				case 100002:
					Toast.makeText(OrdersActivity.this, resp.respmsg, Toast.LENGTH_SHORT).show();
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			dismissDialog();
		}
	};

	public void goBack(View view) {
		finish();
	}

	private void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
