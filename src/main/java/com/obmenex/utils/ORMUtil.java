/*
 * Reads and writes the terminal's signing settings and its card device choice, kept in
 * SharedPreferences. getConfig gathers serial, batch, saru, terminal and random values into a new
 * SignInfoEntity on each call. getLiushui_Add advances the stored serial, and the payment tasks
 * call it once per request.
 */
package com.obmenex.utils;

import android.content.Context;

import com.obmenex.entity.SignInfoEntity;

public class ORMUtil {
	public static SignInfoEntity getConfig(Context context) {
		SignInfoEntity info = new SignInfoEntity();
		// The entity's Iinvnum comes from the serial key, the same value getLiushui returns.
		info.setIinvnum(SharedPreferencesUtil.getInstance(context).getStringValue(Constants.APP_CONFIG_LIUSHUI));
		info.setLordnum(SharedPreferencesUtil.getInstance(context).getStringValue(Constants.APP_CONFIG_PICI));
		info.setSaruNum(SharedPreferencesUtil.getInstance(context).getStringValue(Constants.APP_CONFIG_SARU));
		info.setTermNum(SharedPreferencesUtil.getInstance(context).getStringValue(Constants.APP_CONFIG_TERM));
		info.setRandom(SharedPreferencesUtil.getInstance(context).getStringValue(Constants.APP_CONFIG_RANDOM));
		
		return info;
	}
	
	/**
	 * 读取刷卡设备配置
	 * @return
	 */
	public static Integer getCheckDevice(Context context) {
		return SharedPreferencesUtil.getInstance(context).getIntValue(
				Constants.APP_CONFIG_DEVICE);
	}
	
	/**
	 * 配置刷卡设备
	 */
	public static void setCheckDevice(Context context, Integer device) {

		SharedPreferencesUtil.getInstance(context).putValue(
				Constants.APP_CONFIG_DEVICE, device.intValue());
	}
	
	/**
	 * 获取流水号后下一个,并自动+1
	 * @param context
	 * @return
	 */
	public static String getLiushui_Add(Context context) {
		String liushui = SharedPreferencesUtil.getInstance(context)
				.getStringValue(Constants.APP_CONFIG_LIUSHUI);
		
		// A stored value that is not a decimal number makes parseLong throw NumberFormatException.
		Long lo= Long.parseLong(liushui);
		lo++;		
		// Pads to six characters with zeros: "000123" becomes 124, then "   124", then "000124".
		// From 1000000 on, the result simply grows past six digits.
		String currentAdd = String.format("%6s", lo);
		currentAdd = currentAdd.replace(" ", "0");
		
		SharedPreferencesUtil.getInstance(context).putValue(
				Constants.APP_CONFIG_LIUSHUI, currentAdd);
		return currentAdd;
	}
	/**
	 * 获取流水号
	 * @param context
	 * @return
	 */
	public static String getLiushui(Context context) {
		String liushui = SharedPreferencesUtil.getInstance(context)
				.getStringValue(Constants.APP_CONFIG_LIUSHUI);
		return liushui;
	}
}
