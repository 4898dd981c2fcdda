/*
 * Shows a list of WaterBillEntity records as rows of the rfb_bill_item_view layout. The adapter
 * keeps the list it was given rather than a copy, so clear() empties the caller's list. Rows are
 * recycled through a MyView holder stored as each view's tag, and that holder also keeps the
 * amount field's default colour.
 */
package com.obmenex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obmenex.entity.WaterBillEntity;
import com.obmenex.lplf.R;

import java.util.List;

public class ListViewAdapter extends BaseAdapter {

	private List<WaterBillEntity> list;
	private LayoutInflater inflater;
	private Context context;

	public ListViewAdapter(Context context, List<WaterBillEntity> list) {
		this.context = context;
		this.list = list;
	}

	public void clear() {
		list.clear();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public WaterBillEntity getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the item id, so an id follows the position and not the record
		// when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyView my;

		if (convertView == null) {
			my = new MyView();
			inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.rfb_bill_item_view, null);
			// Saves the amount field's colour from the freshly inflated layout, before any row
			// turns it red. Recycled rows can then be reset to it.
			my.moneyColor = ((TextView) convertView.findViewById(R.id.shou_kuan)).getTextColors();
			convertView.setTag(my);
		} else {
			my = (MyView) convertView.getTag();
		}
		WaterBillEntity wbe = list.get(position);

		// These lookups run on every call, recycled or not, so between calls the holder really
		// only carries the saved colour.
		my.cardNum = (TextView) convertView.findViewById(R.id.card_num);
		my.money = (TextView) convertView.findViewById(R.id.shou_kuan);
		my.time = (TextView) convertView.findViewById(R.id.time_txt);
		my.comm = (TextView) convertView.findViewById(R.id.sxfy);
		my.channel = (TextView) convertView.findViewById(R.id.channel);
		my.shoukuan = (TextView) convertView.findViewById(R.id.shou_kuan_txt);
		
		my.comm.setText(wbe.getComm());
		my.cardNum.setText(wbe.getCardNum());
		// A type of exactly 收款 gives, for an amount of 12.50, the text "+12.50" in the layout's
		// own colour. Any other type, including null, gives "-12.50" in red.
		if ("收款".equals(wbe.getType())) {
			my.money.setText("+"+wbe.getAmt());
			my.money.setTextColor(my.moneyColor);
		} else {
			my.money.setText("-"+wbe.getAmt());
			my.money.setTextColor(context.getResources().getColor(R.color.red));
		}
		my.time.setText(wbe.getTime());
		my.channel.setText(wbe.getChannel());
		my.shoukuan.setText(wbe.getType());

		return convertView;
	}
    private static class MyView{
    	private TextView cardNum;
    	private TextView money;
    	private TextView time;
    	private TextView state;
    	private TextView comm;
    	private TextView channel;
    	private TextView shoukuan;
    	private android.content.res.ColorStateList moneyColor;
    }
}
