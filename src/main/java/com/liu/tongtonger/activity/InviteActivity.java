/*
 * Sends the invite text from the txt_msg string resource by SMS to the typed phone number, then
 * shows a success toast; goBack closes the screen.
 */
package com.liu.tongtonger.activity;

import android.app.Activity;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.liu.tongtonger.R;

import java.util.List;

public class InviteActivity extends Activity {

	private EditText edt_phone;
	private Button btn_validate;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_invite);
		
		edt_phone = (EditText) this.findViewById(R.id.edt_phone);
		btn_validate = (Button) this.findViewById(R.id.btn_validate);
		btn_validate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String phone = edt_phone.getText().toString();
				// An empty number does nothing and shows no message.
				if(!TextUtils.isEmpty(phone)){
					SmsManager manager = SmsManager.getDefault();
					// divideMessage splits text too long for one SMS into parts, and each part
					// goes out as its own message to the same number; no sent or delivery intents
					// are passed, so the toast appears without any delivery result.
					List<String> divideMessage = manager.divideMessage(getResources().getString(R.string.txt_msg));
					for (String text : divideMessage) {
						manager.sendTextMessage(phone, null, text, null, null);
					}
					Toast.makeText(InviteActivity.this, "发送短信成功", Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	public void goBack(View view){
		finish();
	}

}
