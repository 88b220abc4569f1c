/*
 * Downloads an update APK and hands it to the system installer. onStartCommand reads the "url"
 * extra, prefixes relative paths with the server base, shows a progress notification and starts a
 * FileDownload task with a millisecond-timestamped file name. The task streams the response into a
 * download folder under the FileHelper path on a background thread and reports percentage changes
 * to the shared notification. On completion it cancels the download notification, shows a failure
 * toast or opens the installer, then stops the service.
 */
package cn.drarara.city.client.services;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import cn.drarara.city.client.AppContext;
import cn.drarara.city.client.utils.Constants;
import cn.drarara.city.client.utils.FileHelper;
import cn.drarara.city.client.utils.ToastUtils;
import cn.drarara.city.client.utils.UrlUtils;
import cn.drarara.city.client.view.UpdateNotification;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;

import javax.net.ssl.HttpsURLConnection;

/**
 * 应用升级下载服务
 * 
 */
public class UpdateDownload extends Service {

	/**
	 * Replaced on every onStartCommand; the running task's progress and completion callbacks read
	 * whichever instance the field holds at that moment.
	 */
	private UpdateNotification mNotification;

	@Override
	public IBinder onBind(Intent intent) {
		Log.e("appClient","===============run onBind!=================");
		// Returning null means the service can be started but not bound.
		return null;
	}

	@Override
	public void onCreate() {
	}

	@Override
	public void onDestroy() {
		Log.e("appClient","==============run onDestory!================");
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.e("appClient","==============run onStartCommand!================");
		mNotification = new UpdateNotification(this);
		mNotification.getNManager().cancel(Constants.NOTIFICATION_UPDATE);
		// A null intent or a missing "url" extra ends this start request with START_NOT_STICKY, so
		// no download begins and the system does not redeliver it.
		String url = intent == null ? null : intent.getStringExtra("url");
		if (url == null) {
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		// Anything not starting with a scheme is treated as a server path, e.g. "apk/app.apk"
		// becomes server_base() + "apk/app.apk".
		if (!url.startsWith("http://") && !url.startsWith("https://")) {
			url = UrlUtils.server_base() + url;
		}
		ToastUtils.showToast(AppContext.getInstance().getAppContext(), "开始下载...");
		mNotification.showProgressBar();
		// 下载版本文件
		new FileDownload().execute(url, "huichengtong_" + new Date().getTime()
				+ ".apk");
		// Returns at once; the download keeps running on the AsyncTask.
		return super.onStartCommand(intent, flags, startId);
	}

	// 安装apk
	private void installApp(File file) {
		// FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a Service
		// context rather than an Activity.
		Intent intent = new Intent();
		// 执行动作
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		// 执行的数据类型
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

	/**
	 * 下载文件
	 * 
	 * 
	 */
	private class FileDownload extends AsyncTask<String, Integer, File> {
		@Override
		protected File doInBackground(String... params) {
			// params[0] is the URL and params[1] the file name; the prefix only picks the
			// connection type to cast to, and both branches otherwise do the same work.
			if (params[0].startsWith("https")) {
				// 定义网络连接变量
				HttpsURLConnection conn = null;
				InputStream is = null;
				FileOutputStream fos = null;
				File file = null;
				try {
					URL url = null;
					// SD卡根路径
					String SDCardPath = FileHelper.getInstance().getPath();
					// The path is joined without a separator, so getPath must end with one for
					// "download" to become a subfolder.
					File f = new File(SDCardPath + "download");
					if (!f.exists()) {
						f.mkdir();
					}
					file = new File(SDCardPath + "download/" + params[1]);
					try {
						url = new URL(params[0]);
						try {
							// 开启连接
							conn = (HttpsURLConnection) url.openConnection();
							is = conn.getInputStream();
							fos = new FileOutputStream(file);
					        byte[] buf = new byte[10485760];// 10M
					        int numRead, progress = 0, lastProgress = 0, totalSize = 0;
					        long total = 0;
					        // 建立连接
					        conn.connect();
					        // This is -1 when the server sends no length; progress then stays 0
					        // and no update is published.
					        totalSize = conn.getContentLength();
					        int res = conn.getResponseCode();
					        // Error statuses return null, which onPostExecute reports as a failed
					        // download; the finally block still runs.
					        if (res >= 400) {
					        	return null;
					        }
					        while (true) {
								// The loop ends as soon as read returns 0 or -1.
								if (is != null && (numRead = is.read(buf)) > 0) {
									total += numRead;
									if (totalSize > 0) {
										// total is a long, so total * 100 cannot overflow; e.g.
										// 5,242,880 of 20,971,520 bytes gives 25.
										progress = (int) (total * 100 / totalSize);
									}
									// Publishing only on a change limits notification updates to
									// about one per percent.
									if (progress != lastProgress) {
										lastProgress = progress;
										publishProgress(progress);
									}
									fos.write(buf, 0, numRead);
								}else {
									break;
								}
							}
							conn.disconnect();
							fos.close();
							is.close();
						} catch (IOException e) {
							Log.e("appClient", "xiazai======文件下载失败！");
							// Rethrown so the outer catch turns any download failure into a null
							// result.
							throw new IOException("文件下载失败！");
						}
					} catch (MalformedURLException e) {
						Log.e("appClient", "url error=======URL格式不正确！");
						throw new MalformedURLException("URL格式不正确！");
					}
				} catch (IOException e) {
					file = null;
				} finally {
					// Runs after success as well; closing again is harmless and any exception here
					// is ignored.
					try {
						if (conn != null) conn.disconnect();
						if (fos != null) fos.close();
						if (is != null) is.close();
					} catch (Exception e) {
					}
				}
				return file;
			}else {
				// Same steps as the https branch, over a plain HttpURLConnection.
				HttpURLConnection conn = null;
				InputStream is = null;
				FileOutputStream fos = null;
				File file = null;
				try {
					URL url = null;
					// SD卡根路径
					String SDCardPath = FileHelper.getInstance().getPath();
					File f = new File(SDCardPath + "download");
					if (!f.exists()) {
						f.mkdir();
					}
					file = new File(SDCardPath + "download/" + params[1]);
					try {
						url = new URL(params[0]);
						try {
							// 开启连接
							conn = (HttpURLConnection) url.openConnection();
							is = conn.getInputStream();
							fos = new FileOutputStream(file);
					        byte[] buf = new byte[10485760];// 10M
					        int numRead, progress = 0, lastProgress = 0, totalSize = 0;
					        long total = 0;
					        // 建立连接
					        conn.connect();
					        totalSize = conn.getContentLength();
					        int res = conn.getResponseCode();
					        if (res >= 400) {
					        	return null;
					        }
					        while (true) {
								if (is != null && (numRead = is.read(buf)) > 0) {
									total += numRead;
									if (totalSize > 0) {
										progress = (int) (total * 100 / totalSize);
									}
									if (progress != lastProgress) {
										lastProgress = progress;
										publishProgress(progress);
									}
									fos.write(buf, 0, numRead);
								}else {
									break;
								}
							}
							conn.disconnect();
							fos.close();
							is.close();
						} catch (IOException e) {
							Log.e("appClient", "xiazai======文件下载失败！");
							throw new IOException("文件下载失败！");
						}
					} catch (MalformedURLException e) {
						Log.e("appClient", "url error=======URL格式不正确！");
						throw new MalformedURLException("URL格式不正确！");
					}
				} catch (IOException e) {
					file = null;
				} finally {
					try {
						if (conn != null) conn.disconnect();
						if (fos != null) fos.close();
						if (is != null) is.close();
					} catch (Exception e) {
					}
				}
				return file;
			}
		}

		@Override
		protected void onPostExecute(File result) {
			// Runs on the main thread after doInBackground, cancelling the progress notification
			// whether or not the download succeeded.
			mNotification.getNManager().cancel(Constants.NOTIFICATION_DOWNLOAD);
			if (result == null) {
				ToastUtils.showToast(AppContext.getInstance()
						.getAppContext(), "下载失败，请稍候重试！");
			} else {
				super.onPostExecute(result);
				Log.e("appClient", "file=" + result.getAbsolutePath());
				installApp(result);
			}
			// stopSelf without a start id stops the service even if a later start request is still
			// downloading.
			UpdateDownload.this.stopSelf();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// values[0] is the percentage published from doInBackground, in the range 0 to 100.
			mNotification.ProgressBar_update(values[0]);
		}

	}

}
