/*
 * Asks the customer to pay by sending them a text message. initDate pulls the amounts and contact
 * fields out of the "param" JSON extra, and onCreate then shows the amount and the coupon. The pay
 * button splits a fixed notice into SMS parts, sends them to the stored mobile number, toasts a
 * confirmation and closes the screen.
 */
package com.liu.tongtonger.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.liu.tongtonger.R;
import com.liu.tongtonger.agent.Response;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PayForActivity extends Activity {
    private TextView txt_money, txt_coupon;
    private Button btn_payfor;
    private String couponmoney, money, ordercode, mobile, kmobile, orderid;
    private JSONObject jsonParam;
    private Response resp;
    /**
     * Shared click handler. initView registers it only on btn_payfor, so the rightTv branch runs
     * only if some other code gives that view this listener.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btn_payfor) {
                // With no mobile number, a tap does nothing: no SMS is sent, no toast appears and
                // the screen stays open.
                if (!TextUtils.isEmpty(mobile)) {
                    SmsManager smsManager = SmsManager.getDefault();
                    String text = "尊敬的" + mobile + "用户您好，为保证您的快递快速到达请支付。";
                    // divideMessage splits text that is too long for one SMS into parts. Each part
                    // is sent with no sent or delivery intents, so send failures are not reported
                    // back here.
                    List<String> messages = smsManager.divideMessage(text);
                    for (String message : messages) {
                        smsManager.sendTextMessage(mobile, null, message, null, null);
                    }
                    Toast.makeText(PayForActivity.this, "短信已经发送", Toast.LENGTH_SHORT)
                            .show();
                    finish();
                }
            } else if (v.getId() == R.id.rightTv) {
                Intent intent = new Intent(PayForActivity.this, ScanPackageActivity.class);
                intent.putExtra("param", jsonParam.toString());
                startActivity(intent);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_forpay);
        initView();
        initDate();
        // These lines must run after initDate, because they read the fields it sets.
        txt_money.setText(money);
        // optString returns "" for a missing key, so an absent coupon shows "0元". For example,
        // couponmoney "5" shows "5元".
        txt_coupon.setText(couponmoney.equals("") ? "0元" : couponmoney + "元");
    }

    private void initDate() {
        Intent intent = getIntent();
        try {
            // Only this parse can throw, because optString never does. If it fails, every string
            // field stays null.
            jsonParam = new JSONObject(intent.getStringExtra("param"));
            couponmoney = jsonParam.optString("couponmoney");
            money = jsonParam.optString("money");
            ordercode = jsonParam.optString("ordercode");
            mobile = jsonParam.optString("mobile");
            kmobile = jsonParam.optString("kmobile");
            orderid = jsonParam.optString("orderid");

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void initView() {
        txt_money = (TextView) findViewById(R.id.txt_money);
        txt_coupon = (TextView) findViewById(R.id.txt_coupon);
        btn_payfor = (Button) findViewById(R.id.btn_payfor);
        btn_payfor.setOnClickListener(listener);

    }

    public void goBack(View v) {
        finish();
    }

}
