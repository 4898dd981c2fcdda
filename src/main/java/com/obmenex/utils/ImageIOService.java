/*
 * Wraps FileService for images: save and read pass straight through, and readImageToBitmap decodes
 * the stored bytes into a Bitmap.
 */
package com.obmenex.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/** 
 * 采用FileInputStream,FileOutputStream输入输出流保证图片的正常存取
 *
 *
 */
public class ImageIOService {
	private Context context;
	public static final String TAG = "FileService";  //日志输出标签
	FileService fileservice = null;
	
	public ImageIOService(Context context)
	{
		fileservice = new FileService(context);
	}
	
	/**
	  * 保存图片，基于FileOutputStream
	  * 
	  * @param fileName
	  *            图片名
	  * @param content
	  *           文件内容
	  * @throws Exception
	  */
	public void save(String fileName, byte[] content) throws Exception {
		fileservice.save(fileName, content);
	}

	 /** 
	   * 读取输入流
	   * 
	   * @param fileName
	  * @return
	 * @throws Exception 
	  */
	 public byte[] read(String fileName) throws Exception {
		 return fileservice.read(fileName);
	 }

	 public void saveImage()
	 {
		 
	 }
	 
 /** 
   * 图片输出
   * 
   * @param fileName
  * @return
  */
 public Bitmap readImageToBitmap(String fileName) {
    byte[] imageData = null;
	try {
		// If reading throws, imageData stays null and the decode below throws on imageData.length,
		// which its catch absorbs, so a missing file yields null.
		imageData = read(fileName);
		if(imageData == null)
			return null;
	} catch (Exception e) {
		e.printStackTrace();
	}
     Bitmap bitmap  = null;
     try{
     // BitmapFactory returns null for bytes it cannot decode, so null also means the stored bytes
     // were not an image.
     bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
     }catch(Exception e){
    	 e.printStackTrace();
     }
     return bitmap;

  }

}
