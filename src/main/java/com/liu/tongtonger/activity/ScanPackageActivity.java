/*
 * Collects scanned express codes for one order and submits them. initData shows the order header
 * from the "param" extra and binds an empty array to the list. Each scan returned from
 * CaptureActivity appends {"expresscode": code} to that array and refreshes the list. The submit
 * button sends the order id plus the whole array with SubmitOrderTask, whose reply code mHandler
 * turns into a toast; the screen stays open and the list is kept.
 */
package com.liu.tongtonger.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.liu.tongtonger.R;
import com.liu.tongtonger.adapter.ExpresspackageAdapter;
import com.liu.tongtonger.agent.Response;
import com.liu.tongtonger.agent.ServerAgent;
import com.liu.tongtonger.view.MyListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 扫描模式取件
 */
public class ScanPackageActivity extends Activity implements OnClickListener {
    private TextView txt_code, txt_send, txt_accept;
    private Button btn_scan, btn_submit;
    private MyListView list_orders;
    /**
     * Shared by the scan results and the submit action. It holds the codes in scan order,
     * duplicates included.
     */
    private JSONArray jsonArray;
    private ExpresspackageAdapter adapter;
    private String orderid = "";
    private Response resp;

    /**
     * All three handled codes just show respmsg, and any other code is ignored without feedback.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case 100000:
                        Toast.makeText(ScanPackageActivity.this, resp.respmsg, Toast.LENGTH_SHORT).show();
                        break;
                    case 100001:
                        Toast.makeText(ScanPackageActivity.this, resp.respmsg, Toast.LENGTH_SHORT).show();
                        break;
                    case 100002:
                        Toast.makeText(ScanPackageActivity.this, resp.respmsg, Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_sacnlist);
        initView();
        initData();
    }

    private void initData() {
        String param = getIntent().getStringExtra("param");
        try {
            // The array is created before parsing the extra, so the adapter gets one even if
            // parsing fails partway.
            jsonArray = new JSONArray();
            JSONObject json = new JSONObject(param);
            orderid = json.getString("orderid");
            String ordercode = json.getString("ordercode");
            txt_code.setText(ordercode);
            txt_send.setText(json.getString("sendaddress"));
            txt_accept.setText(json.getString("acceptaddress"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The adapter keeps this same array instance, and onActivityResult appends to it before
        // asking the list to redraw.
        adapter = new ExpresspackageAdapter(this, jsonArray);
        list_orders.setAdapter(adapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // data is null when the scan is cancelled
        String expresscode = data == null ? null : data.getStringExtra("expresscode");
        // 10001 matches the request code used in onClick. resultCode is not checked, so any result
        // that carries a non-empty code is appended.
        if (requestCode == 10001 && !TextUtils.isEmpty(expresscode)) {
            try {
                JSONObject json = new JSONObject();
                json.put("expresscode", expresscode);
                if (jsonArray == null) {
                    jsonArray = new JSONArray();
                }
                jsonArray.put(json);
                adapter.setJSONArray(jsonArray);
                adapter.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void initView() {
        btn_submit = (Button) findViewById(R.id.btn_submit);
        txt_code = (TextView) findViewById(R.id.txt_code);
        txt_send = (TextView) findViewById(R.id.txt_send);
        txt_accept = (TextView) findViewById(R.id.txt_accept);
        btn_scan = (Button) findViewById(R.id.btn_scan);
        list_orders = (MyListView) findViewById(R.id.list_orders);

        btn_scan.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The scanner is started for a result, so the code comes back through onActivityResult.
        if (v.getId() == R.id.btn_scan) {
            Intent intent = new Intent(this, CaptureActivity.class);
            startActivityForResult(intent, 10001);
        } else if (v.getId() == R.id.btn_submit) {
            // Submits whatever has been scanned so far. With nothing scanned the body is like
            // {"orderid":"12","data":[]}.
            JSONObject json = new JSONObject();
            try {
                json.put("orderid", orderid);
                json.put("data", jsonArray);
                new SubmitOrderTask(json.toString()).execute();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void goBack(View v) {
        finish();
    }

    public class SubmitOrderTask extends AsyncTask<Integer, Integer, Response> {
        private String paramJson;

        public SubmitOrderTask(String paramJson) {
            super();
            this.paramJson = paramJson;
        }

        @Override
        protected Response doInBackground(Integer... params) {
            resp = ServerAgent.addExpresscode(ScanPackageActivity.this, paramJson);
            return resp;
        }

        @Override
        protected void onPostExecute(Response result) {
            // respcode must parse as an integer; it becomes the Message.what value for mHandler.
            mHandler.sendEmptyMessage(Integer.parseInt(resp.respcode));
            super.onPostExecute(result);
        }

    }
}
