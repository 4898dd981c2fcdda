/*
 * Process-wide mutable static settings with no instance state. Any class can read or write them,
 * values last until the process ends, and nothing here synchronizes access.
 */
package com.obmenex.entity;

public class Const {
	public static int loginfirst = 0; // 0 登陆界面 1主界面 2消费界面
	public static String url;
	public static boolean choisebuisstext;
	public static boolean choisebuissbtn3;
	public static boolean Share;
	public static boolean Forgetpassword;
	public static boolean SMSauthentication;
	public static boolean ceshi;
	public static String teltitle;
	public static String bisstype;
	public static String image;
	/**
	 * Starts at -1, outside the two values the comment lists, so it reads as not yet set.
	 */
	public static int shiming = -1; // 1实名 0 未实名
	public static String classname;
	public static boolean sn = false;
	public static String shimingtext;
	public static String phone;
	public static String userphone;
	public static String downloadDir;
	public static String updateUrl;
	public static String version;
	/**
	 * The comment lists codes 0 to 10, but nothing here checks the range.
	 */
	public static int bluetoothcardreader;// 0无 1rl20 2刷一刷 3 xo-子印 4
												// CI20_BM 5柔宇 6风天
												// 7RK31_BM 8RK31_LX 9其他 10RFD
	public static int yinorlan; // 1 音频 2 蓝牙
	public static int audiocardreader;// 0无 1 银商 2 aDytecDevDrv
	public static boolean lanya2or4;
	/**
	 * Starts true, while the other booleans default to false.
	 */
	public static boolean logshow = true;
	public static boolean needReadCarder;//需要读卡信息
	public static String barnd;
	public static String kejtysr;
	public static String jieyyyer;
	public static String downloadUrl;
	public static boolean budan;
	public static String bfpostURL;
}
