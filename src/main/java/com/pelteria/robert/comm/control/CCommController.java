/*
 * Runs a half-duplex link over the headset jack between this app and an attached device. Open
 * builds a setting and starts the play and decode threads plus three threads of its own: listen,
 * send and receive. Close stops them in a fixed order. The public Send methods queue cloned
 * payloads on the send looper. There SendHandler packs each payload into frames, plays them and
 * waits on the shared notice queue for a matching reply. RecvThread fills that queue from decoded
 * frames and answers incoming frames with ACK or NAK. Every listener callback goes through
 * ListenHandler, which drops callbacks once the controller is closed.
 */
package com.pelteria.robert.comm.control;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.pelteria.robert.comm.link.CRoutineHandler;
import com.pelteria.robert.comm.link.CommPackage;
import com.pelteria.robert.comm.link.DecodeThread;
import com.pelteria.robert.comm.link.IToolPack;
import com.pelteria.robert.comm.link.IToolPackContext;
import com.pelteria.robert.comm.link.IToolUnPack;
import com.pelteria.robert.comm.link.PackageTool;
import com.pelteria.robert.comm.link.PlayThread;
import com.pelteria.robert.comm.link.SyncQueue;
import com.pelteria.robert.comm.setting.AudioCommParam;
import com.pelteria.robert.comm.setting.CSetting;
import com.pelteria.robert.comm.setting.CSettingFactory;

/**
 * AudioJack通信控制器类
 */
public class CCommController {
	/**
	 * Detail texts handed to onError together with the matching ERROR_CTRL_* code.
	 */
	protected static final String STR_ERROR_SEND_DEAL_ACK_ERROR = "Deal with ACK of sended sub data wrong.";
	protected static final String STR_ERROR_SEND_WAIT_ACK_TIMEOUT = "Wait ack of sended sub data timeout.";
	protected static final String STR_ERROR_LOSSAUDIOFOCUS = "Can't keep holding the AudioFocus.";
	protected static final String STR_ERROR_NODEVICEDETECTED="No device detected.";
	protected static final String STR_ERROR_AUDIORECORD_INIT = "Initial or start AudioRecord occur error.";
	protected static final String STR_ERROR_AUDIOTRACK_INIT = "Initial or start AudioTrack occur error.";
	protected static final String STR_ERROR_AUDIORECORD_READ = "AudioRecord record data fail.";
	protected static final String STR_ERROR_AUDIOTRACK_WRITE = "AudioTrack write data fail.";
	
	/**
	 * 控制器错误值 - 成功
	 * @see ICommControllerListener#onError(int, String)
	 */
	public static final int ERROR_SUCCESS = 0;
	/**
	 * 控制器错误值 - 发送数据失败
	 * @see ICommControllerListener#onError(int, String)
	 */
	public static final int ERROR_CTRL_SEND_DATA_FAIL = -1;
	/**
	 * 控制器错误值 - 发送数据超时
	 * @see ICommControllerListener#onError(int, String)
	 */
	public static final int ERROR_CTRL_SEND_DATA_TIMEOUT = -2;
	/**
	 * 控制器错误值 - 播放写数据错误
	 * @see ICommControllerListener#onError(int, String)
	 */
	public static final int ERROR_CTRL_AUDIOTRACK_WRITE = -3;
	/**
	 * 控制器错误值 - 读录音错误
	 * @see ICommControllerListener#onError(int, String)
	 */
	public static final int ERROR_CTRL_AUDIORECORD_READ = -4;
	/**
	 * 控制器错误值 - 录制初始化错误
	 * @see ICommControllerListener#onError(int, String)
	 */
	public static final int ERROR_CTRL_AUDIORECORD_INIT = -5;
	/**
	 * 控制器错误值 - 播放初始化错误
	 * @see ICommControllerListener#onError(int, String)
	 */
	public static final int ERROR_CTRL_AUDIOTRACK_INIT = -6;
	/**
	 * 控制器错误值 - 通信段未开启
	 * @see ICommControllerListener#onError(int, String)
	 */
	public static final int ERROR_CTRL_UNOPEN=-7;
	/**
	 * 控制器错误值 -传入参数错误
	 * @see ICommControllerListener#onError(int, String)
	 */
	public static final int ERROR_CTRL_ILLEGALARGUMENTS=-8;
	/**
	 * 控制器错误值 -音频焦点获取错误
	 * @see ICommControllerListener#onError(int, String)
	 */
	public static final int ERROR_CTRL_LOSSAUDIOFOCUS=-9;
	/**
	 * 控制器错误值 - 检测不到设备
	 * @see ICommControllerListener#onError(int, String)
	 */
	public static final int ERROR_CTRL_NODEVICEDETECTED=-10;
	/**
	 * 控制器错误值 -未定义错误 
	 * @see ICommControllerListener#onError(int, String)
	 */
	public static final int ERROR_CTRL_UNKNOWE = -3000;
	
	/**
	 * 接口返回数据类型：发送方返回参数（ICommControllerListener）：发送成功回调
	 */
	public static final int LISTEN_CALLBACK_ONSENDOK = 0;
	/**
	 * 接口返回数据类型：发送方返回参数（ICommControllerListener）：参数回调
	 */
	public static final int LISTEN_CALLBACK_ONPARAMETER = 1;
	/**
	 * 接口返回数据类型：接收方返回参数（ICommControllerListener）：数据回调
	 */
	public static final int LISTEN_CALLBACK_ONDATA = 2;
	/**
	 * 接口返回数据类型：接收方返回参数（ICommControllerListener）：取消回调
	 */
	public static final int LISTEN_CALLBACK_ONCANCEL = 3;
	/**
	 * 接口返回数据类型 ：接收方返回参数（ICommControllerListener）：停机回调
	 */
	public static final int LISTEN_CALLBACK_ONSHUTDOWN = 4;
	/**
	 * 接口返回数据类型：接收方返回参数（ICommControllerListener）：消息回调
	 */
	public static final int LISTEN_CALLBACK_ONMESSAGE = 5;
	/**
	 * 接口返回数据类型：发送方返回参数（ICommControllerListener）：错误回调
	 */
	public static final int LISTEN_CALLBACK_ONERROR = 6;
	/**
	 * 接口返回数据类型：插入耳机回调
	 */
	public static final int LISTEN_CALLBACK_DEVICEPLUGGED=7;
	/**
	 * 接口返回数据类型：拔出耳机回调
	 */
	public static final int LISTEN_CALLBACK_DEVICEUNPLUGGED=8;
	
	/**
	 * 等待回收子线程时间
	 * @see #Close()
	 */
	protected static final int SLEEP_TIME_JOIN_THREADEXIT = 10000;
	
	/**
	 * 控制器状态说明
	 * @see #GetCurrentState()
	 */
	public static enum CTRL_STATE {
		/**
		 * 发送中
		 */
		STATE_SENDING,
		/**
		 * 空闲
		 */
		STATE_IDLE,
		/**
		 * 关闭
		 */
		STATE_CLOSE
	}
	
	/**
	 * Name of the log file that every Logger entry in this class writes to.
	 */
	private static final String LOG_FILENAME = "I-CCommController.txt";
	
	/**
	 * AudioJack通信服务回调接口
	 */
	public interface ICommControllerListener {
		/**
		 * 发送方返回参数：开始发送某一类型的帧时回调本方法。
		 * @param type -帧类型
		 */
		public void onSendOK(int type);
		
		/**
		 * 发送方返回参数：获取到参数
		 * @param param	-参数实体
		 */
		public void onParameter(byte[] param);
		
		/**
		 * 发送方返回参数：获取错误
		 * @param num 错误号
		 * @param details  错误详情
		 * @see CCommController#ERROR_CTRL_AUDIOTRACK_INIT
		 * @see CCommController#ERROR_CTRL_AUDIORECORD_INIT
		 * @see CCommController#ERROR_CTRL_UNOPEN
		 * @see CCommController#ERROR_CTRL_ILLEGALARGUMENTS
		 * @see CCommController#ERROR_CTRL_AUDIOTRACK_WRITE
		 * @see CCommController#ERROR_CTRL_AUDIORECORD_READ
		 * @see CCommController#ERROR_CTRL_SEND_DATA_TIMEOUT
		 * @see CCommController#ERROR_CTRL_SEND_DATA_FAIL
		 * @see CCommController#ERROR_CTRL_LOSSAUDIOFOCUS
		 * @see CCommController#ERROR_CTRL_UNKNOWE
		 */
		public void onError(int num,String details);

		/**
		 * 接收方返回参数：获取数据
		 * @param data - 数据实体
		 */
		public void onData(byte[] data);
		
		/**
		 * 接收方返回参数：回调取消
		 * @param cancel cancel
		 */
		public void onCancel(byte[] cancel);
		
		/**
		 * 接收方返回参数：停机
		 * @param shutdown
		 */
		public void onShutdown(byte[] shutdown);
		
		/**
		 * 接收方返回参数：接受到消息
		 * @param msg
		 */
		public void onMessage(byte[] msg);
		
		/**
		 * 插入耳机回调方法
		 */
		public void onDevicePlugged();
		
		/**
		 * 拔出耳机回调方法
		 */
		public void onDeviceUnplugged();
	}

	/**
	 * Becomes true only after init fully succeeds and false again in Close. The public methods and
	 * ListenHandler read it under the controller's lock.
	 */
	protected boolean mHaveOpened;
	
	/**
	 * 构造函数
	 */
	public CCommController() {
		// Everything is left null until Open runs init.
		mListener = null;
		mContext = null;
		mAudioManager = null;
		mListenHandler = null;
		mListenThread = null;
		mPlayThread = null;
		mDecodeThread = null;
		mSetting = null;
		mRoutineHandler = null;
		mHaveOpened = false;
		mSendThread = null;
		mSendHandler = null;
		mRecvThread = null;
		// This queue is the only resource built here, so one queue serves every Open/Close cycle.
		// SendHandler clears it before each play so that old notices are not matched.
		mHandoutNotifyQueue = new SyncQueue<HandoutNotify>();
		mPreSysMediaVolume = 0;
	}
	
	/**
	 * 通信是否已开启
	 * @return
	 * 	 true-已经开启<br>
	 *   false-未开启<br>
	 */
	public synchronized boolean isOpened() {
		return mHaveOpened;
	}
	
	/**
	 * 开启通信
	 * @param param - 通信参数
	 * @param cx - context 上下文
	 * @param listener - 通信回调接口
	 * @return 错误码
	 * @throws IllegalArgumentException 
	 * @see #ERROR_SUCCESS
	 * @see #ERROR_CTRL_AUDIORECORD_INIT 
	 * @see #ERROR_CTRL_AUDIOTRACK_INIT 
	 */
	public synchronized int Open(AudioCommParam param,Context cx,ICommControllerListener listener) {
		// A second Open on an open controller returns ERROR_SUCCESS at once, without looking at
		// its arguments. A null listener or context throws instead of returning a code.
		int retVal=ERROR_SUCCESS;
		
		if(mHaveOpened) {
			return retVal;
		}
		if(listener==null||cx==null) {			
			throw new IllegalArgumentException("CCommController : Open arguments are invalid ; listener="+listener+" cx="+cx);			
		}
		// If init fails part way, release stops whatever it had already started. For example, a
		// failed ResumeDecode returns ERROR_CTRL_AUDIORECORD_INIT, the threads are joined, and
		// mHaveOpened stays false.
		retVal=init(param,cx,listener);
		if (ERROR_SUCCESS != retVal) {
			release();
			
		}else{
			mHaveOpened = true;
		}
		return retVal;
	}
	
	// 将系统媒体音量设为最大
	protected void initSysMediaVolume() {
		if(mAudioManager != null) {
			// Flag 0 sets the volume without showing any system volume UI.
			int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, max, 0);
		}
	}
	
	/**
	 * Called in init before anything plays, so the saved value is the user's own volume and not
	 * the maximum forced during sends.
	 */
	protected void saveCurrentSysMediaVolume() {
		if(mAudioManager != null) {
			mPreSysMediaVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		}
	}
	
	protected void restoreSysMediaVolume() {
		if(mAudioManager != null) {
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mPreSysMediaVolume, 0);
		}
	}
    
    // 初始化
	protected int init(AudioCommParam param,Context cx,ICommControllerListener listener) {
		// 初始化
		mContext = cx;
		// Fetched first because the volume helpers and isDevicePresent need it. release does not
		// clear it, so isDevicePresent still reports the headset after Close.
		mAudioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
		saveCurrentSysMediaVolume();
		mListener = listener;
		mSetting = CSettingFactory.create(param);
		// The handler runs on the main looper, so play and record events are handled on the main
		// thread. It reaches the play and decode threads through the setting they share.
		mRoutineHandler = new CCtrlRoutineHandler(Looper.getMainLooper());
		mSetting.setRoutineHandler(mRoutineHandler);
		mPlayThread = new PlayThread(mSetting);
		mDecodeThread = new DecodeThread(mSetting);

		// 创建监听线程
		mPlayThread.setDaemon(true);
		mDecodeThread.setDaemon(true);
		// Each of these threads is a daemon, so a lingering link thread never keeps the process
		// alive.
		mListenThread = new HandlerThread("Robert.CCommController.ListenThread");
		mListenThread.setDaemon(true);
		// The HandlerThread must be started before getLooper, because getLooper waits for the
		// looper that run creates.
		mListenThread.start();
		mListenHandler = new ListenHandler(mListenThread.getLooper());
		
		// 创建发送线程
		mSendThread = new HandlerThread("Robert.CCommController.SendThread");
		mSendThread.setDaemon(true);
		mSendThread.start();
		mSendHandler = new SendHandler(mSendThread.getLooper());
		
		// 创建接收线程
		mRecvThread = new RecvThread();
		mRecvThread.setDaemon(true);
		// RecvThread starts before the decode thread. mDecodeThread is already assigned, so the
		// Reset call at the top of run has a target.
		mRecvThread.start();

		// 开启播放线程与解码线程
		mPlayThread.start();
		mDecodeThread.start();
		// These early returns leave every thread running. Open depends on release to stop them.
		if(!mPlayThread.ResumePlay()) {
			return ERROR_CTRL_AUDIOTRACK_INIT;
		}
		if(!mDecodeThread.ResumeDecode()) {
			return ERROR_CTRL_AUDIORECORD_INIT;
		}
		return ERROR_SUCCESS;
	}
	
	// 回收并释放控制器分配的资源。
	// 执行顺序为，播放线程-解码线程-发送线程-接收线程-监听线程。
	protected void release() {
		// Each step checks for null because init may have stopped part way. Each join waits at
		// most SLEEP_TIME_JOIN_THREADEXIT, 10000 ms, so the four joins can take up to about 40 s
		// while the caller holds the lock.
		if(mPlayThread != null) {
			mPlayThread.Stop();
			try {
				mPlayThread.join(SLEEP_TIME_JOIN_THREADEXIT);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		if(mDecodeThread != null) {
			mDecodeThread.Stop();
			try {
				mDecodeThread.join(SLEEP_TIME_JOIN_THREADEXIT);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		if(mSendThread != null) {
			// Quitting the looper drops queued send requests. Exit sets a flag that the running
			// handleMessage reads once its current wait returns.
			mSendHandler.getLooper().quit();
			mSendHandler.Exit();
			try {
				mSendThread.join(SLEEP_TIME_JOIN_THREADEXIT);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		if(mRecvThread != null) {
			// RecvThread ends its run by posting REQ_EXIT, which also wakes any SendHandler still
			// waiting on the queue.
			mRecvThread.Exit();
			try {
				mRecvThread.join(SLEEP_TIME_JOIN_THREADEXIT);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		if(mListenThread != null) {
			// Not joined: Close may be called from a listener callback on this very thread.
			// Callbacks still queued are dropped, as ListenHandler drops them once closed.
			mListenThread.quit();
		}
		// mSetting, mAudioManager and the two handler fields outside this list are kept; only the
		// thread references and mSendHandler are cleared.
		mPlayThread = null;
		mDecodeThread = null;
		mListenThread = null;
		mSendHandler=null;
		mSendThread=null;
		mRecvThread=null;
		// The volume is restored only after the play and send threads are stopped, so no later
		// play can raise it to maximum again.
		restoreSysMediaVolume();
		mContext = null;
		mListener = null;
	}
	
	/** 
	* 关闭通信<br>
	* 执行顺序为:播放段-解码段-发送段-接收段
	* 
	* @see #SLEEP_TIME_JOIN_THREADEXIT 
	* 
	*/	
	public synchronized void Close() {
		// Calling Close on a closed controller does nothing. release runs under this lock, so
		// ListenHandler waits for it and then sees mHaveOpened false.
		if(mHaveOpened) {
			release();
			mHaveOpened=false;
		}
	}
	
	/** 
	* 发送发送段参数
	* @see ICommControllerListener#onSendOK(int)
	* @return 错误码
	*/
	public int SendParameter() {
		// Reads mSetting before Send checks the open state, so it relies on Open having run at
		// least once.
		byte[] model=null;
		int parameLen=0;
		int bufferIndex=0;
		byte[] parameter=null;
		
		//应用层参数类型：0,表示Android类型;1,表示其他类型
		byte APP_TYPE=0;
		// 0:表示应用层不用协助编码/解码;1:表示应用层需要协助编码/解码。
		byte HALF_DUPLEX=1;
		// getBytes uses the platform default charset, and the model bytes fill the rest of the
		// frame.
		model=Build.MODEL.getBytes();
		
		// The layout is 1 type byte, then three 16-bit fields, then 1 half-duplex byte, then 2
		// bytes of frame length, then the model. For a 3-byte model the frame is 1+6+1+2+3 = 13
		// bytes.
		parameLen=1+2*3+1+2+model.length;
		parameter=new byte[parameLen];
		// APP_TYPE
		parameter[bufferIndex]=APP_TYPE;
		bufferIndex++;
		// PLAY_BAUD_RATE
		parameter[bufferIndex]=(byte)((mSetting.getPlayBaudRate() >> 8) & 0xFF);
		bufferIndex++;
		parameter[bufferIndex]=(byte)(mSetting.getPlayBaudRate() & 0xFF);
		bufferIndex++;
		// RECORD_BAUD_RATE
		parameter[bufferIndex]=(byte)((mSetting.getRecordBaudRate() >> 8) & 0xFF);
		bufferIndex++;
		parameter[bufferIndex]=(byte)(mSetting.getRecordBaudRate() & 0xFF);
		bufferIndex++;
		// DEVICE_OUTPUT_VOLTAGE
		parameter[bufferIndex]=(byte)((mSetting.getDeviceOutputVoltage() >> 8) & 0xFF);
		bufferIndex++;
		parameter[bufferIndex]=(byte)(mSetting.getDeviceOutputVoltage() & 0xFF);
		bufferIndex++;
		// HALF_DUPLEX
		parameter[bufferIndex]=HALF_DUPLEX;
		bufferIndex++;
		// FRAME_MAX_LENGTH
		parameter[bufferIndex]=(byte)((mSetting.getFrameMaxLength() >> 8)& 0xFF);
		bufferIndex++;
		parameter[bufferIndex]=(byte)(mSetting.getFrameMaxLength() & 0xFF);
		bufferIndex++;		
		System.arraycopy(model,0,parameter,bufferIndex,model.length);			
		// 80:参数帧
		return Send(CommPackage.PARAMETER,parameter);
	}
	
	/** 
	* 发送数据
	* @see ICommControllerListener#onSendOK(int)
	* @return 见 {@link #SendCancel}
	*/
	public int SendData(byte[] data) {	
		// 68:数据帧
		return Send(CommPackage.DATA,data); 		
	}
	
	/** 
	* 发送取消
	* 
	* @return 错误码
	*/
	public int SendCancel() {
		// 67:取消帧
		return Send(CommPackage.CANCEL,null);
	}
	
	/** 
	* 发送关闭帧
	* 
	* @return 见 {@link #SendCancel}
	*/
	public int SendShutDown() {
		// 83:关闭帧
		return Send(CommPackage.SHUTDOWN,null);
	}
	
	/** 
	* 使能发送NAK重发
	* 
	* @param isEnable -标志 - true-重发 false-不重发
	* 
	*/	
	public synchronized boolean EnableRetry(boolean isEnable) {
		// Returns false when not open. The new retry count applies to the next attempt, including
		// one in a send already under way.
		if(!mHaveOpened||mSendHandler==null) {
			return false;
		}else {
			mSendHandler.enableRetry(isEnable);
			return true;
		}
	}
	
	/**
	 * 获取当前状态
	 * 
	 * @return 见 {@link CTRL_STATE}
	 * @see CCommController.CTRL_STATE
	 */
	public synchronized CTRL_STATE GetCurrentState() {
		// Only messages still waiting in the send queue count. The message being handled has
		// already left the queue, so a lone send in progress reads as STATE_IDLE.
		if(!mHaveOpened) {
			return CTRL_STATE.STATE_CLOSE;
		}else {
			// 65(ACK)与78(NAK)不计入发送状态
			for(byte i : CommPackage.COMMPACKTYPE) {
				// ACK and NAK are never queued through Send, so they are skipped here.
				if(i!=CommPackage.ACK&&
					i!=CommPackage.NAK) {
					if(mSendHandler.hasMessages(i)) {
						return CTRL_STATE.STATE_SENDING;
					}
				}
			}
			return CTRL_STATE.STATE_IDLE;
		}
	}
	
	/**
	 * 移除某一类型（packType）帧的所有发送包
	 * 
	 * @param packType --帧类型 - 类型 - 见{@link CommPackage#COMMPACKTYPE}
	 */
	public synchronized void CleanSendPackage(byte packType) {
		// Removes only queued messages of that type. A message being played goes on, and ACK, NAK
		// or unknown types are ignored.
		if(!mHaveOpened) {
			return;
		}else {
			for(byte i : CommPackage.COMMPACKTYPE) {
				if(packType==i&&i!=CommPackage.ACK&&
						i!=CommPackage.NAK) {
					if(mSendHandler!=null) {
						mSendHandler.removeMessages(i);
					}
					break;
				}
			}
		}
	}
	
	/**
	 * 移除所有发送包
	 */
	public synchronized void CleanSendPackage() {
		if(!mHaveOpened) {
			return;
		}else {
			// mSendHandler is set whenever mHaveOpened is true, so the null test only guards odd
			// states.
			for(byte i : CommPackage.COMMPACKTYPE) {
				if(i!=CommPackage.ACK&&
					i!=CommPackage.NAK&&
					mSendHandler!=null) {
						mSendHandler.removeMessages(i);
				}
			}
		}
	}
	
	/**
	 * 判断耳机是否已插入。
	 * 
	 * @return
	 *	true - 插入 <br> 
	 * 	false - 未插入<br>
	 */
	public boolean isDevicePresent(){
		// Returns false before the first Open, because mAudioManager is still null then.
		if(mAudioManager!=null){
			return mAudioManager.isWiredHeadsetOn();
		}
		return false;
	}
	
	// 发送消息体
	protected synchronized int Send(byte packType,byte[] data) {
		// 检查参数
		if(!mHaveOpened) {
			// The checks run in order: not open gives ERROR_CTRL_UNOPEN, no headset gives
			// ERROR_CTRL_NODEVICEDETECTED, and a type outside COMMPACKTYPE or equal to ACK or NAK
			// gives ERROR_CTRL_ILLEGALARGUMENTS.
			return ERROR_CTRL_UNOPEN;
		}else {
			if(!this.isDevicePresent()) return ERROR_CTRL_NODEVICEDETECTED;
			
			for(byte i : CommPackage.COMMPACKTYPE) {
				if(packType==i&&
						i!=CommPackage.ACK&&
						i!=CommPackage.NAK) {
					Message msg=null;
					
					byte[] sendData=null;
					// The clone lets the caller reuse its buffer at once, since packing happens
					// later on the send thread. A null payload stays null.
					if(data!=null) sendData=data.clone();					
					// The message's what is the frame type itself, which is how GetCurrentState
					// and CleanSendPackage find the queued sends by type.
					msg=mSendHandler.obtainMessage(packType,sendData);
					msg.sendToTarget();
					// Success here means only that the message was queued. The real outcome
					// arrives later through onSendOK, onError or a reply callback.
					return ERROR_SUCCESS;
				}
			}
			return ERROR_CTRL_ILLEGALARGUMENTS;
		}
	}
	// 接收准备发送信息的类，用于将接收线程的信息传回发送线程。
	protected class HandoutNotify {
		/**
		 * Request codes that RecvThread and CCtrlRoutineHandler put on the notice queue for
		 * SendHandler.
		 */
		public static final int REQ_SUCC = 0;				///< 请求成功
		public static final int REQ_WRITE_FAIL = 1;			///< 写数据失败
		public static final int REQ_READ_FAIL = 2;			///< 读数据失败
		public static final int REQ_EXIT = 3;				///< 退出
		public static final int PARAM_INVALID = -1;			///< 参数无效
		private int mRequest;								///< 请求类型 
		private int mPackType=0;									///< 数据包类型
		private int mPackNum;								///< 数据包Number
		private byte[] mData;								///< 数据包
		
		public HandoutNotify(
				int request, 
				int packType,
				int packNum, 
				byte[] data) {
			// The defaults are overwritten at once by the arguments.
			mRequest=REQ_EXIT;
			mPackType=PARAM_INVALID;
			mPackNum=PARAM_INVALID;
			mData=null;
			mRequest=request;
			mPackType=packType;
			mPackNum=packNum;
			mData=data;
		}
		public int GetPackNum() {
			return mPackNum;
		}
		/**
		 * Get pack data
		 * @return Pack data
		 */
		public byte[] GetPackData() {
			return mData;
		}
		/**
		 * Get request 
		 * @return request 
		 */
		public int GetRequest() {
			return mRequest;
		}
		/** Get pack type 
		 * @return Pack type 
		 * @see CommPackage#COMMPACKTYPE
		 */
		public int GetPackType() {
			return mPackType;
		}	
	}
	
	// 发送信息的Handler，收到信息后会调用播放线程进行播放，并等待接收线程回传。
	protected class SendHandler extends Handler {
		/**
		 * ACK_WAIT_TIME is the wait given to each attempt for a reply notice.
		 */
		private static final int ACK_WAIT_TIME = 2000;		///< 等待回传ACK
		/**
		 * With retries on, a frame is played at most 1 + 3 = 4 times. With retries off it is
		 * played once.
		 */
		private static final int SEND_RETRY_TIMES = 3;		///< 发送中的尝试次数
		/**
		 * The next message's frame numbers start 8 past the last number used by the previous
		 * message.
		 */
		private static final short PACK_NUM_ADD = 8;		///< 发送包的号码Number增加量
		private boolean mExit;								///< 线程退出标志 true表示结束线程
		private short mPackNum;								///< 本次包的编号Number
		private int mSendRetryTimes;						///< 发送尝试次数
		private PackageTool mPackTool;						///< 包
		private IToolPack mToolPack;						///< 要发送包的缓冲区
		private IToolPackContext mToolContext;				///< 要发送包的内容
		public SendHandler(Looper looper) {
			super(looper);
			mExit=false;
			mPackNum=0;
			mSendRetryTimes=0;
			mPackTool=new PackageTool();
			mToolPack=mPackTool;
			mToolContext=mPackTool;
			// Retries start enabled.
			mSendRetryTimes=SEND_RETRY_TIMES;
		}
		/**
		 * 是否允许重传
		 * @param is
		 */
		public void enableRetry(boolean is) {
			// Only two counts are possible: SEND_RETRY_TIMES or zero.
			if(is) {
				mSendRetryTimes=SEND_RETRY_TIMES;
			} else {
				mSendRetryTimes=0;
			}
		}

		/**
		 * 退出线程
		 */
		public void Exit() {
			// mExit is read only after a wait on the notice queue returns, so an exit takes effect
			// within one wait.
			mExit=true;
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			byte[] retData=null;
			int index=0;
			
			byte packType=0;
			int sendRetryTimes=0;
			// The payload cloned by Send, or null for cancel and shutdown.
			byte[] data=(byte[])msg.obj;
			
			switch(msg.what) {
				// 80:参数 68:数据 67:取消 83:关闭
				case CommPackage.PARAMETER:
				case CommPackage.DATA:
				case CommPackage.CANCEL:
				case CommPackage.SHUTDOWN:

					packType=(byte)msg.what;
					// The pack context is reset and numbered from mPackNum. PackData then returns
					// how many frames the payload became, and each frame is fetched with
					// GetPackByIndex.
					mToolContext.ResetContext();
					mToolContext.SetPackSize(mSetting.getFrameMaxLength());
					mToolContext.SetPackNum(this.mPackNum);
					int len = mToolPack.PackData(packType, data);
					// The result is kept as a short, so numbers wrap. For example, if the context
					// ends at 3, the next message starts at 11.
					mPackNum=(short) (mToolContext.GetPackNum()+PACK_NUM_ADD);
					
					//输出 onSendOK
					if(CCommController.this.isDevicePresent()) {
						// onSendOK is posted once per message, before any frame is played.
						Message lsn=mListenHandler.obtainMessage(
							CCommController.LISTEN_CALLBACK_ONSENDOK,
							packType,
							0);
						lsn.sendToTarget();
					}else{
						// Without a headset the message is dropped without any callback.
						break;	
					}
					
					for(index=0;index<len;index++) {
						sendRetryTimes=0;
						// Each frame is encoded once and the same samples are reused on every
						// retry.
						short[] sendData = mPlayThread.EncodeData(mToolPack.GetPackByIndex(index).getPackData());
						
						// The loop ends by a break on an accepted reply, or by a return on exit,
						// write failure, headset loss or running out of retries.
						while(true) {
							// 清空HandoutNotify队列，避免decrease立刻取到上一个过期的ACK/NAK
							mHandoutNotifyQueue.clear();
							
							// Media volume is forced to maximum before every play, retries
							// included, so a volume change made mid-send is overridden.
							// restoreSysMediaVolume puts back the value saved in init.
							initSysMediaVolume();
							if(CCommController.this.isDevicePresent()) {
								//调用播放类进行播放
								// The number goes unsigned: Play refuses negative tags, and the numbers
								// wrap negative after some thousands of sends.
								mPlayThread.Play(
										sendData, 
										packType, 
										mToolPack.GetPackByIndex(index).getFrameNumber() & 0xFFFF);	
							}else{
								// Losing the headset mid-send abandons the rest of the message
								// without a callback.
								return;
							}
							// Always true here, because only the four send types reach this case.
							if(packType!=CommPackage.ACK&&packType!=CommPackage.NAK) {
								//监听之前的发送状态；
								HandoutNotify hrd = mHandoutNotifyQueue.decrease(ACK_WAIT_TIME);
								
								// Checked before the notice is read, so a shutdown in progress
								// stops the send whatever reply came back.
								if(mExit) return;
								if(hrd!=null) {
									// REQ_EXIT is posted by RecvThread as it finishes, and it ends
									// the message at once.
									if(hrd.GetRequest()==HandoutNotify.REQ_EXIT) {
										Logger.shareInstance().writeLog(LOG_FILENAME,"SendHandler - HanoutNotify.REQ_EXIT");
										return;
									}else if(hrd.GetRequest()==HandoutNotify.REQ_SUCC) {
										// 数据帧收到对应编号的ACK(65)
										if(packType==CommPackage.DATA&&
												hrd.GetPackType()==CommPackage.ACK&&
												hrd.GetPackNum()==(short) (mToolPack.GetPackByIndex(index).getFrameNumber()+1)) {
											// A data frame is accepted only on an ACK numbered one
											// past it, compared as shorts. Frame 5 needs ACK 6,
											// and frame 32767 needs ACK -32768, which matches
											// RecvThread's own (short) cast.
											Logger.shareInstance().writeLog(LOG_FILENAME,"SendHandler - HanoutNotify.REQ_SUCC recv ACK");
											break;
										}else if(packType!=CommPackage.DATA&&packType==hrd.GetPackType()) {
											// Parameter, cancel and shutdown frames are accepted
											// on a reply of the same type. The body of that reply
											// becomes the payload of the final callback.
											retData=hrd.GetPackData();
											Logger.shareInstance().writeLog(LOG_FILENAME,"SendHandler - HanoutNotify.REQ_SUCC recv "+packType);
											break;
										}else if((packType==CommPackage.DATA)&&
												(hrd.GetPackType()==CommPackage.DATA||hrd.GetPackType()==CommPackage.MESSAGE)&&
												len-index<=1) {
											// The last frame of a data message is also accepted
											// when the device answers with a data or message
											// frame. This fits RecvThread, which plays no ACK for
											// a frame that completes a body.
											Logger.shareInstance().writeLog(LOG_FILENAME,"SendHandler - HanoutNotify.REQ_SUCC recv D/M "+hrd.GetPackType());
											break;
										}
									}else if(hrd.GetRequest()==HandoutNotify.REQ_WRITE_FAIL) {
										//输出错误
										Message lsn = mListenHandler.obtainMessage(
											CCommController.LISTEN_CALLBACK_ONERROR,
											CCommController.ERROR_CTRL_AUDIOTRACK_WRITE,
											0,
											CCommController.STR_ERROR_AUDIOTRACK_WRITE);
										lsn.sendToTarget();
										Logger.shareInstance().writeLog(LOG_FILENAME,"SendHandler - HanoutNotify.REQ_WRITE_FAIL");
										// A write failure ends the whole message, including any
										// frames not yet sent.
										return;
									}else {
										Logger.shareInstance().writeLog(LOG_FILENAME,"SendHandler - HanoutNotify.FAIL");
									}
								}else{
									Logger.shareInstance().writeLog(LOG_FILENAME,"SendHandler - mHandoutNotifyQueue.decrease null");
								}
								// Any notice not accepted above counts as a failed attempt: a
								// wrong number, a wrong type, REQ_READ_FAIL or no notice at all.
								sendRetryTimes++;
								// With retries on, the error comes after the fourth failed play (4
								// > 3). With retries off it comes after the first (1 > 0).
								if(sendRetryTimes>mSendRetryTimes) {
									//输出超时
									if(hrd==null) {
										// Only the last attempt decides the code: a wait that got
										// nothing means a timeout, while a reply that did not
										// match means a failure.
										Logger.shareInstance().writeLog(LOG_FILENAME,"SendHandler - resend max times - timeout");
										Message lsn = mListenHandler.obtainMessage(
											CCommController.LISTEN_CALLBACK_ONERROR,
											CCommController.ERROR_CTRL_SEND_DATA_TIMEOUT,
											0,
											CCommController.STR_ERROR_SEND_WAIT_ACK_TIMEOUT);
										lsn.sendToTarget();
									}else{
										Logger.shareInstance().writeLog(LOG_FILENAME,"SendHandler - resend max times - ACK ERROR");
										//输出错误 ack-error
										Message lsn = mListenHandler.obtainMessage(
											CCommController.LISTEN_CALLBACK_ONERROR,
											CCommController.ERROR_CTRL_SEND_DATA_FAIL,
											0,
											CCommController.STR_ERROR_SEND_DEAL_ACK_ERROR);
										lsn.sendToTarget();
									}
									return;
								}else{
									Logger.shareInstance().writeLog(LOG_FILENAME,"SendHandler - resend - "+sendRetryTimes);
								}
							}
						}
					}
					//输出返回消息
					int lisnWhat;
					Message lsn;					
					// Data messages end with no completion callback. Senders of data learn only
					// onSendOK or an error.
					switch(packType) {
						case CommPackage.PARAMETER:
							lisnWhat = LISTEN_CALLBACK_ONPARAMETER;
							break;
						case CommPackage.CANCEL:
							lisnWhat = LISTEN_CALLBACK_ONCANCEL;
							break;
						case CommPackage.SHUTDOWN:
							lisnWhat = LISTEN_CALLBACK_ONSHUTDOWN;
							break;
						default:
							return;
					}
					// retData is null if no body came back. ListenHandler then passes an empty
					// array instead.
					lsn = mListenHandler.obtainMessage(
						lisnWhat,
						retData);
					lsn.sendToTarget();
					Logger.shareInstance().writeLog(LOG_FILENAME,"SendHandler - send to ListenHandler - "+lisnWhat);
					break;	
				default:
					break;			
			}
		}
	}
	
	
	// 接收消息线程，此线程用于接收底层回传的ACK，NAK，END，PARAMETER等。
	protected class RecvThread extends Thread {
		/**
		 * The wait value passed to GetDataFromDecodeQueue on every loop.
		 */
		protected static final long PACK_WAIT_ALWAYS = 0;	///< 报包等待一直
		/**
		 *退出标志
		 */
		protected	boolean mExit;												///< 退出
		/**
		 * 辅助类：消息的拆包
		 */
		protected	PackageTool mUnPackageTool;									///< 拆包 
		/**
		 * 辅助类：消息的组包
		 */
		protected	PackageTool mPackageTool;									///< 组包
		/**
		 * 辅助类：消息拆包的接口
		 */
		protected	IToolUnPack mToolUnPack;									///< 拆包
		/**
		 * 辅助类：消息拆包的相关属性
		 */
		protected	IToolPackContext mToolUnPackContext;						///< 拆包内容
		/**
		 * 辅助类：消息组包的接口
		 */
		protected	IToolPack mToolPack;										///< 组包
		/**
		 * 辅助类：消息组包的相关属性
		 */
		protected	IToolPackContext mToolPackContext;							///< 组包内容
		
		/**
		 * Two separate tools keep the reassembly state apart from the ACK and NAK frames being
		 * built.
		 */
		public RecvThread () {
			mExit=false;
			mUnPackageTool=new PackageTool();
			mPackageTool=new PackageTool();
			mToolUnPack=mUnPackageTool;
			mToolUnPackContext=mUnPackageTool;
			mToolPack=mPackageTool;
			mToolPackContext=mPackageTool;
		}
		
		/**
		 * 线程退出
		 */
		public void Exit() {
			mExit=true;
			//借助中断快速退出线程
			this.interrupt();
		}
		/**
		 * 不需要应答的发送帧
		 * @param packType
		 * @param packNum
		 * @param data
		 */
		private void SendDataWithoutACK(
				byte packType,
				short packNum,
				byte[] data) {
			// Frames are played straight from the receive thread, with no wait for a reply, so an
			// ACK or NAK is never retried.
			Logger.shareInstance().writeLog(LOG_FILENAME,"RecvThread SendDataWithoutACK ["+packType+"]["+packNum+"]");
			// Resetting before each use means an earlier ACK or NAK leaves no state behind.
			mToolPackContext.ResetContext();
			mToolPackContext.SetPackSize(mSetting.getFrameMaxLength());
			mToolPackContext.SetPackNum(packNum);
			int len = mToolPack.PackData(packType, data);
			for(int i=0;i<len;i++) {				
				mPlayThread.Play(mToolPack.GetPackByIndex(i).getPackData());
			}	
		}
		
		@Override
		public void run() {
			super.run();
			byte[] data=null;
			byte[] bodyData=null;
			int unPackResult=0;
			
			// The decoder is reset before the first read.
			mDecodeThread.Reset();
			do {
				// A null result, as after the interrupt from Exit, only sends the loop back to
				// check mExit.
				data = mDecodeThread.GetDataFromDecodeQueue(PACK_WAIT_ALWAYS);
				if(data!=null){
					//解包
					CommPackage pack = new CommPackage(data);
					// A result of 0 means a body is complete. FRAME_NOT_OVER and FRAME_REPEAT mean
					// a part or a duplicate, and any other value means the frame failed.
					unPackResult=mToolUnPack.AddPack(pack);
					byte packType = pack.getFrameType();
					short packNum = pack.getFrameNumber();

					// A complete frame is always noticed to SendHandler first. Only message and
					// data bodies are also passed to the listener.
					if(unPackResult==0) {
						// The body is read only when the frame completes it. For other results
						// bodyData keeps its previous value.
						bodyData=mToolUnPack.UnPackData();						
						Logger.shareInstance().writeLog(LOG_FILENAME,"RecvThread - FRAME_SUCCESS - "+packType);
						//将最近发送状态反馈给CommController.SendHandler
						mHandoutNotifyQueue.increase(
								new HandoutNotify(
										HandoutNotify.REQ_SUCC,
										packType, 
										packNum, 
										bodyData));
						// 77:消息帧 68:数据帧
						if(packType==CommPackage.MESSAGE) {
							//输出返回消息
							Message lhm=mListenHandler.obtainMessage(LISTEN_CALLBACK_ONMESSAGE,bodyData);
							// Callbacks are posted to the listen thread, so the receive loop never
							// runs listener code.
							lhm.sendToTarget();
						}else if(packType==CommPackage.DATA) {
							//输出返回消息
							Message lhm=mListenHandler.obtainMessage(LISTEN_CALLBACK_ONDATA,bodyData);
							lhm.sendToTarget();
						}else{
							// Other complete frames, such as ACK, NAK or parameter replies, reach
							// only the notice queue.
							Logger.shareInstance().writeLog(LOG_FILENAME,"RecvThread - FRAME_SUCCESS - ??? "+packType);
						}
					}else if(unPackResult==CommPackage.FRAME_NOT_OVER||
							unPackResult==CommPackage.FRAME_REPEAT){
						// 帧未结束或重复帧
						Logger.shareInstance().writeLog(LOG_FILENAME,"RecvThread - FRAME_NOT_OVER or REPEAT "+unPackResult);
						//上次发送成功反馈 and SEND ACK
						// A sender of a parameter, cancel or shutdown frame takes the reply's body,
						// so a part of such a reply is not fed back; the complete frame is.
						if(pack.getETX()==CommPackage.ETX||(packType!=CommPackage.PARAMETER&&packType!=CommPackage.CANCEL&&packType!=CommPackage.SHUTDOWN))
							mHandoutNotifyQueue.increase(
									new HandoutNotify(
											HandoutNotify.REQ_SUCC,
											packType,
											packNum,
											bodyData));
						// Only data frames get an ACK. Its number is the received number plus one,
						// cast to short, which matches the check in SendHandler.
						if(pack.getFrameType()==CommPackage.DATA)
							SendDataWithoutACK(CommPackage.ACK,(short) (packNum+1),null);
						
					}else {
						// A failed frame is answered with a NAK numbered one past it and produces
						// no notice, so a waiting sender times out or takes a later notice.
						Logger.shareInstance().writeLog(LOG_FILENAME,"RecvThread - FRAME_FAIL "+unPackResult+" and SEND NAK "+(packNum+1));
						//解包失败
						// SEND NAK
						SendDataWithoutACK(CommPackage.NAK,(short) (packNum+1),null);
							
					}
				}
			} while(!mExit);
			// This final notice wakes a SendHandler blocked in decrease, so the join in release
			// does not wait out the full ACK wait.
			mHandoutNotifyQueue.increase(new HandoutNotify(HandoutNotify.REQ_EXIT, HandoutNotify.PARAM_INVALID, HandoutNotify.PARAM_INVALID, null));
		}
		
		
	}

	
	
	/**
	 * Runs on the listen thread and is the only place where listener methods are called.
	 */
	protected class ListenHandler extends Handler {
		
		public ListenHandler(Looper looper) {
			super(looper);
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Holding the controller lock keeps callbacks from running in the middle of Open,
			// Close or Send. Because the lock is reentrant, a callback may itself call those
			// methods.
			synchronized(CCommController.this) {
				// After Close, mListener is null and mHaveOpened is false, so any callbacks still
				// queued are dropped here.
				if(mListener!=null&&mHaveOpened) {					
					switch(msg.what) {
						case LISTEN_CALLBACK_DEVICEPLUGGED://插入耳机
							Logger.shareInstance().writeLog(LOG_FILENAME,"ListenCallback - devicePlugged");
							mListener.onDevicePlugged();
							break;
						case LISTEN_CALLBACK_DEVICEUNPLUGGED://拔出耳机
							Logger.shareInstance().writeLog(LOG_FILENAME,"ListenCallback - deviceUnplugged");
							mListener.onDeviceUnplugged();
							break;
						case LISTEN_CALLBACK_ONERROR://错误信息
							Log.e("xxx","lsn = " + mListener+" details = " +msg.obj);
							// A missing detail text becomes an empty string, so onError never
							// receives null.
							String details=(msg.obj==null)?new String():(String)msg.obj;
							Logger.shareInstance().writeLog(LOG_FILENAME,"ListenCallback - onError - "+details);
							mListener.onError(msg.arg1, details);
							break;
						case LISTEN_CALLBACK_ONSENDOK://发送成功信息
							Logger.shareInstance().writeLog(LOG_FILENAME,"ListenCallback - onSendOK");
							mListener.onSendOK(msg.arg1);
							break;
						case LISTEN_CALLBACK_ONPARAMETER://参数信息
							// This and the cases below turn a null body into an empty array, so
							// listeners never receive null.
							byte[] param=(msg.obj==null)?new byte[0]:(byte[])msg.obj;
							Logger.shareInstance().writeLog(LOG_FILENAME,"ListenCallback - onParameter - "+param.length+" "+param);
							mListener.onParameter(param);
							break;
						case LISTEN_CALLBACK_ONDATA://数据
							byte[] data=(msg.obj==null)?new byte[0]:(byte[])msg.obj;
							Logger.shareInstance().writeLog(LOG_FILENAME,"ListenCallback - onData - "+data.length+" "+data);
							mListener.onData(data);
							break;
						case LISTEN_CALLBACK_ONCANCEL://取消
							byte[] cancel=(msg.obj==null)?new byte[0]:(byte[])msg.obj;
							Logger.shareInstance().writeLog(LOG_FILENAME,"ListenCallback - onCancel - "+cancel.length+" "+cancel);
							mListener.onCancel(cancel);
							break;
						case LISTEN_CALLBACK_ONSHUTDOWN://停机
							byte[] shutdown=(msg.obj==null)?new byte[0]:(byte[])msg.obj;
							Logger.shareInstance().writeLog(LOG_FILENAME,"ListenCallback - onShutDown - "+shutdown.length+" "+shutdown);
							mListener.onShutdown(shutdown);
							break;
						case LISTEN_CALLBACK_ONMESSAGE://消息
							byte[] message=(msg.obj==null)?new byte[0]:(byte[])msg.obj;
							Logger.shareInstance().writeLog(LOG_FILENAME,"ListenCallback - onMessage - "+message.length+" "+message);
							mListener.onMessage(message);
							break;
						default:
							break;
					}
				}
			}
		}
		
	}


	/** 播放线程 
	 *  @see PlayThread
	 */
	protected PlayThread mPlayThread;
	
	/** Listen线程  
	 *  @see HandlerThread
	 */
	protected HandlerThread mListenThread;
	/**
	 * 上下文
	 */
	protected Context mContext;
	/**
	 * 音频管理
	 */
	protected AudioManager mAudioManager;
	/** 回调 
	 *  @see ICommControllerListener
	 */
	protected ICommControllerListener mListener;
	/** Listen Handler，用于调用回调接口 
	 *  @see ListenHandler
	 */
	protected Handler mListenHandler;
	/** 解码线程 
	 *  @see DecodeThread
	 */
	protected DecodeThread mDecodeThread;
	/** 接收线程 */
	protected RecvThread mRecvThread;
	/** 发送线程 
	 *  @see HandlerThread
	 */
	protected HandlerThread mSendThread;
	/** 获取发送状态 */
	protected SyncQueue<HandoutNotify> mHandoutNotifyQueue;
	/** 处理播放/录音事件的Handler  */
	protected Handler mRoutineHandler;
	/** 系统媒体音量  */
	protected int mPreSysMediaVolume;
	/** 通信配置  */
	protected CSetting mSetting;
	/** 发送的Handler  */
	protected SendHandler mSendHandler;
	

	/**
	 * Runs on the main looper and turns audio events into error callbacks, or into REQ_WRITE_FAIL
	 * notices that SendHandler waits on.
	 */
	protected class CCtrlRoutineHandler extends CRoutineHandler {

		public CCtrlRoutineHandler(Looper looper) {
			super(looper);
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Message lsn;
			
			// Event codes are matched by their raw values, and each value is named in the comment
			// beside its case.
			switch(msg.what) {
			case -2: // EVENT_RECORD_INIT_FAIL
				Logger.shareInstance().writeLog(LOG_FILENAME,"CCtrlRoutineHandler - EVENT_RECORD_INIT_FAIL:"+STR_ERROR_AUDIORECORD_INIT);
				lsn= mListenHandler.obtainMessage(
						LISTEN_CALLBACK_ONERROR,
						ERROR_CTRL_AUDIORECORD_INIT,
						0,
						STR_ERROR_AUDIORECORD_INIT);
				lsn.sendToTarget();
				break;
			case -4: // EVENT_PLAY_INIT_FAIL
				Logger.shareInstance().writeLog(LOG_FILENAME,"CCtrlRoutineHandler - EVENT_PLAY_INIT_FAIL:"+CCommController.STR_ERROR_AUDIOTRACK_INIT);
				lsn = mListenHandler.obtainMessage(
						LISTEN_CALLBACK_ONERROR,
						ERROR_CTRL_AUDIOTRACK_INIT,
						0,
						CCommController.STR_ERROR_AUDIOTRACK_INIT);
				lsn.sendToTarget();
				break;
			case -1: // EVENT_PLAY_WRITE_FAIL
				Logger.shareInstance().writeLog(LOG_FILENAME,"CCtrlRoutineHandler - EVENT_PLAY_WRITE_FAIL");
				// An arg1 of -1 means the write carried no frame type, so nothing is noticed. ACK
				// and NAK failures are also ignored, because no sender waits on them.
				if(msg.arg1!=-1) {
					int packType = msg.arg1;
					int packNum = msg.arg2;
					switch(packType){
					case CommPackage.ACK:
					case CommPackage.NAK:
						break;
					default:
						// This notice is queued after the clear that started the attempt, so the
						// waiting SendHandler sees it and reports ERROR_CTRL_AUDIOTRACK_WRITE.
						mHandoutNotifyQueue.increase(
								new HandoutNotify(
										HandoutNotify.REQ_WRITE_FAIL,
										packType, 
										packNum, 
										(byte[])msg.obj));
						break;
					}
				}
				break;
			case 0: // EVENT_PLAY_WRITE_COMPLETE
				Logger.shareInstance().writeLog(LOG_FILENAME,"CCtrlRoutineHandler - EVENT_PLAY_WRITE_COMPLETE");
				// A finished write is only logged. Success is decided by the reply notice, not by
				// playback.
				if(msg.arg1!=-1&&
					msg.arg1!=CommPackage.ACK&&
					msg.arg1!=CommPackage.NAK) {
						Logger.shareInstance().writeLog(LOG_FILENAME,"EVENT_PLAY_WRITE_COMPLETE - write ok but no send to listenHandler!");
				}
				break;
			}
		}
		
	};


}
