/*
 * Binds a JSON array to a list, one row per element, and shows each element's "commonstr" value in
 * the items_address layout. setJSONArray swaps the backing array and tells the list to rebuild.
 * getView inflates a row only when none is offered for reuse, caches its text view in a Holder
 * stored as the view's tag, and rebinds that cached view on later calls.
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

public class AddressAdapter extends BaseAdapter {
	private Context context;
	private JSONArray jsonarray;
	public AddressAdapter(Context context, JSONArray jsonarray) {
		this.context = context;
		this.jsonarray = jsonarray;
	}
	/**
	 * A null argument is replaced by an empty array, so after this call getCount reports 0 instead
	 * of reading a null field.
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
			// An index outside the array throws JSONException, which is caught here, so the method
			// returns null.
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		try {
			Holder holder;
			if (convertView == null) {
				holder = new Holder();
				convertView = View.inflate(context,R.layout.items_address,
						null);
				holder.txt_address = (TextView) convertView.findViewById(R.id.txt_address);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			final JSONObject json = jsonarray.getJSONObject(position);
			// getString throws when "commonstr" is missing; the catch below swallows that and the
			// row view is still returned.
			holder.txt_address.setText(json.getString("commonstr"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}
	private static class Holder {
		private TextView txt_address;
	}
}
