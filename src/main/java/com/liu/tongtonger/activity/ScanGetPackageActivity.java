/*
 * Records the express codes collected for an order and then submits them together with a price.
 * Codes are added by typing into edt_ordercode or by scanning through CaptureActivity. Both paths
 * append {"expresscode": code} objects to the shared jsonArray that backs the list adapter.
 * Validating first sends the code list with SubmitOrderTask, and the handler uses the type field
 * to chain the next step: a 100000 reply to the submit calls send(), which posts the order id,
 * code and price with DoGetOrderTask, and a 100000 reply to that closes the screen.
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
import android.widget.EditText;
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
 * 扫描模式已取件
 */
public class ScanGetPackageActivity extends Activity implements OnClickListener {
    private TextView rightTv, txt_code, txt_send, txt_accept;
    private EditText edt_ordercode, edt_money;
    private Button btn_addorders, btn_validate;
    private MyListView list_orders;
    /**
     * Holds every added code in the order it was added. Duplicates are kept, so a code typed or
     * scanned twice is submitted twice.
     */
    private JSONArray jsonArray;
    private ExpresspackageAdapter adapter;
    private String money, ordercode = "", orderid = "";
    /**
     * Written by whichever task finished last and read by mHandler.
     */
    private Response resp;
    /**
     * Decides what a 100000 reply means. It is 0 while the code list is being submitted and 1 once
     * send() has started the final order request.
     */
    private int type = 0;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case 100000:
                        // With type 0 the flow moves on to the price request; with type 1 that
                        // request has answered, so the screen closes.
                        if (type == 0)
                            send();
                        else if (type == 1)
                            finish();
                        break;
                    case 100001:
                        Toast.makeText(ScanGetPackageActivity.this, resp.respmsg, Toast.LENGTH_SHORT).show();
                        break;
                    case 100002:
                        Toast.makeText(ScanGetPackageActivity.this, resp.respmsg, Toast.LENGTH_SHORT).show();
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
        setContentView(R.layout.activity_scangetlist);
        initView();
        initData();

    }

    private void initData() {
        String param = getIntent().getStringExtra("param");
        try {
            // The array is created before parsing, so the adapter below always gets one, even when
            // the extra is malformed and the header stays blank.
            jsonArray = new JSONArray();
            JSONObject json = new JSONObject(param);
            orderid = json.getString("orderid");
            ordercode = json.getString("ordercode");
            txt_code.setText(ordercode);
            txt_send.setText(json.getString("sendaddress"));
            txt_accept.setText(json.getString("acceptaddress"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The adapter is bound to this same array instance. Later appends are followed by
        // setJSONArray and notifyDataSetChanged so the list redraws.
        adapter = new ExpresspackageAdapter(this, jsonArray);
        list_orders.setAdapter(adapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // data is null when the scan is cancelled
        String expresscode = data == null ? null : data.getStringExtra("expresscode");
        // Only results of request 10001 that carry a non-empty code are added. resultCode is not
        // checked, so any returned code is accepted.
        if (requestCode == 10001 && !TextUtils.isEmpty(expresscode)) {
            try {
                JSONObject json = new JSONObject();
                json.put("expresscode", expresscode);
                // initData has already created the array; this guard only matters if that step
                // never ran.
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
        btn_validate = (Button) findViewById(R.id.btn_validate);
        btn_addorders = (Button) findViewById(R.id.btn_addorders);
        txt_code = (TextView) findViewById(R.id.txt_code);
        txt_send = (TextView) findViewById(R.id.txt_send);
        txt_accept = (TextView) findViewById(R.id.txt_accept);
        rightTv = (TextView) findViewById(R.id.rightTv);
        edt_ordercode = (EditText) findViewById(R.id.edt_ordercode);
        edt_money = (EditText) findViewById(R.id.edt_money);
        list_orders = (MyListView) findViewById(R.id.list_orders);

        rightTv.setOnClickListener(this);
        btn_addorders.setOnClickListener(this);
        btn_validate.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Here the title-bar text starts the scanner, and its result arrives in onActivityResult
        // under request code 10001.
        if (v.getId() == R.id.rightTv) {
            Intent intent = new Intent(this, CaptureActivity.class);
            startActivityForResult(intent, 10001);
        } else if (v.getId() == R.id.btn_validate) {
            // Reset so that the 100000 reply to this submit chains into send(), even if an earlier
            // round left type at 1.
            type = 0;
            // Both a non-empty code list and a price are required before anything is sent. The
            // price is only checked here; send() reads the field again when it builds its own
            // request.
            if (jsonArray != null && jsonArray.length() > 0) {
                money = edt_money.getText().toString();
                if (TextUtils.isEmpty(money)) {
                    Toast.makeText(this, "请输入价格", Toast.LENGTH_SHORT).show();
                } else {
                    JSONObject json = new JSONObject();
                    try {
                        json.put("orderid", orderid);
                        // This produces a body such as
                        // {"orderid":"12","data":[{"expresscode":"A1"},{"expresscode":"A2"}]}.
                        json.put("data", jsonArray);
                        new SubmitOrderTask(json.toString()).execute();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            } else {
                Toast.makeText(this, "请先添加订单号", Toast.LENGTH_SHORT).show();
            }
        } else if (v.getId() == R.id.btn_addorders) {
            String expresscode = edt_ordercode.getText().toString();
            // The typed text is not trimmed, so a code made only of spaces passes this check and
            // is added.
            if (TextUtils.isEmpty(expresscode)) {
                Toast.makeText(this, "请添加订单号", Toast.LENGTH_SHORT).show();
            } else {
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
    }

    public void goBack(View v) {
        finish();
    }

    /**
     * Sets type to 1 before the request, so the handler treats the next 100000 reply as the end of
     * the flow. The price is read from the field again, so edits made after validating are what
     * get sent.
     */
    private void send() {
        type = 1;
        money = edt_money.getText().toString();
        // built with JSONObject so user input is escaped
        JSONObject json = new JSONObject();
        try {
            json.put("orderid", orderid);
            json.put("ordercode", ordercode);
            json.put("money", money);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String params = json.toString();
        new DoGetOrderTask(params).execute();
    }

    /**
     * Posts the order id, order code and price through ServerAgent.getOrders. mHandler handles the
     * reply while type is 1.
     */
    public class DoGetOrderTask extends AsyncTask<Integer, Integer, Response> {
        private String params;

        public DoGetOrderTask(String params) {
            super();
            this.params = params;
        }

        @Override
        protected Response doInBackground(Integer... arg0) {
            resp = ServerAgent.getOrders(ScanGetPackageActivity.this, params);
            return resp;
        }

        @Override
        protected void onPostExecute(Response result) {
            // respcode must parse as an integer, because it is used directly as the handler's
            // message code.
            mHandler.sendEmptyMessage(Integer.parseInt(resp.respcode));
            super.onPostExecute(result);
        }

    }

    /**
     * Sends the collected code list through ServerAgent.addExpresscode. mHandler handles the reply
     * while type is 0.
     */
    public class SubmitOrderTask extends AsyncTask<Integer, Integer, Response> {
        private String paramJson;

        public SubmitOrderTask(String paramJson) {
            super();
            this.paramJson = paramJson;
        }

        @Override
        protected Response doInBackground(Integer... params) {
            resp = ServerAgent.addExpresscode(ScanGetPackageActivity.this, paramJson);
            return resp;
        }

        @Override
        protected void onPostExecute(Response result) {
            // A 100000 result here leads into send(), and every other handled code only shows
            // respmsg.
            mHandler.sendEmptyMessage(Integer.parseInt(resp.respcode));
            super.onPostExecute(result);
        }

    }
}
