/*
 * Shows the user's card transaction records in a pull-to-refresh list, filtered by three tab
 * buttons, and lets a record's signature image be viewed or, when missing, re-signed. Refresh and
 * load-more run loadbankCard on a background thread, which fetches one page into temp and posts
 * message 1. MyHandler then calls onLoad on the main thread to append temp to lists and stop the
 * list animations. When Const.budan is set, a tap shows the signature saved under the record's
 * order number, or downloads it through DownLoadImageTask; myhandler then shows it or fills
 * RFBApplication's static fields and opens PaymentFinish for a re-sign.
 */
package com.obmenex.basebuiness.other;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.obmenex.activity.BaseViewActivity;
import com.obmenex.adapter.ListViewAdapter;
import com.obmenex.basebuiness.payment.PaymentFinish;
import com.obmenex.entity.BankCardConsumer;
import com.obmenex.entity.Const;
import com.obmenex.entity.BankCardConsumerList;
import com.obmenex.entity.WaterBillEntity;
import com.obmenex.lianshang.application.RFBApplication;
import com.obmenex.lplf.R;
import com.obmenex.task.DownLoadImageTask;
import com.obmenex.utils.FileService;
import com.obmenex.utils.HttpUtils;
import com.obmenex.utils.ImageIOService;
import com.obmenex.utils.ImageUtils;
import com.obmenex.utils.LogUtil;
import com.obmenex.utils.SharedPreferencesUtil;
import com.obmenex.utils.TabToast;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.maxwin.view.XListView;

import org.apache.commons.lang.StringUtils;

public class WaterBillActivity extends BaseViewActivity implements View.OnClickListener, AdapterView.OnItemClickListener, XListView.IXListViewListener {

	private XListView mListView;
	private Handler mHandler;
	private ListViewAdapter adapter;
	private Button leftBtn, centerBtn, rightBtn;

	/**
	 * Rows bound to the adapter; onRefresh clears them and onLoad appends to them, both on the
	 * main thread.
	 */
	private List<WaterBillEntity> lists = new ArrayList<WaterBillEntity>();

	/**
	 * Next page to request; loadbankCard sends the current value and then increments it, so a
	 * refresh sends page 1 and leaves 2 for the next load-more.
	 */
	private int page = 1;
	private int count = 20;

	/**
	 * Record filter sent to the server: 3 for the left tab, the default, 1 for the center tab and
	 * 2 for the right tab.
	 */
	private int type = 3;
	private ProgressDialog progressdialog;
	/**
	 * Set by the loader after it fills temp; onLoad merges temp only when it is true, so a failed
	 * load leaves the list unchanged.
	 */
	boolean change = false;
	/**
	 * Start of the last accepted refresh in milliseconds; 0 means none yet.
	 */
	long time = 0;
	/**
	 * Staging buffer written by the background loader and drained into lists by onLoad.
	 */
	final List<WaterBillEntity> temp = new ArrayList<WaterBillEntity>();

	/**
	 * Fields of the last tapped record, kept so myhandler can pass them to the re-sign screen
	 * after the download finishes.
	 */
	String order = null;
	String TypeName = null;
	String tradeTime = null; // yyyy-MM-dd HH:mm:ss
	String Amt = null; // 消费金额
	String pici = null; // 批次号
	String liushui = null; // 当前系统流水号
	String c38 = null; // 授权码38
	String c14 = null; // 卡有效期
	String c44 = null; // 前11发卡

	@Override
	public void setMyContentView() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.rfb_water_bill_view);
		setTitle(getResources().getString(R.string.ls_f_txt));
		setBack(true);
		findView();
		// Loads the first page as soon as the views exist.
		onRefresh();
	}

	private void findView() {
		mListView = (XListView) findViewById(R.id.xListView);
		mListView.setPullLoadEnable(true);
		adapter = new ListViewAdapter(this, lists);
		mListView.setAdapter(adapter);
		mListView.setXListViewListener(this);

		mListView.setOnItemClickListener(this);
		mHandler = new MyHandler();

		leftBtn = (Button) findViewById(R.id.left_btn);
		centerBtn = (Button) findViewById(R.id.center_btn);
		rightBtn = (Button) findViewById(R.id.right_btn);

		leftBtn.setOnClickListener(this);
		centerBtn.setOnClickListener(this);
		rightBtn.setOnClickListener(this);
		// Matches the initial type of 3.
		leftBtn.setSelected(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right_btn:
			leftBtn.setSelected(false);
			centerBtn.setSelected(false);
			rightBtn.setSelected(true);
			type = 2;
			onRefresh();
			break;
		case R.id.left_btn:
			leftBtn.setSelected(true);
			centerBtn.setSelected(false);
			rightBtn.setSelected(false);
			type = 3;
			onRefresh();
			break;
		case R.id.center_btn:
			leftBtn.setSelected(false);
			centerBtn.setSelected(true);
			rightBtn.setSelected(false);
			type = 1;
			onRefresh();
			break;
		default:
			break;
		}
	}

	private void onLoad() {
		if (change) {
			LogUtil.e(toString(), "更新内容");
			lists.addAll(temp);
			adapter.notifyDataSetChanged();
			temp.clear();
			change = false;
		}
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
		if (progressdialog != null) {
			progressdialog.dismiss();
		}
	}

	@Override
	public void onRefresh() {
		LogUtil.e(toString(), "time4 :" + time + " curr" + System.currentTimeMillis() + " cha" + (System.currentTimeMillis() - time));
		// A refresh within 200 ms of the last accepted one is refused: if that one began at t and
		// this one at t+150, only the toast appears and nothing reloads.
		if (time != 0 && System.currentTimeMillis() - time < 200) {
			TabToast.makeText(this, "刷新过于频繁,请稍后在试");
		} else {
			time = System.currentTimeMillis();
			progressdialog = ProgressDialog.show(this, "请等待...", "正在为您加载...");
			// The old rows are cleared right away, so the list stays empty until onLoad appends
			// the new first page.
			lists.clear();
			adapter.notifyDataSetChanged();
			new Thread() {
				public void run() {
					// The page counter is reset inside the thread, just before loadbankCard reads
					// it.
					page = 1;
					loadbankCard();
				}
			}.start();
		}
	}

	@Override
	public void onLoadMore() {
		// Does not reset page, so each load-more requests the page after the last one fetched.
		progressdialog = ProgressDialog.show(this, "请等待...", "正在为您加载...");
		new Thread() {
			public void run() {
				loadbankCard();
				super.run();
			}
		}.start();
	}

	protected void loadbankCard() {
		String url = Const.url + "BankCardConsumerWater";
		String saru = SharedPreferencesUtil.getInstance(this).getStringValue("config_saru");
		Map<String, String> mp = new HashMap<String, String>();
		mp.put("saru", saru);
		mp.put("type", "" + type);
		// Post-increment: the request carries the current page, and the counter moves on even if
		// the request fails.
		mp.put("page", "" + page++);
		mp.put("count", "" + count);
		String result = HttpUtils.getHttpStringByPOST(url, mp);
		LogUtil.e(toString(), "返回数据" + result);
		BankCardConsumerList er = null;
		try {
			er = new Gson().fromJson(result, BankCardConsumerList.class);
		} catch (JsonParseException e) {
			e.printStackTrace();
		}
		if (er == null || er.getJsonAry() == null) {
			// no usable response: still stop the list refresh and dismiss the dialog
			mHandler.sendEmptyMessage(1);
			return;
		}
		LogUtil.e(toString(), "" + er.getJsonAry().size());
		// Each server record becomes one list entity, with the card number column filled from
		// typeName and the state always set to the fixed success text.
		for (BankCardConsumer consumer : er.getJsonAry()) {
			WaterBillEntity wbe = new WaterBillEntity();
			wbe.setCardNum(consumer.getTypeName());
			wbe.setComm(consumer.getComm());
			wbe.setC14(consumer.getTypeName());
			try {
				// The channel arrives URL-encoded and is decoded as UTF-8; a missing channel
				// becomes an empty string.
				wbe.setChannel(consumer.getMyChannel() != null ? URLDecoder.decode(consumer.getMyChannel(), "UTF-8") : "");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			wbe.setState("交易成功");
			wbe.setTradeTime(consumer.getTradeTime());
			wbe.setType(consumer.getType());
			wbe.setOrder(consumer.getOrder());
			wbe.setAmt(consumer.getAmt());
			wbe.setTypeName(consumer.getTypeName());

			wbe.setPici(consumer.getPici());
			wbe.setLiushui(consumer.getLiushui());
			wbe.setC38(consumer.getC38());
			// This replaces the typeName written into C14 earlier in the loop.
			wbe.setC14(consumer.getC14());
			wbe.setC44(consumer.getC44());

			temp.add(wbe);
		}
		change = true;
		mHandler.sendEmptyMessage(1);
	}

	class MyHandler extends Handler {
		@Override
		public void dispatchMessage(Message msg) {

			switch (msg.what) {
			case 1:
				onLoad();
				break;
			}
			// After handling code 1, the message still goes through the normal Handler dispatch.
			super.dispatchMessage(msg);
		}
	}

	// 是否补签
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (Const.budan) {
			// The row id, not the position, is used as the index into lists, so the adapter's item
			// id must equal the entity's index; records without an order number are ignored.
			WaterBillEntity entity = lists.get(new Integer("" + id));
			order = entity.getOrder();
			if (!StringUtils.isEmpty(order)) {
				TypeName = entity.getTypeName();
				tradeTime = entity.getTradeTime();
				Amt = entity.getAmt();
				pici = entity.getPici();
				liushui = entity.getLiushui();
				c38 = entity.getC38();
				c14 = entity.getC14();
				c44 = entity.getC44();
				LogUtil.e(toString(), "刷卡日期" + tradeTime);
				// The trade time is expected as yyyy-MM-dd HH:mm:ss and is cut to its date part,
				// which the download task receives along with the order number.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
				try {
					LogUtil.e(toString(), "刷卡日期00" + sdf2.format(sdf.parse(tradeTime)));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				LogUtil.e(toString(), "流水" + liushui);
				LogUtil.e(toString(), "批次" + pici);
				LogUtil.e(toString(), "刷卡金额" + Amt);
				LogUtil.e(toString(), "参考号:" + order);
				LogUtil.e(toString(), "刷卡号:" + TypeName);
				LogUtil.e(toString(), "卡有效期:" + c14);
				LogUtil.e(toString(), "授权码:" + c38);
				LogUtil.e(toString(), "前11发卡:" + c44);
				// A signature already saved on the device under the order number is shown without
				// downloading.
				Bitmap bitmap = new ImageIOService(getApplicationContext()).readImageToBitmap(order);
				if (bitmap == null) {
					pd = ProgressDialog.show(this, "下载", "正在下载...");
					try {
						DownLoadImageTask task = new DownLoadImageTask(this, sdf2.format(sdf.parse(tradeTime)), order, myhandler, pd);
						task.execute();
					} catch (ParseException e) {
						e.printStackTrace();
					}
				} else {
					showWaterSign(bitmap);
				}
			}
		}
	}

	ProgressDialog pd = null;
	private Handler myhandler = new Handler() {
		@Override
		public void dispatchMessage(android.os.Message msg) {
			// The download result carries the image as a Base64 string under "image" and its order
			// number under "order"; the bytes are saved under that order so the next tap finds
			// them locally.
			if (msg.what == DownLoadImageTask.IMAGE_HANDLE) {
				try {
					byte[] b = Base64.decode(msg.getData().getString("image"), Base64.DEFAULT);
					new FileService(getApplicationContext()).save(msg.getData().getString("order"), b);
					Bitmap bitmap = ImageUtils.byteToBitmap(b);
					if (bitmap != null) {
						showWaterSign(bitmap);
					} else {
						TabToast.makeText(getApplicationContext(), "未找到图片信息,请补签");
						// 弹出补签业务
						RFBApplication.tradeTime = tradeTime;
						RFBApplication.card_number = TypeName;
						// 21- 批次
						RFBApplication.pici = pici;
						RFBApplication.vouchen_no = liushui;
						// 38- 授权码
						RFBApplication.auth_no = c38;
						RFBApplication.money = Amt;
						RFBApplication.cankaohao = order;
						// Issuer, acquirer and expiry are set to null, so no value left from an
						// earlier transaction reaches PaymentFinish.
						RFBApplication.iss_no = null;
						RFBApplication.aco_no = null;
						RFBApplication.exp_date = null;
						Intent intent = new Intent();
						intent.setClass(WaterBillActivity.this, PaymentFinish.class);
						WaterBillActivity.this.startActivity(intent);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	};

	/**
	 * Displays the signature in a plain dialog whose OK button just closes it.
	 */
	void showWaterSign(Bitmap bitmap) {
		ImageView img = new ImageView(getApplicationContext());
		img.setImageBitmap(bitmap);
		new AlertDialog.Builder(this).setView(img).setPositiveButton("确定", null).show();
	}
}
