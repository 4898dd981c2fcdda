/*
 * A plain dialog whose only setup is using card_dialog as its content.
 */
package com.obmenex.views;

import android.app.Dialog;
import android.content.Context;

import com.obmenex.lplf.R;

/**
 * 刷卡提示框
 */
public class CardDialog extends Dialog {

	public CardDialog(Context context) {
		super(context);
		setContentView(R.layout.card_dialog);
	}
}
