/*
 * Appends text lines or writes raw bytes to files in the LogOfSwipJar folder under external
 * storage, and reads such a file back whole. The text overloads funnel into the three-argument
 * writeLog and the byte overloads into the append-flag one. I/O errors are caught and ignored, so
 * failed writes are silent and readLog returns null.
 */
package com.pelteria.robert.comm.util;

import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

/**
 * Write log into a file
 */
public class LogFile {
	private static String logFolder = "LogOfSwipJar";

	/**
	 * Write log with the current date as tag
	 * 
	 * @param msg
	 */
	public static void writeLog(String msg) {
		Date cur = new Date();
		// The tag is the date in Date.toLocaleString form, so each line reads "[date] : msg".
		writeLog(cur.toLocaleString(), msg);
	}

	/**
	 * write one line of log into the log file
	 * 
	 * @param tag
	 * @param msg
	 */
	public static void writeLog(String tag, String msg) {
		writeLog("StringLog.txt", tag, msg);
	}

	public static void writeLog(String fileName, String tag, String msg) {
		File extDir = Environment.getExternalStorageDirectory();
		File logDir = new File(extDir.getPath() + File.separator + logFolder);
		File logFile = new File(extDir.getPath() + File.separator + logFolder + File.separator
				+ fileName);
		// create the directory in the SDcard
		if (!logDir.exists()) {
			logDir.mkdirs();
			try {
				logFile.createNewFile();
			} catch (IOException e) {
			}
		}

		try {
			FileWriter writer = new FileWriter(logFile, true);
			// Each call appends one line ending in CRLF; for example, tag A and msg hi give "[A] :
			// hi\r\n".
			writer.write("[" + tag + "] : " + msg + "\r\n");
			writer.close();
		} catch (IOException e) {
		}
	}

	public static void writeLog(byte[] data) {
		Date cur = new Date();
		// getMonth is zero-based and getDay gives the day of the week, so a Wednesday in March at
		// 14:00 gives byteLog2314, and every write in that hour on that weekday of that month goes
		// to one file.
		writeLog("byteLog" + cur.getMonth() + cur.getDay() + cur.getHours(), data, true);
	}

	public static void writeLog(String fileName, byte[] data) {
		writeLog(fileName, data, true);
	}

	/**
	 * When append is false, an existing file is truncated before writing.
	 */
	public static void writeLog(String fileName, byte[] data, boolean append) {
		File extDir = Environment.getExternalStorageDirectory();
		File logDir = new File(extDir.getPath() + File.separator + logFolder);
		File logFile = new File(extDir.getPath() + File.separator + logFolder + File.separator
				+ fileName);
		// create the directory in the SDcard
		if (!logDir.exists()) {
			logDir.mkdirs();
			try {
				logFile.createNewFile();
			} catch (IOException e) {
			}
		}

		try {
			DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(logFile,
					append)));
			out.write(data);
			out.close();
		} catch (Exception e) {
		}
	}

	public static byte[] readLog(String fileName) {
		File extDir = Environment.getExternalStorageDirectory();
		File logFile = new File(extDir.getPath() + File.separator + logFolder + File.separator
				+ fileName);
		if (logFile.exists()) {
			try {
				FileInputStream inStream = new FileInputStream(logFile);
				// The buffer is sized from the file length; a missing file or a read error returns
				// null.
				byte[] bs = new byte[(int) logFile.length()];
				inStream.read(bs);
				inStream.close();
				return bs;
			} catch (FileNotFoundException e) {
			} catch (IOException e) {
			}
		}

		return null;
	}
}
