/*
 * Bridges application calls to an audio-jack card reader driven by a CCommController. Each public
 * command checks that the device is open and idle, builds a command byte array, stores the
 * caller's callback, sends the bytes and arms a daemon timeout Timer. Replies arrive on the
 * controller listener methods (onData, onError, onCancel and the rest), which cancel the timer
 * under mWaitLock, parse card replies into the shared hashmap and forward results to mCallBack.
 * openDevice and closeDevice block in waitfor until onParameter, onShutdown or onError calls
 * signalfor, or until WAIT_TIMEOUT ms pass. Calibration is handed to an AudioCommAdapter, whose
 * events are relayed to mCalibrateCallback.
 */
package com.pelteria.robert.comm.api;

import android.content.Context;
import android.util.Log;

import com.pelteria.robert.comm.adapter.AudioCommAdapter;
import com.pelteria.robert.comm.adapter.CommAdapter;
import com.pelteria.robert.comm.adapter.CommParameter;
import com.pelteria.robert.comm.control.CCommController;
import com.pelteria.robert.comm.control.CCommControllerEx;
import com.pelteria.robert.comm.control.ICommDebug;
import com.pelteria.robert.comm.control.Logger;
import com.pelteria.robert.comm.link.CommPackage;
import com.pelteria.robert.comm.setting.AudioCommParam;
import com.pelteria.robert.comm.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 
 * @ClassName: AudioJackManager
 * @Description: AudioJackManager class
 */
public class AudioJackManager extends CommunicationManagerBase implements CCommController.ICommControllerListener,CommAdapter.ICommAdapterListener<AudioCommParam> {

	/* define return error code for audiojack device interface */
	/**
	 * Operation completed successfully
	 * */
	public final static int ERROR_AUDIOJACK_SUCCESS                  = 0;         // 操作成功
	
	/**
	 * audio output could not be initialized
	 * */
	public final static int ERROR_AUDIOJACK_INIT_AUDIOTRACK_FAIL     = -1;
	/**
	 * audio input could not be initialized
	 * */
	public final static int ERROR_AUDIOJACK_INIT_AUDIORECORD_FAIL    = -2;
	
	/**
	 * protocol interaction failed to establish the connection
	 * */
	public final static int ERROR_AUDIOJACK_SHAKE_FAIL               = -3;        // 握手失败
	
	/**
	 * device is not currently open state device has not been open
	 */
	public final static int ERROR_AUDIOJACK_DEVICE_NOT_OPEN          = -2;
	
	/**
	 * some other reason lead to exchange failed
	 * */
	public final static int ERROR_AUDIOJACK_EXCHANGE_ERROR           = -4;        //数据交换出错
	
	/**
	 * Its value -1 equals ERROR_AUDIOJACK_INIT_AUDIOTRACK_FAIL and
	 * ERROR_AUDIOJACK_EXCHANGE_NOT_COMPLETE, so a -1 result can only be read in the context of the
	 * method that returned it.
	 */
	public final static int ERROR_AUDIOJACK_CANCEL_NOT_NEED          = -1;
	
	/**
	 * Every command method returns this when the controller's state is anything other than
	 * STATE_IDLE, meaning an earlier exchange is still running; nothing is sent and the stored
	 * callback is left unchanged.
	 */
	public final static int ERROR_AUDIOJACK_EXCHANGE_NOT_COMPLETE    = -1;        //数据交换尚未结束
	
	/**
	 * Parameter settings and data communication time out
	 * */
	public final static int ERROR_AUDIOJACK_TIMEOUT                  = 5;         // An external device or internal timeout
	
	/**
	 * An analog failed to initialize settings
	 * */
	public final static int ERROR_AUDIOJACK_DECODE_WAVE_FAIL         = 3;         //  A decoding error occurs

	/**
	 * memory not enough
	 * */
	public final static int ERROR_AUDIOJACK_MEMORY_NOT_ENOUGH        = 4;         //  Out of memory, mainly on the terminal memory overflow and the swiping pack

	/**
	 * sent byte format error bytes is not divisible by 15
	 * */
	public final static int ERROR_AUDIOJACK_BYTE_FORMAT_ERROR        = 6;         //  Byte format is incorrect transmission, bytes can not be divided by 15
	
	/**
	 * error occured during data exchange
	 * */
	public final static int ERROR_AUDIOJACK_FRAME_FORMAT_ERROR       = 7;         //  A frame format error
	
	/**
	 * 未知错误
	 * */
	public final static int ERROR_AUDIOJACK_UNKNOW_ERROR             = 8;         //  未知错误
	
	/**
	 * error when send(write) data to device
	 * */
	public final static int ERROR_AUDIOJACK_WRITE_DATA_ERROR         = 9;         //  发送数据错
	
	/**
	 * error when receive(read) data from device
	 * */
	public final static int ERROR_AUDIOJACK_READ_DATA_ERROR          = 10;        //  读数据错误或数据不完整
	/**
	 * state of  exchange data abnormal
	 * */
	public final static int ERROR_AUDIOJACK_EXCHANGE_STATE_ERROR     = 11;        //  数据交换状态错误
	/**
	 * 数据交换退出成功
	 * */
	public final static int ERROR_AUDIOJACK_CANCEL_SUCCESS           = 12;        //  数据交换退出成功
	/**
	 * 数据交换退出失败
	 * */
	public final static int ERROR_AUDIOJACK_CANCEL_FAIL              = 13;        //  数据交换退出失败
	
	/**
	 * 没有检测到设备
	 * */
	public final static int ERROR_AUDIOJACK_NODEVICEDETECT           = 14;        //  没有检测到设备
	

	
	/**
	 * Parameter settings and data communication module stops running, waiting to be reset
	 * */
	public final static int ERROR_AUDIOJACK_BE_CANCELING             = -3;        // 被停止,需要重置函数才能继续
	
	/**
	 * onError reports this through mCallBack.onError when the controller signals
	 * ERROR_CTRL_LOSSAUDIOFOCUS.
	 */
	public final static int ERROR_AUDIOJACK_AUDIOFOCUSLOSS           = 15;        //  音频焦点被更高优先级应用程序抢走
	
	/**
	 * complete cancel data exchange
	 */
	public final static String STR_CANCEL_SUCCESS                    = "Cancel exchange success."; // Data exchange is canceled is complete.
	
	/**
	 * The lib version number
	 */
	private static final String libVersion                             = "v123";
	
	/**
	 * Name of the log file that Logger.writeLog appends to from onSendOK and from openDevice when
	 * the handshake wait times out.
	 */
	private static final String LOG_FILENAME                           = "I-AudioJackManger.txt";
	
	private static final int    ProtocolType                           = 2;                              // 声音
	private static final int    MAIN_KEY_ID                            = 0x01;
	private static final int    PIN_KEY_ID                             = 0x02;
	private static final int    TRACK_KEY_ID                           = 0x03;
	private static final int    MAC_KEY_ID                             = 0x04;

	/**
	 * The default value of timeout parameters, milliseconds
	 */
	private static final int    WAIT_TIMEOUT                           = 5*3000;                         // 默认值 15 秒
	
	/**
	 * When true, the parsers and command builders dump their byte arrays as hex through Log.e.
	 * Nothing in this class ever assigns it, so it stays false.
	 */
	private static Boolean      PrintLog                               = false;
	
	/**
	 * Manager instance
	 */
	private static AudioJackManager mManagerInstance                   = null;

	/**
	 * Send response callback class
	 */
	public static CommunicationCallBack  mCallBack                     = null;
	
	/**
	 * tracks 2 data length
	 */
	public static int track2DataLen  = 0;
	
	/**
	 * tracks 3 data length 
	 */
	public static int track3DataLen                                    = 0;
	/**
	 * Swipe the card mode
			Flag包括：
			0：表示磁条卡刷卡模式，不含芯片卡对象；
			1：表示磁条卡和芯片卡刷卡模式，则对象中包含芯片IC卡对象。
	 */
	public static int BrushCardMode                                    = 0;
	/**
	 * Command byte of the most recent request. onSendOK reports this value, not the pack type it
	 * receives, so each command sets it before calling SendData.
	 */
	public static int npackType                                        = 0;
	
	/**
	 * Application context
	 */
	private Context mContext                                           = null;

	/**
	 * Communication Control
	 */
	private CCommController  mCommController                            = null;

	/**
	 * True only while a thread is blocked in waitfor. signalfor clears it, and onParameter and
	 * onShutdown only act while it is set, so their replies are ignored once the wait has ended.
	 */
	private boolean mWaitFlag                                          = false;
	/**
	 * Monitor that guards the flags, the timer, the callback and the card buffers. The listener
	 * methods and the command bodies both take it, so a reply is never handled while a request is
	 * half built.
	 */
	private Object  mWaitLock                                          = new Object();

	/**
	 * Set only by onParameter during the openDevice handshake. It is cleared by close,
	 * closeResource and unplug. Every command requires it, and onData, onCancel and onMessage drop
	 * events while it is false.
	 */
	private boolean mOpenFlag                                          = false;

	/**
	 * Replaced by each command after a successful send. onData, onCancel and onError cancel it, so
	 * onTimeout only fires when no reply arrived within the given time.
	 */
	private Timer   mExchangeTimer                                     = null;
	
	/**
	 * 通信适配器
	 */
	private AudioCommAdapter mAudioCommAdapter                         = null;
	
	/**
	 * Set by calibrateCommParameter. It receives the adapter's progress, information and
	 * completion events until it is replaced.
	 */
	private CalibrateParamCallback mCalibrateCallback                  = null;
	
	/**
	 * track 2 / track 3 buffers, index 0 holds the length
	 */
	byte[] szTrack2                                                    = new byte[64];
	/**
	 * Both buffers are cleared at the start of each card read. StandbyBrushCard rewrites them with
	 * decoded data after a fixed-size header byte.
	 */
	byte[] szTrack3                                                    = new byte[128];
	
	/**
	 * parsed card data handed to the callback
	 */
	Map<String, String> hashmap                                        = new HashMap<>();
	
	
	/**
	 * Private constructor, use getInstance
	 * 
	 * @param context
	 *            Application Context
	 */
	private AudioJackManager(Context context) {
		mContext = context;
		// The controller is created once per manager and lives as long as the singleton. open and
		// close only change its state and never replace it.
		mCommController = new CCommControllerEx();
		mAudioCommAdapter = new AudioCommAdapter(mCommController, mContext);
		// Registering here routes the adapter's calibration events into onProgress, onInformation
		// and onComplete below.
		mAudioCommAdapter.registerAdapterListener(this);
	}
	
	/**
	 * Get the version number lib
	 * @return String
	 */
	public static String getLibVersion() {
		return libVersion;
	}

	/**
	 * 
	 * @Title: getInstance
	 * @Description: * Gain manager instance
	 * @param context   Application Context
	 * @return AudioJackManager
	 */
	public synchronized static AudioJackManager getInstance(Context context) {
		// After the first successful creation, any context passed later is ignored and the
		// existing instance is returned.
		if (null != mManagerInstance) {
			return mManagerInstance;
		}
		
		// A null context before any instance exists yields null, and the no-argument getInstance
		// keeps returning null until this succeeds.
		if (null != context) {
			mManagerInstance = new AudioJackManager(context);
			return mManagerInstance;
		}
		
		return null;
	}
	
	/**
	 * 
	 * @Title: getInstance
	 * @Description: Get the Instance
	 * @return AudioJackManager
	 */
	public synchronized static AudioJackManager getInstance() {
		if (null != mManagerInstance) {
			return mManagerInstance;
		}else{
			return null;
		}
	}

	/**
	* Rasies if the device successfully sent a packet
	*
	* @param packtype Command VALUE. Please refer to the
	*            "sent" command.
	 */
	public void onSendOK(int packType) {
		// Called by the controller after a packet goes out. It logs the controller's pack type,
		// but hands the callback npackType, the command byte set by the last command method.
		Logger.shareInstance().writeLog(LOG_FILENAME,"onSendOK " + packType);
		synchronized (mWaitLock) {
			// Only DATA packets are reported. Acknowledgements for parameter, cancel or shutdown
			// packets are logged and dropped.
			if (packType == CommPackage.DATA) {
				if (mCallBack != null) {
					mCallBack.onSendOK(npackType);
				}
			}
		}
	}

	/**
	 * Rasies in response to getParameter command (also used during device open
	 * for initialization).
	 * 
	 * @param parameter
	 *            Parameter information, Please refer to the "ReadCard".
	 */
	public void onParameter(byte[] parameter) {
		synchronized (mWaitLock) {
			// The open flag is set only while openDevice is blocked in waitfor. A parameter reply
			// that arrives after the wait has timed out leaves the device closed.
			if (mWaitFlag) {
				mOpenFlag = true;
				signalfor();					
			}
		}
	}

	/**
	 * Sign card initialization or exchange data to the device has replied data
	 * event. After this event is raised, Terminals may select the default 40
	 * character data exchange, the data tracks 2 and 3 magnetic stripe in this
	 * 40 characters. Flag identification card mode used from data acquisition
	 * 2,3 bytes.
	 * 
	 * @param rebackdata
	 *            rebackdata information
	 */
	public int StandbyBrushCard(byte[] rebackdata) 
	{
		int              nRet;
		byte[]           byteTemp = new byte[41];	
		byte[]           byteTemp1 = new byte[108];	
		int              Len2;
		int              Len3;																				
		int              i;
		String           szPAN        = "";
		String           szServiceCodeCmd = "";
		String           szExpireDate = "";
		String           strTemp      = "";

		/* index 0 is the command byte */
		int indexOfRead = 0;

		// Clearing the buffers and the static lengths first means every early return leaves them
		// empty, so no data from an earlier swipe can leak into this result.
		Arrays.fill(szTrack2,(byte)0);
		Arrays.fill(szTrack3,(byte)0);
		Arrays.fill(byteTemp,(byte)0);
		Arrays.fill(byteTemp1,(byte)0);
		track2DataLen  = 0;
		track3DataLen  = 0; 

		// Index 2 holds the track 2 length, so a reply shorter than 3 bytes has nothing to parse
		// and counts as a decode failure (1).
		if (rebackdata.length < 3) {
			return 1;
		}

		StringBuilder sb = new StringBuilder();
		if (PrintLog) {
			for (i = 0; i < rebackdata.length; i++) {
				sb.append(String.format("%02x", rebackdata[i]));
			}
			Log.e("StandbySALEBrushCard", sb.toString());
			sb.setLength(0);
		}

		// Skip index 0, the command byte, and index 1, the status byte onData does not inspect for
		// command 0x10.
		indexOfRead++;          		
		indexOfRead++;          	

		// Java bytes are signed, so a length byte from 0x80 to 0xFF reads as negative and is
		// rejected by the <= 0 check below.
		track2DataLen = rebackdata[indexOfRead];

		// Clamping to 40 keeps byteTemp (41 bytes) large enough for the 0x30 written just past the
		// data.
		if(track2DataLen > 40) 
			track2DataLen = 40;

		if(track2DataLen <= 0)
		{                                               
			return  1;//磁道解密失败。
		}
		if(track2DataLen > 0)
		{
			indexOfRead++;
			// The declared track 2 length must fit in the reply. For example, a length of 30 needs
			// at least 33 bytes (indices 3 to 32).
			if (rebackdata.length < indexOfRead + track2DataLen) {
				return 1;
			}
			System.arraycopy(rebackdata,indexOfRead,byteTemp,0,track2DataLen);

			// Writes 0x30 just after the copied data, at most at index 40, which is still inside
			// byteTemp. This byte lies past what the hex loop below reads.
			byteTemp[track2DataLen] =  0x30; 

			for (i = 0; i < track2DataLen; i++) {
				strTemp += String.format("%02x", byteTemp[i]);
			}

			// The first "3d" in the hex string splits the fields, and the first byte (two hex
			// characters) is skipped. Example: "a0123456783d2512201099887766" gives i = 10, szPAN
			// "12345678" (characters 2 to 9), szExpireDate "25122010" (12 to 19), and
			// szServiceCodeCmd "99", the first two of characters 20 to 25. A string shorter than i
			// + 16 leaves all three empty.
			i = strTemp.indexOf("3d");
			if (i > 0 && i + 16 <= strTemp.length()) {
				szPAN        = strTemp.substring(2, i);
				szExpireDate = strTemp.substring(i + 2, i + 10);
				String s    = strTemp.substring(i + 10, i + 16);
				s            = s.substring(0, 2);
				szServiceCodeCmd = s;
			}

			// In mode 0, service codes "32" and "36" end the read with 2, which onData reports as
			// onResult(0x10, 1). In mode 1 they are accepted.
			if (BrushCardMode == 0) {
				if (szServiceCodeCmd.equals("32") || szServiceCodeCmd.equals("36")) {
					return  2; // 白卡
				}
			}

			// Both source and destination start at offset 1, so szTrack2[1..len-1] mirrors
			// byteTemp[1..len-1] and slot 0 is free for the length.
			System.arraycopy(byteTemp,1,szTrack2,1,track2DataLen);
			szTrack2[0] = (byte) track2DataLen;

			// The track 3 length byte follows the three leading bytes and the track 2 data. For
			// example, a track 2 length of 30 puts it at index 33.
			indexOfRead = track2DataLen + 3;
			if (rebackdata.length <= indexOfRead) {
				return 1;
			}
			track3DataLen = rebackdata[indexOfRead];

			// Clamping to 107 leaves room in byteTemp1 (108 bytes) for the 0x30 written at index
			// track3DataLen.
			if(track3DataLen > 107) 
				track3DataLen = 107;

			if(track3DataLen > 0)
			{
				indexOfRead++;
				if (rebackdata.length < indexOfRead + track3DataLen) {
					return 1;
				}
				System.arraycopy(rebackdata,indexOfRead,byteTemp1,0,track3DataLen);			
				// Track 3 is optional here: a zero or negative length skips it, leaving
				// szTrack3[0] at 0, which also makes Len3 zero below.
				byteTemp1[track3DataLen] =  0x30; 
				System.arraycopy(byteTemp1, 1, szTrack3, 1, track3DataLen);
				szTrack3[0] = (byte) track3DataLen;
			}

		}
		// 这里加入解密数据								
		Len2 = StringUtil.GetHalfByte(byteTemp,szTrack2,2);

		// Len2 is the count StringUtil.GetHalfByte returns for track 2. Under 4 counts as a failed
		// decode (3), which onData reports as onResult(0x10, 2).
		if (Len2 < 4) {
			return  3;
		}

		// Only decode track 3 when a positive length was stored in szTrack3[0]. Otherwise it
		// counts as empty in the nRet tally.
		if(szTrack3[0] > 0)
			Len3 = StringUtil.GetHalfByte(byteTemp1,szTrack3,2);
		else
			Len3 = 0;

		// 验证数据
		if(track2DataLen < 25)
		{
			// The raw track 2 length must also be at least 25 bytes. Shorter input fails here even
			// when Len2 passed.
			return 3; // 解密失败
		}
		else
		{
			// 解密成功
			Arrays.fill(szTrack2,(byte)0);
			Arrays.fill(szTrack3,(byte)0);
			// nRet starts at 2 and loses one for each empty decoded track: both present gives 2,
			// track 2 only gives 1, neither gives 0, which returns 3.
			nRet = 2;

			if (Len2 > 0) { 
				// The decoded bytes go after slot 0, which is rewritten below with a fixed header
				// value rather than Len2.
				System.arraycopy(byteTemp,0,szTrack2,1,Len2);
			}
			else {
				nRet--;
			}

			if (Len3 > 0) { 
				System.arraycopy(byteTemp1,0,szTrack3,1,Len3);
			}
			else {
				nRet--;
			}

			if(nRet == 0) {// 没数据
				return 3;
			}


			// Pads the decoded track 2 with 0xFF up to 24 data bytes. For example, Len2 = 19 fills
			// szTrack2[20..24]. A Len2 of 24 or more pads nothing.
			for(i = Len2;i<24;i++)  
			{
				szTrack2[i + 1] = (byte) 0xFF ;
			}

			// Same padding for track 3, up to 56 data bytes. With Len3 = 0 this fills
			// szTrack3[1..56].
			for(i = Len3;i<56;i++)  
			{
				szTrack3[i + 1] = (byte) 0xFF ;
			}

			if(nRet == 2)
			{
				// The header bytes are fixed values, not the decoded lengths. The next block
				// copies the same values into the static lengths, so the hex dumps cover 0x30 = 48
				// bytes of szTrack2 and 0x70 = 112 bytes (or none) of szTrack3, header included.
				szTrack2[0] = 0x30; //48
				szTrack3[0] = 0x70;

			}
			else
			{
				szTrack2[0] = 0x30; //48
				szTrack3[0] = 0;
			}

			if(nRet == 2)
			{
				track2DataLen = 0x30;   
				track3DataLen = 0x70;
			}
			else
			{
				track2DataLen = 0x30;   
				track3DataLen = 0;
			}

			// szPAN and szExpireDate stay empty strings when no "3d" separator was found, but the
			// entry is still written.
			hashmap.put("PAN", szPAN);	
			hashmap.put("ExpireDate", szExpireDate);	

			// sb is empty here: the only earlier appends happen under PrintLog and are followed by
			// setLength(0).
			for (i = 0; i < track2DataLen; i++) {
				sb.append(String.format("%02x", szTrack2[i]));
			}
			hashmap.put("track2len", Integer.toString(track2DataLen));	
			hashmap.put("track2", sb.toString());	
			sb.setLength(0);

			for (i = 0; i < track3DataLen; i++) {
				sb.append(String.format("%02x", szTrack3[i]));
			}
			hashmap.put("track3len", Integer.toString(track3DataLen));	
			hashmap.put("track3", sb.toString());	

			if (PrintLog) {			
				sb.setLength(0);
				for (i = 0; i < track2DataLen; i++) {
					sb.append(String.format("%02x", szTrack2[i]));
				}
				Log.e("MainActivity", sb.toString());				
				sb.setLength(0);
				for (i = 0; i < track3DataLen; i++) {
					sb.append(String.format("%02x", szTrack3[i]));
				}
				Log.e("MainActivity", sb.toString());
				sb.setLength(0);
			}
			return 0;
		}

	}	

	/**
	 * Swipe card initialization or exchange data to the device has replied data
	 * event. After this event is raised, Terminals can choose data exchange
	 * (APDU also can be transmitted), get the first byte returned data to determine the reading card mode,
	 */
	public int StandbySALEBrushCard(byte[] rebackdata) 
	{
		int        nIndex           = 0;

		String      szEntryMode      = "";
		String      strTemp          = "";

		/* 0 index is command character, from 1 to save data starting index of 1 */
		int indexOfRead = 0;
		// Reply layout: [0] command, [1] status, [2..3] entry mode, [4] track 2 length, then in
		// turn the track 2 data, the encrypted track 2 field, track 3, encrypted track 3, a 2-byte
		// length with its data, the pinblock field and a length-prefixed PanSeqNo. Any short or
		// out-of-range field returns 2.
		int nTotalLen   = rebackdata.length;

		StringBuilder sb = new StringBuilder();
		if (PrintLog) {
			for (nIndex = 0; nIndex < nTotalLen; nIndex++) {
				sb.append(String.format("%02x", rebackdata[nIndex]));
			}		
			Log.e("StandbySALEBrushCard", sb.toString());
			sb.setLength(0);
		}

		indexOfRead                                              = indexOfRead +  1;
		// onData calls this method only when this byte is 0, so on that path CardMODE is always
		// "0". It is read before any length check.
		hashmap.put("CardMODE", Integer.toString(rebackdata[indexOfRead]));	

		indexOfRead                                              = indexOfRead +  1;


		// rebackdata[1] is carded modes
		// rebackdata[2-3] characteristic words of reading the card
		if (nTotalLen >= 4) 
		{
			// Bytes 2 and 3 become a four-character hex string. For example, 0x01 0x02 gives
			// "0102".
			for (nIndex = 2; nIndex < 4; nIndex++) {
				szEntryMode+=  String.format("%02x", rebackdata[nIndex]);
			}
		}
		else {
			return 2;
		}


		indexOfRead = indexOfRead + 1;
		indexOfRead = indexOfRead + 1;

		hashmap.put("szEntryMode", szEntryMode);	
		strTemp = "";
		int i;

		if (nTotalLen < 5) {
			return 2;
		}

		// rebackdata[4] is the track 2 data length
		track2DataLen = rebackdata[indexOfRead];
		// The signed byte read must be between 0 and 64. A byte of 0x80 or above reads negative
		// and is rejected.
		if (track2DataLen < 0 || track2DataLen > 64) {
			return 2;
		}

		// Track 2 data starts at index 5, so a length L needs at least 5 + L bytes.
		if (nTotalLen < 5+track2DataLen) {
			return 2;
		}

		for (i = 0; i < track2DataLen; i++) {
			strTemp+=  String.format("%02x", rebackdata[i + 5]);
		}

		hashmap.put("track2len", Integer.toString(track2DataLen));	
		hashmap.put("track2", strTemp);	

		// The first 'd' in the hex text ends szPAN. Example: "1234567890123456d2512201000" gives
		// index 16, szPAN "1234567890123456", szExpireDate "12" + "25" = "1225" (the two digit
		// pairs swapped), and service code "201", whose leading "2" sets CardType "1". Any other
		// leading digit except "6" gives "0".
		int nIndexlen = strTemp.indexOf("d");
		if (nIndexlen > 0 && nIndexlen + 8 <= strTemp.length()) {
			String szPAN        = strTemp.substring(0, nIndexlen);
			String szExpireDate = strTemp.substring(nIndexlen + 3,nIndexlen + 5);
			szExpireDate       += strTemp.substring(nIndexlen + 1,nIndexlen + 3);
			String szServiceCodeCmd = strTemp.substring(nIndexlen + 5,nIndexlen + 8);
			String k = szServiceCodeCmd.substring(0, 1);	
			if (k.equals("2") || k.equals("6")) {	
				hashmap.put("CardType", "1" );	//磁条国有卡 	
			}
			else {
				hashmap.put("CardType", "0" );	//磁条银联卡 	
			}

			hashmap.put("PAN", szPAN);	
			hashmap.put("ExpireDate", szExpireDate);	
		}

		strTemp = "";
		indexOfRead = track2DataLen + 5;

		if (nTotalLen < indexOfRead + 1) {
			return 2;
		}
		// track2DataLen is reused for the encrypted field, so after a full parse the static holds
		// the encrypted length, not the plain one.
		track2DataLen = rebackdata[indexOfRead];
		if (track2DataLen < 0 || track2DataLen > 128) {
			return 2;
		}

		indexOfRead = indexOfRead + 1;
		// Each field is a length byte (0 to 128) followed by that many bytes. The check makes sure
		// the whole field is inside the reply before it is read.
		if (nTotalLen < indexOfRead + track2DataLen) {
			return 2;
		}

		for (i = 0; i < track2DataLen; i++) {
			strTemp+=  String.format("%02x", rebackdata[i + indexOfRead]);
		}

		hashmap.put("encrytrack2len", Integer.toString(track2DataLen));	
		hashmap.put("encrytrack2", strTemp);	

		strTemp = "";
		indexOfRead = indexOfRead + track2DataLen;
		if (nTotalLen < indexOfRead + 1) {
			return 2;
		}
		// track3DataLen is set first to the plain track 3 length and later to the encrypted track
		// 3 length, which it keeps on return.
		track3DataLen = rebackdata[indexOfRead];
		if (track3DataLen < 0 || track3DataLen > 128) {
			return 2;
		}

		indexOfRead = indexOfRead + 1;
		if (nTotalLen < indexOfRead + track3DataLen) {
			return 2;
		}
		for (i = 0; i < track3DataLen; i++) {
			strTemp+=  String.format("%02x", rebackdata[i + indexOfRead]);
		}
		hashmap.put("track3len", Integer.toString(track3DataLen));	
		hashmap.put("track3", strTemp);			

		strTemp = "";
		indexOfRead = indexOfRead + track3DataLen;
		if (nTotalLen < indexOfRead + 1) {
			return 2;
		}
		track3DataLen = rebackdata[indexOfRead];
		if (track3DataLen < 0 || track3DataLen > 128) {
			return 2;
		}

		indexOfRead = indexOfRead + 1;
		if (nTotalLen < indexOfRead + track3DataLen) {
			return 2;
		}
		for (i = 0; i < track3DataLen; i++) {
			strTemp+=  String.format("%02x", rebackdata[i + indexOfRead]);
		}

		hashmap.put("encrytrack3len", Integer.toString(track3DataLen));	
		hashmap.put("encrytrack3", strTemp);		
		strTemp = "";

		indexOfRead = indexOfRead + track3DataLen;
		if (nTotalLen < indexOfRead + 2) {
			return 2;
		}
		int nDatalen                                             = 0;
		// Two bytes, big-endian. Masking with 0xFF stops negative bytes from sign-extending: 0x01
		// 0x2C gives 0x0100 | 0x2C = 300.
		nDatalen                                                 = (int) rebackdata[indexOfRead] & 0x000000FF;
		nDatalen                                                 = nDatalen << 8;
		nDatalen                                                 |= (int) rebackdata[indexOfRead+1] & 0x000000FF;

		// Lengths above 1024 are rejected before any bytes are read.
		if (nDatalen > 1024) {
			return 2;
		}
		indexOfRead = indexOfRead + 1;
		indexOfRead = indexOfRead + 1;
		if (nTotalLen < indexOfRead + nDatalen) {
			return 2;
		}


		for (i = 0; i < nDatalen; i++) {
			strTemp+=  String.format("%02x", rebackdata[i + indexOfRead]);
		}
		hashmap.put("track55len", Integer.toString(nDatalen));	
		hashmap.put("track55", strTemp);		
		strTemp = "";

		indexOfRead = indexOfRead + nDatalen;
		// The pinblock field is one length byte plus a fixed 8-byte slot, so 9 bytes must remain.
		if (nTotalLen < indexOfRead + 9) {
			return 2;
		}



		// Only nDatalen bytes of the slot are hex-encoded, but the cursor always moves past the
		// full 8-byte slot below.
		nDatalen = rebackdata[indexOfRead];	
		indexOfRead = indexOfRead + 1;
		if (nTotalLen < indexOfRead + nDatalen) {
			return 2;
		}
		for (i = 0; i < nDatalen; i++) {
			strTemp+=  String.format("%02x", rebackdata[i + indexOfRead]);
		}
		hashmap.put("pinblock", strTemp);

		// Advances 8 from the first pinblock byte no matter how long the pinblock was, so
		// PanSeqNo's length byte is always 9 bytes after the pinblock length byte.
		indexOfRead = indexOfRead + 8;
		strTemp = "";
		if (nTotalLen < indexOfRead + 1) {
			return 2;
		}

		nDatalen = rebackdata[indexOfRead];	
		indexOfRead = indexOfRead + 1;
		if (nTotalLen < indexOfRead + nDatalen) {
			return 2;
		}
		for (i = 0; i < nDatalen; i++) {
			strTemp+=  String.format("%02x", rebackdata[i + indexOfRead]);
		}
		hashmap.put("PanSeqNo", strTemp);	

		// Unlike StandbyBrushCard, this parser delivers the card data to the callback itself, and
		// it does so only after every field has parsed.
		if (mCallBack != null) {
			mCallBack.onReadCardData(hashmap);
		}
		return 0;				
	}

	/**
	 * Rasies when the device sent data back to the terminal
	 * 
	 * @param backdata
	 *            Device sent data back to the terminal packets
	 */
	public void onData(byte[] backdata) {
		synchronized (mWaitLock) {
			// Replies that arrive while the device is not marked open are dropped without touching
			// the timer or the callback.
			if (mOpenFlag) {
				/* 数据交换时到了，那么关闭超时定时器 */
				if (null != mExchangeTimer) {
					// Cancelling before dispatch stops onTimeout from firing for an exchange that
					// has already answered.
					mExchangeTimer.cancel();					
				}

				if (mCallBack != null) {
					/* call back */
					switch (backdata[0]) {
					case 0x20: // 刷卡请求后有数据返回
						// Index 1 is the device status. Only 0 is parsed as sale or query card
						// data; a non-zero status goes straight to onResult.
						if (backdata[1] == 0) 
						{
							// Card data that do not parse end the sale as a failed read.
							int nSaleRet = StandbySALEBrushCard(backdata);
							if (nSaleRet != 0)
								mCallBack.onResult(0x20, nSaleRet);
						}
						else
						{
							mCallBack.onResult(0x20, backdata[1]);
						}
						break;

					case 0x10: // 刷卡请求后有数据返回
						// Result mapping: 0 gives onReadCardData(hashmap), 2 gives onResult(0x10,
						// 1), and 1 or 3 gives onResult(0x10, 2).
						int nRet = StandbyBrushCard(backdata);
						if (nRet == 0) // 解密成功
						{
							mCallBack.onReadCardData(hashmap);
						}
						else // 解密失败
						{									
							if (nRet == 2) // 白卡
							{
								mCallBack.onResult(0x10, 1);
							}
							else 
							{
								mCallBack.onResult(0x10, 2);
							}
						}
						break;

					case 0x12:
						mCallBack.onResult(backdata[0], backdata[1]);
						break;

					case 0x34: // 写主密钥
					case 0x35: // 写工作密钥
						mCallBack.onResult(backdata[0], backdata[1]);
						break;
					case 0x36: // 取PIN密文
					case 0x37: // 取MAC密文
						// A status of 0 sends the whole raw reply to onReceive so the caller can
						// read the result bytes. Any other status is reported as a code.
						if (backdata[1] == 0) { // 数据交换状态
							mCallBack.onReceive(backdata);
						} else {
							mCallBack.onResult(backdata[0], backdata[1]);
						}
						break;

					case 0x38: // 写TDK密钥
						mCallBack.onResult(backdata[0], backdata[1]);
						break;

					case 0x40:
						if (backdata[1] == 0) { // 数据交换状态
							mCallBack.onReceive(backdata);
						} else {
							mCallBack.onResult(backdata[0], backdata[1]);
						}
						break;

					}

				}
			}
		} // end of synchronized (mWaitLock)
	}

	/**
	 * Rasies when the device has canceled data exchange operations
	 * 
	 * @cback Cancel the call packet
	 */
	public void onCancel(byte[] cback) {
		synchronized (mWaitLock) {
			// Cancel replies only reach the caller while open. They arrive on onError with
			// ERROR_AUDIOJACK_CANCEL_SUCCESS, not on a separate cancel callback.
			if (mOpenFlag) {
				/* 数据交换时到了，那么关闭超时定时器 */
				if (null != mExchangeTimer) {
					mExchangeTimer.cancel();					
				}

				if (mCallBack != null) {
					/* call back */
					mCallBack.onError(ERROR_AUDIOJACK_CANCEL_SUCCESS, STR_CANCEL_SUCCESS);
				}
			}
		}
	}

	/**
	 * Rasies when device has started the shutdown request in response to<br>
	 * commands。
	 * 
	 * @param shutbackc
	 *            Shutdown response packets
	 */
	public void onShutdown(byte[] shutbackc) {
		synchronized (mWaitLock) {
			// Only acts while closeDevice is waiting. A shutdown reply arriving after the wait has
			// ended is ignored.
			if (mWaitFlag) {
				signalfor();					
			}
		}
	}

	/**
	 * Rasies when the device reply execution command information, which usually occurs in the exchange of data between the terminal and the device
	 * 
	 * @param msg
	 *            Module information
	 */
	public void onMessage(byte[] msg) {
		synchronized (mWaitLock) {
			// Progress messages are forwarded unchanged and do not cancel the exchange timer.
			if (mOpenFlag) {
				if (mCallBack != null) {
					/* call back */
					mCallBack.onProgress(msg);
				}
			}
		}
	}

	/**
	 * Rasies when the device detects an error
	 * 
	 * @param error Error code of the communication controller, mapped to an ERROR_AUDIOJACK code.
	 * @param msg   Error message
	 */
	public void onError(int error, String msg) {
		synchronized (mWaitLock) {
			// Controller codes not listed in the switch become ERROR_AUDIOJACK_UNKNOW_ERROR. The
			// mapping only runs when a callback exists, since that is the only place the result is
			// used.
			int errCode = ERROR_AUDIOJACK_UNKNOW_ERROR;
			if (mCallBack != null) {
				/* call back */
				switch (error) {
				case CCommController.ERROR_CTRL_NODEVICEDETECTED:
					errCode = ERROR_AUDIOJACK_NODEVICEDETECT;
					break;
				case CCommController.ERROR_CTRL_LOSSAUDIOFOCUS:
					errCode = ERROR_AUDIOJACK_AUDIOFOCUSLOSS;
					break;
				case CCommController.ERROR_CTRL_AUDIOTRACK_INIT:
					errCode = ERROR_AUDIOJACK_INIT_AUDIOTRACK_FAIL;
					break;
				case CCommController.ERROR_CTRL_AUDIORECORD_INIT:
					errCode = ERROR_AUDIOJACK_INIT_AUDIORECORD_FAIL;
					break;
				case CCommController.ERROR_CTRL_AUDIORECORD_READ:
					errCode = ERROR_AUDIOJACK_READ_DATA_ERROR;
					break;
				case CCommController.ERROR_CTRL_AUDIOTRACK_WRITE:
					errCode = ERROR_AUDIOJACK_WRITE_DATA_ERROR;
					break;
				case CCommController.ERROR_CTRL_SEND_DATA_TIMEOUT:
					errCode = ERROR_AUDIOJACK_TIMEOUT;
					break;
				case CCommController.ERROR_CTRL_SEND_DATA_FAIL:
					errCode = ERROR_AUDIOJACK_WRITE_DATA_ERROR;
					break;
				}
			}

			// The error reaches the caller only while the device is marked open. During the
			// openDevice handshake mOpenFlag is still false, so the error surfaces there as
			// ERROR_AUDIOJACK_SHAKE_FAIL instead.
			if (mOpenFlag) {
				/* 数据交换时到了，那么关闭超时定时器 */
				if (null != mExchangeTimer) {
					mExchangeTimer.cancel();					
				}

				if (mCallBack != null) {
					/* call back */
					mCallBack.onError(errCode, msg);
				}
			}
			// Always wakes any waiter, so an error during open or close ends the wait early.
			// openDevice then sees mOpenFlag still false.
			signalfor();
		}
	}
	/**
	 * Rasies when detect an device
	 */
	public void onDevicePlugged() {
		if (mCallBack != null) {
			mCallBack.onDevicePlugged();
		}

	}
	/**
	 * Rasies when unable to detect the device plugged in
	 */
	public void onDeviceUnplugged() {
		if (mCallBack != null) {
			mCallBack.onDeviceUnplugged();
		}
		// Only the flag is cleared, not the controller. Later commands return
		// ERROR_AUDIOJACK_DEVICE_NOT_OPEN, and openDevice may run again because it checks this
		// flag.
		mOpenFlag = false;
	}
	/**
	 * async wait.
	 * 
	 * @param timeout
	 *            Synchronization operation, Waiting for timeout in milliseconds
	 * @return true if woken up by signalfor, false on timeout
	 */
	protected boolean waitfor(long timeout) {
	
		synchronized (mWaitLock) {
			boolean isSignaled = true;
			long start = 0;
			long end   = 0;
			// Callers hold mWaitLock while sending the request, and wait() is what releases it.
			// The reply handler therefore cannot run signalfor before this flag is set.
			mWaitFlag = true;
			start = System.currentTimeMillis();
			do {
				try {
					// Each pass waits up to the full timeout. The loop repeats after wakeups that
					// did not clear mWaitFlag.
					mWaitLock.wait(timeout);
					end = System.currentTimeMillis();
					// Elapsed time is measured from the first wait. For example, with a 15000 ms
					// timeout and a signal at 2000 ms, the loop exits with true. Reaching 15000 ms
					// returns false even if the flag was never cleared.
					if ((end - start) >= timeout) {
						isSignaled = false;
						break;	
					}
				} catch (InterruptedException e) {
					// An interrupt does not end the wait. The loop carries on while mWaitFlag is
					// still set.
					e.printStackTrace();
				}
			} while (mWaitFlag);

			// Cleared on every exit, so a late onParameter or onShutdown does nothing.
			mWaitFlag = false;
			return isSignaled;
		}
	}
	/**
	 * wake up waiting thread.
	 */
	protected void signalfor() {
		synchronized (mWaitLock) {
			mWaitFlag = false;
			// notify wakes a single waiter. Only openDevice and closeDevice wait, and both hold
			// this object's monitor, so at most one waiter exists at a time.
			mWaitLock.notify();
		}
	}

	/**
	 * Opens the device and waits for its parameter response.
	 */
	synchronized public int openDevice(CommParameter param) {
		int ret = 0;
		// An already-open device returns 0 at once, without sending a new handshake or applying
		// param.
		if (!mOpenFlag) {
			
			AudioCommParam acp = null;
			if (null != param) {
				acp = param.getAudioCommParam();
			}
			// A null param passes a null AudioCommParam to Open.
			ret = mCommController.Open(acp, mContext, this);

			if (0 == ret) {
				// Holding mWaitLock across SendParameter and waitfor means onParameter cannot run
				// until wait() releases the lock, so the reply cannot slip in before the wait
				// begins.
				synchronized(mWaitLock) {

					/* get parameter from device */
					if(mCommController.SendParameter() != 0) {
						ret = ERROR_AUDIOJACK_EXCHANGE_ERROR;
					} else {
						// A timeout is only logged. The result depends solely on whether
						// onParameter set mOpenFlag.
						boolean bSignaled = waitfor(WAIT_TIMEOUT);
						if (!bSignaled) {
							Logger.shareInstance().writeLog(LOG_FILENAME,"openDevice waitfor timeout...");
						}
						
						// An onError during the handshake also wakes the wait, and ends up here as
						// a handshake failure.
						if (!mOpenFlag) {
							ret = ERROR_AUDIOJACK_SHAKE_FAIL;
						}
					}
				}
			} else {
				// Any controller error other than the audio-track one maps to
				// ERROR_AUDIOJACK_INIT_AUDIORECORD_FAIL.
				switch (ret) {
				case CCommController.ERROR_CTRL_AUDIOTRACK_INIT:
					ret = ERROR_AUDIOJACK_INIT_AUDIOTRACK_FAIL;
					break;
				case CCommController.ERROR_CTRL_AUDIORECORD_INIT:
					ret = ERROR_AUDIOJACK_INIT_AUDIORECORD_FAIL;
					break;
				default:
					ret = ERROR_AUDIOJACK_INIT_AUDIORECORD_FAIL;
				}
			}
		}
		return ret;
	}

	/**
	 * 
	 * @Title: exchangeData
	 * @Description: Exchange data (APDU) to the device. AsNew API.
	 * @param dataBody
	 * @param nTimeout
	 * @param cb
	 * @return
	 */
	synchronized public int exchangeData(List<Byte> dataBody, long nTimeout,CommunicationCallBack cb) {
		int ret = 0;

		// Both the controller and the handshake flag must report open. A device that was unplugged
		// fails here even if the controller still reports open.
		if (!mCommController.isOpened() || !mOpenFlag) {
			ret = ERROR_AUDIOJACK_DEVICE_NOT_OPEN;
		} else if(mCommController.GetCurrentState() != CCommController.CTRL_STATE.STATE_IDLE) {
			ret = ERROR_AUDIOJACK_EXCHANGE_NOT_COMPLETE;
		} else {
			synchronized (mWaitLock) {
				// The callback is replaced before sending, so every event for this exchange, and
				// any later one, goes to cb.
				mCallBack = cb;
				if(mCommController.SendData(StringUtil.ByteList2byteArray(dataBody)) == 0) {
					// Each command creates a new daemon Timer, which does not keep the process
					// alive. The field always holds the latest one.
					mExchangeTimer = new Timer(true);
					mExchangeTimer.schedule(new TimerTask() {                  
						@Override
						public void run() { 
							// mCallBack is read when the timer fires, so the timeout goes to
							// whichever callback is current at that moment.
							if (mCallBack != null) {
								mCallBack.onTimeout();
							}
						}
					}, nTimeout);
				} else {
					ret = ERROR_AUDIOJACK_EXCHANGE_ERROR;
				}
			}			
		}
		return ret;
	}

	/**
	 * 
	 * @Title: ReadCard
	 * @Description: swipe cards
	 * @param nTimeout
	 * @param BrushCardM
	 * @param cb
	 * @return
	 */
	synchronized public int ReadCard(long nTimeout,int  BrushCardM,CommunicationCallBack cb) {
		int ret = 0;

		/* 1. Determine whether open mOpenFlag == true */
		if (!mCommController.isOpened() || !mOpenFlag) {
			ret = ERROR_AUDIOJACK_DEVICE_NOT_OPEN;
		} 	
		/* 2. judget Whether data communication is running  */
		else if(mCommController.GetCurrentState() != CCommController.CTRL_STATE.STATE_IDLE) {
			ret = ERROR_AUDIOJACK_EXCHANGE_NOT_COMPLETE;
		} else {
			synchronized (mWaitLock) {
				// Clears the state left by the previous swipe so that the parser in onData starts
				// from empty buffers and an empty hashmap.
				Arrays.fill(szTrack2,(byte)0);
				Arrays.fill(szTrack3,(byte)0);
				track2DataLen  = 0;                              
				track3DataLen  = 0; 
				// StandbyBrushCard reads this mode: 0 rejects service codes "32" and "36", and 1
				// accepts them.
				BrushCardMode  = BrushCardM;
				hashmap.clear();
				
				/* set callback */
				mCallBack = cb;
				byte[] sendBytes = new byte[1];// array of bytes Data to be sent
				// One command byte, 0x10. The reply is handled by case 0x10 in onData.
				sendBytes[0] = 0x10;
				npackType = sendBytes[0];
				if (PrintLog) {
					StringBuilder sb = new StringBuilder();
					for (int i = 0; i < 0x10; i++) 	{
						sb.append(String.format("%02x",sendBytes[i]));
					}
					Log.e("ReadCard", sb.toString());
				}

				if(mCommController.SendData(sendBytes) == 0) {
					mExchangeTimer = new Timer(true);
					mExchangeTimer.schedule(new TimerTask() {                  
						@Override
						public void run() { 
							if (mCallBack != null) {
								mCallBack.onTimeout();
							}
						}
					}, nTimeout);
				} else {
					ret = ERROR_AUDIOJACK_EXCHANGE_ERROR;
				}
			}			
		}
		return ret;
	}
	/**
	 * 
	 * @Title: MagnCard
	 * @Description: Swipe cards and input password
	 * @param nTimeout
	 * @param nAmount
	 * @param BrushCardM
	 * @param cb
	 * @return
	 */
	synchronized public int MagnCard(long nTimeout,long  nAmount,int BrushCardM,CommunicationCallBack cb) {
		int ret = 0;

		/* 1. Determine whether open mOpenFlag == true */
		if(!mCommController.isOpened() || !mOpenFlag) {
			ret = ERROR_AUDIOJACK_DEVICE_NOT_OPEN;
		} 	
		/* 2. judget Whether data communication is running  */
		else if(mCommController.GetCurrentState() != CCommController.CTRL_STATE.STATE_IDLE) {
			ret = ERROR_AUDIOJACK_EXCHANGE_NOT_COMPLETE;
		} else {
			synchronized (mWaitLock) {    
				byte[] bAmont = new byte[12];

				Arrays.fill(szTrack2,(byte)0);
				Arrays.fill(szTrack3,(byte)0);
				Arrays.fill(bAmont,(byte)0);
				track2DataLen  = 0;                              
				track3DataLen  = 0; 

				BrushCardMode  = BrushCardM;
				hashmap.clear();

				/* set callback */
				mCallBack = cb;

				byte[] cmdbytes = new byte[16];//command bytes
				cmdbytes[0] = 0x12;
				npackType = cmdbytes[0];

				Formatter fmt = new Formatter();
				// Amount as 12 zero-padded ASCII digits in bytes 1 to 12. For example, 1234 gives
				// "000000001234". Only the first 12 characters are copied.
				fmt.format("%012d", (nAmount)); 
				System.arraycopy(fmt.toString().getBytes(),0,cmdbytes,1, 12);  

				// Today's date as yyMMdd, taken from the device clock with the default time zone.
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMdd");		
				String strData = dateFormat.format(new Date());
				// The six date digits are converted by StringUtil.hexStringToByte, and its first 3
				// bytes fill bytes 13 to 15 of the 16-byte command.
				System.arraycopy(StringUtil.hexStringToByte(strData),0,cmdbytes,13, 3); 

				if (PrintLog) {
					StringBuilder sb = new StringBuilder();
					for (int i = 0; i < 16; i++) 	{
						sb.append(String.format("%02x",cmdbytes[i]));
					}
					Log.e("MagnCard", sb.toString());
				}

				if(mCommController.SendData(cmdbytes) == 0) {
					mExchangeTimer = new Timer(true);
					mExchangeTimer.schedule(new TimerTask() {                  
						@Override
						public void run() { 
							if (mCallBack != null) {
								mCallBack.onTimeout();
							}
						}
					}, nTimeout);
				} else {
					ret = ERROR_AUDIOJACK_EXCHANGE_ERROR;
				}
			}			
		}
		return ret;
	}
	/**
	 * 
	 * @Title: GetSnVersion
	 * @Description: acquire the SN version number and hardware version number
	 * @param cb
	 * @return
	 */
	synchronized public int GetSnVersion(CommunicationCallBack cb) {
		int ret = 0;

		/* 1. Determine whether open mOpenFlag == true */
		if(!mCommController.isOpened() || !mOpenFlag) {
			ret = ERROR_AUDIOJACK_DEVICE_NOT_OPEN;
		} 	
		/* 2. judget Whether data communication is running  */
		else if(mCommController.GetCurrentState() != CCommController.CTRL_STATE.STATE_IDLE) {
			ret = ERROR_AUDIOJACK_EXCHANGE_NOT_COMPLETE;
		} else {
			synchronized (mWaitLock) {    
				
				
				/* set callback */
				mCallBack = cb;
				byte[] sendBytes = new byte[1];// array of bytes Data to be sent
				// One command byte, 0x40, with the fixed WAIT_TIMEOUT. A status 0 reply reaches
				// the caller via onReceive.
				sendBytes[0] = 0x40;	
				npackType = sendBytes[0];
				
				if(mCommController.SendData(sendBytes) == 0) {
					mExchangeTimer = new Timer(true);
					mExchangeTimer.schedule(new TimerTask() {                  
						@Override
						public void run() { 
							if (mCallBack != null) {
								mCallBack.onTimeout();
							}
						}
					}, WAIT_TIMEOUT);
				} else {
					ret = ERROR_AUDIOJACK_EXCHANGE_ERROR;
				}
			}			
		}
		return ret;
	}
	/**
	 * 
	 * @Title: WriteMainKey
	 * @Description: WriteMainKey
	 * @param len
	 * @param bMainKey
	 * @param cb
	 * @return
	 */
	synchronized public int WriteMainKey(int len,byte []bMainKey,CommunicationCallBack cb) {
		int ret = 0;

		/* 1. Determine whether open mOpenFlag == true */
		if(!mCommController.isOpened() || !mOpenFlag) {
			ret = ERROR_AUDIOJACK_DEVICE_NOT_OPEN;
		} 	
		/* 2. judget Whether data communication is running  */
		else if(mCommController.GetCurrentState() != CCommController.CTRL_STATE.STATE_IDLE) {
			ret = ERROR_AUDIOJACK_EXCHANGE_NOT_COMPLETE;
		} else {
			synchronized (mWaitLock) {    
				
				/* set callback */
				mCallBack = cb;
				
				// Layout [0x34, 0x01, len, key bytes, 1]. A 16-byte key gives 20 bytes with the
				// trailing 1 at index 19. bMainKey must hold at least len bytes, and len is sent
				// as a single byte.
				byte[] sendBytes = new byte[len + 4];// array of bytes Data to be sent 
				sendBytes[0] = 0x34;
				npackType = sendBytes[0];
				sendBytes[1] = 0x01;
				sendBytes[2] = (byte) len;

				/* copy master key to sendbyte */
				System.arraycopy(bMainKey,0,sendBytes,3, len);
				// Final byte after the key. The loop below dumps all len + 4 bytes.
				sendBytes[len + 3] = 1;

				if (PrintLog) {
					StringBuilder sb = new StringBuilder();
					for (int i = 0; i < len + 4; i++) 	{
						sb.append(String.format("%02x",sendBytes[i]));
					}
					Log.e("WriteMainKey", sb.toString());
				}

				if(mCommController.SendData(sendBytes) == 0) {
					mExchangeTimer = new Timer(true);
					mExchangeTimer.schedule(new TimerTask() {                  
						@Override
						public void run() { 
							if (mCallBack != null) {
								mCallBack.onTimeout();
							}
						}
					}, WAIT_TIMEOUT);
				} else {
					ret = ERROR_AUDIOJACK_EXCHANGE_ERROR;
				}
			}			
		}
		return ret;
	}
	/**
	 * 
	 * @Title: WritePinKey
	 * @Description: WritePinKey
	 * @param len
	 * @param bWorkKey
	 * @param cb
	 * @return
	 */
	synchronized public int WritePinKey(int len,byte []bWorkKey,CommunicationCallBack cb) {
		int ret = 0;

		/* 1. Determine whether open mOpenFlag == true */
		if(!mCommController.isOpened() || !mOpenFlag) {
			ret = ERROR_AUDIOJACK_DEVICE_NOT_OPEN;
		} 	
		/* 2. judget Whether data communication is running  */
		else if(mCommController.GetCurrentState() != CCommController.CTRL_STATE.STATE_IDLE) {
			ret = ERROR_AUDIOJACK_EXCHANGE_NOT_COMPLETE;
		} else {
			synchronized (mWaitLock) {    
				
				/* set callback */
				mCallBack = cb;
				
				// Layout [0x35, 0x02, len, key bytes, 4, 1, 1]. A 16-byte key gives 22 bytes.
				byte[] sendBytes = new byte[len + 6];// array of bytes Data to be sent 
				sendBytes[0] = 0x35;
				npackType = sendBytes[0];
				sendBytes[1] = 0x02;
				sendBytes[2] = (byte) len;

				/* copy pin key to sendbyte */
				System.arraycopy(bWorkKey,0,sendBytes,3, len);
				// Three trailing bytes after the key, at len + 3 to len + 5.
				sendBytes[len + 3] = 4;
				sendBytes[len + 4] = 1; 
				sendBytes[len + 5] = 1; 

				if (PrintLog) {
					StringBuilder sb = new StringBuilder();
					for (int i = 0; i < len + 5; i++) 	{
						sb.append(String.format("%02x",sendBytes[i]));
					}
					Log.e("WritePinKey", sb.toString());
				}

				if(mCommController.SendData(sendBytes) == 0) {
					mExchangeTimer = new Timer(true);
					mExchangeTimer.schedule(new TimerTask() {                  
						@Override
						public void run() { 
							if (mCallBack != null) {
								mCallBack.onTimeout();
							}
						}
					}, WAIT_TIMEOUT);
				} else {
					ret = ERROR_AUDIOJACK_EXCHANGE_ERROR;
				}
			}			
		}
		return ret;
	}
	/**
	 * 
	 * @Title: WriteMacKey
	 * @Description: WriteMacKey
	 * @param len
	 * @param bWorkKey
	 * @param cb
	 * @return
	 */

	synchronized public int WriteMacKey(int len,byte []bWorkKey,CommunicationCallBack cb) {
		int ret = 0;

		/* 1. Determine whether open mOpenFlag == true */
		if(!mCommController.isOpened() || !mOpenFlag) {
			ret = ERROR_AUDIOJACK_DEVICE_NOT_OPEN;
		} 	
		/* 2. judget Whether data communication is running  */
		else if(mCommController.GetCurrentState() != CCommController.CTRL_STATE.STATE_IDLE) {
			ret = ERROR_AUDIOJACK_EXCHANGE_NOT_COMPLETE;
		} else {
			synchronized (mWaitLock) {    
				
				/* set callback */
				mCallBack = cb;
				
				byte[] sendBytes = new byte[len + 6];// array of bytes Data to be sent 
				// Same command byte as WritePinKey. The two requests differ only in byte 1 (0x04
				// here), so both replies come back on case 0x35 in onData.
				sendBytes[0] = 0x35;
				npackType = sendBytes[0];
				sendBytes[1] = 0x04;
				sendBytes[2] = (byte) len;

				/* copy mac key to sendbyte */
				System.arraycopy(bWorkKey,0,sendBytes,3, len);
				sendBytes[len + 3] = 4;
				sendBytes[len + 4] = 1; 
				sendBytes[len + 5] = 1; 

				if (PrintLog) {
					StringBuilder sb = new StringBuilder();
					for (int i = 0; i < len + 4; i++) 	{
						sb.append(String.format("%02x",sendBytes[i]));
					}
					Log.e("WriteMacKey", sb.toString());
				}

				if(mCommController.SendData(sendBytes) == 0) {
					mExchangeTimer = new Timer(true);
					mExchangeTimer.schedule(new TimerTask() {                  
						@Override
						public void run() { 
							if (mCallBack != null) {
								mCallBack.onTimeout();
							}
						}
					}, WAIT_TIMEOUT);
				} else {
					ret = ERROR_AUDIOJACK_EXCHANGE_ERROR;
				}
			}			
		}
		return ret;
	}

	/**
	 * 
	 * @Title: WriteWorkKey
	 * @Description: WriteWorkKey
	 * @param len
	 * @param bWorkKey
	 * @param cb
	 * @return
	 */
	synchronized public int WriteWorkKey(int len,byte []bWorkKey,CommunicationCallBack cb) {
		int ret = 0;

		/* 1. Determine whether open mOpenFlag == true */
		if(!mCommController.isOpened() || !mOpenFlag) {
			ret = ERROR_AUDIOJACK_DEVICE_NOT_OPEN;
		} 	
		/* 2. judget Whether data communication is running  */
		else if(mCommController.GetCurrentState() != CCommController.CTRL_STATE.STATE_IDLE) {
			ret = ERROR_AUDIOJACK_EXCHANGE_NOT_COMPLETE;
		} else {
			synchronized (mWaitLock) {    
				
				/* set callback */
				mCallBack = cb;
				
				// Layout is 0x38 followed by the len key bytes as given, with no length byte or
				// trailer. The reply is handled by case 0x38.
				byte[] sendBytes = new byte[len + 1];// array of bytes Data to be sent 
				sendBytes[0] = 0x38;
				npackType = sendBytes[0];

				/* copy work key to sendbyte */
				System.arraycopy(bWorkKey,0,sendBytes,1,len);

				if (PrintLog) {
					StringBuilder sb = new StringBuilder();
					for (int i = 0; i < len + 1; i++) 	{
						sb.append(String.format("%02x",sendBytes[i]));
					}
					Log.e("WriteWorkKey", sb.toString());
				}

				if(mCommController.SendData(sendBytes) == 0) {
					mExchangeTimer = new Timer(true);
					mExchangeTimer.schedule(new TimerTask() {                  
						@Override
						public void run() { 
							if (mCallBack != null) {
								mCallBack.onTimeout();
							}
						}
					}, WAIT_TIMEOUT);
				} else {
					ret = ERROR_AUDIOJACK_EXCHANGE_ERROR;
				}
			}			
		}
		return ret;
	}

	/**
	 * 
	 * @Title: GetPinBlock
	 * @Description: Removing Pin Block
	 * @param nPasswordlen
	 * @param bPassKey
	 * @param nPanlen
	 * @param bPanKey
	 * @param cb
	 * @return
	 */
	synchronized public int GetPinBlock(int nPasswordlen,String bPassKey,int nPanlen,String bPanKey,CommunicationCallBack cb) {
		int ret = 0;

		/* 1. Determine whether open mOpenFlag == true */
		if(!mCommController.isOpened() || !mOpenFlag) {
			ret = ERROR_AUDIOJACK_DEVICE_NOT_OPEN;
		} 	
		/* 2. judget Whether data communication is running  */
		else if(mCommController.GetCurrentState() != CCommController.CTRL_STATE.STATE_IDLE) {
			ret = ERROR_AUDIOJACK_EXCHANGE_NOT_COMPLETE;
		} else {
			synchronized (mWaitLock) {    
				
				/* set callback */
				mCallBack = cb;

				byte[] bPass = new byte[8];
				byte[] bPassword = new byte[8];
				byte[] Nbuff     = new byte[32];
				byte[] Nbuff1    = new byte[64];

				byte[] nTemp     = new byte[64];

				int npas         = nPasswordlen;
				// Odd-length passwords get an 'f' appended, so the hex string holds whole bytes.
				// For example, length 5 becomes npas 6, and 3 bytes are copied.
				if(npas%2 != 0) {
					bPassKey+= "f"; // pad odd length with 'f'
					npas++;
				}

				int nPan         = nPanlen;
				// When nPanlen is not a multiple of 4, "46" is appended and the count grows by 2.
				// For example, 38 becomes 40.
				if(nPan%4 != 0) {
					bPanKey+= "46"; // pad the PAN with "46"
					nPan++;
					nPan++;
				}

				// Size is 3 header bytes, 8 password bytes and nPan / 4 PAN bytes. For a PAN
				// length of 40 that is 3 + 8 + 10 = 21.
				byte[] sendBytes = new byte[3 + bPassword.length+ nPan/4];// array of bytes Data to be sent
				sendBytes[0] = 0x36;
				npackType = sendBytes[0];
				sendBytes[1] = 2;

				/* copy PAN and password to sendbyte */
				Arrays.fill(Nbuff,(byte)0xFF);
				Arrays.fill(Nbuff1,(byte)0xFF);
				Arrays.fill(bPassword,(byte)0xFF);
				Arrays.fill(nTemp,(byte)0xFF);
				bPassword = StringUtil.hexStr2Bytes(bPassKey);
				nTemp      = StringUtil.hexStr2Bytes(bPanKey);
				Nbuff = StringUtil.ASCII_To_BCD( nTemp,nPan/2);

				System.arraycopy(Nbuff,0,Nbuff1,1,nPan/2/2);
				// The PAN length byte is the original nPanlen halved (38 gives 19), written just
				// before the nPan / 4 PAN bytes that start at sendBytes[3].
				Nbuff1[0] = (byte)(nPanlen/2);
				System.arraycopy(Nbuff1,0,sendBytes,2,nPan/2/2 + 1);

				Arrays.fill(bPass,(byte)0xFF);
				// The password block is 8 bytes: the original length (before padding), then the
				// npas / 2 bytes from hexStr2Bytes, then 0xFF fill. At most 7 password bytes fit.
				bPass[0]     = (byte) nPasswordlen;
				System.arraycopy(bPassword,0,bPass,1,npas/2);
				// The password block follows the PAN bytes. For a PAN length of 40 it sits at
				// 13..20, filling the 21-byte command.
				System.arraycopy(bPass,0,sendBytes,nPan/2/2 + 1 + 2,bPass.length);

				if (PrintLog) {
					StringBuilder sb = new StringBuilder();
					for (int i = 0; i < nPan/2/2 + 1 + 2 + bPass.length; i++) 	{
						sb.append(String.format("%02x",sendBytes[i]));
					}
					Log.e("GetPinBlock", sb.toString());
				}

				if(mCommController.SendData(sendBytes) == 0) {
					mExchangeTimer = new Timer(true);
					mExchangeTimer.schedule(new TimerTask() {                  
						@Override
						public void run() { 
							if (mCallBack != null) {
								mCallBack.onTimeout();
							}
						}
					}, WAIT_TIMEOUT);

				} else {
					ret = ERROR_AUDIOJACK_EXCHANGE_ERROR;
				}
			}			
		}

		return ret;
	}
	/**
	 * 
	 * @Title: GetMac
	 * @Description: GetMac
	 * @param len
	 * @param bDataKey
	 * @param cb
	 * @return
	 */
	synchronized public int GetMac(int len,byte []bDataKey,CommunicationCallBack cb) {
		int ret = 0;

		/* 1. Determine whether open mOpenFlag == true */
		if(!mCommController.isOpened() || !mOpenFlag) {
			ret = ERROR_AUDIOJACK_DEVICE_NOT_OPEN;
		} 	
		/* 2. judget Whether data communication is running  */
		else if(mCommController.GetCurrentState() != CCommController.CTRL_STATE.STATE_IDLE) {
			ret = ERROR_AUDIOJACK_EXCHANGE_NOT_COMPLETE;
		} else {
			synchronized (mWaitLock) {    
				
				/* set callback */
				mCallBack = cb;

				byte[] sendBytes = new byte[len + 6];// array of bytes Data to be sent 
				sendBytes[0] = 0x37;
				sendBytes[1] = 0x04;
				// Data length as two big-endian bytes. For example, 300 gives 0x01 then 0x2C. The
				// data follows at index 4, then two trailing 1s.
				sendBytes[2] = (byte) (len / 256);
				sendBytes[3] = (byte) (len % 256);

				/* copy data to sendbyte */
				System.arraycopy(bDataKey,0,sendBytes,4, len);
				sendBytes[len + 4] = 1;
				sendBytes[len + 5] = 1;

				if (PrintLog) {
					StringBuilder sb = new StringBuilder();
					for (int i = 0; i < len + 5; i++) 	{
						sb.append(String.format("%02x",sendBytes[i]));
					}
					Log.e("GetMac", sb.toString());
				}

				if(mCommController.SendData(sendBytes) == 0) {
					mExchangeTimer = new Timer(true);
					mExchangeTimer.schedule(new TimerTask() {                  
						@Override
						public void run() { 
							if (mCallBack != null) {
								mCallBack.onTimeout();
							}
						}
					}, WAIT_TIMEOUT);
				} else {
					ret = ERROR_AUDIOJACK_EXCHANGE_ERROR;
				}

			}			
		}

		return ret;
	}
	/**
	 * 
	 * @Title: TRANS_Sale
	 * @Description: Consumer
	 * @param nTimeout
	 * @param nAmount
	 * @param nPasswordlen
	 * @param bPassKey
	 * @param cb
	 * @return
	 */
	synchronized public int TRANS_Sale(long nTimeout,long nAmount, int nPasswordlen, String bPassKey,
			CommunicationCallBack cb) {
		int ret = 0;

		/* 1. Determine whether open mOpenFlag == true */
		if(!mCommController.isOpened() || !mOpenFlag) {
			ret = ERROR_AUDIOJACK_DEVICE_NOT_OPEN;
		} 	
		/* 2. judget Whether data communication is running  */
		else if(mCommController.GetCurrentState() != CCommController.CTRL_STATE.STATE_IDLE) {
			ret = ERROR_AUDIOJACK_EXCHANGE_NOT_COMPLETE;
		} else {
			synchronized (mWaitLock) {    
				

				/* set callback */
				mCallBack                                                = cb;                                                 

				// Layout: [0] 0x20, [1] 0x01, [2..13] the 12-digit ASCII amount, [14..21] the
				// password block, [22] 2, [23] 1. The reply is parsed by StandbySALEBrushCard
				// through case 0x20 in onData.
				byte[] sendBytes                                         = new byte[24];// array of bytes Data to be sent
				byte[] bPass                                             = new byte[8];
				byte[] bPassword                                         = new byte[8];
				byte[] bAmont;
				hashmap.clear();
				sendBytes[0] = 0x20;
				npackType = sendBytes[0];
				// Byte 1 tells the request types apart, since TRANS_Query uses the same 0x20
				// command with 0x02 here.
				sendBytes[1] = 0x01;
				Formatter fmt                                            = new Formatter();
				fmt.format("%012d", (nAmount)); 
				// For example, an amount of 100 gives "000000000100". Only the first 12 characters
				// are copied into bytes 2 to 13.
				bAmont                                                   = fmt.toString().getBytes();

				int nPas                                                 = nPasswordlen;
				if(nPas%2 != 0) {
					bPassKey+=                                           "f"; // pad odd length with 'f'
					nPas++;
				}
				/* copy password to sendbyte */
				Arrays.fill(bPassword,(byte)0xFF);
				Arrays.fill(bPass,(byte)0xFF);
				bPassword                                                = StringUtil.hexStr2Bytes(bPassKey);
				// Holds the password length before any 'f' padding. The packed password follows,
				// and the rest of the 8 bytes stay 0xFF.
				bPass[0]                                                 = (byte) nPasswordlen;
				System.arraycopy(bPassword,0,bPass,1,nPas/2);

				System.arraycopy(bAmont,0,sendBytes,2, 12);   

				System.arraycopy(bPass,0,sendBytes,2 + 12, bPass.length);   
				// Both trailing bytes are fixed and shared with TRANS_Query.
				sendBytes[22]                                            =                                       2; 
				sendBytes[23]                                            =                                       1; 

				if (PrintLog) {
					StringBuilder sb                                         = new StringBuilder();
					for (int i                                               = 0; i < 24; i++) 	{
						sb.append(String.format("%02x",sendBytes[i]));
					}
					Log.e("TRANS_Sale", sb.toString());
				}

				if(mCommController.SendData(sendBytes) == 0) {
					mExchangeTimer = new Timer(true);
					mExchangeTimer.schedule(new TimerTask() {                  
						@Override
						public void run() { 
							if (mCallBack != null) {
								mCallBack.onTimeout();
							}
						}
					}, nTimeout);
				} else {
					ret                                                      =                          ERROR_AUDIOJACK_EXCHANGE_ERROR;
				}
			}			
		}

		return ret;
	}

	/**
	 * 
	 * @Title: TRANS_Query
	 * @Description:  Balance query
	 * @param nTimeout
	 * @param nPasswordlen
	 * @param bPassKey
	 * @param cb
	 * @return
	 */
	synchronized public int TRANS_Query(long nTimeout, int nPasswordlen, String bPassKey,
			CommunicationCallBack cb) {
		int ret = 0;

		/* 1. Determine whether open mOpenFlag == true */
		if(!mCommController.isOpened() || !mOpenFlag) {
			ret = ERROR_AUDIOJACK_DEVICE_NOT_OPEN;
		} 	
		/* 2. judget Whether data communication is running  */
		else if(mCommController.GetCurrentState() != CCommController.CTRL_STATE.STATE_IDLE) {
			ret = ERROR_AUDIOJACK_EXCHANGE_NOT_COMPLETE;
		} else {
			synchronized (mWaitLock) {    
				

				/* set callback */
				mCallBack                                                = cb;                                                 

				byte[] sendBytes                                         = new byte[24];// array of bytes Data to be sent
				byte[] bPass                                             = new byte[8];
				byte[] bPassword                                         = new byte[8];
				byte[] bAmont;
				Arrays.fill(bPassword,(byte)0x00);
				sendBytes[0] = 0x20;
				npackType = sendBytes[0];
				// Differs from TRANS_Sale only in this byte and in the amount, which is always
				// twelve '0' characters.
				sendBytes[1] = 0x02;
				hashmap.clear();

				Formatter fmt                                            = new Formatter();
				// A query carries no amount, but the field keeps its 12-byte width so the layout
				// matches TRANS_Sale.
				fmt.format("%012d", (0)); 
				bAmont                                                   = fmt.toString().getBytes();

				int nPas                                                 = nPasswordlen;
				if(nPas%2 != 0) {
					bPassKey+=                                           "f"; // pad odd length with 'f'
					nPas++;
				}
				/* copy password to sendbyte */
				Arrays.fill(bPassword,(byte)0xFF);
				Arrays.fill(bPass,(byte)0xFF);
				bPassword                                                = StringUtil.hexStr2Bytes(bPassKey);
				bPass[0]                                                 = (byte) nPasswordlen;
				System.arraycopy(bPassword,0,bPass,1,nPas/2);

				System.arraycopy(bAmont,0,sendBytes,2, 12);   

				System.arraycopy(bPass,0,sendBytes,2 + 12, bPass.length);   
				sendBytes[22]                                            =                                       2; 
				sendBytes[23]                                            =                                       1; 

				if (PrintLog) {
					StringBuilder sb                                         = new StringBuilder();
					for (int i                                               = 0; i < 22; i++) 	{
						sb.append(String.format("%02x",sendBytes[i]));
					}
					Log.e("TRANS_Query", sb.toString());
				}

				if(mCommController.SendData(sendBytes) == 0) {
					mExchangeTimer = new Timer(true);
					mExchangeTimer.schedule(new TimerTask() {                  
						@Override
						public void run() { 
							if (mCallBack != null) {
								mCallBack.onTimeout();
							}
						}
					}, nTimeout);
				} else {
					ret                                                      =                          ERROR_AUDIOJACK_EXCHANGE_ERROR;
				}

			}			
		}

		return ret;
	}                  

	/**
	 * Asks the device to abandon the current exchange. Only the controller's open state is
	 * checked, not mOpenFlag, and the exchange timer is left running until onCancel or another
	 * reply cancels it.
	 */
	synchronized public int cancelExchange() {
		int ret = 0;
		if (!mCommController.isOpened()) {
			ret = ERROR_AUDIOJACK_DEVICE_NOT_OPEN;
		} else {			
			// Pending outgoing packets are dropped first, so the cancel is not queued behind them.
			mCommController.CleanSendPackage();
			// 0 only means the cancel was sent. The device's confirmation arrives later via
			// onCancel as onError(ERROR_AUDIOJACK_CANCEL_SUCCESS, ...).
			if (mCommController.SendCancel() == 0) {
				ret = ERROR_AUDIOJACK_SUCCESS;
			} else {
				ret = ERROR_AUDIOJACK_EXCHANGE_ERROR;	
			}
		}

		return ret;
	}
	
	/**
	 * Sends a shutdown to an open device, then closes the controller.
	 */
	synchronized public void closeDevice(){
		/* 初始化相关数据 */
		synchronized (mWaitLock) {
			/* 如果交换数据期间，强制退出，那么需要重置 */
			if(mCommController.isOpened() && mOpenFlag) {
				// The shutdown exchange only runs for a device that completed the handshake. It is
				// sent while mWaitLock is held, so onShutdown cannot signal before waitfor starts.
				mCommController.CleanSendPackage();
				mCommController.SendShutDown();
				// The result is ignored. After a timeout, or an early wake from onError, the
				// controller is closed anyway.
				waitfor(WAIT_TIMEOUT);
			}
			// Close runs on every path, even when no shutdown was sent.
			mCommController.Close();
			mOpenFlag = false;
		}
	}
	
	/**
	 * Closes straight away: pending packets are dropped and no shutdown is exchanged with the
	 * device. It also does not take mWaitLock.
	 */
	synchronized public void closeResource() {
		mCommController.CleanSendPackage();
		mCommController.Close();
		mOpenFlag = false;
	}
	
	/**
	 * Same behaviour as closeResource.
	 */
	synchronized public void closeAudioResource() {
		closeResource();
	}

	synchronized public int openDevice(CommunicationCallBack cb) {
		synchronized (mWaitLock) {
			// The callback is set before opening, so errors raised during the handshake have a
			// target. The nested call takes this object's monitor again, which is allowed because
			// it is reentrant.
			mCallBack = cb;
			return openDevice();
		}
	}

	synchronized public int exchangeData(List<Byte> dataBody, long nTimeout) {
		return 0;
	}

	/**
	 * Returns the shared Logger as the debug control, the same object used for this class's log
	 * file.
	 */
	synchronized public ICommDebug getDebugCtrl() {
		return Logger.shareInstance();
	}

	synchronized public boolean calibrateCommParameter(CalibrateParamCallback cpcb) {
		boolean ret = false;
		
		// A null callback returns false without starting the adapter.
		if (null == cpcb) {
			return ret;
		} else {
			// Stored before startAdapt so the first progress event already has a receiver. The
			// adapter's start result is returned as is.
			mCalibrateCallback = cpcb;
			return mAudioCommAdapter.startAdapt();
		}		
	}

	synchronized public void stopCalibrate() {
		mAudioCommAdapter.stopAdapt();		
	}

	/**
	 * Opens with no parameters, so the controller receives a null AudioCommParam.
	 */
	synchronized public int openDevice() {
		return openDevice((CommParameter) null);	
	}
	/**
	 * Adapter events lock this object, the same monitor the public methods use, so they wait while
	 * a command or calibrateCommParameter is running.
	 */
	@Override
	public void onProgress(double rate) {
		synchronized (this) {
			if (mCalibrateCallback != null) {
				mCalibrateCallback.onProgress(rate);
			}
		}
		
	}
	@Override
	public void onInformation(String msg, AudioCommParam acp) {
		synchronized (this) {
			if (mCalibrateCallback != null) {
				mCalibrateCallback.onInformation(msg);
			}
		}
		
	}
	@Override
	public void onComplete(int result, AudioCommParam param) {
		synchronized (this) {
			if (mCalibrateCallback != null) {
				// Wraps the adapter's AudioCommParam in a CommParameter, the form
				// openDevice(CommParameter) accepts.
				mCalibrateCallback.onComplete(result, new CommParameter(param));
			}
		}
		
	}
}
