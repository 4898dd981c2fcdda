/*
 * Writes text lines and raw bytes into caller-named folders, creating each folder first through
 * mkdirs. The static outputDir is set by the private constructor or by setOutputDir, while both
 * writeLog methods take their folder as an argument.
 */
package com.pelteria.robert.comm.util;

import android.os.Build;
import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;

public class LogUtil {
	private static LogUtil instance = null;
	private static File outputDir = null;
	
	private LogUtil() {
		// The folder name joins brand and model; for example, brand A and model B give
		// CommDebug_A_B under external storage.
		String folder = "CommDebug_" + Build.BRAND + "_" + Build.MODEL;
		File extDir = Environment.getExternalStorageDirectory();
		outputDir = new File(extDir.getPath() + File.separator + folder);
		if (!outputDir.exists()) {
			outputDir.mkdirs();
			try {
				outputDir.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns true only when dir ends up as an existing directory. Null gives false, and a regular
	 * file already at the path stays in place, so the result is also false.
	 */
	public static boolean mkdirs(File dir){
		if (dir!=null) {
			if (!dir.exists() || (dir.exists() 
					&& !dir.isDirectory())) {
				dir.mkdirs();
			}
			if (dir.isDirectory()) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * outputDir changes only when the directory exists or can be made; otherwise the old value
	 * stays and false is returned.
	 */
	public static boolean setOutputDir(String dir){
		File temp = new File(dir);
		boolean result = false;
		if (mkdirs(temp)) {
			outputDir = temp;
			result = true;
		}
		return result;
	}
	
	public static void writeLog(String dir,String fileName, String tag, String msg) {
		File dirFile = new File(dir);
		if (mkdirs(dirFile)) {
			File logFile = new File(dirFile.getPath() + File.separator + fileName);
			try {
				// createNewFile does nothing if the file already exists; the writer then appends
				// one "[tag] : msg\r\n" line.
				logFile.createNewFile();
				try {
					FileWriter writer = new FileWriter(logFile, true);
					writer.write("[" + tag + "] : " + msg + "\r\n");
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * When append is false, an existing file is overwritten. Write errors are ignored.
	 */
	public static void writeLog(String dir,String fileName, byte[] data, boolean append) {
		File dirFile = new File(dir);
		if (mkdirs(dirFile)) {
			File logFile = new File(dirFile.getPath() + File.separator + fileName);
			try {
				if (!logFile.exists() || !logFile.isFile()) {
					logFile.createNewFile();
				}
				try {
					DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(logFile,
							append)));
					out.write(data);
					out.close();
				} catch (Exception e) {
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
