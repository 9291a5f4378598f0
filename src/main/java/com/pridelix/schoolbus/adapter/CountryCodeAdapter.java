/*
 * Backs a country-code list that mixes section headers with selectable countries. The constructor
 * sorts the entity through CountryCodeTreeHelper and then indexes the sorted list: an entry whose
 * country code is "-1" is a header and is recorded by name with its position, and any other entry
 * is recorded by position. Rows come in two view types, and headers are disabled so they cannot be
 * clicked.
 */
package com.pridelix.schoolbus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pridelix.schoolbus.R;
import com.pridelix.schoolbus.entity.CountryCodeEntity;
import com.pridelix.schoolbus.utils.CountryCodeTreeHelper;

import java.util.HashMap;
import java.util.Map;

public class CountryCodeAdapter extends BaseAdapter {

	private  static final int TYPE_HEADER = 0;
	private  static final int TYPE_ITEM = 1;
	/**
	 * Holds the sorted data; every position stored in the maps or used by getView refers to this
	 * sorted order.
	 */
	private final CountryCodeEntity mData;
	/**
	 * Maps a header name to its list position; for example, a header named "A" at index 0 maps "A"
	 * to 0. If a header name repeats, only its last index is kept.
	 */
	private final Map<String , Integer> mPositionMap;
	/**
	 * Maps a position to its country entry for non-header rows only, so looking up a header's
	 * index gives null.
	 */
	private final Map<Integer, CountryCodeEntity.DataBean> mPsitionNameMap;
	private final Context mContext;

	public CountryCodeAdapter(Context context, CountryCodeEntity data){
		mContext = context;
		mPositionMap = new HashMap<>();
		mPsitionNameMap = new HashMap<>();
		// Sorting must come before initPosition, or the stored positions would point at rows in
		// the unsorted order.
		CountryCodeTreeHelper.sortCpuntryCodeData(data);
		mData = data;
		initPosition();
	}
	@Override
	public int getItemViewType(int position) {
		// Uses equals on the code, so a header needs exactly the string "-1".
		if(mData.getData().get(position).getCountryCode().equals("-1")){
			return TYPE_HEADER;
		}else{
			return TYPE_ITEM;
		}
	}

	private void initPosition(){
		for(int i = 0 ; i<mData.getData().size(); i++){
			if(mData.getData().get(i).getCountryCode().equals("-1")){
				mPositionMap.put(mData.getData().get(i).getCountryName(), i);
			}else{
				mPsitionNameMap.put(i, mData.getData().get(i));
			}
		}
	}

	public Map<String, Integer> getPositionMap(){
		return mPositionMap;
	}

	public Map<Integer, CountryCodeEntity.DataBean> getPsitionNameMap(){
		return mPsitionNameMap;
	}

	@Override
	public int getCount() {
		return mData.getData().size();
	}

	@Override
	public Object getItem(int position) {
		return mData.getData().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// With two view types, the ListView passes getView only a recycled view that was inflated
		// for the same type, which keeps the tag casts in the else branch valid.
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		ViewHolder holder = null;
		ViewHolder_type holder_type = null;
		if (convertView == null) {
			holder = new ViewHolder();
			holder_type  = new ViewHolder_type();
			LayoutInflater inf = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			switch (type){
				case TYPE_HEADER:
					convertView = inf.inflate(R.layout.country_code_listview_item_type, null);
					holder_type.typeName = convertView.findViewById(R.id.country_code_item_type_tv);
					convertView.setTag(holder_type);

					break;
				case TYPE_ITEM:
					convertView = inf.inflate(R.layout.country_code_listview_item, null);
					holder.countryName = convertView.findViewById(R.id.countryName);
					convertView.setTag(holder);

					break;
			}
		} else {
			switch (type){
				case TYPE_HEADER:
					holder_type = (ViewHolder_type) convertView.getTag();
					break;
				case TYPE_ITEM:
					holder = (ViewHolder) convertView.getTag();
					break;
			}
		}
		// Header rows show the section name and item rows show the country name; both come from
		// getCountryName.
		switch (type){
			case TYPE_HEADER:
				if(holder_type != null){
					holder_type.typeName.setText(mData.getData().get(position).getCountryName());
				}

				break;
			case TYPE_ITEM:
				if(holder != null){
					holder.countryName.setText(mData.getData().get(position).getCountryName());
				}
				break;
		}
		return convertView;
	}

	@Override
	public boolean isEnabled(int position) {
		// Returning false stops headers from being clicked or selected; items keep BaseAdapter's
		// default.
		if(getItemViewType(position) == TYPE_HEADER){
			return false;
		}else{
			return super.isEnabled(position);
		}
	}

	static class ViewHolder {
		TextView countryName;
	}
	static class ViewHolder_type {
		TextView typeName;
	}
}
