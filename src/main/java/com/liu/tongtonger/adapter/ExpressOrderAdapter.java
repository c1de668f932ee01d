/*
 * Renders express orders as list rows showing sender and receiver addresses, order code, time,
 * amount, a status label derived from "orderstate", and a phone icon that calls the order's
 * "mobile" number. The JSON array in one field feeds the count, item and view methods, and
 * setJSONArray replaces it and invalidates the list. Rows are inflated once and their seven views
 * cached in a Holder tag. Each bind reads fields with optString, so absent keys show as empty
 * text, and attaches a fresh click handler so the icon dials the number of the row currently
 * shown.
 */
package com.liu.tongtonger.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.liu.tongtonger.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExpressOrderAdapter extends BaseAdapter {
	private Context context;
	private JSONArray jsonarray;

	/**
	 * The context is used both to inflate rows and to start the call activity from the phone icon.
	 */
	public ExpressOrderAdapter(Context context, JSONArray jsonarray) {
		this.context = context;
		this.jsonarray = jsonarray;
	}
	/**
	 * A null array is swapped for an empty one, so getCount returns 0 instead of reading null.
	 */
	public void setJSONArray(JSONArray jsonarray) {
		if (jsonarray == null) {
			jsonarray = new JSONArray();
		}
		this.jsonarray = jsonarray;
		notifyDataSetInvalidated();
	}

	public JSONArray getJSONArray() {
		if (jsonarray == null) {
			return new JSONArray();
		}
		return jsonarray;
	}

	@Override
	public int getCount() {
		return jsonarray.length();
	}

	@Override
	public Object getItem(int position) {
		Object obj = null;
		try {
			// An out-of-range position throws JSONException, which is caught, so null is returned.
			obj = jsonarray.get(position);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			Holder holder;
			if (convertView == null) {
				holder = new Holder();
				convertView = View.inflate(context,R.layout.items_expressorder,
						null);
				holder.txt_send = (TextView) convertView.findViewById(R.id.txt_send);
				holder.txt_accept = (TextView) convertView.findViewById(R.id.txt_accept);
				holder.txt_code = (TextView) convertView.findViewById(R.id.txt_code);
				holder.txt_time = (TextView) convertView.findViewById(R.id.txt_time);
				holder.txt_money = (TextView) convertView.findViewById(R.id.txt_money);
				holder.txt_status = (TextView) convertView.findViewById(R.id.txt_status);
				holder.img_phone = (ImageView) convertView.findViewById(R.id.img_phone);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			final JSONObject json = jsonarray.getJSONObject(position);
			holder.txt_code.setText(json.optString("ordercode"));
			holder.txt_time.setText(json.optString("ordertime"));
			// The currency sign is added only when there is an amount: "12.5" becomes "￥12.5",
			// while a missing or empty "money" leaves the text empty.
			String money = (json.optString("money").equals(""))?"":("￥" + json.optString("money"));
			holder.txt_money.setText(money);
			String orderstate = json.optString("orderstate");
			holder.txt_send.setText(json.optString("sendaddress"));
			holder.txt_accept.setText(json.optString("acceptaddress"));
			
			// States "1" and "10" share the label for waiting to be grabbed. Any state not listed,
			// such as "7" or a missing key, leaves the label empty.
			String status = "";
			if (orderstate.equals("0")) {
				status = "已取消";
			} else if (orderstate.equals("1") || orderstate.equals("10")) {
				status = "待抢单";
			} else if (orderstate.equals("2")) {
				status = "待收件";
			} else if (orderstate.equals("3")) {
				status = "待支付";
			} else if (orderstate.equals("4")) {
				status = "待评价";
			} else if (orderstate.equals("5")) {
				status = "已评价";
			} else if (orderstate.equals("6")) {
				status = "支付失败";
			}
			// Captured as final so the click handler below can read it. A missing "mobile" gives
			// an empty string, and the intent then carries just "tel:".
			final String number = json.optString("mobile");
			holder.txt_status.setText(status);
			// The listener is replaced on every bind, so a recycled row calls the number of the
			// order it now shows, not the one it was created for.
			holder.img_phone.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// ACTION_CALL places the call directly rather than opening the dialer with the
					// number filled in.
					Intent currentIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
					context.startActivity(currentIntent);
				}
				
			});
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	private static class Holder {
		private TextView txt_send;
		private TextView txt_accept;
		private TextView txt_code;
		private TextView txt_time;
		private TextView txt_money;
		private TextView txt_status;
		private ImageView img_phone;
	}
}
