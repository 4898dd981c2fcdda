/*
 * Declares, as abstract methods, what a concrete manager must provide: opening and closing,
 * synchronous and callback data exchange, key download, card and PIN commands, and calibration.
 * Both getInstance overloads return AudioJackManager's instance whatever channel is asked for, and
 * only the Context overload logs the library version. The static search helpers need no open
 * device: they ask AudioManager whether a wired headset is on and treat that as one audio-jack
 * device. They keep the last Context, and for searchDevices the listener, in static fields.
 */
package com.pelteria.robert.comm.api;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

import com.pelteria.robert.comm.adapter.CommParameter;

import java.util.List;

/**
 * 通讯管理类
 */
abstract public class CommunicationManagerBase {
	
	private final static String DEBUG_TAG = "CommunicationManagerBase";
	
	/**
	 * 可用的通讯类型列表
	 * AUDIOJACK: 音频信号线
	 */
	public static enum DeviceCommunicationChannel{
		/**
		 * The only channel, so every DeviceInfo built by the search methods uses it and
		 * getInstance has nothing to choose between.
		 */
		AUDIOJACK,
	}
	
	/**
	 * 库版本号信息
	 */	
	private final static String libVersion = "MPOS_COMMUNICATIONLIB_ANDROID_V1.2.1.2";
	
	/**
	 * Overwritten by every call to searchDevices, searchDevice or CheckDevice, then used at once
	 * to get AudioManager.
	 */
	private static Context sSearchDeviceContext = null;
	
	/**
	 * Set only by searchDevices, while searchDevice and CheckDevice leave it untouched.
	 */
	private static DeviceSearchListener sDeviceSearchListener = null;
	
	public static CommunicationManagerBase getInstance(DeviceCommunicationChannel deviceChannel, Context context){
        //输出库版本号
        Log.i(DEBUG_TAG,libVersion);
		// deviceChannel is never read, and the version log goes out on each call of this overload
		// before the lookup.
		return AudioJackManager.getInstance(context);
	}
	
	public static CommunicationManagerBase getInstance(DeviceCommunicationChannel deviceChannel){
		// Same lookup without a Context and without logging the version.
		return AudioJackManager.getInstance();
	}

	public interface DeviceSearchListener{
		public void discoverOneDevice(DeviceInfo device);
		
		public void discoverComplete();
	}
	
	/**
	 * Opens with an explicit parameter set.
	 */
	public abstract int openDevice(CommParameter param);
	
	/**
	 * 打开设备
	 */
	public abstract int openDevice();
	
	/**
	 * 打开设备
	 * @param callBack 用户设置回调接口
	 */
	public abstract int openDevice(CommunicationCallBack callBack);

	public abstract int StandbySALEBrushCard(byte[] ucBrushCardFlag);

    /**
     * 关闭设备资源，退出通讯
     */
    public abstract void closeDevice();
	
	/**
	 * 交换数据
	 * @param list 用户设置发送数据的list
	 * @param timeout 通讯时间设置
	 * @param callBack 用户设置回调接口
	 */
	public abstract int exchangeData(List<Byte> list, long timeout,CommunicationCallBack callBack);
	
	/**
	 * 同步交换数据
	 * @param list 用户设置发送数据的list
	 * @param timeout 通讯时间设置
	 */
	public abstract int exchangeData(List<Byte> list, long timeout);
	
	/**
	 * 取消交换
	 */
	public abstract int cancelExchange();
	
	
	/**
	 * 搜索设备
	 * @return 找到的设备数量
	 */
	public synchronized static int searchDevices(DeviceSearchListener listener, long timeOutInMillisecond, Context context){
		
		sSearchDeviceContext = context;
		
		sDeviceSearchListener = listener;
		
		// The count can only be 0 or 1, since a wired headset yields one device with null name and
		// identifier.
		int devCount = 0;
		AudioManager mAudioManager = (AudioManager)sSearchDeviceContext.getSystemService(Context.AUDIO_SERVICE);
		Log.e(DEBUG_TAG, "isWiredHeadsetOn:"+mAudioManager.isWiredHeadsetOn());
		
		if(mAudioManager.isWiredHeadsetOn()){
			DeviceInfo devInfo = new DeviceInfo();
			devInfo.setDevChannel(DeviceCommunicationChannel.AUDIOJACK);
			devInfo.setName(null);
			devInfo.setIdentifier(null);
			// The listener runs synchronously on the caller's thread while the class lock is held,
			// and a null listener throws NullPointerException here or at discoverComplete.
			sDeviceSearchListener.discoverOneDevice(devInfo);
			
			devCount++;
		}
		
		// Fires on every call, after discoverOneDevice when a device was found, so a listener can
		// rely on it to mark the end of the search.
		sDeviceSearchListener.discoverComplete();
		
		return devCount;
	}
	
	public synchronized static DeviceInfo searchDevice(Context context){
		
		sSearchDeviceContext = context;
		
		// Stays null when no headset is reported, otherwise a fresh DeviceInfo like the one
		// searchDevices reports is returned.
		DeviceInfo devInfo = null;
		
		AudioManager mAudioManager = (AudioManager)sSearchDeviceContext.getSystemService(Context.AUDIO_SERVICE);
		Log.e(DEBUG_TAG, "isWiredHeadsetOn:"+mAudioManager.isWiredHeadsetOn());
		
		if(mAudioManager.isWiredHeadsetOn()){
			devInfo = new DeviceInfo();
			devInfo.setDevChannel(DeviceCommunicationChannel.AUDIOJACK);
			devInfo.setName(null);
			devInfo.setIdentifier(null);
		}
		
		return devInfo;
	}
	
	/**
	 * Same headset test as the search methods, but it returns only a flag and builds no
	 * DeviceInfo.
	 */
	public synchronized static boolean CheckDevice(Context context){
		
		boolean bDevice = false;
		
		sSearchDeviceContext = context;
		
		AudioManager mAudioManager = (AudioManager)sSearchDeviceContext.getSystemService(Context.AUDIO_SERVICE);
		Log.e(DEBUG_TAG, "CheckDevice:"+mAudioManager.isWiredHeadsetOn());
		
		if(mAudioManager.isWiredHeadsetOn()){
			bDevice = true;
		}
		
		return bDevice;
	}
	
	
	/*
	 * 下载主密钥
	 */
	public abstract int WriteMainKey(int keyIdx, byte[] mainKey, CommunicationCallBack callBack);
	
	/*
	 * 下载工作密钥
	 */
	public abstract int WriteWorkKey(int mainkeyIdx, byte[] workKey, CommunicationCallBack callBack);
	
	/**
	 * 读取密文卡数据
	 * 
	 * @param nTimeOut
	 *            超时时间
	 * @param nMagCardType
	 *            磁条卡及IC卡类型
	 * @param callBack
	 *            数据返回回调函数
	 */
    public abstract int ReadCard(long nTimeOut, int nMagCardType, CommunicationCallBack callBack);


	/**
	 * 下载PIN密钥
	 */
	public abstract int WritePinKey(int mainkeyIdx, byte[] encrypted_pinkey, CommunicationCallBack callBack);


	/**
	 * 下载MAC密钥
	 */
	public abstract int WriteMacKey(int mainkeyIdx, byte[] encrypted_mackey, CommunicationCallBack callBack);

	/**
	 * 获取PIN Block
	 */
	public abstract int GetPinBlock(int workkeyindex, String pinKeyType, int nEncryLevel, String strPlaintext, CommunicationCallBack callBack);


	/**
	 * 获取SN及版本信息
	 */
	public abstract int GetSnVersion(CommunicationCallBack callBack);


	/*
	 * 获取MAC
	 */
	public abstract int GetMac(int workkeyindex, byte[] encryData, CommunicationCallBack callBack);

	/**
	 * 读磁条卡数据
	 */
	public abstract int MagnCard(long nTimeOut, long nTransAmount, int nCardNoLen, CommunicationCallBack callBack);
	public abstract int TRANS_Query(long nTimeOut, int nTransCode, String strCardInfo, CommunicationCallBack callBack);
	public abstract int TRANS_Sale(long nTimeOut, long nTransAmount, int nTransCode, String strCardInfo, CommunicationCallBack callBack);

	/**
	 * 获取库的版本号
	 */
	public static String getLibVersion(){
		return libVersion;
	}

    /**
     * 参数校正
     */
    public abstract boolean calibrateCommParameter(CalibrateParamCallback calibrateCallback);

    /**
     * 停止校准
     */
    public abstract void stopCalibrate();

    public abstract void closeResource();
}
