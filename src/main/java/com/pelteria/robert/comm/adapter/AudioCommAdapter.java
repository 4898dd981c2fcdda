/*
 * Searches for audio link settings that let the controller exchange data with a device. A daemon
 * CommAdaptThread tries audio source, receive baud rate and voltage combinations until one passes.
 * For each combination it opens the controller at the first sample rate that works, sends a
 * parameter packet and waits for the reply, then repeats data exchanges at each frame length until
 * a success rate is decided. Controller callbacks set flags under mWaitLock and wake the waiting
 * thread. Progress, information and the final result go to a Handler on its own HandlerThread,
 * which calls the listener under the adapter's monitor; a listener must be registered before
 * startAdapt.
 */
package com.pelteria.robert.comm.adapter;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.pelteria.robert.comm.control.CCommController;
import com.pelteria.robert.comm.control.CCommControllerEx;
import com.pelteria.robert.comm.control.Logger;
import com.pelteria.robert.comm.setting.AudioCommParam;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.TreeMap;

/**
 * On success the listener gets the AudioCommParam stored with the highest success rate.
 */
public class AudioCommAdapter extends CommAdapter < AudioCommParam >
implements CCommController.ICommControllerListener {

	/**
	 * Milliseconds that waitfor waits for the reply to a parameter or data packet.
	 */
	private static final int WAIT_TIMEOUT = 10000;
	/**
	 * Length of the random payload; the whole array is sent at every frame length tried.
	 */
	protected static final short TEST_EXCHANGE_SIZE_MAX = 512;
	protected static final short TEST_BAUDRATE_STANDARD = 3675;
	private static final String LOG_FILENAME = "I-AudioCommAdapter.txt";
	
	protected CCommController mController = null;
	protected Context mContext = null;
	
	protected ICommAdapterListener < AudioCommParam > mCommAdapterListener = null;
	/**
	 * Written by initialize and release under the adapter's monitor and read without it by the
	 * adapt thread, which compares it with itself to tell whether it is still the current run.
	 */
	protected volatile CommAdaptThread mCommAdaptThread = null;
	protected CommAdaptListenHandler mCommAdaptListenHandler = null;
	protected HandlerThread mCommAdaptListenHandlerThread = null;
	
	/**
	 * Held by the adapt thread for its whole run, so a run started while an earlier one is still
	 * finishing waits before testing.
	 */
	protected Object mTestTaskLock = new Object();
	/**
	 * Last code from onError; cleared before each packet so an old error is not read as the reply.
	 */
	protected int mLastError = 0;
	/**
	 * One parameter set shared by all combinations and changed in place at each step; stored
	 * results and messages take clones of it.
	 */
	protected AudioCommParam mCommParam = new AudioCommParam();
	//test fields
	protected TreeMap < Double, TestParam > mTestParamMap = new TreeMap < Double, TestParam >();
	protected List < Integer > mTestExchangeSizeList = new ArrayList < Integer >();
	protected byte[] mTestExchangeData = new byte[TEST_EXCHANGE_SIZE_MAX];
	protected List < Integer > mSampleFrequencyList = new ArrayList < Integer >();
	protected List < Integer > mRecvBaudRateList = new ArrayList < Integer >();
	protected List < Integer > mVoltageList = new ArrayList < Integer >();
	protected List < Integer > mWaveList = new ArrayList < Integer >();
	protected List < Integer > mAudioSourceList = new ArrayList < Integer >();
	/**
	 * Counts frame-length trials started in this run, for the progress messages.
	 */
	protected int mCurrentTestProgress = 0;
	protected int mTotalTestProgress = 0;
	
	/**
	 * Set by release and polled between steps; once it is set, the test loops return
	 * RESULT_ADAPTER_INTERRUPT.
	 */
	protected boolean mInterrupted = false;
	
	/**
	 * True only while a thread is in waitfor; onParameter and onData record a reply only then, so
	 * a reply arriving after a timeout is dropped.
	 */
	private boolean mWaitFlag = false;
	private Object mWaitLock = new Object();
	
	/**
	 * Set by onParameter and read by tryOpenDevice.
	 */
	private boolean mParamFlag = false;
	
	/**
	 * Set by onData and read by tryExchangeData.
	 */
	private boolean mDataFlag = false;

	/**
	 * The context must not be null; a null controller is replaced by a new CCommControllerEx.
	 */
	public AudioCommAdapter(CCommController controller, Context context) {
		mController = controller;
		mContext = context;
		
		if(mContext == null)
			throw new IllegalArgumentException("AudioCommAdapter : constructor " +
					"arguments are invalid ; context = " + context);
		
		if(mController == null)
			mController = new CCommControllerEx();
		
		initTestEnvironment();
	}
	
	/**
	 * Returns true once signalfor clears the flag and false on timeout; the loop absorbs spurious
	 * wakeups, and an interrupt is printed while waiting goes on. Callers already hold mWaitLock,
	 * and wait gives it up so callbacks can enter.
	 */
	protected boolean waitfor(long timeOut) 
	{
		synchronized(mWaitLock)
		{
			mWaitFlag = true;
			long startMS = System.currentTimeMillis();
			while(mWaitFlag)
			{
				try {
					mWaitLock.wait(timeOut);
					
					// Each pass waits a full timeOut again, so with 10000 ms a spurious wake at
					// 4000 ms can stretch the wait to 14000 ms; a signal arriving after the time
					// is up still counts as a timeout.
					if((System.currentTimeMillis() - startMS) >= timeOut)
					{
						mWaitFlag = false;
						return false;
					}
					
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return true;
		}
	}
	
	/**
	 * Clears the flag before notify so the woken waiter leaves its loop; with no waiter it only
	 * clears the flag.
	 */
	protected void signalfor() 
	{
		synchronized(mWaitLock)
		{
			mWaitFlag = false;
			mWaitLock.notify();
		}
	}
	
	
	/**
	 * Fills the payload with random bytes seeded by the clock and fills the lists in the order
	 * they are tried.
	 */
	protected void initTestEnvironment()
	{

		Random random = new Random(System.currentTimeMillis());
		random.nextBytes(mTestExchangeData);
		//add test exchange size list
		mTestExchangeSizeList.clear();
		mTestExchangeSizeList.add(Integer.valueOf(512));
		mTestExchangeSizeList.add(Integer.valueOf(256));
		mTestExchangeSizeList.add(Integer.valueOf(128));
		
		/*add test sample frequency list*/
		mSampleFrequencyList.add(Integer.valueOf(44100));
		mSampleFrequencyList.add(Integer.valueOf(48000));
		mSampleFrequencyList.add(Integer.valueOf(22050));
		mSampleFrequencyList.add(Integer.valueOf(96000));
		mSampleFrequencyList.add(Integer.valueOf(11025));
		mSampleFrequencyList.add(Integer.valueOf(192000));
		mSampleFrequencyList.add(Integer.valueOf(8000));
		mSampleFrequencyList.add(Integer.valueOf(50000));
		mSampleFrequencyList.add(Integer.valueOf(32000));
		mSampleFrequencyList.add(Integer.valueOf(47250));
		mSampleFrequencyList.add(Integer.valueOf(50400));
		mSampleFrequencyList.add(Integer.valueOf(2822400));
		//add test recv baud rate list
		mRecvBaudRateList.add(Integer.valueOf(3675));
		mRecvBaudRateList.add(Integer.valueOf(1837));
		mRecvBaudRateList.add(Integer.valueOf(918));
		//add test voltage list
		mVoltageList.add(Integer.valueOf(1500));
		mVoltageList.add(Integer.valueOf(3300));
		mVoltageList.add(Integer.valueOf(500));
		mVoltageList.add(Integer.valueOf(150));
		mVoltageList.add(Integer.valueOf(50));
		mVoltageList.add(Integer.valueOf(15));
		//add test source list
		mAudioSourceList.add(MediaRecorder.AudioSource.MIC);
		mAudioSourceList.add(MediaRecorder.AudioSource.VOICE_RECOGNITION);
		
		mCurrentTestProgress = 0;
		// 1 + 3 sizes × 3 baud rates × 6 voltages × 2 sources = 109; the extra step is the final
		// progress sent on success, which reports 109 of 109.
		mTotalTestProgress = 1 + mTestExchangeSizeList.size() * mRecvBaudRateList.size() *
				mVoltageList.size() * mAudioSourceList.size();
	}
	
	/**
	 * Refused while a run is alive, so the listener cannot change mid-run.
	 */
	@Override
	public synchronized boolean registerAdapterListener(ICommAdapterListener < AudioCommParam > lsn) 
	{
		if(mCommAdaptThread != null && mCommAdaptThread.isAlive())
			return false;
		
		mCommAdapterListener = lsn;
		
		return true;
	}

	/**
	 * Returns false without starting when no listener is set, a run is still alive, or the
	 * controller or context is missing.
	 */
	@Override
	public synchronized boolean startAdapt() {
		if(mCommAdapterListener == null)
			return false;
		
		if(mCommAdaptThread != null && mCommAdaptThread.isAlive())
			return false;
		
		if(mController == null || mContext == null)
			return false;
		
		initialize();
		
		return true;
	}

	@Override
	public synchronized void stopAdapt()
	{
		this.release();
	}
	
	
	/**
	 * Starts the handler thread before the adapt thread, so the handler exists before the first
	 * message is posted.
	 */
	protected synchronized void initialize()
	{
		mInterrupted = false;
		mTestParamMap.clear();
		mCurrentTestProgress = 0;
		mCommAdaptListenHandlerThread = new HandlerThread("Robert.AudioCommAdapter" +
				".CommAdaptListenHandlerThread");
		mCommAdaptListenHandlerThread.setDaemon(true);
		mCommAdaptListenHandlerThread.start();
		mCommAdaptListenHandler = new CommAdaptListenHandler(mCommAdaptListenHandlerThread.getLooper());
		
		mCommAdaptThread = new CommAdaptThread();
		mCommAdaptThread.setDaemon(true);
		mCommAdaptThread.start();
	}
	
	protected synchronized void release()
	{
		// Cleared first, so the adapt thread, once woken, leaves its own release() out and ends
		// without waiting for the monitor this call holds.
		CommAdaptThread adaptThread = mCommAdaptThread;
		mCommAdaptThread = null;
		mInterrupted = true;
		
		// Wakes a thread blocked in waitfor so it sees mInterrupted without waiting out the
		// timeout.
		signalfor();
		
		if(mCommAdaptListenHandlerThread != null) {
			// Quits once the messages already posted are handled, so the last progress and the
			// result still reach the listener.
			mCommAdaptListenHandler.post(new Runnable() {
				public void run() {
					Looper.myLooper().quit();
				}
			});
			mCommAdaptListenHandlerThread = null;
		}
		
		if(adaptThread != null)
		{
			// The adapt thread arrives here only through its own release, and it cannot join
			// itself.
			if(Thread.currentThread().getId() != adaptThread.getId())
			{
				try {
					if(adaptThread.isAlive())
					{
						// Waits at most 20 s while holding the adapter's monitor, so handler
						// deliveries, which also take that monitor, wait until this returns.
						adaptThread.join(20L * 1000L);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		
		// Drops the results stored by the run.
		if(mTestParamMap != null)
			mTestParamMap.clear();
	}
	
	
	////////////////////////////////////////////////////////////////////  
	//功能：   
	//  在所有采样率中尝试打开控制器
	//参数：   
	//  参数一：通信参数
	//返回值：   
	//  0 成功, -1 失败, -2 被中断
	////////////////////////////////////////////////////////////////////  
	protected int tryOpen(AudioCommParam acp)
	{
		// Retries are on for opening; tryExchangeDataTest turns them off for the exchange trials.
		mController.EnableRetry(true);
		// Sample rates are tried in list order, with play and record set to the same rate; the
		// first rate that opens stays set in acp.
		for(Integer sampleRate : mSampleFrequencyList)
		{
			if(mInterrupted)
			{
				return RESULT_ADAPTER_INTERRUPT;
			}
			
			acp.XCP_setPlaySampleFrequency(sampleRate.intValue());
			acp.XCP_setRecordSampleFrequency(sampleRate.intValue());
			mCommAdaptListenHandler.SendMessageForInfo("Try open controller.", acp.clone());
			// Closed first, since Open keeps an open controller's earlier parameters and listener.
			mController.Close();
			// Starts as failure so a thrown IllegalArgumentException moves on to the next rate.
			int iRet = RESULT_ADAPTER_FAIL;
			try {
				iRet = mController.Open(acp, mContext, this);
			} catch (IllegalArgumentException e) {
				// No encoder for under 4 samples a bit, e.g. 11025 Hz at 3675 baud.
				e.printStackTrace();
			}
			
			if(iRet == 0)
			{
				mCommAdaptListenHandler.SendMessageForInfo("Open controller success.", acp.clone());
				return 0;
			}
		}
		
		// Every rate failed; acp keeps the last rate in the list.
		mCommAdaptListenHandler.SendMessageForInfo("Open controller failure.", acp.clone());
		
		return RESULT_ADAPTER_FAIL;
	}
	
	/**
	 * Clears the reply flags and the error before a new packet, so an earlier packet's outcome is
	 * not read.
	 */
	private void resetTryParam()
	{
		mParamFlag = false;
		mDataFlag = false;
		mLastError = 0;
	}
	
	/**
	 * Returns 0 when the device answered the parameter packet, RESULT_ADAPTER_FAIL on a send error
	 * or no answer, and RESULT_ADAPTER_INTERRUPT on interrupt or when no device is detected.
	 */
	protected int tryOpenDevice(AudioCommParam acp)
	{
		// mWaitLock is held from before sending until waitfor gives it up, so a reply callback
		// blocks until the wait has begun with mWaitFlag set and cannot be lost.
		synchronized(mWaitLock)
		{
			mCommAdaptListenHandler.SendMessageForInfo("Try open device.", acp);
			if(mController.isOpened() == false)
			{
				Logger.shareInstance().writeLog(LOG_FILENAME, "tryOpenDevice is not opened...");
				return RESULT_ADAPTER_FAIL;
			}
			
			if(mInterrupted)
				return RESULT_ADAPTER_INTERRUPT;
			
			resetTryParam();

			int iRet = mController.SendParameter();
			if(iRet != 0)
			{
                if(iRet == CCommController.ERROR_CTRL_NODEVICEDETECTED){
                    Logger.shareInstance().writeLog(LOG_FILENAME, "tryOpenDevice SendParameter fail, because of NODEVICEDETECTED.");
                    // no device detected: stop the whole test
                    return RESULT_ADAPTER_INTERRUPT;
                }else{
                    Logger.shareInstance().writeLog(LOG_FILENAME, "tryOpenDevice SendParameter fail...");
                    iRet = RESULT_ADAPTER_FAIL;
                }
			}
			else
			{
				// A timeout is only logged; the result rests on mParamFlag, so a wake from onError
				// also counts as failure.
				if(waitfor(WAIT_TIMEOUT) == false)
				{
					Logger.shareInstance().writeLog(LOG_FILENAME, "tryOpenDevice waitfor timeout...");
				}
				
				if(mParamFlag)
				{
					mCommAdaptListenHandler.SendMessageForInfo("Open device success.", acp.clone());
					iRet = 0;
				}
				else
				{
					mCommAdaptListenHandler.SendMessageForInfo("Open device failure.", acp.clone());
					iRet = RESULT_ADAPTER_FAIL;
				}
			}
			
			return iRet;
		}
	}
	
	////////////////////////////////////////////////////////////////////  
	//功能：   
	//  在指定参数的情况下, 执行真正的数据交换测试 
	//参数：   
	//  参数一：要交换的数据
	//返回值：   
	//  0 成功, -7 未打开, -3000 无结果, 其它为控制器错误码
	////////////////////////////////////////////////////////////////////  
	protected int tryExchangeData(byte[] data)
	{
		// Same locking as tryOpenDevice, so a fast reply is not missed.
		synchronized(mWaitLock)
		{
			if(mController.isOpened() == false)
				return CCommController.ERROR_CTRL_UNOPEN;
			
			if(mInterrupted)
				return CCommController.ERROR_CTRL_UNKNOWE;

			resetTryParam();

			int iRet = mController.SendData(data);
			if(iRet != 0)
				return iRet;
			
			if(waitfor(WAIT_TIMEOUT) == false)
			{
				Logger.shareInstance().writeLog(LOG_FILENAME, "tryOpenDevice waitfor timeout...");
				return CCommController.ERROR_CTRL_UNKNOWE;
			}
			
			// A data reply wins over an error; an error code is returned as it is; a wake with
			// neither, such as one from release, gives ERROR_CTRL_UNKNOWE.
			if(mDataFlag)
			{
				iRet = 0;
			}
			else if(mLastError != 0)
			{
				iRet = mLastError;
			}
			else
			{
				iRet = CCommController.ERROR_CTRL_UNKNOWE;
			}
			
			return iRet;
		}
	}
	
	
	/**
	 * Sends the payload repeatedly until the trial is decided, counting tries in tp. Returns 0 on
	 * a pass, RESULT_ADAPTER_FAIL on a fail, and RESULT_ADAPTER_INTERRUPT on interrupt, no device
	 * or lost audio focus; other error codes count as failed tries.
	 */
	protected int tryExchangeDataTest(byte[] data, TestParam tp)
	{
		int iRet = 0;
		mController.EnableRetry(false);
		while(true)
		{	
			iRet = tryExchangeData(data);
			if(mInterrupted)
				return RESULT_ADAPTER_INTERRUPT;
			
			switch(iRet)
			{
			case CCommController.ERROR_CTRL_NODEVICEDETECTED://no device detected
			case CCommController.ERROR_CTRL_LOSSAUDIOFOCUS:
				return RESULT_ADAPTER_INTERRUPT;
			case 0:
				tp.mTestSuccessCount++;
				break;
			default:
				break;
			}
			
			tp.mTestTotalCount++;
			tp.mTestSuccessRate = tp.mTestSuccessCount /
					(double)(tp.mTestTotalCount);	
			// minSR assumes every remaining try of the 50 fails and maxSR assumes every one
			// succeeds, so either bound can settle the outcome early.
			double minSR = tp.mTestSuccessCount / 
					(double)(tp.TEST_TOTAL_MAX_COUNT);
			double maxSR = (tp.TEST_TOTAL_MAX_COUNT -
					tp.mTestTotalCount + tp.mTestSuccessCount) / 
					(double)(tp.TEST_TOTAL_MAX_COUNT);
			
			
			// Three tries without a single success give up on this frame length.
			if(tp.mTestSuccessCount == 0 &&
					tp.mTestTotalCount >= tp.TEST_FAILURE_CONTINUOUS_COUNT)
			{
				Logger.shareInstance().writeLog(LOG_FILENAME, "tryExchangeDataTest : test continue failure");
				return RESULT_ADAPTER_FAIL;
			}
			
			// Judged only from the tenth try on; e.g. 10 tries with 4 successes give maxSR = (50 -
			// 10 + 4) / 50 = 0.88, below the threshold, so the trial fails.
			if(tp.mTestTotalCount >= tp.TEST_TOTAL_MIN_COUNT)
			{
				// Passing needs at least 45 successes, since 45 / 50 = 0.9 meets the threshold.
				if(minSR >= tp.TEST_SUCCESS_RATE)
				{
					Logger.shareInstance().writeLog(LOG_FILENAME,
							"tryExchangeDataTest : test success early and new param = " +
							tp.toString());
					// Stores a clone keyed by its rate, replacing any entry with an equal rate.
					mTestParamMap.put(Double.valueOf(tp.mTestSuccessRate), tp.clone());
					if(!mTestParamMap.containsKey(tp.mTestSuccessRate)) {
						mTestParamMap.put(Double.valueOf(tp.mTestSuccessRate), 
								tp.clone());
					}
					iRet = 0;
					break;
				}
				else if(maxSR < tp.TEST_SUCCESS_RATE)
				{
					// A failed result is kept only when no entry has this rate or the stored one
					// needed at least 30% more tries; e.g. stored 20 tries against this trial's 14
					// gives (20 - 14) / 14 ≈ 0.43, so it replaces the old entry.
					TestParam tmpTP = mTestParamMap.get(Double.valueOf(tp.mTestSuccessRate));
					if(tmpTP != null)
					{
						if(tmpTP.mTestTotalCount > tp.mTestTotalCount)
						{
							int diffInt = tmpTP.mTestTotalCount - tp.mTestTotalCount;
							double diffRate = diffInt / (double)(tp.mTestTotalCount);
							if(diffRate >= 0.3)
							{
								mTestParamMap.put(Double.valueOf(tp.mTestSuccessRate), 
										tp.clone());
								Logger.shareInstance().writeLog(LOG_FILENAME,
										"tryExchangeDataTest : fail but higher rate param = " +
										tp.toString());
							}
						}	
					}
					else
					{
						mTestParamMap.put(Double.valueOf(tp.mTestSuccessRate), 
								tp.clone());
						Logger.shareInstance().writeLog(LOG_FILENAME,
								"tryExchangeDataTest : fail but first rate param  = " +
								tp.toString());
					}
					
					Logger.shareInstance().writeLog(LOG_FILENAME,
							"tryExchangeDataTest : test fail and new param = " +
							tp.toString());
					iRet = RESULT_ADAPTER_FAIL;
					break;
				}
				
			}
			
			if(tp.mTestTotalCount >= tp.TEST_TOTAL_MAX_COUNT)
			{
				Logger.shareInstance().writeLog(LOG_FILENAME,
						"tryExchangeDataTest : test success and new param = " +
						tp.toString());
				mTestParamMap.put(Double.valueOf(tp.mTestSuccessRate), 
						tp.clone());
				iRet = 0;
				break;
			}
		}
		
		return iRet;
	}
	
	/**
	 * Tries each frame length in turn and returns 0 at the first that passes and
	 * RESULT_ADAPTER_INTERRUPT at once on interrupt; otherwise it returns the last length's
	 * result.
	 */
	protected int tryExchangeDataOverallTest(AudioCommParam commParam) 
	{
		int iRet = 0;
		int exchangeSize = 0;
		for(Integer s : mTestExchangeSizeList)
		{
			// Each size starts its counts at zero.
			TestParam tp = new TestParam();
			exchangeSize = s.intValue();
			commParam.XCP_setFrameLength((short)exchangeSize);
			// tp refers to the shared parameters; they are cloned only when tp is stored or
			// reported.
			tp.mAudioCommParam = commParam;
			// One progress step per frame length tried.
			mCurrentTestProgress += 1;
			mCommAdaptListenHandler.SendMessageForProgress(mCurrentTestProgress,
					mTotalTestProgress);
			mCommAdaptListenHandler.SendMessageForInfo("Try test exchange data.",
					commParam.clone());
			iRet = tryExchangeDataTest(mTestExchangeData, tp);
			switch(iRet)
			{
			case RESULT_ADAPTER_INTERRUPT:
				mCommAdaptListenHandler.SendMessageForInfo("Test exchange data " +
						"interrupted," + tp.toString(), tp.mAudioCommParam.clone());
				return iRet;
			case 0:
				mCommAdaptListenHandler.SendMessageForInfo("Test exchange data " +
						"success," + tp.toString(), tp.mAudioCommParam.clone());
				return iRet;
			case RESULT_ADAPTER_FAIL:
				mCommAdaptListenHandler.SendMessageForInfo("Test exchange data " +
						"fail," + tp.toString(), tp.mAudioCommParam.clone());
				break;
			default:
				Logger.shareInstance().writeLog(LOG_FILENAME, 
						"tryExchangeDataOverallTest : tryExchangeDataTest return " +
						"value error : " + iRet);
				break;
			}
			
		}
		
		return iRet;
	}
	
	/**
	 * Audio source is the outer loop, then receive baud rate, then voltage, for up to 2 × 3 × 6 =
	 * 36 combinations. Each combination reopens the controller, and the first full pass or any
	 * interrupt ends the search.
	 */
	protected int overallTestTask()
	{
		int iRet = RESULT_ADAPTER_FAIL;
		
		for(Integer audioSource : mAudioSourceList)
		{
			for(Integer recvBR : mRecvBaudRateList)
			{
				for(Integer vol : mVoltageList)
				{					
					mCommParam.XCP_setAudioSource(audioSource.intValue());
					mCommParam.XCP_setRecvBaud((short)recvBR.intValue());
					mCommParam.XCP_setVoltage((short)vol.intValue());
					iRet = tryOpen(mCommParam);
					if(iRet == 0)
					{
						iRet = tryOpenDevice(mCommParam);
						if(iRet == 0)
						{
							iRet = tryExchangeDataOverallTest(mCommParam);
							if(iRet == 0)
								return iRet;
						}
					}
					
					if(RESULT_ADAPTER_INTERRUPT == iRet)
						return iRet;
				}
			}
		}
		
		// With no pass this is the last combination's failure code.
		return iRet;
	}
	
	
	@Override
	public void onSendOK(int packType) {
	}

	/**
	 * Sets the flag only while a wait is in progress; the waiter reads it after waking.
	 */
	@Override
	public void onParameter(byte[] data) {
		synchronized(mWaitLock)
		{
			if(mWaitFlag)
			{
				mParamFlag = true;
				signalfor();
			}
		}
	}

	@Override
	public void onData(byte[] data) {
		synchronized(mWaitLock)
		{
			if(mWaitFlag)
			{
				mDataFlag = true;
				signalfor();
			}
		}
	}

	@Override
	public void onCancel(byte[] data) {
	}

	@Override
	public void onShutdown(byte[] data) {
	}

	@Override
	public void onMessage(byte[] data) {
	}

	/**
	 * Unlike the reply callbacks, an error is recorded and signalled even when no thread waits;
	 * the next packet's resetTryParam clears it.
	 */
	@Override
	public void onError(int code, String details) {
		synchronized(mWaitLock)
		{
			mLastError = code;
			signalfor();
		}
	}
	
	@Override
	public void onDevicePlugged() {
	}

	@Override
	public void onDeviceUnplugged() {
	}



	protected class CommAdaptThread extends Thread 
	{

		/**
		 * Runs the search under mTestTaskLock, closes the controller, posts the result and then
		 * releases the adapter.
		 */
		public void run() 
		{
			super.run();
			
			synchronized(mTestTaskLock) {
				int iRet = overallTestTask();
				// Left closed, so the device can be opened with the result, unless a later run
				// has it already.
				if(mCommAdaptThread == this || mCommAdaptThread == null)
					mController.Close();
				
				switch(iRet)
				{
				case RESULT_ADAPTER_INTERRUPT:
					mCommAdaptListenHandler.SendMessageForComplete(RESULT_ADAPTER_INTERRUPT,
							new AudioCommParam());
					break;
				case RESULT_ADAPTER_FAIL:
					mCommAdaptListenHandler.SendMessageForComplete(RESULT_ADAPTER_FAIL,
							new AudioCommParam());
					break;
				case RESULT_ADAPTER_SUCCESS:
					// A passed trial stores a rate of at least 0.9 and failed ones store less, so
					// lastKey picks a passing entry; a pass always stores one, so the map is not
					// empty here.
					TestParam tp = mTestParamMap.get(mTestParamMap.lastKey());
					mCommAdaptListenHandler.SendMessageForProgress(mTotalTestProgress,
							mTotalTestProgress);
					mCommAdaptListenHandler.SendMessageForComplete(RESULT_ADAPTER_SUCCESS,
							tp.mAudioCommParam);
					break;
				// Other codes are only logged, and the listener gets no completion.
				default: 
					Logger.shareInstance().writeLog(LOG_FILENAME, 
							"CommAdaptThread : overallTestTask return unknow code : " + 
							iRet);
					break;
				}
				
				// A run that stopAdapt has let go of leaves the release to it, and to any later run.
				if(mCommAdaptThread == this)
					release();
			}
		}

	}

	////////////////////////////////////////////////////////////////////  
	//功能：  
	//  内部类,Handler,向外部通知应用程序  
	////////////////////////////////////////////////////////////////////  
	protected class CommAdaptListenHandler extends Handler 
	{
		/**
		 * Progress carries current and total in arg1 and arg2, information carries a two-element
		 * list of text and parameters, and completion carries the result in arg1 and the
		 * parameters in obj.
		 */
		public static final int HANDLER_WHAT_PROGRESS = 0;
		public static final int HANDLER_WHAT_INFO = 1;
		public static final int HANDLER_WHAT_COMPLETE = 2;

		public CommAdaptListenHandler(Looper looper) 
		{
			super(looper);
		}

		public void SendMessageForProgress(int currProgress, int totalProgress) 
		{
			Message msg = obtainMessage(HANDLER_WHAT_PROGRESS, currProgress, totalProgress);
			msg.sendToTarget();
		}
		
		public void SendMessageForInfo(String tips, AudioCommParam cp) 
		{
			Message msg = obtainMessage(HANDLER_WHAT_INFO, Arrays.asList(tips, cp));
			msg.sendToTarget();
		}

		public void SendMessageForComplete(int result, AudioCommParam cp) 
		{
			Message msg = obtainMessage(HANDLER_WHAT_COMPLETE, result, 0, cp);
			msg.sendToTarget();
		}

		/**
		 * Runs on the handler thread while holding the adapter's monitor; messages that arrive
		 * while no listener is set are dropped.
		 */
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
			synchronized(AudioCommAdapter.this)
			{
				if(mCommAdapterListener != null) {
					switch (msg.what) 
					{
						case HANDLER_WHAT_PROGRESS:
							// E.g. 3 of 109 gives about 0.028; a value above 1 is logged and
							// capped at 1.
							double progress = msg.arg1 / (double)msg.arg2;
							if(progress > 1.0)
							{
								Logger.shareInstance().
								writeLog(LOG_FILENAME, 
								"CommAdaptListenHandler : HANDLER_WHAT_PROGRESS " +
								"rate error = " + progress);
								progress = 1.0;
							}
							mCommAdapterListener.onProgress(progress);
							break;
							
						case HANDLER_WHAT_INFO:
							// A malformed payload is logged instead of thrown, so the handler
							// thread keeps running.
							try{
								@SuppressWarnings("unchecked")
								List<Object> obj = (List < Object >)msg.obj;
								if(obj != null) {
									String info = (String) obj.get(0);
									AudioCommParam cp = (AudioCommParam) obj.get(1);
									mCommAdapterListener.onInformation(info, cp);
								}
							} catch(Exception e) {
								Logger.shareInstance().
								writeLog(LOG_FILENAME, 
								"CommAdaptListenHandler : HANDLER_WHAT_INFO " +
								"Exception = " + e.getMessage());
							}
							
							break;
	
						case HANDLER_WHAT_COMPLETE:
							try{
								AudioCommParam cp = (AudioCommParam)msg.obj;
								mCommAdapterListener.onComplete(msg.arg1, cp);
							} catch(Exception e) {
								Logger.shareInstance().
								writeLog(LOG_FILENAME, 
								"CommAdaptListenHandler : HANDLER_WHAT_COMPLETE " +
								"Exception = " + e.getMessage());
							}	
							
							break;
							

						default:
							break;
					}
				}
			}
		}
	}
	

	/**
	 * Counters for one frame-length trial and the parameters it used.
	 */
	private class TestParam implements Cloneable
	{
		public static final int TEST_TOTAL_MIN_COUNT = 10;
		public static final int TEST_TOTAL_MAX_COUNT = 50;
		public static final int TEST_FAILURE_CONTINUOUS_COUNT = 3;
		/**
		 * The float 0.9f widened to double is just under 0.9, so 45 of 50 passes.
		 */
		public static final double TEST_SUCCESS_RATE = 0.9f;
		public int mTestSuccessCount = 0;
		public int mTestTotalCount = 0;
		public double mTestSuccessRate = 0;
		public AudioCommParam mAudioCommParam = new AudioCommParam();
		
		public String toString()
		{
			String str = super.toString();
			str += " { successCount = " + mTestSuccessCount + " totalCount = " +
					mTestTotalCount + " successRate = " + mTestSuccessRate;
			if(mAudioCommParam != null)
			{
				str += mAudioCommParam.toString();
			}

			str += " } ";
			
			return str;
		}
		
		/**
		 * Gives the copy its own clone of the parameters; returns null when Object.clone throws.
		 */
		public TestParam clone()
		{
			TestParam tp = null;
			try {
				tp = (TestParam)super.clone();
				if(mAudioCommParam != null)
					tp.mAudioCommParam = this.mAudioCommParam.clone();
				else
					tp.mAudioCommParam = null;
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
				tp = null;
				Logger.shareInstance().writeLog(LOG_FILENAME, 
				"TestParam clone throw CloneNotSupportedException : " + e.getMessage());
			}
			
			return tp;
		}
	}

}
