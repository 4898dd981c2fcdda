// Stand-in for the crash handler me.maxwin.view.CrashHandler (outside code the app names and that
// can't be had). Written from the app's calls: it appends an uncaught exception to error.log in
// external storage (the file LoginActivity.errorinif reads) and then hands it on to the handler that
// was installed before it.
package me.maxwin.view;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static CrashHandler instance;
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	/** 安装为默认的未捕获异常处理器（已安装时不重复安装，免得交给自己） */
	public void init(Context context) {
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		if (current != this) {
			mDefaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			PrintWriter pw = new PrintWriter(new FileWriter(new File(Environment.getExternalStorageDirectory(), "error.log"), true));
			pw.println(new Date() + " " + thread.getName());
			ex.printStackTrace(pw);
			pw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
