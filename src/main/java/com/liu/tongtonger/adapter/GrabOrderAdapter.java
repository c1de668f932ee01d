/*
 * Lists orders that can be grabbed: each row shows the element's "ordertime", "sendaddress" and
 * "recaddress". Tapping a row's status view passes that row's JSONObject to the
 * MainActivity.ItemClickListener given at construction, and this adapter takes no other action on
 * the click. The JSON array in one field drives the count, item and view methods, and setJSONArray
 * replaces it and invalidates the list. Row views are inflated once and kept in a Holder tag for
 * reuse.
 */
package com.liu.tongtonger.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.liu.tongtonger.R;
import com.liu.tongtonger.activity.MainActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GrabOrderAdapter extends BaseAdapter {
	private Context context;
	private JSONArray jsonarray;
	/**
	 * May be null; clicks on the status view are then ignored.
	 */
	private MainActivity.ItemClickListener itemClickListener;

	public GrabOrderAdapter(Context context, JSONArray jsonarray, MainActivity.ItemClickListener listener) {
		this.context = context;
		this.jsonarray = jsonarray;
		this.itemClickListener = listener;
	}
	
	/**
	 * Null is turned into an empty array, so getCount reports 0 after this call.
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
			// An out-of-range index throws JSONException, which is caught here, so null comes
			// back.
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
				convertView = View.inflate(context,R.layout.items_graborder,
						null);
				holder.txt_code = (TextView) convertView.findViewById(R.id.txt_code);
				holder.txt_send = (TextView) convertView.findViewById(R.id.txt_send);
				holder.txt_accept = (TextView) convertView.findViewById(R.id.txt_accept);
				holder.txt_status = (TextView) convertView.findViewById(R.id.txt_status);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			// Final so the click handler can hand this exact element to the listener.
			final JSONObject json = jsonarray.getJSONObject(position);
			// The txt_code view shows the order time. getString throws on a missing key, and the
			// catch stops the remaining fields from being bound.
			holder.txt_code.setText(json.getString("ordertime"));
			holder.txt_send.setText(json.getString("sendaddress"));
			holder.txt_accept.setText(json.getString("recaddress"));
			// A fresh listener is attached on every bind, so a recycled row reports the element it
			// currently displays.
			holder.txt_status.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (itemClickListener != null) {
						itemClickListener.viewClick(json);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	private static class Holder {
		private TextView txt_code;
		private TextView txt_send;
		private TextView txt_accept;
		private TextView txt_status;
	}

}
