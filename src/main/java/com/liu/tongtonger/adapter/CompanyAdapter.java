/*
 * Backs a list with a JSON array and shows each element's "companyname" string in an items_company
 * row. The array is held in one field that the count, item and view methods read, and setJSONArray
 * replaces it and invalidates the list. Row views are reused: the TextView is looked up once at
 * inflation and then kept in a Holder tag.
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

/**
 * Adapter that shows the company name of each entry in a JSON array.
 */
public class CompanyAdapter extends BaseAdapter {
	private Context context;
	private JSONArray jsonarray;

	public CompanyAdapter(Context context, JSONArray jsonarray) {
		this.context = context;
		this.jsonarray = jsonarray;
	}

	/**
	 * Passing null installs an empty array, so the list shows no rows rather than failing on a
	 * null field.
	 */
	public void setJSONArray(JSONArray jsonarray) {
		if (jsonarray == null) {
			jsonarray = new JSONArray();
		}
		this.jsonarray = jsonarray;
		// Invalidation makes the attached list drop its current rows and ask this adapter for all
		// of them again.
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
			// A position past the end raises JSONException, which is caught here, so null is
			// returned for it.
			obj = jsonarray.get(position);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}

	@Override
	public long getItemId(int position) {
		// The id is just the index, so it points at a different element once the array is
		// replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			Holder holder;
			if (convertView == null) {
				holder = new Holder();
				// Inflated without a parent, so the row takes no layout params from the list.
				convertView = View.inflate(context, R.layout.items_company, null);
				holder.txt_company = (TextView) convertView.findViewById(R.id.txt_company);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			final JSONObject json = jsonarray.getJSONObject(position);
			holder.txt_company.setText(json.getString("companyname"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	private static class Holder {
		private TextView txt_company;
	}
}
