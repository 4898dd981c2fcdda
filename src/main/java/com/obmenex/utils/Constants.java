/*
 * Holds the cache path, preference keys and stored flag values shared across the app. As interface
 * fields, they are all implicitly public, static and final.
 */
package com.obmenex.utils;

import android.os.Environment;

/**
 * 常量,接口定义
 * 
 * 
 */
public interface Constants {
	//base文件夹
	public final static String BASEPICPATH = Environment.getExternalStorageDirectory()+"/ssqr/cache/";//存放资源文件目录,/sdcard/ssqr/cache/;

	/**
	 * These are SharedPreferences keys read by ORMUtil. The serial stored under APP_CONFIG_LIUSHUI
	 * is kept as a zero-padded six-digit string.
	 */
	public static final String APP_CONFIG_LIUSHUI = "config_liushui";
	public static final String APP_CONFIG_PICI = "config_pici";
	public static final String APP_CONFIG_SARU = "config_saru";
	public static final String APP_CONFIG_TERM = "config_term";
	/**
	 * Holds one of the DEVICE_CONFIG values declared below.
	 */
	public static final String APP_CONFIG_DEVICE = "config_device";
	public static final String APP_CONFIG_RANDOM = "config_random";

	// 当前应用是否初次加载的标识
	public static final String APP_LOADED_FLAG = "load_flag";
	/**
	 * The string written under APP_LOADED_FLAG; compare it as a String, not a number.
	 */
	public static final String APP_LOADED = "1";
	/**
	 * Pairs with APP_LOGIN the same way APP_LOADED pairs with APP_LOADED_FLAG.
	 */
	public static final String APP_LOGIN_FLAG = "login_flag";
	public static final String APP_LOGIN = "1";
	/**
	 * The trailing space is part of the key, so always look it up through this constant.
	 */
	public static final String APP_CERTIFICATION = "certification ";

	/**
	 * These values are stored under APP_CONFIG_DEVICE through ORMUtil.setCheckDevice.
	 */
	public static final Integer DEVICE_CONFIG_YINPIN = 1;
	public static final Integer DEVICE_CONFIG_LANYA = 2;
	public static final String APP_62= "62";
}
