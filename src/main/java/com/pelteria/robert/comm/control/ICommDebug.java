/*
 * Debug output levels and the accessors a logger exposes for them. Levels act as bit flags: 1 is
 * file, 2 is log and 4 is stream. So 3, 5 and 6 combine two outputs, and -1 sets every bit.
 */
package com.pelteria.robert.comm.control;

public interface ICommDebug {

	public static final int COMM_DEBUG_NONE = 0;
	public static final int COMM_DEBUG_FILE_ALONE = 1;
	public static final int COMM_DEBUG_LOG_ALONE = 2;
	public static final int COMM_DEBUG_LOG_AND_FILE = 3;
	public static final int COMM_DEBUG_STREAM_ALONE = 4;
	public static final int COMM_DEBUG_FILE_AND_STREAM = 5;
	public static final int COMM_DEBUG_LOG_AND_STREAM = 6;
	public static final int COMM_DEBUG_ALL = (-1);

	public boolean setDebugLevel(int cdl);
	public int getCurrentDebugLevel();
	
	public boolean setDebugOutputDir(String debugDir);
	public String getCurrentDebugOutputDir();
}
