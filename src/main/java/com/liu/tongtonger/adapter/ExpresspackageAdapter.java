/*
 * Presents a JSON array as a list of express codes, one items_express row per element showing its
 * "expresscode" string. A single array field drives the count, item and view methods, and
 * setJSONArray replaces it and invalidates the list. Each row's TextView is found once at
 * inflation and reused through a Holder kept in the view's tag.
 */
package com.liu.tongtonger.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.liu.tongtonger.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExpresspackageAdapter extends BaseAdapter {
	private Context context;
	private JSONArray jsonarray;
	
	public ExpresspackageAdapter(Context context, JSONArray jsonarray) {
		this.context = context;
		this.jsonarray = jsonarray;
	}
	
	/**
	 * A null argument becomes an empty array, so the list then shows no rows.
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
			// JSONException from an index outside the array is caught, so getItem returns null for
			// it.
			obj = jsonarray.get(position);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever the array is replaced.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		try {
			Holder holder;
			if (convertView == null) {
				holder = new Holder();
				convertView = View.inflate(context,R.layout.items_express,
						null);
				holder.txt_excode = (TextView) convertView.findViewById(R.id.txt_excode);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			final JSONObject json = jsonarray.getJSONObject(position);
			// getString throws if "expresscode" is missing; the catch below logs it and the row is
			// still returned.
			holder.txt_excode.setText(json.getString("expresscode"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	private static class Holder {
		private TextView txt_excode;
	}

}
