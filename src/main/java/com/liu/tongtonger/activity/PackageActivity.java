/*
 * Shows the packages attached to one order. onCreate binds the views, then initData reads the
 * order JSON from the "param" extra, fills the header fields and starts GetExpressPackageTask with
 * only the order id. The task stores the reply in the shared resp field on a background thread and
 * then posts its numeric response code to mHandler. mHandler toasts the server message, and for
 * code 100000 alone it passes resp.data to processData to build the list.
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
import android.widget.RelativeLayout;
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
 * 包裹列表
 */
public class PackageActivity extends Activity {
    private Activity context;
    private TextView rightTv;
    private ExpresspackageAdapter adapter;
    private MyListView listView;
    private GetExpressPackageTask getExpressPackageTask;
    /**
     * The background task writes this and mHandler reads it. Each request overwrites it, so the
     * handler shows whichever reply arrived last.
     */
    private Response resp;
    private TextView txt_code, txt_error, txt_send, txt_accept;
    private RelativeLayout layout_list;

    private JSONObject json;
    /**
     * Stays empty until initData reads it. The retry listener reuses it, so a retry asks for the
     * same order.
     */
    private String orderid = "";

    /**
     * msg.what is the server's response code parsed from resp.respcode. Any exception thrown while
     * showing or rendering the reply is printed and swallowed, so the screen stays up.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case 100000:
                        Toast.makeText(PackageActivity.this, resp.respmsg, Toast.LENGTH_SHORT).show();
                        // Only this code renders data; the other two codes just show the server
                        // message.
                        processData(resp.data);
                        break;
                    case 100001:
                        Toast.makeText(PackageActivity.this, resp.respmsg, Toast.LENGTH_SHORT).show();
                        break;
                    case 100002:
                        Toast.makeText(PackageActivity.this, resp.respmsg, Toast.LENGTH_SHORT).show();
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
        setContentView(R.layout.activity_expresspackage);
        context = this;
        initView();
        initData();
    }

    private void initView() {
        listView = (MyListView) findViewById(R.id.list_expresspackage);
        rightTv = (TextView) findViewById(R.id.rightTv);
        // Hidden on this screen, so the scan listener set on it below only fires if something
        // shows it again.
        rightTv.setVisibility(View.GONE);
        txt_code = (TextView) findViewById(R.id.txt_code);
        txt_error = (TextView) findViewById(R.id.txt_error);
        txt_send = (TextView) findViewById(R.id.txt_send);
        txt_accept = (TextView) findViewById(R.id.txt_accept);
        layout_list = (RelativeLayout) findViewById(R.id.layout_list);
        // The error label doubles as a retry button. processData shows it when the list comes back
        // empty, and tapping it repeats the package request with the current orderid.
        txt_error.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //获取订单对应的包裹列表
                String paramJson = "{\"orderid\":\"" + orderid + "\"}";
                new GetExpressPackageTask(paramJson).execute();
            }
        });
        rightTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PackageActivity.this, ScanPackageActivity.class);
                intent.putExtra("param", json.toString());
                startActivity(intent);
            }
        });
    }

    private void initData() {
        // The caller passes the order as a JSON string. getString throws JSONException when a key
        // is missing, which skips the remaining setup and leaves the header blank with no request
        // made.
        String param = getIntent().getStringExtra("param");
        try {
            JSONObject json = new JSONObject(param);
            orderid = json.getString("orderid");
            // An empty id means there is no order to query, so no task is started and the list
            // keeps no adapter.
            if (orderid != null && !orderid.equals("")) {
                String ordercode = json.getString("ordercode");
                txt_code.setText(ordercode);
                txt_send.setText(json.getString("sendaddress"));
                txt_accept.setText(json.getString("acceptaddress"));
                //获取订单对应的包裹列表
                String paramJson = "{\"orderid\":\"" + orderid + "\"}";
                new GetExpressPackageTask(paramJson).execute();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the reply's data field as a JSON array and switches between the retry label (no
     * elements) and the list layout (one or more). It then installs a fresh adapter in both cases.
     * A malformed payload throws before any view changes, and the exception is only printed.
     */
    private void processData(String data) {
        JSONArray jsonArray;
        try {
            jsonArray = new JSONArray(data);
            if (jsonArray == null || jsonArray.length() == 0) {
                txt_error.setVisibility(View.VISIBLE);
                layout_list.setVisibility(View.GONE);
            } else {
                txt_error.setVisibility(View.GONE);
                layout_list.setVisibility(View.VISIBLE);
            }
            adapter = new ExpresspackageAdapter(context, jsonArray);
            listView.setAdapter(adapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void goBack(View v) {
        finish();
    }

    /**
     * Call execute() with no arguments; the request body comes in through the constructor instead.
     */
    public class GetExpressPackageTask extends AsyncTask<Integer, Integer, Response> {
        private String paramJson;

        public GetExpressPackageTask(String paramJson) {
            super();
            this.paramJson = paramJson;
        }

        @Override
        protected Response doInBackground(Integer... params) {
            resp = ServerAgent.getExpressPackageList(context, paramJson);
            return resp;
        }

        @Override
        protected void onPostExecute(Response result) {
            // Runs on the UI thread. respcode must be a decimal integer string, because it becomes
            // the Message.what value that mHandler switches on; otherwise parseInt throws here.
            mHandler.sendEmptyMessage(Integer.parseInt(resp.respcode));
            super.onPostExecute(result);
        }

    }
}
