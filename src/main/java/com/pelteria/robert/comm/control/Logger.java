/*
 * Singleton debug logger whose level bits choose where output goes. Text goes to a file in the
 * output directory and to the Android log, and raw byte buffers go to a stream file. The default
 * level sends text to the Android log only.
 */
package com.pelteria.robert.comm.control;

import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.pelteria.robert.comm.util.LogUtil;

import java.io.File;
import java.util.Date;

public class Logger implements ICommDebug{
	
	private static Logger mInstanceLogger = null;
	
	private int mCDL = COMM_DEBUG_LOG_ALONE;
	private File mOutputDir = null;
	
	private Logger()
	{
		// The default directory sits under external storage and is named after the device
		// manufacturer and model.
		String folder = "CommDebug_" + Build.MANUFACTURER + "_" + Build.MODEL;  
		File extDir = Environment.getExternalStorageDirectory();

		mOutputDir = new File(extDir.getPath() + File.separator + folder);
		LogUtil.mkdirs(mOutputDir);
	}
	
	public synchronized boolean setDebugLevel(int cdl) {
		mCDL = cdl;
		return true;
	}
	
	public synchronized int getCurrentDebugLevel() {
		return mCDL;
	}
	
	public synchronized boolean setDebugOutputDir(String debugDir) {
		File temp = new File(debugDir);
		// The directory changes only when mkdirs reports success; otherwise the previous directory
		// stays in use.
		if (LogUtil.mkdirs(temp)) {
			mOutputDir = temp;
			return true;
		}
		
		return false;
	}
	
	public String getCurrentDebugOutputDir() {
		return mOutputDir.getAbsolutePath();
	}
	
	public static Logger shareInstance()
	{
		// The single instance is created on the first call.
		if (mInstanceLogger == null)
			mInstanceLogger = new Logger();
		
		return mInstanceLogger;
	}
	
	public void writeLog(String str_log)
	{
		writeLog("StrDebugLog.txt", str_log);
	}
	
	public synchronized void writeLog(String fileName, String str_log)
	{
		Date cur = new Date();
		String tag = cur.toLocaleString();
		//write to file
		if ((mCDL & COMM_DEBUG_FILE_ALONE) != 0)
			LogUtil.writeLog(mOutputDir.getAbsolutePath(), fileName, tag, str_log);
		
		if ((mCDL & COMM_DEBUG_LOG_ALONE) != 0) {
			if (fileName == null) {
				Log.d(tag, str_log);
			} else {
				switch(fileName.getBytes()[0]) {
				case 'E':
				case 'e':
					Log.e(fileName, str_log);
					break;
				case 'I':
				case 'i':
					Log.i(fileName, str_log);
					break;
				case 'W':
				case 'w':
					Log.w(fileName, str_log);
					break;
				default:
					Log.d(fileName, str_log);
					break;
				}
			}
			
		}
	}
	
	public void writeLog(byte[] buffer){
		writeLog("AudioLog.pcm", buffer);
	}
	
	public void writeLog(String fileName, byte[] buffer){
		writeLog(fileName, buffer, true);
	}
	
	/**
	 * Buffers are written only when the stream bit (4) is set, as in levels 4, 5, 6 or -1.
	 */
	public synchronized void writeLog(String fileName, byte[] buffer, boolean append){
		//write to file
		if ((mCDL & COMM_DEBUG_STREAM_ALONE) != 0)
			LogUtil.writeLog(mOutputDir.getAbsolutePath(), fileName, buffer, append);
	}
}
