/*
 * Holds process-wide state as static fields: card and transaction strings, login flags and a
 * registry of open activities. Per instance it keeps province, city and bank card lists and the
 * activity manager. At process start, onCreate reads the properties from MyProperUtil into the
 * static switches and URLs of Const. Any screen can read those values later, after onCreate has
 * run.
 */
package com.obmenex.lianshang.application;

import android.app.Activity;
import android.app.Application;

import com.obmenex.activity.MyActivityManager;
import com.obmenex.entity.BankEntity;
import com.obmenex.entity.Const;
import com.obmenex.utils.LogUtil;
import com.obmenex.utils.MyProperUtil;

import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.CrashHandler;

public class RFBApplication extends Application {
	/**
	 * 磁道参数
	 */
	
	public static String cardTrack2Len;
	public static String cardTrack3Len;
	public static String cardTrack2 ;     		//2磁道内容
	public static String cardTrack3 ;			//3磁道内容

	public static String cardNum;
	public static String mfrchant_no;
	public static String terminal_no;
	public static String aco_no;
	public static String iss_no;
	public static String validate;
	public static String money;
	public static String passinfo;
	public static String vouchen_no;
	public static String auth_no;
	public static String tradeTime;
	public static String sn;
	public static String liushui;
	public static String jieyyyer;
	public static String kejtysr;
	public static String cankaohao;
	public static String pici;

	public static String work;	
	public static String exp_date;
	public static String card_number;
	
	public static String card62;
	public static boolean isReLogin = false;
	public static boolean isLogin = false;
	public static String getCard62() {
		return card62;
	}

	public static void setCard62(String card62) {
		RFBApplication.card62 = card62;
	}

	public List<BankEntity> province;
	public List<BankEntity> city;
	public String loginPhone;
	private List<BankEntity> bankCard;
	public List<BankEntity> getBankCard() {
		// Lazily creates an empty list, so callers get a list, not null, even after
		// setBankCard(null).
		if(bankCard==null){
			bankCard = new ArrayList<BankEntity>();
		}
		return bankCard;
	}

	public void setBankCard(List<BankEntity> bankCard) {
		this.bankCard = bankCard;
	}

	/**
	 * Static, so the registry outlives any one screen; add() and remove() are the only places
	 * shown that change it.
	 */
	static ArrayList<Activity> mActivities = new ArrayList<Activity>();

	/**
	 * Finishes every registered activity; the list is static, so it covers all screens added
	 * through add() and not yet destroyed (remove() takes them out).
	 */
	public static void exitAll() {
		for (Activity ac : mActivities) {
			ac.finish();
		}
	}

	public static void add(Activity ac) {
		// contains() keeps an activity from being registered twice when add() is called again for
		// the same instance.
		if (!mActivities.contains(ac)) {
			mActivities.add(ac);
		}
	}

	/**
	 * Takes a destroyed activity out, so the list does not keep it and its views alive.
	 */
	public static void remove(Activity ac) {
		mActivities.remove(ac);
	}
	public Class intentClass;

	private MyActivityManager activityManager = null;

	/**
	 * Returns null until onCreate has assigned the singleton from getScreenManager().
	 */
	public MyActivityManager getActivityManager() {
		return activityManager;
	}

	public void setActivityManager(MyActivityManager activityManager) {
		this.activityManager = activityManager;
	}
	
	@SuppressWarnings("static-access")
	@Override
	public void onCreate() {
		super.onCreate();
		CrashHandler crashHandler = CrashHandler.getInstance();
		// 注册crashHandler
		crashHandler.init(getApplicationContext());
		activityManager = MyActivityManager.getScreenManager();
		// This key is read with toString() directly, so a missing needReadCarder key throws here.
		// new Boolean(s) is true only for "true" in any case, so "yes" or "1" give false.
		Const.needReadCarder=new Boolean(MyProperUtil.getProperties(this).get("needReadCarder").toString());
		LogUtil.i(toString(), "初始化读取needReadCarder"+Const.needReadCarder);
		Const.url = MyProperUtil.getProperties(this).get("url").toString();
		LogUtil.i(toString(),  "初始化读取url"+Const.url);
		
		Const.image = MyProperUtil.getProperties(this).get("image").toString();
		LogUtil.i(toString(),  "初始化读取image"+Const.image);
		
		// Prepending "" turns a missing key into the text "null", which new Boolean parses as
		// false instead of throwing.
		String budan=""+MyProperUtil.getProperties(this).get("budan");
		Const.budan=new Boolean(budan);
		LogUtil.i(toString(),  "初始化读取budan"+Const.budan);
		
		String ceshi=""+MyProperUtil.getProperties(this).get("ceshi");
		Const.ceshi=new Boolean(ceshi);
		LogUtil.i(toString(),  "初始化读取ceshi"+Const.ceshi);

		Const.barnd=""+MyProperUtil.getProperties(this).get("barnd");
		LogUtil.i(toString(), "初始化读取barnd"+Const.barnd);
		
		Const.updateUrl=""+MyProperUtil.getProperties(this).get("updateUrl");
		LogUtil.i(toString(), "初始化读取updateUrl"+Const.updateUrl);
		
		String needSn=""+MyProperUtil.getProperties(this).get("needSn");
		LogUtil.i(toString(), "初始化读取sn"+Const.sn);

		Const.phone=""+MyProperUtil.getProperties(this).get("phone");
		LogUtil.i(toString(), "初始化读取phone"+Const.phone);
		
		Const.bfpostURL=""+MyProperUtil.getProperties(this).get("bfurl");
		LogUtil.i(toString(), "初始化读取bfpostURL"+Const.bfpostURL);
		
		// needSn always holds a string because of the "" prefix, so the Boolean is parsed from its
		// text; a missing key gives false.
		Const.sn=needSn==null? false:new Boolean(needSn);
		LogUtil.i(toString(), "初始化读取sn"+Const.sn);

		Const.classname=""+MyProperUtil.getProperties(this).get("classname");
		LogUtil.i(toString(), "初始化读取类名"+Const.classname);
		
		// Unlike the boolean keys, a missing or non-numeric audiocardreader value makes parseInt
		// throw NumberFormatException during startup. The same holds for bluetoothcardreader
		// below.
		Const.audiocardreader=Integer.parseInt(""+MyProperUtil.getProperties(this).get("audiocardreader"));
		LogUtil.i(toString(), "初始化音频读卡器品牌"+Const.audiocardreader);
		
		Const.bluetoothcardreader=Integer.parseInt(""+MyProperUtil.getProperties(this).get("bluetoothcardreader"));
		LogUtil.i(toString(), "初始化蓝牙读卡器品牌"+Const.bluetoothcardreader);
		
		Const.SMSauthentication= new Boolean(""+MyProperUtil.getProperties(this).get("SMSauthentication"));//短信认证
		LogUtil.i(toString(), "短信认证"+Const.SMSauthentication);
		
		Const.Forgetpassword= new Boolean(""+MyProperUtil.getProperties(this).get("Forgetpassword"));//忘记密码
		LogUtil.i(toString(), "忘记密码"+Const.Forgetpassword);
		
		Const.Share= new Boolean(""+MyProperUtil.getProperties(this).get("share"));//分享
		LogUtil.i(toString(), "开启分享"+Const.Share);
		
		Const.choisebuisstext= new Boolean(""+MyProperUtil.getProperties(this).get("choisebuisstext"));//choisebuisstext
		LogUtil.i(toString(), "消费类型文字提示"+Const.choisebuisstext);
		
		Const.choisebuissbtn3=new Boolean(""+MyProperUtil.getProperties(this).get("choisebuissbtn3"));//choisebuissbtn3
		LogUtil.i(toString(), "一般消费开关"+Const.choisebuissbtn3);
	}

}
