/*
 * Adapter that shows each BankEntity's bank name as one item_spiner row.
 */
package com.obmenex.views;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obmenex.entity.BankEntity;
import com.obmenex.lplf.R;

import java.util.List;

/**
 * 注册页面银行、省、市下拉框的适配器，每行显示名称；列表为 null 时为空
 */
public class SimpleAdapter extends BaseAdapter {

	private Activity activity;
	private List<BankEntity> list;

	public SimpleAdapter(Activity activity, List<BankEntity> list) {
		this.activity = activity;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so getItem and getView are never asked for a row.
		return list == null ? 0 : list.size();
	}

	@Override
	public BankEntity getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated against the parent without attaching, and reused when the list hands a row
			// back. The layout's root must be a TextView for the cast below.
			convertView = activity.getLayoutInflater().inflate(R.layout.item_spiner, parent, false);
		}
		((TextView) convertView).setText(list.get(position).getBankName());
		return convertView;
	}
}
