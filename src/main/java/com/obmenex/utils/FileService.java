/*
 * Stores and loads whole byte arrays in the app's private file area through a Context. save writes
 * a complete file, replacing any earlier one with that name, and read returns the full contents.
 */
package com.obmenex.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/** 
 * 基于FileInputStream,FileOutputStream的文件存取流
 *
 *
 */
public class FileService {
	 private String logkey = "com.obmenex.utils.FileService";
	private Context context;
	public static final String TAG = "FileService";  //日志输出标签
	
	public FileService(Context context)
	{
	   this.context = context;
	}
	
	/**
	  * 保存文件流，基于FileOutputStream
	  * 
	  * @param fileName
	  *            文件名
	  * @param content
	  *           文件内容
	  * @throws Exception
	  */
	public void save(String fileName, byte[] content) throws Exception {
			// Each name character becomes one ISO-8859-1 byte, and the bytes are then decoded as
			// UTF-8. "a.png" comes out unchanged, while characters beyond ISO-8859-1 turn into '?'
			// first. read opens the name as given, so both reach the same file only when this step
			// leaves the name unchanged.
			byte[] buf = fileName.getBytes("iso8859-1");
			LogUtil.e(logkey, new String(buf, "utf-8"));
			fileName = new String(buf, "utf-8");
			LogUtil.e(logkey, fileName);
			FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			fos.write(content);
			fos.close();
	}

	 /** 
	   * 读取输入流
	   * 
	   * @param fileName
	  * @return
	 * @throws Exception 
	  */
	 public byte[] read(String fileName) throws Exception {
		 LogUtil.e(logkey, "读取文件名"+fileName);
			FileInputStream fis = context.openFileInput(fileName);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			 byte[] buf = new byte[1024];
			 int len = 0;
		
			 while ((len = fis.read(buf)) != -1) {
				 LogUtil.e(logkey, "读取了");
			  baos.write(buf, 0, len);
			 }
			 fis.close();
			 baos.close();
			 return baos.toByteArray();

	 }
}
