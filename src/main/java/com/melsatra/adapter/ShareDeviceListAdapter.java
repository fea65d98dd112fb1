/*
 * Lists device sharings by recipient username, with a checkbox per row for choosing which ones to
 * revoke. Selection lives in the static isSelected map keyed by row position, and every data
 * change resets it to all false through initSelected. Because the map is static, all instances
 * share it. getDeleteList turns the true entries back into sharings from data. The static
 * checkBoxed flag shows or hides the checkboxes on the next bind.
 */
package com.melsatra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.melsatra.common.webapi.pojo.sharing.NVDeviceSharing;
import com.melsatra.dorel.safety1.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareDeviceListAdapter extends BaseAdapter{

	private final List<NVDeviceSharing> data = new ArrayList<NVDeviceSharing>();
	private LayoutInflater mInflater;
	/**
	 * Keys are positions in data, not sharings, so they hold only until data changes.
	 */
	public static HashMap<Integer,Boolean> isSelected = new HashMap<Integer, Boolean>();
	public static boolean checkBoxed = false;
	public static int NO_DELETE_SELECT = -1;
	private Context context;
	
	public ShareDeviceListAdapter(Context context) {
		this.context = context;
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public List<NVDeviceSharing> getData(){
		return data;
	}

	public List<NVDeviceSharing> getDeleteList() {
		List<NVDeviceSharing> delist = new ArrayList<NVDeviceSharing>();
		for (Map.Entry<Integer, Boolean> item : isSelected.entrySet()) {
			if (item.getValue()) {
				// Results follow the HashMap's iteration order, not list order.
				delist.add(data.get(item.getKey()));
			}
	    }
		return delist;
	}
	
	public void initSelected() {
		isSelected.clear();
		for (int i=0; i<data.size(); i++) {
			isSelected.put(i, false);
		}
	}
	
	public void addData(NVDeviceSharing data) {
		this.data.add(data);
		initSelected();
		this.notifyDataSetChanged();
	}
	
	public void removeData(List<NVDeviceSharing> dataList){
		// removeAll matches by NVDeviceSharing equality, and then all selections are cleared.
		data.removeAll(dataList);
		initSelected();
		this.notifyDataSetChanged();
	}
	
	/**
	 * Only sharings with enable set are kept, so 3 inputs with one disabled give 2 rows.
	 */
	public void notifyDataSetChanged(List<NVDeviceSharing> data) {
		this.data.clear();
		for (NVDeviceSharing d : data) {
			if(d.enable){
				this.data.add(d);
			}
		}
		initSelected();
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return data != null ? data.size() : 0;
	}

	@Override
	public NVDeviceSharing getItem(int position) {
		// A position past the end returns null, and bind then leaves that row's views unchanged.
		return position < getCount() ? data.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		Holder holder;
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.revoke_item_layout, null);
			holder = new Holder(convertView);
			convertView.setTag(holder);
		}else{
			holder = (Holder)convertView.getTag();
		}
		holder.bind(getItem(position),context,position);
		return convertView;
	}
	
	static class Holder {
		private TextView userName_tv;
		private CheckBox checkBox;

		public Holder(View view) {
			this.userName_tv = (TextView) view.findViewById(R.id.revoke_item_friend_id);
			this.checkBox = (CheckBox) view.findViewById(R.id.revoke_item_friend_cb);
		}

		public void bind(final NVDeviceSharing item,final Context context, final int position) {
			if (item != null) {
				userName_tv.setText(item.toUsername);
				checkBox.setTag(position);
				checkBox.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// A click flips this row's map entry. setChecked below only sets the box
						// when the row is bound.
						if (isSelected.get(position)) {
							isSelected.put(position, false);
						} else {
							isSelected.put(position, true);
						}
					}
				});
				// A position with no map entry shows unchecked.
				checkBox.setChecked(isSelected.get(position)!=null?isSelected.get(position):false);
				if (checkBoxed) {
					checkBox.setVisibility(View.VISIBLE);
				} else {
					// INVISIBLE keeps the checkbox's space, so the name does not shift when
					// selection mode changes.
					checkBox.setVisibility(View.INVISIBLE);
				}
			}
		}
	}
	
}
