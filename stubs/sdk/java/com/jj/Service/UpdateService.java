// Stand-in for the update service com.jj.Service.UpdateService (outside code the app names and that
// can't be had). Written from the app's calls: started with the extra "app_name", it downloads the
// file at Const.downloadDir (the url of the version reply) into external storage, shows the progress
// in a notification built from the notification_item layout, then hands the file to the package
// installer.
package com.jj.Service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.obmenex.entity.Const;
import com.obmenex.lplf.R;
import com.obmenex.utils.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateService extends Service {

	private static final int NOTIFY_ID = 0x1001;
	private Handler handler = new Handler();
	private NotificationManager notificationManager;
	private RemoteViews views;
	private String appName;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		appName = intent.getStringExtra("app_name");
		final String url = Const.downloadDir;
		final File file = new File(Environment.getExternalStorageDirectory(), appName + ".apk");
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		views = new RemoteViews(getPackageName(), R.layout.notification_item);
		views.setImageViewResource(R.id.notificationImage, R.drawable.logo);
		views.setTextViewText(R.id.notificationTitle, appName + " 正在下载");
		showProgress(0, true);
		new Thread() {
			public void run() {
				download(url, file);
			}
		}.start();
		return START_NOT_STICKY;
	}

	/** 在通知栏显示进度（percent 为 0..100） */
	private void showProgress(int percent, boolean ongoing) {
		views.setProgressBar(R.id.notificationProgress, 100, percent, false);
		views.setTextViewText(R.id.notificationPercent, percent + "%");
		postNotification(ongoing);
	}

	@SuppressWarnings("deprecation")
	private void postNotification(boolean ongoing) {
		Notification notification = new Notification.Builder(this).setSmallIcon(R.drawable.logo).setContent(views)
				.setOngoing(ongoing).setAutoCancel(!ongoing).build();
		notificationManager.notify(NOTIFY_ID, notification);
	}

	/** 工作线程中下载；进度与结果交回主线程 */
	private void download(String url, final File file) {
		boolean ok = false;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			long total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			long done = 0;
			int shown = 0;
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
				done += n;
				final int percent = total > 0 ? (int) (done * 100 / total) : 0;
				if (percent >= shown + 5) {
					shown = percent;
					handler.post(new Runnable() {
						public void run() {
							showProgress(percent, true);
						}
					});
				}
			}
			out.close();
			in.close();
			ok = true;
		} catch (IOException e) {
			LogUtil.e(toString(), "下载失败 " + url + " " + e);
		}
		final boolean success = ok;
		handler.post(new Runnable() {
			public void run() {
				finishDownload(success, file);
			}
		});
	}

	/** 成功：收起通知并打开安装界面；失败：通知栏显示下载失败 */
	private void finishDownload(boolean success, File file) {
		if (success) {
			notificationManager.cancel(NOTIFY_ID);
			Intent install = new Intent(Intent.ACTION_VIEW);
			install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
			install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(install);
		} else {
			views.setTextViewText(R.id.notificationPercent, "下载失败");
			postNotification(false);
		}
		stopSelf();
	}
}
